/*
 * Binds the DROPPED tag to a caller-supplied selector and passes both to DiceAnnotator unchanged;
 * KeepModifier uses the same tag with an inverted selector.
 */
package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.selector.DiceSelector;

public class DropModifier extends DiceAnnotator {
    public DropModifier(DiceSelector selector) {
        super(DiceRoll.MetaData.DROPPED, selector);
    }
}
