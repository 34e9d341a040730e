package cz.sollania.portaro.search.restriction;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Restriction which everything matches (e.g. an allowing constraint).
 */
@EqualsAndHashCode
@ToString
public class TrueRestriction<FIELD> implements Restriction<FIELD> {

    public static <FIELD> TrueRestriction<FIELD> create() {
        return new TrueRestriction<>();
    }

    /**
     * The same restriction typed for another field type.
     */
    public <NEW_FIELD> TrueRestriction<NEW_FIELD> remapField() {
        return new TrueRestriction<>();
    }
}
