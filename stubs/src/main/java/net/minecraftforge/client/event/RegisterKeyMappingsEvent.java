// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Mod bus: mods register their key mappings, which join the player's settings. */
public class RegisterKeyMappingsEvent extends Event {
    /** Stand-in: registers into the current client's settings. */
    private final Options options = Minecraft.m_91087_().f_91066_;

    public void register(KeyMapping key) {
        options.add(key);
    }
}
