/*
 * Merges one or more source records into a target record: it reloads them all in detailed form,
 * checks they share one type, then merges each source in turn. A non-external source going into an
 * authority is handed wholly to the authority merger. Otherwise the exemplar check runs, field
 * detail is merged if the command asks for it, and a non-external source going into a document is
 * also passed to the document merger.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DefaultRecordMerger implements RecordMerger {

	private final @NonNull RecordDetailMerger recordDetailMerger;

	private final @NonNull DocumentMerger documentMerger;

	private final @NonNull AuthorityMerger authorityMerger;

	private final @NonNull IdAndIdsLoadable<? extends Record, UUID> detailedRecordLoader;

	private final @NonNull ContextualFunction<Record, Department, Boolean> departmentedRecordCanHaveExemplarsPredicate;

	private final @NonNull ContextualFunction<Record, Department, Boolean> subtreeDepartmentedRecordHasExemplarsPredicate;

	@Override
	public void merge(@NonNull RecordMergeCommand command) {
		// Reloads by id, so the merge works on the loader's detailed records rather than on the
		// instances in the command.
		Record targetRecord = detailedRecordLoader.getById(command.targetRecord().getId());
		List<? extends Record> sourceRecords = detailedRecordLoader.getAllByIds(Record.getListOfUuids(command.sourceRecords()));
		// Any source whose type differs from the target's stops the whole merge before anything is
		// changed.
		validateAllOfSameKind(targetRecord, sourceRecords);
		for (Record sourceRecord : sourceRecords) {
			mergeSingleRecord(command, targetRecord, sourceRecord, command.currentDepartment(), command.currentAuth());
		}
	}

	private void mergeSingleRecord(
			@NonNull final RecordMergeCommand command,
			@NonNull final Record targetRecord,
			@NonNull final Record sourceRecord,
			@NonNull final Department ctx, @NonNull final UserAuthentication currentAuth
	) {
		boolean fromExternal = sourceRecord.isExternal();
		boolean toAuthority = targetRecord.getType().equals("authority");
		boolean toDocument = targetRecord.getType().equals("document");

		// This branch returns early, so local sources merged into an authority skip the exemplar
		// check and the detail merge even when mergeDetail is true.
		if (!fromExternal && toAuthority) {
			authorityMerger.merge(ctx, currentAuth, List.of(sourceRecord), targetRecord);
			return;
		}

		// Runs once per source and checks every source record as given in the command, not only
		// the current one.
		validateExemplars(command);

		if (command.mergeDetail()) {
			recordDetailMerger.merge(currentAuth.getActiveUser(), ctx, targetRecord, sourceRecord);
		}

		// An external source going into a document gets at most the detail merge.
		if (!fromExternal && toDocument) {
			documentMerger.merge(ctx, currentAuth, List.of(sourceRecord), targetRecord);
		}
	}

	private void validateAllOfSameKind(Record targetRecord, List<? extends Record> sourceRecords) {
		if (!sourceRecords.stream().allMatch(record -> targetRecord.getType().equals(record.getType()))) {
			throw new IllegalArgumentException("Cannot merge across documents and authorities");
		}
	}

	private void validateExemplars(RecordMergeCommand command) {
		if (hasAnySourceRecordsAnyExemplar(command) && !canTargetRecordHaveExemplars(command)) {
			throw new IllegalArgumentException("Source record contains exemplars, but target record cannot have exemplars.");
		}
	}

	private boolean hasAnySourceRecordsAnyExemplar(RecordMergeCommand command) {
		return command.sourceRecords().stream().anyMatch(record -> subtreeDepartmentedRecordHasExemplarsPredicate.getOn(record, command.currentDepartment()));
	}

	private boolean canTargetRecordHaveExemplars(RecordMergeCommand command) {
		return departmentedRecordCanHaveExemplarsPredicate.getOn(command.targetRecord(), command.currentDepartment());
	}
}
