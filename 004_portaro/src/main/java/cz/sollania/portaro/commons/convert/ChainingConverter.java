package cz.sollania.portaro.commons.convert;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Převodník, který pro provedení převodu používá další dva převodníky v řadě za
 * sebou. Prvním je {@link #sourceToIntermediateConverter}, který převede zdroj
 * na mezihodnotu typu {@link INTERMEDIATE}.
 * <br><br>
 * Tato mezihodnota se následně předá do druhého převodníku typu {@link #intermediateToTargetConverter},
 * který z ní vyrobí konečný cíl typu {@link T}.
 */
@RequiredArgsConstructor
public class ChainingConverter<S, INTERMEDIATE, T> implements Converter<S, T> {
    
    /**
     * Pokud je true a zdroj nebo mezihodnota je null, celý převodník vrátí null.
     */
    private boolean nullConvertToNull = false;
    /**
     * Pokud je true, je při zdroji rovném null vyhozena výjimka.
     */
    private boolean throwOnNullSource = false;
    /**
     * Stejné jako {@link #throwOnNullSource}, ale odkazuje na mezihodnotu.
     */
    private boolean throwOnNullIntermediate = false;
    
    @NonNull
    private final Converter<S, ? extends INTERMEDIATE> sourceToIntermediateConverter;
    @NonNull
    private final Converter<INTERMEDIATE, T> intermediateToTargetConverter;
    
    /**
     * Nastaví {@link #nullConvertToNull}
     */
    public ChainingConverter<S, INTERMEDIATE, T> nullConvertToNull() {
        nullConvertToNull = true;
        return this;
    }
    
    /**
     * Nastaví (a fakticky vrací) převodník, který vyhazuje výjimku při zdroji i mezihodnotě
     * rovné null.
     */
    public ChainingConverter<S, @NonNull INTERMEDIATE, @NonNull T> throwWhenNull() {
        // nullConvertToNull is cleared because it would otherwise short-circuit both throw checks
        // in convert.
        nullConvertToNull = false;
        throwOnNullSource = true;
        throwOnNullIntermediate = true;
        // Unchecked cast; only the nullness annotations change, so the same instance is returned.
        return (ChainingConverter<S, @NonNull INTERMEDIATE, @NonNull T>) this;
    }
    
    /**
     * Nastaví {@link #throwOnNullSource} na {@code true}
     */
    public ChainingConverter<S, INTERMEDIATE, T> throwOnNullSource() {
        throwOnNullSource = true;
        return this;
    }
    
    /**
     * Nastaví {@link #throwOnNullIntermediate} na {@code true}
     */
    public ChainingConverter<S, INTERMEDIATE, T> throwOnNullIntermediate() {
        throwOnNullIntermediate = true;
        return this;
    }
    
    
    @Override
    public T convert(S source) {
        // With none of the flags set, a null source falls through and is handed to the first
        // converter unchanged.
        if (source == null) {
            // nullConvertToNull wins over throwOnNullSource when both are set, so the null is
            // returned rather than thrown.
            if (nullConvertToNull) { return null; }
            if (throwOnNullSource) { throw new ConversionException("Source is null - cannot convert to intermediate type"); }
        }
        
        INTERMEDIATE intermediate;
        // Only ConversionException is wrapped with the source in its message; any other exception
        // from the first converter propagates unchanged.
        try {
            intermediate = sourceToIntermediateConverter.convert(source);
        } catch (ConversionException e) {
            throw new ConversionException(String.format("Cannot convert source %s to intermediate type",
                source), e);
        }
        // Same order as for the source: returning null takes precedence, and with no flag set a
        // null intermediate reaches the second converter.
        if (intermediate == null) {
            if (nullConvertToNull) { return null; }
            if (throwOnNullIntermediate) {
                throw new ConversionException(String.format("Cannot convert source %s to target type, because intermediate value is null",
                    source));
            }
        }
        
        try {
            return intermediateToTargetConverter.convert(intermediate);
        } catch (ConversionException e) {
            throw new ConversionException(String.format("Cannot convert intermediate %s to final type",
                intermediate), e);
        }
    }
    
    @Override
    public String toString() {
        return ("Chain converter %s -> %s")
                .formatted(sourceToIntermediateConverter, intermediateToTargetConverter);
    }
}
