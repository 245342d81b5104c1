// Stand-in for NeoForge 21.1's InputEvent: Key is posted after the host handled a key press.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
    }
}
