// Stand-in for Minecraft's Level: game time, a seeded random, difficulty, terrain columns and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    /** Where the host's events (sounds, particles, shots) are printed; a test may collect them. */
    public static Consumer<String> EVENTS = System.out::println;

    /** A terrain column: first free Y over the ground, water surface and leaves top (free Y, 0 = none). */
    public record Column(int ground, int water, int leaves) {}

    private final boolean clientSide;
    protected long gameTime;
    protected final RandomSource random;
    protected Difficulty difficulty = Difficulty.NORMAL;
    public Map<Long, Column> terrain = new HashMap<>();
    protected int defaultGround = 64;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();

    protected Level(boolean clientSide, long seed) {
        this.clientSide = clientSide;
        this.random = RandomSource.create(seed);
    }

    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public RandomSource getRandom() { return random; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }

    public void setColumn(int x, int z, int ground, int water, int leaves) { terrain.put(key(x, z), new Column(ground, water, leaves)); }

    public Column column(int x, int z) { return terrain.getOrDefault(key(x, z), new Column(defaultGround, 0, 0)); }

    /** The first free Y of the column; leaves count for MOTION_BLOCKING only, water for both. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        Column c = column(x, z);
        int h = Math.max(c.ground(), c.water());
        return type == Heightmap.Types.MOTION_BLOCKING ? Math.max(h, c.leaves()) : h;
    }

    public FluidState getFluidState(BlockPos pos) {
        Column c = column(pos.getX(), pos.getZ());
        return pos.getY() >= c.ground() && pos.getY() < c.water() ? FluidState.WATER : FluidState.EMPTY;
    }

    /**
     * Only prints the event and never reads except or pitch, unlike Minecraft's server level,
     * which sends the sound to nearby players other than except.
     */
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        EVENTS.accept(String.format("[sound] %s at (%.1f, %.1f, %.1f) volume %.1f", sound.name(), x, y, z, volume));
    }

    public void addParticle(String particle, double x, double y, double z, double dx, double dy, double dz) {
        EVENTS.accept(String.format("[particle] %s at (%.2f, %.2f, %.2f)", particle, x, y, z));
    }

    public Entity getEntity(int id) { return entities.get(id); }
    public List<Entity> entities() { return new ArrayList<>(entities.values()); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e)))
                out.add(type.cast(e));
        return out;
    }

    public abstract List<? extends Player> players();
}
