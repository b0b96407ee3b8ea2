// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.player;

/** What a player may do; the stand-in's players play in survival. */
public class Abilities {
    /** instabuild: creative mode (nothing is used up) */
    public boolean f_35937_;
}
