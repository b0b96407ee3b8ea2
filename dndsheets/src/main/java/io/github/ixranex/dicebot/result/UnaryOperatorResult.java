/*
 * A node of the result tree for a one-operand operator. It keeps the operand, symbol and
 * precedence for visitors, and accept routes it to visitUnaryOperator.
 */
package io.github.ixranex.dicebot.result;

import java.util.function.IntUnaryOperator;

/**
 * An operator on one operand: a prefix sign such as "-", or a function such as "abs". The value is
 * worked out once, when the node is made.
 */
public class UnaryOperatorResult implements DiceResult {
    private final String symbol;
    private final int precedence;
    private final DiceResult operand;
    private final int value;

    public UnaryOperatorResult(String symbol, int precedence, IntUnaryOperator function, DiceResult operand) {
        this.symbol = symbol;
        this.precedence = precedence;
        this.operand = operand;
        // The operand's value is read once here and passed through the function; abs of -3 stores
        // 3. Math::abs leaves Integer.MIN_VALUE as it is, and negation maps it to itself.
        this.value = function.applyAsInt(operand.getValue());
    }

    public String getSymbol() {
        return symbol;
    }

    public DiceResult getOperand() {
        return operand;
    }

    @Override
    public int getPrecedence() {
        return precedence;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public <T> T accept(DiceResultVisitor<T> visitor) {
        return visitor.visitUnaryOperator(this);
    }
}
