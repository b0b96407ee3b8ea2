/*
 * Lays out and runs a one-column form screen. Init places the title and first row from the row
 * count and screen height, then a subclass's buildForm claims rows top to bottom through nextRowY.
 * Each addField or addCycleButton call stores a label and adds a widget. The label list and the
 * formBottom cursor are shared state reset in every init, so a resize rebuilds the form from
 * scratch without duplicate labels. Render and click handling use one breadcrumb rectangle just
 * above the panel, and closing hands the screen back to the parent.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.gui.components.Breadcrumbs;
import net.veldavia.dndsheets.client.gui.components.ScreenHelp;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A form on a centred panel: the title at {@link #headerTop()}, then rows from {@link #formTop}
 * down to {@link #formBottom}, each a full-width widget or a label with its field or
 * {@link CycleField}. The panel is centred for the number of rows the form is made for (a hint:
 * a form may grow past it). Init lays out the top ({@link #layoutTop()}), builds the form and
 * adds the help button; render draws only the widgets and the breadcrumbs, so a subclass draws
 * the backdrop, {@link #renderPanelChrome} and {@link #renderFields} around it. Escape returns
 * to the parent.
 */
public abstract class FormPanelScreen extends Screen implements NavParent {
    /**
     * The floor between the screen top (plus any breadcrumbs) and the panel; PAD is both the
     * panel's padding around the form and the gap above it to the breadcrumbs.
     */
    private static final int MARGIN = 8;
    private static final int PAD = 8;
    private static final int TITLE_BAND = 22;
    /** The footer the panel leaves room for when it is centred. */
    private static final int FOOTER_BAND = 28;

    @Nullable
    private final Screen parent;
    /**
     * The row count the panel is centred for; only layoutTop reads it, so a form that claims more
     * rows still grows past it.
     */
    private final int rows;
    /**
     * Filled by addField and addCycleButton and drawn by renderFields; cleared in layoutTop so
     * each init starts with no labels.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Set only in layoutTop; the title, help button, panel top and breadcrumbs are all placed from
     * it.
     */
    private int headerTop;

    /** The panel's horizontal middle. */
    protected int centerX;
    /** The top of the first row. */
    protected int formTop;
    /** The bottom of what the form holds so far; rows are added here. */
    protected int formBottom;

    /**
     * A row label's text and the top-left corner of its row, captured when the row is claimed.
     */
    private record Label(String text, int x, int y) {}

    /**
     * rows only sizes the vertical centring; parent may be null, and closing then sets no screen.
     */
    protected FormPanelScreen(Component title, int rows, @Nullable Screen parent) {
        super(title);
        this.rows = rows;
        this.parent = parent;
    }

    /** Adds the form's widgets; runs in every init, after {@link #layoutTop()}. */
    protected abstract void buildForm();

    /** The guide entry this form documents; empty for none. */
    protected String helpEntry() {
        return "";
    }

    /**
     * Both columns split this width: at the default 200 the label takes 80 and the field 120.
     */
    protected int formWidth() {
        return 200;
    }

    /** The distance from one row's top to the next. */
    protected int rowHeight() {
        return 24;
    }

    @Nullable
    @Override
    public Screen parentScreen() {
        return parent;
    }

    @Override
    protected void m_7856_() {
        // layoutTop must run first: it resets formBottom and the labels that buildForm's rows
        // append to, and it fixes headerTop, which the help button is placed from.
        layoutTop();
        buildForm();
        addHelpButton();
    }

    /** Sets {@link #centerX}, the title's top and {@link #formTop}, and empties the form. */
    protected void layoutTop() {
        labels.clear();
        centerX = f_96543_ / 2;
        int crumbs = Breadcrumbs.hasRoute(this) ? Breadcrumbs.BAND : 0;
        // The height the form is centred for: 4 rows of 24 give 22 + 96 + 28 = 146.
        int tall = TITLE_BAND + rows * rowHeight() + FOOTER_BAND;
        // Centred, but never higher than margin, breadcrumbs and padding allow. On a 240-high
        // screen the 146 above gives (240 - 146) / 2 = 47, above the floor of 16 with no
        // breadcrumbs. On a short screen the floor wins and the rows may run past the bottom.
        headerTop = Math.max(MARGIN + crumbs + PAD, (f_96544_ - tall) / 2);
        formTop = headerTop + TITLE_BAND;
        // formBottom starts at formTop, so the first nextRowY returns formTop.
        formBottom = formTop;
    }

    /** The top of the title line. */
    protected int headerTop() {
        return headerTop;
    }

    /** The top of the next row, which is then taken. */
    protected int nextRowY() {
        // With formTop 69 and rows of 24, successive calls return 69, 93, 117.
        int y = formBottom;
        formBottom += rowHeight();
        return y;
    }

    private int formLeft() {
        // At the default width on a 320-wide screen: 160 - 100 = 60.
        return centerX - formWidth() / 2;
    }

    /** Labels take the left two fifths of a row. */
    private int labelWidth() {
        return formWidth() * 2 / 5;
    }

    /** A labelled text field in the next row. */
    protected EditBox addField(String label, String initial, int maxLength) {
        int y = nextRowY();
        // The label sits at the row's left edge; the field takes the rest of the row.
        labels.add(new Label(label, formLeft(), y));
        // A 20-high box in a row pitch of 24 leaves a 4-pixel gap between rows; the label also
        // becomes the box's message.
        EditBox box = new EditBox(f_96547_, formLeft() + labelWidth(), y, formWidth() - labelWidth(), 20,
                Component.m_237113_(label));
        // The limit first: a value longer than the box's default limit would be cut.
        box.m_94199_(maxLength);
        box.m_94144_(initial);
        // Returned so the subclass can read the value later.
        return m_142416_(box);
    }

    /** A labelled {@link CycleField} in the next row, starting at {@code index} (held in range). */
    protected CycleField addCycleButton(String label, String[] values, String[] valueLabels, int index) {
        int y = nextRowY();
        labels.add(new Label(label, formLeft(), y));
        // CycleField clamps index itself.
        return m_142416_(new CycleField(formLeft() + labelWidth(), y, formWidth() - labelWidth(), 20,
                values, valueLabels, index));
    }

    /** Adds the help button at the right end of the title line, when there is a help entry. */
    protected void addHelpButton() {
        // With no entry the title line is left bare.
        if (helpEntry().isEmpty()) return;
        // Right-aligned with the form's edge and 3 above the title's top; the entry goes in as a
        // method reference, so it is read when used.
        m_142416_(ScreenHelp.button(formLeft() + formWidth() - ScreenHelp.SIZE, headerTop - 3, this::helpEntry));
    }

    /** The panel from the title down to {@link #formBottom}, with the title and its rule. */
    protected void renderPanelChrome(GuiGraphics guiGraphics) {
        int left = formLeft();
        // The panel spans from PAD above the title to PAD below the last claimed row, so it
        // follows formBottom, not the row count the layout was centred for.
        GuiStyle.panel(guiGraphics, left - PAD, headerTop - PAD, left + formWidth() + PAD, formBottom + PAD);
        guiGraphics.m_280653_(f_96547_, GuiStyle.title(f_96539_), centerX, headerTop, GuiStyle.TEXT);
        // Inset 6 from each form edge and 14 below the title's top.
        GuiStyle.ruleOrnate(guiGraphics, left + 6, left + formWidth() - 6, headerTop + 14);
    }

    /** The rows' labels, each beside its field. */
    protected void renderFields(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        for (Label label : labels) {
            // Cut to the label column less 6 so it stops short of the field; the 6 down centres
            // 8-pixel text in a 20-high field, since (20 - 8) / 2 = 6.
            guiGraphics.m_280649_(f_96547_, GuiStyle.fit(f_96547_, Component.m_237113_(label.text()), labelWidth() - 6),
                    label.x(), label.y() + 6, GuiStyle.GOLD, false);
        }
    }

    private int crumbsLeft() {
        return formLeft() - PAD;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Super draws only the widgets, so the subclass must draw the backdrop, chrome and labels
        // before calling this.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        // The breadcrumbs sit right above the panel, across its width plus padding. layoutTop's
        // floor keeps their top at or below MARGIN: headerTop - PAD - BAND is at least MARGIN when
        // there is a route.
        Breadcrumbs.render(guiGraphics, f_96547_, this, crumbsLeft(), headerTop - PAD - Breadcrumbs.BAND,
                formWidth() + 2 * PAD, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The same rectangle as render, tried before the widgets so a breadcrumb click is not
        // passed on.
        if (Breadcrumbs.mouseClicked(f_96547_, this, crumbsLeft(), headerTop - PAD - Breadcrumbs.BAND,
                formWidth() + 2 * PAD, mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The help key is only consulted when there is a help entry, and before super so it wins
        // over the default key handling.
        if (!helpEntry().isEmpty() && ScreenHelp.keyPressed(this, keyCode, scanCode, this::helpEntry)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // With no parent this sets no screen, which closes the form.
        Minecraft.m_91087_().m_91152_(parent);
    }

    /** A button that steps through its values, showing each one's label. */
    public static final class CycleField extends TomeButton {
        private final String[] values;
        private final String[] labels;
        private int index;

        CycleField(int x, int y, int width, int height, String[] values, String[] labels, int index) {
            // Blank message until show sets the first label.
            super(x, y, width, height, Component.m_237119_(), b -> {});
            this.values = values;
            this.labels = labels;
            // Clamped into range: index 5 over 3 values becomes 2, -1 becomes 0, and with no
            // values it is 0 as well.
            this.index = Math.max(0, Math.min(values.length - 1, index));
            show();
        }

        /** The chosen value; empty when there are none. */
        public String value() {
            return values.length == 0 ? "" : values[index];
        }

        @Override
        public void m_5691_() {
            if (values.length == 0) return;
            // Wraps around: with 3 values, index 2 steps to 0.
            index = (index + 1) % values.length;
            show();
        }

        private void show() {
            // With no values the label is blank and labels is not read.
            m_93666_(Component.m_237113_(values.length == 0 ? "" : labels[index]));
        }
    }
}
