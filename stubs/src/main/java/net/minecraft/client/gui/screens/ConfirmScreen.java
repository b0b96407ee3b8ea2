// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.screens;

import java.util.List;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * A yes/no question: a title, a wrapped message and two buttons. The answer goes to the callback
 * (Escape answers no); the callback decides which screen comes next.
 */
public class ConfirmScreen extends Screen {
    protected final Consumer<Boolean> callback;
    private final Component message;
    protected Component yesButton;
    protected Component noButton;

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message) {
        // Literal English labels, where the game's short form uses the translated Yes and No.
        this(callback, title, message, Component.literal("Yes"), Component.literal("No"));
    }

    public ConfirmScreen(Consumer<Boolean> callback, Component title, Component message, Component yesButton, Component noButton) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesButton = yesButton;
        this.noButton = noButton;
    }

    private List<FormattedCharSequence> lines() {
        return f_96547_.m_92923_(message, f_96543_ - 50);
    }

    /** The y of the button row: below the message, but not above a sixth of the height plus 96. */
    protected int buttonsTop() {
        return Math.max(90 + lines().size() * f_96547_.f_92280_ + 20, f_96544_ / 6 + 96);
    }

    @Override
    protected void init() {
        addButtons(buttonsTop());
    }

    protected void addButtons(int y) {
        m_142416_(Button.m_253074_(yesButton, b -> callback.accept(true)).m_252987_(f_96543_ / 2 - 155, y, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(noButton, b -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, y, 150, 20).m_253136_());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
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
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
