// Stand-in for the Pehkui API, written for this project from how its code calls it; not the real mod.
package virtuoel.pehkui.api;

/** An entity's current and target scale. */
public final class ScaleData {
    private float scale = 1.0f;
    private float targetScale = 1.0f;

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getTargetScale() {
        return targetScale;
    }

    public void setTargetScale(float targetScale) {
        this.targetScale = targetScale;
    }
}
