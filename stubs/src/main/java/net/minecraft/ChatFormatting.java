// Stand-in for Minecraft's ChatFormatting, written for this project (not the real class).
package net.minecraft;

import java.util.Locale;

/** The colours and text formats the mod applies to chat lines. */
public enum ChatFormatting {
    AQUA(false),
    BLUE(false),
    DARK_AQUA(false),
    DARK_GRAY(false),
    GOLD(false),
    GRAY(false),
    GREEN(false),
    LIGHT_PURPLE(false),
    RED(false),
    WHITE(false),
    YELLOW(false),
    BOLD(true),
    ITALIC(true);

    private final boolean format;

    ChatFormatting(boolean format) {
        this.format = format;
    }

    /** True for a text format (bold, italic), false for a colour. */
    public boolean isFormat() {
        return format;
    }

    /** The lower-case name used in serialised components, e.g. "dark_gray". */
    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
