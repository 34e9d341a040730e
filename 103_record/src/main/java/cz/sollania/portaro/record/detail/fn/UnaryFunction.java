/*
 * Provides the shared plumbing for functions with exactly one operand: dependencies and
 * subformulas are both taken straight from that operand, so an implementer supplies only operand()
 * and the evaluation.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.FieldValue;

import jakarta.validation.constraints.NotEmpty;

import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;

public interface UnaryFunction<RES extends FieldValue<?, ?>> extends ResolvableFunction<RES> {
    @NonNull Formula<?> operand();

    @Override
    @NotEmpty
    @NonNull
    default Set<LookupDefinition> dependencies() {
        return operand().dependencies();
    }

    @NonNull
    @Override
    default Stream<? extends Formula<?>> subformulas() {
        return Stream.of(operand());
    }


}
