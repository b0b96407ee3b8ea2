/*
 * Supplies random ints as a stream for a roll count and bounds; the single-value get builds on
 * that stream method.
 */
package io.github.ixranex.dicebot.source;

import java.util.stream.IntStream;

public interface RandomSource {
    IntStream get(int rollCount, int min, int max);

    default int get(int min, int max) {
        // limit(1).sum() yields the first element, or 0 if the stream is empty.
        return get(1, min, max).limit(1).sum();
    }
}
