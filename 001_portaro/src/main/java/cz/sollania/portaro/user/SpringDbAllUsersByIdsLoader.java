/*
 * Loads users by their numeric ids in one SQL query and returns them in the order the ids were
 * given. getAllByIds builds a select over the uzivatele table, left-joined to eight related
 * tables. It runs the select through the JDBC template with this class as the row mapper, hands
 * the resulting UserEntity list to the injected converter, and sorts the converted users by the
 * caller's id order. mapRow reads the base user columns and delegates each joined table to a
 * private static mapper, which returns null when that table had no matching row. The alias
 * constants are the only link between the select list and the mapping code, so both sides must use
 * the same constant.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.util.ComparatorForExplicitIdSorting;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.DbUtils;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.user.entity.EditorAccountEntity;
import cz.sollania.portaro.user.entity.InstitutionEntity;
import cz.sollania.portaro.user.entity.LibraryEntity;
import cz.sollania.portaro.user.entity.PersonEntity;
import cz.sollania.portaro.user.entity.ReaderAccountEntity;
import cz.sollania.portaro.user.entity.SoftwareEntity;
import cz.sollania.portaro.user.entity.SupplierAccountEntity;
import cz.sollania.portaro.user.entity.UserAuthorityEntity;
import cz.sollania.portaro.user.entity.UserEntity;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.lang.Nullable;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.util.StringUtil.requireNotBlank;

@Slf4j
@RequiredArgsConstructor
public class SpringDbAllUsersByIdsLoader implements AllByIdsLoadable<User, Integer>, RowMapper<UserEntity> {

    /**
     * Table names, used in the FROM and JOIN clauses and also as qualifiers through TC when the
     * select list and join conditions name a column.
     */
    private static final String UZIVATELE = "uzivatele";
    private static final String KATAUT_4 = "kataut_4";
    private static final String OSOBY = "osoby";
    private static final String INSTITUCE = "instituce";
    private static final String SOFTWARE = "software";
    private static final String CTENARI = "ctenari";
    private static final String DEF_UZIV = "def_uziv";
    private static final String KNIHOVNY = "knihovny";
    private static final String DODAVATELE = "dodavatele";

    /**
     * Result-set aliases for the uzivatele columns. Each table gets its own prefix, so columns
     * that share a name across tables (fk_uziv, nazev, ico, dic, je_povol) arrive under distinct
     * labels. The mappers read values only by these aliases, never by the raw column name.
     */
    private static final String UZIVATELE__ID_UZIV = "uz__id_uziv";
    private static final String UZIVATELE__ZOBR_JMENO_JP = "uz__zobr_jmeno_jp";
    private static final String UZIVATELE__USERNAME = "uz__username";
    /**
     * Labels the pwd column, so the alias and the column name differ; search by the constant
     * rather than by the column when tracing it.
     */
    private static final String UZIVATELE__PASSWORD = "uz__password";
    private static final String UZIVATELE__SYNC_ID = "uz__sync_id";
    private static final String UZIVATELE__DATCAS_ZALOZENI = "uz__datcas_zalozeni";
    private static final String UZIVATELE__CREATION_EVENT_ID = "uz__creation_event_id";
    private static final String UZIVATELE__ACTIVATION_EVENT_ID = "uz__activation_event_id";
    private static final String UZIVATELE__ANONYMIZATION_EVENT_ID = "uz__anonymization_event_id";
    private static final String UZIVATELE__DELETION_EVENT_ID = "uz__deletion_event_id";

    /**
     * Aliases for kataut_4, which, unlike the other joined tables, is matched through its
     * fk_uziv_korp column rather than fk_uziv. Its record_id serves as the presence marker in
     * mapUserAuthorityEntity.
     */
    private static final String KATAUT_4__RECORD_ID = "aut__record_id";
    private static final String KATAUT_4__ID_AUT = "aut__id_aut";
    private static final String KATAUT_4__NAZEV = "aut__nazev";

    /**
     * Aliases for osoby; OSOBY__FK_UZIV doubles as the marker that a person row was joined.
     */
    private static final String OSOBY__FK_UZIV = "os__fk_uziv";
    private static final String OSOBY__JMENO = "os__jmeno";
    private static final String OSOBY__PRIJMENI = "os__prijmeni";
    private static final String OSOBY__TITUL = "os__titul";
    private static final String OSOBY__TITUL_ZA = "os__titul_za";
    private static final String OSOBY__OPENID = "os__openid";
    private static final String OSOBY__OSOBA_GUID = "os__osoba_guid";
    private static final String OSOBY__NET_ID = "os__net_id";
    private static final String OSOBY__DAT_NAR = "os__dat_nar";
    private static final String OSOBY__ZAMESTNANI = "os__zamestnani";
    private static final String OSOBY__ADR_ZAM = "os__adr_zam";
    private static final String OSOBY__FUNKCE = "os__funkce";
    private static final String OSOBY__VZDELANI = "os__vzdelani";
    private static final String OSOBY__TRIDA = "os__trida";
    private static final String OSOBY__FORMA_STUDIA = "os__forma_studia";
    private static final String OSOBY__CISOP = "os__cisop";
    private static final String OSOBY__ICO = "os__ico";
    private static final String OSOBY__DIC = "os__dic";
    private static final String OSOBY__VZTAH_UNIV = "os__vztah_univ";
    private static final String OSOBY__MOJEID_POSL_UPDATE_TIME = "os__mojeid_posl_update_time";
    private static final String OSOBY__MOJEID_JE_VALID = "os__mojeid_je_valid";
    private static final String OSOBY__BAKALARI = "os__bakalari";
    private static final String OSOBY__EDOOKIT_ID = "os__edookit_id";
    private static final String OSOBY__EDUPAGE_ID = "os__edupage_id";
    private static final String OSOBY__SOL_ID = "os__sol_id";
    private static final String OSOBY__DRUHE_JMENO = "os__druhe_jmeno";
    private static final String OSOBY__ZDROJ_JMENA = "os__zdroj_jmena";
    private static final String OSOBY__ZDROJ_TITULU = "os__zdroj_titulu";
    private static final String OSOBY__POHLAVI = "os__pohlavi";
    private static final String OSOBY__ZDROJ_POHLAVI = "os__zdroj_pohlavi";
    private static final String OSOBY__DAT_UMRTI = "os__dat_umrti";
    private static final String OSOBY__ZDROJ_DAT_ZIVOTA = "os__zdroj_dat_zivota";

    /**
     * Aliases for the software table; SOFTWARE__FK_UZIV marks whether a row was joined.
     */
    private static final String SOFTWARE__FK_UZIV = "soft__fk_uziv";
    private static final String SOFTWARE__NAZEV = "soft__nazev";
    private static final String SOFTWARE__WEB_CRAWLER = "soft__web_crawler";

    /**
     * Aliases for instituce; INSTITUCE__FK_UZIV marks whether a row was joined.
     */
    private static final String INSTITUCE__FK_UZIV = "inst__fk_uziv";
    private static final String INSTITUCE__NAZEV = "inst__nazev";
    private static final String INSTITUCE__OBCH_REJSTRIK = "inst__obch_rejstrik";
    private static final String INSTITUCE__ICO = "inst__ico";
    private static final String INSTITUCE__DIC = "inst__dic";
    private static final String INSTITUCE__TYP_INSTITUCE = "inst__typ_instituce";
    private static final String INSTITUCE__HOMEPAGE_URL = "inst__homepage_url";

    /**
     * Aliases for ctenari. The join only accepts rows whose je_povol equals true, so a reader row
     * with any other value shows up here as all-null columns.
     */
    private static final String CTENARI__FK_UZIV = "ct__fk_uziv";
    private static final String CTENARI__JE_POVOL = "ct__je_povol";
    private static final String CTENARI__JE_BLOKOVAN = "ct__je_blokovan";
    private static final String CTENARI__FK_CTENKAT = "ct__fk_ctenkat";
    private static final String CTENARI__FK_PUJC = "ct__fk_pujc";
    private static final String CTENARI__DAT_REG = "ct__dat_reg";
    private static final String CTENARI__KON_REG = "ct__kon_reg";
    private static final String CTENARI__DATP_REG = "ct__datp_reg";
    private static final String CTENARI__DAT_OBNOV = "ct__dat_obnov";
    private static final String CTENARI__KOD_STAVU = "ct__kod_stavu";
    private static final String CTENARI__TYP_TISK_REZE = "ct__typ_tisk_reze";
    private static final String CTENARI__TYP_TISK_UPOM = "ct__typ_tisk_upom";
    private static final String CTENARI__BAR_COD = "ct__bar_cod";
    private static final String CTENARI__CIS_LEG = "ct__cis_leg";
    private static final String CTENARI__POZNAMKA = "ct__poznamka";
    private static final String CTENARI__VZKAZ = "ct__vzkaz";
    private static final String CTENARI__RFID_UID = "ct__rfid_uid";

    /**
     * These aliases carry the knihovnici__ prefix but label columns of the def_uziv table, as
     * getQuery shows; mapEditorAccountEntity reads them. Like ctenari, def_uziv rows join only
     * when je_povol is true.
     */
    private static final String KNIHOVNICI__FK_UZIV = "knihovnici__fk_uziv";
    private static final String KNIHOVNICI__UROVEN = "knihovnici__uroven";
    private static final String KNIHOVNICI__FK_GROUP = "knihovnici__fk_group";
    private static final String KNIHOVNICI__JE_POVOL = "knihovnici__je_povol";
    private static final String KNIHOVNICI__JE_SERVIS_WWW = "knihovnici__je_servis_www";
    private static final String KNIHOVNICI__VAL_KOD_WWW = "knihovnici__val_kod_www";

    /**
     * Aliases for knihovny; KNIHOVNY__FK_UZIV marks whether a row was joined.
     */
    private static final String KNIHOVNY__FK_UZIV = "knihovny__fk_uziv";
    private static final String KNIHOVNY__SIGLA = "knihovny__sigla";

    /**
     * The only column read from dodavatele, used both as presence marker and as the supplier's
     * user id.
     */
    private static final String DODAVATELE__FK_UZIV = "dod__fk_uziv";

    /**
     * Executes the generated SQL with named parameters. The parameter map comes from the
     * SelectQuery and holds the two true values bound in the join conditions as well as the ids
     * for the IN clause.
     */
    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Turns the whole list of row entities into domain users in one call. getAllByIds sorts the
     * returned list in place, so the converter must hand back a mutable list.
     */
    @NonNull
    private final Converter<List<? extends UserEntity>, @NonNull List<User>> entitiesToUsersConverter;

    @Override
    public List<User> getAllByIds(List<Integer> ids) {
        // An empty id list returns an immutable empty list at once, before any query is built, so
        // no database round trip happens when nothing is asked for.
        if (ids.isEmpty()) {
            return List.of();
        }

        // Ids with no uzivatele row produce no row, so the result can be shorter than ids; nothing
        // here raises an error for a missing user.
        final SelectQuery sq = getQuery(ids);
        // Each result row is mapped by mapRow below. Because every join is a LEFT join keyed on
        // the user id, a user with no row in a joined table still yields its own row, with that
        // table's columns null. A joined table with several matching rows for one user would yield
        // several rows, and so several entities, for that user.
        final List<UserEntity> userEntities = jdbcTemplate.query(sq.getSql(), sq.getParamMap(), this);

        // Conversion happens once for the whole batch rather than per row, so the converter sees
        // every loaded entity together.
        final List<User> users = entitiesToUsersConverter.convert(userEntities);
        log.debug("Successfully loaded and mapped {} users by {} ids ({})", users.size(), ids.size(), ids);

        // The IN query returns rows in whatever order the database picks, so the users are
        // reordered by the comparator built from ids. For example, ids [7, 3, 5] with rows
        // returned as 3, 5, 7 should come back as users 7, 3, 5.
        users.sort(ComparatorForExplicitIdSorting.forIdentified(ids));
        return users;
    }

    @NonNull
    private SelectQuery getQuery(List<Integer> ids) {
        // A fresh SelectQuery per call. The placeholders registered by nextParamPlaceholder and
        // the IN values collect in this query's parameter map, which getAllByIds passes to the
        // template together with the SQL.
        final SelectQuery sq = queryFactory.newSelectQuery();
        // Every selected column is aliased with a constant, and the mappers read by alias. Adding
        // a column therefore means adding a constant, an AS entry here and a read in the matching
        // mapper.
        sq.select(
                AS(TC(UZIVATELE, "id_uziv"), UZIVATELE__ID_UZIV)
                , AS(TC(UZIVATELE, "zobr_jmeno_jp"), UZIVATELE__ZOBR_JMENO_JP)
                , AS(TC(UZIVATELE, "username"), UZIVATELE__USERNAME)
                , AS(TC(UZIVATELE, "pwd"), UZIVATELE__PASSWORD)
                , AS(TC(UZIVATELE, "sync_id"), UZIVATELE__SYNC_ID)
                , AS(TC(UZIVATELE, "datcas_zalozeni"), UZIVATELE__DATCAS_ZALOZENI)
                , AS(TC(UZIVATELE, "creation_event_id"), UZIVATELE__CREATION_EVENT_ID)
                , AS(TC(UZIVATELE, "activation_event_id"), UZIVATELE__ACTIVATION_EVENT_ID)
                , AS(TC(UZIVATELE, "anonymization_event_id"), UZIVATELE__ANONYMIZATION_EVENT_ID)
                , AS(TC(UZIVATELE, "deletion_event_id"), UZIVATELE__DELETION_EVENT_ID)
                , AS(TC(KATAUT_4, "record_id"), KATAUT_4__RECORD_ID)
                , AS(TC(KATAUT_4, "id_aut"), KATAUT_4__ID_AUT)
                , AS(TC(KATAUT_4, "nazev"), KATAUT_4__NAZEV)
                , AS(TC(OSOBY, "fk_uziv"), OSOBY__FK_UZIV)
                , AS(TC(OSOBY, "jmeno"), OSOBY__JMENO)
                , AS(TC(OSOBY, "prijmeni"), OSOBY__PRIJMENI)
                , AS(TC(OSOBY, "titul"), OSOBY__TITUL)
                , AS(TC(OSOBY, "titul_za"), OSOBY__TITUL_ZA)
                , AS(TC(OSOBY, "openid"), OSOBY__OPENID)
                , AS(TC(OSOBY, "osoba_guid"), OSOBY__OSOBA_GUID)
                , AS(TC(OSOBY, "net_id"), OSOBY__NET_ID)
                , AS(TC(OSOBY, "dat_nar"), OSOBY__DAT_NAR)
                , AS(TC(OSOBY, "zamestnani"), OSOBY__ZAMESTNANI)
                , AS(TC(OSOBY, "adr_zam"), OSOBY__ADR_ZAM)
                , AS(TC(OSOBY, "funkce"), OSOBY__FUNKCE)
                , AS(TC(OSOBY, "vzdelani"), OSOBY__VZDELANI)
                , AS(TC(OSOBY, "trida"), OSOBY__TRIDA)
                , AS(TC(OSOBY, "forma_studia"), OSOBY__FORMA_STUDIA)
                , AS(TC(OSOBY, "cisop"), OSOBY__CISOP)
                , AS(TC(OSOBY, "ico"), OSOBY__ICO)
                , AS(TC(OSOBY, "dic"), OSOBY__DIC)
                , AS(TC(OSOBY, "vztah_univ"), OSOBY__VZTAH_UNIV)
                , AS(TC(OSOBY, "mojeid_posl_update_time"), OSOBY__MOJEID_POSL_UPDATE_TIME)
                , AS(TC(OSOBY, "mojeid_je_valid"), OSOBY__MOJEID_JE_VALID)
                , AS(TC(OSOBY, "bakalari"), OSOBY__BAKALARI)
                , AS(TC(OSOBY, "edookit_id"), OSOBY__EDOOKIT_ID)
                , AS(TC(OSOBY, "edupage_id"), OSOBY__EDUPAGE_ID)
                , AS(TC(OSOBY, "sol_id"), OSOBY__SOL_ID)
                , AS(TC(OSOBY, "druhe_jmeno"), OSOBY__DRUHE_JMENO)
                , AS(TC(OSOBY, "zdroj_jmena"), OSOBY__ZDROJ_JMENA)
                , AS(TC(OSOBY, "zdroj_titulu"), OSOBY__ZDROJ_TITULU)
                , AS(TC(OSOBY, "pohlavi"), OSOBY__POHLAVI)
                , AS(TC(OSOBY, "zdroj_pohlavi"), OSOBY__ZDROJ_POHLAVI)
                , AS(TC(OSOBY, "dat_umrti"), OSOBY__DAT_UMRTI)
                , AS(TC(OSOBY, "zdroj_dat_zivota"), OSOBY__ZDROJ_DAT_ZIVOTA)
                , AS(TC(INSTITUCE, "fk_uziv"), INSTITUCE__FK_UZIV)
                , AS(TC(INSTITUCE, "nazev"), INSTITUCE__NAZEV)
                , AS(TC(INSTITUCE, "obch_rejstrik"), INSTITUCE__OBCH_REJSTRIK)
                , AS(TC(INSTITUCE, "ico"), INSTITUCE__ICO)
                , AS(TC(INSTITUCE, "dic"), INSTITUCE__DIC)
                , AS(TC(INSTITUCE, "typ_instituce"), INSTITUCE__TYP_INSTITUCE)
                , AS(TC(INSTITUCE, "homepage_url"), INSTITUCE__HOMEPAGE_URL)
                , AS(TC(SOFTWARE, "fk_uziv"), SOFTWARE__FK_UZIV)
                , AS(TC(SOFTWARE, "nazev"), SOFTWARE__NAZEV)
                , AS(TC(SOFTWARE, "web_crawler"), SOFTWARE__WEB_CRAWLER)
                , AS(TC(CTENARI, "fk_uziv"), CTENARI__FK_UZIV)
                , AS(TC(CTENARI, "je_povol"), CTENARI__JE_POVOL)
                , AS(TC(CTENARI, "je_blokovan"), CTENARI__JE_BLOKOVAN)
                , AS(TC(CTENARI, "fk_ctenkat"), CTENARI__FK_CTENKAT)
                , AS(TC(CTENARI, "fk_pujc"), CTENARI__FK_PUJC)
                , AS(TC(CTENARI, "dat_reg"), CTENARI__DAT_REG)
                , AS(TC(CTENARI, "kon_reg"), CTENARI__KON_REG)
                , AS(TC(CTENARI, "datp_reg"), CTENARI__DATP_REG)
                , AS(TC(CTENARI, "dat_obnov"), CTENARI__DAT_OBNOV)
                , AS(TC(CTENARI, "kod_stavu"), CTENARI__KOD_STAVU)
                , AS(TC(CTENARI, "typ_tisk_reze"), CTENARI__TYP_TISK_REZE)
                , AS(TC(CTENARI, "typ_tisk_upom"), CTENARI__TYP_TISK_UPOM)
                , AS(TC(CTENARI, "bar_cod"), CTENARI__BAR_COD)
                , AS(TC(CTENARI, "cis_leg"), CTENARI__CIS_LEG)
                , AS(TC(CTENARI, "poznamka"), CTENARI__POZNAMKA)
                , AS(TC(CTENARI, "vzkaz"), CTENARI__VZKAZ)
                , AS(TC(CTENARI, "rfid_uid"), CTENARI__RFID_UID)
                , AS(TC(DEF_UZIV, "fk_uziv"), KNIHOVNICI__FK_UZIV)
                , AS(TC(DEF_UZIV, "uroven"), KNIHOVNICI__UROVEN)
                , AS(TC(DEF_UZIV, "fk_group"), KNIHOVNICI__FK_GROUP)
                , AS(TC(DEF_UZIV, "je_povol"), KNIHOVNICI__JE_POVOL)
                , AS(TC(DEF_UZIV, "je_servis_www"), KNIHOVNICI__JE_SERVIS_WWW)
                , AS(TC(DEF_UZIV, "val_kod_www"), KNIHOVNICI__VAL_KOD_WWW)
                , AS(TC(KNIHOVNY, "fk_uziv"), KNIHOVNY__FK_UZIV)
                , AS(TC(KNIHOVNY, "sigla"), KNIHOVNY__SIGLA)
                , AS(TC(DODAVATELE, "fk_uziv"), DODAVATELE__FK_UZIV)
        );
        // uzivatele is the base table; only users present here can be returned, whatever the
        // joined tables contain.
        sq.from(UZIVATELE);
        // All joins are LEFT joins, so a user missing from any of these tables is still returned,
        // and that table's mapper then sees a null fk column and returns null. The ctenari and
        // def_uziv joins also require je_povol to equal a bound true parameter. That condition
        // sits in the ON clause rather than WHERE, so a user whose row there is not enabled is
        // still returned, only without that account.
        sq.joins()
                .addLeft(KATAUT_4, COLSEQ(TC(KATAUT_4, "fk_uziv_korp"), TC(UZIVATELE, "id_uziv")))
                .addLeft(OSOBY, COLSEQ(TC(OSOBY, "fk_uziv"), TC(UZIVATELE, "id_uziv")))
                .addLeft(INSTITUCE, COLSEQ(TC(INSTITUCE, "fk_uziv"), TC(UZIVATELE, "id_uziv")))
                .addLeft(SOFTWARE, COLSEQ(TC(SOFTWARE, "fk_uziv"), TC(UZIVATELE, "id_uziv")))
                .addLeft(CTENARI, COLSEQ(TC(CTENARI, "fk_uziv"), TC(UZIVATELE, "id_uziv")) + " AND " + COLSEQ(TC(CTENARI, "je_povol"), sq.nextParamPlaceholder(true)))
                .addLeft(DEF_UZIV, COLSEQ(TC(DEF_UZIV, "fk_uziv"), TC(UZIVATELE, "id_uziv")) + " AND " + COLSEQ(TC(DEF_UZIV, "je_povol"), sq.nextParamPlaceholder(true)))
                .addLeft(KNIHOVNY, COLSEQ(TC(KNIHOVNY, "fk_uziv"), TC(UZIVATELE, "id_uziv")))
                .addLeft(DODAVATELE, COLSEQ(TC(DODAVATELE, "fk_uziv"), TC(UZIVATELE, "id_uziv")));
        // Restricts the result to the requested ids with an IN over uzivatele.id_uziv. A
        // duplicated id still selects its row once, because IN only tests membership.
        sq.where().in(TC(UZIVATELE, "id_uziv"), ids);
        return sq;
    }

    @Override
    public UserEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The user id and the creation event id are required and go through the NotNull helpers.
        // The activation, anonymization and deletion event ids may be null. Each sub-entity comes
        // from its own mapper and is null when its table had no joined row, so one user can carry
        // several at once, for example both a person and a reader account.
        return new UserEntity(
                DbUtils.getIntegerNotNull(rs, UZIVATELE__ID_UZIV),
                StringUtil.notBlankTrimmedString(rs.getString(UZIVATELE__ZOBR_JMENO_JP)),
                DbUtils.uuidNotNull(rs, UZIVATELE__CREATION_EVENT_ID),
                DbUtils.uuidOrNull(rs, UZIVATELE__ACTIVATION_EVENT_ID),
                DbUtils.uuidOrNull(rs, UZIVATELE__ANONYMIZATION_EVENT_ID),
                DbUtils.uuidOrNull(rs, UZIVATELE__DELETION_EVENT_ID),
                StringUtil.notBlankTrimmedString(rs.getString(UZIVATELE__USERNAME)),
                StringUtil.notBlankTrimmedString(rs.getString(UZIVATELE__PASSWORD)),
                StringUtil.notBlankTrimmedString(rs.getString(UZIVATELE__SYNC_ID)),
                mapUserAuthorityEntity(rs),
                mapPersonEntity(rs),
                mapInstitutionEntity(rs),
                mapLibraryEntity(rs),
                mapSoftwareEntity(rs),
                mapReaderAccountEntity(rs),
                mapEditorAccountEntity(rs),
                mapSupplierAccountEntity(rs)
        );
    }

    @Nullable
    private static UserAuthorityEntity mapUserAuthorityEntity(ResultSet rs) throws SQLException {
        // Presence is decided by record_id alone. id_aut is read before that check but only
        // enforced afterwards, so a row with record_id set and id_aut null throws
        // NullPointerException from Objects.requireNonNull. In the same case nazev must pass
        // requireNotBlank.
        final UUID authorityId = DbUtils.uuidOrNull(rs, KATAUT_4__RECORD_ID);
        final Integer authorityKindedId = DbUtils.getInteger(rs, KATAUT_4__ID_AUT);
        if (authorityId == null) {
            return null;
        }
        return new UserAuthorityEntity(
                authorityId,
                requireNotBlank(rs.getString(KATAUT_4__NAZEV)),
                Objects.requireNonNull(authorityKindedId)
        );
    }

    @Nullable
    private static PersonEntity mapPersonEntity(ResultSet rs) throws SQLException {
        // The equality join cannot match a null key, so osoby.fk_uziv is non-null exactly when a
        // person row was found, and then it equals the user id.
        final Integer personUserId = DbUtils.getInteger(rs, OSOBY__FK_UZIV);
        if (personUserId == null) {
            return null;
        }
        // Only the user id is required here; every other column may be null. mojeid_je_valid is
        // read with rs.getBoolean, which JDBC turns into false for SQL NULL, while getTimestamp
        // and the integer source columns keep null as null.
        return new PersonEntity(
                personUserId,
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__JMENO)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__PRIJMENI)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__TITUL)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__TITUL_ZA)),
                DbUtils.getLocalDateOrNull(rs, OSOBY__DAT_NAR),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__ZAMESTNANI)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__ADR_ZAM)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__VZDELANI)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__TRIDA)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__CISOP)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__OSOBA_GUID)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__NET_ID)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__OPENID)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__BAKALARI)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__EDOOKIT_ID)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__EDUPAGE_ID)),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__SOL_ID)),
                rs.getBoolean(OSOBY__MOJEID_JE_VALID),
                rs.getTimestamp(OSOBY__MOJEID_POSL_UPDATE_TIME),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__DRUHE_JMENO)),
                DbUtils.getInteger(rs, OSOBY__ZDROJ_JMENA),
                DbUtils.getInteger(rs, OSOBY__ZDROJ_TITULU),
                StringUtil.notBlankTrimmedString(rs.getString(OSOBY__POHLAVI)),
                DbUtils.getInteger(rs, OSOBY__ZDROJ_POHLAVI),
                DbUtils.getLocalDateOrNull(rs, OSOBY__DAT_UMRTI),
                DbUtils.getInteger(rs, OSOBY__ZDROJ_DAT_ZIVOTA)
        );
    }

    @Nullable
    private static InstitutionEntity mapInstitutionEntity(ResultSet rs) throws SQLException {
        // Non-null only when an instituce row matched the user id.
        final Integer institutionUserId = DbUtils.getInteger(rs, INSTITUCE__FK_UZIV);
        if (institutionUserId == null) {
            return null;
        }
        // An institution needs nazev to pass requireNotBlank and typ_instituce to be a non-null
        // integer. ico, dic and homepage_url are optional.
        return new InstitutionEntity(
                institutionUserId,
                requireNotBlank(rs.getString(INSTITUCE__NAZEV)),
                DbUtils.getIntegerNotNull(rs, INSTITUCE__TYP_INSTITUCE),
                StringUtil.notBlankTrimmedString(rs.getString(INSTITUCE__ICO)),
                StringUtil.notBlankTrimmedString(rs.getString(INSTITUCE__DIC)),
                StringUtil.notBlankTrimmedString(rs.getString(INSTITUCE__HOMEPAGE_URL))
        );
    }

    @Nullable
    private static LibraryEntity mapLibraryEntity(ResultSet rs) throws SQLException {
        // Non-null only when a knihovny row matched the user id.
        final Integer libraryUserId = DbUtils.getInteger(rs, KNIHOVNY__FK_UZIV);
        if (libraryUserId == null) {
            return null;
        }
        // sigla is optional, so a library may come back with only its user id.
        return new LibraryEntity(
                libraryUserId,
                StringUtil.notBlankTrimmedString(rs.getString(KNIHOVNY__SIGLA))
        );
    }

    @Nullable
    private static SoftwareEntity mapSoftwareEntity(ResultSet rs) throws SQLException {
        // Non-null only when a software row matched the user id.
        final Integer softwareUserId = DbUtils.getInteger(rs, SOFTWARE__FK_UZIV);
        if (softwareUserId == null) {
            return null;
        }
        // nazev must pass requireNotBlank. web_crawler reads as false when the column is SQL NULL,
        // because rs.getBoolean returns false for NULL.
        return new SoftwareEntity(
                softwareUserId,
                requireNotBlank(rs.getString(SOFTWARE__NAZEV)),
                rs.getBoolean(SOFTWARE__WEB_CRAWLER)
        );
    }

    @Nullable
    private static ReaderAccountEntity mapReaderAccountEntity(ResultSet rs) throws SQLException {
        // Non-null only when an enabled ctenari row matched the user id, because the join filters
        // on je_povol.
        final Integer readerAccountUserId = DbUtils.getInteger(rs, CTENARI__FK_UZIV);
        if (readerAccountUserId == null) {
            return null;
        }
        // fk_ctenkat is read as a String and wrapped in Objects.requireNonNull, so a null there
        // throws NullPointerException through the template and out of getAllByIds. fk_pujc and
        // both typ_tisk columns go through getIntegerNotNull. The eighth argument is the inverse
        // of je_povol, while je_blokovan is passed as read.
        return new ReaderAccountEntity(
                readerAccountUserId,
                StringUtil.notBlankTrimmedString(rs.getString(CTENARI__CIS_LEG)),
                StringUtil.notBlankTrimmedString(rs.getString(CTENARI__BAR_COD)),
                DbUtils.getLocalDateOrNull(rs, CTENARI__DAT_REG),
                DbUtils.getLocalDateOrNull(rs, CTENARI__KON_REG),
                Objects.requireNonNull(rs.getString(CTENARI__FK_CTENKAT)),
                DbUtils.getIntegerNotNull(rs, CTENARI__FK_PUJC),
                !rs.getBoolean(CTENARI__JE_POVOL),
                rs.getBoolean(CTENARI__JE_BLOKOVAN),
                StringUtil.notBlankTrimmedString(rs.getString(CTENARI__POZNAMKA)),
                StringUtil.notBlankTrimmedString(rs.getString(CTENARI__VZKAZ)),
                StringUtil.notBlankTrimmedString(rs.getString(CTENARI__RFID_UID)),
                DbUtils.getIntegerNotNull(rs, CTENARI__TYP_TISK_UPOM),
                DbUtils.getIntegerNotNull(rs, CTENARI__TYP_TISK_REZE)
        );
    }

    @Nullable
    private static EditorAccountEntity mapEditorAccountEntity(ResultSet rs) throws SQLException {
        // Non-null only when an enabled def_uziv row matched the user id.
        final Integer editorAccountUserId = DbUtils.getInteger(rs, KNIHOVNICI__FK_UZIV);
        if (editorAccountUserId == null) {
            return null;
        }
        // fk_group may be null, while uroven goes through getIntegerNotNull. The two flags use
        // rs.getBoolean, so SQL NULL becomes false.
        return new EditorAccountEntity(
                editorAccountUserId,
                rs.getBoolean(KNIHOVNICI__JE_SERVIS_WWW),
                StringUtil.notBlankTrimmedString(rs.getString(KNIHOVNICI__VAL_KOD_WWW)),
                DbUtils.getInteger(rs, KNIHOVNICI__FK_GROUP),
                DbUtils.getIntegerNotNull(rs, KNIHOVNICI__UROVEN),
                rs.getBoolean(KNIHOVNICI__JE_POVOL)
        );
    }

    @Nullable
    private static SupplierAccountEntity mapSupplierAccountEntity(ResultSet rs) throws SQLException {
        // A supplier account carries nothing but its user id, so a joined dodavatele row is all
        // this mapper needs.
        final Integer supplierAccountUserId = DbUtils.getInteger(rs, DODAVATELE__FK_UZIV);
        if (supplierAccountUserId == null) {
            return null;
        }
        return new SupplierAccountEntity(supplierAccountUserId);
    }
}
