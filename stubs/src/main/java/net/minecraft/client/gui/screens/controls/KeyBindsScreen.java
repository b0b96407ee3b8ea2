// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The controls list: each key mapping with its bound key, and Done, which returns to the screen
 * it was opened from. The stand-in shows the bindings and does not rebind them.
 */
public class KeyBindsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Key Binds"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void init() {
        m_142416_(Button.m_253074_(Component.literal("Done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 29, 200, 20).m_253136_());
    }

    @Override
    public void onClose() {
        Minecraft.m_91087_().m_91152_(lastScreen);
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 8, 0xFFFFFF);
        int y = 24;
        for (KeyMapping mapping : options.f_92059_) {
            guiGraphics.m_280614_(f_96547_, Component.translatable(mapping.m_90860_()).append(": ").append(mapping.m_90863_()),
                    f_96543_ / 2 - 150, y, 0xFFFFFF, false);
            y += 12;
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
}
