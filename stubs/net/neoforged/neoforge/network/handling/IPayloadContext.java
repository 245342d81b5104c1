// Stand-in for NeoForge 21.1's IPayloadContext: handed to payload handlers; the mod's handler does not read it.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
