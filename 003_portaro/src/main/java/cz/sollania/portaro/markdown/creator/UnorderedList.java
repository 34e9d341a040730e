/*
 * Block whose items are themselves blocks, so items may hold paragraphs or further lists; appendTo
 * hands the record to appendUnorderedList.
 */
package cz.sollania.portaro.markdown.creator;

import java.util.List;

import lombok.NonNull;

public record UnorderedList<CUST>(@NonNull List<Block<CUST>> items) implements Block<CUST> {
	
	@Override
	public void appendTo(BlockAppendable<CUST> blockBuilder){
		blockBuilder.appendUnorderedList(this);
	}
	
	@Override
	public String toString() {
		return "UnorderedList{"+items+"}";
	}

}
