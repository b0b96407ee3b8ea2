/*
 * Fills four fields from the client's sheet. Confirm writes their trimmed text back into that same
 * sheet object, sends the whole sheet to the server as UTF-8 JSON, and returns to the parent
 * screen.
 */
package net.veldavia.dndsheets.client.gui;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.network.SheetServerMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Character setup: the sheet's identity (class, species, background, level). Confirm saves them
 * to the sheet and goes back; the server counts a sheet with a class as a created character.
 */
public class CharacterSetupScreen extends SmallFormScreen {
    /** Sheet keys of the fields, in row order. */
    private static final String[] KEYS = {"characterClass", "characterRace", "background", "level"};

    /**
     * Indexed like KEYS, so boxes[3] is the level field.
     */
    private final EditBox[] boxes = new EditBox[KEYS.length];

    private CharacterSetupScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.setup.title"), KEYS.length, parent);
    }

    public static void open(Screen parent) {
        Minecraft.m_91087_().m_91152_(new CharacterSetupScreen(parent));
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:first_steps/getting_started";
    }

    @Override
    protected void buildForm() {
        JsonObject sheet = SheetLoader.getClientSheet();
        for (int i = 0; i < KEYS.length; i++) {
            // With no client sheet, or a key missing from it, the field starts blank.
            String value = sheet != null && sheet.has(KEYS[i]) ? sheet.get(KEYS[i]).getAsString() : "";
            // The level row, index 3, passes 2 as addField's last argument; the other rows pass
            // 40.
            boxes[i] = addField(I18n.m_118938_("gui.dndsheets.setup." + KEYS[i]), value, i == 3 ? 2 : 40);
        }
        // The level filter accepts only strings of digits. An empty string also passes, because
        // allMatch over no characters is true.
        boxes[3].m_94153_(s -> s.chars().allMatch(Character::isDigit));
    }

    @Override
    protected void onConfirm() {
        JsonObject sheet = SheetLoader.getClientSheet();
        // With no client sheet nothing is saved, and the screen stays open.
        if (sheet == null) return;
        // Every value is stored as a trimmed string, the level too (for example "3"), in the
        // client sheet object itself.
        for (int i = 0; i < KEYS.length; i++) sheet.addProperty(KEYS[i], boxes[i].m_94155_().trim());
        DndsheetsMod.PACKET_HANDLER.sendToServer(
                new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
        // The parent returns only after the sheet has been sent.
        Minecraft.m_91087_().m_91152_(parentScreen());
    }
}
