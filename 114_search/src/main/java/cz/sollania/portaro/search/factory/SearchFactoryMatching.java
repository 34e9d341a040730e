/*
 * Base for factories whose supports answer comes entirely from the matcher passed to the
 * constructor. Subclasses only supply createSearch.
 */
package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;

public abstract class SearchFactoryMatching<PAGING extends Paging> implements SearchFactory<PAGING> {

    private final SearchFactoryResolverMatcher matcher;

    public SearchFactoryMatching(SearchFactoryResolverMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public boolean supports(MapBackedParams params) {
        return matcher.matches(params);
    }

}
