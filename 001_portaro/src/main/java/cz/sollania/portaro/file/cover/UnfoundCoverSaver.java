package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.record.Record;

/**
 * Interface for saving a record info, that
 * the record has not been successfully
 * passed by a specific cover service.
 */
public interface UnfoundCoverSaver {

    /**
     * Saves information about a record, which has not been
     * successfully passed.
     *
     * @param record Record, for which the search failed
     * @param service Name of the service through which the record search failed
     * @param reason Reason of the failure
     */
    void save(Record record, String service, String reason);

}
