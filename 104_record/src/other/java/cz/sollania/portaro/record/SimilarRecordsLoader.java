/*
 * Looks up rich records similar to a given record, taking a result limit.
 */
package cz.sollania.portaro.record;

import java.util.List;

public interface SimilarRecordsLoader {

    List<RichRecord> getAllByRecord(Record record, int limit);

}
