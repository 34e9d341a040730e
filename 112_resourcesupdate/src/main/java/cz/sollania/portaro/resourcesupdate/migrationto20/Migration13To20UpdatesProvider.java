/*
 * Assembles the ordered, versioned list of database updates that move a Firebird library database
 * to a new structure, plus a script to run before them. getUpdates replaces the shared updates
 * list and calls fill1 to fill14 in turn. Each fill method hands add a version and a Runnable,
 * most of them built by the UpdateFactory, so the list order is the call order. The steps check
 * preconditions, drop old keys, triggers, procedures and views, and turn buildings into a DEF_PUJC
 * hierarchy. They then copy readers and staff into UZIVATELE and its satellite tables, merge the
 * fond tables into DEF_FOND, drop the old tables and re-create keys, triggers and procedures.
 */
package cz.sollania.portaro.resourcesupdate.migrationto20;
import cz.sollania.portaro.commons.convert.StringToStringListConverter;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.resourcesupdate.DbItemNotExistExceptionCatchingUpdate;
import cz.sollania.portaro.resourcesupdate.ExceptionCatchingUpdate;
import cz.sollania.portaro.resourcesupdate.MultipleUpdate;
import cz.sollania.portaro.resourcesupdate.UpdateFactory;
import cz.sollania.portaro.resourcesupdate.UpdatesProvider;
import cz.sollania.portaro.resourcesupdate.VersionedUpdateProxy;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.Assert;

/**
 * Only getPreUpgradeScript and getUpdates are overridden. Apart from the constructor and
 * withDeleteAllOtherConnectionsBeforeUpdate, every other member is private setup or helper code.
 */
public class Migration13To20UpdatesProvider implements UpdatesProvider {

    /**
     * Shared by the POZ_REZ batch conversion and the helper methods near the end. They log each
     * conversion step at warn level, and the location lookups log a miss at error level.
     */
    private static final Logger logger = LoggerFactory.getLogger(Migration13To20UpdatesProvider.class);

    /**
     * Nearly every Runnable added below is built by this factory or wraps one built by it. The
     * only exceptions are the throwing lambdas of fill4, fill8 and fill12.
     */
    private final UpdateFactory f;
    /**
     * Used only by the private helpers near the end of the file: updateLLKeywordForType and the
     * two location lookups. The update lambdas passed to f.database receive their own template
     * argument, and at 2556 that argument shadows this field by name.
     */
    private final JdbcTemplate jdbcTemplate;
    /**
     * Created afresh by getUpdates and filled through add. It stays null until getUpdates first
     * runs, so calling add before that throws NullPointerException.
     */
    private List<VersionedUpdateProxy> updates;
    /**
     * Decides at version 120 whether the stored KPWIN.VALKOD value is sufficient. Its Boolean
     * result is unboxed, so a null answer ends that step with NullPointerException.
     */
    private final Function<String, Boolean> validationCodeSufficientChecker;
    /**
     * When true, getPreUpgradeScript also disconnects every other database attachment. It can only
     * be switched on, never back off.
     */
    private boolean deleteAllOtherConnections = false;

    /**
     * Only stores the three collaborators; the constructor runs no query.
     */
    public Migration13To20UpdatesProvider(UpdateFactory factory, JdbcTemplate jdbcTemplate, Function<String, Boolean> validationCodeSufficientChecker) {
        this.f = factory;
        this.jdbcTemplate = jdbcTemplate;
        this.validationCodeSufficientChecker = validationCodeSufficientChecker;
    }

    /**
     * Builder-style switch that returns this, so it can be chained right after the constructor. It
     * changes only what later getPreUpgradeScript calls return.
     */
    public Migration13To20UpdatesProvider withDeleteAllOtherConnectionsBeforeUpdate() {
        this.deleteAllOtherConnections = true;
        return this;
    }

    @Override
    public Runnable getPreUpgradeScript() {
        // Built in both branches and always the last action. relog_user is a stored procedure of
        // the target database, called with the argument 1; what it does is defined in the
        // database.
        Runnable relogUserOld = f.sql("execute procedure relog_user(1)");
        if (deleteAllOtherConnections) {
            // Firebird ends an attachment when its row is deleted from MON$ATTACHMENTS, and the
            // filter on current_connection keeps this connection alive. The disconnect is passed
            // to MultipleUpdate.of ahead of the relog call.
            return MultipleUpdate.of(f.sql("delete from mon$attachments where mon$attachment_id != current_connection"), relogUserOld);
        } else {
            return relogUserOld;
        }
    }

    @Override
    public Iterable<VersionedUpdateProxy> getUpdates() {
        // Each call starts a new list and reassigns the field. A second call therefore rebuilds
        // every update from scratch and leaves the list returned earlier untouched; 1 000 is only
        // the initial capacity.
        updates = new ArrayList<>(1_000);
        // The fill methods run in this order, which becomes the order of the returned list. fill5
        // runs before fill6 although fill6 is written first in the file. Along this order, the
        // versions only grow, both inside each fill method and from one method to the next.
        fill1();
        fill2();
        fill3();
        fill4();
        fill5();
        fill6();
        fill7();
        fill8();
        fill9();
        fill10();
        fill11();
        fill12();
        fill13();
        fill14();

        // Returns the field itself, not a copy.
        return updates;
    }

    /**
     * Pairs a version with its update and appends it. Nothing here checks that versions are unique
     * or ascending, so the ordering rests entirely on the fill methods.
     */
    private void add(int version, Runnable update) {
        updates.add(new VersionedUpdateProxy(version, update));
    }

    /**
     * Holds the precondition checks and clears old database objects, in this order: data
     * clean-ups, then drops of indexes, foreign keys, triggers, procedures, views and finally
     * primary keys. The foreign keys go before the primary keys they point to (1901 to 1908),
     * because a referenced key cannot be dropped.
     */
    private void fill1() {
        // preconditions: database structure version, validation code and readers with category
        add(100, f.database(jdbc -> {
            // Reads the single DB_STRUCT row. A VERSION_OPAC below 3675 throws before the
            // migration changes anything.
            Integer globalStructVersion = jdbc.queryForObject("SELECT VERSION_OPAC FROM DB_STRUCT", Integer.class);
            if (globalStructVersion < 3675) {
                throw new UnsupportedOperationException("Database version is not on latest version. Please, update database to latest 1.3 firstly.");
            }
        }));
        // A method reference used as a Runnable. Any value getSerialCode returns is discarded, so
        // only its side effects or exceptions matter here.
        add(110, f::getSerialCode);
        add(120, f.database(jdbc -> {
            // KPWIN.VALKOD is read as a list so that a missing row and duplicate rows can be told
            // apart: zero rows and more than one row fail in different ways below.
            List<String> currentValidationCodes = jdbc.queryForList("SELECT HODNOTA FROM INI_FILE WHERE FK_SEKCE = 'KPWIN' AND FK_KLIC = 'VALKOD'", String.class);
            // Assert.state throws IllegalStateException with this message when two or more rows
            // exist.
            Assert.state(currentValidationCodes.size() <= 1, "More than 1 KPWIN.VALKOD in INI");
            if (currentValidationCodes.isEmpty()) {
                // With no row at all, the exception carries a null code.
                throw new ValidationCodeNotExistsNotSufficientException(null);
            }
            // The list holds exactly one element here, so this returns that value. It can still be
            // null if the stored HODNOTA is null.
            String currentValidationCode = ListUtil.firstOrNull(currentValidationCodes);
            Boolean sufficient = validationCodeSufficientChecker.apply(currentValidationCode);
            // A false answer throws with the checked code; true lets the next update run.
            if (!sufficient) {
                throw new ValidationCodeNotExistsNotSufficientException(currentValidationCode);
            }
        }));
        add(130, f.database(jdbc -> {
            // FIRST 1 returns at most one offending reader, so the message names only one row even
            // when several lack FK_CTENKAT. After that row is repaired, the next run reports the
            // next one.
            List<Map<String, Object>> query = jdbc.query("SELECT FIRST 1 id_cten, tridjmeno FROM ctenari WHERE fk_ctenkat is null", new ColumnMapRowMapper());
            if (!query.isEmpty()) {
                Map<String, Object> row = query.get(0);
                Object idCten = row.get("id_cten");
                Object tridjmeno = row.get("tridjmeno");
                // The message contains a ready DELETE statement for that ID_CTEN; this step itself
                // deletes nothing.
                throw new RuntimeException("CTENARI table contains row with FK_CTENKAT = NULL: ID_CTEN=" + idCten + " (" + tridjmeno + ").\n If you want to delete this row, run following repairing query:\n delete from ctenari where id_cten = " + idCten);
            }
        }));
        // Data clean-ups follow the checks in the list. This one removes DEFAULT-section INI rows
        // whose CITAC is null.
        add(200, f.sql("delete from ini_file where fk_sekce = 'DEFAULT' and citac is null"));
        // Staff without TISK_JMENO get their login name as printed name. 3430 copies TISK_JMENO
        // into UZIVATELE.ZOBR_JMENO, and 3480 copies it into OSOBY.PRIJMENI.
        add(205, f.sql("update def_uziv set tisk_jmeno = jmeno where tisk_jmeno is null"));
        // Empties TASK_QUEUE completely.
        add(210, f.sql("delete from task_queue"));
        // 214 and 215 prepare the representative name columns read at 3810 to 3825. A blank
        // surname becomes NULL, and a non-blank surname without a first name gets '???' as first
        // name.
        add(214, f.sql("update ctenari set zakzast_prijmeni = null where trim(zakzast_prijmeni) = ''"));
        add(215, f.sql("update ctenari set zakzast_jmeno = '???' where (zakzast_jmeno is null or trim(zakzast_jmeno) = '') and zakzast_prijmeni is not null and trim(zakzast_prijmeni) != ''"));
        // Removes OPAC_PIN rows whose USERNAME is also a DEF_UZIV login name. This runs before
        // 3432 and 3433 write staff login names into OPAC_PIN.
        add(220, f.sql("delete from opac_pin where username in (select jmeno from def_uziv)"));
        // These five index drops are used unwrapped, while the drops that follow go through
        // ExceptionCatchingUpdate.
        add(250, f.dropIndex("IDX_CTENARI_BARCOD"));
        add(252, f.dropIndex("IDX_CTENARI_CISLEG"));
        add(254, f.dropIndex("IDX_CTENARI_TRIDJM"));
        add(256, f.dropIndex("IDX_DEF_TABSORT"));
        add(258, f.dropIndex("IDX_LOG_CTEN_ID"));
        add(259, new ExceptionCatchingUpdate(f.dropIndex("OPAC_BOOKCASE_CTEN")));
        add(260, new ExceptionCatchingUpdate(f.dropIndex("OPAC_BOOKCASE_ZAZ")));
        // Foreign keys to the building table go first. The same tables get FK_PUJC columns in
        // fill2, and their constraints to DEF_PUJC are added at 2530, 2580, 2645, 2685, 2770 and
        // in fill7.
        add(300, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_PUJC", "FK_PUJCOVNA_BUDOVY")));
        add(302, new ExceptionCatchingUpdate(f.dropForeignKey("CENTRAL_MAPA_FONDU", "FK_CENTRAL_MAPA_FONDU_BUDOVA")));
        add(304, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_CTENKAT_BUD", "FK_DEF_CTENKAT_BUD_BUDOVA")));
        add(306, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_UZIV", "FK_UZIV_BUDOVA")));
        add(308, new ExceptionCatchingUpdate(f.dropForeignKey("def_uziv", "fk_uziv_cten")));
        add(310, new ExceptionCatchingUpdate(f.dropForeignKey("HL_REVI", "FK_HL_REVI_BUDOVA")));
        add(312, new ExceptionCatchingUpdate(f.dropForeignKey("HL_REVI", "FK_HL_REVI_UZIV_POSL")));
        add(314, new ExceptionCatchingUpdate(f.dropForeignKey("HL_REVI", "FK_HL_REVI_UZIV_ZAL")));
        add(316, new ExceptionCatchingUpdate(f.dropForeignKey("MVS_ZADANKY", "FK_MVS_ZADANKY_KNIH")));
        add(318, new ExceptionCatchingUpdate(f.dropForeignKey("KAT1_5", "FK_KAT1_5_BUDOVA")));
        add(320, new ExceptionCatchingUpdate(f.dropForeignKey("POL_VYMSOUB", "FK_POL_VYMSOUB_BUD")));
        add(322, new ExceptionCatchingUpdate(f.dropForeignKey("POL_VYMFOND", "FK_POL_VYMFOND_BUD")));
        add(324, new ExceptionCatchingUpdate(f.dropForeignKey("POL_VYMSEZN", "FK_POL_VYMSEZN_BUD")));
        add(326, new ExceptionCatchingUpdate(f.dropForeignKey("POPS_RIZENI", "FK_POPS_RIZENI_ZAL")));
        add(328, new ExceptionCatchingUpdate(f.dropForeignKey("POPS_RIZENI", "FK_POPS_RIZENI_VYH")));
        add(330, new ExceptionCatchingUpdate(f.dropForeignKey("POPS_RIZENI", "FK_POPS_RIZENI_ZRUS")));
        // Keys on reader tables. Several of these names return in fill7 on the new user columns,
        // for example FK_LOG_VYPUC_CTEN at 6234, FK_POZ_REZ_CTEN at 6286 and FK_VYPUC_CTEN at
        // 6348, all pointing at CTENARI (FK_UZIV).
        add(332, new ExceptionCatchingUpdate(f.dropForeignKey("CTENARI", "UNQ_CTENARI_RFID")));
        add(334, new ExceptionCatchingUpdate(f.dropForeignKey("CTENARI", "FK_CTEN_ZAKZAST")));
        add(336, new ExceptionCatchingUpdate(f.dropForeignKey("CIRKULACE", "FK_CIRKULACE_CTEN")));
        add(338, new ExceptionCatchingUpdate(f.dropForeignKey("LOG_VYPUC", "FK_LOG_VYPUC_CTEN")));
        add(340, new ExceptionCatchingUpdate(f.dropForeignKey("MVS_ZADANKY", "FK_MVS_ZADANKY_CTEN")));
        add(342, new ExceptionCatchingUpdate(f.dropForeignKey("OPAC_BOOKCASE", "FK_OPAC_BOOKCASE_CTEN")));
        add(344, new ExceptionCatchingUpdate(f.dropForeignKey("MVS", "FK_MVS_CTEN")));
        add(346, new ExceptionCatchingUpdate(f.dropForeignKey("MVS", "FK_MVS_KNIH")));
        add(348, new ExceptionCatchingUpdate(f.dropForeignKey("PLATBY", "FK_PLATBY_CTEN")));
        add(350, new ExceptionCatchingUpdate(f.dropForeignKey("PLATBY", "FK_PLATBY_PRAVA")));
        add(352, new ExceptionCatchingUpdate(f.dropForeignKey("PLATBY_PLACENI", "FK_PLATBY_PLACENI_CTEN")));
        add(354, new ExceptionCatchingUpdate(f.dropForeignKey("PLATBY_PLACENI", "FK_PLATBY_PLACENI_UZIV")));
        add(356, new ExceptionCatchingUpdate(f.dropForeignKey("PLATBY_PLACENI_POLOZKY", "FK_PLATBY_PLACENI_POLOZKY_CTEN")));
        add(358, new ExceptionCatchingUpdate(f.dropForeignKey("POL_CIRKULACE", "FK_POL_CIRKULACE_CTEN")));
        add(360, new ExceptionCatchingUpdate(f.dropForeignKey("POPS_NABIDKY", "FK_POPS_NABIDKY_CTEN")));
        add(362, new ExceptionCatchingUpdate(f.dropForeignKey("POZ_REZ", "FK_POZ_REZ_CTEN")));
        add(364, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_INTERNET", "FK_STAT_INTERNET_CTEN")));
        add(366, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_INTERNET", "FK_STAT_INTERNET_USTART")));
        add(368, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_INTERNET", "FK_STAT_INTERNET_USTOP")));
        add(370, new ExceptionCatchingUpdate(f.dropForeignKey("TURNIKET_PRUCHOD", "FK_TURNIKET_PRUCHOD_1")));
        add(372, new ExceptionCatchingUpdate(f.dropForeignKey("VYPUC", "FK_VYPUC_CTEN")));
        add(374, new ExceptionCatchingUpdate(f.dropForeignKey("VYPUC2", "FK_VYPUC2_CTEN")));
        // Keys from working tables to staff accounts. fill7 re-adds most of these names against
        // DEF_UZIV (FK_UZIV), for example FK_CASLIN_UZIV at 6160 and FK_DB_UPDATE_UZIV at 6166.
        add(376, new ExceptionCatchingUpdate(f.dropForeignKey("CASLIN", "FK_CASLIN_UZIV")));
        add(378, new ExceptionCatchingUpdate(f.dropForeignKey("DB_UPDATE", "FK_DB_UPDATE_UZIV")));
        add(380, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_AUTOMAT", "FK_DEF_AUTOMAT_ZAL")));
        add(382, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_AUTOMAT", "FK_DEF_AUTOMAT_EDIT")));
        add(384, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_TABCOLS", "FK_DEF_TABCOLS_UZIV")));
        add(386, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_TABSORT", "FK_DEF_TABSORT_UZIV")));
        add(388, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_TISKSEST", "FK_DEF_TISKSEST_ZAL")));
        add(390, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_TISKSEST", "FK_DEF_TISKSEST_OPR")));
        add(392, new ExceptionCatchingUpdate(f.dropForeignKey("FULLTEXT_SOUBORY", "FK_FULLTEXT_SOUBORY_ZAL")));
        add(394, new ExceptionCatchingUpdate(f.dropForeignKey("FULLTEXT_SOUBORY", "FK_FULLTEXT_SOUBORY_OPR")));
        add(396, new ExceptionCatchingUpdate(f.dropForeignKey("HL_EXPED", "FK_HL_EXPED_UZIV1")));
        add(398, new ExceptionCatchingUpdate(f.dropForeignKey("HL_EXPED", "FK_HL_EXPED_UZIV2")));
        add(400, new ExceptionCatchingUpdate(f.dropForeignKey("HL_FAK", "FK_HL_FAK_UZIV")));
        add(402, new ExceptionCatchingUpdate(f.dropForeignKey("HL_OBJED", "FK_HL_OBJED_UZIV")));
        add(404, new ExceptionCatchingUpdate(f.dropForeignKey("KAT1_4", "FK_KAT1_4_UZIV")));
        add(406, new ExceptionCatchingUpdate(f.dropForeignKey("KATAUT_4", "FK_KATAUT_4_PRAVA")));
        add(408, new ExceptionCatchingUpdate(f.dropForeignKey("LOG_EXEMP", "FK_LOG_EXEMP_UZIV")));
        add(410, new ExceptionCatchingUpdate(f.dropForeignKey("LOG_KATALOGIZACE_ACCOUNT", "FK_LOG_KATALOGIZACE_ACCOUNT_1")));
        add(412, new ExceptionCatchingUpdate(f.dropForeignKey("LOG_SERVICE_ACCOUNT", "FK_LOG_SERVICE_ACCOUNT_1")));
        add(414, new ExceptionCatchingUpdate(f.dropForeignKey("LOG_VYPPUJC_ACCOUNT", "FK_LOG_VYPPUJC_ACCOUNT_1")));
        add(416, new ExceptionCatchingUpdate(f.dropForeignKey("OTEVRENE_ZAZNAMY", "FK_OTEVRENE_ZAZNAMY_UZIV")));
        add(418, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_AUT", "FK_STAT_AUT_UZIV")));
        add(420, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_EL_SLUZBY", "FK_STAT_EL_SLUZBY_UZIV")));
        add(422, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_KULTVZDEL", "FK_STAT_KULTVZDEL_UZIV")));
        add(424, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_METODIKA", "FK_STAT_METODIKA_UZIV")));
        add(426, new ExceptionCatchingUpdate(f.dropForeignKey("STAT_VYD_SLUZBY", "FK_STAT_VYD_SLUZBY_UZIV")));
        add(428, new ExceptionCatchingUpdate(f.dropForeignKey("UZIV_DEFS", "FK_UZIV_DEFS_UZIV")));
        add(430, new ExceptionCatchingUpdate(f.dropForeignKey("VYKONY_DOK", "FK_VYKONY_DOK_PRAVA")));
        add(432, new ExceptionCatchingUpdate(f.dropForeignKey("VYKONY_AUT", "FK_VYKONY_AUT_PRAVA")));
        add(434, new ExceptionCatchingUpdate(f.dropForeignKey("OPAC_PIN", "FK_OPAC_PIN")));
        add(436, new ExceptionCatchingUpdate(f.dropForeignKey("UZIV_STATS", "FK_UZIV_STATS_ZAL")));
        add(438, new ExceptionCatchingUpdate(f.dropForeignKey("UZIV_STATS", "FK_UZIV_STATS_OPR")));
        add(440, new ExceptionCatchingUpdate(f.dropForeignKey("VAZ_UZIV_BUDOVA", "FK_VAZ_UZIV_BUDOVA_BUD")));
        add(442, new ExceptionCatchingUpdate(f.dropForeignKey("VAZ_UZIV_BUDOVA", "FK_VAZ_UZIV_BUDOVA_UZIV")));
        add(444, new ExceptionCatchingUpdate(f.dropForeignKey("VAZ_CTEN_BUD", "FK_CTEN_BUD_BUDOVA")));
        add(446, new ExceptionCatchingUpdate(f.dropForeignKey("VAZ_CTEN_BUD", "FK_CTEN_BUD_CTEN")));
        // Foreign keys to DEF_LOKACE. fill7 re-adds each of these nine names, between 6174 and
        // 6350, with the same target DEF_LOKACE (ID_LOKACE).
        add(448, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_PRIRCIS_RADY", "FK_DEF_PRIRCIS_RADY_LOK")));
        add(450, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_PUJC_LOK", "FK_PUJC_LOK_LOKACE")));
        add(452, new ExceptionCatchingUpdate(f.dropForeignKey("KAT1_5", "FK_KAT1_5_LOKACE")));
        add(454, new ExceptionCatchingUpdate(f.dropForeignKey("POL_VYMSOUB", "FK_POL_VYMSOUB_LOK")));
        add(456, new ExceptionCatchingUpdate(f.dropForeignKey("ROZDELOVNIK", "FK_ROZDELOVNIK_LOK")));
        add(458, new ExceptionCatchingUpdate(f.dropForeignKey("ROZDEL_FAK", "FK_ROZDEL_FAK_LOK")));
        add(460, new ExceptionCatchingUpdate(f.dropForeignKey("ROZDEL_OBJ", "FK_ROZDEL_OBJ_LOK")));
        add(462, new ExceptionCatchingUpdate(f.dropForeignKey("ROZPOCTY_LOK", "FK_ROZPOCTY_LOK_LOK")));
        add(464, new ExceptionCatchingUpdate(f.dropForeignKey("VYPUC", "FK_VYPUC_LOK")));
        // Keys of the message tables and the reader fulltext table. Three of these tables lose
        // their primary keys at 1901 to 1903, and all four are dropped in fill6, so these
        // constraints are not re-added in this list.
        add(466, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_MESSAGE", "FK_CTEN_MESSAGE_CTEN")));
        add(468, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_MESSAGE", "FK_CTEN_MESSAGE_MESSAGE")));
        add(470, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_MESSAGE", "FK_CTEN_MESSAGE_ODESLAL")));
        add(472, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_MESSAGE", "FK_CTEN_MESSAGE_TYP")));
        add(474, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_MESSAGE", "FK_CTEN_MESSAGE_VYRIDIL")));
        add(476, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_MESSAGE", "FK_CTEN_MESSAGE_ZOBRAZIL")));
        add(478, new ExceptionCatchingUpdate(f.dropForeignKey("MESSAGE_UZIV", "FK_MESSAGE_UZIV_ADRESAT")));
        add(480, new ExceptionCatchingUpdate(f.dropForeignKey("MESSAGE_UZIV", "FK_MESSAGE_UZIV_ODESILATEL")));
        add(482, new ExceptionCatchingUpdate(f.dropForeignKey("ZPRAVY_CTEN", "FK_ZPRAVY_CTEN")));
        add(484, new ExceptionCatchingUpdate(f.dropForeignKey("ZPRAVY_CTEN", "FK_ZPRAVY_NADRAZ")));
        add(486, new ExceptionCatchingUpdate(f.dropForeignKey("ZPRAVY_CTEN", "FK_ZPRAVY_UZIV")));
        add(488, new ExceptionCatchingUpdate(f.dropForeignKey("FULLTEXT_CTENARI", "FK_FULLTEXT_CTENARI_CTEN")));
        add(490, new ExceptionCatchingUpdate(f.dropForeignKey("FULLTEXT_CTENARI", "FK_FULLTEXT_CTENARI_FULL")));
        add(492, new ExceptionCatchingUpdate(f.dropForeignKey("FULLTEXT_CTENARI", "FK_FULLTEXT_CTENARI_TYP")));
        // Keys to the two fond tables. 5560 to 5615 re-create each of these twelve names against
        // DEF_FOND (ID_FOND), which lets DEF_DOKFOND and DEF_AUTFOND lose their primary keys at
        // 1907 and 1908 and be dropped at 5950 and 5955.
        add(494, new ExceptionCatchingUpdate(f.dropForeignKey("KATAUT_2", "FK_KATAUT_2_FOND")));
        add(496, new ExceptionCatchingUpdate(f.dropForeignKey("KATAUT_4", "FK_KATAUT_4_AUTFOND")));
        add(498, new ExceptionCatchingUpdate(f.dropForeignKey("VYKONY_AUT", "FK_VYKONY_AUT_FOND")));
        add(500, new ExceptionCatchingUpdate(f.dropForeignKey("CENTRAL_MAPA_FONDU", "FK_CENTRAL_MAPA_FONDU_FONDY")));
        add(502, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_PRIRCIS_RADY", "FK_DEF_PRIRCIS_RADY_FOND")));
        add(504, new ExceptionCatchingUpdate(f.dropForeignKey("DEF_SIGN_RADY", "FK_SIGNATURY")));
        add(506, new ExceptionCatchingUpdate(f.dropForeignKey("HL_REVI", "FK_HL_REVI_FOND")));
        add(508, new ExceptionCatchingUpdate(f.dropForeignKey("KAT1_2", "FK_KAT1_2_FOND")));
        add(510, new ExceptionCatchingUpdate(f.dropForeignKey("KAT1_4", "FK_KAT1_4_DOKFOND")));
        add(512, new ExceptionCatchingUpdate(f.dropForeignKey("KAT1_5", "FK_KAT1_5_FOND")));
        add(514, new ExceptionCatchingUpdate(f.dropForeignKey("UBYTKY", "FK_UBYTKY_FOND")));
        add(516, new ExceptionCatchingUpdate(f.dropForeignKey("VYKONY_DOK", "FK_VYKONY_DOK_FOND")));
        // Reader-to-reader links of CTEN_VAZBY; that table's primary key goes at 1905.
        add(518, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_VAZBY", "FK_CTEN_VAZBY_CTENARI")));
        add(520, new ExceptionCatchingUpdate(f.dropForeignKey("CTEN_VAZBY", "FK_CTEN_VAZBY_CTENARI_CIL")));
        // Trigger drops. Many of these names come back in fill11 as CREATE OR ALTER TRIGGER bodies
        // written against FK_UZIV_CTEN, FK_UZIV and FK_PUJC, for example TRG_VYPUC2_AU0_LOGVYPUC
        // at 9000 and TRG_CTENARI_BI0 at 9180. The bulk data moves of fill2 and fill3 therefore
        // run without the old bodies.
        add(1000, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_UZIV_BU0_OPRAVA", "DEF_UZIV")));
        add(1002, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_UZIV_BI0_ID_SETUSER", "DEF_UZIV")));
        add(1004, new ExceptionCatchingUpdate(f.dropTrigger("TRG_LOG_VYPUC_BUD0_ZAKAZZMEN", "LOG_VYPUC")));
        add(1006, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_AUTFOND_LOG_ZMENY", "DEF_AUTFOND")));
        add(1008, new ExceptionCatchingUpdate(f.dropTrigger("TRG_CTENARI_BIU3_RFID", "CTENARI")));
        add(1010, new ExceptionCatchingUpdate(f.dropTrigger("TRG_CTENARI_AU2_SMAZPIN", "CTENARI")));
        add(1012, new ExceptionCatchingUpdate(f.dropTrigger("TRG_ZAL_DEF_UZIV_AIUD9", "unknown")));
        add(1014, new ExceptionCatchingUpdate(f.dropTrigger("TRG_PLATBY_AU0_LOG", "PLATBY")));
        add(1016, new ExceptionCatchingUpdate(f.dropTrigger("TRG_PLATBY_BU0_SETUSER", "PLATBY")));
        add(1018, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_SMS_BI0_SETUSER", "SMS")));
        add(1020, new ExceptionCatchingUpdate(f.dropTrigger("TRG_CTENARI_BI0", "CTENARI")));
        add(1022, new ExceptionCatchingUpdate(f.dropTrigger("TRG_FDEFAUT_BIU0_VALIDITA", "FDEFAUT")));
        add(1024, new ExceptionCatchingUpdate(f.dropTrigger("TRG_FDEF_BIU0_VALIDITA", "FDEF")));
        add(1026, new ExceptionCatchingUpdate(f.dropTrigger("TRG_INI_FILE_BIUD0_AUTHORIZE", "INI_FILE")));
        add(1028, new ExceptionCatchingUpdate(f.dropTrigger("TRG_CTEN_ADEL0_LOGCTEN", "CTENARI")));
        add(1030, new ExceptionCatchingUpdate(f.dropTrigger("TRG_CTEN_AINS0_LOGCTEN", "CTENARI")));
        add(1032, new ExceptionCatchingUpdate(f.dropTrigger("TRG_CTEN_AUPD0_LOGCTEN", "CTENARI")));
        add(1034, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AU0_LOGVYPUC", "VYPUC2")));
        add(1036, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_AKCE_AI0_ZAKAZAKCINOSUP", "DEF_AKCE")));
        add(1038, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AI0_LOGVYPUC", "VYPUC2")));
        add(1040, new ExceptionCatchingUpdate(f.dropTrigger("TRG_ZAL_DEF_LOK_TEMA_AIUD9", "DEF_LOK_TEMA")));
        add(1042, new ExceptionCatchingUpdate(f.dropTrigger("TRG_ZAL_DEF_LOKACE_AIUD9", "DEF_LOKACE")));
        add(1044, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_LOKACE_BI0", "DEF_LOKACE")));
        add(1046, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_LOKACE_AU3_LOKALIZACE", "DEF_LOKACE")));
        add(1048, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_LOKACE_AI3_LOKALIZACE", "DEF_LOKACE")));
        add(1050, new ExceptionCatchingUpdate(f.dropTrigger("TRG_DEF_LOKACE_AD3_LOKALIZACE", "DEF_LOKACE")));
        add(1052, new ExceptionCatchingUpdate(f.dropTrigger("TRG_ZAL_DEF_PRIRCIS_RADY_AIUD9", "DEF_PRIRCIS_RADY")));
        add(1054, new ExceptionCatchingUpdate(f.dropTrigger("TRG_KAT1_5_BI0_SETUSERINIT", "KAT1_5")));
        add(1056, new ExceptionCatchingUpdate(f.dropTrigger("TRG_ZAL_DEF_PUJC_LOK_AIUD9", "DEF_PUJC_LOK")));
        add(1058, new ExceptionCatchingUpdate(f.dropTrigger("TRG_KAT1_5_AD3_LOGEX", "KAT1_5")));
        add(1060, new ExceptionCatchingUpdate(f.dropTrigger("TRG_KAT1_5_AI3_LOGEX", "KAT1_5")));
        add(1062, new ExceptionCatchingUpdate(f.dropTrigger("TRG_KAT1_5_AI6_REVIZE", "KAT1_5")));
        add(1064, new ExceptionCatchingUpdate(f.dropTrigger("TRG_KAT1_5_AU3_LOGEX", "KAT1_5")));
        add(1066, new ExceptionCatchingUpdate(f.dropTrigger("TRG_POL_FAK_AI1_ROZDELOVNIK", "POL_FAK")));
        add(1068, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AI1_UPDVYPUC", "VYPUC2")));
        add(1070, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AU1_UPDVYPUC", "VYPUC2")));
        add(1072, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AI2_DEBBUG", "VYPUC2")));
        add(1074, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AU2_DEBBUG", "VYPUC2")));
        add(1076, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AD0_LOGVYPUC", "VYPUC2")));
        add(1078, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_BD0_ZAKAZVYMAZNEVRAC", "VYPUC2")));
        add(1080, new ExceptionCatchingUpdate(f.dropTrigger("TRG_LOG_EMAIL_BI0", "LOG_EMAIL")));
        add(1082, new ExceptionCatchingUpdate(f.dropTrigger("TRG_ZPRAVY_CTEN_BI0_ID", "unknown")));
        add(1084, new ExceptionCatchingUpdate(f.dropTrigger("TRG_PLATBY_AI0_LOG", "PLATBY")));
        add(1086, new ExceptionCatchingUpdate(f.dropTrigger("TRG_VYPUC2_AI9_CIRKULACE", "VYPUC2")));
        add(1088, new ExceptionCatchingUpdate(f.dropTrigger("TRG_STAT_KULTVZDEL_AD0_DENIK", "STAT_KULTVZDEL")));
        add(1090, new ExceptionCatchingUpdate(f.dropTrigger("TRG_STAT_KULTVZDEL_AI0_DENIK", "STAT_KULTVZDEL")));
        add(1092, new ExceptionCatchingUpdate(f.dropTrigger("TRG_STAT_KULTVZDEL_AU0_DENIK", "STAT_KULTVZDEL")));
        add(1094, new ExceptionCatchingUpdate(f.dropTrigger("TRG_MVS_BU0_KONTROLA", "MVS")));
        add(1096, new ExceptionCatchingUpdate(f.dropTrigger("TRG_MVS_BI0_INIT", "MVS")));
        add(1098, new ExceptionCatchingUpdate(f.dropTrigger("TRG_STAT_VERDENIK_BD0", "STAT_VERDENIK")));
        add(1100, new ExceptionCatchingUpdate(f.dropTrigger("TRG_OPAC_PIN_AD0_LOG", "unknown")));
        // Procedure drops. LOG_IN_USER, SPROC_PRIRC_TRID, SPROC_REVIZE_SIGN_OK,
        // SPROC_ZAPIS_DO_REVIZE_DATA, SPROC_NAJDI_IDEX, SPROC_ZAPIS_DO_REVIZE and
        // SPROC_SEZNAM_BUDOV_REZE are re-created in fill2, and SPROC_OBNOV_KULTVZDEL in fill11.
        add(1300, new ExceptionCatchingUpdate(f.dropProcedure("LOG_IN_USER")));
        add(1302, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZJISTI_DOSTUPNOST")));
        add(1304, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYPUJCI_EXEMP")));
        add(1306, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYPUJCI_LZE_CTENKAT")));
        add(1308, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYPUJCI_LZE_STATEX")));
        add(1310, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYPUJCI_OVER_LZE_PUJCIT")));
        add(1312, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYPUJCI_ZKONTROLUJ_HLASKY")));
        add(1314, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_LOG_KONF_CHANGE")));
        add(1316, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_006")));
        add(1318, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_HLED_DVK_VYD_SLUZBY")));
        add(1320, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_HLED_DVK_ELSLUZBY")));
        add(1322, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_HLED_DVK_KULTVZDEL")));
        add(1324, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_HLED_DVK_METODIKA")));
        add(1326, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_NACTI_ROZDELOVNIK")));
        add(1328, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_MUZE_EDITOVAT_ZAZNAM")));
        add(1330, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SHOW_AKCE_PRAVA")));
        add(1332, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_TISK_KARTY_CTEN")));
        add(1334, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_OVER_UZIV")));
        add(1336, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ENABLE_INI_CHANGE")));
        add(1338, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_NAJDI_CTEN_REZE")));
        add(1340, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SPOCTI_POKUTU")));
        add(1342, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_POCET_VYPUC_KAT_CTEN")));
        add(1344, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_OVER_VALID_LOKBUD")));
        add(1346, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_REVIDUJ_EXEMP")));
        add(1348, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_NAJDI_IDEX")));
        add(1350, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_DATUMY")));
        add(1352, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_DATUMY_EXCELK")));
        add(1354, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_DATUMY_EXPRIR")));
        add(1356, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_DATUMY_EXTEMSK")));
        add(1358, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_DATUMY_EXZPNAB")));
        add(1360, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_ROKY")));
        add(1362, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_ROKY_EXCELK")));
        add(1364, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_ROKY_EXKATVYP")));
        add(1366, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_ROKY_EXPRIR")));
        add(1368, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_ROKY_EXTEMSK")));
        add(1370, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_ROKY_EXZPNAB")));
        add(1372, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZAPIS_DO_REVIZE")));
        add(1374, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZAPIS_DO_REVIZE_DATA")));
        add(1376, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_FOND_DATUMY_EXKATVYP")));
        add(1378, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_REVIDUJ_EXEMP_ZAPIS")));
        add(1380, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_PLATBY_UPOM")));
        add(1382, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_KONTO_CTEN_DLE_TYPU")));
        add(1384, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_KONTO_CTEN")));
        add(1386, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_POCET_VYPUC")));
        add(1388, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_AUTO_ZRUS_PROSLE_REZE")));
        add(1390, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_DOPLN_PORADI_REVIZE")));
        add(1392, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_DROP_AUTOTRIGGERS")));
        add(1394, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_FLATTEN_STRING")));
        add(1396, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_GENERATE_KONFIG_TRIGGERS")));
        add(1398, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_HLEDEJ_AUTORITY")));
        add(1400, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_JE_IDEX_VYPUJCEN")));
        add(1402, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_NAPLN_DEF_VAL_LOKALIZACE")));
        add(1404, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_NASTAV_PORADI_REVIZE")));
        add(1406, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_OBNOV_KULTVZDEL")));
        add(1408, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_OPRAV_EREADING")));
        add(1410, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_OPRAV_EREADING_PRESUN")));
        add(1412, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_PO_SMAZ_DATA")));
        add(1414, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_PRED_SMAZ_DATA")));
        add(1416, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_REVIZE_SIGN_OK")));
        add(1418, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_PRIRC_TRID")));
        add(1420, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SET_DESCRIPTION_FOR_VIEW")));
        add(1422, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SEZNAM_BUDOV_REZE")));
        add(1424, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SHOW_DEF_TABDEFS")));
        add(1426, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SMAZ_DUPLICITNI_SOUBORY")));
        add(1428, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_SMAZ_LOGOVANI_KONFIGURACE")));
        add(1430, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_VYKONU")));
        add(1432, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_STAT_VYPUC_DATUM")));
        // A view drop placed among the procedure drops.
        add(1434, new ExceptionCatchingUpdate(f.dropView("VIEW_PIC")));
        add(1436, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VAL_TABULKY")));
        add(1438, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYPUJCI_LZE_VYPKAT")));
        add(1440, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYTVOR_FK_ORACLE")));
        add(1442, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_VYTVOR_TRIGGERY_LOKALIZAC")));
        add(1444, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZALOZ_LOGOVANI_KONFIGURAC")));
        add(1446, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZALOZ_LOGOVANI_KONF_TAB")));
        add(1448, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZALOZ_LOGOVANI_KONF_TRG")));
        add(1450, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZKONTROLUJ_GENERATORY")));
        add(1452, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZKONTROLUJ_GENERATOR")));
        add(1454, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZOBRAZ_ZMENY_KONFIG_DNY")));
        add(1456, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_ZOBRAZ_ZMENY_TAB_DNY")));
        add(1458, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_NEJ_CTENARI")));
        add(1459, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_OPRAV_OBNOVENE_CTENARE")));
        // View drops. In Firebird, a table that a view, procedure or trigger still uses cannot be
        // dropped, so clearing these objects early keeps them from blocking later drops such as
        // those of fill6. Neither view created at 5620 or 5660 is among them.
        add(1500, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VYPUJCEK")));
        add(1502, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_PRIRUSTKY")));
        add(1504, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_PRIRUSTKY_AKV")));
        add(1506, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_REZERVACE")));
        add(1508, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_UBYTKY")));
        add(1510, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VF_SEZNAM")));
        add(1512, new ExceptionCatchingUpdate(f.dropView("VIEW_SOUBVYMSEZN")));
        add(1514, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_VYMSEZN")));
        add(1516, new ExceptionCatchingUpdate(f.dropView("VIEW_CTENARI")));
        add(1518, new ExceptionCatchingUpdate(f.dropView("VIEW_BUD_LOK")));
        add(1520, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_BUDOVA")));
        add(1522, new ExceptionCatchingUpdate(f.dropView("VIEW_CTEN_CISLEG")));
        add(1524, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_CISLEG")));
        add(1526, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_LOKACE")));
        add(1528, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_PUJC")));
        add(1530, new ExceptionCatchingUpdate(f.dropView("VIEW_PUJC")));
        add(1532, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_MVS")));
        add(1534, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_PLATBY")));
        add(1536, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_PRIP_CIRKULACE")));
        add(1538, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_UPOMINKY")));
        add(1540, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_UPOMINKY_NETISK")));
        add(1542, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VRACENYCH")));
        add(1544, new ExceptionCatchingUpdate(f.dropView("VIEW_INTERNET")));
        add(1546, new ExceptionCatchingUpdate(f.dropView("VIEW_OBSAZENI_PC")));
        add(1548, new ExceptionCatchingUpdate(f.dropView("VIEW_UPCE_TURNIKETY")));
        add(1550, new ExceptionCatchingUpdate(f.dropView("VIEW_CTEN_ID_UPOM")));
        add(1552, new ExceptionCatchingUpdate(f.dropView("VIEW_DOSTUPNOST_EX")));
        add(1554, new ExceptionCatchingUpdate(f.dropView("VIEW_DOSTUPNOST_ISS")));
        add(1556, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVYP_AKTIVNI")));
        add(1558, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVYP_AKTIVNI_PERIO")));
        add(1560, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVYP_VRACENE")));
        add(1562, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVYP_VRACENE_PERIO")));
        add(1564, new ExceptionCatchingUpdate(f.dropView("VIEW_KNIHOVNA_REJSTRIK")));
        add(1566, new ExceptionCatchingUpdate(f.dropView("VIEW_KNIHOVNA")));
        add(1568, new ExceptionCatchingUpdate(f.dropView("VIEW_LOG_VYPUC")));
        add(1570, new ExceptionCatchingUpdate(f.dropView("VIEW_MVS_CTEN")));
        add(1572, new ExceptionCatchingUpdate(f.dropView("VIEW_MVS_KNIH")));
        add(1574, new ExceptionCatchingUpdate(f.dropView("VIEW_MVS")));
        add(1576, new ExceptionCatchingUpdate(f.dropView("VIEW_MVS_ZADANKY")));
        add(1578, new ExceptionCatchingUpdate(f.dropView("VIEW_POZ_REZ")));
        add(1580, new ExceptionCatchingUpdate(f.dropView("VIEW_REZERVACE")));
        add(1582, new ExceptionCatchingUpdate(f.dropView("VIEW_SMS")));
        add(1584, new ExceptionCatchingUpdate(f.dropView("VIEW_SMS_SEZNAM")));
        add(1586, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVYP_ZPRACOVANI")));
        add(1588, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_FAK")));
        add(1590, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_REVI")));
        add(1592, new ExceptionCatchingUpdate(f.dropView("VIEW_LOG_ALL_USERS")));
        add(1594, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_AUTOMAT")));
        add(1596, new ExceptionCatchingUpdate(f.dropView("VIEW_STAT_VYD_SLUZBY")));
        add(1598, new ExceptionCatchingUpdate(f.dropView("VIEW_UZIVSKUP")));
        add(1600, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_EXPED")));
        add(1602, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_EXPED_HLEDANI")));
        add(1604, new ExceptionCatchingUpdate(f.dropView("VIEW_SEZNPLATEB_DLUHY")));
        add(1606, new ExceptionCatchingUpdate(f.dropView("VIEW_SEZNPLATEB_PLATBY")));
        add(1608, new ExceptionCatchingUpdate(f.dropView("VIEW_DB_UPDATE")));
        add(1610, new ExceptionCatchingUpdate(f.dropView("VIEW_SPECIAL_CHARS")));
        add(1612, new ExceptionCatchingUpdate(f.dropView("VIEW_LOG_IN_USERS")));
        add(1614, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_TISKSEST")));
        add(1616, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_OBJED")));
        add(1618, new ExceptionCatchingUpdate(f.dropView("VIEW_STAT_EL_SLUZBY")));
        add(1620, new ExceptionCatchingUpdate(f.dropView("VIEW_STAT_KULTVZDEL")));
        add(1622, new ExceptionCatchingUpdate(f.dropView("VIEW_STAT_METODIKA")));
        add(1624, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_REVI_HISTORIE")));
        add(1626, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_REVIZE")));
        add(1628, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_VYMSOUB")));
        add(1630, new ExceptionCatchingUpdate(f.dropView("VIEW_DLUHY")));
        add(1632, new ExceptionCatchingUpdate(f.dropView("VIEW_HL_CASLIN")));
        add(1634, new ExceptionCatchingUpdate(f.dropView("VIEW_PLATBY")));
        add(1636, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_REVIZE_HLAVICKA")));
        add(1638, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_MVS_CTENARI")));
        add(1640, new ExceptionCatchingUpdate(f.dropView("VIEW_UPOMINKY")));
        add(1642, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_CTENKAT")));
        add(1644, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_CTENVYP")));
        add(1646, new ExceptionCatchingUpdate(f.dropView("VIEW_EXEMP_ISSUE")));
        add(1648, new ExceptionCatchingUpdate(f.dropView("VIEW_EXEMP_SVAZKY")));
        add(1650, new ExceptionCatchingUpdate(f.dropView("VIEW_EXPORT_EXEMP")));
        add(1652, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVF_EXEMP")));
        add(1654, new ExceptionCatchingUpdate(f.dropView("VIEW_HLED_EXEMP")));
        add(1656, new ExceptionCatchingUpdate(f.dropView("VIEW_ISSUES")));
        add(1658, new ExceptionCatchingUpdate(f.dropView("VIEW_ISSUE_SMALL")));
        add(1660, new ExceptionCatchingUpdate(f.dropView("VIEW_LOG_EXEMP")));
        add(1662, new ExceptionCatchingUpdate(f.dropView("VIEW_OPAC_NEWS")));
        add(1664, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_EXPED")));
        add(1666, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_VYMSOUB_PRIDEJ")));
        add(1668, new ExceptionCatchingUpdate(f.dropView("VIEW_PRIRUSTKY")));
        add(1670, new ExceptionCatchingUpdate(f.dropView("VIEW_HLSOUB_POLOZKY")));
        add(1672, new ExceptionCatchingUpdate(f.dropView("VIEW_SEL_REVIZE")));
        add(1674, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVF_AKTIVNI")));
        add(1676, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVF_VRACENE")));
        add(1678, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VF_CIRKULACE")));
        add(1680, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VF_PRIRUSTKY")));
        add(1682, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VF_SOUB")));
        add(1684, new ExceptionCatchingUpdate(f.dropView("VIEW_VYMSOUB_CIRK")));
        add(1686, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_ZAZNAMY")));
        add(1688, new ExceptionCatchingUpdate(f.dropView("view_def_prircis_rady")));
        add(1690, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIEVYP_EXEMP")));
        add(1692, new ExceptionCatchingUpdate(f.dropView("VIEW_LOK_TEMA")));
        add(1694, new ExceptionCatchingUpdate(f.dropView("VIEW_EXEMP_UBYTKY")));
        add(1696, new ExceptionCatchingUpdate(f.dropView("VIEW_HISTORIE_REVI")));
        add(1698, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_REVI")));
        add(1700, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_VYMSOUB_SEZN")));
        add(1702, new ExceptionCatchingUpdate(f.dropView("VIEW_PUJC_LOK")));
        add(1704, new ExceptionCatchingUpdate(f.dropView("VIEW_STAT_UBYTKY")));
        add(1706, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_EXPEDICE")));
        add(1708, new ExceptionCatchingUpdate(f.dropView("VIEW_VALID_BUDOVY")));
        add(1710, new ExceptionCatchingUpdate(f.dropView("VIEW_ISSUE_LOKACE")));
        add(1712, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_DODAVANYCH_TIT")));
        add(1714, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_ROZPOCTU")));
        add(1716, new ExceptionCatchingUpdate(f.dropView("VIEW_VOLUME")));
        add(1718, new ExceptionCatchingUpdate(f.dropView("VIEW_ROZDELOVNIK")));
        add(1720, new ExceptionCatchingUpdate(f.dropView("VIEW_VYPUC")));
        add(1722, new ExceptionCatchingUpdate(f.dropView("VIEW_PLATBY_PLACENI_GPE")));
        add(1724, new ExceptionCatchingUpdate(f.dropView("VIEW_UZIVATELSKA_NASTAVENI")));
        add(1726, new ExceptionCatchingUpdate(f.dropView("VIEW_VRAC")));
        add(1728, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_REZERVACE_UTIL")));
        add(1730, new ExceptionCatchingUpdate(f.dropView("VIEW_VYKONY_AUT")));
        add(1732, new ExceptionCatchingUpdate(f.dropView("VIEW_VSECHNY_FONDY_VSE")));
        add(1734, new ExceptionCatchingUpdate(f.dropView("VIEW_PLATBY_SUM")));
        add(1736, new ExceptionCatchingUpdate(f.dropView("VIEW_CTEN_PLATBY_SUM")));
        add(1738, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_AUTORITY")));
        add(1740, new ExceptionCatchingUpdate(f.dropView("VIEW_AUT_ZAZ")));
        add(1742, new ExceptionCatchingUpdate(f.dropView("VIEW_CLANKY_CASOPISU")));
        add(1744, new ExceptionCatchingUpdate(f.dropView("VIEW_FDEF_PODPOLE")));
        add(1746, new ExceptionCatchingUpdate(f.dropView("VIEW_HLEDANI_AUT")));
        add(1748, new ExceptionCatchingUpdate(f.dropView("VIEW_PODPOLE_FDEFAUT")));
        add(1750, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_CASLIN")));
        add(1752, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_CASLIN_CHYBA")));
        add(1754, new ExceptionCatchingUpdate(f.dropView("VIEW_CASLIN")));
        add(1756, new ExceptionCatchingUpdate(f.dropView("VIEW_DEF_SIGN_RADY")));
        add(1758, new ExceptionCatchingUpdate(f.dropView("VIEW_DEZI_4")));
        add(1760, new ExceptionCatchingUpdate(f.dropView("VIEW_HLEDANI_DEZI")));
        add(1762, new ExceptionCatchingUpdate(f.dropView("VIEW_NEOBJEDNANE")));
        add(1764, new ExceptionCatchingUpdate(f.dropView("VIEW_PODPOLE_FDEF")));
        add(1766, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_FAK")));
        add(1768, new ExceptionCatchingUpdate(f.dropView("VIEW_POL_OBJ")));
        add(1770, new ExceptionCatchingUpdate(f.dropView("VIEW_PROBIHAJICI_CIRKULACE")));
        add(1771, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VYBER_RIZENI_SEZN")));
        add(1772, new ExceptionCatchingUpdate(f.dropView("VIEW_TISK_VYBER_RIZENI_VYSL")));
        add(1773, new ExceptionCatchingUpdate(f.dropView("VIEW_POPS_NABIDKY")));
        // Primary keys come last, after every foreign key dropped above. PK_UZIV and PK_CTENARI
        // return at 6135 and 6140 on the FK_UZIV column. Of the other six tables, five are dropped
        // in fill6, and CTEN_VAZBY gets no key back in this list.
        add(1901, new ExceptionCatchingUpdate(f.dropPrimaryKey("CTEN_MESSAGE", "PK_CTEN_MESSAGE")));
        add(1902, new ExceptionCatchingUpdate(f.dropPrimaryKey("MESSAGE_UZIV", "PK_MESSAGE_UZIV")));
        add(1903, new ExceptionCatchingUpdate(f.dropPrimaryKey("ZPRAVY_CTEN", "PK_ZPRAVY_CTEN")));
        add(1904, new ExceptionCatchingUpdate(f.dropPrimaryKey("DEF_UZIV", "PK_UZIV")));
        add(1905, new ExceptionCatchingUpdate(f.dropPrimaryKey("CTEN_VAZBY", "PK_CTEN_VAZBY")));
        add(1906, new ExceptionCatchingUpdate(f.dropPrimaryKey("CTENARI", "PK_CTENARI")));
        add(1907, new ExceptionCatchingUpdate(f.dropPrimaryKey("DEF_AUTFOND", "PK_AUTFOND")));
        add(1908, new ExceptionCatchingUpdate(f.dropPrimaryKey("DEF_DOKFOND", "PK_DOKFOND")));
        // Version 2000, the last step of fill1.
        add(2000, new ExceptionCatchingUpdate(f.dropProcedure("SPROC_GET_INI")));
    }

    /**
     * Turns buildings into rental points. DEF_PUJC gets a hierarchy under root row 0, with one row
     * per building that carries the old building id in ID_BUDOVA_PUV. Every table that stored
     * FK_BUDOVA then gets an FK_PUJC looked up through that column, and the procedures and
     * triggers that used buildings are re-created for FK_PUJC.
     */
    private void fill2() {
        // Created first because later DDL uses this domain, such as ROW_ID of LOG_IN_USER at 2635
        // and the FK_UZIV columns of fill3.
        add(2500, f.sql("CREATE DOMAIN GENERATORY_NOTNULL AS BIGINT NOT NULL"));
        // New DEF_PUJC columns. FK_NADR points to the parent rental row through the self-reference
        // of 2530. ID_BUDOVA_PUV keeps the building id that a row stands for, and JE_EXEMP is set
        // at 2565.
        add(2505, f.sql("ALTER TABLE DEF_PUJC ADD JE_UK BOOLEAN DEFAULT 0"));
        add(2510, f.sql("ALTER TABLE DEF_PUJC ADD SIGLA STRING_07"));
        add(2515, f.sql("ALTER TABLE DEF_PUJC ADD JE_ONLINE BOOLEAN DEFAULT 1"));
        add(2520, f.sql("ALTER TABLE DEF_PUJC ADD ID_BUDOVA_PUV SMALL_NULL"));
        add(2525, f.sql("ALTER TABLE DEF_PUJC ADD FK_NADR SMALL_NULL"));
        add(2530, f.sql("ALTER TABLE DEF_PUJC ADD CONSTRAINT FK_PUJC_NADR FOREIGN KEY (FK_NADR) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2535, f.sql("ALTER TABLE DEF_PUJC ADD JE_EXEMP boolean DEFAULT 0"));
        // Root row with ID_PUJC 0; the rows created or renamed at 2545 to 2555 get FK_NADR 0, so
        // they hang under it. Its ID_BUDOVA_PUV stays NULL, so no lookup by building id matches
        // it.
        add(2540, f.sql("INSERT INTO DEF_PUJC (ID_PUJC, NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA_PUV, FK_NADR, JE_EXEMP)\n" +
                "VALUES (0, 'Knihovna', 0, 0, NULL, 1, NULL, NULL, 1)"));
        // A building with exactly one rental point reuses that row: the row takes the building
        // name, moves under the root and records the building id. Example: building 5 with only
        // rental 12 leaves row 12 with the name of building 5, ID_BUDOVA_PUV 5 and FK_NADR 0.
        add(2545, f.sql("UPDATE DEF_PUJC p\n" +
                "set\n" +
                "    NAZEV = (select nazev from def_budova where p.fk_budova = id_budova),\n" +
                "    FK_NADR = 0,\n" +
                "    ID_BUDOVA_PUV = p.fk_budova\n" +
                "WHERE FK_BUDOVA IN (SELECT FK_BUDOVA from DEF_PUJC where fk_budova > 0 GROUP by FK_BUDOVA HAVING count(FK_BUDOVA) = 1)"));
        // A building with two or more rental points gets a new parent row. Its id is
        // DEF_BUDOVA.NEW_ID_PUJC when that is set, and MAX(ID_PUJC)+1 otherwise. Example: building
        // 3 with rentals 10 and 11 gets a new row with ID_BUDOVA_PUV 3 and FK_NADR 0, and 2560
        // then hangs 10 and 11 under it.
        add(2550, f.sql("INSERT INTO DEF_PUJC (ID_PUJC, NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA_PUV, FK_NADR)\n" +
                "SELECT coalesce(DEF_BUDOVA.NEW_ID_PUJC, (SELECT MAX(ID_PUJC)+1 FROM DEF_PUJC)), NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA, 0 \n" +
                "FROM DEF_BUDOVA\n" +
                "WHERE ID_BUDOVA IN (SELECT FK_BUDOVA from DEF_PUJC GROUP by FK_BUDOVA HAVING count(FK_BUDOVA) > 1)"));
        // Buildings without any rental point also get a row, by the same id rule. Together with
        // 2545 and 2550, every building with a positive id ends up with exactly one DEF_PUJC row
        // carrying that id.
        add(2555, f.sql("INSERT INTO DEF_PUJC (ID_PUJC, NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA_PUV, FK_NADR)\n" +
                "SELECT coalesce(DEF_BUDOVA.NEW_ID_PUJC, (SELECT MAX(ID_PUJC)+1 FROM DEF_PUJC)), NAZEV, PORADI, JE_UK, SIGLA, JE_ONLINE, ID_BUDOVA, 0 \n" +
                "FROM DEF_BUDOVA\n" +
                "WHERE ID_BUDOVA IN (select id_budova from def_budova where not exists (select id_pujc from def_pujc where id_budova = fk_budova))"));
        // The rows still without a parent, apart from the root, are the rentals of buildings that
        // have several. Each takes as parent the row whose ID_BUDOVA_PUV equals its own FK_BUDOVA.
        add(2560, f.sql("UPDATE DEF_PUJC podr set FK_NADR = (SELECT ID_PUJC FROM DEF_PUJC nadr WHERE nadr.ID_BUDOVA_PUV = podr.FK_BUDOVA)\n" +
                "WHERE podr.FK_NADR IS NULL AND podr.id_pujc != 0"));
        // Building rows get JE_EXEMP 1. Plain rental rows keep the default 0, and the root row
        // already has 1 from 2540.
        add(2565, f.sql("UPDATE DEF_PUJC set JE_EXEMP = 1 where ID_BUDOVA_PUV is not null"));
        add(2570, f.sql("COMMENT ON COLUMN DEF_PUJC.JE_EXEMP IS 'Priznak, zda lze tuto pujcovnu nastavovat exemplarum'"));
        add(2575, f.sql("ALTER TABLE CENTRAL_MAPA_FONDU ADD FK_PUJC SMALL_NULL"));
        add(2580, f.sql("ALTER TABLE CENTRAL_MAPA_FONDU ADD CONSTRAINT FK_CENTRAL_MAPA_FONDU_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        // The same lookup repeats for each table below: FK_PUJC becomes the DEF_PUJC row whose
        // ID_BUDOVA_PUV equals the row's building, or NULL when none matches. The subquery yields
        // at most one row, because each building id is carried by exactly one DEF_PUJC row.
        add(2585, f.sql("UPDATE CENTRAL_MAPA_FONDU curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2590, f.sql("ALTER TABLE poz_rez ADD pujcovny STRING_100"));
        // Every reservation starts with an empty list. Rows with NULL BUDOVY, which 2600 skips,
        // therefore end with '' rather than NULL.
        add(2595, f.sql("update poz_rez set pujcovny = ''"));
        // A Java step. BUDOVY holds building ids separated by ';', and each row's value is
        // rewritten into rental ids by convertBuildingsToRentalsString, with one statement per row
        // in a single JDBC batch.
        add(2600, f.database(jdbcTemplate -> {
                    // Loads all rows up front; setValues reads them by index, so this list fixes
                    // both the rows and the batch size.
                    List<Map<String,Object>> query = jdbcTemplate.query("SELECT id_pozrez, budovy FROM poz_rez WHERE budovy IS NOT NULL", new ColumnMapRowMapper());
                    // Built after 2540 to 2565, so every building id maps to its DEF_PUJC row.
                    // getBuildingToRentalConversionTable shows how NULL ids are read.
                    Map<Long, Long> buildingToRentalConversionTable = getBuildingToRentalConversionTable(jdbcTemplate);
                    logger.warn("Batch update of POZ_REZ.PUJCOVNY - " + query.size() + " rows with conversion table " + buildingToRentalConversionTable);
                    // Spring calls setValues once for each index from 0 to getBatchSize() - 1, so
                    // with no matching rows the batch is empty.
                    jdbcTemplate.batchUpdate("UPDATE poz_rez SET pujcovny = ? WHERE id_pozrez = ?", new BatchPreparedStatementSetter() {
                        @Override
                        public void setValues(PreparedStatement ps, int i) throws SQLException {
                            Map<String, Object> row = query.get(i);
                            // Both values are taken by column label from ColumnMapRowMapper maps.
                            // The casts expect the driver to return Long and String for these
                            // columns.
                            Long idPozrez = (Long)row.get("id_pozrez");
                            String oldVal = (String) row.get("budovy");
                            // Input and output both use ';'. If buildings 1 and 3 map to rentals 5
                            // and 7, the value "1;3" becomes "5;7".
                            String newVal = convertBuildingsToRentalsString(oldVal, ";", ";", buildingToRentalConversionTable);
                            logger.warn("Updating POZ_REZ - BUDOVY: \"" + oldVal + "\" -> PUJCOVNY: \"" + newVal + "\" of id_pozrez " + idPozrez);
                            ps.setString(1, newVal);
                            ps.setLong(2, idPozrez);
                        }

                        @Override
                        public int getBatchSize() {
                            // Returning the row count gives one batch covering every selected row.
                            return query.size();
                        }
                    });
                })
        );
        add(2605, f.sql("ALTER TABLE DEF_CTENKAT_BUD ADD FK_PUJC SMALL_NULL"));
        add(2610, f.sql("UPDATE DEF_CTENKAT_BUD curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2615, f.sql("ALTER TABLE ZAL_UZIV ADD FK_PUJC SMALL_NULL"));
        add(2620, f.sql("UPDATE ZAL_UZIV curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2625, f.sql("ALTER TABLE DEF_UZIV ADD FK_PUJC SMALL_NULL"));
        add(2630, f.sql("UPDATE DEF_UZIV curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        // Login procedure. It matches an enabled DEF_UZIV row by name and password and stores its
        // id in the USER_SESSION variable LOGGED_USER_ID, which SPROC_GET_UZIV_CAS reads back from
        // 3065 on. Depending on CURRENT_USER it also writes session logs. For KATALOG it closes
        // that user's other sessions idle for more than one day, since Firebird timestamp
        // differences count in days, and it reports KATALOG_UPD as DB_UZIV.
        add(2635, f.sql("create or alter procedure LOG_IN_USER (\n" +
                "    JMENO type of STRING_40,\n" +
                "    HESLO type of STRING_10)\n" +
                "returns (\n" +
                "    ID_UZIV SMALL_NULL,\n" +
                "    UROVEN SMALL_NULL,\n" +
                "    ID_GROUP SMALL_NULL,\n" +
                "    TISK_JMENO STRING_60,\n" +
                "    KOD STRING_03,\n" +
                "    JE_SERVIS SMALL_NULL,\n" +
                "    ROW_ID GENERATORY_NOTNULL,\n" +
                "    DB_UZIV STRING_30,\n" +
                "    JE_SERVIS_WWW SMALL_NULL,\n" +
                "    VAL_KOD_WWW STRING_20)\n" +
                "as\n" +
                "begin\n" +
                "    id_uziv = NULL;\n" +
                "    row_id = rdb$get_context('USER_SESSION', 'LOGIN_SESSION_ID');\n" +
                "    db_uziv = CURRENT_USER;\n" +
                "\n" +
                "    for select id_uziv, uroven, fk_group, tisk_jmeno, kod, je_servis, je_servis_www, val_kod_www\n" +
                "            from def_uziv where heslo = :heslo and jmeno = :jmeno and je_povol = 1\n" +
                "            into :id_uziv, :uroven, :id_group, :tisk_jmeno, :kod, :je_servis, :je_servis_www, :VAL_KOD_WWW\n" +
                "    do begin\n" +
                "        rdb$set_context('USER_SESSION', 'LOGGED_USER_ID', :id_uziv);\n" +
                "        if (row_id is not null) then\n" +
                "        begin\n" +
                "            if (CURRENT_USER = 'KATALOG') then\n" +
                "            begin\n" +
                "                update log_uziv set fk_uziv = :id_uziv, posl_cas = 'NOW' where id = :row_id;\n" +
                "                update log_uziv set logoff_time = coalesce(posl_cas, login_time), connected = 0\n" +
                "                    where connected = 1 and fk_uziv = :id_uziv and (current_timestamp - POSL_CAS) > 1;\n" +
                "                db_uziv = 'KATALOG_UPD';\n" +
                "            end\n" +
                "            if (CURRENT_USER = 'SQLKPWIN') then\n" +
                "            begin\n" +
                "                update log_uziv_kpwinsql set logoff_time = 'NOW' where id = :row_id and logoff_time is null;\n" +
                "                insert into log_uziv_kpwinsql (client_ip, login_time, logoff_time, id, fk_uziv) values (rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'NOW', null, :row_id, :id_uziv);\n" +
                "            end\n" +
                "            if (CURRENT_USER = 'OPAC') then\n" +
                "            begin\n" +
                "                insert into log_uziv_opac_edit (fk_uziv, client_ip, login_time, logoff_time, connected, posl_cas)\n" +
                "                    values (:id_uziv, rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'NOW', null, 1, 'NOW')\n" +
                "                    returning (id) into :row_id;\n" +
                "            end\n" +
                "        end\n" +
                "        suspend;\n" +
                "    end\n" +
                "end"));
        add(2640, f.sql("ALTER TABLE HL_REVI ADD FK_PUJC SMALL_NULL"));
        add(2645, f.sql("ALTER TABLE HL_REVI ADD CONSTRAINT FK_HL_REVI_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        // Three HL_REVI triggers are switched off before the bulk FK_PUJC update at 2650, so that
        // update runs without them. 2655 and 2665 then re-create two of them as ACTIVE with the
        // FK_PUJC rules.
        add(2646, f.disableTrigger("TRG_HL_REVI_BI0_INIT"));
        add(2647, f.disableTrigger("TRG_HL_REVI_BI1_CREATE"));
        add(2648, f.disableTrigger("TRG_HL_REVI_BU0_INIT"));
        add(2650, f.sql("UPDATE HL_REVI curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        // Insert trigger. Ids that are NULL or below 1 come from seq_id_hl_revi. A 0 in FK_DOKFOND
        // or FK_PUJC becomes NULL, so a revision can never reference the root rental row 0.
        add(2655, f.sql("CREATE OR ALTER TRIGGER TRG_HL_REVI_BI0_INIT FOR HL_REVI\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.id_revi is null or new.id_revi <= 0) then\n" +
                "        new.id_revi = next value for seq_id_hl_revi;\n" +
                "\n" +
                "    if (new.datum_zal is null) then\n" +
                "        new.datum_zal = 'TODAY';\n" +
                "\n" +
                "    if (new.fk_dokfond = 0) then\n" +
                "        new.fk_dokfond = null;\n" +
                "\n" +
                "    if (new.FK_PUJC = 0) then\n" +
                "        new.FK_PUJC = null;\n" +
                "\n" +
                "    if (new.sign_pref is null) then\n" +
                "        new.sign_do = null;\n" +
                "\n" +
                "end"));
        // Builds a sort key in three parts: up to 10 leading non-digits in upper case,
        // right-padded to 10; the digits that follow, left-padded to 10 so numbers compare by
        // value; then up to 10 remaining characters in upper case. Example: 'ab12c' gives 'AB'
        // plus 8 spaces, then 8 spaces plus '12', then 'C'.
        add(2660, f.sql("create or alter procedure SPROC_PRIRC_TRID (\n" +
                "    IDENT STRING_30)\n" +
                "returns (\n" +
                "    TRIDN STRING_30)\n" +
                "as\n" +
                "declare variable I SMALL_NOTNULL;\n" +
                "declare variable ZNAK varchar(1) character set WIN1250;\n" +
                "declare variable POZICE SMALL_NOTNULL;\n" +
                "declare variable TRETINA STRING_10;\n" +
                "begin\n" +
                "    i = 1;\n" +
                "    pozice = 1;\n" +
                "    tretina = '';\n" +
                "\n" +
                "    while (i <= 10) do\n" +
                "    begin\n" +
                "        znak = substring(ident from i for 1);\n" +
                "        if (znak >= '0' and znak <= '9') then\n" +
                "            i = 11;\n" +
                "        else begin\n" +
                "            tretina = tretina || upper(znak); pozice = pozice + 1;\n" +
                "        end\n" +
                "        i = i + 1;\n" +
                "    end\n" +
                "    tridn = rpad(tretina, 10, ' ');\n" +
                "    tretina = '';\n" +
                "    i = 1;\n" +
                "    while (i <= 10) do begin\n" +
                "        znak = substrlen(ident, pozice, 1);\n" +
                "        if (znak >= '0' and znak <= '9') then begin\n" +
                "            tretina = tretina || upper(znak); pozice = pozice + 1;\n" +
                "        end else\n" +
                "            i = 11;\n" +
                "        i = i + 1;\n" +
                "    end\n" +
                "    tridn = tridn || lpad(tretina, 10, ' ');\n" +
                "    tridn = tridn || upper(substrlen(ident, pozice, 10));\n" +
                "    suspend;\n" +
                "end"));
        // Update trigger with the same 0-to-NULL rules, which also stamps FK_UZIV_POSL from
        // SPROC_GET_UZIV_CAS. Once 3065 replaces that procedure, updating a revision without a
        // logged-in UZIVATELE user raises exc_action_forbidden.
        add(2665, f.sql("CREATE OR ALTER TRIGGER TRG_HL_REVI_BU0_INIT FOR HL_REVI\n" +
                "ACTIVE BEFORE UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.fk_dokfond = 0) then\n" +
                "        new.fk_dokfond = null;\n" +
                "\n" +
                "    if (new.FK_PUJC = 0) then\n" +
                "        new.FK_PUJC = null;\n" +
                "\n" +
                "    if (new.sign_pref is null) then\n" +
                "        new.sign_do = null;\n" +
                "\n" +
                "    select CIS_UZIV from sproc_get_uziv_cas into new.fk_uziv_posl;\n" +
                "\n" +
                "end"));
        // Tests whether an exemplar signature falls in a revision's range. Empty bounds count as
        // NULL, and no lower bound accepts everything. A NULL signature fails, and a lower bound
        // alone must be a prefix. With both bounds, the SPROC_PRIRC_TRID keys are compared: bounds
        // 'A1' and 'A20' accept 'A5', because '5' padded sorts between '1' and '20'.
        add(2670, f.sql("create or alter procedure SPROC_REVIZE_SIGN_OK (\n" +
                "    EXEMP_SG STRING_30,\n" +
                "    REVI_SG_OD STRING_30,\n" +
                "    REVI_SG_DO STRING_30)\n" +
                "returns (\n" +
                "    SG_OK BOOLEAN)\n" +
                "as\n" +
                "begin\n" +
                "\n" +
                "    sg_ok = 1;\n" +
                "    if (revi_sg_do = '') then revi_sg_do = null;\n" +
                "    if (revi_sg_od = '') then revi_sg_od = null;\n" +
                "\n" +
                "    if (revi_sg_od is not null) then\n" +
                "    begin\n" +
                "        if (exemp_sg is not null) then\n" +
                "        begin\n" +
                "            if (revi_sg_do is null) then\n" +
                "            begin\n" +
                "                if (revi_sg_od != substrlen(exemp_sg, 1, strlen(revi_sg_od))) then\n" +
                "                    sg_ok = 0;\n" +
                "                end else begin\n" +
                "                    select tridn from sproc_prirc_trid(:exemp_sg)\n" +
                "                        into :exemp_sg;\n" +
                "\n" +
                "                    select tridn from sproc_prirc_trid(:revi_sg_od)\n" +
                "                        into :revi_sg_od;\n" +
                "\n" +
                "                    select tridn from sproc_prirc_trid(:revi_sg_do)\n" +
                "                        into :revi_sg_do;\n" +
                "\n" +
                "                    if (exemp_sg < revi_sg_od or exemp_sg > revi_sg_do ) then\n" +
                "                        sg_ok = 0;\n" +
                "                end\n" +
                "        end else\n" +
                "            sg_ok = 0;\n" +
                "    end\n" +
                "\n" +
                "    suspend;\n" +
                "end"));
        // Adds one exemplar code to every open revision (status below 2) that covers it. The code
        // is upserted into that revision's table aux_revi_NNN, the id padded to three digits, so 5
        // gives aux_revi_005. Fond and rental must be NULL or equal, the location list NULL or
        // containing the location, and SPROC_REVIZE_SIGN_OK must accept the signature. Wrapping
        // both list and location in ';' matches whole items only, so 'A1' is not found in
        // ';A10;B;'.
        add(2675, f.sql("create or alter procedure SPROC_ZAPIS_DO_REVIZE_DATA (\n" +
                "    BC STRING_30,\n" +
                "    SG STRING_30,\n" +
                "    LOK STRING_20,\n" +
                "    PUJC SMALL_NULL,\n" +
                "    FOND SMALL_NOTNULL)\n" +
                "as\n" +
                "declare variable REVI_LOK STRING_512;\n" +
                "declare variable REVI_ID SMALL_NOTNULL;\n" +
                "declare variable REVI_FOND SMALL_NULL;\n" +
                "declare variable REVI_SG_OD STRING_30;\n" +
                "declare variable REVI_SG_DO STRING_30;\n" +
                "declare variable REVI_PUJC SMALL_NULL;\n" +
                "declare variable TAB_INDEX STRING_10;\n" +
                "declare variable SQL_COMMAND STRING_512;\n" +
                "declare variable SG_OK BOOLEAN;\n" +
                "begin\n" +
                "    lok = trim(lok);\n" +
                "    bc = trim(bc);\n" +
                "    sg = trim(sg);\n" +
                "\n" +
                "    for select id_revi, revi_lokace, fk_dokfond, sign_pref, sign_do, fk_pujc\n" +
                "        from hl_revi where status < 2\n" +
                "        into :revi_id, :revi_lok, :revi_fond, :revi_sg_od, :revi_sg_do, :revi_PUJC\n" +
                "    do begin\n" +
                "        revi_lok = ';' || revi_lok || ';';\n" +
                "        tab_index = revi_id;\n" +
                "        if (revi_sg_do = '') then revi_sg_do = null;\n" +
                "        if (revi_sg_od = '') then revi_sg_od = null;\n" +
                "\n" +
                "        if (revi_id < 10) then\n" +
                "            tab_index = '00' || tab_index;\n" +
                "        else\n" +
                "            if (revi_id < 100) then\n" +
                "                tab_index = '0' || tab_index;\n" +
                "\n" +
                "        if (revi_fond is null or revi_fond = fond) then\n" +
                "        begin\n" +
                "            if (revi_PUJC is null or revi_PUJC = PUJC) then\n" +
                "            begin\n" +
                "                if (revi_lok is null or position(';' || lok || ';' in revi_lok) > 0) then\n" +
                "                begin\n" +
                "\n" +
                "                    select sg_ok from sproc_revize_sign_ok(:sg, :revi_sg_od, :revi_sg_do) into :sg_ok;\n" +
                "\n" +
                "                    if (sg_ok > 0) then\n" +
                "                    begin\n" +
                "                        sql_command = 'update or insert into aux_revi_' || tab_index || ' (kod, typ_zadani, poradi) values (?, 2, -1) matching (kod)';\n" +
                "                        execute statement (:sql_command) (:bc);\n" +
                "\n" +
                "end end end end end end"));
        add(2680, f.sql("ALTER TABLE KAT1_5 ADD FK_PUJC SMALL_NULL"));
        add(2685, f.sql("ALTER TABLE KAT1_5 ADD CONSTRAINT FK_KAT1_5_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        // As with HL_REVI, the KAT1_5 update trigger is switched off before the bulk FK_PUJC
        // update at 2690.
        add(2686, f.disableTrigger("TRG_KAT1_5_BU0_SETUSER"));
        add(2690, f.sql("UPDATE KAT1_5 curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2695, f.sql("ALTER TABLE POL_VYMSOUB ADD FK_PUJC SMALL_NULL"));
        add(2700, f.sql("UPDATE POL_VYMSOUB curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2705, f.sql("ALTER TABLE POL_VYMFOND ADD FK_PUJC SMALL_NOTNULL"));
        add(2710, f.sql("UPDATE POL_VYMFOND curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        // Lists the exemplars of exchange set SOUB_ID with their active POL_VYMFOND entry. The
        // fields are reset for each exemplar, so a missing entry gives NULLs instead of the
        // previous exemplar's values. DATUM_OUT is DATUM_IN plus POCET_DNI and stays NULL when
        // either is NULL. The shown identifier falls back from PRIR_CISLO to SIGNATURA to BAR_COD.
        add(2715, f.sql("create or alter procedure SPROC_SHOW_POLVYMSOUB (\n" +
                "    SOUB_ID INT_NULL)\n" +
                "returns (\n" +
                "    PRIR_CISLO STRING_30,\n" +
                "    FK_PUJC SMALL_NULL,\n" +
                "    PORADI SMALL_NULL,\n" +
                "    POCET_DNI SMALL_NULL,\n" +
                "    DATUM_IN TYPEDATE,\n" +
                "    DATUM_OUT TYPEDATE,\n" +
                "    NAZEV_PUJC STRING_50,\n" +
                "    NAZEV UTF_250,\n" +
                "    ID_ZAZ INT_NULL,\n" +
                "    ID_EX INT_NULL,\n" +
                "    TRIDNAZ STRING_40)\n" +
                "as\n" +
                "BEGIN\n" +
                "FOR\n" +
                "    select id_ex, coalesce(prir_cislo, signatura, bar_cod), nazev, id_zaz, tridnaz\n" +
                "        from pol_vymsoub join kat1_5 on pol_vymsoub.fk_ex = kat1_5.id_ex\n" +
                "        join kat1_4 on kat1_5.fk_zaz = kat1_4.id_zaz\n" +
                "        where fk_vsoub = :soub_id into :id_ex, :prir_cislo, :nazev, :id_zaz, :tridnaz\n" +
                "    do begin\n" +
                "        FK_PUJC = null;\n" +
                "        PORADI = null;\n" +
                "        POCET_DNI = null;\n" +
                "        DATUM_IN = null;\n" +
                "        DATUM_OUT = null;\n" +
                "        NAZEV_PUJC = null;\n" +
                "\n" +
                "        select fk_PUJC, pol_vymfond.poradi, pocet_dni, datum_in, NAZEV\n" +
                "            from pol_vymfond join def_PUJC on fk_PUJC = id_PUJC\n" +
                "            where fk_ex = :id_ex and aktivni = 1\n" +
                "            into :fk_pujc, :poradi, :pocet_dni, :datum_in, :NAZEV_PUJC;\n" +
                "        DATUM_OUT = DATUM_IN + POCET_DNI;\n" +
                "\n" +
                "        SUSPEND;\n" +
                "    END\n" +
                "END"));
        // Finds exemplars by any identifier. The barcode length starts at 15 and is replaced by
        // the declared length of KAT1_5.BAR_COD. INI VYPUC.BCVALIDLEN, or its default, shortens it
        // further when the value lies strictly between 5 and that length. IDENT_BARC is cut to
        // this length, while PRSG_NUM keeps the full text: with declared 15 and BCVALIDLEN 8,
        // '1234567890' is matched as barcode '12345678'. Loan categories with JE_TIT above 0
        // return no loan or reader.
        add(2720, f.sql("create or alter procedure SPROC_NAJDI_IDEX (\n" +
                "    IDENT_PRSG STRING_30,\n" +
                "    IDENT_BARC STRING_30)\n" +
                "returns (\n" +
                "    ID_EX GENERATORY_NOTNULL,\n" +
                "    VYPKAT STRING_01,\n" +
                "    LOKACE STRING_20,\n" +
                "    FK_PUJC SMALL_NULL,\n" +
                "    STATUS SMALL_NULL,\n" +
                "    NAZEV UTF_250,\n" +
                "    VYPUJCKA SMALL_NULL,\n" +
                "    BAR_COD STRING_15,\n" +
                "    PRIR_CISLO STRING_30,\n" +
                "    SIGNATURA STRING_30,\n" +
                "    CTENAR INT_NULL,\n" +
                "    AUTOR UTF_60,\n" +
                "    ID_ZAZ GENERATORY_NULL,\n" +
                "    TEMSKUP STRING_04,\n" +
                "    CENA MONEY,\n" +
                "    UBYTEK INT_NULL,\n" +
                "    FOND SMALL_NULL,\n" +
                "    POCET SMALL_NULL,\n" +
                "    POZNAMKA type of column KAT1_5.POZNAMKA)\n" +
                "as\n" +
                "declare variable BARC_LEN SMALL_NOTNULL;\n" +
                "declare variable PRSG_NUM STRING_30;\n" +
                "declare variable JE_TIT BOOLEAN;\n" +
                "declare variable TEMP_LEN SMALL_NOTNULL;\n" +
                "declare variable STR_LEN UTF_20;\n" +
                "begin\n" +
                "    barc_len = 15;\n" +
                "    select ff.rdb$field_length as pocet\n" +
                "        from rdb$relation_fields rf join rdb$fields ff on rf.rdb$field_source = ff.rdb$field_name\n" +
                "        where rf.rdb$field_name = 'BAR_COD' and rf.rdb$relation_name = 'KAT1_5'\n" +
                "        into :barc_len;\n" +
                "\n" +
                "    temp_len = 0;\n" +
                "    str_len = '';\n" +
                "    select first 1 hodnota from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'BCVALIDLEN' order by fk_pujc into :str_len;\n" +
                "    if (str_len = '') then\n" +
                "        select defval from ini_keys where fk_sekce = 'VYPUC' and id_klic = 'BCVALIDLEN' into :str_len;\n" +
                "\n" +
                "    select vysledek from sproc_conv_to_num(:str_len, :barc_len) into :temp_len;\n" +
                "\n" +
                "    if (temp_len > 5 and temp_len < barc_len) then\n" +
                "        barc_len = temp_len;\n" +
                "\n" +
                "    prsg_num = ident_barc;\n" +
                "    ident_barc = substrlen(ident_barc, 1, barc_len);\n" +
                "\n" +
                "    for select id_ex, fk_vypkat, fk_lokace, FK_PUJC, fk_status, bar_cod, prir_cislo, signatura, kat1_5.fk_zaz, fk_temskup, cena, fk_ubytek, kat1_5.fk_dokfond, pocet_ks,\n" +
                "            (select je_tit from def_vypkat where kat1_5.fk_vypkat = id_vypkat), kat1_5.poznamka\n" +
                "            from kat1_5\n" +
                "            where bar_cod = :ident_barc or bar_cod = :ident_prsg or\n" +
                "                  signatura = :prsg_num or signatura = :ident_prsg or\n" +
                "                  prir_cislo = :prsg_num or prir_cislo = :ident_prsg  or\n" +
                "                  rfid_uid = :prsg_num or rfid_uid = :ident_prsg\n" +
                "            into :id_ex, :vypkat, :lokace, :fk_pujc, :status, :bar_cod, :prir_cislo, :signatura, :id_zaz, :temskup, :cena, :ubytek, :fond, :pocet, :je_tit, :poznamka\n" +
                "    do begin\n" +
                "\n" +
                "        select nazev, autor from kat1_4 where :id_zaz = id_zaz into :nazev, :autor;\n" +
                "\n" +
                "        if (je_tit > 0) then\n" +
                "        begin\n" +
                "            vypujcka = null;\n" +
                "            ctenar = null;\n" +
                "        end else begin\n" +
                "            select max(cis_reze), max(fk_cten) from vypuc where vypuc.fk_ex = :id_ex\n" +
                "                into :vypujcka, :ctenar;\n" +
                "        end\n" +
                "        suspend;\n" +
                "    end\n" +
                "end"));
        // Picks the code under which an exemplar is entered in revisions: barcode, else
        // PRIR_CISLO, else signature. An exemplar with none of them, or an unknown ID_EX, is
        // skipped.
        add(2725, f.sql("create or alter procedure SPROC_ZAPIS_DO_REVIZE (\n" +
                "    ID_EX GENERATORY_NOTNULL)\n" +
                "as\n" +
                "declare variable BC STRING_30;\n" +
                "declare variable SG STRING_30;\n" +
                "declare variable PC STRING_30;\n" +
                "declare variable LOK STRING_20;\n" +
                "declare variable PUJC SMALL_NULL;\n" +
                "declare variable FOND SMALL_NULL;\n" +
                "begin\n" +
                "    bc = null;\n" +
                "\n" +
                "    select bar_cod, signatura, prir_cislo, fk_lokace, fk_PUJC, fk_dokfond from kat1_5 where id_ex = :id_ex\n" +
                "        into :bc, :sg, :pc, :lok, :PUJC, :fond;\n" +
                "\n" +
                "    if (bc is null) then\n" +
                "        bc = pc;\n" +
                "    if (bc is null) then\n" +
                "        bc = sg;\n" +
                "    if (bc is not null) then\n" +
                "    begin\n" +
                "        execute procedure sproc_zapis_do_revize_data(:bc, :sg, :lok, :PUJC, :fond);\n" +
                "    end\n" +
                "end"));
        // Exemplar insert trigger. It stamps user and time, rejects positive ids with missing
        // codebook keys, draws a missing id and turns blank identifiers into NULL. FK_PUJC comes
        // from the location: the parent of a rental linked to it, online parents first, lowest id
        // first. A missing PORADI becomes the record's highest PORADI plus 1, so 1, 2, 3 give 4,
        // and 1 for the first exemplar. The same body is issued again at 9290.
        add(2730, f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_BI0_SETUSERINIT FOR KAT1_5\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv, new.datcas;\n" +
                "\n" +
                "    if ((new.fk_lokace is null) or (new.fk_vypkat is null) or (new.fk_temskup is null) or (new.fk_status is null) or (new.fk_zpnab is null)) then\n" +
                "    begin\n" +
                "\n" +
                "        if (new.id_ex > 0) then exception exc_neplatny_klic;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.id_ex is null or new.id_ex <= 0 ) then\n" +
                "        select next value for seq_id_ex from rdb$database into new.id_ex;\n" +
                "\n" +
                "    if (new.datum is null) then\n" +
                "        new.datum = 'TODAY';\n" +
                "\n" +
                "    if (trim(new.bar_cod) = '') then\n" +
                "        new.bar_cod = null;\n" +
                "\n" +
                "    if (trim(new.prir_cislo) = '') then\n" +
                "        new.prir_cislo = null;\n" +
                "\n" +
                "    if (trim(new.signatura) = '') then\n" +
                "        new.signatura = null;\n" +
                "\n" +
                "    if (new.fk_dokfond is null) then\n" +
                "        select fk_dokfond from kat1_4 where id_zaz = new.fk_zaz into new.fk_dokfond;\n" +
                "\n" +
                "    /* Prioritne ON-LINE budovy */\n" +
                "    if (new.fk_pujc is null) then\n" +
                "    begin\n" +
                "\n" +
                "        select first 1 db.id_pujc\n" +
                "            from def_pujc_lok dpl\n" +
                "            join def_pujc dp on dpl.fk_pujc = dp.id_pujc\n" +
                "            join def_pujc db on db.id_pujc = dp.fk_nadr\n" +
                "            where db.je_online = 1 and dpl.fk_lokace = new.fk_lokace order by db.id_pujc\n" +
                "            into new.fk_pujc;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    /* Kdyz takovy nejsou tak OFFLINE */\n" +
                "    if (new.fk_pujc is null) then\n" +
                "    begin\n" +
                "\n" +
                "        select first 1 db.id_pujc\n" +
                "            from def_pujc_lok dpl\n" +
                "            join def_pujc dp on dpl.fk_pujc = dp.id_pujc\n" +
                "            join def_pujc db on db.id_pujc = dp.fk_nadr\n" +
                "            where dpl.fk_lokace = new.fk_lokace order by db.id_pujc\n" +
                "            into new.fk_pujc;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    /* Kdyz nejde urcit budovu - koncim * - docasne zruseno / if (new.fk_budova is null) then if (new.id_ex > 0) then exception exc_neplatny_klic;*/  /* Urceni neurceneho poradi */\n" +
                "\n" +
                "    if (new.poradi = 0 or new.poradi is null ) then\n" +
                "    begin\n" +
                "\n" +
                "        select max(poradi) + 1 from kat1_5 where fk_zaz = new.fk_zaz into new.poradi;\n" +
                "\n" +
                "        if (new.poradi = 0 or new.poradi is null ) then\n" +
                "            new.poradi = 1;\n" +
                "    end\n" +
                "\n" +
                "    if (new.fk_zpus_zal is null) then\n" +
                "        new.fk_zpus_zal = 0;\n" +
                "\n" +
                "end"));
        add(2735, f.sql("ALTER TABLE LOG_EXEMP ADD FK_PUJC SMALL_NULL"));
        // LOG_EXEMP keeps the building in a column named BUDOVA, so its lookup reads curr.BUDOVA.
        add(2740, f.sql("UPDATE LOG_EXEMP curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.BUDOVA)"));
        add(2765, f.sql("ALTER TABLE POL_VYMSEZN ADD FK_PUJC SMALL_NOTNULL"));
        add(2770, f.sql("ALTER TABLE POL_VYMSEZN ADD CONSTRAINT FK_POL_VYMSEZN_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        add(2775, f.sql("UPDATE POL_VYMSEZN curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        add(2780, f.sql("ALTER TABLE VAZ_CTEN_BUD ADD FK_PUJC SMALL_NULL"));
        add(2785, f.sql("UPDATE VAZ_CTEN_BUD curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA)"));
        // New link table from readers to rentals, filled at 2810 from VAZ_CTEN_BUD once 2785 has
        // given that table FK_PUJC. 4080 to 4085 add FK_UZIV_CTEN, the column that the primary key
        // at 6150 uses.
        add(2790, f.sql("CREATE TABLE VAZ_CTEN_PUJC (\n" +
                "    FK_CTEN    INT_NONULL,\n" +
                "    FK_PUJC  SMALL_NOTNULL\n" +
                ")"));
        // Each table created in this migration gets the same three grants: SELECT for KATALOG and
        // OPAC, and ALL for SQLKPWIN through f.grant.
        add(2795, f.grantSelect("VAZ_CTEN_PUJC", "KATALOG"));
        add(2800, f.grantSelect("VAZ_CTEN_PUJC", "OPAC"));
        add(2805, f.grant("ALL", "VAZ_CTEN_PUJC", "SQLKPWIN", true));
        add(2810, f.sql("INSERT INTO VAZ_CTEN_PUJC (FK_CTEN,FK_PUJC) SELECT FK_CTEN,FK_PUJC FROM VAZ_CTEN_BUD"));
        add(2815, f.sql("ALTER TABLE VAZ_UZIV_BUDOVA ADD FK_PUJC SMALL_NULL"));
        add(2820, f.sql("UPDATE VAZ_UZIV_BUDOVA curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA) WHERE curr.FK_BUDOVA is not null"));
        add(2825, f.sql("CREATE TABLE VAZ_UZIV_PUJC (\n" +
                "    FK_UZIV    INT_NONULL,\n" +
                "    FK_PUJC  SMALL_NOTNULL\n" +
                ")"));
        add(2830, f.grantSelect("VAZ_UZIV_PUJC", "KATALOG"));
        add(2835, f.grantSelect("VAZ_UZIV_PUJC", "OPAC"));
        add(2840, f.grant("ALL", "VAZ_UZIV_PUJC", "SQLKPWIN", true));
        // DISTINCT drops repeated (FK_UZIV, FK_PUJC) pairs, which the primary key added at 6145
        // would reject.
        add(2845, f.sql("INSERT INTO VAZ_UZIV_PUJC (FK_UZIV,FK_PUJC) SELECT DISTINCT FK_UZIV,FK_PUJC FROM VAZ_UZIV_BUDOVA"));
        // Adds each staff member's home rental from DEF_UZIV.FK_PUJC unless that pair is already
        // present, which keeps the pairs unique for the same key.
        add(2850, f.sql("INSERT INTO VAZ_UZIV_PUJC (FK_UZIV,FK_PUJC)\n" +
                "SELECT ID_UZIV,FK_PUJC FROM DEF_UZIV\n" +
                "WHERE\n" +
                "DEF_UZIV.FK_PUJC IS NOT NULL AND\n" +
                "NOT EXISTS (\n" +
                "    SELECT *\n" +
                "    from VAZ_UZIV_PUJC\n" +
                "    WHERE VAZ_UZIV_PUJC.FK_UZIV = DEF_UZIV.ID_UZIV and VAZ_UZIV_PUJC.FK_PUJC = DEF_UZIV.FK_PUJC\n" +
                ")"));
        add(2855, f.sql("ALTER TABLE VYPUC_BUDOVY ADD FK_PUJC SMALL_NULL"));
        add(2860, f.sql("UPDATE VYPUC_BUDOVY curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA) WHERE curr.FK_BUDOVA is not null"));
        // Join table of reservations to rental points. Its composite primary key forbids repeated
        // pairs, hence the DISTINCT at 2910, and both foreign keys cascade deletes from DEF_PUJC
        // and VYPUC2.
        add(2865, f.sql("CREATE TABLE VYPUC_REZE_PUJCOVNY (\n" +
                "    FK_VYPUC   GENERATORY NOT NULL/* GENERATORY = BIGINT */,\n" +
                "    FK_PUJC  SMALL_NOTNULL /* SMALL_NOTNULL = SMALLINT DEFAULT 0 NOT NULL */\n" +
                ")"));
        add(2870, f.sql("ALTER TABLE VYPUC_REZE_PUJCOVNY ADD CONSTRAINT PK_VYPUC_REZE_PUJCOVNY PRIMARY KEY (FK_VYPUC, FK_PUJC)"));
        add(2875, f.sql("ALTER TABLE VYPUC_REZE_PUJCOVNY ADD CONSTRAINT FK_VYPUC_REZE_PUJCOVNY_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC) ON DELETE CASCADE"));
        add(2890, f.sql("ALTER TABLE VYPUC_REZE_PUJCOVNY ADD CONSTRAINT FK_VYPUC_REZE_PUJCOVNY_VYP FOREIGN KEY (FK_VYPUC) REFERENCES VYPUC2 (ID_VYPUC) ON DELETE CASCADE"));
        add(2895, f.grantSelect("VYPUC_REZE_PUJCOVNY", "KATALOG"));
        add(2900, f.grantSelect("VYPUC_REZE_PUJCOVNY", "OPAC"));
        add(2905, f.grant("ALL", "VYPUC_REZE_PUJCOVNY", "SQLKPWIN", true));
        add(2910, f.sql("INSERT INTO VYPUC_REZE_PUJCOVNY (FK_VYPUC,FK_PUJC) SELECT DISTINCT FK_VYPUC,FK_PUJC FROM VYPUC_BUDOVY"));
        // Returns a bin number for exemplar IDEX, 0 by default. The exemplar must have a listed
        // location code, a loan category other than 'J' and a signature not starting with 'H'.
        // Then an unexpired entry with CIS_REZE 1 to 50 for its record, on rental 1 or none, gives
        // bin 1, and otherwise the location group picks bins 2 to 5. POM returns the signature.
        add(2915, f.sql("create or alter procedure SPROC_SELFCHECK_VRAT_KOS (\n" +
                "    IDEX integer)\n" +
                "returns (\n" +
                "    KOS integer,\n" +
                "    POM varchar(20) character set WIN1250)\n" +
                "as\n" +
                "declare variable FKZAZ bigint;\n" +
                "declare variable JEREZE bigint;\n" +
                "declare variable JEUPOM bigint;\n" +
                "declare variable VYPKAT char(1);\n" +
                "declare variable LOKACE varchar(20);\n" +
                "declare variable SIGNATURA varchar(30) character set WIN1250;\n" +
                "begin\n" +
                "     KOS = 0;\n" +
                "     select fk_lokace, fk_vypkat, fk_zaz, signatura from kat1_5 where id_ex = :idex\n" +
                "      into :lokace, :vypkat, :fkzaz, :signatura;\n" +
                "     select first 1 fk_zaz from\n" +
                "             (select distinct fk_zaz, VYPUC_REZE_PUJCOVNY.fk_pujc from vypuc left join VYPUC_REZE_PUJCOVNY on vypuc.fk_vypuc = VYPUC_REZE_PUJCOVNY.fk_vypuc\n" +
                "                     where fk_zaz = :fkzaz and cis_reze between 1 and 50 and (dat_vyp +\n" +
                "dob_vyp) >= 'TODAY')\n" +
                "         where fk_pujc = 1 or fk_pujc is null into :jereze;\n" +
                "     select first 1 fk_ex from vypuc where fk_ex = :idex and (select fk_vypuc from upominky where upominky.fk_vypuc=vypuc.fk_vypuc) is not null into :jeupom;\n" +
                "     pom = signatura;\n" +
                "     jeupom = null;\n" +
                "\n" +
                "     if (:lokace <> '' and :jeupom is null ) then\n" +
                "     begin\n" +
                "         if ( (:vypkat <> 'J') and :lokace in ('1PBE', '1PBES',  '1PNL',  '1PNLS', '3MMN', '3MMB', '3MVN', '3MVB', '3DBE', '4DNL', '4SMP')\n" +
                "         and (signatura is null or ( not (:signatura like 'H%'))) ) then\n" +
                "          begin\n" +
                "        if (:jereze > 0) then\n" +
                "                 kos = 1;\n" +
                "             else\n" +
                "                 if( :lokace in ('1PBE', '1PBES', '1PNL', '1PNLS') ) then\n" +
                "                     KOS = 2;\n" +
                "                 else\n" +
                "                     if (:lokace in ('3MMN', '3MMB', '3MVN', '3MVB')) then\n" +
                "                         KOS = 3;\n" +
                "                     else\n" +
                "                         if (:lokace in ( '3DBE')) then\n" +
                "                             KOS = 4;\n" +
                "                         else\n" +
                "                             if (:lokace in ('4DNL', '4SMP')) then\n" +
                "                                 KOS = 5;\n" +
                "        end\n" +
                "  end\n" +
                "   suspend;\n" +
                "end"));
        // Joins the rental ids of reservation CIS_VYPUC with commas: rentals 3 and 7 give '3,7',
        // and none gives ''. The first id replaces the empty string instead of being appended, so
        // the list never starts with a comma.
        add(2920, f.sql("create or alter procedure SPROC_SEZNAM_BUDOV_REZE (\n" +
                "    CIS_VYPUC INT_NONULL)\n" +
                "returns (\n" +
                "    PUJCOVNY STRING_100)\n" +
                "as\n" +
                "declare variable PUJCOVNA SMALL_NOTNULL;\n" +
                "begin\n" +
                "\n" +
                "    PUJCOVNY = '';\n" +
                "    for select fk_pujc from vypuc_reze_pujcovny where fk_vypuc = :cis_vypuc\n" +
                "        into :PUJCOVNA\n" +
                "    do begin\n" +
                "\n" +
                "        if (PUJCOVNY = '') then\n" +
                "            PUJCOVNY = PUJCOVNA;\n" +
                "        else\n" +
                "            PUJCOVNY = PUJCOVNY || ',' || PUJCOVNA;\n" +
                "    end\n" +
                "\n" +
                "    suspend;\n" +
                "end"));
        add(2925, f.sql("ALTER TABLE OPAC_LOG_SESSIONS ADD FK_PUJC SMALL_NULL"));
        add(2930, f.sql("UPDATE OPAC_LOG_SESSIONS curr set FK_PUJC = (SELECT ID_PUJC FROM DEF_PUJC p WHERE p.ID_BUDOVA_PUV = curr.FK_BUDOVA) where curr.fk_budova is not null"));
        add(2935, f.sql("ALTER TABLE OPAC_LOG_SESSIONS ADD JE_BOT BOOLEAN DEFAULT 0"));
        // For one date, returns counts (KULT_POC, VZDEL_POC) and POCET sums (KULT_NAV, VZDEL_NAV)
        // of STAT_KULTVZDEL rows with type code 'PKU' and 'PVZ'. It makes three passes: a total
        // row with both rental columns NULL, a row for each DEF_PUJC row over its children, and a
        // row for each rental. Names are joined as ', name' or ', name (popis)' and the first two
        // characters are cut off, so 'A' followed by 'B' with popis 'x' gives 'A, B (x)'.
        add(2940, f.sql("create or alter procedure SPROC_SPOCTI_KULTVZDEL (\n" +
                "    DATUM TYPEDATE not null)\n" +
                "returns (\n" +
                "    PUJCOVNA SMALL_NULL,\n" +
                "    PUJCOVNA_NADR SMALL_NULL,\n" +
                "    NAZEV_KULTVZDEL UTF_2000,\n" +
                "    KULT_POC INT_NONULL,\n" +
                "    KULT_NAV INT_NONULL,\n" +
                "    VZDEL_POC INT_NONULL,\n" +
                "    VZDEL_NAV INT_NONULL)\n" +
                "as\n" +
                "declare variable NAZEV STRING_60;\n" +
                "declare variable POPIS STRING_512;\n" +
                "begin\n" +
                "\n" +
                "    pujcovna = null;\n" +
                "    PUJCOVNA_NADR = null;\n" +
                "    kult_poc = 0;\n" +
                "    kult_nav = 0;\n" +
                "    vzdel_poc = 0;\n" +
                "    vzdel_nav = 0;\n" +
                "    nazev = '';\n" +
                "    popis = '';\n" +
                "    nazev_kultvzdel = '';\n" +
                "    for select nazev, popis from stat_kultvzdel where datum = :datum\n" +
                "        into :nazev, :popis\n" +
                "    do begin\n" +
                "        if (nazev is null or nazev = '') then\n" +
                "        begin\n" +
                "            nazev = popis;\n" +
                "            popis = null;\n" +
                "        end\n" +
                "        if (popis is null or popis = '') then\n" +
                "            nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev;\n" +
                "        else\n" +
                "            nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev || ' (' || popis || ')';\n" +
                "    end\n" +
                "    nazev_kultvzdel = substring(nazev_kultvzdel from 3);\n" +
                "    select coalesce(count(*), 0), coalesce(sum(pocet), 0) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU'\n" +
                "        into :kult_poc, :kult_nav;\n" +
                "    select coalesce(count(*), 0), coalesce(sum(pocet), 0) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ'\n" +
                "        into :vzdel_poc, :vzdel_nav;\n" +
                "    suspend;\n" +
                "\n" +
                "    pujcovna = null;\n" +
                "    for select nadr.id_pujc,\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and podr.fk_nadr = nadr.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and podr.fk_nadr = nadr.id_pujc), 0),\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and podr.fk_nadr = nadr.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_pujc podr on stat_kultvzdel.fk_pujc = podr.id_pujc join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and podr.fk_nadr = nadr.id_pujc), 0)\n" +
                "        from def_pujc nadr order by nadr.id_pujc\n" +
                "        into :PUJCOVNA_NADR, :kult_poc, :kult_nav, :vzdel_poc, :vzdel_nav\n" +
                "    do begin\n" +
                "\n" +
                "        nazev_kultvzdel = '';\n" +
                "        for select stat_kultvzdel.nazev, popis from stat_kultvzdel join def_pujc on fk_pujc = id_pujc where datum = :datum and fk_nadr = :PUJCOVNA_NADR\n" +
                "            into :nazev, :popis\n" +
                "        do begin\n" +
                "            if (nazev is null or nazev = '') then\n" +
                "            begin\n" +
                "                nazev = popis;\n" +
                "                popis = null;\n" +
                "            end\n" +
                "            if (popis is null or popis = '') then\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev;\n" +
                "            else\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev || ' (' || popis || ')';\n" +
                "        end\n" +
                "        nazev_kultvzdel = substring(nazev_kultvzdel from 3);\n" +
                "\n" +
                "        suspend;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    PUJCOVNA_NADR = null;\n" +
                "    for select id_pujc,\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and fk_pujc = def_pujc.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PKU' and fk_pujc = def_pujc.id_pujc), 0),\n" +
                "        coalesce((select count(*) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and fk_pujc = def_pujc.id_pujc), 0),\n" +
                "        coalesce((select sum(pocet) from stat_kultvzdel join def_kultvzdel on fk_typ_kultvzdel = id_typ_kultvzdel where datum = :datum and kod = 'PVZ' and fk_pujc = def_pujc.id_pujc), 0)\n" +
                "        from def_pujc order by id_pujc\n" +
                "        into :pujcovna, :kult_poc, :kult_nav, :vzdel_poc, :vzdel_nav\n" +
                "    do begin\n" +
                "\n" +
                "        nazev_kultvzdel = '';\n" +
                "        for select stat_kultvzdel.nazev, popis from stat_kultvzdel where datum = :datum and fk_pujc = :pujcovna\n" +
                "            into :nazev, :popis\n" +
                "        do begin\n" +
                "            if (nazev is null or nazev = '') then\n" +
                "            begin\n" +
                "                nazev = popis;\n" +
                "                popis = null;\n" +
                "            end\n" +
                "            if (popis is null or popis = '') then\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev;\n" +
                "            else\n" +
                "                nazev_kultvzdel = nazev_kultvzdel || ', ' || nazev || ' (' || popis || ')';\n" +
                "        end\n" +
                "        nazev_kultvzdel = substring(nazev_kultvzdel from 3);\n" +
                "\n" +
                "        suspend;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "end"));

    }

    /**
     * Moves people into the new user model. UZIVATELE gets one row per staff member, reader,
     * library representative and legal representative, with OSOBY, INSTITUCE, KNIHOVNY, ADRESY,
     * UZIV_ADRESY, UZIV_KONTAKTY and UZIV_VAZBY around it. Every table that referred to a reader
     * by FK_CTEN then gets the reader's FK_UZIV. TEMP_ columns on CTENARI carry ids drawn from
     * sequences between the statements that use them.
     */
    private void fill3() {

        // PK_CTENARI is gone since 1906, so this temporary index backs the many lookups of the
        // form CTENARI z WHERE z.ID_CTEN = ... below. It is dropped again at 4475, the last step
        // of fill3.
        add(3050, f.sql("CREATE INDEX TEMP_IDX_CTENARI_ID_CTEN ON CTENARI (ID_CTEN)"));

        // Common row for every kind of user. Its ID_UZIV is shared as FK_UZIV by OSOBY, INSTITUCE,
        // KNIHOVNY, DODAVATELE, CTENARI and DEF_UZIV, which fill7 ties back with foreign keys.
        add(3055, f.sql(""
                + "CREATE TABLE UZIVATELE (\n"
                + "   ID_UZIV          GENERATORY NOT NULL,\n"
                + "   ZOBR_JMENO       UTF_255 NOT NULL,\n"
                + "   FLATJMENO        STRING_60,\n"
                + "   TRIDJMENO        STRING_60,\n"
                + "   DATCAS_ZALOZENI  DATETIME NOT NULL,\n"
                + "   BAR_COD          utf_30,\n"
                + "   CIS_LEG          STRING_30,\n"
                + "   POZNAMKA         STRING_1000,\n"
                + "   VZKAZ            STRING_1000,\n"
                + "   NEPOSILAT_EMAIL  BOOLEAN DEFAULT 0\n"
                + ")"
        ));
        add(3060, f.sql("alter table uzivatele add constraint PK_UZIVATELE PRIMARY KEY (ID_UZIV)"));

        // Returns the current time and the UZIVATELE row whose id is the session's LOGGED_USER_ID,
        // the value set by LOG_IN_USER. It raises exc_action_forbidden when no such row exists, so
        // from here on every trigger that selects from it fails in a session without a logged-in
        // user.
        add(3065, f.sql("create or alter procedure SPROC_GET_UZIV_CAS\n"
                + "returns (\n"
                + "    JMENO STRING_40,\n"
                + "    CIS_UZIV SMALL_NULL,\n"
                + "    DATCAS DATETIME)\n"
                + "as\n"
                + "begin\n"
                + "\n"
                + "  datcas = 'NOW';\n"
                + "  cis_uziv = rdb$get_context('USER_SESSION', 'LOGGED_USER_ID');\n"
                + "\n"
                + "  for select zobr_jmeno from uzivatele where id_uziv = :cis_uziv\n"
                + "  into :jmeno\n"
                + "  do begin\n"
                + "    suspend;\n"
                + "    exit;\n"
                + "  end\n"
                + "\n"
                + "  exception exc_action_forbidden;\n"
                + "\n"
                + "end"
        ));

        add(3070, f.sql("COMMENT ON COLUMN UZIVATELE.ID_UZIV IS 'Identifikator jakehokoliv uzivatele v ramci systemu'"));
        add(3075, f.sql("COMMENT ON COLUMN UZIVATELE.ZOBR_JMENO IS 'Pojmenovani uzivatele - jmeno cloveka, nebo nazev firmy'"));
        add(3080, f.sql("COMMENT ON COLUMN UZIVATELE.DATCAS_ZALOZENI IS 'Zalozeni do databaze'"));
        add(3085, f.grantSelect("uzivatele", "KATALOG"));
        add(3090, f.grantSelect("uzivatele", "OPAC"));
        add(3095, f.grant("ALL", "uzivatele", "SQLKPWIN", true));

        // Every reader gets a user id. UNQ_CTENARI_UZIV keeps it one-to-one until 6130 and 6140
        // replace it by PK_CTENARI on the same column.
        add(3100, f.sql("alter table ctenari add fk_uziv GENERATORY_NOTNULL"));
        add(3105, f.sql("alter table ctenari ADD CONSTRAINT UNQ_CTENARI_UZIV UNIQUE (FK_UZIV)"));

        // Scratch columns. Each is filled once per row, from a sequence or a lookup, and then read
        // by the inserts that follow, so one drawn id can be used in several statements.
        add(3110, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_UZIV_ZAST GENERATORY_NULL"));
        add(3115, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_UZIV_ZAST_NEW GENERATORY_NULL"));
        add(3120, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_AUT_MVS GENERATORY_NULL"));
        add(3125, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_UZIV_ZAST_MVS GENERATORY_NULL"));
        add(3130, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_ADRESY_ZAST_NEW GENERATORY_NULL"));
        add(3135, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_ADRESY_TRV GENERATORY_NULL"));
        add(3140, f.sql("ALTER TABLE CTENARI ADD TEMP_FK_ADRESY_PRE GENERATORY_NULL"));

        // Person details split off CTENARI. FK_UZIV is the primary key from 3165 and a foreign key
        // to UZIVATELE from 6254.
        add(3145, f.sql(""
                + "CREATE TABLE OSOBY (\n"
                + "    FK_UZIV          GENERATORY NOT NULL,\n"
                + "    JMENO            UTF_121 DEFAULT '' NOT NULL,\n"
                + "    PRIJMENI         UTF_121 DEFAULT '' NOT NULL,\n"
                + "    TITUL            STRING_30 DEFAULT '' NOT NULL,\n"
                + "    TITUL_ZA         STRING_30,\n"
                + "    USERNAME         STRING_30,\n"
                + "    PWD              STRING_60,\n"
                + "    HESLO            UTF_80,\n"
                + "    OPENID           STRING_60,\n"
                + "    OSOBA_GUID       STRING_60,\n"
                + "    NET_ID           STRING_60,\n"
                + "    RFID_UID         STRING_20,\n"
                + "    DAT_NAR          TYPEDATE,\n"
                + "    PRE_TISK         BOOLEAN,\n"
                + "    ZAMESTNANI       STRING_100,\n"
                + "    ADR_ZAM          STRING_40,\n"
                + "    FUNKCE           STRING_100,\n"
                + "    VZDELANI         utf_100,\n"
                + "    TRIDA            STRING_10,\n"
                + "    FORMA_STUDIA     STRING_100,\n"
                + "    CISOP            RODCIS,\n"
                + "    ICO              STRING_20,\n"
                + "    DIC              STRING_20,\n"
                + "    VZTAH_UNIV       STRING_50,\n"
                + "    MOJEID_POSL_UPDATE_TIME  DATETIME,\n"
                + "    MOJEID_JE_VALID          BOOLEAN DEFAULT 0,\n"
                + "    BLOKOVAN_INTERNET        BOOLEAN DEFAULT 0,\n"
                + "    BAKALARI         STRING_20\n"
                + ")"
        ));

        add(3150, f.sql("COMMENT ON COLUMN OSOBY.OPENID IS 'Propojeni na OpenID'"));
        add(3155, f.sql("COMMENT ON COLUMN OSOBY.OSOBA_GUID IS 'Unikatni identifikator uzivatele v jinem systemu'"));
        add(3160, f.sql("COMMENT ON COLUMN OSOBY.NET_ID IS 'Unikatni identifikator uzivatele v jinem systemu'"));

        add(3165, f.sql("ALTER TABLE OSOBY ADD CONSTRAINT PK_OSOBY PRIMARY KEY (FK_UZIV)"));
        add(3170, f.sql("ALTER TABLE OSOBY ADD CONSTRAINT UNQ_OSOBY_RFID UNIQUE (RFID_UID)"));
        // Because of UNQ_OSOBY_USERNAME, 3950 copies only login names that no OSOBY row uses yet.
        add(3175, f.sql("ALTER TABLE OSOBY ADD CONSTRAINT UNQ_OSOBY_USERNAME UNIQUE (USERNAME)"));

        add(3180, f.grantSelect("OSOBY", "KATALOG"));
        add(3185, f.grantSelect("OSOBY", "OPAC"));
        add(3190, f.grant("ALL", "OSOBY", "SQLKPWIN", true));

        add(3195, f.sql("" +
                "CREATE TABLE INSTITUCE (\n" +
                "    FK_UZIV          GENERATORY NOT NULL,\n" +
                "    NAZEV            UTF_121 NOT NULL,\n" +
                "    OBCH_REJSTRIK    STRING_255,\n" +
                "    ICO              STRING_20,\n" +
                "    DIC              STRING_20\n" +
                ")"
        ));
        add(3200, f.sql("ALTER TABLE INSTITUCE ADD CONSTRAINT PK_INSTITUCE PRIMARY KEY (FK_UZIV)"));

        add(3205, f.grantSelect("INSTITUCE", "KATALOG"));
        add(3210, f.grantSelect("INSTITUCE", "OPAC"));
        add(3215, f.grant("ALL", "INSTITUCE", "SQLKPWIN", true));

        add(3220, f.sql(""
                + "CREATE TABLE KNIHOVNY (\n" +
                "    FK_UZIV GENERATORY NOT NULL,\n" +
                "    SIGLA   UTF_121\n" +
                ")"
        ));
        add(3225, f.sql("ALTER TABLE KNIHOVNY ADD CONSTRAINT PK_KNIHOVNY PRIMARY KEY (FK_UZIV)"));

        add(3230, f.grantSelect("KNIHOVNY", "KATALOG"));
        add(3235, f.grantSelect("KNIHOVNY", "OPAC"));
        add(3240, f.grant("ALL", "KNIHOVNY", "SQLKPWIN", true));

        add(3245, f.sql("CREATE TABLE DODAVATELE (\n" +
                "    FK_UZIV GENERATORY NOT NULL\n" +
                ")"
        ));
        add(3250, f.sql("ALTER TABLE DODAVATELE ADD CONSTRAINT PK_DODAVATELE PRIMARY KEY (FK_UZIV)"));

        add(3255, f.grantSelect("DODAVATELE", "KATALOG"));
        add(3260, f.grantSelect("DODAVATELE", "OPAC"));
        add(3265, f.grant("ALL", "DODAVATELE", "SQLKPWIN", true));

        // New addresses default to country 'CZE'; 3915 later also turns NULL countries into 'CZE'.
        add(3270, f.sql(""
                + "CREATE TABLE ADRESY (\n"
                + "   ID_ADRESY GENERATORY NOT NULL,\n"
                + "   UL    utf_255,\n"
                + "   MI    utf_255,\n"
                + "   PSC   utf_20,\n"
                + "   STAT  utf_100 DEFAULT 'CZE'\n"
                + ")"
        ));

        add(3275, f.grantSelect("ADRESY", "KATALOG"));
        add(3280, f.grantSelect("ADRESY", "OPAC"));
        add(3285, f.grant("ALL", "ADRESY", "SQLKPWIN", true));
        add(3290, f.sql("ALTER TABLE ADRESY ADD CONSTRAINT PK_ADRESY PRIMARY KEY (ID_ADRESY)"));

        // One sequence feeds the ids of ADRESY, UZIV_ADRESY and UZIV_KONTAKTY, through the
        // explicit GEN_ID calls here and the triggers of 3830, 3850 and 9110 to 9130. Ids drawn
        // from it are therefore unique across the three tables.
        add(3295, f.sql("CREATE SEQUENCE SEQ_ID_ADRESY_KONTAKTY"));

        add(3300, f.sql(""
                + "CREATE TABLE UZIV_ADRESY (\n"
                + "   ID_UZIV_ADRESY GENERATORY NOT NULL,\n"
                + "   FK_UZIV        GENERATORY NOT NULL,\n"
                + "   FK_ADRESY      GENERATORY NOT NULL,\n"
                + "   JE_TRV         BOOLEAN DEFAULT 0,\n"
                + "   JE_KOR         BOOLEAN DEFAULT 0,\n"
                + "   PORADI         SMALL_NOTNULL\n"
                + ")"
        ));

        add(3305, f.sql("ALTER TABLE UZIV_ADRESY ADD CONSTRAINT PK_UZIV_ADRESY PRIMARY KEY (ID_UZIV_ADRESY)"));
        add(3310, f.sql("ALTER TABLE UZIV_ADRESY ADD CONSTRAINT UNQ_UZIV_ADRESY UNIQUE (FK_UZIV,FK_ADRESY)"));

        add(3315, f.sql("COMMENT ON COLUMN UZIV_ADRESY.JE_TRV IS 'Zda se jedna o trvalou adresu'"));
        add(3320, f.sql("COMMENT ON COLUMN UZIV_ADRESY.JE_KOR IS 'Zda se jedna o korespondencni adresu'"));
        add(3325, f.sql("COMMENT ON COLUMN UZIV_ADRESY.PORADI IS 'Poradi kontaktu, jako primarni se bere vzdy kontakt s nejnizsim poradim'"));

        add(3330, f.grantSelect("UZIV_ADRESY", "KATALOG"));
        add(3335, f.grantSelect("UZIV_ADRESY", "OPAC"));
        add(3340, f.grant("ALL", "UZIV_ADRESY", "SQLKPWIN", true));

        add(3345, f.sql(""
                + "CREATE TABLE UZIV_KONTAKTY (\n"
                + "   ID_UZIV_KONTAKTY GENERATORY NOT NULL,\n"
                + "   FK_UZIV          GENERATORY NOT NULL,\n"
                + "   HODNOTA          utf_80 NOT NULL,\n"
                + "   TYP              SMALL_NOTNULL,\n"
                + "   PORADI           SMALL_NOTNULL\n"
                + ")"
        ));
        add(3350, f.sql("ALTER TABLE UZIV_KONTAKTY ADD CONSTRAINT PK_UZIV_KONTAKTY PRIMARY KEY (ID_UZIV_KONTAKTY)"));
        // Rejects the same value with the same type twice for one user. 3855 to 3865 write at most
        // one row per reader and type, which stays within it.
        add(3355, f.sql("ALTER TABLE UZIV_KONTAKTY ADD CONSTRAINT UNQ_UZIV_KONTAKTY UNIQUE (FK_UZIV,HODNOTA,TYP)"));
        add(3360, f.sql("COMMENT ON COLUMN UZIV_KONTAKTY.HODNOTA IS 'napr. tel.cislo nebo emailova adresa'"));
        add(3365, f.sql("COMMENT ON COLUMN UZIV_KONTAKTY.TYP IS 'Mozne hodnoty: 0 - sms, 1 - tel, 2 - email'"));
        add(3370, f.sql("COMMENT ON COLUMN UZIV_KONTAKTY.PORADI IS 'Poradi kontaktu, jako primarni se bere vzdy kontakt s nejnizsim poradim'"));

        add(3375, f.grantSelect("UZIV_KONTAKTY", "KATALOG"));
        add(3380, f.grantSelect("UZIV_KONTAKTY", "OPAC"));
        add(3385, f.grant("ALL", "UZIV_KONTAKTY", "SQLKPWIN", true));

        // Directed links between users with a role. Every link written in this list uses role 0,
        // from a child or a library to its representative.
        add(3390, f.sql(""
                + "CREATE TABLE UZIV_VAZBY (\n"
                + "   FK_UZIV     GENERATORY NOT NULL,\n"
                + "   FK_UZIV_CIL GENERATORY NOT NULL,\n"
                + "   UZIV_ROLE   small_notnull NOT NULL\n"
                + ")"
        ));
        add(3395, f.sql("ALTER TABLE UZIV_VAZBY ADD CONSTRAINT PK_UZIV_VAZBY PRIMARY KEY (FK_UZIV,FK_UZIV_CIL,UZIV_ROLE)"));
        add(3400, f.sql("COMMENT ON COLUMN UZIV_VAZBY.FK_UZIV IS 'Zdroj vazby (napr. syn nebo clen skupiny, mvs knihovna)'"));
        add(3405, f.sql("COMMENT ON COLUMN UZIV_VAZBY.FK_UZIV_CIL IS 'Cil vazby (napr. otec nebo skupina, zastupce mvs knihovny)'"));
        add(3410, f.sql("COMMENT ON COLUMN UZIV_VAZBY.UZIV_ROLE IS 'Role, jakou ma zdroj s cilem: 0 - cil je nadrazeny zdroji, 1 - zdroj je clenem cile'"));

        add(3415, f.grantSelect("UZIV_VAZBY", "KATALOG"));
        add(3420, f.grantSelect("UZIV_VAZBY", "OPAC"));
        add(3425, f.grant("ALL", "UZIV_VAZBY", "SQLKPWIN", true));

        // Staff come first. Each DEF_UZIV row becomes a UZIVATELE row with the same id, named by
        // TISK_JMENO and dated by its earliest VYKONY_DOK or LOG_UZIV time, or by the current time
        // when it has neither.
        add(3430, f.sql(""
                + "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni)\n"
                + "select id_uziv, tisk_jmeno,\n"
                + "   (select coalesce(min(datcas), current_timestamp) from (select datcas from vykony_dok where fk_uziv = id_uziv union select login_time from log_uziv where fk_uziv = id_uziv))\n"
                + "from def_uziv"
        ));

        // For readers who also have a staff account, the OPAC_PIN login is overwritten with the
        // staff name and password. 220 has already removed OPAC_PIN rows holding a staff name.
        add(3432, f.sql(""
                + "update opac_pin set \n"
                + "USERNAME = (select jmeno from def_uziv where opac_pin.fk_cten = def_uziv.fk_cten),\n"
                + "PASSWORD = (select heslo from def_uziv where opac_pin.fk_cten = def_uziv.fk_cten)\n"
                + "where (select id_uziv from def_uziv where opac_pin.fk_cten = def_uziv.fk_cten) is not null"
        ));

        // Adds OPAC_PIN logins for staff-linked readers that have none, skipping those whose staff
        // name is already used as a USERNAME.
        add(3433, f.sql(""
                + "insert into opac_pin (fk_cten, USERNAME, PASSWORD) \n"
                + "select fk_cten, jmeno, heslo from def_uziv \n"
                + "where \n"
                + "def_uziv.fk_cten is not null and\n"
                + "(select fk_cten from opac_pin where fk_cten = def_uziv.fk_cten) is null and\n"
                + "(select fk_cten from opac_pin where username = def_uziv.jmeno) is null"
        ));

        // A reader who is also staff takes that staff id as FK_UZIV, so both roles share one
        // UZIVATELE row.
        add(3435, f.sql(""
                + "update ctenari \n"
                + "   set fk_uziv = (select id_uziv from def_uziv where id_cten = fk_cten)\n"
                + "   where (select id_uziv from def_uziv where id_cten = fk_cten) is not null"
        ));

        // Restarts SEQ_ID_UZIV at the highest DEF_UZIV id before 3440 draws new reader ids from
        // it. The value is concatenated into the DDL text, because this statement takes no bind
        // parameters.
        add(3436, f.database(jdbc -> {
            Long maxIdUziv = jdbc.queryForObject("select max(id_uziv) from def_uziv", Long.class);
            jdbc.update("alter sequence SEQ_ID_UZIV restart with " + maxIdUziv);
        }));

        // Readers without a staff account get fresh ids from SEQ_ID_UZIV.
        add(3440, f.sql("update ctenari set fk_uziv = next value for seq_id_uziv where fk_uziv is null"));

        // Widened before 3445 inserts reader names built from titles, surname and first name.
        add(3442, f.sql("alter table uzivatele alter column zobr_jmeno type UTF_512"));
        add(3443, f.sql("alter table uzivatele alter column cis_leg type utf_30"));

        // Each reader without a UZIVATELE row gets one, named 'titul prijmeni, jmeno, titul_za'
        // and trimmed. The last part drops out when TITUL_ZA is NULL, so an empty titul with
        // surname 'A' and first name 'B' gives 'A, B'. The date falls back from DATP_REG to the
        // first LOG_VYPUC time and then to now.
        add(3445, f.sql(""
                + "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni, BAR_COD, CIS_LEG, POZNAMKA, VZKAZ, NEPOSILAT_EMAIL)\n"
                + "select \n"
                + "   fk_uziv, \n"
                + "   trim(cast(titul as utf_30) || ' ' || prijmeni || ', ' || jmeno || coalesce(', ' || titul_za, '')),\n"
                + "   coalesce(datp_reg, (select min(datcas) from log_vypuc where fk_cten = id_cten), current_timestamp),\n"
                + "   BAR_COD, \n"
                + "   CIS_LEG, \n"
                + "   POZNAMKA, \n"
                + "   VZKAZ, \n"
                + "   NEPOSILAT_EMAIL\n"
                + "   from ctenari\n"
                + "   where (select id_uziv from uzivatele where id_uziv = fk_uziv) is null"
        ));

        add(3450, f.sql("update ctenari set fk_uziv = next value for seq_id_uziv where fk_uziv is null"));

        // These copies run over every UZIVATELE row, so staff without a reader row get NULL in
        // these columns, since the subquery finds nothing.
        add(3455, f.sql("UPDATE UZIVATELE SET BAR_COD = (select BAR_COD from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3460, f.sql("UPDATE UZIVATELE SET CIS_LEG = (select CIS_LEG from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3465, f.sql("UPDATE UZIVATELE SET POZNAMKA = (select POZNAMKA from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        add(3470, f.sql("UPDATE UZIVATELE SET VZKAZ = (select VZKAZ from ctenari WHERE ctenari.fk_uziv = uzivatele.id_uziv)"));
        // NEPOSILAT_EMAIL is only raised, never lowered, and only for readers flagged 1.
        add(3475, f.sql("UPDATE UZIVATELE SET NEPOSILAT_EMAIL = 1 where id_uziv in (select fk_uziv from ctenari WHERE ctenari.neposilat_email = 1)"));

        // Staff who are not readers become OSOBY with an empty JMENO, TISK_JMENO as PRIJMENI and
        // their DEF_UZIV login as USERNAME and PWD.
        add(3480, f.sql(""
                + "INSERT into osoby (FK_UZIV, JMENO, PRIJMENI,   USERNAME, PWD, PRE_TISK)\n"
                + "select             ID_UZIV, '',  TISK_JMENO, JMENO,    HESLO, 0\n"
                + "from def_uziv where fk_cten is null"
        ));




        // Finds each reader's legal representative through FK_CTEN_ZAKZAST and keeps the
        // representative's user id. 3490 turns it into a UZIV_VAZBY row with role 0.
        add(3485, f.sql(""
                + "UPDATE CTENARI curr\n"
                + "set TEMP_FK_UZIV_ZAST = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN_ZAKZAST) where curr.FK_CTEN_ZAKZAST > 0"
        ));

        add(3490, f.sql("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) \n"
                + "  select fk_uziv, TEMP_FK_UZIV_ZAST, 0 \n"
                + "  from CTENARI ctenar \n"
                + "  WHERE TEMP_FK_UZIV_ZAST IS NOT NULL"
        ));

        // DEF_UZIV gets FK_UZIV equal to its own ID_UZIV, the same value 3430 used for UZIVATELE,
        // so staff rows line up with their user rows. The unique key becomes PK_UZIV at 6125 and
        // 6135.
        add(3495, f.sql("ALTER TABLE DEF_UZIV ADD FK_UZIV GENERATORY NOT NULL"));
        add(3500, f.sql("UPDATE DEF_UZIV curr set FK_UZIV = curr.ID_UZIV"));
        add(3505, f.sql("alter table DEF_UZIV ADD CONSTRAINT UNQ_DEF_UZIV_UZIV UNIQUE (FK_UZIV)"));

        // The old BLOKOVAN code is split into two flags: 2 clears JE_POVOL and 1 sets JE_BLOKOVAN.
        // Readers with 3 are the ones 3740 turns into libraries.
        add(3510, f.sql("ALTER TABLE CTENARI ADD JE_POVOL BOOLEAN DEFAULT 1"));
        add(3515, f.sql("UPDATE CTENARI set JE_POVOL = 0 where fk_uziv in (select fk_uziv from ctenari c WHERE c.BLOKOVAN = 2)"));
        add(3520, f.sql("ALTER TABLE CTENARI ADD JE_BLOKOVAN BOOLEAN DEFAULT 0"));
        add(3525, f.sql("UPDATE CTENARI set JE_BLOKOVAN = 1 where fk_uziv in (select fk_uziv from ctenari c WHERE c.BLOKOVAN = 1)"));

        // From here each reader reference gets a user column filled by the same lookup through
        // CTENARI.FK_UZIV. Rows whose FK_CTEN is 0, negative or NULL fail the > 0 test and keep
        // NULL.
        add(3530, f.sql("ALTER TABLE CIRKULACE ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(3535, f.sql("update CIRKULACE curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3540, f.sql("ALTER TABLE LOG_VYPUC ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        // Each temporary index like this one is built just for the lookup update that follows and
        // is dropped right after it.
        add(3545, f.sql("CREATE INDEX TEMP_IDX_LOG_VYPUC ON LOG_VYPUC (FK_CTEN)"));
        add(3550, f.sql("UPDATE LOG_VYPUC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));
        add(3555, f.sql("DROP INDEX TEMP_IDX_LOG_VYPUC"));

        add(3560, f.sql("ALTER TABLE MVS_ZADANKY ADD FK_UZIV_CTEN GENERATORY_NULL"));
        add(3565, f.sql("UPDATE MVS_ZADANKY curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3570, f.sql("ALTER TABLE MVS_ZADANKY ADD FK_UZIV_KNIH GENERATORY_NULL"));
        add(3575, f.sql("UPDATE MVS_ZADANKY curr set FK_UZIV_KNIH = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_KNIH) where curr.FK_KNIH > 0"));

        add(3580, f.sql("ALTER TABLE OPAC_BOOKCASE ADD FK_UZIV GENERATORY_NOTNULL"));
        add(3585, f.sql("UPDATE OPAC_BOOKCASE curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3590, f.sql("ALTER TABLE OPAC_SDI ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(3595, f.sql("UPDATE OPAC_SDI curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));

        add(3600, f.sql("ALTER TABLE OPAC_LOG_SESSIONS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(3605, f.sql("CREATE INDEX TEMP_IDX_SESSIONS ON OPAC_LOG_SESSIONS (FK_CTEN)"));
        add(3610, f.sql("UPDATE OPAC_LOG_SESSIONS curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));
        add(3615, f.sql("drop INDEX TEMP_IDX_SESSIONS"));

        add(3620, f.sql("ALTER TABLE OPAC_USER_PREFS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(3625, f.sql("UPDATE OPAC_USER_PREFS curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where fk_cten > 0"));

        // Same columns as OPAC_USER_PREFS_KEYS, which 3675 copies row by row before 5920 drops the
        // old table.
        add(3630, f.sql(""
                        + "CREATE TABLE UZIV_PREFS_KEYS (\n"
                        + "    ID_KEY          GENERATORY_NOTNULL,\n"
                        + "    NAME            STRING_50 NOT NULL,\n"
                        + "    DEFVAL          UTF_250 NOT NULL,\n"
                        + "    DATATYPE        STRING_20 DEFAULT 'TEXT' NOT NULL,\n"
                        + "    STRUCTURE       STRING_10 DEFAULT 'SCALAR' NOT NULL,\n"
                        + "    FK_VALHOD       SMALL_NULL,\n"
                        + "    AUTO_GENERATED  BOOLEAN DEFAULT 0\n"
                        + ")"
        ));
        add(3635, f.sql("ALTER TABLE UZIV_PREFS_KEYS ADD PRIMARY KEY (ID_KEY)"));

        add(3640, f.grantSelect("UZIV_PREFS_KEYS", "KATALOG"));
        add(3645, f.grantSelect("UZIV_PREFS_KEYS", "OPAC"));
        add(3650, f.grant("ALL", "UZIV_PREFS_KEYS", "SQLKPWIN", true));

        add(3655, f.sql(""
                + "CREATE TABLE UZIV_PREFS (\n"
                + "    FK_KEY     GENERATORY_NOTNULL,\n"
                + "    FK_UZIV    GENERATORY_NOTNULL,\n"
                + "    VAL        UTF_250 NOT NULL,\n"
                + "    EDIT_TIME  DATETIME NOT NULL\n"
                + ")"
        ));

        add(3660, f.grantSelect("UZIV_PREFS", "KATALOG"));
        add(3665, f.grantSelect("UZIV_PREFS", "OPAC"));
        add(3670, f.grant("ALL", "UZIV_PREFS", "SQLKPWIN", true));

        add(3675, f.sql(
                "insert into uziv_prefs_keys (ID_KEY,NAME,DEFVAL,DATATYPE,STRUCTURE,FK_VALHOD,AUTO_GENERATED)\n" +
                "  select ID_KEY,NAME,DEFVAL,DATATYPE,STRUCTURE,FK_VALHOD,AUTO_GENERATED\n" +
                "  from opac_user_prefs_keys")
        );

        add(3680, f.sql(
                "insert into uziv_prefs (FK_KEY, FK_UZIV, VAL, EDIT_TIME)\n" +
                "  select FK_KEY, FK_UZIV, VAL, EDIT_TIME\n" +
                "  from opac_user_prefs")
        );

        add(3685, f.sql("ALTER TABLE KATAUT_4 ADD FK_UZIV_KORP GENERATORY_NULL"));
        add(3690, f.sql("ALTER TABLE KATAUT_4 ADD CONSTRAINT UNQ_UZIV_KORP_UZIV UNIQUE (FK_UZIV_KORP)"));

        // Inactive MVS rows without a reader are deleted before FK_UZIV_CTEN is filled.
        add(3695, f.sql("delete from mvs where (fk_cten = 0 or fk_cten is null) and je_aktiv = 0"));

        add(3700, f.sql("ALTER TABLE MVS ADD FK_UZIV_CTEN GENERATORY_NULL"));
        add(3705, f.sql("CREATE INDEX TEMP_IDX_MVS1 ON MVS (FK_CTEN)"));
        add(3710, f.sql("UPDATE MVS curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(3715, f.sql("DROP INDEX TEMP_IDX_MVS1"));

        add(3720, f.sql("ALTER TABLE MVS ADD FK_UZIV_KNIH GENERATORY_NOTNULL"));
        add(3725, f.sql("CREATE INDEX TEMP_IDX_MVS2 ON MVS (FK_KNIH)"));
        add(3730, f.sql("UPDATE MVS curr set FK_UZIV_KNIH = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_KNIH) where curr.FK_KNIH > 0"));
        add(3735, f.sql("DROP INDEX TEMP_IDX_MVS2"));

        // Readers with BLOKOVAN 3 become libraries. GEN_ID(seq_id_aut,1) is evaluated for each
        // updated row, so each gets its own authority id. 3745 to 3770 reuse that id for the
        // KATAUT_4 record and its fields, and the same rows feed INSTITUCE and KNIHOVNY.
        add(3740, f.sql("UPDATE CTENARI SET TEMP_FK_AUT_MVS = GEN_ID(seq_id_aut,1) WHERE FK_UZIV IS NOT NULL AND BLOKOVAN = 3"));
        // The library's authority record is linked to the reader's user by FK_UZIV_KORP, which is
        // unique since 3690. Its name joins JMENO and PRIJMENI and is cut to 121 characters.
        add(3745, f.sql(
                "INSERT INTO KATAUT_4 (ID_AUT,          FK_UZIV_KORP, NAZEV,                                                                          CIS_NAR_AUT, STATUS4, FK_AUTFOND, TRIDNAZ,STATAUT,FK_AUT,FK_UZIV,DATCAS,FLATNAZ)\n" +
                "SELECT                TEMP_FK_AUT_MVS, FK_UZIV,      substring(COALESCE(JMENO, '') || COALESCE(' ' || PRIJMENI, '') from 1 for 121), null,        3,       41,         '',     3,      null,  null,   null,  ''\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        add(3750, f.sql("" +
                "insert into INSTITUCE   (fk_uziv,nazev,OBCH_REJSTRIK,ico,dic)\n" +
                "  select fk_uziv,substring(COALESCE(JMENO, '') || COALESCE(' ' || PRIJMENI, '') from 1 for 121),OBCH_REJSTRIK,ico,dic \n" +
                "  from ctenari\n" +
                "  WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));
        // The sigla comes from the reader's TITUL; 3760 turns empty ones into NULL.
        add(3755, f.sql("" +
                "insert into knihovny (fk_uziv,sigla)\n" +
                "  select fk_uziv,TITUL from ctenari\n" +
                "  WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        add(3760, f.sql("update knihovny set sigla = null where sigla = ''"));

        // Field 110 holds the name after '^a': JMENO 'X' and PRIJMENI 'Y' give '^aX Y'. A NULL
        // part drops out together with its leading space, because the concatenation becomes NULL
        // and COALESCE replaces it by ''.
        add(3765, f.sql(
                "INSERT INTO kataut_1 (FK_AUT,          CIS_POL, PORADI_POLE, INDIK, OBSAH)\n" +
                "SELECT                TEMP_FK_AUT_MVS, 110,     1,           '  ',  '^a' || COALESCE(JMENO, '') || COALESCE(' ' || PRIJMENI, '')\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        // Field 119 joins ICO, DIC and TITUL behind '^g', '^h' and '^i'. A NULL value makes its
        // pair NULL, which COALESCE turns into '', so ICO '1', DIC NULL and TITUL 'T' give
        // '^g1^iT'.
        add(3770, f.sql(
                "INSERT INTO kataut_1 (FK_AUT, CIS_POL, PORADI_POLE, INDIK, OBSAH)\n" +
                "SELECT\n" +
                "    TEMP_FK_AUT_MVS,\n" +
                "    119,\n" +
                "    1,\n" +
                "    '  ',\n" +
                "    COALESCE('^g' || ICO, '') || COALESCE('^h' || DIC, '') || COALESCE('^i' || TITUL, '')\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        // Each library gets a new representative user id, which 3785 to 3795 use.
        add(3780, f.sql("UPDATE CTENARI SET TEMP_FK_UZIV_ZAST_MVS = GEN_ID(seq_id_uziv,1) WHERE TEMP_FK_AUT_MVS IS NOT NULL"));

        add(3785, f.sql(
                "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni, POZNAMKA)\n" +
                "  select TEMP_FK_UZIV_ZAST_MVS, 'Zastupce knihovny ' || coalesce(JMENO, '') || coalesce(' ' || PRIJMENI, ''), current_timestamp, 'zastupce mvs knihovny'\n" +
                "  from CTENARI\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_MVS IS NOT NULL"
        ));

        // The representative's OSOBY row takes the ZAKZAST names, or placeholder texts when they
        // are NULL. It takes the library's OPAC_PIN login through the LEFT JOIN, which yields
        // NULLs when the library has none.
        add(3790, f.sql(
                "INSERT INTO OSOBY (FK_UZIV,JMENO,PRIJMENI,PRE_TISK,BLOKOVAN_INTERNET,USERNAME,PWD)\n" +
                "  SELECT TEMP_FK_UZIV_ZAST_MVS,COALESCE(ZAKZAST_JMENO, 'Doplnte jmeno zastupce knihovny'),COALESCE(ZAKZAST_PRIJMENI, 'Doplnte prijmeni zastupce knihovny'),0,0,USERNAME,PASSWORD\n" +
                "  FROM CTENARI\n" +
                "  LEFT JOIN OPAC_PIN ON (CTENARI.ID_CTEN = OPAC_PIN.FK_CTEN)\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_MVS IS NOT NULL"
        ));

        // Links the library to its representative with role 0, the same direction as the
        // child-to-representative links.
        add(3795, f.sql(
                "insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role)\n" +
                "  select fk_uziv, TEMP_FK_UZIV_ZAST_MVS, 0 \n" +
                "  from CTENARI\n" +
                "  WHERE TEMP_FK_AUT_MVS IS NOT NULL"
        ));

        // osoby
        // take jen kteri nemaji nazev firmy
        add(3800, f.sql(
                "INSERT INTO OSOBY (FK_UZIV,JMENO,PRIJMENI,/*FK_AUT,*/TITUL,TITUL_ZA,DAT_NAR,PRE_TISK,ZAMESTNANI,ADR_ZAM,FUNKCE,VZTAH_UNIV,VZDELANI,TRIDA,FORMA_STUDIA,CISOP,ICO,DIC,OPENID,OSOBA_GUID,NET_ID,RFID_UID,MOJEID_POSL_UPDATE_TIME,MOJEID_JE_VALID,BLOKOVAN_INTERNET,BAKALARI)\n" +
                "  SELECT FK_UZIV,JMENO,PRIJMENI,/*FK_DOD,*/TITUL,TITUL_ZA,DAT_NAR,PRE_TISK,ZAMESTNANI,ADR_ZAM,FUNKCE,VZTAH_UNIV,VZDELANI,TRIDA,FORMA_STUDIA,CISOP,ICO,DIC,OPENID,OSOBA_GUID,NET_ID,RFID_UID,MOJEID_POSL_UPDATE_TIME,MOJEID_JE_VALID,BLOKOVAN_INTERNET,BAKALARI\n" +
                "  FROM CTENARI\n" +
                "  WHERE FK_UZIV IS NOT NULL AND BLOKOVAN != 3 AND (NAZEV_FIRMY IS NULL OR NAZEV_FIRMY = '')"
        ));

        // instituce
        // jen kteri maji nazev firmy
        add(3805, f.sql(
                "INSERT INTO INSTITUCE (FK_UZIV,NAZEV,OBCH_REJSTRIK,ICO,DIC)\n" +
                "  SELECT FK_UZIV,NAZEV_FIRMY,OBCH_REJSTRIK,ICO,DIC\n" +
                "  FROM CTENARI\n" +
                "  WHERE FK_UZIV IS NOT NULL AND BLOKOVAN != 3 AND (NAZEV_FIRMY IS NOT NULL AND NAZEV_FIRMY != '')"
        ));

        // Readers with a non-empty representative surname or first name get a new user id for that
        // representative.
        add(3810, f.sql("UPDATE CTENARI SET TEMP_FK_UZIV_ZAST_NEW = GEN_ID(seq_id_uziv,1)\n" +
                "  WHERE (ZAKZAST_PRIJMENI IS NOT NULL AND ZAKZAST_PRIJMENI != '') OR (ZAKZAST_JMENO IS NOT NULL AND ZAKZAST_JMENO != '')"));

        // The display name is surname followed by first name. 3820 links the child to this user,
        // 3825 creates the OSOBY row, and 3835 to 3845 give it the ZAKZAST address as both
        // permanent and correspondence address.
        add(3815, f.sql(
                "insert into uzivatele (id_uziv, zobr_jmeno, datcas_zalozeni)\n" +
                "  select TEMP_FK_UZIV_ZAST_NEW, coalesce(ZAKZAST_PRIJMENI, '') || coalesce(' ' || ZAKZAST_JMENO, ''), current_timestamp\n" +
                "  from CTENARI\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3820, f.sql(
                "insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role)\n" +
                "  select FK_UZIV, TEMP_FK_UZIV_ZAST_NEW, 0 \n" +
                "  from ctenari dite\n" +
                "  WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3825, f.sql(
                "INSERT INTO OSOBY (FK_UZIV,JMENO,PRIJMENI,PRE_TISK)\n" +
                "SELECT TEMP_FK_UZIV_ZAST_NEW,ZAKZAST_JMENO,ZAKZAST_PRIJMENI,0\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        // Draws UZIV_ADRESY ids from the shared sequence when the id is NULL or 0. 9120 later
        // replaces this trigger with an insert-or-update version that fills only NULL.
        add(3830, f.sql(""
                + "CREATE OR ALTER TRIGGER TRG_UZIV_ADRESY_BI0 FOR UZIV_ADRESY\n"
                + "ACTIVE BEFORE INSERT POSITION 0\n"
                + "as \n"
                + "begin\n"
                + "    if (new.id_uziv_adresy is null or new.id_uziv_adresy=0) then\n"
                + "        new.id_uziv_adresy = gen_id(SEQ_ID_ADRESY_KONTAKTY,1);\n"
                + "end"
        ));

        add(3835, f.sql(
                "UPDATE CTENARI SET TEMP_FK_ADRESY_ZAST_NEW = GEN_ID(SEQ_ID_ADRESY_KONTAKTY,1)   \n" +
                "WHERE TEMP_FK_UZIV_ZAST_NEW IS NOT NULL"
        ));

        add(3840, f.sql(
                "INSERT INTO ADRESY (ID_ADRESY,UL,MI,PSC)\n" +
                "SELECT TEMP_FK_ADRESY_ZAST_NEW,ZAKZAST_UL,ZAKZAST_MI,ZAKZAST_PSC\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_ADRESY_ZAST_NEW IS NOT NULL"
        ));

        add(3845, f.sql(
                "INSERT INTO uziv_adresy (fk_uziv,fk_adresy,je_trv,je_kor,poradi)\n" +
                "select TEMP_FK_UZIV_ZAST_NEW,TEMP_FK_ADRESY_ZAST_NEW,1,1,0\n" +
                "from ctenari\n" +
                "where TEMP_FK_ADRESY_ZAST_NEW is not null"
        ));

        add(3850, f.sql(""
                + "CREATE OR ALTER TRIGGER TRG_UZIV_KONTAKTY_BI0 FOR UZIV_KONTAKTY\n"
                + "ACTIVE BEFORE INSERT POSITION 0\n"
                + "as \n"
                + "begin\n"
                + "    if (new.id_uziv_kontakty is null or new.id_uziv_kontakty=0) then\n"
                + "        new.id_uziv_kontakty = gen_id(SEQ_ID_ADRESY_KONTAKTY,1);\n"
                + "end"
        ));

        // Contacts come from the old columns by type: telefon as 1, smscislo as 0 and email as 2,
        // all with PORADI 0. Empty values are skipped.
        add(3855, f.sql(
                "INSERT INTO uziv_kontakty (FK_UZIV,HODNOTA,TYP,PORADI)\n" +
                "select fk_uziv,telefon,1,0\n" +
                "from ctenari\n" +
                "where telefon is not null and telefon != ''"
        ));

        add(3860, f.sql(
                "INSERT INTO uziv_kontakty (FK_UZIV,HODNOTA,TYP,PORADI)\n" +
                "select fk_uziv,smscislo,0,0\n" +
                "from ctenari\n" +
                "where smscislo is not null and smscislo != ''"
        ));

        add(3865, f.sql(
                "INSERT INTO uziv_kontakty (FK_UZIV,HODNOTA,TYP,PORADI)\n" +
                "select fk_uziv,email,2,0\n" +
                "from ctenari\n" +
                "where email is not null and email != ''"
        ));

        // A permanent address id is drawn only when at least one TRV_ field is non-empty; 3875
        // does the same for the PRE_ fields.
        add(3870, f.sql(
                "UPDATE CTENARI SET TEMP_FK_ADRESY_TRV = GEN_ID(SEQ_ID_ADRESY_KONTAKTY,1) \n" +
                "WHERE\n" +
                "    (TRV_UL IS NOT NULL AND TRV_UL != '') OR\n" +
                "    (TRV_MI IS NOT NULL AND TRV_MI != '') OR\n" +
                "    (TRV_PSC IS NOT NULL AND TRV_PSC != '') OR\n" +
                "    (TRV_STAT IS NOT NULL AND TRV_STAT != '')"
        ));
        add(3875, f.sql(
                "UPDATE CTENARI SET TEMP_FK_ADRESY_PRE = GEN_ID(SEQ_ID_ADRESY_KONTAKTY,1)\n" +
                "WHERE\n" +
                "    (PRE_UL IS NOT NULL AND PRE_UL != '') OR\n" +
                "    (PRE_MI IS NOT NULL AND PRE_MI != '') OR\n" +
                "    (PRE_PSC IS NOT NULL AND PRE_PSC != '') OR\n" +
                "    (PRE_STAT IS NOT NULL AND PRE_STAT != '')"
        ));

        add(3880, f.sql(
                "INSERT INTO ADRESY (ID_ADRESY,UL,MI,PSC,STAT)\n" +
                "SELECT TEMP_FK_ADRESY_TRV,TRV_UL,TRV_MI,TRV_PSC,TRV_STAT\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_ADRESY_TRV IS NOT NULL"
        ));

        add(3890, f.sql(
                "INSERT INTO ADRESY (ID_ADRESY,UL,MI,PSC,STAT)\n" +
                "SELECT TEMP_FK_ADRESY_PRE,PRE_UL,PRE_MI,PRE_PSC,PRE_STAT\n" +
                "FROM CTENARI\n" +
                "WHERE TEMP_FK_ADRESY_PRE IS NOT NULL"
        ));

        // After the copy, empty address parts become NULL. A missing country becomes 'CZE', as
        // does a country equal in upper case to the escaped literal at 3915.
        add(3895, f.sql("UPDATE ADRESY SET UL = null where UL = ''"));
        add(3900, f.sql("UPDATE ADRESY SET MI = null where MI = ''"));
        add(3905, f.sql("UPDATE ADRESY SET PSC = null where PSC = ''"));
        add(3910, f.sql("UPDATE ADRESY SET STAT = null where stat = ''"));
        add(3915, f.sql("UPDATE ADRESY SET STAT = 'CZE' where stat is null or UPPER(stat) = '\u00c4\u015aR'"));

        // Permanent addresses get JE_TRV 1 and the PRE_ addresses get JE_KOR 1. UNQ_UZIV_ADRESY
        // holds because every address id is new.
        add(3920, f.sql(
                "INSERT INTO uziv_adresy (fk_uziv,fk_adresy,je_trv,je_kor,poradi)\n" +
                "select fk_uziv,TEMP_FK_ADRESY_TRV,1,0,0\n" +
                "from ctenari\n" +
                "where TEMP_FK_ADRESY_TRV is not null"
        ));

        add(3925, f.sql(
                "INSERT INTO uziv_adresy (fk_uziv,fk_adresy,je_trv,je_kor,poradi)\n" +
                "select fk_uziv,TEMP_FK_ADRESY_PRE,0,1,0\n" +
                "from ctenari\n" +
                "where TEMP_FK_ADRESY_PRE is not null"
        ));

        // OPAC logins move to OSOBY through a temporary user column with its own index, which
        // serves the correlated subqueries of 3950.
        add(3930, f.sql("ALTER TABLE OPAC_PIN ADD TEMP_FK_UZIV GENERATORY_NULL"));
        add(3935, f.sql("CREATE INDEX TEMP_IDX_OPAC_PIN_FK_CTEN ON OPAC_PIN (FK_CTEN)"));
        add(3940, f.sql("CREATE INDEX TEMP_IDX_OPAC_PIN_FK_UZIV ON OPAC_PIN (TEMP_FK_UZIV)"));
        add(3945, f.sql("UPDATE OPAC_PIN curr SET TEMP_FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        // Copies USERNAME and PWD only when the login name is not yet in OSOBY, because
        // UNQ_OSOBY_USERNAME from 3175 would reject a duplicate. A staff name set at 3480
        // therefore stays, and a reader login with the same name is not copied.
        add(3950, f.sql(
                "UPDATE OSOBY SET\n" +
                "    USERNAME = (\n" +
                "      SELECT pin.USERNAME \n" +
                "      FROM OPAC_PIN pin\n" +
                "      WHERE pin.temp_fk_uziv = OSOBY.fk_uziv\n" +
                "    ),\n" +
                "    PWD = (\n" +
                "      SELECT pin.PASSWORD\n" +
                "      FROM OPAC_PIN pin\n" +
                "      WHERE pin.temp_fk_uziv = OSOBY.fk_uziv\n" +
                "    )\n" +
                "WHERE\n" +
                "    exists (\n" +
                "      select * from opac_pin pin2\n" +
                "      WHERE\n" +
                "        pin2.temp_fk_uziv = OSOBY.fk_uziv\n" +
                "        and\n" +
                "        not exists (select os.USERNAME from osoby os where os.USERNAME = pin2.USERNAME)\n" +
                "    )"
        ));

        // ostatni spotrebovane vazby na uzivatele /////////////////////////////////
        add(3955, f.sql("DROP INDEX TEMP_IDX_OPAC_PIN_FK_CTEN"));
        add(3960, f.sql("DROP INDEX TEMP_IDX_OPAC_PIN_FK_UZIV"));

        // Payment tables get user columns for owner, payer and item owner, filled by the same
        // CTENARI lookup.
        add(3965, f.sql("ALTER TABLE PLATBY ADD FK_UZIV_VLASTNIK GENERATORY_NOTNULL"));
        add(3970, f.sql("COMMENT ON COLUMN PLATBY.FK_UZIV_VLASTNIK IS 'Vlastnik uctu (vetsinou ctenar) kteremu platba prislusi'"));
        add(3975, f.sql("CREATE INDEX TEMP_IDX_PLATBY ON PLATBY (FK_CTEN)"));
        add(3980, f.sql("UPDATE PLATBY curr set FK_UZIV_VLASTNIK = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(3985, f.sql("DROP INDEX TEMP_IDX_PLATBY"));

        add(3990, f.sql("ALTER TABLE PLATBY_PLACENI ADD FK_UZIV_PLATCE GENERATORY_NOTNULL"));
        add(3995, f.sql("UPDATE PLATBY_PLACENI curr set FK_UZIV_PLATCE = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4000, f.sql("COMMENT ON COLUMN PLATBY_PLACENI.FK_UZIV_PLATCE IS 'Platce - vetsinou se bude jednat o ctenare. PLatce muze platit i dluhy jinych uzivatelu'"));
        add(4005, f.sql("COMMENT ON COLUMN PLATBY_PLACENI.FK_UZIV IS 'Pri platbe terminalem/cash na pobocce zde bude knihovnik, ktery platbu zadava. Pri platbe ctenarem pres web platebni branou bude null'"));

        add(4010, f.sql("ALTER TABLE PLATBY_PLACENI_POLOZKY ADD FK_UZIV_VLASTNIK GENERATORY_NOTNULL"));
        add(4015, f.sql("UPDATE PLATBY_PLACENI_POLOZKY curr set FK_UZIV_VLASTNIK = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4020, f.sql("ALTER TABLE POL_CIRKULACE ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4025, f.sql("UPDATE POL_CIRKULACE curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4030, f.sql("ALTER TABLE POPS_NABIDKY ADD FK_UZIV GENERATORY_NOTNULL"));
        add(4035, f.sql("UPDATE POPS_NABIDKY curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4040, f.sql("ALTER TABLE POPS_NABIDKY ADD FK_UZIV_SMAZ GENERATORY_NULL"));
        add(4045, f.sql("UPDATE POPS_NABIDKY curr set FK_UZIV_SMAZ = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN_SMAZ) where curr.FK_CTEN_SMAZ > 0"));

        add(4050, f.sql("ALTER TABLE POZ_REZ ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4055, f.sql("UPDATE POZ_REZ curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        // Internet and turnstile records point to the person; 6302 and 6314 tie these columns to
        // OSOBY rather than to UZIVATELE.
        add(4060, f.sql("ALTER TABLE STAT_INTERNET ADD FK_OSOBY GENERATORY NOT NULL"));
        add(4065, f.sql("UPDATE STAT_INTERNET curr set FK_OSOBY = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4070, f.sql("ALTER TABLE TURNIKET_PRUCHOD ADD FK_OSOBY GENERATORY_NOTNULL"));
        add(4075, f.sql("UPDATE TURNIKET_PRUCHOD curr set FK_OSOBY = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN_ID) where curr.FK_CTEN_ID > 0"));

        add(4080, f.sql("ALTER TABLE VAZ_CTEN_PUJC ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4085, f.sql("UPDATE VAZ_CTEN_PUJC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        add(4090, f.sql("ALTER TABLE VYPUC ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        // Loans without a reader are deleted before the mapping, so every remaining VYPUC row can
        // be given a user id.
        add(4095, f.sql("delete from vypuc where fk_cten is null"));
        add(4100, f.sql("CREATE INDEX TEMP_IDX_VYPUC ON VYPUC (FK_CTEN)"));
        add(4105, f.sql("UPDATE VYPUC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN)"));
        add(4110, f.sql("DROP INDEX TEMP_IDX_VYPUC"));

        // The VYPUC2 trigger is switched off before its rows change below. Rows with NULL FK_CTEN
        // are then given the lowest reader id, so that the lookup at 4130 finds a user for them.
        add(4111, f.disableTrigger("TRG_VYPUC2_BIU0_SETUSER"));
        add(4115, f.sql("update vypuc2 set fk_cten = (select min(id_cten) from ctenari) where fk_cten is null"));
        add(4120, f.sql("ALTER TABLE VYPUC2 ADD FK_UZIV_CTEN GENERATORY_NOTNULL"));
        add(4125, f.sql("CREATE INDEX TEMP_IDX_VYPUC2 ON VYPUC2 (FK_CTEN)"));
        add(4126, f.sql("delete from vypuc2 where fk_cten is null"));
        add(4130, f.sql("UPDATE VYPUC2 curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN)"));
        add(4135, f.sql("DROP INDEX TEMP_IDX_VYPUC2"));

        add(4140, f.sql("ALTER TABLE LOG_DEBBUG_VYPUC ADD FK_UZIV_CTEN GENERATORY"));
        add(4145, f.sql("CREATE INDEX TEMP_IDX_DEBBUG_VYPUC ON LOG_DEBBUG_VYPUC (FK_CTEN)"));
        add(4150, f.sql("UPDATE LOG_DEBBUG_VYPUC curr set FK_UZIV_CTEN = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4155, f.sql("DROP INDEX TEMP_IDX_DEBBUG_VYPUC"));

        add(4160, f.sql("ALTER TABLE SMS ADD FK_UZIV_PRIJEMCE GENERATORY_NULL"));
        // The update is limited to SMS rows whose reader still exists in CTENARI.
        add(4165, f.sql(
                "UPDATE SMS curr set FK_UZIV_PRIJEMCE = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) \n" +
                "where curr.FK_CTEN > 0 and exists (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN)"
        ));

        add(4170, f.sql("ALTER TABLE SMS ADD FK_UZIV_ODESILATEL GENERATORY_NULL"));
        // Sender ids are copied only when they name a staff account, matched through
        // DEF_UZIV.FK_UZIV.
        add(4175, f.sql(
                "UPDATE SMS curr set FK_UZIV_ODESILATEL = FK_UZIV \n" +
                "where curr.FK_UZIV > 0 and exists (SELECT FK_UZIV FROM DEF_UZIV z WHERE z.FK_UZIV = curr.FK_UZIV)"
        ));

        add(4180, f.sql("ALTER TABLE LOG_EMAIL ADD FK_UZIV_PRIJEMCE GENERATORY_NULL"));
        add(4185, f.sql("CREATE INDEX TEMP_IDX_LOG_EMAIL ON LOG_EMAIL (FK_CTEN)"));
        add(4190, f.sql("UPDATE LOG_EMAIL curr set FK_UZIV_PRIJEMCE = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));
        add(4195, f.sql("DROP INDEX TEMP_IDX_LOG_EMAIL"));

        add(4200, f.sql("ALTER TABLE LOG_EMAIL ADD FK_UZIV_ODESILATEL GENERATORY_NULL"));
        add(4205, f.sql("CREATE INDEX TEMP_IDX_LOG_EMAIL ON LOG_EMAIL (FK_UZIV)"));
        add(4210, f.sql("UPDATE LOG_EMAIL curr set FK_UZIV_ODESILATEL = FK_UZIV where curr.FK_UZIV > 0"));
        add(4215, f.sql("DROP INDEX TEMP_IDX_LOG_EMAIL"));

        // User columns across the schema are retyped to the GENERATORY domains. This matches the
        // BIGINT type of UZIVATELE.ID_UZIV and DEF_UZIV.FK_UZIV, which the foreign keys of fill7
        // reference.
        add(4220, f.sql("ALTER TABLE CASLIN ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4225, f.sql("ALTER TABLE DB_UPDATE ALTER COLUMN FK_UZIV_OPAK TYPE GENERATORY_NULL"));
        add(4230, f.sql("ALTER TABLE DEF_AUTOMAT ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4235, f.sql("ALTER TABLE DEF_AUTOMAT ALTER COLUMN FK_UZIV_EDIT TYPE GENERATORY_NOTNULL"));
        add(4240, f.sql("ALTER TABLE DEF_TABCOLS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4245, f.sql("ALTER TABLE DEF_TABSORT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4250, f.sql("ALTER TABLE DEF_TISKSEST ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4255, f.sql("ALTER TABLE DEF_TISKSEST ALTER COLUMN FK_UZIV_OPRAV TYPE GENERATORY_NOTNULL"));
        add(4260, f.sql("ALTER TABLE FULLTEXT_SOUBORY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4265, f.sql("ALTER TABLE FULLTEXT_SOUBORY ALTER COLUMN FK_UZIV_OPRAV TYPE GENERATORY_NULL"));
        add(4270, f.sql("ALTER TABLE HL_EXPED ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4275, f.sql("ALTER TABLE HL_EXPED ALTER COLUMN FK_UZIV_NEW TYPE GENERATORY_NULL"));
        add(4280, f.sql("ALTER TABLE HL_FAK ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4285, f.sql("ALTER TABLE HL_FAK ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4290, f.sql("ALTER TABLE HL_OBJED ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4295, f.sql("ALTER TABLE HL_OBJED ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4300, f.sql("ALTER TABLE HL_REVI ALTER COLUMN FK_UZIV_POSL TYPE GENERATORY_NOTNULL"));
        add(4305, f.sql("ALTER TABLE HL_REVI ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4310, f.sql("ALTER TABLE KAT1_4 ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4315, f.sql("ALTER TABLE KAT1_5 ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4320, f.sql("ALTER TABLE KATAUT_4 ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4325, f.sql("ALTER TABLE LOG_EXEMP ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4330, f.sql("ALTER TABLE LOG_KATALOGIZACE_ACCOUNT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4335, f.sql("ALTER TABLE LOG_SERVICE_ACCOUNT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4340, f.sql("ALTER TABLE LOG_VYPPUJC_ACCOUNT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4345, f.sql("ALTER TABLE OTEVRENE_ZAZNAMY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4350, f.sql("ALTER TABLE PLATBY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4355, f.sql("ALTER TABLE PLATBY_PLACENI ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4360, f.sql("ALTER TABLE POPS_RIZENI ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4365, f.sql("ALTER TABLE POPS_RIZENI ALTER COLUMN FK_UZIV_VYH TYPE GENERATORY_NULL"));
        add(4370, f.sql("ALTER TABLE POPS_RIZENI ALTER COLUMN FK_UZIV_ZRUS TYPE GENERATORY_NULL"));
        add(4375, f.sql("ALTER TABLE STAT_AUT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4380, f.sql("ALTER TABLE STAT_EL_SLUZBY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4385, f.sql("ALTER TABLE STAT_INTERNET ALTER COLUMN FK_UZIV_START TYPE GENERATORY_NULL"));
        add(4390, f.sql("ALTER TABLE STAT_INTERNET ALTER COLUMN FK_UZIV_STOP TYPE GENERATORY_NULL"));
        add(4395, f.sql("ALTER TABLE STAT_KULTVZDEL ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4400, f.sql("ALTER TABLE STAT_METODIKA ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4405, f.sql("ALTER TABLE STAT_VYD_SLUZBY ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4410, f.sql("ALTER TABLE UZIV_DEFS ALTER COLUMN FK_UZIV TYPE GENERATORY_NULL"));
        add(4415, f.sql("ALTER TABLE VYKONY_DOK ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));

        add(4420, f.sql("ALTER TABLE VAZ_UZIV_PUJC ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));
        add(4425, f.sql("ALTER TABLE VYKONY_AUT ALTER COLUMN FK_UZIV TYPE GENERATORY_NOTNULL"));

        add(4430, f.sql("ALTER TABLE OPAC_KOMENTARE ADD FK_UZIV GENERATORY_NULL"));
        add(4435, f.sql("UPDATE OPAC_KOMENTARE curr set FK_UZIV = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.FK_CTEN > 0"));

        // JE_SMAZAN copies the disabled state: staff with JE_POVOL 0 get 1.
        add(4440, f.sql("ALTER TABLE DEF_UZIV ADD JE_SMAZAN BOOLEAN DEFAULT 0"));
        add(4445, f.sql("UPDATE DEF_UZIV set JE_SMAZAN = 1 WHERE DEF_UZIV.JE_POVOL = 0"));

        add(4450, f.sql("ALTER TABLE zal_tisksest ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4455, f.sql("ALTER TABLE UZIV_STATS ALTER COLUMN FK_UZIV_ZAL TYPE GENERATORY_NOTNULL"));
        add(4460, f.sql("ALTER TABLE UZIV_STATS ALTER COLUMN FK_UZIV_OPR TYPE GENERATORY_NULL"));


        add(4465, f.sql("ALTER TABLE log_cten add FK_UZIV_CTEN generatory_null"));
        add(4470, f.sql("update log_cten curr set fk_uziv_cten = (SELECT FK_UZIV FROM CTENARI z WHERE z.ID_CTEN = curr.FK_CTEN) where curr.fk_cten > 0"));
        add(4475, f.sql("DROP INDEX TEMP_IDX_CTENARI_ID_CTEN"));
    }

    /**
     * The updates of the gap 4480-5499 are not in this build. This step stops the migration at its start,
     * so no later update runs on a database without them.
     */
    private void fill4() {
        // Version 4480 follows 4475, the last version of fill3. The lambda does nothing but throw.
        add(4480, () -> {
            throw new UnsupportedOperationException("Migration updates 4480-5499 are not part of this build");
        });
    }

    /**
     * Drops old tables whose data fill2, fill3 and fill5 copied into the new structure. Most drops
     * are unwrapped.
     */
    private void fill6() {
        // These three tables were copied into VYPUC_REZE_PUJCOVNY, VAZ_CTEN_PUJC and VAZ_UZIV_PUJC
        // at 2910, 2810 and 2845.
        add(5900, f.dropTable("VYPUC_BUDOVY"));
        add(5905, f.dropTable("VAZ_CTEN_BUD"));
        add(5910, f.dropTable("VAZ_UZIV_BUDOVA"));
        // The OPAC preference tables were copied into UZIV_PREFS_KEYS and UZIV_PREFS at 3675 and
        // 3680.
        add(5915, f.dropTable("opac_user_prefs"));
        add(5920, f.dropTable("opac_user_prefs_keys"));
        add(5925, f.dropTable("cten_message"));
        add(5930, f.dropTable("fulltext_ctenari"));
        // The sequence is dropped just before ZPRAVY_CTEN itself.
        add(5935, f.dropSequence("seq_id_zpravy_cten"));
        add(5940, f.dropTable("ZPRAVY_CTEN"));

        add(5945, f.dropTable("MESSAGE_UZIV"));
        // The rows of DEF_AUTFOND and DEF_DOKFOND live on in DEF_FOND since 5550 and 5555. The
        // foreign keys dropped for these tables in fill1 were re-created against DEF_FOND at 5560
        // to 5615.
        add(5950, f.dropTable("DEF_AUTFOND"));
        // Unlike the table drops around it, this view drop is wrapped in
        // DbItemNotExistExceptionCatchingUpdate.
        add(5951, new DbItemNotExistExceptionCatchingUpdate(f.dropView("VIEW_POPS_VOLNE_DEZI")));
        add(5955, f.dropTable("DEF_DOKFOND"));
    }

    /**
     * Merges document fonds and authority fonds into DEF_FOND, keeping their ids, and adds the
     * audit table ZAL_FOND with its triggers. It then re-creates the fond foreign keys against
     * DEF_FOND, along with a few views and procedures that read it.
     */
    private void fill5() {
        // Ids from both source tables share the one primary key added at 5510. A document fond id
        // equal to an authority fond id therefore makes 5555 fail on PK_FOND.
        add(5500, f.sql("CREATE TABLE DEF_FOND (\n" +
                "    ID_FOND   SMALL_NOTNULL NOT NULL,\n" +
                "    JE_AUTORITNI BOOLEAN,\n" +
                "    NAZEV        STRING_50 ,\n" +
                "    FK_STYL      SMALL_NOTNULL NOT NULL,\n" +
                "    JE_POVOL     BOOLEAN,\n" +
                "    JE_PERIO     BOOLEAN,\n" +
                "    KATEG_DOK    STRING_20,\n" +
                "    TYP_DOK      STRING_15,\n" +
                "    JE_EXEMP     BOOLEAN,\n" +
                "    TYP_ZAZ      STRING_01,\n" +
                "    BIB_UROV     STRING_01,\n" +
                "    FK_STYL_WWW  SMALL_NOTNULL,\n" +
                "    PORADI       SMALL_NOTNULL,\n" +
                "    JE_NEWEDIT  BOOLEAN,\n" +
                "    Z39_TYP     SMALL_NULL,\n" +
                "    JE_ZDROJ    BOOLEAN,\n" +
                "    KOD_338      UTF_02\n" +
                ")"));

        add(5505, f.sql("CREATE TABLE ZAL_FOND (\n" +
                "    ID_FOND   SMALL_NOTNULL NOT NULL,\n" +
                "    JE_AUTORITNI BOOLEAN,\n" +
                "    NAZEV        STRING_50 ,\n" +
                "    FK_STYL      SMALL_NOTNULL NOT NULL,\n" +
                "    JE_POVOL     BOOLEAN,\n" +
                "    JE_PERIO     BOOLEAN,\n" +
                "    KATEG_DOK    STRING_20,\n" +
                "    TYP_DOK      STRING_15,\n" +
                "    JE_EXEMP     BOOLEAN,\n" +
                "    TYP_ZAZ      STRING_01,\n" +
                "    BIB_UROV     STRING_01,\n" +
                "    FK_STYL_WWW  SMALL_NOTNULL,\n" +
                "    PORADI       SMALL_NOTNULL,\n" +
                "    JE_NEWEDIT  BOOLEAN,\n" +
                "    Z39_TYP     SMALL_NULL,\n" +
                "    JE_ZDROJ    BOOLEAN,\n" +
                "    KOD_338      UTF_02,\n" +
                "    AKCE    string_03,\n" +
                "    CIS_UZIV small_notnull,\n" +
                "    DATCAS   datetime\n" +
                ")"));

        add(5510, f.sql("ALTER TABLE DEF_FOND ADD CONSTRAINT PK_FOND PRIMARY KEY (ID_FOND)"));

        // The three localisation triggers pass the key 'DEF_FOND.NAZEV', the old and new ids and
        // the old and new names to sproc_zapis_lokalizace on delete, insert and update.
        add(5515, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_AD3_LOKALIZACE FOR DEF_FOND\n" +
                "ACTIVE AFTER DELETE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_FOND.NAZEV', old.ID_FOND, old.ID_FOND, null, null);\n" +
                "end"));

        add(5520, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_AI3_LOKALIZACE FOR DEF_FOND\n" +
                "ACTIVE AFTER INSERT POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_FOND.NAZEV', new.ID_FOND, new.ID_FOND, null, new.NAZEV);\n" +
                "end"));

        add(5525, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_AU3_LOKALIZACE FOR DEF_FOND\n" +
                "ACTIVE AFTER UPDATE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_FOND.NAZEV', old.ID_FOND, new.ID_FOND, old.NAZEV, new.NAZEV);\n" +
                "end"));

        // Rejects fond ids below 1 on insert and update.
        add(5530, f.sql("CREATE OR ALTER TRIGGER TRG_DEF_FOND_BIU0_KONTROLA FOR DEF_FOND\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    if ( new.id_fond < 1 ) then\n" +
                "        exception exc_out_of_range;\n" +
                "end"));

        // Audit trigger. It writes a ZAL_FOND row with action INS, UPD or DEL and the user and
        // time from SPROC_GET_UZIV_CAS, taking old values on delete. FK_STYL_WWW, PORADI and
        // KOD_338 are not copied.
        add(5535, f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_FOND_AIUD9 FOR DEF_FOND\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS\n" +
                "declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "    if (inserting) then begin\n" +
                "    insert into ZAL_FOND(ID_FOND,JE_AUTORITNI,NAZEV,FK_STYL,JE_POVOL,JE_PERIO,KATEG_DOK,TYP_DOK,JE_EXEMP,TYP_ZAZ,BIB_UROV,AKCE,CIS_UZIV,DATCAS,JE_NEWEDIT,Z39_TYP,JE_ZDROJ)\n" +
                "    values (new.ID_FOND,new.JE_AUTORITNI,new.NAZEV,new.FK_STYL,new.JE_POVOL,new.JE_PERIO,new.KATEG_DOK,new.TYP_DOK,new.JE_EXEMP,new.TYP_ZAZ,new.BIB_UROV,'INS',:cis_uziv,:datcas,new.JE_NEWEDIT,new.Z39_TYP,new.JE_ZDROJ);\n" +
                "    end\n" +
                "    if (updating) then begin\n" +
                "    insert into ZAL_FOND(ID_FOND,JE_AUTORITNI,NAZEV,FK_STYL,JE_POVOL,JE_PERIO,KATEG_DOK,TYP_DOK,JE_EXEMP,TYP_ZAZ,BIB_UROV,AKCE,CIS_UZIV,DATCAS,JE_NEWEDIT,Z39_TYP,JE_ZDROJ)\n" +
                "    values (new.ID_FOND,new.JE_AUTORITNI,new.NAZEV,new.FK_STYL,new.JE_POVOL,new.JE_PERIO,new.KATEG_DOK,new.TYP_DOK,new.JE_EXEMP,new.TYP_ZAZ,new.BIB_UROV,'UPD',:cis_uziv,:datcas,new.JE_NEWEDIT,new.Z39_TYP,new.JE_ZDROJ);\n" +
                "    end\n" +
                "    if (deleting) then begin\n" +
                "    insert into ZAL_FOND(ID_FOND,JE_AUTORITNI,NAZEV,FK_STYL,JE_POVOL,JE_PERIO,KATEG_DOK,TYP_DOK,JE_EXEMP,TYP_ZAZ,BIB_UROV,AKCE,CIS_UZIV,DATCAS,JE_NEWEDIT,Z39_TYP,JE_ZDROJ)\n" +
                "    values (old.ID_FOND,old.JE_AUTORITNI,old.NAZEV,old.FK_STYL,old.JE_POVOL,old.JE_PERIO,old.KATEG_DOK,old.TYP_DOK,old.JE_EXEMP,old.TYP_ZAZ,old.BIB_UROV,'DEL',:cis_uziv,:datcas,old.JE_NEWEDIT,old.Z39_TYP,old.JE_ZDROJ);\n" +
                "    end\n" +
                "end"));

        add(5540, f.grantSelect("DEF_FOND", "KATALOG"));
        add(5545, f.grantSelect("DEF_FOND", "OPAC"));

        // Switched off before the bulk inserts, because the trigger calls SPROC_GET_UZIV_CAS,
        // which since 3065 raises exc_action_forbidden unless LOGGED_USER_ID names a UZIVATELE
        // row.
        add(5546, f.disableTrigger("TRG_ZAL_DEF_FOND_AIUD9"));

        // Document fonds keep their ids and get JE_AUTORITNI 0, JE_NEWEDIT 1, Z39_TYP 1 and
        // JE_ZDROJ 0.
        add(5550, f.sql("insert into def_fond (ID_FOND, JE_AUTORITNI, NAZEV, FK_STYL, JE_POVOL, JE_PERIO, KATEG_DOK, TYP_DOK, JE_EXEMP, TYP_ZAZ, BIB_UROV, FK_STYL_WWW, PORADI, KOD_338, JE_NEWEDIT, Z39_TYP, JE_ZDROJ)\n" +
                "select ID_DOKFOND, 0, NAZEV, FK_STYL, JE_POVOL, JE_PERIO, KATEG_DOK, TYP_DOK, JE_EXEMP, TYP_ZAZ, BIB_UROV, FK_STYL_WWW, PORADI, KOD_338, 1, 1, 0 from def_dokfond"));

        // Authority fonds keep their ids and get JE_AUTORITNI 1. The id is reused as FK_STYL and
        // FK_STYL_WWW, and the document-only columns get '' or 0.
        add(5555, f.sql("insert into def_fond (ID_FOND, JE_AUTORITNI, NAZEV, FK_STYL, JE_POVOL, JE_PERIO, KATEG_DOK, TYP_DOK, JE_EXEMP, TYP_ZAZ, BIB_UROV, FK_STYL_WWW, PORADI, KOD_338, JE_NEWEDIT, Z39_TYP, JE_ZDROJ)\n" +
                "select ID_AUTFOND, 1, NAZEV, ID_AUTFOND, JE_POVOL, 0, '', '', 0, '', '', ID_AUTFOND, PORADI, '', JE_NEWEDIT, Z39_TYP, JE_ZDROJ from def_autfond"));

        // Each name here was dropped in fill1 at 494 to 516 and now points at DEF_FOND. Deletes
        // cascade for the signature series, KAT1_2 and KATAUT_2, and HL_REVI gets SET NULL.
        add(5560, f.sql("ALTER TABLE CENTRAL_MAPA_FONDU ADD CONSTRAINT FK_CENTRAL_MAPA_FONDU_FONDY FOREIGN KEY (FK_FOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5565, f.sql("ALTER TABLE DEF_PRIRCIS_RADY ADD CONSTRAINT FK_DEF_PRIRCIS_RADY_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5570, f.sql("ALTER TABLE DEF_SIGN_RADY ADD CONSTRAINT FK_SIGNATURY FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE CASCADE"));
        add(5575, f.sql("ALTER TABLE HL_REVI ADD CONSTRAINT FK_HL_REVI_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE SET NULL"));
        add(5580, f.sql("ALTER TABLE KAT1_2 ADD CONSTRAINT FK_KAT1_2_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE CASCADE"));
        add(5585, f.sql("ALTER TABLE KAT1_4 ADD CONSTRAINT FK_KAT1_4_DOKFOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5590, f.sql("ALTER TABLE KAT1_5 ADD CONSTRAINT FK_KAT1_5_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5595, f.sql("ALTER TABLE UBYTKY ADD CONSTRAINT FK_UBYTKY_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5600, f.sql("ALTER TABLE VYKONY_DOK ADD CONSTRAINT FK_VYKONY_DOK_FOND FOREIGN KEY (FK_DOKFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5605, f.sql("ALTER TABLE KATAUT_2 ADD CONSTRAINT FK_KATAUT_2_FOND FOREIGN KEY (FK_AUTFOND) REFERENCES DEF_FOND (ID_FOND) ON DELETE CASCADE"));
        add(5610, f.sql("ALTER TABLE KATAUT_4 ADD CONSTRAINT FK_KATAUT_4_AUTFOND FOREIGN KEY (FK_AUTFOND) REFERENCES DEF_FOND (ID_FOND)"));
        add(5615, f.sql("ALTER TABLE VYKONY_AUT ADD CONSTRAINT FK_VYKONY_AUT_FOND FOREIGN KEY (FK_AUTFOND) REFERENCES DEF_FOND (ID_FOND)"));
        // Search view over collection items joined with their records. It shows title fields in
        // upper case and the collection path from sproc_najdi_cestu_kolekci, and is wrapped in
        // ExceptionCatchingUpdate like the collection objects at 5660 and 5675.
        add(5620, new ExceptionCatchingUpdate(f.sql("CREATE OR ALTER VIEW VIEW_HLEDANI_KOLEKCE(\n" +
                "    ID_POLKOLEKCE,\n" +
                "    FK_KOLEKCE,\n" +
                "    KOLEKCE,\n" +
                "    PORADI,\n" +
                "    FK_ZAZ,\n" +
                "    POZNAMKA,\n" +
                "    JE_PRIMARNI,\n" +
                "    NAZEV,\n" +
                "    AUTOR,\n" +
                "    NAKL,\n" +
                "    ISBN,\n" +
                "    ROK_OD,\n" +
                "    ROK_DO,\n" +
                "    STATUS4,\n" +
                "    FK_DOKFOND,\n" +
                "    TRIDNAZ)\n" +
                "AS\n" +
                "SELECT                                                     \n" +
                "    pol_kolekce.ID_POLKOLEKCE,\n" +
                "    pol_kolekce.FK_KOLEKCE,\n" +
                "    (select cesta from sproc_najdi_cestu_kolekci(pol_kolekce.fk_kolekce)) ,\n" +
                "    pol_kolekce.PORADI,\n" +
                "    pol_kolekce.FK_ZAZ,\n" +
                "    pol_kolekce.POZNAMKA,\n" +
                "    pol_kolekce.JE_PRIMARNI,\n" +
                "    upper(kat1_4.NAZEV) ,\n" +
                "    upper(kat1_4.AUTOR) ,\n" +
                "    upper(kat1_4.NAKL) ,\n" +
                "    upper(kat1_4.ISBN) ,\n" +
                "    kat1_4.ROK_OD,\n" +
                "    kat1_4.ROK_DO,\n" +
                "    kat1_4.STATUS4,\n" +
                "    kat1_4.FK_DOKFOND,\n" +
                "    kat1_4.TRIDNAZ\n" +
                "from pol_kolekce join kat1_4 on pol_kolekce.fk_zaz = id_zaz")));

        // Saved grid layouts in DEF_TABCOLS are renamed to the new column names, one grid name in
        // TABULKA at a time.
        add(5625, f.sql("update def_tabcols set nazev = 'ID_DOKFOND' where tabulka = 'RevizeFrame_HlReviGrid' and nazev = 'NAZEV_FOND'"));

        add(5630, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'PrirBarSheet_PrirBarGrid' and nazev = 'FOND'"));
        add(5635, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'SignSheet_SignGrid' and nazev = 'FOND'"));
        add(5640, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'PolFakPanel_PolFakGrid' and nazev = 'FOND'"));
        add(5645, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'PolObjTS_PolObjGrid' and nazev = 'FOND'"));
        add(5650, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'DefPolVyberForm_volobjGrid' and nazev = 'FOND'"));
        add(5655, f.sql("update def_tabcols set nazev = 'FK_DOKFOND' where tabulka = 'KObjTS_NezarazGrid' and nazev = 'FOND'"));

        add(5660, new ExceptionCatchingUpdate(f.sql("CREATE OR ALTER VIEW VIEW_TISK_POL_KOLEKCE(\n" +
                "    FK_POLKOLEKCE,\n" +
                "    FK_KOLEKCE,\n" +
                "    PORADI,\n" +
                "    FK_ZAZ,\n" +
                "    FK_KOLEKCE_REAL,\n" +
                "    REAL_KOLEKCE,\n" +
                "    NAZEV_KOLEKCE,\n" +
                "    NAZEV,\n" +
                "    AUTOR,\n" +
                "    ISBN,\n" +
                "    ROK_OD,\n" +
                "    FK_DOKFOND)\n" +
                "AS\n" +
                "select\n" +
                "pom_kolekce.FK_POLKOLEKCE,\n" +
                "pom_kolekce.FK_KOLEKCE,\n" +
                "pom_kolekce.PORADI,\n" +
                "pom_kolekce.FK_ZAZ,\n" +
                "pom_kolekce.FK_KOLEKCE_REAL,\n" +
                "pol_kolekce.fk_kolekce as real_kolekce,\n" +
                "(select nazev from hl_kolekce where id_kolekce = pol_kolekce.fk_kolekce) as nazev_kolekce,\n" +
                "kat1_4.nazev, \n" +
                "kat1_4.autor, \n" +
                "kat1_4.isbn,\n" +
                "kat1_4.rok_od,\n" +
                "kat1_4.fk_dokfond\n" +
                "from pom_kolekce\n" +
                "   left join pol_kolekce on fk_polkolekce = id_polkolekce\n" +
                "   left join kat1_4 on pom_kolekce.fk_zaz = id_zaz")));

        // Builds dynamic SQL for SPROC_MVK_STAT_FOND_OBECNA. LOKACE and FONDY arrive as ready SQL
        // conditions, with '1 = 1' meaning none, and a *_DOHROMADY flag of 1 replaces that column
        // by a constant and leaves it out of GROUP BY. Three passes group by FK_TEMSKUP, FK_ZPNAB
        // and FK_VYPKAT and are returned as TYP 1, 2 and 3. The dates are pasted into the text
        // between quotes.
        add(5665, new ExceptionCatchingUpdate(f.sql("create or alter procedure SPROC_MVK_STAT_FOND_DATUMY (\n" +
                "    DATUM_OD TYPEDATE,\n" +
                "    DATUM_DO TYPEDATE,\n" +
                "    LOKACE STRING_2048,\n" +
                "    FONDY STRING_2048,\n" +
                "    LOKACE_DOHROMADY SMALL_NOTNULL,\n" +
                "    FONDY_DOHROMADY SMALL_NOTNULL)\n" +
                "returns (\n" +
                "    TYP SMALL_NOTNULL,\n" +
                "    KLIC STRING_100,\n" +
                "    FK_LOKACE STRING_80,\n" +
                "    FK_DOKFOND STRING_30,\n" +
                "    POCET INT_NONULL,\n" +
                "    CENA MONEY)\n" +
                "as\n" +
                "declare variable VYCET_POLI STRING_255;\n" +
                "declare variable STR_WHERE STRING_2048;\n" +
                "declare variable STR_GROUPBY STRING_255;\n" +
                "BEGIN\n" +
                "  \n" +
                "    vycet_poli = ' as klic, ';\n" +
                "    if (lokace_dohromady = 1) THEN\n" +
                "        vycet_poli = vycet_poli || ''''' as fk_lokace, ';\n" +
                "    ELSE\n" +
                "        vycet_poli = vycet_poli || 'fk_lokace, ';\n" +
                "    if (fondy_dohromady = 1) THEN\n" +
                "        vycet_poli = vycet_poli || '0 as fk_dokfond ';\n" +
                "    ELSE\n" +
                "        vycet_poli = vycet_poli || 'fk_dokfond ';\n" +
                "        \n" +
                "    str_where = ' datum between ''' || datum_od || ''' and ''' || datum_do || ''' ';\n" +
                "    if (lokace != '1 = 1') then\n" +
                "        str_where = str_where || ' and ' || lokace;\n" +
                "    if (fondy != '1 = 1') then\n" +
                "        str_where = str_where || ' and ' || fondy;\n" +
                "        \n" +
                "    str_groupby = '';\n" +
                "    if (lokace_dohromady != 1) then\n" +
                "        str_groupby = str_groupby || ', fk_lokace';\n" +
                "    if (fondy_dohromady != 1) then\n" +
                "        str_groupby = str_groupby || ', fk_dokfond';\n" +
                "        \n" +
                "    for select fk_klic, fk_lokace, fk_dokfond, pocet, cena from SPROC_MVK_STAT_FOND_OBECNA('fk_temskup' || :vycet_poli, :str_where, 'fk_temskup' || :str_groupby)\n" +
                "        into :klic, :fk_lokace, :fk_dokfond, :pocet, :cena\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        typ = 1;\n" +
                "        if (lokace_dohromady != 1) THEN\n" +
                "            fk_lokace = null;\n" +
                "        ELSE\n" +
                "            select nazev from def_lokace where id_lokace = :fk_lokace into :fk_lokace;\n" +
                "        if (fondy_dohromady != 1) THEN\n" +
                "            fk_dokfond = null;\n" +
                "        ELSE\n" +
                "            select nazev from def_fond where id_fond = :fk_dokfond into :fk_dokfond;\n" +
                "        SUSPEND;\n" +
                "    \n" +
                "    END\n" +
                "    \n" +
                "    for select fk_klic, fk_lokace, fk_dokfond, pocet, cena from SPROC_MVK_STAT_FOND_OBECNA('fk_zpnab' || :vycet_poli, :str_where, 'fk_zpnab' || :str_groupby)\n" +
                "        into :klic, :fk_lokace, :fk_dokfond, :pocet, :cena\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        typ = 2;\n" +
                "        SUSPEND;\n" +
                "    \n" +
                "    END\n" +
                "    \n" +
                "    for select fk_klic, fk_lokace, fk_dokfond, pocet, cena from SPROC_MVK_STAT_FOND_OBECNA('fk_vypkat' || :vycet_poli, :str_where, 'fk_vypkat' || :str_groupby)\n" +
                "        into :klic, :fk_lokace, :fk_dokfond, :pocet, :cena\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        typ = 3;\n" +
                "        SUSPEND;\n" +
                "    \n" +
                "    END\n" +
                "  \n" +
                "END")));

        // Most-borrowed titles. A POCET_ZAZNAMU outside 1 to 200 becomes 50, so 0 and 300 both
        // give 50. RAZENI picks the ORDER BY: 1 by POCET_VYP, 2 by POCET_VYP + POCET_PROL, 3 also
        // adding POCET_PROL_WWW, 11 to 14 by PRUMER, and other values except 4 as for 2. Rows are
        // numbered from 1 and the loop exits after row POCET_ZAZNAMU.
        add(5670, f.sql("create or alter procedure SPROC_MVK_STAT_VYP_NEJPUJC (\n" +
                "    PUJCOVNY STRING_2048,\n" +
                "    DATUM_OD TYPEDATE,\n" +
                "    DATUM_DO TYPEDATE,\n" +
                "    VCETNE_TITULOVEK SMALL_NOTNULL,\n" +
                "    RAZENI SMALL_NOTNULL,\n" +
                "    POCET_ZAZNAMU SMALL_NOTNULL)\n" +
                "returns (\n" +
                "    PORADI SMALL_NOTNULL,\n" +
                "    NAZEV UTF_255,\n" +
                "    ID_ZAZ GENERATORY,\n" +
                "    FOND STRING_100,\n" +
                "    POCET_VYP INT_NONULL,\n" +
                "    POCET_PROL INT_NONULL,\n" +
                "    POCET_PROL_WWW INT_NONULL,\n" +
                "    PRUMER REAL_NUM)\n" +
                "as\n" +
                "declare variable SQL_CMD STRING_1000;\n" +
                "declare variable SQL_WHERE STRING_1000;\n" +
                "BEGIN\n" +
                "  \n" +
                "    if (pocet_zaznamu <= 0) THEN\n" +
                "        pocet_zaznamu = 50;\n" +
                "    if (pocet_zaznamu > 200) THEN\n" +
                "        pocet_zaznamu = 50;\n" +
                "        \n" +
                "    poradi = 1;\n" +
                "    sql_where = 'log_vypuc.DATCAS between ''' || datum_od || ''' and ''' || datum_do || '''';\n" +
                "    if (pujcovny != '1 = 1') THEN\n" +
                "        sql_where = sql_where || ' and ' || pujcovny;\n" +
                "        \n" +
                "    sql_cmd = 'select id_zaz, pocet_vyp, pocet_prol, pocet_prol_www, prumer from sproc_mvk_stat_vyp_nejpujc_spoc(:podminka, :razeni, :titulovky) ';\n" +
                "    if (razeni = 1) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by pocet_vyp desc';\n" +
                "    else if (razeni = 2) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_vyp + pocet_prol) desc';\n" +
                "    else if (razeni = 3) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_vyp + pocet_prol + pocet_prol_www) desc';\n" +
                "    else if (razeni = 4) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_prol_www + dat_prol) desc';\n" +
                "    else if (razeni between 11 and 14) THEN\n" +
                "        sql_cmd = sql_cmd  || ' order by prumer desc';\n" +
                "    else\n" +
                "        sql_cmd = sql_cmd  || ' order by (pocet_vyp + pocet_prol) desc';\n" +
                "    \n" +
                "    for EXECUTE STATEMENT (sql_cmd) (podminka := sql_where, razeni := razeni, titulovky := vcetne_titulovek)\n" +
                "        into :id_zaz, :pocet_vyp, :pocet_prol, :pocet_prol_www, :prumer\n" +
                "    do BEGIN\n" +
                "    \n" +
                "        select kat1_4.nazev, DEF_FOND.NAZEV from kat1_4 join DEF_FOND on fk_dokfond = id_fond\n" +
                "            where id_zaz = :id_zaz\n" +
                "            into :nazev, :fond;\n" +
                "        suspend;\n" +
                "        poradi = poradi + 1;\n" +
                "        if (poradi > pocet_zaznamu) THEN\n" +
                "            exit;\n" +
                "    \n" +
                "    END\n" +
                "  \n" +
                "END"));

        // Prints a collection tree depth-first. It lists the primary items of CIS_KOLEKCE by
        // PORADI or by title key, or a bare row when none were printed but POM_KOLEKCE holds one.
        // Next comes a row listing the non-primary PORADI values, and then the procedure calls
        // itself for each subcollection with the level raised by 1.
        add(5675, new ExceptionCatchingUpdate(f.sql("create or alter procedure SPROC_TISK_POL_KOLEKCE (\n" +
                "    CIS_KOLEKCE INT_NONULL,\n" +
                "    RADIT_DLE_PORADI BOOLEAN,\n" +
                "    UROVEN SMALL_NOTNULL)\n" +
                "returns (\n" +
                "    FK_POLKOLEKCE GENERATORY_NULL,\n" +
                "    FK_KOLEKCE INT_NONULL,\n" +
                "    PORADI INT_NULL,\n" +
                "    FK_ZAZ GENERATORY_NULL,\n" +
                "    FK_KOLEKCE_REAL INT_NONULL,\n" +
                "    NAZEV_KOLEKCE STRING_100,\n" +
                "    NAZEV UTF_250,\n" +
                "    AUTOR UTF_60,\n" +
                "    ISBN UTF_20,\n" +
                "    ROK_OD SMALL_NULL,\n" +
                "    FK_DOKFOND SMALL_NULL,\n" +
                "    UROVEN_STROMU SMALL_NOTNULL)\n" +
                "as\n" +
                "declare variable VYTISTENO BOOLEAN;\n" +
                "declare variable POD_KOLEKCE INT_NULL;\n" +
                "declare variable POD_UROVEN SMALL_NULL;\n" +
                "declare variable POM_ZAZ GENERATORY;\n" +
                "begin\n" +
                "\n" +
                "    vytisteno = 0;\n" +
                "    fk_polkolekce = null;\n" +
                "    poradi = null;\n" +
                "    fk_zaz = null;\n" +
                "    nazev = null;\n" +
                "    autor = null;\n" +
                "    rok_od = null;\n" +
                "    fk_dokfond = null;\n" +
                "    uroven_stromu = uroven + 1;\n" +
                "    select id_kolekce, id_kolekce, nazev from hl_kolekce where id_kolekce = :cis_kolekce into :fk_kolekce, :fk_kolekce_real, :nazev_kolekce;\n" +
                "\n" +
                "    if (radit_dle_poradi > 0) then\n" +
                "    begin\n" +
                "        for select id_polkolekce, poradi, fk_zaz from pol_kolekce\n" +
                "            where fk_kolekce = :cis_kolekce and je_primarni = 1 order by poradi\n" +
                "            into :fk_polkolekce, :poradi, :fk_zaz\n" +
                "        do begin\n" +
                "            vytisteno = 1;\n" +
                "            select nazev, autor, isbn, rok_od, fk_dokfond from kat1_4 where id_zaz = :fk_zaz    \n" +
                "                into :nazev, :autor, :isbn, :rok_od, :fk_dokfond;\n" +
                "            suspend;\n" +
                "        end\n" +
                "    end else begin\n" +
                "         for select id_polkolekce, poradi, id_zaz, nazev, autor, isbn, rok_od, fk_dokfond from pol_kolekce join kat1_4 on id_zaz = pol_kolekce.fk_zaz\n" +
                "            where fk_kolekce = :fk_kolekce and je_primarni = 1 order by tridnaz\n" +
                "            into :fk_polkolekce, :poradi, :fk_zaz, :nazev, :autor, :isbn, :rok_od, :fk_dokfond\n" +
                "        do begin\n" +
                "            vytisteno = 1;\n" +
                "            suspend;\n" +
                "        end\n" +
                "    end\n" +
                "\n" +
                "    if (vytisteno = 0) then begin\n" +
                "        pom_zaz = 0;\n" +
                "        select first 1 fk_zaz from pom_kolekce where fk_kolekce = :cis_kolekce and je_primarni = 1 into :pom_zaz;\n" +
                "        if (pom_zaz > 0) then\n" +
                "            suspend;\n" +
                "    end\n" +
                "\n" +
                "    if (vytisteno = 1) then begin\n" +
                "        select cast(list(poradi) as utf_250) from pol_kolekce where fk_kolekce = :cis_kolekce and je_primarni = 0 into :nazev;\n" +
                "        if (nazev is not null and nazev != '') then begin\n" +
                "            fk_zaz = 0;\n" +
                "            autor = null;\n" +
                "            rok_od = null;\n" +
                "            fk_dokfond = null;\n" +
                "            suspend;\n" +
                "        end\n" +
                "    end\n" +
                "\n" +
                "    pod_uroven = uroven_stromu;\n" +
                "\n" +
                "    for select id_kolekce from hl_kolekce where fk_nadkolekce = :cis_kolekce order by poradi\n" +
                "        into :pod_kolekce\n" +
                "    do begin\n" +
                "\n" +
                "        for select FK_POLKOLEKCE, FK_KOLEKCE, PORADI, FK_ZAZ, FK_KOLEKCE_REAL, NAZEV_KOLEKCE, NAZEV, AUTOR, ISBN, ROK_OD, FK_DOKFOND, UROVEN_STROMU\n" +
                "            from sproc_tisk_pol_kolekce(:pod_kolekce, :radit_dle_poradi, :pod_uroven)\n" +
                "            into :fk_polkolekce,  :FK_KOLEKCE, :PORADI, :FK_ZAZ, :FK_KOLEKCE_REAL, :NAZEV_KOLEKCE, :NAZEV, :AUTOR, :ISBN, :ROK_OD, :FK_DOKFOND, :UROVEN_STROMU\n" +
                "        do begin\n" +
                "\n" +
                "            suspend;\n" +
                "\n" +
                "        end\n" +
                "\n" +
                "    end\n" +
                "end")));

        // Dropped without a wrapper, unlike the collection objects above.
        add(5680, f.dropForeignKey("LOG_OAI_HARVESTER", "LOG_OAI_HARVESTER_FK_FOND"));
    }

    /**
     * Registers the updates that recreate user indexes, replace unique constraints by primary keys
     * and add the foreign key constraints.
     */
    private void fill7() {
        // Dropped first through DbItemNotExistExceptionCatchingUpdate, then created again at 6100
        // on FK_UZIV, TABULKA and PORADI.
        add(6095, new DbItemNotExistExceptionCatchingUpdate(f.dropIndex("IDX_DEF_TABCOLS_UZIVTABPOR")));
        add(6100, f.sql("CREATE INDEX IDX_DEF_TABCOLS_UZIVTABPOR ON DEF_TABCOLS (FK_UZIV, TABULKA, PORADI)"));
        add(6105, f.sql("CREATE INDEX IDX_UZIVATELE_BAR_COD ON UZIVATELE (BAR_COD)"));
        add(6110, f.sql("CREATE INDEX IDX_UZIVATELE_CIS_LEG ON UZIVATELE (CIS_LEG)"));
        add(6115, f.sql("CREATE INDEX IDX_UZIVATELE_TRIDJMENO ON UZIVATELE (TRIDJMENO)"));
        // IDX_LOG_CTEN_ID, dropped at 258, returns on the new FK_UZIV_CTEN column.
        add(6120, f.sql("CREATE INDEX IDX_LOG_CTEN_ID ON LOG_CTEN (FK_UZIV_CTEN)"));
        
        // The unique keys from 3505 and 3105 go before the primary keys on the same columns,
        // because Firebird rejects a second PRIMARY KEY or UNIQUE constraint on one column set.
        add(6125, f.dropUniqueConstraint("def_uziv", "UNQ_DEF_UZIV_UZIV"));
        add(6130, f.dropUniqueConstraint("CTENARI", "UNQ_CTENARI_UZIV"));

        // These primary keys must exist before the foreign keys below that reference DEF_UZIV
        // (FK_UZIV) and CTENARI (FK_UZIV).
        add(6135, f.sql("alter table def_uziv add constraint PK_UZIV PRIMARY KEY (FK_UZIV)"));
        add(6140, f.sql("alter table CTENARI add constraint PK_CTENARI PRIMARY KEY (FK_UZIV)"));
        // Composite keys on the link tables. The DISTINCT and NOT EXISTS of 2845 and 2850 keep
        // VAZ_UZIV_PUJC free of repeated pairs. VAZ_CTEN_PUJC keys on the user column added at
        // 4080.
        add(6145, f.sql("ALTER TABLE VAZ_UZIV_PUJC ADD CONSTRAINT PK_VAZ_UZIV_PUJC PRIMARY KEY (FK_UZIV, FK_PUJC)"));
        add(6150, f.sql("ALTER TABLE VAZ_CTEN_PUJC ADD CONSTRAINT PK_VAZ_CTEN_PUJC PRIMARY KEY (FK_UZIV_CTEN, FK_PUJC)"));

        // Staff columns point at DEF_UZIV (FK_UZIV); reader and owner columns point at UZIVATELE
        // (ID_UZIV) or CTENARI (FK_UZIV); location columns point at DEF_LOKACE and rental columns
        // at DEF_PUJC. Adding a constraint checks the existing rows, so an id with no target row
        // makes its statement fail.
        this.add(6160, this.f.sql("ALTER TABLE CASLIN ADD CONSTRAINT FK_CASLIN_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6162, this.f.sql("ALTER TABLE CIRKULACE ADD CONSTRAINT FK_CIRKULACE_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6164, this.f.sql("ALTER TABLE CTENARI ADD CONSTRAINT FK_CTENARI_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE(ID_UZIV)"));
        this.add(6166, this.f.sql("ALTER TABLE DB_UPDATE ADD CONSTRAINT FK_DB_UPDATE_UZIV FOREIGN KEY (FK_UZIV_OPAK) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6168, this.f.sql("ALTER TABLE DEF_CTENKAT_BUD ADD CONSTRAINT FK_DEF_CTENKAT_BUD_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        this.add(6170, this.f.sql("ALTER TABLE DEF_AUTOMAT ADD CONSTRAINT FK_DEF_AUTOMAT_EDIT FOREIGN KEY (FK_UZIV_EDIT) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6172, this.f.sql("ALTER TABLE DEF_AUTOMAT ADD CONSTRAINT FK_DEF_AUTOMAT_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6174, this.f.sql("ALTER TABLE DEF_PRIRCIS_RADY ADD CONSTRAINT FK_DEF_PRIRCIS_RADY_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6176, this.f.sql("ALTER TABLE DEF_PUJC_LOK ADD CONSTRAINT FK_PUJC_LOK_LOKACE FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6178, this.f.sql("ALTER TABLE DEF_TABCOLS ADD CONSTRAINT FK_DEF_TABCOLS_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6180, this.f.sql("ALTER TABLE DEF_TABSORT ADD CONSTRAINT FK_DEF_TABSORT_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6182, this.f.sql("ALTER TABLE DEF_TISKSEST ADD CONSTRAINT FK_DEF_TISKSEST_OPR FOREIGN KEY (FK_UZIV_OPRAV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6184, this.f.sql("ALTER TABLE DEF_TISKSEST ADD CONSTRAINT FK_DEF_TISKSEST_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6186, this.f.sql("ALTER TABLE DEF_UZIV ADD CONSTRAINT FK_UZIV_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        this.add(6188, this.f.sql("ALTER TABLE DEF_UZIV ADD CONSTRAINT FK_UZIV_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6190, this.f.sql("ALTER TABLE DODAVATELE ADD CONSTRAINT FK_DODAVATELE_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6192, this.f.sql("ALTER TABLE FULLTEXT_SOUBORY ADD CONSTRAINT FK_FULLTEXT_SOUBORY_OPR FOREIGN KEY (FK_UZIV_OPRAV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6194, this.f.sql("ALTER TABLE FULLTEXT_SOUBORY ADD CONSTRAINT FK_FULLTEXT_SOUBORY_ZAL FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6196, this.f.sql("ALTER TABLE HL_EXPED ADD CONSTRAINT FK_HL_EXPED_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6198, this.f.sql("ALTER TABLE HL_EXPED ADD CONSTRAINT FK_HL_EXPED_UZIV_NEW FOREIGN KEY (FK_UZIV_NEW) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6200, this.f.sql("ALTER TABLE HL_FAK ADD CONSTRAINT FK_HL_FAK_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6202, this.f.sql("ALTER TABLE HL_FAK ADD CONSTRAINT FK_HL_FAK_UZIV_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6204, this.f.sql("ALTER TABLE HL_OBJED ADD CONSTRAINT FK_HL_OBJED_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6206, this.f.sql("ALTER TABLE HL_OBJED ADD CONSTRAINT FK_HL_OBJED_UZIV_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6208, this.f.sql("ALTER TABLE HL_REVI ADD CONSTRAINT FK_HL_REVI_UZIV_POSL FOREIGN KEY (FK_UZIV_POSL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6210, this.f.sql("ALTER TABLE HL_REVI ADD CONSTRAINT FK_HL_REVI_UZIV_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6212, this.f.sql("ALTER TABLE INSTITUCE ADD CONSTRAINT FK_INSTITUCE_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6214, this.f.sql("ALTER TABLE KAT1_4 ADD CONSTRAINT FK_KAT1_4_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6216, this.f.sql("ALTER TABLE KAT1_5 ADD CONSTRAINT FK_KAT1_5_LOKACE FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6218, this.f.sql("ALTER TABLE KAT1_5 ADD CONSTRAINT FK_KAT1_5_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6220, this.f.sql("ALTER TABLE KATAUT_4 ADD CONSTRAINT FK_KATAUT_4_PRAVA FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6222, this.f.sql("ALTER TABLE KATAUT_4 ADD CONSTRAINT FK_UZIV_KORP_UZIV FOREIGN KEY (FK_UZIV_KORP) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6224, this.f.sql("ALTER TABLE KNIHOVNY ADD CONSTRAINT FK_KNIHOVNY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6226, this.f.sql("ALTER TABLE LOG_EXEMP ADD CONSTRAINT FK_LOG_EXEMP_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6228, this.f.sql("ALTER TABLE LOG_KATALOGIZACE_ACCOUNT ADD CONSTRAINT FK_LOG_KATAL_ACCOUNT_1 FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6230, this.f.sql("ALTER TABLE LOG_SERVICE_ACCOUNT ADD CONSTRAINT FK_LOG_SERVICE_ACCOUNT_1 FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6232, this.f.sql("ALTER TABLE LOG_VYPPUJC_ACCOUNT ADD CONSTRAINT FK_LOG_VYPPUJC_ACCOUNT_1 FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        // LOG_VYPUC.FK_UZIV_CTEN gets two constraints, one to CTENARI and one to UZIVATELE.
        // POZ_REZ, VYPUC and VYPUC2 get the same pair.
        this.add(6234, this.f.sql("ALTER TABLE LOG_VYPUC ADD CONSTRAINT FK_LOG_VYPUC_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES CTENARI (FK_UZIV)"));
        this.add(6236, this.f.sql("ALTER TABLE LOG_VYPUC ADD CONSTRAINT FK_LOG_VYPUC_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6238, this.f.sql("ALTER TABLE MVS ADD CONSTRAINT FK_MVS_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6240, this.f.sql("ALTER TABLE MVS ADD CONSTRAINT FK_MVS_UZIV_KNIH FOREIGN KEY (FK_UZIV_KNIH) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6242, this.f.sql("ALTER TABLE MVS_ZADANKY ADD CONSTRAINT FK_MVS_ZADANKY_KNIH FOREIGN KEY (FK_UZIV_KNIH) REFERENCES CTENARI (FK_UZIV)"));
        this.add(6244, this.f.sql("ALTER TABLE MVS_ZADANKY ADD CONSTRAINT FK_MVS_ZADANKY_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6246, this.f.sql("ALTER TABLE OPAC_BOOKCASE ADD CONSTRAINT FK_OPAC_BOOKCASE_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6248, this.f.sql("ALTER TABLE OPAC_KOMENTARE ADD CONSTRAINT FK_OPAC_KOMENTARE_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6250, this.f.sql("ALTER TABLE OPAC_LOG_SESSIONS ADD CONSTRAINT FK_OPAC_LOG_SESSIONS_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6252, this.f.sql("ALTER TABLE OPAC_SDI ADD CONSTRAINT FK_OPAC_SDI_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6254, this.f.sql("ALTER TABLE OSOBY ADD CONSTRAINT FK_OSOBY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6256, this.f.sql("ALTER TABLE OTEVRENE_ZAZNAMY ADD CONSTRAINT FK_OTEVRENE_ZAZNAMY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6258, this.f.sql("ALTER TABLE PLATBY ADD CONSTRAINT FK_PLATBY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6260, this.f.sql("ALTER TABLE PLATBY ADD CONSTRAINT FK_PLATBY_UZIV_VLASTNIK FOREIGN KEY (FK_UZIV_VLASTNIK) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6262, this.f.sql("ALTER TABLE PLATBY_PLACENI ADD CONSTRAINT FK_PLATBY_PLACENI_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6264, this.f.sql("ALTER TABLE PLATBY_PLACENI ADD CONSTRAINT FK_PLATBY_PLACENI_UZIV_PLATCE FOREIGN KEY (FK_UZIV_PLATCE) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6266, this.f.sql("ALTER TABLE PLATBY_PLACENI_POLOZKY ADD CONSTRAINT FK_PLATBY_PLAC_POL_VLASTNIK FOREIGN KEY (FK_UZIV_VLASTNIK) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6268, this.f.sql("ALTER TABLE POL_CIRKULACE ADD CONSTRAINT FK_POL_CIRKULACE_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6270, this.f.sql("ALTER TABLE POL_VYMFOND ADD CONSTRAINT FK_POL_VYMFOND_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        this.add(6272, this.f.sql("ALTER TABLE POL_VYMSOUB ADD CONSTRAINT FK_POL_VYMSOUB_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6274, this.f.sql("ALTER TABLE POL_VYMSOUB ADD CONSTRAINT FK_POL_VYMSOUB_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        this.add(6276, this.f.sql("ALTER TABLE POPS_NABIDKY ADD CONSTRAINT FK_POPS_NABIDKY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6278, this.f.sql("ALTER TABLE POPS_NABIDKY ADD CONSTRAINT FK_POPS_NABIDKY_UZIV_SMAZ FOREIGN KEY (FK_UZIV_SMAZ) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6280, this.f.sql("ALTER TABLE POPS_RIZENI ADD CONSTRAINT FK_POPS_RIZENI_VYH FOREIGN KEY (FK_UZIV_VYH) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6282, this.f.sql("ALTER TABLE POPS_RIZENI ADD CONSTRAINT FK_POPS_RIZENI_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6284, this.f.sql("ALTER TABLE POPS_RIZENI ADD CONSTRAINT FK_POPS_RIZENI_ZRUS FOREIGN KEY (FK_UZIV_ZRUS) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6286, this.f.sql("ALTER TABLE POZ_REZ ADD CONSTRAINT FK_POZ_REZ_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES CTENARI (FK_UZIV)"));
        this.add(6288, this.f.sql("ALTER TABLE POZ_REZ ADD CONSTRAINT FK_POZ_REZ_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6290, this.f.sql("ALTER TABLE ROZDEL_FAK ADD CONSTRAINT FK_ROZDEL_FAK_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6292, this.f.sql("ALTER TABLE ROZDEL_OBJ ADD CONSTRAINT FK_ROZDEL_OBJ_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6294, this.f.sql("ALTER TABLE ROZDELOVNIK ADD CONSTRAINT FK_ROZDELOVNIK_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6296, this.f.sql("ALTER TABLE ROZPOCTY_LOK ADD CONSTRAINT FK_ROZPOCTY_LOK_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6298, this.f.sql("ALTER TABLE STAT_AUT ADD CONSTRAINT FK_STAT_AUT_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6300, this.f.sql("ALTER TABLE STAT_EL_SLUZBY ADD CONSTRAINT FK_STAT_EL_SLUZBY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        // These point at OSOBY (FK_UZIV), so the referenced user must have an OSOBY row.
        this.add(6302, this.f.sql("ALTER TABLE STAT_INTERNET ADD CONSTRAINT FK_STAT_INTERNET_OSOBY FOREIGN KEY (FK_OSOBY) REFERENCES OSOBY (FK_UZIV)"));
        this.add(6304, this.f.sql("ALTER TABLE STAT_INTERNET ADD CONSTRAINT FK_STAT_INTERNET_USTART FOREIGN KEY (FK_UZIV_START) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6306, this.f.sql("ALTER TABLE STAT_INTERNET ADD CONSTRAINT FK_STAT_INTERNET_USTOP FOREIGN KEY (FK_UZIV_STOP) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6308, this.f.sql("ALTER TABLE STAT_KULTVZDEL ADD CONSTRAINT FK_STAT_KULTVZDEL_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6310, this.f.sql("ALTER TABLE STAT_METODIKA ADD CONSTRAINT FK_STAT_METODIKA_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6312, this.f.sql("ALTER TABLE STAT_VYD_SLUZBY ADD CONSTRAINT FK_STAT_VYD_SLUZBY_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6314, this.f.sql("ALTER TABLE TURNIKET_PRUCHOD ADD CONSTRAINT FK_TURNIKET_PRUCHOD_OSOBY FOREIGN KEY (FK_OSOBY) REFERENCES OSOBY (FK_UZIV)"));
        this.add(6316, this.f.sql("ALTER TABLE UZIV_ADRESY ADD CONSTRAINT FK_UZIV_ADRESY_ADRESY FOREIGN KEY (FK_ADRESY) REFERENCES ADRESY (ID_ADRESY)"));
        this.add(6318, this.f.sql("ALTER TABLE UZIV_ADRESY ADD CONSTRAINT FK_UZIV_ADRESY_UZIVATELE FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6320, this.f.sql("ALTER TABLE UZIV_DEFS ADD CONSTRAINT FK_UZIV_DEFS_UZIV FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6322, this.f.sql("ALTER TABLE UZIV_KONTAKTY ADD CONSTRAINT FK_UZIV_KONTAKTY_UZIVATELE FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6324, this.f.sql("ALTER TABLE UZIV_PREFS ADD CONSTRAINT FK_UZIV_PREFS_KEY FOREIGN KEY (FK_KEY) REFERENCES UZIV_PREFS_KEYS (ID_KEY)"));
        this.add(6326, this.f.sql("ALTER TABLE UZIV_PREFS ADD CONSTRAINT FK_UZIV_PREFS_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6328, this.f.sql("ALTER TABLE UZIV_STATS ADD CONSTRAINT FK_UZIV_OPR FOREIGN KEY (FK_UZIV_OPR) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6330, this.f.sql("ALTER TABLE UZIV_STATS ADD CONSTRAINT FK_UZIV_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6332, this.f.sql("ALTER TABLE UZIV_VAZBY ADD CONSTRAINT FK_UZIV_VAZBY_UZIVATELE FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6334, this.f.sql("ALTER TABLE UZIV_VAZBY ADD CONSTRAINT FK_UZIV_VAZBY_UZIVATELE_CIL FOREIGN KEY (FK_UZIV_CIL) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6336, this.f.sql("ALTER TABLE VAZ_CTEN_PUJC ADD CONSTRAINT FK_VAZ_CTEN_PUJC_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        this.add(6338, this.f.sql("ALTER TABLE VAZ_CTEN_PUJC ADD CONSTRAINT FK_VAZ_CTEN_PUJC_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6340, this.f.sql("ALTER TABLE VAZ_UZIV_PUJC ADD CONSTRAINT FK_VAZ_UZIV_PUJC_PUJC FOREIGN KEY (FK_PUJC) REFERENCES DEF_PUJC (ID_PUJC)"));
        this.add(6342, this.f.sql("ALTER TABLE VAZ_UZIV_PUJC ADD CONSTRAINT FK_VAZ_UZIV_PUJC_UZIV FOREIGN KEY (FK_UZIV) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6344, this.f.sql("ALTER TABLE VYKONY_AUT ADD CONSTRAINT FK_VYKONY_AUT_PRAVA FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6346, this.f.sql("ALTER TABLE VYKONY_DOK ADD CONSTRAINT FK_VYKONY_DOK_PRAVA FOREIGN KEY (FK_UZIV) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6348, this.f.sql("ALTER TABLE VYPUC ADD CONSTRAINT FK_VYPUC_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES CTENARI (FK_UZIV)"));
        this.add(6350, this.f.sql("ALTER TABLE VYPUC ADD CONSTRAINT FK_VYPUC_LOK FOREIGN KEY (FK_LOKACE) REFERENCES DEF_LOKACE (ID_LOKACE)"));
        this.add(6352, this.f.sql("ALTER TABLE VYPUC ADD CONSTRAINT FK_VYPUC_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6354, this.f.sql("ALTER TABLE VYPUC2 ADD CONSTRAINT FK_VYPUC2_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES CTENARI (FK_UZIV)"));
        this.add(6356, this.f.sql("ALTER TABLE VYPUC2 ADD CONSTRAINT FK_VYPUC2_UZIV_CTEN FOREIGN KEY (FK_UZIV_CTEN) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6358, this.f.sql("ALTER TABLE zal_tisksest ADD CONSTRAINT FK_zal_tisksest_UZIV_ZAL FOREIGN KEY (FK_UZIV_ZAL) REFERENCES DEF_UZIV (FK_UZIV)"));
        this.add(6360, this.f.sql("ALTER TABLE SMS ADD CONSTRAINT FK_SMS_UZIV_ODESILATEL FOREIGN KEY (FK_UZIV_ODESILATEL) REFERENCES UZIVATELE (ID_UZIV)"));
        this.add(6362, this.f.sql("ALTER TABLE SMS ADD CONSTRAINT FK_SMS_UZIV_PRIJEMCE FOREIGN KEY (FK_UZIV_PRIJEMCE) REFERENCES UZIVATELE (ID_UZIV)"));

    }

    /**
     * The updates of the gap 6365-8999 are not in this build. This step stops the migration at its start,
     * so no later update runs on a database without them.
     */
    private void fill8() {
        // Version 6365 follows 6362, the last version of fill7. The lambda only throws.
        add(6365, () -> {
            throw new UnsupportedOperationException("Migration updates 6365-8999 are not part of this build");
        });
    }

    /**
     * Its updates lie in the gap 6365-8999 and are not in this build; the step added by fill8 stops
     * the migration before them.
     */
    private void fill9() {
    }

    /**
     * Its updates lie in the gap 6365-8999 and are not in this build; the step added by fill8 stops
     * the migration before them.
     */
    private void fill10() {
    }

    /**
     * Re-creates triggers and one procedure against the new columns, where FK_UZIV_CTEN, FK_UZIV
     * and FK_PUJC replace the reader, staff and building ids. Each CREATE OR ALTER leaves its
     * trigger ACTIVE, and many of them reuse names dropped in fill1.
     */
    private void fill11() {
        // Loan update log. It builds an action code from the change and writes it to LOG_VYPUC
        // when above 0, plus a code 8 row whenever FK_PUJC changes, with the old and new rental in
        // CIS_REZE and CIS_UPOM. Example: a loan with CIS_REZE 0 whose POC_PROL goes from 1 to 2,
        // with FK_TYPPUJC 1, gives code 3. If the change is made by user OPAC, the code becomes
        // 53.
        add(9000,
                f.sql(
                        "CREATE OR ALTER TRIGGER TRG_VYPUC2_AU0_LOGVYPUC FOR VYPUC2\n" +
                        "ACTIVE AFTER UPDATE POSITION 0\n" +
                        "AS\n" +
                        "declare variable akce small_null;\n" +
                        "declare variable uzivatel string_40;\n" +
                        "begin\n" +
                        "    akce = 0;\n" +
                        "    if (new.cis_reze = 0) then\n" +
                        "    begin\n" +
                        "        if (new.poc_prol > old.poc_prol)\n" +
                        "            then akce = 3;\n" +
                        "        if (new.poc_prol = 0 and old.cis_reze > 0)\n" +
                        "            then akce = 1;\n" +
                        "        if (new.dat_vr is distinct from old.dat_vr and new.dat_vr is not null)\n" +
                        "        then begin\n" +
                        "            if (akce = 1) then\n" +
                        "                akce = 9;\n" +
                        "            else\n" +
                        "                akce = 2;\n" +
                        "        end\n" +
                        "        if (new.fk_typpujc = 2 and akce > 0) then\n" +
                        "            akce = akce + 10;\n" +
                        "\n" +
                        "        select def_uziv.jmeno from def_uziv where fk_uziv = new.fk_uziv into :uzivatel;\n" +
                        "        if (uzivatel = 'OPAC' and akce = 3) then\n" +
                        "            akce = 50 + akce;\n" +
                        "        if (uzivatel = 'OPAC' and akce = 2) then\n" +
                        "            akce = 50 + akce;\n" +
                        "    end else begin\n" +
                        "    \n" +
                        "        if (new.dat_vr is not null and old.dat_vr is null) then begin\n" +
                        "        \n" +
                        "            akce = 9;\n" +
                        "        \n" +
                        "        end\n" +
                        "    \n" +
                        "    end\n" +
                        "\n" +
                        "    if (akce = 0 and new.cis_upom is distinct from old.cis_upom and new.cis_upom > 0) then\n" +
                        "        akce = 101;\n" +
                        "    if (akce = 0 and new.cis_reze is distinct from old.cis_reze) then begin\n" +
                        "        if (new.cis_reze = 51) then akce = 105;\n" +
                        "        if (new.cis_reze = 52) then akce = 106;\n" +
                        "        if (new.cis_reze = 53) then akce = 107;\n" +
                        "        if (new.cis_reze = 54) then akce = 108;\n" +
                        "        if (new.cis_reze = 55) then akce = 109;\n" +
                        "        if (akce = 0) then akce = 110;\n" +
                        "    end\n" +
                        "\n" +
                        "    if (akce = 0 and new.cis_reze = 0 and old.dob_vyp != new.dob_vyp) then\n" +
                        "        akce = 6;\n" +
                        "    if (akce = 0 and new.cis_reze = 0 and old.dat_prol != new.dat_prol) then\n" +
                        "        akce = 7;\n" +
                        "    if (akce > 0) then\n" +
                        "        insert into log_vypuc (fk_vypuc, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom, fk_uziv_cten)\n" +
                        "        values (new.id_vypuc, :akce, new.dat_vyp, new.dob_vyp, new.cis_reze, new.cis_upom, new.fk_uziv_cten);\n" +
                        "\n" +
                        "    if (new.fk_pujc != old.fk_pujc) then\n" +
                        "        insert into log_vypuc (fk_vypuc, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom, fk_uziv_cten)\n" +
                        "        values (new.id_vypuc, 8, new.dat_vyp, new.dob_vyp, old.fk_pujc, new.fk_pujc, new.fk_uziv_cten);\n" +
                        "end"));
        // When a new action has DEF_POVOL 0, every staff member with UROVEN above 0 gets an
        // AKCE_PRAVA row with 0 for it. 9020 grants the trigger SELECT on DEF_UZIV for that query.
        add(9010,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_AKCE_AI0_ZAKAZAKCINOSUP FOR DEF_AKCE\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "  \n" +
                "  if (new.def_povol = 0) then\n" +
                "  begin\n" +
                "\n" +
                "    insert into AKCE_PRAVA\n" +
                "    select new.id_akce, fk_uziv, 0 from def_uziv where def_uziv.uroven > 0;\n" +
                "\n" +
                "  end\n" +
                "end"));
        add(9020, f.sql("GRANT SELECT ON DEF_UZIV TO TRIGGER TRG_DEF_AKCE_AI0_ZAKAZAKCINOSUP"));
        // Loan insert log. The base code is 1, 5 when DAT_VR is already set, and 4 when CIS_REZE
        // is above 0. CIS_REZE 51 to 55 gives 105 to 109; outside that range FK_TYPPUJC 2 adds 10.
        // User OPAC adds 50, and 157 is mapped to 55. Example: an OPAC loan with CIS_REZE 0 and
        // type 2 gives 1 + 10 + 50 = 61, and an OPAC insert with CIS_REZE 53 gives 157, stored as
        // 55.
        add(9030,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI0_LOGVYPUC FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "as\n" +
                "declare variable cislo_akce small_null;\n" +
                "declare variable uzivatel string_40;\n" +
                "begin\n" +
                "\n" +
                "    cislo_akce = 1;\n" +
                "    if (new.dat_vr is not null)\n" +
                "        then cislo_akce = 5;\n" +
                "\n" +
                "    if (new.cis_reze > 0)\n" +
                "        then cislo_akce = 4;\n" +
                "\n" +
                "    if (new.cis_reze between 51 and 55)\n" +
                "    then begin\n" +
                "\n" +
                "        if (new.cis_reze = 51)\n" +
                "            then cislo_akce = 105;\n" +
                "        if (new.cis_reze = 52)\n" +
                "            then cislo_akce = 106;\n" +
                "        if (new.cis_reze = 53)\n" +
                "            then cislo_akce = 107;\n" +
                "        if (new.cis_reze = 54)\n" +
                "            then cislo_akce = 108;\n" +
                "        if (new.cis_reze = 55)\n" +
                "            then cislo_akce = 109;\n" +
                "\n" +
                "    end else begin\n" +
                "\n" +
                "        if (new.fk_typpujc = 2)\n" +
                "            then cislo_akce = cislo_akce + 10;\n" +
                "    end\n" +
                "\n" +
                "    select def_uziv.jmeno from def_uziv where fk_uziv = new.fk_uziv into :uzivatel;\n" +
                "    if (uzivatel = 'OPAC')\n" +
                "    then begin\n" +
                "        cislo_akce = cislo_akce + 50;\n" +
                "        if (cislo_akce = 157) then\n" +
                "            cislo_akce = 55;\n" +
                "    end\n" +
                "\n" +
                "    insert into log_vypuc (fk_vypuc,fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom, fk_uziv_cten)\n" +
                "        values (new.id_vypuc, :cislo_akce, new.dat_vyp, new.dob_vyp, new.cis_reze, new.cis_upom, new.fk_uziv_cten);\n" +
                "\n" +
                "end"));
        add(9040, f.sql("COMMENT ON TRIGGER TRG_VYPUC2_AI0_LOGVYPUC IS 'Logovani operaci nad vypujcakem'"));
        // Reader update log keyed by FK_UZIV. Registration, renewal and BLOKOVAN changes go to
        // LOG_CTEN and LOG_VYPUC, and a change of category, contacts or print settings writes one
        // code 22 row. Example: BLOKOVAN going from 0 to 1 writes 23, from 1 to 0 writes 24, and
        // to 2 from any other value writes both a SMAZ row and 26.
        add(9050,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTEN_AUPD0_LOGCTEN FOR CTENARI\n" +
                "ACTIVE AFTER UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    if ((new.datp_reg is not null and old.datp_reg is null) or\n" +
                "        (new.datp_reg is not null and new.kon_reg is not null and old.kon_reg is null) ) then\n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'PRVR', new.datp_reg);\n" +
                "\n" +
                "    if (new.dat_reg is distinct from old.dat_reg) then \n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'REGC', new.dat_reg);\n" +
                "        \n" +
                "    if (new.dat_obnov is distinct from old.dat_obnov) then \n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'OBNC', new.dat_obnov);\n" +
                "    \n" +
                "    if (new.blokovan = 2 and old.blokovan != 2) then \n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'SMAZ', 'TODAY');\n" +
                "    \n" +
                "    if (new.dat_reg is distinct from old.dat_reg and new.dat_reg is not null) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 25, new.dat_reg, 0, 0, 0);\n" +
                "        \n" +
                "    if (new.blokovan = 1 and old.blokovan = 0) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 23, 'TODAY', 0, 0, 0);\n" +
                "        \n" +
                "    if (new.blokovan = 0 and old.blokovan = 1) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 24, 'TODAY', 0, 0, 0);\n" +
                "        \n" +
                "    if (new.blokovan = 2 and old.blokovan != 2) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 26, 'TODAY', 0, 0, 0);\n" +
                "        \n" +
                "    if ( \n" +
                "        new.fk_ctenkat is distinct from old.fk_ctenkat or \n" +
                "        new.email is distinct from old.email or \n" +
                "        new.smscislo is distinct from old.smscislo or \n" +
                "        new.telefon is distinct from old.telefon or \n" +
                "        new.kod_stavu is distinct from old.kod_stavu or \n" +
                "        new.typ_tisk_reze is distinct from old.typ_tisk_reze or \n" +
                "        new.typ_tisk_upom is distinct from old.typ_tisk_upom\n" +
                "    ) then \n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 22, 'TODAY', 0, 0, 0);\n" +
                "\n" +
                "end"));
        // On insert and update, NULL BLOKOVAN_INTERNET becomes 0 and NULL JMENO and TITUL become
        // '', before sproc_over_uziv runs.
        add(9060,
                f.sql("CREATE OR ALTER TRIGGER TRG_OSOBY_BI0 FOR OSOBY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "\n" +
                "    if (new.blokovan_internet is null) then new.blokovan_internet = 0; /*osoby*/\n" +
                "\n" +
                "    if (new.jmeno is null) then new.jmeno = '';  /*osoby*/\n" +
                "\n" +
                "    if (new.titul is null) then new.titul = ''; /*osoby*/\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "end"));
        // Draws ID_UZIV from seq_id_uziv when it is NULL or not positive, and stores an empty
        // BAR_COD or CIS_LEG as NULL.
        add(9070,
                f.sql("CREATE OR ALTER TRIGGER TRG_UZIVATELE_BI0 FOR UZIVATELE\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "\n" +
                "    if (new.id_uziv is null or new.id_uziv <= 0) then\n" +
                "        new.id_uziv = next value for seq_id_uziv;\n" +
                "\n" +
                "    if (new.neposilat_email is null) then new.neposilat_email = 0; /*uzivatele*/\n" +
                "\n" +
                "    if (new.bar_cod = '') then new.bar_cod = null; /*uzivatele*/\n" +
                "\n" +
                "    if (new.cis_leg = '') then new.cis_leg = null; /*uzivatele*/\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "end"));
        // An empty RFID becomes NULL. UNQ_OSOBY_RFID from 3170 allows any number of NULLs, so many
        // persons can have no RFID.
        add(9080,
                f.sql("CREATE OR ALTER TRIGGER TRG_OSOBY_BIU3_RFID FOR OSOBY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.rfid_uid = '') then\n" +
                "        new.rfid_uid = null;\n" +
                "\n" +
                "end"));
        add(9090,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTEN_ADEL0_LOGCTEN FOR CTENARI\n" +
                "ACTIVE AFTER DELETE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    insert into log_cten (fk_uziv_cten, datum, akce, hodnota)\n" +
                "        values (old.fk_uziv, 'NOW', 'DELE', 'TODAY');\n" +
                "\n" +
                "end"));
        // A new reader always gets a NOVY row in LOG_CTEN and code 21 in LOG_VYPUC, a PRVR row
        // when DAT_REG and KON_REG are both set, 23 when BLOKOVAN is above 0, and 25 when DAT_REG
        // is set. The delete trigger at 9090 logs DELE by FK_UZIV.
        add(9100,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTEN_AINS0_LOGCTEN FOR CTENARI\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'NOVY', new.datp_reg);\n" +
                "\n" +
                "    if (new.dat_reg is not null and new.kon_reg is not null) then\n" +
                "        insert into log_cten (fk_uziv_cten, datum, akce, hodnota) values (new.fk_uziv, 'NOW', 'PRVR', new.datp_reg);\n" +
                "\n" +
                "    insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 21, 'TODAY', 0, 0, 0);\n" +
                "\n" +
                "    if (new.blokovan > 0) then\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 23, 'TODAY', 0, 0, 0);\n" +
                "\n" +
                "    if (new.dat_reg is not null) then\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom) values (null, new.fk_uziv, 25, new.dat_reg, 0, 0, 0);\n" +
                "\n" +
                "end"));
        // The id triggers of ADRESY, UZIV_ADRESY and UZIV_KONTAKTY now fire on insert and update
        // and fill only a NULL id from SEQ_ID_ADRESY_KONTAKTY; the fill3 versions also replaced 0.
        add(9110,
                f.sql("CREATE OR ALTER TRIGGER TRG_ADRESY_BI0 FOR ADRESY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.ID_ADRESY is null) then new.ID_ADRESY = next value for SEQ_ID_ADRESY_KONTAKTY;\n" +
                "end"));
        // Repeats the ADRESY grants of 3275 to 3285.
        add(9112, f.grant("ALL", "ADRESY", "SQLKPWIN", true));
        add(9114, f.grantSelect("ADRESY", "katalog"));
        add(9116, f.grantSelect("ADRESY", "OPAC"));
        add(9120,
                f.sql("CREATE OR ALTER TRIGGER TRG_UZIV_ADRESY_BI0 FOR UZIV_ADRESY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.id_uziv_adresy is null) then new.id_uziv_adresy = next value for SEQ_ID_ADRESY_KONTAKTY;\n" +
                "end"));
        add(9130,
                f.sql("CREATE OR ALTER TRIGGER TRG_UZIV_KONTAKTY_BI0 FOR UZIV_KONTAKTY\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.id_uziv_KONTAKTY is null) then new.id_uziv_KONTAKTY = next value for SEQ_ID_ADRESY_KONTAKTY;\n" +
                "end"));
        // The staff audit now writes FK_UZIV as ID_UZIV and always NULL as FK_PUJC.
        add(9140,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_UZIV_AIUD9 FOR DEF_UZIV\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS\n" +
                "declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "    if (inserting) then begin\n" +
                "        insert into ZAL_UZIV(ID_UZIV,HESLO,JMENO,UROVEN,FK_PUJC,FK_GROUP,TISK_JMENO,JE_POVOL,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_UZIV,new.HESLO,new.JMENO,new.UROVEN,null,new.FK_GROUP,new.TISK_JMENO,new.JE_POVOL,'INS',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (updating) then begin\n" +
                "        insert into ZAL_UZIV(ID_UZIV,HESLO,JMENO,UROVEN,FK_PUJC,FK_GROUP,TISK_JMENO,JE_POVOL,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_UZIV,new.HESLO,new.JMENO,new.UROVEN,null,new.FK_GROUP,new.TISK_JMENO,new.JE_POVOL,'UPD',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (deleting) then begin\n" +
                "        insert into ZAL_UZIV(ID_UZIV,HESLO,JMENO,UROVEN,FK_PUJC,FK_GROUP,TISK_JMENO,JE_POVOL,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (old.FK_UZIV,old.HESLO,old.JMENO,old.UROVEN,null,old.FK_GROUP,old.TISK_JMENO,old.JE_POVOL,'DEL',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "end"));
        // Payment update log, with amounts stored as absolute smallint values. A negative amount
        // cleared to 0 logs 85 and any other change of a negative amount logs 83. A change from a
        // positive amount logs 84, or 86 when the new amount is 0, and a first VRACENO value logs
        // 87, overriding the others. Example: -50 to -20 logs 83 with 20 new and 50 old.
        add(9150,
                f.sql("CREATE OR ALTER TRIGGER TRG_PLATBY_AU0_LOG FOR PLATBY\n" +
                "ACTIVE AFTER UPDATE POSITION 0\n" +
                "AS\n" +
                "declare variable cis_akce small_null;\n" +
                "declare variable castka_puv small_null;\n" +
                "declare variable castka_nov small_null;\n" +
                "declare variable cis_vypuc generatory_null;\n" +
                "declare variable str_datum string_10;\n" +
                "begin\n" +
                "    cis_akce = 0;\n" +
                "    if (new.castka < 0) then castka_nov = cast(-1 * new.castka as smallint);\n" +
                "    else castka_nov = cast(new.castka as smallint);\n" +
                "\n" +
                "    if (old.castka < 0) then castka_puv = cast(-1 * old.castka as smallint);\n" +
                "    else castka_puv = cast(old.castka as smallint);\n" +
                "\n" +
                "    if (new.castka != old.castka) then\n" +
                "    begin\n" +
                "        if (new.castka = 0 and old.castka < 0) then cis_akce = 85;\n" +
                "        if (new.castka != 0 and old.castka < 0) then cis_akce = 83;\n" +
                "        if (old.castka > 0) then cis_akce = 84;\n" +
                "        if (old.castka > 0 and new.castka = 0) then cis_akce = 86;\n" +
                "    end\n" +
                "\n" +
                "    if (old.vraceno is null and new.vraceno is not null) then cis_akce = 87;\n" +
                "    cis_vypuc = null;\n" +
                "    str_datum = extract(year from new.datum);\n" +
                "    if (extract(month from new.datum) < 10) then\n" +
                "        str_datum = str_datum || '0' || extract(month from new.datum);\n" +
                "    else\n" +
                "        str_datum = str_datum || extract(month from new.datum);\n" +
                "    if (extract(day from new.datum) < 10) then\n" +
                "        str_datum = str_datum || '0' || extract(day from new.datum);\n" +
                "    else\n" +
                "        str_datum = str_datum || extract(day from new.datum);\n" +
                "\n" +
                "    if (cis_akce > 0) then\n" +
                "    begin\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom)\n" +
                "        values (new.fk_vypuc, new.fk_uziv_vlastnik, :cis_akce, 'TODAY', new.fk_popl, :castka_nov, :castka_puv);\n" +
                "    end\n" +
                "end"));
        // Stamps the changing user on every payment update. Since 3065 this needs a logged-in
        // UZIVATELE user.
        add(9160,
                f.sql("CREATE OR ALTER TRIGGER TRG_PLATBY_BU0_SETUSER FOR PLATBY\n" +
                        "ACTIVE BEFORE UPDATE POSITION 0\n" +
                        "AS\n" +
                        "begin\n" +
                        "  select cis_uziv from sproc_get_uziv_cas into new.fk_uziv;\n" +
                        "end"));
        add(9170,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_SMS_BI0_SETUSER FOR SMS\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    \n" +
                "    if ( new.id_sms is null or new.id_sms = 0) then\n" +
                "        new.id_sms = next value for seq_id_sms;\n" +
                "\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv_odesilatel, new.datcas_odeslano;\n" +
                "    \n" +
                "end"));
        // Reader defaults on insert and update. On insert, FK_UZIV comes from seq_id_cten when it
        // is NULL or not positive. NULL codes become 0, and DATP_REG is copied from DAT_REG when
        // only DAT_REG is set.
        add(9180,
                f.sql("CREATE OR ALTER TRIGGER TRG_CTENARI_BI0 FOR CTENARI\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS begin\n" +
                "\n" +
                "    if (inserting) then\n" +
                "        if (new.fk_uziv is null or new.fk_uziv <= 0 ) then\n" +
                "            new.fk_uziv = next value for seq_id_cten;\n" +
                "\n" +
                "    if (new.blokovan is null) then new.blokovan = 0;\n" +
                "\n" +
                "    if (new.typ_tisk_reze is null) then new.typ_tisk_reze = 0;\n" +
                "\n" +
                "    if (new.typ_tisk_upom is null) then new.typ_tisk_upom = 0;\n" +
                "\n" +
                "    if (new.kod_stavu is null) then new.kod_stavu = 0;\n" +
                "\n" +
                "    if (new.dat_reg is not null and new.datp_reg is null) then new.datp_reg = new.dat_reg;\n" +
                "\n" +
                "    if (new.neposilat_predupom is null) then new.neposilat_predupom = 0;\n" +
                "\n" +
                "    if (new.nepovolit_selfcheck is null) then new.nepovolit_selfcheck = 0;\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "end"));
        // FDEFAUT validation. A subfield code above '!' must be a-z or 0-9. With FONDEXT above 0,
        // the value must lie in 31..61 and come with a PODPEXT and an AUTTYP of 2, 3 or 5;
        // otherwise PODPEXT and AUTTYP must be empty. Example: FONDEXT 40, PODPEXT 'a' and AUTTYP
        // 3 pass, while FONDEXT 20 raises EXC_FDEF_AUTORITY_INCONSITENCY. PIC 'POLE8' becomes
        // 'AUT008' and 'POLE7' becomes NULL.
        add(9190,
                f.sql("CREATE OR ALTER TRIGGER TRG_FDEFAUT_BIU0_VALIDITA FOR FDEFAUT\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "  if (new.duplicita is null) then new.duplicita = 0;\n" +
                "  if (new.interpunkce_pred is null) then new.interpunkce_pred = '';\n" +
                "  if (new.interpunkce_za is null) then new.interpunkce_za = '';\n" +
                "  if (new.prenaset is null) then new.prenaset = 0;\n" +
                "  if (new.neniopak is null) then new.neniopak = 0;\n" +
                "\n" +
                "\n" +
                "  if (new.podpole > '!') then begin\n" +
                "\n" +
                "    if (((new.podpole >= 'a') and (new.podpole <= 'z')) or\n" +
                "        ((new.podpole >= '0') and (new.podpole <= '9'))\n" +
                "       )\n" +
                "    then begin\n" +
                "        /* OK */\n" +
                "    end else begin\n" +
                "      exception EXC_BAD_SUBFIELD_CODE;\n" +
                "    end\n" +
                "\n" +
                "  end\n" +
                "\n" +
                "  if (new.fondext > 0) then begin\n" +
                "\n" +
                "    if ((new.fondext < 31) or (new.fondext > 61)) then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    if (new.podpext < '!') then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    if ((new.auttyp != 2) and (new.auttyp != 3) and (new.auttyp != 5)) then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "  end else begin\n" +
                "\n" +
                "    if (new.podpext > '!') then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    if (new.auttyp > 0) then\n" +
                "      exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "  end\n" +
                "\n" +
                "  if (new.pic is not null and new.pic > '!') then begin\n" +
                "\n" +
                "    if (new.pic = 'POLE8') then new.pic = 'AUT008';\n" +
                "    if (new.pic = 'POLE7') then new.pic = null;\n" +
                "\n" +
                "  end\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "    if (new.id_fdefaut is null or new.id_fdefaut = 0 ) then\n" +
                "        new.id_fdefaut = next value for seq_id_fdefaut;\n" +
                "\n" +
                "end"));
        // Applies the same subfield and authority rules to FDEF, without the defaults and the PIC
        // renames; here sproc_over_uziv runs first.
        add(9200,
                f.sql("CREATE OR ALTER TRIGGER TRG_FDEF_BIU0_VALIDITA FOR FDEF\n" +
                "ACTIVE BEFORE INSERT OR UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_over_uziv;\n" +
                "\n" +
                "    if (new.podpole > '!') then begin\n" +
                "\n" +
                "        if (((new.podpole >= 'a') and (new.podpole <= 'z')) or\n" +
                "            ((new.podpole >= '0') and (new.podpole <= '9'))\n" +
                "           )\n" +
                "        then begin\n" +
                "            /* OK */\n" +
                "        end else begin\n" +
                "            exception EXC_BAD_SUBFIELD_CODE;\n" +
                "        end\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.fondext > 0) then begin\n" +
                "\n" +
                "        if ((new.fondext < 31) or (new.fondext > 61)) then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "        if (new.podpext < '!') then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "        if ((new.auttyp != 2) and (new.auttyp != 3) and (new.auttyp != 5)) then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    end else begin\n" +
                "\n" +
                "        if (new.podpext > '!') then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "        if (new.auttyp > 0) then\n" +
                "            exception EXC_FDEF_AUTORITY_INCONSITENCY;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.id_fdef = 0 or new.id_fdef is null ) then\n" +
                "        new.id_fdef = next value for seq_id_fdef;\n" +
                "\n" +
                "end"));
        // Any insert, update or delete on INI_FILE raises exc_unauthorized_access when
        // sproc_enable_ini_change returns 0.
        add(9210,
                f.sql("CREATE OR ALTER TRIGGER TRG_INI_FILE_BIUD0_AUTHORIZE FOR INI_FILE\n" +
                "ACTIVE BEFORE INSERT OR UPDATE OR DELETE POSITION 0\n" +
                "AS\n" +
                "declare variable aux small_null;\n" +
                "begin\n" +
                "  select enabled from sproc_enable_ini_change into :aux;\n" +
                "\n" +
                "  if (aux = 0) then\n" +
                "    exception exc_unauthorized_access;\n" +
                "\n" +
                "end"));
        // Audit triggers of the location and location-topic tables write ZAL_ rows with INS, UPD
        // or DEL and the user from SPROC_GET_UZIV_CAS.
        add(9220,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_LOK_TEMA_AIUD9 FOR DEF_LOK_TEMA\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "select cis_uziv, datcas\n" +
                "from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "if (inserting) then\n" +
                "    begin\n" +
                "        insert into ZAL_LOK_TEMA(FK_LOKACE,FK_TEMSKUP,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_LOKACE,new.FK_TEMSKUP,'INS',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (updating) then\n" +
                "    begin\n" +
                "        insert into ZAL_LOK_TEMA(FK_LOKACE,FK_TEMSKUP,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_LOKACE,new.FK_TEMSKUP,'UPD',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (deleting) then\n" +
                "    begin\n" +
                "        insert into ZAL_LOK_TEMA(FK_LOKACE,FK_TEMSKUP,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (old.FK_LOKACE,old.FK_TEMSKUP,'DEL',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "end"));
        add(9230,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_LOKACE_AIUD9 FOR DEF_LOKACE\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "select cis_uziv, datcas\n" +
                "from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "if (inserting) then\n" +
                "begin\n" +
                "insert into ZAL_LOKACE(NAZEV,ID_LOKACE,PORADI,KOD_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.NAZEV,new.ID_LOKACE,new.PORADI,new.KOD_LOKACE,'INS',:cis_uziv,:datcas); end\n" +
                "if (updating) then\n" +
                "begin\n" +
                "insert into ZAL_LOKACE(NAZEV,ID_LOKACE,PORADI,KOD_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.NAZEV,new.ID_LOKACE,new.PORADI,new.KOD_LOKACE,'UPD',:cis_uziv,:datcas); end\n" +
                "if (deleting) then\n" +
                "begin\n" +
                "insert into ZAL_LOKACE(NAZEV,ID_LOKACE,PORADI,KOD_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (old.NAZEV,old.ID_LOKACE,old.PORADI,old.KOD_LOKACE,'DEL',:cis_uziv,:datcas); end\n" +
                "end"));
        // Every new location takes its id from SEQ_KONFIGURACE, even when one is given. PORADI
        // defaults to 99.
        add(9240,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_BI0 FOR DEF_LOKACE\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    new.id_lokace = next value for SEQ_KONFIGURACE;\n" +
                "    if (new.poradi is null) then new.poradi = 99;\n" +
                "\n" +
                "end"));
        add(9250,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_AU3_LOKALIZACE FOR DEF_LOKACE\n" +
                "ACTIVE AFTER UPDATE POSITION 3\n" +
                "AS\n" +
                "begin execute procedure sproc_zapis_lokalizace\n" +
                "('DEF_LOKACE.NAZEV', old.ID_LOKACE, new.ID_LOKACE, old.NAZEV, new.NAZEV);\n" +
                "end"));
        add(9260,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_AI3_LOKALIZACE FOR DEF_LOKACE\n" +
                "ACTIVE AFTER INSERT POSITION 3\n" +
                "AS\n" +
                "begin execute procedure sproc_zapis_lokalizace\n" +
                "('DEF_LOKACE.NAZEV', new.ID_LOKACE, new.ID_LOKACE, null, new.NAZEV);\n" +
                "end"));
        add(9270,
                f.sql("CREATE OR ALTER TRIGGER TRG_DEF_LOKACE_AD3_LOKALIZACE FOR DEF_LOKACE\n" +
                "ACTIVE AFTER DELETE POSITION 3\n" +
                "AS begin \n" +
                "    execute procedure sproc_zapis_lokalizace ('DEF_LOKACE.NAZEV', old.ID_LOKACE, old.ID_LOKACE, null, null);\n" +
                "end"));
        // The accession series audit writes an UPD row only when fond, prefix, suffix, length,
        // barcode prefix or location changed. A change of PRIR_TELO or BC_TELO alone is not
        // recorded.
        add(9280,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_PRIRCIS_RADY_AIUD9 FOR DEF_PRIRCIS_RADY\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin\n" +
                "select cis_uziv, datcas\n" +
                "from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "if (inserting) then\n" +
                "begin\n" +
                "insert into ZAL_PRIRCIS_RADY(FK_DOKFOND,PRIR_TELO,PRIR_PREF,PRIR_SUFF,PRIR_DELKA,\n" +
                "BC_PREF,BC_TELO,ID_PRIRCIS,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.FK_DOKFOND,new.PRIR_TELO,new.PRIR_PREF,new.PRIR_SUFF,new.PRIR_DELKA,\n" +
                "new.BC_PREF,new.BC_TELO,new.ID_PRIRCIS,new.FK_LOKACE,'INS',:cis_uziv,:datcas); end\n" +
                "if (updating) then\n" +
                "begin\n" +
                "if ((old.fk_dokfond is distinct\n" +
                "from new.fk_dokfond) or (old.PRIR_PREF is distinct\n" +
                "from new.PRIR_PREF) or (old.PRIR_SUFF is distinct\n" +
                "from new.PRIR_SUFF) or (old.PRIR_DELKA is distinct\n" +
                "from new.PRIR_DELKA) or (old.BC_PREF is distinct\n" +
                "from new.BC_PREF) or (old.FK_LOKACE is distinct\n" +
                "from new.FK_LOKACE)) then\n" +
                "begin\n" +
                "insert into ZAL_PRIRCIS_RADY(FK_DOKFOND,PRIR_TELO,PRIR_PREF,PRIR_SUFF,PRIR_DELKA,\n" +
                "BC_PREF,BC_TELO,ID_PRIRCIS,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (new.FK_DOKFOND,new.PRIR_TELO,new.PRIR_PREF,new.PRIR_SUFF,new.PRIR_DELKA,\n" +
                "new.BC_PREF,new.BC_TELO,new.ID_PRIRCIS,new.FK_LOKACE,'UPD',:cis_uziv,:datcas); end\n" +
                "end\n" +
                "if (deleting) then\n" +
                "begin\n" +
                "insert into ZAL_PRIRCIS_RADY(FK_DOKFOND,PRIR_TELO,PRIR_PREF,PRIR_SUFF,PRIR_DELKA,\n" +
                "BC_PREF,BC_TELO,ID_PRIRCIS,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "values (old.FK_DOKFOND,old.PRIR_TELO,old.PRIR_PREF,old.PRIR_SUFF,old.PRIR_DELKA,\n" +
                "old.BC_PREF,old.BC_TELO,old.ID_PRIRCIS,old.FK_LOKACE,'DEL',:cis_uziv,:datcas); end\n" +
                "end"));
        // Issues the body of 2730 once more, at version 9290.
        add(9290,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_BI0_SETUSERINIT FOR KAT1_5\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv, new.datcas;\n" +
                "\n" +
                "    if ((new.fk_lokace is null) or (new.fk_vypkat is null) or (new.fk_temskup is null) or (new.fk_status is null) or (new.fk_zpnab is null)) then\n" +
                "    begin\n" +
                "\n" +
                "        if (new.id_ex > 0) then exception exc_neplatny_klic;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    if (new.id_ex is null or new.id_ex <= 0 ) then\n" +
                "        select next value for seq_id_ex from rdb$database into new.id_ex;\n" +
                "\n" +
                "    if (new.datum is null) then\n" +
                "        new.datum = 'TODAY';\n" +
                "\n" +
                "    if (trim(new.bar_cod) = '') then\n" +
                "        new.bar_cod = null;\n" +
                "\n" +
                "    if (trim(new.prir_cislo) = '') then\n" +
                "        new.prir_cislo = null;\n" +
                "\n" +
                "    if (trim(new.signatura) = '') then\n" +
                "        new.signatura = null;\n" +
                "\n" +
                "    if (new.fk_dokfond is null) then\n" +
                "        select fk_dokfond from kat1_4 where id_zaz = new.fk_zaz into new.fk_dokfond;\n" +
                "\n" +
                "    /* Prioritne ON-LINE budovy */\n" +
                "    if (new.fk_pujc is null) then\n" +
                "    begin\n" +
                "\n" +
                "        select first 1 db.id_pujc\n" +
                "            from def_pujc_lok dpl\n" +
                "            join def_pujc dp on dpl.fk_pujc = dp.id_pujc\n" +
                "            join def_pujc db on db.id_pujc = dp.fk_nadr\n" +
                "            where db.je_online = 1 and dpl.fk_lokace = new.fk_lokace order by db.id_pujc\n" +
                "            into new.fk_pujc;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    /* Kdyz takovy nejsou tak OFFLINE */\n" +
                "    if (new.fk_pujc is null) then\n" +
                "    begin\n" +
                "\n" +
                "        select first 1 db.id_pujc\n" +
                "            from def_pujc_lok dpl\n" +
                "            join def_pujc dp on dpl.fk_pujc = dp.id_pujc\n" +
                "            join def_pujc db on db.id_pujc = dp.fk_nadr\n" +
                "            where dpl.fk_lokace = new.fk_lokace order by db.id_pujc\n" +
                "            into new.fk_pujc;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "    /* Kdyz nejde urcit budovu - koncim * - docasne zruseno / if (new.fk_budova is null) then if (new.id_ex > 0) then exception exc_neplatny_klic;*/  /* Urceni neurceneho poradi */\n" +
                "\n" +
                "    if (new.poradi = 0 or new.poradi is null ) then\n" +
                "    begin\n" +
                "\n" +
                "        select max(poradi) + 1 from kat1_5 where fk_zaz = new.fk_zaz into new.poradi;\n" +
                "\n" +
                "        if (new.poradi = 0 or new.poradi is null ) then\n" +
                "            new.poradi = 1;\n" +
                "    end\n" +
                "\n" +
                "    if (new.fk_zpus_zal is null) then\n" +
                "        new.fk_zpus_zal = 0;\n" +
                "\n" +
                "end"));
        add(9300,
                f.sql("CREATE OR ALTER TRIGGER TRG_ZAL_DEF_PUJC_LOK_AIUD9 FOR DEF_PUJC_LOK\n" +
                "ACTIVE AFTER INSERT OR UPDATE OR DELETE POSITION 9\n" +
                "AS declare variable cis_uziv small_null;\n" +
                "declare variable datcas datetime;\n" +
                "begin \n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into :cis_uziv, :datcas;\n" +
                "    if (inserting) then begin \n" +
                "        insert into ZAL_PUJC_LOK(FK_PUJC,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_PUJC,new.FK_LOKACE,'INS',:cis_uziv,:datcas); \n" +
                "    end\n" +
                "    if (updating) then begin \n" +
                "        insert into ZAL_PUJC_LOK(FK_PUJC,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (new.FK_PUJC,new.FK_LOKACE,'UPD',:cis_uziv,:datcas);\n" +
                "    end\n" +
                "    if (deleting) then begin \n" +
                "        insert into ZAL_PUJC_LOK(FK_PUJC,FK_LOKACE,AKCE,CIS_UZIV,DATCAS)\n" +
                "        values (old.FK_PUJC,old.FK_LOKACE,'DEL',:cis_uziv,:datcas);\n" +
                "    end  \n" +
                "end"));
        // Exemplar deletions are logged with a NULL FK_EX, the old identifiers and FK_PUJC, the
        // session's LOGGED_USER_ID and the client address.
        add(9310,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AD3_LOGEX FOR KAT1_5\n" +
                "ACTIVE AFTER DELETE POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "    insert into log_exemp (fk_ex, bar_cod, signatura, prir_cislo, lokace, kat_vyp, status, fk_pujc, fk_uziv, datcas, ip_addr, akce, fk_zaz)\n" +
                "    values (NULL, old.bar_cod, old.signatura, old.prir_cislo, old.fk_lokace, old.fk_vypkat, old.fk_status, old.fk_pujc,\n" +
                "            rdb$get_context('USER_SESSION', 'LOGGED_USER_ID'), 'NOW', rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'DEL', old.fk_zaz);\n" +
                "end"));
        // Rejects negative ids, and id 0 when a record is set, before logging the insert.
        add(9320,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AI3_LOGEX FOR KAT1_5\n" +
                "ACTIVE AFTER INSERT POSITION 3\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.id_ex < 0) then\n" +
                "        exception exc_out_of_range;\n" +
                "    if (new.id_ex = 0 and new.fk_zaz > 0) then\n" +
                "        exception exc_out_of_range;\n" +
                "\n" +
                "    insert into log_exemp (fk_ex, bar_cod, signatura, prir_cislo, lokace, kat_vyp, status, fk_pujc, fk_uziv, datcas, ip_addr, akce, fk_zaz)\n" +
                "    values (new.id_ex, new.bar_cod, new.signatura, new.prir_cislo, new.fk_lokace, new.fk_vypkat, new.fk_status, new.fk_pujc,\n" +
                "            rdb$get_context('USER_SESSION', 'LOGGED_USER_ID'), 'NOW', rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), 'INS', new.fk_zaz);\n" +
                "end"));
        // A new exemplar is entered into the open revisions under its barcode, else PRIR_CISLO,
        // else signature.
        add(9330,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AI6_REVIZE FOR KAT1_5\n" +
                        "ACTIVE AFTER INSERT POSITION 6\n" +
                        "AS declare variable bc string_30;\n" +
                        "begin\n" +
                        "    bc = new.bar_cod;\n" +
                        "    if (bc is null) then bc = new.prir_cislo;\n" +
                        "    if (bc is null) then bc = new.signatura;\n" +
                        "    if (bc is not null)\n" +
                        "    then\n" +
                        "        execute procedure sproc_zapis_do_revize_data(:bc, new.signatura, new.fk_lokace, new.fk_pujc, new.fk_dokfond);\n" +
                        "end"));
        // Update log action: VYR when FK_UBYTEK changes to a value above 0, TIT when the record
        // changes, RID when the RFID changes, and UPD otherwise, with RID winning over the rest.
        // Because != with NULL is never true, an RFID set from NULL does not give RID. Only ids
        // above 0 are logged.
        add(9340,
                f.sql("CREATE OR ALTER TRIGGER TRG_KAT1_5_AU3_LOGEX FOR KAT1_5\n" +
                "ACTIVE AFTER UPDATE POSITION 3\n" +
                "AS\n" +
                "    declare variable akce string_03;\n" +
                "begin\n" +
                "    if (new.id_ex < 0) then exception exc_out_of_range;\n" +
                "    if (new.id_ex = 0 and new.fk_zaz > 0) then exception exc_out_of_range;\n" +
                "    if (new.fk_ubytek > 0 and old.fk_ubytek is distinct from new.fk_ubytek) then akce = 'VYR';\n" +
                "    else akce = 'UPD';\n" +
                "    if (new.fk_zaz != old.fk_zaz and akce = 'UPD') then akce = 'TIT';\n" +
                "    if (new.rfid_uid != old.rfid_uid) then akce = 'RID';\n" +
                "    if (new.id_ex > 0) then\n" +
                "        insert into log_exemp (fk_ex, bar_cod, signatura, prir_cislo, lokace, kat_vyp, status, fk_pujc, fk_uziv, datcas, ip_addr, akce, fk_zaz)\n" +
                "        values (new.id_ex, new.bar_cod, new.signatura, new.prir_cislo, new.fk_lokace, new.fk_vypkat, new.fk_status, new.fk_pujc,\n" +
                "        rdb$get_context('USER_SESSION', 'LOGGED_USER_ID'), 'NOW', rdb$get_context('SYSTEM', 'CLIENT_ADDRESS'), :akce, new.fk_zaz);\n" +
                "end"));
        add(9350,
                f.sql("CREATE OR ALTER TRIGGER TRG_POL_FAK_AI1_ROZDELOVNIK FOR POL_FAK\n" +
                "ACTIVE AFTER INSERT POSITION 1\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.fk_polobj > 0) then\n" +
                "    begin\n" +
                "        insert into rozdel_fak (fk_polfak, fk_lokace, pocet, fk_uctu, fk_vypkat, poznamka)\n" +
                "            select new.id_polfak, fk_lokace, pocet, fk_uctu, fk_vypkat, poznamka\n" +
                "            from rozdel_obj where fk_polobj = new.fk_polobj;\n" +
                "    end\n" +
                "\n" +
                "end"));
        // VYPUC mirrors the open loans of VYPUC2, so an insert copies only rows without DAT_VR.
        add(9360,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI1_UPDVYPUC FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 1\n" +
                "AS\n" +
                "begin\n" +
                "  if (new.dat_vr is null) then\n" +
                "    insert into vypuc\n" +
                "           (FK_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX,OZNAC,CIS_REZE,DAT_VYP,DAT_PROL,\n" +
                "            POC_PROL,DOB_VYP,CENA,DAT_VR,FK_TEMSKUP,FK_LOKACE,FK_VYPKAT,\n" +
                "            CIS_UPOM,ZPET_KATAL,FK_PUJC,FK_TYPPUJC,DATCAS,FK_UZIV,DAT_PREDUP,POZNAMKA)\n" +
                "    values (new.id_vypuc,  new.fk_uziv_cten, new.fk_zaz, new.fk_ex, new.oznac,  new.cis_reze, new.dat_vyp, new.dat_prol,\n" +
                "            new.poc_prol, new.dob_vyp, new.cena, new.dat_vr, new.fk_temskup, new.fk_lokace, new.fk_vypkat,\n" +
                "            new.cis_upom, new.zpet_katal, new.fk_pujc, new.fk_typpujc, new.datcas, new.fk_uziv, null, new.poznamka);\n" +
                "end"));
        // On update, a returned loan is deleted from VYPUC and any other is upserted by FK_VYPUC.
        // Clearing FK_EX of an unreturned row raises exc_action_forbidden when the new or old
        // CIS_REZE is 0. A rise in POC_PROL clears DAT_PREDUP.
        add(9370,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AU1_UPDVYPUC FOR VYPUC2\n" +
                "ACTIVE AFTER UPDATE POSITION 1\n" +
                "AS \n" +
                "begin  \n" +
                "  if (new.fk_ex is null and old.fk_ex is not null) then \n" +
                "  begin  \n" +
                "    if (new.dat_vr is null) then \n" +
                "    begin  \n" +
                "      if (new.cis_reze = 0) then \n" +
                "        exception exc_action_forbidden;  \n" +
                "      if (old.cis_reze = 0) then \n" +
                "        exception exc_action_forbidden;  \n" +
                "    end  \n" +
                "  end  \n" +
                "  \n" +
                "  if (new.dat_vr is not null) then \n" +
                "    delete from vypuc where fk_vypuc = new.id_vypuc; \n" +
                "  else \n" +
                "    update or insert into vypuc \n" +
                "      (FK_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX,OZNAC,CIS_REZE,DAT_VYP,DAT_PROL,POC_PROL,DOB_VYP,CENA,DAT_VR,\n" +
                "       FK_TEMSKUP,FK_LOKACE,FK_VYPKAT,CIS_UPOM,ZPET_KATAL,FK_PUJC,FK_TYPPUJC,DATCAS,FK_UZIV,POZNAMKA) \n" +
                "    values \n" +
                "      (new.id_vypuc, new.fk_uziv_cten, new.fk_zaz, new.fk_ex, new.oznac, new.cis_reze, new.dat_vyp, new.dat_prol, new.poc_prol, new.dob_vyp, new.cena, new.dat_vr, \n" +
                "       new.fk_temskup, new.fk_lokace, new.fk_vypkat, new.cis_upom, new.zpet_katal, new.fk_pujc, new.fk_typpujc, new.datcas, new.fk_uziv, new.poznamka) \n" +
                "    matching (fk_vypuc);  \n" +
                "    \n" +
                "  if (old.poc_prol < new.poc_prol) then \n" +
                "  begin  \n" +
                "    update vypuc set dat_predup = null where fk_vypuc = new.id_vypuc and dat_predup is not null;  \n" +
                "  end \n" +
                "end"));
        // A new loan with CIS_REZE 0 and an exemplar claims the reader's unlinked circulation
        // entries for that exemplar.
        add(9380,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI9_CIRKULACE FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 9\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    if (new.cis_reze = 0 and new.fk_ex is not null) then\n" +
                "    begin\n" +
                "\n" +
                "        update cirkulace set fk_vypuc = new.id_vypuc\n" +
                "            where fk_vypuc is null and fk_uziv_cten = new.fk_uziv_cten and fk_ex = new.fk_ex;\n" +
                "\n" +
                "    end\n" +
                "\n" +
                "end"));
        // Runs before the VYPUC2 row is removed. It detaches the row's log entries and logs code
        // 102 with the old values.
        add(9390,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AD0_LOGVYPUC FOR VYPUC2\n" +
                "ACTIVE BEFORE DELETE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    update log_vypuc set fk_vypuc = null where fk_vypuc = old.id_vypuc;\n" +
                "\n" +
                "    insert into log_vypuc (fk_VYPUC,fk_vypakce, DAT_VYP, DOBA_VYP, cis_reze, CIS_UPOM, fk_uziv_cten)\n" +
                "        values (NULL, 102, old.dat_vyp, old.dob_vyp, old.cis_reze, old.cis_upom, old.fk_uziv_cten);\n" +
                "\n" +
                "end"));
        add(9400,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AU2_DEBBUG FOR VYPUC2\n" +
                "ACTIVE AFTER UPDATE POSITION 2\n" +
                "AS\n" +
                "begin\n" +
                "    insert into log_debbug_vypuc (AKCE,ID_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX_OLD,FK_EX_NEW,OZNAC_OLD,OZNAC_NEW,CIS_REZE_OLD,CIS_REZE_NEW,DAT_VYP,DAT_PROL_OLD,DAT_PROL_NEW,POC_PROL_OLD,POC_PROL_NEW,DOB_VYP_OLD,DOB_VYP_NEW,DAT_VR_OLD,DAT_VR_NEW,DATCAS)\n" +
                "        values ('UPD',new.ID_VYPUC,new.FK_UZIV_CTEN,new.FK_ZAZ,old.fk_ex,new.FK_EX,old.oznac,new.OZNAC,old.cis_reze,new.CIS_REZE,new.DAT_VYP,old.dat_prol,new.DAT_PROL,old.poc_prol,new.POC_PROL,old.dob_vyp,new.DOB_VYP,old.dat_vr,new.DAT_VR,'NOW');\n" +
                "end"));
        // Copies every VYPUC2 insert into LOG_DEBBUG_VYPUC, with all old-value columns NULL.
        add(9410,
                f.sql("CREATE OR ALTER TRIGGER TRG_VYPUC2_AI2_DEBBUG FOR VYPUC2\n" +
                "ACTIVE AFTER INSERT POSITION 2\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    insert into log_debbug_vypuc (AKCE,ID_VYPUC,FK_UZIV_CTEN,FK_ZAZ,FK_EX_OLD,FK_EX_NEW,OZNAC_OLD,OZNAC_NEW,CIS_REZE_OLD,CIS_REZE_NEW,DAT_VYP,DAT_PROL_OLD,DAT_PROL_NEW,POC_PROL_OLD,POC_PROL_NEW,DOB_VYP_OLD,DOB_VYP_NEW,DAT_VR_OLD,DAT_VR_NEW,DATCAS)\n" +
                "    values ('INS',new.ID_VYPUC,new.FK_UZIV_CTEN,new.FK_ZAZ,null,new.FK_EX,null,new.OZNAC,null,new.CIS_REZE,new.DAT_VYP,null,new.DAT_PROL,null,new.POC_PROL,null,new.DOB_VYP,null,new.DAT_VR,'NOW');\n" +
                "\n" +
                "end"));
        // Email log rows always take a new id from seq_log_email and the sender from
        // SPROC_GET_UZIV_CAS.
        add(9420,
                f.sql("CREATE OR ALTER TRIGGER TRG_LOG_EMAIL_BI0 FOR LOG_EMAIL\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "    select cis_uziv, datcas from sproc_get_uziv_cas into new.fk_uziv_odesilatel, new.datcas;\n" +
                "    new.id_email = next value for seq_log_email;\n" +
                "end"));
        // Payment insert log: a negative amount logs 82 and a positive amount 81, each with the
        // absolute value in CIS_REZE; an amount of 0 logs nothing.
        add(9430,
                f.sql("CREATE OR ALTER TRIGGER TRG_PLATBY_AI0_LOG FOR PLATBY\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "    declare variable cis_akce small_null;\n" +
                "    declare variable castka_int small_null;\n" +
                "    declare variable cis_vypuc generatory_null;\n" +
                "    declare variable str_datum string_10;\n" +
                "begin\n" +
                "    cis_akce = 0;\n" +
                "    if (new.castka < 0) then\n" +
                "    begin\n" +
                "        castka_int = cast(-1 * new.castka as smallint);\n" +
                "        cis_akce = 82;\n" +
                "    end\n" +
                "\n" +
                "    if (new.castka > 0) then\n" +
                "    begin\n" +
                "        castka_int = cast(new.castka as smallint);\n" +
                "        cis_akce = 81;\n" +
                "    end\n" +
                "\n" +
                "    if (cis_akce > 0) then\n" +
                "    begin\n" +
                "\n" +
                "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom)\n" +
                "            values (new.fk_vypuc, new.fk_uziv_vlastnik, :cis_akce, 'TODAY', new.fk_popl, :castka_int, 0);\n" +
                "\n" +
                "    end\n" +
                "end"));
        // Refreshes the statistics diary for one date from SPROC_SPOCTI_KULTVZDEL. Each returned
        // row updates the STAT_VERDENIK row with the same date, rental and parent, treating two
        // NULLs as equal, and the parent is matched against FK_BUDOVA.
        add(9440,
                f.sql(
                        "create or alter procedure SPROC_OBNOV_KULTVZDEL (\n" +
                        "    IN_DATUM TYPEDATE)\n" +
                        "as\n" +
                        "declare variable PUJCOVNA SMALL_NULL;\n" +
                        "declare variable PUJCOVNA_NADR SMALL_NULL;\n" +
                        "declare variable NAZEV_KULTVZDEL UTF_2000;\n" +
                        "declare variable KULT_POC INT_NULL;\n" +
                        "declare variable KULT_NAV INT_NULL;\n" +
                        "declare variable VZDEL_POC INT_NULL;\n" +
                        "declare variable VZDEL_NAV INT_NULL;\n" +
                        "begin\n" +
                        "    \n" +
                        "    for select PUJCOVNA,PUJCOVNA_NADR,NAZEV_KULTVZDEL,KULT_POC,KULT_NAV,VZDEL_POC,VZDEL_NAV from sproc_spocti_kultvzdel(:in_datum)\n" +
                        "        into :PUJCOVNA,:PUJCOVNA_NADR,:NAZEV_KULTVZDEL,:KULT_POC,:KULT_NAV,:VZDEL_POC,:VZDEL_NAV\n" +
                        "    do begin\n" +
                        "\n" +
                        "        update stat_verdenik set\n" +
                        "            nazev_kultvzdel = :nazev_kultvzdel,\n" +
                        "            kult_poc = :kult_poc,\n" +
                        "            kult_nav = :kult_nav,\n" +
                        "            vzdel_poc = :vzdel_poc,\n" +
                        "            vzdel_nav = :vzdel_nav,\n" +
                        "            pnk_kult = :kult_nav,\n" +
                        "            pnk_vzdel = :vzdel_nav\n" +
                        "        where datum = :in_datum and (fk_pujc = :pujcovna or (fk_pujc is null and :pujcovna is null)) and (fk_budova = :PUJCOVNA_NADR or (fk_budova is null and :PUJCOVNA_NADR is null));\n" +
                        "\n" +
                        "    end\n" +
                        "\n" +
                        "end"));
        // Any insert, update or delete on STAT_KULTVZDEL refreshes the diary for the affected
        // date. An update that moves the date refreshes both the new and the old date.
        add(9450,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_KULTVZDEL_AD0_DENIK FOR STAT_KULTVZDEL\n" +
                "ACTIVE AFTER DELETE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_obnov_kultvzdel(old.datum);\n" +
                "\n" +
                "end"));
        add(9460,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_KULTVZDEL_AI0_DENIK FOR STAT_KULTVZDEL\n" +
                "ACTIVE AFTER INSERT POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_obnov_kultvzdel(new.datum);\n" +
                "\n" +
                "end"));
        add(9470,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_KULTVZDEL_AU0_DENIK FOR STAT_KULTVZDEL\n" +
                "ACTIVE AFTER UPDATE POSITION 0\n" +
                "AS\n" +
                "begin\n" +
                "\n" +
                "    execute procedure sproc_obnov_kultvzdel(new.datum);\n" +
                "    \n" +
                "    if (new.datum != old.datum) then\n" +
                "    begin\n" +
                "    \n" +
                "        execute procedure sproc_obnov_kultvzdel(old.datum);  \n" +
                "    \n" +
                "    end\n" +
                "\n" +
                "end"));
        // MVS update rules. Id 0 keeps the old id, JE_AKTIV cannot change, active rows lose their
        // reader and inactive rows must keep one. Dates out of order are cleared, such as an order
        // date before DAT_POZ. The state moves from 0 to 1 when an order date first appears.
        add(9480,
                f.sql("CREATE OR ALTER TRIGGER TRG_MVS_BU0_KONTROLA FOR MVS\n" +
                "ACTIVE BEFORE UPDATE POSITION 0\n" +
                "AS begin\n" +
                "    if (new.id_mvs = 0) then new.id_mvs = old.id_mvs;\n" +
                "    if (new.id_mvs = 0) then new.id_mvs = next value for seq_id_mvs;\n" +
                "    if (new.je_aktiv != old.je_aktiv) then exception exc_action_forbidden;\n" +
                "    if (new.je_aktiv > 0) then new.fk_uziv_cten = null;\n" +
                "    else\n" +
                "        if (new.fk_uziv_cten is null) then exception exc_action_forbidden;\n" +
                "    if (new.dat_obj < new.dat_poz) then new.dat_obj = null;\n" +
                "    if (new.dat_vyr < new.dat_obj) then new.dat_vyr = null;\n" +
                "    if (new.dat_ode < new.dat_vyr) then new.dat_ode = null;\n" +
                "\n" +
                "    if (old.dat_obj is null and new.dat_obj is not null and new.fk_stavmvs = 0) then\n" +
                "        new.fk_stavmvs = 1;\n" +
                "    if (old.dat_ode is null and new.dat_ode is not null and new.fk_stavmvs = 3 and new.dat_vyr is null) then\n" +
                "        new.dat_vyr = new.dat_ode;\n" +
                "end"));
        // MVS insert rules. The id always comes from seq_id_mvs, NULL flags become 0 and past
        // dates are cleared. The state follows the latest date present: DAT_OBJ gives 1, DAT_VYR
        // gives 2 and DAT_ODE gives 3.
        add(9490,
                f.sql("CREATE OR ALTER TRIGGER TRG_MVS_BI0_INIT FOR MVS\n" +
                "ACTIVE BEFORE INSERT POSITION 0\n" +
                "AS \n" +
                "begin  \n" +
                "    new.id_mvs = next value for seq_id_mvs; \n" +
                "    \n" +
                "    if (new.lze_fotokopie is null) then new.lze_fotokopie = 0; \n" +
                "    if (new.lze_rezervace is null) then new.lze_rezervace = 0;\n" +
                "    if (new.lze_prezencni is null) then new.lze_prezencni = 0; \n" +
                "    if (new.lze_zahranicni is null) then new.lze_zahranicni = 0;  \n" +
                "    \n" +
                "    if (new.je_aktiv > 0) then new.fk_uziv_cten = null;\n" +
                "    else if (new.fk_uziv_cten is null) then exception exc_action_forbidden;\n" +
                "    \n" +
                "    new.fk_stavmvs = 0; \n" +
                "    if (new.cena is null) then new.cena = 0;  \n" +
                "    if (new.dat_poz is null) then new.dat_poz = 'TODAY';  \n" +
                "    if (new.dat_obj < 'TODAY') then new.dat_obj = null; \n" +
                "    if (new.dat_vyr < 'TODAY') then new.dat_vyr = null; \n" +
                "    if (new.dat_ode < 'TODAY') then new.dat_ode = null;  \n" +
                "    \n" +
                "    if (new.dat_obj is not null) then new.FK_STAVMVS = 1;\n" +
                "    if (new.dat_vyr is not null) then new.FK_STAVMVS = 2;\n" +
                "    if (new.dat_ode is not null) then new.FK_STAVMVS = 3;\n" +
                "end"));
        // Deleting a diary row with no rental and no parent logs code 99 with its date.
        add(9500,
                f.sql("CREATE OR ALTER TRIGGER TRG_STAT_VERDENIK_BD0 FOR STAT_VERDENIK\n" +
                        "ACTIVE BEFORE DELETE POSITION 0\n" +
                        "AS\n" +
                        "begin\n" +
                        "\n" +
                        "    if (old.fk_pujc is null and old.fk_budova is null) then\n" +
                        "    begin\n" +
                        "        insert into log_vypuc (fk_vypuc, fk_uziv_cten, fk_vypakce, dat_vyp, doba_vyp, cis_reze, cis_upom)\n" +
                        "            values (null, null, 99, old.datum, 0, 0, 0);\n" +
                        "    end\n" +
                        "\n" +
                        "end"));
    }

    /**
     * The updates of the gap from 9505 on are not in this build. This step stops the migration at its start,
     * so no later update runs on a database without them.
     */
    private void fill12() {
        // Version 9505 follows 9500, the last version of fill11. The lambda only throws.
        add(9505, () -> {
            throw new UnsupportedOperationException("Migration updates from 9505 on are not part of this build");
        });
    }

    /**
     * Its updates lie in the gap from 9505 on and are not in this build; the step added by fill12 stops
     * the migration before them.
     */
    private void fill13() {
    }

    /**
     * Its updates lie in the gap from 9505 on and are not in this build; the step added by fill12 stops
     * the migration before them.
     */
    private void fill14() {
    }

    /**
     * Maps each DEF_PUJC.ID_BUDOVA_PUV to its ID_PUJC. getLong reads SQL NULL as 0, so every row
     * without a building id lands on key 0 and the last such row read wins. Example: rows (NULL,
     * 0), (5, 12) and (3, 20) give {0=0, 5=12, 3=20}.
     */
    private Map<Long, Long> getBuildingToRentalConversionTable(JdbcTemplate jdbcTemplate) {
        return jdbcTemplate.query("SELECT id_budova_puv, id_pujc FROM def_pujc", rs -> {
            Map<Long, Long> buildingToRentalMap = new HashMap<>();
            while (rs.next()) {
                // Kept as a boxed Long so that it matches the map key type used by
                // convertBuildingsToRentalsString.
                Long oldId = rs.getLong("id_budova_puv");
                long newId = rs.getLong("id_pujc");
                buildingToRentalMap.put(oldId, newId);
            }
            return buildingToRentalMap;
        });
    }

    /**
     * Splits oldVal with a converter set to skip blank items and trim, maps each item through the
     * table and joins the results with newValDelimiter. An item that is not a number, or has no
     * entry, is kept as it is and logged. Example: '2; 4;x' with {2=7} gives the items 7, 4 and x,
     * joined as '7;4;x'.
     */
    private String convertBuildingsToRentalsString(String oldVal, String oldValAcceptableDelimiters, String newValDelimiter, Map<Long, Long> buildingToRentalConversionTable) {
        List<String> oldBuildingStrings = new StringToStringListConverter(oldValAcceptableDelimiters)
                .skipBlankItems()
                .trimResults(true)
                .convert(oldVal);
        // given0 arrives as Object and is cast back to String. Parsing trims once more, so a
        // padded item still converts.
        List<String> newRentalIds = ListUtil.convert(oldBuildingStrings, given0 -> {
            String oldBuildingString = (String) given0;
            try {
                long oldBuildingId = Long.parseLong(oldBuildingString.trim());
                Long newRentalId = buildingToRentalConversionTable.get(oldBuildingId);
                if (newRentalId != null) {
                    return String.valueOf(newRentalId);
                } else {
                    logger.warn("New rental id not found for old building id " + oldBuildingId);
                }
            } catch (NumberFormatException e) {
                logger.warn("Cannot convert \"" + oldBuildingString + "\" to old building id");
            }
            // Both failure paths fall through to here, so an unmapped item keeps its original
            // text.
            return oldBuildingString;
        });
        return StringUtil.listToString(newRentalIds, newValDelimiter);
    }

    /**
     * Rewrites oldKeyword to newKeyword in the DEF_LL layout of every DEF_TISKSEST row of print
     * type typtisk that has a layout. The int is concatenated into the query text.
     */
    private void updateLLKeywordForType(int typtisk, String oldKeyword, String newKeyword) {
        List<Map<String, Object>> query = jdbcTemplate.query("select ID_TISKSEST, DEF_LL from DEF_TISKSEST where FK_TYPTISK = " + typtisk + " and def_ll is not null", new ColumnMapRowMapper());
        query.forEach(row -> {
            Integer tisksestId = (Integer) row.get("ID_TISKSEST");
            byte[] data = (byte[]) row.get("DEF_LL");
            logger.warn("Conversion of DEF_TISKSEST ID_TISKSEST=" + tisksestId + " for " + oldKeyword + "->" + newKeyword);
            // The stored layout is decoded as UTF-16LE, the same encoding used when writing it
            // back at 3730.
            String oldContent = new String(data, StandardCharsets.UTF_16LE);
            updateLLKeywordForType(tisksestId, oldContent, oldKeyword, newKeyword);
        });
    }

    /**
     * DefTisksestMigrationHelper.convertKeyword computes the new text. Unchanged text means the
     * keyword was not found and is only logged. If the plain keyword still occurs, the whole
     * layout is printed for a manual check. Changed text is written to that row alone.
     */
    private void updateLLKeywordForType(Integer tisksestId, String oldContent, String oldKeyword, String newKeyword) {
        String newContent = DefTisksestMigrationHelper.convertKeyword(oldContent, oldKeyword, newKeyword);
        if (oldContent.equals(newContent)) {
            logger.warn(oldKeyword + " was not found in ID_TISKSEST=" + tisksestId);
            if (oldContent.contains(oldKeyword)) {
                logger.warn("...but it contains " + oldKeyword + ", so check it:\n" + oldContent);
            }
        } else {
            logger.warn(oldKeyword + " was found in ID_TISKSEST=" + tisksestId + " ... updating\n"
                    + "OLD CONTENT:\n" + oldContent
                    + "\n"
                    + "NEW CONTENT:\n" + newContent
                    + "\n");
            // Encoded as UTF-16LE to match the decoding at 3712, and bound as a parameter; the id
            // is concatenated.
            byte[] bytes = newContent.getBytes(StandardCharsets.UTF_16LE);
            jdbcTemplate.update("update DEF_TISKSEST set DEF_LL = ? where ID_TISKSEST = " + tisksestId, bytes);
        }
    }

    /**
     * Returns its argument unchanged.
     */
    private static String keepSource(String source) {
        return source;
    }

    /**
     * Splits source with the default StringToStringListConverter, skipping blank items, renames
     * the item REZS_BUDOVA and joins the items with commas. The items A and REZS_BUDOVA come out
     * as 'A,REZS_PUJC'.
     */
    private static String convertFacetNames(String source) {
        return new StringToStringListConverter()
                .skipBlankItems()
                .convert(source)
                .stream()
                .map(facetName -> {
                    if (facetName.equals("REZS_BUDOVA")) { // old facet key, now it is REZS_PUJC
                        return "REZS_PUJC";
                    } else {
                        return facetName;
                    }
                })
                .collect(Collectors.joining(","));
    }

    /**
     * Turns a location code into its DEF_LOKACE id, comparing both sides in upper case, so 'abc'
     * matches KOD_LOKACE 'ABC'. source must not be null. When no row matches, an error is logged
     * and the code comes back unchanged. More than one match throws Spring's
     * IncorrectResultSizeDataAccessException, which is not caught here.
     */
    private String lookupLocationIdFirst(String source) {
        try {
            Integer newLocationId = jdbcTemplate.queryForObject("SELECT ID_LOKACE FROM DEF_LOKACE WHERE upper(KOD_LOKACE) = ?", Integer.class, source.toUpperCase());
            return String.valueOf(newLocationId);
        } catch (EmptyResultDataAccessException e) {
            // EmptyResultDataAccessException is what Spring's queryForObject throws for zero rows.
            logger.error("Wrong value in DEFAULTLOKACE: '" + source + "' - such location not found in DEF_LOKACE.KOD_LOKACE, returning old");
            return source;
        }
    }

    /**
     * Same query, fallback and logging as lookupLocationIdFirst.
     */
    private String lookupLocationIdSecond(String source) {
        try {
            Integer newLocationId = jdbcTemplate.queryForObject("SELECT ID_LOKACE FROM DEF_LOKACE WHERE upper(KOD_LOKACE) = ?", Integer.class, source.toUpperCase());
            return String.valueOf(newLocationId);
        } catch (EmptyResultDataAccessException e) {
            logger.error("Wrong value in DEFAULTLOKACE: '" + source + "' - such location not found in DEF_LOKACE.KOD_LOKACE, returning old");
            return source;
        }
    }
}
