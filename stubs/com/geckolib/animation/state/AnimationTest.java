// Stand-in for GeckoLib's AnimationTest: what a controller's state handler sees each frame.
package com.geckolib.animation.state;

import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import net.minecraft.world.entity.Entity;

public class AnimationTest<A> {
    private final AnimationController<A> controller;
    private final Entity entity;

    public AnimationTest(AnimationController<A> controller, Entity entity) { this.controller = controller; this.entity = entity; }

    /** Moved since its last tick. */
    public boolean isMoving() { return entity.getX() != entity.xo || entity.getZ() != entity.zo; }

    public PlayState setAndContinue(RawAnimation animation) {
        controller.setAnimation(animation, entity.tickCount);
        return PlayState.CONTINUE;
    }
}
