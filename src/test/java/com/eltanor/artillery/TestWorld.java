package com.eltanor.artillery;

import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.entity.PillagerGunnerEntity;
import com.eltanor.artillery.entity.PillagerLookoutEntity;
import com.eltanor.musket.cannon.CannonEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.geckolib.renderer.GeoEntityRenderer;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

/** A started mod and one flat world with a village at (0, 64, 0), an operator player there and his client. */
final class TestWorld {
    static final BlockPos VILLAGE = new BlockPos(0, 64, 0);
    static Path runDir;

    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;
    final Minecraft client;
    final List<String> events = new ArrayList<>();

    /** Starts the mod once per test JVM, each test with the default config. */
    static void start() throws Exception {
        if (runDir == null) {
            runDir = Files.createTempDirectory("pillager-artillery");
            FabricLoader.launch(runDir);
        }
        // Fabric launches only once per JVM; the config is rewritten to {} before each load so a
        // value one test set does not carry into the next.
        Files.writeString(runDir.resolve("config/pillager-artillery.json"), "{}");
        ArtilleryConfig.load();
    }

    TestWorld(Difficulty difficulty) throws Exception {
        start();
        server = new MinecraftServer(7);
        level = server.level;
        player = new ServerPlayer(level);
        // Drops the client left from an earlier test, so client lookups see only this world.
        if (Minecraft.getInstance() != null && Minecraft.getInstance().level != null) Minecraft.getInstance().disconnect();
        // Each event gets the game time as its first word; firstAfter parses it back.
        Level.EVENTS = e -> events.add(level.getGameTime() + " " + e);
        level.setDifficulty(difficulty);
        level.getPoiManager().add(VILLAGE, PoiTypes.MEETING);
        level.getPoiManager().add(new BlockPos(10, 64, 6), PoiTypes.HOME);
        // The farmer site is also tagged as an acquirable job site.
        level.getPoiManager().add(new BlockPos(-6, 64, -9), PoiTypes.FARMER, PoiTypeTags.ACQUIRABLE_JOB_SITE);
        player.snapTo(0.5, 64, 6.5, 0, 0);
        // Level 2 lets the player run the battery command in deployed.
        player.permissionLevel = 2;
        level.addFreshEntity(player);
        client = Minecraft.connect(player);
    }

    void tick(int n) { for (int i = 0; i < n; i++) server.tick(); }

    /** Ticks until the condition holds, at most max ticks; fails past that. */
    void tickUntil(int max, java.util.function.BooleanSupplier condition) {
        // The condition is checked before each tick, so nothing ticks if it already holds.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) server.tick();
        if (!condition.getAsBoolean()) throw new AssertionError("not reached in " + max + " ticks");
    }

    /** A raid at the village with a battery of that kind brought by the command, ticked until the guns stand. */
    Raid deployed(String kind) {
        Raid raid = level.startRaid(VILLAGE);
        // A null kind sends the command without an argument.
        server.runCommand(player, "/pillagerartillery battery" + (kind == null ? "" : " " + kind));
        tickUntil(400, () -> !all(PillagerGunnerEntity.class).isEmpty());
        return raid;
    }

    <T extends Entity> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Entity e : level.entities()) if (type.isInstance(e) && !e.isRemoved()) out.add(type.cast(e));
        return out;
    }

    /** One frame of the entity's client copy, drawn by its registered renderer. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    GeoEntityRenderer.Frame frame(Entity entity) {
        Entity copy = client.level.getEntity(entity.getId());
        GeoEntityRenderer renderer = (GeoEntityRenderer) EntityRendererRegistry.get(copy.getType()).create(new EntityRendererProvider.Context());
        return renderer.renderFrame(copy, 0);
    }

    /** Spread, gun, village and gun home as the entity saves them. */
    static java.util.Map<String, Object> saved(Entity e) {
        ValueOutput out = new ValueOutput();
        e.saveWithoutId(out);
        return out.values;
    }

    List<CannonEntity> guns() { return all(CannonEntity.class); }
    List<PillagerLookoutEntity> lookouts() { return all(PillagerLookoutEntity.class); }

    long count(String text) { return events.stream().filter(e -> e.contains(text)).count(); }

    /** Game time of the first event containing the text after the given time, or -1. */
    long firstAfter(long after, String text) {
        // Strictly after: an event at exactly that time is not returned.
        for (String e : events) if (e.contains(text) && Long.parseLong(e.split(" ")[0]) > after) return Long.parseLong(e.split(" ")[0]);
        return -1;
    }
}
