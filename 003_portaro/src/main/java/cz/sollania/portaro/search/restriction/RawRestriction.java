package cz.sollania.portaro.search.restriction;

import lombok.NonNull;
import lombok.Value;

/**
 * Part of query given as raw text of the target query language.
 */
@Value
public class RawRestriction<FIELD> implements Restriction<FIELD> {

    @NonNull String value;
}
