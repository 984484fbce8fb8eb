/*
 * Fills the operator-precedence table that IDLPrecedenceParser consults for each pair of stack
 * terminal and lookahead. initialize registers operators by level from 15, which binds tightest,
 * down to 3, and marks levels 14 and 3 right-associative. It also registers operand tokens and the
 * tokens that end an expression, then calls generateTable. After that, explicit entries overwrite
 * the generated ones for pairs whose left token is '(' or ')'. get only returns these entries once
 * initialize has run.
 */
package org.sr.idlc.compiler.parser;

import org.sr.djcc.engine.parser.OperatorPrecedenceShiftTable;
import org.sr.idlc.compiler.language.Token;

public class ShiftTable extends OperatorPrecedenceShiftTable
{
    public ShiftTable()
    {
        // 15 is the highest level that initialize uses.
        super( 15, 169 );
    }

    /**
     * The order matters: levels, operands and ending tokens must be registered before
     * generateTable, and the explicit set calls must come after it, or generateTable would replace
     * them.
     */
    @Override
    public void initialize()
    {
        // Higher numbers bind tighter: '.', '(' and '[' are at 15 and assignments at 3.
        int[] operators15 =
        { Token.DOT, Token.PARLEFT, Token.BRACKETLEFT };
        addOperators( 15, operators15 );
        // Unary level: 149 is the token the parser pushes in place of "(type)" for a cast, placed
        // here next to ++, -- and !.
        int[] operators14 =
        { 149, Token.PLUSPLUS, Token.MINUSMINUS,
                Token.NOT };
        addOperators( 14, operators14 );
        // Right associativity lets stacked prefix operators such as "!!x" apply from the inside
        // out. Level 3 gets the same, so a = b = c groups as a = (b = c).
        setRightAssociativity( 14 );
        int[] operators13 =
        { Token.TIMES, Token.SLASH, Token.PERCENT };
        addOperators( 13, operators13 );
        int[] operators12 =
        { Token.PLUS, Token.MINUS };
        addOperators( 12, operators12 );
        int[] operators11 =
        { Token.LESSLESS, Token.MOREMORE };
        addOperators( 11, operators11 );
        int[] operators10 =
        { Token.LESS, Token.MORE, Token.LESSEQUAL, Token.MOREEQUAL };
        addOperators( 10, operators10 );
        int[] operators9 =
        { Token.EQUALEQUAL, Token.NOTEQUAL };
        addOperators( 9, operators9 );
        int[] operators8 =
        { Token.AND };
        addOperators( 8, operators8 );
        int[] operators7 =
        { Token.XOR };
        addOperators( 7, operators7 );        
        int[] operators6 =
        { Token.OR };
        addOperators( 6, operators6 );
        int[] operators5 =
        { Token.ANDAND };
        addOperators( 5, operators5 );
        int[] operators4 =
        { Token.OROR };
        addOperators( 4, operators4 );
        int[] operators3 =
        { Token.EQUAL, Token.PLUSEQUAL, Token.TIMESEQUAL };
        addOperators( 3, operators3 );
        setRightAssociativity( 3 );
        // Operand tokens: identifiers and literals, plus the scanner's codes for new (57), this,
        // null, true, false (70 to 73) and super (58).
        int[] keywords =
        { Token.IDENTIFIER, Token.NUMERICAL, Token.HEXNUMERICAL, Token.CHARLITERAL, Token.STRINGLITERAL,
                57, 70, 71,
                72, 73, 58
        };
        addKeywords( keywords );
        // Any of these after an expression closes it, so the parser reduces instead of shifting.
        int[] endingoperators =
        { Token.SEMICOLON, Token.BRACKETRIGHT, Token.COMMA,
                Token.PARRIGHT, Token.COLON };
        addEndingOperators( endingoperators );
        // The set calls that follow overwrite generated entries. After '(' every operand, type
        // keyword and most operators give BEG, so a new handle opens inside the parentheses. ')'
        // after '(' gives MID, pairing the two, and ';' or ',' give END. After ')', an identifier,
        // super or '[' gives BEG, while binary operators, '.', ')', ';' and ',' give END, so the
        // parenthesised part is reduced first.
        generateTable();
        set( Token.PARLEFT, 74, BEG );
        set( Token.PARLEFT, 61, BEG );
        set( Token.PARLEFT, 62, BEG );
        set( Token.PARLEFT, 59, BEG );
        set( Token.PARLEFT, 63, BEG );
        set( Token.PARLEFT, 82, BEG );
        set( Token.PARLEFT, 109, BEG );
        set( Token.PARLEFT, 149, BEG );
        set( Token.PARLEFT, Token.IDENTIFIER, BEG );
        set( Token.PARLEFT, 58, BEG );
        set( Token.PARLEFT, Token.NUMERICAL, BEG );
        set( Token.PARLEFT, Token.HEXNUMERICAL, BEG );
        set( Token.PARLEFT, Token.CHARLITERAL, BEG );
        set( Token.PARLEFT, Token.STRINGLITERAL, BEG );
        set( Token.PARLEFT, 57, BEG );
        set( Token.PARLEFT, 70, BEG );
        set( Token.PARLEFT, 71, BEG );
        set( Token.PARLEFT, 72, BEG );
        set( Token.PARLEFT, 73, BEG );
        set( Token.PARLEFT, Token.PLUS, BEG );
        set( Token.PARLEFT, Token.MINUS, BEG );
        set( Token.PARLEFT, Token.TIMES, BEG );
        set( Token.PARLEFT, Token.PERCENT, BEG );
        set( Token.PARLEFT, Token.SLASH, BEG );
        set( Token.PARLEFT, Token.LESS, BEG );
        set( Token.PARLEFT, Token.MORE, BEG );
        set( Token.PARLEFT, Token.AND, BEG );
        set( Token.PARLEFT, Token.OR, BEG );
        set( Token.PARLEFT, Token.EQUAL, BEG );
        set( Token.PARLEFT, Token.EQUALEQUAL, BEG );
        set( Token.PARLEFT, Token.NOTEQUAL, BEG );
        set( Token.PARLEFT, Token.ANDAND, BEG );
        set( Token.PARLEFT, Token.OROR, BEG );
        set( Token.PARLEFT, Token.DOT, BEG );
        set( Token.PARLEFT, Token.BRACKETLEFT, BEG );
        set( Token.PARLEFT, Token.PARLEFT, BEG );
        set( Token.PARLEFT, Token.PARRIGHT, MID );
        set( Token.PARLEFT, Token.SEMICOLON, END );
        set( Token.PARLEFT, Token.COMMA, END );
        set( Token.PARRIGHT, Token.IDENTIFIER, BEG );
        set( Token.PARRIGHT, 58, BEG );
        set( Token.PARRIGHT, Token.PLUS, END );
        set( Token.PARRIGHT, Token.MINUS, END );
        set( Token.PARRIGHT, Token.TIMES, END );
        set( Token.PARRIGHT, Token.SLASH, END );
        set( Token.PARRIGHT, Token.PERCENT, END );
        set( Token.PARRIGHT, Token.EQUAL, END );
        set( Token.PARRIGHT, Token.DOT, END );
        set( Token.PARRIGHT, Token.BRACKETLEFT, BEG );
        set( Token.PARRIGHT, Token.EQUALEQUAL, END );
        set( Token.PARRIGHT, Token.NOTEQUAL, END );
        set( Token.PARRIGHT, Token.ANDAND, END );
        set( Token.PARRIGHT, Token.OROR, END );
        set( Token.PARRIGHT, Token.PARRIGHT, END );
        set( Token.PARRIGHT, Token.SEMICOLON, END );
        set( Token.PARRIGHT, Token.COMMA, END );
    }
}
