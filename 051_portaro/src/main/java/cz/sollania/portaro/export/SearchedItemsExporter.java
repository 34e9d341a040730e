package cz.sollania.portaro.export;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;

import java.util.List;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.TypeDescriptor;

/**
 * Exports the items of a search: fetches them again with the params and sorting of the last fetch (at most
 * limit items, all when unlimited) and gives them to the items exporter.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class SearchedItemsExporter<E> implements Exporter<Search<MapBackedParams, E, RangePaging>> {

    @NonNull private final Exporter<List<E>> itemsExporter;
    @Nullable private final Integer limit;

    public static <E> SearchedItemsExporter<E> of(@NonNull Exporter<List<E>> itemsExporter, int limit) {
        return new SearchedItemsExporter<>(itemsExporter, limit);
    }

    public static <E> SearchedItemsExporter<E> ofUnlimited(@NonNull Exporter<List<E>> itemsExporter) {
        return new SearchedItemsExporter<>(itemsExporter, null);
    }

    /**
     * Exporter which deletes each exported item from a cache once the items are exported.
     */
    public CacheDeletingExporter<Search<MapBackedParams, E, RangePaging>, E> withCacheDeleter(@NonNull CacheDeleter<E> cacheDeleter) {
        return new CacheDeletingExporter<>(deletingItemsExporter -> new SearchedItemsExporter<>(deletingItemsExporter, limit), itemsExporter, cacheDeleter);
    }

    @Override
    public void export(@NonNull Search<MapBackedParams, E, RangePaging> search, @NonNull UserAuthentication currentAuth, Department ctx, Locale locale, FileStreamConsumer streamConsumer) {
        RangePaging paging = limit == null ? RangePaging.forAll() : RangePaging.forFirstPage(limit);
        search.fetch(paging, search.getLastSorting(), search.getLastDynamicParams(), currentAuth, ctx, CacheMode.NONE);
        itemsExporter.export(search.getLastResult().content(), currentAuth, ctx, locale, streamConsumer);
    }

    @Override
    public TypeDescriptor getType() {
        return TypeDescriptor.valueOf(Search.class);
    }
}
