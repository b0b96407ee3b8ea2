package net.veldavia.dndsheets.client.gui.components;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A custom full-height scroll bar shared by the mod's scrolling surfaces.
 *
 * <p>Deliberately NOT a widget: it is a small state machine plus a renderer that the owning screen
 * or scroll widget drives by hand. The geometry ({@link #thumbHeight}, {@link #thumbTop},
 * {@link #positionAt}) is kept pure and static.
 *
 * <p>Usage: {@link #layout} once the surface bounds are known, {@link #update} whenever the
 * content, the viewport, or the position changes, {@link #press}/{@link #drag}/{@link #release}
 * from the owner's mouse callbacks, and {@link #render}. Wheel scrolling stays with the owner —
 * the bar never sees it.
 */
public final class ScrollBar {
    /** Track width in pixels. */
    public static final int WIDTH = 6;
    /** Minimum thumb height, so it stays grabbable however large the content gets. */
    public static final int MIN_THUMB = 10;

    /**
     * Zero until layout() is called. Render skips drawing while height is 0.
     */
    private int x;
    private int top;
    private int height;

    private double content;
    private double view;
    private double pos;

    /** Pointer offset inside the thumb while dragging, or null when idle. */
    private Double grab;

    // ---- Pure geometry -------------------------------------------------

    public static boolean visible(double content, double view) {
        return content > view;
    }

    /**
     * Proportional thumb height: the view/content fraction of the track, floored to
     * {@link #MIN_THUMB} but never taller than the track. Empty content gives a full-track thumb.
     */
    public static int thumbHeight(int trackH, double content, double view) {
        // Also avoids dividing by zero content.
        if (content <= 0) return trackH;
        // Example: track 100, view 50, content 200 gives 25. A track under MIN_THUMB gets a thumb
        // no taller than the track.
        return Math.max(Math.min(MIN_THUMB, trackH),
                Math.min(trackH, (int) Math.round(trackH * view / content)));
    }

    /** The thumb's top edge for a scroll {@code pos} in [0, max]. */
    public static int thumbTop(int trackTop, int trackH, int thumbH, double pos, double max) {
        // No overflow pins the thumb to the top. Example: track 100, thumb 25, pos 75, max 150
        // gives 37.5, which rounds to trackTop + 38.
        return trackTop + (max <= 0 ? 0 : (int) Math.round((trackH - thumbH) * pos / max));
    }

    /**
     * The scroll position that puts the thumb's top at {@code mouseY - grab}, clamped to
     * [0, max] — the inverse of {@link #thumbTop}.
     */
    public static double positionAt(double mouseY, double grab, int trackTop, int trackH,
                                    int thumbH, double max) {
        // A track the thumb fills, or a non-overflowing surface, has nothing to scroll to.
        if (trackH <= thumbH || max <= 0) return 0;
        // Example: grab 0, pointer 38 below the track top, track 100, thumb 25, max 150 gives 76,
        // then clamped to [0, max].
        double at = (mouseY - grab - trackTop) / (trackH - thumbH) * max;
        return Math.max(0, Math.min(max, at));
    }

    // ---- State ---------------------------------------------------------

    /** Where the bar draws. Nothing is drawn until this is called with a positive height. */
    public void layout(int x, int top, int height) {
        this.x = x;
        this.top = top;
        this.height = height;
    }

    /** Sync with the surface: full content height, viewport height, and current scroll offset. */
    public void update(double content, double view, double pos) {
        this.content = content;
        this.view = view;
        // When the content shrinks, the stored offset is pulled back into the new range.
        this.pos = Math.max(0, Math.min(max(), pos));
        // Losing the overflow ends any drag in progress.
        if (max() <= 0) grab = null;
    }

    /** Maximum scroll offset; 0 means there is nothing to scroll. */
    private double max() {
        return Math.max(0, content - view);
    }

    private int thumbH() {
        return thumbHeight(height, content, view);
    }

    private int thumbY() {
        return thumbTop(top, height, thumbH(), pos, max());
    }

    /** Mouse is over the track. */
    public boolean isOver(double mx, double my) {
        return mx >= x && mx < x + WIDTH && my >= top && my < top + height;
    }

    /** Mouse is over the thumb (used for the hover shade). */
    private boolean overThumb(double mx, double my) {
        int y = thumbY();
        return isOver(mx, my) && my >= y && my < y + thumbH();
    }

    /**
     * Left-press handling. Returns true when the bar consumed it: a press on the thumb grabs it,
     * a press elsewhere on the track centres the thumb on the pointer and grabs it there.
     */
    public boolean press(double mx, double my, int button) {
        // Only the left button counts, and only while the content overflows.
        if (button != 0 || !visible(content, view) || !isOver(mx, my)) return false;
        if (overThumb(mx, my)) {
            // Keeps the thumb under the pointer at the spot it was grabbed.
            grab = my - thumbY();
        } else {
            // A press on the bare track centres the thumb on the pointer, then drags from there.
            grab = thumbH() / 2.0;
            pos = positionAt(my, grab, top, height, thumbH(), max());
        }
        return true;
    }

    /** Drag update while grabbed; returns true when the position actually moved. */
    public boolean drag(double my) {
        if (grab == null) return false;
        double next = positionAt(my, grab, top, height, thumbH(), max());
        // Returns false when the offset is unchanged, so the owner can skip re-applying it.
        if (next == pos) return false;
        pos = next;
        return true;
    }

    /** End a drag (mouseReleased). */
    public void release() {
        grab = null;
    }

    public boolean dragging() {
        return grab != null;
    }

    /** The current (clamped) scroll offset. */
    public double position() {
        return pos;
    }

    /** Draw the track and thumb; hidden while nothing overflows. No layer push. */
    public void render(GuiGraphics g, int mouseX, int mouseY) {
        if (!visible(content, view) || height <= 0) return;
        GuiStyle.inset(g, x, top, x + WIDTH, top + height);
        int y = thumbY();
        // A grabbed thumb stays lit for the whole drag, even where the pointer wanders off.
        int state = dragging() ? 2 : overThumb(mouseX, mouseY) ? 1 : 0;
        GuiStyle.scrollThumb(g, x + 1, y, x + WIDTH - 1, y + thumbH(), state);
    }
}
