// Stand-in for Minecraft's Pillager: the plain raider of a wave; it attacks the nearest villager or player.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager {
    public Pillager(EntityType<? extends Pillager> type, Level level) { super(type, level); }

    @Override
    protected void registerGoals() {
        // A melee goal here, unlike Minecraft's pillager, which shoots with a crossbow.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Villager.class, true));
    }

    /**
     * Does nothing here, unlike Minecraft, where the pillager's crossbow may be enchanted for
     * later waves.
     */
    @Override public void applyRaidBuffs(ServerLevel level, int wave, boolean unused) {}
    @Override public SoundEvent getCelebrateSound() { return SoundEvents.PILLAGER_CELEBRATE; }
}
