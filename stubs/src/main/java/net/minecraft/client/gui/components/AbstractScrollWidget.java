// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A widget whose content is taller than its box and scrolls. The content is as tall as
 * {@link #m_239019_} plus a 4-pixel padding above and below, so it scrolls from 0 to that height
 * plus 8 less the box's height. The wheel moves it by {@link #m_239725_} per notch; Up and Down
 * move it while focused; the bar beside the right edge can be dragged.
 */
public abstract class AbstractScrollWidget extends AbstractWidget {
    private static final int INNER_PADDING = 4;
    private static final int BAR_WIDTH = 8;

    private double scrollAmount;
    private boolean scrolling;

    public AbstractScrollWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** getInnerHeight: the height of the content. */
    protected int m_239019_() {
        return getInnerHeight();
    }

    protected int getInnerHeight() {
        // This is abstract in the game, so every subclass must give it; here it gives 0, and a
        // subclass that doesn't override it has nothing to scroll.
        return 0;
    }

    /** scrollRate: pixels per wheel notch. */
    protected double m_239725_() {
        return scrollRate();
    }

    protected double scrollRate() {
        // This is also abstract in the game; with this 0, the wheel and the Up and Down keys never
        // move a subclass that doesn't override it.
        return 0;
    }

    /** scrollbarVisible */
    protected boolean m_239656_() {
        return scrollbarVisible();
    }

    protected boolean scrollbarVisible() {
        return m_239019_() > m_93694_();
    }

    /** renderContents: the content, drawn shifted up by the scroll amount. */
    protected void m_239197_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderContents(guiGraphics, mouseX, mouseY, partialTick);
    }

    protected void renderContents(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    /** renderDecorations: the scroll bar. */
    protected void m_239516_(GuiGraphics guiGraphics) {
        renderDecorations(guiGraphics);
    }

    /**
     * No scroll bar is drawn here, while the game's draws one beside the right edge whenever
     * scrollbarVisible holds.
     */
    protected void renderDecorations(GuiGraphics guiGraphics) {
    }

    /** The border and background of the box. */
    protected void renderBackground(GuiGraphics guiGraphics) {
    }

    /** scrollAmount */
    protected double m_239030_() {
        return scrollAmount();
    }

    protected double scrollAmount() {
        return scrollAmount;
    }

    /** setScrollAmount: held between 0 and the maximum. */
    protected void m_240206_(double amount) {
        setScrollAmount(amount);
    }

    protected void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, m_239509_()));
    }

    /** getMaxScrollAmount */
    protected int m_239509_() {
        return Math.max(0, m_239019_() + INNER_PADDING - (m_93694_() - INNER_PADDING));
    }

    protected boolean withinContentAreaPoint(double mouseX, double mouseY) {
        return mouseX >= m_252754_() && mouseX < m_252754_() + m_5711_()
                && mouseY >= m_252907_() && mouseY < m_252907_() + m_93694_();
    }

    private boolean onBar(double mouseX, double mouseY) {
        return m_239656_() && mouseX >= m_252754_() + m_5711_() && mouseX <= m_252754_() + m_5711_() + BAR_WIDTH
                && mouseY >= m_252907_() && mouseY < m_252907_() + m_93694_();
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        if (!visibleNow()) return;
        renderBackground(guiGraphics);
        guiGraphics.m_280588_(m_252754_() + 1, m_252907_() + 1, m_252754_() + m_5711_() - 1, m_252907_() + m_93694_() - 1);
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85837_(0, -m_239030_(), 0);
        m_239197_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280168_().m_85849_();
        guiGraphics.m_280618_();
        m_239516_(guiGraphics);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visibleNow()) return false;
        boolean inside = withinContentAreaPoint(mouseX, mouseY);
        boolean bar = onBar(mouseX, mouseY);
        if (bar && button == 0) {
            scrolling = true;
            return true;
        }
        return inside || bar;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) scrolling = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!visibleNow() || !m_93696_() || !scrolling) return false;
        int track = Math.max(1, m_93694_());
        // Only the drag distance counts here, while the game's drag also jumps to the top or
        // bottom once the pointer leaves the box above or below.
        m_240206_(m_239030_() + dragY * Math.max(1, m_239509_()) / track);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        if (!visibleNow()) return false;
        m_240206_(m_239030_() - delta * m_239725_());
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        boolean up = keyCode == InputConstants.KEY_UP;
        boolean down = keyCode == InputConstants.KEY_DOWN;
        if (up || down) {
            double before = m_239030_();
            m_240206_(before + (up ? -1 : 1) * m_239725_());
            if (before != m_239030_()) return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
