/*
 * Reports whether a player is a vampire, asking the reflective bridge only when the vampirism mod
 * is loaded.
 */
package com.beldator.vampstealer_186de42a.common;

import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class VampireAccess {
    private VampireAccess() {
    }

    public static boolean isVampire(Player player) {
        if (player == null || !ModList.get().isLoaded("vampirism")) {
            return false;
        }
        return VampirismApiBridge.isVampire(player);
    }
}
