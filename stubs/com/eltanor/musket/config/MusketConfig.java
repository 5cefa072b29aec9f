// Stand-in for the cannon mod's MusketConfig: the fuse length, at its plain default.
package com.eltanor.musket.config;

public class MusketConfig {
    private static final MusketConfig INSTANCE = new MusketConfig();

    public int cannonFuseTicks = 20;

    public static MusketConfig get() { return INSTANCE; }
}
