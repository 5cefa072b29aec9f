package com.eltanor.artillery.entity;

import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.musket.cannon.CannonEntity;
import com.eltanor.musket.cannon.CannonGeometry;

import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** The battery lookout: stands beside the gun, watches the fall of shot, orders the fire
 *  and corrects the gunner's range after each impact. */
public class PillagerLookoutEntity extends ArtilleryCrewEntity {

    /** Tick the fire order was called, or -1. */
    private long orderTick = -1;
    /**
     * Tick he began watching the current round, or -1 when not watching.
     */
    private long observeSince = -1;
    /**
     * lastShotTick of the round already corrected, so each round corrects the spread at most once.
     */
    private long correctedShot = -1;

    public PillagerLookoutEntity(EntityType<? extends PillagerLookoutEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.MAX_HEALTH, ArtilleryConfig.get().lookoutHealth)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.FOLLOW_RANGE, 8.0);
    }

    /** Beside the gun, on the side opposite the gunner's stations, slightly forward. */
    private static Vec3 station(CannonEntity gun) {
        Vec3 forward = CannonGeometry.forward(gun.getYRot());
        // Sign-flipped perpendicular compared with the gunner's stations, which puts him on the
        // other side of the gun.
        Vec3 side = new Vec3(-forward.z, 0, forward.x);
        return gun.position().add(side.scale(2.3)).add(forward.scale(0.3));
    }

    private PillagerGunnerEntity gunner(CannonEntity gun) {
        List<PillagerGunnerEntity> gunners = level().getEntitiesOfClass(
                PillagerGunnerEntity.class, gun.getBoundingBox().inflate(8),
                g -> g.cannonId != null && g.cannonId.equals(cannonId) && g.isAlive());
        // Only gunners on the same cannon within 8 blocks count. If several match, the first
        // returned is used.
        return gunners.isEmpty() ? null : gunners.get(0);
    }

    @Override
    protected void dutyTick(CannonEntity gun) {
        long gt = level().getGameTime();
        Vec3 at = station(gun);
        if (position().distanceToSqr(at.x, getY(), at.z) > 0.5) {
            if (getNavigation().isDone() || (tickCount % 10) == 0) {
                getNavigation().moveTo(at.x, at.y, at.z, 0.9);
            }
        } else {
            getNavigation().stop();
        }
        if (isHeld()) {
            // While held, face the village.
            face(Vec3.atCenterOf(village()));
            setCrewPose(POSE_NONE);
            return;
        }

        PillagerGunnerEntity g = gunner(gun);
        face((g != null && g.currentTarget() != null ? g.currentTarget() : Vec3.atCenterOf(village()))
                .add(0, 1.0, 0));

        // He keeps watching for 70 ticks after the shot so the fall of the round can be seen.
        boolean watching = g != null && (g.isAiming() || gt - g.lastShotTick() < 70);
        if (watching) {
            // observeSince is set only when the watching pose is first taken, which lets the
            // 25-tick delay count from then.
            if (getCrewPose() != POSE_SPYGLASS) {
                setCrewPose(POSE_SPYGLASS);
                observeSince = gt;
            }
        } else {
            setCrewPose(POSE_NONE);
            observeSince = -1;
        }
        if (g == null) {
            return;
        }

        // Once the gun is ready and has been watched for 25 ticks, call the fire.
        if (g.isReady() && orderTick < 0 && observeSince >= 0 && gt - observeSince > 25) {
            setCrewPose(POSE_NONE);
            play("order");
            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.PILLAGER_AMBIENT,
                    SoundSource.HOSTILE, 1.2f, 1.25f);
            orderTick = gt;
        }
        // The gunner acts on the order 9 ticks later.
        if (orderTick >= 0 && gt - orderTick == 9) {
            g.orderFire();
        }
        if (orderTick >= 0 && gt - orderTick > 20) {
            orderTick = -1; // allow a new order
        }

        // One correction per shot, once that round has landed.
        if (gun.getLastImpactTime() > g.lastShotTick() && g.lastShotTick() != correctedShot
                && g.lastShotTick() > 0) {
            correctedShot = g.lastShotTick();
            g.correct();
        }
    }

    @Override
    protected void dutyStop() {
        setCrewPose(POSE_NONE);
        getNavigation().stop();
    }

    /** Turn to the village and point. */
    public void pointAtVillage() {
        face(Vec3.atCenterOf(village()));
        setCrewPose(POSE_NONE);
        play("point");
    }
}
