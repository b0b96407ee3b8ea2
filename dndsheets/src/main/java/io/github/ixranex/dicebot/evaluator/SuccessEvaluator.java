/*
 * Configures the inherited CountingEvaluator with the SUCCESS tag alone, fixed at construction.
 */
package io.github.ixranex.dicebot.evaluator;

import io.github.ixranex.dicebot.result.DiceRoll;

public class SuccessEvaluator extends CountingEvaluator {
    public SuccessEvaluator() {
        super(DiceRoll.MetaData.SUCCESS);
    }
}
