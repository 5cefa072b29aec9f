// Stand-in for Minecraft's ClientLevel: mirrors the server's entities (created from their types, same id, position,
// rotation, health, synched data and game time copied every tick); client copies tick but run no AI.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public LocalPlayer player;

    public ClientLevel(ServerLevel server) {
        super(true, 0);
        terrain = server.terrain;
    }

    @Override public List<? extends Player> players() { return player == null ? List.of() : List.of(player); }

    public void tick(ServerLevel server) {
        gameTime = server.getGameTime();
        difficulty = server.getDifficulty();
        entities.values().removeIf(c -> { Entity s = server.getEntity(c.getId()); return s == null || s.isRemoved(); });
        for (Entity s : server.entities()) {
            // Other players are not mirrored, unlike the game, which shows them on the client as
            // remote players.
            if (s instanceof Player || s.isRemoved()) continue;
            Entity c = entities.get(s.getId());
            if (c == null) {
                c = s.getType().create(this, EntitySpawnReason.LOAD);
                c.setId(s.getId());
                c.snapTo(s.getX(), s.getY(), s.getZ(), s.getYRot(), s.getXRot());
                entities.put(c.getId(), c);
            }
            c.tick();
            copy(s, c);
        }
    }

    /** Copies an entity's state onto another: position, rotation, health and synched data. */
    public static void copy(Entity from, Entity to) {
        to.setPos(from.getX(), from.getY(), from.getZ());
        to.setYRot(from.getYRot());
        to.setXRot(from.getXRot());
        to.getEntityData().copyFrom(from.getEntityData());
        if (from instanceof LivingEntity f && to instanceof LivingEntity t) {
            t.yBodyRot = f.yBodyRot;
            t.yHeadRot = f.yHeadRot;
            t.setHealth(f.getHealth());
        }
    }
}
