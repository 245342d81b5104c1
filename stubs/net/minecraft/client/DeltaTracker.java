// Stand-in for Minecraft 1.21.1's DeltaTracker: handed to GUI layers; the mod's layer does not read it.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };
}
