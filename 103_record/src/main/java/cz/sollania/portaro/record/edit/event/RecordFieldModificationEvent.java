/*
 * Groups the field events of one record, identified together with its fond, into one event.
 */
package cz.sollania.portaro.record.edit.event;

import cz.sollania.portaro.record.RecordIdFondPair;

import java.util.List;

import lombok.NonNull;

public record RecordFieldModificationEvent(@NonNull RecordIdFondPair recordIdFondPair,
		@NonNull List<FieldModificationEvent> fieldEvents) {
}
