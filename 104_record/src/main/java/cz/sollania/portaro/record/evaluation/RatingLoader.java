/*
 * Looks up the stored DocumentRating of a record by its UUID.
 */
package cz.sollania.portaro.record.evaluation;

import java.util.UUID;

import lombok.NonNull;

public interface RatingLoader {
	DocumentRating getByRecordId(@NonNull UUID idRecord);
}
