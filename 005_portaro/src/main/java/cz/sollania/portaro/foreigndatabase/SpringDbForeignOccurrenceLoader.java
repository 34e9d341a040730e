/*
 * Reads foreign occurrences from table central_propoj and serves as its own RowMapper, so the list
 * and single-row queries share mapRow. Each row's fk_databaze value is turned into a
 * ForeignDatabase through the injected loader, one lookup per mapped row, and cis_zaz_local
 * becomes the item id used for links and availability URLs.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@RequiredArgsConstructor
public class SpringDbForeignOccurrenceLoader implements ForeignOccurrenceLoader, RowMapper<ForeignOccurrence> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final ByIdLoadable<ForeignDatabase, Integer> foreignDatabaseLoader;

    @Override
    public List<ForeignOccurrence> getAllByRecord(@NonNull Record record) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("central_propoj");
        // Rows match on central_record_id equal to the record's id; a record without links yields
        // an empty list.
        sq.where().eq("central_record_id", record.getId());
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public ForeignOccurrence getById(@NonNull Long id) throws ItemNotFoundException {
        final SelectQuery sq = queryFactory.newSelectQuery();
        sq.from("central_propoj");
        sq.where().eq("id_central_propoj", id);
        // Spring's queryForObject expects exactly one row and throws a data-access exception when
        // none or several match.
        return jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public ForeignOccurrence mapRow(ResultSet rs, int rowNum) throws SQLException {
        long id = rs.getLong("id_central_propoj");
        // Runs inside row mapping, so any failure of the database lookup aborts the whole query.
        ForeignDatabase fd = foreignDatabaseLoader.getById(rs.getInt("fk_databaze"));
        String foreignItemId = rs.getString("cis_zaz_local");
        return new ForeignOccurrence(id, fd, foreignItemId);
    }
}
