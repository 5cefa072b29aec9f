// Stand-in for Minecraft's ServerChunkCache: chunks load around each player within a view distance, and by tickets;
// a ticket of radius r loads chunks within r from the next tick and makes those within r-2 entity-ticking.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    /** Players load chunks within this many chunks and tick entities within two less. */
    public static int VIEW_DISTANCE = 8;

    private record Ticket(TicketType type, int radius, long activeFrom, long lastAdded) {}

    private final ServerLevel level;
    private final Map<ChunkPos, Ticket> tickets = new HashMap<>();
    /** A stalled server: while set, tickets load nothing (only a test sets it). */
    public boolean stalled;

    ServerChunkCache(ServerLevel level) { this.level = level; }

    public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
        long now = level.getGameTime();
        Ticket old = tickets.get(pos);
        long from = old != null && old.activeFrom() <= now ? old.activeFrom() : now + 1;
        // One ticket per chunk with the larger radius; the game keeps every ticket separately.
        tickets.put(pos, new Ticket(type, Math.max(radius, old == null ? 0 : old.radius()), from, now));
    }

    /** Drops tickets that lapsed: not renewed within their type's timeout. */
    void tick() {
        long now = level.getGameTime();
        tickets.values().removeIf(t -> t.type().timeout() > 0 && now - t.lastAdded() > t.type().timeout());
    }

    /** How many levels inside the loaded area a chunk is: 0 at the edge, negative outside. */
    int depth(int cx, int cz) {
        int best = Integer.MIN_VALUE;
        long now = level.getGameTime();
        for (Player p : level.players())
            best = Math.max(best, VIEW_DISTANCE - Math.max(Math.abs((p.blockPosition().getX() >> 4) - cx), Math.abs((p.blockPosition().getZ() >> 4) - cz)));
        for (var e : tickets.entrySet())
            if (!stalled && e.getValue().activeFrom() <= now)
                best = Math.max(best, e.getValue().radius() - Math.max(Math.abs(e.getKey().x() - cx), Math.abs(e.getKey().z() - cz)));
        return best;
    }

    public LevelChunk getChunkNow(int cx, int cz) { return depth(cx, cz) >= 0 ? new LevelChunk(level) : null; }
}
