// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/**
 * The in-game HUD: the chat and the action-bar line above the hotbar. The stand-in notes each
 * new chat line and action-bar text, in order, as the player would see them appear.
 */
public class Gui {
    private final List<String> shown = new ArrayList<>();
    private final ChatComponent chat = new ChatComponent(message -> shown.add("[chat] " + message.getString()));

    /** getChat */
    public ChatComponent m_93076_() {
        return chat;
    }

    /** setOverlayMessage: the action-bar line. */
    public void m_93063_(Component message, boolean animateColor) {
        // Every text is kept here, while in the game a new action-bar message replaces the one
        // shown and fades after a while.
        shown.add("[bar] " + message.getString());
    }

    /** Stand-in: the chat lines ("[chat] text") and action-bar texts ("[bar] text") shown since the last call. */
    public List<String> takeShown() {
        List<String> out = new ArrayList<>(shown);
        shown.clear();
        return out;
    }
}
