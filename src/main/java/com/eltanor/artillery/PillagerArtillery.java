/*
 * Mod entry point: it declares four mob types (pillager and Finnish gunners and lookouts) as
 * static fields and then runs the server-side setup in `onInitialize`. The types are registered by
 * static initializers, so they exist as soon as the class loads, before `onInitialize` runs.
 * `onInitialize` loads the config, gives each type its default attributes, registers the cinematic
 * camera payload, hooks battery ticking into every level tick and adds the test command. Every
 * type needs its attributes registered before any of these mobs can spawn.
 */
package com.eltanor.artillery;

import com.eltanor.artillery.battery.BatteryManager;
import com.eltanor.artillery.config.ArtilleryConfig;
import com.eltanor.artillery.entity.FinnishGunnerEntity;
import com.eltanor.artillery.entity.FinnishLookoutEntity;
import com.eltanor.artillery.entity.PillagerGunnerEntity;
import com.eltanor.artillery.entity.PillagerLookoutEntity;
import com.eltanor.artillery.network.CinematicPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pillager Artillery: la artillería acompaña a las incursiones. Punto de entrada del mod:
 * registra artilleros y observadores (saqueadores y finlandeses), la carga útil de la
 * cámara cinemática, el tick de las baterías y el comando de prueba.
 */
public class PillagerArtillery implements ModInitializer {
    public static final String MOD_ID = "pillager-artillery";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds identifiers in the mod namespace; for example, `id("pillager_gunner")` gives
     * `pillager-artillery:pillager_gunner`.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    // --- Saqueadores ---
    /** Artillero en equipo de saqueadores. */
    public static final ResourceKey<EntityType<?>> GUNNER_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("pillager_gunner"));
    /**
     * The same key serves as the registry name and as the builder's id, so the two always agree.
     * All four types share a 0.6 by 1.95 block hitbox and a client tracking range of 10 chunks.
     */
    public static final EntityType<PillagerGunnerEntity> GUNNER = Registry.register(BuiltInRegistries.ENTITY_TYPE, GUNNER_KEY,
            EntityType.Builder.of(PillagerGunnerEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f).clientTrackingRange(10).build(GUNNER_KEY));

    /** Observador de la batería de saqueadores. */
    public static final ResourceKey<EntityType<?>> LOOKOUT_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("pillager_lookout"));
    public static final EntityType<PillagerLookoutEntity> LOOKOUT = Registry.register(BuiltInRegistries.ENTITY_TYPE, LOOKOUT_KEY,
            EntityType.Builder.of(PillagerLookoutEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f).clientTrackingRange(10).build(LOOKOUT_KEY));

    // --- Variantes Finlandia ---
    /** Artillero finlandés. */
    public static final ResourceKey<EntityType<?>> FINNISH_GUNNER_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("finnish_gunner"));
    public static final EntityType<FinnishGunnerEntity> FINNISH_GUNNER = Registry.register(BuiltInRegistries.ENTITY_TYPE, FINNISH_GUNNER_KEY,
            EntityType.Builder.of(FinnishGunnerEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f).clientTrackingRange(10).build(FINNISH_GUNNER_KEY));

    /** Observador finlandés. */
    public static final ResourceKey<EntityType<?>> FINNISH_LOOKOUT_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("finnish_observer"));
    /**
     * The registry path here is `finnish_observer`, and commands and saved entities refer to this
     * path, not to the field name.
     */
    public static final EntityType<FinnishLookoutEntity> FINNISH_LOOKOUT = Registry.register(BuiltInRegistries.ENTITY_TYPE, FINNISH_LOOKOUT_KEY,
            EntityType.Builder.of(FinnishLookoutEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f).clientTrackingRange(10).build(FINNISH_LOOKOUT_KEY));

    @Override
    public void onInitialize() {
        // The config is loaded before any other setup step runs.
        ArtilleryConfig.load();
        FabricDefaultAttributeRegistry.register(GUNNER, PillagerGunnerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(LOOKOUT, PillagerLookoutEntity.createAttributes());
        // The Finnish types reuse the pillager attribute sets, so both factions start with the
        // same base stats.
        FabricDefaultAttributeRegistry.register(FINNISH_GUNNER, PillagerGunnerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(FINNISH_LOOKOUT, PillagerLookoutEntity.createAttributes());

        // Carga útil de la cámara cinemática (servidor -> cliente).
        PayloadTypeRegistry.clientboundPlay()
                .register(CinematicPayload.TYPE,
                        CinematicPayload.CODEC);

        // `END_LEVEL_TICK` fires once for each server level after it ticks, so
        // `BatteryManager.tick` runs once per dimension every tick.
        ServerTickEvents.END_LEVEL_TICK.register(BatteryManager::tick);
        // This only queues the registration callback; the command appears once the dispatcher
        // fires it.
        ArtilleryCommand.register();
        LOGGER.info("Pillager Artillery listo: ¡la artillería de la Guardia acompaña a las incursiones!");
    }
}
