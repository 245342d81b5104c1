// Stand-in for Minecraft 1.21.1's LivingEntity: health, max health, the main-hand item, and the host's damage pipeline.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(20.0D);
    private float health;
    private ItemStack mainHandItem = ItemStack.EMPTY;

    public LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
        health = getMaxHealth();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) maxHealth.getBaseValue();
    }

    public void heal(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public AttributeInstance getAttribute(Attributes attribute) {
        return maxHealth;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        mainHandItem = stack;
    }

    // The damage pipeline: LivingDamageEvent.Pre may change the damage, the new damage is taken off the health,
    // then LivingDamageEvent.Post reports the original and the new damage. The dead take no damage.
    public void hurt(DamageSource source, float amount) {
        if (health <= 0.0F) {
            return;
        }
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        setHealth(health - pre.getNewDamage());
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount, pre.getNewDamage()));
    }
}
