package com.eltanor.artillery.battery;

import com.eltanor.artillery.config.ArtilleryConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.raid.Raid;

/**
 * Tracks which raids have already had a battery and ticks the active ones.
 */
public final class BatteryManager {
    /**
     * The weak keys let raids that are finished and no longer referenced drop out without any
     * explicit removal.
     */
    private static final Set<Raid> TRIGGERED =
            Collections.newSetFromMap(new WeakHashMap<>());

    private static final List<Battery> ACTIVE = new ArrayList<>();

    /** Last wave of a raid: start a battery if this raid has not had one yet. */
    public static void onLastWave(ServerLevel level, Raid raid, BlockPos from) {
        if (!ArtilleryConfig.get().enabled) return;      // master off switch
        // The add call returns false for a raid that is already recorded, so each raid gets at
        // most one battery from the last wave.
        if (TRIGGERED.add(raid)) ACTIVE.add(new Battery(level, raid, from));
    }

    /**
     * Start a battery for a raid without waiting for the last wave.
     * @return true if a battery was launched
     */
    public static boolean forceFor(ServerLevel level, Raid raid, BlockPos from) {
        return forceFor(level, raid, from, Battery.Kind.NAPOLEONIC);
    }

    /** Same, for a specific battery kind. */
    public static boolean forceFor(ServerLevel level, Raid raid, BlockPos from, Battery.Kind kind) {
        // Forcing a battery ignores both the enabled switch and any earlier trigger, so the same
        // raid can get several batteries.
        TRIGGERED.add(raid);
        ACTIVE.add(new Battery(level, raid, from, kind));
        return true;
    }

    public static void tick(ServerLevel level) {
        // Iterating over a copy lets finished batteries be removed while the loop runs. Each
        // battery ticks only in its own level.
        for (Battery b : ACTIVE.toArray(new Battery[0]))
            if (b.level() == level && b.tick()) ACTIVE.remove(b);
    }

    private BatteryManager() {}
}
