/*
 * Gives the converted revisions of one record; the API controller depends on this interface.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

public interface RecordRevisionLoader {

    List<RecordRevision> getAllByRecord(@NonNull Record record);
}
