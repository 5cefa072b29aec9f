// Stand-in for Minecraft's EntityType: a factory with a size and the default attributes Fabric registers.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> { T create(EntityType<T> type, Level level); }

    public static final EntityType<Pillager> PILLAGER = vanilla("pillager", Pillager::new, 0.6f, 1.95f, Monster.createMonsterAttributes().add("movement_speed", 0.35).add("max_health", 24));
    public static final EntityType<Villager> VILLAGER = vanilla("villager", Villager::new, 0.6f, 1.95f, Monster.createMonsterAttributes().add("movement_speed", 0.5));
    public static final EntityType<IronGolem> IRON_GOLEM = vanilla("iron_golem", IronGolem::new, 1.4f, 2.7f, Monster.createMonsterAttributes().add("max_health", 100).add("attack_damage", 15));

    private final EntityFactory<T> factory;
    public final float width, height;
    /** Default attributes, set by FabricDefaultAttributeRegistry; a living entity without them can't be made. */
    public AttributeSupplier attributes;

    EntityType(EntityFactory<T> factory, float width, float height) { this.factory = factory; this.width = width; this.height = height; }

    private static <T extends Entity> EntityType<T> vanilla(String name, EntityFactory<T> f, float w, float h, AttributeSupplier.Builder attrs) {
        EntityType<T> type = new EntityType<>(f, w, h);
        type.attributes = attrs.build();
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name)), type);
    }

    public T create(Level level, EntitySpawnReason reason) { return factory.create(this, level); }

    @Override public String toString() { Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this); return id == null ? "unregistered" : id.toString(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6f, height = 1.8f;

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is dropped here, unlike Minecraft, which keeps it on the built type.
         */
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> sized(float w, float h) { width = w; height = h; return this; }
        /**
         * Ignored in this stub; Minecraft stores the tracking range on the type.
         */
        public Builder<T> clientTrackingRange(int chunks) { return this; }
        /**
         * The key is ignored and attributes stay null, so a living type built here can't be made
         * until its default attributes are set.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) { return new EntityType<>(factory, width, height); }
    }
}
