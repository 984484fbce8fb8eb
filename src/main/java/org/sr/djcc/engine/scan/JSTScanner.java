/*
 * Turns a Source, read one character at a time through a SourceReader, into tokens of type T.
 * nextToken resets the single working token tok and calls parseToken. parseToken skips blanks,
 * comments and characters the table does not classify, then hands the first significant character
 * to the parser for operators, literals or identifiers. Those parsers collect text in buffer and
 * fill tok through setToken. Identifiers and operators are then looked up in the keyword and
 * operator maps, which a subclass fills through the add and set methods and clone can share with
 * another scanner. setSource must be called before scanning, and the line helpers forward to the
 * reader for diagnostics.
 */
package org.sr.djcc.engine.scan;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.sr.djcc.engine.language.Token;
import org.sr.djcc.engine.source.Source;
import org.sr.djcc.engine.source.SourceReader;

public abstract class JSTScanner<T extends Token> 
  extends Scanner<T>
{
  protected Source source;
  /**
   * Set by setSource; every parse method reads from it and pushes back into it, so scanning before
   * setSource fails on a null reader.
   */
  protected SourceReader sourceReader;

  /**
   * Decides what the parse methods do with any character that no explicit case matches; after
   * clone it is the same object in both scanners.
   */
  protected TypeTable chtypes = new TypeTable();
  /**
   * Maps a spelling to the token registered for it; nextToken returns these instances themselves,
   * not clones.
   */
  private Map<String, T> keywords = new HashMap<String, T>();
  private Map<String, T> operators = new HashMap<String, T>();
  /**
   * The working token that every parse method fills; it starts null and is protected, so it must
   * be assigned before nextToken, and each call overwrites its fields.
   */
  protected T tok = null;
  /**
   * Holds the text of the token being scanned; parseToken replaces it for each token, and
   * parseComment replaces it for each comment.
   */
  protected StringBuffer buffer;
    
  /**
   * Compared with what sourceReader.read returns: end of input, newline, tab and space; carriage
   * return is matched in the switches as the bare value 13.
   */
  public static final int TT_EOF        = -1;
  public static final int TT_EOLN       = 10; 
  public static final int TT_TAB        = 9; 
  public static final int TT_SPACE      = 32;
  
  /**
   * Shares the character table, keywords and operators with the given scanner.
   */
  public void clone(JSTScanner<T> scanner) {
    // The target gets these same objects, not copies, so keywords or operators added to either
    // scanner afterwards show up in both; source, reader and tok stay separate.
    scanner.chtypes = chtypes;
    scanner.keywords = keywords;
    scanner.operators = operators;
  }

  public abstract void initialize();

  public T nextToken() {

    // On a false result, whatever type parseToken left behind, such as ERROR from an unterminated
    // string, is replaced by EMPTY, so end of input, a read error and a failed literal all look
    // the same to callers.
    if (!parseToken(tok)) {
      tok.type = Token.EMPTY;
      return tok;
    }

    T t = null;

    // A registered keyword is returned as the shared map token instead of a new IDENTIFIER.
    if (tok.type == Token.IDENTIFIER) {
      t = keywords.get(tok.value);
      if (t != null) 
        return t;
    }

    else if (tok.type == Token.OPERATOR) {
      // An operator spelling that is not in the map falls through and comes back as a generic
      // OPERATOR token whose value is the spelling.
      t = operators.get(tok.value);
      if (t != null) 
        return t;
    }

    // Other tokens are returned as a clone rather than tok itself, because the next call resets
    // and refills tok.
    return (T)tok.clone(); 
  }

  private boolean parseToken(T tok) {

    buffer = new StringBuffer();
        
    // The loop below acts only while the type is UNKNOWN, so every branch either returns or leaves
    // the type UNKNOWN.
    tok.type = Token.UNKNOWN;
    tok.value = "";

    try {
      for (;;) {
        int ch = sourceReader.read();
            
        switch (tok.type) {
          case Token.UNKNOWN:
            switch (ch) {
              case TT_EOF:
                return parseEmpty();
              case '/':
                // parseComment returns true after it skips a comment, so scanning goes on; false
                // means a lone '/' that it has already turned into a SLASH token.
                if (!parseComment()) {
                  return true;
                }
                break;
              // For these characters tok stays UNKNOWN, so parseOperator first classifies the
              // character and then looks at the one after it.
              case '=': case '>': case '<': case '+': case '-': case '!': case '&': case '|': case ':': case '*':
                return parseOperator();
              case '"':
                return parseStringLiteral();
              case '\'':
                return parseCharacterLiteral();
              case TT_EOLN: case TT_TAB: case TT_SPACE: 
              case 13:
                break;
              default:
                // A character the table classes UNKNOWN or SEPARATOR reaches the continue and is
                // skipped.
                switch (chtypes.getType((char)ch)) {
                  case TypeTable.ALPHA:
                    return parseIdentifier();
                  case TypeTable.NUM:
                    return parseNumericalLiteral();
                  case TypeTable.OPERATOR:
                    // Setting OPERATOR sends parseOperator down its one-character path.
                    tok.type = Token.OPERATOR;
                    return parseOperator();
                }
                continue;
            }
            break;
        }
      }
    }
    catch (IOException ex) {
      // A read failure is reported with the source name, and nextToken then turns the false result
      // into EMPTY.
      org.sr.djcc.engine.compiler.Compiler.out.println(" error: unable to read source file '"+source.getName()+"'");
      return false;
    }
  }

  protected boolean parseEmpty() { 
    tok.type = Token.EMPTY;
    return false; 
  }

  /**
   * Called after the opening quote; it collects characters up to the closing quote, which is not
   * kept, so "ab" gives the value ab. A backslash is stored like any other character, and a
   * newline or end of input before the closing quote gives ERROR and false.
   */
  protected boolean parseStringLiteral() throws IOException {
    for (;;) {
      int ch = sourceReader.read();
      switch (ch) {
        case TT_EOF: case TT_EOLN: 
          tok.type = Token.ERROR;
          return false;
        case '"':
          setToken(Token.STRINGLITERAL, buffer.toString());
          return true;
        default:
          buffer.append((char)ch);
          break;
      }
    }
  }

  /**
   * Works like parseStringLiteral with a single-quote delimiter; any number of characters is
   * accepted.
   */
  protected boolean parseCharacterLiteral() throws IOException {
    for (;;) {
      int ch = sourceReader.read();
      switch (ch) {
        case TT_EOF: case TT_EOLN: 
          tok.type = Token.ERROR;
          return false;
        case '\'':
          setToken(Token.CHARLITERAL, buffer.toString());
          return true;
        default:
          buffer.append((char)ch);
          break;
      }
    }
  }

  /**
   * Skips a block or line comment; a lone '/' becomes a symbol token.
   */
  protected boolean parseComment() throws IOException {
    // Both comment forms set the type back to UNKNOWN before returning, so parseToken keeps
    // looping.
    tok.type = Token.COMMENTBEG;
    int ch = sourceReader.read();
    switch (ch) {
      case '*':
        buffer = new StringBuffer();
        sourceReader.startComment();
        boolean commentrun = true;
        boolean commentend = false;
        while (commentrun) {
          ch = sourceReader.read();
          switch (ch) {
            case TT_EOF:
              commentrun = false;
              break;
            case '*':
              commentend = true;
              break;
            // With no break here, every '/' also clears commentend; when it closes the comment the
            // loop stops anyway.
            case '/':
              if (commentend)
                commentrun = false;
            default:
              commentend = false;
          }
        }
        sourceReader.endComment();
        tok.type = Token.UNKNOWN;
        return true;
        
      case '/':
        buffer = new StringBuffer();
        sourceReader.startComment();
        // The newline is consumed along with the comment; end of input also stops the loop.
        do {
          ch = sourceReader.read();
        } while (ch != TT_EOLN && ch != TT_EOF);
        sourceReader.endComment();
        tok.type = Token.UNKNOWN;
        return true;
        
    }
    // Not a comment: the character after '/' is pushed back to be scanned next, and tok becomes
    // SLASH with the still-empty buffer as its value.
    sourceReader.pushBack();
    setToken(Token.SLASH, buffer.toString());
    return false;
  }
  
  protected boolean parseOperator() throws IOException {
    // The caller has already read the operator character; pushing it back lets the first pass
    // below read it again.
    sourceReader.pushBack();
    
    for (;;) {
      int ch = sourceReader.read();
      switch (tok.type) {
        // Reached only from parseToken's table path: the first read returns that operator
        // character itself, which is appended, so table-classed operator characters always form
        // one-character operators.
        case Token.OPERATOR:
          switch (ch) {
            case TT_EOF: case TT_EOLN:
              sourceReader.pushBack();
              buffer.append((char)ch);
              buffer.append((char)sourceReader.read());
              buffer.append((char)sourceReader.read());
              buffer.append((char)sourceReader.read());
              buffer.append((char)sourceReader.read());
              buffer.append((char)sourceReader.read());
              buffer.append((char)sourceReader.read());
              buffer.append((char)sourceReader.read());
              setToken(buffer.toString());
              return true;
            case TT_TAB: case 13: case TT_SPACE:
              buffer.append((char)ch);
              setToken(buffer.toString());
              return true;
            default:
              switch (chtypes.getType((char)ch)) {
                case TypeTable.ALPHA: case TypeTable.NUM:
                  sourceReader.pushBack();
                  setToken(buffer.toString());
                  return true;
                case TypeTable.OPERATOR:
                  buffer.append((char)ch);
                  setToken(buffer.toString());
                  return true;
              }
              break;
          }
          break;
        // First pass for the explicit operator characters: it records which one was seen, and the
        // next pass reads the following character to choose a one- or two-character spelling.
        case Token.UNKNOWN:
          switch (ch) {
            case '*':
              tok.type = Token.TIMES;
              break;
            case '-':
              tok.type = Token.MINUS;
              break;
            case '+':
              tok.type = Token.PLUS;
              break;
            case '=':
              tok.type = Token.EQUAL;
              break;
            case '!':
              tok.type = Token.NOT;
              break;
            case '&':
              tok.type = Token.AND;
              break;
            case '|':
              tok.type = Token.OR;
              break;
            case '<':
              tok.type = Token.LESS;
              break;
            case '>':
              tok.type = Token.MORE;
              break;
            case ':':
              tok.type = Token.COLON;
              break;
          }
          break;
        // The cases below share one pattern: a matching second character is consumed into the
        // two-character value, a blank or end of input is consumed and the one-character value
        // kept, and any other character is pushed back. For "a<b" the 'b' is pushed back and the
        // value is "<"; for "a<=b" it is "<=". Type OPERATOR then lets nextToken look the spelling
        // up in the map.
        case Token.LESS:
          switch (ch) {
            case '<':
              tok.value = "<<";
              break;
            case '=':
              tok.value = "<=";
              break;
            case TT_TAB: case TT_EOLN: case 13: case TT_SPACE: case TT_EOF:
              tok.value = "<";
              break;
            default:
              sourceReader.pushBack();
              tok.value = "<";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.MORE:
          switch (ch) {
            case '>':
              tok.value = ">>";
              break;
            case '=':
              tok.value = ">=";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = ">";
              break;
            default:
              sourceReader.pushBack();
              tok.value = ">";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.COLON:
          switch (ch) {
            case ':':
              tok.value = "::";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = ":";
              break;
            default:
              sourceReader.pushBack();
              tok.value = ":";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.OR:
          switch (ch) {
            case '|':
              tok.value = "||";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = "|";
              break;
            default:
              sourceReader.pushBack();
              tok.value = "|";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.NOT:
          switch (ch) {
            case '=':
              tok.value = "!=";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = "!";
              break;
            default:
              sourceReader.pushBack();
              tok.value = "!";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.TIMES:
          switch (ch) {
            case '=':
              tok.value = "*=";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = "*";
              break;
            default:
              sourceReader.pushBack();
              tok.value = "*";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.MINUS:
          switch (ch) {
            case '-':
              tok.value = "--";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = "-";
              break;
            default:
              switch (chtypes.getType((char)ch)) {
                // A '-' directly followed by a digit begins a negative number literal, as in
                // "x = -1", unless it directly follows a name or a number, as in "a-1" or "3-2",
                // where it is the operator.
                case TypeTable.NUM:
                  int before = sourceReader.getLinePosition() > 2
                    ? chtypes.getType((char)sourceReader.getLastCharacter(2)) : TypeTable.UNKNOWN;
                  // When the test passes, the sign goes into the buffer; parseNumericalLiteral
                  // pushes back the digit just read and reads it again, so "-12" gives the value
                  // "-12".
                  if (before != TypeTable.ALPHA && before != TypeTable.NUM) {
                    buffer.append("-");
                    return parseNumericalLiteral();
                  }
                // Reached by fall-through when the digit follows a name or a number, or for any
                // other character: that character is pushed back and a plain "-" is returned.
                default:
                  sourceReader.pushBack();
                  tok.value = "-";
                  tok.type = Token.OPERATOR;
                  return true;
              }
          }
          // Reached for "--" and for a '-' followed by a blank, end of input or newline.
          tok.type = Token.OPERATOR;
          return true;
        case Token.PLUS:
          switch (ch) {
            case '+':
              tok.value = "++";
              break;
            case '=':
              tok.value = "+=";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = "+";
              break;
            default:
              sourceReader.pushBack();
              tok.value = "+";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.EQUAL:
          switch (ch) {
            case '=':
              tok.value = "==";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              setToken("=");
              break;
            default:
              sourceReader.pushBack();
              tok.value = "=";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
        case Token.AND:
          switch (ch) {
            case '&':
              tok.value = "&&";
              break;
            case TT_TAB: case TT_EOLN:  case 13: case TT_SPACE: case TT_EOF:
              tok.value = "&";
              break;
            default:
              sourceReader.pushBack();
              tok.value = "&";
              break;
          }
          tok.type = Token.OPERATOR;
          return true;
      }
    }
  }

  /**
   * Discards the rest of the current line, newline included, or everything up to end of input.
   */
  public void parseLine() throws IOException {
    int ch = 0;
    do {
      ch = sourceReader.read();
    } while ((ch != TT_EOLN) && (ch != TT_EOF));
  }

  /**
   * Called with the first digit already read, or with "-" already buffered by parseOperator; the
   * pushBack makes the loop read that digit first.
   */
  protected boolean parseNumericalLiteral() throws IOException { 
    sourceReader.pushBack();
    tok.type = Token.NUMERICAL;
        
    for (;;) {
      int ch = sourceReader.read();
      switch (ch) {
        // An 'x' is accepted only right after a lone 0, as in "0x1f"; anywhere else it ends the
        // token with false, which nextToken reports as EMPTY.
        case 'x':
          if ((buffer.length() == 1) && (buffer.charAt(0) == '0')) {
            tok.type = Token.HEXNUMERICAL;
            buffer.append('x');
          } 
          else {
            return false;
          }
          break;
        case '.':
          buffer.append('.');
          break;
        // A minus belongs to the literal only as the sign of a decimal exponent, as in "1e-5".
        // Anywhere else it is the operator that follows the literal, as in "3-2".
        case '-':
          // For "1e-5" the last buffered character is 'e', so the minus is kept; in "0x1e-5"
          // isHexadecimal ends the literal at "0x1e".
          if (isHexadecimal() || Character.toLowerCase(buffer.charAt(buffer.length() - 1)) != 'e') {
            sourceReader.pushBack();
            setToken(buffer.toString());
            return true;
          }
          buffer.append('-');
          break;
        // In a hexadecimal literal 'f' is a digit. Elsewhere a trailing 'f' ends the literal and
        // is kept in the value, as in "1.5f".
        case 'f':
          buffer.append('f');
          if (isHexadecimal())
            break;
          setToken(buffer.toString());
          return true;
        // A line end or end of input is pushed back for the next read, while tab, space and
        // carriage return are consumed with the literal.
        case TT_EOF: case TT_EOLN:          
          sourceReader.pushBack();
        case TT_TAB: case 13: case TT_SPACE:
          setToken(buffer.toString());
          return true;
        default:
          switch (chtypes.getType((char)ch)) {
            // Any table letter other than the 'x' and 'f' handled above is appended and sets
            // HEXNUMERICAL, whether or not the literal began with 0x.
            case TypeTable.ALPHA:
              tok.type = Token.HEXNUMERICAL;
              buffer.append((char)ch);
              break;
            case TypeTable.NUM:
              buffer.append((char)ch);
              break;
            // A table operator character ends the literal and is pushed back so that it starts the
            // next token.
            case TypeTable.OPERATOR:
              sourceReader.pushBack();
              setToken(buffer.toString());
              return true;
          }
          break;
      }
    }
  }

  /**
   * True while the literal being scanned began with "0x".
   */
  private boolean isHexadecimal() {
    return buffer.length() > 1 && buffer.charAt(1) == 'x';
  }

  /**
   * Called with the first, ALPHA, character already read; after the pushBack the loop reads it
   * again and then keeps table letters and digits, so "a1b" is one identifier. It ends the same
   * way as a number: a line end is pushed back, blanks are consumed, and operator characters are
   * pushed back.
   */
  protected boolean parseIdentifier() throws IOException { 
    sourceReader.pushBack();
    tok.type = Token.IDENTIFIER;
    for (;;) {
      int ch = sourceReader.read();
      switch (ch) {
        case TT_EOF: case TT_EOLN:
          sourceReader.pushBack();
        case TT_TAB: case 13: case TT_SPACE:
          setToken(buffer.toString());
          return true;
        default:
          switch (chtypes.getType((char)ch)) {
            case TypeTable.ALPHA: case TypeTable.NUM:
              buffer.append((char)ch);
              break;
            case TypeTable.OPERATOR:
              sourceReader.pushBack();
              setToken(buffer.toString());
              return true;
          }
          break;
      }
    }
  }
    
  /**
   * Reverse lookup from type to spelling; it returns null if no operator has that type. If several
   * spellings share a type, HashMap iteration order decides which one is returned.
   */
  public String findOperator(int op) {
    Iterator iter = operators.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Token token = operators.get(key);
      if (token.type == op)
        return token.value;
    }
    return null;
  }

  /**
   * Same reverse lookup, over the keywords.
   */
  public String findKeyword(int kw) {
    Iterator iter = keywords.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Token token = keywords.get(key);
      if (token.type == kw)
        return token.value;
    }
    return null;
  }

  protected void setToken(int type, String value) {
    setToken(type);
    setToken(value);
  }
  
  private void setToken(int type) {
    tok.type = type;
  }

  private void setToken(String value) {
    tok.value = value;
    // Prints a marker to the compiler output when an OPERATOR token gets an empty value; the value
    // is stored either way.
    if ((tok.type == Token.OPERATOR) && (value.length() == 0))
      org.sr.djcc.engine.compiler.Compiler.out.println("WTBF");
  }

  public void addOperator(String name, T token) {
    // A repeated spelling replaces the earlier token; after clone both scanners see the change.
    operators.put(name, token);
  }
  
  public void addKeyword(String name, T token) {
    keywords.put(name, token);
  }

  public void setCharacterType(char ch, int type) {
    chtypes.setType(ch, type);
  }

  /**
   * Both ends are inclusive, so setCharactersType('a', 'z', ALPHA) covers all 26 lowercase
   * letters.
   */
  public void setCharactersType(char first, char last, int type) {
    chtypes.setRange(first, last, type);
  }

  public void setCharactersType(char chs[], int type) {
    chtypes.setArray(chs, type);
  }

  public String getSourceName() {
    return source.getName();
  }

  public void restartLine() {
    sourceReader.restartLine();
  }
    
  public int getLineNumber() {
    return sourceReader.getLineNumber();
  }

  public int getLinePosition() {
    return sourceReader.getLinePosition();
  }

  public String getLine() throws IOException {
    return sourceReader.getLine();
  }
  
  public String getLineForComment() throws IOException {
    return getLineForComment(sourceReader.getLineNumber());
  }
    
  /**
   * Reads the line of that number, the current one or one read before, for a diagnostic such as
   * "name(12):  text", then rewinds the reader to the start of the current line.
   */
  public String getLineForComment(int linenumber) throws IOException {
    String line = sourceReader.getLastLine(sourceReader.getLineNumber() - linenumber);
    String comment = source.getName()+"("+linenumber+"):  "+line;
    restartLine();
    return comment;
  }

  public Source getSource() {
    return source;
  }

  public SourceReader getSourceReader() {
    return sourceReader;
  }

  public void setSource(Source src)
    throws Exception
  {
    // Each call builds a new reader over the new source; tok, the maps and the table are kept.
    source = src;
    sourceReader = new SourceReader(source);
  }

  /**
   * Maps characters to their lexical class.
   */
  protected class TypeTable {
    /**
     * Indexed by char; a character above 255 is UNKNOWN.
     */
    private byte types[] = new byte[256];

    /**
     * Codes stored in types; SEPARATOR has no case in the scanning methods, so a character of that
     * class is handled like an UNKNOWN one.
     */
    public static final int UNKNOWN = 0;
    public static final int ALPHA = 1;
    public static final int NUM = 2;
    public static final int SEPARATOR = 3;
    public static final int OPERATOR = 4;
    
    public TypeTable() { 
      for (int i = 0; i < 255; i++)
        types[i] = UNKNOWN;
    }
    
    public void setType(char ch, int type) { 
      // A char above 255 is outside the array, so setType throws ArrayIndexOutOfBoundsException.
      types[ch] = (byte)type;
    }

    public void setRange(char first, char last, int type) {
      for (char i = first; i <= last; i++)
        setType(i, type);
    }

    public void setArray(char chs[], int type) {
      for (char i = 0; i < chs.length; i++)
        setType(chs[i], type);
    }

    public int getType(char ch) {
      // The bounds check also covers EOF, since -1 cast to char becomes 0xFFFF and so reads as
      // UNKNOWN.
      return ch < types.length ? types[ch] : UNKNOWN;
    }
  }
}
