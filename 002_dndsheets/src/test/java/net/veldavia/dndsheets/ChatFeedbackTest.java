package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import standin.Host;

/** Roll and quest lines reach the client tagged, and its roll-chat setting shows or hides them. */
class ChatFeedbackTest {
    @TempDir
    Path gameDir;

    private Host startWith(String rollChat) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/dndsheets-client.toml"), "rollChat = \"" + rollChat + "\"\n");
        return Host.start(gameDir);
    }

    private static List<String> lines(Host host, ServerPlayer ann) {
        ChatFeedback.broadcast(host.player, ChatFeedback.roll("Aria", "Stealth", "1d20 [12] = 12"));
        ChatFeedback.broadcast(ann, ChatFeedback.roll("Bo", "Athletics", "1d20 [3] = 3"));
        ChatFeedback.quest(host.server.m_129783_(), null, Component.m_237113_("The gate opens"));
        host.player.m_213846_(Component.m_237113_("<Ann> hi"));
        return host.run("wait 1");
    }

    @Test
    void noneHidesEveryRollButNotPlainChat() throws IOException {
        Host host = startWith("NONE");
        assertEquals(List.of("[chat] <Ann> hi"), lines(host, host.join("Ann", 0)));
    }

    @Test
    void mineAndImportantKeepsOwnRollsAndImportantLines() throws IOException {
        Host host = startWith("MINE_AND_IMPORTANT");
        assertEquals(List.of("[chat] Aria rolls Stealth: 1d20 [12] = 12", "[chat] The gate opens", "[chat] <Ann> hi"),
                lines(host, host.join("Ann", 0)));
    }

    @Test
    void allShowsEveryLine() throws IOException {
        Host host = startWith("ALL");
        assertEquals(List.of("[chat] Aria rolls Stealth: 1d20 [12] = 12", "[chat] Bo rolls Athletics: 1d20 [3] = 3",
                "[chat] The gate opens", "[chat] <Ann> hi"), lines(host, host.join("Ann", 0)));
    }
}
