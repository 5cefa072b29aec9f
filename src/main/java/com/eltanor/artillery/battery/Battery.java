package com.eltanor.artillery.battery;

import com.eltanor.artillery.PillagerArtillery;
import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.entity.ArtilleryCrewEntity;
import com.eltanor.artillery.entity.PillagerGunnerEntity;
import com.eltanor.artillery.entity.PillagerLookoutEntity;
import com.eltanor.artillery.mixin.RaidAccessor;
import com.eltanor.artillery.network.CinematicPayload;
import com.eltanor.musket.cannon.CannonAmmo;
import com.eltanor.musket.cannon.CannonEntity;
import com.eltanor.musket.cannon.CannonGeometry;
import com.eltanor.musket.cannon.FieldGunEntity;
import com.eltanor.musket.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** An artillery battery that sites itself outside a raided village, deploys its guns and crew, and fires a volley. */
public class Battery {

    public enum Kind { NAPOLEONIC, FINNISH, BOTH }

    private final ServerLevel level;
    private final Raid raid;
    private final Vec3 village;
    private Vec3 dir;
    private Vec3 perp;
    /** Candidate emplacements around the initial direction, scored once their chunks are loaded. */
    private final List<Candidate> candidates = new ArrayList<>();
    private Vec3 center;
    private boolean sited;
    private int waiting;

    private long start = -1; // game time at deployment, -1 before
    private final List<CannonEntity> cannons = new ArrayList<>();
    private final List<PillagerGunnerEntity> gunners = new ArrayList<>();
    private final List<PillagerLookoutEntity> lookouts = new ArrayList<>();
    private PillagerLookoutEntity hero;
    /** Ticks after deployment at which the cinematic ends; the battery lives at least until then. */
    private int cinematicEnd;
    // Timeline in ticks after deployment: the hero points at the village, the
    // order is given, the guns fire.
    private static final int T_POINT = 90, T_ORDER = 101, T_VOLLEY = 122;
    // Lookouts are released from their hold.
    private static final int T_RELEASE = 150;
    private static final int T_END = 230;
    /** Kind chosen at spawn. */
    private final Kind kind;

    /** The battery's kind for the level's difficulty, per config: Napoleonic
     * unless Finnish is enabled for that difficulty, then Finnish, or both
     * if configured. */
    public static Kind kindFor(ServerLevel level) {
        var c = ArtilleryConfig.get();
        boolean finn = switch (level.getDifficulty()) {
            case HARD -> c.finnishBatteryHard;
            case EASY, PEACEFUL -> c.finnishBatteryEasy;
            default -> c.finnishBatteryNormal;
        };
        if (!finn) return Kind.NAPOLEONIC;
        return c.finnishWithNapoleonic ? Kind.BOTH : Kind.FINNISH;
    }

    /** Distance from the village to the firing line, by kind. */
    private double distance() {
        var cfg = ArtilleryConfig.get();
        return kind == Kind.FINNISH ? cfg.finnishBatteryDistance : cfg.batteryDistance;
    }

    Battery(ServerLevel level, Raid raid, BlockPos spawnPos) {
        this(level, raid, spawnPos, kindFor(level));
    }

    Battery(ServerLevel level, Raid raid, BlockPos spawnPos, Kind kind) {
        this.kind = kind;
        this.level = level;
        this.raid = raid;
        this.village = Vec3.atBottomCenterOf(raid.getCenter());

        Vec3 toward = new Vec3(spawnPos.getX() + 0.5 - village.x, 0, spawnPos.getZ() + 0.5 - village.z);
        // Below two blocks of horizontal offset the spawn gives no usable bearing, so a random one
        // is drawn; normalising a near-zero vector would give no direction at all.
        if (toward.lengthSqr() < 4) { // same spot as the village: any way
            double a = level.getRandom().nextDouble() * Math.PI * 2;
            toward = new Vec3(Math.cos(a), 0, Math.sin(a));
        }
        this.dir = toward.normalize();
        // The vector at ninety degrees to dir in the horizontal plane; guns in a row are spread
        // along it.
        this.perp = new Vec3(-dir.z, 0, dir.x);
        this.center = village.add(dir.scale(distance()));

        var cfg = ArtilleryConfig.get();
        double base = Math.atan2(dir.z, dir.x);
        int limit = Math.max(0, cfg.siteSearchAngle);
        // The step is held at five degrees or more so that a zero or negative config value cannot
        // make this loop run forever. With a limit of 30 and a step of 15 there are five angles
        // and fifteen candidates.
        for (int off = -limit; off <= limit; off += Math.max(5, cfg.siteSearchStep)) {
            // Each angle is tried 25 blocks nearer the village, at the configured distance, and 20
            // blocks farther out.
            for (double dDist : new double[] { -25, 0, 20 }) {
                double angle = base + Math.toRadians(off);
                candidates.add(new Candidate(new Vec3(Math.cos(angle), 0, Math.sin(angle)), distance() + dDist, off, dDist));
            }
        }
    }

    private record Spot(Vec3 pos, boolean limbered) {}

    ServerLevel level() { return level; }

    /** @return true when the battery is finished and should be forgotten */
    boolean tick() {
        // Before deployment the battery first chooses a site and then waits for the gun chunks;
        // start stays -1 during both phases.
        if (start < 0) {
            if (raid.isStopped() || raid.isOver()) return true;
            waiting++;

            if (!sited) {
                // Periodically request the candidate chunks and wait until they
                // are loaded (or, after a while, at least some of them).
                if (waiting % 20 == 1) for (Candidate c : candidates)
                    for (Vec3 p : footprint(c))
                        level.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL,
                                ChunkPos.containing(BlockPos.containing(p)), 1);
                long seen = candidates.stream().filter(this::isLoaded).count();
                // All candidates must be loaded, or after 200 ticks at least one must be. If none
                // is loaded after 600 ticks, the battery gives up.
                if (seen != candidates.size() && !(waiting > 200 && seen > 0)) {
                    if (waiting > 600) {
                        PillagerArtillery.LOGGER.warn("No se pudo reconocer el terreno de la batería cerca de {}", center);
                        return true;
                    }
                    return false;
                }
                chooseSite();
                // Deployment waits on its own 600-tick timeout, so the time spent siting does not
                // count against it.
                waiting = 0; // fresh loading clock for the deployment chunks
                return false;
            }

            // The layout is computed again on each tick because it reads ground heights, which
            // stay NaN until the chunks have loaded.
            List<Spot> spots = layout();
            // Periodically request the deployment chunks.
            if (waiting % 20 == 1)
                for (Spot s : spots) level.getChunkSource().addTicketWithRadius(
                        TicketType.ENDER_PEARL, ChunkPos.containing(BlockPos.containing(s.pos())), 3);
            // Entity-ticking is a stronger condition than loaded. Spawning before it is reached
            // could leave the guns and crew frozen.
            boolean ready = spots.stream().allMatch(s ->
                    level.isPositionEntityTicking(BlockPos.containing(s.pos())));
            // Deploy only once every gun position is entity-ticking.
            if (!ready) {
                if (waiting > 600) {
                    PillagerArtillery.LOGGER.warn("No se pudieron cargar los chunks de la batería en {}", center);
                    return true;
                }
                return false;
            }
            deploy(spots);
            start = level.getGameTime();
            return false;
        }
        // The timeline below tests exact tick equality, so each event fires once, provided tick
        // runs every game tick.
        long t = level.getGameTime() - start;

        // Keep the guns' chunks loaded, renewing the tickets every second.
        if (t % 20 == 0) for (var c : cannons)
            level.getChunkSource().addTicketWithRadius(TicketType.ENDER_PEARL,
                    ChunkPos.containing(c.blockPosition()), 3);

        if (t == T_POINT) {
            if (hero != null && hero.isAlive()) hero.pointAtVillage();
        }
        if (t == T_ORDER) {
            // The hero shouts the order; the other lookouts play their order animation.
            if (hero != null && hero.isAlive())
                level.playSound(null, hero.getX(), hero.getEyeY(), hero.getZ(),
                        SoundEvents.PILLAGER_CELEBRATE, SoundSource.HOSTILE, 6f, 0.95f);
            for (var lk : lookouts) if (lk != hero && lk.isAlive()) lk.play("order");
        }
        if (t == T_VOLLEY) for (PillagerGunnerEntity g : gunners)
            if (g.isAlive()) g.cannon().ifPresent(g::volley);
        if (t == T_RELEASE) {
            // Passing 0 releases every lookout, including any whose 150-tick hold is still
            // running.
            for (PillagerLookoutEntity lk : lookouts) lk.holdUntil(0);
        }
        // The battery lasts until the later of T_END and the end of the cinematic; cinematicEnd
        // stays 0 when no cinematic was sent.
        return t > Math.max(T_END, cinematicEnd);
    }

    /** Half-width of the firing line in blocks, at least 6; for both kinds the
     * wider of the cannon row and the field gun row. */
    private double rowHalf() {
        var cfg = ArtilleryConfig.get();
        // The napo figure includes an extra half spacing so it covers the stagger of odd rows.
        // Four cannons at spacing 4 give 1.5*4+2 = 8.
        double napo = (Math.max(1, cfg.cannonsPerRow) - 1) / 2.0 * cfg.cannonSpacing + cfg.cannonSpacing / 2.0;
        double finn = (Math.max(1, cfg.fieldGunsPerRow) - 1) / 2.0 * cfg.fieldGunSpacing;
        // The 6-block floor stops the footprint from shrinking to a point when a single gun is
        // used.
        return Math.max(6.0, kind == Kind.NAPOLEONIC ? napo : kind == Kind.FINNISH ? finn : Math.max(napo, finn));
    }

    /** A candidate emplacement: direction and distance from the village, plus
     * its angle and distance offsets from the initial one. */
    private record Candidate(Vec3 dir, double dist, int angleOff, double distOff) {
        Vec3 perp() { return new Vec3(-dir.z, 0, dir.x); }
    }

    /**
     * Sample points of an emplacement: seven along the firing line, three six
     * blocks ahead of it, and last one fourteen blocks behind.
     */
    private List<Vec3> footprint(Candidate candidate) {
        // The footprint's last cell is the one behind the line; score treats that final element as
        // the point to the rear.
        Vec3 mid = village.add(candidate.dir().scale(candidate.dist()));
        Vec3 lateral = candidate.perp();
        double half = rowHalf();
        List<Vec3> cells = new ArrayList<>();
        for (int i = -3; i <= 3; i++)
            cells.add(mid.add(lateral.scale(half * i / 3.0)));
        for (int i = -1; i <= 1; i++)
            cells.add(mid.add(candidate.dir().scale(6.0)).add(lateral.scale(half * i / 1.5)));
        cells.add(mid.subtract(candidate.dir().scale(14.0)));
        return cells;
    }

    /** Whether every chunk of the candidate's footprint is already loaded. */
    private boolean isLoaded(Candidate candidate) {
        for (Vec3 p : footprint(candidate))
            if (chunkAt(p.x, p.z) == null) return false;
        return true;
    }

    private LevelChunk chunkAt(double x, double z) {
        // The coordinates are floored before the shift so that negative values fall into the
        // correct chunk. A cast alone would put -0.5 in chunk 0.
        return level.getChunkSource().getChunkNow((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
    }

    /**
     * Read the ground from the loaded chunk's height map (surface + 1).
     * @return the ground level, or NaN if the chunk is not loaded
     */
    private double groundAt(double x, double z) {
        var chunk = chunkAt(x, z);
        if (chunk == null) return Double.NaN;
        // The plus one makes this the first free block above the surface, the level where an
        // entity stands.
        return chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)) + 1;
    }

    /** Pick the best-scoring loaded candidate. */
    private void chooseSite() {
        sited = true;
        Candidate best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (var c : candidates) {
            if (!isLoaded(c)) continue;
            double s = score(c);
            if (s > bestScore) { bestScore = s; best = c; }
        }
        // When no candidate is loaded, the battery keeps the spawn-facing direction and still
        // continues to deployment.
        if (best == null) return; // the initial direction and centre stay
        this.dir = best.dir();
        this.perp = best.perp();
        this.center = village.add(dir.scale(best.dist()));
        PillagerArtillery.LOGGER.info("Emplazamiento de la batería: {} (desvío {}°, {} bloques, puntuación {})",
                BlockPos.containing(center), best.angleOff(), (int) best.dist(), String.format("%.1f", bestScore));
    }

    /** Emplacement score: height above the village and above the ground behind,
     * line of sight, minus unevenness, water, overhead cover and offsets.
     * Higher is better. */
    private double score(Candidate candidate) {
        List<Vec3> cells = footprint(candidate);
        Vec3 rear = cells.get(cells.size() - 1);
        List<Vec3> line = cells.subList(0, cells.size() - 1);
        double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        int water = 0, blocked = 0;
        for (Vec3 p : line) {
            double g = groundAt(p.x, p.z);
            // Any unloaded cell on the line rejects the candidate completely.
            if (Double.isNaN(g)) return Double.NEGATIVE_INFINITY;
            sum += g;
            min = Math.min(min, g);
            max = Math.max(max, g);
            var chunk = chunkAt(p.x, p.z);
            BlockPos feet = BlockPos.containing(p.x, g - 1, p.z);
            // The cell counts as wet when water or another fluid sits in the surface block or in
            // the block above it.
            if (!chunk.getFluidState(feet).isEmpty() || !chunk.getFluidState(feet.above()).isEmpty()) water++;
            // Something (such as leaves) more than two blocks above the ground.
            int floor = chunk.getHeight(Heightmap.Types.MOTION_BLOCKING, feet.getX(), feet.getZ()) + 1;
            // MOTION_BLOCKING includes leaves and the other heightmap does not, so a gap of more
            // than two blocks means a canopy overhead.
            if (floor > g + 2) blocked++;
        }
        double mean = sum / line.size();
        // Height is clamped so that one extreme cliff cannot outweigh all the other terms.
        double height = Mth.clamp(mean - village.y, -12, 40);
        double down = groundAt(rear.x, rear.z);
        // A positive value means the line stands higher than the ground 14 blocks behind it. An
        // unloaded rear point gives a neutral 0.
        double advance = Double.isNaN(down) ? 0 : Mth.clamp(mean - down, -6, 10);
        double sight = lineOfSight(village.add(candidate.dir().scale(candidate.dist())), mean) * 30;
        double bumpy = (max - min) * 2.0;
        // Each wet cell costs 40, which is more than a full line of sight is worth at 30, so dry
        // sites almost always win.
        return height * 1.6 + advance * 1.4 + sight - bumpy - water * 40 - blocked * 3
                - Math.abs(candidate.angleOff()) * 0.12 - Math.abs(candidate.distOff()) * 0.08;
    }

    /** Fraction of the loaded sample points between the emplacement and the
     * village where the ground is below the sight line; 0.5 if none is loaded. */
    private double lineOfSight(Vec3 from, double eyeHeight) {
        // The sight line runs from 2.5 blocks above the battery's mean ground to 3 blocks above
        // the village centre.
        Vec3 a = new Vec3(from.x, eyeHeight + 2.5, from.z);
        Vec3 b = village.add(0, 3, 0);
        int samples = Math.max(1, (int) (Math.hypot(b.x - a.x, b.z - a.z) / 4));
        int known = 0, clear = 0;
        // Two samples are skipped at each end so that the ground at the guns and at the village
        // does not count as an obstruction. Under five samples the loop does not run, and the
        // result is 0.5.
        for (int i = 2; i < samples - 2; i++) {
            double f = i / (double) samples;
            double x = a.x + (b.x - a.x) * f, z = a.z + (b.z - a.z) * f, y = a.y + (b.y - a.y) * f;
            double g = groundAt(x, z);
            if (Double.isNaN(g)) continue;
            known++;
            if (g <= y) clear++;
        }
        return known == 0 ? 0.5 : clear / (double) known;
    }

    /**
     * Gun positions on the ground: staggered cannon rows (row count by
     * difficulty) and/or a row of field guns.
     */
    private List<Spot> layout() {
        var cfg = ArtilleryConfig.get();
        List<Spot> out = new ArrayList<>();

        int napoRows = 0;
        if (kind != Kind.FINNISH) {
            // Rows by difficulty, at least one.
            napoRows = Math.max(1, switch (level.getDifficulty()) {
                case HARD -> cfg.rowsHard;
                case EASY, PEACEFUL -> cfg.rowsEasy;
                default -> cfg.rowsNormal;
            });
            int perRow = Math.max(1, cfg.cannonsPerRow);
            for (int r = 0; r < napoRows; r++)
                for (int i = 0; i < perRow; i++) {
                    // Odd rows are shifted by half a spacing, and each row stands 8 blocks farther
                    // from the village than the one before.
                    double lat = (i - (perRow - 1) / 2.0) * cfg.cannonSpacing
                            + (r % 2) * cfg.cannonSpacing / 2.0; // quincunx: staggered rows
                    out.add(new Spot(ground(center.add(dir.scale(r * 8.0)).add(perp.scale(lat))), false));
                }
        }

        // Field guns: on the firing line when the battery is only Finnish,
        // otherwise offset from the last cannon row.
        if (kind != Kind.NAPOLEONIC) {
            int guns = Math.max(1, cfg.fieldGunsPerRow);
            // With two cannon rows and an offset of 6, the field guns sit 8+6 = 14 blocks behind
            // the first row.
            double depth = napoRows == 0 ? 0.0 : (napoRows - 1) * 8.0 + cfg.fieldGunRowOffset;
            for (int i = 0; i < guns; i++) {
                double lat = (i - (guns - 1) / 2.0) * cfg.fieldGunSpacing;
                out.add(new Spot(ground(center.add(dir.scale(depth)).add(perp.scale(lat))), true));
            }
        }
        return out;
    }

    private Vec3 ground(Vec3 flat) {
        double g = groundAt(flat.x, flat.z);
        // When the chunk is not loaded, the flat point is used as it is; tick waits for
        // entity-ticking chunks before deploying.
        return Double.isNaN(g) ? flat : new Vec3(flat.x, g, flat.z);
    }

    /**
     * Step back from a flooded position towards the village, four blocks at a
     * time and at most eight times, until dry ground.
     */
    private Vec3 dryGround(Vec3 p) {
        for (int i = 0; i < 8; i++) {
            // The check is made half a block below p, the block the gun would rest on, and in the
            // block above that.
            BlockPos feet = BlockPos.containing(p.x, p.y - 0.5, p.z);
            if (level.getFluidState(feet).isEmpty() && level.getFluidState(feet.above()).isEmpty())
                return p;
            // Stepping backward along dir moves the position toward the village, because dir
            // points away from it.
            p = p.subtract(dir.scale(4.0));
            p = new Vec3(p.x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (int) Math.floor(p.x), (int) Math.floor(p.z)), p.z);
        }
        return p;
    }

    private void deploy(List<Spot> spots) {
        BlockPos target = raid.getCenter();
        long gameTime = level.getGameTime();
        // The crew join the raid as part of the wave count at this moment.
        int waveForAttribution = raid.getGroupsSpawned();
        // Health added to the raid's total by this battery's crew.
        float addedHealth = 0f;

        // Target points in the village, sampled once.
        var targets = new VillageTargets();
        targets.refresh(level, target);

        for (Spot spot : spots) {
            Vec3 at = dryGround(spot.pos);
            // Field gun for Finnish spots, cannon otherwise.
            CannonEntity gun = spot.limbered()
                    ? new FieldGunEntity(ModEntities.FIELD_GUN_K13, level)
                    : new CannonEntity(ModEntities.CANNON, level);
            float face = Ballistics.yawTowards(at, village);
            gun.snapTo(at.x, at.y, at.z, face, 0);
            level.addFreshEntity(gun);
            if (gun instanceof FieldGunEntity k) {
                k.markJustPlaced();
                // Index 0 of the preference array is treated as the first choice.
                gun.setLoaded(gun.ammoPreference()[0]);          // loaded with its preferred ammo
            } else {
                // 35% chance of a shell, otherwise round shot.
                gun.setLoaded(level.getRandom().nextFloat() < 0.35f
                        ? CannonAmmo.SHELL
                        : CannonAmmo.ROUND_SHOT);
            }
            // Aim decided once at deployment, at a random point in the village.
            Vec3 aimPoint = targets.randomPoint(level, level.getRandom());
            var aim = Ballistics.solveClear(gun, aimPoint);
            gun.setYRot(aim.yaw());
            gun.setElevation(aim.elevation());
            gun.setAimTarget(aim.yaw(), aim.elevation());
            cannons.add(gun);

            // Crew stations relative to the gun's facing.
            Vec3 fwd = CannonGeometry.forward(face);
            // Side is fwd turned ninety degrees. The gunner stands at +side and the lookout at
            // -side, so they end up on opposite sides of the gun.
            Vec3 side = new Vec3(fwd.z, 0, -fwd.x);
            // Finnish crew for field guns, Napoleonic otherwise.
            PillagerGunnerEntity g = (spot.limbered() ? PillagerArtillery.FINNISH_GUNNER
                    : PillagerArtillery.GUNNER).create(level, EntitySpawnReason.EVENT);
            PillagerLookoutEntity l = (spot.limbered() ? PillagerArtillery.FINNISH_LOOKOUT
                    : PillagerArtillery.LOOKOUT).create(level, EntitySpawnReason.EVENT);
            // When creation fails, the gun stays in place but has no crew; gunners and lookouts
            // then lose their index alignment with cannons.
            if (g == null || l == null) continue;
            g.setInitialTarget(aimPoint); // the gunner sights the point this shot must reach
            // Gunner behind and to one side of the gun, held for 400 ticks;
            // lookout on the other side, held for 150 ticks.
            spawnCrew(g, gun, target, at.subtract(fwd.scale(1.2)).add(side.scale(1.3)),
                    face, waveForAttribution, gameTime + 400);
            spawnCrew(l, gun, target, at.add(side.scale(-2.3)).add(fwd.scale(0.3)),
                    face, waveForAttribution, gameTime + T_RELEASE);
            gunners.add(g);
            lookouts.add(l);
            addedHealth += g.getMaxHealth() + l.getMaxHealth();
        }
        // The hero: the lookout at the middle of the first row.
        if (!lookouts.isEmpty()) {
            int perRow = kind == Kind.FINNISH
                    ? ArtilleryConfig.get().fieldGunsPerRow : ArtilleryConfig.get().cannonsPerRow;
            // Index perRow/2 is the middle gun of the first row, clamped when fewer lookouts were
            // created. With five per row, that is index 2.
            hero = lookouts.get(Math.min(lookouts.size() - 1, Math.max(0, perRow) / 2));
        }

        // Add the crew's health to the raid's total health for the boss bar.
        RaidAccessor bar = (RaidAccessor) raid;
        bar.napoleonicArtillery$setTotalHealth(bar.napoleonicArtillery$getTotalHealth() + addedHealth);
        raid.updateBossbar(); // refresh the boss bar now
        PillagerArtillery.LOGGER.info("Batería de {} cañones desplegada en {} (aldea en {}, {} blancos en la aldea)",
                cannons.size(), BlockPos.containing(center), target, targets.hasPoints() ? "con" : "sin");

        // Send the cinematic to players near the village.
        if (ArtilleryConfig.get().cinematic && hero != null) {
            Vec3 battery = Vec3.ZERO;
            for (var g : cannons) battery = battery.add(g.position());
            // This is the mean of all gun positions. The block runs only when a hero exists, which
            // means at least one gun was placed.
            battery = battery.scale(1.0 / cannons.size());
            // Trajectory of the shot from the hero's gun, simulated for the cinematic.
            CannonEntity shellGun = hero.cannon().orElse(cannons.get(0));
            float yaw = shellGun.getYRot(), elevation = shellGun.getElevation();
            Vec3 muzzle = shellGun.geometry().muzzle(shellGun.position(), yaw, elevation);
            Vec3 velocity = CannonGeometry.barrelDir(yaw, elevation).scale(shellGun.muzzleVelocity());
            var flight = CannonGeometry.simulate(
                    level, muzzle, velocity, shellGun.projectileGravity(), 400, null);
            // Impact is timed as the order tick plus a 28-tick delay plus the gun's fuse, and the
            // fuse is counted as at least one tick.
            int impactTick = T_ORDER + 28 + Math.max(1, shellGun.fuseTicks());
            int airTicks = Math.max(8, flight.ticks() + 1);
            cinematicEnd = impactTick + airTicks + 80;
            var pkt = new CinematicPayload(
                    village, battery, perp, hero.position(), hero.getId(), kind == Kind.FINNISH, rowHalf(),
                    shellGun.position(), muzzle, velocity, shellGun.projectileGravity(),
                    impactTick, airTicks);
            double radius = ArtilleryConfig.get().cinematicRadius;
            // The radius is squared so it can be compared with distanceToSqr without taking a
            // square root.
            radius *= radius;
            for (var player : level.players())
                // Only to clients that can receive the payload.
                if (player.position().distanceToSqr(village) < radius
                        && ServerPlayNetworking.canSend(player, CinematicPayload.TYPE))
                    ServerPlayNetworking.send(player, pkt);
        }
    }

    /**
     * Spawn a crew member at its station on the ground, assigned to its gun and
     * held until the given tick, and join it to the raid.
     */
    private void spawnCrew(Raider e, CannonEntity gun, BlockPos target, Vec3 stand,
                           float yaw, int wave, long releaseTick) {
        ((ArtilleryCrewEntity) e).assign(gun, target);
        ((ArtilleryCrewEntity) e).holdUntil(releaseTick);
        int x = (int) Math.floor(stand.x), z = (int) Math.floor(stand.z);
        // The height is read from the world at spawn time, so crew stand on the surface even when
        // their station lies off the gun's own ground.
        double below = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        e.snapTo(stand.x, below, stand.z, yaw, 0);
        e.setYHeadRot(yaw);
        e.setYBodyRot(yaw);
        // The crew member joins the raid before finalizeSpawn and before being added to the world.
        raid.joinRaid(level, wave, e, null, false);
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(e.blockPosition()), EntitySpawnReason.EVENT, null);
        level.addFreshEntity(e);
    }

}
