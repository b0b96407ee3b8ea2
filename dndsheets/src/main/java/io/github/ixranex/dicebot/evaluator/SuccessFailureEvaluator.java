/*
 * Configures the inherited CountingEvaluator with both the SUCCESS and FAILURE tags, in that
 * order, fixed at construction.
 */
package io.github.ixranex.dicebot.evaluator;

import io.github.ixranex.dicebot.result.DiceRoll;

public class SuccessFailureEvaluator extends CountingEvaluator {
    public SuccessFailureEvaluator() {
        super(DiceRoll.MetaData.SUCCESS, DiceRoll.MetaData.FAILURE);
    }
}
