// Stand-in for the Origins API, written for this project from how its code calls it; not the real mod.
package io.github.edwinmindcraft.origins.api.registry;

import io.github.edwinmindcraft.origins.api.origin.Origin;
import io.github.edwinmindcraft.origins.api.origin.OriginLayer;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The names of the origin and layer registries. */
public final class OriginsDynamicRegistries {
    public static final ResourceKey<Registry<Origin>> ORIGINS_REGISTRY =
            ResourceKey.of(new ResourceLocation("minecraft", "root"), new ResourceLocation("origins", "origins"));
    public static final ResourceKey<Registry<OriginLayer>> LAYERS_REGISTRY =
            ResourceKey.of(new ResourceLocation("minecraft", "root"), new ResourceLocation("origins", "layers"));
}
