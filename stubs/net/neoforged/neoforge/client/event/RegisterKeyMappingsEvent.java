// Stand-in for NeoForge 21.1's RegisterKeyMappingsEvent: adds a mod's key mapping to the client's mappings.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keyMappings;

    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) {
        this.keyMappings = keyMappings;
    }

    public void register(KeyMapping keyMapping) {
        keyMappings.add(keyMapping);
    }
}
