/*
 * Strategy that writes a CUST value out through a SpanAppendable.
 */
package cz.sollania.portaro.markdown.creator;

public interface CustomValueWriter<CUST> {
	
	void writeCustom(CUST value, SpanAppendable<CUST> rowBuilder);
	
}
