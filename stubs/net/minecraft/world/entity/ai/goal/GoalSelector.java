// Stand-in for Minecraft's GoalSelector: runs goals by priority; a running goal holding a flag blocks
// lower-priority goals that want it and is stopped by a higher-priority one that starts.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private static final class Wrapped { final int priority; final Goal goal; boolean running; Wrapped(int p, Goal g) { priority = p; goal = g; } }

    private final List<Wrapped> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public void tick() {
        for (Wrapped w : goals)
            if (w.running && !w.goal.canContinueToUse()) { w.running = false; w.goal.stop(); }
        for (Wrapped w : goals) {
            if (w.running || !free(w) || !w.goal.canUse()) continue;
            for (Wrapped other : goals)
                if (other.running && other.priority > w.priority && shares(other, w)) { other.running = false; other.goal.stop(); }
            w.running = true;
            w.goal.start();
        }
        // Every running goal ticks on each call and requiresUpdateEveryTick is never read, unlike
        // Minecraft, where goals that don't need it tick every other tick.
        for (Wrapped w : goals) if (w.running) w.goal.tick();
    }

    private boolean free(Wrapped w) {
        for (Wrapped other : goals) if (other.running && other.priority <= w.priority && shares(other, w)) return false;
        return true;
    }

    private static boolean shares(Wrapped a, Wrapped b) {
        for (Goal.Flag f : a.goal.getFlags()) if (b.goal.getFlags().contains(f)) return true;
        return false;
    }
}
