/*
 * Checks where BatteryManager.forceFor sets down a raid's guns and how Ballistics aims a single
 * gun, each test building its own TestWorld and terrain. The battery helper forces a battery
 * toward EAST, ticks until new cannons exist, and returns only the guns added since the call, so
 * one raid can take several batteries in turn. Each new TestWorld rewrites the config as an empty
 * object and reloads it, so a config value set inside a test lasts only until the next test builds
 * its world.
 */
package com.eltanor.artillery;

import static org.junit.jupiter.api.Assertions.*;

import com.eltanor.artillery.battery.Ballistics;
import com.eltanor.artillery.battery.Battery;
import com.eltanor.artillery.battery.BatteryManager;
import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.musket.cannon.CannonEntity;
import com.eltanor.musket.cannon.CannonGeometry;
import com.eltanor.musket.cannon.FieldGunEntity;
import com.eltanor.musket.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SitingTest {
    /**
     * Direction given to every forced battery: 100 blocks along +x from the village at the origin.
     */
    static final BlockPos EAST = new BlockPos(100, 64, 0);

    /** The guns a battery of that kind brings, forced toward the east of the village. */
    static List<CannonEntity> battery(TestWorld w, Raid raid, Battery.Kind kind) {
        int before = w.guns().size();
        BatteryManager.forceFor(w.level, raid, EAST, kind);
        w.tickUntil(400, () -> w.guns().size() > before);
        // Both guns() calls build fresh lists, and the slice past the earlier count holds the new
        // guns as long as new entities are listed after old ones; tickUntil has already thrown if
        // none came within 400 ticks.
        return w.guns().subList(before, w.guns().size());
    }

    @Test
    void dryRiseBeatsFloodedAndWoodedSites() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        for (int x = 0; x <= 230; x++)
            for (int z = -200; z <= 200; z++) {
                double r = Math.hypot(x, z), a = Math.toDegrees(Math.atan2(z, x));
                // The flat world within 90 blocks of the village stays as it is.
                if (r < 90) continue;
                // Sectors by bearing from +x: above 12 degrees (the +z side) the ground rises one
                // block per two of radius, capped at 80, so r = 110 gives 64 + 10 = 74 and any r
                // from 122 on gives 80; the band within 12 degrees of +x and the sector below -12
                // get the other two column kinds.
                if (a > 12) w.level.setColumn(x, z, 64 + (int) Math.min(16, (r - 90) / 2), 0, 0);
                else if (a > -12) w.level.setColumn(x, z, 60, 65, 0);
                else w.level.setColumn(x, z, 64, 0, 72);
            }
        for (CannonEntity gun : battery(w, w.level.startRaid(TestWorld.VILLAGE), Battery.Kind.NAPOLEONIC)) {
            assertTrue(gun.getZ() > 30, "on the rise: " + gun);
            // Each gun must stand where the rise has reached its cap of 80, which takes r of at
            // least 122 and z well on the +z side.
            assertEquals(80, gun.getY(), 0.01);
        }
    }

    @Test
    void batteryGivesUpWhenNothingLoadsOrTheRaidStops() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        // The player is taken far from the village before chunk loading is stalled.
        w.player.snapTo(5000, 64, 0, 0, 0);
        w.level.getChunkSource().stalled = true;
        BatteryManager.forceFor(w.level, w.level.startRaid(TestWorld.VILLAGE), EAST, Battery.Kind.NAPOLEONIC);
        // The first battery runs 602 ticks without chunks loading.
        w.tick(602);
        Raid stopped = w.level.startRaid(TestWorld.VILLAGE);
        BatteryManager.forceFor(w.level, stopped, EAST, Battery.Kind.NAPOLEONIC);
        w.tick(5);
        // The second raid stops while chunks are still stalled, and loading resumes only after
        // that.
        stopped.stop();
        w.level.getChunkSource().stalled = false;
        w.tick(100);
        // Neither battery may have left a gun behind.
        assertTrue(w.guns().isEmpty());
    }

    @Test
    void layoutByKindAndDifficulty() throws Exception {
        TestWorld w = new TestWorld(Difficulty.HARD);
        // A search angle of 0 puts the expected site along +x, so each coordinate below is exact.
        ArtilleryConfig.get().siteSearchAngle = 0;
        ArtilleryConfig.get().rowsHard = 2;
        Raid raid = w.level.startRaid(TestWorld.VILLAGE);
        List<CannonEntity> napoleonic = battery(w, raid, Battery.Kind.NAPOLEONIC);
        assertEquals(10, napoleonic.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(i < 5 ? 150.5 : 158.5, napoleonic.get(i).getX(), 0.01);
            // Two rows of five: the front row at x 150.5 with z -9.5, -4.5, 0.5, 5.5, 10.5, the
            // second 8 blocks back at 158.5 and shifted 2.5 to z -7, -2, 3, 8, 13.
            assertEquals(0.5 + (i % 5 - 2) * 5.0 + (i < 5 ? 0 : 2.5), napoleonic.get(i).getZ(), 0.01);
        }
        List<CannonEntity> finnish = battery(w, raid, Battery.Kind.FINNISH);
        assertEquals(4, finnish.size());
        for (int i = 0; i < 4; i++) {
            assertInstanceOf(FieldGunEntity.class, finnish.get(i));
            assertEquals(170.5, finnish.get(i).getX(), 0.01);
            // Four field guns in one row at x 170.5, 8 blocks apart: z -11.5, -3.5, 4.5, 12.5.
            assertEquals(0.5 + (i - 1.5) * 8.0, finnish.get(i).getZ(), 0.01);
        }
        List<CannonEntity> both = battery(w, raid, Battery.Kind.BOTH);
        assertEquals(14, both.size());
        // The last gun of a combined battery is a field gun, expected at 158.5 + 14 = 172.5.
        assertEquals(172.5, both.get(13).getX(), 0.01, "field guns 14 blocks behind the last cannon row");
    }

    @Test
    void gunStepsBackFromWaterAndCrewJoinsTheBossBar() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        ArtilleryConfig.get().siteSearchAngle = 0;
        // The columns x 147 to 153 at z 5 take the same kind of column as the middle band of the
        // first test.
        for (int x = 147; x <= 153; x++) w.level.setColumn(x, 5, 60, 65, 0);
        Raid raid = w.level.startRaid(TestWorld.VILLAGE);
        List<CannonEntity> guns = battery(w, raid, Battery.Kind.NAPOLEONIC);
        // Gun 3 sits at z 5.5, in that strip, and is expected at 146.5, the first block centre
        // west of it; gun 2 at z 0.5 keeps the row line of 150.5.
        assertEquals(146.5, guns.get(3).getX(), 0.01);
        assertEquals(150.5, guns.get(2).getX(), 0.01);
        // Five guns, each adding 24 + 22, give a total of 230 with the bar at full progress.
        assertEquals(5 * (24 + 22), raid.getTotalHealth(), 0.01);
        assertEquals(1f, raid.getProgress(), 0.001);
    }

    @Test
    void ballisticsSolveBranchesAndLoft() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        CannonEntity gun = new CannonEntity(ModEntities.CANNON, w.level);
        gun.snapTo(0.5, 64, 0.5, 0, 0);
        Ballistics.Aim near = Ballistics.solve(gun, new Vec3(100.5, 64, 0.5));
        assertTrue(near.inRange());
        // forward(yaw) is (-sin, 0, cos), so yaw -90 points along +x toward the target.
        assertEquals(-90f, near.yaw(), 0.01);
        assertEquals(100, Ballistics.range(gun, near.yaw(), near.elevation(), 64), 0.5);
        Ballistics.Aim far = Ballistics.solve(gun, new Vec3(600.5, 64, 0.5));
        assertFalse(far.inRange());
        // Out of range the elevation is 44 capped by the gun's maximum, which is 45 for the stub
        // cannon, so 44 here.
        assertEquals(Math.min(gun.maxElevation(), 44f), far.elevation());
        Ballistics.Aim close = Ballistics.solve(gun, new Vec3(2.5, 64, 0.5));
        assertTrue(close.inRange());
        // A target 2 blocks off gets the lowest elevation, -5 for the stub cannon.
        assertEquals(gun.minElevation(), close.elevation());

        // An 8-block wall across x 40 to 50 stands between the gun and a target 100 blocks along
        // +x.
        for (int x = 40; x <= 50; x++) for (int z = -5; z <= 5; z++) w.level.setColumn(x, z, 72, 0, 0);
        Vec3 target = new Vec3(100.5, 64, 0.5);
        Ballistics.Aim flat = Ballistics.solve(gun, target), lofted = Ballistics.solveClear(gun, target);
        assertTrue(lofted.elevation() > flat.elevation());
        assertTrue(impactX(gun, flat) < 51, "the flat shot hits the wall");
        // The lofted impact must be nearer the target than 49.5 blocks, so past the wall's far
        // edge at x 51.
        assertTrue(Math.abs(impactX(gun, lofted) - 100.5) < 100.5 - 51, "the lofted shot clears it");
    }

    static double impactX(CannonEntity gun, Ballistics.Aim aim) {
        // Flies the round as the stub cannon's fire does, from the muzzle at the solved yaw and
        // elevation, but with 300 ticks at most; a round that never comes down gives the x of its
        // last position.
        return CannonGeometry.simulate(gun.level(), gun.geometry().muzzle(gun.position(), aim.yaw(), aim.elevation()),
                CannonGeometry.barrelDir(aim.yaw(), aim.elevation()).scale(gun.muzzleVelocity()), gun.projectileGravity(), 300, null).impact().x;
    }
}
