// Stand-in for Minecraft's Player: a game mode and a player's eye height.
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public enum GameMode { SURVIVAL, CREATIVE, SPECTATOR }

    /**
     * Players take the monster attribute set here, unlike Minecraft, where players have their own
     * attribute set.
     */
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>of((t, l) -> null, null).sized(0.6f, 1.8f).build(null);
    static { TYPE.attributes = Monster.createMonsterAttributes().build(); }

    public GameMode gameMode = GameMode.SURVIVAL;

    protected Player(Level level) { super(TYPE, level); }

    @Override public float getEyeHeight() { return 1.62f; }
    public boolean isCreative() { return gameMode == GameMode.CREATIVE; }
    public boolean isSpectator() { return gameMode == GameMode.SPECTATOR; }

    /** Creative and spectator players take no damage. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return gameMode == GameMode.SURVIVAL && super.hurtServer(level, source, amount); }
}
