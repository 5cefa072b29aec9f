// The example: does the host's part. It starts the mod through the loader stand-in, builds one world with a village,
// connects one player with a client, and reads console lines: "/..." runs a command as the player; the words below
// drive the world. Host events (waves, sounds, shots, packets) and the mod's log print as they happen.

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import com.geckolib.renderer.GeoEntityRenderer;

/**
 * main sets server, player and client before it reads any input, and the helpers use them without
 * null checks, so no helper may run earlier.
 */
public final class PillagerArtilleryExample {
    /**
     * Centre of the flattened village and of its meeting point. The "raid" word starts every raid
     * here, and the player begins six blocks to the south.
     */
    static final BlockPos VILLAGE = new BlockPos(0, 64, 0);
    static MinecraftServer server;
    static ServerPlayer player;
    static Minecraft client;
    /**
     * Null until the "raid" word. Each "raid" replaces it, so clear and status see only the latest
     * raid.
     */
    static Raid raid;
    /**
     * Type ids that showCrew has already printed. A type prints once, until the "crew" word
     * empties this set.
     */
    static final Set<String> crewShown = new HashSet<>();

    public static void main(String[] args) throws Exception {
        // The SLF4J simple logger reads this property when it starts, so it is set before the mod
        // launches; the mod's log then goes to standard output, mixed with the host events.
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        // The run directory is the first argument, or "run" when none is given.
        FabricLoader.launch(Path.of(args.length > 0 ? args[0] : "run"));
        server = new MinecraftServer(42);
        // Installed before the world is built, so events raised while building and spawning are
        // printed too, each prefixed with the game time.
        Level.EVENTS = e -> System.out.println(server.level.getGameTime() + " " + e);
        buildWorld(server.level);
        player = new ServerPlayer(server.level);
        // Yaw 180 faces north, toward the village at the origin.
        player.snapTo(0.5, 64, 6.5, 180, 0);
        player.permissionLevel = 2;
        server.level.addFreshEntity(player);
        client = Minecraft.connect(player);
        System.out.println("World ready: village at " + VILLAGE + ", player " + player + " (op). Type a /command or a word; 'help' lists them.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with "#" are skipped, so a commented script can be
            // piped in.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // The command runs as the player, so his permission level decides what is allowed. The
            // printed result is the command's return value.
            if (line.startsWith("/")) { System.out.println("command result: " + server.runCommand(player, line)); continue; }
            // Arguments are read by index, so a word missing its argument, or given a value that
            // does not parse, throws out of main and ends the program.
            String[] w = line.split("\\s+");
            switch (w[0]) {
                case "quit" -> { return; }
                // "tick" alone advances one tick.
                case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                case "raid" -> { raid = server.level.startRaid(VILLAGE); System.out.println("Raid started at " + VILLAGE + " with " + raid.getNumGroups() + " waves"); }
                case "clear" -> clear();
                // Names are upper-cased to match the enum constants, so "hard" selects HARD.
                case "difficulty" -> server.level.setDifficulty(Difficulty.valueOf(w[1].toUpperCase()));
                case "op" -> player.permissionLevel = 2;
                case "deop" -> player.permissionLevel = 0;
                case "gamemode" -> player.gameMode = Player.GameMode.valueOf(w[1].toUpperCase());
                // Keeps the current yaw and levels the pitch.
                case "tp" -> player.snapTo(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]), player.getYRot(), 0);
                case "screen" -> screen(w[1]);
                case "status" -> status();
                case "crew" -> { crewShown.clear(); showCrew(); }
                case "save" -> saveAndReloadCrew();
                case "disconnect" -> client.disconnect();
                // Any unknown word, "help" included, prints this list.
                default -> System.out.println("Words: tick N | raid | clear | difficulty easy|normal|hard | op | deop | gamemode survival|creative"
                        + " | tp X Y Z | screen FILE.png | status | crew | save | disconnect | quit; or a /command");
            }
        }
    }

    /** Rolling ground, a rise to the east, a lake to the north and woods to the south of the village. */
    static void buildWorld(ServerLevel level) {
        // Fills a 521 by 521 grid of columns. Ground is 64 plus the rounded sum of a sine in x and
        // a cosine in z, so it stays between 62 and 66; at the origin sin 0 + cos 0 = 1 gives 65.
        for (int x = -260; x <= 260; x++)
            for (int z = -260; z <= 260; z++) {
                int ground = 64 + (int) Math.round(Math.sin(x / 23.0) + Math.cos(z / 31.0));
                // Zero means the column has no water and no leaves.
                int water = 0, leaves = 0;
                // East of x 90 the ground rises one block for every 4 blocks, capped at 18. At x
                // 130 it adds 10, and the cap is reached at x 162.
                if (x > 90) ground += Math.min(18, (x - 90) / 4);
                // The lake overrides the rise, so northern columns with x from 91 to 119 are also
                // flat at 60, with water up to 65.
                if (z < -110 && Math.abs(x) < 120) { ground = 60; water = 65; }
                // Leaves sit 7 above the ground in the south. floorMod keeps the result in 0 to 4
                // for negative coordinates, and columns where it is 0 stay bare; x 0, z 115 gives
                // 345, which is divisible by 5.
                if (z > 110 && Math.abs(x) < 120 && Math.floorMod(x * 7 + z * 3, 5) != 0) leaves = ground + 7;
                level.setColumn(x, z, ground, water, leaves);
            }
        // Runs after the terrain loop so it overwrites the noise: a 41 by 41 square around the
        // village becomes flat at 64, with no water or leaves.
        for (int x = -20; x <= 20; x++) for (int z = -20; z <= 20; z++) level.setColumn(x, z, 64, 0, 0);
        level.getPoiManager().add(VILLAGE, PoiTypes.MEETING);
        // Each home also gets a villager spawned beside it further down.
        int[][] homes = { { 12, 8 }, { -14, 6 }, { 6, -15 }, { -9, -12 }, { 18, -4 } };
        for (int[] h : homes) level.getPoiManager().add(new BlockPos(h[0], 64, h[1]), PoiTypes.HOME);
        level.getPoiManager().add(new BlockPos(-5, 64, 14), PoiTypes.FARMER, PoiTypeTags.ACQUIRABLE_JOB_SITE);
        level.getPoiManager().add(new BlockPos(15, 64, 15), PoiTypes.LIBRARIAN, PoiTypeTags.ACQUIRABLE_JOB_SITE);
        // The offsets put each villager next to his home's block rather than on it.
        for (int[] h : homes) spawn(level, EntityType.VILLAGER, h[0] + 1.5, h[1] + 0.5);
        spawn(level, EntityType.IRON_GOLEM, 3.5, 3.5);
    }

    /**
     * Spawned entities always stand at height 64 with yaw and pitch 0.
     */
    static void spawn(ServerLevel level, EntityType<?> type, double x, double z) {
        Entity e = type.create(level, EntitySpawnReason.EVENT);
        e.snapTo(x, 64, z, 0, 0);
        level.addFreshEntity(e);
    }

    /**
     * Crew are told apart by the mod's id prefix on the type's string, not by class. Types with
     * the "musket" prefix are left out; status matches those separately.
     */
    static boolean isCrew(Entity e) { return e.getType().toString().startsWith("pillager-artillery:"); }

    /**
     * Each step ticks the server once. Client work is skipped while the client has no level, as
     * after "disconnect".
     */
    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            if (client.level == null) continue;
            // Uses the game time, not the loop counter, so frames are drawn on every fifth game
            // tick even across separate "tick" calls. The camera line prints only while the camera
            // is detached from the player.
            if (server.level.getGameTime() % 5 == 0) {
                client.render(0);
                if (client.camera.isDetached())
                    System.out.printf("[camera] t=%d at %s yaw %.1f pitch %.1f%n", server.level.getGameTime(),
                            client.camera.getPosition(), client.camera.getYRot(), client.camera.getXRot());
            }
            // Checked every tick, so a crew type is printed on the first tick its client copy
            // exists.
            showCrew();
        }
    }

    /** The village's defenders beat the wave: every plain raider of it dies. */
    static void clear() {
        if (raid == null) { System.out.println("No raid"); return; }
        int n = 0;
        for (var r : raid.getRaiders())
            if (r instanceof Pillager && r.hurtServer(server.level, new DamageSource("village_defenders", null), 1000)) n++;
        // getGroupsSpawned serves as the current wave number.
        System.out.println("The defenders beat " + n + " pillagers of wave " + raid.getGroupsSpawned());
    }

    static void status() {
        System.out.printf("t=%d difficulty %s player %s %s%n", server.level.getGameTime(), server.level.getDifficulty(), player, player.gameMode);
        if (raid != null) System.out.printf("raid: wave %d of %d, %d raiders, boss bar %.2f of total health %.1f, over %s%n", raid.getGroupsSpawned(),
                raid.getNumGroups(), raid.getRaiders().size(), raid.getProgress(), raid.getTotalHealth(), raid.isOver());
        for (Entity e : server.level.entities())
            if (isCrew(e) || e.getType().toString().startsWith("musket")) {
                // Spread is read from the saved data; this code has no other way to get it.
                ValueOutput saved = new ValueOutput();
                e.saveWithoutId(saved);
                System.out.printf("  %s %s%s%s%n", e.getType(), e, e instanceof LivingEntity l ? String.format(" health %.1f", l.getHealth()) : "",
                        saved.values.containsKey("Spread") ? " spread " + saved.values.get("Spread") : "");
            }
    }

    /** For one client copy of each crew type not shown yet: the model, animations and bones drawn. */
    static void showCrew() {
        // With no client level the loop runs over an empty set, so nothing prints.
        for (Entity e : client.level == null ? Set.<Entity>of() : client.level.entities()) {
            // Non-crew entities are skipped before the set is touched. Set.add returns false for a
            // type already present, which keeps output to one line per type.
            if (!isCrew(e) || !crewShown.add(e.getType().toString())) continue;
            @SuppressWarnings("rawtypes")
            GeoEntityRenderer renderer = (GeoEntityRenderer) EntityRendererRegistry.get(e.getType()).create(new EntityRendererProvider.Context());
            @SuppressWarnings("unchecked")
            GeoEntityRenderer.Frame frame = renderer.renderFrame(e, 0);
            StringBuilder bones = new StringBuilder();
            // Each bone prints the first two values of its rotation array.
            frame.bones().forEach((bone, rot) -> bones.append(String.format(" %s(%.2f, %.2f)", bone, rot[0], rot[1])));
            System.out.println("[render] " + e.getType() + " #" + e.getId() + ": model " + frame.model() + ", animations " + frame.controllers() + ", bones" + bones);
        }
    }

    static void screen(String file) throws Exception {
        // Renders at partial tick 0. The saved image and the list of texts drawn both come from
        // this one frame.
        var frame = client.render(0);
        ImageIO.write(frame.image, "png", new File(file));
        System.out.println("Saved " + file + "; texts drawn: " + frame.texts + "; camera at " + client.camera.getPosition());
    }

    /** Saves every crewman, removes him and loads him back as a new entity from the saved data. */
    static void saveAndReloadCrew() {
        int n = 0;
        // For each crewman the order matters: his data is saved before he is discarded, and the
        // replacement is created with the LOAD reason and filled from that data before it is
        // added.
        for (Entity e : server.level.entities()) {
            if (!isCrew(e)) continue;
            ValueOutput out = new ValueOutput();
            e.saveWithoutId(out);
            e.discard();
            Entity loaded = e.getType().create(server.level, EntitySpawnReason.LOAD);
            // The new entity gets the saved values but is a separate object from the discarded
            // one.
            loaded.load(new ValueInput(out.values));
            server.level.addFreshEntity(loaded);
            n++;
        }
        System.out.println("Saved and reloaded " + n + " crewmen");
    }
}
