// Stand-in for Minecraft's EntityDataSerializers: values are copied as they are, so a serializer only names the type.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public record Serializer<T>(Class<T> type) {}

    public static final Serializer<Integer> INT = new Serializer<>(Integer.class);

    private EntityDataSerializers() {}
}
