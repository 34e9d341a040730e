/*
 * Span carrying a caller-defined CUST value; appendTo passes the bare value, not the record, to
 * appendCustom.
 */
package cz.sollania.portaro.markdown.creator;

import lombok.NonNull;

public record CustomSpan<CUST>(@NonNull CUST value) implements Span<CUST> {
	
	@Override
	public void appendTo(SpanAppendable<CUST> rowBuilder){
		rowBuilder.appendCustom(value);
	}
	
	@Override
	public String toString() {
		return "CustomSpan{"+value+"}";
	}

}
