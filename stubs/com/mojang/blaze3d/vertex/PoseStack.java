// Stand-in for Minecraft 1.21.1's PoseStack: the renderer is not rebuilt, so its transforms change nothing.
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public void pushPose() {
    }

    public void popPose() {
    }

    public void scale(float x, float y, float z) {
    }
}
