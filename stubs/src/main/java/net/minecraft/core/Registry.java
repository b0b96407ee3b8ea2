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
    /** Stand-in: the id whose value an unknown or null id gives (the game's blocks and items: air), or null. */
    @Nullable
    private final ResourceLocation defaultKey;

    public Registry() {
        this(null);
    }

    public Registry(@Nullable ResourceLocation defaultKey) {
        this.defaultKey = defaultKey;
    }

    /** Stand-in: adds a value under a key. */
    public <V extends T> V register(ResourceLocation key, V value) {
        // A key registered twice replaces the earlier value in this stub, while Minecraft's
        // registry throws on a duplicate key.
        byKey.put(key, value);
        keyOf.put(value, key);
        return value;
    }

    /** get: with a default id, an unknown or null id gives the default value. */
    @Nullable
    public T m_7745_(@Nullable ResourceLocation key) {
        T value = byKey.get(key);
        return value != null || defaultKey == null ? value : byKey.get(defaultKey);
    }

    /** getKey */
    @Nullable
    public ResourceLocation m_7981_(T value) {
        // An unregistered value gives null here even in a registry with a default id, while
        // Minecraft's defaulted registries give the default id.
        return keyOf.get(value);
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation key) {
        return byKey.containsKey(key);
    }

    /** asLookup: only the ids there are. */
    public HolderLookup<T> m_255303_() {
        return byKey::get;
    }

    public T get(ResourceLocation key) {
        return m_7745_(key);
    }

    @Override
    public java.util.Iterator<T> iterator() {
        return byKey.values().iterator();
    }
}
