/*
 * Double-dispatch visitor over four result kinds: visit forwards to the result's accept, which
 * picks the matching visitX method.
 */
package io.github.ixranex.dicebot.result;

public interface DiceResultVisitor<T> {
    default T visit(DiceResult context) {
        return context.accept(this);
    }

    T visitBinaryOperator(BinaryOperatorResult result);

    T visitUnaryOperator(UnaryOperatorResult result);

    T visitDiceRoll(DiceRollResult result);

    T visitNumber(NumberResult result);
}
