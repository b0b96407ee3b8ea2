/*
 * Starts two Hosts in turn over the same directory, then checks the role and marking rules of the
 * milestones the dungeon mod registers.
 */
package net.veldavia.dndsheets.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.onboarding.OnboardingMilestones;
import standin.Host;

/** The dungeon mod's milestones, registered once however many games start: a paste marked by the server only, a map import by the client. */
class DndsheetsDungeonModTest {
    @TempDir
    Path gameDir;

    @Test
    void theDungeonMilestonesAreRegisteredForDms() {
        Host.start(gameDir);
        // The second start repeats registration; the lookups below must still work after it.
        Host.start(gameDir);
        assertEquals(OnboardingMilestones.Role.DM, OnboardingMilestones.byId("room_drawn").role());
        // room_drawn can be marked only by the server, while the client may mark dungeon_import.
        assertFalse(OnboardingMilestones.clientMarkable("room_drawn"));
        assertTrue(OnboardingMilestones.clientMarkable("dungeon_import"));
    }
}
