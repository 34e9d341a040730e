package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.SorterStringBuilder;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.accessnumber.AccessNumberSequenceLoader;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWay;
import cz.sollania.portaro.exemplar.edit.AppserverExemplarSaver;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatus;
import cz.sollania.portaro.exemplar.signature.SignatureSequenceLoader;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.LinkedHashSet;
import java.util.Set;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.exemplar.ExemplarRowMapper.*;

/**
 * Ids of exemplars (kat1_5.id_ex) by record, department, fond, location, status, acquisition way,
 * type, acquisition year, bundled volume year, bar code, access number and signature (exact or
 * range) and by a query (q) that is any of these three, ordered by type (plain exemplars, bindings, issues,
 * as ExemplarListSorter lists them, also of several records, so that a page holds the next ones of the list), record, order and id. A bar
 * code is matched as given and, when the bar code validator of the root department accepts it,
 * also by its core. Discarded exemplars
 * (fk_ubytek set) are left out only when INCLUDE_DELETED is given as false, the others only when
 * INCLUDE_ACTIVE is given as false; discarded ones are also found by a range of discard numbers
 * (compared by their sort key, ubytky.triduby, so "U2".."U10" takes "U3"). The asked sorting
 * (by access number, signature or discard number, by their sort keys) comes before the record order.
 */
public class SpringDbExemplarIdSearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, Integer, RangePaging> {

    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final AccessNumberSequenceLoader accessNumberSequenceLoader;
    @NonNull private final SignatureSequenceLoader signatureSequenceLoader;
    @NonNull private final Provider<BarCodeValidator> barCodeValidatorProvider;

    public SpringDbExemplarIdSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate,
                                          @NonNull QueryFactory queryFactory,
                                          @NonNull DepartmentAccessor departmentAccessor,
                                          @NonNull AccessNumberSequenceLoader accessNumberSequenceLoader,
                                          @NonNull SignatureSequenceLoader signatureSequenceLoader,
                                          @NonNull Provider<BarCodeValidator> barCodeValidatorProvider) {
        super(jdbcTemplate, queryFactory, TABLE, ID_EX, new SelectedColumnRowMapper<>(Integer.class, ID_EX));
        this.departmentAccessor = departmentAccessor;
        this.accessNumberSequenceLoader = accessNumberSequenceLoader;
        this.signatureSequenceLoader = signatureSequenceLoader;
        this.barCodeValidatorProvider = barCodeValidatorProvider;
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        sq.from(TABLE);

        if (params.has(RecordConstants.SearchParams.RECORD)) {
            if (!params.hasLength(RecordConstants.SearchParams.RECORD)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, RECORD_ID), params.get(RecordConstants.SearchParams.RECORD));
        }
        if (params.has(CoreSearchParams.DEPARTMENT)) {
            if (!params.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, FK_PUJC), ListUtil.convert(params.get(CoreSearchParams.DEPARTMENT), Department::getId));
        }
        if (params.has(RecordConstants.SearchParams.FOND)) {
            if (!params.hasLength(RecordConstants.SearchParams.FOND)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, FK_DOKFOND), ListUtil.convert(params.get(RecordConstants.SearchParams.FOND), Fond::getId));
        }
        if (params.has(ExemplarConstants.SearchParams.LOCATION)) {
            if (!params.hasLength(ExemplarConstants.SearchParams.LOCATION)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, FK_LOKACE), ListUtil.convert(params.get(ExemplarConstants.SearchParams.LOCATION), Location::getId));
        }
        if (params.has(ExemplarConstants.SearchParams.EXEMPLAR_STATUS)) {
            if (!params.hasLength(ExemplarConstants.SearchParams.EXEMPLAR_STATUS)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, FK_STATUS), ListUtil.convert(params.get(ExemplarConstants.SearchParams.EXEMPLAR_STATUS), ExemplarStatus::getId));
        }
        if (params.hasLength(ExemplarConstants.SearchParams.FORBIDDEN_EXEMPLAR)) {
            sq.where().and().notIn(TC(TABLE, ID_EX), params.get(ExemplarConstants.SearchParams.FORBIDDEN_EXEMPLAR));
        }
        if (params.has(ExemplarConstants.SearchParams.ACQUISITION_WAY)) {
            if (!params.hasLength(ExemplarConstants.SearchParams.ACQUISITION_WAY)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, FK_ZPNAB), ListUtil.convert(params.get(ExemplarConstants.SearchParams.ACQUISITION_WAY), AcquisitionWay::getId));
        }
        if (params.has(ExemplarConstants.SearchParams.EXEMPLAR_TYPE)) {
            if (!params.hasLength(ExemplarConstants.SearchParams.EXEMPLAR_TYPE)) {
                return false;
            }
            sq.where().and().in(TC(TABLE, TYP_CISLA), ListUtil.convert(params.get(ExemplarConstants.SearchParams.EXEMPLAR_TYPE), ExemplarType::getId));
        }
        if (params.hasNotNull(ExemplarConstants.SearchParams.INCREASE_YEAR)) {
            sq.where().and().eq(TC(TABLE, ROK_PRIR), params.get(ExemplarConstants.SearchParams.INCREASE_YEAR));
        }
        if (params.hasNotNull(ExemplarConstants.SearchParams.BUNDLED_VOLUME_YEAR)) {
            sq.where().and().in(TC(TABLE, ID_EX), bindings -> {
                bindings.select(AppserverExemplarSaver.FK_EX).from(AppserverExemplarSaver.BINDING_TABLE);
                bindings.where().eq(ROK_VOL, params.get(ExemplarConstants.SearchParams.BUNDLED_VOLUME_YEAR));
            });
        }
        if (params.hasNotNull(CoreSearchParams.INCLUDE_DELETED) && !params.get(CoreSearchParams.INCLUDE_DELETED)) {
            sq.where().and().isNull(TC(TABLE, FK_UBYTEK));
        }
        if (params.hasNotNull(CoreSearchParams.INCLUDE_ACTIVE) && !params.get(CoreSearchParams.INCLUDE_ACTIVE)) {
            sq.where().and().isNotNull(TC(TABLE, FK_UBYTEK));
        }
        String discardNumberStart = params.get(ExemplarConstants.SearchParams.DISCARD_NUMBER_START);
        String discardNumberEnd = params.get(ExemplarConstants.SearchParams.DISCARD_NUMBER_END);
        if (discardNumberStart != null || discardNumberEnd != null) {
            // the discard number of the exemplar's discard, by its sort key (ubytky.triduby)
            sq.where().and().in(TC(TABLE, FK_UBYTEK), dsq -> {
                dsq.select("id_ubytek");
                dsq.from("ubytky");
                if (discardNumberStart != null) {
                    dsq.where().and().gtEq("triduby", SorterStringBuilder.parseAndBuild(discardNumberStart));
                }
                if (discardNumberEnd != null) {
                    dsq.where().and().ltEq("triduby", SorterStringBuilder.parseAndBuild(discardNumberEnd));
                }
            });
        }

        if (params.hasNotNull(CoreSearchParams.Q) && !params.get(CoreSearchParams.Q).isBlank()) {
            // the query is an exemplar's identifier: bar code, access number or signature (a blank one is no query)
            String q = params.get(CoreSearchParams.Q).strip();
            sq.where().and().brackets()
                    .in(TC(TABLE, BAR_COD), barCodeVariants(barCodeValidatorProvider.get(), q))
                    .or().eq(TC(TABLE, PRIR_CISLO), q)
                    .or().eq(TC(TABLE, SIGNATURA), q);
        }
        if (params.hasNotNull(ExemplarConstants.SearchParams.BAR_CODE)) {
            sq.where().and().in(TC(TABLE, BAR_COD), barCodeVariants(barCodeValidatorProvider.get(), params.get(ExemplarConstants.SearchParams.BAR_CODE)));
        }
        if (params.hasNotNull(ExemplarConstants.SearchParams.ACCESS_NUMBER)) {
            sq.where().and().eq(TC(TABLE, PRIR_CISLO), params.get(ExemplarConstants.SearchParams.ACCESS_NUMBER));
        }
        addRange(sq, PRIR_CISLO, params.get(ExemplarConstants.SearchParams.ACCESS_NUMBER_START), params.get(ExemplarConstants.SearchParams.ACCESS_NUMBER_END));
        if (params.hasNotNull(ExemplarConstants.SearchParams.SIGNATURE)) {
            sq.where().and().eq(TC(TABLE, SIGNATURA), params.get(ExemplarConstants.SearchParams.SIGNATURE));
        }
        addRange(sq, SIGNATURA, params.get(ExemplarConstants.SearchParams.SIGNATURE_START), params.get(ExemplarConstants.SearchParams.SIGNATURE_END));
        return true;
    }

    /**
     * The given bar code and, when the validator accepts it, its core (e.g. without check digit).
     */
    public static Set<String> barCodeVariants(@Nullable BarCodeValidator validator, String barCode) {
        Set<String> variants = new LinkedHashSet<>();
        variants.add(barCode);
        if (validator != null && validator.isValid(barCode)) {
            variants.add(validator.getCore(barCode));
        }
        return variants;
    }

    /**
     * A range of access numbers or signatures, compared by their sort keys (SorterStringBuilder: prefix, number
     * right-aligned, suffix, upper case), as the library's database compares them, so "A 12".."A 150" takes "A 99"
     * and "K000010".."K000020" does not take "K00002".
     */
    private static void addRange(SelectQuery sq, String column, @Nullable String start, @Nullable String end) {
        String key = sortKey(column);
        if (start != null) {
            sq.where().and().gtEq(key, SorterStringBuilder.parseAndBuild(start));
        }
        if (end != null) {
            sq.where().and().ltEq(key, SorterStringBuilder.parseAndBuild(end));
        }
    }

    /**
     * The sort key of the column's values in SQL, as SorterStringBuilder builds it.
     */
    private static String sortKey(String column) {
        return sortKeyOf(TC(TABLE, column));
    }

    /**
     * The sort key of the values of the given (table qualified) column in SQL, as SorterStringBuilder builds it.
     */
    public static String sortKeyOf(String c) {
        return "upper(case when " + c + " ~ '[0-9]' then rpad(substring(" + c + " from '^[^0-9]*'), 10) || lpad(substring(" + c + " from '[0-9]+'), 10)"
                + " || rpad(substring(" + c + " from '^[^0-9]*[0-9]+(.*)$'), 10) else rpad(" + c + ", 10) || repeat(' ', 20) end)";
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, MapBackedParams params) {
        // the asked sorting first (accessNumber, signature, discardNumber by their sort keys; other fields have no column here)
        String column = customSorting == null ? null : switch (customSorting.field()) {
            case "accessNumber" -> sortKey(PRIR_CISLO);
            case "signature" -> sortKey(SIGNATURA);
            case "discardNumber" -> "(select triduby from ubytky where id_ubytek = " + TC(TABLE, FK_UBYTEK) + ")";
            default -> null;
        };
        Sorting byRecord = Sorting.ofAsc("coalesce(" + TC(TABLE, TYP_CISLA) + ", 0)", TC(TABLE, RECORD_ID), TC(TABLE, PORADI), TC(TABLE, ID_EX));
        return column == null ? byRecord : Sorting.of(SortingItem.ofSimpleFieldAndOrder(column, customSorting.asc())).append(byRecord);
    }
}
