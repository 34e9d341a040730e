package cz.sollania.portaro.record.collection.index;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

/**
 * Gives the public collections of records, for indexing the records.
 */
public interface RecordCollectionsIndexer {

    Map<UUID, List<UUID>> getRecordCollectionIdsByRecordIds(@NonNull List<UUID> recordIds);
}
