// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** The client's player joined or left a world. */
public abstract class ClientPlayerNetworkEvent extends Event {
    /** The player has joined a world. */
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    /** The player is leaving the world. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
