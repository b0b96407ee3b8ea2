// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level;

/** How a player plays: the stand-in's players all play in survival. */
public enum GameType {
    /**
     * There is no ADVENTURE, which Minecraft has.
     */
    SURVIVAL, CREATIVE, SPECTATOR
}
