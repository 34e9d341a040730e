/*
 * Computes aggregate statistics by building SQL with QueryFactory and running it through
 * NamedParameterJdbcOperations. get sums many counter columns of STAT_VERDENIK into one map keyed
 * by result alias, and the class serves as its own row mapper for that query. The six exemplar
 * methods all delegate to getExemplarsByStats, passing a kat1_5 grouping column, the loader for
 * that column's ids, and an increases/decreases flag. That method counts rows per group and uses
 * CountRowMapper to turn each group id into a label. Both queries share the same pattern of
 * optional department and half-open date filtering, and the class keeps no state beyond its
 * injected collaborators.
 */
package cz.sollania.portaro.stats.overall;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.stats.model.LabeledCount;
import cz.sollania.portaro.stats.model.MultipleCountsStat;

import java.beans.ConstructorProperties;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.SUM;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"jdbcTemplate", "queryFactory", "fondLoader", "acquisitionWayLoader", "thematicGroupLoader", "departmentAccessor"})})
public class SpringDbOverallStatsLoader implements OverallStatsLoader, RowMapper<Map<String, Integer>> {

    // Each plain constant serves as both a column (or column expression) to sum and, through its
    // SUM_..._AS partner, the key under which get returns the total. For example, "VYP_DN" comes
    // back as map key "VYP_DN", while the composite expressions PNK_CELKEM, PNK_FYZ and VYP_CELKEM
    // get their own aliases because their text is a sum of several columns.
    private static final String
            STAT_VERDENIK = "STAT_VERDENIK",

            // Atributy uživatelů
            FK_PUJC = "FK_PUJC",
            DATUM = "DATUM",
            POC_REG_CTEN = "POC_REG_CTEN", SUM_POC_REG_CTEN_AS = POC_REG_CTEN,
            POC_REG_CTEN15 = "POC_REG_CTEN15", SUM_POC_REG_CTEN15_AS = POC_REG_CTEN15,

            PNK_CELKEM = "PNK_VYP+PNK_INT+PNK_KULT+PNK_VZDEL+PNK_ONLINE", SUM_PNK_CELKEM_AS = "PNK_CELKEM",
            PNK_FYZ = "PNK_VYP+PNK_INT+PNK_KULT+PNK_VZDEL", SUM_PNK_FYZ_AS = "PNK_FYZ",
            PNK_VYP = "PNK_VYP", SUM_PNK_VYP_AS = PNK_VYP,
            PNK_INT = "PNK_INT", SUM_PNK_INT_AS = PNK_INT,
            PNK_KULT = "PNK_KULT", SUM_PNK_KULT_AS = PNK_KULT,
            PNK_VZDEL = "PNK_VZDEL", SUM_PNK_VZDEL_AS = PNK_VZDEL,
            PNK_ONLINE = "PNK_ONLINE", SUM_PNK_ONLINE_AS = PNK_ONLINE,

            // Výpujčky
            VYP_CELKEM = "VYP_DN+VYP_MN+VYP_DB+VYP_MB+VYP_PER+VYP_RUK+VYP_MIKRO+VYP_KARTO+VYP_HUD+VYP_ZVUK+VYP_ZVOB+VYP_OBR+VYP_ELE+VYP_OST", SUM_VYP_CELKEM_AS = "VYP_CELKEM",
            VYP_DN = "VYP_DN", SUM_VYP_DN_AS = VYP_DN,
            VYP_DB = "VYP_DB", SUM_VYP_DB_AS = VYP_DB,
            VYP_MN = "VYP_MN", SUM_VYP_MN_AS = VYP_MN,
            VYP_MB = "VYP_MB", SUM_VYP_MB_AS = VYP_MB,
            VYP_PER = "VYP_PER", SUM_VYP_PER_AS = VYP_PER,
            VYP_RUK = "VYP_RUK", SUM_VYP_RUK_AS = VYP_RUK,
            VYP_MIKRO = "VYP_MIKRO", SUM_VYP_MIKRO_AS = VYP_MIKRO,
            VYP_KARTO = "VYP_KARTO", SUM_VYP_KARTO_AS = VYP_KARTO,
            VYP_HUD = "VYP_HUD", SUM_VYP_HUD_AS = VYP_HUD,
            VYP_ZVUK = "VYP_ZVUK", SUM_VYP_ZVUK_AS = VYP_ZVUK,
            VYP_ZVOB = "VYP_ZVOB", SUM_VYP_ZVOB_AS = VYP_ZVOB,
            VYP_OBR = "VYP_OBR", SUM_VYP_OBR_AS = VYP_OBR,
            VYP_ELE = "VYP_ELE", SUM_VYP_ELE_AS = VYP_ELE,
            VYP_OST = "VYP_OST", SUM_VYP_OST_AS = VYP_OST,
            VYP_PREZ = "VYP_PREZ", SUM_VYP_PREZ_AS = VYP_PREZ,
            VYP_PROL = "VYP_PROL", SUM_VYP_PROL_AS = VYP_PROL,

            // Výpůjčky MVS a MMVS
            MVS_AKT_CELK = "MVS_AKT_CELK", SUM_MVS_AKT_CELK_AS = MVS_AKT_CELK,
            MVS_AKT_OK = "MVS_AKT_OK", SUM_MVS_AKT_OK_AS = MVS_AKT_OK,
            MVS_PAS_CELK = "MVS_PAS_CELK", SUM_MVS_PAS_CELK_AS = MVS_PAS_CELK,
            MVS_PAS_OK = "MVS_PAS_OK", SUM_MVS_PAS_OK_AS = MVS_PAS_OK,
            MMVS_AKT_CELK = "MMVS_AKT_CELK", SUM_MMVS_AKT_CELK_AS = MMVS_AKT_CELK,
            MMVS_AKT_OK = "MMVS_AKT_OK", SUM_MMVS_AKT_OK_AS = MMVS_AKT_OK,
            MMVS_PAS_CELK = "MMVS_PAS_CELK", SUM_MMVS_PAS_CELK_AS = MMVS_PAS_CELK,
            MMVS_PAS_OK = "MMVS_PAS_OK", SUM_MMVS_PAS_OK_AS = MMVS_PAS_OK,

            // vyuziti vzdalenych sluzeb
            VF_AKT_SOUB = "VF_AKT_SOUB", SUM_VF_AKT_SOUB_AS = VF_AKT_SOUB,
            VF_AKT_POC = "VF_AKT_POC", SUM_VF_AKT_POC_AS = VF_AKT_POC,
            VF_PAS_SOUB = "VF_PAS_SOUB", SUM_VF_PAS_SOUB_AS = VF_PAS_SOUB,
            VF_PAS_POC = "VF_PAS_POC", SUM_VF_PAS_POC_AS = VF_PAS_POC,
            POR_KONZ_RF = "POR_KONZ_RF", SUM_POR_KONZ_RF_AS = POR_KONZ_RF,
            MET_NAV = "MET_NAV", SUM_MET_NAV_AS = MET_NAV,

            // Metodicka cinnost
            MET_AKCE_CELK = "MET_AKCE_CELK", SUM_MET_AKCE_CELK_AS = MET_AKCE_CELK,
            MET_AKCE_NAV = "MET_AKCE_NAV", SUM_MET_AKCE_NAV_AS = MET_AKCE_NAV;

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    // Fond ids are Integer while acquisition way and thematic group ids are String, so the value
    // read from each grouping column must have that Java type.
    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;
    @NonNull
    private final ByIdLoadable<AcquisitionWay, String> acquisitionWayLoader;
    @NonNull
    private final ByIdLoadable<ThematicGroup, String> thematicGroupLoader;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public Map<String, Integer> get(MapBackedParams params) {
        SelectQuery selectQuery = queryFactory.newSelectQuery();
        // Summing the expression PNK_CELKEM adds the five PNK columns row by row before summing
        // over rows, so PNK_CELKEM always equals PNK_FYZ plus PNK_ONLINE when no column is NULL.
        // In SQL, a row where any added column is NULL contributes nothing to such a composite
        // total.
        selectQuery.select(
                AS(SUM(POC_REG_CTEN), SUM_POC_REG_CTEN_AS),  // Kumulativni pocet registrovanych ctenaru
                AS(SUM(POC_REG_CTEN15), SUM_POC_REG_CTEN15_AS), // Kumulativni pocet registrovanych ctenaru do 15 let

                AS(SUM(PNK_CELKEM), SUM_PNK_CELKEM_AS),
                AS(SUM(PNK_FYZ), SUM_PNK_FYZ_AS),
                AS(SUM(PNK_VYP), SUM_PNK_VYP_AS),
                AS(SUM(PNK_INT), SUM_PNK_INT_AS),
                AS(SUM(PNK_KULT), SUM_PNK_KULT_AS),
                AS(SUM(PNK_VZDEL), SUM_PNK_VZDEL_AS),
                AS(SUM(PNK_ONLINE), SUM_PNK_ONLINE_AS),

                // Výpujčky
                AS(SUM(VYP_CELKEM), SUM_VYP_CELKEM_AS),
                AS(SUM(VYP_DN), SUM_VYP_DN_AS),
                AS(SUM(VYP_DB), SUM_VYP_DB_AS),
                AS(SUM(VYP_MN), SUM_VYP_MN_AS),
                AS(SUM(VYP_MB), SUM_VYP_MB_AS),
                AS(SUM(VYP_PER), SUM_VYP_PER_AS),
                AS(SUM(VYP_RUK), SUM_VYP_RUK_AS),
                AS(SUM(VYP_MIKRO), SUM_VYP_MIKRO_AS),
                AS(SUM(VYP_KARTO), SUM_VYP_KARTO_AS),
                AS(SUM(VYP_HUD), SUM_VYP_HUD_AS),
                AS(SUM(VYP_ZVUK), SUM_VYP_ZVUK_AS),
                AS(SUM(VYP_ZVOB), SUM_VYP_ZVOB_AS),
                AS(SUM(VYP_OBR), SUM_VYP_OBR_AS),
                AS(SUM(VYP_ELE), SUM_VYP_ELE_AS),
                AS(SUM(VYP_OST), SUM_VYP_OST_AS),
                AS(SUM(VYP_PREZ), SUM_VYP_PREZ_AS),
                AS(SUM(VYP_PROL), SUM_VYP_PROL_AS),

                // Výpůjčky MVS a MMVS
                AS(SUM(MVS_AKT_CELK), SUM_MVS_AKT_CELK_AS),
                AS(SUM(MVS_AKT_OK), SUM_MVS_AKT_OK_AS),
                AS(SUM(MVS_PAS_CELK), SUM_MVS_PAS_CELK_AS),
                AS(SUM(MVS_PAS_OK), SUM_MVS_PAS_OK_AS),
                AS(SUM(MMVS_AKT_CELK), SUM_MMVS_AKT_CELK_AS),
                AS(SUM(MMVS_AKT_OK), SUM_MMVS_AKT_OK_AS),
                AS(SUM(MMVS_PAS_CELK), SUM_MMVS_PAS_CELK_AS),
                AS(SUM(MMVS_PAS_OK), SUM_MMVS_PAS_OK_AS),

                // vyuziti vzdalenych sluzeb
                AS(SUM(VF_AKT_SOUB), SUM_VF_AKT_SOUB_AS),
                AS(SUM(VF_AKT_POC), SUM_VF_AKT_POC_AS),
                AS(SUM(VF_PAS_SOUB), SUM_VF_PAS_SOUB_AS),
                AS(SUM(VF_PAS_POC), SUM_VF_PAS_POC_AS),
                AS(SUM(POR_KONZ_RF), SUM_POR_KONZ_RF_AS),
                AS(SUM(MET_NAV), SUM_MET_NAV_AS),

                // Metodicka cinnost
                AS(SUM(MET_AKCE_CELK), SUM_MET_AKCE_CELK_AS),
                AS(SUM(MET_AKCE_NAV), SUM_MET_AKCE_NAV_AS)
        );
        selectQuery.from(STAT_VERDENIK);

        // The else binds to the inner if. A department selection covering all departments adds no
        // filter. A partial selection that passes hasLength restricts FK_PUJC to its ids. A
        // partial selection that fails hasLength returns an empty map without querying.
        if (params.has(CoreSearchParams.DEPARTMENT) && !departmentAccessor.coversAllDepartments(params.get(CoreSearchParams.DEPARTMENT)))
            if (params.hasLength(CoreSearchParams.DEPARTMENT))
                selectQuery.where()
                        .and().in(FK_PUJC, ListUtil.getListOfIds(params.get(CoreSearchParams.DEPARTMENT)));
            else
                return Map.of();
        // From is inclusive and to is exclusive, so a range from day A to day B counts rows dated
        // on A but not on B, letting consecutive ranges meet without double counting.
        if (params.has(CoreSearchParams.FROM_DATE))
            selectQuery.where().and().gtEq(DATUM, params.get(CoreSearchParams.FROM_DATE));
        if (params.has(CoreSearchParams.TO_DATE))
            selectQuery.where().and().lt(DATUM, params.get(CoreSearchParams.TO_DATE));

        // An aggregate query without GROUP BY yields exactly one row, so queryForObject receives
        // the single row it requires even when no rows match the filters.
        return jdbcTemplate.queryForObject(selectQuery.getSql(), selectQuery.getParamMap(), this);
    }

    // Increases and decreases of the same grouping share a column and loader and differ only in
    // the flag, which switches the date filter to the date of removal.
    @Override
    public MultipleCountsStat<Long> getExemplarIncreasesByAcqWaysStats(MapBackedParams params) {
        return getExemplarsByStats(params, "fk_zpnab", acquisitionWayLoader, false);
    }

    @Override
    public MultipleCountsStat<Long> getExemplarIncreasesByFondsStats(MapBackedParams params) {
        return getExemplarsByStats(params, "fk_dokfond", fondLoader, false);
    }

    @Override
    public MultipleCountsStat<Long> getExemplarIncreasesByThematicGroupStats(MapBackedParams params) {
        return getExemplarsByStats(params, "fk_temskup", thematicGroupLoader, false);
    }

    @Override
    public MultipleCountsStat<Long> getExemplarDecreasesByAcqWaysStats(MapBackedParams params) {
        return getExemplarsByStats(params, "fk_zpnab", acquisitionWayLoader, true);
    }

    @Override
    public MultipleCountsStat<Long> getExemplarDecreasesByFondsStats(MapBackedParams params) {
        return getExemplarsByStats(params, "fk_dokfond", fondLoader, true);
    }

    @Override
    public MultipleCountsStat<Long> getExemplarDecreasesByThematicGroupStats(MapBackedParams params) {
        return getExemplarsByStats(params, "fk_temskup", thematicGroupLoader, true);
    }

    // Returns one labelled count per distinct non-null value of the grouping column among the
    // matched kat1_5 rows. Its two early returns give an empty stat without querying when a
    // department or location filter is present but empty.
    public <E, ID> MultipleCountsStat<Long> getExemplarsByStats(MapBackedParams params, String groupByKat15Column, ByIdLoadable<E, ID> byIdLoadable, boolean decreases) {
        SelectQuery selectQuery = queryFactory.newSelectQuery();
        // The count is aliased pocet. CountRowMapper reads it as POCET, which works because JDBC
        // column labels are matched case-insensitively.
        selectQuery.select(
                "count(*) pocet",
                TC("kat1_5", groupByKat15Column)
        );
        selectQuery.from("kat1_5");
        // exemplars without a value of the column (e.g. no thematic group) belong to no group
        selectQuery.where().and().isNotNull(TC("kat1_5", groupByKat15Column));
        // The department filter follows the same rules as in get, but it applies to the lowercase
        // fk_pujc column of kat1_5.
        if (params.has(CoreSearchParams.DEPARTMENT) && !departmentAccessor.coversAllDepartments(params.get(CoreSearchParams.DEPARTMENT)))
            if (params.hasLength(CoreSearchParams.DEPARTMENT))
                selectQuery.where()
                        .and().in("fk_pujc", ListUtil.getListOfIds(params.get(CoreSearchParams.DEPARTMENT)));
            else
                return MultipleCountsStat.ofEmptyLongs();
        // A location value that passes hasLength restricts fk_lokace to its ids. A location that
        // is present but fails hasLength yields an empty stat.
        if (params.has(ExemplarConstants.SearchParams.LOCATION))
            if (params.hasLength(ExemplarConstants.SearchParams.LOCATION))
                selectQuery.where()
                        .and().in("fk_lokace", ListUtil.getListOfIds(params.get(ExemplarConstants.SearchParams.LOCATION)));
            else
                return MultipleCountsStat.ofEmptyLongs();
        // u úbytků se filtruje podle data úbytku, jinak podle data přírůstku
        if (decreases) {
            // Joining ubytky via fk_ubytek ties each exemplar to its removal record, which
            // supplies datum_ubyt for the date range.
            selectQuery.joins().add("ubytky", COLSEQ(TC("ubytky", "id_ubytek"), TC("kat1_5", "fk_ubytek")));
            if (params.has(CoreSearchParams.FROM_DATE))
                selectQuery.where().and().gtEq("datum_ubyt", params.get(CoreSearchParams.FROM_DATE));
            if (params.has(CoreSearchParams.TO_DATE))
                selectQuery.where().and().lt("datum_ubyt", params.get(CoreSearchParams.TO_DATE));
        } else {
            // Increases are filtered by the datum column with the same inclusive-from,
            // exclusive-to rule as in get.
            if (params.has(CoreSearchParams.FROM_DATE))
                selectQuery.where().and().gtEq("datum", params.get(CoreSearchParams.FROM_DATE));
            if (params.has(CoreSearchParams.TO_DATE))
                selectQuery.where().and().lt("datum", params.get(CoreSearchParams.TO_DATE));
        }

        // Rows are grouped on the same column that is selected (qualified, as ubytky has columns of
        // the same names). CountRowMapper reads the id back by that bare column name.
        selectQuery.groupBy(TC("kat1_5", groupByKat15Column));

        // CountRowMapper resolves each group id through the chosen loader, and ofLongs wraps the
        // resulting list.
        return MultipleCountsStat.ofLongs(jdbcTemplate.query(selectQuery.getSql(), selectQuery.getParamMap(), new CountRowMapper<>(byIdLoadable, groupByKat15Column)));
    }

    // Builds a map from every column label in the row to its integer value, so the keys are
    // exactly the aliases selected in get.
    @Override
    public Map<String, Integer> mapRow(ResultSet rs, int index) throws SQLException {
        Map<String, Integer> map = new HashMap<>();
        ResultSetMetaData rsMetaData = rs.getMetaData();
        int numberOfColumns = rsMetaData.getColumnCount();

        // get the column names; column indexes start from 1
        for (int i = 1; i < numberOfColumns + 1; i++) {
            String fieldLabel = rsMetaData.getColumnLabel(i);
            // getInt returns 0 for SQL NULL, and SUM over zero rows is NULL. A range with no data
            // therefore maps every alias to 0 rather than omitting it.
            int value = rs.getInt(fieldLabel);
            map.put(fieldLabel, value);
        }

        return map;
    }

    // Maps one grouped row to a label and a count, looking up the label from the row's id through
    // the loader it was given.
    @RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"byIdLoadable", "idColumnLabel"})})
    private static class CountRowMapper<E, ID> implements RowMapper<LabeledCount<Long>> {

        @NonNull
        private final ByIdLoadable<E, ID> byIdLoadable;
        @NonNull
        private final String idColumnLabel;
        // This label is initialized here, so it is not a constructor argument and stays fixed for
        // every instance.
        @NonNull
        private final String valueColumnLabel = "POCET";

        @Override
        public LabeledCount<Long> mapRow(ResultSet rs, int rowNum) throws SQLException {
            // The raw cast passes whatever object getStandardObject reads to getById without a
            // compile-time check, so the loader's ID type must match the type the grouping column
            // yields.
            E obj = (E) ((ByIdLoadable) byIdLoadable).getById(DbUtils.getStandardObject(rs, idColumnLabel));
            // LabeledIdentified objects supply their own Text. Any other object is labelled with
            // its toString value as native text.
            Text text = obj instanceof LabeledIdentified
                    ? ((LabeledIdentified<?>) obj).getText()
                    : Texts.ofNative(obj.toString());
            // getLong reads the per-group count selected as pocet.
            long count  = rs.getLong(valueColumnLabel);
            return LabeledCount.ofLong(text, count);
        }

    }

}
