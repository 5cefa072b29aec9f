/*
 * Renders the crew entities with GeckoLib from a per-role geo model, passing the shared Pillager
 * or Finnish model and animations as alternates. captureDefaultRenderState stores head yaw
 * relative to the body, head pitch and crew pose in the render state. adjustModelBonesForRender
 * reads them back to hide bones that do not fit the role and to turn the head. The gunner and
 * finnish flags, fixed at construction, decide which bones are hidden.
 */
package com.eltanor.artillery.client;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.BoneSnapshots;
import com.geckolib.renderer.base.RenderPassInfo;
import com.eltanor.artillery.PillagerArtillery;
import com.eltanor.artillery.entity.ArtilleryCrewEntity;
import com.eltanor.artillery.entity.PillagerGunnerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;

/**
 * GeckoLib renderer shared by the four crew types. Hides the kit bones that do not belong to the role and turns the head bone
 * toward the entity's look direction.
 */
public class CrewRenderer extends GeoEntityRenderer<ArtilleryCrewEntity, EntityRenderState> {
	/**
	 * Keys that carry per-frame values from capture to the bone pass; where a value is missing,
	 * the default given at the read is used.
	 */
	private static final DataTicket<Float> HEAD_YAW = DataTickets.create("pillager_artillery_head_yaw", Float.class);
	private static final DataTicket<Float> HEAD_PITCH = DataTickets.create("pillager_artillery_head_pitch", Float.class);
	private static final DataTicket<Integer> CREW_POSE = DataTickets.create("pillager_artillery_crew_pose", Integer.class);

	private final boolean gunner;
	private final boolean finnish;

	public CrewRenderer(EntityRendererProvider.Context ctx, String geo, boolean gunner) {
		// The three-argument form gives the non-Finnish variant.
		this(ctx, geo, gunner, false);
	}

	public CrewRenderer(EntityRendererProvider.Context ctx, String geo, boolean gunner, boolean finnish) {
		super(ctx, new DefaultedEntityGeoModel<>(PillagerArtillery.id(geo))
			.withAltModel(PillagerArtillery.id(finnish ? "artillery_pillager_fi" : "artillery_pillager"))
			.withAltAnimations(PillagerArtillery.id(finnish ? "artillery_pillager_fi" : "artillery_pillager")));
		this.gunner = gunner;
		this.finnish = finnish;
		this.shadowRadius = 0.5F;
	}

	@Override
	public void captureDefaultRenderState(ArtilleryCrewEntity animatable, Void relatedObject, EntityRenderState renderState, float partialTick) {
		super.captureDefaultRenderState(animatable, relatedObject, renderState, partialTick);
		// Both yaws are interpolated by partial tick; the head is stored relative to the body,
		// wrapped and clamped to 70 degrees either way, e.g. head 100 and body 10 gives 70.
		float modelYaw = Mth.rotLerp(partialTick, animatable.yBodyRotO, animatable.yBodyRot);
		float headYaw = Mth.rotLerp(partialTick, animatable.yHeadRotO, animatable.yHeadRot);
		renderState.addGeckolibData(HEAD_YAW, Mth.clamp(Mth.wrapDegrees(headYaw - modelYaw), -70.0F, 70.0F));
		// Pitch stays in degrees here and is converted to radians in the bone pass.
		renderState.addGeckolibData(HEAD_PITCH, Mth.lerp(partialTick, animatable.xRotO, animatable.getXRot()));
		renderState.addGeckolibData(CREW_POSE, animatable.getCrewPose());
	}

	@Override
	public void adjustModelBonesForRender(RenderPassInfo<EntityRenderState> renderPassInfo, BoneSnapshots boneSnapshots) {
		super.adjustModelBonesForRender(renderPassInfo, boneSnapshots);

		// In both variants, gunners never show the spyglass and lookouts never show the linstock.
		boneSnapshots.ifPresent(this.gunner ? "spyglass" : "linstock", snapshot -> snapshot.skipRender(true));

		if (finnish) {
			// Both Finnish roles share one model; hide the other role's headgear and gear.
			boneSnapshots.ifPresent(this.gunner ? "cap" : "helmet", snapshot -> snapshot.skipRender(true));
			boneSnapshots.ifPresent(this.gunner ? "gear_officer" : "gear_gunner", snapshot -> snapshot.skipRender(true));

			// A missing pose reads as POSE_NONE, which hides the linstock.
			if (this.gunner && renderPassInfo.getOrDefaultGeckolibData(CREW_POSE, ArtilleryCrewEntity.POSE_NONE) != ArtilleryCrewEntity.POSE_RAM) {
				// The Finnish gunner only shows the linstock in the ram pose.
				boneSnapshots.ifPresent("linstock", snapshot -> snapshot.skipRender(true));
			}
		}

		// A default of zero leaves the head at its animated rotation.
		float headYaw = renderPassInfo.getOrDefaultGeckolibData(HEAD_YAW, 0.0F);
		float headPitch = renderPassInfo.getOrDefaultGeckolibData(HEAD_PITCH, 0.0F);
		boneSnapshots.ifPresent("head", snapshot -> {
			// The offsets add to the animation's own rotation rather than replacing it, and pitch
			// enters with its sign flipped.
			snapshot.setRotY(snapshot.getRotY() + headYaw * Mth.DEG_TO_RAD);
			snapshot.setRotX(snapshot.getRotX() - headPitch * Mth.DEG_TO_RAD);
		});
	}

	/**
	 * A plain type check; rendering decisions use the constructor flag instead.
	 */
	public static boolean isGunner(ArtilleryCrewEntity entity) {
		return entity instanceof PillagerGunnerEntity;
	}
}
