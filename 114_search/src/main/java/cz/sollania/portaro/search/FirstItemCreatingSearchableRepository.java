/*
 * Wraps a SearchableRepository so that a search which matches a predicate but finds nothing yields
 * one item from a provider instead of an empty result. getById, delete, save and getAllByIds go
 * straight to the delegate. getPage, getContent and both getTotalElements overloads apply the same
 * rule, so a result holding the provided item goes with a total of 1. This class does not save the
 * provided item, and the provider is called again on every call that hits the rule.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class FirstItemCreatingSearchableRepository<P extends SearchParams, ITEM extends Identified<ID>, ID> implements SearchableRepository<P, ITEM, ID> {

    @NonNull
    private final SearchableRepository<P, ITEM, ID> delegate;

    @NonNull
    private final Provider<ITEM> firstItemProvider;

    @NonNull
    private final SearchParamsPredicate<P> parameterCondition;

    @Override
    public ITEM getById(@NonNull ID id) throws ItemNotFoundException {
        return delegate.getById(id);
    }

    @Override
    public void delete(ITEM item) {
        delegate.delete(item);
    }

    @Override
    public ITEM save(ITEM item) {
        return delegate.save(item);
    }

    /**
     * The predicate is tested with the requested range first, so the delegate count query runs
     * only when the predicate passes.
     */
    @Override
    public Chunk<ITEM, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, P params) {
        //noinspection ConstantConditions
        if (parameterCondition.test(params, paging.range()) && delegate.getTotalElements(params) == 0) {
            // Paging and sorting are not used here; the chunk holds just the provided item and is
            // created through ofDefinitelyFinal.
            return Chunk.ofDefinitelyFinal(List.of(firstItemProvider.get()));
        }
        return delegate.getPage(paging, customSorting, params);
    }

    @Override
    public int getTotalElements(P params) {
        int totalElements = delegate.getTotalElements(params);
        //noinspection ConstantConditions
        if (parameterCondition.test(params) && totalElements == 0) {
            // Reports 1 so that the count agrees with the single item that getPage and getContent
            // return in the same case.
            return 1;
        }
        return totalElements;
    }

    @Override
    public List<ITEM> getContent(RangePaging paging, Consumer<P> paramsModifier) {
        //noinspection ConstantConditions
        if (parameterCondition.test(paramsModifier, paging.range()) && delegate.getTotalElements(paramsModifier) == 0) {
            return List.of(firstItemProvider.get());
        }
        return delegate.getContent(paging, paramsModifier);
    }

    @Override
    public int getTotalElements(Consumer<P> paramsModifier) {
        int totalElements = delegate.getTotalElements(paramsModifier);
        //noinspection ConstantConditions
        if (parameterCondition.test(paramsModifier) && totalElements == 0) {
            return 1;
        }
        return totalElements;
    }

    @Override
    public List<ITEM> getAllByIds(@NonNull List<ID> ids) {
        return delegate.getAllByIds(ids);
    }
}
