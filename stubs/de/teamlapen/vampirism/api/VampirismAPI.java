// Stand-in for Vampirism's VampirismAPI: a player's faction handler.
package de.teamlapen.vampirism.api;

import de.teamlapen.vampirism.entity.factions.FactionPlayerHandler;

import net.minecraft.world.entity.player.Player;

public final class VampirismAPI {
    private VampirismAPI() {
    }

    public static FactionPlayerHandler factionPlayerHandler(Player player) {
        return new FactionPlayerHandler(player);
    }
}
