/*
 * Merges the field detail of one source record into one target record as the given user.
 */
package cz.sollania.portaro.record.merge;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.User;

public interface RecordDetailMerger {
	void merge(
			User activeUser,
			Department department,
			Record target,
			Record source
	);
}
