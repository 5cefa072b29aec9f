// Stand-in for Minecraft's MeleeAttackGoal: moves to the target and hits it within reach, every 20 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    private final PathfinderMob mob;
    private final double speed;
    private int cooldown;

    /**
     * followEvenIfNotSeen is ignored, and nothing checks sight or a path, unlike Minecraft's goal.
     */
    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followEvenIfNotSeen) {
        this.mob = mob;
        this.speed = speed;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean canUse() { LivingEntity t = mob.getTarget(); return t != null && t.isAlive(); }
    @Override public void start() { cooldown = 0; }
    @Override public void stop() { mob.getNavigation().stop(); }

    @Override
    public void tick() {
        LivingEntity t = mob.getTarget();
        if (t == null) return;
        mob.getLookControl().setLookAt(t.getX(), t.getEyeY(), t.getZ(), 30f, 30f);
        if (mob.tickCount % 5 == 0) mob.getNavigation().moveTo(t.getX(), t.getY(), t.getZ(), speed);
        // A fixed two-block reach; Minecraft compares attack boxes.
        if (--cooldown <= 0 && mob.distanceToSqr(t) < 4.0) {
            cooldown = 20;
            mob.doHurtTarget((ServerLevel) mob.level(), t);
        }
    }
}
