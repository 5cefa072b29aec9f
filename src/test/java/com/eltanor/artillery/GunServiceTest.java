/*
 * Checks how the battery serves its guns on the server, reading mostly from the event lines in
 * w.events and from frames. The tests cover the opening gestures and first volley, reload cycles
 * with spread tightening down to minError, and keeping a laying point after a brief fight. They
 * also cover canister against a nearby survival player, recoil and the gun's return, and the
 * lookout's firing order. Finally, they check firing without lookouts and the crew fighting back,
 * then resuming fire. Event lines begin with the game time, so tests match them against start plus
 * a tick offset.
 */
package com.eltanor.artillery;

import static org.junit.jupiter.api.Assertions.*;

import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.entity.ArtilleryCrewEntity;
import com.eltanor.artillery.entity.PillagerGunnerEntity;
import com.eltanor.musket.cannon.CannonEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class GunServiceTest {

    @Test
    void openingSequencePointOrderVolley() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        long start = w.level.getGameTime();
        var hero = w.lookouts().get(2);
        w.tick(89);
        assertNull(w.frame(hero).controllers().get("actions"));
        w.tick(1);
        assertEquals("point", w.frame(hero).controllers().get("actions"));
        w.tick(11);
        assertEquals(start + 101, w.firstAfter(start, "entity.pillager.celebrate"));
        assertEquals("order", w.frame(w.lookouts().get(0)).controllers().get("actions"));
        assertEquals(-1, w.firstAfter(start, "fuse lit"));
        w.tick(30);
        assertEquals(5, w.events.stream().filter(e -> e.startsWith((start + 129) + " [cannon]") && e.contains("fuse lit")).count());
    }

    @Test
    void gunsServeInCyclesAndSpreadTightens() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        // Sets a minimum spread of 5 and shells every time, so the spread floor can be checked
        // exactly.
        ArtilleryConfig.get().minError = 5f;
        ArtilleryConfig.get().shellChance = 1f;
        w.deployed(null);
        long start = w.level.getGameTime();
        w.tickUntil(400, () -> w.guns().get(0).getLastImpactTime() > 0);
        w.tick(2);
        // Two ticks after the first impact the first gunner's spread is 7.2. After 900 more ticks
        // every gunner sits at minError.
        assertEquals(7.2f, (float) TestWorld.saved(w.all(PillagerGunnerEntity.class).get(0)).get("Spread"), 0.001);
        w.tick(900);
        for (var g : w.all(PillagerGunnerEntity.class)) assertEquals(5f, (float) TestWorld.saved(g).get("Spread"), 0.001);
        // The groups are the game time, then the x and z of each "lands at" point. Every landing
        // must fall within 45 blocks of the origin horizontally, and at least 15 must occur.
        Matcher landing = Pattern.compile("(\\d+) .*lands at \\(([-\\d.]+), [-\\d.]+, ([-\\d.]+)\\)").matcher(String.join("\n", w.events));
        int landed = 0;
        while (landing.find()) {
            landed++;
            assertTrue(Math.hypot(Double.parseDouble(landing.group(2)), Double.parseDouble(landing.group(3))) < 45, landing.group());
        }
        assertTrue(landed >= 15, "volley and reloaded rounds land in the village: " + landed);
        // With shellChance at 1, no round shot is fired later than 200 ticks after deployment.
        assertEquals(0, w.events.stream().filter(e -> Long.parseLong(e.split(" ")[0]) > start + 200 && e.contains("fires ROUND_SHOT")).count());
    }

    @Test
    void aFightOverTheFirstLayingTickStillLaysOnANewPoint() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        PillagerGunnerEntity gunner = w.all(PillagerGunnerEntity.class).get(0);
        w.tickUntil(400, () -> w.count("fires") > 0);
        w.tickUntil(400, gunner::isAiming);
        // The volley point is kept, the player is made the target for one tick, then the target is
        // cleared. Two ticks later the gunner must be laying on a point again, and not the old
        // one.
        Vec3 volleyPoint = gunner.currentTarget();
        gunner.setTarget(w.player);
        w.tick(1);
        gunner.setTarget(null);
        w.tick(2);
        assertNotNull(gunner.currentTarget());
        assertNotEquals(volleyPoint, gunner.currentTarget());
    }

    @Test
    void survivalPlayerInCanisterRangeDrawsCanister() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        w.tick(160);
        CannonEntity gun = w.guns().get(0);
        // A flat unit vector from the gun toward the origin. The player stands 20 blocks along it,
        // between the gun and the village.
        Vec3 toVillage = new Vec3(-gun.getX(), 0, -gun.getZ()).normalize();
        w.player.snapTo(gun.getX() + toVillage.x * 20, 64, gun.getZ() + toVillage.z * 20, 0, 0);
        w.tickUntil(400, () -> w.count("fires CANISTER") > 0);
        assertTrue(w.player.getHealth() < w.player.getMaxHealth());
        assertTrue(w.count("hit ServerPlayer#" + w.player.getId()) > 0);
    }

    @Test
    void recoilIsDampedAndTheGunReturnsHome() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        CannonEntity gun = w.guns().get(0);
        Vec3 home = gun.position();
        w.tickUntil(200, () -> w.count("fires") > 0);
        double kick = 0;
        // Takes the largest displacement over ten ticks after a shot; it must be between 0.1 and
        // 0.5 blocks, and 40 ticks later the gun must be within 0.05 of home.
        for (int i = 0; i < 10; i++) { w.tick(1); kick = Math.max(kick, gun.position().distanceTo(home)); }
        assertTrue(kick > 0.1 && kick < 0.5, "recoil " + kick);
        w.tick(40);
        assertEquals(0, gun.position().distanceTo(home), 0.05);
    }

    @Test
    void lookoutOrdersTheFireAndGunnersFireWithoutHim() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        long start = w.level.getGameTime();
        w.tick(400);
        // The first pillager ambient sound after 150 ticks is taken as the order, and a fuse must
        // be lit exactly 17 ticks later.
        long order = w.firstAfter(start + 150, "entity.pillager.ambient at");
        assertTrue(order > 0);
        assertTrue(w.events.stream().anyMatch(e -> e.startsWith((order + 17) + " [cannon]") && e.contains("fuse lit")));
        // With every lookout killed, the guns still fire within 400 ticks.
        for (var l : w.lookouts()) l.hurtServer(w.level, new DamageSource("defenders", null), 1000);
        long fired = w.count("fires");
        w.tick(400);
        assertTrue(w.count("fires") > fired);
    }

    @Test
    void crewFightsBackThenReturnsToTheGun() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        w.tick(160);
        PillagerGunnerEntity gunner = w.all(PillagerGunnerEntity.class).get(0);
        // Five blocks east of the gunner, the player is targeted and hit by mob_attack while the
        // gunner drops his crew pose. Creative mode clears the target within two ticks, and firing
        // then resumes.
        w.player.snapTo(gunner.getX() + 5, gunner.getY(), gunner.getZ(), 0, 0);
        w.tickUntil(100, () -> w.player.getHealth() < w.player.getMaxHealth());
        assertSame(w.player, gunner.getTarget());
        assertEquals(ArtilleryCrewEntity.POSE_NONE, gunner.getCrewPose());
        assertTrue(w.count("by mob_attack") > 0);
        w.player.gameMode = Player.GameMode.CREATIVE;
        w.tick(2);
        assertNull(gunner.getTarget());
        long fired = w.count("fires");
        w.tick(400);
        assertTrue(w.count("fires") > fired);
    }
}
