/*
 * Block holding an ordered list of inline spans; appendTo dispatches the whole record to
 * appendParagraph.
 */
package cz.sollania.portaro.markdown.creator;

import java.util.List;

import lombok.NonNull;

public record Paragraph<CUST>(@NonNull List<Span<CUST>> spans) implements Block<CUST> {
	
	@Override
	public void appendTo(BlockAppendable<CUST> blockBuilder){
		blockBuilder.appendParagraph(this);
	}
	
	@Override
	public String toString() {
		return "Paragraph{"+spans+"}";
	}

}
