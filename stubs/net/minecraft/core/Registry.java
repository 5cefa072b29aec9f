// Stand-in for Minecraft's Registry: ids to values, in registration order.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        // Checks ids only; Minecraft also rejects a repeated value or registering once frozen.
        if (registry.byId.putIfAbsent(key.location(), value) != null)
            throw new IllegalStateException("Duplicate registration " + key.location());
        return value;
    }

    public T getValue(Identifier id) { return byId.get(id); }

    public Identifier getKey(T value) {
        for (var e : byId.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }
}
