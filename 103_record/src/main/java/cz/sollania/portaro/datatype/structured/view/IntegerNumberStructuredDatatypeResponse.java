/*
 * Frontend description of an integer datatype named NUMBER, with optional min and max bounds,
 * where null means unbounded.
 */
package cz.sollania.portaro.datatype.structured.view;


import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record IntegerNumberStructuredDatatypeResponse(@Nullable Integer min, @Nullable Integer max) implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "NUMBER";
    }
}
