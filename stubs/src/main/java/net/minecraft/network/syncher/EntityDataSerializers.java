// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.network.syncher;

/** The kinds of synched values the project uses. */
public final class EntityDataSerializers {
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = () -> String.class;
    /** BOOLEAN */
    public static final EntityDataSerializer<Boolean> f_135035_ = () -> Boolean.class;
}
