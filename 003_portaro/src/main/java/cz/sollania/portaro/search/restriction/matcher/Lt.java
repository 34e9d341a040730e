package cz.sollania.portaro.search.restriction.matcher;

import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * Value is less than the given one.
 */
@Value
public class Lt<E> implements SearchMatcher {

    @NonNull E value;

    /**
     * Creates the matcher for a value.
     */
    public static class Factory<E> implements Function<E, Lt<E>> {
        @Override
        public Lt<E> apply(E value) {
            return new Lt<>(value);
        }
    }
}
