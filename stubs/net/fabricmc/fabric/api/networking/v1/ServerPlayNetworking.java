// Stand-in for Fabric API's ServerPlayNetworking: encodes the payload into a ByteBuf with its registered codec and hands
// the bytes to the player's connected client, which decodes them and calls its receiver.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class ServerPlayNetworking {
    public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
        Minecraft client = Minecraft.clientOf(player);
        return client != null && ClientPlayNetworking.hasReceiver(type);
    }

    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        CustomPacketPayload.Type<T> type = (CustomPacketPayload.Type<T>) payload.type();
        ByteBuf buf = Unpooled.buffer();
        PayloadTypeRegistry.clientboundPlay().codec(type).encode(buf, payload);
        Level.EVENTS.accept("[net] " + type.id() + " sent to " + player + " (" + buf.readableBytes() + " bytes)");
        Minecraft client = Minecraft.clientOf(player);
        // Delivered at once on this thread, where Fabric API sends it over the connection.
        if (client != null) ClientPlayNetworking.receive(client, type, buf);
    }

    private ServerPlayNetworking() {}
}
