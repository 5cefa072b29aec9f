// Stand-in for Minecraft's CommandSourceStack: a player running a command, with a permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record CommandSourceStack(ServerPlayer player, int permissionLevel) {
    public ServerLevel getLevel() { return player.level(); }
    public Vec3 getPosition() { return player.position(); }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    /**
     * broadcastToOps is ignored; Minecraft also tells other operators when it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) { player.sendSystemMessage(message.get()); }
    public void sendFailure(Component message) { player.sendSystemMessage(message); }
}
