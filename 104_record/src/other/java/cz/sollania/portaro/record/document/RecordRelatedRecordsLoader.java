/*
 * Contract for loading records related to one record, filtered by target record kinds, allowed
 * statuses and excluded ids, and limited by a Range.
 */
package cz.sollania.portaro.record.document;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.RichRecord;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RecordRelatedRecordsLoader {

  List<? extends RichRecord> getAll(
      @NonNull UUID recordId,
      @NonNull Collection<Integer> targetRecordKindIds,
      @NonNull List<RecordStatus> statuses,
      @NonNull List<UUID> excludedRecordIds,
      @NonNull Range range);

}
