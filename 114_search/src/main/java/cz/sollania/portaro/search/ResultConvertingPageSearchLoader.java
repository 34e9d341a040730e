package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Loads page by the delegate and converts the whole page (e.g. found ids to models); the total is
 * the delegate's.
 *
 * @param <P> type of search params
 * @param <S> type of item of the delegate
 * @param <T> type of returned item
 * @param <PAGING> kind of paging
 */
@RequiredArgsConstructor
public class ResultConvertingPageSearchLoader<P extends SearchParams, S, T, PAGING extends Paging> implements PageSearchLoader<P, T, PAGING> {

    @NonNull
    private final PageSearchLoader<P, S, PAGING> delegate;

    @NonNull
    private final Converter<List<S>, ? extends List<? extends T>> converter;

    public static <P extends SearchParams, ID, MODEL, PAGING extends Paging> ResultConvertingPageSearchLoader<P, ID, MODEL, PAGING> createConvertingFromIds(
            PageSearchLoader<P, ID, PAGING> idSearchLoader,
            AllByIdsLoadable<MODEL, ID> objectsByIdsLoader) {
        return new ResultConvertingPageSearchLoader<P, ID, MODEL, PAGING>(idSearchLoader, objectsByIdsLoader::getAllByIds);
    }

    @Override
    public Chunk<T, PAGING> getPage(PAGING paging, @Nullable SortingItem customSorting, P params) {
        Chunk<S, PAGING> page = delegate.getPage(paging, customSorting, params);
        if (page.isEmpty()) {
            return page.withItems(List.of());
        }
        return page.withItems(new ArrayList<T>(converter.convert(page.getItems())));
    }

    @Override
    public int getTotalElements(P params) {
        return delegate.getTotalElements(params);
    }
}
