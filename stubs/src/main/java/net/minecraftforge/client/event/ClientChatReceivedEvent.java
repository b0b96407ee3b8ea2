// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * A chat message reached the client. Cancelling it keeps it off the screen; a listener may put
 * another message in its place.
 */
@Cancelable
public class ClientChatReceivedEvent extends Event {
    private static final UUID NIL = new UUID(0L, 0L);

    private Component message;
    private final UUID sender;

    public ClientChatReceivedEvent(Component message, UUID sender) {
        this.message = message;
        this.sender = sender;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** Who sent it; the nil UUID for the server. */
    public UUID getSender() {
        return sender;
    }

    /** A message from the server itself, for the chat or the action bar. */
    @Cancelable
    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message, NIL);
            this.overlay = overlay;
        }

        /** Whether it goes to the action bar rather than the chat. */
        public boolean isOverlay() {
            return overlay;
        }
    }
}
