// Stand-in for Minecraft's RandomLookAroundGoal: now and then looks a random way for 20 to 40 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private double dx, dz;
    private int time;

    public RandomLookAroundGoal(Mob mob) { this.mob = mob; setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

    @Override public boolean canUse() { return mob.getRandom().nextFloat() < 0.02f; }
    @Override public boolean canContinueToUse() { return time > 0; }

    @Override
    public void start() {
        double a = Math.PI * 2 * mob.getRandom().nextDouble();
        dx = Math.cos(a); dz = Math.sin(a);
        time = 20 + mob.getRandom().nextInt(20);
    }

    @Override public void tick() { time--; mob.getLookControl().setLookAt(mob.getX() + dx, mob.getEyeY(), mob.getZ() + dz, 10f, 40f); }
}
