/*
 * Custom structured datatype with no components; since all instances are equal, unrestricted()
 * always returns the same shared instance rather than creating new ones.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.CustomStructuredDatatype;

public record FieldD7StructuredDatatype() implements CustomStructuredDatatype {
	private static final FieldD7StructuredDatatype UNRESTRICTED = new FieldD7StructuredDatatype();
	
	public static FieldD7StructuredDatatype unrestricted() {
		return UNRESTRICTED;
	}
}
