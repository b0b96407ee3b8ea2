package io.github.ixranex.dicebot.operator;

/**
 * CustomFunction to combine two int to a single one.
 */
@FunctionalInterface
public interface BinaryOperatorFunction {
    /**
     * Rounding comes with each call, so one operator function can be reused under different
     * rounding strategies.
     */
    int apply(RoundingStrategy strategy, int a, int b);
}
