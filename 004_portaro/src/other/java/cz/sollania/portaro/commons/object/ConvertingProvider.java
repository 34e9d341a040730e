/*
 * Derives a value by fetching it from a source provider and passing it through a Spring converter,
 * anew on every get call.
 */
package cz.sollania.portaro.commons.object;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class ConvertingProvider<S, T> implements Provider<T> {
    
    @NonNull
    private final Provider<S> sourceProvider;
    
    @NonNull
    private final Converter<S, T> sourceToTargetConverter;

    @Override
    public T get() {
        var source = sourceProvider.get();
        return sourceToTargetConverter.convert(source);
    }
}
