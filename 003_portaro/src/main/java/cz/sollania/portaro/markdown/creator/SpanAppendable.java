/*
 * Callback target with one method per span kind; appendStringValue and appendCustom take bare
 * values rather than span records.
 */
package cz.sollania.portaro.markdown.creator;

public interface SpanAppendable<CUST> {
	
	void appendPlaintext(Plaintext<CUST> plaintext);
	
	void appendItalic(ItalicText<CUST> italic);
	
	void appendBold(BoldText<CUST> bold);
	
	void appendLink(Link<CUST> link);
	
	void appendStringValue(String value);
	
	void appendCustom(CUST custom);
	
}
