/*
 * Spring converter that widens a search term into an OR of the original term and an exact-match
 * term on a configured field. The text is taken from a StartsWithWords or EqWords matcher, parsed
 * with Isbn and reduced to its core digits. This lets the ISBN-10 and 13-digit forms of one number
 * produce the same Eq value.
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

  @NonNull
  private final FIELD fieldToCreate;

  @Override
  public Restriction<? extends FIELD> convert(@NonNull Term<FIELD> term) {
    // Raw cast, because the disjunction is built without type arguments.
    return (Restriction) new Disjunction(List.of(
        term,
        createIsbnEqTerm(term)
    ));
  }

  private Term<FIELD> createIsbnEqTerm(@NonNull Term<FIELD> term) {
    var value = getValue(term);
    var isbn = new Isbn(value);
    // Throws IllegalStateException for a value that is not a valid ISBN/ISSN, so the whole
    // conversion fails instead of returning only the original term.
    var eqIsbn = isbn.getCoreValue();
    return new Term(fieldToCreate, new Eq(eqIsbn));
  }

  private String getValue(@NonNull Term<FIELD> term) {
    if (term.getMatcher() instanceof StartsWithWords startsWithWords) {
      return (String) startsWithWords.getValue();
    }
    if (term.getMatcher() instanceof EqWords eqWords) {
      return eqWords.getValue();
    }
    // Any other matcher type has no single text value to parse and is rejected.
    throw new IllegalStateException(String.format("Matcher of class %s (term %s) is invalid for conversion to isbn disjunction",
        term.getMatcher().getClass().getSimpleName(), term));
  }
}
