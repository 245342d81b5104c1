// Stand-in for NeoForge 21.1's ModLoadingContext: the container of the mod being constructed, set by the host.
package net.neoforged.fml;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer activeContainer;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    public void setActiveContainer(ModContainer activeContainer) {
        this.activeContainer = activeContainer;
    }
}
