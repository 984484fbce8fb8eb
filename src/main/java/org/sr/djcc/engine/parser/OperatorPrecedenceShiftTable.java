package org.sr.djcc.engine.parser;

import java.util.Vector;

import org.sr.djcc.engine.language.Token;

/**
 * Class to represent, for a given language, a table generating shift commands
 * for a parser that uses operator precedence grammar.
 */
public abstract class OperatorPrecedenceShiftTable {

	/**
	 * Operator precedence table.
	 */
	private byte[][] table;

	/**
	 * List of all precedence levels.
	 */
	private Vector<PrecedenceLevel> precedenceLevels;

	/**
	 * List of all keyword tokens, considered as part of the grammar.
	 */
	private Vector<Integer> keywords = new Vector<Integer>();

	/**
	 * List of all ending operator tokens (right or left parentheses, commas,
	 * semicolons, etc).
	 */
	private Vector<Integer> endingOperators = new Vector<Integer>();

	// OPERATOR PRECEDENCE ACTIONS
	public static final byte ERROR = 0;
	/**
	 * Table cell actions. ERROR is 0, so a cell never written by generateTable() reads as an
	 * error.
	 */
	public static final byte ACCEPT = 1;
	public static final byte BEG = 2;
	public static final byte MID = 3;
	public static final byte END = 4;

	/**
	 * Precedence levels have 1 to n properties, each representing an operator
	 * and its precedence relation to other operators.
	 */
	class PrecedenceLevel {
		/**
		 * List of operators included in this precedence level.
		 */
		private Vector<Integer> operators = new Vector<Integer>();

		/**
		 * Has left associativity?
		 */
		private boolean leftAssociativity = true;

		/**
		 * Add an operator into this precedence level.
		 * 
		 * @param operator
		 *            Operator to add.
		 */
		public void addOperator(int operator) {
			operators.add(new Integer(operator));
		}

		/**
		 * Add operators into this precedence level.
		 * 
		 * @param operators
		 *            Operators to add.
		 */
		public void addOperators(int[] operators) {
			for (int i = 0; i < operators.length; i++)
				this.operators.add(new Integer(operators[i]));
		}

		/**
		 * Getter method to retrieve all operators for this precedence level.
		 * 
		 * @return List of operators.
		 */
		public final Vector<Integer> getOperators() {
			return operators;
		}

		/**
		 * Does this level have left associativity?
		 * 
		 * @return True if yes, false otherwise.
		 */
		public boolean hasLeftAssociativity() {
			return leftAssociativity;
		}

		/**
		 * Enables right associativity for this level.
		 */
		public void setRightAssociativity() {
			this.leftAssociativity = false;
		}

	}

	/**
	 * Constructor with parameters.
	 * 
	 * @param precedencelevelcount
	 *            Precendence level count.
	 * @param terminalcount
	 *            Terminal count.
	 */
	public OperatorPrecedenceShiftTable(int precedencelevelcount,
			int terminalcount) {
		// One level more than requested is allocated, so levels 0..precedencelevelcount are all
		// valid indexes.
		precedenceLevels = new Vector<PrecedenceLevel>(
				++precedencelevelcount);
		for (int i = 0; i < precedencelevelcount; i++)
			precedenceLevels.add(new PrecedenceLevel());
		// Square table indexed by token type on both axes; every operator, keyword and ending
		// operator must be below terminalcount, or set() throws ArrayIndexOutOfBoundsException.
		table = new byte[terminalcount][terminalcount];
	}

	/**
	 * Abstract method representing the initialization of this operator
	 * precedence shift table. Every operator has to be added through the
	 * <b><i>addOperator</i></b> methods in here.
	 */
	public abstract void initialize();

	/**
	 * Fills the shift table from the registered operators, keywords and
	 * ending operators.
	 */
	public void generateTable() {
		// Generate table
		generateEmpty();
		// Call only after initialize() has registered everything; later registrations are not
		// reflected. Row 0 is the empty-stack row, so a token type of 0 shares it.
		for (int level = 0; level < precedenceLevels.size(); level++) {
			Vector<Integer> operators = precedenceLevels.get(
					level).getOperators();
			for (int i = 0; i < operators.size(); i++) {
				int operator = operators.get(i)
						.intValue();
				generateOperator(operator, level);
			}
		}

		// Generate keywords
		for (int i = 0; i < keywords.size(); i++) {
			int keyword = keywords.get(i).intValue();
			// Keyword rows run after operator rows, so a value registered as both ends up with
			// keyword behaviour in its own row.
			generateKeyword(keyword);
		}
	}

	/**
	 * Generation of missing cells when the first element is NUL.
	 */
	private void generateEmpty() {
		// For keywords
		for (int i = 0; i < keywords.size(); i++) {
			int keyword = keywords.get(i).intValue();
			set(0, keyword, BEG);
		}

		// For normal operators
		for (int level = 0; level < precedenceLevels.size(); level++) {
			Vector<Integer> operators = precedenceLevels.get(
					level).getOperators();
			for (int i = 0; i < operators.size(); i++) {
				int operator = operators.get(i)
						.intValue();
				set(0, operator, BEG);
			}
		}

		// All ending tokens accept current sequence of tokens.
		for (int i = 0; i < endingOperators.size(); i++) {
			int operator = endingOperators.get(i).intValue();
			set(0, operator, ACCEPT);
		}
	}

	/**
	 * Generation of missing cells when the first element is an operator.
	 * 
	 * @param operator
	 *            Operator that must be placed first.
	 * @param level
	 *            Precedence level of given operator.
	 */
	private void generateOperator(int operator, int level) {
		// Keywords push.
		for (int i = 0; i < keywords.size(); i++) {
			int keyword = keywords.get(i).intValue();
			set(operator, keyword, BEG);
		}

		// When any operator follows, if the level is at least equal, then
		// the first operator is cancelled
		for (int level2 = 0; level2 < precedenceLevels.size(); level2++) {
			Vector<Integer> operators = precedenceLevels.get(
					level2).getOperators();
			for (int i = 0; i < operators.size(); i++) {
				int operator2 = operators.get(i)
						.intValue();
				// END (reduce the first operator) when its level index is at least the next one's,
				// except for equal levels with right associativity, which push. For example with a
				// + b + c at one left-associative level the first + reduces; with right
				// associativity it shifts.
				if (level >= level2
						&& !(level == level2 && !hasLeftAssociativity(level))) {
					set(operator, operator2, END);
				} else {
					set(operator, operator2, BEG); // Push when the sign
													// level is superior
													// to the present
													// operator sign
				}
			}
		}

		// Same applies for any ending operator given as parameter.
		for (int i = 0; i < endingOperators.size(); i++) {
			int operator2 = endingOperators.get(i).intValue();
			set(operator, operator2, END);
		}
	}

	/**
	 * Generation of missing cells when the first element is a standard keyword.
	 * 
	 * @param keyword
	 *            Keyword that must be placed first in the row.
	 */
	private void generateKeyword(int keyword) {
		// All keywords get a cancellation.
		for (int i = 0; i < keywords.size(); i++) {
			int keyword2 = (keywords.get(i)).intValue();
			set(keyword, keyword2, END);
		}

		// Cancellation for all operators
		for (int level2 = 0; level2 < precedenceLevels.size(); level2++) {
			Vector<Integer> operators = precedenceLevels.get(
					level2).getOperators();
			for (int i = 0; i < operators.size(); i++) {
				int operator = operators.get(i)
						.intValue();
				set(keyword, operator, END);
			}
		}

		// Cancellation also for ending operators.
		for (int i = 0; i < endingOperators.size(); i++) {
			int operator = endingOperators.get(i).intValue();
			set(keyword, operator, END);
		}
	}

	/**
	 * Adds a new operator at the specified precedence level.
	 * 
	 * @param level
	 *            Precedence level.
	 * @param operator
	 *            Operator.
	 */
	public void addOperator(int level, int operator) {
		(precedenceLevels.get(level)).addOperator(operator);
	}

	/**
	 * Adds a new list of operators at the specified precedence level.
	 * 
	 * @param level
	 *            Precedence level.
	 * @param operators
	 *            List of operators.
	 */
	public void addOperators(int level, int[] operators) {
		(precedenceLevels.get(level)).addOperators(operators);
	}

	/**
	 * Adds a group of standard keyword tokens.
	 * 
	 * @param keywords
	 *            List of tokens.
	 */
	public void addKeywords(int[] keywords) {
		for (int i = 0; i < keywords.length; i++)
			this.keywords.add(new Integer(keywords[i]));
	}

	/**
	 * Adds a group of standard ending operators.
	 * 
	 * @param operators
	 *            List of tokens.
	 */
	public void addEndingOperators(int[] operators) {
		for (int i = 0; i < operators.length; i++)
			endingOperators.add(new Integer(operators[i]));
	}

	/**
	 * Changes associativity of a given precedence level to right associativity
	 * (default is left associativity).
	 * 
	 * @param level
	 *            Level to change right associativity to.
	 */
	public void setRightAssociativity(int level) {
		precedenceLevels.get(level).setRightAssociativity();
	}

	/**
	 * Checks whether given level has left or right associativity.
	 * 
	 * @param level
	 *            Level to check.
	 * @return True if it has left associativity, false otherwise.
	 */
	public boolean hasLeftAssociativity(int level) {
		return precedenceLevels.get(level).hasLeftAssociativity();
	}

	/**
	 * Setter method for the shift table.
	 * 
	 * @param x
	 *            Line number to change.
	 * @param y
	 *            Column number.
	 * @param val
	 *            Value to input.
	 */
	public void set(int x, int y, byte val) {
		this.table[x][y] = val;
	}

	/**
	 * Getter method for the shift table.
	 * 
	 * @param x
	 *            Line number to retrieve.
	 * @param y
	 *            Column number.
	 * @return Value at the specified position.
	 */
	public byte get(int x, int y) {
		return table[x][y];
	}

	/**
	 * Getter method for the shift table.
	 * 
	 * @param x
	 *            Token with line number to retrieve.
	 * @param y
	 *            Column number.
	 * @return Value at the specified position.
	 */
	public byte get(Token x, Token y) {
		// Uses the token type field directly as the table index.
		return table[x.type][y.type];
	}

}
