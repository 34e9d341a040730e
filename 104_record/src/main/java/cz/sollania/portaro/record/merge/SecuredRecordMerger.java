/*
 * Wraps another RecordMerger with permission checks made with the command's authentication and
 * department. The caller must be allowed to merge into the target record and to merge from every
 * source record before the delegate is called.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_MERGE_FROM;
import static cz.sollania.portaro.record.RecordSecurityActions.RECORD_MERGE_TO;

@RequiredArgsConstructor
public class SecuredRecordMerger implements RecordMerger {

    @NonNull private final SecurityManager securityManager;
    @NonNull private final RecordMerger delegate;


    @Override
	public void merge(@NonNull RecordMergeCommand command) {
		securityManager.throwIfCannot(RECORD_MERGE_TO, command.currentAuth(), command.currentDepartment(), command.targetRecord());
		for (Record sourceRecord : command.sourceRecords()) {
			securityManager.throwIfCannot(RECORD_MERGE_FROM, command.currentAuth(), command.currentDepartment(), sourceRecord);

		}
		// Reached only when no check threw, so one denied source blocks the whole merge before
		// anything is changed.
		delegate.merge(command);
	}

}
