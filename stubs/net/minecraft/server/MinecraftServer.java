// Stand-in for Minecraft's integrated server: one level, its commands, and the game tick that drives the level,
// the Fabric level-tick event and the connected client.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class MinecraftServer {
    public final ServerLevel level;
    private final Commands commands = new Commands();

    public MinecraftServer(long seed) { level = new ServerLevel(seed); }

    /** Runs a line the player typed, with the player's permission level. */
    public int runCommand(ServerPlayer player, String line) {
        return commands.performPrefixedCommand(new CommandSourceStack(player, player.permissionLevel), line);
    }

    public void tick() {
        level.tick();
        ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        for (ServerPlayer p : level.players()) {
            Minecraft client = Minecraft.clientOf(p);
            // The game ticks its client on its own thread, not from the server tick.
            if (client != null) client.tick();
        }
    }
}
