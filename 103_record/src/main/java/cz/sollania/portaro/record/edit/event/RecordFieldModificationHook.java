/*
 * Callback that receives a whole batch of record field modification events in one onEdit call.
 */
package cz.sollania.portaro.record.edit.event;

import java.util.List;

import lombok.NonNull;

public interface RecordFieldModificationHook {

	void onEdit(@NonNull List<RecordFieldModificationEvent> events);
}
