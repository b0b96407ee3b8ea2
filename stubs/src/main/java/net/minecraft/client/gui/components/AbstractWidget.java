// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * A widget: a box at a position with a message, shown while visible and taking input while also
 * active. A left click inside the box (active and visible) plays the click and calls
 * {@link #onClick}. Drawing a widget records it in the frame ({@link GuiGraphics#enter}).
 *
 * <p>Both the SRG fields ({@code f_93623_} active, {@code f_93624_} visible) and the Mojang fields
 * ({@code active}, {@code visible}) exist, as the mod's two parts each write their own; the widget
 * is active (visible) only while both say so.
 */
public abstract class AbstractWidget implements Renderable, GuiEventListener {
    /** width */
    public int f_93618_;
    /** height */
    public int f_93619_;
    public int width;
    public int height;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    @Nullable
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = this.width = width;
        this.f_93619_ = this.height = height;
        this.message = message;
    }

    /** Stand-in: active by both fields. */
    public boolean activeNow() {
        return f_93623_ && active;
    }

    /** Stand-in: visible by both fields. */
    public boolean visibleNow() {
        return f_93624_ && visible;
    }

    // ---- Drawing ---------------------------------------------------------------

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visibleNow()) return;
        isHovered = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        guiGraphics.enter(this, x, y, f_93618_, f_93619_);
        try {
            // Only renderWidget runs here; the game's widget also shows its tooltip while hovered
            // or focused, so a tooltip set on this widget is stored but never drawn.
            m_87963_(guiGraphics, mouseX, mouseY, partialTick);
        } finally {
            guiGraphics.leave();
        }
    }

    /** renderWidget: the widget's own drawing. */
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderWidget(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Empty here, where the game declares renderWidget abstract, so a subclass that draws nothing
     * needs no override.
     */
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** updateWidgetNarration */
    protected void m_168797_(NarrationElementOutput output) {
        updateWidgetNarration(output);
    }

    /**
     * Also abstract in the game; empty here, so a widget produces no narration unless a subclass
     * adds it.
     */
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    // ---- Input -------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (activeNow() && visibleNow() && isValidClickButton(button) && clicked(mouseX, mouseY)) {
            // Silent here, since playDownSound has an empty body, where the game plays the button
            // click sound.
            m_7435_(Minecraft.m_91087_().getSoundManager());
            onClick(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!isValidClickButton(button)) return false;
        onRelease(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!isValidClickButton(button)) return false;
        onDrag(mouseX, mouseY, dragX, dragY);
        return true;
    }

    public void onClick(double mouseX, double mouseY) {
    }

    public void onRelease(double mouseX, double mouseY) {
    }

    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
    }

    protected boolean isValidClickButton(int button) {
        return button == 0;
    }

    protected boolean clicked(double mouseX, double mouseY) {
        return activeNow() && visibleNow() && within(mouseX, mouseY);
    }

    private boolean within(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return activeNow() && visibleNow() && within(mouseX, mouseY);
    }

    /** playDownSound: the click sound. */
    public void m_7435_(SoundManager soundManager) {
    }

    @Override
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    /** isHovered: the pointer was over the widget when it was last drawn. */
    public boolean m_274382_() {
        return isHovered;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return m_274382_() || m_93696_();
    }

    // ---- Box and message -------------------------------------------------------------

    /** getX */
    public int m_252754_() {
        return getX();
    }

    public int getX() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return getY();
    }

    public int getY() {
        return y;
    }

    /** setX */
    public void m_252865_(int x) {
        setX(x);
    }

    public void setX(int x) {
        this.x = x;
    }

    /** setY */
    public void m_253211_(int y) {
        setY(y);
    }

    public void setY(int y) {
        this.y = y;
    }

    /** setPosition */
    public void m_264152_(int x, int y) {
        m_252865_(x);
        m_253211_(y);
    }

    /** getWidth */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return f_93619_;
    }

    /** setWidth */
    public void m_93674_(int width) {
        this.f_93618_ = this.width = width;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        setMessage(message);
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** setTooltip; null removes it. */
    public void m_257544_(@Nullable Tooltip tooltip) {
        setTooltip(tooltip);
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Nullable
    public Tooltip getTooltip() {
        return tooltip;
    }
}
