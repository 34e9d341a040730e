/*
 * Carries one merge request: where and by whom it runs, the target, the records merged into it,
 * and whether their field detail is merged too.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

public record RecordMergeCommand(

		@NonNull Department currentDepartment,

		@NonNull UserAuthentication currentAuth,

		@NonNull Record targetRecord,

		@NonNull List<@NonNull Record> sourceRecords,

		@NonNull Boolean mergeDetail

) {
}
