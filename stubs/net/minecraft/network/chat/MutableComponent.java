// Stand-in for Minecraft's MutableComponent; translation falls back to the key, as in the game.
package net.minecraft.network.chat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public class MutableComponent implements Component {
    private static final Map<String, Map<String, String>> LANGUAGES = new HashMap<>();
    private final String text;
    private final boolean translate;

    MutableComponent(String text, boolean translate) { this.text = text; this.translate = translate; }

    @Override
    public String getString() {
        if (!translate) return text;
        // Always English; the first mod in loader order having the key wins.
        for (String mod : FabricLoader.getInstance().getModIds()) {
            String s = LANGUAGES.computeIfAbsent(mod, MutableComponent::load).get(text);
            if (s != null) return s;
        }
        return text;
    }

    private static Map<String, String> load(String mod) {
        var in = MutableComponent.class.getClassLoader().getResourceAsStream("assets/" + mod + "/lang/en_us.json");
        if (in == null) return Map.of();
        return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() {}.getType());
    }

    /**
     * Unlike Minecraft's, toString gives the text, not a structure.
     */
    @Override public String toString() { return getString(); }
}
