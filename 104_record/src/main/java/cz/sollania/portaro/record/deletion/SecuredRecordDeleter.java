/*
 * Decorates another record deleter so that deletion goes ahead only after the security manager
 * allows it for the command's authentication, context department and record.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.record.RecordSecurityActions;
import cz.sollania.portaro.security.SecurityManager;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"delegate", "securityManager"})))
public class SecuredRecordDeleter implements RecordDeleter {
	
	@NonNull private final RecordDeleter delegate;
	@NonNull private final SecurityManager securityManager;

	@Override
	public void delete(RecordDeletionCommand command) {
		// The department checked is ctx, where deletion was triggered; the holding and exemplar
		// department sets play no part in the check.
		securityManager.throwIfCannot(
			RecordSecurityActions.RECORD_HOLDING_DELETE_OF_RECORD, 
			command.currentAuth(), 
			command.ctx(), 
			command.record()
		);
		// Reached only when throwIfCannot returned without throwing.
		delegate.delete(command);
	}

}
