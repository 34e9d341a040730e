/*
 * Block holding a heading level and span content; toString renders level 2 with text x as H2{x}.
 */
package cz.sollania.portaro.markdown.creator;

import lombok.NonNull;

public record Heading<CUST>(int level, @NonNull Span<CUST> content) implements Block<CUST>{
	
	@Override
	public void appendTo(BlockAppendable<CUST> blockBuilder){
		blockBuilder.appendHeading(this);
	}
	
	@Override
	public String toString() {
		return "H"+level+"{"+content+"}";
	}

}
