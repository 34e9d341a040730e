package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Of all values, gives those whose ids the context's id list names, in the order of that list;
 * ids of no value are skipped.
 */
@RequiredArgsConstructor
public class FilteredAndSortedAllValuesContextualProvider<CTX, E extends Identified<ID>, ID> implements ContextualProvider<CTX, @NonNull List<E>> {

    @NonNull private final AllValuesProvider<E> allValuesProvider;
    @NonNull private final ContextualProvider<CTX, ? extends List<ID>> allowedIdsProvider;

    @Override
    public @NonNull List<E> getOn(CTX ctx) {
        List<E> all = allValuesProvider.getAll();
        return allowedIdsProvider.getOn(ctx).stream()
                .map(id -> all.stream().filter(value -> Objects.equals(value.getId(), id)).findFirst().orElse(null))
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Gives all values (unfiltered, in their own order) in the contexts where showAllProvider gives true.
     */
    public ContextualProvider<CTX, @NonNull List<E>> withConditionallyShowAll(@NonNull ContextualProvider<CTX, ? extends Boolean> showAllProvider) {
        return ctx -> Boolean.TRUE.equals(showAllProvider.getOn(ctx)) ? allValuesProvider.getAll() : getOn(ctx);
    }
}
