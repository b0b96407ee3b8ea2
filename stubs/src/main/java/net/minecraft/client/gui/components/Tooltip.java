// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/** The text shown when the pointer rests on a widget. */
public class Tooltip {
    /**
     * Keeps only the text; the game's Tooltip also holds narration.
     */
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    /** create */
    public static Tooltip m_257550_(Component message) {
        return new Tooltip(message);
    }

    public static Tooltip create(Component message) {
        return m_257550_(message);
    }

    /** Stand-in accessor: the tooltip's text. */
    public Component message() {
        return message;
    }
}
