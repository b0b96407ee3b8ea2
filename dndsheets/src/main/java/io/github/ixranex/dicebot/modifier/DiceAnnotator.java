/*
 * Marks the dice a selector picks with a fixed tag and returns a new roll, so the faces and every
 * earlier tag stay as they were.
 */
package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.selector.DiceSelector;
import io.github.ixranex.dicebot.source.Die;

/**
 * Tags the dice the selector picks with one MetaData and leaves the faces as they are; the
 * evaluators then read the tags.
 */
public class DiceAnnotator implements DiceRollModifier {
    private final DiceRoll.MetaData tag;
    private final DiceSelector selector;

    public DiceAnnotator(DiceRoll.MetaData tag, DiceSelector selector) {
        this.tag = tag;
        this.selector = selector;
    }

    @Override
    public DiceRoll modifyRoll(DiceRoll diceRoll, Die die) {
        // The die goes unused. The selector sees every die, DROPPED ones included; only the ranked
        // selectors pass over those.
        return diceRoll.annotate(selector.select(diceRoll), tag);
    }
}
