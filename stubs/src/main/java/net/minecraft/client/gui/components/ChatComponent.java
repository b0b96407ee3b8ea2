// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** The chat log. The stand-in hands each new line to its listener. */
public class ChatComponent {
    private final Consumer<Component> listener;

    /** Stand-in: a chat whose new lines go to the listener. */
    public ChatComponent(Consumer<Component> listener) {
        this.listener = listener;
    }

    /** addMessage */
    public void m_93785_(Component message) {
        // Unlike the game's chat, the line is neither kept nor shown.
        listener.accept(message);
    }
}
