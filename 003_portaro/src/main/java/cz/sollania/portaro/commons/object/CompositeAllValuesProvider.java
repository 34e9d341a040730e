/*
 * Concatenates the lists of several source providers in source order. Duplicates are removed
 * unless the instance was built with notUniqueFiltering. Sources sit in a CopyOnWriteArrayList, so
 * add() can run during getAll(), whose iteration sees the sources present when it started.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * @param <E> result elements
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class CompositeAllValuesProvider<E> implements AllValuesProvider<E> {

    // whether duplicate values are removed from the result
    private boolean uniqueFiltering = true;

    /**
     * Builds through of() and then clears the flag. For example, [a, b] and [b, c] then give [a,
     * b, b, c] instead of [a, b, c].
     */
    @SafeVarargs
    public static <E> CompositeAllValuesProvider<E> notUniqueFiltering(AllValuesProvider<? extends E>... sources) {
        var provider = of(sources);
        provider.uniqueFiltering = false;
        return provider;
    }

    @SafeVarargs
    public static <E> CompositeAllValuesProvider<E> of(AllValuesProvider<? extends E>... sources) {
        // Copies the varargs array into the list, so later changes to that array do not affect the
        // sources.
        return new CompositeAllValuesProvider<>(new CopyOnWriteArrayList<>(sources));
    }

    @NonNull
    private final CopyOnWriteArrayList<AllValuesProvider<? extends E>> sources;

    public CompositeAllValuesProvider<E> add(AllValuesProvider<? extends E> source) {
        sources.add(source);
        return this;
    }

    @Override
    public List<E> getAll() {
        Stream<E> stream = sources.stream()
                .map(AllValuesProvider::getAll)
                .flatMap(List::stream);

        if(uniqueFiltering) {
            stream = stream.distinct();
        }

        // Stream.toList() returns an unmodifiable list.
        return stream.toList();
    }

    @Override
    public String toString() {
        return "CompositeAllValuesProvider{" + sources + "}";
    }
}
