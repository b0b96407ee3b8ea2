/*
 * Works the template store directly, with no packets. A template built from ROOM, per-cell options
 * and a logic object is saved under the slug of its name, found again through list, renamed and
 * deleted. Host.start is called first and its result is never used; the files the test checks land
 * under gameDir. Renaming changes the slug the entry is listed under and must carry the logic
 * along. Deleting leaves neither slug behind but keeps the file under a .deleted ending.
 */
package net.veldavia.dndsheets.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.veldavia.dndsheets.dungeon.GridToStructure.Cell;
import net.veldavia.dndsheets.dungeon.GridToStructure.CellOptions;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import standin.Host;

/** The room templates a DM keeps on disk, in the game folder. */
class DungeonTemplatesTest {
    @TempDir
    Path gameDir;

    private static final Cell[][] ROOM = {
            {Cell.WALL, Cell.DOOR, Cell.WALL}, {Cell.WALL, Cell.START, Cell.WALL}, {Cell.WALL, Cell.OBJECT, Cell.WALL}};

    @Test
    void aTemplateIsSavedListedRenamedWithItsLogicAndDeleted() throws IOException {
        Host.start(gameDir);
        CellOptions[][] options = new CellOptions[3][3];
        // Only the door cell at row 0, column 1 gets options; the rest stay null. This one value
        // must come back equal after the round trip.
        options[0][1] = new CellOptions(new ResourceLocation("minecraft", "iron_door"), null, null, Direction.NORTH);
        // A minimal logic object with one var, used to prove that withLogic survives the rename.
        JsonObject logic = JsonParser.parseString("{\"vars\": [{\"id\": \"gold\"}]}").getAsJsonObject();
        // Only the height of 5 is checked after reading back; the BOSS room kind and the crypt
        // name are stored but not asserted here.
        DungeonTemplates.Template template = new DungeonTemplates.Template("Guard Post", List.<Cell[][]>of(ROOM), new int[] {5},
                List.<CellOptions[][]>of(options), new GridToStructure.Extras(true, false, null, 4, List.of()), null, null, "crypt",
                EnumSet.of(DungeonLayoutGenerator.RoomKind.BOSS), List.of()).withLogic(logic);
        // The slug of Guard Post is guard_post, the name the lookup below filters on.
        DungeonTemplates.save(DungeonTemplates.slug(template.name()), template);

        DungeonTemplates.Entry entry = DungeonTemplates.list().stream()
                .filter(e -> e.slug().equals("guard_post")).findFirst().orElseThrow();
        // Arrays.deepEquals is used because the layers are nested arrays, which assertEquals would
        // compare only by identity.
        assertTrue(Arrays.deepEquals(ROOM, entry.template().layers().get(0)));
        assertEquals(options[0][1], entry.template().options().get(0)[0][1]);
        assertEquals(5, entry.template().heights()[0]);
        // rename returns true on success. The old entry is then stale, so the entry is looked up
        // again under its new slug, gate.
        assertTrue(DungeonTemplates.rename(entry, "Gate"));
        entry = DungeonTemplates.list().stream().filter(e -> e.slug().equals("gate")).findFirst().orElseThrow();
        // JsonObject equality compares content, so the logic must come through the rename intact.
        assertEquals(logic, entry.template().logic());
        DungeonTemplates.delete(entry);
        // Both slugs are checked, so a delete that left the old file in place would also fail.
        assertFalse(DungeonTemplates.exists("gate") || DungeonTemplates.exists("guard_post"));
        // Delete moves the file aside rather than erasing it: gate.json.deleted stays in
        // dndsheets/dungeon_templates under the game folder.
        assertTrue(Files.exists(gameDir.resolve("dndsheets/dungeon_templates/gate.json.deleted")));
    }
}
