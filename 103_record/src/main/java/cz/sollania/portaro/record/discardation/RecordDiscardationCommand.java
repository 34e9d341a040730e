/*
 * Immutable, all non-null input for a record discard: the record, the department sets for holdings
 * and exemplars, the context department and the acting user's authentication.
 */
package cz.sollania.portaro.record.discardation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import java.util.Set;

import lombok.NonNull;

public record RecordDiscardationCommand(
        @NonNull
        cz.sollania.portaro.record.Record record,
        @NonNull
        Set<Department> holdingDepartments,
        @NonNull
        Set<Department> exemplarDepartments,
        @NonNull
        Department ctx,
        @NonNull
        UserAuthentication currentAuth
) {

    /**
     * Shortcut with both department sets empty; the current department becomes ctx.
     */
    public static RecordDiscardationCommand withoutHoldingsAndExemplars(
            @NonNull cz.sollania.portaro.record.Record record,
            @NonNull Department currentDepartment,
            @NonNull UserAuthentication currentAuth
    ) {
        return new RecordDiscardationCommand(record, Set.of(), Set.of(), currentDepartment, currentAuth);
    }

}
