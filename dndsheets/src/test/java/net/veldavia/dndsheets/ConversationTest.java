/*
 * Saves an NPC sheet with a greeting and one scripted topic, summons a pig tagged with that
 * character id, and walks a conversation through the menu. Talk shows the greeting, and the
 * topic's title echoes the player's question followed by the scripted reply. While the talk is
 * open, the DM's npcsay command speaks as the NPC and an attitude action shows on the screen.
 * After Bye, npcsay is refused.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Pig;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import standin.Host;

/** Talking to an NPC: its greeting, a topic answered from its script, the DM's live reply and attitude, Bye. */
class ConversationTest {
    @TempDir
    Path gameDir;

    @Test
    void aTopicIsAnsweredFromTheScriptAndTheDmSpeaksOnlyInAnOpenTalk() {
        Host host = Host.start(gameDir);
        // Gson's parseString is lenient, so the unquoted keys and single-quoted strings here
        // parse.
        JsonObject bob = JsonParser.parseString("{characterName:'Bob', npc:{greeting:'Welcome!', topics:["
                + "{id:'rumours', title:'Any rumours?', reply:'Goblins on the east road.'}]}}").getAsJsonObject();
        SheetLoader.saveServer(bob, "bob");
        // The ForgeData characterId links the pig to the sheet saved just above under "bob".
        host.run("/summon minecraft:pig 2 0 0 {ForgeData:{dndsheets:{characterId:\"bob\"}}}");
        Entity npc = host.server.m_129783_().entities().stream().filter(e -> e instanceof Pig)
                .findFirst().orElseThrow();

        host.run("use @e[type=minecraft:pig,limit=1]");
        List<String> hi = host.run("click Talk");
        assertTrue(hi.contains("[text] Bob: Welcome!"), hi::toString);
        List<String> talk = host.run("click Any rumours?");
        assertTrue(talk.containsAll(List.of("[text] » Dev: Any rumours?", "[text] Bob: Goblins on the east road.")),
                talk::toString);
        List<String> live = host.run("/dnd npcsay " + npc.m_19879_() + " Ask the miller.");
        assertTrue(live.contains("[text] Bob: Ask the miller."), live::toString);
        DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureActionMessage(npc.m_19879_(), "dm.attitude:wary", ""));
        // The screen title pairs the creature's name with the new attitude.
        assertTrue(host.run("wait 1").contains("[screen] Pig — wary"));
        assertEquals(List.of("[screen] none"), host.run("click Bye"));
        // The same command that worked during the talk is refused once Bye has closed it.
        assertEquals(List.of("[chat] That NPC is not in a conversation."), host.run("/dnd npcsay " + npc.m_19879_() + " Hello?"));
    }
}
