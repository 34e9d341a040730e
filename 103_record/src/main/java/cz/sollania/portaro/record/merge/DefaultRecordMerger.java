/*
 * Coordinates the merge of one or more source records into a target record. Target and sources are
 * reloaded in detail by id, and the code requires at least one source and a single type across all
 * records. It then merges each source in turn. An internal source merged into an authority goes
 * entirely to the authority merger. Otherwise the code checks exemplars, merges the detail when
 * requested, and, for an internal source into a document, runs the document merger. It then runs
 * one transaction that invalidates the target's dependent records, queues them for refresh and
 * evicts them from the record cache.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.DependentRecordFieldDbProcInvalidator;
import cz.sollania.portaro.record.Record;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;

/**
 * Central entry point for merge of records.
 */
@RequiredArgsConstructor
public class DefaultRecordMerger implements RecordMerger {

    @NonNull
    private final RecordDetailMerger recordDetailMerger;

    @NonNull
    private final DocumentMerger documentMerger;

    @NonNull
    private final AuthorityMerger authorityMerger;

    @NonNull
    private final IdAndIdsLoadable<Record, UUID> detailedRecordLoader;

    @NonNull
    private final ContextualFunction<Record, Department, Boolean> departmentedRecordCanHaveExemplarsPredicate;

    @NonNull
    private final ContextualFunction<Record, Department, Boolean> subtreeDepartmentedRecordHasExemplarsPredicate;

    @NonNull
    private final DependentRecordFieldDbProcInvalidator dbProcInvalidator;

    @NonNull
    private final Saver<List<UUID>, List<UUID>> taskQueueRefreshRecorIdsSaver;

    @NonNull
    private final TransactionTemplate transactionTemplate;

    @NonNull
    private final DynamicCache<Record> recordCache;

    @Override
    public void merge(@NonNull RecordMergeCommand command) {

        // Reloads the target and sources by id, so the merge works on detailed records rather than
        // on the command's instances.
        Record targetRecord = detailedRecordLoader.getById(command.targetRecord().getId());
        List<Record> sourceRecords = detailedRecordLoader.getAllByIds(Record.getListOfUuids(command.sourceRecords()));

        // Spring's Assert.notEmpty throws IllegalArgumentException for an empty list.
        Assert.notEmpty(sourceRecords, "Can not merge records: source records must not be empty");
        // Runs before any merge, so a list that mixes types fails before anything is changed.
        validateAllOfSameKind(targetRecord, sourceRecords);

        // Sources are processed in list order against the same target instance.
        for (Record sourceRecord : sourceRecords) {
            mergeSingleRecord(command, targetRecord, sourceRecord, command.currentDepartment(), command.currentAuth());
        }
    }

    private void mergeSingleRecord(@NonNull RecordMergeCommand command, @NonNull Record targetRecord, @NonNull Record sourceRecord, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        boolean fromExternal = sourceRecord.isExternal();
        // The type is compared with string literals, so a record of another type takes neither
        // delegated path, only the exemplar check and detail merge.
        boolean toAuthority = targetRecord.getType().equals("authority");
        boolean toDocument = targetRecord.getType().equals("document");

        // External sources never go to the authority merger; they take the exemplar check and
        // detail merge path even when the target is an authority.
        if (!fromExternal && toAuthority) {
            authorityMerger.merge(ctx, currentAuth, List.of(sourceRecord), targetRecord);
            return;
        }

        // Runs once per source but checks every source record of the command each time, using the
        // command's records rather than the reloaded ones.
        validateExemplars(command);

        if (command.mergeDetail()) {
            recordDetailMerger.merge(new RecordDetailMergeCommand(targetRecord, sourceRecord, command.ignoreTargetFondMissingFieldDefinition(), ctx, currentAuth));
        }

        // Only internal sources into a document reach the document merger and the dependent-record
        // invalidation.
        if (!fromExternal && toDocument) {
            documentMerger.merge(targetRecord, List.of(sourceRecord), ctx, currentAuth);

            // Invalidation, queueing for refresh and cache eviction of the dependents all run
            // inside a single transaction template call.
            transactionTemplate.executeWithoutResult(status -> {
                // invalidate records depending on the target and drop them from the cache
                List<UUID> dependentRecordIds = dbProcInvalidator.getDependentRecords(targetRecord.getId());

                dbProcInvalidator.invalidate(dependentRecordIds);
                taskQueueRefreshRecorIdsSaver.save(dependentRecordIds);

                // The cache is cast to CacheDeletableById, so a cache that does not implement it
                // throws ClassCastException here.
                dependentRecordIds.forEach(((CacheDeletableById) recordCache)::deleteFromCacheById);
            });
        }
    }

    private void validateAllOfSameKind(Record targetRecord, List<Record> sourceRecords) {
        // For example, an authority target with one document source fails here.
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
        // True as soon as one source record has exemplars according to the subtree predicate for
        // the current department.
        return command.sourceRecords().stream()
                .anyMatch(record -> subtreeDepartmentedRecordHasExemplarsPredicate.getOn(record, command.currentDepartment()));
    }

    private boolean canTargetRecordHaveExemplars(RecordMergeCommand command) {
        // Evaluated on the command's target record and the current department.
        return departmentedRecordCanHaveExemplarsPredicate.getOn(command.targetRecord(), command.currentDepartment());
    }

}
