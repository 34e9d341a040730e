/*
 * Immutable negation node of a restriction tree: wraps exactly one non-null inner restriction and
 * prints as "NOT " followed by it.
 */
package cz.sollania.portaro.search.restriction;

import lombok.NonNull;
import lombok.Value;

/**
 * Negation of the restriction.
 */
@Value
public class Not<FIELD> implements Restriction<FIELD> {

    @NonNull Restriction<? extends FIELD> value;

    public Restriction<? extends FIELD> value() {
        return value;
    }

    @Override
    public String toString() {
        return "NOT " + value;
    }
}
