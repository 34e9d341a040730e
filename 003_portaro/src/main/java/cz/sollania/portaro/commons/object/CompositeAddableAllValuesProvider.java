/*
 * Merges values from providers added over time. getAll() concatenates their lists in the order the
 * providers were added and drops duplicates.
 */
package cz.sollania.portaro.commons.object;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class CompositeAddableAllValuesProvider<E> implements AllValuesProvider<E> {

    public static <E> CompositeAddableAllValuesProvider<E> ofEmpty() {
        return new CompositeAddableAllValuesProvider<>(new ArrayList<>());
    }

    @NonNull
    private final List<AllValuesProvider<? extends E>> sources;

    /**
     * Appends to the shared list and returns this same instance, so calls chain and every earlier
     * reference sees the new source.
     */
    public CompositeAddableAllValuesProvider<E> withProvider(AllValuesProvider<? extends E> provider) {
        sources.add(provider);
        return this;
    }

    public CompositeAddableAllValuesProvider<E> withSingleStatic(E alert) {
        return withProvider(() -> List.of(alert));
    }

    @Override
    public List<E> getAll() {
        // distinct() keeps the first occurrence by equals. For example, [a, b] and [b, c] give [a,
        // b, c], and the result is unmodifiable.
        return sources.stream().map(AllValuesProvider::getAll).flatMap(List::stream).distinct().collect(Collectors.toUnmodifiableList());
    }

}
