// Stand-in for Minecraft 1.21.1's ResourceLocation: a namespaced id, equal by value, printed namespace:path.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /**
     * The characters are not checked here, while the real method throws on an invalid namespace or
     * path.
     */
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
