/*
 * Carries a battery cinematic from server to client: scene positions and direction, the hero
 * entity and its gun, and the shot's muzzle, velocity, gravity and timing. The codec writes every
 * field in declaration order, each Vec3 as three doubles, and the decoder reads them back in that
 * same order.
 */
package com.eltanor.artillery.network;

import com.eltanor.artillery.PillagerArtillery;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

public record CinematicPayload(Vec3 village, Vec3 battery, Vec3 lineDir, Vec3 hero, int heroId,
                               boolean finnish, double rowHalf, Vec3 heroGun,
                               Vec3 muzzle, Vec3 velocity, double gravity,
                               int fireTick, int flightTicks) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CinematicPayload> TYPE = new CustomPacketPayload.Type<>(PillagerArtillery.id("cinematic"));

    /**
     * The reader depends on Java evaluating constructor arguments left to right, so both sides
     * must keep the same sequence; reordering either one misaligns every later field.
     */
    public static final StreamCodec<ByteBuf, CinematicPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                write(buf, p.village());
                write(buf, p.battery());
                write(buf, p.lineDir());
                write(buf, p.hero());
                buf.writeInt(p.heroId());
                buf.writeBoolean(p.finnish());
                buf.writeDouble(p.rowHalf());
                write(buf, p.heroGun());
                write(buf, p.muzzle());
                write(buf, p.velocity());
                buf.writeDouble(p.gravity());
                buf.writeInt(p.fireTick());
                // The encoding has a fixed size: seven vectors at 24 bytes, two doubles at 8,
                // three ints at 4 and one boolean byte give 197 bytes.
                buf.writeInt(p.flightTicks());
            },
            buf -> new CinematicPayload(read(buf), read(buf), read(buf), read(buf),
                    buf.readInt(), buf.readBoolean(), buf.readDouble(), read(buf),
                    read(buf), read(buf), buf.readDouble(), buf.readInt(), buf.readInt()));

    private static void write(ByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x);
        buf.writeDouble(v.y);
        buf.writeDouble(v.z);
    }

    /**
     * Reads x, y and z in the order write emits them.
     */
    private static Vec3 read(ByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
