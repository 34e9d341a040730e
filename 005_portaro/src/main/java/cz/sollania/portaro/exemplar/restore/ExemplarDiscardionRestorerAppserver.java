/*
 * Collects table writes in a list: the exemplar's update first, then one update per issue loaded
 * for its bundle, then the writes of a new record operation. The list is sent in a single
 * executeStatement call, and only then is the in-memory exemplar changed. The restored status
 * comes from a provider and the operation type is loaded by a fixed id, so both depend on
 * configuration outside this class.
 */
package cz.sollania.portaro.exemplar.restore;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.appserver.dml.TableWriteGenerator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.operation.RecordOperation;
import cz.sollania.portaro.record.operation.RecordOperationType;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static cz.sollania.portaro.exemplar.ExemplarRowMapper.FK_STATUS;
import static cz.sollania.portaro.exemplar.ExemplarRowMapper.FK_UBYTEK;
import static cz.sollania.portaro.exemplar.ExemplarRowMapper.ID_EX;
import static cz.sollania.portaro.exemplar.ExemplarRowMapper.TABLE;

/**
 * Restores a discarded exemplar through the appserver table writes, in one call: the exemplar
 * and the issues bound in it get the restored status and lose their link to the discardion row
 * (ubytky, which stays as history), and a discardion-restore record operation is written. An
 * exemplar that is not discarded (on the shelf, lent, deleted) is refused.
 */
@RequiredArgsConstructor
public class ExemplarDiscardionRestorerAppserver implements ExemplarDiscardionRestorer {

    @NonNull private final DmlAppserverService service;
    @NonNull private final ExemplarLoader exemplarLoader;
    @NonNull private final Provider<ExemplarStatus> restoredExemplarStatusProvider;
    @NonNull private final ByIdLoadable<RecordOperationType, Integer> recordOperationTypeLoader;
    @NonNull private final TableWriteGenerator<RecordOperation> recordOperationTableWriteGenerator;
    @NonNull private final ByIdLoadable<? extends Record, UUID> recordLoader;

    @Override
    public void restore(@NonNull ExemplarRestorationCommand command) {
        ExemplarStatus restoredStatus = restoredExemplarStatusProvider.get();
        Exemplar exemplar = command.exemplar();
        // The check runs before any write is built, so a refused exemplar causes no database call
        // at all.
        if (!exemplar.isDiscarded()) {
            throw new IllegalStateException("Exemplář není vyřazený, nelze jej obnovit");
        }

        List<TableWrite> all = new ArrayList<>();
        // Only the exemplar itself gets its discardion column set to null.
        all.add(restoreWrite(exemplar, restoredStatus, true));
        for (Exemplar issue : exemplarLoader.getAllByBundle(exemplar)) {
            // Issues get the status update only; their discardion column is not part of the write.
            all.add(restoreWrite(issue, restoredStatus, false));
        }

        // The record is looked up by the exemplar's record id so that the operation is logged
        // against the exemplar's document.
        Record record = recordLoader.getById(exemplar.getRecordId());
        RecordOperation operation = new RecordOperation(UUID.randomUUID(), null, record, command.currentDepartment(),
                command.initiator(), recordOperationTypeLoader.getById(RecordOperationType.ID_EXEMPLAR_DISCARDION_RESTORE), Instant.now());
        all.addAll(recordOperationTableWriteGenerator.generateWrites(operation));

        // The exemplar, its issues and the operation go through one call in that order, rather
        // than in separate calls per row.
        service.executeStatement(all);

        // The object is changed only after the service call returns, so if the call throws, the
        // caller's exemplar keeps its discarded status.
        exemplar.setStatus(restoredStatus);
    }

    private TableWrite restoreWrite(Exemplar exemplar, ExemplarStatus status, boolean unlinkDiscardion) {
        TableWrite write = TableWrite.createUpdate(TABLE)
                .addWhereCol(ID_EX, exemplar.getId())
                .addCol(FK_STATUS, status.getId());
        // Writing null to FK_UBYTEK clears the link to the discardion row; the discardion row
        // itself is not touched.
        return unlinkDiscardion ? write.addCol(FK_UBYTEK, null) : write;
    }
}
