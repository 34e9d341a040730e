/*
 * Adapts a value provider to another element type. Each getAll() fetches the source's full list
 * and runs it through one list converter. The byItemConverter factory wraps a per-element
 * converter in ListToModifiedListConverter, while byListConverter takes a list converter that sees
 * the whole list and may change its size or order.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.convert.ListToModifiedListConverter;

import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ConvertingAllValuesProvider<E, F> implements AllValuesProvider<F> {

    public static <E, F> ConvertingAllValuesProvider<E, F> byListConverter(@NonNull AllValuesProvider<? extends E> valuesProvider,
                                                                           @NonNull Converter<List<? extends E>, List<F>> converter) {
        return new ConvertingAllValuesProvider<>(valuesProvider, converter);
    }

    public static <E, F> ConvertingAllValuesProvider<E, F> byItemConverter(@NonNull AllValuesProvider<? extends E> valuesProvider,
                                                                           @NonNull Converter<E, F> converter) {
        return new ConvertingAllValuesProvider<>(valuesProvider, new ListToModifiedListConverter<>(converter));
    }

    @NonNull
    private final AllValuesProvider<? extends E> valuesProvider;

    @NonNull
    private final Converter<List<? extends E>, List<F>> converter;

    @Override
    public List<F> getAll() {
        // A null list from the source fails here with NullPointerException before the converter is
        // called.
        List<? extends E> allValues = Objects.requireNonNull(valuesProvider.getAll());
        // Conversion runs on every call with nothing cached, so each getAll() repeats both the
        // source lookup and the conversion.
        return converter.convert(allValues);
    }

    @Override
    public String toString() {
        return "ConvertingAllValuesProvider{" +
                "valuesProvider=" + valuesProvider +
                ", converter=" + converter +
                '}';
    }

}
