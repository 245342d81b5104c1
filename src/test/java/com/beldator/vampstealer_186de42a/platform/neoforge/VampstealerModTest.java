package com.beldator.vampstealer_186de42a.platform.neoforge;

import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.hit;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.target;
import static com.beldator.vampstealer_186de42a.platform.neoforge.TestHost.vampire;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import de.teamlapen.vampirism.util.PlayerAttackDamageSourceBypassArmor;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Every setting at its default (the config file is empty); the combat debug log is toggled on.
class VampstealerModTest {
    @BeforeAll
    static void load() throws IOException {
        TestHost.load("");
        // The key is pressed once for the whole class, so every test here can read the log.
        Minecraft.getInstance().keyPress(InputConstants.KEY_SPACE);
    }

    @Test
    void loadedModRaisesTheDamageAndSendsTheDebugLog() {
        LivingEntity target = target(100, 50);
        hit(vampire(20), target, 0, 10);
        // 10 + 2 (5% of the 50 missing health, floored)
        assertEquals(38, target.getHealth());
        assertTrue(TestHost.screen().contains("Total Damage: 12\n"));
    }

    @Test
    void onlyAVampireWithVampirismLoadedIsAffected() {
        // This player never joined the vampire faction, so the hit stays at 10 and the player is
        // not healed.
        ServerPlayer human = new ServerPlayer(new Level(false), UUID.randomUUID());
        human.setHealth(5);
        LivingEntity target = target(100, 50);
        hit(human, target, 0, 10);
        assertEquals(40, target.getHealth());
        assertEquals(5, human.getHealth());

        ServerPlayer vampire = vampire(5);
        LivingEntity secondTarget = target(100, 50);
        // Only vampstealer is marked loaded, so the vampire is left untouched too.
        ModList.get().setLoaded("vampstealer");
        try {
            hit(vampire, secondTarget, 0, 10);
        } finally {
            // Both mods are marked loaded again even if the hit throws, for the tests that follow.
            ModList.get().setLoaded("vampstealer", "vampirism");
        }
        assertEquals(40, secondTarget.getHealth());
        assertEquals(5, vampire.getHealth());
    }

    @Test
    void missingHealthBonusBloodFrenzyAndRageBurst() {
        LivingEntity wounded = target(100, 25);
        hit(vampire(20), wounded, 0, 10);
        // 10 + 11 (at 25% health or less the bonus is 15% of the 75 missing health, floored)
        assertEquals(4, wounded.getHealth());

        LivingEntity target = target(100, 60);
        hit(vampire(9), target, 0, 10);
        // 9 of 20 is at most 49%: 10 + 2 (Blood Frenzy: 5% of the 40 missing; it would be 1 without it)
        // + 12 (Rage Burst: 20% of the 60 current health)
        assertEquals(36, target.getHealth());
    }

    @Test
    void healingMeterAndInstantHeal() {
        ServerPlayer healthy = vampire(15);
        hit(healthy, target(1000, 1000), 0, 85);
        // above half health: 1 HP per 40 damage, two steps
        assertEquals(17, healthy.getHealth());

        ServerPlayer low = vampire(6);
        hit(low, target(100, 100), 0, 10);
        // Instant Heal: floor(3% of the target's 0 missing + 18% of the vampire's 14 missing) = 2,
        // then the Blood Frenzy meter: 1 HP per 10 damage = 1
        assertEquals(9, low.getHealth());

        ServerPlayer atThreshold = vampire(8);
        hit(atThreshold, target(100, 100), 0, 10);
        // 8 of 20 is 40%, at the threshold: Instant Heal floor(18% of 12) = 2; at half health the meter then
        // takes the healthy rate, 1 HP per 40 (without Instant Heal: 8 + 1 at the Blood Frenzy rate)
        assertEquals(10, atThreshold.getHealth());
    }

    @Test
    void signatureExecutionGetsNoBonusAndFeedsTheExecutionMeter() {
        // The item is registered under this id because an unregistered item answers minecraft:air
        // as its id.
        Item heartSeeker = BuiltInRegistries.ITEM.register(
                ResourceLocation.fromNamespaceAndPath("vampirism", "heart_seeker_normal"), new Item());
        ServerPlayer vampire = vampire(15);
        vampire.setMainHandItem(new ItemStack(heartSeeker));
        LivingEntity target = target(1000, 500);
        // The target is hurt directly because hit() would build a plain DamageSource, not the
        // execution source.
        target.hurt(new PlayerAttackDamageSourceBypassArmor(vampire), 10);
        // no bonus (a normal hit would add 5% of the 500 missing)
        assertEquals(490, target.getHealth());
        // meter input min(15% of 1000, 20) = 20 at 1 HP per 20 for a signature weapon: +1;
        // execution meter 15% of 1000 = 150 reaches 100: +2
        assertEquals(18, vampire.getHealth());
    }

    @Test
    void rageBurstAndInstantHealWaitTwentySecondsAndBloodFrenzyRestartsWithTheCycle() {
        ServerPlayer vampire = vampire(6);
        LivingEntity target = target(1000, 1000);
        hit(vampire, target, 0, 10);
        // Rage Burst: 20% of 1000
        assertEquals(790, target.getHealth());

        // Health goes back to 6 so the low-health triggers hold again, and only their cooldowns
        // can block them.
        vampire.setHealth(6);
        // Tick 399 is one tick short of 20 seconds, which is 400 ticks.
        hit(vampire, target, 399, 10);
        // no Rage Burst, no Blood Frenzy: 10 + floor(2.68% of the 210 missing) = 15; no Instant Heal, and the
        // Blood Frenzy cooldown meter (1 HP per 20) gets 10
        assertEquals(775, target.getHealth());
        assertEquals(6, vampire.getHealth());

        // Tick 400 is exactly 20 seconds after tick 0, so both are ready again.
        hit(vampire, target, 400, 10);
        // 10 + 11 (Blood Frenzy again: 5% of 225 missing) + 155 (Rage Burst: 20% of 775)
        assertEquals(599, target.getHealth());
        // Instant Heal: floor(3% of 225 + 18% of 14) = 9, up to 75% of max health
        assertEquals(15, vampire.getHealth());

        // the server stops and the next world's clock is behind this one's: Rage Burst is ready there
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        LivingEntity nextTarget = target(1000, 1000);
        vampire.setHealth(6);
        hit(vampire, nextTarget, 0, 10);
        assertEquals(790, nextTarget.getHealth());
    }

    @Test
    void bloodFrenzyLastsFiveSecondsAndItsHealingPausesAboveTriggerHealth() {
        ServerPlayer vampire = vampire(5);
        LivingEntity target = target(1000, 1000);
        hit(vampire, target, 0, 10);
        // Tick 99 is still inside the 5 s (100 ticks) that began at tick 0.
        hit(vampire, target, 99, 10);
        // 790, then 10 + 10 (Blood Frenzy: 5% of 210 missing)
        assertEquals(770, target.getHealth());
        hit(vampire, target, 100, 10);
        // over: 10 + floor(2.84% of 230 missing) = 16
        assertEquals(754, target.getHealth());

        ServerPlayer pausing = vampire(5);
        hit(pausing, target(1000, 1000), 0, 10);
        // The vampire is above the trigger health for the hit at tick 50, so Blood Frenzy's time
        // pauses there.
        pausing.setHealth(15);
        hit(pausing, target(1000, 1000), 50, 10);
        // 50 of its 100 ticks ran before the pause, so back at 5 HP it lasts from tick 250 to 300.
        pausing.setHealth(5);
        hit(pausing, target(1000, 1000), 250, 10);
        // paused from tick 50 to 250, so its 5 s run to tick 300: 1 HP per 10 damage (not 20)
        assertEquals(6, pausing.getHealth());
    }

    @Test
    void healingMeterResetsAfterFiveSecondsWithoutAHit() {
        ServerPlayer steady = vampire(15);
        hit(steady, target(1000, 1000), 0, 30);
        // Tick 99 is within 5 s of the last hit, so the 30 stay in the meter.
        hit(steady, target(1000, 1000), 99, 10);
        // 30 + 10 = 40: one step
        assertEquals(16, steady.getHealth());

        ServerPlayer late = vampire(15);
        hit(late, target(1000, 1000), 0, 30);
        // Tick 100 is 5 s after the last hit, so the 30 were dropped and 10 alone make no step.
        hit(late, target(1000, 1000), 100, 10);
        assertEquals(15, late.getHealth());
    }

    @Test
    void combinedHealsOfOneHitStopAtHalfMaxHealth() {
        ServerPlayer vampire = vampire(0);
        // With max health 40, half is 20, which is the most the heals of one hit may add together.
        vampire.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
        vampire.setHealth(17);
        hit(vampire, target(1000, 100), 0, 300);
        // Leftover: raw bonus 15% of 900 = 135, floor(5% of min(135 - 30, 40)) = 2; the Blood Frenzy meter asks
        // 300 / 10 = 30, but only 20 - 2 = 18 are left of the 50% cap
        assertEquals(37, vampire.getHealth());
    }

    @Test
    void leftoverPassiveNeedsARawBonusOfFifty() {
        ServerPlayer atFiftyOne = vampire(9);
        hit(atFiftyOne, target(400, 60), 0, 1);
        // raw bonus 15% of 340 = 51: floor(5% of 21) = 1
        assertEquals(10, atFiftyOne.getHealth());

        ServerPlayer belowFifty = vampire(9);
        hit(belowFifty, target(400, 70), 0, 1);
        // raw bonus 15% of 330 = 49.5
        assertEquals(9, belowFifty.getHealth());
    }
}
