/*
 * Raw stored revision: an id string carrying a kind prefix, the time it was stored, and the
 * unprocessed content.
 */
package cz.sollania.portaro.record.revision;

import java.time.Instant;

import lombok.NonNull;
import lombok.With;

@With
public record RecordRevisionEntity(@NonNull String prefixedKindedId, @NonNull Instant date, @NonNull String content) {
}
