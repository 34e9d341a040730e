/*
 * Base for two-operand formula functions. Its dependencies are the union of both operands' lookup
 * definitions in one unmodifiable set, and its subformulas are first, then second.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.value.FieldValue;

import jakarta.validation.constraints.NotEmpty;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

public interface BinaryFunction<RES extends FieldValue<?, ?>> extends ResolvableFunction<RES> {

	@NonNull
	Formula<?> first();

	@NonNull
	Formula<?> second();

	@NotEmpty
	@NonNull
	@Override
	default Set<LookupDefinition> dependencies() {
		// Merging into a set means a lookup needed by both operands appears only once.
		return Stream.of(first().dependencies(), second().dependencies())
				.flatMap(Collection::stream)
				.collect(Collectors.toUnmodifiableSet());
	}

	@Override
	@NonNull
	default Stream<? extends Formula<?>> subformulas() {
		return Stream.of(first(), second());
	}
}
