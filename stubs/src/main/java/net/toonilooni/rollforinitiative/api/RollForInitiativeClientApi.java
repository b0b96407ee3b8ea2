// Stand-in for the Roll For Initiative client API, written for this project from how its code calls it; not the real mod.
package net.toonilooni.rollforinitiative.api;

/** The initiative tracker as the client sees it; the stand-in tracker holds no fight. */
public final class RollForInitiativeClientApi {
    private static boolean trackerShown;

    public static boolean inCombat() {
        return false;
    }

    public static boolean inFight() {
        return false;
    }

    public static String summary() {
        return "";
    }

    public static boolean isDm() {
        return false;
    }

    public static String dmName() {
        return "";
    }

    public static boolean trackerShown() {
        return trackerShown;
    }

    public static void toggleTracker() {
        trackerShown = !trackerShown;
    }

    public static void send(String action) {
    }
}
