/*
 * Decorates another upserter so that holdings of authority records go to the department supplied
 * by the provider, while other records keep the department from their command.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.FondType.Constants;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AuthorityHoldingDepartmentReplacingRecordHoldingUpserter implements RecordHoldingUpserter {

    @NonNull
    private final RecordHoldingUpserter delegate;

    @NonNull
    private final Provider<Department> replacementDepartmentProvider;

    @Override
    public RecordHoldingUpsertResult upsert(RecordHoldingUpsertCommand command) {
        // The provider is asked anew for each authority command, and the command is replaced via
        // withDepartment before delegating.
        if (command.record().getType().equals(Constants.AUTHORITY))  {
            command = command.withDepartment(replacementDepartmentProvider.get());
        }
        return delegate.upsert(command);
    }
}
