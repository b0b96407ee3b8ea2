/*
 * Scrolling list that lays out and draws spell rows whose widgets are created elsewhere. On every
 * frame, renderContents places each row's name box and buttons from the scroll offset and rewrites
 * their active and visible flags, so those flags follow scrolling and the current mode. View mode
 * shows a level badge and roll buttons; edit mode shows a delete button and an edit button
 * instead. The list consumes no clicks itself, leaving input to the row widgets. Row order in the
 * list is the display order, and indexOf and removeRow rely on that same indexing.
 */
package net.veldavia.dndsheets.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractScrollWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

public class SpellListWidget extends AbstractScrollWidget {

    /**
     * One spell row's widgets.
     */
    public static class Row {
        public final int level;
        public final EditBox nameBox;
        public final List<Button> rollButtons;
        public final Button editButton;
        public final Button deleteButton;

        public Row(int level, EditBox nameBox, List<Button> rollButtons,
                   Button editButton, Button deleteButton) {
            this.level = level;
            this.nameBox = nameBox;
            this.rollButtons = rollButtons;
            this.editButton = editButton;
            this.deleteButton = deleteButton;
        }

        /** Shows or hides all of the row's widgets. */
        void setShown(boolean shown) {
            this.nameBox.active = shown;
            this.nameBox.visible = shown;
            this.rollButtons.forEach(b -> { b.active = shown; b.visible = shown; });
            this.editButton.active = shown;
            this.editButton.visible = shown;
            this.deleteButton.active = shown;
            this.deleteButton.visible = shown;
        }
    }

    private final List<Row> rows = new ArrayList<>();
    private boolean editMode = false;
    /** Vertical distance between rows. */
    public int separation = 20;

    public SpellListWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void addRow(Row row) {
        rows.add(row);
    }

    public List<Row> getRows() {
        return rows;
    }

    /** Index of the row owning the given roll, edit or delete button, or -1. */
    public int indexOf(Button button) {
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            // Edit and delete buttons are compared by identity, so only the exact instances stored
            // in a row match.
            if (r.rollButtons.contains(button) || r.editButton == button || r.deleteButton == button) {
                return i;
            }
        }
        return -1;
    }

    /** Removes a row and resets scrolling once all rows fit. */
    public void removeRow(int index) {
        // Only drops the row from the list; the indices of later rows shift down by one.
        rows.remove(index);
        // For example, with height 100 and separation 20, four rows need 88 pixels, so the inner
        // height becomes 100 and scrolling goes back to 0.
        if (this.getInnerHeight() <= this.height) {
            this.setScrollAmount(0);
        }
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /** Shows/hides the list and every row's widgets. */
    public void setActive(boolean shown) {
        this.active = shown;
        this.visible = shown;
        // Also pushes the state down to every row's widgets.
        rows.forEach(r -> r.setShown(shown));
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {}

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The row widgets handle their own clicks; the list itself consumes none.
        return false;
    }

    @Override
    protected int getInnerHeight() {
        // Four pixels of padding above and below the rows; ten rows at 20 give 208. Never less
        // than the widget's height, so a list that fits has no scroll range.
        return Math.max(this.height, rows.size() * separation + 8);
    }

    @Override
    protected double scrollRate() {
        // Pixels scrolled per step.
        return 8.0;
    }

    @Override
    protected boolean scrollbarVisible() {
        return false;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!this.visible) return;
        this.renderBackground(guiGraphics);
        // The scissor is inset by one pixel, so contents are clipped inside the border.
        guiGraphics.enableScissor(this.getX() + 1, this.getY() + 1,
            this.getX() + this.width - 1, this.getY() + this.height - 1);
        this.renderContents(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.disableScissor();
        // Drawn after the scissor is turned off, so the border is not clipped.
        this.renderDecorations(guiGraphics);
    }

    /** Is a row's top edge inside the box, with 16px of slack for widget height? */
    private boolean inView(int y, int margin) {
        // For example, with getY 50, height 100 and margin 2, a row counts as in view for tops
        // from 48 to 136.
        return y >= this.getY() - margin && y <= this.getY() + this.height + margin - 16;
    }

    @Override
    protected void renderContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int scroll = (int) scrollAmount();
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            // For example, with getY 50, row 2 and scroll 10, the row top is 50 + 40 - 10 + 4 =
            // 84.
            int rowY = this.getY() + separation * i - scroll + 4;
            boolean visibleRow = inView(rowY, 2);

            // Level badge ("C" for cantrips), left of the name box.
            if (!editMode && visibleRow) {
                // Cantrips (level 0) show "C" in blue; other levels show their number in purple.
                String badge = row.level == 0 ? "C" : String.valueOf(row.level);
                guiGraphics.drawString(Minecraft.getInstance().font, badge,
                    this.getX() + 6, rowY + 5,
                    row.level == 0 ? 0x9FD8FF : 0xE7A6FF, true);
            }

            // Delete button at the far left, shown only in edit mode.
            row.deleteButton.setX(this.getX() + 4);
            row.deleteButton.setY(rowY + 5);
            // Delete sits where the badge is drawn, which works because the badge is hidden in
            // edit mode.
            boolean showDelete = visibleRow && editMode;
            row.deleteButton.active = showDelete;
            row.deleteButton.visible = showDelete;
            if (showDelete) row.deleteButton.render(guiGraphics, mouseX, mouseY, partialTick);

            // Trailing area, anchored at the right edge: edit mode shows the
            // edit button alone; otherwise the roll buttons, laid out right to left.
            int x = this.getX() + width - 20;
            if (editMode) {
                row.editButton.setX(x);
                row.editButton.setY(rowY);
                row.editButton.active = visibleRow;
                row.editButton.visible = visibleRow;
                if (visibleRow) row.editButton.render(guiGraphics, mouseX, mouseY, partialTick);
                // Roll buttons are switched off in edit mode, so buttons left at old positions
                // stay hidden and cannot be clicked.
                row.rollButtons.forEach(b -> { b.active = false; b.visible = false; });
            } else {
                // Likewise, the edit button is switched off outside edit mode.
                row.editButton.active = false;
                row.editButton.visible = false;
                for (int j = row.rollButtons.size() - 1; j >= 0; j--) {
                    Button b = row.rollButtons.get(j);
                    b.setX(x);
                    b.setY(rowY);
                    b.active = visibleRow;
                    b.visible = visibleRow;
                    if (visibleRow) b.render(guiGraphics, mouseX, mouseY, partialTick);
                    x -= 18;
                }
            }

            // Name box, right of the badge.
            row.nameBox.setX(this.getX() + 16);
            row.nameBox.setY(rowY);
            row.nameBox.active = visibleRow;
            row.nameBox.visible = visibleRow;
            if (visibleRow) row.nameBox.render(guiGraphics, mouseX, mouseY, partialTick);
        }
        // Drawn after the loop, so an empty list shows only this hint.
        if (rows.isEmpty()) {
            guiGraphics.drawString(Minecraft.getInstance().font,
                Component.translatable("gui.dndsheets.spells.empty"),
                this.getX() + 6, this.getY() + 8, 0x8899CC, false);
        }
    }
}
