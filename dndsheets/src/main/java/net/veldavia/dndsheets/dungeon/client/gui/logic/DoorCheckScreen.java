/*
 * Shows a player the skill and DC needed to open a door and sends a check request when confirmed.
 * The constructor reads "name", "door", "skill" and "dc" from the given JSON, so each must be
 * present. buildForm shows one line built from the skill and the DC, and onConfirm sends a CHECK
 * message carrying only the door id.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import com.google.gson.JsonObject;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.SmallFormScreen;
import net.veldavia.dndsheets.dungeon.logic.LogicWorld;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.chat.Component;

/**
 * The player's own door screen: the lock shown as a skill and a DC, confirmed with a single check request.
 */
public final class DoorCheckScreen extends SmallFormScreen {

    private final String door;
    private final Component line;

    private DoorCheckScreen(JsonObject check) {
        super(LogicScreens.t("check.title", check.get("name").getAsString()), 1,
                Minecraft.m_91087_().f_91080_);
        door = check.get("door").getAsString();
        line = LogicScreens.t("check.line", LogicWorld.skillName(check.get("skill").getAsString()),
                check.get("dc").getAsInt());
    }

    public static void open(JsonObject check) {
        Minecraft.m_91087_().m_91152_(new DoorCheckScreen(check));
    }

    @Override
    protected void buildForm() {
        int y = nextRowY();
        // A single text row, as wide as the form and centred on centerX.
        m_142416_(new StringWidget(centerX - formWidth() / 2, y, formWidth(), 20, line, f_96547_)
                .m_269033_(GuiStyle.TEXT));
    }

    @Override
    protected void onConfirm() {
        // Only the door id is sent.
        DungeonLogicMessage.toServer(DungeonLogicMessage.Action.CHECK, door);
    }
}
