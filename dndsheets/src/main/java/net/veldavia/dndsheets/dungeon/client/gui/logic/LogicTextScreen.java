/*
 * Edits the whole dungeon logic as one text blob and sends it to the server for validation or
 * import. The text field mirrors the editor on every change, so a rebuild of the form recreates
 * the editor with the same contents. Five buttons share one row, and the message list below them
 * is replaced, never appended to. It is filled by send with a waiting or too-long line, or by
 * showErrors with the server's results. render draws those messages under the buttons until it
 * runs out of room.
 */
package net.veldavia.dndsheets.dungeon.client.gui.logic;

import java.util.ArrayList;
import java.util.List;

import net.veldavia.dndsheets.client.gui.FormPanelScreen;
import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.veldavia.dndsheets.dungeon.logic.LogicJson;
import net.veldavia.dndsheets.dungeon.network.DungeonLogicMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Advanced: the "Logic as Text" editor — the whole dungeon logic as JSON, with validate and
 *  apply round-trips to the server, clipboard copy/paste, and the server's errors listed below. */
public final class LogicTextScreen extends FormPanelScreen {

    /**
     * Current editor contents; the copy and send buttons read this rather than the widget.
     */
    private String text;
    private MultiLineEditBox editor;
    private List<Component> messages = new ArrayList<>();
    private int messagesY;

    /**
     * Must match the length of both the keys and actions arrays in buildForm.
     */
    private static final int BUTTONS = 5;

    private LogicTextScreen(String text, Screen parent) {
        super(LogicScreens.t("text.title"), 99, parent);
        this.text = text;
    }

    public static void open(String text, Screen parent) {
        Minecraft.m_91087_().m_91152_(new LogicTextScreen(text, parent));
    }

    /** Shows the server's errors, or an OK line when there are none. */
    public void showErrors(List<LogicJson.Error> errors) {
        List<Component> next = new ArrayList<>();
        if (errors.isEmpty()) next.add(LogicScreens.t("text.ok")
                .m_130938_(s -> s.m_178520_(0xFF7FD68F)));
        for (LogicJson.Error error : errors) {
            next.add(LogicScreens.error(error).m_6881_()
                    .m_130938_(s -> s.m_178520_(0xFFE35A4B)));
        }
        messages = next;
    }

    @Override
    protected String helpEntry() { return "dndsheets:dm/dungeon_logic"; }

    @Override
    protected int formWidth() { return Math.min(f_96543_ - 60, 420); }

    @Override
    protected void m_7856_() {
        // layoutTop runs before buildForm, which lays everything out from centerX and formTop.
        layoutTop();
        buildForm();
        addHelpButton();
    }

    @Override
    protected void buildForm() {
        int left = centerX - formWidth() / 2;
        // Leaves 96 px under the editor for the button row and messages, but never shrinks it
        // below 60 px.
        int height = Math.max(60, f_96544_ - formTop - 96);
        editor = new MultiLineEditBox(f_96547_, left, formTop, formWidth(), height,
                LogicScreens.t("text.placeholder"), f_96539_);
        // The editor accepts up to 200000 characters; send checks the separate MAX_PAYLOAD limit.
        editor.m_239313_(200000);
        editor.m_240159_(text);
        editor.m_239273_(value -> text = value);
        m_142416_(editor);
        m_264313_(editor);

        int y = formTop + height + 6;
        // Four 4 px gaps split among five buttons: a 420 px form gives (420 - 16) / 5 = 80 px
        // each.
        int w = (formWidth() - 4 * 4) / BUTTONS;
        String[] keys = {"text.validate", "text.apply", "text.copy", "text.paste", "common.back"};
        Runnable[] actions = {
                () -> send(DungeonLogicMessage.Action.VALIDATE),
                () -> send(DungeonLogicMessage.Action.IMPORT),
                () -> Minecraft.m_91087_().f_91068_.m_90911_(text),
                () -> editor.m_240159_(Minecraft.m_91087_().f_91068_.m_90876_()),
                this::m_7379_
        };
        for (int i = 0; i < BUTTONS; i++) {
            Runnable action = actions[i];
            TomeButton button = TomeButton.of(LogicScreens.t(keys[i]), b -> action.run(),
                    left + i * (w + 4), y, w, 20);
            // Index 1, the apply button, is the one drawn as primary.
            m_142416_(i == 1 ? button.primary() : button);
        }
        messagesY = y + 20 + 6;
        formBottom = f_96544_ - 8;
    }

    private void send(DungeonLogicMessage.Action action) {
        // Text over the limit is refused locally with an error line, and nothing is sent.
        if (text.length() > DungeonLogicMessage.MAX_PAYLOAD) {
            // over the send limit: refuse locally
            messages = List.of(LogicScreens.t("text.too_long", DungeonLogicMessage.MAX_PAYLOAD)
                    .m_130938_(s -> s.m_178520_(0xFFE35A4B)));
            return;
        }
        messages = List.of(LogicScreens.t("text.waiting")
                .m_130938_(s -> s.m_178520_(GuiStyle.MUTED)));
        DungeonLogicMessage.toServer(action, text);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        m_280273_(g);
        renderPanelChrome(g);
        super.m_88315_(g, mouseX, mouseY, partialTicks);
        renderFields(g, mouseX, mouseY, partialTicks);
        int y = messagesY;
        int left = centerX - formWidth() / 2;
        for (Component message : messages) {
            // Messages stop once a line would pass formBottom - 10, so any overflow is dropped
            // rather than scrolled; each line is also trimmed to the form width.
            if (y > formBottom - 10) break;
            g.m_280649_(f_96547_, GuiStyle.fit(f_96547_, message, formWidth()), left, y, GuiStyle.TEXT, false);
            y += 10;
        }
    }
}
