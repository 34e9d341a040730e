/*
 * Base for functions without operands, which have no dependencies and no subformulas.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.FieldValue;

import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Function which does not have any operands
 */
public interface NoaryFunction<RES extends FieldValue<?, ?>> extends ResolvableFunction<RES> {

    @Override
    @NonNull
    default Set<LookupDefinition> dependencies() {
        // No operands means no lookups are needed before evaluation.
        return Set.of();
    }

    @Override
    @NonNull
    default Stream<? extends Formula<?>> subformulas() {
        // Empty stream, since there are no nested formulas.
        return Stream.of();
    }
}
