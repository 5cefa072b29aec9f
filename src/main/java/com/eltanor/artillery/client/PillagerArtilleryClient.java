/*
 * Registers client-side hooks at startup: a CrewRenderer for each of four crew entity types, plus
 * the cinematic wiring. A received CinematicPayload starts the camera script, and the end of each
 * client tick lets it expire. A HUD element draws its overlay, and disconnecting clears the active
 * flag so a script does not carry past the connection.
 */
package com.eltanor.artillery.client;

import com.eltanor.artillery.PillagerArtillery;
import com.eltanor.artillery.network.CinematicPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;

public class PillagerArtilleryClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		// Pillager roles use the three-argument constructor, the non-Finnish variant; the boolean
		// marks the gunner role.
		EntityRendererRegistry.register(PillagerArtillery.GUNNER, context -> new CrewRenderer(context, "pillager_gunner", true));
		EntityRendererRegistry.register(PillagerArtillery.LOOKOUT, context -> new CrewRenderer(context, "pillager_lookout", false));
		EntityRendererRegistry.register(PillagerArtillery.FINNISH_GUNNER, context -> new CrewRenderer(context, "finnish_gunner", true, true));
		EntityRendererRegistry.register(PillagerArtillery.FINNISH_LOOKOUT, context -> new CrewRenderer(context, "finnish_observer", false, true));
		ClientPlayNetworking.registerGlobalReceiver(CinematicPayload.TYPE, (payload, context) -> CinematicCamera.start(payload));
		ClientTickEvents.END_CLIENT_TICK.register(CinematicCamera::tick);
		// Added last among HUD elements; the partial tick keeps overlay timing in step with
		// cameraAt, and drawOverlay returns at once when nothing is active.
		HudElementRegistry.addLast(PillagerArtillery.id("cinematic"), (graphics, tracker) -> CinematicCamera.drawOverlay(graphics, tracker.getGameTimeDeltaPartialTick(true)));
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CinematicCamera.stop(client));
	}
}
