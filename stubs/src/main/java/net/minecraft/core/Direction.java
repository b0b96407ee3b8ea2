// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core;

import java.util.Locale;

import javax.annotation.Nullable;

/** The six directions; the four horizontal ones turn clockwise north, east, south, west. */
public enum Direction {
    DOWN(Axis.Y), UP(Axis.Y), NORTH(Axis.Z), SOUTH(Axis.Z), WEST(Axis.X), EAST(Axis.X);

    private final Axis axis;

    Direction(Axis axis) {
        this.axis = axis;
    }

    /** byName: null for an unknown name. */
    @Nullable
    public static Direction m_122402_(@Nullable String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.m_7912_().equals(name)) return d;
        return null;
    }

    /** getSerializedName */
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** getClockWise (horizontal directions only). */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise (horizontal directions only). */
    public Direction m_122428_() {
        return m_122427_().m_122427_().m_122427_();
    }

    /** getStepX */
    public int m_122429_() {
        return this == EAST ? 1 : this == WEST ? -1 : 0;
    }

    /** getStepY */
    public int m_122430_() {
        return this == UP ? 1 : this == DOWN ? -1 : 0;
    }

    /** getStepZ */
    public int m_122431_() {
        return this == SOUTH ? 1 : this == NORTH ? -1 : 0;
    }

    /** fromYRot: the horizontal direction of a yaw in degrees (0 south, 90 west, 180 north, 270 east). */
    public static Direction m_122364_(double yRot) {
        return new Direction[]{SOUTH, WEST, NORTH, EAST}[(int) Math.floor(yRot / 90.0 + 0.5) & 3];
    }

    /** getAxis */
    public Axis m_122434_() {
        return axis;
    }

    @Override
    public String toString() {
        return m_7912_();
    }

    /** An axis. */
    public enum Axis {
        X, Y, Z;

        /** isHorizontal */
        public boolean m_122479_() {
            return this != Y;
        }
    }
}
