/*
 * Merges several source records into one target by building table writes and running them around
 * the deletion of each source. The pre-deletion writes move or delete rows that reference each
 * source, repoint references to the target and log a merge operation per source and for the
 * target, all in one executeStatement call. Each source is then deleted on its own. Only sources
 * deleted successfully get the after-deletion writes that point master_record_id at the target,
 * and the first deletion failure is rethrown wrapped at the end.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.holding.RecordHoldingMergeTableWriteGenerator;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.user.BasicUser;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Merging documents by {@linkplain TableWrite}s
 */
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"dmlService", "recordDeleter", "recordHoldingMergeTableWriteGenerator", "recordOperationTypeLoader", "recordOperationTableWriteGenerator"}))
public class TableWritesDocumentMerger implements DocumentMerger {

    // Runs each batch of table writes in a single executeStatement call.
    @NonNull
    private final DmlAppserverService dmlService;
    @NonNull
    private final RecordDeleter recordDeleter;
    @NonNull
    private final RecordHoldingMergeTableWriteGenerator recordHoldingMergeTableWriteGenerator;
    // Looks up the operation type by numeric id, once for every record that gets a merge
    // operation.
    @NonNull
    private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull
    private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;

    // The order matters: references are moved and cleaned up before any source is deleted, and
    // master links are set last. A failed deletion neither stops the loop nor undoes earlier
    // writes. Example: with sources A and B where deleting B fails, A is deleted, the
    // after-deletion batch holds two writes for A, and a RuntimeException is thrown with B's
    // exception as its cause.
    @Override
    public void merge(@NonNull Record target, @NonNull List<Record> sources, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        validate(sources, target);

        // 1) provide table writes *before* deletion and perform it
        List<TableWrite> preDeletionTableWrites = createPreDeletionTableWrites(currentDepartment, currentAuth, sources, target);
        dmlService.executeStatement(preDeletionTableWrites);

        // 2) delete each source record and capture exception and successfully deleted records if any error occurs
        List<RuntimeException> documentDeletionExceptions = new ArrayList<>();
        List<Record> successfullyDeletedRecords = new ArrayList<>();
        for (Record source : sources) {
            try {
                // The command is built withoutHoldingsAndExemplars, because the pre-deletion batch
                // has already repointed the holdings and kat1_5 rows to the target.
                recordDeleter.delete(RecordDeletionCommand.withoutHoldingsAndExemplars(source, currentDepartment, currentAuth));
                successfullyDeletedRecords.add(source);
            } catch (RuntimeException e) {
                log.error("Cannot delete record {}: {}", source, e.getMessage(), e);
                documentDeletionExceptions.add(e);
            }
        }

        // 3) perform rest of the merge (including source record repoint)
        List<TableWrite> afterDeletionTableWrites = createAfterDeletionTableWrites(successfullyDeletedRecords, target);
        // Skipped when every deletion failed, because the batch would then be empty.
        if (!successfullyDeletedRecords.isEmpty()) {
            dmlService.executeStatement(afterDeletionTableWrites);
        }

        if (!documentDeletionExceptions.isEmpty()) {
            throw new RuntimeException("Cannot delete some of records (merged but then not deleted)", documentDeletionExceptions.getFirst());
        }
    }

    private void validate(List<Record> sources, Record target) {
        // Throws IllegalStateException before any write if the target, compared by equals, is
        // among the sources; otherwise the deletion loop would delete the target itself.
        Assert.state(!sources.contains(target), "Source records must not contain target record");
    }

    // Builds the block of writes for each source in list order, then one merge operation for the
    // target. Example: two sources give two blocks, each with its own operation entry, followed by
    // a single target entry.
    @NonNull
    private List<TableWrite> createPreDeletionTableWrites(@NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth, @NonNull List<Record> sources, @NonNull Record target) {
        List<TableWrite> tableWrites = new ArrayList<>();
        for (Record source : sources) {
            tableWrites.addAll(moveHoldings(source, target));
            tableWrites.add(moveExemplars(source, target));
            tableWrites.add(moveVolumes(source, target));
            tableWrites.add(moveInvoices(source, target));
            tableWrites.add(moveForeignOccurrenceRelations(source, target));
            tableWrites.add(deleteExemplarDistributionDefinition(source));
            // Deleting the kat1_7 rows owned by the source before relinkDependentRelations means
            // that a row with both ids equal to the source is removed rather than repointed to the
            // target.
            tableWrites.add(deleteDocumentAuthoritiesRelations(source));
            tableWrites.add(relinkDependentRelations(source, target));
            // Self-references must be removed before relinkDependentRecordFields; otherwise that
            // update would turn them into links from the source to the target.
            tableWrites.add(deleteSelfReferencingRecordFieldsInSource(source));
            tableWrites.add(relinkDependentRecordFields(source, target));
            tableWrites.addAll(addMergeOperation(currentDepartment, currentAuth.getActiveUser(), source));
        }
        tableWrites.addAll(addMergeOperation(currentDepartment, currentAuth.getActiveUser(), target));
        return tableWrites;
    }

    // Receives only the sources that were deleted successfully, so a source whose deletion failed
    // keeps its master_record_id.
    private List<TableWrite> createAfterDeletionTableWrites(@NonNull List<Record> sources, @NonNull Record target) {
        List<TableWrite> tableWrites = new ArrayList<>();
        for (Record successfullyDeletedSourceRecord : sources) {
            tableWrites.add(makeSourceRecordMerged(successfullyDeletedSourceRecord, target));
            tableWrites.add(makeSourceDependentRecordsMerged(successfullyDeletedSourceRecord, target));
        }
        return tableWrites;
    }

    private TableWrite makeSourceRecordMerged(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("record")
            .addWhereCol("id", sourceRecord.getId())
            .addCol("master_record_id", targetRecord.getId());
    }

    // Moves records whose master is the source over to the target. Example: merging B into A
    // changes a record C with master B to master A, not to the deleted B.
    private TableWrite makeSourceDependentRecordsMerged(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("record")
            .addWhereCol("master_record_id", sourceRecord.getId())
            .addCol("master_record_id", targetRecord.getId());
    }

    // Matches only fields that both belong to the source and point at it.
    private TableWrite deleteSelfReferencingRecordFieldsInSource(Record sourceRecord) {
        return TableWrite.createDelete("record_field")
            .addWhereCol("record_id", sourceRecord.getId())
            .addWhereCol("target_record_id", sourceRecord.getId());
    }

    private TableWrite relinkDependentRecordFields(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("record_field")
            .addWhereCol("target_record_id", sourceRecord.getId())
            .addCol("target_record_id", targetRecord.getId());
    }

    private List<TableWrite> moveHoldings(Record sourceRecord, Record targetRecord) {
        return recordHoldingMergeTableWriteGenerator.generateWrites(sourceRecord, targetRecord);
    }

    private TableWrite moveExemplars(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("kat1_5")
            .addWhereCol("record_id", sourceRecord.getId())
            .addCol("record_id", targetRecord.getId());
    }

    private TableWrite moveVolumes(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("volume")
            .addWhereCol("record_id", sourceRecord.getId())
            .addCol("record_id", targetRecord.getId());
    }

    // The pol_fak and rozdelovnik rows are matched on fk_zaz through getKindedId instead of getId.
    private TableWrite moveInvoices(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("pol_fak")
            .addWhereCol("fk_zaz", sourceRecord.getKindedId())
            .addCol("fk_zaz", targetRecord.getKindedId());
    }

    private TableWrite moveForeignOccurrenceRelations(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("central_propoj")
            .addWhereCol("central_record_id", sourceRecord.getId())
            .addCol("central_record_id", targetRecord.getId());
    }

    private TableWrite deleteExemplarDistributionDefinition(Record sourceRecord) {
        return TableWrite.createDelete("rozdelovnik")
            .addWhereCol("fk_zaz", sourceRecord.getKindedId());
    }

    private TableWrite deleteDocumentAuthoritiesRelations(Record sourceDocument) {
        return TableWrite.createDelete("kat1_7")
            .addWhereCol("source_record_id", sourceDocument.getId());
    }

    private TableWrite relinkDependentRelations(Record sourceDocument, Record targetRecord) {
        return TableWrite.createUpdate("kat1_7")
            .addWhereCol("target_record_id", sourceDocument.getId())
            .addCol("target_record_id", targetRecord.getId());
    }

    // Builds one operation with a fresh UUID, null as the second constructor argument, the given
    // department and initiator, and the current time, then has the generator turn it into writes.
    private List<TableWrite> addMergeOperation(@NonNull Department currentDepartment, BasicUser initiator, Record affectedRecord) {
        // operation type 6 = merging
        RecordOperationType mergingOperationType = recordOperationTypeLoader.getById(6);
        RecordOperation operation = new RecordOperation(UuidGenerator.forIdentifier(),
            null,
            affectedRecord,
            currentDepartment,
            initiator,
            mergingOperationType,
            Instant.now());
        return recordOperationTableWriteGenerator.generateWrites(operation);
    }
}
