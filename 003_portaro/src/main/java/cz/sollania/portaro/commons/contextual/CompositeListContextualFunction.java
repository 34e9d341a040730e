/*
 * Applies a per-item function to each list input under the same context and concatenates the
 * returned collections into one list, optionally dropping duplicates. Only the distinct variant is
 * reachable through the factory.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static java.lang.Boolean.TRUE;
import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class CompositeListContextualFunction<IN_ITEM, CTX, OUT_ITEM> implements ContextualFunction<List<IN_ITEM>, CTX, List<OUT_ITEM>> {

    @NonNull private final ContextualFunction<IN_ITEM, CTX, Collection<OUT_ITEM>> singleProvider;
    private final boolean distinctResultItems;

    public static <IN_ITEM, CTX, OUT_ITEM> CompositeListContextualFunction<IN_ITEM, CTX, OUT_ITEM> ofDistinctResultItems(@NonNull ContextualFunction<IN_ITEM, CTX, Collection<OUT_ITEM>> singleProvider) {
        return new CompositeListContextualFunction<>(singleProvider, TRUE);
    }

    @Override
    public List<OUT_ITEM> getOn(List<IN_ITEM> inputs, CTX ctx) {
        // Results keep input order: with distinct, items mapping to [x, y] and [y, z] yield [x, y,
        // z]; an empty input list gives an empty result.
        var stream = inputs.stream()
                .flatMap(fond -> singleProvider.getOn(fond, ctx).stream());
        if (distinctResultItems) {
            stream = stream.distinct();
        }
        // Stream.toList returns an unmodifiable list.
        return stream.toList();
    }

}
