// Stand-in for NeoForge 21.1's ModConfig: the config type the mod registers.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
