/*
 * Base for functions over a list of operand formulas, from which it derives their dependencies and
 * subformulas.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.FieldValue;

import jakarta.validation.constraints.NotEmpty;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Function with n operands
 */
public interface NaryFunction<RES extends FieldValue<?, ?>, IN extends FieldValue<?, ?>> extends ResolvableFunction<RES> {

    @NotEmpty
    @NonNull
    List<? extends Formula<?>> operands();

    @Override
    @NotEmpty
    @NonNull
    default Set<LookupDefinition> dependencies() {
        // Unions the dependencies of all operands into one unmodifiable set; duplicate lookups
        // collapse into one entry.
        return this.operands().stream()
                .map(Formula::dependencies)
                .flatMap(Collection::stream)
                .collect(Collectors.toUnmodifiableSet());
    }

    @Override
    @NonNull
    default Stream<? extends Formula<?>> subformulas() {
        // Only the direct operands, in list order, are returned, not the formulas nested inside
        // them.
        return this.operands().stream();
    }

}
