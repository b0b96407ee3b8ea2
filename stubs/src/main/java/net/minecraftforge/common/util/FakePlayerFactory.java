// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

/** Fake players, one per level and profile. */
public final class FakePlayerFactory {
    private static final Map<String, FakePlayer> PLAYERS = new HashMap<>();

    /** get: the fake player of {@code profile} in {@code level}, made on first use; it is not in the level. */
    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        // Forge drops a level's fake players when the level unloads; this stub never removes them.
        return PLAYERS.computeIfAbsent(System.identityHashCode(level) + "/" + profile.getId(),
                k -> new FakePlayer(level, profile));
    }
}
