package cz.sollania.portaro.matcher;

import lombok.NonNull;
import lombok.Value;

/**
 * Named kind of matcher (as stored in the matcher settings); the type parameter says what objects a
 * matcher of this kind checks.
 */
@Value
public class MatcherType<T> {

    @NonNull String name;
}
