// Stand-in for GeckoLib's AnimatableManager: an animatable's controllers by name, in registration order.
package com.geckolib.animatable.manager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animation.AnimationController;
import net.minecraft.world.entity.Entity;

public class AnimatableManager {
    private final Entity entity;
    private final Map<String, AnimationController<?>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoEntity animatable) {
        entity = (Entity) animatable;
        animatable.registerControllers(new ControllerRegistrar(controllers));
    }

    public record ControllerRegistrar(Map<String, AnimationController<?>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... added) {
            for (AnimationController<?> c : added) controllers.put(c.getName(), c);
            return this;
        }
    }

    public void triggerAnimation(String controllerName, String animName) {
        AnimationController<?> c = controllers.get(controllerName);
        if (c != null) c.tryTriggerAnimation(animName, entity.tickCount);
    }

    /** One frame: runs every controller; returns controller name -> animation playing (null if none). */
    public Map<String, String> process(Function<String, AnimationController.Clip> clips) {
        Map<String, String> playing = new LinkedHashMap<>();
        controllers.forEach((name, c) -> playing.put(name, c.process(entity, clips)));
        return playing;
    }
}
