// Stand-in for Minecraft 1.21.1's LayeredDraw: GUI layers kept in order and drawn from the bottom up.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.resources.ResourceLocation;

public class LayeredDraw {
    private final List<ResourceLocation> ids = new ArrayList<>();
    private final List<Layer> layers = new ArrayList<>();

    public LayeredDraw add(ResourceLocation id, Layer layer) {
        ids.add(id);
        layers.add(layer);
        return this;
    }

    public void addAbove(ResourceLocation other, ResourceLocation id, Layer layer) {
        int index = ids.indexOf(other) + 1;
        ids.add(index, id);
        layers.add(index, layer);
    }

    /**
     * Draws each layer with no depth offset between them, unlike Minecraft, which raises each
     * layer by 200 in z.
     */
    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        for (Layer layer : layers) {
            layer.render(graphics, deltaTracker);
        }
    }

    public interface Layer {
        void render(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
