// Stand-in for Minecraft's FluidState: water or nothing.
package net.minecraft.world.level.material;

public record FluidState(boolean isEmpty) {
    public static final FluidState EMPTY = new FluidState(true), WATER = new FluidState(false);
}
