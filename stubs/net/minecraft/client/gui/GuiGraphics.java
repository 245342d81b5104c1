// Stand-in for Minecraft 1.21.1's GuiGraphics: the screen, printed. Each string drawn is printed with its position.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.ChatFormatting;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() {
        return pose;
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        System.out.println("[" + x + "," + y + "] " + ChatFormatting.stripFormatting(text));
        return x + font.width(text);
    }
}
