/*
 * Sealed root that limits every element to either a Block or a Span.
 */
package cz.sollania.portaro.markdown.creator;

public sealed interface Element<CUST> permits Block, Span{
	
}
