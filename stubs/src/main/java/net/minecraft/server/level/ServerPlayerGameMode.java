// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** A player's game mode. */
public class ServerPlayerGameMode {
    private final GameType mode = GameType.SURVIVAL;

    public GameType getGameModeForPlayer() {
        // Always SURVIVAL; Minecraft's tracks the player's mode.
        return mode;
    }
}
