// Stand-in for Minecraft's PoiType: only named as the type of POI keys.
package net.minecraft.world.entity.ai.village.poi;

public final class PoiType {
    private PoiType() {}
}
