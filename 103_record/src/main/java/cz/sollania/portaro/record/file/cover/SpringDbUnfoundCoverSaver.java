/*
 * Notes that a service found no cover for a record by inserting a row with the record id, the
 * service name and the reason into the unfound covers table. While that row exists,
 * SpringDbCoversToSearchLoader leaves the record out for that service, until
 * SpringDbUnfoundCoverDeleter removes the row.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory"})))
public class SpringDbUnfoundCoverSaver implements UnfoundCoverSaver {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public void save(Record record, String service, String reason) {
        InsertQuery is = queryFactory.newInsertQuery();
        is.insert(SpringDbCoversToSearchLoader.UnfoundCovers.OPAC_NENALEZENE_OBALKY);
        // Only these three columns are written; each call inserts a new row, so saving twice for
        // the same record and service adds a second row rather than updating the first.
        is.values()
                .add(SpringDbCoversToSearchLoader.UnfoundCovers.RECORD_ID, record.getId())
                .add(SpringDbCoversToSearchLoader.UnfoundCovers.SLUZBA, service)
                .add(SpringDbCoversToSearchLoader.UnfoundCovers.DUVOD, reason);
        jdbcTemplate.update(is.getSql(), is.getParamMap());
    }

}
