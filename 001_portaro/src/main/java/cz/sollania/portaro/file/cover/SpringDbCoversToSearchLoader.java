package cz.sollania.portaro.file.cover;

import cz.sollania.portaro.commons.convert.StringToUuidConverter;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RichRecord;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.OPAC_NENALEZENE_OBALKY;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.RECORD_ID;
import static cz.sollania.portaro.file.cover.SpringDbCoversToSearchLoader.UnfoundCovers.SLUZBA;

/**
 * Service for loading, which records
 * do not have a cover and can be searched for one.
 *
 * Loads data from database tables.
 */
@Slf4j
@RequiredArgsConstructor
public class SpringDbCoversToSearchLoader implements CoversToSearchLoader {

    //services
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    @NonNull
    private final AllByIdsLoadable<RichRecord, UUID> detailedRecordLoader;

    //parameters
    @NonNull
    private final List<Integer> forbiddenRecordStatuses; // stavy bibliografickych zaznamu se skipem

    //inner
    @NonNull
    private final StringToUuidConverter stringToUuidConverter = StringToUuidConverter.INSTANCE;


    @Override
    public List<RichRecord> getAll(String service, Range range) {
        SelectQuery sq = buildQuery(service, range);
        List<UUID> recordIds = ListUtil.convert(jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(),
                String.class), stringToUuidConverter);
        log.info("Found {} records (their ids) by service {}.", recordIds.size(), service);
        List<RichRecord> records = detailedRecordLoader.getAllByIds(recordIds);
        log.info("Loaded {} records by {} ids.", records.size(), recordIds.size());
        return records;
    }

    /**
     * Builds a query for search which returns a single field: record ID.
     *
     * The query basically works so that it finds all records
     * that do not have an image linked and are not in a table
     * opac_nenalezene_obalky (where data from this service
     * are saved). Only the entries of the given service
     * are taken into account.
     *
     * The results are in random order.
     *
     * @param service name of a service for which only bibliographical records should be loaded
     * @param range range of results to process
     * @return filled {@code Select} query
     */
    private SelectQuery buildQuery(String service, Range range) {
        // The inner query left-joins unfound-cover rows for this service only. Rows with a null
        // ono_rec therefore have no failure recorded for this service, though failures under other
        // services do not exclude them.
        SelectQuery subsq = queryFactory.newSelectQuery();
        subsq.select(TC("r", RECORD_ID),
                AS(TC("ono", RECORD_ID), "ono_rec"));
        subsq.from(AS("kat1_4", "r"));
        // The service is put into the SQL text rather than bound, so single quotes are doubled. A
        // null service becomes the text "null".
        subsq.joins().addLeft(AS(OPAC_NENALEZENE_OBALKY, "ono"), COLSEQ("r", RECORD_ID, "ono", RECORD_ID) + " AND " + TC("ono", SLUZBA) + " = '" + String.valueOf(service).replace("'", "''") + "'");
        subsq.where().and().isNull(TC("r", "fk_fulltext_image"));
        // An empty status list adds no filter, which avoids an empty NOT IN clause.
        if (!forbiddenRecordStatuses.isEmpty()) {
            subsq.where().and().notIn(TC("r", "status4"), forbiddenRecordStatuses);
        }
        // Random order means repeated calls with the same range can return different, overlapping
        // records.
        subsq.orderBy().addAsc(queryFactory.getDbSpecifics().getRandomForSorting());

        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(TC("subquery", RECORD_ID));
        // The subquery's parameters are revealed into its SQL text because the outer query carries
        // its own parameter map.
        sq.fromSubquery(subsq.getRevealedParamsQuery(), "subquery");
        // Filtering on the joined column happens in the outer query. Putting it in the left join's
        // ON clause would not drop matched rows.
        sq.where().isNull("ono_rec");
        // Paging is applied to the outer query, after unfound records are filtered out.
        sq.setPageAndSize(range.getPageNumber(), range.getPageSize());
        return sq;
    }

    /**
     * Constants for database table <strong>opac_nenalezene_obalky</strong>.
     */
    public static class UnfoundCovers {

        public static final String OPAC_NENALEZENE_OBALKY = "opac_nenalezene_obalky";

        /**
         * <pre>
         * sluzba
         * Nazev sluzby, pres kterou nebyla obalka nalezena
         * </pre>
         */
        public static final String SLUZBA = "sluzba";

        /**
         * <pre>
         * duvod
         * Priznak nenalezeni obalky
         * </pre>
         */
        public static final String DUVOD = "duvod";

        /**
         * <pre>
         * cas_hledani
         * Cas, kdy byla obalka hledana
         * </pre>
         */
        public static final String CAS_HLEDANI = "cas_hledani";

        /**
         * <pre>
         * record_id
         * Identifikator zaznamu
         * </pre>
         */
        public static final String RECORD_ID = "record_id";
    }

}
