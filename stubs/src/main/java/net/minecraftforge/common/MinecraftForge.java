// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.BusImpl;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the game (FORGE) event bus. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new BusImpl();
}
