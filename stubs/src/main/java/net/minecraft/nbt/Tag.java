// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.nbt;

/**
 * One value of named binary data. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double,
 * 8 string, 9 list, 10 compound. {@code toString} writes it as SNBT text.
 */
public interface Tag {
    /** Stand-in: the type id of this value. */
    byte typeId();

    /** copy: a deep copy; changing it leaves this value untouched. */
    Tag m_6426_();
}
