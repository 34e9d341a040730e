/*
 * Adapts a range-paged PageSearchLoader to ParameterizedSearchLoader. The modifier-based methods
 * get params from the supplier, let the modifier fill them and then call the delegate. The
 * params-based methods pass their arguments straight to the delegate.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Creates new params for each call, lets the modifier fill them and loads by the delegate.
 */
@RequiredArgsConstructor
public class ParameterizedSearchLoaderImpl<P extends SearchParams, ITEM> implements ParameterizedSearchLoader<P, ITEM> {

    @NonNull
    private final Supplier<P> newParamsCreator;

    @NonNull
    private final PageSearchLoader<P, ITEM, RangePaging> delegate;

    @Override
    public List<ITEM> getContent(RangePaging paging, Consumer<P> paramsModifier) {
        // Uses the delegate's two-argument getPage and returns only the chunk's items, dropping
        // its next-chunk cursor.
        return delegate.getPage(paging, createParams(paramsModifier)).getItems();
    }

    @Override
    public int getTotalElements(Consumer<P> paramsModifier) {
        return delegate.getTotalElements(createParams(paramsModifier));
    }

    @Override
    public Chunk<ITEM, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, P params) {
        return delegate.getPage(paging, customSorting, params);
    }

    @Override
    public int getTotalElements(P params) {
        return delegate.getTotalElements(params);
    }

    /**
     * The supplier is asked on every call, so one call's modifications stay separate from
     * another's only if the supplier returns a new instance each time.
     */
    private P createParams(Consumer<P> paramsModifier) {
        P params = newParamsCreator.get();
        paramsModifier.accept(params);
        return params;
    }
}
