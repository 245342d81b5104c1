// Stand-in for NeoForge 21.1's KeyConflictContext: where a key mapping is active.
package net.neoforged.neoforge.client.settings;

public enum KeyConflictContext {
    IN_GAME
}
