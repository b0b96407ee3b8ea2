/*
 * Binds the SUCCESS tag to a caller-supplied selector and passes both to DiceAnnotator unchanged.
 */
package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.selector.DiceSelector;

public class SuccessModifier extends DiceAnnotator {
    public SuccessModifier(DiceSelector selector) {
        super(DiceRoll.MetaData.SUCCESS, selector);
    }
}
