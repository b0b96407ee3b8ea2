/*
 * A leaf of the result tree for a literal: it keeps one fixed int, binds like an atom and is
 * visited through visitNumber.
 */
package io.github.ixranex.dicebot.result;

/**
 * A literal number of the expression.
 */
public class NumberResult implements DiceResult {
    private final int value;

    public NumberResult(int value) {
        this.value = value;
    }

    @Override
    public int getPrecedence() {
        // An atom: never needs brackets around it.
        return Integer.MAX_VALUE;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public <T> T accept(DiceResultVisitor<T> visitor) {
        return visitor.visitNumber(this);
    }
}
