/*
 * Writes a client config with one rollChat value, starts a fresh Host in the temp folder, and
 * produces four lines: the host player's roll, Ann's roll labelled Bo, a quest line and a plain
 * chat message to the host. The test compares what the host sees under each setting. NONE keeps
 * only plain chat, MINE_AND_IMPORTANT adds the host's own roll and the quest line, and ALL adds
 * the other player's roll.
 */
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

/** The client's roll-chat setting: NONE, MINE_AND_IMPORTANT or ALL of the roll and quest lines show; plain chat always does. */
class ChatFeedbackTest {
    @TempDir
    Path gameDir;

    /** The lines the player sees of two rolls (its own and Ann's), a quest line and Ann's chat, with this roll-chat setting. */
    private List<String> seenWith(String rollChat) throws IOException {
        Files.createDirectories(gameDir.resolve("config"));
        // The file is rewritten before each Host starts, so each call reads its own setting.
        Files.writeString(gameDir.resolve("config/dndsheets-client.toml"), "rollChat = \"" + rollChat + "\"\n");
        Host host = Host.start(gameDir);
        ServerPlayer ann = host.join("Ann", 0);
        ChatFeedback.broadcast(host.player, ChatFeedback.roll("Aria", "Stealth", "1d20 [12] = 12"));
        // Sent by Ann but labelled Bo; it shows only under ALL, because the host did not make this
        // roll.
        ChatFeedback.broadcast(ann, ChatFeedback.roll("Bo", "Athletics", "1d20 [3] = 3"));
        ChatFeedback.quest(host.server.m_129783_(), null, Component.m_237113_("The gate opens"));
        host.player.m_213846_(Component.m_237113_("<Ann> hi"));
        return host.run("wait 1");
    }

    @Test
    void eachSettingShowsItsShareOfRollAndQuestLines() throws IOException {
        assertEquals(List.of("[chat] <Ann> hi"), seenWith("NONE"));
        assertEquals(List.of("[chat] Aria rolls Stealth: 1d20 [12] = 12", "[chat] The gate opens", "[chat] <Ann> hi"),
                seenWith("MINE_AND_IMPORTANT"));
        assertEquals(List.of("[chat] Aria rolls Stealth: 1d20 [12] = 12", "[chat] Bo rolls Athletics: 1d20 [3] = 3",
                "[chat] The gate opens", "[chat] <Ann> hi"), seenWith("ALL"));
    }
}
