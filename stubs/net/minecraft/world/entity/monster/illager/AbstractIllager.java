// Stand-in for Minecraft's AbstractIllager.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public abstract class AbstractIllager extends Raider {
    public enum IllagerArmPose { CROSSED, NEUTRAL, ATTACKING }

    protected AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) { super(type, level); }

    public IllagerArmPose getArmPose() { return IllagerArmPose.CROSSED; }
}
