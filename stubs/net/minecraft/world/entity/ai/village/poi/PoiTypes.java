// Stand-in for Minecraft's PoiTypes: the POI keys the mod and the example name.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class PoiTypes {
    public static final ResourceKey<PoiType> HOME = key("home"), MEETING = key("meeting"), FARMER = key("farmer"),
            LIBRARIAN = key("librarian"), ARMORER = key("armorer");

    private static ResourceKey<PoiType> key(String name) {
        return ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(name));
    }

    private PoiTypes() {}
}
