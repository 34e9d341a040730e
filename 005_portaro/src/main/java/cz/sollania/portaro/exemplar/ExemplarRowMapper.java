/*
 * Turns kat1_5 rows into BasicExemplar objects for Spring JDBC. Callers first pass a query through
 * selectExemplars, which adds the joined binding and issue columns, then hand this mapper to the
 * JDBC template. mapRow builds the exemplar from its core columns and fills the rest through
 * setters. It resolves each foreign key with the matching injected loader via byId, and reads text
 * columns through trimmed, so that absent values become null. The mapper holds only its loaders,
 * so the same instance serves every row and query.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.account.Account;
import cz.sollania.portaro.exemplar.acquisitionway.AcquisitionWayLoader;
import cz.sollania.portaro.exemplar.customvalue.CustomValue;
import cz.sollania.portaro.exemplar.edit.AppserverExemplarSaver;
import cz.sollania.portaro.exemplar.exemplarstatus.ExemplarStatusLoader;
import cz.sollania.portaro.exemplar.loancategory.LoanCategoryLoader;
import cz.sollania.portaro.exemplar.thematicgroup.ThematicGroup;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.location.Location;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.RowMapper;

import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Maps a kat1_5 row to an exemplar, resolving codebook columns by their loaders; an exemplar
 * without department (fk_pujc) belongs to the root department, one without price (cena) or
 * currency (mena) costs zero or is in CZK, as the exemplar form's defaulter prices it.
 */
@RequiredArgsConstructor
public class ExemplarRowMapper implements RowMapper<Exemplar> {

    /**
     * Column names of kat1_5, imported statically by the exemplar search and by-ids loaders, so
     * renaming one changes the SQL built there too.
     */
    public static final String TABLE = "kat1_5";
    public static final String ID_EX = "id_ex";
    public static final String FK_ZAZ = "fk_zaz";
    public static final String RECORD_ID = "record_id";
    public static final String FK_PUJC = "fk_pujc";
    public static final String POZNAMKA = "poznamka";
    public static final String INTERNI_POZNAMKA = "interni_poznamka";
    public static final String PORADI = "poradi";
    public static final String FK_DOKFOND = "fk_dokfond";
    public static final String FK_LOKACE = "fk_lokace";
    public static final String FK_STATUS = "fk_status";
    public static final String FK_VYPKAT = "fk_vypkat";
    public static final String FK_TEMSKUP = "fk_temskup";
    public static final String FK_ZPNAB = "fk_zpnab";
    public static final String FK_UCTU = "fk_uctu";
    public static final String POMOCNE = "pomocne";
    public static final String TYP_CISLA = "typ_cisla";
    public static final String PRIR_CISLO = "prir_cislo";
    public static final String SIGNATURA = "signatura";
    public static final String BAR_COD = "bar_cod";
    public static final String CENA = "cena";
    public static final String MENA = "mena";
    public static final String POCET_KS = "pocet_ks";
    public static final String FK_VOLUME = "fk_volume";
    public static final String FK_UBYTEK = "fk_ubytek";
    public static final String DATUM = "datum";
    public static final String DATCAS = "datcas";
    public static final String ROK_PRIR = "rok_prir";
    public static final String CIS_FAK = "cis_fak";
    public static final String FK_POLFAK = "fk_polfak";
    public static final String UZIVATEL = "uzivatel";
    public static final String DODAVATEL = "dodavatel";
    public static final String PRILOHY = "prilohy";
    /**
     * These five columns live in the binding and issue tables, not in kat1_5. mapRow reads them by
     * name, so the query must select them, as selectExemplars does.
     */
    public static final String VOLUME = "volume";
    public static final String ROK_VOL = "rok_vol";
    public static final String ROZM_CISEL = "rozm_cisel";
    public static final String NAZEV_CISLA = "nazev_cisla";
    public static final String EVID_CISLO = "evid_cislo";

    /**
     * Each loader is called once per row for each non-null key, so a page of n rows can cost up to
     * n lookups per loader unless the loader caches.
     */
    @NonNull private final ByIdLoadable<Location, Integer> locationLoader;
    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final Provider<Department> rootDepartmentProvider;
    @NonNull private final ByIdLoadable<ThematicGroup, String> thematicGroupLoader;
    @NonNull private final LoanCategoryLoader loanCategoryLoader;
    @NonNull private final ExemplarStatusLoader exemplarStatusLoader;
    @NonNull private final AcquisitionWayLoader acquisitionWayLoader;
    @NonNull private final ByIdLoadable<Account, String> accountLoader;
    @NonNull private final ByIdLoadable<Fond, Integer> fondLoader;
    /**
     * Unlike the other loaders this one is asked through findById, so an unknown pomocne code
     * leaves the custom value null instead of going to getById.
     */
    @NonNull private final Codebook<CustomValue, String> customValueLoader;
    @NonNull private final ByIdLoadable<Currency, String> currencyLoader;

    /**
     * Selects kat1_5 rows with the columns of their binding (vazba) and issue (issues) rows, which
     * the mapper reads.
     */
    public static SelectQuery selectExemplars(SelectQuery sq) {
        // Binding and issue rows are left joined on their exemplar key. A plain exemplar without
        // either row still comes back, with nulls in those five columns.
        sq.select(TC(TABLE, "*"), TC(AppserverExemplarSaver.BINDING_TABLE, VOLUME), TC(AppserverExemplarSaver.BINDING_TABLE, ROK_VOL), TC(AppserverExemplarSaver.BINDING_TABLE, ROZM_CISEL),
                TC(AppserverExemplarSaver.ISSUE_TABLE, NAZEV_CISLA), TC(AppserverExemplarSaver.ISSUE_TABLE, EVID_CISLO)).from(TABLE);
        sq.joins().addLeft(AppserverExemplarSaver.BINDING_TABLE, COLSEQ(AppserverExemplarSaver.BINDING_TABLE, AppserverExemplarSaver.FK_EX, TABLE, ID_EX));
        sq.joins().addLeft(AppserverExemplarSaver.ISSUE_TABLE, COLSEQ(AppserverExemplarSaver.ISSUE_TABLE, AppserverExemplarSaver.FK_EX, TABLE, ID_EX));
        return sq;
    }

    @Override
    public Exemplar mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The department is resolved before the constructor call, because BasicExemplar takes it
        // as a constructor argument rather than through a setter.
        Integer departmentId = DbUtils.getInteger(rs, FK_PUJC);
        BasicExemplar e = new BasicExemplar(
                DbUtils.getIntegerNotNull(rs, ID_EX),
                DbUtils.getInteger(rs, FK_ZAZ),
                DbUtils.uuidOrNull(rs, RECORD_ID),
                departmentId == null ? rootDepartmentProvider.get() : departmentLoader.getById(departmentId),
                trimmed(rs, POZNAMKA),
                trimmed(rs, INTERNI_POZNAMKA),
                DbUtils.getInteger(rs, PORADI));
        // Numeric keys pass through byId, so a null key sets a null field and the loader is never
        // called with null.
        e.setFond(byId(DbUtils.getInteger(rs, FK_DOKFOND), fondLoader::getById));
        e.setLocation(byId(DbUtils.getInteger(rs, FK_LOKACE), locationLoader::getById));
        e.setStatus(byId(DbUtils.getInteger(rs, FK_STATUS), exemplarStatusLoader::getById));
        // String keys are trimmed first, so a code padded with spaces finds its codebook entry,
        // and a blank one counts as no key.
        e.setLoanCategory(byId(trimmed(rs, FK_VYPKAT), loanCategoryLoader::getById));
        e.setThematicGroup(byId(trimmed(rs, FK_TEMSKUP), thematicGroupLoader::getById));
        e.setAcquisitionWay(byId(trimmed(rs, FK_ZPNAB), acquisitionWayLoader::getById));
        e.setAccount(byId(trimmed(rs, FK_UCTU), accountLoader::getById));
        e.setCustomValue(byId(trimmed(rs, POMOCNE), id -> customValueLoader.findById(id).orElse(null)));
        // A null typ_cisla counts as a plain exemplar. Otherwise the id is looked up in the static
        // codebook of the three types, with ids 0, 1 and 2.
        Integer type = DbUtils.getInteger(rs, TYP_CISLA);
        e.setType(type == null ? ExemplarType.EXEMPLAR : ExemplarType.CODEBOOK.getById(type));
        e.setAccessNumber(trimmed(rs, PRIR_CISLO));
        e.setSignature(trimmed(rs, SIGNATURA));
        e.setBarCode(trimmed(rs, BAR_COD));
        BigDecimal price = DbUtils.bigDecimalOrNull(rs, CENA);
        // The currency code also goes through trimmed, so a blank mena becomes null and
        // firstNotNull falls back to Currency.CZK. A row with cena 12.50 and mena "  " thus gets
        // 12.50 in that currency.
        e.setPrice(new Price(price == null ? BigDecimal.ZERO : price, currencyLoader.getById(ObjectUtil.firstNotNull(trimmed(rs, MENA), Currency.CZK))));
        Integer quantity = DbUtils.getInteger(rs, POCET_KS);
        // Quantity is at least 1: null, 0 or -3 become 1, while 4 stays 4.
        e.setQuantity(quantity == null || quantity < 1 ? 1 : quantity);
        e.setVolumeId(DbUtils.getInteger(rs, FK_VOLUME));
        // A non-null discard id marks the exemplar as discarded, which the search loader filters
        // on with fk_ubytek.
        e.setDiscardionId(DbUtils.getLong(rs, FK_UBYTEK));
        e.setCreationDate(DbUtils.instantOrNull(rs, DATUM));
        e.setLastModificationDate(DbUtils.instantOrNull(rs, DATCAS));
        e.setAcquisitionYear(DbUtils.getInteger(rs, ROK_PRIR));
        e.setInvoiceNumber(trimmed(rs, CIS_FAK));
        e.setInvoiceItem(DbUtils.getInteger(rs, FK_POLFAK));
        e.setOwner(trimmed(rs, UZIVATEL));
        e.setSupplier(trimmed(rs, DODAVATEL));
        e.setAttachments(trimmed(rs, PRILOHY));
        // These come from the binding join and the two after them from the issue join, so they are
        // null for exemplars without those rows.
        e.setBundledVolumeNumber(trimmed(rs, VOLUME));
        e.setBundledVolumeYear(trimmed(rs, ROK_VOL));
        e.setBundledVolumeIssueRange(trimmed(rs, ROZM_CISEL));
        e.setIssueName(trimmed(rs, NAZEV_CISLA));
        e.setIssueEvidenceNumber(trimmed(rs, EVID_CISLO));
        return e;
    }

    /**
     * Collapses the Optional to null, so that absent text reaches the setters and byId as null.
     */
    private static @Nullable String trimmed(ResultSet rs, String column) throws SQLException {
        return DbUtils.getOptionalNotBlankTrimmedString(rs, column).orElse(null);
    }

    /**
     * Shared null guard for every codebook column; it keeps null keys away from the loaders.
     */
    private static <ID, E> @Nullable E byId(@Nullable ID id, Function<ID, E> loader) {
        return id == null ? null : loader.apply(id);
    }
}
