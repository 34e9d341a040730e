/*
 * Wraps another converter and decides what a null source turns into before the wrapped converter
 * is called: null, a supplied fallback value, or an exception. A non-null source goes straight to
 * the wrapped converter. The constructor is private, so instances come only from the three static
 * factories.
 */
package cz.sollania.portaro.commons.convert;

import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * Convertor upravujici chovani targetConvertoru na chovani ohledne konverze null sourceValue
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class NullSourceConverter<S, T> implements Converter<S, T> {

    @NonNull
    private final Converter<S, ? extends T> targetConverter;
    /**
     * Called once for each null source. Only the throwing factory leaves it null, and that variant
     * never reaches it.
     */
    @Nullable
    private final Supplier<? extends T> fallbackValueSupplier;
    private final boolean throwException;


    /**
     * For example, convert(null) returns null here, while convert(x) returns whatever the wrapped
     * converter gives for x.
     */
    public static <S, T> NullSourceConverter<S, T> returningNullWhenNull(Converter<S, ? extends T> targetConverter) {
        return new NullSourceConverter<>(targetConverter, () -> null, false);
    }

    public static <S, T> NullSourceConverter<S, T> returningValueWhenNull(Converter<S, ? extends T> targetConverter, Supplier<? extends T> fallbackValueSupplier) {
        return new NullSourceConverter<>(targetConverter, fallbackValueSupplier, false);
    }

    public static <S, T> NullSourceConverter<S, T> throwingExceptionWhenNull(Converter<S, ? extends T> targetConverter) {
        return new NullSourceConverter<>(targetConverter, null, true);
    }

    @Override
    public T convert(@Nullable S source) {
        if(source == null) {
            // Checked before the supplier, so the throwing variant never touches its null
            // supplier.
            if(throwException) throw new NullSourceForConversionException(this.getClass());
            return fallbackValueSupplier.get();
        }
        return targetConverter.convert(source);
    }

    @Override
    public String toString() {
        return "NullSourceConverter around " + targetConverter;
    }
}
