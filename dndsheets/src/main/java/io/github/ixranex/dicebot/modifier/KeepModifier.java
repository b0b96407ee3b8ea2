package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.selector.DiceSelector;

// Keeping the selected dice means dropping all the others.
public class KeepModifier extends DiceAnnotator {
    /**
     * Keep highest 2 of 4 therefore drops the other 2, because the selector is inverted before
     * tagging.
     */
    public KeepModifier(DiceSelector selector) {
        super(DiceRoll.MetaData.DROPPED, selector.inverse());
    }
}
