/*
 * Frontend description of a decimal datatype named NUMBER_DECIMAL, carrying the scale and an
 * optional min and max, where null means no bound.
 */
package cz.sollania.portaro.datatype.structured.view;

import java.math.BigDecimal;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record DecimalNumberStructuredDatatypeResponse(@NonNull Integer scale, @Nullable BigDecimal min, @Nullable BigDecimal max) implements StructuredDatatypeResponse {

    @Override
    public @NonNull String name() {
        return "NUMBER_DECIMAL";
    }
}
