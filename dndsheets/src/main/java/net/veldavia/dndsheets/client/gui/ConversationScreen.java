package net.veldavia.dndsheets.client.gui;

import net.veldavia.dndsheets.DndsheetsMod;
import net.veldavia.dndsheets.network.ConversationMessage;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

/**
 * The conversation dialog: the last lines of the log above a talk menu
 * (topics, persuade, deceive, intimidate, Bye). A fresh
 * {@link ConversationMessage} for the same NPC refreshes it in place.
 */
public class ConversationScreen extends ListPickerScreen {
    private static final int LOG_VISIBLE = 6;
    private static final int LINE_HEIGHT = 10;

    private ConversationMessage state;
    /** True once closing is intentional (remote close, or Bye already sent) —
     *  suppresses the duplicate Bye that {@link #m_7379_} would otherwise send. */
    private boolean closedByServer = false;

    private ConversationScreen(ConversationMessage state) {
        super(titleOf(state));
        this.state = state;
    }

    /** Opens the dialog, or refreshes it in place if the same NPC already has
     *  one open. */
    public static void open(ConversationMessage state) {
        // A ConversationMessage for the same NPC reuses this screen; one for a different NPC, or a
        // changed attitude (it is in the title), opens a new screen in its place.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ConversationScreen open
                && open.state.npcEntityId == state.npcEntityId && open.state.attitude.equals(state.attitude)) {
            // Replace the state before rebuilding so the new rows come from the new topics.
            open.state = state;
            open.m_232761_();
        } else {
            mc.m_91152_(new ConversationScreen(state));
        }
    }

    /** Server-initiated close. */
    public static void close() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof ConversationScreen open) {
            // Set before clearing the screen so m_7379_ will not send a Bye for a close the server
            // asked for.
            open.closedByServer = true;
            mc.m_91152_(null);
        }
    }

    private static Component titleOf(ConversationMessage state) {
        return state.npcName.m_6881_()
                .m_130946_(" — ")
                .m_7220_(Component.m_237115_("gui.dndsheets.attitude." + state.attitude)
                        .m_130948_(Style.f_131099_.m_178520_(attitudeColor(state.attitude))));
    }

    /**
     * Any attitude not listed here gets the neutral grey.
     */
    private static int attitudeColor(String attitude) {
        return switch (attitude) {
            case "friendly" -> 0xFF7FD68F;
            case "ally" -> 0xFF7FC4D9;
            case "wary" -> 0xFFE0B63F;
            case "hostile" -> 0xFFE35A4B;
            default -> 0xFFA9ADB8;
        };
    }

    @Override
    protected int contentTop() {
        // Rows start below room for LOG_VISIBLE log lines plus a gap: 6 * 10 + 10 = 70 pixels.
        return super.contentTop() + LOG_VISIBLE * LINE_HEIGHT + 10;
    }

    @Override
    protected void buildRows() {
        for (ConversationMessage.Topic topic : state.topics) {
            addRow(topic.title(), b -> send("talk.topic", topic.id()));
        }
        addRow(Component.m_237115_("gui.dndsheets.talk.persuade"), b -> send("talk.persuade", ""));
        addRow(Component.m_237115_("gui.dndsheets.talk.deceive"), b -> send("talk.deceive", ""));
        addRow(Component.m_237115_("gui.dndsheets.talk.intimidate"), b -> send("talk.intimidate", ""));
        // Bye goes through m_7379_ so it is sent once and the screen closes.
        addRow(Component.m_237115_("gui.dndsheets.talk.bye"), b -> m_7379_());
    }

    private void send(String id, String arg) {
        DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureActionMessage(state.npcEntityId, id, arg));
    }

    @Override
    public void m_7379_() {
        // Any close the server did not cause counts as Bye.
        if (!closedByServer) send("talk.bye", "");
        // Set so a second m_7379_ call sends no second Bye.
        closedByServer = true;
        Minecraft.m_91087_().m_91152_(null);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        int left = listLeft(), width = buttonWidth();
        int y = super.contentTop();
        // The tail of the transcript; cut-off lines show in full as a tooltip.
        int from = Math.max(0, state.log.size() - LOG_VISIBLE);
        Component tooltip = null;
        for (int i = from; i < state.log.size(); i++) {
            Component line = state.log.get(i);
            guiGraphics.m_280649_(f_96547_, GuiStyle.fit(f_96547_, line, width), left, y, GuiStyle.TEXT, false);
            // The tooltip is only for lines wider than the row, and only while the mouse is inside
            // that line's band.
            if (f_96547_.m_92852_(line) > width && mouseX >= left && mouseX < left + width
                    && mouseY >= y && mouseY < y + LINE_HEIGHT) tooltip = line;
            y += LINE_HEIGHT;
        }
        if (state.waitingDm) {
            // 60 = LOG_VISIBLE * LINE_HEIGHT, the slot under the sixth log line and inside the gap
            // above the rows.
            guiGraphics.m_280649_(f_96547_,
                    GuiStyle.fit(f_96547_, Component.m_237115_("gui.dndsheets.talk.waiting_dm"), width),
                    left, super.contentTop() + 60, GuiStyle.MUTED, false);
        }
        // The tooltip is drawn last so it sits above everything else, wrapped at 240 pixels.
        if (tooltip != null) guiGraphics.m_280245_(f_96547_, f_96547_.m_92923_(tooltip, 240), mouseX, mouseY);
    }
}
