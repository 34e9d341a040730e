/*
 * Copies raw query parameters verbatim into the root conjunction as RawRestrictions, changing it
 * in place. Each of the two parameters is added only when present.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

public class RawQueryAddingConjunctionModifier implements RestrictionModifier<MapBackedParams> {

    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> rootConjunction, MapBackedParams p, Department ctx) {
        // If both parameters are present, both restrictions are added and both must hold.
        rootConjunction.addIfHas(p, CoreSearchParams.FINAL_RAW_QUERY, RawRestriction::new);
        rootConjunction.addIfHas(p, CoreSearchParams.RAW_QUERY, RawRestriction::new);

        return rootConjunction;
    }
}
