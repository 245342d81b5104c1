// Stand-in for NeoForge 21.1's ModContainer: loads a mod's config file <modid>-<type>.toml from the host's config folder.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Path;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Parses the file as soon as registerConfig is called, unlike NeoForge, which only tracks the
 * config and loads it later.
 */
public class ModContainer {
    private final String modId;
    private final Path configDir;

    public ModContainer(String modId, Path configDir) {
        this.modId = modId;
        this.configDir = configDir;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = configDir.resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        spec.acceptConfig(new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING));
    }
}
