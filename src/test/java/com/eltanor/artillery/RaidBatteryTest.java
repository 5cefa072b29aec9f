/*
 * Checks when a raid gets its battery and who stays in the raid. The battery comes with the final
 * wave only, once per raid, and not when the mod is disabled. Its kind depends on difficulty and
 * two config switches. The command needs operator level and a raid nearby. Living crew stay
 * raiders at any distance, while a plain raider far away is dropped. Waves are beaten by dealing
 * 1000 damage to every raider once each wave has spawned.
 */
package com.eltanor.artillery;

import static org.junit.jupiter.api.Assertions.*;

import com.eltanor.artillery.battery.Battery;
import com.eltanor.artillery.battery.BatteryManager;
import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.entity.ArtilleryCrewEntity;
import com.eltanor.artillery.entity.PillagerGunnerEntity;
import com.eltanor.musket.cannon.FieldGunEntity;

import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.raid.Raid;

import org.junit.jupiter.api.Test;

class RaidBatteryTest {

    /** Beats every wave but the last, as the village's defenders would. */
    static void beatWaves(TestWorld w, Raid raid, int waves) {
        for (int i = 1; i <= waves; i++) {
            // Copied to an effectively final local so the lambda can read it.
            int wave = i;
            w.tickUntil(200, () -> raid.getGroupsSpawned() == wave);
            for (var r : raid.getRaiders()) r.hurtServer(w.level, new DamageSource("defenders", null), 1000);
        }
    }

    @Test
    void finalWaveBringsOneBatteryPerRaid() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        Raid raid = w.level.startRaid(TestWorld.VILLAGE);
        // At NORMAL the raid has five waves; after four are beaten there are still no guns.
        beatWaves(w, raid, 4);
        w.tick(20);
        assertTrue(w.guns().isEmpty(), "no battery before the final wave");
        w.tickUntil(200, () -> raid.getGroupsSpawned() == 5);
        w.tick(100);
        assertEquals(5, w.guns().size(), "the final wave's hook brought the battery");
        assertEquals(5, w.all(PillagerGunnerEntity.class).size());
        // Calling the last-wave hook again adds no second battery.
        BatteryManager.onLastWave(w.level, raid, TestWorld.VILLAGE);
        w.tick(100);
        assertEquals(5, w.guns().size(), "a raid gets one battery");
    }

    @Test
    void disabledModBringsNoBattery() throws Exception {
        // At EASY the final wave is the third.
        TestWorld w = new TestWorld(Difficulty.EASY);
        ArtilleryConfig.get().enabled = false;
        Raid raid = w.level.startRaid(TestWorld.VILLAGE);
        beatWaves(w, raid, 2);
        w.tickUntil(200, () -> raid.getGroupsSpawned() == 3);
        w.tick(100);
        assertTrue(w.guns().isEmpty());
    }

    @Test
    void kindFollowsDifficultyAndConfig() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        assertEquals(Battery.Kind.NAPOLEONIC, Battery.kindFor(w.level));
        w.level.setDifficulty(Difficulty.HARD);
        assertEquals(Battery.Kind.FINNISH, Battery.kindFor(w.level));
        // Config is not reset between asserts, so finnishWithNapoleonic is still on for the
        // peaceful case below.
        ArtilleryConfig.get().finnishWithNapoleonic = true;
        assertEquals(Battery.Kind.BOTH, Battery.kindFor(w.level));
        w.level.setDifficulty(Difficulty.PEACEFUL);
        ArtilleryConfig.get().finnishBatteryEasy = true;
        assertEquals(Battery.Kind.BOTH, Battery.kindFor(w.level));
    }

    @Test
    void commandNeedsOperatorAndRaid() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.level.startRaid(TestWorld.VILLAGE);
        // At permission level 0 the command returns 0. The no-raid text checked next is the
        // player's second message.
        w.player.permissionLevel = 0;
        assertEquals(0, w.server.runCommand(w.player, "/pillagerartillery battery finnish"));
        w.player.permissionLevel = 2;
        w.player.snapTo(300, 64, 0, 0, 0);
        assertEquals(0, w.server.runCommand(w.player, "/pillagerartillery battery finnish"));
        assertEquals("There is no raid here: a battery can only be brought to a raid.", w.player.messages.get(1));
        w.player.snapTo(0.5, 64, 6.5, 0, 0);
        assertEquals(1, w.server.runCommand(w.player, "/pillagerartillery battery finnish"));
        assertEquals("A Finnish field battery is coming to the raid.", w.player.messages.get(2));
        w.tickUntil(400, () -> !w.guns().isEmpty());
        // The Finnish battery brings four field guns.
        assertEquals(4, w.all(FieldGunEntity.class).size());
        // A second command during the same raid still returns 1.
        assertEquals(1, w.server.runCommand(w.player, "/pillagerartillery battery"));
        assertEquals("A Napoleonic battery is coming to the raid.", w.player.messages.get(3));
    }

    @Test
    void livingCrewStaysInTheRaidFarAway() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        Raid raid = w.deployed(null);
        var crew = w.all(ArtilleryCrewEntity.class);
        Pillager far = EntityType.PILLAGER.create(w.level, EntitySpawnReason.EVENT);
        far.snapTo(0, 64, 130, 0, 0);
        raid.joinRaid(w.level, 1, far, null, false);
        w.level.addFreshEntity(far);
        // One crewman is moved 130 blocks north, one is killed, a plain pillager joins 130 blocks
        // south, and the player goes 2000 blocks off. The far crewman stays in the raid, while the
        // dead one and the far pillager leave it. The third crewman is not removed, and the raid
        // is not over after 100 ticks.
        crew.get(0).snapTo(0, 64, -130, 0, 0);
        crew.get(1).hurtServer(w.level, new DamageSource("defenders", null), 1000);
        w.player.snapTo(2000, 64, 0, 0, 0);
        w.tick(2);
        var raiders = raid.getRaiders();
        assertTrue(raiders.contains(crew.get(0)));
        assertFalse(raiders.contains(crew.get(1)));
        assertFalse(raiders.contains(far));
        assertFalse(crew.get(2).isRemoved(), "crews never despawn");
        for (var c : crew) if (c != crew.get(1)) assertTrue(raiders.contains(c));
        w.tick(100);
        assertFalse(raid.isOver(), "not won while the crew lives");
    }
}
