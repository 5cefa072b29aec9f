// Stand-in for the cannon mod's FieldGunEntity: the breech-loaded K13 field gun, lighter and quicker than the cannon.
package com.eltanor.musket.cannon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FieldGunEntity extends CannonEntity {
    public FieldGunEntity(EntityType<? extends FieldGunEntity> type, Level level) { super(type, level); }

    /** A battery marks a gun it has just placed; nothing in this stand-in depends on it. */
    public void markJustPlaced() {}

    @Override public CannonGeometry geometry() { return CannonGeometry.FIELD_GUN; }
    @Override public double muzzleVelocity() { return 3.5; }
    @Override public double projectileGravity() { return 0.056; }
    @Override public float minElevation() { return -6f; }
    @Override public float maxElevation() { return 40f; }
    @Override public CannonAmmo[] ammoPreference() { return new CannonAmmo[] { CannonAmmo.SHELL, CannonAmmo.ROUND_SHOT }; }
    @Override protected int loadTicks() { return 30; }
    @Override protected float layRate() { return 4f; }
    @Override protected double recoil() { return 0.3; }
}
