// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** The chat log. The stand-in keeps every line and hands each new one to its listener. */
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();
    private final Consumer<Component> listener;

    /** Stand-in: a chat whose new lines go to the listener. */
    public ChatComponent(Consumer<Component> listener) {
        this.listener = listener;
    }

    /** addMessage */
    public void m_93785_(Component message) {
        addMessage(message);
    }

    public void addMessage(Component message) {
        messages.add(message);
        listener.accept(message);
    }

    /** Stand-in accessor: every line, oldest first. */
    public List<Component> messages() {
        return Collections.unmodifiableList(messages);
    }
}
