/*
 * Span of literal text; toString returns the raw value, so nested toString output shows the text
 * unwrapped.
 */
package cz.sollania.portaro.markdown.creator;

import lombok.NonNull;

public record Plaintext<CUST>(@NonNull String value) implements Span<CUST> {
	
	@Override
	public void appendTo(SpanAppendable<CUST> rowBuilder){
		rowBuilder.appendPlaintext(this);
	}
	
	@Override
	public String toString() {
		return value;
	}

}
