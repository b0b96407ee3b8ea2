/*
 * Declares one operation that takes a DiceRoll with its Die and returns a DiceRoll.
 */
package io.github.ixranex.dicebot.modifier;

import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.source.Die;

public interface DiceRollModifier {
    DiceRoll modifyRoll(DiceRoll diceRoll, Die die);
}
