/*
 * Merges source document records into a target document for a department and user;
 * DefaultRecordMerger calls it with one source at a time.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

public interface DocumentMerger {
	void merge(
			@NonNull Department currentDepartment,
			@NonNull UserAuthentication currentAuth,
			@NonNull List<? extends Record> sources,
			@NonNull Record target
	);
}
