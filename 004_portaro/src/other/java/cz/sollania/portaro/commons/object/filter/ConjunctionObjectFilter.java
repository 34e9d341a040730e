/*
 * Combines predicates with a logical AND and requires at least one of them. test passes only when
 * every predicate passes, and evaluation stops at the first failing one in list order.
 */
package cz.sollania.portaro.commons.object.filter;

import jakarta.validation.constraints.NotEmpty;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import lombok.NonNull;

import org.springframework.util.Assert;

public class ConjunctionObjectFilter<E> implements Predicate<E> {

    @NonNull
    private final List<Predicate<E>> filters;

    public ConjunctionObjectFilter(@NotEmpty @NonNull List<Predicate<E>> filters) {
        this.filters = filters;
        // Although this check runs after the assignment, an empty list still makes construction
        // fail with an IllegalArgumentException. Calling the varargs constructor with no arguments
        // fails the same way.
        Assert.notEmpty(filters, "Conjunction filters cannot be empty");
    }

    public ConjunctionObjectFilter(Predicate<E>... filters) {
        this(Arrays.asList(filters));
    }

    @Override
    public boolean test(E object) {
        return filters
                .stream()
                .allMatch(filter -> filter.test(object));
    }

}
