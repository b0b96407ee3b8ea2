// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A scrolling list of equal-height rows, one entry each, with one entry selected. Rows sit
 * 4 pixels below the list's top, {@code itemHeight} apart, centred at {@link #getRowWidth} wide;
 * only rows inside the list's box are drawn. A click on a row goes to its entry; when the entry
 * takes it, the entry becomes selected. The wheel scrolls half a row per notch.
 * The list spans {@code y0} to {@code y1}; {@link #setLeftPos} places its left edge {@code x0}.
 * Drawing a row records it in the frame ({@link GuiGraphics#enter}).
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    protected int x0;
    protected int y0;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    @Nullable
    private E selected;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        // The minecraft and height arguments go unused here, where the game's list keeps both; the
        // box height comes only from y1 - y0.
        super(0, y0, width, y1 - y0, Component.empty());
        this.itemHeight = itemHeight;
        this.y0 = y0;
    }

    public void setLeftPos(int left) {
        x0 = left;
        setX(left);
    }

    /** Whether the list draws its own backdrop (the stand-in draws none). */
    public void setRenderBackground(boolean render) {
    }

    /** Whether the list draws its top and bottom bands (the stand-in draws none). */
    public void setRenderTopAndBottom(boolean render) {
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        entry.list = this;
        children.add(entry);
        return children.size() - 1;
    }

    @Nullable
    public E getSelected() {
        return selected;
    }

    public void setSelected(@Nullable E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + m_5711_() / 2 - getRowWidth() / 2 + 2;
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * itemHeight;
    }

    protected int getScrollbarPosition() {
        return getX() + m_5711_() - 6;
    }

    protected int getMaxPosition() {
        return children.size() * itemHeight + 4;
    }

    public int getMaxScroll() {
        return Math.max(0, getMaxPosition() - (m_93694_() - 4));
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    /** The entry in the row under the pointer, or null. */
    @Nullable
    protected E getEntryAtPosition(double mouseX, double mouseY) {
        int left = getRowLeft();
        if (mouseX < left || mouseX >= left + getRowWidth()) return null;
        if (mouseY < getY() || mouseY >= getY() + m_93694_()) return null;
        int offset = (int) Math.floor(mouseY - getY() + scrollAmount - 4);
        if (offset < 0) return null;
        int index = offset / itemHeight;
        return index < children.size() ? children.get(index) : null;
    }

    /** Drawn under the rows. */
    protected void renderBackground(GuiGraphics guiGraphics) {
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics);
        // Unlike the game's list, no scrollbar and no highlight around the selected row are drawn
        // here; only the rows themselves.
        guiGraphics.m_280588_(getX(), getY(), getX() + m_5711_(), getY() + m_93694_());
        int left = getRowLeft();
        int rowWidth = getRowWidth();
        E hovered = m_5953_(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight <= getY() || top >= getY() + m_93694_()) continue;
            E entry = children.get(i);
            guiGraphics.enter(entry, left, top, rowWidth, itemHeight - 4);
            try {
                entry.render(guiGraphics, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY,
                        entry == hovered, partialTick);
            } finally {
                guiGraphics.leave();
            }
        }
        guiGraphics.m_280618_();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only clicks on rows are handled here; the game's list also starts a drag when the click
        // lands on its scrollbar.
        if (!isValidClickButton(button) || !m_5953_(mouseX, mouseY)) return false;
        E entry = getEntryAtPosition(mouseX, mouseY);
        if (entry != null && entry.m_6375_(mouseX, mouseY, button)) {
            setSelected(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        setScrollAmount(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    /** One row of a list. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        @Nullable
        AbstractSelectionList<E> list;

        /** Draws the row: its index, its box (top, left, width, height), the pointer and whether it is over the row. */
        public abstract void render(GuiGraphics guiGraphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public boolean m_5953_(double mouseX, double mouseY) {
            return list != null && list.getEntryAtPosition(mouseX, mouseY) == this;
        }
    }
}
