/*
 * Adjusts damage and healing for hits dealt by players who count as vampires, runs a progression
 * that permanently raises max health, and sends a report of each hit to the attacker's client. The
 * Pre damage handler takes a snapshot of the hit and chooses between a signature execution path
 * and the normal bonus path. It leaves per-hit facts in maps keyed by the attacker's UUID. The
 * Post handler reads and removes those facts, applies healing from several meters, advances the
 * max-health counter and sends the report. Every timer compares level game time in ticks, and all
 * state sits in static maps shared across every player.
 */
package com.beldator.vampstealer_186de42a.platform.neoforge;

import com.beldator.vampstealer_186de42a.common.VampireAccess;
import com.beldator.vampstealer_186de42a.platform.neoforge.client.CombatDebugOverlay;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Mod entry point. The constructor wires up the config, the payload channel and the game-event
 * handlers, and every combat rule below is a static helper working on the shared maps.
 */
@Mod(VampstealerMod.MODID)
public class VampstealerMod {
	/**
	 * Namespace used for the payload type id.
	 */
	public static final String MODID = "vampstealer";

	/**
	 * Built once in the static block and registered as a COMMON config. The value handles below
	 * are read through getAsDouble each time they are used, so config changes apply to later hits.
	 */
	private static final ModConfigSpec CONFIG_SPEC;
	/**
	 * Whole damage needed for each +2 max health step. It is floored at 1 again when read in
	 * grantMaxHealthFromAccumulatedDamageCounter.
	 */
	private static final ModConfigSpec.DoubleValue HEART_PROGRESS_DAMAGE_REQUIREMENT;
	/**
	 * Ceiling for the max-health attribute base value that progression may reach.
	 */
	private static final ModConfigSpec.DoubleValue STORED_DAMAGE_HEART_MAX_HEALTH_CAP;
	/**
	 * Instant Heal tuning. Each value is clamped again where it is read, and the per-activation
	 * cap is clamped to at most 0.5.
	 */
	private static final ModConfigSpec.DoubleValue INSTANT_HEAL_ACTIVATION_THRESHOLD_RATIO;
	private static final ModConfigSpec.DoubleValue INSTANT_HEAL_TARGET_MISSING_HEALTH_RATIO;
	private static final ModConfigSpec.DoubleValue INSTANT_HEAL_VAMPIRE_MISSING_HEALTH_RATIO;
	private static final ModConfigSpec.DoubleValue INSTANT_HEAL_MAX_HEALTH_CAP_RATIO;
	/**
	 * Execution conversion and execution-meter values, read in executionAdjustmentForHit and
	 * healFromExecutionAccumulatedDamageMeter.
	 */
	private static final ModConfigSpec.DoubleValue EXECUTION_HEALING_METER_CONVERSION_RATIO;
	private static final ModConfigSpec.DoubleValue EXECUTION_HEALING_METER_CONVERSION_CAP;
	private static final ModConfigSpec.DoubleValue EXECUTION_ACCUMULATED_DAMAGE_CONVERSION_RATIO;
	private static final ModConfigSpec.DoubleValue EXECUTION_ACCUMULATED_DAMAGE_THRESHOLD;
	private static final ModConfigSpec.DoubleValue EXECUTION_ACCUMULATED_DAMAGE_HEAL_REWARD;
	/**
	 * Font size sent to the client overlay with every report.
	 */
	private static final float COMBAT_DEBUG_LOG_FONT_SIZE = 10.0F;

	/**
	 * Health ratio separating healthy from low health. It is used for the meter rate, the leftover
	 * passive, the Post-time state downgrade and the target health bands.
	 */
	private static final float LOW_HEALTH_THRESHOLD_RATIO = 0.5F;
	/**
	 * Share of the attacker's max health that all capped heals from one hit may restore together.
	 * The running total is kept in the debug entry's combinedHitCappedHealing.
	 */
	private static final float COMBINED_HIT_HEAL_CAP_RATIO = 0.5F;
	/**
	 * Attacker health ratio at or below which Blood Frenzy and Rage Burst may start.
	 */
	private static final float BLOOD_FRENZY_TRIGGER_RATIO = 0.49F;
	/**
	 * Instant Heal never lifts the attacker above 75% of max health.
	 */
	private static final float INSTANT_HEAL_MAX_VAMPIRE_HEALTH_RATIO = 0.75F;
	/**
	 * Damage per 1 HP on the healing meter. At each rate a signature weapon needs half the damage
	 * of any other weapon, and the COOLDOWN state reuses the low-health pair.
	 */
	private static final float SIGNATURE_HEALTHY_DAMAGE_PER_HEAL = 20.0F;
	private static final float SIGNATURE_LOW_HEALTH_DAMAGE_PER_HEAL = 10.0F;
	private static final float SIGNATURE_BLOOD_FRENZY_DAMAGE_PER_HEAL = 5.0F;
	private static final float OTHER_HEALTHY_DAMAGE_PER_HEAL = 40.0F;
	private static final float OTHER_LOW_HEALTH_DAMAGE_PER_HEAL = 20.0F;
	private static final float OTHER_BLOOD_FRENZY_DAMAGE_PER_HEAL = 10.0F;
	/**
	 * Health restored by each heal step the meter pays out.
	 */
	private static final float METER_HEAL_AMOUNT = 1.0F;
	/**
	 * Rage Burst adds 20% of the target's current health, floored to a whole number.
	 */
	private static final float RAGE_BURST_TARGET_CURRENT_HEALTH_DAMAGE_RATIO = 0.20F;
	/**
	 * Outside frenzy, the missing-health bonus ratio ramps from 1% to 5% as a target drops from
	 * full health to half health.
	 */
	private static final float CONTROLLED_HUNT_MIN_TARGET_MISSING_HEALTH_DAMAGE_RATIO = 0.01F;
	private static final float CONTROLLED_HUNT_MAX_TARGET_MISSING_HEALTH_DAMAGE_RATIO = 0.05F;
	/**
	 * Wounded band: the ratio ramps from 5% at 49% target health to 15% at 25% target health, and
	 * stays at 15% below that.
	 */
	private static final float WOUNDED_TARGET_SCALING_START_HEALTH_RATIO = 0.49F;
	private static final float WOUNDED_TARGET_FIXED_MAX_HEALTH_RATIO = 0.25F;
	private static final float WOUNDED_TARGET_MAX_MISSING_HEALTH_DAMAGE_RATIO = 0.15F;
	/**
	 * Scaled bonus below 1 becomes zero, and larger values are floored.
	 */
	private static final float MIN_VALID_BONUS_DAMAGE = 1.0F;
	/**
	 * Cap on the applied missing-health bonus. A raw bonus of at least 50 turns the part above
	 * this cap into leftover healing.
	 */
	private static final float MISSING_HEALTH_BONUS_DAMAGE_CAP = 30.0F;
	/**
	 * Leftover healing converts at most 40 leftover damage at 5%, so it gives at most 2 HP per
	 * hit.
	 */
	private static final float LEFTOVER_HEAL_CAP = 40.0F;
	private static final float LEFTOVER_HEAL_RATIO = 0.05F;
	/**
	 * Frenzy is active for 100 ticks inside a 400-tick cycle. That is 5 s active and 20 s between
	 * starts, at the 20 ticks per second used by seconds().
	 */
	private static final long BLOOD_FRENZY_DURATION_TICKS = 100L;
	private static final long BLOOD_FRENZY_CYCLE_TICKS = 400L;
	/**
	 * One cooldown length shared by Instant Heal and Rage Burst, each tracked in its own ready-at
	 * map.
	 */
	private static final long INSTANT_HEAL_AND_RAGE_BURST_COOLDOWN_TICKS = 400L;
	/**
	 * Gap in ticks after which the healing meter is emptied before the next hit adds to it.
	 */
	private static final long LIFESTEAL_METER_INACTIVITY_TIMEOUT_TICKS = 100L;
	/**
	 * Child compound in the player's persistent data that holds heart progress under the key
	 * below.
	 */
	private static final String PERSISTED_NBT_TAG = "PlayerPersisted";
	private static final String HEART_PROGRESS_DAMAGE_TAG = "vampstealer.heart_progress_damage";

	/**
	 * Healing meter: damage below one heal step, carried over between hits.
	 */
	private static final Map<UUID, Float> LIFESTEAL_DAMAGE_METERS = new HashMap<>();
	/**
	 * Heart progression counter, mirrored to persistent data every time it changes.
	 */
	private static final Map<UUID, Float> ACCUMULATED_DAMAGE_COUNTERS = new HashMap<>();
	/**
	 * Execution accumulated-damage meter, kept apart from the healing meter.
	 */
	private static final Map<UUID, Float> EXECUTION_ACCUMULATED_DAMAGE_METERS = new HashMap<>();
	private static final Map<LeftoverBonusKey, Float> BLOOD_FRENZY_LEFTOVER_BONUS_DAMAGE = new HashMap<>();
	/**
	 * Game time of the attacker's last hit handled in Post, used for the inactivity reset.
	 */
	private static final Map<UUID, Long> LIFESTEAL_METER_LAST_HIT_AT = new HashMap<>();
	/**
	 * This map and the three below hand data from Pre to Post for a single hit. Post removes each
	 * entry, and Pre clears them all before writing.
	 */
	private static final Map<UUID, Float> INSTANT_HEAL_HIT_TARGET_MISSING_HEALTH = new HashMap<>();
	private static final Map<UUID, Float> TARGET_HEALTH_BEFORE_HIT = new HashMap<>();
	private static final Map<UUID, ExecutionAdjustment> EXECUTION_ADJUSTMENTS_FOR_HIT = new HashMap<>();
	private static final Map<UUID, MeterRateState> METER_RATE_STATES_FOR_HIT = new HashMap<>();
	/**
	 * Report for the hit in progress. Post removes it, adds the healing results and sends it.
	 */
	private static final Map<UUID, CombatDebugEntry> COMBAT_DEBUG_ENTRIES = new HashMap<>();
	/**
	 * End of the offensive frenzy window and the earliest tick of the next start.
	 */
	private static final Map<UUID, Long> BLOOD_FRENZY_ENDS_AT = new HashMap<>();
	private static final Map<UUID, Long> BLOOD_FRENZY_READY_AT = new HashMap<>();
	/**
	 * Healing timers, set together with the two above when frenzy starts. Pauses shift these two,
	 * so they can drift later than the offensive timers.
	 */
	private static final Map<UUID, Long> BLOOD_FRENZY_HEALING_ENDS_AT = new HashMap<>();
	private static final Map<UUID, Long> BLOOD_FRENZY_HEALING_READY_AT = new HashMap<>();
	private static final Map<UUID, Long> BLOOD_FRENZY_HEALING_PAUSED_AT = new HashMap<>();
	/**
	 * Ready-at ticks. A missing entry defaults to 0, which means the ability is ready.
	 */
	private static final Map<UUID, Long> INSTANT_HEAL_READY_AT = new HashMap<>();
	private static final Map<UUID, Long> RAGE_BURST_READY_AT = new HashMap<>();
	/**
	 * Main-hand registry ids, compared as "namespace:path" strings. A match changes meter rates,
	 * disables the leftover passive and enables the execution path.
	 */
	private static final Set<String> SIGNATURE_WEAPON_IDS = Set.of(
			"vampirism:heart_seeker_normal",
			"vampirism:heart_seeker_enhanced",
			"vampirism:heart_seeker_ultimate",
			"vampirism:heart_striker_normal",
			"vampirism:heart_striker_enhanced",
			"vampirism:heart_striker_ultimate");

	static {
		// Push and pop group keys into sections of the config file. Each defineInRange gives the
		// default, then the minimum and maximum.
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
		builder.push("stored_damage_heart_progression");
		HEART_PROGRESS_DAMAGE_REQUIREMENT = builder
				.comment("Damage required for Heart+ progression to permanently grant +2 max HP. Normal hits add actual final damage; signature executions add their execution accumulated damage input instead of raw execution damage.")
				.defineInRange("heart_progress_damage_required", 10000.0D, 1.0D, 1_000_000.0D);
		STORED_DAMAGE_HEART_MAX_HEALTH_CAP = builder
				.comment("Maximum Vampire max health this progression can grant up to. 60.0 means the progression stops granting hearts at 60 HP.")
				.defineInRange("max_health_cap", 60.0D, 1.0D, 1_000_000.0D);
		builder.pop();
		builder.push("instant_heal");
		INSTANT_HEAL_ACTIVATION_THRESHOLD_RATIO = builder
				.comment("Maximum current health ratio required for Instant Heal to activate. 0.40 means Instant Heal only triggers at or below 40% max HP.")
				.defineInRange("activation_threshold_max_health_ratio", 0.40D, 0.0D, 1.0D);
		INSTANT_HEAL_TARGET_MISSING_HEALTH_RATIO = builder
				.comment("Instant Heal contribution from the target's missing HP. 0.03 means 3% of the target's missing HP.")
				.defineInRange("target_missing_health_ratio", 0.03D, 0.0D, 1.0D);
		INSTANT_HEAL_VAMPIRE_MISSING_HEALTH_RATIO = builder
				.comment("Instant Heal contribution from the Vampire player's missing HP. 0.18 means 18% of the Vampire's missing HP.")
				.defineInRange("vampire_missing_health_ratio", 0.18D, 0.0D, 1.0D);
		INSTANT_HEAL_MAX_HEALTH_CAP_RATIO = builder
				.comment("Maximum amount Instant Heal may restore in one activation as a ratio of the Vampire's max HP. 0.50 means one Instant Heal can restore at most 50% max HP.")
				.defineInRange("max_heal_per_activation_max_health_ratio", 0.50D, 0.0D, 0.50D);
		builder.pop();
		builder.push("signature_execution_adjustment");
		EXECUTION_HEALING_METER_CONVERSION_RATIO = builder
				.comment("Only for Heartseeker/Heartstriker execution hits: replacement Healing Meter input as a ratio of target max HP. 0.15 means 15% of target max HP.")
				.defineInRange("healing_meter_conversion_target_max_health_ratio", 0.15D, 0.0D, 1.0D);
		EXECUTION_HEALING_METER_CONVERSION_CAP = builder
				.comment("Only for Heartseeker/Heartstriker execution hits: maximum replacement damage added to the normal Healing Meter.")
				.defineInRange("healing_meter_conversion_damage_cap", 20.0D, 0.0D, 1_000_000.0D);
		EXECUTION_ACCUMULATED_DAMAGE_CONVERSION_RATIO = builder
				.comment("Only for Heartseeker/Heartstriker execution hits: Accumulated Damage gained as a ratio of target max HP. 0.15 means 15% of target max HP.")
				.defineInRange("accumulated_damage_conversion_target_max_health_ratio", 0.15D, 0.0D, 1.0D);
		EXECUTION_ACCUMULATED_DAMAGE_THRESHOLD = builder
				.comment("Only for the execution Accumulated Damage Meter: accumulated damage required before granting the configured healing reward.")
				.defineInRange("accumulated_damage_threshold", 100.0D, 1.0D, 1_000_000.0D);
		EXECUTION_ACCUMULATED_DAMAGE_HEAL_REWARD = builder
				.comment("Only for the execution Accumulated Damage Meter: HP restored whenever the threshold is reached.")
				.defineInRange("accumulated_damage_heal_reward", 2.0D, 0.0D, 1_000_000.0D);
		builder.pop();
		CONFIG_SPEC = builder.build();
	}

	/**
	 * NeoForge passes in the mod event bus. Payload registration goes on that bus, while the
	 * annotated damage, login, clone and server-stop handlers on this instance go on the game bus.
	 */
	public VampstealerMod(IEventBus modEventBus) {
		ModLoadingContext.get().getActiveContainer().registerConfig(ModConfig.Type.COMMON, CONFIG_SPEC);
		modEventBus.addListener(this::registerPayloadHandlers);
		NeoForge.EVENT_BUS.register(this);
	}

	/**
	 * Channel version "1", with a play-to-client payload whose handler passes the report text to
	 * the client overlay.
	 */
	private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
		event.registrar("1").playToClient(
				CombatDebugPayload.TYPE,
				CombatDebugPayload.STREAM_CODEC,
				(payload, context) -> CombatDebugClientBridge.show(payload.message()));
	}

	/**
	 * Runs only for server-side hits with positive damage dealt by a vampire player to another
	 * entity. It records the hit in a new debug entry. An execution hit records its adjustment and
	 * returns without changing damage. Any other hit starts the timers, adds the missing-health
	 * bonus and Rage Burst bonus, and raises the event's new damage.
	 */
	@SubscribeEvent
	public void onVampireDamagePre(LivingDamageEvent.Pre event) {
		if (!(event.getSource().getEntity() instanceof Player attacker)) {
			return;
		}
		if (attacker.level().isClientSide() || attacker == event.getEntity() || event.getNewDamage() <= 0.0F) {
			return;
		}
		if (!VampireAccess.isVampire(attacker)) {
			return;
		}
		// Stops here before any per-hit state is written, so Post later finds no debug entry and
		// no handoff data for this hit.
		if (attacker.getMaxHealth() <= 0.0F) {
			return;
		}
		// Clamped so missing health and ratios never go negative.
		float targetCurrentHealth = Math.max(0.0F, event.getEntity().getHealth());
		float targetMaxHealth = Math.max(0.0F, event.getEntity().getMaxHealth());
		UUID attackerId = attacker.getUUID();
		// Drops entries left by an earlier hit so Post sees only this hit's values. Each entry is
		// put back below when it applies.
		INSTANT_HEAL_HIT_TARGET_MISSING_HEALTH.remove(attackerId);
		TARGET_HEALTH_BEFORE_HIT.remove(attackerId);
		EXECUTION_ADJUSTMENTS_FOR_HIT.remove(attackerId);
		METER_RATE_STATES_FOR_HIT.remove(attackerId);
		CombatDebugEntry debugEntry = new CombatDebugEntry(attacker.level().getGameTime());
		debugEntry.baseWeaponDamage = event.getNewDamage();
		debugEntry.healingMeterBefore = LIFESTEAL_DAMAGE_METERS.getOrDefault(attackerId, 0.0F);
		debugEntry.bloodFrenzyStatusBefore = bloodFrenzyStatus(attacker);
		debugEntry.leftoverPassiveStatusBefore = leftoverPassiveStatus(attacker);
		debugEntry.instantHealStatusBefore = instantHealStatus(attacker);
		debugEntry.rageBurstStatusBefore = rageBurstStatus(attacker);
		// Saved before the bonus is added, so Post can cap progression damage at the health the
		// target had before the hit.
		TARGET_HEALTH_BEFORE_HIT.put(attackerId, targetCurrentHealth);
		ExecutionAdjustment executionAdjustment = executionAdjustmentForHit(attacker, event);
		// Execution path: no Blood Frenzy, Rage Burst or bonus damage. Only the recorded
		// conversions and a possible Instant Heal affect this hit, and the after-statuses copy the
		// before-statuses because nothing started.
		if (executionAdjustment != null) {
			EXECUTION_ADJUSTMENTS_FOR_HIT.put(attackerId, executionAdjustment);
			// Only the target's missing health is recorded here. The heal itself and its cooldown
			// happen in Post through healFromInstantHealHit, which checks readiness again.
			if (canStartInstantHeal(attacker)) {
				INSTANT_HEAL_HIT_TARGET_MISSING_HEALTH.put(attackerId, Math.max(0.0F, targetMaxHealth - targetCurrentHealth));
			}
			debugEntry.signatureExecutionAdjusted = true;
			debugEntry.executionHealingMeterDamageAdded = executionAdjustment.healingMeterDamage();
			debugEntry.executionAccumulatedDamageAdded = executionAdjustment.accumulatedDamage();
			debugEntry.totalDamage = event.getNewDamage();
			debugEntry.bloodFrenzyStatusAfter = debugEntry.bloodFrenzyStatusBefore;
			debugEntry.leftoverPassiveStatusAfter = debugEntry.leftoverPassiveStatusBefore;
			debugEntry.instantHealStatusAfter = debugEntry.instantHealStatusBefore;
			debugEntry.rageBurstStatusAfter = debugEntry.rageBurstStatusBefore;
			COMBAT_DEBUG_ENTRIES.put(attackerId, debugEntry);
			return;
		}
		// Frenzy starts before the bonus is computed, so the hit that starts it already uses the
		// frenzy ratios.
		boolean bloodFrenzyStartedThisHit = tryStartBloodFrenzyMeter(attacker);
		boolean bloodFrenzyActive = bloodFrenzyStartedThisHit || isBloodFrenzyActive(attacker);
		// Rage Burst fires on every ready hit at trigger health and goes on cooldown at once.
		boolean rageBurstStartedThisHit = tryStartRageBurst(attacker);
		debugEntry.leftoverPassiveActivated = false;
		// Rate state is taken before damage is applied. Post may downgrade it after Instant Heal
		// or leftover healing.
		METER_RATE_STATES_FOR_HIT.put(attackerId, meterRateState(attacker));
		debugEntry.bloodFrenzyActivated = bloodFrenzyStartedThisHit;
		debugEntry.instantHealActivated = false;
		debugEntry.rageBurstActivated = rageBurstStartedThisHit;
		// Besides returning the bonus, this call may heal the attacker at once through the
		// leftover passive.
		float bonusDamage = targetMissingHealthDamage(attacker, event.getEntity().getUUID(), bloodFrenzyActive,
				targetCurrentHealth, targetMaxHealth, debugEntry);
		if (canStartInstantHeal(attacker)) {
			INSTANT_HEAL_HIT_TARGET_MISSING_HEALTH.put(attackerId, Math.max(0.0F, targetMaxHealth - targetCurrentHealth));
		}
		if (rageBurstStartedThisHit) {
			// Based on the target's health before the hit, not on health after the missing-health
			// bonus.
			debugEntry.rageBurstDamage = targetCurrentHealthDamage(targetCurrentHealth, RAGE_BURST_TARGET_CURRENT_HEALTH_DAMAGE_RATIO);
			bonusDamage += debugEntry.rageBurstDamage;
		}
		debugEntry.totalDamage = event.getNewDamage() + bonusDamage;
		debugEntry.bloodFrenzyStatusAfter = bloodFrenzyStatus(attacker);
		debugEntry.leftoverPassiveStatusAfter = leftoverPassiveStatus(attacker);
		debugEntry.instantHealStatusAfter = instantHealStatus(attacker);
		debugEntry.rageBurstStatusAfter = rageBurstStatus(attacker);
		COMBAT_DEBUG_ENTRIES.put(attackerId, debugEntry);
		// The bonus is added to whatever damage earlier handlers have already set.
		event.setNewDamage(event.getNewDamage() + bonusDamage);
	}

	/**
	 * Loads the progress counter from persistent data into the in-memory map.
	 */
	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		restoreHeartProgress(event.getEntity());
	}

	/**
	 * Reads the new player's persistent data. Progress survives only if that data holds the saved
	 * tag.
	 */
	@SubscribeEvent
	public void onPlayerClone(PlayerEvent.Clone event) {
		restoreHeartProgress(event.getEntity());
	}

	/**
	 * Clears only the timer maps. The meters, counters and per-hit handoff maps keep their
	 * entries.
	 */
	@SubscribeEvent
	public void onServerStopped(ServerStoppedEvent event) {
		BLOOD_FRENZY_ENDS_AT.clear();
		BLOOD_FRENZY_READY_AT.clear();
		BLOOD_FRENZY_HEALING_ENDS_AT.clear();
		BLOOD_FRENZY_HEALING_READY_AT.clear();
		BLOOD_FRENZY_HEALING_PAUSED_AT.clear();
		INSTANT_HEAL_READY_AT.clear();
		RAGE_BURST_READY_AT.clear();
	}

	/**
	 * getFloat gives 0 for a missing key. Zero or negative progress removes the map entry, so the
	 * counter starts from 0.
	 */
	private static void restoreHeartProgress(Player player) {
		CompoundTag persisted = player.getPersistentData().getCompound(PERSISTED_NBT_TAG);
		float savedProgress = Math.max(0.0F, persisted.getFloat(HEART_PROGRESS_DAMAGE_TAG));
		if (savedProgress > 0.0F) {
			ACCUMULATED_DAMAGE_COUNTERS.put(player.getUUID(), savedProgress);
		} else {
			ACCUMULATED_DAMAGE_COUNTERS.remove(player.getUUID());
		}
	}

	/**
	 * getCompound returns a new empty tag when the key is absent, so the tag is put back to make
	 * sure the value is stored.
	 */
	private static void saveHeartProgress(Player player, float progress) {
		CompoundTag persisted = player.getPersistentData().getCompound(PERSISTED_NBT_TAG);
		persisted.putFloat(HEART_PROGRESS_DAMAGE_TAG, Math.max(0.0F, progress));
		player.getPersistentData().put(PERSISTED_NBT_TAG, persisted);
	}

	/**
	 * The order of steps matters. Instant Heal runs first, then the meter state is checked again
	 * against the healed health, then the healing meter, the execution meter and progression run.
	 * Execution hits feed the healing meter with converted damage instead of dealt damage, and
	 * feed progression with accumulated damage.
	 */
	@SubscribeEvent
	public void onVampireDamage(LivingDamageEvent.Post event) {
		if (!(event.getSource().getEntity() instanceof Player attacker)) {
			return;
		}
		if (attacker.level().isClientSide() || attacker == event.getEntity() || event.getNewDamage() <= 0.0F) {
			return;
		}
		if (!VampireAccess.isVampire(attacker)) {
			return;
		}
		// The inactivity check must run before healFromDamageMeter reads the meter.
		refreshLifestealMeterActivity(attacker);
		UUID attackerId = attacker.getUUID();
		// Null when Pre stopped early, for example when max health is zero. Every helper then
		// skips its report fields and nothing is sent.
		CombatDebugEntry debugEntry = COMBAT_DEBUG_ENTRIES.remove(attackerId);
		ExecutionAdjustment executionAdjustment = EXECUTION_ADJUSTMENTS_FOR_HIT.remove(attackerId);
		healFromInstantHealHit(attacker, debugEntry);
		// Non-execution hits feed the meter with the event's original damage, not the final new
		// damage.
		float healingMeterDamage = executionAdjustment == null ? event.getOriginalDamage() : executionAdjustment.healingMeterDamage();
		MeterRateState meterRateState = meterRateStateAfterSpecialHealing(attacker, METER_RATE_STATES_FOR_HIT.remove(attackerId));
		healFromDamageMeter(attacker, healingMeterDamage, meterRateState, debugEntry);
		healFromExecutionAccumulatedDamageMeter(attacker, executionAdjustment, debugEntry);
		Float targetHealthBeforeHit = TARGET_HEALTH_BEFORE_HIT.remove(attackerId);
		// Normal hits count final damage capped at the target's health before the hit. Execution
		// hits count the converted accumulated damage.
		float progressionDamage = executionAdjustment == null
				? effectiveTargetDamageForHeartProgression(event.getNewDamage(), targetHealthBeforeHit)
				: executionAdjustment.accumulatedDamage();
		grantMaxHealthFromAccumulatedDamageCounter(attacker, progressionDamage, debugEntry);
		if (debugEntry != null) {
			// Sum of the healing parts recorded during this hit, shown as total healing in the
			// report.
			debugEntry.totalHealing = debugEntry.instantHeal
					+ debugEntry.bloodFrenzyHeal
					+ debugEntry.leftoverHeal
					+ debugEntry.normalHealingMeterHeal
					+ debugEntry.executionAccumulatedDamageHeal
					+ debugEntry.otherHealing;
			debugEntry.healingMeterAfter = LIFESTEAL_DAMAGE_METERS.getOrDefault(attackerId, 0.0F);
			debugEntry.bloodFrenzyStatusAfter = bloodFrenzyStatus(attacker);
			debugEntry.leftoverPassiveStatusAfter = leftoverPassiveStatus(attacker);
			debugEntry.instantHealStatusAfter = instantHealStatus(attacker);
			debugEntry.rageBurstStatusAfter = rageBurstStatus(attacker);
			// Only server players receive the report, sent as text with legacy formatting codes.
			if (attacker instanceof ServerPlayer serverPlayer) {
				PacketDistributor.sendToPlayer(serverPlayer, new CombatDebugPayload(debugEntry.formatLegacyText()));
			}
		}
	}

	/**
	 * Example: last hit at tick 1000 and this hit at tick 1100 is a gap of 100, so the meter is
	 * emptied before this hit adds to it. The last-hit time is updated in every case.
	 */
	private static void refreshLifestealMeterActivity(Player attacker) {
		long now = attacker.level().getGameTime();
		UUID attackerId = attacker.getUUID();
		Long lastHitAt = LIFESTEAL_METER_LAST_HIT_AT.get(attackerId);
		if (lastHitAt != null && now - lastHitAt >= LIFESTEAL_METER_INACTIVITY_TIMEOUT_TICKS) {
			LIFESTEAL_DAMAGE_METERS.remove(attackerId);
		}
		LIFESTEAL_METER_LAST_HIT_AT.put(attackerId, now);
	}

	/**
	 * Example: 15 final damage on a target that had 4 health counts as 4. Without a Pre snapshot,
	 * the full damage counts.
	 */
	private static float effectiveTargetDamageForHeartProgression(float finalDamage, Float targetHealthBeforeHit) {
		if (finalDamage <= 0.0F) {
			return 0.0F;
		}
		if (targetHealthBeforeHit == null) {
			return finalDamage;
		}
		return Math.min(finalDamage, Math.max(0.0F, targetHealthBeforeHit));
	}

	/**
	 * Adds damage to the carried meter, pays out whole heal steps and keeps the remainder.
	 * Example: meter 7, hit 35, rate 20 gives 42, so 2 steps, 2 HP asked and 2 left on the meter.
	 * Steps are used up even when the attacker is at full health and nothing heals. BLOOD_FRENZY
	 * and COOLDOWN heals go through the shared per-hit cap, while other states heal without it.
	 */
	private static void healFromDamageMeter(Player attacker, float damageDealt, MeterRateState meterRateState, CombatDebugEntry debugEntry) {
		if (damageDealt <= 0.0F) {
			return;
		}
		UUID attackerId = attacker.getUUID();
		float meter = LIFESTEAL_DAMAGE_METERS.getOrDefault(attackerId, 0.0F) + damageDealt;
		if (debugEntry != null) {
			debugEntry.healingMeterBaseDamageAdded = damageDealt;
			debugEntry.healingMeterBeforeHealing = meter;
			debugEntry.normalHealingMeterState = meterRateState == null ? meterRateState(attacker) : meterRateState;
		}
		MeterRateState resolvedMeterRateState = meterRateState == null ? meterRateState(attacker) : meterRateState;
		float damagePerHeal = damagePerMeterHeal(attacker, resolvedMeterRateState);
		if (debugEntry != null) {
			debugEntry.normalHealingMeterDamagePerHeal = damagePerHeal;
		}
		// With zero steps, only the grown meter is stored.
		int healSteps = (int) Math.floor(meter / damagePerHeal);
		if (healSteps <= 0) {
			LIFESTEAL_DAMAGE_METERS.put(attackerId, meter);
			return;
		}
		if (attacker.getHealth() < attacker.getMaxHealth()) {
			float beforeHeal = attacker.getHealth();
			float requestedHeal = healSteps * METER_HEAL_AMOUNT;
			float appliedHeal = resolvedMeterRateState == MeterRateState.BLOOD_FRENZY || resolvedMeterRateState == MeterRateState.COOLDOWN
					? applyCombinedHitCappedHeal(attacker, requestedHeal, debugEntry)
					: applyUncappedHitHeal(attacker, requestedHeal);
			if (debugEntry != null) {
				float actualHeal = Math.max(0.0F, attacker.getHealth() - beforeHeal);
				if (resolvedMeterRateState == MeterRateState.BLOOD_FRENZY || resolvedMeterRateState == MeterRateState.COOLDOWN) {
					// Frenzy-rate heals report the value the cap allowed, while other rates report
					// the measured change in health.
					debugEntry.bloodFrenzyHeal = appliedHeal;
				} else {
					debugEntry.normalHealingMeterHeal = actualHeal;
				}
			}
		}
		if (debugEntry != null) {
			debugEntry.healingMeterConsumed = healSteps * damagePerHeal;
		}
		LIFESTEAL_DAMAGE_METERS.put(attackerId, meter - (healSteps * damagePerHeal));
	}

	/**
	 * Example: a non-signature weapon in BLOOD_FRENZY needs 10 damage per HP and a signature
	 * weapon needs 5. COOLDOWN uses the LOW_HEALTH numbers.
	 */
	private static float damagePerMeterHeal(Player attacker, MeterRateState meterRateState) {
		boolean signatureWeapon = isSignatureWeapon(attacker);
		return switch (meterRateState) {
			case BLOOD_FRENZY -> signatureWeapon ? SIGNATURE_BLOOD_FRENZY_DAMAGE_PER_HEAL : OTHER_BLOOD_FRENZY_DAMAGE_PER_HEAL;
			case COOLDOWN -> signatureWeapon ? SIGNATURE_LOW_HEALTH_DAMAGE_PER_HEAL : OTHER_LOW_HEALTH_DAMAGE_PER_HEAL;
			case HEALTHY -> signatureWeapon ? SIGNATURE_HEALTHY_DAMAGE_PER_HEAL : OTHER_HEALTHY_DAMAGE_PER_HEAL;
			case LOW_HEALTH -> signatureWeapon ? SIGNATURE_LOW_HEALTH_DAMAGE_PER_HEAL : OTHER_LOW_HEALTH_DAMAGE_PER_HEAL;
		};
	}

	/**
	 * If an earlier heal this hit brought the attacker to half health or more, a frenzy-rate state
	 * falls back to HEALTHY rates without the cap. Example: max 20, health 11 after Instant Heal
	 * is 0.55, which gives HEALTHY. A null state is worked out now instead.
	 */
	private static MeterRateState meterRateStateAfterSpecialHealing(Player attacker, MeterRateState originalState) {
		if (attacker.getMaxHealth() <= 0.0F) {
			return originalState == null ? meterRateState(attacker) : originalState;
		}
		if ((originalState == MeterRateState.BLOOD_FRENZY || originalState == MeterRateState.COOLDOWN)
				&& attacker.getHealth() / attacker.getMaxHealth() >= LOW_HEALTH_THRESHOLD_RATIO) {
			return MeterRateState.HEALTHY;
		}
		return originalState == null ? meterRateState(attacker) : originalState;
	}

	/**
	 * One cap shared by every capped heal of a hit. Max health 20 gives a cap of 10, and after a 6
	 * HP Instant Heal only 4 remain. Without a debug entry there is no running total, so each call
	 * gets the full cap.
	 */
	private static float applyCombinedHitCappedHeal(Player attacker, float requestedHeal, CombatDebugEntry debugEntry) {
		if (requestedHeal <= 0.0F || attacker.getHealth() >= attacker.getMaxHealth()) {
			return 0.0F;
		}
		float remainingCap = attacker.getMaxHealth() * COMBINED_HIT_HEAL_CAP_RATIO;
		if (debugEntry != null) {
			remainingCap = Math.max(0.0F, remainingCap - debugEntry.combinedHitCappedHealing);
		}
		if (remainingCap <= 0.0F) {
			return 0.0F;
		}
		return applyCappedHitHeal(attacker, Math.min(requestedHeal, remainingCap), debugEntry);
	}

	/**
	 * Counts what was actually healed, not what was asked, against the shared cap.
	 */
	private static float applyCappedHitHeal(Player attacker, float healAmount, CombatDebugEntry debugEntry) {
		float healed = applyUncappedHitHeal(attacker, healAmount);
		if (debugEntry != null) {
			debugEntry.combinedHitCappedHealing += healed;
		}
		return healed;
	}

	/**
	 * Returns the measured change in health, which is lower than the amount asked when max health
	 * limits the heal.
	 */
	private static float applyUncappedHitHeal(Player attacker, float healAmount) {
		if (healAmount <= 0.0F || attacker.getHealth() >= attacker.getMaxHealth()) {
			return 0.0F;
		}
		float beforeHeal = attacker.getHealth();
		attacker.heal(healAmount);
		return Math.max(0.0F, attacker.getHealth() - beforeHeal);
	}

	/**
	 * Only whole damage counts. Example with requirement 10000, base max health 20 and cap 60:
	 * counter 9995 plus 12 is 10007, so one trigger fires, the base becomes 22 and 7 remains.
	 * Progress is saved after every change.
	 */
	private static void grantMaxHealthFromAccumulatedDamageCounter(Player attacker, float damageDealt, CombatDebugEntry debugEntry) {
		float wholeDamageToAdd = (float) Math.floor(damageDealt);
		if (wholeDamageToAdd <= 0.0F || attacker.getMaxHealth() <= 0.0F) {
			return;
		}
		UUID attackerId = attacker.getUUID();
		float counter = ACCUMULATED_DAMAGE_COUNTERS.getOrDefault(attackerId, 0.0F) + wholeDamageToAdd;
		float requiredDamage = (float) Math.max(1.0D, HEART_PROGRESS_DAMAGE_REQUIREMENT.getAsDouble());
		if (debugEntry != null) {
			debugEntry.accumulatedDamageRequired = requiredDamage;
		}
		int earnedTriggers = (int) Math.floor(counter / requiredDamage);
		if (earnedTriggers <= 0) {
			ACCUMULATED_DAMAGE_COUNTERS.put(attackerId, counter);
			saveHeartProgress(attacker, counter);
			if (debugEntry != null) {
				debugEntry.accumulatedDamageProgress = counter;
			}
			return;
		}
		float reward = 2.0F;
		float cap = (float) Math.max(1.0D, STORED_DAMAGE_HEART_MAX_HEALTH_CAP.getAsDouble());
		int grantedTriggers = grantPermanentMaxHealth(attacker, earnedTriggers, reward, cap);
		float spentDamage = grantedTriggers * requiredDamage;
		if (grantedTriggers <= 0) {
			// When the cap blocks any gain, progress is held just below one requirement, so it
			// stops growing while the base stays at the cap.
			ACCUMULATED_DAMAGE_COUNTERS.put(attackerId, Math.min(counter, requiredDamage - 0.001F));
			saveHeartProgress(attacker, Math.min(counter, requiredDamage - 0.001F));
			if (debugEntry != null) {
				debugEntry.accumulatedDamageProgress = ACCUMULATED_DAMAGE_COUNTERS.getOrDefault(attackerId, 0.0F);
			}
			return;
		}
		ACCUMULATED_DAMAGE_COUNTERS.put(attackerId, counter - spentDamage);
		saveHeartProgress(attacker, counter - spentDamage);
		if (debugEntry != null) {
			// The report shows at most one requirement's worth of progress.
			debugEntry.accumulatedDamageProgress = Math.min(counter - spentDamage, requiredDamage);
			debugEntry.accumulatedDamageRewardTriggered = true;
		}
	}

	/**
	 * Raises the attribute's base value, not a modifier, and heals by the same amount. Increases
	 * are cut to the gap below the cap, and the returned count rounds up: base 59 with cap 60
	 * raises by 1 and returns 1, so the caller spends a full requirement.
	 */
	private static int grantPermanentMaxHealth(Player attacker, int requestedTriggers, float reward, float cap) {
		if (requestedTriggers <= 0 || reward <= 0.0F) {
			return 0;
		}
		AttributeInstance maxHealth = attacker.getAttribute(Attributes.MAX_HEALTH);
		if (maxHealth == null) {
			return 0;
		}
		double currentBase = maxHealth.getBaseValue();
		if (currentBase >= cap) {
			return 0;
		}
		double totalIncrease = Math.min(requestedTriggers * reward, cap - currentBase);
		if (totalIncrease <= 0.0D) {
			return 0;
		}
		maxHealth.setBaseValue(currentBase + totalIncrease);
		attacker.heal((float) totalIncrease);
		return (int) Math.ceil(totalIncrease / reward);
	}

	/**
	 * Meter used only by execution hits. Example with threshold 100 and reward 2: meter 90 plus 30
	 * is 120, so one trigger heals up to 2 and leaves 20. Triggers are used up even at full
	 * health, when nothing heals.
	 */
	private static void healFromExecutionAccumulatedDamageMeter(Player attacker, ExecutionAdjustment executionAdjustment, CombatDebugEntry debugEntry) {
		if (executionAdjustment == null || executionAdjustment.accumulatedDamage() <= 0.0F) {
			return;
		}
		UUID attackerId = attacker.getUUID();
		float meter = EXECUTION_ACCUMULATED_DAMAGE_METERS.getOrDefault(attackerId, 0.0F) + executionAdjustment.accumulatedDamage();
		float threshold = (float) Math.max(1.0D, EXECUTION_ACCUMULATED_DAMAGE_THRESHOLD.getAsDouble());
		int healTriggers = (int) Math.floor(meter / threshold);
		if (healTriggers <= 0) {
			EXECUTION_ACCUMULATED_DAMAGE_METERS.put(attackerId, meter);
			if (debugEntry != null) {
				debugEntry.executionAccumulatedDamageMeterAfter = meter;
			}
			return;
		}
		float healAmount = (float) Math.max(0.0D, EXECUTION_ACCUMULATED_DAMAGE_HEAL_REWARD.getAsDouble()) * healTriggers;
		if (healAmount > 0.0F && attacker.getHealth() < attacker.getMaxHealth()) {
			float beforeHeal = attacker.getHealth();
			attacker.heal(healAmount);
			if (debugEntry != null) {
				debugEntry.executionAccumulatedDamageHeal = Math.max(0.0F, attacker.getHealth() - beforeHeal);
			}
		}
		float remainingMeter = meter - (healTriggers * threshold);
		EXECUTION_ACCUMULATED_DAMAGE_METERS.put(attackerId, remainingMeter);
		if (debugEntry != null) {
			debugEntry.executionAccumulatedDamageConsumed = healTriggers * threshold;
			debugEntry.executionAccumulatedDamageMeterAfter = remainingMeter;
		}
	}

	/**
	 * Updates the pause bookkeeping first so the timer checks use shifted times. Above trigger
	 * health the result is always HEALTHY. Otherwise it is BLOOD_FRENZY during frenzy healing,
	 * then COOLDOWN for the rest of the cycle. Reaching the last line means the ratio is at most
	 * 0.49, which gives LOW_HEALTH.
	 */
	private static MeterRateState meterRateState(Player attacker) {
		updateBloodFrenzyHealingPause(attacker);
		if (!isBloodFrenzyTriggerHealth(attacker)) {
			return MeterRateState.HEALTHY;
		}
		if (isBloodFrenzyHealingActive(attacker)) {
			return MeterRateState.BLOOD_FRENZY;
		}
		if (isBloodFrenzyHealingCoolingDown(attacker)) {
			return MeterRateState.COOLDOWN;
		}
		float healthRatio = attacker.getMaxHealth() <= 0.0F ? 1.0F : attacker.getHealth() / attacker.getMaxHealth();
		return healthRatio > LOW_HEALTH_THRESHOLD_RATIO ? MeterRateState.HEALTHY : MeterRateState.LOW_HEALTH;
	}

	/**
	 * Starts both frenzy windows together and clears any pause. Example at tick 1000: active until
	 * 1100, next start no sooner than 1400.
	 */
	private static boolean tryStartBloodFrenzyMeter(Player attacker) {
		if (!isBloodFrenzyTriggerHealth(attacker)) {
			return false;
		}
		long now = attacker.level().getGameTime();
		UUID attackerId = attacker.getUUID();
		if (isBloodFrenzyActive(attacker) || now < BLOOD_FRENZY_READY_AT.getOrDefault(attackerId, 0L)) {
			return false;
		}
		BLOOD_FRENZY_ENDS_AT.put(attackerId, now + BLOOD_FRENZY_DURATION_TICKS);
		BLOOD_FRENZY_READY_AT.put(attackerId, now + BLOOD_FRENZY_CYCLE_TICKS);
		BLOOD_FRENZY_HEALING_ENDS_AT.put(attackerId, now + BLOOD_FRENZY_DURATION_TICKS);
		BLOOD_FRENZY_HEALING_READY_AT.put(attackerId, now + BLOOD_FRENZY_CYCLE_TICKS);
		BLOOD_FRENZY_HEALING_PAUSED_AT.remove(attackerId);
		return true;
	}

	/**
	 * Checks health and cooldown without starting anything, so Pre can record data and Post can
	 * check again.
	 */
	private static boolean canStartInstantHeal(Player attacker) {
		if (!isInstantHealTriggerHealth(attacker)) {
			return false;
		}
		long now = attacker.level().getGameTime();
		UUID attackerId = attacker.getUUID();
		return now >= INSTANT_HEAL_READY_AT.getOrDefault(attackerId, 0L);
	}

	/**
	 * When ready, sets the 400-tick cooldown and reports success.
	 */
	private static boolean tryStartInstantHeal(Player attacker) {
		if (!canStartInstantHeal(attacker)) {
			return false;
		}
		long now = attacker.level().getGameTime();
		UUID attackerId = attacker.getUUID();
		INSTANT_HEAL_READY_AT.put(attackerId, now + INSTANT_HEAL_AND_RAGE_BURST_COOLDOWN_TICKS);
		return true;
	}

	/**
	 * Unlike Blood Frenzy there is no active window, and the cooldown alone limits how often it
	 * fires.
	 */
	private static boolean tryStartRageBurst(Player attacker) {
		if (!isBloodFrenzyTriggerHealth(attacker)) {
			return false;
		}
		long now = attacker.level().getGameTime();
		UUID attackerId = attacker.getUUID();
		if (now < RAGE_BURST_READY_AT.getOrDefault(attackerId, 0L)) {
			return false;
		}
		RAGE_BURST_READY_AT.put(attackerId, now + INSTANT_HEAL_AND_RAGE_BURST_COOLDOWN_TICKS);
		return true;
	}

	/**
	 * Runs only if Pre recorded target missing health and the attacker is still at or below the
	 * threshold and ready. Example: max 20, health 6, target missing 40, ratios 0.03 and 0.18 give
	 * floor(1.2 + 2.52) = 3. The limits are 10 per activation and 15 − 6 = 9 up to 75%, so 3 is
	 * asked of the shared cap.
	 */
	private static void healFromInstantHealHit(Player attacker, CombatDebugEntry debugEntry) {
		Float targetMissingHealth = INSTANT_HEAL_HIT_TARGET_MISSING_HEALTH.remove(attacker.getUUID());
		if (targetMissingHealth == null || !canStartInstantHeal(attacker)) {
			return;
		}
		float maxAllowedHealth = attacker.getMaxHealth() * INSTANT_HEAL_MAX_VAMPIRE_HEALTH_RATIO;
		if (attacker.getHealth() >= maxAllowedHealth) {
			return;
		}
		float vampireMissingHealth = Math.max(0.0F, attacker.getMaxHealth() - attacker.getHealth());
		float targetRatio = (float) Math.max(0.0D, Math.min(1.0D, INSTANT_HEAL_TARGET_MISSING_HEALTH_RATIO.getAsDouble()));
		float vampireRatio = (float) Math.max(0.0D, Math.min(1.0D, INSTANT_HEAL_VAMPIRE_MISSING_HEALTH_RATIO.getAsDouble()));
		float healAmount = (float) Math.floor((targetMissingHealth * targetRatio) + (vampireMissingHealth * vampireRatio));
		// Amounts under 1 HP do not start the cooldown.
		if (healAmount < 1.0F) {
			return;
		}
		// The cooldown starts here, before healing, so it is spent even if the shared cap leaves
		// nothing to heal.
		if (!tryStartInstantHeal(attacker)) {
			return;
		}
		if (debugEntry != null) {
			debugEntry.instantHealActivated = true;
		}
		float perActivationCap = attacker.getMaxHealth()
				* (float) Math.max(0.0D, Math.min(0.5D, INSTANT_HEAL_MAX_HEALTH_CAP_RATIO.getAsDouble()));
		float actualHealAmount = applyCombinedHitCappedHeal(
				attacker,
				Math.min(Math.min(healAmount, perActivationCap), maxAllowedHealth - attacker.getHealth()),
				debugEntry);
		if (debugEntry != null) {
			debugEntry.instantHeal = actualHealAmount;
		}
	}

	/**
	 * Example: 9.8 of 20 is 0.49 and qualifies, while 10 of 20 does not.
	 */
	private static boolean isBloodFrenzyTriggerHealth(Player attacker) {
		return attacker.getHealth() > 0.0F
				&& attacker.getMaxHealth() > 0.0F
				&& attacker.getHealth() / attacker.getMaxHealth() <= BLOOD_FRENZY_TRIGGER_RATIO;
	}

	/**
	 * Uses the configured ratio, clamped to between 0 and 1, and includes the boundary.
	 */
	private static boolean isInstantHealTriggerHealth(Player attacker) {
		if (attacker.getHealth() <= 0.0F || attacker.getMaxHealth() <= 0.0F) {
			return false;
		}
		double threshold = Math.max(0.0D, Math.min(1.0D, INSTANT_HEAL_ACTIVATION_THRESHOLD_RATIO.getAsDouble()));
		return attacker.getHealth() / attacker.getMaxHealth() <= (float) threshold;
	}

	/**
	 * Needs health strictly below half, and never applies with a signature weapon in the main
	 * hand.
	 */
	private static boolean isLeftoverHealAvailable(Player attacker) {
		return !isSignatureWeapon(attacker)
				&& attacker.getHealth() > 0.0F
				&& attacker.getMaxHealth() > 0.0F
				&& attacker.getHealth() / attacker.getMaxHealth() < LOW_HEALTH_THRESHOLD_RATIO;
	}

	/**
	 * Offensive window. Pauses never move its end, unlike the healing window.
	 */
	private static boolean isBloodFrenzyActive(Player attacker) {
		return attacker.level().getGameTime() < BLOOD_FRENZY_ENDS_AT.getOrDefault(attacker.getUUID(), 0L);
	}

	private static boolean isBloodFrenzyHealingActive(Player attacker) {
		return attacker.level().getGameTime() < BLOOD_FRENZY_HEALING_ENDS_AT.getOrDefault(attacker.getUUID(), 0L);
	}

	/**
	 * True between the end of frenzy healing and the tick when healing is ready again.
	 */
	private static boolean isBloodFrenzyHealingCoolingDown(Player attacker) {
		long now = attacker.level().getGameTime();
		UUID attackerId = attacker.getUUID();
		return !isBloodFrenzyHealingActive(attacker) && now < BLOOD_FRENZY_HEALING_READY_AT.getOrDefault(attackerId, 0L);
	}

	// Blood Frenzy healing timers stand still while the vampire is above the trigger health and resume afterwards.
	private static void updateBloodFrenzyHealingPause(Player attacker) {
		UUID attackerId = attacker.getUUID();
		long now = attacker.level().getGameTime();
		long readyAt = BLOOD_FRENZY_HEALING_READY_AT.getOrDefault(attackerId, 0L);
		// Once the cycle is over there is nothing left to pause, so any pause mark is dropped.
		if (now >= readyAt) {
			BLOOD_FRENZY_HEALING_PAUSED_AT.remove(attackerId);
			return;
		}
		if (!isBloodFrenzyTriggerHealth(attacker)) {
			// putIfAbsent keeps the first pause tick across repeated calls, so the full pause
			// length is added later.
			BLOOD_FRENZY_HEALING_PAUSED_AT.putIfAbsent(attackerId, now);
			return;
		}
		// Example: paused at tick 1050 and resumed at 1200, so both healing times move 150 ticks
		// later.
		Long pausedAt = BLOOD_FRENZY_HEALING_PAUSED_AT.remove(attackerId);
		if (pausedAt != null) {
			long pausedTicks = Math.max(0L, now - pausedAt);
			BLOOD_FRENZY_HEALING_ENDS_AT.computeIfPresent(attackerId, (id, endsAt) -> endsAt + pausedTicks);
			BLOOD_FRENZY_HEALING_READY_AT.computeIfPresent(attackerId, (id, existingReadyAt) -> existingReadyAt + pausedTicks);
		}
	}

	/**
	 * Checks only the main hand.
	 */
	private static boolean isSignatureWeapon(Player attacker) {
		ItemStack stack = attacker.getMainHandItem();
		if (stack.isEmpty()) {
			return false;
		}
		ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
		return SIGNATURE_WEAPON_IDS.contains(itemId.toString());
	}

	/**
	 * Returns null unless a signature weapon deals the matching damage source to a target with
	 * positive max health. Example with defaults and target max 200: meter input min(30, 20) = 20,
	 * and accumulated damage is 30.
	 */
	private static ExecutionAdjustment executionAdjustmentForHit(Player attacker, LivingDamageEvent.Pre event) {
		float targetMaxHealth = Math.max(0.0F, event.getEntity().getMaxHealth());
		if (!isSignatureWeapon(attacker) || targetMaxHealth <= 0.0F || !isVampirismSignatureExecutionEvent(event)) {
			return null;
		}
		float healingMeterBase = targetMaxHealth
				* (float) Math.max(0.0D, Math.min(1.0D, EXECUTION_HEALING_METER_CONVERSION_RATIO.getAsDouble()));
		float healingMeterDamage = Math.min(healingMeterBase, (float) Math.max(0.0D, EXECUTION_HEALING_METER_CONVERSION_CAP.getAsDouble()));
		float accumulatedDamage = targetMaxHealth
				* (float) Math.max(0.0D, Math.min(1.0D, EXECUTION_ACCUMULATED_DAMAGE_CONVERSION_RATIO.getAsDouble()));
		return new ExecutionAdjustment(healingMeterDamage, accumulatedDamage);
	}

	/**
	 * Matches the exact runtime class name of the damage source, so subclasses do not match.
	 */
	private static boolean isVampirismSignatureExecutionEvent(LivingDamageEvent.Pre event) {
		return "de.teamlapen.vampirism.util.PlayerAttackDamageSourceBypassArmor"
				.equals(event.getSource().getClass().getName());
	}

	/**
	 * Example: 47 current health at 20% gives 9.4, floored to 9. Under 5 health the result is
	 * below 1 and becomes 0.
	 */
	private static float targetCurrentHealthDamage(float targetCurrentHealth, float damageRatio) {
		if (targetCurrentHealth <= 0.0F) {
			return 0.0F;
		}
		float scaledDamage = targetCurrentHealth * damageRatio;
		return steppedBonusDamage(scaledDamage);
	}

	/**
	 * Example outside frenzy: target at 37 of 100 gets a 10% ratio, so 63 missing gives 6.3 raw
	 * and 6 applied. In frenzy the same target gets 15%, so 9.45 gives 9, reported as frenzy bonus
	 * with the plain bonus field set to zero. Leftover healing is attempted from the raw value.
	 */
	private static float targetMissingHealthDamage(Player attacker, UUID targetId, boolean bloodFrenzyActive,
			float targetCurrentHealth, float targetMaxHealth, CombatDebugEntry debugEntry) {
		if (targetCurrentHealth <= 0.0F || targetMaxHealth <= 0.0F) {
			return 0.0F;
		}
		float damageRatio = missingHealthDamageRatio(bloodFrenzyActive, targetCurrentHealth, targetMaxHealth);
		if (damageRatio <= 0.0F) {
			return 0.0F;
		}
		float targetMissingHealth = Math.max(0.0F, targetMaxHealth - targetCurrentHealth);
		float scaledDamage = targetMissingHealth * damageRatio;
		if (debugEntry != null) {
			debugEntry.rawBonusDamage = scaledDamage;
			debugEntry.bonusDamageScalingPercent = damageRatio * 100.0F;
		}
		float fullBonusDamage = steppedBonusDamage(scaledDamage);
		if (debugEntry != null) {
			debugEntry.missingHealthBonusDamage = Math.min(fullBonusDamage, MISSING_HEALTH_BONUS_DAMAGE_CAP);
		}
		if (!bloodFrenzyActive) {
			float appliedDamage = Math.min(fullBonusDamage, MISSING_HEALTH_BONUS_DAMAGE_CAP);
			applyLeftoverHealingFromRawBonus(attacker, scaledDamage, debugEntry);
			return appliedDamage;
		}
		float appliedDamage = bloodFrenzyMissingHealthDamage(attacker, targetId, targetCurrentHealth / targetMaxHealth, scaledDamage, fullBonusDamage, debugEntry);
		if (debugEntry != null) {
			debugEntry.bloodFrenzyOffensiveBonusDamage = appliedDamage;
			debugEntry.missingHealthBonusDamage = 0.0F;
		}
		return appliedDamage;
	}

	/**
	 * Signature weapons get the capped bonus only. Other weapons also try leftover healing from
	 * the raw value.
	 */
	private static float bloodFrenzyMissingHealthDamage(Player attacker, UUID targetId, float targetHealthRatio, float rawBonusDamage, float fullBonusDamage, CombatDebugEntry debugEntry) {
		if (fullBonusDamage <= 0.0F) {
			return 0.0F;
		}
		if (isSignatureWeapon(attacker)) {
			return Math.min(fullBonusDamage, MISSING_HEALTH_BONUS_DAMAGE_CAP);
		}
		float appliedDamage = Math.min(fullBonusDamage, MISSING_HEALTH_BONUS_DAMAGE_CAP);
		applyLeftoverHealingFromRawBonus(attacker, rawBonusDamage, debugEntry);
		return appliedDamage;
	}

	/**
	 * Only a raw bonus of 50 or more leaves a leftover. Raw 80 leaves 50, capped to 40, giving
	 * floor(2) = 2 HP. Raw 50 leaves 20, giving 1 HP. Raw 49 leaves nothing.
	 */
	private static void applyLeftoverHealingFromRawBonus(Player attacker, float rawBonusDamage, CombatDebugEntry debugEntry) {
		if (!isLeftoverHealAvailable(attacker)) {
			return;
		}
		float leftoverBonusDamage = rawBonusDamage >= 50.0F ? Math.max(0.0F, rawBonusDamage - MISSING_HEALTH_BONUS_DAMAGE_CAP) : 0.0F;
		if (debugEntry != null) {
			debugEntry.leftoverBeforeCap = leftoverBonusDamage;
			debugEntry.leftoverAfterCap = Math.min(leftoverBonusDamage, LEFTOVER_HEAL_CAP);
		}
		if (leftoverBonusDamage > 0.0F) {
			if (debugEntry != null) {
				debugEntry.leftoverPassiveActivated = true;
			}
			applyLeftoverHealing(attacker, leftoverBonusDamage, debugEntry);
		}
	}

	/**
	 * Heals are floored, amounts under 1 HP are skipped, and the rest goes through the shared
	 * per-hit cap.
	 */
	private static void applyLeftoverHealing(Player attacker, float leftoverBonusDamage, CombatDebugEntry debugEntry) {
		if (attacker.getHealth() >= attacker.getMaxHealth()) {
			return;
		}
		float healConversionBase = Math.min(leftoverBonusDamage, LEFTOVER_HEAL_CAP);
		float healAmount = (float) Math.floor(healConversionBase * LEFTOVER_HEAL_RATIO);
		if (healAmount < 1.0F) {
			return;
		}
		float actualHeal = applyCombinedHitCappedHeal(attacker, healAmount, debugEntry);
		if (debugEntry != null) {
			debugEntry.leftoverHeal = actualHeal;
		}
	}

	/**
	 * While paused, remaining time is measured from the pause tick because the timers are frozen.
	 * Example: paused at 1050 with healing ending at 1100 shows "Paused 2.50s". Otherwise it falls
	 * through to timedStatus.
	 */
	private static String bloodFrenzyStatus(Player attacker) {
		updateBloodFrenzyHealingPause(attacker);
		UUID attackerId = attacker.getUUID();
		Long pausedAt = BLOOD_FRENZY_HEALING_PAUSED_AT.get(attackerId);
		if (pausedAt != null) {
			long now = attacker.level().getGameTime();
			long activeRemaining = Math.max(0L, BLOOD_FRENZY_HEALING_ENDS_AT.getOrDefault(attackerId, now) - pausedAt);
			if (activeRemaining > 0L) {
				return "Paused " + seconds(activeRemaining) + "s";
			}
			long cycleRemaining = Math.max(0L, BLOOD_FRENZY_HEALING_READY_AT.getOrDefault(attackerId, now) - pausedAt);
			return cycleRemaining > 0L ? "Paused 15s Phase " + seconds(cycleRemaining) + "s" : "Ready";
		}
		return timedStatus(attacker, BLOOD_FRENZY_HEALING_ENDS_AT.getOrDefault(attackerId, 0L), BLOOD_FRENZY_HEALING_READY_AT.getOrDefault(attackerId, 0L), "Active");
	}

	private static String leftoverPassiveStatus(Player attacker) {
		return isLeftoverHealAvailable(attacker) ? "Available" : "Inactive";
	}

	/**
	 * Shows cooldown time left in seconds, or Ready.
	 */
	private static String instantHealStatus(Player attacker) {
		long now = attacker.level().getGameTime();
		long readyAt = INSTANT_HEAL_READY_AT.getOrDefault(attacker.getUUID(), 0L);
		return now < readyAt ? "Cooldown " + seconds(readyAt - now) + "s" : "Ready";
	}

	private static String rageBurstStatus(Player attacker) {
		long now = attacker.level().getGameTime();
		long readyAt = RAGE_BURST_READY_AT.getOrDefault(attacker.getUUID(), 0L);
		return now < readyAt ? "Cooldown " + seconds(readyAt - now) + "s" : "Ready";
	}

	/**
	 * Shows the active label until endsAt, then the cooldown until readyAt, then Ready.
	 */
	private static String timedStatus(Player attacker, long endsAt, long readyAt, String activeLabel) {
		long now = attacker.level().getGameTime();
		if (now < endsAt) {
			return activeLabel + " " + seconds(endsAt - now) + "s";
		}
		if (now < readyAt) {
			return "Cooldown " + seconds(readyAt - now) + "s";
		}
		return "Ready";
	}

	/**
	 * 20 ticks per second, so 100 ticks prints "5.00". Locale.ROOT keeps a dot as the decimal
	 * separator.
	 */
	private static String seconds(long ticks) {
		return String.format(Locale.ROOT, "%.2f", ticks / 20.0F);
	}

	/**
	 * Values within 0.0001 of a whole number print without decimals: 2.00005 gives "2", and 2.5
	 * gives "2.500".
	 */
	private static String number(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return String.format(Locale.ROOT, "%.3f", value);
		}
		int integerValue = Math.round(value);
		if (Math.abs(value - integerValue) < 0.0001F) {
			return Integer.toString(integerValue);
		}
		return String.format(Locale.ROOT, "%.3f", value);
	}

	private static String healNumber(float value) {
		return number(value) + " HP";
	}

	/**
	 * Like number() but with thousands grouping, so 10000 prints "10,000".
	 */
	private static String progressNumber(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return String.format(Locale.ROOT, "%.3f", value);
		}
		int roundedValue = Math.round(value);
		if (Math.abs(value - roundedValue) < 0.0001F) {
			return String.format(Locale.ROOT, "%,d", roundedValue);
		}
		return String.format(Locale.ROOT, "%,.3f", value);
	}

	/**
	 * Floors for display, so 6.7 prints "6". NaN and infinity use the %.3f form.
	 */
	private static String flooredNumber(float value) {
		if (Float.isNaN(value) || Float.isInfinite(value)) {
			return String.format(Locale.ROOT, "%.3f", value);
		}
		return Integer.toString((int) Math.floor(value));
	}

	/**
	 * In frenzy the ratio is flat: 5% above half target health and 15% at or below. Outside frenzy
	 * it scales with the target's health.
	 */
	private static float missingHealthDamageRatio(boolean bloodFrenzyActive, float targetCurrentHealth, float targetMaxHealth) {
		float targetHealthRatio = Math.max(0.0F, Math.min(1.0F, targetCurrentHealth / targetMaxHealth));
		if (bloodFrenzyActive) {
			return targetHealthRatio > LOW_HEALTH_THRESHOLD_RATIO
					? CONTROLLED_HUNT_MAX_TARGET_MISSING_HEALTH_DAMAGE_RATIO
					: WOUNDED_TARGET_MAX_MISSING_HEALTH_DAMAGE_RATIO;
		}
		return controlledHuntHealthyTargetDamageRatio(targetHealthRatio);
	}

	/**
	 * Examples: 0.75 gives progress 0.5 and 3%. 0.495 gives a flat 5%. 0.37 gives progress 0.5 in
	 * the wounded band and 10%. 0.2 gives 15%.
	 */
	private static float controlledHuntHealthyTargetDamageRatio(float targetHealthRatio) {
		if (targetHealthRatio > LOW_HEALTH_THRESHOLD_RATIO) {
			float woundProgress = (1.0F - targetHealthRatio) / (1.0F - LOW_HEALTH_THRESHOLD_RATIO);
			return lerp(
					CONTROLLED_HUNT_MIN_TARGET_MISSING_HEALTH_DAMAGE_RATIO,
					CONTROLLED_HUNT_MAX_TARGET_MISSING_HEALTH_DAMAGE_RATIO,
					woundProgress);
		}
		if (targetHealthRatio > BLOOD_FRENZY_TRIGGER_RATIO) {
			return CONTROLLED_HUNT_MAX_TARGET_MISSING_HEALTH_DAMAGE_RATIO;
		}
		if (targetHealthRatio <= WOUNDED_TARGET_FIXED_MAX_HEALTH_RATIO) {
			return WOUNDED_TARGET_MAX_MISSING_HEALTH_DAMAGE_RATIO;
		}
		float woundedProgress = (WOUNDED_TARGET_SCALING_START_HEALTH_RATIO - targetHealthRatio)
				/ (WOUNDED_TARGET_SCALING_START_HEALTH_RATIO - WOUNDED_TARGET_FIXED_MAX_HEALTH_RATIO);
		return lerp(
				CONTROLLED_HUNT_MAX_TARGET_MISSING_HEALTH_DAMAGE_RATIO,
				WOUNDED_TARGET_MAX_MISSING_HEALTH_DAMAGE_RATIO,
				woundedProgress);
	}

	/**
	 * Progress is clamped to between 0 and 1, so values outside a band stop at its ends.
	 */
	private static float lerp(float start, float end, float progress) {
		float clampedProgress = Math.max(0.0F, Math.min(1.0F, progress));
		return start + ((end - start) * clampedProgress);
	}

	/**
	 * Example: 0.9 gives 0 and 6.7 gives 6.
	 */
	private static float steppedBonusDamage(float scaledDamage) {
		if (scaledDamage < MIN_VALID_BONUS_DAMAGE) {
			return 0.0F;
		}
		return (float) Math.floor(scaledDamage);
	}

	/**
	 * Healing-meter rate tier. COOLDOWN covers the rest of a frenzy cycle after the active window
	 * while the attacker stays at trigger health.
	 */
	private enum MeterRateState {
		BLOOD_FRENZY,
		COOLDOWN,
		HEALTHY,
		LOW_HEALTH
	}

	private record LeftoverBonusKey(UUID attackerId, UUID targetId) {
	}

	/**
	 * Replacement inputs for an execution hit. The first feeds the healing meter, and the second
	 * feeds both the execution meter and heart progression.
	 */
	private record ExecutionAdjustment(float healingMeterDamage, float accumulatedDamage) {
	}

	/**
	 * Mutable report for one hit, filled in by Pre and Post and rendered once when sent. Fields no
	 * step set stay at zero.
	 */
	private static final class CombatDebugEntry {
		private final long hitTick;
		private float baseWeaponDamage;
		private float missingHealthBonusDamage;
		private float rawBonusDamage;
		private float bloodFrenzyOffensiveBonusDamage;
		private float rageBurstDamage;
		private float otherDamage;
		private float totalDamage;
		private float instantHeal;
		private float bloodFrenzyHeal;
		private float leftoverHeal;
		private float normalHealingMeterHeal;
		private MeterRateState normalHealingMeterState;
		private float normalHealingMeterDamagePerHeal;
		private float executionAccumulatedDamageHeal;
		private float otherHealing;
		private float totalHealing;
		/**
		 * Running total checked against the per-hit shared healing cap.
		 */
		private float combinedHitCappedHealing;
		private float accumulatedDamageProgress;
		private float accumulatedDamageRequired;
		private boolean accumulatedDamageRewardTriggered;
		private float bonusDamageScalingPercent;
		private float healingMeterBaseDamageAdded;
		private float healingMeterBefore;
		private float healingMeterBeforeHealing;
		private float healingMeterAfter;
		private float healingMeterConsumed;
		private float executionHealingMeterDamageAdded;
		private float executionAccumulatedDamageAdded;
		private float executionAccumulatedDamageConsumed;
		private float executionAccumulatedDamageMeterAfter;
		private float leftoverBeforeCap;
		private float leftoverAfterCap;
		private boolean bloodFrenzyActivated;
		private boolean leftoverPassiveActivated;
		private boolean instantHealActivated;
		private boolean rageBurstActivated;
		private boolean signatureExecutionAdjusted;
		/**
		 * These defaults show only when no handler sets the status.
		 */
		private String bloodFrenzyStatusBefore = "Inactive";
		private String bloodFrenzyStatusAfter = "Inactive";
		private String leftoverPassiveStatusBefore = "Inactive";
		private String leftoverPassiveStatusAfter = "Inactive";
		private String instantHealStatusBefore = "Inactive";
		private String instantHealStatusAfter = "Inactive";
		private String rageBurstStatusBefore = "Inactive";
		private String rageBurstStatusAfter = "Inactive";

		private CombatDebugEntry(long hitTick) {
			this.hitTick = hitTick;
		}

		/**
		 * Builds text with legacy formatting codes from ChatFormatting, one section per group. The
		 * meter line appears under one of two labels depending on the state recorded when the
		 * meter ran. When the state is LOW_HEALTH or the meter never ran, no meter line appears,
		 * though its heal still counts in the total.
		 */
		private String formatLegacyText() {
			StringBuilder message = new StringBuilder();
			message.append(ChatFormatting.GOLD)
					.append(ChatFormatting.BOLD)
					.append("=== Vampire Combat Debug | Tick ")
					.append(hitTick)
					.append(" ===");
			appendSection(message, "Damage Sources", ChatFormatting.RED);
			appendLine(message, "Base Weapon Damage", number(baseWeaponDamage), ChatFormatting.RED);
			appendLine(message, "Raw Bonus Damage", flooredNumber(rawBonusDamage), ChatFormatting.LIGHT_PURPLE);
			appendLine(message, "Bonus Damage", number(missingHealthBonusDamage + bloodFrenzyOffensiveBonusDamage) + ", "
					+ number(bonusDamageScalingPercent) + "%", ChatFormatting.LIGHT_PURPLE);
			appendLine(message, "Rage Burst Damage", number(rageBurstDamage), ChatFormatting.DARK_RED);
			appendLine(message, "Total Damage", number(totalDamage), ChatFormatting.RED, ChatFormatting.BOLD);
			appendSection(message, "Healing Sources", ChatFormatting.GREEN);
			appendLine(message, "Instant Heal", healNumber(instantHeal), ChatFormatting.AQUA);
			appendMeterHealingLines(message);
			appendBloodFrenzyHealingLines(message);
			appendLine(message, "Special Heal", specialHealText(), ChatFormatting.YELLOW);
			appendLine(message, "Total Healing", healNumber(totalHealing), ChatFormatting.GREEN, ChatFormatting.BOLD);
			appendSection(message, "Meter Updates", ChatFormatting.BLUE);
			appendLine(message, "Current Capped Damage", number(healingMeterAfter), ChatFormatting.BLUE);
			appendLine(message, "Meter Consumed to Heal", number(healingMeterConsumed), ChatFormatting.BLUE);
			appendLine(message, "Damage Converted from Execution", number(executionAccumulatedDamageAdded), ChatFormatting.BLUE);
			appendLine(message, "Heart+ Progress", heartProgressText(), ChatFormatting.GOLD);
			appendSection(message, "Cooldown & Status", ChatFormatting.GRAY);
			appendLine(message, "Blood Frenzy", activationText(bloodFrenzyActivated, bloodFrenzyStatusBefore, bloodFrenzyStatusAfter), ChatFormatting.LIGHT_PURPLE);
			appendLine(message, "Leftover Passive", activationText(leftoverPassiveActivated, leftoverPassiveStatusBefore, leftoverPassiveStatusAfter), ChatFormatting.YELLOW);
			appendLine(message, "Instant Heal", activationText(instantHealActivated, instantHealStatusBefore, instantHealStatusAfter), ChatFormatting.AQUA);
			appendLine(message, "Rage Burst", activationText(rageBurstActivated, rageBurstStatusBefore, rageBurstStatusAfter), ChatFormatting.DARK_RED);
			return message.toString();
		}

		/**
		 * Builds the same report as a styled Component instead of coded text.
		 */
		private Component format() {
			MutableComponent message = Component.literal("=== Vampire Combat Debug | Tick " + hitTick + " ===")
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
			message.append(section("Damage Sources", ChatFormatting.RED));
			message.append(line("Base Weapon Damage", number(baseWeaponDamage), ChatFormatting.RED));
			message.append(line("Raw Bonus Damage", flooredNumber(rawBonusDamage), ChatFormatting.LIGHT_PURPLE));
			message.append(line("Bonus Damage", number(missingHealthBonusDamage + bloodFrenzyOffensiveBonusDamage) + ", " + number(bonusDamageScalingPercent) + "%", ChatFormatting.LIGHT_PURPLE));
			message.append(line("Rage Burst Damage", number(rageBurstDamage), ChatFormatting.DARK_RED));
			message.append(line("Total Damage", number(totalDamage), ChatFormatting.RED, ChatFormatting.BOLD));
			message.append(section("Healing Sources", ChatFormatting.GREEN));
			message.append(line("Instant Heal", healNumber(instantHeal), ChatFormatting.AQUA));
			appendMeterHealingLines(message);
			appendBloodFrenzyHealingLines(message);
			message.append(line("Special Heal", specialHealText(), ChatFormatting.YELLOW));
			message.append(line("Total Healing", healNumber(totalHealing), ChatFormatting.GREEN, ChatFormatting.BOLD));
			message.append(section("Meter Updates", ChatFormatting.BLUE));
			message.append(line("Current Capped Damage", number(healingMeterAfter), ChatFormatting.BLUE));
			message.append(line("Meter Consumed to Heal", number(healingMeterConsumed), ChatFormatting.BLUE));
			message.append(line("Damage Converted from Execution", number(executionAccumulatedDamageAdded), ChatFormatting.BLUE));
			message.append(line("Heart+ Progress", heartProgressText(), ChatFormatting.GOLD));
			message.append(section("Cooldown & Status", ChatFormatting.GRAY));
			message.append(line("Blood Frenzy", activationText(bloodFrenzyActivated, bloodFrenzyStatusBefore, bloodFrenzyStatusAfter), ChatFormatting.LIGHT_PURPLE));
			message.append(line("Leftover Passive", activationText(leftoverPassiveActivated, leftoverPassiveStatusBefore, leftoverPassiveStatusAfter), ChatFormatting.YELLOW));
			message.append(line("Instant Heal", activationText(instantHealActivated, instantHealStatusBefore, instantHealStatusAfter), ChatFormatting.AQUA));
			message.append(line("Rage Burst", activationText(rageBurstActivated, rageBurstStatusBefore, rageBurstStatusAfter), ChatFormatting.DARK_RED));
			return message;
		}

		/**
		 * Combines leftover healing and execution-meter healing into one line.
		 */
		private String specialHealText() {
			float specialHeal = leftoverHeal + executionAccumulatedDamageHeal;
			return "+" + healNumber(specialHeal)
					+ " (Leftover: +" + healNumber(leftoverHeal)
					+ ", Execution: +" + healNumber(executionAccumulatedDamageHeal) + ")";
		}

		/**
		 * Shows the rate used, for example "2 HP (1 HP / 20dmg)".
		 */
		private String meterHealText() {
			return healNumber(normalHealingMeterHeal + bloodFrenzyHeal) + " (1 HP / " + number(normalHealingMeterDamagePerHeal) + "dmg)";
		}

		/**
		 * Falls back to the config requirement when progression did not run this hit, and never
		 * shows progress above the requirement.
		 */
		private String heartProgressText() {
			float required = accumulatedDamageRequired <= 0.0F
					? (float) Math.max(1.0D, HEART_PROGRESS_DAMAGE_REQUIREMENT.getAsDouble())
					: accumulatedDamageRequired;
			float progress = Math.max(0.0F, Math.min(accumulatedDamageProgress, required));
			return progressNumber(progress) + " / " + progressNumber(required) + " Damage";
		}

		/**
		 * Shown only for the HEALTHY state.
		 */
		private void appendMeterHealingLines(StringBuilder message) {
			if (normalHealingMeterState == MeterRateState.HEALTHY) {
				appendLine(message, "Normal Healing Meter", meterHealText(), ChatFormatting.GREEN);
			}
		}

		private void appendMeterHealingLines(MutableComponent message) {
			if (normalHealingMeterState == MeterRateState.HEALTHY) {
				message.append(line("Normal Healing Meter", meterHealText(), ChatFormatting.GREEN));
			}
		}

		/**
		 * The two labels separate the active frenzy window from the rest of the cycle.
		 */
		private void appendBloodFrenzyHealingLines(StringBuilder message) {
			if (normalHealingMeterState == MeterRateState.BLOOD_FRENZY) {
				appendLine(message, "Blood Frenzy (5s)", meterHealText(), ChatFormatting.GREEN);
			} else if (normalHealingMeterState == MeterRateState.COOLDOWN) {
				appendLine(message, "Blood Frenzy (15s)", meterHealText(), ChatFormatting.GREEN);
			}
		}

		private void appendBloodFrenzyHealingLines(MutableComponent message) {
			if (normalHealingMeterState == MeterRateState.BLOOD_FRENZY) {
				message.append(line("Blood Frenzy (5s)", meterHealText(), ChatFormatting.GREEN));
			} else if (normalHealingMeterState == MeterRateState.COOLDOWN) {
				message.append(line("Blood Frenzy (15s)", meterHealText(), ChatFormatting.GREEN));
			}
		}

		private static MutableComponent section(String title, ChatFormatting color) {
			return Component.literal("\n\n[" + title + "]").withStyle(color, ChatFormatting.BOLD);
		}

		/**
		 * Label in gray, value in the given color plus any extra formats.
		 */
		private static MutableComponent line(String label, String value, ChatFormatting color, ChatFormatting... extraStyles) {
			MutableComponent line = Component.literal("\n  " + label + ": ").withStyle(ChatFormatting.GRAY);
			MutableComponent valueComponent = Component.literal(value).withStyle(style -> {
				style = style.withColor(color);
				for (ChatFormatting extraStyle : extraStyles) {
					style = style.applyFormat(extraStyle);
				}
				return style;
			});
			return line.append(valueComponent);
		}

		/**
		 * "Active" means the ability started during this hit.
		 */
		private static String activationText(boolean activated, String before, String after) {
			return (activated ? "Active" : "Inactive") + " | before: " + before + " | after: " + after;
		}

		private static void appendSection(StringBuilder message, String title, ChatFormatting color) {
			message.append("\n\n").append(color).append(ChatFormatting.BOLD).append("[").append(title).append("]");
		}

		/**
		 * The color and extra codes are written before the value, so they style it.
		 */
		private static void appendLine(StringBuilder message, String label, String value, ChatFormatting color, ChatFormatting... extraStyles) {
			message.append("\n  ").append(ChatFormatting.GRAY).append(label).append(": ").append(color);
			for (ChatFormatting extraStyle : extraStyles) {
				message.append(extraStyle);
			}
			message.append(value);
		}
	}

	/**
	 * Passes the text to the client overlay with the fixed font size.
	 */
	private static final class CombatDebugClientBridge {
		private static void show(String message) {
			CombatDebugOverlay.show(message, COMBAT_DEBUG_LOG_FONT_SIZE);
		}
	}

	/**
	 * Carries the report text. The codec writes and reads it as one UTF-8 string.
	 */
	public record CombatDebugPayload(String message) implements CustomPacketPayload {
		public static final Type<CombatDebugPayload> TYPE = new Type<>(
				ResourceLocation.fromNamespaceAndPath(MODID, "combat_debug_log"));
		public static final StreamCodec<RegistryFriendlyByteBuf, CombatDebugPayload> STREAM_CODEC = CustomPacketPayload.codec(
				(payload, buffer) -> ByteBufCodecs.STRING_UTF8.encode(buffer, payload.message),
				buffer -> new CombatDebugPayload(ByteBufCodecs.STRING_UTF8.decode(buffer)));

		@Override
		public Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}
}
