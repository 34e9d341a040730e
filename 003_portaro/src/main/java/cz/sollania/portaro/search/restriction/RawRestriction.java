package cz.sollania.portaro.search.restriction;

import lombok.NonNull;
import lombok.Value;

/**
 * Part of query given as raw text of the target query language.
 */
@Value
public class RawRestriction<FIELD> implements Restriction<FIELD> {

    @NonNull String value;

    /**
     * The same raw query part typed for another field type.
     */
    public <NEW_FIELD> RawRestriction<NEW_FIELD> remapField() {
        return new RawRestriction<>(value);
    }
}
