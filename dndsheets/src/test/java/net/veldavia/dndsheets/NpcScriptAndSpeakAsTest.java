/*
 * Drives an NPC as the DM. Each test starts from a server sheet saved under the id bob, with a
 * greeting and one topic, and a pig summoned carrying that characterId. One test walks the
 * conversation editor by clicks and typing, then talks to the pig to hear the new topic. The
 * others turn /dnd speakas on by entity id and check how chat lines are rewritten for the sender
 * and a joined player, and what answers once the pig is removed.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Pig;
import standin.Host;

/** The DM and an NPC: the script editor's Confirm saves what the NPC says next, and /dnd speakas speaks the DM's chat as the NPC. */
class NpcScriptAndSpeakAsTest {
    /**
     * The same line answers both a chat and a new speakas command once the NPC is gone.
     */
    private static final String LOST = "[chat] That NPC is not here any more.";

    @TempDir
    Path gameDir;
    Host host;
    Entity bob;

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
        // The sheet is stored under the id bob, which the summoned pig names in its ForgeData;
        // that links the entity to this sheet.
        SheetLoader.saveServer(JsonParser.parseString("{characterName:'Bob', npc:{greeting:'Welcome!', topics:["
                + "{id:'rumours', title:'Any rumours?', reply:'Goblins on the east road.'}]}}").getAsJsonObject(), "bob");
        host.run("/summon minecraft:pig 2 0 0 {ForgeData:{dndsheets:{characterId:\"bob\"}}}");
        // Only one pig is summoned, so the first Pig among the entities is Bob; orElseThrow fails
        // setup if the summon did not happen.
        bob = host.server.m_129783_().entities().stream().filter(e -> e instanceof Pig).findFirst().orElseThrow();
    }

    @Test
    void theScriptEditorsConfirmSavesATopicTheNpcThenAnswers() {
        host.run("use @e[type=minecraft:pig,limit=1]");
        host.run("scroll 20");
        host.run("click Edit its conversation");
        host.run("click Add");
        host.run("type Any work?");
        host.run("click Reply");
        host.run("type Ask the miller.");
        // Confirm is the step that saves, and its chat line is the only output checked here.
        List<String> saved = host.run("click Confirm");
        assertTrue(saved.contains("[chat] The conversation of Bob is saved."), saved::toString);

        // Closing and using the pig again means the new topic is read back on a fresh interaction,
        // not from the open editor.
        host.run("close");
        host.run("use @e[type=minecraft:pig,limit=1]");
        host.run("click Talk");
        List<String> talk = host.run("click Any work?");
        assertTrue(talk.contains("[text] Bob: Ask the miller."), talk::toString);
    }

    @Test
    void theDmsChatIsSpokenByTheNpcUntilSpeakAsOff() {
        host.run("join Ann");
        // speakas takes the entity's numeric id, not the sheet id bob.
        List<String> on = host.run("/dnd speakas " + bob.m_19879_());
        assertEquals(List.of("[chat] Your chat is now spoken by Bob. /dnd speakas off to stop."), on);
        // The line carries <Bob> both for the DM ([chat]) and for Ann ([Ann]), so the rename
        // reaches every player.
        assertEquals(List.of("[chat] <Bob> Hello there", "[Ann] <Bob> Hello there"), host.run("chat Hello there"));
        assertEquals(List.of("[chat] You speak as yourself again."), host.run("/dnd speakas off"));
        // After off, the same two receivers see the DM's own name, Dev.
        assertEquals(List.of("[chat] <Dev> Hello again", "[Ann] <Dev> Hello again"), host.run("chat Hello again"));
    }

    @Test
    void anNpcThatIsGoneGetsItsError() {
        host.run("/dnd speakas " + bob.m_19879_());
        // The pig is removed while speakas still points at it, so the next chat must not go out
        // under the NPC's name.
        bob.m_146870_();
        assertEquals(List.of(LOST), host.run("chat Anyone?"));
        assertEquals(List.of(LOST), host.run("/dnd speakas " + bob.m_19879_()));
    }
}
