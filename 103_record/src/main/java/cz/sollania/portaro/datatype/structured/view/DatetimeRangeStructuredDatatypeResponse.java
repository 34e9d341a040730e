/*
 * Frontend description of a date-time range datatype, carrying only its name DATETIME_RANGE.
 */
package cz.sollania.portaro.datatype.structured.view;


import lombok.NonNull;


public record DatetimeRangeStructuredDatatypeResponse() implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "DATETIME_RANGE";
    }
}
