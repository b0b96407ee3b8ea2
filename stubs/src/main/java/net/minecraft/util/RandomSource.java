// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.util;

import java.util.Random;

/** The game's random numbers. */
public class RandomSource {
    private final Random random;

    private RandomSource(Random random) {
        this.random = random;
    }

    /** create */
    public static RandomSource m_216327_() {
        return new RandomSource(new Random());
    }

    /** nextInt(bound): 0 to bound - 1. */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }
}
