/*
 * Holds the shared colours and the static drawing helpers the screens call. fit cuts a component
 * to one line ending in an ellipsis. panel, inset, rule, ruleOrnate and scrollThumb fill
 * rectangles in fixed colours. All colours are ARGB ints, so the top byte is alpha and 0xFF is
 * opaque.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The mod's look, shared by every screen: the palette, titles, text cut to a width, and the
 * panels, wells, rules and scroll thumbs the screens are drawn from.
 */
public final class GuiStyle {
    /** Body text: warm cream. */
    public static final int TEXT = 0xFFE4E2DA;
    /** Accents, labels and the primary action. */
    public static final int GOLD = 0xFFE8B84A;
    /** Hints and anything switched off. */
    public static final int MUTED = 0xFF767B88;

    /** One colour per ability, STR to CHA, used both as a fill and as text colour. */
    public static final int[] ABILITY_COLORS = {
            0xFFE35A4B, // STR
            0xFF7FD68F, // DEX
            0xFFE8B84A, // CON
            0xFF7FC4D9, // INT
            0xFFB79AE8, // WIS
            0xFFE88FC0  // CHA
    };

    private static final String ELLIPSIS = "…";

    /**
     * Panel and well colours are partly translucent; PANEL_FILL is also used to hollow the ornate
     * rule's diamond.
     */
    private static final int PANEL_FILL = 0xF01B1C21;
    private static final int PANEL_EDGE = 0xFF3A3C44;
    private static final int PANEL_GLOW = 0x408E7330;
    private static final int WELL_FILL = 0xC00E0F12;
    private static final int WELL_SHADOW = 0xFF08090B;
    private static final int WELL_LIGHT = 0xFF2E3038;
    private static final int RULE = 0x608E7330;

    /**
     * No instances; every member is static.
     */
    private GuiStyle() {}

    /** A title: the text in bold, for {@code drawCenteredString}. */
    public static Component title(Component text) {
        // Returns a bold copy; the given component keeps its own style.
        return text.m_6881_().m_130938_(style -> style.m_131136_(true));
    }

    /**
     * One line of text no wider than {@code maxWidth}: a longer text is cut and ends in an
     * ellipsis (a cut text keeps only its plain characters).
     */
    public static FormattedCharSequence fit(Font font, Component text, int maxWidth) {
        Component shown = text;
        // Only text wider than maxWidth is cut; text that fits keeps its styles.
        if (font.m_92852_(text) > maxWidth) {
            // Room for the ellipsis is reserved first. With maxWidth 50 and an ellipsis 6 wide,
            // the text is cut to fit 44. A width under the ellipsis cuts to nothing and leaves
            // only the ellipsis.
            String cut = font.m_92834_(text.getString(), Math.max(0, maxWidth - font.m_92895_(ELLIPSIS)));
            shown = Component.m_237113_(cut + ELLIPSIS);
        }
        // Laid out unwrapped, so the line is the whole (cut) text.
        List<FormattedCharSequence> lines = font.m_92923_(shown, Integer.MAX_VALUE);
        // An empty split gives the empty sequence and never reaches get(0).
        return lines.isEmpty() ? FormattedCharSequence.EMPTY : lines.get(0);
    }

    /** A dialog or form panel: a dark face in a thin frame with a faint gold inner line. */
    public static void panel(GuiGraphics g, int x1, int y1, int x2, int y2) {
        g.m_280509_(x1, y1, x2, y2, PANEL_FILL);
        // The frame takes a width and height, so it covers the fill's outer edge.
        g.m_280637_(x1, y1, x2 - x1, y2 - y1, PANEL_EDGE);
        // A second frame 2 in from each side.
        g.m_280637_(x1 + 2, y1 + 2, x2 - x1 - 4, y2 - y1 - 4, PANEL_GLOW);
    }

    /** A recessed well: dark inside, shadowed top-left, lit bottom-right. */
    public static void inset(GuiGraphics g, int x1, int y1, int x2, int y2) {
        g.m_280509_(x1, y1, x2, y2, WELL_FILL);
        // Dark top row and left column are drawn first. The light bottom row and right column
        // start one pixel in, so the top-left corner stays dark.
        g.m_280509_(x1, y1, x2, y1 + 1, WELL_SHADOW);
        g.m_280509_(x1, y1, x1 + 1, y2, WELL_SHADOW);
        g.m_280509_(x1 + 1, y2 - 1, x2, y2, WELL_LIGHT);
        g.m_280509_(x2 - 1, y1 + 1, x2, y2, WELL_LIGHT);
    }

    /** A plain divider from x1 to x2 at y. */
    public static void rule(GuiGraphics g, int x1, int x2, int y) {
        g.m_280509_(x1, y, x2, y + 1, RULE);
    }

    /** The title underline: a gold rule with a small diamond at its middle. */
    public static void ruleOrnate(GuiGraphics g, int x1, int x2, int y) {
        int mid = (x1 + x2) / 2;
        // Each half stops 4 short of the middle, leaving an 8-pixel gap: with x1 10 and x2 190,
        // mid is 100, so the halves end at 96 and start at 104.
        g.m_280509_(x1, y, mid - 4, y + 1, RULE);
        g.m_280509_(mid + 4, y, x2, y + 1, RULE);
        // The diamond: three stacked bars, 1, 3 and 1 pixels high.
        g.m_280509_(mid - 1, y - 2, mid + 1, y + 3, GOLD);
        g.m_280509_(mid - 3, y - 1, mid + 3, y + 2, GOLD);
        // Panel fill over the middle row hollows the diamond's centre.
        g.m_280509_(mid - 2, y, mid + 2, y + 1, PANEL_FILL);
    }

    /** A scroll-bar thumb; {@code state} is 0 idle, 1 hovered, 2 dragged. */
    public static void scrollThumb(GuiGraphics g, int x1, int y1, int x2, int y2, int state) {
        int fill = switch (state) {
            case 2 -> GOLD;
            case 1 -> 0xFFA9ADB8;
            // Any other state draws as idle.
            default -> MUTED;
        };
        g.m_280509_(x1, y1, x2, y2, fill);
        // A darker lower edge gives the thumb some depth.
        g.m_280509_(x1, y2 - 1, x2, y2, 0x80000000);
    }
}
