// Stand-in for Minecraft's ValueInput: a map an entity loads from.
package net.minecraft.world.level.storage;

import java.util.Map;
import java.util.Optional;

public class ValueInput {
    private final Map<String, Object> values;

    public ValueInput(Map<String, Object> values) { this.values = values; }

    public Optional<String> getString(String key) { return values.get(key) instanceof String s ? Optional.of(s) : Optional.empty(); }
    public int getIntOr(String key, int or) { return values.get(key) instanceof Integer v ? v : or; }
    public float getFloatOr(String key, float or) { return values.get(key) instanceof Float v ? v : or; }
    public double getDoubleOr(String key, double or) { return values.get(key) instanceof Double v ? v : or; }
}
