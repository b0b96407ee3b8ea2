/*
 * Lists the saved dungeon templates, read once when the screen is built, with one row per template
 * showing its name and kind tags. Clicking a row stores it as the selection and reveals four
 * side-pane buttons, which stay hidden until then. Duplicate, rename and delete all go through
 * fileAction. fileAction runs the file operation, reports an IOException in chat, and then opens a
 * new library over the same parent so the list is read again. The side pane draws the selected
 * template's name, its style and a scaled top-down picture of its first layer.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.veldavia.dndsheets.client.gui.ConfirmScreen;
import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.dungeon.DungeonLayoutGenerator;
import net.veldavia.dndsheets.dungeon.DungeonTemplates;
import net.veldavia.dndsheets.dungeon.GridToStructure;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

/**
 * The saved dungeon template library: pick a template, then open, duplicate,
 * rename or delete it. Opening prints the template's warnings into chat and
 * hands off to the trace editor.
 */
public class DungeonTemplateLibraryScreen extends ListPickerScreen {

    /**
     * Horizontal inset of the action buttons inside the side pane, applied on both sides, so each
     * button is twice this narrower than the pane.
     */
    private static final int PANE_MARGIN = 6;

    /** A file operation on one template entry. */
    private interface FileAction {
        /**
         * Like a consumer of an entry that may throw IOException, so DungeonTemplates::duplicate
         * and DungeonTemplates::delete fit it and fileAction can catch the failure in one place.
         */
        void run(DungeonTemplates.Entry entry) throws IOException;
    }

    /**
     * Never refreshed in place: every change reopens a new screen, whose constructor reads the
     * list again.
     */
    private final List<DungeonTemplates.Entry> entries;

    /**
     * Null until a row is clicked; while it is null the action buttons are hidden and the pane
     * shows a hint instead of a preview.
     */
    private DungeonTemplates.Entry selected;
    /**
     * Holds the buttons made by the latest init, so updateActions can show or hide all of them
     * together.
     */
    private final List<Button> actions = new ArrayList<>();

    private DungeonTemplateLibraryScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.dungeon_templates.title"), parent);
        this.entries = DungeonTemplates.list();
    }

    public static void open(Screen parent) {
        Minecraft.m_91087_().m_91152_(new DungeonTemplateLibraryScreen(parent));
    }

    @Override protected String helpEntry() { return "dndsheets:dm/dungeons"; }
    @Override protected int sidePaneWidth() {
        // Zero removes the pane when there is nothing to show. Otherwise it is the room beside the
        // list minus 60, clamped to 120..170. For example, screen width 400 and button width 200
        // give 140, while screen width 300 gives 40, which is raised to 120.
        return entries.isEmpty() ? 0 : Math.max(120, Math.min(170, this.f_96543_ - buttonWidth() - 60));
    }

    @Override
    protected void buildRows() {
        for (DungeonTemplates.Entry entry : entries) {
            MutableComponent label = Component.m_237113_(entry.template().name());
            label.m_7220_(Component.m_237113_(" · ").m_130940_(ChatFormatting.DARK_GRAY));
            label.m_7220_(tags(entry.template()).m_130940_(ChatFormatting.DARK_GRAY));
            // Each row's handler captures its own entry, so a click selects that row and then
            // reveals the buttons.
            addRow(label, b -> { this.selected = entry; updateActions(); });
        }
    }

    /** The template's kind tags as a comma list — the one-line summary. */
    private static MutableComponent tags(DungeonTemplates.Template t) {
        MutableComponent s = Component.m_237119_();
        boolean first = true;
        for (DungeonLayoutGenerator.RoomKind kind : t.tags()) {
            // A separator goes before every tag but the first, so two tags read "Room, Boss" and a
            // template with no tags gets an empty summary.
            if (!first) s.m_130946_(", ");
            s.m_7220_(Component.m_237115_(
                    "gui.dndsheets.dungeon_template.tag_" + kind.name().toLowerCase(Locale.ROOT)));
            first = false;
        }
        return s;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Init can run more than once, for example on a resize, so the old buttons are dropped
        // before new ones are added. With no templates, no buttons are made.
        actions.clear();
        if (entries.isEmpty()) return;

        int left = sidePaneLeft() + PANE_MARGIN;
        int width = sidePaneWidth() - PANE_MARGIN * 2;
        // The four 20-pixel buttons stack downward, 24 pixels apart, from 96 pixels above the list
        // bottom. render reuses the same 96 to end the preview pane above them.
        int y = listTop() + listHeight() - 96;

        actions.add(m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.dungeon_templates.open"),
                b -> {
                    // The button is hidden while there is no selection, but the handler still
                    // checks before using it.
                    if (selected == null) return;
                    LocalPlayer player = Minecraft.m_91087_().f_91074_;
                    // Warnings are shown in chat only when a client player exists; the editor
                    // opens either way.
                    if (player != null) {
                        for (String warning : selected.template().warnings()) {
                            player.m_5661_(Component.m_237115_(warning)
                                    .m_130940_(ChatFormatting.YELLOW), false);
                        }
                    }
                    DungeonTraceScreen.openTemplate(selected.template(), this);
                }, left, y, width, 20)));
        y += 24;
        actions.add(m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.dungeon_templates.duplicate"),
                b -> fileAction(DungeonTemplates::duplicate), left, y, width, 20)));
        y += 24;
        actions.add(m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.dungeon_templates.rename"),
                b -> { if (selected != null) Minecraft.m_91087_().m_91152_(new RenameScreen(this, selected)); },
                left, y, width, 20)));
        y += 24;
        actions.add(m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.dungeon_templates.delete"),
                b -> {
                    if (selected == null) return;
                    // The entry is copied before asking, so the confirm callback deletes the
                    // template named in the prompt even if the selection changes in the meantime.
                    DungeonTemplates.Entry entry = selected;
                    ConfirmScreen.ask(Component.m_237110_("gui.dndsheets.dungeon_templates.delete_confirm",
                            entry.template().name()), () -> fileAction(DungeonTemplates::delete, entry));
                }, left, y, width, 20)));
        // Applies the current selection to the new buttons, so a selection that survives a re-init
        // keeps them shown.
        updateActions();
    }

    private void updateActions() {
        // A button's visibility follows the selection: shown when something is selected, hidden
        // when nothing is.
        for (Button b : actions) b.f_93624_ = selected != null;
    }

    /** Run a file operation on the current selection, then refresh the library
     * (also the empty-state case after deleting the last template). */
    private void fileAction(FileAction action) {
        if (selected != null) fileAction(action, selected);
    }

    /** Run a file operation on one entry — the entry captured at click time by
     * the confirm flow, where {@code selected} may have moved on. */
    private void fileAction(FileAction action, DungeonTemplates.Entry entry) {
        try {
            action.run(entry);
        } catch (IOException e) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                player.m_5661_(Component.m_237110_("gui.dndsheets.dungeon_template_save.failed",
                        e.getMessage()).m_130940_(ChatFormatting.RED), false);
            }
        }
        // Runs on success and on failure alike. The new screen starts with no selection, so after
        // any operation the user picks a row again.
        open(parentScreen());
    }

    @Override
    protected Component emptyMessage() {
        return entries.isEmpty() ? Component.m_237115_("gui.dndsheets.dungeon_templates.empty") : null;
    }

    /** Shows the selected template's name, style and a top-down picture of
     * its first layer. */
    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        super.m_88315_(g, mx, my, partial);
        if (entries.isEmpty()) return;

        int left = sidePaneLeft(), top = listTop(), width = sidePaneWidth();
        // Uses the same 96-pixel offset as the buttons, plus a 4-pixel gap, so the inset panel
        // ends just above the first button.
        int actionsTop = top + listHeight() - 96 - 4;
        GuiStyle.inset(g, left, top, left + width, actionsTop);

        if (selected == null) {
            int y = (top + actionsTop) / 2 - 10;
            for (FormattedCharSequence line : f_96547_.m_92923_(
                    Component.m_237115_("gui.dndsheets.dungeon_templates.pick_hint"), width - 12)) {
                g.m_280364_(f_96547_, line, left + width / 2, y, GuiStyle.MUTED);
                y += 10;
            }
            return;
        }
        DungeonTemplates.Template t = selected.template();

        int x0 = left + 6, y0 = top + 6;
        // Long names are cut to the pane's inner width rather than wrapped.
        g.m_280056_(f_96547_, f_96547_.m_92834_(t.name(), width - 12), x0, y0, GuiStyle.TEXT, false);
        Component style = t.style() != null
                ? Component.m_237115_("gui.dndsheets.dungeon_style." + t.style())
                : Component.m_237115_("gui.dndsheets.dungeon_templates.no_style");
        g.m_280649_(f_96547_, GuiStyle.fit(f_96547_, style, width - 12), x0, y0 + 11, GuiStyle.MUTED, false);

        GridToStructure.Cell[][] grid = t.layers().get(0);
        // The picture box is square, and its side is the smaller of the inner width and the space
        // left above the buttons after a 6-pixel gap.
        int boxTop = y0 + 26, boxSize = Math.min(width - 12, actionsTop - boxTop - 6);
        // A short window can leave no room for the picture; then only the name and style are
        // drawn.
        if (boxSize <= 0) return;
        int side = Math.max(grid.length, grid[0].length);
        // One cell size is used for both axes, fitted to the longer grid side and never below 1
        // pixel, so cells stay square. For example, a 140-pixel box and a grid of 20 rows by 35
        // columns give 4-pixel cells and a 140 by 80 picture.
        int px = Math.max(1, boxSize / side);
        // The picture is centred horizontally in the pane and top-aligned below the style line.
        int ox = left + (width - px * grid[0].length) / 2, oy = boxTop;
        for (int z = 0; z < grid.length; z++) {
            for (int x = 0; x < grid[z].length; x++) {
                int color = switch (grid[z][x]) {
                    case EMPTY -> 0;                  // not drawn: the pane shows through
                    case FLOOR -> 0xFFA9ADB8;
                    case WALL -> 0xFF767B88;
                    case DOOR -> 0xFF7FC4D9;
                    case STAIRS -> 0xFFF2D27A;
                    case START -> 0xFF7FD68F;
                    case OBJECT -> 0xFFE8B84A;
                };
                // Zero is reserved for empty cells, so only real cells are filled.
                if (color != 0) {
                    // Each cell fills a px-by-px square, placed by its column x and row z.
                    g.m_280509_(ox + x * px, oy + z * px, ox + (x + 1) * px, oy + (z + 1) * px, color);
                }
            }
        }
    }

    /** The rename mini-screen: a name field pre-seeded with the current name.
     * Renaming to a taken name changes nothing and says so in chat. */
    private static final class RenameScreen extends SmallFormScreen {
        private final DungeonTemplateLibraryScreen library;
        private final DungeonTemplates.Entry entry;

        private EditBox nameBox;

        RenameScreen(DungeonTemplateLibraryScreen library, DungeonTemplates.Entry entry) {
            super(Component.m_237115_("gui.dndsheets.dungeon_templates.rename_title"), 1, library);
            this.library = library;
            this.entry = entry;
        }

        @Override
        protected void buildForm() {
            nameBox = addField(I18n.m_118938_("gui.dndsheets.dungeon_template_save.name"),
                    entry.template().name(), 48);
        }

        @Override
        protected void onConfirm() {
            String name = nameBox.m_94155_().trim();
            // A blank or unchanged name makes no call and writes nothing.
            if (name.isEmpty() || name.equals(entry.template().name())) return;
            // Routing through the library's fileAction means any IOException is reported and the
            // library is reopened afterwards. The entry used is the one captured when Rename was
            // clicked.
            library.fileAction(e -> {
                // False means the name is already taken: nothing is renamed, the conflict is shown
                // in yellow, and the library is still reopened.
                if (!DungeonTemplates.rename(e, name)) {
                    LocalPlayer player = Minecraft.m_91087_().f_91074_;
                    if (player != null) {
                        player.m_5661_(Component.m_237110_(
                                "gui.dndsheets.dungeon_templates.rename_taken", name)
                                .m_130940_(ChatFormatting.YELLOW), false);
                    }
                }
            }, entry);
        }
    }
}
