// Stand-in for NeoForge 21.1's PlayerEvent: a player logged in, or a new player cloned from the old one on respawn.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) {
            super(player);
        }
    }

    public static class Clone extends PlayerEvent {
        public Clone(Player newPlayer) {
            super(newPlayer);
        }
    }
}
