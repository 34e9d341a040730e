package cz.sollania.portaro.record.merge;

/**
 * Merging detail of records
 */
public interface RecordDetailMerger {


    /**
     * Merges the detail of sourceRecord into targetRecord within the department given as ctx.
     */
    void merge(RecordDetailMergeCommand command);

}
