/*
 * Sets up a Host with a sheet, an iron sword and fixed dice, and summons a zombie tagged as a
 * goblin monster. Tests drive the creature menu in three ways: the use and click commands,
 * CreatureActionMessage sent to the server, and CreatureActions called directly for another
 * player. They cover the listed buttons and an attack, the refusal of oversized arguments and
 * missing entities, and which disposition lines appear and can be picked by each asker.
 */
package net.veldavia.dndsheets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import com.google.gson.JsonObject;

import io.github.ixranex.dicebot.source.JavaRandomSource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.veldavia.dndsheets.network.CreatureActionMessage;
import standin.Host;

/** The creature menu: a right click to its lines, an attack from it, its argument limits and its disposition rules. */
class CreatureMenuTest {
    /**
     * The single reply for any refused action, whatever the reason.
     */
    private static final String UNAVAILABLE = "[chat] That is not possible right now.";

    @TempDir
    Path gameDir;
    Host host;
    Entity goblin;

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
        CombatManager.dice = (n, min, max) -> IntStream.generate(() -> Math.min(max, 10)).limit(n);
        JsonObject sheet = SheetLoader.blankSheet("Aria");
        sheet.addProperty("strength", "16");
        SheetLoader.saveServer(sheet, host.player.m_20149_());
        host.run("/give @s minecraft:iron_sword");
        host.run("/summon minecraft:zombie 2 0 0 {ForgeData:{dndsheets:{monsterId:\"dndsheets:goblin\"}}}");
        // Finds the summoned zombie by its monster id rather than its type, so the tests act on
        // the goblin monster.
        goblin = host.server.m_129783_().entities().stream().filter(e -> MonsterRegistry.monsterIdOf(e) != null)
                .findFirst().orElseThrow();
    }

    @AfterEach
    void dice() {
        CombatManager.dice = new JavaRandomSource();
    }

    @Test
    void rightClickingACreatureListsWhatCanBeDoneAndAnAttackRollsFromThere() {
        List<String> menu = host.run("use @e[type=minecraft:zombie,limit=1]");
        // The attack button shows the roll's bonus and an estimated hit chance; with dice fixed at
        // 10 the roll is 15 and the damage 11.
        assertTrue(menu.containsAll(List.of("[screen] Zombie", "[button] Attack with Iron Sword  action  +5 · ~80 %",
                "[button] Examine  free", "[button] Whisper  free")), menu::toString);
        List<String> attacked = host.run("click Attack with Iron Sword");
        assertTrue(attacked.containsAll(List.of("[chat] Aria rolls Longsword: d20 [10] +5 = 15",
                "[chat] Goblin takes 11 slashing damage.", "[screen] none")), attacked::toString);
    }

    @Test
    void anArgumentOverItsLimitOrAGoneCreatureIsUnavailable() {
        // A 513-character rp:say is refused while the next line's 512 characters are accepted, so
        // the limit sits exactly at 512.
        assertEquals(List.of(UNAVAILABLE), send(goblin.m_19879_(), "rp:say", "x".repeat(513)));
        assertEquals(List.of("[chat] Dev speaks to Goblin: " + "x".repeat(512)), send(goblin.m_19879_(), "rp:say", "x".repeat(512)));
        // talk.save has its own limit, and 10,001 copies of a multi-byte symbol exceed it.
        assertEquals(List.of(UNAVAILABLE), send(goblin.m_19879_(), "talk.save", "€".repeat(10_001)));
        // The no-entity id gets the same refusal as an oversized argument.
        assertEquals(List.of(UNAVAILABLE), send(CreatureActionMessage.NO_ENTITY, "rp:say", ""));
        goblin.m_146870_();
        assertEquals(List.of(UNAVAILABLE), send(goblin.m_19879_(), "examine", ""));
    }

    @Test
    void dispositionLinesFollowTheCreaturesCampAndWhoAsks() {
        host.run("join Ann");
        ServerPlayer ann = host.server.m_6846_().m_11255_("Ann");
        // While the goblin is hostile, calming by persuasion is offered but calming an animal is
        // not, and the DM target line is hidden with its message refused.
        Map<String, Boolean> hostile = lines(host.player, goblin);
        assertTrue(hostile.containsKey("dispo.calm:persuade") && !hostile.containsKey("dispo.calm:animal"), hostile::toString);
        assertFalse(hostile.containsKey("dm.target"));
        assertEquals(List.of(UNAVAILABLE), send(goblin.m_19879_(), "dm.target", ann.m_20149_()));

        // Setting it peaceful enables taming by persuasion and lets dm.target give the order,
        // reported for one creature.
        send(goblin.m_19879_(), "dispo.set:peaceful", "");
        assertTrue(lines(host.player, goblin).get("dispo.tame:persuade"));
        assertEquals(List.of("[chat] Order given to 1 creatures."), send(goblin.m_19879_(), "dm.target", ann.m_20149_()));

        // As Ann's companion it shows pet lines to Ann and to the host but not to Bo, who joined
        // later. Ann cannot turn it hostile, neither from the menu nor by choosing the id
        // directly.
        send(goblin.m_19879_(), "dispo.set:companion", ann.m_20149_());
        assertTrue(lines(ann, goblin).containsKey("pet.follow"));
        assertTrue(lines(host.player, goblin).containsKey("pet.follow"));
        host.run("join Bo");
        assertFalse(lines(host.server.m_6846_().m_11255_("Bo"), goblin).containsKey("pet.follow"));
        assertFalse(lines(ann, goblin).containsKey("dispo.set:hostile"));
        assertEquals(List.of("[Ann] That is not possible right now."), ann(ann, "dispo.set:hostile"));

        // A zombie monster set peaceful by the host still lists the tame line, but the line cannot
        // be picked.
        Entity zombie = MonsterRegistry.spawnAt(host.server.m_129783_(), 3, 0, 0, "dndsheets:zombie");
        Disposition.set(host.server.m_129783_(), zombie, Disposition.Kind.PEACEFUL, null, host.player);
        assertFalse(lines(host.player, zombie).get("dispo.tame:persuade"));
    }

    /** Each line of the creature's menu for the player, and whether it can be picked. */
    private static Map<String, Boolean> lines(ServerPlayer player, Entity target) {
        // A LinkedHashMap keeps the menu's order, mapping each line id to true when it has no
        // disabled reason.
        Map<String, Boolean> out = new java.util.LinkedHashMap<>();
        CreatureActions.build(player, target).forEach(e -> out.put(e.id(), e.disabledReason() == null));
        return out;
    }

    private List<String> send(int entityId, String id, String arg) {
        DndsheetsMod.PACKET_HANDLER.sendToServer(new CreatureActionMessage(entityId, id, arg));
        return host.run("wait 1");
    }

    private List<String> ann(ServerPlayer ann, String id) {
        // Goes through CreatureActions.choose directly so the action is taken as Ann, not as the
        // sender of send's messages.
        CreatureActions.choose(ann, goblin.m_19879_(), id, "");
        return host.run("wait 1");
    }
}
