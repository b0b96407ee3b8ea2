// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the world is seen from. */
public class Camera {
    private final Vec3 position;

    public Camera(Vec3 position) {
        // The position stays as given here, while the game's camera moves every frame.
        this.position = position;
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }
}
