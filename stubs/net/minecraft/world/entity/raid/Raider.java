// Stand-in for Minecraft's Raider: a mob that can belong to a raid and celebrate.
package net.minecraft.world.entity.raid;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class Raider extends Monster {
    private static final EntityDataAccessor<Integer> CELEBRATING = SynchedEntityData.defineId(Raider.class, EntityDataSerializers.INT);
    private Raid raid;

    protected Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public Raid getCurrentRaid() { return raid; }
    public void setCurrentRaid(Raid raid) { this.raid = raid; }
    public boolean hasActiveRaid() { return raid != null && !raid.isOver() && !raid.isStopped(); }
    public boolean isCelebrating() { return entityData.get(CELEBRATING) != 0; }
    public void setCelebrating(boolean celebrating) { entityData.set(CELEBRATING, celebrating ? 1 : 0); }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CELEBRATING, 0);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        // Only RaidId is saved, unlike Minecraft's raider, which also saves its wave and whether
        // it can join a raid.
        if (raid != null) out.putInt("RaidId", raid.getId());
    }

    /** A saved raider rejoins its raid if the level still has it. */
    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        Raid saved = level() instanceof ServerLevel sl ? sl.getRaid(in.getIntOr("RaidId", -1)) : null;
        // The raider rejoins as wave 0 here, unlike Minecraft, which restores the saved wave.
        if (saved != null) saved.joinRaid((ServerLevel) level(), 0, this, null, false);
    }

    public abstract void applyRaidBuffs(ServerLevel level, int wave, boolean unused);
    public abstract SoundEvent getCelebrateSound();
}
