/*
 * Checks the cinematic that follows a battery's deployment, from the packet to the screen. The
 * payload must survive a codec round trip. It is sent only while the cinematic switch is on, and
 * only to players inside cinematicRadius. The client camera must leave the player's eyes for the
 * battery, come back through the village and reattach. The overlay must draw titles, captions and
 * black bars until the script ends or the client disconnects. Each test builds its own TestWorld,
 * deploys, advances ticks and reads the camera and texts through client.render(0).
 */
package com.eltanor.artillery;

import static org.junit.jupiter.api.Assertions.*;

import com.eltanor.artillery.client.CinematicCamera;
import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.network.CinematicPayload;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.Difficulty;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CinematicTest {

    @Test
    void payloadDecodesToEqualValues() {
        CinematicPayload p = new CinematicPayload(new Vec3(1, 2, 3), new Vec3(4, 5, 6), new Vec3(0, 0, 1), new Vec3(7, 8, 9), 42,
                true, 12.5, new Vec3(10, 11, 12), new Vec3(13, 14, 15), new Vec3(1.5, 0.5, -2), 0.05, 149, 51);
        ByteBuf buf = Unpooled.buffer();
        CinematicPayload.CODEC.encode(buf, p);
        assertEquals(p, CinematicPayload.CODEC.decode(buf));
        // No bytes left over means decode reads exactly what encode wrote.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void sentOnlyWhenOnAndOnlyToNearbyPlayers() throws Exception {
        TestWorld near = new TestWorld(Difficulty.NORMAL);
        near.deployed(null);
        assertEquals(1, near.count("[net] pillager-artillery:cinematic sent to"));
        assertTrue(CinematicCamera.isActive());

        TestWorld off = new TestWorld(Difficulty.NORMAL);
        // With the switch off, deploying sends no packet.
        ArtilleryConfig.get().cinematic = false;
        off.deployed(null);
        TestWorld far = new TestWorld(Difficulty.NORMAL);
        ArtilleryConfig.get().cinematicRadius = 50;
        // With the radius lowered to 50, a player at z 60.5 gets no packet.
        far.player.snapTo(0.5, 64, 60.5, 0, 0);
        far.deployed(null);
        assertEquals(0, off.count("[net]") + far.count("[net]"));
        // Neither of these worlds starts the camera, although the first world's deployment did.
        assertFalse(CinematicCamera.isActive());
    }

    @Test
    void cameraFollowsTheScriptThenReturnsAndStops() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        Vec3 eyes = w.player.getEyePosition(), battery = w.guns().get(2).position();
        // Timeline after deployment: at 72 ticks the camera is within 60 of the third gun and over
        // 100 from the eyes. At 200 ticks it is within 40 of the eyes, at 250 exactly on them, and
        // by 260 it is inactive and attached again.
        w.tick(72);
        w.client.render(0);
        assertTrue(w.client.camera.isDetached());
        assertTrue(w.client.camera.getPosition().distanceTo(battery) < 60 && w.client.camera.getPosition().distanceTo(eyes) > 100);
        w.tick(128);
        w.client.render(0);
        assertTrue(w.client.camera.getPosition().distanceTo(eyes) < 40, "impact view in the village " + w.client.camera.getPosition());
        w.tick(50);
        w.client.render(0);
        assertEquals(0, w.client.camera.getPosition().distanceTo(eyes), 1e-6);
        w.tick(10);
        assertFalse(CinematicCamera.isActive());
        w.client.render(0);
        assertFalse(w.client.camera.isDetached());
    }

    @Test
    void overlayDrawsLetterboxTitlesCaptionsAndStopsOnDisconnect() throws Exception {
        TestWorld w = new TestWorld(Difficulty.NORMAL);
        w.deployed(null);
        w.tick(40);
        GuiGraphicsExtractor title = w.client.render(0);
        assertEquals(java.util.List.of("The Grand Battery", "The Guard's artillery joins the raid"), title.texts);
        // Pixel (10, 5), near the top edge, is opaque black; it belongs to a letterbox bar.
        assertEquals(0xFF000000, title.image.getRGB(10, 5));
        // The captions change at 40, 104 and 148 ticks after deployment.
        w.tick(64);
        assertEquals(java.util.List.of("The Battery Captain", "Gives the order to fire"), w.client.render(0).texts);
        w.tick(44);
        assertEquals(java.util.List.of("FIRE!"), w.client.render(0).texts);
        w.client.disconnect();
        assertFalse(CinematicCamera.isActive());
    }
}
