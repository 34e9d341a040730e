/*
 * Block-level element that dispatches itself to the matching BlockAppendable method.
 */
package cz.sollania.portaro.markdown.creator;

public non-sealed interface Block<CUST> extends Element<CUST> {
	
	void appendTo(BlockAppendable<CUST> blockBuilder);
	
}
