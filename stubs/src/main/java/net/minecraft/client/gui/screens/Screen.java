// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * A screen: a title, a size, and the widgets that {@link #m_7856_} (init) adds. Setting a screen
 * runs {@link #m_6575_}, which takes the game's font and size, clears the widgets and the focus
 * and runs init again. Input goes to the children as {@link AbstractContainerEventHandler} says;
 * Escape closes the screen when {@link #m_6913_} allows, Tab moves the focus to the next active
 * widget. Drawing draws the renderables in the order they were added.
 *
 * <p>A member the mod calls or overrides under both names has both: its SRG name, which the game
 * calls, and its Mojang name, which the SRG one calls. The fields exist under both names and are set
 * together.
 */
public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    /** title */
    public final Component f_96539_;
    public final Component title;
    /** minecraft */
    @Nullable
    public Minecraft f_96541_;
    @Nullable
    public Minecraft minecraft;
    /** font */
    public Font f_96547_;
    public Font font;
    /** width */
    public int f_96543_;
    public int width;
    /** height */
    public int f_96544_;
    public int height;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
        this.title = title;
        // The stub fills the font at construction; the game's Screen leaves it unset until
        // init(Minecraft, int, int) runs.
        Font fallback = Minecraft.m_91087_().f_91062_;
        this.f_96547_ = fallback;
        this.font = fallback;
    }

    /** getTitle */
    public Component m_96636_() {
        return f_96539_;
    }

    // ---- Life cycle ------------------------------------------------------------------

    /** init(Minecraft, int, int): takes the game and the size, then builds the widgets afresh. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = this.minecraft = minecraft;
        this.f_96547_ = this.font = minecraft.f_91062_;
        this.f_96543_ = this.width = width;
        this.f_96544_ = this.height = height;
        m_232761_();
    }

    /** init: adds the widgets. */
    protected void m_7856_() {
        init();
    }

    protected void init() {
    }

    /** rebuildWidgets: clears the widgets and the focus, and runs init again. */
    protected void m_232761_() {
        m_169413_();
        m_7522_(null);
        m_7856_();
    }

    /** tick: once per game tick while the screen is open. */
    public void m_86600_() {
        tick();
    }

    public void tick() {
    }

    /** onClose: by default closes the screen. */
    public void m_7379_() {
        onClose();
    }

    public void onClose() {
        game().m_91152_(null);
    }

    /** removed: the screen has been replaced or closed. */
    public void m_7861_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return isPauseScreen();
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    private Minecraft game() {
        return f_96541_ != null ? f_96541_ : Minecraft.m_91087_();
    }

    // ---- Widgets -------------------------------------------------------------------------

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    /** addRenderableWidget: drawn and taking input. */
    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        return addRenderableWidget(widget);
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** addWidget: taking input, drawn by whoever owns it. */
    protected <T extends GuiEventListener> T m_7787_(T listener) {
        children.add(listener);
        return listener;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }

    /** setInitialFocus */
    protected void m_264313_(GuiEventListener listener) {
        setInitialFocus(listener);
    }

    protected void setInitialFocus(GuiEventListener listener) {
        m_7522_(listener);
    }

    // ---- Drawing -------------------------------------------------------------------------

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground(GuiGraphics): the dimmed backdrop. */
    public void m_280273_(GuiGraphics guiGraphics) {
        renderBackground(guiGraphics);
    }

    /**
     * Draws nothing in the stub, where the game's renderBackground dims the world behind the
     * screen or draws the dirt backdrop.
     */
    public void renderBackground(GuiGraphics guiGraphics) {
    }

    /** The backdrop that {@link #render} draws first. */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    // ---- Input ----------------------------------------------------------------------------

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Only Tab moves the focus here, and always forward; the game's Screen also steps back on
        // Shift+Tab and moves the focus with the arrow keys.
        if (keyCode == InputConstants.KEY_TAB) focusNext();
        return false;
    }

    /** Tab: the focus moves to the next visible, active widget, round to the first. */
    private void focusNext() {
        List<GuiEventListener> candidates = new ArrayList<>();
        for (GuiEventListener child : children) {
            if (child instanceof AbstractWidget widget && widget.visibleNow() && widget.activeNow()) candidates.add(child);
        }
        if (candidates.isEmpty()) return;
        int at = candidates.indexOf(m_7222_());
        m_7522_(candidates.get((at + 1) % candidates.size()));
    }

    /** Stand-in: the modifier keys the host's player holds down. */
    public static boolean holdShift, holdControl;

    /** hasControlDown */
    public static boolean m_96637_() {
        // Reads a static flag the host sets, where the game polls the keyboard for the modifier
        // keys.
        return holdControl;
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return holdShift;
    }
}
