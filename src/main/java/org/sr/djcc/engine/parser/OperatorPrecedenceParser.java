/*
 * Declares an empty class with no fields or methods.
 */
package org.sr.djcc.engine.parser;

public class OperatorPrecedenceParser {

}
