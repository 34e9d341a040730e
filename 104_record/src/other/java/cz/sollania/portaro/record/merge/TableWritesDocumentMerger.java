/*
 * Merges source records into a target in two phases. First it builds one list of table writes: for
 * each source, rows in related tables are repointed to the target, source-only rows are deleted
 * and a merge operation is added, and the target then gets its own merge operation. The whole list
 * goes to dmlService in a single executeStatement call, and only after that is each source deleted
 * through RecordDeleter, one at a time.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.deletion.RecordDeleter;
import cz.sollania.portaro.record.deletion.RecordDeletionCommand;
import cz.sollania.portaro.record.holding.RecordHoldingMergeTableWriteGenerator;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class TableWritesDocumentMerger implements DocumentMerger {

    @NonNull private final DmlAppserverService dmlService;
    @NonNull private final RecordDeleter recordDeleter;
    @NonNull private final RecordHoldingMergeTableWriteGenerator recordHoldingMergeTableWriteGenerator;

    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;


    @Override
    public void merge(@NonNull Department currentDepartment,
                      @NonNull UserAuthentication currentAuth,
                      @NonNull List<? extends Record> sources,
                      @NonNull Record target) {

        // Runs before any write is built, so a target listed among its own sources fails with
        // IllegalStateException and nothing is changed.
        validate(sources, target);

        List<TableWrite> tableWrites = new ArrayList<>();

        // Each source contributes its holdings writes, seven single writes and its merge-operation
        // writes. For example, two sources with one holdings write each add 2 × (1 + 7) writes
        // before the operation writes.
        for (Record source : sources) {
            tableWrites.addAll(moveHoldings(source, target));
            tableWrites.add(moveExemplars(source, target));
            tableWrites.add(moveVolumes(source, target));
            tableWrites.add(moveInvoices(source, target));
            tableWrites.add(moveMvsRequests(source, target));
            tableWrites.add(moveForeignOccurrenceRelations(source, target));
            tableWrites.add(deleteExemplarDistributionDefinition(source));
            tableWrites.add(deleteDocumentAuthoritiesRelations(source));

            tableWrites.addAll(addMergeOperation(currentDepartment, currentAuth.getActiveUser(), source));
        }

        // Added once after the loop, however many sources there are, so every record involved gets
        // a merge operation with the same department and active user.
        tableWrites.addAll(addMergeOperation(currentDepartment, currentAuth.getActiveUser(), target));

        // All collected writes are handed over together, and the source deletions below start only
        // after this call returns.
        dmlService.executeStatement(tableWrites);

        // A failing deletion does not stop the loop, so every source is attempted and its failure
        // is collected here.
        List<RuntimeException> documentDeletionExceptions = new ArrayList<>();
        for (Record source : sources) {
            try {
                // The command is built withoutHoldingsAndExemplars; by this point the source's
                // holdings and kat1_5 rows have already been repointed to the target by the
                // executed writes.
                recordDeleter.delete(RecordDeletionCommand.withoutHoldingsAndExemplars(source, currentDepartment, currentAuth));
            } catch (RuntimeException e) {
                log.error("Cannot delete record {}", source, e);
                documentDeletionExceptions.add(e);
            }
        }

        // Thrown only after all sources were attempted; only the first failure becomes the cause,
        // and the others appear only in the error log.
        if (!documentDeletionExceptions.isEmpty()) {
            throw new RuntimeException("Cannot delete some of records (merged but after not deleted)", documentDeletionExceptions.get(0));
        }

    }

    private void validate(List<? extends Record> sources, Record target) {
        // contains compares with Record's equals, and Assert.state throws IllegalStateException
        // with this message when the check fails.
        Assert.state(!sources.contains(target), "Source records must not contain target record");
    }

    /**
     * Move holdings from source record to target record.
     *
     * @return Table writes moving the holdings of source record to target record.
     */
    private List<TableWrite> moveHoldings(Record sourceRecord, Record targetRecord) {
        // The generator returns a list that may hold several writes, which merge appends with
        // addAll.
        return recordHoldingMergeTableWriteGenerator.generateWrites(sourceRecord, targetRecord);
    }

    /**
     * Move copies (if any) from source record to target record.
     */
    private TableWrite moveExemplars(Record sourceRecord, Record targetRecord) {
        // Matches rows by getId(), as deleteDocumentAuthoritiesRelations does, while the other
        // writes match by getKindedId().
        return TableWrite.createUpdate("kat1_5")
                .addWhereCol("record_id", sourceRecord.getId())
                .addCol("record_id", targetRecord.getId());
    }

    /**
     * Move volumes (if any) from source record to target record.
     */
    private TableWrite moveVolumes(Record sourceRecord, Record targetRecord) {
        // The same column is used in the WHERE clause and the SET, so rows already pointing at the
        // target are not touched.
        return TableWrite.createUpdate("volume")
                .addWhereCol("fk_zaz", sourceRecord.getKindedId())
                .addCol("fk_zaz", targetRecord.getKindedId());
    }

    /**
     * Move invoices (if any) from source record to target record.
     */
    private TableWrite moveInvoices(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("pol_fak")
                .addWhereCol("fk_zaz", sourceRecord.getKindedId())
                .addCol("fk_zaz", targetRecord.getKindedId());
    }

    /**
     * Move mvs requests (if any) from source record to target record.
     */
    private TableWrite moveMvsRequests(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("mvs_zadanky")
                .addWhereCol("fk_zaz", sourceRecord.getKindedId())
                .addCol("fk_zaz", targetRecord.getKindedId());
    }

    /**
     * Move relations of foreign occurrences from source record to target record.
     */
    private TableWrite moveForeignOccurrenceRelations(Record sourceRecord, Record targetRecord) {
        return TableWrite.createUpdate("central_propoj")
                .addWhereCol("fk_zaz_central", sourceRecord.getKindedId())
                .addCol("fk_zaz_central", targetRecord.getKindedId());
    }

    /**
     * Deletes exemplar distribution definition of source record.
     */
    private TableWrite deleteExemplarDistributionDefinition(Record sourceRecord) {
        // Deleted rather than moved, so the target keeps only its own distribution definition
        // rows.
        return TableWrite.createDelete("rozdelovnik")
                .addWhereCol("fk_zaz", sourceRecord.getKindedId());
    }

    /**
     * Deletes all relations between source record and authorities.
     */
    private TableWrite deleteDocumentAuthoritiesRelations(Record sourceDocument) {
        return TableWrite.createDelete("kat1_7")
                .addWhereCol("source_record_id", sourceDocument.getId());
    }

    /**
     * Builds one RecordOperation with a fresh random UUID, the given department and initiator and
     * the current time, and converts it to table writes. Nothing is stored until merge runs
     * executeStatement.
     */
    private List<TableWrite> addMergeOperation(@NonNull Department currentDepartment,
                                              BasicUser initiator,
                                              Record affectedRecord) {
        // 6 = merge operation type
        RecordOperationType mergingOperationType = recordOperationTypeLoader.getById(6);

        RecordOperation operation = new RecordOperation(
                UUID.randomUUID(),
                null,
                affectedRecord,
                currentDepartment,
                initiator,
                mergingOperationType,
                Instant.now()
        );

        return recordOperationTableWriteGenerator.generateWrites(operation);
    }

}
