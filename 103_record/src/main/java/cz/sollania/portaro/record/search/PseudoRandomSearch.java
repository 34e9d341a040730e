/*
 * Returns a randomly ordered page by asking the wrapped search for a larger page, shuffling it and
 * keeping only the requested number of items.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class PseudoRandomSearch<ITEM> extends AbstractStandardSearch<MapBackedParams, ITEM, RangePaging>
  implements Search<MapBackedParams, ITEM, RangePaging> {

  @NonNull
  private final AbstractStandardSearch<MapBackedParams, ITEM, RangePaging> service;

  @Override
  public InternalSearchResult<ITEM, MapBackedParams, RangePaging> loadResult(
    final RangePaging paging,
    final SortingItem sorting,
    final MapBackedParams completeParams,
    final Department ctx,
    final CacheMode cacheMode
  ) {
    final int originalPageSize = paging.pageSize();
    final int MULTIPLIER = 4;
    // Over-fetches by MULTIPLIER. For a page size of 10 the delegate is asked for 40, so the 10
    // returned are picked at random from a larger pool.
    final InternalSearchResult<ITEM, MapBackedParams, RangePaging> result = service.loadResult(paging.withPageSize(originalPageSize * MULTIPLIER), sorting, completeParams, ctx, cacheMode);
    // Cut back to the original page size. If the delegate returned fewer, for example 7 when 10
    // were requested, all 7 come back in random order.
    final List<ITEM> shuffledContent = randomizeOrder(result.content().getItems()).stream().limit(paging.pageSize()).toList();
    return result.withContent(result.content().withItems(shuffledContent));
  }

  private List<ITEM> randomizeOrder(final List<ITEM> content) {
    // Shuffles a copy, so the delegate's item list is never reordered in place.
    final ArrayList<ITEM> shuffledContent = new ArrayList<>(content);
    Collections.shuffle(shuffledContent);
    return shuffledContent;
  }

}
