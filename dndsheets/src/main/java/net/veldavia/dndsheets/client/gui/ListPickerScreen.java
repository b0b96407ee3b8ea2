/*
 * Lays out a list screen from the screen size and builds it again on every init. The old scroll
 * offset is saved, rows and the count are reset, and a new scroll list and optional search box are
 * added. The subclass's buildRows then fills rows, and showRows hands the list the rows that match
 * the search. rows keeps every row across filtering, while the list holds only the visible subset.
 * Clicks go to the scroll bar, then the breadcrumbs, then the widgets, and escape returns to the
 * parent.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.gui.components.Breadcrumbs;
import net.veldavia.dndsheets.client.gui.components.ButtonListWidget;
import net.veldavia.dndsheets.client.gui.components.ScreenHelp;
import net.veldavia.dndsheets.client.gui.components.SectionHeader;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * A titled, scrolling list of rows: the breadcrumb back-chain, the title, an optional search box,
 * then the rows in a {@link ButtonListWidget} with its scroll bar, and optionally a side pane to
 * the right of the list that the subclass draws. Rows and headers are added by
 * {@link #buildRows()}, which runs in every init; {@link #emptyMessage()} shows when no row was
 * added. Escape returns to the parent.
 */
public abstract class ListPickerScreen extends Screen implements NavParent {
    /**
     * The gap above the title or breadcrumbs, and below the list at the bottom.
     */
    private static final int MARGIN = 8;
    /**
     * Also the list's minimum height, so there is always room for one row.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int ROW_GAP = 2;
    private static final int HEADER_HEIGHT = 14;
    /** Between the list and the side pane; the list's scroll bar sits in it. */
    private static final int PANE_GAP = 12;
    /**
     * A 20-high search box plus a 4 gap.
     */
    private static final int SEARCH_BAND = 24;

    @Nullable
    private final Screen parent;
    /** Every row and header, in order. */
    private final List<Button> rows = new ArrayList<>();
    /** How many rows (not headers) the last build added. */
    private int entries;
    /**
     * Replaced on every init; kept so the next init can read its scroll and so the input handlers
     * reach it.
     */
    @Nullable
    private ButtonListWidget list;
    /**
     * Survives inits, so the filter stays in place after a rebuild or resize.
     */
    private String query = "";

    /**
     * No parent: closing sets no screen.
     */
    protected ListPickerScreen(Component title) {
        this(title, null);
    }

    protected ListPickerScreen(Component title, @Nullable Screen parent) {
        super(title);
        this.parent = parent;
    }

    /** Adds the rows, with {@link #addRow} and {@link #addHeader}; runs in every init. */
    protected abstract void buildRows();

    /** The guide entry this screen documents; empty for none. */
    protected String helpEntry() {
        return "";
    }

    /** Shown in the list when no row was added; null for nothing. Read after the rows are built. */
    @Nullable
    protected Component emptyMessage() {
        return null;
    }

    /** Whether a search box above the list filters the rows by their label. */
    protected boolean searchable() {
        return false;
    }

    /** The width of the pane beside the list; 0 for none. */
    protected int sidePaneWidth() {
        return 0;
    }

    @Nullable
    @Override
    public Screen parentScreen() {
        return parent;
    }

    // ---- layout ---------------------------------------------------------

    private int titleY() {
        // The title moves down by the breadcrumb band when there is a route.
        return MARGIN + (Breadcrumbs.hasRoute(this) ? Breadcrumbs.BAND : 0);
    }

    /** The top of the content under the title. */
    protected int contentTop() {
        return titleY() + 9 + 8;
    }

    protected int listTop() {
        return contentTop() + (searchable() ? SEARCH_BAND : 0);
    }

    protected int listHeight() {
        // Fills to MARGIN above the bottom: 240 high with no breadcrumbs or search gives 240 - 25
        // - 8 = 207, and it is never less than one row.
        return Math.max(ROW_HEIGHT, f_96544_ - listTop() - MARGIN);
    }

    /** The width of the list and its rows; it does not depend on the side pane. */
    protected int buttonWidth() {
        // At most 200, and 20 in from each side on a narrow screen: 180 wide gives 140.
        return Math.min(200, f_96543_ - 40);
    }

    /** The list's left edge: list and side pane are centred together. */
    protected int listLeft() {
        int pane = sidePaneWidth();
        // With width 400 and a 100 pane: (400 - 200 - 112) / 2 = 44. The pane then starts at 256
        // and ends at 356, leaving 44 on the right too.
        return (f_96543_ - buttonWidth() - (pane > 0 ? PANE_GAP + pane : 0)) / 2;
    }

    protected int sidePaneLeft() {
        return listLeft() + buttonWidth() + PANE_GAP;
    }

    /** The breadcrumb line leaves room for the help button on the right. */
    private int crumbsWidth() {
        // The breadcrumbs start SIZE + 12 from the left and stop as far from the right.
        return f_96543_ - 2 * (ScreenHelp.SIZE + 12);
    }

    // ---- rows -------------------------------------------------------------

    protected Button addRow(Component label, Button.OnPress onPress) {
        return addRow(label, null, null, onPress);
    }

    protected Button addRow(Component label, @Nullable ResourceLocation icon, Button.OnPress onPress) {
        return addRow(label, icon, null, onPress);
    }

    /** A row with an icon at its left and, for a key mapping, the bound key at its right. */
    protected Button addRow(Component label, @Nullable ResourceLocation icon, @Nullable KeyMapping key,
                            Button.OnPress onPress) {
        // Rows start at 0,0; the list sets their position.
        Row row = new Row(label, icon, key, onPress, buttonWidth());
        rows.add(row);
        // Headers are not counted, so a list of only headers still shows the empty message.
        entries++;
        // A child, so it takes clicks; the list positions and draws it.
        m_7787_(row);
        return row;
    }

    /** A section header row; it takes no clicks. */
    protected void addHeader(Component label) {
        // Not a child and not counted: it takes no clicks and drops out while searching.
        rows.add(new SectionHeader(label, buttonWidth(), HEADER_HEIGHT));
    }

    @Override
    protected void m_7856_() {
        // Read from the old list before it is replaced.
        double scroll = list != null ? list.scroll() : 0;
        // Cleared on each init so rows from an earlier build are not listed twice.
        rows.clear();
        entries = 0;
        // Added first, so the wheel reaches the list before any row under the pointer.
        list = m_142416_(new ButtonListWidget(listLeft(), listTop(), buttonWidth(), listHeight(), ROW_GAP));
        if (searchable()) {
            EditBox search = new EditBox(f_96547_, listLeft(), contentTop(), buttonWidth(), 20,
                    Component.m_237115_("gui.dndsheets.list.search"));
            search.m_257771_(Component.m_237115_("gui.dndsheets.list.search"));
            // The value is restored before the responder is set, so restoring does not refilter or
            // reset the scroll.
            search.m_94144_(query);
            search.m_94151_(text -> {
                query = text;
                showRows();
                // A new filter starts at the top; list is read when the text changes, so it is the
                // current init's list.
                list.scrollTo(0);
            });
            m_142416_(search);
            // The search box takes focus, so typing filters at once.
            m_264313_(search);
        }
        buildRows();
        // A row the subclass switched off stays off, though the list turns on the rows it shows.
        for (Button row : rows) {
            if (row instanceof Row r && !r.f_93623_) r.locked = true;
        }
        // Filled before the scroll is restored, so the offset applies to the rows shown.
        showRows();
        // A rebuild keeps the list where it was.
        list.scrollTo(scroll);
        if (!helpEntry().isEmpty()) {
            // Top-right corner, 6 in from the edge.
            m_142416_(ScreenHelp.button(f_96543_ - ScreenHelp.SIZE - 6, 6, this::helpEntry));
        }
    }

    /** Puts the rows matching the search into the list; headers show only while not searching. */
    private void showRows() {
        // Trimmed and lower-cased with Locale.ROOT, like the labels below, so " iron" matches
        // "Iron Sword".
        String wanted = query.trim().toLowerCase(Locale.ROOT);
        if (wanted.isEmpty()) {
            // No query: every row and header, in build order.
            list.replaceRows(rows);
            return;
        }
        List<Button> shown = new ArrayList<>();
        for (Button row : rows) {
            // Only Row entries can match, so headers drop out while searching.
            if (row instanceof Row && row.m_6035_().getString().toLowerCase(Locale.ROOT).contains(wanted)) shown.add(row);
        }
        list.replaceRows(shown);
    }

    // ---- drawing and input -------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Backdrop, breadcrumbs and title come first so the widgets draw over them.
        m_280273_(guiGraphics);
        Breadcrumbs.render(guiGraphics, f_96547_, this, ScreenHelp.SIZE + 12, MARGIN, crumbsWidth(), mouseX, mouseY);
        guiGraphics.m_280653_(f_96547_, GuiStyle.title(f_96539_), f_96543_ / 2, titleY(), GuiStyle.TEXT);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        // entries counts built rows, not shown ones, so a search that matches nothing shows no
        // message.
        Component empty = entries == 0 ? emptyMessage() : null;
        if (empty != null) {
            int y = listTop() + 12;
            // Wrapped to the list width less 16 and centred on the list, 10 pixels per line.
            for (FormattedCharSequence line : f_96547_.m_92923_(empty, buttonWidth() - 16)) {
                guiGraphics.m_280364_(f_96547_, line, listLeft() + buttonWidth() / 2, y, GuiStyle.MUTED);
                y += 10;
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The scroll bar is tried first, so a press on it does not reach a row beneath.
        if (list != null && list.pressBar(mouseX, mouseY, button)) return true;
        if (Breadcrumbs.mouseClicked(f_96547_, this, ScreenHelp.SIZE + 12, MARGIN, crumbsWidth(), mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag goes to the bar when dragBar takes it; otherwise it passes on to the widgets.
        if (list != null && list.dragBar(mouseY)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Released on every button-up, whichever button, before the widgets see it.
        if (list != null) list.releaseBar();
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!helpEntry().isEmpty() && ScreenHelp.keyPressed(this, keyCode, scanCode, this::helpEntry)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // A null parent sets no screen, closing the list.
        Minecraft.m_91087_().m_91152_(parent);
    }

    /** A list row: an optional icon, the label, and a key mapping's bound key on the right. */
    private static final class Row extends TomeButton {
        /** The icons are 32×32 textures, drawn at 16. */
        private static final int ICON_SOURCE = 32, ICON = 16;

        @Nullable
        private final ResourceLocation icon;
        @Nullable
        private final KeyMapping key;
        /** Switched off by the subclass; the list must not switch it back on. */
        boolean locked;

        Row(Component label, @Nullable ResourceLocation icon, @Nullable KeyMapping key, OnPress onPress, int width) {
            // Rows are ROW_HEIGHT tall and as wide as the list.
            super(0, 0, width, ROW_HEIGHT, label, onPress);
            this.icon = icon;
            this.key = key;
        }

        @Override
        public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // Set again every frame, after the list may have switched the row back on.
            if (locked) f_93623_ = false;
            renderFace(guiGraphics);
            Font font = Minecraft.m_91087_().f_91062_;
            int x = m_252754_() + 6;
            // Centres 8-pixel text in the row: (20 - 8) / 2 = 6 down.
            int textY = m_252907_() + (f_93619_ - 8) / 2;
            if (icon != null) {
                // Scales the whole 32×32 texture to 16×16, centred vertically.
                guiGraphics.m_280411_(icon, x, m_252907_() + (f_93619_ - ICON) / 2, ICON, ICON,
                        0F, 0F, ICON_SOURCE, ICON_SOURCE, ICON_SOURCE, ICON_SOURCE);
                // The label then starts 4 past the icon: 26 from the row's left instead of 6.
                x += ICON + 4;
            }
            int right = m_252754_() + f_93618_ - 6;
            if (key != null) {
                Component bound = key.m_90863_();
                int width = font.m_92852_(bound);
                guiGraphics.m_280614_(font, bound, right - width, textY, GuiStyle.GOLD, false);
                // The label must end 6 short of the key text.
                right -= width + 6;
            }
            // The label is cut to what is left. A 200-wide row with an icon and a 30-wide key has
            // its right edge at 194 - 36 = 158, leaving 158 - 26 = 132 for the text.
            guiGraphics.m_280649_(font, GuiStyle.fit(font, m_6035_(), right - x), x, textY, textColor(), false);
        }
    }
}
