// Stand-in for the cannon mod's CannonGeometry: barrel axes, muzzle and vent points, and the flight of a round.
package com.eltanor.musket.cannon;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class CannonGeometry {
    public static final CannonGeometry CANNON = new CannonGeometry(0.9, 2.1, 1.0, 0.3);
    public static final CannonGeometry FIELD_GUN = new CannonGeometry(0.8, 1.7, 0.7, 0.1);

    public record Flight(Vec3 impact, int ticks) {}

    /** Trunnion height, trunnion to muzzle, trunnion back to vent/breech, vent above the axis. */
    private final double trunnion, barrel, breech, ventRise;

    public CannonGeometry(double trunnion, double barrel, double breech, double ventRise) {
        this.trunnion = trunnion; this.barrel = barrel; this.breech = breech; this.ventRise = ventRise;
    }

    public static Vec3 forward(float yaw) {
        double r = Math.toRadians(yaw);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }

    public static Vec3 barrelDir(float yaw, float elevation) {
        double e = Math.toRadians(elevation);
        return forward(yaw).scale(Math.cos(e)).add(0, Math.sin(e), 0);
    }

    public Vec3 muzzle(Vec3 pos, float yaw, float elevation) {
        return pos.add(0, trunnion, 0).add(barrelDir(yaw, elevation).scale(barrel));
    }

    public Vec3 breech(Vec3 pos, float yaw, float elevation) {
        return pos.add(0, trunnion + ventRise, 0).subtract(barrelDir(yaw, elevation).scale(breech));
    }

    public static Vec3 vent(Vec3 pos, float yaw, float elevation) { return CANNON.breech(pos, yaw, elevation); }

    /** Steps a round (move, then gravity off y) until it is below the ground or maxTicks; rounds meet terrain only, so {@code ignore} changes nothing. */
    public static Flight simulate(Level level, Vec3 from, Vec3 velocity, double gravity, int maxTicks, Entity ignore) {
        Vec3 pos = from, vel = velocity;
        for (int t = 1; t <= maxTicks; t++) {
            Vec3 next = pos.add(vel);
            if (next.y <= ground(level, next)) {
                // Refine inside the last step in eighths, so a round meeting a hillside stops at its face.
                Vec3 a = pos;
                for (int k = 1; k <= 8; k++) {
                    Vec3 b = pos.lerp(next, k / 8.0);
                    double g = ground(level, b);
                    if (b.y <= g) return new Flight(a.lerp(b, Mth.clamp((a.y - g) / Math.max(1e-6, a.y - b.y), 0, 1)), t);
                    a = b;
                }
            }
            pos = next;
            vel = new Vec3(vel.x, vel.y - gravity, vel.z);
        }
        return new Flight(pos, maxTicks);
    }

    private static double ground(Level level, Vec3 p) {
        return level.getHeight(Heightmap.Types.MOTION_BLOCKING, (int) Math.floor(p.x), (int) Math.floor(p.z));
    }
}
