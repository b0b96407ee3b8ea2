/*
 * Modal editor for one stored roll formula on the client sheet, addressed by category, index and,
 * for advanced categories, subIndex. init reads the current values through readStored and builds
 * one expression box, or two context/expression pairs when advanced, plus eight chips that append
 * a modifier term to lastFocused; mouseClicked moves that target when an expression box is
 * clicked. render recomputes each formula's bonus through SheetMath on every frame, so the preview
 * follows typing. Saving passes the text to SheetEdits and returns to parent, as do cancel and
 * closing; open sets the dialog height to 150 or 256 depending on advanced.
 */
package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.SheetEdits;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * Click-to-fill roll editor: build a roll formula out of the character's own
 * modifier variables instead of typing ability names from memory. Each ability
 * button drops its modifier term into the formula box (the last one you
 * clicked), and a live preview totals the roll for the current character.
 */
public class RollFormulaScreen extends ModalDialogScreen {

    /** Modifier variables the ability buttons insert into the formula. */
    private static final String[] TERMS = {"$str", "$dex", "$con", "$int", "$wis", "$cha", "$prof", "$hprof"};

    /** Lang keys naming the ability buttons ({@code gui.dndsheets.roll_editor.button_<key>}). */
    private static final String[] TERM_KEYS = {"str", "dex", "con", "int", "wis", "cha", "prof", "hprof"};

    private final Screen parent;
    /**
     * Location in the sheet: category selects the JSON array, index the entry, and subIndex a roll
     * inside an advanced entry's rolls array; subIndex is not read for simple rolls.
     */
    private final int category;
    private final int index;
    private final int subIndex;
    /**
     * Derived from the category once; it decides the box counts, the dialog height and which save
     * path runs.
     */
    private final boolean advanced;
    private final int dialogW;
    private final int dialogH;

    /* One row per editable roll: a single formula, or two for advanced rolls. */
    private final EditBox[] expressions;
    private final EditBox[] contexts; // empty for non-advanced rolls
    private EditBox lastFocused; // where an ability-button click inserts

    private RollFormulaScreen(Screen parent, int category, int index, int subIndex, int w, int h) {
        super(Component.m_237115_("gui.dndsheets.roll_editor.title"), w, h, parent);
        this.parent = parent;
        this.category = category;
        this.index = index;
        this.subIndex = subIndex;
        this.advanced = RollIndex.Category.fromInt(category).isAdvanced();
        this.dialogW = w;
        this.dialogH = h;
        // Advanced rolls edit two pairs, others one formula; contexts is then empty, and it is
        // only read on advanced paths.
        this.expressions = new EditBox[advanced ? 2 : 1];
        this.contexts = new EditBox[advanced ? 2 : 0];
    }

    public static void open(Screen parent, int category, int index, int subIndex) {
        boolean advanced = RollIndex.Category.fromInt(category).isAdvanced();
        // 340 wide; 256 high fits two 66 px pairs plus the chips and buttons, and 150 fits one
        // formula.
        Minecraft.m_91087_().m_91152_(new RollFormulaScreen(parent, category, index, subIndex, 340, advanced ? 256 : 150));
    }

    @Override
    public boolean m_7043_() {
        // Not a pause screen, so the game keeps running while the editor is open.
        return false;
    }

    @Override
    public void m_7379_() {
        // Every close path, including Escape, save, cancel and a missing sheet in init, goes back
        // to parent.
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    protected void m_7856_() {
        JsonObject sheet = SheetLoader.getClientSheet();
        // Without a client sheet there is nothing to edit, so the editor returns to parent
        // straight away.
        if (sheet == null) {
            this.m_7379_();
            return;
        }
        SheetLoader.validateSheet(sheet);
        String[] stored = readStored(sheet);
        // With the 340 px dialog this is 300 px, leaving a 20 px margin on each side.
        int boxW = dialogW - 40;
        int y = 36;
        for (int i = 0; i < expressions.length; i++) {
            if (advanced) {
                // The first row uses the bare hint keys, the second their "2" variants.
                contexts[i] = box(20, y + 10, boxW, Component.m_237115_("gui.dndsheets.roll_editor.roll_context_suggestion" + (i == 0 ? "" : "2")), stored[(i * 2) + 1]);
                y += 30;
            }
            // stored holds expression at even and context at odd indexes, so the second row uses
            // stored[2] and stored[3].
            expressions[i] = box(20, y + 10, boxW, Component.m_237115_("gui.dndsheets.roll_editor.roll_expression_suggestion" + (i == 0 ? "" : "2")), stored[i * 2]);
            y += 36;
        }
        // Default target until an expression box is clicked.
        lastFocused = expressions[0];
        // (300 - 12) / 4 = 72, and four 72 px chips with three 4 px gaps fill the 300 px row; for
        // $prof at i = 6 that gives column 2, row 1, x = 20 + 2 * 76 = 172.
        int chipW = (boxW - 12) / 4; // 4 ability chips per row, two rows for all 8 terms
        for (int i = 0; i < TERMS.length; i++) {
            final String term = TERMS[i];
            Button chip = addModalButton(
                    20 + (i % 4) * (chipW + 4),
                    y + 12 + (i / 4) * 20,
                    chipW, 16,
                    Component.m_237115_("gui.dndsheets.roll_editor.button_" + TERM_KEYS[i]),
                    b -> insert(term));
            chip.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.dndsheets.roll_editor.add_term", new Object[]{term})));
        }
        int buttonsY = dialogH - 26;
        // Each button is (300 - 4) / 2 = 148 px wide; cancel starts at 20 + 148 + 4 = 172.
        addModalButton(20, buttonsY, (boxW - 4) / 2, 18, Component.m_237115_("gui.dndsheets.roll_editor.save"), b -> save());
        addModalButton(20 + (boxW - 4) / 2 + 4, buttonsY, (boxW - 4) / 2, 18, Component.m_237115_("gui.dndsheets.roll_editor.cancel"), b -> m_7379_());
    }

    private EditBox box(int x, int y, int w, Component hint, String value) {
        EditBox box = new EditBox(f_96547_, dialogLeft() + x, dialogTop() + y, w, 16, Component.m_237115_("gui.dndsheets.roll_editor.rollexpression"));
        // Caps what the player can type at 50 characters.
        box.m_94199_(50);
        box.m_257771_(hint);
        box.m_94144_(value == null ? "" : value);
        m_142416_(box);
        return box;
    }

    private String[] readStored(JsonObject sheet) {
        String[] values = {"", "", "", ""}; // up to two (expression, context) pairs
        try {
            JsonArray array = sheet.getAsJsonArray(RollIndex.Category.fromInt(category).toString());
            if (!advanced) {
                // A missing entry for a simple roll leaves the box empty instead of throwing.
                if (index < array.size()) {
                    values[0] = array.get(index).getAsString();
                }
            } else {
                // A missing entry, rolls array or field throws and is caught below; any pair
                // already read stays filled, so a broken second roll still shows the first.
                JsonObject object = array.get(index).getAsJsonObject();
                JsonArray rolls = object.getAsJsonArray("rolls").get(subIndex).getAsJsonArray();
                for (int i = 0; i < 2 && i < rolls.size(); i++) {
                    values[i * 2] = rolls.get(i).getAsJsonObject().get("expression").getAsString();
                    values[(i * 2) + 1] = rolls.get(i).getAsJsonObject().get("context").getAsString();
                }
            }
        } catch (RuntimeException ignored) {
            // Unreadable shape: leave the boxes empty rather than crash the editor.
        }
        return values;
    }

    private void insert(String term) {
        // lastFocused is set in init, so the fallback only covers a call before init.
        EditBox target = lastFocused != null ? lastFocused : expressions[0];
        // Appends with a " + " separator, so "1d20" becomes "1d20 + $dex" after the dex chip.
        target.m_94144_(target.m_94155_() + " + " + term);
    }

    private void save() {
        if (!advanced) {
            SheetEdits.saveFormula(expressions[0].m_94155_(), category, index);
        } else {
            List<AbstractMap.SimpleEntry<String, String>> data = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                // Each entry is (context, expression) in row order, and both rows are always sent
                // even when empty.
                data.add(new AbstractMap.SimpleEntry<>(contexts[i].m_94155_(), expressions[i].m_94155_()));
            }
            SheetEdits.saveAdvanced(data, category, index, subIndex);
        }
        m_7379_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only expression boxes change the target, so clicking a context box leaves the chips
        // writing into the last formula.
        for (EditBox box : expressions) {
            if (box.m_5953_(mouseX, mouseY)) {
                lastFocused = box; // remember which formula the next ability-button click targets
            }
        }
        // Still passed to super so the clicked box takes focus and the buttons react.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        renderPanel(guiGraphics);
        guiGraphics.m_280653_(f_96547_, GuiStyle.title(f_96539_), f_96543_ / 2, dialogTop() + 10, GuiStyle.TEXT);
        GuiStyle.ruleOrnate(guiGraphics, dialogLeft() + 14, dialogLeft() + dialogW - 14, dialogTop() + 24);

        JsonObject sheet = SheetLoader.getClientSheet();
        Player player = Minecraft.m_91087_().f_91074_;
        // Falls back to level 1 when there is no player or sheet; the sheet is read again on each
        // frame.
        int level = player != null && sheet != null ? SheetLoader.characterLevelOf(sheet, player) : 1;
        // Replays init's layout, so each label sits 10 px above its box.
        int y = 36;
        for (int i = 0; i < expressions.length; i++) {
            if (advanced) {
                guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.roll_editor.label_roll_context"), dialogLeft() + 20, dialogTop() + y, GuiStyle.GOLD, false);
                y += 30;
            }
            Component label = advanced
                    ? Component.m_237115_(i == 0 ? "gui.dndsheets.roll_editor.label_roll_editor_1" : "gui.dndsheets.roll_editor.label_roll_editor_2")
                    : Component.m_237115_("gui.dndsheets.roll_editor.label_roll_expression");
            guiGraphics.m_280614_(f_96547_, label, dialogLeft() + 20, dialogTop() + y, GuiStyle.GOLD, false);
            int bonus = SheetMath.bonusOf(sheet, level, expressions[i].m_94155_());
            Component preview = Component.m_237110_("gui.dndsheets.roll_editor.preview", new Object[]{SheetMath.signed(bonus)});
            // Right-aligned by subtracting the preview's text width from the right margin.
            guiGraphics.m_280614_(f_96547_, preview, dialogLeft() + dialogW - 20 - f_96547_.m_92852_(preview), dialogTop() + y, GuiStyle.MUTED, false);
            y += 36;
        }
        guiGraphics.m_280614_(f_96547_, Component.m_237115_("gui.dndsheets.roll_editor.label_insert_modifiers"), dialogLeft() + 20, dialogTop() + y, GuiStyle.GOLD, false);
        // Called last so the boxes and chips draw over the panel and labels.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
