// Stand-in for NeoForge 21.1's LivingDamageEvent: Pre may change the damage before it is taken, Post reports it after.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

/**
 * The damage is kept in fields here, while NeoForge keeps it in a DamageContainer that Pre
 * exposes.
 */
public abstract class LivingDamageEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    private final float originalDamage;
    protected float newDamage;

    protected LivingDamageEvent(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
        this.entity = entity;
        this.source = source;
        this.originalDamage = originalDamage;
        this.newDamage = newDamage;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getOriginalDamage() {
        return originalDamage;
    }

    public float getNewDamage() {
        return newDamage;
    }

    public static class Pre extends LivingDamageEvent {
        public Pre(LivingEntity entity, DamageSource source, float damage) {
            super(entity, source, damage, damage);
        }

        public void setNewDamage(float newDamage) {
            this.newDamage = newDamage;
        }
    }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity, DamageSource source, float originalDamage, float newDamage) {
            super(entity, source, originalDamage, newDamage);
        }
    }
}
