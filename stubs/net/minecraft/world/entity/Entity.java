// Stand-in for Minecraft's Entity: id, UUID, position, rotation, motion, synched data and save data.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private final Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean removed;
    public int tickCount;
    protected final RandomSource random;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        random = RandomSource.create(level.getRandom().nextInt(Integer.MAX_VALUE));
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public SynchedEntityData getEntityData() { return entityData; }
    public RandomSource getRandom() { return random; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    /**
     * Always 0.85 of the type's height, with none of the per-type or per-pose eye heights
     * Minecraft has.
     */
    public float getEyeHeight() { return type.height * 0.85f; }
    public double getEyeY() { return y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float pt) { return new Vec3(xo + (x - xo) * pt, yo + (y - yo) * pt + getEyeHeight(), zo + (z - zo) * pt); }

    public Vec3 getViewVector(float pt) {
        double pitch = Math.toRadians(xRotO + (xRot - xRotO) * pt), yaw = Math.toRadians(-(yRotO + (yRot - yRotO) * pt));
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        xo = x; yo = y; zo = z;
        this.yRot = yRotO = yRot;
        this.xRot = xRotO = xRot;
    }

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }

    public AABB getBoundingBox() { return new AABB(x - type.width / 2, y, z - type.width / 2, x + type.width / 2, y + type.height, z + type.width / 2); }
    public double distanceToSqr(Entity o) { return position().distanceToSqr(o.position()); }
    public float distanceTo(Entity o) { return (float) Math.sqrt(distanceToSqr(o)); }

    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public void discard() { removed = true; }
    /**
     * Always false here, as nothing rides anything; in Minecraft it is true when the entity has
     * passengers.
     */
    public boolean isVehicle() { return false; }

    /** One tick: keeps the previous position and rotation, then moves by the motion along the ground, with friction. */
    public void tick() {
        tickCount++;
        xo = x; yo = y; zo = z; yRotO = yRot; xRotO = xRot;
        if (deltaMovement.lengthSqr() > 1.0E-7) {
            x += deltaMovement.x;
            z += deltaMovement.z;
            // There is no collision or gravity here, unlike Minecraft's movement: y is only raised
            // to the heightmap top at the new column, and the vertical motion is then zeroed.
            y = Math.max(y + deltaMovement.y, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, (int) Math.floor(x), (int) Math.floor(z)));
            deltaMovement = new Vec3(deltaMovement.x * 0.6, 0, deltaMovement.z * 0.6);
        }
    }

    /** Saves the entity: its UUID, position and rotation, then its own data. */
    public void saveWithoutId(ValueOutput out) {
        // The keys differ from Minecraft's, which stores the UUID as four ints, position and
        // rotation as the lists Pos and Rotation, and also saves Motion.
        out.putString("UUID", uuid.toString());
        out.putDouble("X", x); out.putDouble("Y", y); out.putDouble("Z", z);
        out.putFloat("Yaw", yRot); out.putFloat("Pitch", xRot);
        addAdditionalSaveData(out);
    }

    public void load(ValueInput in) {
        in.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        snapTo(in.getDoubleOr("X", 0), in.getDoubleOr("Y", 0), in.getDoubleOr("Z", 0), in.getFloatOr("Yaw", 0), in.getFloatOr("Pitch", 0));
        readAdditionalSaveData(in);
    }

    protected void addAdditionalSaveData(ValueOutput out) {}
    protected void readAdditionalSaveData(ValueInput in) {}

    @Override public String toString() { return getClass().getSimpleName() + "#" + id + position(); }
}
