/*
 * Binds the FAILURE tag to a caller-supplied selector and passes both to DiceAnnotator unchanged.
 */
package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.selector.DiceSelector;

public class FailureModifier extends DiceAnnotator {
    public FailureModifier(DiceSelector selector) {
        super(DiceRoll.MetaData.FAILURE, selector);
    }
}
