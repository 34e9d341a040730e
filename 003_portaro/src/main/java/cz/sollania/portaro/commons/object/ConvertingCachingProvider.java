/*
 * Caches the converted form of a source provider's value. Every get asks the source for its value,
 * but converts it again only when that value differs by equals from the last one seen. When it
 * does convert, the previous converted value is handed to the finalizer. The two-argument of uses
 * a no-op finalizer, and Lombok's static of takes all three parts.
 */
package cz.sollania.portaro.commons.object;

import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;

@Slf4j
@RequiredArgsConstructor(staticName = "of")
public class ConvertingCachingProvider<S, T> implements Provider<T> {

    private final @NonNull Provider<S> sourceProvider;
    private final @NonNull Converter<S, T> sourceToTargetConverter;
    private final @NonNull Consumer<T> oldValueFinalizer;

    private S currentValue;
    private T currentConverted;

    public static <S, T> ConvertingCachingProvider<S, T> of(
            final @NonNull Provider<S> sourceProvider,
            final @NonNull Converter<S, T> sourceToTargetConverter
    ) {
        return new ConvertingCachingProvider<>(sourceProvider, sourceToTargetConverter, oldValue -> {});
    }

    @Override
    public T get() {
        final S newValue = sourceProvider.get();
        // currentValue starts as null, so a null source value is never converted and yields null.
        // For the source sequence a, a, b the value is converted twice.
        if(!Objects.equals(newValue, currentValue)) {
            final T newConverted = sourceToTargetConverter.convert(newValue);
            // The value is converted before the old one is finalized, so a converter that throws
            // leaves the cached pair untouched. On the first change the finalizer receives null.
            oldValueFinalizer.accept(currentConverted);
            currentConverted = newConverted;
            currentValue = newValue;
        }
        return currentConverted;
    }

}
