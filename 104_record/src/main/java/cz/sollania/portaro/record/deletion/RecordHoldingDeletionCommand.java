/*
 * Immutable input for deleting one record holding: the holding, the acting department and
 * authentication, and four boxed flags for exemplar deletion, exemplar status change and the two
 * cancellations.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.holding.RecordHolding;

import lombok.NonNull;

public record RecordHoldingDeletionCommand(
		@NonNull RecordHolding recordHolding,
		@NonNull Department currentDepartment,
		@NonNull UserAuthentication currentAuth,
		@NonNull Boolean withExemplarsDeletion,
		@NonNull Boolean withToDeletableExemplarStatusChange, 
		@NonNull Boolean withMvsCancelling, 
		@NonNull Boolean withCaslinCancelling) {
}
