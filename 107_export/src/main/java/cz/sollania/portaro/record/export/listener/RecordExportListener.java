package cz.sollania.portaro.record.export.listener;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Listener notified after a chunk of records is provided for external export
 */
public interface RecordExportListener {

    /**
     * Called after a set of records is provided (exported) via given channel (recordExport)
     *
     * @param chunk set of record IDs that are being propagated
     * @param recordExport type of output where the records are propagated
     * @param initiatorIp IP address of the initiator of the request
     */
    void recordsExported(
            @NonNull List<UUID> chunk,
            @NonNull RecordExport recordExport,
            @NonNull IpAddress initiatorIp
    );
}
