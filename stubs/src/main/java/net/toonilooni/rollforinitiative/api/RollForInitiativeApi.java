// Stand-in for the Roll For Initiative server API, written for this project from how its code calls it; not the real mod.
package net.toonilooni.rollforinitiative.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import net.minecraft.server.level.ServerPlayer;

/**
 * The initiative tracker as the server sees it. The stand-in tracker holds no fight; it reads a
 * changed character from the provider and keeps the initiative totals it is told, by player.
 */
public final class RollForInitiativeApi {
    private static final Logger LOGGER = LogManager.getLogger("RollForInitiative");
    private static CharacterProvider provider;
    private static final List<Runnable> RELOAD_LISTENERS = new ArrayList<>();
    /** Stand-in: the initiative totals reported, by player. */
    public static final Map<UUID, Integer> INITIATIVE = new LinkedHashMap<>();

    public static void setCharacterProvider(CharacterProvider characterProvider) {
        provider = characterProvider;
    }

    public static void addReloadListener(Runnable listener) {
        RELOAD_LISTENERS.add(listener);
    }

    public static void characterChanged(ServerPlayer player) {
        if (provider == null) return;
        CharacterProvider.Status status = provider.status(player);
        LOGGER.info("Tracker: {} {}", provider.characterName(player), status);
    }

    public static boolean isInFight(ServerPlayer player) {
        return false;
    }

    public static void initiativeRolled(ServerPlayer player, int total) {
        INITIATIVE.put(player.m_20148_(), total);
        LOGGER.info("Tracker: {} rolled {} for initiative", player.m_6302_(), total);
    }
}
