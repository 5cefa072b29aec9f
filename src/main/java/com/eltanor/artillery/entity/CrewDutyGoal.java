package com.eltanor.artillery.entity;

import java.util.EnumSet;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * El servicio de la dotación como Goal: activo mientras
 * {@link ArtilleryCrewEntity#onDuty()}, con exclusión de movimiento y mirada.
 */
public class CrewDutyGoal extends Goal {

    private final ArtilleryCrewEntity crew;

    public CrewDutyGoal(ArtilleryCrewEntity crew) {
        this.crew = crew;
        // Claiming MOVE and LOOK blocks lower-priority goals, such as look-at-player, while the
        // crew is on duty.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return crew.onDuty();
    }

    @Override
    public boolean canContinueToUse() {
        return crew.onDuty();
    }

    /** Se actualiza en todos los ticks, sin saltos. */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        // The cannon can vanish between the onDuty check and this tick. In that case the tick is
        // skipped.
        crew.cannon().ifPresent(crew::dutyTick);
    }

    @Override
    public void stop() {
        // Called whenever onDuty turns false, including when combat starts, so subclasses reset
        // their state here.
        crew.dutyStop();
    }
}
