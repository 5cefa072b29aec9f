/*
 * Lookout variant whose only change is reporting itself as Finnish.
 */
package com.eltanor.artillery.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Vigía finés.
 */
public class FinnishLookoutEntity extends PillagerLookoutEntity {

    public FinnishLookoutEntity(EntityType<? extends FinnishLookoutEntity> type, Level level) {
        super(type, level);
    }

    /**
     * In the spyglass pose, the crew animation then plays binoculars instead of the spyglass.
     */
    @Override
    public boolean isFinnish() {
        return true;
    }
}
