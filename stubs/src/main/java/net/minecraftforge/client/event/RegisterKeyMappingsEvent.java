// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: mods register their key mappings, which join the player's settings. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;
    private final List<KeyMapping> registered = new ArrayList<>();

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Stand-in: registers into the current client's settings. */
    public RegisterKeyMappingsEvent() {
        this(Minecraft.m_91087_().f_91066_);
    }

    public void register(KeyMapping key) {
        registered.add(key);
        options.add(key);
    }

    /** Stand-in accessor: the mappings registered through this event, in order. */
    public List<KeyMapping> mappings() {
        return Collections.unmodifiableList(registered);
    }
}
