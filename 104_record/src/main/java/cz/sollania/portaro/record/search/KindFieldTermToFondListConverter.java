/*
 * Rewrites a search term on the KIND field into a term on the FOND field whose In matcher lists
 * the fonds configured for that kind. convert dispatches on the matcher type. An Eq value is a
 * single kind mapped through kindToFonds, and an In value is a list of kinds whose fond lists are
 * concatenated. Both paths end in kindToFonds, which knows only the kinds "document" and
 * "authority" and answers with the two injected lists.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;
import org.springframework.util.Assert;

import static cz.sollania.portaro.search.field.StaticSearchFields.FOND;
import static cz.sollania.portaro.search.field.StaticSearchFields.KIND;
import static java.lang.String.format;

/**
 * Makes the kind field searchable by converting a term on kind to a term on the corresponding fond list.
 */
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class KindFieldTermToFondListConverter implements Converter<Term<SearchField>, Restriction<? extends SearchField>> {

    /**
     * Fonds substituted for the kind "document"; kindToFonds hands out this list instance itself,
     * not a copy.
     */
    @NonNull
    List<Fond> documentFonds;
    @NonNull
    List<Fond> authorityFonds;

    @Override
    public Restriction<? extends SearchField> convert(@NonNull Term<SearchField> source) {
        final SearchField field = source.getField();

        final SearchMatcher matcher = source.getMatcher();
        // Terms on any other field are rejected with ConversionException, while a KIND term with a
        // matcher other than Eq or In is an IllegalStateException instead.
        if (field.equals(KIND)) {
            if (matcher instanceof Eq) {
                return eqKindToInFondsTerm((Eq) matcher);
            } else if (matcher instanceof In) {
                return inKindToInFondsTerm((In) matcher);
            } else {
                throw new IllegalStateException(String.format("Illegal matcher %s for search field %s", matcher, field));
            }
        } else {
            throw new ConversionException("Field must be " + KIND);
        }
    }

    private Term<SearchField> inKindToInFondsTerm(In matcher) {
        final Object value = matcher.getValue();
        Assert.isInstanceOf(List.class, value, format("Value type %s must be list for kind field", value));

        // Each kind expands to its whole fond list and the lists are joined in input order, e.g.
        // ["document","authority"] gives documentFonds followed by authorityFonds; a repeated kind
        // repeats its fonds, and an unknown kind aborts the whole conversion.
        final List<Fond> fonds = ((List<String>) value).stream().map(this::kindToFonds).flatMap(List::stream).collect(Collectors.toList());

        return new Term(FOND, new In(fonds));
    }

    private Term<SearchField> eqKindToInFondsTerm(Eq matcher) {
        final Object value = matcher.getValue();
        // The value must be one String; anything else fails the Assert with
        // IllegalArgumentException before any lookup is done.
        Assert.isInstanceOf(String.class, value, format("Value type %s must be of String for kind field", value));

        final List<Fond> fonds = kindToFonds((String) value);

        return new Term(FOND, new In(fonds));
    }

    private List<Fond> kindToFonds(final String kind) {
        // Matching is exact and case-sensitive, so "Document" is unsupported, and a null kind
        // makes the String switch throw NullPointerException.
        switch (kind) {
            case "document": return documentFonds;
            case "authority": return authorityFonds;
            default: {
                throw new UnsupportedOperationException(String.format("Kind %s is not supported for converting to fond list", kind));
            }
        }
    }
}
