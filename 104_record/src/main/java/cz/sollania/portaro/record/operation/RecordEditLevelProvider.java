/*
 * Contract for finding the edit level that applies to a given record.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.role.editor.EditLevel;

public interface RecordEditLevelProvider {

    EditLevel getRecordEditLevel(Record record);
}
