/*
 * Date value type with no restrictions; unrestricted() hands out the single shared, component-less
 * instance.
 */
package cz.sollania.portaro.datatype.structured;

public record DateStructuredDatatype() implements ScalarStructuredDatatype {

    private static final DateStructuredDatatype UNRESTRICTED = new DateStructuredDatatype();

    public static DateStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }
}
