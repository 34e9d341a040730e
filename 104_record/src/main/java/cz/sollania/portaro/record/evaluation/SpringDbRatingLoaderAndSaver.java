/*
 * Keeps, per record, a row in OPAC_HODNOCENI holding a rating count, an average value and a
 * last-change time, and reads it back through DocumentRatingRowMapper. saveRating first calls
 * getByRecordId, and the returned id decides between inserting a first row and updating the
 * running average. After either write the record's cache entry is evicted.
 */
package cz.sollania.portaro.record.evaluation;

import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.time.Instant;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.val;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbRatingLoaderAndSaver implements RatingLoader, RatingSaver {
	
	public static final String HODNOCENI = "OPAC_HODNOCENI";
	public static final String ID_OPAC_HODNOCENI = "ID_OPAC_HODNOCENI";
	public static final String SEQ_ID_OPAC_HODNOCENI = "SEQ_ID_OPAC_HODNOCENI";
	public static final String RECORD_ID = "RECORD_ID";
	public static final String POCET = "POCET";
	public static final String HODNOTA = "HODNOTA";
	public static final String NAPOSLEDY = "NAPOSLEDY";
	
	/**
	 * Id of the unsaved default rating that getByRecordId returns when no row exists; saveRating
	 * compares against it to choose insert over update.
	 */
	public static final int DOCUMENT_RATING_IS_DEFAULT = -1;

	@NonNull private final NamedParameterJdbcOperations jdbcTemplate;
	@NonNull private final QueryFactory queryFactory;
	@NonNull private final CacheDeletableById recordCacheDeletableById;

	@NonNull
	private final RowMapper<DocumentRating> documentRatingRowMapper = new DocumentRatingRowMapper();
	
	/**
	 * Vrací hodnocení bibliografického záznamu
	 *
	 * @param recordId ID bibliografického záznamu
	 *
	 * @return Hodnocení bibliografického záznamu, v případě neexistence hodnocení výchozí hodnocení s ID DOCUMENT_RATING_IS_DEFAULT.
	 */
	@Override
	public DocumentRating getByRecordId(@NonNull final UUID recordId) {

		val sq = this.queryFactory.newSelectQuery();
		sq.from(HODNOCENI);
		val swr = sq.where();
		swr.eq(RECORD_ID, recordId);

		try {
			// queryForObject throws EmptyResultDataAccessException when no row matches; the catch
			// turns that into a default rating with count 0 and value 0.0, which is not written to
			// the database.
			return this.jdbcTemplate.queryForObject(
					sq.getSql(), sq.getParamMap(),
					this.documentRatingRowMapper);
		} catch (final ItemNotFoundException|EmptyResultDataAccessException ex) {
			return new DocumentRating(
					DOCUMENT_RATING_IS_DEFAULT, // id
					recordId,
					0, // ratingCount
					0.0,// ratingValue
					Instant.now());
		}
	}

	/**
	 * Zapíše hodnocení bibliografického záznamu
	 *
	 * @param recordId ID bibliografického záznamu
	 * @param ratingValue Hodnota hodnocení bibliografického záznamu
	 *
	 */
	@Override
	public void saveRating(
			@NonNull final UUID recordId, final double ratingValue) {

		val originalRating = getByRecordId(recordId);

		if (originalRating.getId() == DOCUMENT_RATING_IS_DEFAULT) {

			// First rating: the new row takes its id from sequence SEQ_ID_OPAC_HODNOCENI, with
			// POCET 1, HODNOTA equal to the given value and NAPOSLEDY set to now.
			val iq = this.queryFactory.newInsertQuery();
			iq.insert(HODNOCENI);
			iq.values().addNow(NAPOSLEDY);
			iq.values().addSequence(ID_OPAC_HODNOCENI, SEQ_ID_OPAC_HODNOCENI);
			iq.values().add(RECORD_ID, recordId);
			iq.values().add(POCET, 1);
			iq.values().add(HODNOTA, ratingValue);

			this.jdbcTemplate.update(
				iq.getSql(),
				iq.getParamMap());

		} else {

			// Running average: old average times old count plus the new value, divided by the new
			// count; for example, count 3, value 4.0 and a new 1.0 give (12.0 + 1.0) / 4 = 3.25.
			val newRatingCount = originalRating.getCount() + 1;
			val newRatingValue =
				(originalRating.getCount()
					* originalRating.getValue()
						+ ratingValue)
							/ newRatingCount;

			val uq = this.queryFactory.newUpdateQuery();
			uq.update(HODNOCENI);
			uq.set().addNow(NAPOSLEDY);
			uq.set().add(POCET, newRatingCount);
			uq.set().add(HODNOTA, newRatingValue);
			uq.where().eq(RECORD_ID, recordId);

			this.jdbcTemplate.update(uq.getSql(), uq.getParamMap());
		}

		// Evicts the record's cache entry so data cached before this write is not served
		// afterwards.
		if (this.recordCacheDeletableById instanceof CacheDeletableById) {
			this.recordCacheDeletableById.deleteFromCacheById(recordId);
		}
	}
}
