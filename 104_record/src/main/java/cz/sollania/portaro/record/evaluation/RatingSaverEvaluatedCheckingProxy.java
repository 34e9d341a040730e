package cz.sollania.portaro.record.evaluation;

import cz.sollania.portaro.record.list.RecordIdStorage;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Proxy třída kontrolující, zda uživatel již hodnotil dokument, pomocí seznamu již hodnocených záznamů.
 */
@AllArgsConstructor
public class RatingSaverEvaluatedCheckingProxy implements RatingSaver {

	@NonNull private final RatingSaver delegate;
	@NonNull private final RecordIdStorage byUserEvaluatedDocuments;

	@Override
	public void saveRating(@NonNull final UUID recordId, final double ratingValue) {

		// The check happens before delegating, so a repeat rating never reaches storage.
		if (isDocumentRated(recordId)) {
			throw new AlreadyEvaluatedException();
		}

		// The record is marked as rated only after the delegate succeeds. If saving fails, the
		// user can retry.
		delegate.saveRating(recordId, ratingValue);
		addRatedDocument(recordId);
	}

	/**
	 * Vrací, zda uživatel již dokument hodnotil
	 *
	 * @param recordId ID bibliografického záznamu
	 * @return true, pokud uživatel již hodnotil daný záznam, jinak false
	 */
	private boolean isDocumentRated(final UUID recordId) {
		return this.byUserEvaluatedDocuments.contains(recordId);
	}

	/**
	 * Zaznamená, že uživatel hodnotil daný záznam.
	 *
	 * @param recordId ID bibliografického záznamu
	 */
	private void addRatedDocument(final UUID recordId) {
		this.byUserEvaluatedDocuments.add(recordId);
	}
}
