/*
 * Removes each exported record from a cache once its chunk is reported. It makes one delete call
 * per record id, in the order the chunk lists them, and does not use the export or the initiator
 * address.
 */
package cz.sollania.portaro.record.export.listener;

import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Listener that deletes exported records from cache.
 */
@AllArgsConstructor
public class CacheDeletingRecordExportListener implements RecordExportListener {

    @NonNull
    private final CacheDeletableById cacheDeletableByRecordId;

    @Override
    public void recordsExported(@NonNull List<UUID> chunk, @NonNull RecordExport recordExport, @NonNull IpAddress initiatorIp) {
        for (var recordId : chunk) {
            cacheDeletableByRecordId.deleteFromCacheById(recordId);
        }
    }
}
