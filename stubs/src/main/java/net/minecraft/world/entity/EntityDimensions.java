// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity;

/** The size of an entity's box: its width and height in blocks. */
public class EntityDimensions {
    /** Stand-in: the width. */
    public final float width;
    /** Stand-in: the height. */
    public final float height;

    /** Stand-in: a box {@code width} wide and {@code height} high. */
    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** scale: width and height times {@code factor}. */
    public EntityDimensions m_20388_(float factor) {
        // Always scales; the game leaves a fixed size unchanged.
        return new EntityDimensions(width * factor, height * factor);
    }
}
