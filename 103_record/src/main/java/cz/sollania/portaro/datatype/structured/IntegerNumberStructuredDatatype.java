/*
 * Integer datatype with optional min and max; the shared UNRESTRICTED instance has both null,
 * meaning no limit either way.
 */
package cz.sollania.portaro.datatype.structured;

import org.jspecify.annotations.Nullable;

public record IntegerNumberStructuredDatatype(@Nullable Integer min, @Nullable Integer max) implements NumberStructuredDatatype<Integer> {

    private static final IntegerNumberStructuredDatatype UNRESTRICTED = new IntegerNumberStructuredDatatype(null, null);

    public static IntegerNumberStructuredDatatype unrestricted() {
        return UNRESTRICTED;
    }
}
