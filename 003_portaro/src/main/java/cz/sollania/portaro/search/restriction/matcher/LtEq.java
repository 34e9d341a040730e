package cz.sollania.portaro.search.restriction.matcher;

import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * Value is less than or equal to the given one.
 */
@Value
public class LtEq<E> implements SearchMatcher {

    @NonNull E value;

    /**
     * Creates the matcher for a value.
     */
    public static class Factory<E> implements Function<E, LtEq<E>> {
        @Override
        public LtEq<E> apply(E value) {
            return new LtEq<>(value);
        }
    }
}
