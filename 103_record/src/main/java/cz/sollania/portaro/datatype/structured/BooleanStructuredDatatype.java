/*
 * Boolean value type without restrictions; the record has no components, so one shared instance
 * serves every caller.
 */
package cz.sollania.portaro.datatype.structured;

public record BooleanStructuredDatatype() implements ScalarStructuredDatatype {

    private static final BooleanStructuredDatatype UNRESTRICTED = new BooleanStructuredDatatype();

    public static BooleanStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }
}
