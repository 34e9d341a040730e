/*
 * Adapts a provider by applying a function to its value. Nothing is cached: every get asks the
 * source again and runs the converter again.
 */
package cz.sollania.portaro.commons.object;

import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vraceny objekt od sourceProvider je prekonvertovan pres sourceToTargetConverter,
 * viz metoda {@link #get()}
 */
@RequiredArgsConstructor
public class ConvertingProvider<S, T> implements Provider<T> {

    private final @NonNull Provider<@NonNull S> sourceProvider;
    private final @NonNull Function<@NonNull S, ? extends T> sourceToTargetConverter;

    @Override
    public T get() {
        @NonNull S source = sourceProvider.get();
        return sourceToTargetConverter.apply(source);
    }

    @Override
    public String toString() {
        // Prints the source and the converter, so nested providers show as a chain, e.g.
        // ConvertingProvider{->X -> f}.
        return "ConvertingProvider{->" + sourceProvider + " -> " + sourceToTargetConverter + "}";
    }
}
