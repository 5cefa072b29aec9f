package com.eltanor.artillery.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.eltanor.musket.cannon.CannonEntity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Base de la dotación de artillería de los saqueadores: la comparten los gunners y
 * los vigías, en todas sus versiones (napoleónicos y fineses).
 *
 * <p>Guarda el cañón asignado y el pueblo, la pose sincronizada ({@link #POSE}) y los
 * gestos de GeckoLib ({@link #play}). El servicio en sí lo hacen las subclases.
 */
public abstract class ArtilleryCrewEntity extends AbstractIllager implements GeoEntity {

    /* Poses de la dotación. */
    public static final int POSE_NONE = 0;
    public static final int POSE_RAM = 1;       // gunner tirando de atacador
    public static final int POSE_SPYGLASS = 2;  // vigía con el catalejo

    /**
     * Synced to clients so their animation controller sees the same pose the server sets.
     */
    private static final EntityDataAccessor<Integer> POSE =
            SynchedEntityData.defineId(ArtilleryCrewEntity.class, EntityDataSerializers.INT);

    protected static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    protected static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    protected static final RawAnimation RAM = RawAnimation.begin().thenLoop("ram");
    protected static final RawAnimation SPYGLASS = RawAnimation.begin().thenLoop("spyglass");
    protected static final RawAnimation CHEER_LOOP = RawAnimation.begin().thenLoop("cheer");

    /** Carga por la recámara (dotación finesa). */
    protected static final RawAnimation LOAD_BREECH = RawAnimation.begin().thenLoop("load_breech");
    /** Vigía finés mirando por los gemelos. */
    protected static final RawAnimation BINOCULARS = RawAnimation.begin().thenLoop("binoculars");

    public static final String ACTIONS = "actions";

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected UUID cannonId;

    /** Pueblo guardado al dotarles; respaldo de {@link #village()} sin raid. */
    protected BlockPos villageCenter = BlockPos.ZERO;

    /** Game-time hasta el que la dotación está retenida; ver {@link #isHeld()}. */
    protected long holdUntil;

    /** Posición de la pieza al dotarla. */
    protected Vec3 gunHome;

    protected ArtilleryCrewEntity(EntityType<? extends AbstractIllager> type, Level level) {
        super(type, level);
        // Always persistent, so together with removeWhenFarAway the crew never despawns while
        // waiting by the gun.
        setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(POSE, POSE_NONE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, false));
        // Priority 3 sits below melee (2), so combat interrupts duty.
        goalSelector.addGoal(3, new CrewDutyGoal(this));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 15.0F, 0.02F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Responde a quien les hiera, salvo a otros saqueadores.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /* ── UUID del cañón + vínculo al pueblo ── */

    /** Registra la pieza a su servicio y en qué pueblo está. Llamado al dotarla. */
    public void assign(CannonEntity cannon, BlockPos village) {
        this.cannonId = cannon.getUUID();
        this.villageCenter = village;
        // gunHome is a snapshot taken when the crew is assigned and does not follow the cannon
        // afterwards.
        this.gunHome = cannon.position();
    }

    /** Si es dotación finesa. */
    public boolean isFinnish() {
        // Subclasses return true to use the Finnish animations.
        return false;
    }

    /** Retiene la dotación hasta el game-time dado. */
    public void holdUntil(long gameTime) {
        this.holdUntil = gameTime;
    }

    public boolean isHeld() {
        // holdUntil defaults to 0, so a crew that was never held is not held.
        return level().getGameTime() < holdUntil;
    }

    /** Cañón asignado si está cargado y vivo; si no, vacío. */
    public Optional<CannonEntity> cannon() {
        // Resolves only on the server and only for a live cannon. On the client it is always
        // empty, as it is for a missing, dead or unset cannon.
        if (cannonId != null && level() instanceof ServerLevel sl
                && sl.getEntity(cannonId) instanceof CannonEntity cannon && cannon.isAlive()) {
            return Optional.of(cannon);
        }
        return Optional.empty();
    }

    /**
     * Posición del pueblo al que sirven: el centro del raid activo o, sin raid,
     * la guardada al dotarles.
     */
    public BlockPos village() {
        // The active raid's centre takes precedence over the saved position, which is only a
        // fallback.
        if (hasActiveRaid()) return getCurrentRaid().getCenter();
        return villageCenter;
    }

    /**
     * ¿En servicio? — tiene su cañón, hay raid activo ({@link #hasActiveRaid()})
     * y no está combatiendo.
     */
    public boolean onDuty() {
        // Having a target ends duty. The melee goal at priority 2 then takes over from
        // CrewDutyGoal at 3.
        return cannon().isPresent() && hasActiveRaid() && getTarget() == null;
    }

    /** Un tick de servicio junto a su pieza. */
    protected abstract void dutyTick(CannonEntity cannon);

    /** Sale del servicio. */
    protected abstract void dutyStop();

    /* ── pose sincronizada ── */

    public int getCrewPose() {
        return entityData.get(POSE);
    }

    protected void setCrewPose(int pose) {
        // Setting the pose on the server propagates it to clients through the synced data.
        entityData.set(POSE, pose);
    }

    /* ── GeckoLib ── */

    /** Dispara un gesto del controlador {@code actions} ("cheer", {@code point}, …). */
    public void play(String name) {
        triggerAnim(ACTIONS, name);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 5-tick blend between loops. A celebration overrides the pose, and the pose overrides
        // walking.
        controllers.add(new AnimationController<>("main", 5, test -> {
            // La celebración manda sobre la pose y el paseo.
            if (isCelebrating())
                return test.setAndContinue(CHEER_LOOP);
            int pose = getCrewPose();
            if (pose == POSE_RAM)
                return test.setAndContinue(isFinnish() ? LOAD_BREECH : RAM);
            if (pose == POSE_SPYGLASS)
                return test.setAndContinue(isFinnish() ? BINOCULARS : SPYGLASS);
            return test.setAndContinue(test.isMoving() ? WALK : IDLE);
        }));
        // The base state is always STOP, so this controller plays only what play() triggers. The
        // names passed to play() must match these.
        controllers.add(new AnimationController<>(ACTIONS, 2, test -> PlayState.STOP)
                .triggerableAnim("light", RawAnimation.begin().thenPlay("light"))
                .triggerableAnim("lanyard", RawAnimation.begin().thenPlay("lanyard"))
                .triggerableAnim("flinch", RawAnimation.begin().thenPlay("flinch"))
                .triggerableAnim("point", RawAnimation.begin().thenPlay("point"))
                .triggerableAnim("order", RawAnimation.begin().thenPlay("order"))
                .triggerableAnim("cheer", RawAnimation.begin().thenPlay("cheer")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Durante el raid, cada segundo, mantiene cargados los chunks a su alrededor.
        if (level() instanceof ServerLevel sl && hasActiveRaid() && tickCount % 20 == 0)
            sl.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL,
                    ChunkPos.containing(blockPosition()), 3);
    }

    /* ── comportamiento de raider ── */

    /** No recibe mejoras de raid. */
    public void applyRaidBuffs(ServerLevel level, int wave, boolean unused) {}

    public boolean canBeLeader() {
        return false;
    }

    @Override
    public IllagerArmPose getArmPose() {
        return IllagerArmPose.NEUTRAL;
    }

    @Override
    public SoundEvent getCelebrateSound() {
        return SoundEvents.PILLAGER_CELEBRATE;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.PILLAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) {
        return SoundEvents.PILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PILLAGER_DEATH;
    }

    @Override
    public boolean removeWhenFarAway(double dist) {
        return false;
    }

    /* ── persistencia ── */

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        if (cannonId != null) out.putString("Cannon", cannonId.toString());
        out.putInt("VillageX", villageCenter.getX());
        out.putInt("VillageY", villageCenter.getY());
        out.putInt("VillageZ", villageCenter.getZ());
        if (gunHome != null) {
            out.putDouble("GunHomeX", gunHome.x);
            out.putDouble("GunHomeY", gunHome.y);
            out.putDouble("GunHomeZ", gunHome.z);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        in.getString("Cannon").ifPresent(uuid -> {
            try {
                // A malformed UUID is ignored, so cannonId stays null and cannon() returns empty.
                cannonId = UUID.fromString(uuid);
            } catch (IllegalArgumentException ignored) {
            }
        });
        // Absent keys give (0, 64, 0), not BlockPos.ZERO.
        villageCenter = new BlockPos(in.getIntOr("VillageX", 0), in.getIntOr("VillageY", 64),
                in.getIntOr("VillageZ", 0));
        // NaN marks a missing GunHomeX. gunHome then stays null, matching the save method, which
        // writes nothing when it is null.
        double gx = in.getDoubleOr("GunHomeX", Double.NaN);
        if (!Double.isNaN(gx))
            gunHome = new Vec3(gx, in.getDoubleOr("GunHomeY", 0.0), in.getDoubleOr("GunHomeZ", 0.0));
    }

    protected void face(Vec3 pos) {
        // Turns at most 30 degrees per tick on each axis.
        getLookControl().setLookAt(pos.x, pos.y, pos.z, 30.0F, 30.0F);
    }
}
