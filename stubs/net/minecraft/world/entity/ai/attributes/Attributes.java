// Stand-in for Minecraft 1.21.1's Attributes: the one attribute the mod reads.
package net.minecraft.world.entity.ai.attributes;

public enum Attributes {
    MAX_HEALTH
}
