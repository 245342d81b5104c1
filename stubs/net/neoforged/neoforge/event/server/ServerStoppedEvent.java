// Stand-in for NeoForge 21.1's ServerStoppedEvent: posted on NeoForge.EVENT_BUS once the server has stopped,
// as when a single-player game leaves its world.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
}
