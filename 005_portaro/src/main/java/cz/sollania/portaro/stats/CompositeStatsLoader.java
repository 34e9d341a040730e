/*
 * Fans one set of params out to named child loaders and runs them concurrently on a parallel
 * stream. Each child's bare result is gathered into a map under its name, and the original params
 * are returned together with that map.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.search.SearchParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.val;

@NoArgsConstructor
public class CompositeStatsLoader<PARAMS extends SearchParams> implements StatsLoader<PARAMS> {
    @NonNull private final Map<String, StatsLoader<PARAMS>> statsLoaders = new HashMap<>();

    /**
     * A repeated name replaces the earlier loader. Returning this allows chained registration,
     * which should be finished before load runs because the backing HashMap is not synchronized.
     */
    public CompositeStatsLoader<PARAMS> addStat(String name, StatsLoader<PARAMS> loader) {
        statsLoaders.put(name, loader);
        return this;
    }

    @Override
    public ParamsWithResult<PARAMS> load(PARAMS params) {
        // results are put from a parallel stream, so the map must be synchronized
        val stats = Collections.synchronizedMap(new HashMap<String, Object>());

        // Map order is unspecified, and an exception from any child loader propagates out of
        // forEach and aborts the whole load.
        statsLoaders.entrySet().parallelStream().forEach(x -> {
            val statName = x.getKey();
            val statsLoader = x.getValue();
            stats.put(statName, statsLoader.load(params).getResult());
        });
        return new ParamsWithResult<>(params, stats);
    }
}
