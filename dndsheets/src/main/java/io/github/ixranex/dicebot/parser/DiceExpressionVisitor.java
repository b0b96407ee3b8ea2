package io.github.ixranex.dicebot.parser;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link DiceExpressionParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 *            operations with no return type.
 */
public interface DiceExpressionVisitor<T> extends ParseTreeVisitor<T> {
    /**
     * Visit a {@code parse} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitParse(DiceExpressionParser.ParseContext ctx);

    /**
     * Visit a {@code minExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitMinExpression(DiceExpressionParser.MinExpressionContext ctx);

    /**
     * Visit a {@code numberAtom} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitNumberAtom(DiceExpressionParser.NumberAtomContext ctx);

    /**
     * Visit a {@code diceWithExpressionAtom} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDiceWithExpressionAtom(DiceExpressionParser.DiceWithExpressionAtomContext ctx);

    /**
     * Visit a {@code minusExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitMinusExpression(DiceExpressionParser.MinusExpressionContext ctx);

    /**
     * Visit a {@code maxExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitMaxExpression(DiceExpressionParser.MaxExpressionContext ctx);

    /**
     * Visit a {@code absExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitAbsExpression(DiceExpressionParser.AbsExpressionContext ctx);

    /**
     * Visit a {@code addExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitAddExpression(DiceExpressionParser.AddExpressionContext ctx);

    /**
     * Visit a {@code parenExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitParenExpression(DiceExpressionParser.ParenExpressionContext ctx);

    /**
     * Visit a {@code diceWithoutExpressionAtom} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDiceWithoutExpressionAtom(DiceExpressionParser.DiceWithoutExpressionAtomContext ctx);

    /**
     * Visit a {@code multExpression} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitMultExpression(DiceExpressionParser.MultExpressionContext ctx);

    /**
     * Visit a {@code sides} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitSides(DiceExpressionParser.SidesContext ctx);

    /**
     * Visit a {@code braceModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitBraceModifier(DiceExpressionParser.BraceModifierContext ctx);

    /**
     * Visit a {@code keepModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitKeepModifier(DiceExpressionParser.KeepModifierContext ctx);

    /**
     * Visit a {@code dropHighModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDropHighModifier(DiceExpressionParser.DropHighModifierContext ctx);

    /**
     * Visit a {@code dropLowModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDropLowModifier(DiceExpressionParser.DropLowModifierContext ctx);

    /**
     * Visit a {@code successModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitSuccessModifier(DiceExpressionParser.SuccessModifierContext ctx);

    /**
     * Visit a {@code failureModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitFailureModifier(DiceExpressionParser.FailureModifierContext ctx);

    /**
     * Visit a {@code explodeModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitExplodeModifier(DiceExpressionParser.ExplodeModifierContext ctx);

    /**
     * Visit a {@code compoundModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCompoundModifier(DiceExpressionParser.CompoundModifierContext ctx);

    /**
     * Visit a {@code penetrateModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitPenetrateModifier(DiceExpressionParser.PenetrateModifierContext ctx);

    /**
     * Visit a {@code criticalSuccessModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCriticalSuccessModifier(DiceExpressionParser.CriticalSuccessModifierContext ctx);

    /**
     * Visit a {@code criticalFailureModifier} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitCriticalFailureModifier(DiceExpressionParser.CriticalFailureModifierContext ctx);

    /**
     * Visit a {@code comparisonSelector} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitComparisonSelector(DiceExpressionParser.ComparisonSelectorContext ctx);

    /**
     * Visit a {@code directionSelector} tree produced by {@link DiceExpressionParser}.
     *
     * @param ctx the parse tree
     * @return the visitor result
     */
    T visitDirectionSelector(DiceExpressionParser.DirectionSelectorContext ctx);
}
