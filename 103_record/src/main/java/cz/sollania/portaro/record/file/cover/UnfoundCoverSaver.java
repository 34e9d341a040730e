/*
 * Stores that a service found no cover for a record, together with the reason.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.record.Record;

public interface UnfoundCoverSaver {

    void save(Record record, String service, String reason);

}
