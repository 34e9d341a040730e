/*
 * Base for turning an and/or junction into some target form. Every item is first converted, in
 * order, by the injected restriction converter; only then does the subclass combine that list for
 * a conjunction or a disjunction. Nested junctions are handled only as deep as that converter
 * reaches.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Junction;
import cz.sollania.portaro.search.restriction.Restriction;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts the junction items by the restriction converter, then joins them by the kind of the
 * junction.
 */
@RequiredArgsConstructor
public abstract class AbstractJunctionConverter<FIELD, T> implements Converter<Junction<FIELD>, T> {

    @NonNull
    private final Converter<Restriction<? extends FIELD>, T> restrictionConverter;

    @Override
    public T convert(@NonNull Junction<FIELD> junction) {
        List<T> convertedItems = ListUtil.convert(junction.getItems(), restrictionConverter);
        if (junction instanceof Conjunction) {
            return convertConjunction(convertedItems);
        }
        if (junction instanceof Disjunction) {
            return convertDisjunction(convertedItems);
        }
        // Junction kinds other than Conjunction and Disjunction are rejected, and only after their
        // items have already been converted.
        throw new UnsupportedOperationException("%s is not supported".formatted(junction.getClass().getSimpleName()));
    }

    protected abstract T convertConjunction(List<T> convertedJunctionItems);

    protected abstract T convertDisjunction(List<T> convertedJunctionItems);
}
