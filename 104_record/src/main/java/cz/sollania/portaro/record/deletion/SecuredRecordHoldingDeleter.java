/*
 * Decorates another holding deleter with a permission check: delete asks the security manager
 * whether the authenticated user may delete this holding in the current department, and forwards
 * the command only if no exception was thrown.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.security.SecurityManager;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"delegate", "securityManager"})))
public class SecuredRecordHoldingDeleter implements Deleter<RecordHoldingDeletionCommand> {
	
	@NonNull private final Deleter<RecordHoldingDeletionCommand> delegate;
	@NonNull private final SecurityManager securityManager;

	@Override
	public void delete(RecordHoldingDeletionCommand command) {
		securityManager.throwIfCannot(
			RecordSecurityActions.RECORD_HOLDING_DELETE, 
			command.currentAuth(), 
			command.currentDepartment(), 
			command.recordHolding()
		);
		delegate.delete(command);
	}

}
