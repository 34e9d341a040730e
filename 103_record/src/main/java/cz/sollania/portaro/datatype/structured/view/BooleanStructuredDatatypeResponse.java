/*
 * Frontend description of a boolean datatype, serialized with the name BOOLEAN and no further
 * fields.
 */
package cz.sollania.portaro.datatype.structured.view;


import lombok.NonNull;


public record BooleanStructuredDatatypeResponse() implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "BOOLEAN";
    }
}
