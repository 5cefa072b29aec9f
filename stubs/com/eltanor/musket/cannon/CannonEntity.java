// Stand-in for the cannon mod's CannonEntity: a muzzle-loaded gun that is laid, loaded, lit and fired.
package com.eltanor.musket.cannon;

import com.eltanor.musket.config.MusketConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class CannonEntity extends Entity {
    private static final double CANISTER_RANGE = 40;
    private static final double CANISTER_COS = Math.cos(Math.toRadians(15));

    private record Round(CannonAmmo ammo, Vec3 impact, int ticks, long lands, Entity lighter) {}

    private float elevation, aimYaw, aimElevation;
    private boolean hasAim;
    private CannonAmmo ammo = CannonAmmo.NONE, loadingAmmo = CannonAmmo.NONE;
    private Entity loader;
    private int loadLeft;
    private boolean attended;
    private double loaderReach;
    private long fireAt = -1;
    private Entity lighter;
    private long lastImpactTime = -1;
    private final List<Round> inFlight = new ArrayList<>();

    public CannonEntity(EntityType<? extends CannonEntity> type, Level level) { super(type, level); }

    public CannonGeometry geometry() { return CannonGeometry.CANNON; }
    public double muzzleVelocity() { return 3.3; }
    public double projectileGravity() { return 0.05; }
    public float minElevation() { return -5f; }
    public float maxElevation() { return 45f; }
    public CannonAmmo[] ammoPreference() { return new CannonAmmo[] { CannonAmmo.ROUND_SHOT, CannonAmmo.SHELL, CannonAmmo.CANISTER }; }
    protected int loadTicks() { return 60; }
    /** Degrees of traverse per tick; elevation moves at half this. */
    protected float layRate() { return 2f; }
    protected double recoil() { return 0.5; }
    public int fuseTicks() { return MusketConfig.get().cannonFuseTicks; }
    public int getTowerId() { return -1; }

    public float getElevation() { return elevation; }
    public void setElevation(float elevation) { this.elevation = Mth.clamp(elevation, minElevation(), maxElevation()); }

    public void setAimTarget(float yaw, float elevation) {
        aimYaw = yaw;
        aimElevation = Mth.clamp(elevation, minElevation(), maxElevation());
        hasAim = true;
    }

    public boolean isAimed() {
        return !hasAim || Math.abs(Mth.wrapDegrees(getYRot() - aimYaw)) < 0.5f && Math.abs(elevation - aimElevation) < 0.25f;
    }

    public CannonAmmo getAmmo() { return ammo; }
    public void setLoaded(CannonAmmo ammo) { this.ammo = ammo == null ? CannonAmmo.NONE : ammo; loadLeft = 0; }
    public boolean isLoading() { return loadLeft > 0; }
    public long getLastImpactTime() { return lastImpactTime; }
    public Vec3 muzzlePos() { return geometry().muzzle(position(), getYRot(), elevation); }
    public Vec3 ventPos() { return geometry().breech(position(), getYRot(), elevation); }

    /** Starts loading; an attended load ends empty if the loader walks off. */
    public boolean startLoading(Entity loader, CannonAmmo ammo, boolean attended) {
        if (ammo == null || ammo == CannonAmmo.NONE || this.ammo != CannonAmmo.NONE || loadLeft > 0 || fireAt >= 0) return false;
        this.loader = loader;
        this.loadingAmmo = ammo;
        this.attended = attended;
        loaderReach = Math.max(4.0, flatDistance(loader) + 0.5);
        loadLeft = loadTicks();
        return true;
    }

    public void light(Entity by) {
        if (level().isClientSide() || ammo == CannonAmmo.NONE || fireAt >= 0) return;
        lighter = by;
        fireAt = level().getGameTime() + Math.max(0, fuseTicks());
        Level.EVENTS.accept(String.format("[cannon] %s at %s: fuse lit (%s), %d ticks", name(), position(), ammo, fuseTicks()));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        long now = level().getGameTime();
        if (hasAim) {
            setYRot(Mth.approachDegrees(getYRot(), aimYaw, layRate()));
            elevation += Mth.clamp(aimElevation - elevation, -layRate() / 2, layRate() / 2);
        }
        if (loadLeft > 0) {
            if (!loader.isAlive() || attended && flatDistance(loader) > loaderReach) {
                loadLeft = 0;
                Level.EVENTS.accept(String.format("[cannon] %s at %s: loading %s interrupted", name(), position(), loadingAmmo));
            } else if (--loadLeft == 0) {
                ammo = loadingAmmo;
            }
        }
        if (fireAt >= 0 && now >= fireAt) fire(now);
        for (Iterator<Round> it = inFlight.iterator(); it.hasNext(); ) {
            Round r = it.next();
            if (r.lands() <= now) { it.remove(); land(r, now); }
        }
    }

    private void fire(long now) {
        CannonAmmo round = ammo;
        ammo = CannonAmmo.NONE;
        fireAt = -1;
        float yaw = getYRot();
        Vec3 muzzle = muzzlePos(), dir = CannonGeometry.barrelDir(yaw, elevation);
        setDeltaMovement(CannonGeometry.forward(yaw).scale(-recoil()));
        level().playSound(null, muzzle.x, muzzle.y, muzzle.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, 4f, 1f);
        Level.EVENTS.accept(String.format("[cannon] %s at %s fires %s: yaw %.1f, elevation %.1f, muzzle %s",
                name(), position(), round, yaw, elevation, muzzle));
        if (round == CannonAmmo.CANISTER) {
            List<String> hit = new ArrayList<>();
            AABB box = new AABB(muzzle.x, muzzle.y, muzzle.z, muzzle.x, muzzle.y, muzzle.z).inflate(CANISTER_RANGE);
            for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, box, e -> e != lighter)) {
                AABB b = e.getBoundingBox();
                Vec3 to = new Vec3((b.minX + b.maxX) / 2, (b.minY + b.maxY) / 2, (b.minZ + b.maxZ) / 2).subtract(muzzle);
                double d = to.length();
                if (d <= CANISTER_RANGE && to.normalize().dot(dir) >= CANISTER_COS)
                    hurt(e, lighter, (float) (12 * (1 - 0.5 * d / CANISTER_RANGE)), hit);
            }
            lastImpactTime = now;
            Level.EVENTS.accept(String.format("[cannon] %s at %s: CANISTER sweeps %.0f blocks from %s, hit %s",
                    name(), position(), CANISTER_RANGE, muzzle, hit.isEmpty() ? "nothing" : String.join(", ", hit)));
            return;
        }
        var flight = CannonGeometry.simulate(level(), muzzle, dir.scale(muzzleVelocity()), projectileGravity(), 400, lighter);
        inFlight.add(new Round(round, flight.impact(), flight.ticks(), now + flight.ticks(), lighter));
    }

    private void land(Round r, long now) {
        Vec3 p = r.impact();
        boolean shell = r.ammo() == CannonAmmo.SHELL;
        double radius = shell ? 5.0 : 2.5;
        float damage = shell ? 16f : 22f;
        List<String> hit = new ArrayList<>();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                new AABB(p.x - radius, p.y - radius, p.z - radius, p.x + radius, p.y + radius, p.z + radius))) {
            AABB b = e.getBoundingBox();
            double d = p.distanceTo(new Vec3(Mth.clamp(p.x, b.minX, b.maxX), Mth.clamp(p.y, b.minY, b.maxY), Mth.clamp(p.z, b.minZ, b.maxZ)));
            if (d <= radius) hurt(e, r.lighter(), (float) (damage * (1 - 0.5 * d / radius)), hit);
        }
        lastImpactTime = now;
        level().playSound(null, p.x, p.y, p.z, SoundEvents.GENERIC_EXPLODE, SoundSource.BLOCKS, shell ? 4f : 2f, 1f);
        Level.EVENTS.accept(String.format("[cannon] %s at %s: %s lands at %s after %d ticks, hit %s",
                name(), position(), r.ammo(), p, r.ticks(), hit.isEmpty() ? "nothing" : String.join(", ", hit)));
    }

    private void hurt(LivingEntity e, Entity by, float amount, List<String> hit) {
        if (e.hurtServer((ServerLevel) level(), new DamageSource("cannon", by), amount))
            hit.add(String.format("%s#%d (%.1f)", e.getClass().getSimpleName(), e.getId(), amount));
    }

    private double flatDistance(Entity e) { return Math.hypot(e.getX() - getX(), e.getZ() - getZ()); }

    private String name() { return getType() + " #" + getId(); }
}
