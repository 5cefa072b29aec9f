// Stand-in for Minecraft's LivingEntity: health from its default attributes, hurt and death with their sounds, head and body yaw.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private float health;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        if (type.attributes == null) throw new IllegalStateException("No default attributes for " + type);
        attributes = type.attributes;
        health = getMaxHealth();
    }

    public double getAttributeValue(String attribute) { return attributes.getValue(attribute); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    @Override public boolean isAlive() { return !isRemoved() && health > 0; }

    public void setYHeadRot(float yaw) { yHeadRot = yaw; }
    public void setYBodyRot(float yaw) { yBodyRot = yaw; }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    /** Takes damage: health drops, the hurt sound plays, and at no health the death sound plays and the entity is removed (a dead player stays in the level, waiting to respawn). */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // There is no armor, invulnerability time or knockback, unlike Minecraft, so the full
        // amount comes off health.
        if (!isAlive() || amount <= 0) return false;
        if (source.getEntity() instanceof LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTimestamp = tickCount; }
        health = Math.max(0, health - amount);
        Level.EVENTS.accept(String.format("[hurt] %s by %s: %.1f damage, %.1f health left", this, source.type(), amount, health));
        if (health > 0) {
            // Every entity's sounds use HOSTILE here; Minecraft uses each entity's own sound
            // source.
            level.playSound(null, getX(), getY(), getZ(), getHurtSound(source), SoundSource.HOSTILE, 1f, 1f);
        } else {
            level.playSound(null, getX(), getY(), getZ(), getDeathSound(), SoundSource.HOSTILE, 1f, 1f);
            // Removed at once, unlike Minecraft, where a dead mob lingers through its death
            // animation before removal.
            if (!(this instanceof Player)) discard();
        }
        return true;
    }

    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.GENERIC_HURT; }
    protected SoundEvent getDeathSound() { return SoundEvents.GENERIC_DEATH; }

    @Override
    public void tick() {
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        super.tick();
        aiStep();
    }

    public void aiStep() {}

    @Override
    protected void addAdditionalSaveData(ValueOutput out) { out.putFloat("Health", health); }

    @Override
    protected void readAdditionalSaveData(ValueInput in) { health = in.getFloatOr("Health", getMaxHealth()); }
}
