/*
 * Custom structured datatype with no components; every instance is equal, so unrestricted()
 * returns one shared instance instead of allocating a new one.
 */
package cz.sollania.portaro.record.detail.datatype;

import cz.sollania.portaro.datatype.structured.CustomStructuredDatatype;

public record FieldA8StructuredDatatype() implements CustomStructuredDatatype {
	private static final FieldA8StructuredDatatype UNRESTRICTED = new FieldA8StructuredDatatype();
	
	public static FieldA8StructuredDatatype unrestricted() {
		return UNRESTRICTED;
	}
}
