/*
 * Selects the records that a given service still has to search for a cover and loads them in full.
 * The query takes records with no primary file that do not have one of the configured forbidden
 * statuses and have no row for that service in the unfound covers table. The records come in
 * random order, cut to the requested range. Only the ids come from SQL; they are converted from
 * strings to UUIDs and passed to the detailed record loader. UnfoundCovers holds the table and
 * column names that the saver and deleter classes also use.
 */
package cz.sollania.portaro.record.file.cover;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Four collaborators are injected; the UUID converter is fixed inline.
 */
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"jdbcTemplate", "queryFactory", "detailedRecordLoader", "forbiddenRecordStatuses"})))
@Slf4j
public class SpringDbCoversToSearchLoader implements CoversToSearchLoader {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;

    @NonNull
    private final QueryFactory queryFactory;

    @NonNull
    private final AllByIdsLoadable<Record, UUID> detailedRecordLoader;

    @NonNull
    private final List<Integer> forbiddenRecordStatuses;

    @NonNull
    private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;

    @Override
    public List<Record> getAll(String service, Range range) {
        SelectQuery sq = buildQuery(service, range);

        // Ids are read as strings and then converted, so each id value in the database must parse
        // as a UUID.
        List<UUID> recordIds = ListUtil.convert(
                jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), String.class),
                stringToUuidConverter
        );
        log.debug("Found {} records (their ids) by service {}.", recordIds.size(), service);
        List<Record> records = detailedRecordLoader.getAllByIds(recordIds);
        // Both counts are logged, so a gap between the ids found and the records loaded shows up.
        log.debug("Loaded {} records by {} ids.", records.size(), recordIds.size());
        return records;
    }

    private SelectQuery buildQuery(String service, Range range) {
        // service is written into the SQL literal, so quotes must be doubled
        String escapedService = service == null ? null : service.replace("'", "''");
        SelectQuery subsq = queryFactory.newSelectQuery();
        subsq.select(
                QueryUtils.TC("r", "id"),
                QueryUtils.AS(QueryUtils.TC("ono", UnfoundCovers.RECORD_ID), "ono_rec")
        );
        subsq.from(QueryUtils.AS("record", "r"));
        // The service condition sits in the join's ON clause rather than in WHERE, so a record
        // whose unfound entries belong only to other services still joins with nulls and stays in
        // the result.
        subsq.joins().addLeft(
                QueryUtils.AS(UnfoundCovers.OPAC_NENALEZENE_OBALKY, "ono"),
                QueryUtils.COLSEQ("r", "id", "ono", UnfoundCovers.RECORD_ID) +
                        " and " + QueryUtils.TC("ono", UnfoundCovers.SLUZBA) + " = '" + escapedService + "'"
        );
        // Records that already have a primary file are skipped.
        subsq.where().and().isNull(QueryUtils.TC("r","primary_file_id"));
        // An empty list adds no condition at all rather than an empty NOT IN.
        if (!forbiddenRecordStatuses.isEmpty()) {
            subsq.where().and().notIn(QueryUtils.TC("r", "record_status_id"), forbiddenRecordStatuses);
        }
        // Random order makes repeated runs reach different records instead of always the same
        // first rows.
        subsq.orderBy().addAsc(
                queryFactory.getDbSpecifics().getRandomForSorting()
        );

        // only records without an unfound cover entry for this service
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(QueryUtils.TC("subquery", "id"));
        sq.fromSubquery(subsq.getRevealedParamsQuery(), "subquery");
        // The filter is on the alias ono_rec, so it has to be in an outer query; the subquery's
        // own WHERE cannot see a select alias.
        sq.where().isNull("ono_rec");

        // omezeni urceni query
        sq.setRange(range);

        return sq;
    }

    // table and columns of unfound covers
    public static class UnfoundCovers {
        public static final String OPAC_NENALEZENE_OBALKY = "opac_nenalezene_obalky";
        public static final String SLUZBA = "sluzba";
        public static final String DUVOD = "duvod";
        public static final String CAS_HLEDANI = "cas_hledani";
        public static final String RECORD_ID = "record_id";
    }
}
