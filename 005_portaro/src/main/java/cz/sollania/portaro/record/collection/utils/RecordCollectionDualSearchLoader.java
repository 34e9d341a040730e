/*
 * Merges two search sources into one result, with the session source first and the database source
 * after it. Every call fetches all matching items from both sources, joins them into one list and
 * then cuts the requested range from that list. Totals are the sum of the two sources' totals.
 */
package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Searches both the in-memory (session) source and the persistent source; the in-memory results
 * come first, the range is applied to the joined list.
 */
@RequiredArgsConstructor
public class RecordCollectionDualSearchLoader<E> implements ParameterizedSearchLoader<MapBackedParams, E> {

    /**
     * Its items always come before those of the persistent source in the joined list.
     */
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, E> inMemorySearchLoader;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, E> persistentSearchLoader;

    /**
     * Both sources are asked for everything, because a page of the joined list can span the
     * boundary between them. The custom sorting goes to each source separately, so items are
     * ordered within each part but not across the join.
     */
    @Override
    public Chunk<E, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, MapBackedParams params) {
        List<E> all = new ArrayList<>();
        inMemorySearchLoader.getPage(RangePaging.forAll(), customSorting, params).forEach(all::add);
        persistentSearchLoader.getPage(RangePaging.forAll(), customSorting, params).forEach(all::add);
        List<E> items = paging.range().applyTo(all.stream()).toList();
        // A short page is marked final. For example, with a page size of 10 and 25 items in total,
        // page 3 holds 5 items, so it is final. A page that is exactly full gets the following
        // page as its continuation.
        return items.size() < paging.pageSize() ? Chunk.ofDefinitelyFinal(items) : Chunk.of(items, paging.incrementPage());
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        // Each source counts its own matches, so an item returned by both sources is counted
        // twice.
        return inMemorySearchLoader.getTotalElements(params) + persistentSearchLoader.getTotalElements(params);
    }

    @Override
    public List<E> getContent(RangePaging paging, Consumer<MapBackedParams> paramsModifier) {
        // The same params modifier is applied to both sources, and the in-memory items stay first,
        // as in getPage.
        List<E> all = new ArrayList<>(inMemorySearchLoader.getContent(RangePaging.forAll(), paramsModifier));
        all.addAll(persistentSearchLoader.getContent(RangePaging.forAll(), paramsModifier));
        return paging.range().applyTo(all.stream()).toList();
    }

    @Override
    public int getTotalElements(Consumer<MapBackedParams> paramsModifier) {
        return inMemorySearchLoader.getTotalElements(paramsModifier) + persistentSearchLoader.getTotalElements(paramsModifier);
    }
}
