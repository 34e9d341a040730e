/*
 * Holds one merge of several source records into a single target, with department, authentication
 * and a switch for merging detail; withIgnoreTargetFondMissingFieldDefinition gives a copy with
 * only that optional flag changed.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

public record RecordMergeCommand(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth, @NonNull Record targetRecord,
                                 @NonNull List<Record> sourceRecords, @NonNull Boolean mergeDetail, @With @Nullable Boolean ignoreTargetFondMissingFieldDefinition) {
}
