package cz.sollania.portaro.search.restriction.matcher;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;
import lombok.Value;

/**
 * Value equals one of the items.
 */
@Value
public class In<E> implements SearchMatcher {

    @NonNull Collection<E> value;

    @SafeVarargs
    public static <E> In<E> ofItems(E... items) {
        return new In<>(List.of(items));
    }

    public Collection<E> value() {
        return value;
    }

    /**
     * Creates the matcher for a collection of values.
     */
    public static class Factory<E> implements Function<Collection<E>, In<E>> {
        @Override
        public In<E> apply(Collection<E> value) {
            return new In<>(value);
        }
    }
}
