/*
 * Wraps another holding creator and, for records whose type equals "authority", swaps the
 * command's department for one from the provider before delegating. All other commands pass
 * through unchanged.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AuthorityHoldingDepartmentReplacingRecordHoldingCreator implements RecordHoldingCreator {
    @NonNull
    private final RecordHoldingCreator delegate;

    @NonNull
    private final Provider<Department> replacementDepartmentProvider;

    @Override
    public RecordHoldingUpsertResult upsert(RecordHoldingUpsertCommand command,
                                            UserAuthentication currentAuth) {
        if (command.record().getType().equals("authority")) {
            // The parameter is reassigned, so only the delegate sees the replacement department;
            // the provider is asked once per authority upsert.
            command = command.withDepartment(replacementDepartmentProvider.get());
        }

        return delegate.upsert(command, currentAuth);
    }
}
