// Stand-in for Minecraft's Raid: waves by difficulty, each spawned a while after no raider is left; raiders too far,
// dead or gone leave through removeFromRaid; won when every wave has spawned and none remains; a boss bar of health.
package net.minecraft.world.entity.raid;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class Raid {
    /** Ticks between the last raider leaving and the next wave. */
    public static int WAVE_DELAY = 40;

    private static int nextId;
    private final int id = nextId++;
    private final BlockPos center;
    private final int numGroups;
    private int groupsSpawned;
    private float totalHealth;
    private float progress;
    private final Set<Raider> raiders = new LinkedHashSet<>();
    private boolean stopped, over;
    private int cooldown;

    public Raid(ServerLevel level, BlockPos center) {
        this.center = center;
        numGroups = switch (level.getDifficulty()) { case EASY, PEACEFUL -> 3; case HARD -> 7; default -> 5; };
    }

    public int getId() { return id; }
    public BlockPos getCenter() { return center; }
    public boolean isStopped() { return stopped; }
    public boolean isOver() { return over; }
    public void stop() { stopped = true; }
    public int getGroupsSpawned() { return groupsSpawned; }
    public int getNumGroups() { return numGroups; }
    public float getTotalHealth() { return totalHealth; }
    public float getProgress() { return progress; }
    public List<Raider> getRaiders() { return new ArrayList<>(raiders); }

    private boolean hasMoreWaves() { return groupsSpawned < numGroups; }

    public void tick(ServerLevel level) {
        if (stopped || over) return;
        for (Raider r : getRaiders())
            if (!r.isAlive() || r.level() != level || r.blockPosition().distSqr(center) > 112 * 112)
                removeFromRaid(level, r, false);
        if (raiders.isEmpty()) {
            if (hasMoreWaves()) {
                // Minecraft waits 300 ticks before the next wave, but here the wait is WAVE_DELAY,
                // which is 40 unless it is changed.
                if (++cooldown >= WAVE_DELAY) {
                    cooldown = 0;
                    double a = level.getRandom().nextDouble() * Math.PI * 2;
                    int x = center.getX() + (int) (Math.cos(a) * 32), z = center.getZ() + (int) (Math.sin(a) * 32);
                    spawnGroup(level, new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z));
                }
            } else {
                over = true;
                Level.EVENTS.accept("[raid] victory: the village at " + center + " held");
            }
        }
        updateBossbar();
    }

    /** Spawns this wave's pillagers near pos, counts the group and takes their health as the total. */
    public void spawnGroup(ServerLevel level, BlockPos pos) {
        // Each wave here holds only pillagers, two more than the number of waves already spawned;
        // Minecraft mixes vindicators, evokers, ravagers and other raiders by wave and difficulty.
        int count = 2 + groupsSpawned;
        float health = 0;
        for (int i = 0; i < count; i++) {
            Pillager p = EntityType.PILLAGER.create(level, EntitySpawnReason.EVENT);
            int x = pos.getX() + i % 3, z = pos.getZ() + i / 3;
            p.snapTo(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5, 0, 0);
            joinRaid(level, groupsSpawned + 1, p, pos, false);
            level.addFreshEntity(p);
            health += p.getHealth();
        }
        groupsSpawned++;
        totalHealth = health;
        Level.EVENTS.accept("[raid] wave " + groupsSpawned + " of " + numGroups + ": " + count + " pillagers at " + pos);
    }

    /**
     * wave, pos and isRecruit are not read here, unlike Minecraft's joinRaid, which records the
     * raider's wave and, for a new spawn, places it at pos, applies its raid buffs and adds it to
     * the level.
     */
    public void joinRaid(ServerLevel level, int wave, Raider raider, BlockPos pos, boolean isRecruit) {
        raider.setCurrentRaid(this);
        raiders.add(raider);
    }

    public void removeFromRaid(ServerLevel level, Raider raider, boolean wonRaid) {
        if (raiders.remove(raider)) raider.setCurrentRaid(null);
    }

    public void updateBossbar() {
        float living = 0;
        for (Raider r : raiders) if (r.isAlive()) living += r.getHealth();
        progress = totalHealth <= 0 ? 0 : Math.min(1, living / totalHealth);
    }
}
