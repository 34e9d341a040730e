package cz.sollania.portaro.record.collection.treelist;

import cz.sollania.portaro.commons.object.Identified;

import java.util.UUID;

import lombok.NonNull;
import lombok.Value;

/**
 * A collection offered in an editor, with its depth in the collections tree.
 */
@Value
public class RecordCollectionAcceptableEditorOption implements Identified<UUID> {

    @NonNull UUID id;
    @NonNull String name;
    int depth;
}
