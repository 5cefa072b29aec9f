// Stand-in for Fabric Loader: reads each fabric.mod.json on the classpath and calls the main, then the client entrypoints.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.Event;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");
    private final List<String> modIds = new ArrayList<>();

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try { Files.createDirectories(dir); } catch (IOException e) { throw new UncheckedIOException(e); }
        return dir;
    }

    public List<String> getModIds() { return Collections.unmodifiableList(modIds); }

    /** Starts the game in gameDir: listeners of an earlier start are dropped, then every mod's entrypoints run, main first. */
    public static void launch(Path gameDir) throws Exception {
        INSTANCE.gameDir = gameDir;
        INSTANCE.modIds.clear();
        Event.resetAll();
        ClientPlayNetworking.reset();
        List<JsonObject> mods = new ArrayList<>();
        // Mods are found only through fabric.mod.json resources, in class-loader order, and
        // dependencies are neither checked nor sorted as Fabric Loader does.
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json")))
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod);
                INSTANCE.modIds.add(mod.get("id").getAsString());
            }
        for (JsonObject mod : mods) for (Object e : entrypoints(mod, "main")) ((ModInitializer) e).onInitialize();
        for (JsonObject mod : mods) for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws Exception {
        List<Object> out = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all != null && all.has(kind))
            for (JsonElement name : all.getAsJsonArray(kind))
                out.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        return out;
    }

    private FabricLoader() {}
}
