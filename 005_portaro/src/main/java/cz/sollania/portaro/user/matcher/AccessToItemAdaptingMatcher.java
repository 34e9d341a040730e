package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AdaptingMatcher;
import cz.sollania.portaro.matcher.Matcher;

import lombok.NonNull;

/**
 * Applies a matcher of items to the item of an access (a file, a record...). An access without
 * an item does not match.
 */
public class AccessToItemAdaptingMatcher<ITEM> extends AdaptingMatcher<Access<ITEM>, ITEM> {

    public AccessToItemAdaptingMatcher(@NonNull Matcher<ITEM> itemMatcher) {
        super(Access::getItem, false, itemMatcher);
    }
}
