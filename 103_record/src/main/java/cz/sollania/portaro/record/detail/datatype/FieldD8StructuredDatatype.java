/*
 * Custom structured datatype with no components; every instance is equal, so unrestricted()
 * returns a single shared instance instead of allocating.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.CustomStructuredDatatype;

public record FieldD8StructuredDatatype() implements CustomStructuredDatatype {
	private static final FieldD8StructuredDatatype UNRESTRICTED = new FieldD8StructuredDatatype();
	
	public static FieldD8StructuredDatatype unrestricted() {
		return UNRESTRICTED;
	}
}
