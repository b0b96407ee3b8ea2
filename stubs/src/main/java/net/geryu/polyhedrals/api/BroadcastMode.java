// Stand-in for the Polyhedrals API, written for this project from how its code calls it; not the real mod.
package net.geryu.polyhedrals.api;

/** Who the dice mod tells about a result by itself. */
public enum BroadcastMode { NONE }
