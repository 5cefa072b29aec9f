/*
 * Checks the crew's client side. Each role must draw its own model, texture and animation file and
 * hide the bones of other roles' kit. Head bones must turn with the client copy's rotations.
 * Animation controllers must follow the server's crew pose, walking and gestures. Only Napoleonic
 * gunners may give off linstock smoke. A gunner's gun link, village, gun home and spread must
 * survive a save and load, with fallbacks for data lacking those keys. w.frame(e) supplies the
 * model, texture, controllers and bones drawn for an entity.
 */
package com.eltanor.artillery;

import static org.junit.jupiter.api.Assertions.*;

import com.eltanor.artillery.entity.ArtilleryCrewEntity;
import com.eltanor.artillery.entity.FinnishGunnerEntity;
import com.eltanor.artillery.entity.PillagerGunnerEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;

import org.junit.jupiter.api.Test;

class CrewClientTest {

    /**
     * Places crew in a row along z 10.5 at height 64. Callers vary only x, two blocks apart.
     */
    static ArtilleryCrewEntity spawn(TestWorld w, EntityType<? extends ArtilleryCrewEntity> type, double x) {
        ArtilleryCrewEntity e = type.create(w.level, EntitySpawnReason.EVENT);
        e.snapTo(x, 64, 10.5, 0, 0);
        w.level.addFreshEntity(e);
        return e;
    }

    @Test
    void renderersUseTheRoleModelHideOtherKitAndTurnTheHead() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        var gunner = spawn(w, PillagerArtillery.GUNNER, 2);
        var lookout = spawn(w, PillagerArtillery.LOOKOUT, 4);
        var finnGunner = spawn(w, PillagerArtillery.FINNISH_GUNNER, 6);
        var observer = spawn(w, PillagerArtillery.FINNISH_LOOKOUT, 8);
        w.tick(1);
        assertTrue(w.frame(gunner).model().endsWith("/artillery_pillager.geo.json"));
        assertTrue(w.frame(gunner).texture().endsWith("/pillager_gunner.png"));
        // Each role shows only its own tool: the gunner a linstock, the lookout a spyglass. The
        // Finnish roles add a helmet or a cap, plus their gear bones.
        assertEquals(Set.of("body", "head", "linstock"), w.frame(gunner).bones().keySet());
        assertEquals(Set.of("body", "head", "spyglass"), w.frame(lookout).bones().keySet());
        assertTrue(w.frame(finnGunner).animations().endsWith("/artillery_pillager_fi.animation.json"));
        assertEquals(Set.of("body", "head", "helmet", "gear_gunner"), w.frame(finnGunner).bones().keySet());
        assertEquals(Set.of("body", "head", "spyglass", "cap", "gear_officer"), w.frame(observer).bones().keySet());

        // The renderer reads the client copy, fetched by the server entity's id, so the rotations
        // are set on it.
        LivingEntity copy = (LivingEntity) w.client.level.getEntity(lookout.getId());
        // Setting both the old and current values makes yaw the same at any partial tick. For
        // pitch only xRotO is set, and that value alone decides the head's pitch.
        copy.yBodyRotO = copy.yBodyRot = 10;
        copy.yHeadRotO = copy.yHeadRot = 110;
        copy.xRotO = 20;
        float[] head = w.frame(lookout).bones().get("head");
        // A pitch of 20 degrees comes out as -20, in radians with the sign flipped. A head 100
        // degrees off the body gives a yaw of 70 degrees.
        assertEquals(-20 * Mth.DEG_TO_RAD, head[0], 1e-5);
        assertEquals(70 * Mth.DEG_TO_RAD, head[1], 1e-5);
    }

    @Test
    void animationsFollowPosesAndGesturesReachTheClient() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed("finnish");
        var gunner = w.all(FinnishGunnerEntity.class).get(0);
        // 123 ticks after deployment the Finnish gunner plays "lanyard" on the "actions"
        // controller, separate from "main", which carries poses.
        w.tick(123);
        assertEquals("lanyard", w.frame(gunner).controllers().get("actions"));
        w.tickUntil(300, () -> gunner.getCrewPose() == ArtilleryCrewEntity.POSE_RAM);
        // An extra tick after the pose changes on the server lets the frame show it.
        w.tick(1);
        assertEquals("load_breech", w.frame(gunner).controllers().get("main"));
        // The linstock bone, hidden on a Finnish gunner at rest, appears while he loads the
        // breech.
        assertTrue(w.frame(gunner).bones().containsKey("linstock"));
        var observer = w.lookouts().get(0);
        w.tickUntil(300, () -> observer.getCrewPose() == ArtilleryCrewEntity.POSE_SPYGLASS);
        w.tick(1);
        assertEquals("binoculars", w.frame(observer).controllers().get("main"));
        // Celebrating overrides the spyglass pose on the main controller.
        observer.setCelebrating(true);
        w.tick(1);
        assertEquals("cheer", w.frame(observer).controllers().get("main"));

        // A lone gunner outside any battery plays "idle", then "walk" two ticks after a move
        // order.
        TestWorld napoleonic = new TestWorld(Difficulty.NORMAL);
        var walker = spawn(napoleonic, PillagerArtillery.GUNNER, 2);
        napoleonic.tick(1);
        assertEquals("idle", napoleonic.frame(walker).controllers().get("main"));
        walker.getNavigation().moveTo(20, 64, 10.5, 1);
        napoleonic.tick(2);
        assertEquals("walk", napoleonic.frame(walker).controllers().get("main"));
        // play sets the actions controller at once, with no tick in between.
        walker.play("flinch");
        assertEquals("flinch", napoleonic.frame(walker).controllers().get("actions"));
    }

    @Test
    void onlyNapoleonicGunnersSmokeTheirLinstock() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        var gunner = spawn(w, PillagerArtillery.GUNNER, 2);
        w.tick(20);
        // Twenty ticks give 4 smoke particles, one per 5 ticks. After the swap the count stays at
        // 4, so the Finnish gunner adds none.
        assertEquals(4, w.count("[particle] smoke"));
        gunner.discard();
        spawn(w, PillagerArtillery.FINNISH_GUNNER, 4);
        w.tick(20);
        assertEquals(4, w.count("[particle] smoke"));
    }

    @Test
    void crewKeepsGunVillageHomeAndSpreadAcrossASave() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        // Waits until spread falls below 12, so the saved value differs from the 12 that a save
        // without spread gets further down.
        w.tickUntil(600, () -> (float) TestWorld.saved(w.all(PillagerGunnerEntity.class).get(0)).get("Spread") < 12f);
        PillagerGunnerEntity gunner = w.all(PillagerGunnerEntity.class).get(0);
        Map<String, Object> saved = TestWorld.saved(gunner);
        gunner.discard();
        PillagerGunnerEntity loaded = PillagerArtillery.GUNNER.create(w.level, EntitySpawnReason.LOAD);
        loaded.load(new ValueInput(saved));
        w.level.addFreshEntity(loaded);
        // Saving the loaded gunner yields the same map, so every key round-trips.
        assertEquals(saved, TestWorld.saved(loaded));
        // The gun link points at the very same cannon object.
        assertSame(w.guns().get(0), loaded.cannon().orElseThrow());
        // Shots from that gun are counted by the "#id at" text in the events.
        long fired = w.count("#" + w.guns().get(0).getId() + " at");
        w.tick(400);
        assertTrue(w.count("#" + w.guns().get(0).getId() + " at") > fired, "goes on serving his own gun");

        Map<String, Object> old = new HashMap<>(saved);
        // Dropping these keys gives data written without village, gun home or spread.
        old.keySet().removeAll(List.of("VillageX", "VillageY", "VillageZ", "GunHomeX", "GunHomeY", "GunHomeZ", "Spread"));
        PillagerGunnerEntity oldSave = PillagerArtillery.GUNNER.create(w.level, EntitySpawnReason.LOAD);
        oldSave.load(new ValueInput(old));
        Map<String, Object> fallback = TestWorld.saved(oldSave);
        // Without village keys the village falls back to 0, 64, 0. The gun home stays absent, and
        // spread reads -1 until the gunner has ticked in a level, when it becomes 12.
        assertEquals(List.of(0, 64, 0), List.of(fallback.get("VillageX"), fallback.get("VillageY"), fallback.get("VillageZ")));
        assertFalse(fallback.containsKey("GunHomeX"));
        assertEquals(-1f, fallback.get("Spread"));
        w.level.addFreshEntity(oldSave);
        w.tick(1);
        assertEquals(12f, TestWorld.saved(oldSave).get("Spread"));
    }
}
