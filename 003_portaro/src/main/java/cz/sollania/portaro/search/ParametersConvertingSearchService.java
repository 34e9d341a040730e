package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Converts the search params before the delegate gets them: each expanding param (e.g. a subkind
 * or a root fond) is replaced by the values it expands to (e.g. fonds), which narrow the target
 * param. The caller's params stay unchanged; the delegate gets a converted copy.
 *
 * @param <RESULT> type of the result
 * @param <PARAMS> type of search params
 */
@RequiredArgsConstructor
public class ParametersConvertingSearchService<RESULT, PARAMS extends MapBackedParams> implements SearchService<RESULT, PARAMS> {

    @NonNull private final SearchService<RESULT, PARAMS> delegate;
    @NonNull private final List<UnaryOperator<MapBackedParams>> converters = new ArrayList<>();

    /**
     * When the source param is set, removes it and sets the target param to the expansions of all
     * its values (without repeats), or keeps of the target's own values only those among them; an
     * empty source (e.g. no fond shown to the user) is removed too and leaves no target value.
     */
    public <S, T> ParametersConvertingSearchService<RESULT, PARAMS> withExpandingParam(@NonNull Property<List<S>> source,
                                                                                      @NonNull Property<List<T>> target,
                                                                                      @NonNull Function<S, List<T>> expander) {
        converters.add(params -> {
            if (!params.hasNotNull(source)) {
                return params;
            }
            Set<T> expanded = new LinkedHashSet<>();
            for (S sourceValue : params.get(source)) {
                expanded.addAll(expander.apply(sourceValue));
            }
            if (params.hasNotNull(target)) {
                expanded.retainAll(params.get(target));
            }
            params.asMap().remove(source);
            params.set(target, new ArrayList<>(expanded));
            return params;
        });
        return this;
    }

    @Override
    public RESULT search(PARAMS completeParams, Range range, @Nullable SortingItem sorting, Department ctx, CacheMode cacheMode) {
        return delegate.search(convert(completeParams), range, sorting, ctx, cacheMode);
    }

    @SuppressWarnings("unchecked")
    private PARAMS convert(PARAMS params) {
        MapBackedParams converted = MapBackedParams.createEmpty();
        converted.setAll(params);
        for (UnaryOperator<MapBackedParams> converter : converters) {
            converted = converter.apply(converted);
        }
        return (PARAMS) converted;
    }
}
