/*
 * Deletes a location with two DELETE statements built by the query factory. It first removes every
 * def_pujc_lok link row of the location, then its def_lokace row.
 */
package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.sql.generator.DeleteQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Deletes a location (row of def_lokace) together with its links to departments (def_pujc_lok),
 * the links first.
 */
@RequiredArgsConstructor
public class LocationDeleter implements Deleter<Location> {

    public static final String TABLE = "def_lokace";
    public static final String ID_LOKACE = "id_lokace";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;

    @Override
    public void delete(@NonNull Location location) {
        // Links go first so that no def_pujc_lok row is left referring to the deleted location id.
        delete(DepartmentLocationRelationDeleter.TABLE, DepartmentLocationRelationDeleter.FK_LOKACE, location.getId());
        delete(TABLE, ID_LOKACE, location.getId());
    }

    /**
     * Issues DELETE FROM table WHERE column = value with a bound parameter. It removes every
     * matching row, and the count of affected rows is ignored.
     */
    private void delete(String table, String column, Object value) {
        DeleteQuery dq = queryFactory.newDeleteQuery();
        dq.delete(table);
        dq.where().eq(column, value);
        jdbcTemplate.update(dq.getSql(), dq.getParamMap());
    }
}
