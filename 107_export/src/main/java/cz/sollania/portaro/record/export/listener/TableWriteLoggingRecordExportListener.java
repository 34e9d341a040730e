/*
 * Stores each exported record as one row in the oai_provider table. All rows of a chunk are sent
 * to the DML service in a single call.
 */
package cz.sollania.portaro.record.export.listener;

import cz.sollania.portaro.appserver.dml.DmlAppserverService;
import cz.sollania.portaro.appserver.dml.TableWrite;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.record.export.RecordExport;

import java.time.Instant;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Listener that logs every exported record to the database (oai_provider table).
 */
@AllArgsConstructor
public class TableWriteLoggingRecordExportListener implements RecordExportListener {

    @NonNull
    private final DmlAppserverService dmlService;

    @Override
    public void recordsExported(@NonNull List<UUID> recordIds, @NonNull RecordExport recordExport, @NonNull IpAddress initiatorIp) {
        var tableWrites = recordIds
                .stream()
                .map(recordId -> getDmlForSingleRecord(recordId, recordExport, initiatorIp))
                .toList();
        // An empty chunk produces no rows, and in that case the service is not called at all.
        if (!tableWrites.isEmpty()) {
            dmlService.executeStatement(
                    tableWrites
            );
        }
    }

    private TableWrite getDmlForSingleRecord(@NonNull UUID recordId, @NonNull RecordExport recordExport, @NonNull IpAddress initiatorIp) {
        // Each row gets a new random id, so a record exported twice produces two rows. The set_id
        // column takes the export's id, and the time is read separately for each record, so the
        // rows of one chunk can differ slightly.
        return TableWrite.createInsert("oai_provider")
                .addCol("id", UUID.randomUUID())
                .addCol("record_id", recordId)
                .addCol("set_id", recordExport.getId())
                .addCol("ip_addr", initiatorIp.getValue())
                .addDateCol("datcas", Instant.now(), true);
    }
}
