/*
 * Immutable exact-equality matcher holding one non-null value, with a factory function so generic
 * code can build it from a value.
 */
package cz.sollania.portaro.search.restriction.matcher;

import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * Value equals exactly.
 */
@Value
public class Eq<E> implements SearchMatcher {

    @NonNull E value;

    public E value() {
        return value;
    }

    /**
     * Creates the matcher for a value.
     */
    public static class Factory<E> implements Function<E, Eq<E>> {
        /**
         * Fits wherever a Function from value to matcher is expected; a null value fails Lombok's
         * non-null constructor check.
         */
        @Override
        public Eq<E> apply(E value) {
            return new Eq<>(value);
        }
    }
}
