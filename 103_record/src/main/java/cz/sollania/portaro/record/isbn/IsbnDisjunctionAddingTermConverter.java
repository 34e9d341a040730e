/*
 * Widens a search term for ISBNs into a disjunction: the original term OR an exact match of the
 * ISBN core on a configured field. The text is read from a words-based matcher, Isbn turns it into
 * core digits, and Eq wraps that core.
 */
package cz.sollania.portaro.record.isbn;

import cz.sollania.portaro.search.restriction.Disjunction;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

@RequiredArgsConstructor
public class IsbnDisjunctionAddingTermConverter<FIELD> implements Converter<Term<FIELD>, Restriction<? extends FIELD>> {

    /**
     * The field on which the added exact-match term is placed.
     */
    @NonNull
    private final FIELD fieldToCreate;

    @Override
    public Restriction<? extends FIELD> convert(@NonNull Term<FIELD> term) {
        return new Disjunction<FIELD>(List.of(term, createIsbnEqTerm(term)));
    }

    private Term<FIELD> createIsbnEqTerm(@NonNull Term<FIELD> term) {
        String value = getValue(term);
        // Input that Isbn cannot normalize yields a null core, which is passed on to Eq; a
        // normalized value in an unrecognized format throws IllegalStateException instead.
        String coreValue = new Isbn(value).getCoreValue();
        return new Term<>(fieldToCreate, new Eq(coreValue));
    }

    private String getValue(@NonNull Term<FIELD> term) {
        // Only StartsWithWords and EqWords matchers carry a value that can be read; any other
        // matcher throws.
        if (term.matcher() instanceof StartsWithWords startsWithWords) {
            return startsWithWords.value();
        }
        else if (term.matcher() instanceof EqWords eqWords) {
            return eqWords.value();
        }
        throw new IllegalStateException(
                String.format("Matcher of class %s (term %s) is invalid for conversion to isbn disjunction",
                        term.matcher().getClass().getSimpleName(), term));
    }
}
