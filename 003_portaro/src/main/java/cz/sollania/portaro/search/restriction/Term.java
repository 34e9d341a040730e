package cz.sollania.portaro.search.restriction;

import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;

import lombok.NonNull;
import lombok.Value;

/**
 * Restriction of one field by a matcher (e.g. field "author" Eq "Smith").
 */
@Value
public class Term<FIELD> implements Restriction<FIELD> {

    @NonNull FIELD field;
    @NonNull SearchMatcher matcher;

    public FIELD field() {
        return field;
    }

    public SearchMatcher matcher() {
        return matcher;
    }

    /**
     * The same matcher on another field.
     */
    public <NEW_FIELD> Term<NEW_FIELD> withField(@NonNull NEW_FIELD field) {
        return new Term<>(field, matcher);
    }

    @Override
    public String toString() {
        return field + " " + matcher;
    }
}
