// Stand-in for GeckoLib's BoneSnapshot: one bone's rotation and visibility for a frame.
package com.geckolib.renderer.base;

public class BoneSnapshot {
    private float rotX, rotY;
    private boolean skip;
    public BoneSnapshot skipRender(boolean skip) { this.skip = skip; return this; }
    public boolean isRenderSkipped() { return skip; }
    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public BoneSnapshot setRotX(float rotX) { this.rotX = rotX; return this; }
    public BoneSnapshot setRotY(float rotY) { this.rotY = rotY; return this; }
}
