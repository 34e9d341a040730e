/*
 * Tells whether a record counts as locked in a given department by passing the record's status and
 * the department to the status resolver, which holds the locking rules; this class adds no logic
 * of its own.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordLockedContextualPredicate implements ContextualFunction<Record, Department, @NonNull Boolean> {

    @NonNull
    private final RecordStatusResolver recordStatusResolver;

    @Override
    @NonNull
    public Boolean getOn(Record target, Department ctx) {
        return recordStatusResolver.isLockedState(target.getStatus(), ctx);
    }

}
