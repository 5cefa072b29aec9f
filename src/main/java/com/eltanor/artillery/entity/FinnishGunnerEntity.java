/*
 * Gunner variant whose only change is reporting itself as Finnish.
 */
package com.eltanor.artillery.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Artillero finés.
 */
public class FinnishGunnerEntity extends PillagerGunnerEntity {

    public FinnishGunnerEntity(EntityType<? extends FinnishGunnerEntity> type, Level level) {
        super(type, level);
    }

    /**
     * In the ram pose, the crew animation then plays breech loading instead of ramming.
     */
    @Override
    public boolean isFinnish() {
        return true;
    }
}
