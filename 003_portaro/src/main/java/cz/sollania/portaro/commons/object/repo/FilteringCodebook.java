/*
 * Wraps a codebook and hides entities that fail a predicate, either only from getAll or also from
 * the id lookups. The two factories choose the mode, because the constructor is private. Filtering
 * always happens after the delegate has returned its result.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.util.ListUtil;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FilteringCodebook<E, ID extends Serializable> implements Codebook<E, ID> {

    @NonNull
    private final Codebook<E, ID> delegate;
    @NonNull
    private final Predicate<E> filter;
    private final boolean getAllFiltered;
    private final boolean getByIdFiltered;

    public static <E, ID extends Serializable> FilteringCodebook<E, ID> filteredGetAllOnly(
            @NonNull Codebook<E, ID> delegate, @NonNull Predicate<E> filter) {
        return new FilteringCodebook<>(delegate, filter, true, false);
    }

    public static <E, ID extends Serializable> FilteringCodebook<E, ID> filteredAlways(
            @NonNull Codebook<E, ID> delegate, @NonNull Predicate<E> filter) {
        return new FilteringCodebook<>(delegate, filter, true, true);
    }

    @Override
    public List<E> getAll() {
        if (!getAllFiltered) {
            return delegate.getAll();
        } else {
            return ListUtil.filter(delegate.getAll(), filter);
        }
    }

    @Override
    public E getById(@NonNull ID id) {
        final E byDelegate = delegate.getById(id);
        // The delegate is asked first, so its own not-found error propagates unchanged. A found
        // entity that fails the filter is reported as not found, named after the class of the
        // first entity in the full list, or "Unknown" when that list is empty.
        if ( getByIdFiltered && filter.negate().test(byDelegate) ) {
            List<E> all = delegate.getAll();
            throw new SeveritedItemNotFoundException(
                    all.isEmpty() ? "Unknown" : all.getFirst().getClass().getSimpleName(),
                    id,
                    1);
        } else {
            return byDelegate;
        }
    }

    @Override
    public Optional<E> findById(@NonNull ID id) {
        final Optional<E> byDelegate = delegate.findById(id);
        if (getByIdFiltered) {
            // A rejected entity turns into an empty result instead of an exception.
            return byDelegate.filter(filter);
        } else {
            return byDelegate;
        }
    }

    @Override
    public String toString() {
        return "FilteringCodebook{" +
                "-> %s, ".formatted(delegate) +
                "filter=%s".formatted(filter) +
                '}';
    }

}
