/*
 * Turns a free-text query aimed at named fields into a nested conjunction of one term per listed
 * field, added to the root conjunction. The right-hand-extension flag decides whether each term
 * matches words as prefixes or as whole words. It acts only when both q and the field list are
 * present, the opposite of NonFieldedQAddingConjunctionModifier.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.BasicSearchField;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.RecordSearchParamsStringQueryBuilder;
import cz.sollania.portaro.search.restriction.Restriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

import java.util.List;
import java.util.stream.Collectors;

public class FieldedQAddingConjunctionModifier implements RecordSearchParamsStringQueryBuilder.RestrictionModifier<MapBackedParams> {

    @SuppressWarnings("unchecked")
    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> rootConjunction, MapBackedParams p, Department ctx) {
        // The same flag applies to every listed field.
        boolean rightHandExtension = ObjectUtil.isTrue(p.get(CoreSearchParams.RIGHT_HAND_EXTENSION));
        String q = p.get(CoreSearchParams.Q);

        if (q != null && p.has(CoreSearchParams.FIELD)) {
            // For example, fields [title, author] with q "war" give two terms joined in one
            // conjunction, so q must match in both fields, not in either.
            List<Restriction<? extends SearchField>> collect = ((List<String>) p.get(CoreSearchParams.FIELD)).stream()
                    .map(fieldName -> createTerm(fieldName, q, rightHandExtension))
                    .collect(Collectors.toUnmodifiableList());

            // The terms go in as one nested conjunction, so the whole group is a single element of
            // the root conjunction.
            rootConjunction.add(new Conjunction<>(collect));
        }

        return rootConjunction;
    }

    private Term<BasicSearchField> createTerm(String fieldName, String q, boolean rightHandExtension) {
        // Builds the search field directly from the requested name, with no check against known
        // fields.
        return new Term<>(new BasicSearchField(fieldName), rightHandExtension ? new StartsWithWords(q) : new EqWords(q));
    }

}
