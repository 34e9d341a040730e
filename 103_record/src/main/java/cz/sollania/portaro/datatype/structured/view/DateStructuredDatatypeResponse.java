/*
 * Frontend description of a date datatype, sent with the name DATE and nothing else.
 */
package cz.sollania.portaro.datatype.structured.view;


import lombok.NonNull;


public record DateStructuredDatatypeResponse() implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "DATE";
    }
}
