// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.entity.ai.attributes;

/** The attributes the project reads. */
public final class Attributes {
    /** MAX_HEALTH */
    public static final Attribute f_22276_ = new Attribute(20.0, 1.0, 1024.0);
    public static final Attribute MAX_HEALTH = f_22276_;
    /** MOVEMENT_SPEED */
    public static final Attribute f_22279_ = new Attribute(0.7, 0.0, 1024.0);
    /** ATTACK_DAMAGE */
    public static final Attribute f_22281_ = new Attribute(2.0, 0.0, 2048.0);
    /** ARMOR */
    public static final Attribute f_22284_ = new Attribute(0.0, 0.0, 30.0);
}
