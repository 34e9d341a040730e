/*
 * Block grouping child blocks; appendTo dispatches the whole Div to appendDiv, so the builder
 * decides how the children are traversed.
 */
package cz.sollania.portaro.markdown.creator;

import java.util.List;

import lombok.NonNull;

public record Div<CUST>(@NonNull List<Block<CUST>> blocks) implements Block<CUST> {
	
	@Override
	public void appendTo(BlockAppendable<CUST> blockBuilder){
		blockBuilder.appendDiv(this);
	}
	
	@Override
	public String toString() {
		return "Div{"+blocks+"}";
	}

}
