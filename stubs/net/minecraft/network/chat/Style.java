// Stand-in for Minecraft 1.21.1's Style: the formats applied to a text.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public record Style(List<ChatFormatting> formats) {
    public static final Style EMPTY = new Style(List.of());

    public Style withColor(ChatFormatting color) {
        return applyFormat(color);
    }

    public Style applyFormat(ChatFormatting format) {
        List<ChatFormatting> applied = new ArrayList<>(formats);
        applied.add(format);
        return new Style(applied);
    }
}
