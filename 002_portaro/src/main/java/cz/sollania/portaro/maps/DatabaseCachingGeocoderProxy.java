/*
 * Caches geocoding results in the OPAC_GEOCODING table in front of another Geocoder. A lookup
 * first selects a stored row by lowercased country and city. On a miss it asks the target and
 * inserts any non-null answer for later calls. A null answer is not stored, so the target is asked
 * again each time for that place. The class serves as its own RowMapper, turning the LAT and LNG
 * columns into Coordinates.
 */
package cz.sollania.portaro.maps;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class DatabaseCachingGeocoderProxy implements Geocoder, RowMapper<Coordinates> {

    /**
     * Table and column names shared by the select in findInDatabase and the insert in save.
     */
    public static final String OPAC_GEOCODING = "OPAC_GEOCODING";
	public static final String COUNTRY = "COUNTRY";
	public static final String CITY = "CITY";
	public static final String LAT = "LAT";
    public static final String LNG = "LNG";

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final Geocoder target;

    @Override
    public Coordinates find(String country, String city) {
        Coordinates fromDb = findInDatabase(country, city);

        if (fromDb != null) {
            return fromDb;
        }

        // Only reached on a cache miss. A null from the target is returned as is and nothing is
        // written.
        Coordinates fromTarget = target.find(country, city);

        if (fromTarget != null) {
            save(country, city, fromTarget);
        }

        return fromTarget;
    }

    private Coordinates findInDatabase(String country, String city) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from(OPAC_GEOCODING);
        // Both keys are lowercased here and in save, so matching ignores case. Changing one side
        // alone would stop cached rows from being found.
        sq.where().eq(COUNTRY, country.toLowerCase()).and().eq(CITY, city.toLowerCase());

        // If several rows match, only the first is used.
        return ListUtil.firstOrNull(jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this));
    }

    @Override
    public Coordinates mapRow(ResultSet rs, int rowNum) throws SQLException {
        double lat = rs.getDouble(LAT);
        double lng = rs.getDouble(LNG);
        return new Coordinates(lat, lng);
    }

    private void save(String country, String city, Coordinates c) {
        InsertQuery iq = queryFactory.newInsertQuery();
        iq.insert(OPAC_GEOCODING);
        iq.values().add(COUNTRY, country.toLowerCase());
        iq.values().add(CITY, city.toLowerCase());
        iq.values().add(LAT, c.getLat());
        iq.values().add(LNG, c.getLng());

        jdbcTemplate.update(iq.getSql(), iq.getParamMap());
    }

}
