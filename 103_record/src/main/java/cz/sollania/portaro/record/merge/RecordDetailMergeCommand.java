/*
 * Carries one source record whose detail is merged into a target record, with department,
 * authentication and an optional flag for target fond field definitions that are missing.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record RecordDetailMergeCommand (@NonNull Record targetRecord, @NonNull Record sourceRecord,
                                        @Nullable Boolean ignoreTargetFondMissingFieldDefinition, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
}
