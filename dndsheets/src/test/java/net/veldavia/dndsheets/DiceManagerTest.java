/*
 * Rolls with a scripted source, or with none, and checks the sheet numbers DiceManager puts in for
 * variables before the engine rolls, and that formulas it cannot roll yield null.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;
import io.github.ixranex.dicebot.result.DiceResult;
import net.veldavia.dndsheets.dicebot.DiceRollFancyPrinter;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/**
 * DiceManager's part before the engine: the sheet's numbers put in for its {@code $variables},
 * and null for what cannot be rolled. The engine's rules are in DiceEngineTest.
 */
class DiceManagerTest {
    @Test
    void sheetVariables() {
        JsonObject sheet = new JsonObject();
        sheet.addProperty("dexterity", "8");
        sheet.addProperty("level", "5");
        // Dexterity 8 gives -1 and level 5 a proficiency of 3, so the single scripted 12 totals 12
        // - 1 + 3 = 14.
        DiceResult result = DiceManager.roll(sheet, "1d20 + $dex + $prof", (n, min, max) -> IntStream.of(12).limit(n));
        assertEquals("1d20 [12] + -1 + 3 = 14", new DiceRollFancyPrinter().prettyPrint(result));
        sheet.addProperty("proficiencyBonus", "+5");
        sheet.addProperty("strength", "15");
        sheet.addProperty("spellAttackBonus", "7");
        // An explicit proficiencyBonus of "+5" wins over the level and prints as 5; $hprof is half
        // of it rounded down, $strength is the modifier of 15, and $spatk is the stored bonus.
        assertEquals("5 2 2 7", DiceManager.substitute(sheet, "$prof $hprof $strength $spatk"));
    }

    @Test
    void badExpressionIsNull() {
        for (String bad : List.of("1d20+", "2d", "1d20x", "1d20 + $foo", "", "1d0", "1/0")) {
            // Each bad input, including an unknown variable, a zero-sided die and division by
            // zero, gives null rather than throwing.
            assertNull(DiceManager.roll(new JsonObject(), bad), bad);
        }
    }
}
