// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.world.level.storage;

/** What a saved world knows about itself: here, its name. */
public class WorldData {
    private final String levelName;

    /**
     * A class here; Minecraft's WorldData is an interface.
     */
    public WorldData(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelName() {
        return levelName;
    }
}
