// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A notice: a title, a wrapped message and one button that runs the callback. */
public class AlertScreen extends Screen {
    private final Runnable callback;
    private final Component message;
    private final Component okButton;

    public AlertScreen(Runnable callback, Component title, Component message) {
        this(callback, title, message, Component.translatable("gui.back"));
    }

    public AlertScreen(Runnable callback, Component title, Component message, Component okButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.okButton = okButton;
    }

    private List<FormattedCharSequence> lines() {
        return f_96547_.m_92923_(message, f_96543_ - 50);
    }

    @Override
    protected void init() {
        int y = Math.max(90 + lines().size() * f_96547_.f_92280_ + 20, f_96544_ / 6 + 96);
        m_142416_(Button.m_253074_(okButton, b -> callback.run()).m_252987_(f_96543_ / 2 - 100, y, 200, 20).m_253136_());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // No background is drawn first, unlike the game's alert.
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFF);
        int y = 90;
        for (FormattedCharSequence line : lines()) {
            guiGraphics.m_280364_(f_96547_, line, f_96543_ / 2, y, 0xFFFFFF);
            y += f_96547_.f_92280_;
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6913_() {
        // Escape never closes this alert, unlike the game's, whose three-argument constructor lets
        // Escape close it.
        return false;
    }
}
