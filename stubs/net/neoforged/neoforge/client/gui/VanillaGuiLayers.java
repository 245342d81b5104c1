// Stand-in for NeoForge 21.1's VanillaGuiLayers: the id of the vanilla chat layer.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.ResourceLocation;

public final class VanillaGuiLayers {
    public static final ResourceLocation CHAT = ResourceLocation.fromNamespaceAndPath("minecraft", "chat");

    private VanillaGuiLayers() {
    }
}
