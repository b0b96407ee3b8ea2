// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft;

import org.apache.logging.log4j.LogManager;

/** Odds and ends of the game; here only the platform that opens links. */
public class Util {
    private static final OS PLATFORM = new OS();

    /** getPlatform */
    public static OS m_137581_() {
        return PLATFORM;
    }

    /** The platform the game runs on. The stand-in has no browser: it logs the link it would open. */
    public static class OS {
        /** openUri(String) */
        public void m_137646_(String uri) {
            LogManager.getLogger(Util.class).info("Opening link {}", uri);
        }
    }
}
