/*
 * Adds a name restriction to the root conjunction when the request carries a prefix parameter,
 * matching names that start with the words of that prefix.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

public class NamePrefixAddingConjunctionModifier implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<MapBackedParams> {

    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> rootConjunction, MapBackedParams p, Department ctx) {
        // The term is passed as a lambda, so it and its read of the prefix value need not be built
        // when the prefix parameter is absent.
        rootConjunction.addIf(p.has(RecordConstants.SearchParams.PREFIX), () -> new Term(StaticSearchFields.NAME, new StartsWithWords(p.get(RecordConstants.SearchParams.PREFIX))));
        // Returns the same conjunction it received, now possibly with one more term, so modifiers
        // can be applied one after another to one object.
        return rootConjunction;
    }
}
