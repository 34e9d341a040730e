/*
 * Adds one rating value to a record; may throw AlreadyEvaluatedException.
 */
package cz.sollania.portaro.record.evaluation;

import java.util.UUID;

import lombok.NonNull;

public interface RatingSaver {
	void saveRating(@NonNull UUID idRecord, double ratingValue) throws AlreadyEvaluatedException;
}
