/*
 * Span pairing the displayed text, itself a span, with a URL string; appendTo passes the record to
 * appendLink.
 */
package cz.sollania.portaro.markdown.creator;

import lombok.NonNull;

public record Link<CUST>(@NonNull Span<CUST> text, @NonNull String url) implements Span<CUST> {
	
	@Override
	public void appendTo(SpanAppendable<CUST> rowBuilder){
		rowBuilder.appendLink(this);
	}
	
	@Override
	public String toString() {
		return "Link{"+text+", "+url+"}";
	}

}
