/*
 * Wraps another converter whose result type is unknown and narrows that result to a required
 * class. A caller can then use an untyped converter where a specific target type is expected.
 */
package cz.sollania.portaro.commons.convert;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class CastingConverter<S, T> implements Converter<S, T> {

    @lombok.NonNull
    private final Converter<S, @NonNull ?> delegate;

    @lombok.NonNull
    private final Class<T> requiredTargetType;

    @Override
    public T convert(@lombok.NonNull S source) {
        // A null result from the delegate fails here with a NullPointerException whose message
        // names the source, before any type check is made.
        @NonNull Object generic = Objects.requireNonNull(delegate.convert(source), () -> "Object converted from %s is null".formatted(source));
        // isInstance also accepts subclasses of the target type. Anything else becomes a
        // ConversionException rather than a ClassCastException.
        if (requiredTargetType.isInstance(generic)) {
            return requiredTargetType.cast(generic);
        } else {
            throw new ConversionException("Cannot convert %s, because converted object is not of type %s".formatted(source,requiredTargetType));
        }
    }

}
