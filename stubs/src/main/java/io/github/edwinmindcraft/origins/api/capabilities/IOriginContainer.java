// Stand-in for the Origins API, written for this project from how its code calls it; not the real mod.
package io.github.edwinmindcraft.origins.api.capabilities;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import io.github.edwinmindcraft.origins.api.origin.Origin;
import io.github.edwinmindcraft.origins.api.origin.OriginLayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;

/** A player's origins, one per layer. */
public interface IOriginContainer {
    /** The player's container; none for other entities. */
    static LazyOptional<IOriginContainer> get(Entity entity) {
        if (!(entity instanceof Player)) return LazyOptional.empty();
        // The stub keeps one container per player UUID in a static map for the whole run; real
        // Origins reads it from the entity's capability, so it goes with the entity.
        IOriginContainer container = Held.BY_PLAYER.computeIfAbsent(entity.m_20148_(), id -> new Held());
        return LazyOptional.of(() -> container);
    }

    /** The origin held in {@code layer}, or null when none was chosen. */
    @Nullable
    ResourceKey<Origin> getOrigin(ResourceKey<OriginLayer> layer);

    void setOrigin(ResourceKey<OriginLayer> layer, ResourceKey<Origin> origin);

    /** Sends the origins to the clients; the stand-in has nothing to send. */
    void synchronize();

    /** Stand-in: the containers, kept by player. */
    final class Held implements IOriginContainer {
        private static final Map<UUID, Held> BY_PLAYER = new HashMap<>();
        private final Map<ResourceKey<OriginLayer>, ResourceKey<Origin>> origins = new HashMap<>();

        @Override
        public ResourceKey<Origin> getOrigin(ResourceKey<OriginLayer> layer) {
            return origins.get(layer);
        }

        @Override
        public void setOrigin(ResourceKey<OriginLayer> layer, ResourceKey<Origin> origin) {
            origins.put(layer, origin);
        }

        @Override
        public void synchronize() {
        }
    }
}
