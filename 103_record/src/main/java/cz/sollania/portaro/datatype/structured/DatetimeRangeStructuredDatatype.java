/*
 * Range of date-times with no restrictions; the record has no components, so unrestricted() always
 * returns one shared instance.
 */
package cz.sollania.portaro.datatype.structured;

public record DatetimeRangeStructuredDatatype() implements ScalarStructuredDatatype {

    private static final DatetimeRangeStructuredDatatype UNRESTRICTED = new DatetimeRangeStructuredDatatype();

    public static DatetimeRangeStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }
}
