/*
 * Gives every parse tree context an accept that routes it to the matching visit method of a
 * DiceExpressionVisitor, so DiceExpressionEvaluator.visit on any node lands on its labelled
 * method. Dispatch works by pattern matching on the concrete context class, one test per labelled
 * alternative, and the first match returns. Any other kind of visitor gets the plain child walk of
 * ANTLR's ParseTreeVisitor.
 */
package io.github.ixranex.dicebot.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Superclass of every DiceExpressionParser context (the grammar's contextSuperClass). The parser
 * is generated without visitor support, so accept() here sends each context to its method of the
 * checked-in DiceExpressionVisitor, as generated contexts would.
 */
public class DiceExpressionRuleContext extends ParserRuleContext {
    /**
     * The generated contexts chain to these two constructors, which mirror ParserRuleContext's.
     */
    public DiceExpressionRuleContext() {
    }

    public DiceExpressionRuleContext(ParserRuleContext parent, int invokingStateNumber) {
        super(parent, invokingStateNumber);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
        // A visitor that is not a DiceExpressionVisitor has no labelled methods to call, so it
        // walks the children as ANTLR's default would.
        if (!(visitor instanceof DiceExpressionVisitor)) return visitor.visitChildren(this);
        // The cast is unchecked because the visitor's type argument cannot be tested at run time,
        // hence the suppressed warning.
        DiceExpressionVisitor<? extends T> v = (DiceExpressionVisitor<? extends T>) visitor;
        // Each test binds the context as c and returns that method's result. A context class left
        // out of this chain falls through to visitChildren, so every new labelled alternative
        // needs its own line here.
        if (this instanceof DiceExpressionParser.ParseContext c) return v.visitParse(c);
        if (this instanceof DiceExpressionParser.MinExpressionContext c) return v.visitMinExpression(c);
        if (this instanceof DiceExpressionParser.NumberAtomContext c) return v.visitNumberAtom(c);
        if (this instanceof DiceExpressionParser.DiceWithExpressionAtomContext c) return v.visitDiceWithExpressionAtom(c);
        if (this instanceof DiceExpressionParser.MinusExpressionContext c) return v.visitMinusExpression(c);
        if (this instanceof DiceExpressionParser.MaxExpressionContext c) return v.visitMaxExpression(c);
        if (this instanceof DiceExpressionParser.AbsExpressionContext c) return v.visitAbsExpression(c);
        if (this instanceof DiceExpressionParser.AddExpressionContext c) return v.visitAddExpression(c);
        if (this instanceof DiceExpressionParser.ParenExpressionContext c) return v.visitParenExpression(c);
        if (this instanceof DiceExpressionParser.DiceWithoutExpressionAtomContext c) return v.visitDiceWithoutExpressionAtom(c);
        if (this instanceof DiceExpressionParser.MultExpressionContext c) return v.visitMultExpression(c);
        if (this instanceof DiceExpressionParser.SidesContext c) return v.visitSides(c);
        if (this instanceof DiceExpressionParser.BraceModifierContext c) return v.visitBraceModifier(c);
        if (this instanceof DiceExpressionParser.KeepModifierContext c) return v.visitKeepModifier(c);
        if (this instanceof DiceExpressionParser.DropHighModifierContext c) return v.visitDropHighModifier(c);
        if (this instanceof DiceExpressionParser.DropLowModifierContext c) return v.visitDropLowModifier(c);
        if (this instanceof DiceExpressionParser.SuccessModifierContext c) return v.visitSuccessModifier(c);
        if (this instanceof DiceExpressionParser.FailureModifierContext c) return v.visitFailureModifier(c);
        if (this instanceof DiceExpressionParser.ExplodeModifierContext c) return v.visitExplodeModifier(c);
        if (this instanceof DiceExpressionParser.CompoundModifierContext c) return v.visitCompoundModifier(c);
        if (this instanceof DiceExpressionParser.PenetrateModifierContext c) return v.visitPenetrateModifier(c);
        if (this instanceof DiceExpressionParser.CriticalSuccessModifierContext c) return v.visitCriticalSuccessModifier(c);
        if (this instanceof DiceExpressionParser.CriticalFailureModifierContext c) return v.visitCriticalFailureModifier(c);
        // The selector contexts are routed too, although DiceExpressionEvaluator builds its
        // selectors itself without visiting them.
        if (this instanceof DiceExpressionParser.ComparisonSelectorContext c) return v.visitComparisonSelector(c);
        if (this instanceof DiceExpressionParser.DirectionSelectorContext c) return v.visitDirectionSelector(c);
        // Only the unlabelled rule bases (expression, modifier, selector) are left, and the parser
        // never builds those.
        return v.visitChildren(this);
    }
}
