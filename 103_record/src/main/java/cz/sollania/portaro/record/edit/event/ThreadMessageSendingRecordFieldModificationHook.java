/*
 * Picks out, from a batch of record edits, the field events of one field type on records whose
 * fond is a configured root fond or one of its child fonds. The root fond and the field type both
 * come from providers that are read on each findMatchingEvents call. The loader expands the root
 * fond into the list of fonds to match. onEdit runs this filtering on every batch it receives.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondInheritanceLoader;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"hookedRootFondProvider", "hookedFieldTypeIdProvider",
		"enabledFondInheritanceLoader"})))
public class ThreadMessageSendingRecordFieldModificationHook implements RecordFieldModificationHook {

	/**
	 * A super-fond to define the hooked fond along with its child fonds
	 */
	@NonNull
	Provider<@NonNull Fond> hookedRootFondProvider;

	/**
	 * Field type whose modifications are hooked
	 */
	@NonNull
	Provider<@NonNull FieldTypeId> hookedFieldTypeIdProvider;

	// Expands the root fond into itself plus its child fonds; the resulting list decides which
	// records are matched.
	@NonNull
	FondInheritanceLoader enabledFondInheritanceLoader;

	@Override
	public void onEdit(@NonNull final List<RecordFieldModificationEvent> events) {

		final List<RecordFieldModificationEvent> matchingEvents = findMatchingEvents(events);
		if (!matchingEvents.isEmpty()) {
			// matching events are not processed yet
		}
	}

	// Returns a new list holding, for each matching record, a copy of its event cut down to the
	// matching field events; records without any matching field event are dropped, so an empty
	// input gives an empty list.
	public List<RecordFieldModificationEvent> findMatchingEvents(@NonNull final List<RecordFieldModificationEvent> events) {

		final List<RecordFieldModificationEvent> matchingEvents = new ArrayList<>();
		final List<Fond> hookedFonds = getHookedFonds();
		for (final RecordFieldModificationEvent event : events) {
			// Fond membership is checked with List.contains, so it relies on Fond equality.
			if (hookedFonds.contains(event.recordIdFondPair().fond())) {
				// This is read again for every record in a hooked fond, so each record sees the
				// provider's current value.
				final FieldTypeId hookedFieldTypeId = hookedFieldTypeIdProvider.get();

				final List<FieldModificationEvent> matchingFieldEvents = new ArrayList<>();
				for (final FieldModificationEvent fieldEvent : event.fieldEvents()) {
					// Only the type part of the field id is compared, so every field id that maps
					// to the hooked type matches.
					if (fieldEvent.fieldId().toFieldTypeId().equals(hookedFieldTypeId)) {
						matchingFieldEvents.add(fieldEvent);
					}
				}

				// The copy keeps the record's id and fond but only the filtered field events, in
				// their original order.
				if (!matchingFieldEvents.isEmpty()) {
					matchingEvents.add(new RecordFieldModificationEvent(event.recordIdFondPair(), matchingFieldEvents));
				}
			}
		}
		return matchingEvents;
	}

	private List<Fond> getHookedFonds() {

		final Fond hookedRootFond = hookedRootFondProvider.get();
		return enabledFondInheritanceLoader.getThisAndChildren(hookedRootFond);
	}
}
