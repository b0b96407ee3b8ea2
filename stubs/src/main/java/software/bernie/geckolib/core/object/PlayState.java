// Stand-in for GeckoLib 4 (Minecraft 1.20.1), written for this project from how its code calls it; not the real thing.
package software.bernie.geckolib.core.object;

/** Whether a controller keeps playing. */
public enum PlayState { CONTINUE, STOP }
