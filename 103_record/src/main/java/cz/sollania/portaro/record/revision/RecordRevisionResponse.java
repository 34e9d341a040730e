/*
 * API shape of one revision: the record reduced to a labeled UUID reference, the revision time and
 * its content text.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

public record RecordRevisionResponse(@NonNull LabeledIdentifiedRecord<UUID> record, @NonNull Instant date, @NonNull String content) {
}
