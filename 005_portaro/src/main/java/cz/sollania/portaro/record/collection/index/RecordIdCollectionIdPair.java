package cz.sollania.portaro.record.collection.index;

import java.util.UUID;

import lombok.NonNull;

/**
 * A record and a (public) collection it is in.
 */
public record RecordIdCollectionIdPair(@NonNull UUID recordId, @NonNull UUID recordCollectionId) {
}
