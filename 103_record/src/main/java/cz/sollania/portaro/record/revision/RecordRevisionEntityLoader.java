/*
 * Source of raw revision entities for one record; ConvertingRecordRevisionLoader reads them before
 * conversion.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.record.Record;

import java.util.List;

import lombok.NonNull;

public interface RecordRevisionEntityLoader {

    List<RecordRevisionEntity> getAllByRecord(@NonNull Record record);
}
