/*
 * Callback target with one method per block kind, invoked by each Block's appendTo.
 */
package cz.sollania.portaro.markdown.creator;

public interface BlockAppendable<CUST> {
	
	void appendHeading(Heading<CUST> heading);
	
	void appendParagraph(Paragraph<CUST> paragraph);
	
	void appendDiv(Div<CUST> div);	
	
	void appendUnorderedList(UnorderedList<CUST> unorderedList);
	
}
