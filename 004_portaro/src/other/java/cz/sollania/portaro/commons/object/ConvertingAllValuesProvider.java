/*
 * Adapts a value provider to another element type by converting its whole list on each getAll.
 * Instances come only from the two factories: byListConverter takes a converter for whole lists,
 * while byItemConverter wraps a per-item converter in ListToModifiedListConverter so it fits the
 * same list-to-list field.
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

    @NonNull
    private final AllValuesProvider<? extends E> valuesProvider;

    @NonNull
    private final Converter<List<? extends E>, List<F>> converter;

    public static <E, F>
    ConvertingAllValuesProvider<E, F> byListConverter(
            @NonNull AllValuesProvider<? extends E> valuesProvider,
            @NonNull Converter<List<? extends E>, List<F>> converter
    ) {
        return new ConvertingAllValuesProvider<>(valuesProvider, converter);
    }

    public static <E, F>
    ConvertingAllValuesProvider<E, F> byItemConverter(
            @NonNull AllValuesProvider<? extends E> valuesProvider,
            @NonNull Converter<E, F> converter
    ) {
        return new ConvertingAllValuesProvider<>(valuesProvider, new ListToModifiedListConverter<>(converter));
    }

    @Override
    public List<F> getAll() {
        // A null list from the source fails here with NullPointerException before the converter is
        // called.
        var allValues = Objects.requireNonNull(valuesProvider.getAll());
        return converter.convert(allValues);
    }

}
