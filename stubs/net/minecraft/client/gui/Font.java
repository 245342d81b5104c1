// Stand-in for Minecraft 1.21.1's Font: the vanilla line height, and 6 pixels a character for the width.
package net.minecraft.client.gui;

import net.minecraft.ChatFormatting;

public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return ChatFormatting.stripFormatting(text).length() * 6;
    }
}
