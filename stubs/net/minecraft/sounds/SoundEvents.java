// Stand-in for Minecraft's SoundEvents: the sounds the mod and the host play.
package net.minecraft.sounds;

/**
 * Holds only seven sounds, unlike Minecraft's SoundEvents, which declares every vanilla sound.
 */
public final class SoundEvents {
    public static final SoundEvent PILLAGER_CELEBRATE = new SoundEvent("entity.pillager.celebrate");
    public static final SoundEvent PILLAGER_AMBIENT = new SoundEvent("entity.pillager.ambient");
    public static final SoundEvent PILLAGER_HURT = new SoundEvent("entity.pillager.hurt");
    public static final SoundEvent PILLAGER_DEATH = new SoundEvent("entity.pillager.death");
    public static final SoundEvent GENERIC_HURT = new SoundEvent("entity.generic.hurt");
    public static final SoundEvent GENERIC_DEATH = new SoundEvent("entity.generic.death");
    public static final SoundEvent GENERIC_EXPLODE = new SoundEvent("entity.generic.explode");

    private SoundEvents() {}
}
