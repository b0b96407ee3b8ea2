// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/** A registry that mods fill through {@link DeferredRegister} when {@link RegisterEvent} fires. */
public class IForgeRegistry<T> {
    private final Registry<T> registry;

    /**
     * Forge's IForgeRegistry is an interface; here it is a class that wraps one vanilla registry.
     */
    public IForgeRegistry(Registry<T> registry) {
        this.registry = registry;
    }

    public T getValue(ResourceLocation key) {
        return registry.m_7745_(key);
    }

    /** Stand-in: adds an entry while RegisterEvent runs. */
    void add(ResourceLocation key, T value) {
        registry.register(key, value);
    }
}
