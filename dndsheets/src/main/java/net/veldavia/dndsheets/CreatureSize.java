/*
 * Maps each 5e size to a space scale relative to medium: tiny is half, small equals medium, and
 * large and bigger are 2, 3 or 4.
 */
package net.veldavia.dndsheets;

/** The 5e sizes, each with the space it takes relative to a medium creature. */
public enum CreatureSize {
    TINY(0.5f), SMALL(1.0f), MEDIUM(1.0f), LARGE(2.0f), HUGE(3.0f), GARGANTUAN(4.0f);

    private final float spaceScale;

    CreatureSize(float spaceScale) {
        this.spaceScale = spaceScale;
    }

    /** The scale of the creature's space: 1.0 for small and medium (no change). */
    public float spaceScale() {
        return spaceScale;
    }
}
