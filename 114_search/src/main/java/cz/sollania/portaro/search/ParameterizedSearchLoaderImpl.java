package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates new params for each call, lets the modifier fill them and loads by the delegate.
 */
@RequiredArgsConstructor
public class ParameterizedSearchLoaderImpl<P extends SearchParams, ITEM> implements ParameterizedSearchLoader<P, ITEM> {

    @NonNull
    private final Supplier<P> newParamsCreator;

    @NonNull
    private final PageSearchLoader<P, ITEM> delegate;

    @Override
    public List<ITEM> getContent(Range range, Consumer<P> paramsModifier) {
        return delegate.getPage(createParams(paramsModifier), range);
    }

    @Override
    public int getTotalElements(Consumer<P> paramsModifier) {
        return delegate.getTotalElements(createParams(paramsModifier));
    }

    @Override
    public List<ITEM> getPage(P params, Range range) {
        return delegate.getPage(params, range);
    }

    @Override
    public int getTotalElements(P params) {
        return delegate.getTotalElements(params);
    }

    private P createParams(Consumer<P> paramsModifier) {
        P params = newParamsCreator.get();
        paramsModifier.accept(params);
        return params;
    }
}
