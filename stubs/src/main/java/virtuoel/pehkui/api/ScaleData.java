// Stand-in for the Pehkui API, written for this project from how its code calls it; not the real mod.
package virtuoel.pehkui.api;

/** An entity's scale (1: its own size); the stand-in draws nothing. */
public final class ScaleData {
    private float scale = 1.0f;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /** The stand-in grows nothing over time, so the target is not kept. */
    public void setTargetScale(float targetScale) {
    }
}
