// Stand-in for Minecraft's HurtByTargetGoal: targets the last attacker (not of the ignored classes), and alerts others of its kind.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] ignore;
    private boolean alertOthers;
    private int seenTimestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignore) { super(mob); this.ignore = ignore; }

    public HurtByTargetGoal setAlertOthers() { alertOthers = true; return this; }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (mob.getLastHurtByMobTimestamp() == seenTimestamp || !attackable(attacker)) return false;
        for (Class<?> c : ignore) if (c.isInstance(attacker)) return false;
        return true;
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        seenTimestamp = mob.getLastHurtByMobTimestamp();
        mob.setTarget(attacker);
        if (alertOthers)
            for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(followRange(), 10, followRange())))
                if (other != mob && other.getTarget() == null) other.setTarget(attacker);
    }
}
