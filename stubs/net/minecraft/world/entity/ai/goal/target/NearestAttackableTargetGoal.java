// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest attackable entity of a class within FOLLOW_RANGE.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> type;
    private T found;

    /**
     * mustSee is ignored here, unlike Minecraft, where it makes the goal require line of sight to
     * the target.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { super(mob); this.type = type; }

    @Override
    public boolean canUse() {
        double r = followRange();
        found = mob.level().getEntitiesOfClass(type, mob.getBoundingBox().inflate(r), e -> attackable(e) && mob.distanceToSqr(e) <= r * r)
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return found != null;
    }

    @Override public void start() { mob.setTarget(found); }
}
