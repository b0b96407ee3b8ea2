/*
 * Common contract for evaluated expression nodes: an int value, a precedence, and visitor
 * dispatch.
 */
package io.github.ixranex.dicebot.result;

public interface DiceResult {
    int getPrecedence();

    int getValue();

    <T> T accept(DiceResultVisitor<T> visitor);
}
