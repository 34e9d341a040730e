/*
 * Contract for merging records as described by one RecordMergeCommand.
 */
package cz.sollania.portaro.record.merge;

import lombok.NonNull;

public interface RecordMerger {

    void merge(@NonNull RecordMergeCommand command);

}
