/*
 * Covers the welcome screen a new player gets. It appears within 60 ticks, and its d20 button
 * posts a roll in chat and records both the welcome and the dice step. A restarted host on the
 * same folder does not show it again, and during combat it waits until combat ends. Two further
 * tests check that an old sheet's JSON migrates into finished steps, and that the server keeps
 * only some of the marks a client sends.
 */
package net.veldavia.dndsheets.onboarding;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.SheetLoader;
import net.veldavia.dndsheets.client.OnboardingClient;
import standin.Host;

/** A first-time player's welcome, held while they fight, once a world; a sheet from before; the marks a client may send. */
class OnboardingTest {
    private static final String WELCOME = "[screen] Welcome to D&D Sheets";
    @TempDir
    Path gameDir;
    Host host;

    @BeforeEach
    void start() {
        host = Host.start(gameDir);
    }

    @Test
    void theWelcomeRollsAD20() {
        // With physicalDice off, the roll is expected in chat in the form the pattern below
        // matches.
        SheetLoader.getServerSheet(host.player.m_20149_()).addProperty("physicalDice", false);
        assertTrue(host.run("wait 60").contains(WELCOME));
        List<String> seen = host.run("click Roll a d20");
        assertTrue(seen.stream().anyMatch(l -> l.matches("\\[chat] .+ rolled a 1d20 \\[\\d+] = \\d+")), seen::toString);
        assertTrue(Onboarding.state(host.player).welcomeSeen());
        assertTrue(Onboarding.isDone(host.player, "dice"));
        // Restarting on the same game folder must keep welcomeSeen, so no welcome appears within
        // 60 ticks.
        host.stop();
        assertFalse(Host.start(gameDir).run("wait 60").contains(WELCOME));
    }

    @Test
    void theWelcomeWaitsForTheEndOfCombat() {
        host.run("/summon minecraft:zombie 8 0 0");
        host.run("key key.dndsheets.dmpanel");
        host.run("click Turn order");
        host.run("click Start combat");
        // The welcome stays back for 60 ticks of combat and shows as soon as combat is ended.
        assertFalse(host.run("wait 60").contains(WELCOME));
        assertTrue(host.run("click End combat").contains(WELCOME));
    }

    @Test
    void aSheetFromBeforeCountsItsLevelAndSpentSlots() {
        // An old sheet at level "3" with one of two slots used counts as having attacked and cast
        // already.
        OnboardingState state = OnboardingState.migrate(JsonParser.parseString(
                "{\"level\": \"3\", \"spellSlots\": [{\"total\": 2, \"used\": 1}]}").getAsJsonObject());
        assertTrue(state.isDone("first_attack") && state.isDone("first_spell"));
    }

    @Test
    void theServerKeepsOnlyTheMarksAClientMaySend() {
        // Four marks go out as if from the client and reach the server on the next tick. Only
        // sheet_opened and seen_import_help are kept. dice, which the welcome's roll sets on the
        // server, and seen_nothing are dropped.
        OnboardingClient.mark("sheet_opened");
        OnboardingClient.mark("dice");
        OnboardingClient.mark("seen_nothing");
        OnboardingClient.mark("seen_import_help");
        host.tick();
        assertTrue(Onboarding.isDone(host.player, "sheet_opened"));
        assertTrue(Onboarding.isDone(host.player, "seen_import_help"));
        assertFalse(Onboarding.isDone(host.player, "dice"));
        assertFalse(Onboarding.isDone(host.player, "seen_nothing"));
    }
}
