// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.cache.object;

/** One bone of a model. */
public class GeoBone {
    private final String name;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
