/*
 * Sends one TurnControlMessage per action row and lists the roster held by TurnHudState as
 * inactive rows under a header. The screen keeps the roster list it was built from. On every
 * m_86600_ call it compares that list by reference with TurnHudState's current one and rebuilds
 * the rows when they differ, so new turn state appears without reopening the screen.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.List;

import net.veldavia.dndsheets.ContentNames;
import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.client.TurnHudState;
import net.veldavia.dndsheets.network.TurnControlMessage;
import net.veldavia.dndsheets.network.TurnStateMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The DM's turn control: start, next, back, cancel and end the encounter, over the current turn
 * order as the turn HUD has it.
 */
public class TurnControlScreen extends ListPickerScreen {
    /**
     * Each action is both the text of the message and the last part of its translation key; for
     * example "next" uses gui.dndsheets.turns.next.
     */
    private static final String[] ACTIONS = {"start", "next", "back", "cancel", "end"};

    /** The roster the rows were built from, to rebuild when a new one arrives. */
    private List<TurnStateMessage.RosterRow> shown;

    private TurnControlScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.turns.title"), parent);
    }

    public static void open() {
        Minecraft.m_91087_().m_91152_(new TurnControlScreen(Minecraft.m_91087_().f_91080_));
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:combat/turns";
    }

    @Override
    protected void buildRows() {
        for (String action : ACTIONS) {
            addRow(Component.m_237115_("gui.dndsheets.turns." + action),
                    b -> DndsheetsMod.PACKET_HANDLER.sendToServer(new TurnControlMessage(action)));
        }
        shown = TurnHudState.roster();
        addHeader(Component.m_237115_("gui.dndsheets.turns.order"));
        if (shown.isEmpty()) {
            // This placeholder has a no-op press and is made inactive, so it reads as text rather
            // than as a button; the roster rows below are built the same way.
            addRow(Component.m_237115_("gui.dndsheets.turns.none"), b -> { }).f_93623_ = false;
        }
        for (TurnStateMessage.RosterRow row : shown) {
            addRow(Component.m_237110_(row.defeated() ? "gui.dndsheets.turns.row_down" : "gui.dndsheets.turns.row",
                    ContentNames.of(row.name()), row.currentHp(), row.maxHp()), b -> { }).f_93623_ = false;
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The check uses identity, not equality. A new list object with the same content still
        // triggers a rebuild, while a change made inside the same list does not.
        if (shown != TurnHudState.roster()) m_232761_();
    }
}
