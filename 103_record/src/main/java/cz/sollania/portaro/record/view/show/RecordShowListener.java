/*
 * Callback that receives a record each time that record is shown.
 */
package cz.sollania.portaro.record.view.show;

import cz.sollania.portaro.record.Record;

public interface RecordShowListener {


	void recordShowed(Record record);

}
