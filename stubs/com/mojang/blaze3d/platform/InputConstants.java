// Stand-in for Minecraft 1.21.1's InputConstants (com.mojang.blaze3d): the key type and key code the mod binds.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_SPACE = 32;

    private InputConstants() {
    }

    /**
     * Only KEYSYM is defined here, while the real enum also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
