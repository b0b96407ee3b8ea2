// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * Asks before a web page opens: Yes (the callback hears true), Copy to Clipboard (the address is
 * copied, the callback hears false) or No.
 */
public class ConfirmLinkScreen extends ConfirmScreen {
    private final String url;

    public ConfirmLinkScreen(Consumer<Boolean> callback, String url, boolean trusted) {
        // Fixed English text, where the game uses translated strings that follow the chosen
        // language.
        super(callback, Component.literal(trusted
                ? "Do you want to open the following link or copy it to your clipboard?"
                : "Are you sure you want to open the following website?"), Component.literal(url));
        this.url = url;
    }

    @Override
    protected void addButtons(int y) {
        m_142416_(Button.m_253074_(yesButton, b -> callback.accept(true)).m_252987_(f_96543_ / 2 - 50 - 105, y, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.literal("Copy to Clipboard"), b -> {
            Minecraft.m_91087_().f_91068_.m_90911_(url);
            callback.accept(false);
        }).m_252987_(f_96543_ / 2 - 50, y, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(noButton, b -> callback.accept(false)).m_252987_(f_96543_ / 2 - 50 + 105, y, 100, 20).m_253136_());
    }
}
