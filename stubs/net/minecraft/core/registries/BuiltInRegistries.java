// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the item registry, which defaults to minecraft:air.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Item> ITEM = new DefaultedRegistry<>(ResourceLocation.fromNamespaceAndPath("minecraft", "air"));

    private BuiltInRegistries() {
    }
}
