package net.veldavia.dndsheets.species;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

/**
 * Static facade over the Origins integration so the rest of the mod never touches optional-mod
 * classes directly. The calls into {@link OriginsAccess} are only reached when Origins is loaded,
 * which keeps that class from being loaded against an absent dependency.
 */
public final class OriginBridge {
    private OriginBridge() {}

    /**
     * Checked once at class initialization; isLoaded and both forwarding methods reuse this result
     * instead of querying ModList again.
     */
    private static final boolean LOADED = ModList.get().isLoaded("origins");

    public static boolean isLoaded() {
        return LOADED;
    }

    /** The origin Origins reports the player chose for {@code layerId}, or empty. Always empty when Origins is absent. */
    public static Optional<String> chosenOriginId(Player player, ResourceLocation layerId) {
        // OriginsAccess is touched only on the true branch, so an absent Origins never triggers
        // its loading.
        return LOADED ? OriginsAccess.chosenOriginId(player, layerId) : Optional.empty();
    }

    /** Forwards an origin pick for {@code layerId} to the Origins integration. No-op when Origins is absent. */
    public static void pushOriginId(Player player, ResourceLocation layerId, ResourceLocation originNamespaceId) {
        if (LOADED) OriginsAccess.pushOriginId(player, layerId, originNamespaceId);
    }
}
