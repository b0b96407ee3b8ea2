/*
 * Dice expressions: NdM dice (a bare dM is one die) with modifiers, integers, + - * /, unary minus,
 * min(a,b), max(a,b), abs(x) and parentheses. Whitespace is skipped.
 *
 * Modifiers follow a dice term in the order written:
 *   kh2 kl1 k>3   keep (highest n, lowest n, or the dice a comparison picks), dropping the rest
 *   dh1 dl1       drop highest / lowest n (n defaults to 1)
 *   >4 <=2 =6     count successes instead of summing
 *   f<2           count failures, subtracted from the successes
 *   ! !! !p       explode / compound / penetrate, on the highest face or on the given selector
 *   cs>19 cf<2    mark critical successes / failures
 *   {...}         a group of modifiers
 * Comparisons: > and < are strict, >= and <= are not, = is exact.
 *
 * The parser rules and alternative labels are exactly the contexts of the checked-in
 * DiceExpressionVisitor, so no rule or label may be added. The contexts extend
 * DiceExpressionRuleContext, whose accept() dispatches to that visitor, because the parser is
 * generated without visitor support.
 */
grammar DiceExpression;

options {
    contextSuperClass = DiceExpressionRuleContext;
}

parse
    : expression EOF
    ;

// Alternatives higher up bind tighter: unary minus before * and /, those before + and -.
expression
    : LPAREN expression RPAREN                                                       # parenExpression
    | MINUS expression                                                               # minusExpression
    | ABS LPAREN expression RPAREN                                                   # absExpression
    | MIN LPAREN left=expression COMMA right=expression RPAREN                       # minExpression
    | MAX LPAREN left=expression COMMA right=expression RPAREN                       # maxExpression
    | (count=NUMBER | LPAREN countExpression=expression RPAREN) D sides modifier*    # diceWithExpressionAtom
    | D sides modifier*                                                              # diceWithoutExpressionAtom
    | NUMBER                                                                         # numberAtom
    | left=expression op=(TIMES | DIVIDE) right=expression                           # multExpression
    | left=expression op=(PLUS | MINUS) right=expression                             # addExpression
    ;

sides
    : NUMBER
    | LPAREN expression RPAREN
    ;

modifier
    : LBRACE modifier+ RBRACE      # braceModifier
    | KEEP selector                # keepModifier
    | DROP_HIGH NUMBER?            # dropHighModifier
    | DROP_LOW NUMBER?             # dropLowModifier
    | selector                     # successModifier
    | FAIL selector                # failureModifier
    | EXPLODE selector?            # explodeModifier
    | COMPOUND selector?           # compoundModifier
    | PENETRATE selector?          # penetrateModifier
    | CRITICAL_SUCCESS selector    # criticalSuccessModifier
    | CRITICAL_FAILURE selector    # criticalFailureModifier
    ;

selector
    : op=(GT | GE | LT | LE | EQ) NUMBER    # comparisonSelector
    | dir=(HIGH | LOW) NUMBER?              # directionSelector
    ;

NUMBER : [0-9]+ ;
MIN : 'min' ;
MAX : 'max' ;
ABS : 'abs' ;
D : 'd' ;
DROP_HIGH : 'dh' ;
DROP_LOW : 'dl' ;
KEEP : 'k' ;
HIGH : 'h' ;
LOW : 'l' ;
FAIL : 'f' ;
EXPLODE : '!' ;
COMPOUND : '!!' ;
PENETRATE : '!p' ;
CRITICAL_SUCCESS : 'cs' ;
CRITICAL_FAILURE : 'cf' ;
GE : '>=' ;
LE : '<=' ;
GT : '>' ;
LT : '<' ;
EQ : '=' ;
PLUS : '+' ;
MINUS : '-' ;
TIMES : '*' ;
DIVIDE : '/' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACE : '{' ;
RBRACE : '}' ;
COMMA : ',' ;
WS : [ \t\r\n]+ -> skip ;
