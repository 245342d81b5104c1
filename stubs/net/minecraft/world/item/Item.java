// Stand-in for Minecraft 1.21.1's Item: an item kind, known by the id it is registered under.
package net.minecraft.world.item;

public class Item {
}
