package cz.sollania.portaro.search.restriction.matcher;

import java.util.Collection;

import lombok.NonNull;
import lombok.Value;

/**
 * Value equals one of the items.
 */
@Value
public class In<E> implements SearchMatcher {

    @NonNull Collection<E> value;
}
