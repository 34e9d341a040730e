/*
 * A text resolver that never yields a text, for use where a search needs no extra text.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;
import cz.sollania.portaro.search.Search;

import java.util.Locale;
import java.util.Optional;

/**
 * Resolves no text for any search (e.g. no subtitle).
 */
public class EmptySearchTextResolver implements SearchTextResolver {

    /**
     * The search, department and locale are all ignored, and the result is always empty.
     */
    @Override
    public <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> Optional<Text> resolveText(Search<PARAMS, ITEM, PAGING> search, Department ctx, Locale locale) {
        return Optional.empty();
    }
}
