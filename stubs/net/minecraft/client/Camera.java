// Stand-in for Minecraft's Camera: every frame it is placed at the entity's eyes, looking where the entity looks.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private boolean detached;

    public void setup(Entity entity, float partialTick) {
        this.entity = entity;
        alignWithEntity(partialTick);
    }

    public void alignWithEntity(float partialTick) {
        setRotation(entity.yRotO + (entity.getYRot() - entity.yRotO) * partialTick, entity.xRotO + (entity.getXRot() - entity.xRotO) * partialTick);
        setPosition(entity.getEyePosition(partialTick));
        // Always first person: unlike Minecraft's camera, it never detaches or pulls back for
        // third-person view.
        detached = false;
    }

    protected void setPosition(Vec3 pos) { position = pos; }
    protected void setRotation(float yRot, float xRot) { this.yRot = yRot; this.xRot = xRot; }

    public Vec3 getPosition() { return position; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public boolean isDetached() { return detached; }
}
