// Stand-in for the Pehkui API, written for this project from how its code calls it; not the real mod.
package virtuoel.pehkui.api;

/** The scale types; BASE scales an entity as a whole. */
public final class ScaleTypes {
    public static final ScaleType BASE = new ScaleType();
}
