// Stand-in for Fabric API's ClientPlayNetworking: the client's receivers by payload type.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
    /**
     * Fabric's Context also gives player() and responseSender(), but this one gives only client().
     */
    public interface Context { Minecraft client(); }
    public interface PlayPayloadHandler<T extends CustomPacketPayload> { void receive(T payload, Context context); }

    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static boolean hasReceiver(CustomPacketPayload.Type<?> type) { return RECEIVERS.containsKey(type); }

    /** The host's part: a payload's bytes arrive at this client. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void receive(Minecraft client, CustomPacketPayload.Type<T> type, ByteBuf buf) {
        T payload = PayloadTypeRegistry.clientboundPlay().codec(type).decode(buf);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(type);
        // The handler runs at once inside the sender's call, whereas Fabric hands it to the client
        // thread.
        if (handler != null) handler.receive(payload, () -> client);
    }

    public static void reset() { RECEIVERS.clear(); }

    private ClientPlayNetworking() {}
}
