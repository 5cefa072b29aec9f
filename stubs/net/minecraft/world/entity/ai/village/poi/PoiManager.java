// Stand-in for Minecraft's PoiManager: the points of interest placed in the level, found by type and distance.
package net.minecraft.world.entity.ai.village.poi;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class PoiManager {
    public enum Occupancy { ANY }

    private final Map<BlockPos, Holder<PoiType>> pois = new LinkedHashMap<>();

    @SafeVarargs
    public final void add(BlockPos pos, ResourceKey<PoiType> type, TagKey<PoiType>... tags) { pois.put(pos, new Holder<>(type, Set.of(tags))); }

    /**
     * Occupancy is ignored; Minecraft filters by it.
     */
    public Stream<BlockPos> findAll(Predicate<Holder<PoiType>> type, Predicate<BlockPos> pos, BlockPos center, int radius, Occupancy occupancy) {
        return pois.entrySet().stream()
                .filter(e -> type.test(e.getValue()) && pos.test(e.getKey()) && e.getKey().distSqr(center) <= (double) radius * radius)
                .map(Map.Entry::getKey);
    }
}
