/*
 * Guards a params-specific modifier with a runtime class check. Params that are instances of the
 * class, subclasses included, are cast and passed on; any others get back the very conjunction
 * they came with, unmodified.
 */
package cz.sollania.portaro.search.restriction.modifier;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.SearchParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Modifier applied only to params of the given class; other params leave the conjunction as it
 * is.
 */
@RequiredArgsConstructor
public class TypedRestrictionModifier<PARAMS extends SearchParams> {

    @NonNull
    private final Class<PARAMS> paramsClass;

    @NonNull
    private final RestrictionModifier<PARAMS> modifier;

    public Conjunction<SearchField> modify(Conjunction<SearchField> conjunction, SearchParams params, Department ctx) {
        // isInstance is also false for null params, so null params return the conjunction
        // unchanged as well.
        if (!paramsClass.isInstance(params)) {
            return conjunction;
        }
        return modifier.modify(conjunction, paramsClass.cast(params), ctx);
    }
}
