/*
 * One version of a record: the record, when the version was stored, and its content text; @With
 * gives copy methods that each change one component.
 */
package cz.sollania.portaro.record.revision;

import cz.sollania.portaro.record.Record;

import java.time.Instant;

import lombok.NonNull;
import lombok.With;

@With
public record RecordRevision(@NonNull Record record, @NonNull Instant date, @NonNull String content) {
}
