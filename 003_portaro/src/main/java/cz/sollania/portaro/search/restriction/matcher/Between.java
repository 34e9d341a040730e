package cz.sollania.portaro.search.restriction.matcher;

import java.util.Objects;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Value lies between the bounds; a null bound means unbounded on that side.
 */
@Value
public class Between<E> implements SearchMatcher {

    @Nullable E from;
    @Nullable E to;

    /**
     * Lower bound; throws when unbounded.
     */
    public E existingFrom() {
        return Objects.requireNonNull(from, () -> "Lower bound of %s is not set".formatted(this));
    }

    /**
     * Upper (inclusive) bound; throws when unbounded.
     */
    public E existingInclusiveTo() {
        return Objects.requireNonNull(to, () -> "Upper bound of %s is not set".formatted(this));
    }
}
