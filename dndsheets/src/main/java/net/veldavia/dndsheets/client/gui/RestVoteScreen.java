/*
 * Modal vote dialog that shows who proposed a rest and of which type, and lets the player accept
 * or reject it. open makes it the current screen; each of the two buttons sends
 * RestMessage.voteResponse with true or false to the server and then closes the dialog. The static
 * close dismisses it from outside, and Escape is disabled, so the dialog ends only through a
 * button or close.
 */
package net.veldavia.dndsheets.client.gui;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.RestMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class RestVoteScreen extends ModalDialogScreen {
    private static final int WIDTH = 240;
    private static final int HEIGHT = 90;

    private final String proposerName;
    private final String typeLabel;

    protected RestVoteScreen(String proposerName, String typeLabel) {
        super(Component.m_237115_("gui.dndsheets.rest_vote.title"), WIDTH, HEIGHT);
        this.proposerName = proposerName;
        this.typeLabel = typeLabel;
    }

    public static void open(String proposerName, String typeLabel) {
        Minecraft.m_91087_().m_91152_(new RestVoteScreen(proposerName, typeLabel));
    }

    public static void close() {
        // The instanceof check keeps close from dismissing any other screen that is currently
        // showing.
        if (Minecraft.m_91087_().f_91080_ instanceof RestVoteScreen) {
            Minecraft.m_91087_().m_91152_(null);
        }
    }

    @Override
    protected void m_7856_() {
        // 20 px from the left edge, and WIDTH - 115 on the right leaves 20 px after the 95 px
        // button; both rows sit 30 px above the bottom of the 90 px dialog.
        addModalButton(20, HEIGHT - 30, 95, 20, Component.m_237115_("gui.dndsheets.rest_vote.accept"),
                btn -> {
                    DndsheetsMod.PACKET_HANDLER.sendToServer(RestMessage.voteResponse(true));
                    this.m_7379_();
                });
        addModalButton(WIDTH - 115, HEIGHT - 30, 95, 20, Component.m_237115_("gui.dndsheets.rest_vote.reject"),
                btn -> {
                    DndsheetsMod.PACKET_HANDLER.sendToServer(RestMessage.voteResponse(false));
                    this.m_7379_();
                });
    }

    @Override
    public boolean m_6913_() {
        // Returning false keeps Escape from closing the dialog, so the player has to answer.
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        renderPanel(guiGraphics);
        int top = dialogTop();
        // typeLabel becomes part of the key gui.dndsheets.rest_type.<typeLabel>, so it has to
        // match a lang entry; the nested component is translated as an argument of the proposal
        // line.
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237110_("gui.dndsheets.rest_vote.proposal", new Object[]{proposerName,
                        Component.m_237115_("gui.dndsheets.rest_type." + typeLabel)}),
                this.f_96543_ / 2, top + 8, 0xFFFFFF);
        guiGraphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.dndsheets.rest_vote.hint"),
                this.f_96543_ / 2, top + 22, 0xAAAAAA);
        // Called last so the buttons draw over the panel and text.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
