package net.veldavia.dndsheets;

import com.google.gson.JsonObject;
import io.github.ixranex.dicebot.result.DiceResult;
import io.github.ixranex.dicebot.source.JavaRandomSource;
import io.github.ixranex.dicebot.source.RandomSource;
import net.veldavia.dndsheets.dicebot.DiceRollFancyPrinter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Function;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/** DiceManager.roll on the expressions sheets use, with seeded dice checked against the faces rolled. */
class DiceManagerTest {
    private static final Pattern STRUCK = Pattern.compile("~~(\\d+)~~");
    private final List<Integer> faces = new ArrayList<>();

    /** Rolls {@code expr} for 20 seeds; checks the total and the struck-through faces against the faces rolled. */
    private void check(JsonObject sheet, String expr, ToIntFunction<List<Integer>> total,
                       Function<List<Integer>, List<Integer>> dropped) {
        for (long seed = 0; seed < 20; seed++) {
            faces.clear();
            RandomSource seeded = new JavaRandomSource(new Random(seed));
            DiceResult result = DiceManager.roll(sheet, expr, (n, min, max) -> {
                int[] rolled = seeded.get(n, min, max).toArray();
                for (int face : rolled) faces.add(face);
                return IntStream.of(rolled);
            });
            assertNotNull(result, expr);
            String printed = new DiceRollFancyPrinter().prettyPrint(result);
            assertEquals(total.applyAsInt(faces), result.getValue(), expr + " " + faces);
            assertTrue(printed.endsWith(" = " + result.getValue()), printed);
            List<Integer> struck = new ArrayList<>();
            for (Matcher m = STRUCK.matcher(printed); m.find(); ) struck.add(Integer.parseInt(m.group(1)));
            assertEquals(dropped.apply(faces), struck, printed);
        }
    }

    private void check(String expr, ToIntFunction<List<Integer>> total) {
        check(new JsonObject(), expr, total, f -> List.of());
    }

    private static int sum(List<Integer> f) {
        return f.stream().mapToInt(Integer::intValue).sum();
    }

    @Test
    void dicePlusNumber() {
        check("2d6+3", f -> sum(f) + 3);
        DiceResult result = DiceManager.roll(new JsonObject(), "2d6+3", (n, min, max) -> IntStream.of(4, 6).limit(n));
        assertEquals("2d6 [4, 6] + 3 = 13", new DiceRollFancyPrinter().prettyPrint(result));
    }

    @Test
    void advantageKeepsHighest() {
        check(new JsonObject(), "2d20kh1", Collections::max, f -> List.of(Collections.min(f)));
    }

    @Test
    void disadvantageKeepsLowest() {
        check(new JsonObject(), "2d20kl1", Collections::min, f -> List.of(Collections.max(f)));
    }

    @Test
    void abilityScoreDropsLowest() {
        check(new JsonObject(), "4d6dl1", f -> sum(f) - Collections.min(f), f -> List.of(Collections.min(f)));
    }

    @Test
    void sheetVariables() {
        JsonObject sheet = new JsonObject();
        sheet.addProperty("dexterity", "8");
        sheet.addProperty("level", "5");
        assertEquals("1d20 + -1 + 3", DiceManager.substitute(sheet, "1d20 + $dex + $prof"));
        check(sheet, "1d20 + $dex + $prof", f -> f.get(0) - 1 + 3, f -> List.of());
        sheet.addProperty("proficiencyBonus", "+5");
        sheet.addProperty("strength", "15");
        sheet.addProperty("spellAttackBonus", "7");
        assertEquals("5 2 2 7", DiceManager.substitute(sheet, "$prof $hprof $strength $spatk"));
    }

    @Test
    void minOfDieAndNumber() {
        check("min(1d4,2)", f -> Math.min(f.get(0), 2));
    }

    @Test
    void divisionRoundsDown() {
        assertEquals(3, DiceManager.roll(new JsonObject(), "7/2").getValue());
        assertEquals(-4, DiceManager.roll(new JsonObject(), "-7/2").getValue());
    }

    @Test
    void negatedDie() {
        check("-1d4", f -> -f.get(0));
    }

    @Test
    void successCount() {
        check("4d6>4", f -> (int) f.stream().filter(v -> v > 4).count());
    }

    @Test
    void badExpressionIsNull() {
        for (String bad : List.of("1d20+", "2d", "1d20x", "1d20 + $foo", "", "1d0", "1/0")) {
            assertNull(DiceManager.roll(new JsonObject(), bad), bad);
        }
    }
}
