/*
 * ask counts the wrapped lines of the question to size the dialog. init places Yes and No from
 * that height, and rendering draws the title, an ornate rule and the centred lines above the
 * buttons.
 */
package net.veldavia.dndsheets.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A yes/no question over the current screen. Yes brings that screen back and then runs the
 * action, so a screen the action opens stays open; No and Escape just bring it back.
 */
public class ConfirmScreen extends ModalDialogScreen {
    /**
     * The question wraps at WIDTH - 24, which is 216, both in ask and in rendering, so the counted
     * lines match the drawn ones.
     */
    private static final int WIDTH = 240;
    /** Space above the question (title and rule) and below it (gap and buttons). */
    private static final int ABOVE = 32, BELOW = 36;

    private final Component question;
    private final Runnable onYes;
    /**
     * Kept so the buttons can be placed up from the dialog's bottom.
     */
    private final int dialogH;

    private ConfirmScreen(Component question, Runnable onYes, int height, Screen parent) {
        super(Component.m_237115_("gui.dndsheets.confirm.title"), WIDTH, height, parent);
        this.question = question;
        this.onYes = onYes;
        this.dialogH = height;
    }

    /** Asks the question over the current screen; Yes runs {@code onYes}. */
    public static void ask(Component question, Runnable onYes) {
        Minecraft mc = Minecraft.m_91087_();
        int lines = mc.f_91062_.m_92923_(question, WIDTH - 24).size();
        // The height is ABOVE plus 10 per line plus BELOW; for example, 2 lines give 32 + 20 + 36
        // = 88.
        mc.m_91152_(new ConfirmScreen(question, onYes, ABOVE + lines * 10 + BELOW, mc.f_91080_));
    }

    @Override
    protected void m_7856_() {
        // With a height of 88, buttonY is 60, so the 20-high buttons end 8 above the bottom,
        // inside BELOW.
        int buttonY = dialogH - 28;
        addModalButton(16, buttonY, 100, 20, Component.m_237115_("gui.dndsheets.common.yes"), b -> yes());
        // Yes sits at x 16 and No at WIDTH - 116, which is 124. Both are 100 wide, so each sits 16
        // from its edge.
        addModalButton(WIDTH - 116, buttonY, 100, 20, Component.m_237115_("gui.dndsheets.common.no"), b -> m_7379_());
    }

    private void yes() {
        // The parent comes back first, so whatever screen the action sets wins.
        Minecraft.m_91087_().m_91152_(parentScreen());
        onYes.run();
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // The panel is drawn first so the text lies on top of it, and the super call at the end
        // draws the buttons last.
        renderPanel(guiGraphics);
        int top = dialogTop();
        guiGraphics.m_280653_(f_96547_, GuiStyle.title(f_96539_), f_96543_ / 2, top + 10, GuiStyle.TEXT);
        GuiStyle.ruleOrnate(guiGraphics, dialogLeft() + 14, dialogLeft() + WIDTH - 14, top + 24);
        List<FormattedCharSequence> lines = f_96547_.m_92923_(question, WIDTH - 24);
        // Text starts ABOVE pixels below the top and moves down 10 per line, matching the lines *
        // 10 used in ask.
        int y = top + ABOVE;
        for (FormattedCharSequence line : lines) {
            guiGraphics.m_280364_(f_96547_, line, f_96543_ / 2, y, GuiStyle.TEXT);
            y += 10;
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }
}
