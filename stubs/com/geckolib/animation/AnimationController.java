// Stand-in for GeckoLib's AnimationController: a state handler run each frame, and triggerable animations.
package com.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import net.minecraft.world.entity.Entity;

public class AnimationController<A> {
    public interface AnimationStateHandler<A> { PlayState handle(AnimationTest<A> test); }

    /** An animation from the animation file: length in seconds, and whether it loops. */
    public record Clip(double length, boolean loop) {}

    private final String name;
    private final AnimationStateHandler<A> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation current, triggered;
    private int startTick;

    /**
     * transitionTicks is ignored in this stub; GeckoLib blends into a new animation over that many
     * ticks.
     */
    public AnimationController(String name, int transitionTicks, AnimationStateHandler<A> handler) { this.name = name; this.handler = handler; }
    public String getName() { return name; }

    public AnimationController<A> triggerableAnim(String animName, RawAnimation animation) {
        triggerable.put(animName, animation);
        return this;
    }

    /** Unknown names are ignored. */
    public void tryTriggerAnimation(String animName, int tick) {
        if (!triggerable.containsKey(animName)) return;
        triggered = triggerable.get(animName);
        startTick = tick;
    }

    /** Sets the animation; a different one starts over. */
    public void setAnimation(RawAnimation animation, int tick) {
        if (!animation.equals(current)) startTick = tick;
        current = animation;
    }

    /** One frame: a triggered animation until it ends, else the state handler. Returns the animation playing, or null. */
    public String process(Entity entity, Function<String, Clip> clips) {
        if (triggered != null) {
            String playing = triggered.at(entity.tickCount - startTick, clips);
            if (playing != null) return playing;
            triggered = current = null;
        }
        if (handler.handle(new AnimationTest<>(this, entity)) == PlayState.STOP || current == null) {
            current = null;
            return null;
        }
        return current.at(entity.tickCount - startTick, clips);
    }
}
