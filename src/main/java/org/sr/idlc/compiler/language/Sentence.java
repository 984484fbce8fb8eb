package org.sr.idlc.compiler.language;

import java.util.Iterator;
import java.util.Vector;

/**
 * A token list of the IDL compiler; an accepted expression is written into it in prefix order.
 */
public class Sentence extends org.sr.djcc.engine.language.Sentence<Token>
{
	private static final long serialVersionUID = 1L;

	/**
	 * A node of the expression tree: the SD rule of a reduction and the nodes of its operands.
	 */
	private static class Node
	{
		Rule rule;

		Vector<Node> operands = new Vector<Node>();
	}

	/**
	 * Rebuilds the expression tree from the SD rules in reduction order, then writes it root
	 * first: an operand terminal, 18 or 149 takes the tokens of the next primary, any other
	 * terminal is written as it stands. "a + b * c" gives "+ a * b c". The primaries stand in
	 * source order, so an index, whose primary follows those of the expression it indexes, is
	 * written ahead of them.
	 */
	public void append(Vector<Rule> deriv, Vector<Sentence> primaries)
	{
		Vector<Node> stack = new Vector<Node>();
		for (Rule rule : deriv)
		{
			Node node = new Node();
			node.rule = rule;
			// Each 151 on the right side takes one node off the stack. The operands keep their
			// stack order, leftmost first.
			int count = 0;
			for (Token t : rule.getRightSide())
			{
				if (t.type == Tokens.NONTERMINAL)
				{
					count++;
				}
			}
			for (int i = stack.size() - count; i < stack.size(); i++)
			{
				node.operands.add(stack.get(i));
			}
			// A rule without nonterminals takes nothing and becomes a leaf.
			stack.setSize(stack.size() - count);
			stack.add(node);
		}
		// The last node is the root of a complete reduction sequence. An empty deriv adds nothing.
		if (!stack.isEmpty())
		{
			write(stack.lastElement(), primaries.iterator());
		}
	}

	private void write(Node node, Iterator<Sentence> primaries)
	{
		if (node.rule.getRightSide().get(0).type == Token.BRACKETLEFT)
		{
			Sentence indexed = new Sentence();
			indexed.write(node.operands.get(0), primaries);
			addAll(primaries.next());
			addAll(indexed);
			return;
		}
		int operand = 0;
		for (Token t : node.rule.getRightSide())
		{
			switch (t.type)
			{
				case Tokens.NONTERMINAL:
					write(node.operands.get(operand++), primaries);
					break;
				case Token.IDENTIFIER:
				case Token.NUMERICAL:
				case Token.HEXNUMERICAL:
				case Token.STRINGLITERAL:
				case Token.CHARLITERAL:
				case Token.BRACKETLEFT:
				case 57:
				case 70:
				case 71:
				case 72:
				case 73:
				case 149:
					// A terminal is dropped once the primaries run out.
					if (primaries.hasNext())
					{
						addAll(primaries.next());
					}
					break;
				default:
					add(t);
			}
		}
	}
}
