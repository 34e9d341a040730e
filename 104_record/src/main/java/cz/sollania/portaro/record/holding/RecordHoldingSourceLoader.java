/*
 * Loads domain holding sources by id or by ids, and lists every source attached to one holding.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public interface RecordHoldingSourceLoader extends IdAndIdsLoadable<RecordHoldingSource, UUID> {

    List<RecordHoldingSource> getAllByRecordHoldingId(@NonNull UUID recordHoldingId);

}
