/*
 * Span marking its inner span as italic; appendTo passes the whole record to appendItalic.
 */
package cz.sollania.portaro.markdown.creator;

import lombok.NonNull;

public record ItalicText<CUST>(@NonNull Span<CUST> content) implements Span<CUST> {
	
	@Override
	public void appendTo(SpanAppendable<CUST> rowBuilder){
		rowBuilder.appendItalic(this);
	}
	
	@Override
	public String toString() {
		return "ItalicText{"+content+"}";
	}

}
