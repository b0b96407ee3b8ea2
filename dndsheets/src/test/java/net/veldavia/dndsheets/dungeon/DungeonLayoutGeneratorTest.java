/*
 * For every built-in style and every size, generates twice with seed 7 and no extra templates,
 * then checks that the layout passes the generator's validity check and that both runs agree in
 * grid and rooms. It also fixes the number of built-in prefabs and the order of the style list.
 */
package net.veldavia.dndsheets.dungeon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The generator: a seed gives one layout, and each built-in style gives layouts that keep the validity rules. */
class DungeonLayoutGeneratorTest {
    @Test
    void aFixedSeedGivesTheSameValidLayoutForEveryStyle() {
        assertEquals(12, DungeonPrefab.loadBuiltIn().size());
        // Styles load in the same order as BUILT_IN's ids.
        assertEquals(DungeonStyle.BUILT_IN, DungeonStyle.loadBuiltIn().stream().map(DungeonStyle::id).toList());
        for (DungeonStyle style : DungeonStyle.loadBuiltIn()) {
            for (DungeonLayoutGenerator.Size size : DungeonLayoutGenerator.Size.values()) {
                DungeonLayoutGenerator.Layout a = DungeonLayoutGenerator.generate(style, size, 7, List.of());
                DungeonLayoutGenerator.Layout b = DungeonLayoutGenerator.generate(style, size, 7, List.of());
                assertTrue(DungeonLayoutGenerator.valid(a, size), style.id() + " " + size);
                // deepEquals compares the nested cell arrays element by element, whereas equals
                // would compare only the outer references.
                assertTrue(Arrays.deepEquals(a.result().grid(), b.result().grid()));
                // Room lists are compared with equals, so the room records must match in order and
                // content.
                assertEquals(a.rooms(), b.rooms());
            }
        }
    }
}
