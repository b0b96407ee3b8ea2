// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;

/** On the MOD bus: mods add what must run each time the client's resources (re)load. */
public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /**
     * This stub only adds the listener to a list; Forge hands it to the client's resource manager.
     */
    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** Stand-in: the listeners registered, in order. */
    public List<PreparableReloadListener> listeners() {
        return listeners;
    }
}
