/*
 * Computes public library statistics by building SQL with a QueryFactory SelectQuery and running
 * it through named-parameter JDBC. It covers OPAC activity-log counts (movements, search types,
 * entry places, entries and logins over time), registered readers, documents, exemplars, loans,
 * per-fond and per-database counts, and Z-client log rows. Most methods build a fresh query, add
 * WHERE conditions taken from MapBackedParams, run it once, and map rows to LabeledCount lists or
 * a SingleCountStat. A filter parameter that is present but empty, or an empty date range, makes a
 * method return an empty or zero result without touching the database. The combined methods run
 * two of these queries and merge their rows by label.
 */
package cz.sollania.portaro.stats.data;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.date.BoundedDatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.EmptyDatetimeRange;
import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.foreigndatabase.ForeignDatabase;
import cz.sollania.portaro.loan.LoanType;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.stats.model.LabeledCount;
import cz.sollania.portaro.stats.model.MultipleCountsStat;
import cz.sollania.portaro.stats.model.SingleCountStat;
import cz.sollania.portaro.stats.model.ZClientStatisticsItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.AS;
import static cz.sollania.portaro.commons.db.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.db.QueryUtils.COUNT;
import static cz.sollania.portaro.commons.db.QueryUtils.DISTINCT;
import static cz.sollania.portaro.commons.db.QueryUtils.EXTRACT_DAY_FROM;
import static cz.sollania.portaro.commons.db.QueryUtils.EXTRACT_MONTH_FROM;
import static cz.sollania.portaro.commons.db.QueryUtils.EXTRACT_YEAR_FROM;
import static cz.sollania.portaro.commons.db.QueryUtils.TC;
import static cz.sollania.portaro.commons.db.QueryUtils.withoutIndexString;
import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;
import static cz.sollania.portaro.exemplar.ExemplarConstants.SearchParams.EXEMPLAR_STATUS;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS;
import static cz.sollania.portaro.record.RecordConstants.SearchParams.ROOT_FOND;
import static cz.sollania.portaro.search.CoreSearchParams.CENTRAL_INDEX_ENABLED;
import static cz.sollania.portaro.search.CoreSearchParams.DEPARTMENT;
import static cz.sollania.portaro.search.CoreSearchParams.FROM_DATE;
import static cz.sollania.portaro.search.CoreSearchParams.INCLUDE_DELETED;
import static cz.sollania.portaro.search.CoreSearchParams.INCLUDE_DRAFT;
import static cz.sollania.portaro.search.CoreSearchParams.TO_DATE;
import static cz.sollania.portaro.stats.StatsConstants.SearchParams.TIME_GRANULARITY;

/**
 * Holds only the injected collaborators and keeps no state between calls, so one instance can
 * serve concurrent requests as far as this class is concerned.
 */
@RequiredArgsConstructor
public class SpringDbPublicStatsLoader implements PublicStatsLoader, CacheCleaner {

    /**
     * Table read by getZClientStatistics.
     */
    private static final String LOG_ZKLIENT = "log_zklient";
    /**
     * Used both as a column of log_zklient and as the alias of the extracted year in
     * getVstupyVCase, where ORDER BY and the row mapper refer to it by this name.
     */
    private static final String ROK = "rok";
    /**
     * Alias of the extracted day in getVstupyVCase; ORDER BY and the label builder read it by this
     * name.
     */
    private static final String DEN = "den";
    /**
     * Used both as a log_zklient column and as the alias of the extracted month in getVstupyVCase.
     */
    private static final String MESIC = "mesic";
    /**
     * Column of log_zklient read as the server connection string.
     */
    private static final String ZDB = "zdb";
    /**
     * Columns of log_zklient holding the total, successful and used-record search counts.
     */
    private static final String POCET_TOTAL = "pocet_total";
    private static final String POCET_NALEZ = "pocet_nalez";
    private static final String POCET_POUZ = "pocet_pouz";
    /**
     * Alias of the count column that every row mapper reads; two selects write it literally as
     * "count(*) pocet", so those literals must change together with this value.
     */
    private static final String POCET = "pocet";

    /**
     * Executes every query with the SQL and the named-parameter map produced by the same
     * SelectQuery.
     */
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Turns fond ids from per-fond rows into Fond objects whose text becomes the row label.
     */
    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;
    /**
     * Turns database ids from central_propoj rows into ForeignDatabase objects for labels.
     */
    @NonNull
    private final ByIdLoadable<ForeignDatabase, Integer> foreignDatabaseLoader;

    /**
     * Counts logged actions of type POHYB, grouped by their subject, counting only sessions not
     * marked as bots. Labels come from the message code "statistiky." plus the subject, with the
     * raw subject as native text when no message exists.
     */
    @Override
    public MultipleCountsStat<Long> getMovementsCounts(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                AS(COUNT(TC("opac_log_akce", "predmet")), POCET),
                TC("opac_log_akce", "predmet")
        );

        sq.from("opac_log_akce");
        // The join to the sessions table is needed because the bot flag, the department and the
        // session link live there, not on the action row.
        sq.joins().add("opac_log_sessions", COLSEQ(
                TC("opac_log_sessions", "id_session"),
                TC("opac_log_akce", "fk_opac_log_sessions")
        ));

        sq.where()
                .eq(TC("opac_log_akce", "typ"), "POHYB").and()
                .eq(TC("opac_log_sessions", "je_bot"), false);

        // Department rule shared by most methods: an absent parameter means no department filter,
        // a present but empty list yields an empty result at once, and a non-empty list restricts
        // sessions to those department ids.
        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(DEPARTMENT)));
        }

        // addTimeConditions adds a half-open range on the action time and returns false for an
        // empty range; the method then returns before any SQL is run.
        boolean timeConditionValid = addTimeConditions(sq.where(), TC("opac_log_akce", "cas"), p);
        if (!timeConditionValid) {
            return MultipleCountsStat.ofEmptyLongs();
        }

        // The grouped column must match the plain column in the select, or the database rejects
        // the query.
        sq.groupBy(TC("opac_log_akce", "predmet"));

        // Rows are built only for subjects that occur, so a subject with no actions is absent
        // rather than shown with zero.
        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            String object = rs.getString("predmet");
            Text text = Texts.ofMessageCodedOrNativeOrEmptyNative("statistiky." + object, object);
            long count = rs.getLong(POCET);

            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    /**
     * Counts logged searches (type HLEDANI) by subtype for non-bot sessions, leaving out the five
     * listed API and general subtypes. Apart from that condition it follows the same steps as
     * getMovementsCounts.
     */
    @Override
    public MultipleCountsStat<Long> getSearchTypesCounts(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                AS(COUNT(TC("opac_log_akce", "podtyp")), POCET),
                TC("opac_log_akce", "podtyp")
        );
        sq.from("opac_log_akce");
        sq.joins().add("opac_log_sessions", COLSEQ(
                TC("opac_log_sessions", "id_session"),
                TC("opac_log_akce", "fk_opac_log_sessions")
        ));

        // All three conditions are chained in one builder expression, so each is joined with AND.
        sq.where()
                .eq(TC("opac_log_akce", "typ"), "HLEDANI").and()
                .notIn(TC("opac_log_akce", "podtyp"), List.of(
                        "API_BY_KEYWORDS", "API_BY_RAW_QUERY",
                        "GENERAL_BY_KEYWORDS", "GENERAL_BY_LQUERY", "GENERAL_BY_FINAL_LQUERY"
                )).and()
                .eq(TC("opac_log_sessions", "je_bot"), false);

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(DEPARTMENT)));
        }

        boolean timeConditionValid = addTimeConditions(sq.where(), TC("opac_log_akce", "cas"), p);
        if (!timeConditionValid) {
            return MultipleCountsStat.ofEmptyLongs();
        }

        sq.groupBy(TC("opac_log_akce", "podtyp"));

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            String subtype = rs.getString("podtyp");
            long count = rs.getLong(POCET);
            Text text = Texts.ofMessageCodedOrNativeOrEmptyNative("statistiky." + subtype, subtype);

            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    /**
     * Counts non-bot sessions split by whether they were opened inside the library, filtered by
     * department and by the session creation time.
     */
    @Override
    public MultipleCountsStat<Long> getEnterTypesCounts(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                AS(COUNT(TC("opac_log_sessions", "uvnitr_knihovny")), POCET),
                TC("opac_log_sessions", "uvnitr_knihovny")
        );
        sq.from("opac_log_sessions");

        sq.where().and().eq(TC("opac_log_sessions", "je_bot"), false);

        // Same department rule as in getMovementsCounts, here applied directly to the sessions
        // table without a join.
        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(DEPARTMENT)));
        }

        // The time range applies to the session creation time, not to individual actions.
        boolean timeConditionValid = addTimeConditions(sq.where(), TC("opac_log_sessions", "cas_vytvoreni"), p);
        if (!timeConditionValid) {
            return MultipleCountsStat.ofEmptyLongs();
        }

        sq.groupBy(TC("opac_log_sessions", "uvnitr_knihovny"));

        // A true flag maps to UVNITR_KNIHOVNY and false to MIMO_KNIHOVNU. JDBC getBoolean returns
        // false for SQL NULL, so a NULL group would also be labeled MIMO_KNIHOVNU.
        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            String name = rs.getBoolean("uvnitr_knihovny")
                    ? "UVNITR_KNIHOVNY"
                    : "MIMO_KNIHOVNU";

            long count = rs.getLong(POCET);
            Text text = Texts.ofMessageCodedOrNativeOrEmptyNative("statistiky." + name, name);

            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    /**
     * Counts non-bot sessions per day, month or year of creation. With pouzePrihlaseni set, it
     * counts only sessions with a linked user, meaning logins. The TIME_GRANULARITY parameter must
     * be present, because a switch on a null enum throws NullPointerException.
     */
    private MultipleCountsStat<Long> getVstupyVCase(MapBackedParams p, boolean pouzePrihlaseni) {
        TimeGranularity timeGranularity = (TimeGranularity) p.get(TIME_GRANULARITY);

        // The same expressions are used in the select and in GROUP BY, so grouping is on exactly
        // the selected date parts.
        String denColumn = EXTRACT_DAY_FROM("cas_vytvoreni");
        String mesicColumn = EXTRACT_MONTH_FROM("cas_vytvoreni");
        String rokColumn = EXTRACT_YEAR_FROM("cas_vytvoreni");

        SelectQuery sq = queryFactory.newSelectQuery();

        // No break in DAY or MONTH, so each case falls through: DAY selects day, month and year,
        // MONTH selects month and year, YEAR selects only the year. The later GROUP BY and ORDER
        // BY switches rely on the same fall-through and must list the same columns. The columns
        // are selected at once (a select call sets the whole select part).
        List<String> columns = new ArrayList<>();
        switch (timeGranularity) {
        case DAY:
            columns.add(AS(denColumn, DEN));
        case MONTH:
            columns.add(AS(mesicColumn, MESIC));
        case YEAR:
            columns.add(AS(rokColumn, ROK));
            break;
        default:
            break;
        }
        // The literal alias must stay equal to POCET, which the row mapper reads.
        columns.add("count(*) pocet");
        sq.select(columns.toArray(String[]::new));

        sq.from("opac_log_sessions");

        // Bots are excluded, as in the other session counts.
        sq.where().and().eq(TC("opac_log_sessions", "je_bot"), false);

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(DEPARTMENT)));
        }

        // The range applies to session creation time, the same column the date parts are extracted
        // from.
        boolean timeConditionValid = addTimeConditions(sq.where(), TC("opac_log_sessions", "cas_vytvoreni"), p);
        if (!timeConditionValid) {
            return MultipleCountsStat.ofEmptyLongs();
        }

        // A session with a non-null user link is counted as a login; without this flag all
        // sessions count as entries.
        if (pouzePrihlaseni) {
            sq.where().and().isNotNull(TC("opac_log_sessions", "fk_uziv"));
        }

        // Mirrors the select fall-through, so every selected date part is also grouped.
        switch (timeGranularity) {
        case DAY:
            sq.groupBy().add(denColumn);
        case MONTH:
            sq.groupBy().add(mesicColumn);
        case YEAR:
            sq.groupBy().add(rokColumn);
            break;
        default:
            break;
        }

        // Sorts by the aliases, year first, so buckets come out in chronological order.
        switch (timeGranularity) {
        case DAY:
            sq.orderBy().addAsc(ROK, MESIC, DEN);
        case MONTH:
            sq.orderBy().addAsc(ROK, MESIC);
        case YEAR:
            sq.orderBy().addAsc(ROK);
            break;
        default:
            break;
        }

        // Only periods that have at least one session produce a row, so periods with no sessions
        // are missing, not zero.
        List<LabeledCount<Long>> poctyBezNulovych = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            // Builds the label from the date parts. Example: DAY with day 5, month 3 gives "5.3."
            // (no year). MONTH with month 3, year 2024 gives "3.2024". YEAR gives "2024".
            // getEntersAndLoginsCounts pairs rows by these labels.
            String nazev = "";
            if (timeGranularity == TimeGranularity.DAY) {
                nazev += Integer.parseInt(rs.getString(DEN)) + ".";
            }

            if (timeGranularity == TimeGranularity.DAY || timeGranularity == TimeGranularity.MONTH) {
                nazev += Integer.parseInt(rs.getString(MESIC)) + ".";
            }

            if (timeGranularity != TimeGranularity.DAY) {
                // The year is appended only for MONTH and YEAR, so DAY labels carry no year.
                nazev += Integer.parseInt(rs.getString(ROK));
            }

            Text text = Texts.ofNative(nazev);
            long count = rs.getLong(POCET);

            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(poctyBezNulovych);
    }

    /**
     * Counts distinct readers in ctenari. The distinct count keeps a reader linked to several
     * departments from being counted more than once when the department join is added.
     */
    @Override
    public SingleCountStat getRegisteredReadersCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCountDistinct("fk_uziv");
        sq.from("ctenari");

        // The link table is joined only when a department filter is given, so without it every
        // reader row is considered.
        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return SingleCountStat.zero();
            }

            sq.joins().add("vaz_cten_pujc", COLSEQ(
                    TC("ctenari", "fk_uziv"),
                    TC("vaz_cten_pujc", "fk_uziv_cten")
            ));

            sq.where().and().in(TC("vaz_cten_pujc", "fk_pujc"), getListOfIds(p.get(DEPARTMENT)));
        }

        // Only readers who were registered (have a registration date), whose registration ends now or
        // later, or has no end (never expires), and who are allowed are counted. The date is taken
        // when the query is built.
        sq.where().and().brackets().gtEq("kon_reg", new Date()).or().isNull("kon_reg");
        sq.where().and().isNotNull("dat_reg");
        sq.where().and().eq("je_povol", true);

        // The single count row is read as an Integer and converted with DbUtils.toInt.
        Number pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    /**
     * Counts distinct records that have holdings. A record with three holdings yields three joined
     * rows but counts once, because the count is distinct.
     */
    @Override
    public SingleCountStat getDocumentsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCountDistinct(TC("record", "id"));
        sq.from("record");
        sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));

        // Only fonds that are document fonds are kept; if none remain, the result is zero without
        // a query.
        if (p.hasNotNull(ROOT_FOND)) {
            List<Fond> fonds = p.get(ROOT_FOND);
            fonds = ListUtil.filter(fonds, Fond::isOfDocument);
            if (fonds.isEmpty()) {
                return SingleCountStat.zero();
            }

            // This is the first WHERE condition, so it is added without a leading and().
            sq.where().in(TC("record", "fk_fond"), getListOfIds(fonds));
        }

        // Unlike the department filter, an empty excluded-status list means no exclusion rather
        // than an empty result.
        if (p.hasLength(EXCLUDED_RECORD_STATUS)) {
            sq.where().and().notIn(TC("record", "record_status_id"), getListOfIds(p.get(EXCLUDED_RECORD_STATUS)));
        }

        // Departments are matched on the holdings, so a record counts if any holding is in one of
        // the given departments.
        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return SingleCountStat.zero();
            }

            sq.where().and().in(TC("record_holding", "department_id"), getListOfIds(p.get(DEPARTMENT)));
        }

        //control activated
        if (p.isEmptyOrFalse(INCLUDE_DRAFT)) {
            //activated -> not null
            sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
        }

        //control not excluded
        if (p.isEmptyOrFalse(RecordConstants.SearchParams.INCLUDE_EXCLUDED)) {
            //discardion event -> is null
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        }

        // control not deleted
        if (p.isEmptyOrFalse(INCLUDE_DELETED)) {
            // deletion event -> is null
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
            // Both the record and the holding must be undeleted for the row to count.
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
        }

        // Same single-number read as in getRegisteredReadersCount.
        Number pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    /**
     * Same filters as getDocumentsCount, plus a join to the creation event of each holding. It
     * keeps only holdings created on or after FROM_DATE; TO_DATE is not read here.
     */
    @Override
    public SingleCountStat getNewDocumentsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCountDistinct(TC("record", "id"));
        sq.from("record");
        // The event join supplies the creation time that the final condition compares with
        // FROM_DATE.
        sq.joins()
                .add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")))
                .add("event", COLSEQ(TC("record_holding", "creation_event_id"), TC("event", "id")));

        if (p.hasNotNull(ROOT_FOND)) {
            List<Fond> fonds = p.get(ROOT_FOND);
            fonds = ListUtil.filter(fonds, Fond::isOfDocument);
            if (fonds.isEmpty()) {
                return SingleCountStat.zero();
            }

            sq.where().in(TC("record", "fk_fond"), getListOfIds(fonds));
        }

        if (p.hasLength(EXCLUDED_RECORD_STATUS)) {
            sq.where().and().notIn(TC("record", "record_status_id"), getListOfIds(p.get(EXCLUDED_RECORD_STATUS)));
        }

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return SingleCountStat.zero();
            }

            sq.where().and().in(TC("record_holding", "department_id"), getListOfIds(p.get(DEPARTMENT)));
        }

        //control activated
        if (p.isEmptyOrFalse(INCLUDE_DRAFT)) {
            //activated -> not null
            sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
        }

        //control not excluded
        if (p.isEmptyOrFalse(RecordConstants.SearchParams.INCLUDE_EXCLUDED)) {
            //discardion event -> is null
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        }

        // control not deleted
        if (p.isEmptyOrFalse(INCLUDE_DELETED)) {
            // deletion event -> is null
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
        }

        // Only a lower bound is applied, taken straight from the FROM_DATE parameter.
        sq.where().and().gtEq("create_date", p.get(FROM_DATE));

        Number pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    /**
     * Counts exemplar rows in kat1_5. A present but empty status list or department list gives
     * zero without a query.
     */
    @Override
    public SingleCountStat getExemplarsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount("id_ex");
        sq.from("kat1_5");

        if (p.hasNotNull(EXEMPLAR_STATUS)) {
            if (!p.hasLength(EXEMPLAR_STATUS)) {
                return SingleCountStat.zero();
            }

            sq.where().and().in("fk_status", getListOfIds(p.get(EXEMPLAR_STATUS)));
        }

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return SingleCountStat.zero();
            }

            sq.where().and().in("fk_pujc", getListOfIds(p.get(DEPARTMENT)));
        }

        Number pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    /**
     * Counts vypuc rows whose cis_reze equals the id of LoanType.STANDARD, optionally limited to
     * the given departments.
     */
    @Override
    public SingleCountStat getLoanRealizationsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount("fk_pujc");
        sq.from("vypuc");
        sq.where().and().eq("cis_reze", LoanType.STANDARD.getId());

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return SingleCountStat.zero();
            }

            sq.where().and().in("fk_pujc", getListOfIds(p.get(DEPARTMENT)));
        }

        Number pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    /**
     * Counts vypuc rows whose fk_typpujc equals the id of LoanType.EXTERNAL, with the same
     * department rule.
     */
    @Override
    public SingleCountStat getELoanRealizationsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount("fk_pujc");
        sq.from("vypuc");
        sq.where().and().eq("fk_typpujc", LoanType.EXTERNAL.getId());

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return SingleCountStat.zero();
            }

            sq.where().and().in("fk_pujc", getListOfIds(p.get(DEPARTMENT)));
        }

        Number pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    /**
     * Per-fond version of getDocumentsCount: the same filters, grouped by the record's fond. Rows
     * are labeled by CountInFondRowMapper, and the distinct count keeps records with several
     * holdings from being counted more than once per fond.
     */
    private MultipleCountsStat<Long> getPoctyDokumentuPodleFondu(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(AS(COUNT(DISTINCT(TC("record", "id"))), POCET), TC("record", "fk_fond"));
        sq.from("record");
        sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));

        if (p.hasNotNull(ROOT_FOND)) {
            List<Fond> fonds = p.get(ROOT_FOND);
            fonds = ListUtil.filter(fonds, Fond::isOfDocument);
            if (fonds.isEmpty()) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            // Here the fond condition is joined with and(), unlike in the single-count methods.
            sq.where().and().in(TC("record", "fk_fond"), getListOfIds(fonds));
        }

        if (p.hasLength(EXCLUDED_RECORD_STATUS)) {
            sq.where().and().notIn(TC("record", "record_status_id"), getListOfIds(p.get(EXCLUDED_RECORD_STATUS)));
        }

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("record_holding", "department_id"), getListOfIds(p.get(DEPARTMENT)));
        }

        //control activated
        if (p.isEmptyOrFalse(INCLUDE_DRAFT)) {
            //activated -> not null
            sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
        }

        //control not excluded
        if (p.isEmptyOrFalse(RecordConstants.SearchParams.INCLUDE_EXCLUDED)) {
            //discardion event -> is null
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        }

        // control not deleted
        if (p.isEmptyOrFalse(INCLUDE_DELETED)) {
            // deletion event -> is null
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
        }

        // Grouping by fond matches the fk_fond column that CountInFondRowMapper reads.
        sq.groupBy(TC("record", "fk_fond"));

        List<LabeledCount<Long>> pocty = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new CountInFondRowMapper());
        return MultipleCountsStat.ofLongs(pocty);
    }

    /**
     * Counts exemplars per document fond. It uses the same fond, status and department rules as
     * the other methods, with empty results instead of zero.
     */
    @Override
    public MultipleCountsStat<Long> getPoctyExemplaruPodleFondu(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        // The fond column is aliased to fk_fond so that the row mapper shared with the document
        // query can read it under one name.
        sq.select("count(*) pocet", AS(TC("kat1_5", "fk_dokfond"), "fk_fond"));
        sq.from("kat1_5");

        if (p.hasNotNull(ROOT_FOND)) {
            List<Fond> fonds = p.get(ROOT_FOND);
            fonds = ListUtil.filter(fonds, Fond::isOfDocument);
            if (fonds.isEmpty()) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("kat1_5", "fk_dokfond"), getListOfIds(fonds));
        }

        if (p.hasNotNull(EXEMPLAR_STATUS)) {
            if (!p.hasLength(EXEMPLAR_STATUS)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("kat1_5", "fk_status"), getListOfIds(p.get(EXEMPLAR_STATUS)));
        }

        if (p.hasNotNull(DEPARTMENT)) {
            if (!p.hasLength(DEPARTMENT)) {
                return MultipleCountsStat.ofEmptyLongs();
            }

            sq.where().and().in(TC("kat1_5", "fk_pujc"), getListOfIds(p.get(DEPARTMENT)));
        }

        sq.groupBy(TC("kat1_5", "fk_dokfond"));

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new CountInFondRowMapper());
        return MultipleCountsStat.ofLongs(counts);
    }

    /**
     * Builds document and exemplar counts for each fond. The exemplar query runs unless
     * CENTRAL_INDEX_ENABLED is present and true; in that case every exemplar count is 0.
     */
    @Override
    public MultipleCountsStat<Pair<Long, Long>> getDocumentsAndExemplarsCountsByFonds(MapBackedParams p) {
        boolean withExemplars = !p.hasNotNull(CENTRAL_INDEX_ENABLED) || !p.get(CENTRAL_INDEX_ENABLED);

        // The result starts empty and is filled by adding to its counts list, so that list must
        // accept additions.
        MultipleCountsStat<Pair<Long, Long>> poctyDokAExempPodleFondu = MultipleCountsStat.ofEmptyLongPairs();

        MultipleCountsStat<Long> poctyDokumentuPodleFondu = getPoctyDokumentuPodleFondu(p);
        MultipleCountsStat<Long> poctyExemplaruPodleFondu = withExemplars ? getPoctyExemplaruPodleFondu(p) : null;

        // Labels are the union of both result sets: document fonds first in query order, then
        // exemplar-only fonds appended. Duplicates are detected through equality of the fond
        // texts.
        List<Text> fondTexts = ListUtil.convert(poctyDokumentuPodleFondu.getCounts(), LabeledCount::name);
        if (poctyExemplaruPodleFondu != null) {
            poctyExemplaruPodleFondu.getCounts().stream()
                    .filter(exemplarsInFondCount -> !fondTexts.contains(exemplarsInFondCount.name()))
                    .forEach(exemplarsInFondCount -> fondTexts.add(exemplarsInFondCount.name()));
        }

        // A side missing for a label counts as 0. Example: a fond with 10 documents and no
        // exemplar row becomes the pair (10, 0), and one with only 4 exemplars becomes (0, 4).
        for (Text fondText : fondTexts) {
            LabeledCount<Long> documentsInFondCount = poctyDokumentuPodleFondu.getByName(fondText);
            LabeledCount<Long> exemplarsInFondCount = withExemplars ? poctyExemplaruPodleFondu.getByName(fondText) : null;

            Pair<Long, Long> pocetDokAExemVeFondu;
            if (withExemplars) {
                pocetDokAExemVeFondu = Pair.of(
                        documentsInFondCount == null ? 0L : documentsInFondCount.value(),
                        exemplarsInFondCount == null ? 0L : exemplarsInFondCount.value());
            } else {
                // With central indexing the exemplar side is fixed at 0, and the labels come only
                // from documents.
                pocetDokAExemVeFondu = Pair.of(
                        documentsInFondCount == null ? 0L : documentsInFondCount.value(),
                        0L);
            }

            poctyDokAExempPodleFondu.getCounts().add(new LabeledCount<>(fondText, pocetDokAExemVeFondu));
        }

        return poctyDokAExempPodleFondu;
    }

    /**
     * Counts distinct central records per foreign database. It returns null, not an empty stat,
     * when CENTRAL_INDEX_ENABLED is absent or false, so callers must handle null.
     */
    @Override
    public MultipleCountsStat<Long> getDocumentsByDatabasesCounts(MapBackedParams p) {
        boolean centralIndexEnabled = p.hasNotNull(CENTRAL_INDEX_ENABLED) && p.get(CENTRAL_INDEX_ENABLED);
        if (!centralIndexEnabled) {
            return null;
        }

        SelectQuery sq = queryFactory.newSelectQuery();
        // No department, fond or date parameter is applied here; the counts cover all of
        // central_propoj.
        sq.select(
                        AS(COUNT(DISTINCT("central_record_id")), POCET),
                        "fk_databaze"
                )
                .from("central_propoj")
                .groupBy("fk_databaze");

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            // Each row costs one lookup through foreignDatabaseLoader.
            ForeignDatabase foreignDatabase = foreignDatabaseLoader.getById(rs.getInt("fk_databaze"));
            long count = rs.getLong(POCET);

            return LabeledCount.ofLong(foreignDatabase.getText(), count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    /**
     * Runs the period query twice, once for all entries and once for logins only, and pairs them
     * by label. Example: entries "3.2024"=120 and logins "3.2024"=15 give ("3.2024", (120, 15)).
     */
    @Override
    public MultipleCountsStat<Pair<Long, Long>> getEntersAndLoginsCounts(MapBackedParams p) {
        MultipleCountsStat<Long> vstupy = getVstupyVCase(p, false);
        MultipleCountsStat<Long> prihlaseni = getVstupyVCase(p, true);

        // The result follows the entry rows and their order. A login row can only exist for a
        // period that also has entry rows, because the logins query adds one condition to the same
        // filters.
        List<LabeledCount<Pair<Long, Long>>> entersAndLoginsCounts = vstupy.getCounts()
                .stream()
                .map(entersInPeriodCount -> {
                    // Linear search through the login rows for each entry row; a period with
                    // entries but no logins gets 0.
                    Long loginsInPeriod = prihlaseni.getCounts().stream()
                            .filter(loginsInPeriodCount -> loginsInPeriodCount.name().equals(entersInPeriodCount.name()))
                            .map(LabeledCount::value)
                            .findFirst()
                            .orElse(0L);

                    return new LabeledCount<>(entersInPeriodCount.name(), Pair.of(entersInPeriodCount.value(), loginsInPeriod));
                })
                .toList();

        return MultipleCountsStat.ofLongPairs(entersAndLoginsCounts);
    }

    /**
     * Adds from <= column < to on the given column when the range from FROM_DATE and TO_DATE is
     * not empty, and returns true. For an empty range it adds nothing and returns false, and every
     * caller then returns an empty result.
     */
    private boolean addTimeConditions(Brackets b, String columnWithTime, MapBackedParams p) {
        BoundedDatetimeRange period = DatetimeRange.of(p.get(FROM_DATE), p.get(TO_DATE)).toBounded();

        // The switch has no default branch, so the compiler requires these two cases to cover
        // every subtype of BoundedDatetimeRange.
        return switch (period) {
            case EmptyDatetimeRange r -> false;
            case NotEmptyBoundedDatetimeRange r -> {
                b.and().gtEq(columnWithTime, r.inclusiveFromDate());
                b.and().lt(columnWithTime, r.exclusiveToDate());

                yield true;
            }
        };
    }

    /**
     * Returns every row of the Z-client log, newest year and month first, with no parameter
     * filters.
     */
    @Override
    public List<ZClientStatisticsItem> getZClientStatistics() {
        SelectQuery sq = queryFactory.newSelectQuery();
        // Only FROM and ORDER BY are set; the row mapper reads the year, month, server, total,
        // found and used columns by name.
        sq.from(LOG_ZKLIENT).orderBy().addDesc(ROK, MESIC);

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            int year = rs.getInt(ROK);
            int month = rs.getInt(MESIC);
            String serverConnectionString = rs.getString(ZDB);
            int searchCount = rs.getInt(POCET_TOTAL);
            int successSearchCount = rs.getInt(POCET_NALEZ);
            int usedRecordsCount = rs.getInt(POCET_POUZ);

            return new ZClientStatisticsItem(year, month, serverConnectionString, searchCount,
                    successSearchCount, usedRecordsCount);
        });
    }

    /**
     * Nothing in this class is cached, so clearing has nothing to do.
     */
    public void clearCache() {
    }

    /**
     * Shared by both per-fond queries. It is an inner class so it can reach fondLoader, and it
     * needs result columns named fk_fond and pocet.
     */
    private class CountInFondRowMapper implements RowMapper<LabeledCount<Long>> {
        @Override
        public LabeledCount<Long> mapRow(ResultSet rs, int rowNum) throws SQLException {
            // Each row costs one fond lookup, and the fond's text becomes the label that
            // getDocumentsAndExemplarsCountsByFonds later matches on.
            Fond fond = fondLoader.getById(rs.getInt("fk_fond"));
            long count = rs.getLong(POCET);

            return LabeledCount.ofLong(fond.getText(), count);
        }
    }

}
