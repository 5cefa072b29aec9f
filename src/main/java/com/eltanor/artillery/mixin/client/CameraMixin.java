/*
 * Replaces the client camera's position and angles with a scripted frame while the cinematic
 * camera runs, after vanilla has aligned the camera to the viewed entity.
 */
package com.eltanor.artillery.mixin.client;

import com.eltanor.artillery.client.CinematicCamera;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cinematic camera: while {@link com.eltanor.artillery.client.CinematicCamera}
 * is active, the entity-attached camera is overridden with the scripted frame.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {
    @Shadow
    protected abstract void setPosition(Vec3 pos);

    @Shadow
    protected abstract void setRotation(float yRot, float xRot);

    @Shadow
    private boolean detached;

    /**
     * Injecting at TAIL lets vanilla place the camera first, so the scripted values overwrite its
     * result rather than being overwritten by it.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void pillagerArtillery$cinematic(float partialTick, CallbackInfo ci) {
        if (CinematicCamera.isActive()) {
            // The frame array holds the position at index 0, yaw at 1 and pitch at 2; the casts
            // below fail if that layout changes.
            Object[] frame = CinematicCamera.cameraAt(partialTick);
            setRotation((float) frame[1], (float) frame[2]);
            setPosition((Vec3) frame[0]);
            // Flags the camera as detached from the entity, as in third-person view, for the rest
            // of this frame.
            detached = true;
        }
    }
}
