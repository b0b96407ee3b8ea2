// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client;

/** The player's settings the mod reads: the key mappings and whether the HUD is hidden. */
public class Options {
    /** keyMappings */
    public KeyMapping[] f_92059_ = new KeyMapping[0];
    /** hideGui */
    public boolean f_92062_;

    /** Stand-in: adds a mapping to the list, once. */
    public void add(KeyMapping mapping) {
        // The list starts empty here, while the game's list holds every built-in mapping from the
        // start.
        for (KeyMapping known : f_92059_) {
            if (known == mapping) return;
        }
        KeyMapping[] next = java.util.Arrays.copyOf(f_92059_, f_92059_.length + 1);
        next[next.length - 1] = mapping;
        f_92059_ = next;
    }
}
