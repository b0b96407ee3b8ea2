// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.sounds;

/** The volume slider a sound belongs to. */
public enum SoundSource { NEUTRAL, PLAYERS }
