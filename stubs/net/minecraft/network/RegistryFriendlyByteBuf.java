// Stand-in for Minecraft 1.21.1's RegistryFriendlyByteBuf: the netty buffer that a payload is written to and read from.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * This is a record holding the buffer, while the real class is itself a ByteBuf.
 */
public record RegistryFriendlyByteBuf(ByteBuf source) {
}
