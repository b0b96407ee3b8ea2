// Stand-in host, written for this project: loads the mods and runs the stand-in game; not Minecraft or Forge.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Starts the stand-in game with both mods and reads the player's lines from standard input until
 * it ends: "/command", "click label", "mouse x y", "drag x1 y1 x2 y2", "type text", "key name",
 * "close", "wait N", "blocks x1 y1 z1 x2 y2 z2", "hud", "respawn", "join name", "as name /command",
 * "as name click ...", "mods id,id" (see
 * {@link Host#run}). After each line it prints what the player sees; at the end the server stops.
 * Arguments: the game folder ("run"), then the player's operator level (4; 0 for a player who is no
 * Dungeon Master).
 */
public final class Launcher {
    public static void main(String[] args) throws Exception {
        // The game folder, then the player's operator level (0: a player who is no Dungeon Master).
        Host host = Host.start(Paths.get(args.length > 0 ? args[0] : "run"), args.length > 1 ? Integer.parseInt(args[1]) : Host.OP);
        host.started.forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            host.run(line).forEach(System.out::println);
        }
        host.stop();
    }
}
