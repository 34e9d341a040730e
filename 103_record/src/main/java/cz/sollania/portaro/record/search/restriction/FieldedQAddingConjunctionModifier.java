/*
 * Handles q together with a FIELD parameter. Each listed field name is loaded as a search field
 * and paired with q in a term, and all terms go into one nested conjunction added to the root. The
 * right-hand-extension flag makes each term a prefix match (StartsWithWords) instead of a word
 * match (EqWords).
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.search.CoreSearchParams.FIELD;
import static cz.sollania.portaro.search.CoreSearchParams.Q;
import static cz.sollania.portaro.search.CoreSearchParams.RIGHT_HAND_EXTENSION;

@RequiredArgsConstructor
public class FieldedQAddingConjunctionModifier implements RestrictionModifier<MapBackedParams> {

    @NonNull private final ByIdLoadable<? extends SearchField, String> searchFieldLoader;

    @Override
    public Conjunction<SearchField> modify(Conjunction<SearchField> rootConjunction, MapBackedParams p, Department ctx) {
        boolean rightHandExtension = ObjectUtil.isTrue(p.get(RIGHT_HAND_EXTENSION));
        String q = p.get(Q);

        // If q is missing or no FIELD is given, the root is returned untouched; the unfielded q
        // case is handled by DocumentFieldsSearchParamsRestrictionModifier.
        if (q != null && p.hasNotNull(FIELD)) {
            List<? extends Term<? extends SearchField>> collect = p.get(FIELD).stream()
                    .map(fieldName -> createTerm(fieldName, q, rightHandExtension))
                    .toList();
            // A nested Conjunction means q must match in every listed field, not in any one of
            // them.
            rootConjunction.add(new Conjunction<>(collect));
        }

        return rootConjunction;
    }

    private Term<? extends SearchField> createTerm(String fieldName, String q, boolean rightHandExtension) {
        // One loader lookup runs per field name; what an unknown name yields is up to the loader.
        SearchField searchField = searchFieldLoader.getById(fieldName);
        return new Term(searchField, rightHandExtension ? new StartsWithWords(q) : new EqWords(q));
    }
}
