/*
 * Parses one expression by operator precedence, using a stack of tokens that starts with an EMPTY
 * marker. Each step looks up the stack's topmost terminal and the lookahead from
 * idlParser.follow() in the ShiftTable. BEG and MID push the lookahead and hand operands to
 * IDLParser methods, which add to primaries. END pops a handle into rside, records the matching
 * rule's getSDRule in deriv and pushes the rule's left side. ACCEPT joins deriv and primaries into
 * the returned Sentence.
 */
package org.sr.idlc.compiler.parser;

import java.util.Vector;

import org.sr.djcc.engine.parser.ParserException;
import org.sr.idlc.compiler.language.Rule;
import org.sr.idlc.compiler.language.Sentence;
import org.sr.idlc.compiler.language.Token;
import org.sr.idlc.compiler.language.Tokens;
import org.sr.idlc.compiler.symtab.Symbol;
import org.sr.idlc.compiler.symtab.SymbolTree;

public class IDLPrecedenceParser
{
    /**
     * Shared SymbolTree singleton, used only to tell a cast such as "(int)x" or "(Foo)x" from a
     * parenthesised expression.
     */
    private SymbolTree symbolTree;

    private IDLParser idlParser;

    /**
     * Built and initialized once per parser, then read on every step of Expression.
     */
    private ShiftTable shiftTable;

    public IDLPrecedenceParser( IDLParser parser )
    {
        symbolTree = SymbolTree.getInstance();
        this.idlParser = parser;
        shiftTable = new ShiftTable();
        shiftTable.initialize();
    }

    public Sentence Expression() throws Exception
    {
        Sentence sent = new Sentence();
        byte res;
        Token term;
        Tokens tstack = new Tokens();
        // The EMPTY token sits below everything pushed, so topTerminal has a token to return
        // before the first shift.
        tstack.pushBack( new Token( Token.EMPTY ) );
        // Holds the handle popped during one reduction; it is cleared after each rule is found.
        Tokens rside = new Tokens();
        // Semantic rules in the order reductions happen, innermost first; primaries gets the
        // operand sentences built by IDLParser.
        Vector<Rule> deriv = new Vector<Rule>();
        Vector<Sentence> primaries = new Vector<Sentence>();
        while ( true )
        {
            term = tstack.topTerminal();
            Token follow = idlParser.follow();
            try
            {
                // A lookup that throws is reported as a plain Exception naming both token types.
                res = shiftTable.get( term, follow );
            }
            catch ( Exception e )
            {
                res = ShiftTable.ERROR;
                throw new Exception( "no rule for ("
                        + String.valueOf( term.type ) + ","
                        + String.valueOf( follow.type )
                        + ") in expression ShiftTable" );
            }
            switch ( res )
            {
            case ShiftTable.ERROR:
                throw new ParserException( "unexpected '" + follow.value
                        + "' in <Expression> after '" + term.value + "'" );
            case ShiftTable.ACCEPT:
                sent.append( deriv, primaries );
                return sent;
            case ShiftTable.BEG:
            case ShiftTable.MID:
                // The lookahead is pushed on BEG and MID alike; the inner switch only chooses how
                // its operand text is parsed.
                tstack.pushBack( follow );
                switch ( follow.type )
                {
                case Token.NUMERICAL:
                case Token.HEXNUMERICAL:
                case Token.STRINGLITERAL:
                case Token.CHARLITERAL:
                // 70 to 73 are the scanner's codes for this, null, true and false, parsed as
                // constants like the literals above.
                case 70:
                case 71:
                case 72:
                case 73:
                    idlParser.Constant( primaries );
                    continue;
                // 57 is the scanner's code for new.
                case 57:
                    idlParser.Primary( primaries );
                    continue;
                case Token.BRACKETLEFT:
                    idlParser.BrackExpression( primaries );
                    continue;
                // These are the scanner's codes for int, void, byte, char, long, boolean, float
                // and double.
                case 59:
                case 60:
                case 61:
                case 62:
                case 63:
                case 74:
                case 82:
                case 109:
                    // a basic type after '(' starts a cast
                    if ( term.checkOperator( Token.PARLEFT ) )
                    {
                        Symbol type = symbolTree.findType( follow.value );
                        // For "(int)x" the stack ends in '(' then "int", and follow(2) must be
                        // ')'. Both tokens are popped and one token of type 149 is pushed, which
                        // ShiftTable ranks at level 14, before ConvertExpression parses the cast.
                        if ( type != null && idlParser.follow( 2 ).checkOperator( Token.PARRIGHT ) )
                        {
                            tstack.popBack();
                            tstack.popBack();
                            tstack.pushBack( new Token( 149 ) );
                            idlParser.ConvertExpression( primaries, type );
                            continue;
                        }
                        else
                        {
                            idlParser.syntaxError( "basic type expected" );
                            continue;
                        }
                    }
                // An identifier after '(' counts as a cast only if findClass knows it and ')'
                // comes next. Otherwise it is parsed as a Primary, just like an identifier
                // anywhere else.
                case Token.IDENTIFIER:
                    if ( term.checkOperator( Token.PARLEFT ) )
                    {
                        Symbol type = symbolTree.findClass( follow.value );
                        if ( type != null && idlParser.follow( 2 ).checkOperator( Token.PARRIGHT ) )
                        {
                            tstack.popBack();
                            tstack.popBack();
                            tstack.pushBack( new Token( 149 ) );
                            idlParser.ConvertExpression( primaries, type );
                            continue;
                        }
                        else
                        {
                           idlParser.Primary( primaries );
                           continue;                           
                        }
                    }
                    idlParser.Primary( primaries );
                    continue;
                // Operators and all other tokens carry no operand to parse, so the input is only
                // advanced.
                default:
                    idlParser.shiftTokens();
                }
                continue;
            case ShiftTable.END:
                // Reduction: term is the topmost terminal. The loop keeps popping while the
                // terminal below the last popped one does not relate to it by BEG. The handle
                // therefore ends at the terminal that opened it.
                term = tstack.topTerminal( rside );
                rside.push( tstack.popTerminal() );
                while ( ( res = shiftTable.get(
                        tstack.topTerminal( rside ), term ) ) != ShiftTable.BEG )
                {
                    if ( res == ShiftTable.ERROR )
                        throw new Exception( "operator predence parser error" );
                    rside.push( term = tstack.popTerminal() );
                }
                // If no grammar rule has exactly this right side, a ParserException lists the
                // popped tokens.
                Rule rule = (Rule) idlParser.getRule( rside );
                if ( rule == null )
                    throw new ParserException( "unrecognizeable rule: "
                            + rside.toString() );
                deriv.add( (Rule) rule.getSDRule() );
                // The left-side token replaces the handle, so later topTerminal calls read past
                // it.
                tstack.pushBack( rule.getLeftSide() );
                // Without this clear the next handle would carry tokens over from this one.
                rside.clear();
                continue;
            }
        }
    }
}
