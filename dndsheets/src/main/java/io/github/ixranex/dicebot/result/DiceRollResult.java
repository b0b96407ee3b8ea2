/*
 * A leaf of the result tree for one dice term. The evaluator rebuilds it for each modifier, and it
 * is visited through visitDiceRoll.
 */
package io.github.ixranex.dicebot.result;

import io.github.ixranex.dicebot.evaluator.DiceRollEvaluator;
import io.github.ixranex.dicebot.source.Die;

/**
 * One dice term: its notation (e.g. "2d20kh1"), the annotated roll, the die it was rolled with
 * and the evaluator that scores it.
 */
public class DiceRollResult implements DiceResult {
    private final String notation;
    private final DiceRoll roll;
    private final Die die;
    private final DiceRollEvaluator evaluator;

    public DiceRollResult(String notation, DiceRoll roll, Die die, DiceRollEvaluator evaluator) {
        this.notation = notation;
        this.roll = roll;
        this.die = die;
        this.evaluator = evaluator;
    }

    public String getNotation() {
        return notation;
    }

    public DiceRoll getRoll() {
        return roll;
    }

    public Die getDie() {
        return die;
    }

    public DiceRollEvaluator getEvaluator() {
        return evaluator;
    }

    @Override
    public int getPrecedence() {
        // An atom: never needs brackets around it.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getValue() {
        // Unlike the operator nodes, the value is not stored: the evaluator runs over the roll on
        // each call. A rebuilt result with another evaluator therefore gives another value for the
        // same faces; under SUM, faces 3 and 5 give 8.
        return evaluator.evaluate(roll);
    }

    @Override
    public <T> T accept(DiceResultVisitor<T> visitor) {
        return visitor.visitDiceRoll(this);
    }
}
