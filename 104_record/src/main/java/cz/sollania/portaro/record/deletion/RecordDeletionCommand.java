/*
 * Carries everything a record deletion needs: the record, the departments whose holdings and
 * exemplars are involved, the caller's authentication and three optional action flags. The
 * security wrapper checks permission against ctx, not against the two department sets.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.Set;

import lombok.NonNull;

public record RecordDeletionCommand(
		@NonNull Record record,
		@NonNull Set<Department> holdingDepartments,
		@NonNull Set<Department> exemplarDepartments,
		/**
		 * Where 'delete' button was pressed
		 */
		@NonNull Department ctx,
		@NonNull UserAuthentication currentAuth,
		@NonNull Boolean withToDeletableExemplarStatusChange,
		@NonNull Boolean withMvsCancelling, 
		@NonNull Boolean withCaslinCancelling
) {

	/**
	 * Passes false for all three flags, so none of the optional actions is requested.
	 */
	public RecordDeletionCommand(
			@NonNull Record record,
			@NonNull Set<Department> holdingDepartments,
			@NonNull Set<Department> exemplarDepartments,
			@NonNull Department currentDepartment,
			@NonNull UserAuthentication currentAuth
			) {
		this(
				record,
				holdingDepartments,
				exemplarDepartments,
				currentDepartment,
				currentAuth,
				false,
				false,
				false
		);
	}

	/**
	 * Both department sets are empty immutable sets from Set.of(), and every flag is false.
	 */
	public static RecordDeletionCommand withoutHoldingsAndExemplars(
			@NonNull Record record,
			@NonNull Department currentDepartment,
			@NonNull UserAuthentication currentAuth
	) {
		return new RecordDeletionCommand(
				record,
				Set.of(),
				Set.of(),
				currentDepartment,
				currentAuth,
				false,
				false,
				false
		);

	}

}
