/*
 * Decorates a codebook with a predicate so that getAll can return only matching items and getById
 * can reject a non-matching item by throwing. The constructor is private, so instances come only
 * from the two factories, which fix both flags. The delegate, the predicate and the flags never
 * change afterwards.
 */
package cz.sollania.portaro.commons.object.repo;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.ListUtil;

import java.io.Serializable;
import java.util.List;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class FilteringCodebook<E extends Identified<ID>, ID extends Serializable> implements Codebook<E,ID> {

    /**
     * Create filtered repository in which only {@link #getAll()} is filtered,
     * {@link #getById(Serializable)} returns item regardless of filter
     */
    public static <E extends Identified<ID>, ID extends Serializable> FilteringCodebook<E, ID> filteredGetAllOnly(@NonNull Codebook<E, ID> delegate, @NonNull Predicate<E> filter) {
        return new FilteringCodebook<>(delegate, filter, true, false);
    }

    /**
     * Create filtered repository in which {@link #getById(Serializable)} returns item only when it matches filter,
     * or throws exception otherwise
     */
    public static <E extends Identified<ID>, ID extends Serializable> FilteringCodebook<E, ID> filteredEverything(@NonNull Codebook<E, ID> delegate, @NonNull Predicate<E> filter) {
        return new FilteringCodebook<>(delegate, filter, true, true);
    }

    @NonNull
    private final Codebook<E, ID> delegate;

    @NonNull
    private final Predicate<E> filter;

    private final boolean getAllFiltered;
    private final boolean getByIdFiltered;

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
        E byDelegate = delegate.getById(id);
        // The delegate is queried first, so its own not-found error takes precedence; a found item
        // that fails the filter is then reported as not found too.
        if (this.getByIdFiltered && !filter.test(byDelegate)) {
            List<E> all = delegate.getAll();
            // The entity name is the simple class name of the delegate's first item, or "Unknown"
            // when the delegate has no items; building it costs an extra full getAll call.
            throw new SeveritedItemNotFoundException(all.isEmpty() ? "Unknown" : all.get(0).getClass().getSimpleName(), id, 1);
        }
        return byDelegate;
    }

}
