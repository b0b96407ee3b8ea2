/*
 * Calls TutorialOpenMessage.handler directly with two hand-built contexts. Marked as going to the
 * server, with the player as sender, it shows nothing after a tick. Marked as going to the client,
 * it opens the guide at the DM panel entry.
 */
package net.veldavia.dndsheets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import standin.Host;

/** Messages run only on the side they are meant for: one arriving at the other side is dropped. */
class NetworkUtilTest {
    @TempDir
    Path gameDir;

    @Test
    void aClientMessageArrivingAtTheServerIsDropped() {
        Host host = Host.start(gameDir);
        // Runnable::run as the executor runs any work handed to it at once, on this thread.
        NetworkEvent.Context atServer = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, host.player, Runnable::run);
        TutorialOpenMessage.handler(new TutorialOpenMessage(true), () -> atServer);
        // A tick passes so anything queued would show; empty output means the message was dropped.
        assertEquals(List.of(), host.run("wait 1"));
        NetworkEvent.Context atClient = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, Runnable::run);
        TutorialOpenMessage.handler(new TutorialOpenMessage(true), () -> atClient);
        assertEquals(List.of("[screen] Book dndsheets:guide: dndsheets:dm/panel"), host.run("wait 1"));
    }
}
