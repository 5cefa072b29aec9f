// Stand-in for Minecraft's Component: chat text, a translation key read from each loaded mod's en_us.json, or a literal.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent translatable(String key) { return new MutableComponent(key, true); }
    static MutableComponent literal(String text) { return new MutableComponent(text, false); }
}
