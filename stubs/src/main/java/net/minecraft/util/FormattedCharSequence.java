// Stand-in for Minecraft's FormattedCharSequence, written for this project (not the real interface).
package net.minecraft.util;

/**
 * One laid-out line of text, as a font splits it for drawing. The stand-in keeps only the plain
 * text, which is what the recorded frames show.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    /** A blank line. */
    FormattedCharSequence EMPTY = () -> "";

    /** Stand-in accessor: the plain text of the line. */
    String getString();
}
