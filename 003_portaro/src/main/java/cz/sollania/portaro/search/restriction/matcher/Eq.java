package cz.sollania.portaro.search.restriction.matcher;

import lombok.NonNull;
import lombok.Value;

/**
 * Value equals exactly.
 */
@Value
public class Eq<E> implements SearchMatcher {

    @NonNull E value;
}
