/*
 * Wraps the two Origins capability calls the species code needs: reading the origin a player holds
 * in a layer, and setting it. Both go through the player's origin container, which may be absent.
 * In that case the read yields an empty Optional and the write does nothing.
 */
package net.veldavia.dndsheets.species;

import java.util.Optional;

import io.github.edwinmindcraft.origins.api.capabilities.IOriginContainer;
import io.github.edwinmindcraft.origins.api.registry.OriginsDynamicRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** The calls into Origins behind {@link OriginBridge}; this class loads only when Origins is installed. */
final class OriginsAccess {
    private OriginsAccess() {}

    /** The origin the player holds in {@code layerId}, as "namespace:path"; empty when none. */
    static Optional<String> chosenOriginId(Player player, ResourceLocation layerId) {
        return IOriginContainer.get(player).resolve()
                .map(container -> container.getOrigin(ResourceKey.m_135785_(OriginsDynamicRegistries.LAYERS_REGISTRY, layerId)))
                .map(origin -> origin.m_135782_().toString());
    }

    /** Gives the player {@code originId} in {@code layerId} and tells the clients. */
    static void pushOriginId(Player player, ResourceLocation layerId, ResourceLocation originId) {
        // With no container, the player is left unchanged and no error is reported.
        IOriginContainer.get(player).ifPresent(container -> {
            container.setOrigin(ResourceKey.m_135785_(OriginsDynamicRegistries.LAYERS_REGISTRY, layerId),
                    ResourceKey.m_135785_(OriginsDynamicRegistries.ORIGINS_REGISTRY, originId));
            // Runs after setOrigin inside the same lambda, so the synchronised state already
            // includes the new origin.
            container.synchronize();
        });
    }
}
