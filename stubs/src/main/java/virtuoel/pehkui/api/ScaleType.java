// Stand-in for the Pehkui API, written for this project from how its code calls it; not the real mod.
package virtuoel.pehkui.api;

import net.minecraft.world.entity.Entity;

/** One kind of scale. */
public final class ScaleType {
    public ScaleData getScaleData(Entity entity) {
        return new ScaleData();
    }
}
