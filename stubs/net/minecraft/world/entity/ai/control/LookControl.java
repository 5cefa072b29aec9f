// Stand-in for Minecraft's LookControl: turns the head toward a point, capped per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double x, y, z;
    private float maxYaw, maxPitch;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z, float maxYaw, float maxPitch) {
        this.x = x; this.y = y; this.z = z; this.maxYaw = maxYaw; this.maxPitch = maxPitch; looking = true;
    }

    public void tick() {
        // With nothing set to look at, the head stays put, unlike Minecraft, which turns it back
        // toward the body.
        if (!looking) return;
        looking = false;
        double dx = x - mob.getX(), dy = y - mob.getEyeY(), dz = z - mob.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, maxYaw);
        mob.setXRot(Mth.approachDegrees(mob.getXRot(), pitch, maxPitch));
    }
}
