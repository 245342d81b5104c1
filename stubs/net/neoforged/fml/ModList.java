// Stand-in for NeoForge 21.1's ModList: which mods are loaded, as the host says.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private Set<String> loadedModIds = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loadedModIds.contains(modId);
    }

    public void setLoaded(String... modIds) {
        loadedModIds = Set.of(modIds);
    }
}
