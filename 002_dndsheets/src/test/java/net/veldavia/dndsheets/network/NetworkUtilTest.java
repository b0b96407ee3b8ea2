package net.veldavia.dndsheets.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import standin.Host;

/** Messages run only on the side they are meant for, and DM-only work only for a DM. */
class NetworkUtilTest {
    @TempDir
    Path gameDir;

    @Test
    void aClientMessageArrivingAtTheServerIsDropped() {
        Host host = Host.start(gameDir);
        NetworkEvent.Context atServer = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, host.player, Runnable::run);
        TutorialOpenMessage.handler(new TutorialOpenMessage(true), () -> atServer);
        assertEquals(List.of(), host.run("wait 1"));
        NetworkEvent.Context atClient = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, Runnable::run);
        TutorialOpenMessage.handler(new TutorialOpenMessage(true), () -> atClient);
        assertEquals(List.of("[screen] Book dndsheets:guide: dndsheets:dm/panel"), host.run("wait 1"));
    }

    @Test
    void dmWorkRunsOnlyForADm() {
        Host host = Host.start(gameDir);
        ServerPlayer ann = host.join("Ann", 0);
        List<String> ran = new ArrayList<>();
        for (ServerPlayer sender : List.of(ann, host.player)) {
            NetworkEvent.Context context = new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender, Runnable::run);
            NetworkUtil.handleOnServerAsDm(context, p -> ran.add(p.m_6302_()));
        }
        assertEquals(List.of("Dev"), ran);
    }
}
