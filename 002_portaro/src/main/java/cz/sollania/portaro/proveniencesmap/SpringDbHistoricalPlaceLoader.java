/*
 * Loads historical places for a map by building a select over the places table, left-joined to its
 * type link table, and narrowing it with the filters present in the request. The query runs
 * through named-parameter JDBC with this loader as the extractor, so extractData receives the
 * whole result. Because the join gives one row per type link, extractData folds rows with the same
 * place id into a single place that carries all its types. Each type id is turned into a PlaceType
 * by the injected converter.
 */
package cz.sollania.portaro.proveniencesmap;

import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.lower;
import static cz.sollania.portaro.database.DbUtils.getInteger;
import static cz.sollania.portaro.database.DbUtils.getIntegerNotNull;
import static cz.sollania.portaro.database.DbUtils.uuidNotNull;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.maps.Coordinates;
import cz.sollania.portaro.proveniencesmap.ProveniencesDb.OPAC_PLACES_HISTORY;
import cz.sollania.portaro.proveniencesmap.ProveniencesDb.PLACES_HISTORY_TYPE_RECORD;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.util.Assert;

@RequiredArgsConstructor
public class SpringDbHistoricalPlaceLoader implements HistoricalPlaceLoader, ResultSetExtractor<List<HistoricalPlace>> {

	@NonNull
	private final NamedParameterJdbcOperations		jdbcTemplate;

	@NonNull
	private final QueryFactory						queryFactory;

	@NonNull
	private final Converter<UUID, PlaceType>		placeTypeConverter;

	/**
	 * A null request adds no filters and returns every place. A type list that is present but
	 * empty returns an empty list without running any query.
	 */
	@Override
	public List<HistoricalPlace> getAllByQuery(final HistoricalPlacesRequest request) {

		SelectQuery sq = queryFactory.newSelectQuery();

		sq.select(TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.ID),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.RECORD_ID),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.PLACE),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.LAT),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.LNG),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.PROFESSION),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.SEX),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.TITLE),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.YEAR_TO),
				TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.YEAR_FROM),
				TC(PLACES_HISTORY_TYPE_RECORD.TABLE, PLACES_HISTORY_TYPE_RECORD.TYPE_RECORD_ID));

		sq.from(OPAC_PLACES_HISTORY.TABLE);

		// Left join: a place gets one result row for each of its link rows.
		sq.joins().addLeft(
				PLACES_HISTORY_TYPE_RECORD.TABLE,
				COLSEQ(TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.ID),
						TC(PLACES_HISTORY_TYPE_RECORD.TABLE, PLACES_HISTORY_TYPE_RECORD.PLACES_ID)));

		if (request != null) {

			// Both the column and the value are lowercased, so the match ignores case.
			request.getName().ifPresent(name -> sq.where().and()
					.like(lower("title"), name.toLowerCase(), true, true));

			request.getPlace().ifPresent(place -> sq.where().and()
					.like(lower("place"), place.toLowerCase(), true, true));

			request.getProfession().ifPresent(profession -> sq.where().and()
					.like(lower("profession"), profession.toLowerCase(), true, true));

			request.getSex().ifPresent(sex -> sq.where().and()
					.like(lower("sex"), sex.toLowerCase(), true, true));

			// Keeps places whose span overlaps the range: they start no later than its end and end
			// no earlier than its start, or have no end year. For 1800–1850, a place from 1820
			// with no end is kept, and one from 1700 to 1790 is dropped because 1790 < 1800.
			request.getYearRange().ifPresent(yearRange -> {
				sq.where().and()
						.ltEq("year_from", yearRange.getTo()).and()
						.brackets().gtEq("year_to", yearRange.getFrom()).or().isNull("year_to");
			});

			// an explicitly empty list of types matches nothing
			if (request.getType().isPresent()) {
				List<ProvenienceType> provenienceTypes = request.getType().get();
				if (provenienceTypes.isEmpty()) {
					return List.of();
				}
				// The subquery selects ids of places that have at least one link row with a
				// requested type. The filter acts on places and not on joined rows, so the join
				// still returns every type of a matching place.
				sq.where().and().in(TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.ID), sub -> sub.select(PLACES_HISTORY_TYPE_RECORD.PLACES_ID)
						.from(PLACES_HISTORY_TYPE_RECORD.TABLE).where().in(PLACES_HISTORY_TYPE_RECORD.TYPE_RECORD_ID, ListUtil.getListOfIds(provenienceTypes)));
			}
			// Like the provenience types, a place's own type rows are matched, so when both lists
			// are given a place must have a type of each list; the joined rows keep all its types.
			if (request.getProfessionalType().isPresent()) {
				List<ProfessionalType> professionalTypes = request.getProfessionalType().get();
				if (professionalTypes.isEmpty()) {
					return List.of();
				}
				sq.where().and().in(TC(OPAC_PLACES_HISTORY.TABLE, OPAC_PLACES_HISTORY.ID), sub -> sub.select(PLACES_HISTORY_TYPE_RECORD.PLACES_ID)
						.from(PLACES_HISTORY_TYPE_RECORD.TABLE).where().in(PLACES_HISTORY_TYPE_RECORD.TYPE_RECORD_ID, ListUtil.getListOfIds(professionalTypes)));
			}
		}

		// Passing this as the ResultSetExtractor hands the full result set to extractData.
		return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
	}

	@Override
	public List<HistoricalPlace> extractData(ResultSet rs) throws SQLException, DataAccessException {
		// Keyed by place id so that rows of the same place can be merged. The HashMap gives no
		// defined order for the returned list.
		Map<UUID, HistoricalPlace> map = new HashMap<>();
		while (rs.next()) {
			UUID id = UUID.fromString(rs.getString(OPAC_PLACES_HISTORY.ID));
			UUID recordId = uuidNotNull(rs, OPAC_PLACES_HISTORY.RECORD_ID);
			String name = rs.getString(OPAC_PLACES_HISTORY.TITLE);
			PlaceType type = getPlaceType(rs);
			// year_from must be present, while year_to may be null for an open end, as the isNull
			// branch of the year filter expects.
			Integer fromYear = getIntegerNotNull(rs, OPAC_PLACES_HISTORY.YEAR_FROM);
			Integer toYear = getInteger(rs, OPAC_PLACES_HISTORY.YEAR_TO);
			double lat = rs.getDouble(OPAC_PLACES_HISTORY.LAT);
			double lng = rs.getDouble(OPAC_PLACES_HISTORY.LNG);
			String place = rs.getString(OPAC_PLACES_HISTORY.PLACE);
			String profession = rs.getString(OPAC_PLACES_HISTORY.PROFESSION);
			String sex = rs.getString(OPAC_PLACES_HISTORY.SEX);

			// Each row yields a place with only that row's type. The merge below then concatenates
			// the type lists in the order the rows arrive.
			HistoricalPlace historicalPlace = new HistoricalPlace(id, name, recordId, fromYear, toYear, List.of(type), new Coordinates(lat, lng), place, profession, sex);
			// the join yields one row per type; rows of the same place are merged with all their types
			map.merge(id, historicalPlace, (existingHistoricalPlace, newHistoricalPlace)
					-> existingHistoricalPlace.withAllTypes(java.util.stream.Stream.concat(existingHistoricalPlace.allTypes().stream(), newHistoricalPlace.allTypes().stream()).toList() ));
		}
		return new ArrayList<>(map.values());
	}

	/**
	 * Maps the row's type_record_id to a PlaceType through the converter. A null result fails
	 * Assert.notNull with an IllegalArgumentException, which aborts the whole load.
	 */
	private PlaceType getPlaceType(ResultSet rs) throws SQLException {
		UUID type = DbUtils.uuidNotNull(rs, PLACES_HISTORY_TYPE_RECORD.TYPE_RECORD_ID);
		PlaceType placeType = placeTypeConverter.convert(type);
		Assert.notNull(placeType, "Place type must be valid (provenience type or professional type)" + type);
		return placeType;
	}
}
