/*
 * Fans one onEdit call out to any number of hooks registered through add, so a group of hooks can
 * stand where a single hook is expected.
 */
package cz.sollania.portaro.record.edit.event;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@NoArgsConstructor
public class CompositeRecordFieldModificationHook implements RecordFieldModificationHook {

	@NonNull
	List<RecordFieldModificationHook> hooks = new ArrayList<>();

	public CompositeRecordFieldModificationHook add(@NonNull final RecordFieldModificationHook hook) {

		hooks.add(hook);
		return this;
	}

	@Override
	public void onEdit(@NonNull final List<RecordFieldModificationEvent> events) {

		// Hooks run in the order they were added, each getting the same list; a hook added twice
		// runs twice, and an exception stops the rest.
		for (final RecordFieldModificationHook hook : hooks) {
			hook.onEdit(events);
		}
	}
}
