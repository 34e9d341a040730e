/*
 * Date-time value type without restrictions, exposed through one shared instance because the
 * record carries no components.
 */
package cz.sollania.portaro.datatype.structured;

public record DatetimeStructuredDatatype() implements ScalarStructuredDatatype {

    private static final DatetimeStructuredDatatype UNRESTRICTED = new DatetimeStructuredDatatype();

    public static DatetimeStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }
}
