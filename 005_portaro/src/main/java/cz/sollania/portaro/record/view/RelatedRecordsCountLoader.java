/*
 * Contract for counting the records related to a given record id and fond pair, scoped by the
 * current user and department.
 */
package cz.sollania.portaro.record.view;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import lombok.NonNull;

public interface RelatedRecordsCountLoader {
	@NonNull Integer getByAuthorityAndDepartment(@NonNull RecordIdFondPair identifiedCluster, @NonNull UserAuthentication currentAuth, @NonNull Department ctx);
}
