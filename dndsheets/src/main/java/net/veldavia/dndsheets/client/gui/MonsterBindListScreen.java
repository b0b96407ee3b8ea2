/*
 * Shows the monster ids the caller passes in as one searchable row each, in the caller's order.
 * Pressing a row leaves this screen and sends a MonsterBindMessage to the server with the
 * creature's entity id and the chosen monster id. The constructor is private, so open is the only
 * way to show it.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.List;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.MonsterBindMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The loaded monster ids the server offered for one creature; picking one asks the server to bind
 * that stat block to it, and closes the list.
 */
public class MonsterBindListScreen extends ListPickerScreen {
    private final int entityId;
    private final List<String> ids;

    private MonsterBindListScreen(int entityId, List<String> ids) {
        super(Component.m_237115_("gui.dndsheets.monster_bind.title"));
        this.entityId = entityId;
        this.ids = ids;
    }

    public static void open(int entityId, List<String> monsterIds) {
        Minecraft.m_91087_().m_91152_(new MonsterBindListScreen(entityId, monsterIds));
    }

    @Override
    protected void buildRows() {
        // Each id gets its own row, duplicates included. Each lambda captures its own id, so a row
        // always sends the id it shows.
        for (String id : ids) {
            addRow(Component.m_237113_(id), b -> {
                Minecraft.m_91087_().m_91152_(null);
                DndsheetsMod.PACKET_HANDLER.sendToServer(new MonsterBindMessage(entityId, id));
            });
        }
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected Component emptyMessage() {
        return Component.m_237115_("gui.dndsheets.monster_bind.empty");
    }
}
