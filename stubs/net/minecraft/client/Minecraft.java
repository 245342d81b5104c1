// Stand-in for Minecraft 1.21.1's client: its font, its registered key mappings, its GUI layers and its keyboard handler.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.LayeredDraw;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    // The stand-in has no chat to draw: its layer only holds the place that mods register above.
    public final LayeredDraw gui = new LayeredDraw().add(VanillaGuiLayers.CHAT, (graphics, deltaTracker) -> {
    });

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    // The keyboard handler: a key press clicks the mappings bound to it, then NeoForge posts InputEvent.Key.
    public void keyPress(int keyCode) {
        for (KeyMapping keyMapping : keyMappings) {
            keyMapping.click(keyCode);
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key());
    }
}
