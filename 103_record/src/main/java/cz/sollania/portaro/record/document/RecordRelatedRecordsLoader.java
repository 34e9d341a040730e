/*
 * Defines how to load the records related to one record, filtered by relation types and statuses,
 * with some record IDs excluded and the result limited to a range.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatus;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RecordRelatedRecordsLoader {
    List<Record> getAll(@NonNull UUID recordId, @NonNull Collection<Integer> relationTypeIds, @NonNull List<RecordStatus> statuses, @NonNull List<UUID> excludedRecordIds, @NonNull Range range);
}
