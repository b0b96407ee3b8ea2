// Stand-in for the Pehkui API, written for this project from how its code calls it; not the real mod.
package virtuoel.pehkui.api;

/** An entity's scale; the stand-in draws nothing, so it keeps none. */
public final class ScaleData {
    public void setScale(float scale) {
    }

    public void setTargetScale(float targetScale) {
    }
}
