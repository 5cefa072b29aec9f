// Stand-in for Minecraft's Holder: a registered value with its key and tags.
package net.minecraft.core;

import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record Holder<T>(ResourceKey<T> key, Set<TagKey<T>> tags) {
    public boolean is(ResourceKey<T> k) { return key.equals(k); }
    public boolean is(TagKey<T> tag) { return tags.contains(tag); }
}
