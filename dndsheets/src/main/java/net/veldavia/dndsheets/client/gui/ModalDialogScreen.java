/*
 * Centres a fixed-size panel and hosts widgets placed relative to its corner, plus a help button
 * kept outside the widget list. The help button is made once and moved to the current dialog
 * position each time it is drawn or clicked. It is drawn after the widgets and tried before them
 * on clicks.
 */
package net.veldavia.dndsheets.client.gui;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.gui.components.ScreenHelp;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A fixed-size dialog centred on the screen. Subclasses build their widgets in init with
 * {@link #addModalButton} (coordinates relative to the dialog), and draw {@link #renderPanel}
 * first and this render last, which draws the widgets and the help button.
 *
 * <p>When {@link #helpEntry()} names a guide entry, a {@code ?} button (at
 * {@link #helpButtonX()}, {@link #helpButtonY()}) and the help key open it. The button is not one
 * of the widgets, since subclass inits do not call up: this screen places, draws and clicks it.
 * Closing returns to the parent, or closes when there is none.
 */
public class ModalDialogScreen extends Screen implements NavParent {
    /**
     * Fixed at construction; only the position follows the screen size.
     */
    private final int dialogWidth;
    private final int dialogHeight;
    @Nullable
    private final Screen parent;
    /**
     * Created by help on first use and kept for the screen's life.
     */
    @Nullable
    private Button helpButton;

    protected ModalDialogScreen(Component title, int width, int height) {
        // No parent: closing sets no screen.
        this(title, width, height, null);
    }

    protected ModalDialogScreen(Component title, int width, int height, @Nullable Screen parent) {
        super(title);
        this.dialogWidth = width;
        this.dialogHeight = height;
        this.parent = parent;
    }

    @Nullable
    @Override
    public Screen parentScreen() {
        return parent;
    }

    protected int dialogLeft() {
        // Centred: a 200-wide dialog on a 320-wide screen starts at 60.
        return (f_96543_ - dialogWidth) / 2;
    }

    protected int dialogTop() {
        return (f_96544_ - dialogHeight) / 2;
    }

    /** The guide entry this dialog documents; empty for none. */
    protected String helpEntry() {
        return "";
    }

    /** The help button's x, relative to the dialog: by default in the top-right corner. */
    protected int helpButtonX() {
        return dialogWidth - ScreenHelp.SIZE - 6;
    }

    protected int helpButtonY() {
        return 6;
    }

    /** Adds a {@link TomeButton} at a position relative to the dialog's top-left corner. */
    protected Button addModalButton(int x, int y, int width, int height, Component label, Button.OnPress onPress) {
        // Turns dialog-relative coordinates into screen ones at call time, so it belongs in init,
        // where the current size is known.
        return m_142416_(TomeButton.of(label, onPress, dialogLeft() + x, dialogTop() + y, width, height));
    }

    /** The dimmed backdrop and the dialog's panel. */
    protected void renderPanel(GuiGraphics guiGraphics) {
        // Dims the backdrop first so the panel lies on top.
        m_280273_(guiGraphics);
        GuiStyle.panel(guiGraphics, dialogLeft(), dialogTop(), dialogLeft() + dialogWidth, dialogTop() + dialogHeight);
    }

    /** The help button, placed for the current size; null without a help entry. */
    @Nullable
    private Button help() {
        if (helpEntry().isEmpty()) return null;
        // One button for the screen's life; only its position changes.
        if (helpButton == null) helpButton = ScreenHelp.button(0, 0, this::helpEntry);
        // Moved on every call, so a resize moves it without an init.
        helpButton.m_264152_(dialogLeft() + helpButtonX(), dialogTop() + helpButtonY());
        return helpButton;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Super draws the widgets; the help button comes after, so it is on top.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        Button button = help();
        if (button != null) button.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        Button help = help();
        // Tried before the widgets, since it is not one of them and super never sees it.
        if (help != null && help.m_6375_(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // The help key is checked only when there is an entry, ahead of the default key handling.
        if (!helpEntry().isEmpty() && ScreenHelp.keyPressed(this, keyCode, scanCode, this::helpEntry)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // A null parent sets no screen, closing the dialog.
        Minecraft.m_91087_().m_91152_(parent);
    }
}
