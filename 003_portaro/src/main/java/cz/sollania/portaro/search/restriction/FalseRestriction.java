package cz.sollania.portaro.search.restriction;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Restriction which nothing matches (e.g. In with empty list).
 */
@EqualsAndHashCode
@ToString
public class FalseRestriction<FIELD> implements Restriction<FIELD> {

    public static <FIELD> FalseRestriction<FIELD> create() {
        return new FalseRestriction<>();
    }

    /**
     * The same restriction typed for another field type.
     */
    public <NEW_FIELD> FalseRestriction<NEW_FIELD> remapField() {
        return new FalseRestriction<>();
    }
}
