/*
 * Draws a Button subclass with its own face in place of the default look. renderFace fills the
 * body and draws a one-pixel bevel, then the label is cut to fit the width and centred. The
 * primary flag and the hot state together choose one of four fills. textColor picks the label
 * colour from the active flag, primary and hot.
 */
package net.veldavia.dndsheets.client.gui.components;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The mod's button: a dark bevelled face with its label centred and cut to fit. Hovered, the top
 * and left edges turn gold; a {@link #primary()} button has a warmer face and a gold label.
 */
public class TomeButton extends Button {
    private static final int FILL = 0xE0272A31;
    private static final int FILL_HOVER = 0xF0343843;
    private static final int FILL_PRIMARY = 0xF0463822;
    private static final int FILL_PRIMARY_HOVER = 0xF05A4726;
    private static final int EDGE_LIGHT = 0xFF464954;
    private static final int EDGE_DARK = 0xFF0E0F12;

    private boolean primary;

    protected TomeButton(int x, int y, int width, int height, Component label, OnPress onPress) {
        super(x, y, width, height, label, onPress, f_252438_);
    }

    public static TomeButton of(Component label, OnPress onPress, int x, int y, int width, int height) {
        return new TomeButton(x, y, width, height, label, onPress);
    }

    /** Gives the button the primary look; returns it. */
    public TomeButton primary() {
        // It returns this so it can be chained straight after of, as SmallFormScreen does for
        // Confirm.
        this.primary = true;
        return this;
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderFace(guiGraphics);
        Font font = Minecraft.m_91087_().f_91062_;
        // 4 px padding each side; the label sits in the vertical middle.
        guiGraphics.m_280364_(font, GuiStyle.fit(font, m_6035_(), f_93618_ - 8),
                m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, textColor());
    }

    /** Whether the button is drawn hot: hovered or focused, and active. */
    protected boolean hot() {
        // An inactive button is never hot, so it keeps the plain fill and plain edges even under
        // the mouse.
        return m_198029_() && f_93623_;
    }

    /** The face and its bevel. */
    protected void renderFace(GuiGraphics g) {
        int left = m_252754_(), top = m_252907_();
        int right = left + f_93618_, bottom = top + f_93619_;
        boolean hot = hot();
        int fill = primary ? (hot ? FILL_PRIMARY_HOVER : FILL_PRIMARY) : (hot ? FILL_HOVER : FILL);
        g.m_280509_(left, top, right, bottom, fill);
        // The four edge lines never overlap each other's ends: the light pair meet at the
        // top-left, the dark pair at the bottom-right, and the top-right and bottom-left corner
        // pixels keep the fill colour.
        g.m_280509_(left, top, right - 1, top + 1, hot ? GuiStyle.GOLD : EDGE_LIGHT);
        g.m_280509_(left, top, left + 1, bottom - 1, hot ? GuiStyle.GOLD : EDGE_LIGHT);
        g.m_280509_(left + 1, bottom - 1, right, bottom, EDGE_DARK);
        g.m_280509_(right - 1, top + 1, right, bottom, EDGE_DARK);
    }

    /** The label colour: muted while inactive, gold when primary or hot. */
    protected int textColor() {
        // This check comes first, so an inactive primary button is muted, not gold.
        if (!f_93623_) return GuiStyle.MUTED;
        return primary || hot() ? GuiStyle.GOLD : GuiStyle.TEXT;
    }
}
