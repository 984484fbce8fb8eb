/*
 * Fixes the engine's generic rule to IDL tokens: a left-side token and its right-side sequence.
 */
package org.sr.idlc.compiler.language;

public class Rule extends org.sr.djcc.engine.language.Rule<Token>
{
	public Rule(Token lside, Tokens rside)
	{
		super(lside, rside);
	}
}
