// Stand-in for Minecraft's Mth: the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    public static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }
    public static float clamp(float v, float lo, float hi) { return Math.max(lo, Math.min(hi, v)); }
    public static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static float wrapDegrees(float d) { float w = d % 360f; if (w >= 180f) w -= 360f; if (w < -180f) w += 360f; return w; }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    /** Turns {@code from} toward {@code to} by at most {@code step} degrees. */
    public static float approachDegrees(float from, float to, float step) { return from + clamp(wrapDegrees(to - from), -step, step); }

    private Mth() {}
}
