package cz.sollania.portaro.commons.convert;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

/**
 * Fallbacking převodník používá {@link #targetConverter} pro provedení převodu.
 * Pokud {@link #targetConverter} vrátí null a současně {@link #nullFallbackValue}
 * není null, vrací převodník {@link #nullFallbackValue}.
 * <br><br>
 * V případě, že {@link #targetConverter} v průběhu {@link #convert} hodí výjimku
 * typu {@link #exceptionClass} a {@link #exceptionFallbackConverter} je nastaven,
 * provede se převod pomocí {@link #exceptionFallbackConverter}. Jinak je výjimka
 * vyhozena dál.
 * <br><br>
 * Instance se vytvářejí pomocí továrních metod.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FallbackingConverter<S, T> implements Converter<S, T> {
    
    /**
     * Původní převodník, kterým se provádí převod
     */
    @NonNull
    private final Converter<S, T> targetConverter;
    /**
     * Hodnota, kterou má tento převodník vrátit, pokud {@link #targetConverter} vrátí
     * null
     */
    @Nullable
    private final T nullFallbackValue;
    
    /**
     * Třída výjimky, při které se použije {@link #exceptionFallbackConverter}
     */
    @NonNull
    private final Class<? extends Exception> exceptionClass;
    /**
     * Převodník, kterým se hodnota převede, v případě, že se {@link #targetConverter} nepovede provést převod.
     */
    @Nullable
    private final Converter<S, T> exceptionFallbackConverter;
    
//    ----    FACTORY METODY  ----
    
    /**
     * Vrací převodník, který vrátí danou fallbackovou hodnotu v případě,
     * že {@code targetConverter} vrátí {@code null}.
     */
    public static <S, T> FallbackingConverter<S, T> onNull(Converter<S, T> targetConverter, T fallbackValue) {
        // No fallback converter is given, so exceptions always propagate; Exception.class here is
        // never consulted.
        return new FallbackingConverter<>(targetConverter, fallbackValue, Exception.class, null);
    }
    
    /**
     * Vrací převodník, který vrátí danou hodnotu {@code exceptionFallbackValue}, pokud
     * převodník {@code targetConverter} hodí jakoukoliv výjimku.
     */
    public static <S, T> FallbackingConverter<S, T> onAllExceptions(Converter<S, T> targetConverter, T exceptionFallbackValue) {
        // The fallback value is returned for every source, ignoring the source itself.
        return onAllExceptions(targetConverter, (Converter<S, T>) source -> exceptionFallbackValue);
    }
    /**
     * Vrací převodník, který převede zdroj pomocí {@code fallbackConverter}, pokud
     * převodník {@code targetConverter} hodí jakoukoliv výjimku.
     */
    public static <S, T> FallbackingConverter<S, T> onAllExceptions(Converter<S, T> targetConverter, Converter<S, T> fallbackConverter) {
        return onException(targetConverter, Exception.class, fallbackConverter);
    }
    
    /**
     * Vrací převodník, který převede zdroj pomocí {@code fallbackConverter},
     * pokud převodník {@code targetConverter} hodí výjimku
     * typu {@link ConversionException}.
     */
    public static <S, T> FallbackingConverter<S, T> onConversionException(Converter<S, T> targetConverter, Converter<S, T> fallbackConverter) {
        return onException(targetConverter, ConversionException.class, fallbackConverter);
    }
    /**
     * Vrátí převodník, který převede zdroj pomocí {@code fallbackConverter},
     * pokud převodník {@code targetConverter} hodí výjimku typu {@code exceptionClass}.
     */
    public static <S, T> FallbackingConverter<S, T> onException(Converter<S, T> targetConverter, Class<? extends Exception> exceptionClass, Converter<S, T> fallbackConverter) {
        return new FallbackingConverter<>(targetConverter, null, exceptionClass, fallbackConverter);
    }
//    ----
    
    @Override
    public T convert(@NonNull S source) {
        try {
            var converted = targetConverter.convert(source);
            // Returning null from the target cannot be replaced when nullFallbackValue is itself
            // null; null then passes through.
            if ((converted == null) && (nullFallbackValue != null)) {
                return nullFallbackValue;
            } else {
                return converted;
            }
        } catch(Exception ex) {
            // An exception thrown by the fallback converter is not caught here and propagates to
            // the caller.
            if ((exceptionFallbackConverter != null) && exceptionClass.isInstance(ex)) {
                return exceptionFallbackConverter.convert(source);
            } else {
                // Rethrowing a caught Exception compiles here only because the try block can throw
                // nothing checked, so ex is effectively unchecked.
                throw ex;
            }
        }
    }
    
}
