// Stand-in for Vampirism's FactionPlayerHandler (public, as the mod finds isInFaction by reflection): the faction a
// player joined, kept by UUID so that it lasts through a respawn.
package de.teamlapen.vampirism.entity.factions;

import de.teamlapen.vampirism.api.entity.factions.IFaction;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class FactionPlayerHandler {
    private static final Map<UUID, IFaction> FACTIONS = new HashMap<>();

    private final Player player;

    public FactionPlayerHandler(Player player) {
        this.player = player;
    }

    public boolean isInFaction(IFaction faction) {
        return faction != null && faction == FACTIONS.get(player.getUUID());
    }

    public void joinFaction(IFaction faction) {
        FACTIONS.put(player.getUUID(), faction);
    }
}
