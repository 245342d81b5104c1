// Stand-in for Minecraft 1.21.1's ByteBufCodecs: a string as its UTF-8 bytes behind their length.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Writes a plain four-byte int length with no size cap, unlike Minecraft, which writes a VarInt
 * length and caps strings.
 */
public final class ByteBufCodecs {
    public static final StreamCodec<RegistryFriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(RegistryFriendlyByteBuf buffer) {
            int length = buffer.source().readInt();
            return buffer.source().readCharSequence(length, StandardCharsets.UTF_8).toString();
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buffer.source().writeInt(bytes.length);
            buffer.source().writeBytes(bytes);
        }
    };

    private ByteBufCodecs() {
    }
}
