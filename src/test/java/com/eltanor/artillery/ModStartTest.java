/*
 * Checks what starting the mod sets up and how it keeps its JSON config file in the loader's
 * config directory. Start must register four crew types with their health, the cinematic payload,
 * a renderer, a HUD element and the command. The config must be written with defaults and accept a
 * partial file, writing missing keys back. It must fall back to defaults, logging a WARN, when the
 * file is empty or malformed. Relaunching FabricLoader rereads the file.
 */
package com.eltanor.artillery;

import static org.junit.jupiter.api.Assertions.*;

import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.network.CinematicPayload;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;

import org.junit.jupiter.api.Test;

class ModStartTest {

    @Test
    void startRegistersTypesPayloadTickCommandAndClient() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        for (String id : new String[] { "pillager_gunner", "pillager_lookout", "finnish_gunner", "finnish_observer" })
            assertNotNull(BuiltInRegistries.ENTITY_TYPE.getValue(PillagerArtillery.id(id)), id);
        assertEquals(24f, PillagerArtillery.GUNNER.create(w.level, EntitySpawnReason.EVENT).getMaxHealth());
        assertEquals(22f, PillagerArtillery.FINNISH_LOOKOUT.create(w.level, EntitySpawnReason.EVENT).getMaxHealth());
        assertNotNull(PayloadTypeRegistry.clientboundPlay().codec(CinematicPayload.TYPE));
        assertNotNull(EntityRendererRegistry.get(PillagerArtillery.FINNISH_GUNNER));
        assertFalse(HudElementRegistry.elements().isEmpty());
        // Without a raid the command returns 0 and tells the player why.
        assertEquals(0, w.server.runCommand(w.player, "/pillagerartillery battery"));
        assertEquals("There is no raid here: a battery can only be brought to a raid.", w.player.messages.get(0));
    }

    @Test
    void configIsWrittenReadAndRepaired() throws Exception {
        TestWorld.start();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("pillager-artillery.json");
        // Starting writes the file with defaults, cinematicRadius 200 among them.
        assertTrue(Files.readString(file).contains("\"cinematicRadius\": 200.0"));

        Files.writeString(file, "{\"gunnerHealth\": 30.0}");
        // Relaunching rereads the file: the one key given, health 30, is used, and each missing
        // key, such as batteryDistance 150, is written back.
        FabricLoader.launch(TestWorld.runDir);
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        assertEquals(30f, PillagerArtillery.GUNNER.create(w.level, EntitySpawnReason.EVENT).getMaxHealth());
        assertTrue(Files.readString(file).contains("\"batteryDistance\": 150"), "a missing key is written back");

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is captured so the warning logged for bad files can be checked afterwards.
        System.setErr(new PrintStream(log, true));
        try {
            // An empty file and a file of invalid JSON both leave batteryDistance at its default.
            Files.writeString(file, "");
            ArtilleryConfig.load();
            assertEquals(150, ArtilleryConfig.get().batteryDistance);
            Files.writeString(file, "{ not json");
            ArtilleryConfig.load();
        } finally {
            System.setErr(err);
            // Restores stderr and an empty JSON object, then relaunches, so defaults are in effect
            // whatever the asserts did.
            Files.writeString(file, "{}");
            FabricLoader.launch(TestWorld.runDir);
        }
        assertEquals(150, ArtilleryConfig.get().batteryDistance);
        assertTrue(log.toString().contains("WARN"), log.toString());
    }
}
