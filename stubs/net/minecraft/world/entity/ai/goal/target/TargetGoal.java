// Stand-in for Minecraft's TargetGoal: keeps a target while it lives, is attackable and stays within FOLLOW_RANGE.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;

    protected TargetGoal(Mob mob) { this.mob = mob; setFlags(EnumSet.of(Flag.TARGET)); }

    protected static boolean attackable(LivingEntity e) {
        return e != null && e.isAlive() && !(e instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    protected double followRange() { return mob.getAttributeValue(Attributes.FOLLOW_RANGE); }

    @Override
    public boolean canContinueToUse() {
        LivingEntity t = mob.getTarget();
        // No line-of-sight, team or unseen-time check is made here, unlike Minecraft's goal, which
        // can drop a target it cannot see.
        return attackable(t) && mob.distanceToSqr(t) <= followRange() * followRange();
    }

    @Override public void stop() { mob.setTarget(null); }
}
