/*
 * Empties most dynamic library data from the database in one run: loans, reservations, readers,
 * users, records, messages, payments and logs. It keeps the users named in protectedUsernames, the
 * catalogue row with id_zaz 0, its record and the related fulltext groups. `call` first waits for
 * running executor tasks, then disables and clears appserver indexing and drops cached custom
 * settings. Inside a single adhocQueryer update it resolves the ids to keep and builds an ordered
 * list of delete and update queries. The list is chosen partly by database type, and each query is
 * run in that order. On success all caches are invalidated and indexing is switched back on; on
 * failure indexing is re-enabled and the exception is rethrown.
 */
package cz.sollania.portaro.util.database.commands;

import cz.sollania.portaro.appserver.config.AppserverConfigService;
import cz.sollania.portaro.appserver.config.AppserverCustomSettingsRefresher;
import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.concurrent.ExecutorServiceHelper;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.database.AdhocQueryer;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.record.deletion.RecordHardDeleter;
import cz.sollania.portaro.setting.RelogUserProcedureTransactionAuthenticator;
import cz.sollania.portaro.sql.generator.Query;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SqlDataClearHelper;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * <p> Clears dynamic library data (loans, users, records, messages, logs), keeping protected users, the root record and their related data </p>
 */
@Slf4j
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({
        "executorServiceHelper",
        "suUserProvider",
        "adhocQueryer",
        "dbUpdateDatabaseProperties",
        "appserverConfigService",
        "appserverCustomSettingsRefresher",
        "protectedUsernames",
        "sqlDataClearHelper",
        "cacheService"})))
public class ClearDynamicData {

    // Tables emptied in full at the very end of the run, and only when the database type is
    // "firebird"; List.of makes the list immutable.
    public static final List<String> FIREBIRD_ZAL_TABLES = List.of(
            "zal_akce", "zal_autfond", "zal_autindik", "zal_budova", "zal_cten_cisleg", "zal_ctenkat", "zal_ctenvyp",
            "zal_dokfond", "zal_dokindik", "zal_duvubyt", "zal_el_sluzby", "zal_fdef", "zal_fdefaut", "zal_fond",
            "zal_fraze", "zal_gridedit_form", "zal_gridedit_grid", "zal_gridedit_val", "zal_group", "zal_hled",
            "zal_hledradek", "zal_hotkey_map", "zal_int_pc", "zal_klislov", "zal_kody007", "zal_kody008",
            "zal_kultvzdel", "zal_lic_db", "zal_lok_tema", "zal_lokace", "zal_meny", "zal_metodika", "zal_pol_typfak",
            "zal_popl", "zal_prircis_rady", "zal_pujc", "zal_pujc_cisleg", "zal_pujc_lok", "zal_sigla", "zal_sign_rady",
            "zal_status", "zal_stavmvs", "zal_stavz", "zal_styly", "zal_temskup", "zal_tisksest", "zal_trideni",
            "zal_typpopl", "zal_typpujc", "zal_typtisksest", "zal_ucty", "zal_uziv", "zal_val", "zal_vyd_sluzby",
            "zal_vykony", "zal_vylslov", "zal_vypakce", "zal_vypkat", "zal_zaut_typy", "zal_zdok_typy", "zal_zpnab",
            "zal_zpnahr"
    );

    // Used only to wait up to 15 seconds for running tasks before any data is touched.
    @NonNull
    private final ExecutorServiceHelper executorServiceHelper;
    // Source of the id used for the Firebird relog and as the new owner written into event and
    // kataut_4; get() is called again at each use.
    @NonNull
    private final Provider<User> suUserProvider;
    @NonNull
    private final AdhocQueryer<Object> adhocQueryer;
    // Its getType() is compared with "firebird" by exact, case-sensitive equals; any other value
    // takes the non-Firebird branches.
    @NonNull
    private final DatabaseProperties dbUpdateDatabaseProperties;
    @NonNull
    private final AppserverConfigService appserverConfigService;
    // Its custom-settings cache is cleared before the deletion starts.
    @NonNull
    private final AppserverCustomSettingsRefresher appserverCustomSettingsRefresher;
    // Resolved to uzivatele ids at the start of the transaction; those ids are excluded from every
    // user-keyed delete below.
    @NonNull
    private final List<String> protectedUsernames;
    // Supplies the query factory for the current database type and builds every delete and update
    // query in the list.
    @NonNull
    private final SqlDataClearHelper sqlDataClearHelper;
    // Invalidated only after the whole query list has run without error.
    @NonNull
    private final CacheService cacheService;

    // The Lombok @NonNull on parameters throws on null before anything runs. Nothing is deleted
    // until every query has been collected. Indexing stays disabled for the whole run, and caches
    // are only invalidated when the run succeeds.
    public void call(@NonNull ClearDynamicDataParameters parameters) {

        // Gives running background tasks up to 15 seconds to finish, so they are not still working
        // on rows that are about to be removed.
        executorServiceHelper.awaitCompletion(Duration.ofSeconds(15));

        // Indexing is turned off before rows disappear; it is turned back on at the end of the
        // method or in the catch block.
        appserverConfigService.disableIndexing();
        appserverConfigService.clearIndex(); // fixme: check if really necessary

        // Drops cached custom settings, since rows such as ini_file may be deleted below.
        appserverCustomSettingsRefresher.clearCache();

        try {

            // All id lookups, the Firebird authentication and every query run through this one
            // callback, so they share the same jdbc handle.
            adhocQueryer.update(
                    void.class,
                    jdbc -> {
                        // Ids of the users to keep; every deleteTableWithExcludedIds call on a
                        // user column and the event and kataut_4 updates get this list.
                        List<Long> protectedUserIds = jdbc.queryForList(
                                "select id_uziv from uzivatele where username in (:usernames)",
                                Map.of("usernames", protectedUsernames),
                                Long.class
                        );
                        // Fulltext group ids recorded in opac_custom_dirs for the def_pujc row
                        // whose fk_nadr is null; the same text is inserted twice into the query
                        // below.
                        @SuppressWarnings("SqlSourceToSinkFlow") String subselect1 = "select fk_fulltext_skupina from opac_custom_dirs where fk_pujc = (select id_pujc from def_pujc where fk_nadr is null)";
                        // Fulltext group referenced by the kept catalogue row id_zaz 0.
                        @SuppressWarnings("SqlSourceToSinkFlow") String subselect2 = "select fk_fulltext_skupiny from kat1_4 where id_zaz = 0";
                        // Keeps three kinds of group: those whose parent fk_nadr is one of the
                        // custom-dir groups, those custom-dir groups themselves, and the group of
                        // row id_zaz 0. The list is used when deleting from fulltext_soubory and
                        // fulltext_skupiny near the end.
                        List<Long> protectedFulltextGroupIds = jdbc.queryForList(
                                "select id_fulltext_skupiny from fulltext_skupiny where fk_nadr in (%s) or id_fulltext_skupiny in (%s) or id_fulltext_skupiny in (%s)"
                                        .formatted(subselect1, subselect1, subselect2),
                                Map.of(),
                                Long.class
                        );
                        // record_id of the catalogue row id_zaz 0; that row is also kept in kat1_4
                        // below.
                        List<String> protectedRecordIds = jdbc.queryForList(
                                "select record_id from KAT1_4 where id_zaz = 0",
                                Map.of(),
                                String.class
                        );
                        // A fixed UUID is added to the kept ids, so both the reindex scheduling
                        // and the record delete near the end also skip it.
                        protectedRecordIds.add("00000000-0000-0000-0000-000000000000");
                        // The factory matches the configured database type; every query built
                        // below is made with it.
                        QueryFactory qf = sqlDataClearHelper.getQueryFactoryByDatabaseType();
                        List<Query> queries = new ArrayList<>();

                        // On Firebird the connection is authenticated as the su user before any
                        // query runs, since the queries only execute later, at the forEach near
                        // the end.
                        if (dbUpdateDatabaseProperties.getType().equals("firebird")) {
                            var relogUserProcedureTransactionAuthenticator =
                                    new RelogUserProcedureTransactionAuthenticator(jdbc.getJdbcTemplate(), () -> suUserProvider.get().getId());

                            relogUserProcedureTransactionAuthenticator.authenticate();
                        }

                        // includingIni is a nullable Boolean, so null counts as false: with null
                        // or false, log_ini_change and ini_file are left alone.
                        if (parameters.includingIni() != null && parameters.includingIni()) {
                            queries.add(sqlDataClearHelper.deleteTable(qf, "log_ini_change"));
                            queries.add(sqlDataClearHelper.deleteTable(qf, "ini_file"));
                        }

                        // From here on the list order is the execution order, so a table's rows
                        // are removed before tables added later.
                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_debbug_vypuc"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_vypuc"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "vypuc_reze_pujcovny"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "vypuc_timeslot"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "vypuc_titper"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "poz_rez"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "upominky"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "upominky2"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "vypuc"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "vypuc2"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "opac_log_akce"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "opac_rating"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "opac_hodnoceni"));

                        queries.add(sqlDataClearHelper.deleteTable(qf,"log_cten"));

                        // User addresses are removed for all but protected users before the shared
                        // adresy table is emptied.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_adresy", "fk_uziv", protectedUserIds));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "adresy"));
                        queries.add(sqlDataClearHelper.deleteTable(qf,"opac_log_sessions"));
                        queries.add(sqlDataClearHelper.deleteTable(qf,"karantena"));
                        queries.add(sqlDataClearHelper.deleteTable(qf,"record_operation"));
                        queries.add(sqlDataClearHelper.deleteTable(qf,"record_link"));

                        queries.add(sqlDataClearHelper.deleteTable(qf,"pol_exped"));
                        queries.add(sqlDataClearHelper.deleteTable(qf,"pol_fak"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "hl_fak"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "ubytky"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "kat1_5"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "kat1_7"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "synchronization_cnb"));

                        // Firebird empties kat1_3 and kat1_2, while other databases empty the
                        // keyword relation and keyword tables instead; both branches run before
                        // kat1_1.
                        if (dbUpdateDatabaseProperties.getType().equals("firebird")) {
                            queries.add(sqlDataClearHelper.deleteTable(qf,"kat1_3"));
                            queries.add(sqlDataClearHelper.deleteTable(qf,"kat1_2"));
                        } else {
                            queries.add(sqlDataClearHelper.deleteTable(qf,"record_keyword_relation"));
                            queries.add(sqlDataClearHelper.deleteTable(qf, "record_keyword"));
                        }

                        queries.add(sqlDataClearHelper.deleteTable(qf, "kat1_1"));

                        // Keeps only the catalogue row with id_zaz 0, the same row that the
                        // protected record id and fulltext lookups read.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "kat1_4", "id_zaz", List.of(0L)));

                        // Per-user data is removed for every user not in protectedUserIds; an id
                        // in that list keeps all its rows in each of these tables.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_kontakty", "fk_uziv", protectedUserIds));
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_prefs", "fk_uziv", protectedUserIds));

                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_defs", "fk_uziv", protectedUserIds));
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_vazby", "fk_uziv", protectedUserIds));
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_service_prop", "user_id", protectedUserIds));
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "vaz_cten_pujc", "fk_uziv_cten", protectedUserIds));
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "vaz_uziv_pujc", "fk_uziv", protectedUserIds));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_exemp"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "platby"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "platby_placeni_gopay"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "platby_placeni_csobgw"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "platby_placeni_gpwebpay"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "platby_placeni"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending_email"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending_email_address"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending_internal"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending_post"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending_sms"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "thread_participant"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message"));

                        // Going by its arguments, rewrites initiator_user_id to the su user's id,
                        // with protectedUserIds passed as the ids to exclude. This runs before the
                        // user rows themselves are deleted further down.
                        queries.add(sqlDataClearHelper.updateTable(qf, "event", "initiator_user_id", suUserProvider.get().getId().toString(), "initiator_user_id", protectedUserIds));

                        // The same reassignment is applied to both user columns of kataut_4,
                        // before ctenari, def_uziv, osoby and uzivatele lose their rows.
                        queries.add(sqlDataClearHelper.updateTable(qf, "kataut_4", "fk_uziv", suUserProvider.get().getId().toString(), "fk_uziv", protectedUserIds));
                        queries.add(sqlDataClearHelper.updateTable(qf, "kataut_4", "fk_uziv_korp", suUserProvider.get().getId().toString(), "fk_uziv_korp", protectedUserIds));

                        // Reader rows go before def_uziv, osoby and finally uzivatele, each time
                        // keeping the protected ids.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "ctenari", "fk_uziv", protectedUserIds));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_vypuc"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "dodavatele"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "box_station"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "knihovny"));

                        queries.add(sqlDataClearHelper.deleteTable(qf,"instituce"));

                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "def_uziv", "fk_uziv", protectedUserIds));

                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "osoby", "fk_uziv", protectedUserIds));

                        // Collection links and items are emptied before the collections
                        // themselves.
                        queries.add(sqlDataClearHelper.deleteTable(qf, "user_record_collection"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "record_collection_item"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "record_collection"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "record_holding_source"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "record_holding"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "aut_vazby"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "kataut_1"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "kataut_3"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "kataut_2"));
                        // fk_aut is cleared before kataut_4 is emptied in the next step.
                        queries.add(sqlDataClearHelper.updateTableSetNullWhereNotNull(qf, "kataut_4", "fk_aut", "fk_aut"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "kataut_4"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "record_key"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "record_field"));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "obalkyknih"));

                        // The user table itself is emptied late, after every table above that is
                        // keyed by fk_uziv has been handled.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uzivatele", "id_uziv", protectedUserIds));
                        queries.add(sqlDataClearHelper.updateTableSetNullWhereNotNull(qf, "def_pujc", "id", "id"));

                        // Reindexing is scheduled for all records except the kept ids. It must
                        // come before the record delete on the next line, while those records
                        // still exist.
                        queries.add(RecordHardDeleter.scheduleReindexAllRecordsQueryExcept(qf, protectedRecordIds));
                        // Deletes every record whose id is not in protectedRecordIds, including
                        // the fixed UUID added earlier.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "record", "id", protectedRecordIds));

                        // Files are removed before their groups, and both keep the protected
                        // fulltext group ids.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "fulltext_soubory", "fk_fulltext_skupiny", protectedFulltextGroupIds));

                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "fulltext_skupiny", "id_fulltext_skupiny", protectedFulltextGroupIds));

                        // Stored table-column settings are kept only for protected users.
                        queries.add(sqlDataClearHelper.deleteTableWithExcludedIds(qf, "uziv_tabcols", "fk_uziv", protectedUserIds));

                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending_email_address"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message_sending"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "message"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "thread_participant"));

                        queries.add(sqlDataClearHelper.deleteTable(qf,"def_tabsort"));

                        queries.add(sqlDataClearHelper.deleteTable(qf,"log_automat"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_akce_prava"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_aktualizace"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_errors"));
                        queries.add(sqlDataClearHelper.deleteTable(qf, "log_tisk"));

                        if (dbUpdateDatabaseProperties.getType().equals("firebird")) {
                            // Runs only on Firebird; each table in FIREBIRD_ZAL_TABLES is emptied
                            // in list order after everything else.
                            FIREBIRD_ZAL_TABLES.forEach((name) -> {
                                queries.add(sqlDataClearHelper.deleteTable(qf, name));
                            });
                        }

                        // Runs each collected query with its own parameters, in the order it was
                        // added; an exception stops the rest and reaches the catch below.
                        queries.forEach((query) -> jdbc.update(query.getSql(), query.getParamMap()));

                    }
            );
        } catch (Exception e) {
            // indexing must be enabled again even when the clearing fails
            try {
                appserverConfigService.enableIndexing();
            } catch (Exception ex) {
                // A failure while re-enabling is only logged, so the exception rethrown to the
                // caller is still the one from the clearing.
                log.error("Exception while enabling indexing in appserver", ex);
            }
            throw e;
        }


        // Caches are invalidated before indexing is switched back on; this point is reached only
        // when every query succeeded.
        cacheService.invalidateAllCaches();
        appserverConfigService.enableIndexing();
    }
}
