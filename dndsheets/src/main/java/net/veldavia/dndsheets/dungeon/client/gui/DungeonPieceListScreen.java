/*
 * Lists the jigsaw pieces sent by the server, labelling each with its id, its pool and, when
 * present, a start tag. Clicking a row opens a confirmation; confirming sends a removal to the
 * server. The screen does not change its own list; a fresh list from the server replaces it.
 */
package net.veldavia.dndsheets.dungeon.client.gui;

import java.util.List;

import net.veldavia.dndsheets.client.gui.ConfirmScreen;
import net.veldavia.dndsheets.client.gui.ListPickerScreen;
import net.veldavia.dndsheets.dungeon.DndsheetsDungeonMod;
import net.veldavia.dndsheets.dungeon.DungeonPieceRegistry;
import net.veldavia.dndsheets.dungeon.network.DungeonPieceRemoveMessage;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The jigsaw pieces saved on the server, each with its pool and whether it holds a start. A click
 * asks, then deletes the piece on the server, which sends the list back.
 */
public class DungeonPieceListScreen extends ListPickerScreen {
    /**
     * pieces and hasStart are parallel lists: hasStart.get(i) belongs to pieces.get(i). They must
     * be the same length, or the row loop fails on the shorter list.
     */
    private final List<DungeonPieceRegistry.DungeonPiece> pieces;
    private final List<Boolean> hasStart;

    private DungeonPieceListScreen(List<DungeonPieceRegistry.DungeonPiece> pieces, List<Boolean> hasStart, Screen parent) {
        super(Component.m_237115_("gui.dndsheets.dungeon_pieces.title"), parent);
        this.pieces = pieces;
        this.hasStart = hasStart;
    }

    /**
     * Takes the lists as given; opening the screen again with new lists is how the display
     * refreshes.
     */
    public static void openFrom(List<DungeonPieceRegistry.DungeonPiece> pieces, List<Boolean> hasStart, Screen parent) {
        Minecraft.m_91087_().m_91152_(new DungeonPieceListScreen(pieces, hasStart, parent));
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:dm/dungeons";
    }

    @Override
    protected void buildRows() {
        for (int i = 0; i < pieces.size(); i++) {
            String id = pieces.get(i).id();
            // The pool is shown in dark grey after a middle dot, so the id stands out.
            Component label = Component.m_237113_(id)
                    .m_7220_(Component.m_237113_(" · " + pieces.get(i).pool()).m_130940_(ChatFormatting.DARK_GRAY));
            if (hasStart.get(i)) {
                // The green start tag is appended only for pieces whose matching hasStart flag is
                // true.
                label = label.m_6881_().m_7220_(Component.m_237113_(" · ").m_130940_(ChatFormatting.DARK_GRAY))
                        .m_7220_(Component.m_237115_("gui.dndsheets.dungeon_pieces.start").m_130940_(ChatFormatting.GREEN));
            }
            // The id is captured per row, so a confirmation always deletes the piece that was
            // clicked, however the list has changed since.
            addRow(label, b -> ConfirmScreen.ask(Component.m_237110_("gui.dndsheets.dungeon_pieces.delete_confirm", id),
                    () -> DndsheetsDungeonMod.PACKET_HANDLER.sendToServer(new DungeonPieceRemoveMessage(id))));
        }
    }

    @Override
    protected Component emptyMessage() {
        // Shown instead of rows when the server has no pieces.
        return Component.m_237115_("gui.dndsheets.dungeon_pieces.empty");
    }
}
