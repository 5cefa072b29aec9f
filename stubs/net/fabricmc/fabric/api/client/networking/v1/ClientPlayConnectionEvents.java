// Stand-in for Fabric API's ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    /**
     * Fabric types the handler as ClientPacketListener, but here it is a plain Object.
     */
    public interface Disconnect { void onPlayDisconnect(Object handler, Minecraft client); }

    public static final Event<Disconnect> DISCONNECT = new Event<>(ls -> (h, c) -> ls.forEach(l -> l.onPlayDisconnect(h, c)));

    private ClientPlayConnectionEvents() {}
}
