// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A line of text, centred in its box. It takes no input. */
public class StringWidget extends AbstractWidget {
    private final Font font;
    private int color = 0xFFFFFF;

    public StringWidget(int x, int y, int width, int height, Component message, Font font) {
        super(x, y, width, height, message);
        this.font = font;
        this.active = false;
    }

    /** setColor */
    public StringWidget m_269033_(int color) {
        this.color = color;
        return this;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font drawWith = font != null ? font : Minecraft.m_91087_().f_91062_;
        int textWidth = drawWith.m_92852_(m_6035_());
        // Always centred here; the game's widget can also be set to align left or right.
        int x = m_252754_() + Math.round((m_5711_() - textWidth) * 0.5F);
        int y = m_252907_() + (m_93694_() - drawWith.f_92280_) / 2;
        guiGraphics.m_280614_(drawWith, m_6035_(), x, y, color, true);
    }
}
