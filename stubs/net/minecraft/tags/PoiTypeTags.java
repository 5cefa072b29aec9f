// Stand-in for Minecraft's PoiTypeTags.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.village.poi.PoiType;

/**
 * Only one tag here, unlike Minecraft's PoiTypeTags.
 */
public final class PoiTypeTags {
    public static final TagKey<PoiType> ACQUIRABLE_JOB_SITE = new TagKey<>(Identifier.withDefaultNamespace("acquirable_job_site"));

    private PoiTypeTags() {}
}
