/*
 * Rolls dice expressions written on character sheets. substitute replaces each $variable with a
 * number from the sheet. roll then lexes and parses the result with the dice engine's grammar and
 * evaluates it with a RandomSource, rounding division down. The lexer and parser both stop at the
 * first error, and every failure becomes null, so callers need only a null check. The shared
 * RANDOM is used unless the caller passes its own source, as CombatManager does.
 */
package net.veldavia.dndsheets;

import com.google.gson.JsonObject;
import io.github.ixranex.dicebot.operator.RoundingStrategy;
import io.github.ixranex.dicebot.parser.DiceExpressionEvaluator;
import io.github.ixranex.dicebot.parser.DiceExpressionLexer;
import io.github.ixranex.dicebot.parser.DiceExpressionParser;
import io.github.ixranex.dicebot.result.DiceResult;
import io.github.ixranex.dicebot.source.JavaRandomSource;
import io.github.ixranex.dicebot.source.RandomSource;
import net.veldavia.dndsheets.client.gui.SheetMath;
import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.misc.ParseCancellationException;

import javax.annotation.Nullable;
import java.util.regex.Pattern;

/**
 * The bridge from sheet text to the dice engine: puts the sheet's numbers in for its
 * {@code $variables}, then parses, rolls and evaluates the expression.
 */
public final class DiceManager {
    public enum Advantage { NORMAL, ADVANTAGE, DISADVANTAGE }

    /** A roll and its chat text; {@code result} is null when the expression did not parse. */
    public record RollOutcome(@Nullable DiceResult result, String formatted) {
    }

    /** Abilities match by prefix, as in SheetMath: "$str" and "$strength" both work. */
    private static final Pattern VARIABLE = Pattern.compile("\\$(hprof|prof|spatk|(str|dex|con|int|wis|cha)[a-z]*)");
    private static final RandomSource RANDOM = new JavaRandomSource();
    /** Stops at the first bad character instead of printing it to the console and skipping it. */
    private static final BaseErrorListener FAIL = new BaseErrorListener() {
        @Override
        public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPosition,
                                String msg, RecognitionException e) {
            // Throwing here ends lexing at the first bad character, and roll catches it as a
            // RuntimeException.
            throw new ParseCancellationException(msg, e);
        }
    };

    private DiceManager() {
    }

    /**
     * Replaces $str $dex $con $int $wis $cha (ability modifiers), $prof, $hprof (half of $prof,
     * rounded down) and $spatk (the spell attack bonus) with the sheet's numbers. A negative
     * value goes in as it is, e.g. "1d20 + -1", which still parses.
     */
    public static String substitute(JsonObject sheet, String expr) {
        // The fallback proficiency uses the sheet's level, or 1 when it is missing, through
        // SheetMath.proficiency; it is computed once per call, even for expressions with no
        // variables.
        int prof = number(sheet, "proficiencyBonus", SheetMath.proficiency(number(sheet, "level", 1)));
        return VARIABLE.matcher(expr).replaceAll(m -> Integer.toString(switch (m.group(1)) {
            // floorDiv rounds toward negative infinity, so a prof of 5 gives 2.
            case "hprof" -> Math.floorDiv(prof, 2);
            case "prof" -> prof;
            case "spatk" -> number(sheet, "spellAttackBonus", 0);
            // Ability variables go to SheetMath.bonusOf at level 1 with the whole match, $
            // included: "1d8 + $str" with a Strength modifier of 3 becomes "1d8 + 3".
            default -> SheetMath.bonusOf(sheet, 1, m.group());
        }));
    }

    /** Substitutes, parses and rolls {@code expr}; null when it does not parse. */
    public static @Nullable DiceResult roll(JsonObject sheet, String expr) {
        return roll(sheet, expr, RANDOM);
    }

    /** As {@link #roll(JsonObject, String)}, with the dice taken from {@code random}. */
    public static @Nullable DiceResult roll(JsonObject sheet, String expr, RandomSource random) {
        DiceExpressionLexer lexer = new DiceExpressionLexer(CharStreams.fromString(substitute(sheet, expr)));
        // The default listeners are removed so errors throw through FAIL instead of printing to
        // the console.
        lexer.removeErrorListeners();
        lexer.addErrorListener(FAIL);
        DiceExpressionParser parser = new DiceExpressionParser(new CommonTokenStream(lexer));
        parser.removeErrorListeners();
        // BailErrorStrategy makes the parser throw at the first syntax error instead of recovering
        // with a partial tree.
        parser.setErrorHandler(new BailErrorStrategy());
        try {
            // Each roll gets a fresh evaluator, and RoundingStrategy.DOWN rounds division down, so
            // 7/2 gives 3.
            return new DiceExpressionEvaluator(random, RoundingStrategy.DOWN).visit(parser.parse());
        } catch (RuntimeException e) {
            // A parse error, and also what cannot be rolled: a number too big, 1d0, a division by 0.
            return null;
        }
    }

    /** The int stored under {@code key}; "+3" reads as 3, and a missing or unreadable value gives the fallback. */
    private static int number(JsonObject sheet, String key, int fallback) {
        try {
            // A null sheet also gives the fallback.
            return sheet != null && sheet.has(key)
                    ? Integer.parseInt(sheet.get(key).getAsString().trim().replace("+", "")) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
