/*
 * Builds a fixed menu of five rows. Four open another screen or start an action, and the fifth
 * sends a rest proposal. The import, walkthrough and key rows pass this screen to what they open,
 * while the character picker is opened without it.
 */
package net.veldavia.dndsheets.client.gui;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.client.PdfImport;
import net.veldavia.dndsheets.network.RestMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The player's Menu: the character library, PDF import, proposing a rest to the party, the
 * first-steps path and the key reference.
 */
public class PlayerPanelScreen extends ListPickerScreen {

    private PlayerPanelScreen(Screen parent) {
        super(Component.m_237115_("gui.dndsheets.panel.title"), parent);
    }

    public static void open(Screen parent) {
        Minecraft.m_91087_().m_91152_(new PlayerPanelScreen(parent));
    }

    @Override
    protected void buildRows() {
        addRow(Component.m_237115_("gui.dndsheets.panel.characters"), b -> CharacterPickerScreen.open());
        addRow(Component.m_237115_("gui.dndsheets.panel.import"), b -> PdfImport.chooseAndImport(this));
        addRow(Component.m_237115_("gui.dndsheets.panel.rest"), b -> {
            // The rest row always proposes a long rest; this menu never sends any other kind. The
            // panel then runs m_7379_ at once, without waiting for the server's reply.
            DndsheetsMod.PACKET_HANDLER.sendToServer(RestMessage.propose("long"));
            m_7379_();
        });
        addRow(OnboardingPathScreen.menuLabel(), b -> OnboardingPathScreen.open(this));
        addRow(Component.m_237115_("gui.dndsheets.keys.title"), b -> KeyReferenceScreen.open(this));
    }
}
