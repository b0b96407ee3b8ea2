package net.veldavia.dndsheets.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Scrolling list of buttons: feed it buttons and it stacks them vertically, positioning each on
 * the widget's own left edge — the buttons' own x is ignored here. Rows outside the viewport are
 * hidden, and only rows fully inside it are clickable.
 *
 * <p>Rows are separated by {@code spacing}, added below each row's own height.
 */
public class ButtonListWidget extends AbstractScrollWidget {
    private final List<Button> rows = new ArrayList<>();
    private final int spacing;
    private final ScrollBar bar = new ScrollBar();
    private int mouseX, mouseY;

    /** @param spacing pixels between rows, added to each row's own height */
    public ButtonListWidget(int x, int y, int width, int height, int spacing) {
        super(x, y, width, height, Component.m_237119_());
        this.spacing = spacing;
    }

    /**
     * Vertical distance from this row's top to the next row's top.
     */
    private int stepOf(Button row) {
        return row.m_93694_() + spacing;
    }

    public void addRow(Button button) {
        rows.add(button);
    }

    /**
     * Replaces all rows. Rows handed in again are kept as they are; rows dropped from the new
     * list are hidden and deactivated.
     */
    public void replaceRows(List<Button> newRows) {
        // A button is dropped if it is not equal to one in the new list. It is hidden and
        // deactivated so it stops drawing and taking clicks.
        for (Button button : rows) {
            if (!newRows.contains(button)) {
                button.f_93624_ = false;
                button.f_93623_ = false;
            }
        }
        rows.clear();
        rows.addAll(newRows);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {}

    @Override
    protected int m_239019_() {
        int total = 0;
        // Content height includes the spacing after the last row.
        for (Button row : rows) total += stepOf(row);
        return total;
    }

    // Half a row per tick.
    @Override
    protected double m_239725_() {
        // Empty lists fall back to 12 px. A 20 px row with 4 spacing scrolls 12 px per tick.
        return rows.isEmpty() ? 12 : stepOf(rows.get(0)) / 2.0;
    }

    // The scrollbar only shows when there is something to scroll.
    @Override
    protected boolean m_239656_() {
        return m_239509_() > 0;
    }

    private void syncBar() {
        // The bar sits one pixel past the widget's right edge, at the widget's full height.
        bar.layout(m_252754_() + f_93618_ + 1, m_252907_(), f_93619_);
        // The view is passed as content minus m_239509_(), so the bar's maximum offset equals
        // m_239509_().
        bar.update(m_239019_(), m_239019_() - m_239509_(), m_239030_());
    }

    @Override
    protected void m_239516_(GuiGraphics guiGraphics) {
        syncBar();
        bar.render(guiGraphics, mouseX, mouseY);
    }

    /**
     * Bar-only mouse routing: the screen forwards presses here so the bar takes only what lands
     * on its track. Returns whether the bar consumed the press.
     */
    public boolean pressBar(double mouseX, double mouseY, int button) {
        if (!f_93624_) return false;
        syncBar();
        // The bar is synced first, so the hit test uses this frame's content and scroll.
        if (!bar.press(mouseX, mouseY, button)) return false;
        m_240206_(bar.position());
        return true;
    }

    /** Mid-drag update; returns whether a drag was in progress. */
    public boolean dragBar(double mouseY) {
        // A drag that did not move still reports true while grabbed, so the caller keeps consuming
        // drag events.
        if (!bar.drag(mouseY)) return bar.dragging();
        m_240206_(bar.position());
        return true;
    }

    public void releaseBar() {
        bar.release();
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) return;
        // Remember the pointer for the bar's hover state.
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        GuiStyle.inset(guiGraphics, m_252754_(), m_252907_(),
                m_252754_() + f_93618_, m_252907_() + f_93619_);
        // Clip the rows at the inset well so scrolled rows don't bleed outside it.
        guiGraphics.m_280588_(m_252754_() + 1, m_252907_() + 1,
                m_252754_() + f_93618_ - 1, m_252907_() + f_93619_ - 1);
        // Rows draw inside the scissor. The bar draws after it is popped, because the bar lies
        // outside the widget's right edge and would be clipped away.
        m_239197_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280618_();
        m_239516_(guiGraphics);
    }

    @Override
    protected void m_239197_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        if (rows.isEmpty()) return;
        int scroll = (int) m_239030_();
        int offset = 0;
        for (Button button : rows) {
            int step = stepOf(button);
            int top = offset - scroll;
            offset += step;
            // top >= -2 * step keeps rows up to two steps above and one step below the viewport
            // drawn. The scissor does the exact clipping.
            boolean rowVisible = top + step >= -step && top <= f_93619_ + step;
            button.f_93624_ = rowVisible;
            // Only a button lying fully inside the viewport takes clicks.
            button.f_93623_ = top >= 0 && top + button.m_93694_() <= f_93619_;
            if (!rowVisible) continue;
            // Every drawn row's position is overwritten each frame, whatever x or y it was given.
            button.m_252865_(m_252754_());
            button.m_253211_(m_252907_() + top);
            button.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        }
    }

    /** The list body itself takes no clicks. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    /** Current scroll offset in pixels. */
    public double scroll() {
        return m_239030_();
    }

    public void scrollTo(double amount) {
        m_240206_(amount);
    }

    /** Scrolls so that {@code row} sits at the top; rows not in the list are ignored. */
    public void scrollTo(Button row) {
        int offset = offsetOf(row);
        if (offset >= 0) m_240206_(offset);
    }

    /**
     * Scrolls just enough that {@code row} is fully visible, leaving the scroll untouched when it
     * already is.
     */
    public void ensureVisible(Button row) {
        int offset = offsetOf(row);
        if (offset < 0) return;
        double scroll = m_239030_();
        // A row above the view is aligned to the top. Example for the row below the view: offset
        // 100, height 20, view 80 gives 100 + 20 - 80 + 2 = 42.
        if (offset < scroll) m_240206_(offset);
        // +2 leaves a small margin below the row.
        else if (offset + row.m_93694_() > scroll + f_93619_) m_240206_(offset + row.m_93694_() - f_93619_ + 2);
    }

    public List<Button> rows() {
        return Collections.unmodifiableList(rows);
    }

    /** A row's top edge in the scrolled content, or -1 for a foreign row. */
    private int offsetOf(Button row) {
        int offset = 0;
        for (Button b : rows) {
            // Identity match, unlike replaceRows, which uses equals.
            if (b == row) return offset;
            offset += stepOf(b);
        }
        return -1;
    }
}
