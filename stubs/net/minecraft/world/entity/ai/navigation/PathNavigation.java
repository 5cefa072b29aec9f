// Stand-in for Minecraft's PathNavigation: walks straight along the ground at MOVEMENT_SPEED x speed.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Plans no path and always returns true here, unlike Minecraft, whose moveTo returns false
     * when no path to the point is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); this.speed = speed; return true; }
    public boolean isDone() { return goal == null; }
    public void stop() { goal = null; }

    public void tick() {
        if (goal == null) return;
        double dx = goal.x - mob.getX(), dz = goal.z - mob.getZ(), dist = Math.sqrt(dx * dx + dz * dz);
        double step = mob.getAttributeValue(Attributes.MOVEMENT_SPEED) * speed;
        if (dist <= step) { goal = null; step = dist; }
        if (dist < 1.0E-4) return;
        double nx = mob.getX() + dx / dist * step, nz = mob.getZ() + dz / dist * step;
        mob.setPos(nx, mob.level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(nx), (int) Math.floor(nz)), nz);
        mob.yBodyRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        mob.setYRot(mob.yBodyRot);
    }
}
