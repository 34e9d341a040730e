/*
 * Span that marks its inner span as bold; appendTo hands the whole record, not its content, to
 * appendBold.
 */
package cz.sollania.portaro.markdown.creator;

import lombok.NonNull;

public record BoldText<CUST>(@NonNull Span<CUST> content) implements Span<CUST> {
	
	@Override
	public void appendTo(SpanAppendable<CUST> rowBuilder){
		rowBuilder.appendBold(this);
	}
	
	@Override
	public String toString() {
		return "BoldText{"+content+"}";
	}

}
