package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Abstract implementation of PageSearchLoader loading data from list in memory provided by AllValuesProvider
 *
 * @param <P> Type of search parameters
 * @param <ITEM> Type of returned item of page
 */
@RequiredArgsConstructor
public abstract class AbstractInMemorySearchLoader<P extends SearchParams, ITEM> implements PageSearchLoader<P, ITEM, RangePaging> {

    /** Provider of ALL items allowed to load by this loader */
    @NonNull
    protected final AllValuesProvider<ITEM> source;

    /**
     * Each call re-reads the full list from the source, so a page always reflects the source at
     * call time and costs a full pass over all items.
     */
    @Override
    public Chunk<ITEM, RangePaging> getPage(RangePaging paging, @Nullable SortingItem customSorting, P params) {
        Stream<ITEM> stream = source.getAll().stream();

        // Filtering happens before the range is applied, so page offsets count only items that
        // survive the params.
        stream = applyParams(false, stream, params);

         // The range is applied only when loading a page; getTotalElements skips it so the count
         // covers every matching item.
         stream = paging.range().applyTo(stream);

        List<ITEM> items = stream.toList();
        return items.size() < paging.pageSize() ? Chunk.ofDefinitelyFinal(items) : Chunk.of(items, paging.incrementPage());
    }

    @Override
    public int getTotalElements(P params) {
        Stream<ITEM> stream = source.getAll().stream();

        // The count flag is true here, letting subclasses skip work such as sorting that cannot
        // change the count.
        stream = applyParams(true, stream, params);

        return (int) stream.count();
    }

    /**
     * Modifies stream operations used for getting page items (both for counted and not counted mode), which can be
     * easily modified by parameters passed with query
     *
     * @param count True if getting total elements, false otherwise
     * @param stream Stream with already defined stream operations from source
     * @param params Search params to be used
     * @return Stream with modified definition
     */
    protected Stream<ITEM> applyParams(boolean count, Stream<ITEM> stream, P params) {
        // Default adds no filtering, so every item from the source matches any params.
        return stream;
    }

}
