package org.sr.idlc.compiler.language;

/**
 * A token sequence; the precedence parser also uses it as its stack, where 151 is the nonterminal
 * and every other token a terminal.
 */
public class Tokens extends org.sr.djcc.engine.language.Tokens<Token>
{
	private static final long serialVersionUID = 1L;

	public static final int NONTERMINAL = 151;

	public void pushBack(Token t)
	{
		add(t);
	}

	public Token popBack()
	{
		return remove(size() - 1);
	}

	/**
	 * Adds at the front.
	 */
	public void push(Token t)
	{
		add(0, t);
	}

	public Token topTerminal()
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			if (get(i).type != NONTERMINAL)
			{
				return get(i);
			}
		}
		// Null when the stack is empty or holds only nonterminals.
		return null;
	}

	/**
	 * Moves the nonterminals above the top terminal onto the front of rside, then gives that
	 * terminal.
	 */
	public Token topTerminal(Tokens rside)
	{
		// Example: a stack "14 151 151" with an empty rside keeps "14", fills rside with "151 151"
		// in stack order, and returns the 14.
		while (!isEmpty() && lastElement().type == NONTERMINAL)
		{
			rside.push(popBack());
		}
		return topTerminal();
	}

	public Token popTerminal()
	{
		for (int i = size() - 1; i >= 0; i--)
		{
			if (get(i).type != NONTERMINAL)
			{
				// Removes the terminal even when nonterminals sit above it; those nonterminals
				// stay in place.
				return remove(i);
			}
		}
		return null;
	}
}
