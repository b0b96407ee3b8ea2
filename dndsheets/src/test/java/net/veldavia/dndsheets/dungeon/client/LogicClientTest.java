/*
 * Checks the client side of the dungeon logic after server commands. start writes a logic file
 * with one door and one zone before the host comes up. Each test then runs a /dnd command and
 * reads LogicClient's static fields. drawnInAFrame posts one world-stage render event and counts
 * calls to m_85836_ on the stack it hands over: 1 with show on, 0 with it off.
 */
package net.veldavia.dndsheets.dungeon.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import standin.Host;

/** The client's mirror of the dungeon logic: the server's pushes reach LogicClient, and its overlay draws while show is on. */
class LogicClientTest {
    @TempDir
    Path gameDir;

    private Host start() throws IOException {
        // Written before Host.start, so this logic is already in place when the host comes up;
        // Files.writeString does not make parent folders, hence the directories first.
        Files.createDirectories(gameDir.resolve("world/dndsheets/dungeon"));
        Files.writeString(gameDir.resolve("world/dndsheets/dungeon/logic.json"), """
                {"doors": [{"id": "vault", "blocks": [{"pos": [2, 0, 0], "state": "minecraft:oak_door[half=lower]"}]}],
                 "zones": [{"id": "hall", "box": [4, 0, -2, 8, 2, 2]}]}""");
        return Host.start(gameDir);
    }

    /** One frame's world stage, as the game posts it; the overlay pushes one transform in a frame it draws. */
    private static int drawnInAFrame() {
        // A one-element array, because the anonymous class below may only capture effectively
        // final locals yet must still count.
        int[] pushes = {0};
        PoseStack pose = new PoseStack() {
            @Override
            public void m_85836_() {
                pushes[0]++;
                // It still calls through, so the stack keeps working for the drawing code while
                // being counted.
                super.m_85836_();
            }
        };
        // Only this one AFTER_TRANSLUCENT_BLOCKS event is posted, so a draw hooked to another
        // stage would not be counted.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose,
                new Camera(new Vec3(0, 1.5, 0))));
        return pushes[0];
    }

    @Test
    void aChangeOnTheServerReachesTheMirrorAndTheOverlayData() throws IOException {
        Host host = start();
        host.run("/dnd dungeon logic door vault open");

        // LogicClient.logic mirrors the server: the server-side open of vault reaches it with no
        // client action.
        assertTrue(LogicClient.logic.door("vault").open);
        JsonObject door = LogicClient.overlay.getAsJsonArray("doors").get(0).getAsJsonObject();
        // An overlay door entry carries only the position and the open flag, so the whole string
        // must match, with no id or block state.
        assertEquals("{\"pos\":[2,0,0],\"open\":true}", door.toString());
        // The zone box keeps its six numbers in file order: 4,0,-2 first, then 8,2,2.
        assertEquals("[4,0,-2,8,2,2]", LogicClient.overlay.getAsJsonArray("zones").get(0).getAsJsonObject().get("box").toString());
    }

    @Test
    void theOverlayDrawsWhileShowIsOn() throws IOException {
        Host host = start();
        // show is a toggle: this command turns it on and the same command below turns it off.
        host.run("/dnd dungeon logic show");
        assertTrue(LogicClient.showOverlay);
        assertEquals(1, drawnInAFrame());

        host.run("/dnd dungeon logic show");
        assertEquals(false, LogicClient.showOverlay);
        // With show off the event is still posted, but no calls are counted.
        assertEquals(0, drawnInAFrame());
    }
}
