/*
 * Forwards each reported chunk, with the same arguments, to every listener in the list, in list
 * order. An exception from one listener ends the loop, so later listeners are skipped unless each
 * one is wrapped to catch its own errors.
 */
package cz.sollania.portaro.record.export.listener;

import cz.sollania.portaro.commons.ip.IpAddress;
import cz.sollania.portaro.record.export.RecordExport;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Listener delegating to a list of other listeners.
 */
@AllArgsConstructor
public class CompositeRecordExportListener implements RecordExportListener {

    @NonNull
    private final List<RecordExportListener> listeners;

    @Override
    public void recordsExported(@NonNull List<UUID> chunk, @NonNull RecordExport recordExport, @NonNull IpAddress initiatorIp) {
        for (var listener : listeners) {
            listener.recordsExported(chunk, recordExport, initiatorIp);
        }
    }
}
