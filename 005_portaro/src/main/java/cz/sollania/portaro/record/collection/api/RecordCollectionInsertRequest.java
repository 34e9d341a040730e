package cz.sollania.portaro.record.collection.api;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;

import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import java.util.List;

/**
 * Insertion of a record into the chosen collections.
 */
public record RecordCollectionInsertRequest(
        @NotNull Record record,
        @NotEmpty List<RecordCollection> recordCollections
) {
}
