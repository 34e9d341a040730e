/*
 * Base for converting a negation. The inner restriction is converted first by the injected
 * converter, and the subclass only wraps that result, so it never sees the unconverted value.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Restriction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts the negated restriction by the restriction converter, then negates the result.
 */
@RequiredArgsConstructor
public abstract class AbstractNotConverter<FIELD, T> implements Converter<Not<FIELD>, T> {

    @NonNull
    private final Converter<Restriction<? extends FIELD>, T> restrictionConverter;

    @Override
    public T convert(@NonNull Not<FIELD> not) {
        return convertNot(restrictionConverter.convert(not.getValue()));
    }

    protected abstract T convertNot(T negatedValue);
}
