package cz.sollania.portaro.search.restriction.matcher;

import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * Field (with more values) includes the given value among its values.
 */
@Value
public class Includes<E> implements SearchMatcher {

    @NonNull E value;

    /**
     * Creates the matcher for a value.
     */
    public static class Factory<E> implements Function<E, Includes<E>> {
        @Override
        public Includes<E> apply(E value) {
            return new Includes<>(value);
        }
    }
}
