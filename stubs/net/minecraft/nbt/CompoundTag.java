// Stand-in for Minecraft 1.21.1's CompoundTag: named floats and nested compounds.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    // A missing compound answers a new empty one that is not stored.
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public void put(String key, CompoundTag value) {
        tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    public float getFloat(String key) {
        return tags.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }
}
