package cz.sollania.portaro.search.restriction.matcher;

import java.util.function.Function;

import lombok.Value;

/**
 * Field has (or, when not present, has not) any value.
 */
@Value
public class Present implements SearchMatcher {

    boolean present;

    public static Present absent() {
        return new Present(false);
    }

    /**
     * Creates the matcher of a missing value; the given value is not used.
     */
    public static class AbsentFactory implements Function<Object, Present> {
        @Override
        public Present apply(Object ignoredValue) {
            return absent();
        }
    }
}
