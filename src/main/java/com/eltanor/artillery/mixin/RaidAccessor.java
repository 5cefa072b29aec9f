/*
 * Exposes the raid's private totalHealth field through a generated getter and setter, so other
 * code can read or rewrite it.
 */
package com.eltanor.artillery.mixin;

import net.minecraft.world.entity.raid.Raid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Raid.class)
public interface RaidAccessor {
    @Accessor("totalHealth")
    float napoleonicArtillery$getTotalHealth();

    @Accessor("totalHealth")
    void napoleonicArtillery$setTotalHealth(float value);
}
