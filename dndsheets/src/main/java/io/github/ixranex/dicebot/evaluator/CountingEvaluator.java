/*
 * Gives a dice term a score made of tag counts instead of face sums, reading only the MetaData
 * that modifiers left on each die. The tags to add and to take off are fixed when it is built.
 */
package io.github.ixranex.dicebot.evaluator;

import io.github.ixranex.dicebot.result.DiceRoll;

/**
 * Scores a roll by counting dice instead of adding faces: +1 for each die tagged with the first
 * MetaData, -1 for each of the other tags a die carries. DROPPED dice count for nothing.
 */
public class CountingEvaluator implements DiceRollEvaluator {
    private final DiceRoll.MetaData counted;
    private final DiceRoll.MetaData[] subtracted;

    public CountingEvaluator(DiceRoll.MetaData counted, DiceRoll.MetaData... subtracted) {
        this.counted = counted;
        this.subtracted = subtracted;
    }

    @Override
    public int evaluate(DiceRoll diceRoll) {
        int score = 0;
        for (int i = 0; i < diceRoll.size(); i++) {
            if (diceRoll.has(i, DiceRoll.MetaData.DROPPED)) continue;
            if (diceRoll.has(i, counted)) score++;
            // One die can both add and take off: a die carrying both the counted tag and a
            // subtracted one nets 0, and a tag listed twice in subtracted takes off 2.
            for (DiceRoll.MetaData tag : subtracted) {
                if (diceRoll.has(i, tag)) score--;
            }
        }
        return score;
    }
}
