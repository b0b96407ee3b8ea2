/*
 * Walks a dice result tree as a visitor and turns each node into text. Numbers print as digits,
 * and dice terms print as their notation plus a bracketed list of faces. Symbolic operators print
 * infix, with brackets only where precedence needs them, and letter-named ones print as function
 * calls. Bracketing is decided by comparing each child's precedence with its parent's. prettyPrint
 * then adds the total of the whole tree.
 */
package net.veldavia.dndsheets.dicebot;

import io.github.ixranex.dicebot.result.BinaryOperatorResult;
import io.github.ixranex.dicebot.result.DiceResult;
import io.github.ixranex.dicebot.result.DiceResultVisitor;
import io.github.ixranex.dicebot.result.DiceRoll;
import io.github.ixranex.dicebot.result.DiceRollResult;
import io.github.ixranex.dicebot.result.NumberResult;
import io.github.ixranex.dicebot.result.UnaryOperatorResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints a rolled expression for the chat line after "rolled a ": each dice term followed by its
 * faces in brackets, brackets around a sub-expression only where precedence needs them, then the
 * total. Dropped dice are struck through as ~~n~~, a die that rolled again is followed by "!",
 * critical marks read "crit" and "crit fail". Example: "2d20kh1 [~~4~~, 17] + 5 = 22".
 */
public class DiceRollFancyPrinter implements DiceResultVisitor<String> {
    public String prettyPrint(DiceResult result) {
        // Only this top call adds " = total"; nested nodes print without one.
        return visit(result) + " = " + result.getValue();
    }

    @Override
    public String visitBinaryOperator(BinaryOperatorResult result) {
        if (isFunction(result.getSymbol())) {
            return result.getSymbol() + "(" + visit(result.getLeft()) + ", " + visit(result.getRight()) + ")";
        }
        // Operators group to the left, so an operand on the right of equal precedence needs
        // brackets: 1 - (2 - 3).
        return operand(result.getLeft(), result.getLeft().getPrecedence() < result.getPrecedence())
                + " " + result.getSymbol() + " "
                + operand(result.getRight(), result.getRight().getPrecedence() <= result.getPrecedence());
    }

    @Override
    public String visitUnaryOperator(UnaryOperatorResult result) {
        if (isFunction(result.getSymbol())) return result.getSymbol() + "(" + visit(result.getOperand()) + ")";
        // An operand of equal precedence is bracketed too, so a nested negation prints as -(-3).
        return result.getSymbol() + operand(result.getOperand(), result.getOperand().getPrecedence() <= result.getPrecedence());
    }

    @Override
    public String visitDiceRoll(DiceRollResult result) {
        DiceRoll roll = result.getRoll();
        List<String> faces = new ArrayList<>();
        for (int i = 0; i < roll.size(); i++) {
            String face = Integer.toString(roll.getValue(i));
            // All three kinds of re-roll share the same single "!" mark.
            if (roll.has(i, DiceRoll.MetaData.EXPLODED) || roll.has(i, DiceRoll.MetaData.COMPOUNDED)
                    || roll.has(i, DiceRoll.MetaData.PENETRATED)) face += "!";
            if (roll.has(i, DiceRoll.MetaData.CRITICAL_SUCCESS)) face += " crit";
            if (roll.has(i, DiceRoll.MetaData.CRITICAL_FAILURE)) face += " crit fail";
            // The strike-through is applied last, so it covers the marks as well, for example
            // ~~20! crit~~.
            if (roll.has(i, DiceRoll.MetaData.DROPPED)) face = "~~" + face + "~~";
            faces.add(face);
        }
        // The list's own toString supplies the square brackets and comma separators, giving text
        // such as 2d20kh1 [~~4~~, 17].
        return result.getNotation() + " " + faces;
    }

    @Override
    public String visitNumber(NumberResult result) {
        return Integer.toString(result.getValue());
    }

    private String operand(DiceResult operand, boolean bracketed) {
        return bracketed ? "(" + visit(operand) + ")" : visit(operand);
    }

    /** min, max and abs print as calls; "+", "-", "*" and "/" as operators. */
    private static boolean isFunction(String symbol) {
        // Only the first character decides, so any symbol that starts with a letter prints as a
        // call.
        return Character.isLetter(symbol.charAt(0));
    }
}
