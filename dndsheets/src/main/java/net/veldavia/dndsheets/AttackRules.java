/*
 * Works out the odds of a hit from the number of d20 faces that hit.
 */
package net.veldavia.dndsheets;

/** The odds of an attack roll: d20 + bonus against an armor class. */
public final class AttackRules {
    private AttackRules() {}

    /**
     * The chance (0..1) that d20 + {@code bonus} meets {@code ac}. A natural 1 always misses and a
     * natural 20 always hits, so the chance of one d20 stays between 0.05 and 0.95. Advantage keeps
     * the higher of two d20, disadvantage the lower.
     */
    public static double hitChance(int bonus, int ac, DiceManager.Advantage advantage) {
        // Counts the faces that hit: bonus 5 against AC 15 needs 10 or more, so 21 - 10 = 11
        // faces, a chance of 0.55.
        int faces = 21 - (ac - bonus);
        double one = Math.max(1, Math.min(19, faces)) / 20.0;
        return switch (advantage) {
            case NORMAL -> one;
            // With one die at 0.55, advantage gives 1 - 0.45 × 0.45 = 0.7975, and disadvantage
            // gives 0.3025.
            case ADVANTAGE -> 1 - (1 - one) * (1 - one);
            case DISADVANTAGE -> one * one;
        };
    }
}
