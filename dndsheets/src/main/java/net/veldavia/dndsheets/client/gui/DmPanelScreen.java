/*
 * Shows the DM's actions as a row list. Opening it records onboarding progress, and each row
 * either opens a client screen or sends a BrowseActionMessage to the server.
 */
package net.veldavia.dndsheets.client.gui;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.client.OnboardingClient;
import net.veldavia.dndsheets.network.BrowseActionMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The DM panel: turn control, spawning a monster or an ally, roll requests, the first-steps path and the key
 * reference. Opening it counts for the DM's onboarding.
 */
public class DmPanelScreen extends ListPickerScreen {

    private DmPanelScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.dm_panel.title"), parent);
    }

    public static void open(Screen parent) {
        // Both flags are marked every time the panel opens, before the screen is shown.
        OnboardingClient.mark("dm_panel");
        OnboardingClient.mark("menu_opened");
        Minecraft.m_91087_().m_91152_(new DmPanelScreen(parent));
    }

    @Override
    protected String helpEntry() {
        return "dndsheets:dm/panel";
    }

    @Override
    protected void buildRows() {
        addRow(Component.m_237115_("gui.dndsheets.dm_panel.turns"), b -> TurnControlScreen.open());
        // The two spawn rows open nothing on the client; they only send their action to the server
        // with an empty string.
        addRow(Component.m_237115_("gui.dndsheets.dm_panel.spawn"), b -> DndsheetsMod.PACKET_HANDLER
                .sendToServer(new BrowseActionMessage(BrowseActionMessage.Action.SPAWN_MONSTERS, "")));
        addRow(Component.m_237115_("gui.dndsheets.dm_panel.spawn_ally"), b -> DndsheetsMod.PACKET_HANDLER
                .sendToServer(new BrowseActionMessage(BrowseActionMessage.Action.SPAWN_ALLIES, "")));
        addRow(Component.m_237115_("gui.dndsheets.dm_panel.roll_request"), b -> RollRequestScreen.open());
        // These two rows pass this screen as the parent, so leaving them returns to the panel.
        // TurnControlScreen.open and RollRequestScreen.open take no parent.
        addRow(OnboardingPathScreen.menuLabel(), b -> OnboardingPathScreen.open(this));
        addRow(Component.m_237115_("gui.dndsheets.keys.title"), b -> KeyReferenceScreen.open(this));
    }
}
