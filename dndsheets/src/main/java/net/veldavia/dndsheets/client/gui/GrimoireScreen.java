/*
 * Shows the client sheet's spells array as list rows, tracks a selected index, and offers prepare,
 * describe, edit and add actions under the list. Every init rebuilds the rows first, dropping a
 * stale selection, then the action buttons, which read the selection afresh. Prepared state lives
 * in each spell's JSON, and after a toggle the whole sheet is sent to the server. Describe and
 * edit pass the index rather than the spell.
 */
package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.StaffSpells;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.veldavia.dndsheets.network.SpellDescribeMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The sheet's spells. A row selects a spell (✔ prepared, ○ not); under the list it can be
 * prepared or unprepared, described to the table, or edited, and spells are added from the
 * compendium. Prepared spells are the ones a staff can hold.
 */
public class GrimoireScreen extends ListPickerScreen {
    /** The selected index into the sheet's spells; -1 for none. */
    private int selected = -1;

    /**
     * Private, so the screen only opens through open, which first checks that a sheet exists for
     * the rows and buttons to read.
     */
    private GrimoireScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.grimoire.title"), parent);
    }

    /** Opens with a back-link to the given parent screen; with no client sheet nothing opens. */
    public static void open(Screen parent) {
        if (SheetLoader.getClientSheet() == null) return;
        Minecraft.m_91087_().m_91152_(new GrimoireScreen(parent));
    }

    private static JsonArray spells() {
        // Read fresh on each call, so rows and buttons follow the current client sheet. Gson
        // returns the sheet's own array, so changing a spell changes the sheet.
        JsonObject sheet = SheetLoader.getClientSheet();
        SheetLoader.validateSheet(sheet);
        return sheet.getAsJsonArray("spells");
    }

    /** Cantrips are always ready; other spells unless marked {@code prepared: false}. */
    private static boolean prepared(JsonObject spell) {
        // A missing key counts as prepared; only an explicit false on a spell of level 1 or more
        // unprepares it, so a level-0 spell marked false still shows as prepared.
        return StaffSpells.level(spell) == 0 || !spell.has("prepared") || spell.get("prepared").getAsBoolean();
    }

    @Override
    protected Component emptyMessage() {
        return Component.m_237115_("gui.dndsheets.grimoire.empty");
    }

    /**
     * The button rows start 4 and 28 below the list and are 20 high, so they end exactly 48 below
     * it, where the unshrunk list ended.
     */
    @Override
    protected int listHeight() {
        // Two rows of buttons sit under the list.
        return super.listHeight() - 48;
    }

    @Override
    protected void buildRows() {
        JsonArray spells = spells();
        // A selection past the end, left over after the list shrank, is dropped.
        if (selected >= spells.size()) selected = -1;
        for (int i = 0; i < spells.size(); i++) {
            JsonObject spell = spells.get(i).getAsJsonObject();
            int level = StaffSpells.level(spell);
            // Reads as the mark, the name (or "?" without one) and a dot, followed by the cantrip
            // or level text.
            Component line = Component.m_237113_((prepared(spell) ? "\u2714 " : "\u25CB ")
                            + (spell.has("name") ? spell.get("name").getAsString() : "?") + " \u00b7 ")
                    .m_7220_(level == 0 ? Component.m_237115_("gui.dndsheets.grimoire.cantrip")
                            : Component.m_237110_("gui.dndsheets.grimoire.level", level));
            // The selected row's text takes the same colour as GuiStyle.GOLD.
            if (i == selected) line = line.m_6881_().m_130938_(style -> style.m_178520_(0xE8B84A));
            // A final copy of i for the click handler.
            int index = i;
            addRow(line, b -> {
                selected = index;
                // Rebuilding runs init again, so the highlight and the action buttons follow the
                // new selection.
                m_232761_();
            });
        }
    }

    @Override
    protected void m_7856_() {
        // Super builds the rows first, and they drop a stale selection, so the lookup below only
        // sees a valid index or -1.
        super.m_7856_();
        JsonObject spell = selected >= 0 ? spells().get(selected).getAsJsonObject() : null;
        int left = listLeft();
        int y = listTop() + listHeight() + 4;
        // Two buttons and a 4 gap fill the list width: 200 gives 98 + 4 + 98.
        int half = (buttonWidth() - 4) / 2;
        Button prepare = m_142416_(TomeButton.of(Component.m_237115_(spell != null && prepared(spell)
                ? "gui.dndsheets.grimoire.unprepare" : "gui.dndsheets.grimoire.prepare"), b -> togglePrepared(), left, y, half, 20));
        // Cantrips are always prepared.
        prepare.f_93623_ = spell != null && StaffSpells.level(spell) > 0;
        // Sends only the selected index to the server.
        Button describe = m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.grimoire.describe"),
                b -> DndsheetsMod.PACKET_HANDLER.sendToServer(new SpellDescribeMessage(selected)), left + half + 4, y, half, 20));
        // Describe and edit need a selection; add does not.
        describe.f_93623_ = spell != null;
        // The editor gets the selected index and this screen as its parent.
        Button edit = m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.grimoire.edit"),
                b -> Minecraft.m_91087_().m_91152_(new SpellEditorScreen(selected, null, this)), left, y + 24, half, 20));
        edit.f_93623_ = spell != null;
        m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.grimoire.add"),
                b -> Minecraft.m_91087_().m_91152_(new SpellBrowserScreen()), left + half + 4, y + 24, half, 20));
    }

    private void togglePrepared() {
        JsonObject sheet = SheetLoader.getClientSheet();
        JsonObject spell = spells().get(selected).getAsJsonObject();
        // Flips the flag in place on the client sheet's spell, always writing an explicit true or
        // false.
        spell.addProperty("prepared", !prepared(spell));
        // The whole sheet goes to the server as UTF-8 JSON bytes, not only the changed spell.
        DndsheetsMod.PACKET_HANDLER.sendToServer(new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
        // Rebuilds so the button label and the row's mark show the new state.
        m_232761_();
    }
}
