package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;

import java.util.function.Consumer;

import org.jspecify.annotations.Nullable;

/**
 * Condition on search params, given either as params object or as params modifier.
 */
public interface SearchParamsPredicate<P extends SearchParams> {

    boolean test(P params, @Nullable Range range);

    boolean test(Consumer<P> paramsModifier, @Nullable Range range);

    default boolean test(P params) {
        return test(params, (Range) null);
    }

    default boolean test(Consumer<P> paramsModifier) {
        return test(paramsModifier, (Range) null);
    }
}
