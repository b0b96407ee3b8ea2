/*
 * Adapts java.util.Random to RandomSource by handing back its int stream.
 */
package io.github.ixranex.dicebot.source;

import java.util.Random;
import java.util.stream.IntStream;

/**
 * RandomSource backed by java.util.Random; a seeded Random gives the same rolls every time.
 */
public class JavaRandomSource implements RandomSource {
    private final Random random;

    public JavaRandomSource() {
        this(new Random());
    }

    public JavaRandomSource(Random random) {
        this.random = random;
    }

    /**
     * Random.ints throws IllegalArgumentException when rollCount is negative or max is below min,
     * as with a die of 0 sides.
     */
    @Override
    public IntStream get(int rollCount, int min, int max) {
        // Both ends are included: get(2, 1, 6) is two rolls of a d6.
        return random.ints(rollCount, min, max + 1);
    }
}
