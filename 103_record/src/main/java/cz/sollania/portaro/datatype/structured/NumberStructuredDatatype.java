/*
 * Sealed so that a number datatype is either the Integer or the BigDecimal variant, each record
 * supplying min and max through its components.
 */
package cz.sollania.portaro.datatype.structured;

import org.jspecify.annotations.Nullable;

/**
 * Ciselna hodnota v rozsahu min..max (null = neomezeno).
 */
public sealed interface NumberStructuredDatatype<N extends Number> extends ScalarStructuredDatatype
        permits IntegerNumberStructuredDatatype, DecimalNumberStructuredDatatype {

    @Nullable
    N min();

    @Nullable
    N max();
}
