/*
 * Lexical token with a numeric type code, optional text and an optional symbol-table entry. The
 * constants divide type codes into reserved negative categories, literal and identifier codes 0 to
 * 5, punctuation 6 to 22 and compound operators 23 upward. The predicate methods classify a token
 * purely by numeric range. Comparison and the check methods look at type alone, never at value.
 */
package org.sr.djcc.engine.language;

import org.sr.djcc.engine.symtab.Symbol;

public class Token {

	/**
	 * Codes up to COLONCOLON are fixed here; isKeyword treats any type above 41 as a keyword.
	 */
	public int type;
	public String value;
	/**
	 * Not copied by clone.
	 */
	public Symbol sym;

	// reserved token types
	public static final int UNKNOWN = -2;
	public static final int ERROR = -1;
	public static final int EMPTY = 0;
	public static final int IDENTIFIER = 1;
	public static final int NUMERICAL = 2;
	public static final int HEXNUMERICAL = 3;
	public static final int STRINGLITERAL = 4;
	public static final int CHARLITERAL = 5;
	public static final int KEYWORD = -4;
	public static final int OPERATOR = -5;
	public static final int SSCOMMENT = -6;
	public static final int STCOMMENT = -7;
	public static final int COMMENTBEG = -8;
	// special characters
	public static final int BRACELEFT = 6;
	public static final int BRACERIGHT = 7;
	public static final int SEMICOLON = 8;
	public static final int DOT = 9;
	public static final int TIMES = 10;
	public static final int PARLEFT = 11;
	public static final int PARRIGHT = 12;
	public static final int EQUAL = 13;
	public static final int PLUS = 14;
	public static final int MINUS = 15;
	public static final int LESS = 16;
	public static final int MORE = 17;
	public static final int BRACKETLEFT = 18;
	public static final int BRACKETRIGHT = 19;
	public static final int BACKSLASH = 20;
	public static final int SLASH = 21;
	public static final int COMMA = 22;
	// special operators
	public static final int EQUALEQUAL = 23;
	public static final int NOTEQUAL = 24;
	public static final int LESSEQUAL = 25;
	public static final int MOREEQUAL = 26;
	public static final int ANDAND = 27;
	public static final int OROR = 28;
	public static final int NOT = 29;
	public static final int AND = 30;
	public static final int OR = 31;
	public static final int PLUSPLUS = 32;
	public static final int MINUSMINUS = 33;
	public static final int HASHMARK = 34;
	public static final int COLON = 35;
	public static final int TIMESEQUAL = 36;
	public static final int LESSLESS = 37;
	public static final int MOREMORE = 38;
	public static final int XOR = 39;
	public static final int PLUSEQUAL = 40;
	public static final int COLONCOLON = 41;
	public static final int AT = 42;
	public static final int PERCENT = 43;

	public Token() {
	}

	public Token(final int type) {
		this.type = type;
	}

	public Token(final int type, final String value) {
		this.type = type;
		this.value = value;
	}

	public Token(int type, Symbol sym) {
		this.type = type;
		this.sym = sym;
	}

	public void setValue(final String val) {
		value = val;
	}

	@Override
	public Object clone() {
		// Copies only type and value; sym is dropped and the superclass clone is not used.
		return new Token(type, value);
	}

	public boolean checkKeyword(final int kw) {
		if (this.type == kw) {
			return true;
		}
		return false;
	}

	public boolean checkOperator(final int op) {
		if (this.type == op) {
			return true;
		}
		return false;
	}

	public boolean isOperator() {
		// Covers codes 6 to 41, that is punctuation and compound operators up to COLONCOLON, but
		// not the negative OPERATOR category.
		return (this.type >= BRACELEFT) && (this.type <= COLONCOLON);
	}

	public boolean isKeyword() {
		// True for every code above 41, AT and PERCENT included; the negative KEYWORD category
		// does not qualify.
		return this.type > COLONCOLON;
	}

	public boolean isIdentifier() {
		return this.type == IDENTIFIER;
	}

	public boolean isConstant() {
		// True only for codes 2, 3 and 4: numeric, hexadecimal numeric and string literals.
		return (this.type > IDENTIFIER) && (this.type < CHARLITERAL);
	}

	public boolean isEmpty() {
		return this.type == EMPTY;
	}

	/**
	 * Orders by type code only, so tokens with equal type but different values compare as 0.
	 */
	public int compareTo(final Token t) {
		int type2 = t.type;
		if (this.type < type2) {
			return -1;
		} else if (this.type > type2) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public String toString() {
		// Null for tokens built with only a type or with a symbol.
		return value;
	}
}
