/*
 * Starts a host in a temporary game folder, runs every registered game test through
 * GameTestServer.runAll and expects exactly 14 results, none of them with a failure. The count has
 * to change whenever a game test is added or removed.
 */
package net.veldavia.dndsheets.gametest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameTestServer;
import standin.Host;

/** The mod's game tests, run as the game-test server runs them: every one passes. */
class GameTestsTest {
    @TempDir
    Path gameDir;

    @Test
    void everyGameTestPasses() {
        List<GameTestServer.Result> results = GameTestServer.runAll(Host.start(gameDir));
        assertEquals(14, results.size(), results::toString);
        assertEquals(List.of(), results.stream().filter(r -> r.failure() != null).toList());
    }
}
