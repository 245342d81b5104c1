// Stand-in for Minecraft 1.21.1's Player, with NeoForge's name for the persistent data that survives a respawn.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    protected Player(Level level, UUID uuid) {
        super(level, uuid);
    }
}
