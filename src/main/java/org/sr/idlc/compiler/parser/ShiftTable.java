package org.sr.idlc.compiler.parser;

import org.sr.djcc.engine.parser.OperatorPrecedenceShiftTable;

/**
 * Precedence table with 15 levels over token types below 169; the numbers are the token types that
 * IDLScanner produces.
 */
public class ShiftTable extends OperatorPrecedenceShiftTable
{
    public ShiftTable()
    {
        // Levels run up to 15, and every token type used in initialize has to stay below 169.
        super( 15, 169 );
    }

    @Override
    public void initialize()
    {
        // Higher numbers bind tighter: '.', '(' and '[' are at 15 and assignments at 3.
        int[] operators15 =
        { 9, 11, 18 };
        addOperators( 15, operators15 );
        int[] operators14 =
        { 149, 32, 33,
                29 };
        addOperators( 14, operators14 );
        // Unary operators and the cast token 149 group from right to left.
        setRightAssociativity( 14 );
        int[] operators13 =
        { 10, 21, 43 };
        addOperators( 13, operators13 );
        int[] operators12 =
        { 14, 15 };
        addOperators( 12, operators12 );
        int[] operators11 =
        { 37, 38 };
        addOperators( 11, operators11 );
        int[] operators10 =
        { 16, 17, 25, 26 };
        addOperators( 10, operators10 );
        int[] operators9 =
        { 23, 24 };
        addOperators( 9, operators9 );
        int[] operators8 =
        { 30 };
        addOperators( 8, operators8 );
        int[] operators7 =
        { 39 };
        addOperators( 7, operators7 );        
        int[] operators6 =
        { 31 };
        addOperators( 6, operators6 );
        int[] operators5 =
        { 27 };
        addOperators( 5, operators5 );
        int[] operators4 =
        { 28 };
        addOperators( 4, operators4 );
        int[] operators3 =
        { 13, 40, 36 };
        addOperators( 3, operators3 );
        // Assignments group from right to left, so "a = b = c" parses as "a = (b = c)".
        setRightAssociativity( 3 );
        int[] keywords =
        { 1, 2, 3, 5, 4,
                57, 70, 71,
                72, 73, 58
        };
        // Keywords are operands: literals, identifiers, new, super, this and the others listed.
        addKeywords( keywords );
        int[] endingoperators =
        { 8, 19, 22,
                12, 35 };
        // Ending operators such as ';', ']', ',', ')' and ':' end an expression.
        addEndingOperators( endingoperators );
        // The explicit entries below replace generated ones, so they have to come after
        // generateTable.
        generateTable();
        set( 11, 74, (byte) 2 );
        set( 11, 61, (byte) 2 );
        set( 11, 62, (byte) 2 );
        set( 11, 59, (byte) 2 );
        set( 11, 63, (byte) 2 );
        set( 11, 82, (byte) 2 );
        set( 11, 109, (byte) 2 );
        set( 11, 149, (byte) 2 );
        set( 11, 1, (byte) 2 );
        set( 11, 58, (byte) 2 );
        set( 11, 2, (byte) 2 );
        set( 11, 3, (byte) 2 );
        set( 11, 5, (byte) 2 );
        set( 11, 4, (byte) 2 );
        set( 11, 57, (byte) 2 );
        set( 11, 70, (byte) 2 );
        set( 11, 71, (byte) 2 );
        set( 11, 72, (byte) 2 );
        set( 11, 73, (byte) 2 );
        set( 11, 14, (byte) 2 );
        set( 11, 15, (byte) 2 );
        set( 11, 10, (byte) 2 );
        set( 11, 43, (byte) 2 );
        set( 11, 21, (byte) 2 );
        set( 11, 16, (byte) 2 );
        set( 11, 17, (byte) 2 );
        set( 11, 30, (byte) 2 );
        set( 11, 31, (byte) 2 );
        set( 11, 13, (byte) 2 );
        set( 11, 23, (byte) 2 );
        set( 11, 24, (byte) 2 );
        set( 11, 27, (byte) 2 );
        set( 11, 28, (byte) 2 );
        set( 11, 9, (byte) 2 );
        set( 11, 18, (byte) 2 );
        set( 11, 11, (byte) 2 );
        set( 11, 12, (byte) 3 );
        set( 11, 8, (byte) 4 );
        set( 11, 22, (byte) 4 );
        set( 12, 1, (byte) 2 );
        set( 12, 58, (byte) 2 );
        set( 12, 14, (byte) 4 );
        set( 12, 15, (byte) 4 );
        set( 12, 10, (byte) 4 );
        set( 12, 21, (byte) 4 );
        set( 12, 43, (byte) 4 );
        set( 12, 13, (byte) 4 );
        set( 12, 9, (byte) 4 );
        set( 12, 18, (byte) 2 );
        set( 12, 23, (byte) 4 );
        set( 12, 24, (byte) 4 );
        set( 12, 27, (byte) 4 );
        set( 12, 28, (byte) 4 );
        set( 12, 12, (byte) 4 );
        set( 12, 8, (byte) 4 );
        set( 12, 22, (byte) 4 );
    }
}
