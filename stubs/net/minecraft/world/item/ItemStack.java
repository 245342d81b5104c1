// Stand-in for Minecraft 1.21.1's ItemStack: an item in a slot, or EMPTY.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    /**
     * An empty stack gives null here, while the real getItem gives air for an empty stack.
     */
    public Item getItem() {
        return item;
    }
}
