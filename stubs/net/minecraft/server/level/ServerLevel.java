// Stand-in for Minecraft's ServerLevel: entities ticking in entity-ticking chunks, despawning, chunk tickets, POIs and raids.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final PoiManager poiManager = new PoiManager();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Raid> raids = new ArrayList<>();

    public ServerLevel(long seed) { super(false, seed); }

    public ServerChunkCache getChunkSource() { return chunkSource; }
    public PoiManager getPoiManager() { return poiManager; }
    @Override public List<ServerPlayer> players() { return players; }
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(difficulty); }

    public boolean isPositionEntityTicking(BlockPos pos) { return chunkSource.depth(pos.getX() >> 4, pos.getZ() >> 4) >= 2; }

    /**
     * Always true and always adds; Minecraft's returns false for an entity whose UUID is already
     * in the level.
     */
    public boolean addFreshEntity(Entity e) {
        entities.put(e.getId(), e);
        if (e instanceof ServerPlayer p) players.add(p);
        return true;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities.values()) if (e.getUUID().equals(uuid)) return e;
        return null;
    }

    public Raid startRaid(BlockPos center) {
        Raid raid = new Raid(this, center);
        raids.add(raid);
        return raid;
    }

    public Raid getRaid(int id) {
        for (Raid r : raids) if (r.getId() == id) return r;
        return null;
    }

    public Raid getRaidAt(BlockPos pos) {
        for (Raid r : raids) if (r.getCenter().distSqr(pos) < 96 * 96) return r;
        return null;
    }

    /** One game tick of the level: tickets, entities in entity-ticking chunks, despawning, raids. */
    public void tick() {
        gameTime++;
        chunkSource.tick();
        for (Entity e : entities()) {
            if (!e.isRemoved() && !(e instanceof Player) && isPositionEntityTicking(e.blockPosition())) e.tick();
            // Only the far rule: unlike Minecraft there is no random despawn past 32 blocks and no
            // peaceful despawn, and removeWhenFarAway gets 128, not the squared distance.
            if (e instanceof Mob m && !m.isPersistenceRequired() && farFromPlayers(m) && m.removeWhenFarAway(128)) m.discard();
            if (e.isRemoved()) { entities.remove(e.getId()); players.remove(e); }
        }
        for (Raid r : new ArrayList<>(raids)) {
            r.tick(this);
            if (r.isOver() || r.isStopped()) raids.remove(r);
        }
    }

    /** With no player in the level nothing is far from one, so nothing despawns. */
    private boolean farFromPlayers(Entity e) {
        if (players.isEmpty()) return false;
        for (Player p : players) if (p.distanceToSqr(e) < 128 * 128) return false;
        return true;
    }
}
