// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components.events;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

/**
 * A listener holding child listeners. A click goes to the children in order; the first that takes
 * it gets the focus (and, for the left button, starts a drag). Keys and typed characters go to the
 * focused child, releases and the wheel to the child under the pointer, drags to the focused
 * child while dragging.
 */
public abstract class AbstractContainerEventHandler implements GuiEventListener {
    @Nullable
    private GuiEventListener focused;
    private boolean isDragging;

    /** children */
    public abstract List<? extends GuiEventListener> m_6702_();

    /** The first child under the pointer. */
    public Optional<GuiEventListener> getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener child : new ArrayList<>(m_6702_())) {
            if (child.m_5953_(mouseX, mouseY)) return Optional.of(child);
        }
        return Optional.empty();
    }

    /** isDragging */
    public final boolean m_7282_() {
        return isDragging;
    }

    /** setDragging */
    public final void m_7897_(boolean dragging) {
        isDragging = dragging;
    }

    /** getFocused */
    @Nullable
    public GuiEventListener m_7222_() {
        return focused;
    }

    /** setFocused(GuiEventListener): the old child loses the focus, the new one gets it. */
    public void m_7522_(@Nullable GuiEventListener listener) {
        if (focused != null) focused.m_93692_(false);
        if (listener != null) listener.m_93692_(true);
        focused = listener;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        List<? extends GuiEventListener> children = m_6702_();
        // The stub walks a copy of the list and focuses the child that took the click only if it
        // is still listed afterwards; the game walks the live list and always focuses that child.
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                // A press that rebuilt the widgets leaves no stale child holding the focus.
                if (m_6702_().contains(child)) m_7522_(child);
                if (button == 0) m_7897_(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        m_7897_(false);
        return getChildAt(mouseX, mouseY).filter(c -> c.m_6348_(mouseX, mouseY, button)).isPresent();
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        GuiEventListener target = m_7222_();
        return target != null && m_7282_() && button == 0 && target.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return getChildAt(mouseX, mouseY).filter(c -> c.m_6050_(mouseX, mouseY, delta)).isPresent();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        GuiEventListener target = m_7222_();
        return target != null && target.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7920_(int keyCode, int scanCode, int modifiers) {
        GuiEventListener target = m_7222_();
        return target != null && target.m_7920_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        GuiEventListener target = m_7222_();
        return target != null && target.m_5534_(codePoint, modifiers);
    }
}
