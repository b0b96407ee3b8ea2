package net.veldavia.dndsheets.client.gui.components;

import net.veldavia.dndsheets.client.gui.Icons;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Square sprite-icon button: a filled face with a light top-left / dark bottom-right bevel, and
 * an {@link net.veldavia.dndsheets.client.gui.Icons} sprite drawn inside with even padding.
 * While hovered and active the fill brightens and the top-left bevel takes the hover colour.
 */
public class IconButton extends Button {
    private static final int FILL_IDLE = 0xD024262C;
    private static final int FILL_HOVER = 0xE83A3D47;
    /** The bevel: light top-left, dark bottom-right, as flat 1px lines. */
    private static final int BEVEL_LIGHT = 0xFF464954;
    private static final int BEVEL_DARK = 0xFF0E0F12;
    private static final int RAIL_HOVER = 0xFFE8B84A;

    private final ResourceLocation icon;

    public IconButton(int x, int y, int size, ResourceLocation icon,
                      Component tooltip, OnPress onPress) {
        // The message is empty; the tooltip carries the label.
        super(x, y, size, size, Component.m_237119_(), onPress, f_252438_);
        this.icon = icon;
        m_257544_(Tooltip.m_257550_(tooltip));
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int left = m_252754_(), top = m_252907_();
        int right = left + f_93618_, bottom = top + f_93619_;

        // The hover look appears only for an active button.
        boolean hot = m_198029_() && this.f_93623_;

        // Fill plus a light top-left / dark bottom-right bevel pair.
        guiGraphics.m_280509_(left, top, right, bottom, hot ? FILL_HOVER : FILL_IDLE);
        // The top and left lines stop one pixel short. The dark lines then own the top-right
        // corner, and the bottom-left pixel keeps the fill.
        guiGraphics.m_280509_(left, top, right - 1, top + 1, hot ? RAIL_HOVER : BEVEL_LIGHT);
        guiGraphics.m_280509_(left, top, left + 1, bottom - 1, hot ? RAIL_HOVER : BEVEL_LIGHT);
        guiGraphics.m_280509_(left + 1, bottom - 1, right, bottom, BEVEL_DARK);
        guiGraphics.m_280509_(right - 1, top + 1, right, bottom, BEVEL_DARK);

        // The padding is an eighth of the width, at least 1 px. A 16 px button draws a 12 px icon
        // at a 2 px inset.
        int inset = Math.max(1, f_93618_ / 8);
        Icons.draw(guiGraphics, icon, left + inset, top + inset, f_93618_ - 2 * inset);
    }
}
