/*
 * Loads the mod once, with heart progression set to 20 damage and an out-of-range cap, then checks
 * a vampire's max health after hits. Each test makes a fresh vampire at 20 HP, and each heart
 * earned adds 2 to max health (20 to 22). Progress must carry across a respawn and be read back
 * from persisted player data at login.
 */
package com.beldator.vampstealer_186de42a.platform.neoforge;

import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.hit;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.target;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.vampire;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Heart+ every 20 damage; the cap is out of range (its minimum is 1), so it stays at its default, 60.
class HeartProgressTest {
    @BeforeAll
    static void load() throws IOException {
        // Written to vampstealer-common.toml in a fresh temporary folder before the mod loads, so
        // these values hold for every test in this class.
        TestHost.load("[stored_damage_heart_progression]\nheart_progress_damage_required = 20\nmax_health_cap = 0.5\n");
    }

    @Test
    void configValueInRangeIsUsedAndOutOfRangeFallsBackToDefault() {
        ServerPlayer vampire = vampire(20);
        hit(vampire, target(100, 100), 0, 26);
        // 26 damage is one heart at 20 (none at the default 10,000); a cap of 0.5 would grant none
        assertEquals(22, vampire.getMaxHealth());
    }

    @Test
    void heartPlusStopsAtTheCap() {
        ServerPlayer vampire = vampire(20);
        hit(vampire, target(2000, 2000), 0, 1000);
        // 50 hearts earned, but only 40 HP are left up to 60
        assertEquals(60, vampire.getMaxHealth());
    }

    @Test
    void progressSurvivesRespawn() {
        ServerPlayer vampire = vampire(20);
        hit(vampire, target(100, 100), 0, 15);
        // The respawned player must still hold the 15 damage dealt before it, or 10 more would not
        // reach 20.
        ServerPlayer respawned = vampire.respawn();
        hit(respawned, target(100, 100), 20, 10);
        // 15 + 10 reaches 20
        assertEquals(22, respawned.getMaxHealth());
    }

    @Test
    void progressContinuesAfterLogin() {
        ServerPlayer vampire = vampire(20);
        CompoundTag persisted = new CompoundTag();
        // Stored under the persisted player tag, the compound the mod is expected to read at
        // login.
        persisted.putFloat("vampstealer.heart_progress_damage", 15);
        vampire.getPersistentData().put(Player.PERSISTED_NBT_TAG, persisted);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(vampire));
        hit(vampire, target(100, 100), 0, 10);
        // 15 + 10 reaches 20
        assertEquals(22, vampire.getMaxHealth());
    }
}
