/*
 * Declares one operation that reduces a DiceRoll to a single int.
 */
package io.github.ixranex.dicebot.evaluator;

import io.github.ixranex.dicebot.result.DiceRoll;

public interface DiceRollEvaluator {
    int evaluate(DiceRoll diceRoll);
}
