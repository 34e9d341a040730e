package cz.sollania.portaro.search.restriction;

import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Rewrites term "field In [a, b]" to "field Eq a OR field Eq b".
 */
public class InTermToDisjunctionConverter<FIELD> implements Converter<Term<FIELD>, Disjunction<FIELD>> {

    @Override
    public Disjunction<FIELD> convert(@NonNull Term<FIELD> term) {
        In<?> in = (In<?>) term.getMatcher();
        Disjunction<FIELD> disjunction = new Disjunction<>();
        in.getValue().forEach(item -> disjunction.add(new Term<>(term.getField(), new Eq<>(item))));
        return disjunction;
    }
}
