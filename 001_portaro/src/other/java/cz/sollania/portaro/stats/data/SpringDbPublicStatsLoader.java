/*
 * Builds and runs SQL statistics queries over OPAC session and action logs and over the reader,
 * record, holding, exemplar and loan tables, turning each result into a single count or a list of
 * labelled counts. Each query method creates a fresh SelectQuery from the QueryFactory, adds
 * conditions taken from the MapBackedParams, runs it through the named-parameter JDBC template and
 * maps the rows to LabeledCount values. Most methods share one rule: a filter parameter that is
 * present but empty returns an empty or zero result without touching the database. Time windows
 * come from addTimeConditions, and fond and foreign-database labels come from the two loaders. The
 * combined methods call two private queries and merge their results by label.
 */
package cz.sollania.portaro.stats.data;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.database.QueryUtils;
import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.TimeGranularity;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.loan.LoanType;
import cz.sollania.portaro.record.ForeignDatabase;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.stats.StatsConstants;
import cz.sollania.portaro.stats.model.LabeledCount;
import cz.sollania.portaro.stats.model.MultipleCountsStat;
import cz.sollania.portaro.stats.model.SingleCountStat;
import cz.sollania.portaro.stats.model.ZClientStatisticsItem;

import java.beans.ConstructorProperties;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.util.ListUtil.convert;
import static cz.sollania.portaro.commons.util.ListUtil.filter;
import static cz.sollania.portaro.commons.util.ListUtil.getListOfIds;

/**
 * Lombok generates a constructor over the four final fields, and ConstructorProperties gives its
 * parameters these names so a container can wire them by name. The NonNull markers make that
 * constructor reject null arguments with a NullPointerException.
 */
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"jdbcTemplate", "queryFactory", "fondLoader", "foreignDatabaseLoader"}))
public class SpringDbPublicStatsLoader implements PublicStatsLoader, CacheCleaner {

    // Table and column names of the log_zklient table read by getZClientStatistics; ROK, MESIC and
    // DEN also serve as the aliases of the extracted date parts in getVstupyVCase.
    private static final String LOG_ZKLIENT = "log_zklient";
    private static final String ROK = "rok";
    private static final String DEN = "den";
    private static final String MESIC = "mesic";
    private static final String ZDB = "zdb";
    private static final String POCET_TOTAL = "pocet_total";
    private static final String POCET_NALEZ = "pocet_nalez";
    private static final String POCET_POUZ = "pocet_pouz";
    // Alias given to the count column in the grouped queries; every row mapper reads the count
    // back through this name, so queries that spell the alias as literal text (count(*) pocet)
    // must keep it equal to this value.
    private static final String POCET = "pocet";

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    // Resolve the fond and foreign database ids found in result rows into objects whose text
    // becomes the label of each count.
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull private final ByIdLoadable<ForeignDatabase, Integer> foreignDatabaseLoader;


    @Override
    public MultipleCountsStat<Long> getMovementsCounts(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                QueryUtils.AS(QueryUtils.COUNT(QueryUtils.TC("opac_log_akce", "predmet")), POCET),
                QueryUtils.TC("opac_log_akce", "predmet")
        );
        sq.from("opac_log_akce");
        sq.joins().add("opac_log_sessions", QueryUtils.COLSEQ(QueryUtils.TC("opac_log_sessions", "id_session"), QueryUtils.TC("opac_log_akce", "fk_opac_log_sessions")));
        sq.where()
                .eq(QueryUtils.TC("opac_log_akce", "typ"), "POHYB").and()
                .eq(QueryUtils.TC("opac_log_sessions", "je_bot"), false);

        // A department parameter that is present but empty means no department can match, so the
        // method returns an empty result instead of emitting an IN over an empty list; the same
        // rule repeats in the methods below.
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        // Appended after the other conditions, so the time window is always part of the WHERE
        // clause, with or without a department filter.
        addTimeConditions(sq.where(), QueryUtils.TC("opac_log_akce", "cas"), p);
        sq.groupBy(QueryUtils.TC("opac_log_akce", "predmet"));

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            var object = rs.getString("predmet");
            Text text = Texts.ofMessageCodedOrNativeOrEmptyNative(String.format("statistiky.%s", object), object);
            long count = rs.getLong(POCET);
            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    @Override
    public MultipleCountsStat<Long> getSearchTypesCounts(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                QueryUtils.AS(QueryUtils.COUNT(QueryUtils.TC("opac_log_akce", "podtyp")), POCET),
                QueryUtils.TC("opac_log_akce", "podtyp")
        );
        sq.from("opac_log_akce");
        sq.joins().add("opac_log_sessions", QueryUtils.COLSEQ(QueryUtils.TC("opac_log_sessions", "id_session"), QueryUtils.TC("opac_log_akce", "fk_opac_log_sessions")));

        sq.where()
                .eq(QueryUtils.TC("opac_log_akce", "typ"), "HLEDANI").and()
                .notIn(QueryUtils.TC("opac_log_akce", "podtyp"),
                    List.of("API_BY_KEYWORDS", "API_BY_RAW_QUERY", "GENERAL_BY_KEYWORDS", "GENERAL_BY_LQUERY", "GENERAL_BY_FINAL_LQUERY")).and()
                .eq(QueryUtils.TC("opac_log_sessions", "je_bot"), false);

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        addTimeConditions(sq.where(), QueryUtils.TC("opac_log_akce", "cas"), p);
        sq.groupBy(QueryUtils.TC("opac_log_akce", "podtyp"));

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            String subtype = rs.getString("podtyp");
            long count = rs.getLong(POCET);

            Text text = Texts.ofMessageCodedOrNativeOrEmptyNative(String.format("statistiky.%s", subtype), subtype);
            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    @Override
    public MultipleCountsStat<Long> getEnterTypesCounts(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                QueryUtils.AS(QueryUtils.COUNT(QueryUtils.TC("opac_log_sessions", "uvnitr_knihovny")), POCET),
                QueryUtils.TC("opac_log_sessions", "uvnitr_knihovny")
        );

        sq.from("opac_log_sessions");
        sq.where().and().eq(QueryUtils.TC("opac_log_sessions", "je_bot"), false);

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        addTimeConditions(sq.where(), QueryUtils.TC("opac_log_sessions", "cas_vytvoreni"), p);
        sq.groupBy(QueryUtils.TC("opac_log_sessions", "uvnitr_knihovny"));

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            // JDBC getBoolean returns false for SQL NULL, so a group of sessions with no value is
            // also labelled MIMO_KNIHOVNU, and its count is zero because COUNT of a column skips
            // nulls.
            String name = rs.getBoolean("uvnitr_knihovny") ? "UVNITR_KNIHOVNY" : "MIMO_KNIHOVNU";
            long count = rs.getLong(POCET);
            Text text = Texts.ofMessageCodedOrNativeOrEmptyNative(String.format("statistiky.%s", name), name);
            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    // Counts non-bot sessions per calendar period of cas_vytvoreni, at the granularity given by
    // the TIME_GRANULARITY parameter. With pouzePrihlaseni set, only sessions with a user (fk_uziv
    // not null) are counted. Periods without any session produce no row.
    private MultipleCountsStat<Long> getVstupyVCase(MapBackedParams p, boolean pouzePrihlaseni) {
        TimeGranularity timeGranularity = p.get(StatsConstants.SearchParams.TIME_GRANULARITY);
        String denColumn = QueryUtils.EXTRACT_DAY_FROM("cas_vytvoreni");
        String mesicColumn = QueryUtils.EXTRACT_MONTH_FROM("cas_vytvoreni");
        String rokColumn = QueryUtils.EXTRACT_YEAR_FROM("cas_vytvoreni");

        SelectQuery sq = queryFactory.newSelectQuery();

        // cases fall through: a finer granularity also uses all coarser date parts
        switch (timeGranularity) {
            case DAY:
                sq.select(QueryUtils.AS(denColumn, DEN));
            case MONTH:
                sq.select(QueryUtils.AS(mesicColumn, MESIC));
            case YEAR:
                sq.select(QueryUtils.AS(rokColumn, ROK));
                break;
            default:
                break;
        }

        // The count comes after the date parts and uses the literal alias pocet, which the row
        // mapper reads through POCET.
        sq.select("count(*) pocet");


        sq.from("opac_log_sessions");
        sq.where().and().eq(QueryUtils.TC("opac_log_sessions", "je_bot"), false);

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("opac_log_sessions", "fk_pujc"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        addTimeConditions(sq.where(), QueryUtils.TC("opac_log_sessions", "cas_vytvoreni"), p);

        // Used by getEntersAndLoginsCounts for the logged-in series; all other conditions stay
        // identical to the plain series, so the two can be matched period by period.
        if (pouzePrihlaseni)
            sq.where().and().isNotNull(QueryUtils.TC("opac_log_sessions", "fk_uziv"));

        // Same fall-through as the select switch, so every selected date part is also grouped; a
        // date part that is selected but not grouped would make the aggregate SQL invalid.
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

        // Orders by the same aliases, with the same fall-through.
        switch (timeGranularity) {
            case DAY:
                sq.orderBy().addAsc(DEN);
            case MONTH:
                sq.orderBy().addAsc(MESIC);
            case YEAR:
                sq.orderBy().addAsc(ROK);
                break;
            default:
                break;
        }

        // Builds the label from the integer values of the date parts. DAY gives day and month,
        // each followed by a dot; MONTH gives month, a dot and the year; YEAR gives the year
        // alone. For example, DAY with day 5 and month 3 gives 5.3., and MONTH with month 3 gives
        // 3. followed by the year digits. parseInt drops any leading zero in the returned text.
        List<LabeledCount<Long>> poctyBezNulovych = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            String nazev = "";
            if (timeGranularity == TimeGranularity.DAY)
                nazev += Integer.parseInt(rs.getString(DEN)) + ".";
            if (timeGranularity == TimeGranularity.DAY || timeGranularity == TimeGranularity.MONTH)
                nazev += Integer.parseInt(rs.getString(MESIC)) + ".";
            if (timeGranularity != TimeGranularity.DAY)
                nazev += Integer.parseInt(rs.getString(ROK));

            Text text = Texts.ofNative(nazev);
            long count = rs.getLong(POCET);
            return LabeledCount.ofLong(text, count);
        });

        return MultipleCountsStat.ofLongs(poctyBezNulovych);
    }


    @Override
    public SingleCountStat getRegisteredReadersCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCountDistinct("fk_uziv");
        sq.from("ctenari");

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return SingleCountStat.zero();

            // The join through vaz_cten_pujc is added only for a department filter; the DISTINCT
            // count keeps a reader linked to several of the chosen departments from being counted
            // once per link.
            sq.joins().add("vaz_cten_pujc", QueryUtils.COLSEQ(QueryUtils.TC("ctenari", "fk_uziv"), QueryUtils.TC("vaz_cten_pujc", "fk_uziv_cten")));
            sq.where().and().in(QueryUtils.TC("vaz_cten_pujc", "fk_pujc"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        // new Date() is taken at call time, so the same parameters can yield a smaller count
        // later, as kon_reg values fall behind the clock.
        sq.where().and().gtEq("kon_reg", new Date()).and().eq("je_povol", true);

        var pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    @Override
    public SingleCountStat getDocumentsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCountDistinct(QueryUtils.TC("record", "id"));
        sq.from("record");
        sq.joins().add("record_holding", QueryUtils.COLSEQ(QueryUtils.TC("record", "id"), QueryUtils.TC("record_holding", "record_id")));

        // Only fonds that are of documents are kept; if the caller asked for fonds and none
        // qualify, nothing can match and zero is returned. For example, fonds A and B where only B
        // is of documents filter by B alone.
        if (p.has(RecordConstants.SearchParams.FOND)) {
            var fonds = p.<List<Fond>>get(RecordConstants.SearchParams.FOND);
            fonds = filter(fonds, Fond::isOfDocument);

            if (fonds.isEmpty())
                return SingleCountStat.zero();

            // Added without a leading and() because it is the first condition when present.
            sq.where().in(QueryUtils.TC("record", "fk_fond"), getListOfIds(fonds));
        }

        if (p.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)) {
            sq.where().and().notIn(QueryUtils.TC("record", "record_status_id"), getListOfIds(p.get(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)));
        }

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return SingleCountStat.zero();

            sq.where().and().in(QueryUtils.TC("record_holding", "department_id"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        // Each INCLUDE flag below defaults to excluding: when the flag is missing or false, drafts
        // (no activation_event_id), discarded holdings, and deleted records or holdings are
        // filtered out.
        if (!p.has(CoreSearchParams.INCLUDE_DRAFT) || !p.get(CoreSearchParams.INCLUDE_DRAFT))
            sq.where().and().isNotNull(QueryUtils.withoutIndexString(QueryUtils.TC("record", "activation_event_id")));

        if (!p.has(RecordConstants.SearchParams.INCLUDE_EXCLUDED) || !p.get(RecordConstants.SearchParams.INCLUDE_EXCLUDED))
            sq.where().and().isNull(QueryUtils.withoutIndexString(QueryUtils.TC("record_holding", "discardion_event_id")));

        // Deletion is checked on both the record and the holding, so a live record counts only
        // through holdings that are not deleted.
        if (!p.has(CoreSearchParams.INCLUDE_DELETED) || !p.get(CoreSearchParams.INCLUDE_DELETED)) {
            sq.where().and().isNull(QueryUtils.withoutIndexString(QueryUtils.TC("record", "deletion_event_id")));
            sq.where().and().isNull(QueryUtils.withoutIndexString(QueryUtils.TC("record_holding", "deletion_event_id")));
        }

        var pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    @Override
    public SingleCountStat getExemplarsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount("id_ex");
        sq.from("kat1_5");

        if (p.has(RecordConstants.SearchParams.EXEMPLAR_STATUS)) {
            if (!p.hasLength(RecordConstants.SearchParams.EXEMPLAR_STATUS))
                return SingleCountStat.zero();

            // Status values go into the IN list as given, whereas department objects are reduced
            // to their ids first.
            sq.where().and().in("fk_status", p.get(RecordConstants.SearchParams.EXEMPLAR_STATUS));
        }

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return SingleCountStat.zero();

            sq.where().and().in("fk_pujc", getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        var pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }


    @Override
    public SingleCountStat getLoanRealizationsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount("fk_pujc");
        sq.from("vypuc");
        sq.where().and().eq("cis_reze", LoanType.STANDARD.getId());

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return SingleCountStat.zero();

            sq.where().and().in("fk_pujc", getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        var pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }

    @Override
    public SingleCountStat getELoanRealizationsCount(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.selectCount("fk_pujc");
        sq.from("vypuc");
        sq.where().and().eq("fk_typpujc", LoanType.EXTERNAL.getId());

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return SingleCountStat.zero();

            sq.where().and().in("fk_pujc", getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        var pocetNumber = jdbcTemplate.queryForObject(sq.getSql(), sq.getParamMap(), Integer.class);
        return new SingleCountStat(DbUtils.toInt(pocetNumber));
    }


    // Applies the same filters as getDocumentsCount, but groups by fk_fond, so each fond gets its
    // own distinct record count; getDocumentsAndExemplarsCountsByFonds is its caller.
    private MultipleCountsStat<Long> getPoctyDokumentuPodleFondu(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                QueryUtils.AS(QueryUtils.COUNT(QueryUtils.DISTINCT(QueryUtils.TC("record", "id"))), POCET),
                QueryUtils.TC("record", "fk_fond")
        );
        sq.from("record");
        sq.joins().add("record_holding", QueryUtils.COLSEQ(QueryUtils.TC("record", "id"), QueryUtils.TC("record_holding", "record_id")));

        if (p.has(RecordConstants.SearchParams.FOND)) {
            var fonds = p.<List<Fond>>get(RecordConstants.SearchParams.FOND);
            fonds = filter(fonds, Fond::isOfDocument);

            if (fonds.isEmpty())
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().in(QueryUtils.TC("record", "fk_fond"), getListOfIds(fonds));
        }

        if (p.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)) {
            sq.where().and().notIn(QueryUtils.TC("record", "record_status_id"), getListOfIds(p.get(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)));
        }

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("record_holding", "department_id"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        if (!p.has(CoreSearchParams.INCLUDE_DRAFT) || !p.get(CoreSearchParams.INCLUDE_DRAFT))
            sq.where().and().isNotNull(QueryUtils.withoutIndexString(QueryUtils.TC("record", "activation_event_id")));

        if (!p.has(RecordConstants.SearchParams.INCLUDE_EXCLUDED) || !p.get(RecordConstants.SearchParams.INCLUDE_EXCLUDED))
            sq.where().and().isNull(QueryUtils.withoutIndexString(QueryUtils.TC("record_holding", "discardion_event_id")));

        if (!p.has(CoreSearchParams.INCLUDE_DELETED) || !p.get(CoreSearchParams.INCLUDE_DELETED)) {
            sq.where().and().isNull(QueryUtils.withoutIndexString(QueryUtils.TC("record", "deletion_event_id")));
            sq.where().and().isNull(QueryUtils.withoutIndexString(QueryUtils.TC("record_holding", "deletion_event_id")));
        }

        sq.groupBy(QueryUtils.TC("record", "fk_fond"));

        // CountInFondRowMapper needs the fk_fond and pocet columns, which this select provides.
        List<LabeledCount<Long>> pocty = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new CountInFondRowMapper());

        return MultipleCountsStat.ofLongs(pocty);
    }

    @Override
    public MultipleCountsStat<Long> getPoctyExemplaruPodleFondu(MapBackedParams p) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select(
                "count(*)" + " pocet",
                QueryUtils.AS(QueryUtils.TC("kat1_5", "fk_dokfond"), "fk_fond")
        );
        sq.from("kat1_5");

        if (p.has(RecordConstants.SearchParams.FOND)) {
            var fonds = p.<List<Fond>>get(RecordConstants.SearchParams.FOND);
            fonds = filter(fonds, Fond::isOfDocument);

            if (fonds.isEmpty())
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().in(QueryUtils.TC("kat1_5", "fk_dokfond"), getListOfIds(fonds));
        }

        if (p.has(RecordConstants.SearchParams.EXEMPLAR_STATUS)) {
            if (!p.hasLength(RecordConstants.SearchParams.EXEMPLAR_STATUS))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("kat1_5", "fk_status"), p.get(RecordConstants.SearchParams.EXEMPLAR_STATUS));
        }

        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return MultipleCountsStat.ofEmptyLongs();

            sq.where().and().in(QueryUtils.TC("kat1_5", "fk_pujc"), getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        sq.groupBy(QueryUtils.TC("kat1_5", "fk_dokfond"));

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new CountInFondRowMapper());

        return MultipleCountsStat.ofLongs(counts);
    }

    @Override
    public MultipleCountsStat<Pair<Long, Long>> getDocumentsAndExemplarsCountsByFonds(MapBackedParams p) {
        var withExemplars = !p.has(CoreSearchParams.CENTRAL_INDEX_ENABLED) && p.get(CoreSearchParams.CENTRAL_INDEX_ENABLED);
        var poctyDokAExempPodleFondu = MultipleCountsStat.<Pair<Long, Long>>ofEmptyLongPairs();
        var poctyDokumentuPodleFondu = getPoctyDokumentuPodleFondu(p);
        var poctyExemplaruPodleFondu = withExemplars ?
                getPoctyExemplaruPodleFondu(p) :
                null;

        // The label list starts from the document counts, and exemplar labels not yet present are
        // appended. The output therefore lists document fonds first, in their query order,
        // followed by fonds that have only exemplars.
        var fondTexts = convert(poctyDokumentuPodleFondu.getCounts(), LabeledCount::getName);

        if (poctyExemplaruPodleFondu != null)
            poctyExemplaruPodleFondu.getCounts().stream()
                    .filter(exemplarsInFondCount -> !fondTexts.contains(exemplarsInFondCount.getName()))
                    .forEach(exemplarsInFondCount -> fondTexts.add(exemplarsInFondCount.getName()));

        // For example, a fond with 10 documents and no exemplar row gives (10, 0), and a fond with
        // 4 exemplars and no documents gives (0, 4). When exemplars are not loaded, every pair has
        // 0 as its second value.
        for (Text fondText : fondTexts) {
            LabeledCount<Long> documentsInFondCount = poctyDokumentuPodleFondu.getByName(fondText);
            LabeledCount<Long> exemplarsInFondCount = withExemplars ? poctyExemplaruPodleFondu.getByName(fondText) : null;

            Pair<Long, Long> pocetDokAExemVeFondu;
            if (withExemplars)
                pocetDokAExemVeFondu = Pair.of(
                        documentsInFondCount == null ? 0L : documentsInFondCount.getValue(),
                        exemplarsInFondCount == null ? 0L : exemplarsInFondCount.getValue());
            else
                pocetDokAExemVeFondu = Pair.of(documentsInFondCount == null ? 0L : documentsInFondCount.getValue(), 0L);

            poctyDokAExempPodleFondu.getCounts().add(new LabeledCount<>(fondText, pocetDokAExemVeFondu));
        }

        return poctyDokAExempPodleFondu;
    }

    @Override
    public MultipleCountsStat<Long> getDocumentsByDatabasesCounts(MapBackedParams p) {
        boolean centralIndexEnabled = p.has(CoreSearchParams.CENTRAL_INDEX_ENABLED) && p.get(CoreSearchParams.CENTRAL_INDEX_ENABLED);
        if (!centralIndexEnabled)
            return null;

        SelectQuery sq = queryFactory.newSelectQuery();
        sq
            .select(QueryUtils.AS(QueryUtils.COUNT("fk_zaz_central"), POCET), "fk_databaze")
            .from("central_propoj")
            .groupBy("fk_databaze");

        List<LabeledCount<Long>> counts = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            // Each result row triggers its own lookup by id through foreignDatabaseLoader to get
            // its label.
            ForeignDatabase foreignDatabase = foreignDatabaseLoader.getById(rs.getInt("fk_databaze"));
            long count = rs.getLong(POCET);
            return LabeledCount.ofLong(foreignDatabase.getText(), count);
        });

        return MultipleCountsStat.ofLongs(counts);
    }

    @Override
    public MultipleCountsStat<Pair<Long, Long>> getEntersAndLoginsCounts(MapBackedParams p) {
        MultipleCountsStat<Long> vstupy = getVstupyVCase(p, false);
        MultipleCountsStat<Long> prihlaseni = getVstupyVCase(p, true);

        var entersAndLoginsCounts = vstupy.getCounts().stream()
                .map(entersInPeriodCount -> {
                    // Linear search of the login series for each period, matching by label text;
                    // with N periods this makes up to N times N comparisons.
                    Long loginsInPeriod = prihlaseni.getCounts().stream()
                            .filter(loginsInPeriodCount -> loginsInPeriodCount.getName().equals(entersInPeriodCount.getName()))
                            .map(LabeledCount::getValue)
                            .findFirst().orElse(0L);

                    return new LabeledCount<>(entersInPeriodCount.getName(), Pair.of(entersInPeriodCount.getValue(), loginsInPeriod));
                })
                .toList();

        return MultipleCountsStat.ofLongPairs(entersAndLoginsCounts);
    }


    // Non-static inner class, so it can use the enclosing fondLoader. It expects each row to carry
    // an fk_fond id and a pocet count, and it labels the row with the fond's text.
    private class CountInFondRowMapper implements RowMapper<LabeledCount<Long>> {
        @Override
        public LabeledCount<Long> mapRow(ResultSet rs, int rowNum) throws SQLException {
            Fond fond = fondLoader.getById(rs.getInt("fk_fond"));
            long count = rs.getLong(POCET);
            return LabeledCount.ofLong(fond.getText(), count);
        }
    }

    // Restricts a time column to the half-open window from FROM_DATE inclusive to TO_DATE
    // exclusive, as given by DateRange; a value equal to the end bound is left out.
    private void addTimeConditions(Brackets b, String columnWithTime, MapBackedParams p) {
        var period = new DateRange(p.get(CoreSearchParams.FROM_DATE), p.get(CoreSearchParams.TO_DATE));
        b.and().gtEq(columnWithTime, period.fromDate());
        b.and().lt(columnWithTime, period.toDate());
    }



    @Override
    public List<ZClientStatisticsItem> getZClientStatistics() {
        var sq = queryFactory.newSelectQuery();
        sq
                .from(LOG_ZKLIENT)
                .orderBy().addDesc(ROK, MESIC);

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> {
            int year = rs.getInt(ROK);
            int month = rs.getInt(MESIC);
            String serverConnectionString = rs.getString(ZDB);
            int searchCount = rs.getInt(POCET_TOTAL);
            int successSearchCount = rs.getInt(POCET_NALEZ);
            int usedRecordsCount = rs.getInt(POCET_POUZ);

            return new ZClientStatisticsItem(year, month, serverConnectionString, searchCount, successSearchCount, usedRecordsCount);
        });
    }


    @Override
    public void clearCache() {
    }

}
