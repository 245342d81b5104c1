package com.beldator.vampstealer_186de42a.platform.neoforge;

import com.beldator.vampstealer_186de42a.example.VampstealerExample;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.VampirismAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

// Plays the host for the tests: loads the mod as the example does, with a config folder of the test class's own.
final class TestHost {
    private TestHost() {
    }

    /**
     * Each call writes the TOML to a new temporary folder, so no test class reads another class's
     * file.
     */
    static void load(String configToml) throws IOException {
        Path configDir = Files.createTempDirectory("vampstealer-config");
        // The name follows ModContainer's <modid>-<type>.toml pattern, here for the common config.
        Files.writeString(configDir.resolve("vampstealer-common.toml"), configToml);
        VampstealerExample.load(configDir);
    }

    // A player of the vampire faction in a level of its own, so that each keeps its own clock.
    static ServerPlayer vampire(float health) {
        ServerPlayer vampire = new ServerPlayer(new Level(false), UUID.randomUUID());
        // The stub keeps the faction by UUID, so a respawned player with the same UUID stays a
        // vampire.
        VampirismAPI.factionPlayerHandler(vampire).joinFaction(VReference.VAMPIRE_FACTION);
        vampire.setHealth(health);
        return vampire;
    }

    static LivingEntity target(double maxHealth, float health) {
        LivingEntity target = new LivingEntity(new Level(false), UUID.randomUUID());
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(maxHealth);
        target.setHealth(health);
        return target;
    }

    static void hit(ServerPlayer attacker, LivingEntity target, long tick, float damage) {
        // The mod's timers run on this level's clock at 20 ticks a second, so 100 ticks are 5 s.
        attacker.level().setGameTime(tick);
        target.hurt(new DamageSource(attacker), damage);
    }

    // Draws the GUI layers once and answers what was drawn.
    static String screen() {
        PrintStream console = System.out;
        ByteArrayOutputStream drawn = new ByteArrayOutputStream();
        System.setOut(new PrintStream(drawn, true, StandardCharsets.UTF_8));
        try {
            Minecraft.getInstance().gui.render(new GuiGraphics(), DeltaTracker.ZERO);
        } finally {
            // The console is restored even if a layer throws, so later output is not swallowed.
            System.setOut(console);
        }
        return drawn.toString(StandardCharsets.UTF_8);
    }
}
