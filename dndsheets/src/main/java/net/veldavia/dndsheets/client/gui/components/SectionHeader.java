package net.veldavia.dndsheets.client.gui.components;

import java.util.Locale;

import net.veldavia.dndsheets.client.gui.GuiStyle;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Non-interactive section label: upper-cased text, shortened with an ellipsis to fit, over a
 * faint rule. It takes no clicks, plays no sound and never takes focus.
 */
public class SectionHeader extends Button {

    public SectionHeader(Component label, int width, int height) {
        // The press action does nothing.
        super(0, 0, width, height, label, b -> {}, f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        String text = m_6035_().getString().toUpperCase(Locale.ROOT);
        // 2 px left padding and 2 px spare on the right.
        int room = f_93618_ - 4;
        if (font.m_92895_(text) > room) {
            // Cut to the room minus the ellipsis width, so text plus ellipsis stays within room.
            text = font.m_92834_(text, room - font.m_92895_("…")) + "…";
        }
        int bottom = m_252907_() + f_93619_;
        // Faint rule beneath the caps.
        guiGraphics.m_280509_(m_252754_() + 2, bottom - 1, m_252754_() + f_93618_, bottom, 0x408E7330);
        // The text starts 10 px above the bottom, sitting just over the rule.
        guiGraphics.m_280488_(font, text, m_252754_() + 2, bottom - 10, GuiStyle.GOLD);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Returning false lets clicks pass on to whatever lies beneath.
        return false;
    }

    /**
     * Left empty so a press plays no click sound.
     */
    @Override
    public void m_7435_(SoundManager soundManager) {
    }

    @Override
    public boolean m_93696_() {
        // Never focusable, so it is skipped in keyboard navigation.
        return false;
    }
}
