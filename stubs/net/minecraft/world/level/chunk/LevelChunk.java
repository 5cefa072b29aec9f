// Stand-in for Minecraft's LevelChunk: a loaded chunk reading the level's terrain columns.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

public class LevelChunk {
    private final Level level;

    public LevelChunk(Level level) { this.level = level; }

    /** The top block's Y: one less than {@link Level#getHeight}. */
    public int getHeight(Heightmap.Types type, int x, int z) { return level.getHeight(type, x, z) - 1; }

    public FluidState getFluidState(BlockPos pos) { return level.getFluidState(pos); }
}
