/*
 * Records that a cover service found no cover for a record by inserting one opac_nenalezene_obalky
 * row with the record id, service name and reason. SpringDbCoversToSearchLoader skips records that
 * have such a row for the same service.
 */
package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.InsertQuery;
import cz.sollania.portaro.sql.generator.QueryFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.DUVOD;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.OPAC_NENALEZENE_OBALKY;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.RECORD_ID;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.SLUZBA;

@RequiredArgsConstructor
public class SpringDbUnfoundCoverSaver implements UnfoundCoverSaver {

    // services
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;

    @Override
    public void save(Record record, String service, String reason) {
        InsertQuery insertQuery = queryFactory.newInsertQuery();
        insertQuery.insert(OPAC_NENALEZENE_OBALKY);
        // Only these three columns are written, so cas_hledani is not set here. Nothing checks for
        // an existing row, so a second call for the same record and service attempts another
        // insert.
        insertQuery.values().add(RECORD_ID, record.getId()).add(SLUZBA, service).add(DUVOD, reason);
        jdbcTemplate.update(insertQuery.getSql(), insertQuery.getParamMap());
    }

}
