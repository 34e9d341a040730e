/*
 * Decimal number datatype with a fixed scale and optional bounds; the two shared instances have no
 * bounds and differ only in scale.
 */
package cz.sollania.portaro.datatype.structured;

import java.math.BigDecimal;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Desetinne cislo s danym poctem desetinnych mist.
 */
public record DecimalNumberStructuredDatatype(@NonNull Integer scale, @Nullable BigDecimal min, @Nullable BigDecimal max) implements NumberStructuredDatatype<BigDecimal> {

    /**
     * Null min and max mean unbounded, so scale 2 here allows a value such as 12.34 and scale 4 a
     * value such as 12.3456, of any size.
     */
    private static final DecimalNumberStructuredDatatype UNRESTRICTED_SCALE_2 = new DecimalNumberStructuredDatatype(2, null, null);
    private static final DecimalNumberStructuredDatatype UNRESTRICTED_SCALE_4 = new DecimalNumberStructuredDatatype(4, null, null);

    public static DecimalNumberStructuredDatatype unrestrictedScale2() {
        return UNRESTRICTED_SCALE_2;
    }

    public static DecimalNumberStructuredDatatype unrestrictedScale4() {
        return UNRESTRICTED_SCALE_4;
    }
}
