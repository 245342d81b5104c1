// The start: plays the host's part (Minecraft 1.21.1 with NeoForge and Vampirism, all stand-ins) to load Vampstealer,
// then a vampire logs in, turns the combat debug log on and hits a target.
// Arguments: the vampire's health, the target's max health, then the damage of each hit (defaults: 8 100 6 6 6).
package com.beldator.vampstealer_186de42a.example;

import com.beldator.vampstealer_186de42a.platform.neoforge.VampstealerMod;
import com.beldator.vampstealer_186de42a.platform.neoforge.client.CombatDebugOverlay;
import com.mojang.blaze3d.platform.InputConstants;

import de.teamlapen.vampirism.api.VReference;
import de.teamlapen.vampirism.api.VampirismAPI;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

public final class VampstealerExample {
    private static final String[] DEFAULT_ARGS = {"8", "100", "6", "6", "6"};

    private VampstealerExample() {
    }

    // The host's start-up: the mod is constructed with its mod bus, its @EventBusSubscriber classes are registered
    // on the bus each names, then the registration events are posted on the mod bus.
    public static void load(Path configDir) {
        ModList.get().setLoaded(VampstealerMod.MODID, "vampirism");
        ModLoadingContext.get().setActiveContainer(new ModContainer(VampstealerMod.MODID, configDir));
        IEventBus modBus = BusBuilder.builder().build();
        new VampstealerMod(modBus);
        for (Class<?> subscriber : List.of(CombatDebugOverlay.class, CombatDebugOverlay.GameEvents.class)) {
            boolean onModBus = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (onModBus ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterKeyMappingsEvent(minecraft.keyMappings));
        modBus.post(new RegisterGuiLayersEvent(minecraft.gui));
    }

    public static void main(String[] args) {
        String[] values = args.length == 0 ? DEFAULT_ARGS : args;
        load(Path.of("config"));
        Minecraft minecraft = Minecraft.getInstance();
        Level level = new Level(false);

        ServerPlayer vampire = new ServerPlayer(level, UUID.randomUUID());
        VampirismAPI.factionPlayerHandler(vampire).joinFaction(VReference.VAMPIRE_FACTION);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(vampire));
        vampire.setHealth(Float.parseFloat(values[0]));
        minecraft.keyPress(InputConstants.KEY_SPACE);

        LivingEntity target = new LivingEntity(level, UUID.randomUUID());
        target.getAttribute(Attributes.MAX_HEALTH).setBaseValue(values.length > 1 ? Double.parseDouble(values[1]) : 100.0D);
        target.setHealth(target.getMaxHealth());

        for (int hit = 2; hit < values.length; hit++) {
            target.hurt(new DamageSource(vampire), Float.parseFloat(values[hit]));
            minecraft.gui.render(new GuiGraphics(), DeltaTracker.ZERO);
            System.out.println("Vampire: " + vampire.getHealth() + " / " + vampire.getMaxHealth() + " HP | Target: "
                    + target.getHealth() + " / " + target.getMaxHealth() + " HP");
            level.setGameTime(level.getGameTime() + 20);
        }
    }
}
