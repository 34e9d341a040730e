/*
 * Merges several value providers into one list in source order, asking every source again on each
 * getAll.
 */
package cz.sollania.portaro.commons.object;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeAllValuesProvider<E> implements AllValuesProvider<E> {

    @NonNull
    private final List<? extends AllValuesProvider<? extends E>> sources;

    @SafeVarargs
    public CompositeAllValuesProvider(AllValuesProvider<? extends E>... sources) {
        this(List.of(sources));
    }

    @Override
    public List<E> getAll() {
        // distinct drops later duplicates by equals and keeps the first occurrence, e.g. sources
        // [a, b] and [b, c] give [a, b, c].
        return sources.stream()
                .map(AllValuesProvider::getAll)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

}
