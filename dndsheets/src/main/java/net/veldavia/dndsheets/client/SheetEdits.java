package net.veldavia.dndsheets.client;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.List;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.RollIndex;
import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.network.SheetServerMessage;

// Client-side edits of the player's own sheet: the change is written into the client copy and the
// whole sheet is sent to the server.
public final class SheetEdits {

    private SheetEdits() {}

    // Does nothing if there is no sheet or the category is an advanced one.
    public static void saveFormula(String expression, int category, int index) {
        JsonObject sheet = SheetLoader.getClientSheet();
        if (sheet == null) return;

        // Advanced categories need a subindex, so they must go through saveAdvanced.
        if (RollIndex.Category.fromInt(category).isAdvanced()) {
            DndsheetsMod.LOGGER.warn("Attempted to save an advanced roll without a subindex; operation not allowed.");
            return;
        }
        new RollIndex(category, index).saveInSheet(sheet, expression);

        // The whole sheet is sent, not just the edited roll, so the server copy is replaced.
        send(sheet);
    }

    /**
     * Does nothing if there is no sheet or the category is not an advanced one.
     */
    public static void saveAdvanced(List<AbstractMap.SimpleEntry<String, String>> info, int category, int index,
                                    int subIndex) {
        JsonObject sheet = SheetLoader.getClientSheet();
        if (sheet == null) return;

        if (!RollIndex.Category.fromInt(category).isAdvanced()) {
            DndsheetsMod.LOGGER.warn("Attempted to save a basic roll with the advanced-roll method.");
            return;
        }
        new RollIndex(category, index, subIndex).saveInSheet(sheet, info);

        send(sheet);
    }

    private static void send(JsonObject sheet) {
        // The sheet travels as UTF-8 JSON bytes.
        DndsheetsMod.PACKET_HANDLER.sendToServer(
                new SheetServerMessage(sheet.toString().getBytes(StandardCharsets.UTF_8)));
    }
}
