/*
 * Wraps another StatsLoader: it lays the caller's parameters over stored defaults and loads with
 * the merged result.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.search.DefaultGettableSearchParams;
import cz.sollania.portaro.search.DefaultSettableSearchParams;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import static lombok.AccessLevel.PRIVATE;

@AllArgsConstructor
@FieldDefaults(level = PRIVATE, makeFinal = true)
public class DefaultParamsStatsLoader<PARAMS extends DefaultSettableSearchParams> implements StatsLoader<PARAMS> {
    @NonNull StatsLoader<PARAMS> target;
    @NonNull DefaultGettableSearchParams defaultParams;

    @Override
    public ParamsWithResult<PARAMS> load(PARAMS customParams) {
        // The unchecked cast assumes overwriteWith returns the PARAMS type.
        PARAMS finalParams = (PARAMS) defaultParams.overwriteWith(customParams);
        return target.load(finalParams);
    }
}
