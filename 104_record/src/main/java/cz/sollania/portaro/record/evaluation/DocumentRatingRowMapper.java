/*
 * Turns one OPAC_HODNOCENI result row into a DocumentRating, using the column names defined in
 * SpringDbRatingLoaderAndSaver.
 */
package cz.sollania.portaro.record.evaluation;

import cz.sollania.portaro.database.DbUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class DocumentRatingRowMapper implements RowMapper<DocumentRating> {

	@Override
	public DocumentRating mapRow(ResultSet rs, int rowNum) throws SQLException {
		// A null id yields null rather than a rating, since getInt would silently return 0 for SQL
		// NULL.
		if (rs.getObject(SpringDbRatingLoaderAndSaver.ID_OPAC_HODNOCENI) == null) {
			return null;
		}
		return new DocumentRating(
			rs.getInt(SpringDbRatingLoaderAndSaver.ID_OPAC_HODNOCENI),
			DbUtils.uuidNotNull(rs, SpringDbRatingLoaderAndSaver.RECORD_ID),
			rs.getInt(SpringDbRatingLoaderAndSaver.POCET),
			rs.getDouble(SpringDbRatingLoaderAndSaver.HODNOTA),
			DbUtils.instantNotNull(rs, SpringDbRatingLoaderAndSaver.NAPOSLEDY));
	}
}
