/*
 * Wraps one listener and forwards each chunk to it, so that a failure in that listener does not
 * stop the listeners called after it, for example inside a composite.
 */
package cz.sollania.portaro.record.export.listener;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * Listener that catches any exception so that next listeners may be called.
 */
@Slf4j
@AllArgsConstructor
public class ExceptionCatchingRecordExportListener implements RecordExportListener {

    @NonNull
    private final RecordExportListener listener;

    @Override
    public void recordsExported(@NonNull List<UUID> chunk, @NonNull RecordExport recordExport, @NonNull IpAddress initiatorIp) {
        try {
            listener.recordsExported(chunk, recordExport, initiatorIp);
        } catch (Exception e) {
            // Only Exception and its subtypes are caught. The exception is passed as the last
            // argument, so the log shows its stack trace next to the wrapped listener's class
            // name.
            log.error("Error while processing record export listener {}", listener.getClass().getSimpleName(), e);
        }
    }
}
