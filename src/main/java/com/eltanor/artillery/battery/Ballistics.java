package com.eltanor.artillery.battery;

import com.eltanor.musket.cannon.CannonEntity;
import com.eltanor.musket.cannon.CannonGeometry;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Cálculo de tiro de los cañones de la batería sobre el vuelo simulado del proyectil
 * ({@code CannonGeometry}): boca del cañón, velocidad de salida y gravedad propias de cada
 * cañón. La guiñada apunta directamente al objetivo y la elevación se busca sobre el
 * alcance simulado.
 */
public final class Ballistics {

    private Ballistics() {}

    /** Apuntado completo contra un punto. */
    public record Aim(float yaw, float elevation, boolean inRange) {}

    /** Guiñada en el plano horizontal desde {@code from} hacia el objetivo, con X invertida
     *  según la convención de giro del cañón. */
    public static float yawTowards(Vec3 from, Vec3 target) {
        // Negating X matches the cannon's yaw convention. A target due +Z gives 0°, and one due +X
        // gives -90°.
        return (float) Math.toDegrees(Math.atan2(-(target.x - from.x), target.z - from.z));
    }

    /**
     * Apuntado barato: bisección de la elevación sobre el alcance simulado hasta la altura
     * del objetivo. La elevación máxima no pasa nunca de 44°.
     */
    public static Aim solve(CannonEntity cannon, Vec3 target) {
        Vec3 origin = cannon.position();
        float yaw = yawTowards(origin, target);
        double dist = Math.hypot(target.x - origin.x, target.z - origin.z);
        float lo = cannon.minElevation(), hi = Math.min(cannon.maxElevation(), 44f);
        // Past this point a longer range is impossible. The code returns the capped maximum
        // elevation and flags the target out of range.
        if (range(cannon, yaw, hi, target.y) < dist)
            return new Aim(yaw, hi, false);               // objetivo más allá del alcance máximo
        // Even the flattest shot overshoots, so the minimum elevation is the best it can do, and
        // the target still counts as in range.
        if (range(cannon, yaw, lo, target.y) > dist)
            return new Aim(yaw, lo, true);                // más cerca que el tiro más tenso
        // Bisection assumes range grows with elevation between lo and hi, which holds under the
        // 44° cap. Twenty-two halvings shrink, for example, a 50° span to about 0.00001°.
        for (int i = 0; i < 22; i++) {
            float mid = (lo + hi) / 2f;
            if (range(cannon, yaw, mid, target.y) < dist) lo = mid; else hi = mid;
        }
        return new Aim(yaw, Mth.clamp((lo + hi) / 2f, cannon.minElevation(), Math.min(cannon.maxElevation(), 44f)), true);
    }

    /**
     * Apuntado que tiene en cuenta el terreno intermedio: parte de {@link #solve} y, si el
     * impacto simulado cae a 6 bloques o más del objetivo, prueba elevaciones mayores en
     * pasos de 0,5° hasta la máxima del cañón y se queda con la de menor error.
     * Si el impacto ya es cercano devuelve exactamente {@link #solve}.
     */
    public static Aim solveClear(CannonEntity cannon, Vec3 target) {
        Aim aim = solve(cannon, target);
        double miss = impactError(cannon, aim.yaw(), aim.elevation(), target);
        if (miss < 6.0) return aim;                  // impacto cercano: basta el apuntado barato
        Aim best = aim;
        // This only searches upward from the cheap solution. Loft clears terrain in the way, and
        // lower shots were already covered by the bisection.
        for (float el = aim.elevation() + 0.5f; el <= cannon.maxElevation(); el += 0.5f) {
            double err = impactError(cannon, aim.yaw(), el, target);
            // The in-range flag carries over from solve unchanged. The search also keeps the first
            // elevation with the smallest error.
            if (err < miss) { miss = err; best = new Aim(aim.yaw(), el, aim.inRange()); }
        }
        return best;
    }

    /** Distancia horizontal entre dónde cae el proyectil a esa elevación y el objetivo,
     *  simulada sobre el mundo real. */
    private static double impactError(CannonEntity cannon, float yaw, float elevation, Vec3 target) {
        Vec3 muzzle = cannon.geometry().muzzle(cannon.position(), yaw, elevation);
        Vec3 velocity = CannonGeometry.barrelDir(yaw, elevation).scale(cannon.muzzleVelocity());
        Vec3 impact = CannonGeometry.simulate(cannon.level(),
                muzzle, velocity, cannon.projectileGravity(), 300, null).impact();
        return Math.hypot(impact.x - target.x, impact.z - target.z);
    }

    /** Alcance horizontal (bloques) desde el cañón hasta el punto en que el proyectil, ya
     *  descendiendo, baja a la altura {@code groundY}. Si no llega en 400 pasos, devuelve
     *  la distancia horizontal del último punto simulado. */
    public static double range(CannonEntity cannon, float yaw, float elevation, double groundY) {
        Vec3 origin = cannon.position();
        double g = cannon.projectileGravity();
        Vec3 pos = cannon.geometry().muzzle(origin, yaw, elevation);
        Vec3 vel = CannonGeometry.barrelDir(yaw, elevation).scale(cannon.muzzleVelocity());
        for (int i = 0; i < 400; i++) {
            Vec3 next = pos.add(vel);
            // A hit only counts while falling, so a target above the muzzle is not matched on the
            // way up.
            if (vel.y < 0 && next.y <= groundY) {
                // Linear interpolation inside the last step gives the fraction where the path
                // crosses groundY. The 1e-6 floor guards against division by zero.
                double t = (pos.y - groundY) / Math.max(1e-6, pos.y - next.y);
                Vec3 hit = pos.add(next.subtract(pos).scale(t));
                return Math.hypot(hit.x - origin.x, hit.z - origin.z);
            }
            pos = next;
            // Gravity is applied after the move, with one step per tick, and no drag is modelled.
            vel = new Vec3(vel.x, vel.y - g, vel.z);
        }
        return Math.hypot(pos.x - origin.x, pos.z - origin.z);
    }
}
