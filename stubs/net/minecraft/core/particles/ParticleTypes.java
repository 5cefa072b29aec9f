// Stand-in for Minecraft's ParticleTypes: a particle is named by its id.
package net.minecraft.core.particles;

/**
 * A particle is a plain string id here; in the game it is a particle type.
 */
public final class ParticleTypes {
    public static final String SMOKE = "smoke";

    private ParticleTypes() {}
}
