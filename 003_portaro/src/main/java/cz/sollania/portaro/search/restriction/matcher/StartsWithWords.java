package cz.sollania.portaro.search.restriction.matcher;

import lombok.NonNull;
import lombok.Value;

/**
 * All words of the value must be present as word beginnings (right-hand truncation).
 */
@Value
public class StartsWithWords implements SearchMatcher {

    @NonNull String value;

    public String value() {
        return value;
    }
}
