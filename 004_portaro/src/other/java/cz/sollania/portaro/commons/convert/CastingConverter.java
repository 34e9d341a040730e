package cz.sollania.portaro.commons.convert;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník, který provede standardní převod pomocí {@link #delegate} a následně
 * získanou hodnotu přetypuje na {@link #requiredTargetType}. Pokud na tento typ
 * nelze vrácený objekt přetypovat, je hozena výjimka {@link ConversionException}.
 * <br><br>
 * Pokud i {@link #delegate} hodí výjimku, je tato vyhozena beze změny.
 *
 * @param <S> typ zdrojové hodnoty
 * @param <T> typ výsledku a typ cíle
 */
@RequiredArgsConstructor
public class CastingConverter<S, T> implements Converter<S, T> {
    
    @NonNull
    private final Converter<S, @NonNull ?> delegate;
    @NonNull
    private final Class<T> requiredTargetType;
    
    @Override
    public T convert(@NonNull S source) {
        
        // The delegate must not return null; a null result fails fast with NullPointerException
        // rather than reaching the type check below.
        var generic = Objects.requireNonNull(delegate.convert(source),
            "Object converted from %s is null".formatted(source));
        
        // isInstance is checked first so that a mismatch surfaces as ConversionException instead
        // of ClassCastException from cast.
        if (requiredTargetType.isInstance(generic)) {
            return requiredTargetType.cast(generic);
        }
        
        throw new ConversionException("Cannot convert %s, because converted object is not of type %s"
            .formatted(source, requiredTargetType));
    }
    
    
}
