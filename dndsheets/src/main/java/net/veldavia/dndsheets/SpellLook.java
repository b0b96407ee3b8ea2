package net.veldavia.dndsheets;

/**
 * Particle intensity and size by spell-level <em>tier</em> (0 Cantrip · 1 Minor · 2 Major · 3 Forbidden):
 * <ul>
 *   <li><b>intensity</b> — base-particle count by tier;</li>
 *   <li><b>size</b> — the base-ring scale per tier.</li>
 * </ul>
 */
public final class SpellLook {

    private SpellLook() {}

    /** Per-face particle budget. */
    public static final int BUDGET = 400;

    /** Spell level → tier. */
    public static int tier(int spellLevel) {
        // Checks run from the top tier down, so 7 and above is tested before 4 and above. Zero and
        // negative levels both give tier 0.
        if (spellLevel <= 0) return 0;          // Cantrip
        if (spellLevel >= 7)  return 3;         // Forbidden
        if (spellLevel >= 4)  return 2;         // Major
        return 1;                               // Minor (1st–3rd)
    }

    // ---- Size ramp: base-ring SCALE per tier ----------------------------------------------------------

    /** A deliberate ramp so small tiers read obviously small and big tiers obviously commanding. */
    private static final double[] SCALE = {0.6, 1.0, 1.6, 2.2};

    /** Scale for a tier; out-of-range tiers are clamped to 0..3. */
    public static double scale(int tier) {
        // The clamp lets any int index the table, so tier -1 reads 0.6 and tier 9 reads 2.2.
        return SCALE[Math.max(0, Math.min(3, tier))];
    }

    // ---- Base count = per-face count at scale ≤ 1 ------------------------------------------------------

    /**
     * Base particle count for a face with shape-count {@code n}. Ramps with the tier's scale while it is
     * below 1 and is held at {@code n} from there on. Ceiling keeps small counts present (never
     * accidentally zero).
     */
    public static int baseCount(int n, int tier) {
        // Example: n=10 at tier 0 gives ceil(10*0.6)=6, and every tier from 1 up gives 10. An n of
        // 0 still gives 0.
        return (int) Math.ceil(n * Math.min(1.0, scale(tier)));
    }

    /**
     * Extra particle count for a face with shape-count {@code n}: the part of the tier's scale above 1,
     * so tiers at or below scale 1 add none.
     */
    public static int extraCount(int n, int tier) {
        // Tiers 0 and 1 always give 0 here, so only tiers 2 and 3 add particles beyond the base
        // count.
        return (int) Math.ceil(n * Math.max(0.0, scale(tier) - 1.0));
    }
}
