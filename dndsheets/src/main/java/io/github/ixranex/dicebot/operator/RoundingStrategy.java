/*
 * Integer division under a selectable rounding rule.
 */
package io.github.ixranex.dicebot.operator;

/**
 * How an integer division that does not come out even is rounded.
 */
public enum RoundingStrategy {
    /** Toward negative infinity: 7/2 is 3 and -7/2 is -4. */
    DOWN {
        @Override
        public int divide(int a, int b) {
            // floorDiv throws ArithmeticException when b is 0.
            return Math.floorDiv(a, b);
        }
    };

    public abstract int divide(int a, int b);
}
