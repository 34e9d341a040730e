/*
 * Inline element that dispatches itself to the matching SpanAppendable method.
 */
package cz.sollania.portaro.markdown.creator;

public non-sealed interface Span<CUST> extends Element<CUST> {
	
	void appendTo(SpanAppendable<CUST> rowBuilder);

}
