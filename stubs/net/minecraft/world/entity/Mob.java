// Stand-in for Minecraft's Mob: goal and target selectors, navigation, look control, target, persistence and despawning.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;
    private boolean persistenceRequired;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    protected void registerGoals() {}

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    /**
     * Returns the group data untouched; Minecraft's also rolls the follow-range bonus and
     * left-handedness here.
     */
    public Object finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, EntitySpawnReason reason, Object groupData) {
        return groupData;
    }

    protected SoundEvent getAmbientSound() { return null; }

    /** A melee hit with this mob's ATTACK_DAMAGE. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Only the base attack damage, with none of the knockback or weapon effects that Minecraft
        // adds.
        return target instanceof LivingEntity living
                && living.hurtServer(level, new DamageSource("mob_attack", this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** Server side: targets, goals, navigation and look, then the body follows the head within 50 degrees. */
    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide() || !isAlive()) return;
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
        float off = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(off) > 50) yBodyRot = yHeadRot - Math.signum(off) * 50;
    }
}
