package cz.sollania.portaro.record;

import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Loads records similar to a given record, e.g. potential duplicates.
 */
public interface SimilarRecordsLoader {

    /**
     * Get records similar to the given {@link Record} for the given {@link Department}.
     *
     * @param record which we're searching similar records for
     * @param dept department to search in
     * @param limit maximum count of returned records
     * @return found similar records
     */
    List<Record> getAllByRecord(Record record, Department dept, int limit);

}
