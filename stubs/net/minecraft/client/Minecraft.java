// Stand-in for Minecraft's client, in the server's JVM: a client level mirroring the server, the local player, a font
// and a camera; each frame places the camera and draws every HUD element into an image.
package net.minecraft.client;

import java.awt.image.BufferedImage;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;

public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public final Font font = new Font();
    public final Camera camera = new Camera();
    private ServerPlayer serverPlayer;

    public static Minecraft getInstance() { return instance; }

    /** The client connected as this player, if any. */
    public static Minecraft clientOf(ServerPlayer player) { return instance != null && instance.serverPlayer == player ? instance : null; }

    /** Connects a client for the player; it replaces any client connected before. */
    public static Minecraft connect(ServerPlayer serverPlayer) {
        Minecraft mc = new Minecraft();
        mc.serverPlayer = serverPlayer;
        mc.level = new ClientLevel(serverPlayer.level());
        mc.player = mc.level.player = new LocalPlayer(mc.level);
        ClientLevel.copy(serverPlayer, mc.player);
        instance = mc;
        mc.tick();
        return mc;
    }

    /** One client tick: the level mirrors the server, the player follows its server player, then the tick event. */
    public void tick() {
        if (level == null) return;
        level.tick(serverPlayer.level());
        player.tick();
        ClientLevel.copy(serverPlayer, player);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: the camera at the player's eyes, a plain sky for the world, then every HUD element. */
    public GuiGraphicsExtractor render(float partialTick) {
        camera.setup(player, partialTick);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(new BufferedImage(960, 540, BufferedImage.TYPE_INT_RGB));
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF88AADD); // the world is not drawn: a plain sky
        for (HudElement e : HudElementRegistry.elements()) e.extractRenderState(graphics, ignore -> partialTick);
        return graphics;
    }

    public void disconnect() {
        // The game passes the connection's packet listener; this stub passes null.
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, this);
        level = null;
        player = null;
        serverPlayer = null;
    }
}
