// Stand-in for the cannon mod's ModEntities: the two gun types, registered under "musket".
package com.eltanor.musket.registry;

import com.eltanor.musket.cannon.CannonEntity;
import com.eltanor.musket.cannon.FieldGunEntity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {
    private static final ResourceKey<EntityType<?>> CANNON_KEY = key("cannon");
    public static final EntityType<CannonEntity> CANNON = Registry.register(BuiltInRegistries.ENTITY_TYPE, CANNON_KEY,
            EntityType.Builder.of(CannonEntity::new, MobCategory.MISC).sized(1.6f, 1.3f).build(CANNON_KEY));

    private static final ResourceKey<EntityType<?>> FIELD_GUN_K13_KEY = key("field_gun_k13");
    public static final EntityType<FieldGunEntity> FIELD_GUN_K13 = Registry.register(BuiltInRegistries.ENTITY_TYPE, FIELD_GUN_K13_KEY,
            EntityType.Builder.of(FieldGunEntity::new, MobCategory.MISC).sized(1.4f, 1.2f).build(FIELD_GUN_K13_KEY));

    private static ResourceKey<EntityType<?>> key(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("musket", path));
    }

    private ModEntities() {}
}
