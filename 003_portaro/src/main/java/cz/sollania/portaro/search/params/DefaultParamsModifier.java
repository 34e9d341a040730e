package cz.sollania.portaro.search.params;

import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.search.DefaultGettableAndSettableSearchParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Expands values of a source param into values of a target param (e.g. kinds into fonds) on a copy
 * of the params. When the target param is already set, only its values that are among the expanded
 * ones are kept.
 */
public class DefaultParamsModifier<P extends DefaultGettableAndSettableSearchParams> implements ParamsModifier<P> {

    private final List<Expansion<?, ?>> expansions = new ArrayList<>();

    public <S, T> DefaultParamsModifier<P> withExpandingParam(@NonNull Property<List<S>> sourceParam, @NonNull Property<List<T>> targetParam, @NonNull Function<S, List<T>> expander) {
        expansions.add(new Expansion<>(sourceParam, targetParam, expander));
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends P> T modify(T params) {
        T modified = (T) params.copy();
        expansions.forEach(expansion -> expansion.apply(modified));
        return modified;
    }

    private record Expansion<S, T>(Property<List<S>> sourceParam, Property<List<T>> targetParam, Function<S, List<T>> expander) {

        void apply(DefaultGettableAndSettableSearchParams params) {
            if (!params.has(sourceParam) || params.get(sourceParam) == null) {
                return;
            }
            List<T> expanded = params.get(sourceParam).stream()
                    .flatMap(sourceValue -> expander.apply(sourceValue).stream())
                    .distinct()
                    .toList();
            if (params.has(targetParam) && params.get(targetParam) != null) {
                List<T> current = params.get(targetParam);
                params.set(targetParam, current.stream().filter(expanded::contains).toList());
            } else {
                params.set(targetParam, expanded);
            }
        }
    }
}
