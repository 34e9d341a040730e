/*
 * Loads a record's foreign occurrences from the central_propoj link table with named-parameter
 * JDBC, and maps the rows itself as the RowMapper. getAllByRecord builds and runs the query, and
 * mapRow turns each row into a ForeignOccurrence.
 */
package cz.sollania.portaro.centralindex;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.record.ForeignDatabase;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.authority.Authority;
import cz.sollania.portaro.record.document.Document;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor
public class SpringDbForeignOccurrenceLoader implements ForeignOccurrenceLoader, RowMapper<ForeignOccurrence> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;
    
    @NonNull
    private final ByIdLoadable<ForeignDatabase, Integer> foreignDatabaseLoader;


    @Override
    public List<ForeignOccurrence> getAllByRecord(Record record) {
        SelectQuery sq = queryFactory.newSelectQuery();
        // Rows are matched on the record's kinded id and on whether the record is an authority, so
        // authorities and documents sharing an id are kept apart.
        sq
            .from("central_propoj")
            .where()
                .eq("fk_zaz_central", record.getKindedId())
                .and()
                .eq("je_autorita", record instanceof Authority)
            ;
        
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);
    }

    @Override
    public ForeignOccurrence mapRow(ResultSet rs, int rowNum) throws SQLException {
        // Each row triggers its own lookup of the foreign database by its fk_databaze id.
        ForeignDatabase fd = foreignDatabaseLoader.getById(rs.getInt("fk_databaze"));
        String foreignItemId = rs.getString("cis_zaz_local");
        // The query filters on je_autorita, so this flag always equals the record's own kind. True
        // gives Authority and false gives Document, and the chosen class later picks the foreign
        // item URL.
        Class<? extends Record> localEquivalentClass = rs.getBoolean("je_autorita") ? Authority.class : Document.class;
        
        return new ForeignOccurrence(fd, localEquivalentClass, foreignItemId);
    }

}
