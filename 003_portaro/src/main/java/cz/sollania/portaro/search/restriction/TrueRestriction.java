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
}
