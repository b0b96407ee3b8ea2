// Stand-in for Forge 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraftforge.fml.event.lifecycle;

/** A mod-bus setup event. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent { }
