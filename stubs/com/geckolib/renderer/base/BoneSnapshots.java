// Stand-in for GeckoLib's BoneSnapshots: a frame's bone snapshots by name.
package com.geckolib.renderer.base;

import java.util.Map;
import java.util.function.Consumer;

public class BoneSnapshots {
    private final Map<String, BoneSnapshot> snapshots;

    public BoneSnapshots(Map<String, BoneSnapshot> snapshots) { this.snapshots = snapshots; }

    public void ifPresent(String boneName, Consumer<BoneSnapshot> consumer) {
        BoneSnapshot snapshot = snapshots.get(boneName);
        if (snapshot != null) consumer.accept(snapshot);
    }
}
