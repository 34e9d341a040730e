/*
 * Frontend description of a date-time datatype, carrying only the name DATETIME.
 */
package cz.sollania.portaro.datatype.structured.view;


import lombok.NonNull;


public record DatetimeStructuredDatatypeResponse() implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "DATETIME";
    }
}
