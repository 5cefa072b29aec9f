// Stand-in for GeckoLib's RawAnimation: a sequence of named animation stages.
package com.geckolib.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class RawAnimation {
    /** loop null: as the animation file says. */
    private record Stage(String name, Boolean loop) {}

    private final List<Stage> stages = new ArrayList<>();
    public static RawAnimation begin() { return new RawAnimation(); }
    public RawAnimation thenPlay(String name) { stages.add(new Stage(name, null)); return this; }
    public RawAnimation thenLoop(String name) { stages.add(new Stage(name, true)); return this; }
    @Override public boolean equals(Object o) { return o instanceof RawAnimation r && r.stages.equals(stages); }
    @Override public int hashCode() { return stages.hashCode(); }

    /** The stage playing {@code ticks} after the start, or null once every stage has played. */
    String at(int ticks, Function<String, AnimationController.Clip> clips) {
        double t = ticks / 20.0;
        for (Stage s : stages) {
            AnimationController.Clip clip = clips.apply(s.name());
            if ((s.loop() != null ? s.loop() : clip.loop()) || t < clip.length()) return s.name();
            t -= clip.length();
        }
        return null;
    }
}
