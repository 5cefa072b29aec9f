package com.eltanor.artillery.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eltanor.artillery.PillagerArtillery;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Configuración del mod, en {@code config/pillager-artillery.json}. Editable sin
 * recompilar.
 */
public final class ArtilleryConfig {

    /** Interruptor maestro del mod. */
    public boolean enabled = true;

    /** Distancia de la batería, en bloques. */
    public int batteryDistance = 150;

    /** Cañones por fila. */
    public int cannonsPerRow = 5;
    /** Separación entre piezas, en bloques. */
    public double cannonSpacing = 5.0;

    /** Filas de cañones por batería, según dificultad. */
    public int rowsEasy = 1;
    public int rowsNormal = 1;
    public int rowsHard = 1;

    /** Si hay batería finesa en esa dificultad. */
    public boolean finnishBatteryEasy = false;
    public boolean finnishBatteryNormal = false;
    public boolean finnishBatteryHard = true;

    /** Si la batería finesa aparece junto con la napoleónica. */
    public boolean finnishWithNapoleonic = false;

    /** Distancia de la batería finesa, en bloques. */
    public int finnishBatteryDistance = 170;

    /** Piezas de campaña por fila de cada posición finesa. */
    public int fieldGunsPerRow = 4;

    /** Separación entre piezas de campaña, en bloques. */
    public double fieldGunSpacing = 8.0;

    /** Profundidad (en bloques) hasta la primera fila de piezas de campaña. */
    public double fieldGunRowOffset = 14.0;

    /** Rango angular (°), a cada lado del frente, donde la batería busca sitio. */
    public int siteSearchAngle = 40;
    /** Grados entre candidatos dentro del rango. */
    public int siteSearchStep = 20;

    /** Vista cinemática de los proyectiles. */
    public boolean cinematic = true;

    /** Radio de la vista cinemática, en bloques. */
    public double cinematicRadius = 200.0;

    /** Probabilidad de que un disparo sea granada en vez de bala sólida. */
    public float shellChance = 0.30F;

    /** Error angular (°) del primer cálculo. */
    public float initialError = 12.0F;

    /** Cuánto del error se corrige por impacto (0, 1]. */
    public float correctionFactor = 0.60F;

    /** Error mínimo al que se asienta el tiro. */
    public float minError = 2.5F;

    /** Enfriamiento entre disparos de una pieza, en ticks. */
    public int minShotDelay = 20;
    /**
     * Ticks at 20 per second, so 20 to 70 is a cooldown of 1 to 3.5 seconds.
     */
    public int maxShotDelay = 70;

    /** Alcance de la metralla. */
    public double canisterRange = 40.0;

    public double targetRadius = 40.0;
    public double villageScanRadius = 96.0;

    /** Probabilidad de que un defensor sea elegido como objetivo. */
    public float defenderTargetChance = 0.30F;

    /** true: la pieza no se mueve con el retroceso. */
    public boolean holdGunsInPlace = true;

    /** Retroceso permitido tras disparar (0–1). */
    public float recoilAllowed = 0.35F;

    /** Salud de gunners y lookouts. */
    public double gunnerHealth = 24.0;
    public double lookoutHealth = 22.0;

    /* ── lectura/escritura ── */

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as a default instance, so get() never returns null, even before load() runs or when
     * it fails.
     */
    private static ArtilleryConfig instance = new ArtilleryConfig();

    public static ArtilleryConfig get() {
        return instance;
    }

    /** Carga el fichero (o crea el de los valores por defecto si no existe). */
    public static void load() {
        // File name is fixed, inside the Fabric config directory.
        Path path = FabricLoader.getInstance().getConfigDir().resolve("pillager-artillery.json");
        try {
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    ArtilleryConfig read = GSON.fromJson(reader, ArtilleryConfig.class);
                    // Gson gives null for an empty file, and that case keeps the current instance.
                    // Keys missing from the file keep their initializer values, because Gson
                    // builds the object through the no-arg constructor.
                    if (read != null) instance = read;
                }
            }
            // Reescribe el fichero para que incluya claves nuevas con su valor por
            // defecto y se vean al editar; conserva lo que ya estaba puesto.
            try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // Runs even right after a successful read. If this write fails, the instance read
                // above stays in use and only a warning is logged.
                GSON.toJson(instance, writer);
            }
        } catch (IOException | RuntimeException e) {
            // Config corrupta o sin permisos: se sigue con la configuración actual.
            PillagerArtillery.LOGGER.warn("No se pudo leer/escribir {}: {}", path, e.toString());
        }
    }

    /**
     * Private, so instances come only from the static default and from Gson in load().
     */
    private ArtilleryConfig() {}
}
