// Stand-in for Minecraft 1.20.1, written for this project from how its code calls it; not the real thing.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

/** The running game tests, ticked by the server once per tick after its levels. */
public class GameTestTicker {
    public static final GameTestTicker SINGLETON = new GameTestTicker();

    private final List<GameTestHelper> running = new ArrayList<>();

    public void add(GameTestHelper test) {
        running.add(test);
    }

    public void tick() {
        List.copyOf(running).forEach(GameTestHelper::tick);
        running.removeIf(GameTestHelper::isDone);
    }

    public void clear() {
        running.clear();
    }
}
