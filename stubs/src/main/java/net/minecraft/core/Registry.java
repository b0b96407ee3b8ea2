// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Values keyed by ResourceLocation. */
public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keyOf = new java.util.IdentityHashMap<>();

    /** Stand-in: adds a value under a key. */
    public <V extends T> V register(ResourceLocation key, V value) {
        byKey.put(key, value);
        keyOf.put(value, key);
        return value;
    }

    /** get */
    @Nullable
    public T m_7745_(@Nullable ResourceLocation key) {
        return byKey.get(key);
    }

    /** getKey */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        return keyOf.get(value);
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    /** asLookup */
    public HolderLookup<T> m_255303_() {
        return this::m_7745_;
    }

    public T get(ResourceLocation key) {
        return m_7745_(key);
    }

    public ResourceLocation getKey(T value) {
        return m_7981_(value);
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byKey.values().iterator();
    }
}
