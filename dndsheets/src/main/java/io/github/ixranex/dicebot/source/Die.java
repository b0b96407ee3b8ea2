/*
 * Pairs a side count with a RandomSource. Both roll methods ask the source for faces from 1 to
 * sides inclusive, either one face or count of them.
 */
package io.github.ixranex.dicebot.source;

import java.util.List;

/**
 * A die with faces 1 to sides, rolled through a RandomSource. Modifiers get it with each call so
 * that they can roll more of the same die (explode, compound, penetrate).
 */
public class Die {
    private final int sides;
    private final RandomSource random;

    public Die(int sides, RandomSource random) {
        this.sides = sides;
        this.random = random;
    }

    public int getSides() {
        return sides;
    }

    public int roll() {
        return random.get(1, sides);
    }

    public List<Integer> roll(int count) {
        // toList returns a list that cannot be changed.
        return random.get(count, 1, sides).boxed().toList();
    }
}
