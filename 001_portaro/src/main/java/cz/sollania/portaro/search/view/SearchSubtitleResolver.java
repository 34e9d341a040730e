/*
 * Resolves no subtitle text for any search: resolveText ignores the search, department and locale
 * and always returns an empty Optional.
 */
package cz.sollania.portaro.search.view;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.Paging;

import java.util.Locale;
import java.util.Optional;

public class SearchSubtitleResolver implements SearchTextResolver {

  @Override
  public <PARAMS extends MapBackedParams, ITEM, PAGING extends Paging> Optional<Text> resolveText(Search<PARAMS, ITEM, PAGING> search, Department currentDepartment, Locale locale) {
    return Optional.empty();
  }

}
