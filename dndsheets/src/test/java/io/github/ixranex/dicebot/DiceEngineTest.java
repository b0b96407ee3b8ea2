/*
 * Drives DiceManager.roll with a scripted dice source: each request for n dice in a range is
 * logged and served the next n faces from the test's list. The result is printed by
 * DiceRollFancyPrinter and compared either as text or as the total after the last space. Every
 * call checks that all faces were used, so a rule that rolls too many or too few dice fails.
 */
package io.github.ixranex.dicebot;

import com.google.gson.JsonObject;
import io.github.ixranex.dicebot.result.DiceResult;
import net.veldavia.dndsheets.DiceManager;
import net.veldavia.dndsheets.dicebot.DiceRollFancyPrinter;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.PrimitiveIterator;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.*;

/** The engine's rules, with the dice faces scripted in the order they are rolled. */
class DiceEngineTest {
    /**
     * Records every dice request as "NdMIN..MAX"; JUnit makes a new instance per test method, so
     * diceCountsAndSides sees only its own request.
     */
    private final List<String> requests = new ArrayList<>();

    /** Rolls {@code expr} with the given faces and returns the printed roll. */
    private String print(String expr, int... faces) {
        PrimitiveIterator.OfInt next = IntStream.of(faces).iterator();
        DiceResult result = DiceManager.roll(new JsonObject(), expr, (n, min, max) -> {
            requests.add(n + "d" + min + ".." + max);
            // Serves exactly n scripted faces; asking for more than the script holds makes the
            // iterator throw NoSuchElementException.
            return IntStream.generate(next::nextInt).limit(n);
        });
        assertNotNull(result, expr);
        assertFalse(next.hasNext(), expr + " left faces unrolled");
        return new DiceRollFancyPrinter().prettyPrint(result);
    }

    private int total(String expr, int... faces) {
        String printed = print(expr, faces);
        // The printed form ends in "= total", so the text after the last space is the total.
        return Integer.parseInt(printed.substring(printed.lastIndexOf(' ') + 1));
    }

    @Test
    void keepAndDrop() {
        // dh1 drops one of the two 6s, leaving 3 + 2 + 6 = 11.
        assertEquals(3 + 2 + 6, total("4d6dh1", 3, 6, 2, 6));
        // k>3 keeps only faces above 3, so of 1, 4, 6, 3 only 4 and 6 count.
        assertEquals(4 + 6, total("4d6k>3", 1, 4, 6, 3));
        assertEquals(6 + 5, total("4d6kl2", 6, 5, 6, 6));
        // Highest and lowest look only at dice still counted: after dh1, kh2 keeps 5 and 2.
        assertEquals(5 + 2, total("4d6dh1kh2", 6, 5, 1, 2));
        assertEquals("4d6{dl1} [3, ~~1~~, 4, 2] = 9", print("4d6{dl1}", 3, 1, 4, 2));
        // Of equal faces the earlier die counts as higher, so exactly one of two 7s is dropped.
        assertEquals("2d20kh1 [7, ~~7~~] = 7", print("2d20kh1", 7, 7));
    }

    @Test
    void successAndFailureCounting() {
        // Faces above 4 (5 and 6) are two successes and the 1 below 2 is one failure, which
        // subtracts one; the next line shows the order of the two clauses does not matter.
        assertEquals(2 - 1, total("4d6>4f<2", 5, 1, 6, 4));
        assertEquals(2 - 1, total("4d6f<2>4", 5, 1, 6, 4));
        assertEquals(3, total("4d6>=4", 4, 3, 5, 6));
        assertEquals(3, total("4d6<=2", 1, 2, 3, 2));
        assertEquals(1, total("3d6=6", 6, 5, 1));
        // Dropped dice neither succeed nor fail.
        assertEquals(0, total("2d6dl1>4f<2", 1, 3));
    }

    @Test
    void explodeCompoundPenetrate() {
        // The three dice roll 6, 2, 3 first; the 6 explodes into a 6, which explodes into a 1, and
        // the extra dice are printed right after the die they came from, totalling 18.
        assertEquals("3d6! [6!, 6!, 1, 2, 3] = 18", print("3d6!", 6, 2, 3, 6, 1));
        // Compounding adds the extra roll into the same die, so 6 then 5 shows as one 11!, and 11
        // + 2 + 3 = 16.
        assertEquals("3d6!! [11!, 2, 3] = 16", print("3d6!!", 6, 2, 3, 5));
        // Penetrating counts each extra die one less, so rolled 6, 6, 2 become 6, 5, 1 = 12.
        assertEquals("1d6!p [6!, 5!, 1] = 12", print("1d6!p", 6, 6, 2));
        // !>4 explodes on 5 or 6; the extra 3 is rolled after the second die's 1 but is printed
        // next to the 5.
        assertEquals("2d6!>4 [5!, 3, 1] = 9", print("2d6!>4", 5, 1, 3));
        // Exploded dice are dice of their own, so keep can drop them.
        assertEquals("2d6!kh1 [6!, ~~4~~, ~~5~~] = 6", print("2d6!kh1", 6, 5, 4));
        // Uses real random dice: a d1 always rolls its maximum, so this passes only if exploding
        // stops after a bounded number of extra dice and at least one happened.
        assertTrue(DiceManager.roll(new JsonObject(), "1d1!").getValue() > 1, "a d1 explodes a bounded number of times");
    }

    @Test
    void criticalMarks() {
        // cs>19 marks a 20 as crit and cf<2 marks a 1 as crit fail, while a 10 gets no mark.
        assertEquals("1d20cs>19cf<2 [20 crit] = 20", print("1d20cs>19cf<2", 20));
        assertEquals("1d20cs>19cf<2 [1 crit fail] = 1", print("1d20cs>19cf<2", 1));
        assertEquals("1d20cs>19cf<2 [10] = 10", print("1d20cs>19cf<2", 10));
    }

    @Test
    void arithmeticAndPrecedence() {
        assertEquals("2 + 3 * 4 = 14", print("2+3*4"));
        assertEquals("(2 + 3) * 4 = 20", print("(2+3)*4"));
        assertEquals("10 - 4 - 3 = 3", print("10-4-3"));
        assertEquals("10 - (4 - 3) = 9", print("10-(4-3)"));
        assertEquals("-(1 + 2) * 2 = -6", print("-(1+2)*2"));
        // Division rounds down toward negative infinity: 7 / -2 is -3.5 and prints -4.
        assertEquals("7 / -2 = -4", print("7/-2"));
        assertEquals("max(1d4 [3], 2) + abs(2 - 5) = 6", print("max(1d4,2)+abs(2-5)", 3));
        assertEquals(1, total("min(2, 1)"));
    }

    @Test
    void diceCountsAndSides() {
        // Count and sides may be expressions; the single logged request shows they were reduced to
        // 2 dice of 1..6 before any die was rolled.
        assertEquals("2d6 [1, 6] = 7", print("(1+1)d(2*3)", 1, 6));
        assertEquals(List.of("2d1..6"), requests);
        // Spaces and tabs are ignored, and a missing count means one die.
        assertEquals("1d20 [13] + 1 = 14", print(" d20 \t+ 1 ", 13));
        // The count is rolled first: 1d4 gives 2, so two d6 follow.
        assertEquals(4 + 1, total("(1d4)d6", 2, 4, 1));
    }
}
