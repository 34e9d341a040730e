/*
 * Adapts a search service to the standard search contract. It passes params, the paging range,
 * sorting, department and cache mode straight through and returns the service's result unchanged.
 * Each instance logs only its first search at info level.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class SearchServiceBackedSearch<ITEM> extends AbstractStandardSearch<MapBackedParams, ITEM, RangePaging>
  implements Search<MapBackedParams, ITEM, RangePaging> {

  @NonNull
  private final SearchService<InternalSearchResult<ITEM, MapBackedParams, RangePaging>, MapBackedParams> service;
  /**
   * Per-instance state: true only until the first loadResult call, so later pages of the same
   * search object are not logged.
   */
  private boolean isFirstSearch = true;

  @Override
  public InternalSearchResult<ITEM, MapBackedParams, RangePaging> loadResult(
    final RangePaging paging,
    final SortingItem sorting,
    final MapBackedParams completeParams,
    final Department ctx,
    final CacheMode cache
  ) {
    final InternalSearchResult<ITEM, MapBackedParams, RangePaging> result = service.search(completeParams, paging.range(), sorting, ctx, cache);
    if(isFirstSearch && log.isInfoEnabled()) {
      log.info("Searched {} and found {} items", completeParams, result.totalElements());
    }
    // Cleared even when info logging is off, so a page loaded after logging is enabled is not
    // reported as a first search.
    isFirstSearch = false;
    return result;
  }

}
