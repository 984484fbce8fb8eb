/*
 * Comparator that delegates to Tokens.compareTo; it is Serializable so collections holding it can
 * be serialized.
 */
package org.sr.djcc.engine.language;

import java.io.Serializable;
import java.util.Comparator;

public class TokensComparator implements Comparator<Tokens>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(final Tokens t1, final Tokens t2) {
		return t1.compareTo(t2);
	}

}
