/*
 * Adapts a plain Spring Converter into a StatsLoader by converting the params and pairing the
 * output with the same params.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.search.SearchParams;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.val;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class StatsLoaderConverterAdapter<PARAMS extends SearchParams> implements StatsLoader<PARAMS> {
    @NonNull private final Converter<PARAMS, Object> converter;

    @Override
    public ParamsWithResult<PARAMS> load(PARAMS params) {
        // Whatever the converter returns, including null, becomes the result unchanged.
        val result = converter.convert(params);
        return new ParamsWithResult<>(params, result);
    }
}
