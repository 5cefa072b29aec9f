/*
 * Keeps a cached set of village points of interest around a center, and picks aim points and
 * defender entities from it. refresh sets the center, point list and extent that randomPoint and
 * defenders both read, so it has to run first; before that the center is the origin and the extent
 * is zero. A repeated refresh within the interval with the same center returns at once, which
 * makes frequent calls cheap.
 */
package com.eltanor.artillery.battery;

import com.eltanor.artillery.config.ArtilleryConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The village a battery is besieging: its POI points (homes, meeting points, job sites) and the living defenders inside.
 * The points are rescanned only occasionally, or when the center moves.
 */
public final class VillageTargets {

	/**
	 * Game ticks before an unchanged center is rescanned; 600 ticks is 30 seconds at the standard
	 * 20 ticks per second.
	 */
	private static final long RESCAN_INTERVAL = 600;

	private final List<BlockPos> points = new ArrayList<>();
	private BlockPos center = BlockPos.ZERO;
	/**
	 * Radius of the random target disc and horizontal half-size of the defender search box, set by
	 * refresh.
	 */
	private double extent;
	private long scannedAt = Long.MIN_VALUE;

	public VillageTargets() { }

	public void refresh(ServerLevel level, BlockPos center) {
		long now = level.getGameTime();
		// The cache is reused only if both hold, so a new center forces a rescan even inside the
		// interval.
		if (now - this.scannedAt < RESCAN_INTERVAL && center.equals(this.center)) {
			return;
		}
		this.scannedAt = now;
		this.center = center;
		// Points from the previous scan are dropped so the list only ever holds the current
		// center's results.
		this.points.clear();

		// Matches homes, meeting points and job sites whether claimed or free, at any position
		// within the configured radius, which is floored at 16 blocks.
		level.getPoiManager()
			.findAll(
				holder -> holder.is(PoiTypes.HOME) || holder.is(PoiTypes.MEETING) || holder.is(PoiTypeTags.ACQUIRABLE_JOB_SITE),
				pos -> true,
				center,
				(int) Math.max(16.0, ArtilleryConfig.get().villageScanRadius),
				PoiManager.Occupancy.ANY
			)
			.forEach(poi -> this.points.add(poi.immutable()));

		// The extent reaches 8 blocks past the farthest point but never below targetRadius; e.g. a
		// farthest point 30 blocks away with targetRadius 20 gives 38, and no points gives 20.
		double maxDist = 0;
		for (BlockPos p : this.points) {
			maxDist = Math.max(maxDist, Math.sqrt(p.distSqr(center)));
		}
		this.extent = Math.max(ArtilleryConfig.get().targetRadius, maxDist + 8);
	}

	public double extent() {
		return this.extent;
	}

	public boolean hasPoints() {
		return !this.points.isEmpty();
	}

	/**
	 * A random target on the ground: mostly a POI spot with a little jitter, otherwise a uniform point in the disc around the center.
	 */
	public Vec3 randomPoint(ServerLevel level, RandomSource random) {
		// 80% of picks go to a stored point when any exist; with none, every pick comes from the
		// disc.
		if (!this.points.isEmpty() && random.nextFloat() < 0.8F) {
			BlockPos spot = this.points.get(random.nextInt(this.points.size()));
			// nextInt(5) - 2 gives an offset from -2 to +2 blocks on each axis.
			int x = spot.getX() + random.nextInt(5) - 2;
			int z = spot.getZ() + random.nextInt(5) - 2;
			// Height comes from the heightmap that ignores leaves, so the point lands on the
			// surface below any canopy.
			return new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
		}
		double angle = random.nextDouble() * Math.PI * 2;
		// The square root spreads points evenly over the disc area instead of bunching at the
		// center; e.g. half the samples fall within about 0.71 of the extent.
		double dist = Math.sqrt(random.nextDouble()) * this.extent;
		int x = this.center.getX() + (int) Math.round(Math.cos(angle) * dist);
		int z = this.center.getZ() + (int) Math.round(Math.sin(angle) * dist);
		return new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
	}

	/** Living defenders in range: iron golems, villagers, and survival players. */
	public List<LivingEntity> defenders(ServerLevel level) {
		// The box spans the extent horizontally but only 32 blocks above and below the center.
		AABB box = new AABB(this.center).inflate(this.extent, 32, this.extent);
		List<LivingEntity> out = new ArrayList<>();
		for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, box)) {
			// Creative and spectator players are left out; other players, golems and villagers
			// count.
			boolean attackable = (entity instanceof Player player && !player.isCreative() && !player.isSpectator()) || entity instanceof IronGolem || entity instanceof Villager;
			if (attackable && entity.isAlive()) {
				out.add(entity);
			}
		}
		return out;
	}

}
