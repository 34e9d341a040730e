package cz.sollania.portaro.record.collection.utils;

import cz.sollania.portaro.record.collection.recordcollection.RecordCollection;

import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * A collection together with all its descendants.
 */
@Value
public class RecordCollectionsSubtree {

    @NonNull List<RecordCollection> recordCollections;
}
