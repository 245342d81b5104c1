// Stand-in for Minecraft 1.21.1's KeyMapping, with NeoForge's constructor that takes a conflict context.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, KeyConflictContext keyConflictContext, InputConstants.Type inputType, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    // A press of the host's key counts one click when this mapping is bound to it.
    public void click(int pressedKeyCode) {
        if (pressedKeyCode == keyCode) {
            clickCount++;
        }
    }
}
