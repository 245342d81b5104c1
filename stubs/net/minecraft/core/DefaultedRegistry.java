// Stand-in for Minecraft 1.21.1's DefaultedRegistry: the id of each registered entry; anything else answers the default id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;
    private final Map<T, ResourceLocation> keys = new HashMap<>();

    public DefaultedRegistry(ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    public T register(ResourceLocation id, T value) {
        keys.put(value, id);
        return value;
    }

    public ResourceLocation getKey(T value) {
        return keys.getOrDefault(value, defaultKey);
    }
}
