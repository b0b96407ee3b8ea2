// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: mods register HUD overlays, drawn over the game each frame. */
public class RegisterGuiOverlaysEvent extends Event {
    private final List<String> below = new ArrayList<>();
    private final List<String> above = new ArrayList<>();
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    /** An overlay drawn over every other one. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        add(id, overlay);
        above.add(id);
    }

    private void add(String id, IGuiOverlay overlay) {
        // Forge keys overlays by the registering mod's namespace plus the id and throws
        // IllegalArgumentException on a duplicate; this stub uses the bare id and
        // IllegalStateException.
        if (overlays.putIfAbsent(id, overlay) != null) {
            throw new IllegalStateException("Overlay already registered: " + id);
        }
    }

    /** Stand-in accessor: the overlays in drawing order, by id. */
    public Map<String, IGuiOverlay> overlays() {
        Map<String, IGuiOverlay> ordered = new LinkedHashMap<>();
        for (String id : below) ordered.put(id, overlays.get(id));
        for (String id : above) ordered.put(id, overlays.get(id));
        return Collections.unmodifiableMap(ordered);
    }
}
