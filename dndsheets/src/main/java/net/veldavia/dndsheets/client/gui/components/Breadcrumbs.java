package net.veldavia.dndsheets.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToIntFunction;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.NavParent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * The back-chain breadcrumb for screens that implement {@link NavParent}.
 *
 * <p>Layout: long chains are trimmed from the root side as {@code … › Parent › Current}, the
 * ellipsis standing in for the dropped ancestors; when even the current title alone will not fit,
 * it is shortened with a trailing ellipsis. The whole line is centred inside the given column.
 * Each shown ancestor is clickable (navigates straight to it); the current screen and the
 * ellipsis are not.
 */
public final class Breadcrumbs {
    public static final String SEPARATOR = " › ", ELLIPSIS = "…";
    /** Height in pixels reserved for the breadcrumb line. */
    public static final int BAND = 11;

    /** Guard against runaway parent chains. */
    private static final int MAX_DEPTH = 16;

    private Breadcrumbs() {}

    /**
     * Fits a root-first chain of titles into {@code maxWidth}. If the full chain does not fit,
     * leading titles are dropped one at a time behind a single leading ellipsis; if none of those
     * fit, only the last title remains, shortened with a trailing ellipsis.
     *
     * @param width returns the pixel width of a string
     */
    public static List<String> fit(List<String> titles, int maxWidth, ToIntFunction<String> width) {
        if (titles.isEmpty()) {
            return List.of();
        }
        // A copy is returned so the result does not change with the caller's list.
        if (width.applyAsInt(String.join(SEPARATOR, titles)) <= maxWidth) {
            return List.copyOf(titles);
        }
        // Starts at 1, so at least the root is dropped. Each pass drops one more leading title:
        // [A, B, C] tries "… › B › C", then "… › C".
        for (int from = 1; from < titles.size(); from++) {
            List<String> candidate = new ArrayList<>();
            candidate.add(ELLIPSIS);
            candidate.addAll(titles.subList(from, titles.size()));
            if (width.applyAsInt(String.join(SEPARATOR, candidate)) <= maxWidth) {
                return candidate;
            }
        }
        String last = titles.get(titles.size() - 1);
        // Cuts one character at a time until title plus ellipsis fits. If nothing fits, the result
        // is the bare ellipsis, which may still be wider than maxWidth.
        while (!last.isEmpty() && width.applyAsInt(last + ELLIPSIS) > maxWidth) {
            last = last.substring(0, last.length() - 1);
        }
        return List.of(last + ELLIPSIS);
    }

    /**
     * The back chain of {@code current}, most-ancestral first, {@code current} last. Walks
     * {@link NavParent}; the visited-guard breaks cycles and the depth cap bounds the walk.
     */
    public static List<Screen> chain(Screen current) {
        List<Screen> out = new ArrayList<>();
        Screen at = current;
        // The walk starts at current, so the depth cap drops the most distant ancestors, never
        // current. contains() compares with equals, so a repeated screen ends the walk.
        while (at != null && out.size() < MAX_DEPTH && !out.contains(at)) {
            out.add(at);
            at = at instanceof NavParent nav ? nav.parentScreen() : null;
        }
        // Collected current-first; reversed to the root-first order that fit() expects.
        Collections.reverse(out);
        return out;
    }

    /** A breadcrumb is only shown where the screen has somewhere to go back to. */
    public static boolean hasRoute(Screen current) {
        return current instanceof NavParent nav && nav.parentScreen() != null;
    }

    private record Step(String text, Screen target, int left, int right) {}

    private static List<Step> layout(Font font, Screen current, int x, int maxWidth) {
        List<Screen> screens = chain(current);
        List<String> titles = new ArrayList<>();
        for (Screen s : screens) {
            titles.add(s.m_96636_().getString());
        }
        List<String> shown = fit(titles, maxWidth, font::m_92895_);
        int total = font.m_92895_(String.join(SEPARATOR, shown));
        // Integer centring: maxWidth 200 and total 120 start at x + 40. A line wider than maxWidth
        // starts left of x.
        int cursor = x + (maxWidth - total) / 2;
        boolean trimmed = shown.size() < screens.size() || ELLIPSIS.equals(shown.get(0))
                || shown.size() == 1 && screens.size() > 1;
        List<Step> steps = new ArrayList<>();
        for (int i = 0; i < shown.size(); i++) {
            String text = shown.get(i);
            Screen target = null;
            if (i < shown.size() - 1 && (!trimmed || i != 0)) {  // the ellipsis names the dropped ancestors — it has no single target
                // A trimmed line shows the tail of the chain. With 5 screens shown as […, D, E], i
                // = 1 maps to 5 - 3 + 1 = 3, screen D. The last entry gets no target.
                target = screens.get(trimmed ? screens.size() - shown.size() + i : i);
            }
            int w = font.m_92895_(text);
            steps.add(new Step(text, target, cursor, cursor + w));
            cursor += w + font.m_92895_(SEPARATOR);
        }
        return steps;
    }

    /**
     * Draws the back-chain centred in the given column. Clickable ancestors highlight on hover;
     * the current screen draws bright and static.
     */
    public static void render(GuiGraphics g, Font font, Screen current, int x, int y,
                              int maxWidth, int mouseX, int mouseY) {
        if (!hasRoute(current)) {
            return;
        }
        List<Step> steps = layout(font, current, x, maxWidth);
        for (int i = 0; i < steps.size(); i++) {
            Step step = steps.get(i);
            // The hover band (y - 1 up to y + 9) must match the hit band in mouseClicked.
            boolean hover = step.target() != null
                    && mouseY >= y - 1 && mouseY < y + 9
                    && mouseX >= step.left() && mouseX < step.right();
            int color = i == steps.size() - 1 ? -5657160
                    : (hover ? GuiStyle.GOLD : GuiStyle.MUTED);
            g.m_280056_(font, step.text(), step.left(), y, color, false);
            if (i < steps.size() - 1) {
                // The separator starts at the step's right edge. Its width is the same gap that
                // layout adds to the cursor.
                g.m_280056_(font, SEPARATOR, step.right(), y, GuiStyle.MUTED, false);
            }
        }
    }

    /**
     * Navigates to the clicked ancestor. Returns whether a breadcrumb was hit, so the caller can
     * swallow the click.
     */
    public static boolean mouseClicked(Font font, Screen current, int x, int y,
                                       int maxWidth, double mouseX, double mouseY) {
        // Layout is recomputed per click, so hits match what render drew only when the same x and
        // maxWidth are passed.
        if (!hasRoute(current) || mouseY < y - 1 || mouseY >= y + 9) {
            return false;
        }
        for (Step step : layout(font, current, x, maxWidth)) {
            if (step.target() != null && mouseX >= step.left() && mouseX < step.right()) {
                Minecraft.m_91087_().m_91152_(step.target());
                return true;
            }
        }
        return false;
    }
}
