package com.eltanor.artillery.entity;

import com.eltanor.artillery.battery.Ballistics;
import com.eltanor.artillery.battery.VillageTargets;
import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.musket.cannon.CannonAmmo;
import com.eltanor.musket.cannon.CannonEntity;
import com.eltanor.musket.cannon.CannonGeometry;
import com.eltanor.musket.cannon.FieldGunEntity;
import com.eltanor.musket.config.MusketConfig;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A battery pillager that serves one cannon. He loads it, lays each round on the current
 *  target until it is aimed, and lights the fuse when his lookout gives the word. */
public class PillagerGunnerEntity extends ArtilleryCrewEntity {

    /**
     * Normal cycle is LOAD → LOADING → AIM → READY → LIGHTING → COOLDOWN → LOAD. A loaded gun
     * skips from LOAD straight to AIM.
     */
    private enum Phase { LOAD, LOADING, AIM, READY, LIGHTING, COOLDOWN }

    private Phase phase = Phase.LOAD;
    private long phaseTick;
    private long nextShotTick;
    /** Where this gun is currently being laid. */
    private Vec3 target;
    private LivingEntity targetEntity;
    /**
     * A negative value means unset. The first dutyTick replaces it with initialError, and a save
     * without "Spread" reads back -1 and gets the same treatment.
     */
    private float spread = -1f;
    /** Set by the lookout's order; consumed at {@link Phase#READY}. */
    private boolean fireOrdered;
    /** World time the last round left the barrel — read by the lookout to correct range. */
    private long lastShotTick = -1000L;
    private boolean canister;
    private boolean lit;

    private final VillageTargets villageTargets = new VillageTargets();

    public PillagerGunnerEntity(EntityType<? extends PillagerGunnerEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.MAX_HEALTH, ArtilleryConfig.get().gunnerHealth)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 8.0);
    }

    // ---- public surface for the lookout -----------------------------------------------

    public boolean isReady() {
        return phase == Phase.READY;
    }

    /** Laying or laid — the lookout may watch the fall of shot. */
    public boolean isAiming() {
        return phase == Phase.AIM || phase == Phase.READY;
    }

    public void orderFire() {
        fireOrdered = true;
    }

    public Vec3 currentTarget() {
        return target;
    }

    public long lastShotTick() {
        return lastShotTick;
    }

    /** Range correction after an observed impact: tighten the laying spread. */
    public void correct() {
        ArtilleryConfig c = ArtilleryConfig.get();
        // Each observed impact shrinks the spread geometrically down to the minError floor. For
        // example, 6 with factor 0.5 and floor 1 gives 3, then 1.5, then stays at 1.
        spread = Math.max(c.minError, spread * c.correctionFactor);
    }

    // ---- geometry: where this gun lives -----------------------------------------------

    /** Loading station at the bore mouth, off to the crew side of the muzzle. */
    private static Vec3 muzzleStation(CannonEntity gun) {
        if (gun instanceof FieldGunEntity) return breechStation(gun);
        Vec3 forward = CannonGeometry.forward(gun.getYRot());
        // Horizontal perpendicular (z, 0, -x) of the facing vector picks the gunner's side. The
        // lookout uses the opposite sign.
        Vec3 side = new Vec3(forward.z, 0, -forward.x);
        return gun.position().add(forward.scale(2.0)).add(side.scale(1.3));
    }

    /** The operator's post at the breech. */
    private static Vec3 breechStation(CannonEntity gun) {
        Vec3 forward = CannonGeometry.forward(gun.getYRot());
        Vec3 side = new Vec3(forward.z, 0, -forward.x);
        if (gun instanceof FieldGunEntity) {
            return gun.position().subtract(forward.scale(1.1)).add(side.scale(1.35));
        }
        return gun.position().subtract(forward.scale(1.2)).add(side.scale(1.25));
    }

    private static Vec3 loadPoint(CannonEntity gun) {
        return gun instanceof FieldGunEntity
                ? gun.ventPos() : gun.muzzlePos();
    }

    private void holdInBattery(CannonEntity gun, long gt) {
        ArtilleryConfig c = ArtilleryConfig.get();
        if (!c.holdGunsInPlace) return;
        // The first call only records home, so the gun is never pulled on the tick its home is
        // taken.
        if (gunHome == null) {
            gunHome = gun.position();
            return;
        }
        // Guns on a tower or carrying a passenger are left alone.
        if (gun.getTowerId() >= 0 || gun.isVehicle()) {
            return;
        }
        Vec3 delta = gun.getDeltaMovement();
        // lastShotTick is set to the future moment the round leaves, so this is negative while the
        // fuse burns and the gun is still held home then.
        long sinceShot = gt - lastShotTick;
        // Right after a shot let the recoil play out, scaled by recoilAllowed.
        if (sinceShot >= 0 && sinceShot < 10) {
            // Recoil is damped only on the first two ticks. Ticks 2 to 9 are left free so the gun
            // can roll, and homing resumes at tick 10.
            if (sinceShot <= 1) {
                // Clamped so a config value outside 0 to 1 can neither amplify nor reverse the
                // recoil.
                float keep = Math.max(0f, Math.min(1f, c.recoilAllowed));
                gun.setDeltaMovement(delta.x * keep, delta.y, delta.z * keep);
            }
            return;
        }
        Vec3 toHome = new Vec3(gunHome.x - gun.getX(), 0, gunHome.z - gun.getZ());
        double dist = toHome.length();
        // A gun displaced more than 16 blocks is treated as moved on purpose.
        if (dist > 16.0) { // moved far away — take the new position as home
            gunHome = gun.position();
            return;
        }
        // Dead zone: this stops jitter, and it also keeps dist well above zero for the division
        // below.
        if (dist < 0.04) {
            gun.setDeltaMovement(0, delta.y, 0);
            return;
        }
        // Speed is 0.4 × distance, capped at 0.15. A distance of 0.2 gives 0.08, and 1.0 gives
        // 0.15. The target is approached smoothly without overshoot.
        double speed = Math.min(0.15, dist * 0.4);
        Vec3 vel = toHome.scale(speed / dist);
        gun.setDeltaMovement(vel.x, delta.y, vel.z);
    }

    // ---- movement -----------------------------------------------------------------------

    /** @return true once close enough to the station to work (or within 4 blocks after 80 ticks). */
    private boolean goTo(Vec3 station) {
        // Squared horizontal distance using the crewman's own Y, so 1.0 means within 1 block and
        // 16.0 within 4.
        double d = position().distanceToSqr(station.x, getY(), station.z);
        boolean opened = level().getGameTime() - phaseTick > 80 && d < 16.0;
        if (d < 1.0 || opened) {
            getNavigation().stop();
            return true;
        }
        // Re-pathing every 10 ticks keeps the route current if the gun has drifted.
        if (getNavigation().isDone() || (tickCount % 10) == 0) {
            getNavigation().moveTo(station.x, station.y, station.z, 0.9);
        }
        return false;
    }

    /**
     * Resetting lit lets each LIGHTING phase light the gun exactly once, and clearing the target
     * makes each AIM phase pick a new one even if its first tick is missed. phaseTick is the
     * origin for every phase timer.
     */
    private void setPhase(Phase p) {
        phase = p;
        lit = false;
        if (p == Phase.AIM) target = null;
        phaseTick = level().getGameTime();
    }

    @Override
    protected void dutyTick(CannonEntity gun) {
        long gt = level().getGameTime();
        if (spread < 0) {
            spread = ArtilleryConfig.get().initialError;
        }
        holdInBattery(gun, gt);
        if (isHeld()) {
            // While held, stand at the breech facing the village.
            goTo(breechStation(gun));
            face(Vec3.atCenterOf(village()));
            setCrewPose(POSE_NONE);
            return;
        }
        switch (phase) {
            case LOAD -> {
                if (gun.getAmmo() != CannonAmmo.NONE) {
                    setPhase(Phase.AIM);
                } else if (!gun.isLoading() && goTo(muzzleStation(gun))) {
                    face(loadPoint(gun));
                    if (gun.startLoading(this, chooseAmmo(gun), true)) {
                        setCrewPose(POSE_RAM);
                        setPhase(Phase.LOADING);
                    }
                }
            }
            case LOADING -> {
                face(loadPoint(gun));
                goTo(muzzleStation(gun));
                if (!gun.isLoading()) {
                    setCrewPose(POSE_NONE);
                    // Loading can end without ammo, for example when interrupted, so that case
                    // goes back to LOAD.
                    setPhase(gun.getAmmo() != CannonAmmo.NONE ? Phase.AIM : Phase.LOAD);
                }
            }
            case AIM -> {
                // Pick a target when none is set, as on entering the phase (setPhase clears it),
                // and every 10 ticks while tracking an entity.
                if (target == null
                        || (targetEntity != null && gt % 10 == 0)) {
                    pickTarget(gun);
                }
                aimAt(gun);
                boolean settled = goTo(breechStation(gun));
                face(target != null ? target : Vec3.atCenterOf(village()));
                // There are at least 10 ticks of laying even if the gun reports aimed at once.
                if (settled && gun.isAimed() && gt - phaseTick > 10) {
                    // An order given before the gun was ready is dropped, so only an order issued
                    // in READY fires.
                    fireOrdered = false;
                    setPhase(Phase.READY);
                }
            }
            case READY -> {
                goTo(breechStation(gun));
                face(target != null ? target : Vec3.atCenterOf(village()));
                if (targetEntity != null) {
                    // Keep the barrel on a moving target until the fuse is lit.
                    aimAt(gun);
                }
                // The lookout orders the fire; without an order the gun still goes off
                // after 50 ticks.
                boolean patience = gt - phaseTick > 50;
                if (fireOrdered || patience) {
                    play(isFinnish() ? "lanyard" : "light");
                    setPhase(Phase.LIGHTING);
                }
            }
            case LIGHTING -> {
                face(CannonGeometry.vent(gun.position(), gun.getYRot(), gun.getElevation()));
                long t = gt - phaseTick;
                int fuse = MusketConfig.get().cannonFuseTicks;
                // The gun is lit 7 ticks into LIGHTING, and only once thanks to lit.
                if (t >= 7 && !lit) {
                    lit = true;
                    gun.light(this);
                    // The round leaves the barrel once the fuse has burned.
                    lastShotTick = gt + fuse;
                }
                // Flinch just after the shot, except for the Finnish crew.
                if (t == 7 + fuse + 1
                        && !isFinnish()) {
                    play("flinch");
                }
                // The phase ends 4 ticks after the round leaves.
                if (t > 7 + fuse + 4) {
                    ArtilleryConfig c = ArtilleryConfig.get();
                    // Wait a random delay between minShotDelay and maxShotDelay before reloading.
                    nextShotTick = gt + c.minShotDelay
                            + random.nextInt(Math.max(1, c.maxShotDelay - c.minShotDelay));
                    setPhase(Phase.COOLDOWN);
                }
            }
            case COOLDOWN -> {
                goTo(breechStation(gun));
                face(Vec3.atCenterOf(village()));
                if (gt >= nextShotTick) {
                    setPhase(Phase.LOAD);
                }
            }
            default -> {
            }
        }
    }

    @Override
    protected void dutyStop() {
        setCrewPose(POSE_NONE);
        getNavigation().stop();
        // An interrupted load or firing restarts at LOAD. LOAD moves on to AIM if ammo is already
        // in the gun.
        if (phase == Phase.LOADING || phase == Phase.LIGHTING) {
            setPhase(Phase.LOAD);
        }
    }

    // ---- volley ------------------------------------------------------------------------

    /** Fire now: skip the lookout's order and light at once, aiming at the village if no
     *  target is set. */
    public void volley(CannonEntity gun) {
        // Clears any hold so the crew resumes duty immediately.
        holdUntil = 0L;
        play(isFinnish() ? "lanyard" : "light");
        if (target == null) {
            target = Vec3.atCenterOf(village());
        }
        aimAt(gun);
        // Entering LIGHTING through setPhase starts a new fuse timer, so the gun lights 7 ticks
        // from now.
        setPhase(Phase.LIGHTING);
    }

    // ---- internals ------------------------------------------------------------------------

    /** Seed the first aim point. */
    public void setInitialTarget(Vec3 point) {
        this.target = point;
    }

    /** The nearest player within canister range but more than 8 blocks away, if any. */
    private Player nearThreat(CannonEntity gun) {
        double range = ArtilleryConfig.get().canisterRange;
        Player best = null;
        double bestDist = Double.MAX_VALUE;
        for (Player p : level().getEntitiesOfClass(Player.class,
                gun.getBoundingBox().inflate(range))) {
            if (p.isSpectator() || p.isCreative() || !p.isAlive()) {
                continue;
            }
            double d = p.distanceTo(gun);
            // Players within 8 blocks are ignored.
            if (d > 8 && d < bestDist) {
                best = p;
                bestDist = d;
            }
        }
        return best;
    }

    private CannonAmmo chooseAmmo(CannonEntity gun) {
        // Recorded at loading time so pickTarget keeps tracking players for the canister round.
        canister = nearThreat(gun) != null;
        if (canister) {
            return CannonAmmo.CANISTER;
        }
        // Otherwise a shell with shellChance, else round shot.
        return random.nextFloat() < ArtilleryConfig.get().shellChance
                ? CannonAmmo.SHELL : CannonAmmo.ROUND_SHOT;
    }

    private void pickTarget(CannonEntity gun) {
        ArtilleryConfig c = ArtilleryConfig.get();
        if (canister || gun.getAmmo() == CannonAmmo.CANISTER) {
            Player threat = nearThreat(gun);
            if (threat != null) {
                targetEntity = threat;
                // Aim at the body rather than the feet.
                target = threat.position().add(0, 1.0, 0);
                return;
            }
        }
        ServerLevel sl = (ServerLevel) level();
        villageTargets.refresh(sl, village());
        List<LivingEntity> defenders = villageTargets.defenders(sl);
        Vec3 base;
        if (!defenders.isEmpty() && random.nextFloat() < c.defenderTargetChance) {
            // Defender chosen uniformly from the list.
            LivingEntity defender = defenders.get(random.nextInt(defenders.size()));
            base = defender.position();
        } else {
            base = villageTargets.randomPoint(sl, getRandom());
        }
        // Scatter the aim point around the base by the current spread (laying error).
        double a = random.nextDouble() * Math.PI * 2;
        // The square root spreads points evenly over the disc's area. Without it they would crowd
        // the centre.
        double r = spread * Math.sqrt(random.nextDouble());
        target = base.add(Math.cos(a) * r, 0, Math.sin(a) * r);
        targetEntity = null;
    }

    private void aimAt(CannonEntity gun) {
        if (targetEntity != null && targetEntity.isAlive()) {
            // A tracked target that dies keeps its last aim point.
            target = targetEntity.position().add(0, 0.8, 0);
        }
        if (target == null) {
            return;
        }
        Ballistics.Aim a = Ballistics.solveClear(gun, target);
        gun.setAimTarget(a.yaw(), a.elevation());
    }

    @Override
    public void tick() {
        super.tick();
        // Smoke from the linstock in the crewman's hand, except while loading.
        if (level().isClientSide() && !isFinnish()
                && (tickCount % 5) == 0 && getCrewPose() != POSE_RAM) {
            // Client-only smoke at an offset in front of and beside the body, 1.45 up, every 5
            // ticks.
            float rad = yBodyRot * (float) (Math.PI / 180.0);
            double rx = -Math.cos(rad) * 0.38 - Math.sin(rad) * 0.2;
            double rz = -Math.sin(rad) * 0.38 + Math.cos(rad) * 0.2;
            level().addParticle(ParticleTypes.SMOKE,
                    getX() + rx, getY() + 1.45, getZ() + rz, 0, 0.015, 0);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing value reads as -1, which re-seeds the spread from config on the next duty
        // tick.
        spread = input.getFloatOr("Spread", -1f);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Spread", spread);
    }

    public boolean isFiringCanister() {
        return canister;
    }
}
