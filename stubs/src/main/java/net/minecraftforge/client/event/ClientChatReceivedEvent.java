// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * A chat message reached the client. Cancelling it keeps it off the screen.
 */
@Cancelable
public class ClientChatReceivedEvent extends Event {
    /**
     * There is no setMessage here; Forge lets handlers replace the shown message.
     */
    private Component message;

    public ClientChatReceivedEvent(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    /** A message from the server itself, for the chat or the action bar. */
    @Cancelable
    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message);
            this.overlay = overlay;
        }

        /** Whether it goes to the action bar rather than the chat. */
        public boolean isOverlay() {
            return overlay;
        }
    }
}
