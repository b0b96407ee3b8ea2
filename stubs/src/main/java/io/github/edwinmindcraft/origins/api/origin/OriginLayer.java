// Stand-in for the Origins API, written for this project from how its code calls it; not the real mod.
package io.github.edwinmindcraft.origins.api.origin;

/** A layer of origins; the stand-in knows layers by their keys alone. */
public final class OriginLayer {
}
