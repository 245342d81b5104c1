/*
 * Client-side HUD layer that shows the last message passed to show, at the requested font size,
 * for twelve seconds. It draws only while the overlay is toggled on with a key. The key mapping
 * and the layer are registered on the mod bus. The nested GameEvents class flips the shared
 * enabled flag on key input. show writes the static state that render reads each frame, and calls
 * made while the overlay is disabled are dropped.
 */
package com.beldator.vampstealer_186de42a.platform.neoforge.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = "vampstealer", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CombatDebugOverlay {
    private static final ResourceLocation LAYER_ID = ResourceLocation.fromNamespaceAndPath("vampstealer", "combat_debug_log");
    private static final String KEY_CATEGORY = "key.categories.vampstealer";
    private static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.vampstealer.toggle_combat_log",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_SPACE,
            KEY_CATEGORY
    );
    private static final long DISPLAY_MILLIS = 12_000L;
    /**
     * Divisor that turns the requested font size into a pose scale factor; a size of 9 draws at
     * vanilla size.
     */
    private static final float VANILLA_FONT_PIXEL_HEIGHT = 9.0f;

    private static String currentMessage = "";
    private static float currentFontSize = 10.0f;
    private static long visibleUntilMillis = 0L;
    private static boolean enabled = false;

    private CombatDebugOverlay() {
    }

    public static void show(String message, float fontSize) {
        if (!enabled) {
            return;
        }

        // A new message replaces any still showing and restarts its window; nothing is queued.
        currentMessage = message;
        currentFontSize = fontSize;
        visibleUntilMillis = System.currentTimeMillis() + DISPLAY_MILLIS;
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(TOGGLE_KEY);
    }

    @SubscribeEvent
    public static void registerLayers(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.CHAT, LAYER_ID, CombatDebugOverlay::render);
    }

    @EventBusSubscriber(modid = "vampstealer", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static final class GameEvents {
        private GameEvents() {
        }

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            // Looping over consumeClick toggles once per buffered press, so two presses in one
            // event cancel out.
            while (TOGGLE_KEY.consumeClick()) {
                enabled = !enabled;
                if (!enabled) {
                    // Clearing here stops an old message reappearing if the overlay is re-enabled
                    // before its deadline.
                    currentMessage = "";
                    visibleUntilMillis = 0L;
                }
            }
        }
    }

    private static void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        // A visibleUntilMillis of 0 is always in the past, so a cleared state never draws.
        if (currentMessage.isEmpty() || System.currentTimeMillis() > visibleUntilMillis) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // The -1 limit keeps trailing empty strings, so trailing newlines still advance the line
        // position.
        String[] lines = currentMessage.split("\n", -1);

        // Example: font size 18 gives scale 2.0, doubling everything drawn below.
        float scale = currentFontSize / VANILLA_FONT_PIXEL_HEIGHT;
        int lineHeight = font.lineHeight + 2;
        int x = 8;
        int y = 8;
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.scale(scale, scale, 1.0f);

        // Convert the screen position into the scaled coordinate space
        int scaledX = Math.round(x / scale);
        // With scale 2.0 the 8-pixel margin becomes 4 units, which the scaling maps back to 8
        // screen pixels.
        int scaledY = Math.round(y / scale);
        int drawY = scaledY;
        for (String line : lines) {
            if (line.isEmpty()) {
                drawY += lineHeight;
                continue;
            }

            int width = font.width(line);
            // Translucent black box padded 3 units on each side and 2 above and below the text;
            // since lineHeight is font height plus 2, adjacent boxes overlap by 2 units.
            graphics.fill(scaledX - 3, drawY - 2, scaledX + width + 3, drawY + font.lineHeight + 2, 0xAA000000);
            graphics.drawString(font, line, scaledX, drawY, 0xFFFFFFFF, false);
            drawY += lineHeight;
        }

        // Popping restores the pose so the scale does not carry into later layers.
        pose.popPose();
    }

}
