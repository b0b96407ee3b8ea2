/*
 * Keeps a per-player effects level and answers whether, and how many times, an effect of a given
 * weight should play at that level. Levels are set from text through parse and read back with FULL
 * as the default, and a player's entries in both maps are cleared on logout. firstThisTick
 * records, per player, the last time value at which each named effect was seen.
 */
package net.veldavia.dndsheets;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dndsheets")
public final class FxPrefs {
    private FxPrefs() {
    }

    public enum FxLevel {
        FULL,
        REDUCED,
        OFF
    }

    public enum FxWeight {
        ESSENTIAL,
        CORE,
        ACCENT,
        AURA
    }

    /**
     * Players with no entry are read as FULL by level.
     */
    private static final Map<UUID, FxLevel> LEVELS = new ConcurrentHashMap<>();
    /**
     * Per player, each effect name maps to the time value it was last recorded at.
     */
    private static final Map<UUID, Map<String, Long>> LAST = new HashMap<>();

    /**
     * Null text, blank text and unknown names all fall back to FULL; matching ignores case and
     * surrounding spaces, so " reduced " gives REDUCED.
     */
    public static FxLevel parse(String value) {
        if (value == null) {
            return FxLevel.FULL;
        }
        try {
            return FxLevel.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return FxLevel.FULL;
        }
    }

    public static void set(UUID player, String value) {
        LEVELS.put(player, parse(value));
    }

    public static FxLevel level(ServerPlayer player) {
        return LEVELS.getOrDefault(player.m_20148_(), FxLevel.FULL);
    }

    public static boolean allows(FxLevel level, FxWeight weight) {
        return switch (level) {
            case FULL -> true;
            case REDUCED -> weight == FxWeight.ESSENTIAL || weight == FxWeight.CORE;
            case OFF -> weight == FxWeight.ESSENTIAL;
        };
    }

    public static int countFor(FxLevel level, FxWeight weight, int count) {
        if (count <= 0) {
            return count;
        }
        // Only CORE effects under REDUCED are halved, rounding up and never below one: 5 gives 3,
        // and 1 gives 1; zero or negative counts come back unchanged.
        if (level == FxLevel.REDUCED && weight == FxWeight.CORE) {
            return Math.max(1, (count + 1) / 2);
        }
        return count;
    }

    // True when this effect has not yet been played for the player during the current game tick.
    public static boolean firstThisTick(ServerPlayer player, String effect) {
        long now = player.m_9236_().m_46467_();
        Map<String, Long> last = LAST.computeIfAbsent(player.m_20148_(), id -> new HashMap<>());
        Long previous = last.put(effect, now);
        // put returns the time stored before, so an equal value means the effect was already
        // recorded at this time; previous is unboxed to a long before the comparison.
        return previous == null || previous != now;
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LEVELS.remove(event.getEntity().m_20148_());
        LAST.remove(event.getEntity().m_20148_());
    }
}
