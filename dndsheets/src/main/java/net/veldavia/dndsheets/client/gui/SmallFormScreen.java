/*
 * Gives subclasses a form layout with a footer of two or three equal-width buttons and an optional
 * coach-mark walkthrough on top. Subclasses supply onConfirm and may override showDeleteButton,
 * onDelete and createCoach. Each layout pass runs layoutTop, buildForm, addFooter and
 * addHelpButton in that order. Once made, the coach gets the first claim on every click and key
 * press, and the form only sees the ones it does not consume.
 */
package net.veldavia.dndsheets.client.gui;

import javax.annotation.Nullable;

import net.veldavia.dndsheets.client.gui.components.CoachMarks;
import net.veldavia.dndsheets.client.gui.components.TomeButton;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A small form with Confirm and Cancel under its fields, and Delete when
 * {@link #showDeleteButton()} says so. Confirm runs {@link #onConfirm()} and nothing else: the
 * form stays open unless onConfirm moves on itself. Cancel and Escape return to the parent;
 * Delete asks first, then runs {@link #onDelete()} and returns to the parent.
 *
 * <p>A walkthrough from {@link #createCoach()} is made once, gets the mouse and keys first and is
 * drawn last.
 */
public abstract class SmallFormScreen extends FormPanelScreen {
    @Nullable
    private CoachMarks coach;
    /**
     * This flag is set on the first layout pass, so createCoach runs once per screen instance.
     * Later passes keep the same coach, or null, instead of starting the walkthrough again.
     */
    private boolean coachAsked;

    protected SmallFormScreen(Component title, int rows, @Nullable Screen parent) {
        super(title, rows, parent);
    }

    protected abstract void onConfirm();

    protected boolean showDeleteButton() {
        return false;
    }

    protected void onDelete() {
    }

    /** A walkthrough of the form, or null for none. */
    @Nullable
    protected CoachMarks createCoach() {
        return null;
    }

    /** The trimmed text as a whole number, or the fallback. */
    protected static int parseIntOr(String text, int fallback) {
        // Spaces around the number are ignored, so " 12 " gives 12, while "" or "1.5" gives the
        // fallback. A null text throws NullPointerException, which this catch does not handle.
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    protected void m_7856_() {
        layoutTop();
        // Order matters: addFooter places its buttons from the formBottom left by the steps before
        // it, then moves formBottom below them.
        buildForm();
        addFooter();
        addHelpButton();
        if (!coachAsked) {
            coachAsked = true;
            coach = createCoach();
        }
    }

    private void addFooter() {
        int y = formBottom + 4;
        int left = centerX - formWidth() / 2;
        int count = showDeleteButton() ? 3 : 2;
        // Example: a 200 px form with Delete gives (200 - 8) / 3 = 64 px per button with 4 px
        // gaps; without Delete it gives (200 - 4) / 2 = 98. Integer division can leave up to count
        // - 1 spare pixels at the right.
        int width = (formWidth() - 4 * (count - 1)) / count;
        m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.common.confirm"), b -> onConfirm(),
                left, y, width, 20).primary());
        m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.common.cancel"), b -> m_7379_(),
                left + width + 4, y, width, 20));
        if (showDeleteButton()) {
            m_142416_(TomeButton.of(Component.m_237115_("gui.dndsheets.common.delete"), b -> ConfirmScreen.ask(f_96539_, () -> {
                onDelete();
                // onDelete runs only after ConfirmScreen confirms. The parent is then shown
                // instead of this form.
                Minecraft.m_91087_().m_91152_(parentScreen());
            }), left + 2 * (width + 4), y, width, 20));
        }
        // formBottom now includes the 20 px button row, so anything placed from it afterwards sits
        // below the footer.
        formBottom = y + 20;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(guiGraphics);
        renderPanelChrome(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTicks);
        renderFields(guiGraphics, mouseX, mouseY, partialTicks);
        // The coach is drawn after the fields, so it lies over them.
        if (coach != null) coach.render(guiGraphics, f_96547_, f_96543_, f_96544_, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click the coach consumes never reaches the form's widgets; the same holds for keys
        // below.
        if (coach != null && coach.mouseClicked(mouseX, mouseY, button)) return true;
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (coach != null && coach.keyPressed(keyCode)) return true;
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
