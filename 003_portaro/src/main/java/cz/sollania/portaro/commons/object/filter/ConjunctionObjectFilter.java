/*
 * Predicate that accepts an object only when every delegate predicate accepts it. It needs at
 * least one delegate.
 */
package cz.sollania.portaro.commons.object.filter;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Filter, který potvrzuje objekt, pokud jej potvrzují všechny z daných filtrů
 */
public class ConjunctionObjectFilter<E> implements Predicate<E> {

	@NonNull
	private final List<Predicate<E>> filters;

	public ConjunctionObjectFilter(@NotEmpty @NonNull final List<Predicate<E>> filters) {
		// An empty list is refused because allMatch over no filters would accept every object.
		Assert.notEmpty(filters, "Conjunction filters cannot be empty");
		this.filters = filters;
	}

	@SafeVarargs
	public ConjunctionObjectFilter(final Predicate<E>... filters) {
		this(Arrays.asList(filters));
	}

	@Override
	public boolean test(final E object) {
		// allMatch stops at the first filter returning false, so later filters are not evaluated
		// for that object.
		return filters.stream().allMatch(filter -> filter.test(object));
	}
}
