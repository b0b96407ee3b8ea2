// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.core;

/** A registered value, held by reference. */
public class Holder<T> {
    private final T value;

    public Holder(T value) {
        this.value = value;
    }

    /** value */
    public T m_203334_() {
        return value;
    }
}
