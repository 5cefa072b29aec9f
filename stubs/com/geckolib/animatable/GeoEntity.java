// Stand-in for GeckoLib's GeoEntity: an entity with animation controllers; triggers reach its client copy.
package com.geckolib.animatable;

import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public interface GeoEntity {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);
    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Triggers a controller's triggerable animation on this entity's client copy (this entity, if it is one). */
    default void triggerAnim(String controllerName, String animName) {
        Entity self = (Entity) this;
        Object target = self;
        // Reaches the client copy directly; GeckoLib sends a packet instead.
        if (!self.level().isClientSide()) {
            Minecraft mc = Minecraft.getInstance();
            target = mc == null || mc.level == null ? null : mc.level.getEntity(self.getId());
        }
        if (target instanceof GeoEntity geo) {
            Level.EVENTS.accept("[anim] " + target + " " + controllerName + ": " + animName);
            geo.getAnimatableInstanceCache().getManager().triggerAnimation(controllerName, animName);
        }
    }
}
