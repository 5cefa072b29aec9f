// Stand-in for Minecraft's ServerPlayer: a connected player with a permission level; system messages print to the console.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public int permissionLevel;
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level) { super(level); }

    public ServerLevel level() { return (ServerLevel) super.level(); }

    public void sendSystemMessage(Component message) {
        // Stored and printed here; Minecraft sends it to the player's client.
        messages.add(message.getString());
        System.out.println("[chat] " + message.getString());
    }
}
