// Stand-in for Minecraft 1.21.1's ServerPlayer, with the server's respawn as NeoForge 21.1 does it.
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public ServerPlayer(Level level, UUID uuid) {
        super(level, uuid);
    }

    // A new player with the same UUID: the max health base value is copied, of the persistent data only
    // the PlayerPersisted compound, the health is set to the new max, then PlayerEvent.Clone is posted.
    public ServerPlayer respawn() {
        ServerPlayer respawned = new ServerPlayer(level(), getUUID());
        respawned.getAttribute(Attributes.MAX_HEALTH).setBaseValue(getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        respawned.getPersistentData().put(PERSISTED_NBT_TAG, getPersistentData().getCompound(PERSISTED_NBT_TAG));
        respawned.setHealth(respawned.getMaxHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(respawned));
        return respawned;
    }
}
