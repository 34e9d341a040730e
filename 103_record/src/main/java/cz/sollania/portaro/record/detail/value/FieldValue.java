/*
 * Common contract for a field's value, which is either a single scalar or a vector of scalars.
 * Callers can test emptiness and cardinality, then view the value as a scalar, as a vector, or as
 * a stream of atomic scalars. JsonIgnore keeps those views out of JSON output.
 */
package cz.sollania.portaro.record.detail.value;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.stream.Stream;

public sealed interface FieldValue<SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE> extends FormulaResult permits ScalarFieldValue, VectorFieldValue {

    boolean isEmpty();

    boolean isSingle();

    boolean isSingleOrEmpty();


    @JsonIgnore
    SCALAR asScalar();

    @JsonIgnore
    VectorFieldValue<SCALAR, VALUE> asVector();

    @JsonIgnore
    Stream<SCALAR> streamAtomics();


}
