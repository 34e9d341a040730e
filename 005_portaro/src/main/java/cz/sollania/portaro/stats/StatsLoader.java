/*
 * Contract for computing one statistic from search params, returned together with those params.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.search.SearchParams;

public interface StatsLoader<P extends SearchParams> {
    ParamsWithResult<P> load(P params);
}
