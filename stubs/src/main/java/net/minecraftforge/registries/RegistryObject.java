// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A registry entry that exists once its DeferredRegister has run. */
public class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    T value;

    /**
     * Equality here is by identity, while Forge's RegistryObject compares by name.
     */
    RegistryObject(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + id);
        return value;
    }
}
