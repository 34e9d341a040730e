package cz.sollania.portaro.record.collection;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

/**
 * Asks whether a record collection contains some of the given records.
 */
public interface RecordCollectionContainQuery {

    boolean containsAnyOf(@NonNull UUID recordCollectionId, @NonNull List<UUID> recordIds);

}
