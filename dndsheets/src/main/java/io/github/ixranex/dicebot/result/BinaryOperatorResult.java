/*
 * An immutable node of the result tree. Its getters expose both operands for walking, and accept
 * routes it to visitBinaryOperator.
 */
package io.github.ixranex.dicebot.result;

import io.github.ixranex.dicebot.operator.BinaryOperatorFunction;
import io.github.ixranex.dicebot.operator.RoundingStrategy;

/**
 * An operator on two operands: an infix symbol such as "+" or "/", or a function such as "min".
 * The value is worked out once, when the node is made, with the given rounding strategy.
 */
public class BinaryOperatorResult implements DiceResult {
    private final String symbol;
    private final int precedence;
    private final DiceResult left;
    private final DiceResult right;
    private final int value;

    public BinaryOperatorResult(String symbol, int precedence, BinaryOperatorFunction function,
                                RoundingStrategy strategy, DiceResult left, DiceResult right) {
        this.symbol = symbol;
        this.precedence = precedence;
        this.left = left;
        this.right = right;
        // Both operands' getValue run here, once: a dice operand scores its roll at this moment
        // and the result is kept. The strategy reaches every function, but only division reads it;
        // 7/3 with DOWN stores 2. Any exception from the function, such as a zero divisor, is
        // thrown while the node is built.
        this.value = function.apply(strategy, left.getValue(), right.getValue());
    }

    public String getSymbol() {
        return symbol;
    }

    public DiceResult getLeft() {
        return left;
    }

    public DiceResult getRight() {
        return right;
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
        return visitor.visitBinaryOperator(this);
    }
}
