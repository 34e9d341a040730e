package cz.sollania.portaro.search.restriction.matcher;

import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * Value is greater than or equal to the given one.
 */
@Value
public class GtEq<E> implements SearchMatcher {

    @NonNull E value;

    /**
     * Creates the matcher for a value.
     */
    public static class Factory<E> implements Function<E, GtEq<E>> {
        @Override
        public GtEq<E> apply(E value) {
            return new GtEq<>(value);
        }
    }
}
