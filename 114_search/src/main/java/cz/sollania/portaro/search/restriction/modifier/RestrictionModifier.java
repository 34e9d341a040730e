package cz.sollania.portaro.search.restriction.modifier;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;

/**
 * Adds restrictions made from search params to a conjunction (or replaces it).
 *
 * @param <PARAMS> type of search params
 */
@FunctionalInterface
public interface RestrictionModifier<PARAMS extends SearchParams> {

    Conjunction<SearchField> modify(Conjunction<SearchField> conjunction, PARAMS p, Department ctx);
}
