package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Loads page by the delegate and converts the whole page (e.g. found ids to models); the total is
 * the delegate's.
 *
 * @param <P> type of search params
 * @param <S> type of item of the delegate
 * @param <T> type of returned item
 */
@RequiredArgsConstructor
public class ResultConvertingPageSearchLoader<P extends SearchParams, S, T> implements PageSearchLoader<P, T> {

    @NonNull
    private final PageSearchLoader<P, S> delegate;

    @NonNull
    private final Converter<List<S>, ? extends List<? extends T>> converter;

    public static <P extends SearchParams, ID, MODEL> ResultConvertingPageSearchLoader<P, ID, MODEL> createConvertingFromIds(
            PageSearchLoader<P, ID> idSearchLoader,
            AllByIdsLoadable<MODEL, ID> objectsByIdsLoader) {
        return new ResultConvertingPageSearchLoader<P, ID, MODEL>(idSearchLoader, objectsByIdsLoader::getAllByIds);
    }

    @Override
    public List<T> getPage(P params, Range range) {
        List<S> page = delegate.getPage(params, range);
        if (page.isEmpty()) {
            return List.of();
        }
        return new ArrayList<>(converter.convert(page));
    }

    @Override
    public int getTotalElements(P params) {
        return delegate.getTotalElements(params);
    }
}
