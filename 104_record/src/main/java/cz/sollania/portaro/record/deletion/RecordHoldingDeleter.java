/*
 * Narrows the generic Deleter to holding deletion commands by redeclaring delete for that type.
 */
package cz.sollania.portaro.record.deletion;

import cz.sollania.portaro.commons.object.repo.Deleter;

public interface RecordHoldingDeleter extends Deleter<RecordHoldingDeletionCommand> {

	@Override
	void delete(RecordHoldingDeletionCommand command);

}
