package com.eltanor.artillery.mixin;

import com.eltanor.artillery.battery.BatteryManager;
import com.eltanor.artillery.entity.ArtilleryCrewEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Artillery hooks into the raid lifecycle without touching vanilla wave logic:
 * <ul>
 *   <li>when the final wave spawns, hand the raid over to the
 *       {@link BatteryManager};</li>
 *   <li>a living gun crew member stays attached to the raid instead of
 *       being removed from it.</li>
 * </ul>
 */
@Mixin(Raid.class)
public abstract class RaidMixin {
    @Shadow
    private boolean hasMoreWaves() {
        throw new AssertionError();
    }

    /**
     * Runs after the group has spawned, so hasMoreWaves already reflects the wave just added and
     * is false only once the final wave is out.
     */
    @Inject(method = "spawnGroup", at = @At("TAIL"))
    private void pillagerArtillery$onWave(ServerLevel level, BlockPos pos, CallbackInfo ci) {
        if (!hasMoreWaves()) {
            // The Object cast is needed because the mixin class is not a subtype of Raid at
            // compile time; at runtime this is the raid itself.
            BatteryManager.onLastWave(level, (Raid) (Object) this, pos);
        }
    }

    /**
     * Living gun crew members in this level are kept in the raid. Dead,
     * removed or other-level raiders keep vanilla behaviour.
     */
    @Inject(method = "removeFromRaid", at = @At("HEAD"), cancellable = true)
    private void pillagerArtillery$keepCrew(ServerLevel level, Raider raider, boolean wonRaid, CallbackInfo ci) {
        // All four checks must pass; a dead, removed, zero-health or other-level crew member falls
        // through to vanilla removal.
        if (raider instanceof ArtilleryCrewEntity crew
                && crew.isAlive() && !crew.isRemoved()
                && crew.level() == level && crew.getHealth() > 0.0F) {
            // Cancelling at HEAD skips the whole vanilla removal, so the crew member stays
            // attached to the raid.
            ci.cancel();
        }
    }
}
