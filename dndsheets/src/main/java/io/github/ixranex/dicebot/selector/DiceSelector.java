/*
 * Every selector returns a new flag array the size of the roll, indexed like its dice. matching
 * tests each face on its own, highest and lowest rank the faces, and inverse flips any selector's
 * flags.
 */
package io.github.ixranex.dicebot.selector;

import io.github.ixranex.dicebot.result.DiceRoll;

import java.util.Comparator;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

/**
 * Chooses dice of a roll: {@code select} gives one flag per die, true for the chosen ones.
 */
@FunctionalInterface
public interface DiceSelector {
    boolean[] select(DiceRoll roll);

    /** Chooses exactly the dice this selector does not, e.g. to drop all but the kept ones. */
    default DiceSelector inverse() {
        return roll -> {
            boolean[] selected = select(roll);
            // The flags are flipped in the array that select returned. DROPPED dice, which the
            // ranked selectors never flag, therefore come out flagged.
            for (int i = 0; i < selected.length; i++) selected[i] = !selected[i];
            return selected;
        };
    }

    /** The dice whose face passes {@code test}, e.g. {@code v -> v > 4}. */
    static DiceSelector matching(IntPredicate test) {
        return roll -> {
            boolean[] selected = new boolean[roll.size()];
            for (int i = 0; i < selected.length; i++) selected[i] = test.test(roll.getValue(i));
            return selected;
        };
    }

    /** The {@code count} highest dice not yet DROPPED; of equal faces the earlier die goes first. */
    static DiceSelector highest(int count) {
        return ranked(count, Comparator.reverseOrder());
    }

    /** The {@code count} lowest dice not yet DROPPED; of equal faces the earlier die goes first. */
    static DiceSelector lowest(int count) {
        return ranked(count, Comparator.naturalOrder());
    }

    private static DiceSelector ranked(int count, Comparator<Integer> order) {
        return roll -> {
            boolean[] selected = new boolean[roll.size()];
            // Only dice not DROPPED are ranked. sorted is stable on this ordered stream, so ties
            // keep index order: faces 4, 6, 6, 1 with highest(2) flag indices 1 and 2. A count
            // above the dice left flags all of them, and a negative count is raised to 0 because
            // limit rejects negatives.
            IntStream.range(0, roll.size()).boxed()
                    .filter(i -> !roll.has(i, DiceRoll.MetaData.DROPPED))
                    .sorted(Comparator.comparing(roll::getValue, order))
                    .limit(Math.max(0, count))
                    .forEach(i -> selected[i] = true);
            return selected;
        };
    }
}
