package cz.sollania.portaro.search.restriction.matcher;

import lombok.Value;

import org.jspecify.annotations.Nullable;

/**
 * Value lies between the bounds; a null bound means unbounded on that side.
 */
@Value
public class Between<E> implements SearchMatcher {

    @Nullable E from;
    @Nullable E to;
}
