// Stand-in for the Origins API, written for this project from how its code calls it; not the real mod.
package io.github.edwinmindcraft.origins.api.origin;

/** An origin; the stand-in knows origins by their keys alone. */
public final class Origin {
}
