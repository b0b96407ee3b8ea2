/*
 * Turns an ANTLR parse tree of a dice expression into a tree of DiceResult nodes, each holding its
 * value. Arithmetic visits build BinaryOperatorResult or UnaryOperatorResult nodes from their
 * visited operands. A dice term is built by dice(), which rolls through the RandomSource and then
 * visits each modifier context. Modifier visits get no roll as an argument: they read and replace
 * the shared field current through apply(). So a modifier visit is only meaningful while dice() is
 * visiting its term, and one evaluator must not be used by two threads at once.
 */
package io.github.ixranex.dicebot.parser;

import io.github.ixranex.dicebot.evaluator.CountingEvaluator;
import io.github.ixranex.dicebot.evaluator.DiceRollEvaluator;
import io.github.ixranex.dicebot.evaluator.SuccessEvaluator;
import io.github.ixranex.dicebot.evaluator.SuccessFailureEvaluator;
import io.github.ixranex.dicebot.modifier.DiceAnnotator;
import io.github.ixranex.dicebot.modifier.DiceRollModifier;
import io.github.ixranex.dicebot.modifier.DropModifier;
import io.github.ixranex.dicebot.modifier.ExplodeModifier;
import io.github.ixranex.dicebot.modifier.FailureModifier;
import io.github.ixranex.dicebot.modifier.KeepModifier;
import io.github.ixranex.dicebot.modifier.SuccessModifier;
import io.github.ixranex.dicebot.operator.BinaryOperatorFunction;
import io.github.ixranex.dicebot.operator.RoundingStrategy;
import io.github.ixranex.dicebot.result.BinaryOperatorResult;
import io.github.ixranex.dicebot.result.DiceResult;
import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.result.DiceRollResult;
import io.github.ixranex.dicebot.result.NumberResult;
import io.github.ixranex.dicebot.result.UnaryOperatorResult;
import io.github.ixranex.dicebot.selector.DiceSelector;
import io.github.ixranex.dicebot.source.Die;
import io.github.ixranex.dicebot.source.RandomSource;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * Evaluates a parse tree into a DiceResult tree, rolling the dice as it goes. Each dice term is
 * rolled first and then passed through its modifiers in the order written.
 */
public class DiceExpressionEvaluator extends DiceExpressionBaseVisitor<DiceResult> {
    /**
     * Precedence of each node kind: the higher the number, the tighter it binds. Dice terms and
     * numbers report Integer.MAX_VALUE, like functions.
     */
    private static final int ADD = 1;
    private static final int MULTIPLY = 2;
    private static final int NEGATE = 3;
    /** Functions print with their own brackets, so they bind like atoms. */
    private static final int FUNCTION = Integer.MAX_VALUE;
    /** Plain dice add the faces of the dice not DROPPED. */
    private static final DiceRollEvaluator SUM = roll -> IntStream.range(0, roll.size())
            .filter(i -> !roll.has(i, DiceRoll.MetaData.DROPPED)).map(roll::getValue).sum();

    /**
     * Both are set once per evaluator. Every dice term rolls through random, and rounding goes to
     * every binary node, where only "/" uses it.
     */
    private final RandomSource random;
    private final RoundingStrategy rounding;
    /** The dice term whose modifiers are being visited; each modifier replaces it. */
    private DiceRollResult current;

    public DiceExpressionEvaluator(RandomSource random, RoundingStrategy rounding) {
        this.random = random;
        this.rounding = rounding;
    }

    @Override
    public DiceResult visitParse(DiceExpressionParser.ParseContext ctx) {
        return visit(ctx.expression());
    }

    @Override
    public DiceResult visitParenExpression(DiceExpressionParser.ParenExpressionContext ctx) {
        // Brackets add no node. The inner result is returned as it is, and the grouping lives on
        // only in the tree's shape.
        return visit(ctx.expression());
    }

    @Override
    public DiceResult visitMinusExpression(DiceExpressionParser.MinusExpressionContext ctx) {
        return new UnaryOperatorResult("-", NEGATE, v -> -v, visit(ctx.expression()));
    }

    @Override
    public DiceResult visitAbsExpression(DiceExpressionParser.AbsExpressionContext ctx) {
        return new UnaryOperatorResult("abs", FUNCTION, Math::abs, visit(ctx.expression()));
    }

    @Override
    public DiceResult visitMinExpression(DiceExpressionParser.MinExpressionContext ctx) {
        return binary("min", FUNCTION, (s, a, b) -> Math.min(a, b), ctx.left, ctx.right);
    }

    @Override
    public DiceResult visitMaxExpression(DiceExpressionParser.MaxExpressionContext ctx) {
        return binary("max", FUNCTION, (s, a, b) -> Math.max(a, b), ctx.left, ctx.right);
    }

    @Override
    public DiceResult visitMultExpression(DiceExpressionParser.MultExpressionContext ctx) {
        // Any operator token other than TIMES is taken as division, which hands the rounding to
        // RoundingStrategy.divide; with DOWN, 7/3 gives 2.
        return ctx.op.getType() == DiceExpressionParser.TIMES
                ? binary("*", MULTIPLY, (s, a, b) -> a * b, ctx.left, ctx.right)
                : binary("/", MULTIPLY, RoundingStrategy::divide, ctx.left, ctx.right);
    }

    @Override
    public DiceResult visitAddExpression(DiceExpressionParser.AddExpressionContext ctx) {
        // Any operator token other than PLUS is taken as subtraction.
        return ctx.op.getType() == DiceExpressionParser.PLUS
                ? binary("+", ADD, (s, a, b) -> a + b, ctx.left, ctx.right)
                : binary("-", ADD, (s, a, b) -> a - b, ctx.left, ctx.right);
    }

    @Override
    public DiceResult visitNumberAtom(DiceExpressionParser.NumberAtomContext ctx) {
        // parseInt throws NumberFormatException for a literal beyond the int range.
        return new NumberResult(Integer.parseInt(ctx.NUMBER().getText()));
    }

    @Override
    public DiceResult visitDiceWithExpressionAtom(DiceExpressionParser.DiceWithExpressionAtomContext ctx) {
        // The count is either a literal or an expression that is evaluated, with any dice in it
        // rolled, before dice() runs. A count expression that comes out 3 gives a notation
        // starting "3d", not the expression's text.
        int count = ctx.count != null ? Integer.parseInt(ctx.count.getText()) : visit(ctx.countExpression).getValue();
        return dice(count, ctx.sides(), ctx.modifier());
    }

    @Override
    public DiceResult visitDiceWithoutExpressionAtom(DiceExpressionParser.DiceWithoutExpressionAtomContext ctx) {
        // A term written without a count, such as d20, rolls one die and is noted as 1d20.
        return dice(1, ctx.sides(), ctx.modifier());
    }

    @Override
    public DiceResult visitSides(DiceExpressionParser.SidesContext ctx) {
        // Sides may be a literal or an expression whose value becomes the size of the die.
        return ctx.NUMBER() != null ? new NumberResult(Integer.parseInt(ctx.NUMBER().getText())) : visit(ctx.expression());
    }

    @Override
    public DiceResult visitBraceModifier(DiceExpressionParser.BraceModifierContext ctx) {
        // Modifiers in braces run in the order written, each one replacing current, and the state
        // after the last one is the result.
        ctx.modifier().forEach(this::visit);
        return current;
    }

    @Override
    public DiceResult visitKeepModifier(DiceExpressionParser.KeepModifierContext ctx) {
        // Keeping leaves the evaluator as it was; only the roll changes.
        return apply(new KeepModifier(selector(ctx.selector())), current.getEvaluator());
    }

    @Override
    public DiceResult visitDropHighModifier(DiceExpressionParser.DropHighModifierContext ctx) {
        // countOf gives 1 when no number is written. The ranked selector passes over dice already
        // DROPPED, so a second drop ranks only the dice still in play.
        return apply(new DropModifier(DiceSelector.highest(countOf(ctx.NUMBER()))), current.getEvaluator());
    }

    @Override
    public DiceResult visitDropLowModifier(DiceExpressionParser.DropLowModifierContext ctx) {
        return apply(new DropModifier(DiceSelector.lowest(countOf(ctx.NUMBER()))), current.getEvaluator());
    }

    @Override
    public DiceResult visitSuccessModifier(DiceExpressionParser.SuccessModifierContext ctx) {
        // Successes alone are counted by SuccessEvaluator; a failure modifier already seen keeps
        // its SuccessFailureEvaluator.
        DiceRollEvaluator evaluator = current.getEvaluator() instanceof CountingEvaluator
                ? current.getEvaluator() : new SuccessEvaluator();
        return apply(new SuccessModifier(selector(ctx.selector())), evaluator);
    }

    @Override
    public DiceResult visitFailureModifier(DiceExpressionParser.FailureModifierContext ctx) {
        // A failure modifier always installs SuccessFailureEvaluator, replacing whatever evaluator
        // the term had.
        return apply(new FailureModifier(selector(ctx.selector())), new SuccessFailureEvaluator());
    }

    @Override
    public DiceResult visitExplodeModifier(DiceExpressionParser.ExplodeModifierContext ctx) {
        return explode(DiceRoll.MetaData.EXPLODED, ctx.selector());
    }

    @Override
    public DiceResult visitCompoundModifier(DiceExpressionParser.CompoundModifierContext ctx) {
        return explode(DiceRoll.MetaData.COMPOUNDED, ctx.selector());
    }

    @Override
    public DiceResult visitPenetrateModifier(DiceExpressionParser.PenetrateModifierContext ctx) {
        return explode(DiceRoll.MetaData.PENETRATED, ctx.selector());
    }

    @Override
    public DiceResult visitCriticalSuccessModifier(DiceExpressionParser.CriticalSuccessModifierContext ctx) {
        // Critical tags only mark dice; the evaluator, and so the value, stays the same.
        return apply(new DiceAnnotator(DiceRoll.MetaData.CRITICAL_SUCCESS, selector(ctx.selector())), current.getEvaluator());
    }

    @Override
    public DiceResult visitCriticalFailureModifier(DiceExpressionParser.CriticalFailureModifierContext ctx) {
        return apply(new DiceAnnotator(DiceRoll.MetaData.CRITICAL_FAILURE, selector(ctx.selector())), current.getEvaluator());
    }

    private DiceResult binary(String symbol, int precedence, BinaryOperatorFunction function,
                              DiceExpressionParser.ExpressionContext left, DiceExpressionParser.ExpressionContext right) {
        // left is visited before right, so dice on the left are rolled first; with a seeded source
        // this decides which numbers each side gets.
        return new BinaryOperatorResult(symbol, precedence, function, rounding, visit(left), visit(right));
    }

    /** Rolls count dice of the given sides, then runs the modifiers over them. */
    private DiceResult dice(int count, DiceExpressionParser.SidesContext sidesContext,
                            List<DiceExpressionParser.ModifierContext> modifiers) {
        // Count and sides are worked out first: they may hold dice terms of their own.
        Die die = new Die(visit(sidesContext).getValue(), random);
        // The notation is the count, "d", the sides value and each modifier's source text run
        // together; count 4, sides 6 and a modifier written kh3 give 4d6kh3.
        String notation = count + "d" + die.getSides()
                + modifiers.stream().map(ParseTree::getText).collect(Collectors.joining());
        // current is set only here, after count and sides are done, because their own dice terms
        // set it too. Set any earlier, this term's modifiers would act on an inner roll. Every
        // term starts out scored by SUM.
        current = new DiceRollResult(notation, new DiceRoll(die.roll(count)), die, SUM);
        // The return values of these visits are ignored; each modifier takes effect only by
        // reassigning current.
        modifiers.forEach(this::visit);
        return current;
    }

    private DiceResult apply(DiceRollModifier modifier, DiceRollEvaluator evaluator) {
        // DiceRollResult cannot be changed, so each modifier builds a new one that keeps the
        // notation and the die. Only the roll and the evaluator can differ.
        current = new DiceRollResult(current.getNotation(), modifier.modifyRoll(current.getRoll(), current.getDie()),
                current.getDie(), evaluator);
        return current;
    }

    /** Without a selector the dice explode on their highest face. */
    private DiceResult explode(DiceRoll.MetaData kind, DiceExpressionParser.SelectorContext ctx) {
        // sides comes from the current die, so the default selector matches that die's top face,
        // for example 6 on a d6.
        int sides = current.getDie().getSides();
        DiceSelector selector = ctx == null ? DiceSelector.matching(v -> v == sides) : selector(ctx);
        return apply(new ExplodeModifier(kind, selector), current.getEvaluator());
    }

    private static DiceSelector selector(DiceExpressionParser.SelectorContext ctx) {
        // A direction selector picks the count highest or lowest dice not yet DROPPED, 1 by
        // default.
        if (ctx instanceof DiceExpressionParser.DirectionSelectorContext direction) {
            int count = countOf(direction.NUMBER());
            return direction.dir.getType() == DiceExpressionParser.HIGH
                    ? DiceSelector.highest(count) : DiceSelector.lowest(count);
        }
        DiceExpressionParser.ComparisonSelectorContext comparison = (DiceExpressionParser.ComparisonSelectorContext) ctx;
        int n = Integer.parseInt(comparison.NUMBER().getText());
        return switch (comparison.op.getType()) {
            case DiceExpressionParser.GT -> DiceSelector.matching(v -> v > n);
            case DiceExpressionParser.GE -> DiceSelector.matching(v -> v >= n);
            case DiceExpressionParser.LT -> DiceSelector.matching(v -> v < n);
            case DiceExpressionParser.LE -> DiceSelector.matching(v -> v <= n);
            // Any other comparison operator matches faces equal to n. For example, >4 on a d6
            // picks 5 and 6.
            default -> DiceSelector.matching(v -> v == n);
        };
    }

    /** An optional dice count, 1 when left out. */
    private static int countOf(TerminalNode number) {
        return number == null ? 1 : Integer.parseInt(number.getText());
    }
}
