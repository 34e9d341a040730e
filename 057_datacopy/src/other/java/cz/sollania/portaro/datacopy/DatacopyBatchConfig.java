/*
 * Builds the Spring beans behind one copy job: an API controller, the job it is given, a
 * start-request defaulter and the two table lists the job is built from. The job bean is a
 * JobPrecreatingJob around a DatacopyJobFactory. That factory receives the injected QueryFactory,
 * the table names from checkEmptyTables and the ordered TableCopySetting list from allTables. The
 * second injected dependency, the DatabaseProperties, reaches only the
 * DatacopyStartRequestDefaulter. Because the class is a Spring @Configuration, calls between its
 * bean methods return the container's single instances, so the controller holds the same job the
 * context exposes, and the factory holds the same list objects.
 */
package cz.sollania.portaro.datacopy;

import cz.sollania.portaro.auth.context.TypedAuthenticatedContextualObjectModifier;
import cz.sollania.portaro.batch.Job;
import cz.sollania.portaro.batch.JobPrecreatingJob;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Configuration
@AllArgsConstructor
public class DatacopyBatchConfig {

    /**
     * Passed unchanged to the DatacopyJobFactory constructor in datacopyJob. No other bean method
     * here reads it, so replacing the query factory affects only how the job factory is built.
     */
    @NonNull
    private final QueryFactory queryFactory;

    /**
     * Read only when the start-request defaulter is constructed. This class does not hand these
     * properties to the job or its factory, so anything they carry reaches the copy only through
     * whatever the defaulter does with a DatacopyStartRequest.
     */
    @NonNull
    private final DatabaseProperties dbUpdateDatabaseProperties;

    /**
     * Exposes the controller as a bean. Its only constructor argument is the copy job, obtained by
     * calling the job bean method directly rather than by method-parameter injection; the proxy
     * makes the two forms yield the same object.
     */
    @Bean
    public DatacopyApiController datacopyApiController() {

        // Through the @Configuration proxy, this call returns the registered datacopyJob singleton
        // instead of a new JobPrecreatingJob. The controller and any other bean injected with
        // Job<DatacopyStartRequest> therefore share one job object, and with it one
        // DatacopyJobFactory and one pair of table lists.
        return new DatacopyApiController(datacopyJob());
    }

    /**
     * Declared with the generic type Job<DatacopyStartRequest>, which Spring takes into account
     * when it matches injection points. A consumer that asks for a Job parameterized with another
     * request type will not be given this bean.
     */
    @Bean
    public Job<DatacopyStartRequest> datacopyJob() {
        // The factory is created once, when the job bean is first created, from three inputs: the
        // injected QueryFactory, the empty-check name list and the per-table setting list. Both
        // lists come from their own bean methods, so the proxy hands the factory the very list
        // instances registered in the context. Editing allTables or checkEmptyTables changes what
        // the factory receives without touching this line.
        return new JobPrecreatingJob<>(new DatacopyJobFactory(queryFactory, checkEmptyTables(), allTables()));
    }

    /**
     * Registered under the interface type TypedAuthenticatedContextualObjectModifier parameterized
     * with DatacopyStartRequest, not under its concrete class. Code that looks up modifiers for
     * that request type by generic type can therefore find it. The concrete class is nested inside
     * DatacopyStartRequest.
     */
    @Bean
    public TypedAuthenticatedContextualObjectModifier<DatacopyStartRequest> datacopyStartRequestDefaulter() {
        // The only use of dbUpdateDatabaseProperties in this class. Under the default singleton
        // scope the defaulter is built once per application context, so the properties object it
        // holds is the one injected into this configuration at startup.
        return new DatacopyStartRequest.DatacopyStartRequestDefaulter(dbUpdateDatabaseProperties);
    }

    /**
     * A separate bean from allTables. It carries bare table names instead of TableCopySetting
     * entries, and it reaches the factory as its own constructor argument, so a table can be
     * listed here regardless of whether or how it is configured in allTables.
     */
    @Bean
    public List<String> checkEmptyTables() {
        // List.of yields an unmodifiable list, so the set of names changes only by editing this
        // line, and a null element would throw NullPointerException at construction. The single
        // name, task_queue, also has a full entry in allTables whose chain ends with skip after
        // its sorting key, UUID, boolean and sequence options, so that table reaches the factory
        // through both inputs.
        return List.of("task_queue");
    }

    /**
     * Assembles every per-table setting handed to the job factory. Each entry starts from
     * TableCopySetting.of with a table name and chains options such as these: sorting key columns,
     * UUID and boolean columns, sequences, skipped columns, null and string replacements, trimming
     * and character cleanup, an integer converter, read and write sizes, a dependency, pre-copy
     * scripts, a warning text or a skip reason. Entries sit in three local lists that are joined
     * in a fixed order, and declaration order inside each list is kept. An entry with no chained
     * call, such as def_typdph, carries only its name.
     */
    @Bean
    public List<TableCopySetting> allTables() {

        // The first group. Sorting keys here are mostly single columns; ini_valhod is the
        // two-column case, with id_valhod then poradi. def_kody007 and def_kody008 carry identical
        // option chains. def_typdok007 sorts on kod while its UUID column is id, so a sorting key
        // and a UUID column need not be the same column. def_akce is declared here, ahead of the
        // user group where def_hotkey_map names it through withDependingOn. List.of makes the
        // group unmodifiable and rejects null entries when it is built.
        List<TableCopySetting> fixedCodebooks = List.of(

                TableCopySetting.of("ini_sekce").withSortingKeyOn("id_sekce"),
                TableCopySetting.of("ini_valhod").withSortingKeyOn("id_valhod", "poradi"),
                TableCopySetting.of("ini_keys").withSortingKeyOn("id_klic"),
                TableCopySetting.of("def_akce").withSortingKeyOn("id_akce").withBool("def_povol"),
                TableCopySetting.of("def_vypakce").withSortingKeyOn("id_vypakce"),
                TableCopySetting.of("def_el_sluzby").withSortingKeyOn("id_typ_el_sluzby"),
                TableCopySetting.of("def_vyd_sluzby").withSortingKeyOn("id_typ_vyd_sluzby"),
                TableCopySetting.of("def_metodika").withSortingKeyOn("id_typ_metodika"),
                TableCopySetting.of("def_kultvzdel").withSortingKeyOn("id_typ_kultvzdel"),
                TableCopySetting.of("def_kody007").withSortingKeyOn("id").withUuid("id").withBool("je_default"),
                TableCopySetting.of("def_kody008").withSortingKeyOn("id").withUuid("id").withBool("je_default"),
                TableCopySetting.of("def_popis007").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("def_typdok007").withSortingKeyOn("kod").withUuid("id"),
                TableCopySetting.of("def_label").withSortingKeyOn("id_label"),
                TableCopySetting.of("def_perioda").withSortingKeyOn("id_perioda"),
                TableCopySetting.of("def_pol_typfak").withSortingKeyOn("id_typfak").withBool("je_oprav_pol"),
                TableCopySetting.of("def_rfid_typdok").withSortingKeyOn("id_rfid_typdok"),
                TableCopySetting.of("def_sigla").withSortingKeyOn("id_sigla"),
                TableCopySetting.of("def_stavmvs").withSortingKeyOn("id_stavmvs"),
                TableCopySetting.of("def_typdph")
                );


        // The second group. withSequence takes either a sequence name alone or a sequence name
        // plus a column; in this group the two-argument form appears exactly where that column
        // differs from the sorting key, for example def_pujc sorts on id_pujc but pairs its
        // sequence with pk_pujcovna. fdef and fdefaut share one option chain, passing an empty
        // string as the null replacement for both interpunkce columns. def_gridedit_grid registers
        // six literal replacement pairs on val_podminka; for example, JE_POVOL = 1 and JE_POVOL >
        // 0 both map to JE_POVOL = true. def_fond is the only entry here with skipColumns.
        List<TableCopySetting> userCodebooks = List.of(
                TableCopySetting.of("def_pujc").withSortingKeyOn("id_pujc").withUuid("creation_event_id", "activation_event_id", "deletion_event_id", "id").withBool("je_uk", "je_online", "je_exemp").withSequence("def_pujc_pk_pujcovna_seq", "pk_pujcovna"),
                TableCopySetting.of("def_ctenkat").withSortingKeyOn("id_ctenkat").withBool("je_pujc", "je_upom", "je_skupina").withSequence("def_ctenkat_pk_ctenkat_seq", "pk_ctenkat"),
                TableCopySetting.of("def_cten_cisleg").withSortingKeyOn("id_cisleg").withSequence("def_cten_cisleg_id_cisleg_seq"),
                TableCopySetting.of("def_ctenkat_bud").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("def_pujc_cisleg"),
                TableCopySetting.of("def_uziv_defs").withSortingKeyOn("sekce", "klic"),
                TableCopySetting.of("def_typ_fulltext").withSortingKeyOn("id_typ_fulltext").withBool("je_povol"),
                TableCopySetting.of("def_fulltext_pristup").withSortingKeyOn("id_fulltext_pristup"),
                TableCopySetting.of("matcher_type").withSortingKeyOn("id_matcher_type"),
                TableCopySetting.of("def_typpopl").withSortingKeyOn("id_typpopl"),
                TableCopySetting.of("def_popl").withSortingKeyOn("id_popl").withBool("je_kreditni", "je_povol").withSequence("def_popl_pk_popl_seq", "pk_popl"),

                TableCopySetting.of("def_fond").withSortingKeyOn("id_fond").withBool("je_povol", "je_newedit", "je_exemp", "je_autoritni", "je_perio", "je_zdroj", "recordable", "adopting_linked", "adopting_edited").skipColumns("fk_styl", "fk_styl_www"),
                TableCopySetting.of("def_dokindik").withSortingKeyOn("cis_pol", "i1", "i2").withBool("je_default"),
                TableCopySetting.of("def_autindik").withSortingKeyOn("cis_pol", "i1", "i2").withBool("je_default"),
                TableCopySetting.of("def_fraze").withSortingKeyOn("id_fraze").withSequence("def_fraze_id_fraze_seq"),
                TableCopySetting.of("def_val").withSortingKeyOn("kod_val", "obsah"),
                TableCopySetting.of("fdef").withSortingKeyOn("id_fdef").withBool("duplicita", "neniopak").withRtrimOn("podpole", "pod_tag").withNullReplacement("interpunkce_pred", "").withNullReplacement("interpunkce_za", "").withSequence("fdef_id_fdef_seq"),
                TableCopySetting.of("fdefaut").withSortingKeyOn("id_fdefaut").withBool("duplicita", "neniopak").withRtrimOn("podpole", "pod_tag").withNullReplacement("interpunkce_pred", "").withNullReplacement("interpunkce_za", "").withSequence("fdefaut_id_fdefaut_seq"),

                TableCopySetting.of("styly").withSortingKeyOn("id_styl", "cis_pol", "podpole").withRtrimOn("podpole"),

                TableCopySetting.of("def_klislov").withSortingKeyOn("slovo"),
                TableCopySetting.of("def_vylslov").withSortingKeyOn("slovo"),

                TableCopySetting.of("def_konverze").withSortingKeyOn("id_konverze"),
                TableCopySetting.of("def_vykony").withSortingKeyOn("id_vykon"),
                TableCopySetting.of("def_zaut_typy").withSortingKeyOn("id_zaut_typ"),
                TableCopySetting.of("def_zdok_typy").withSortingKeyOn("id_zdok_typ"),
                TableCopySetting.of("def_zserver").withSortingKeyOn("id_zserver").withBool("je_autoritni"),

                TableCopySetting.of("def_status").withSortingKeyOn("id_status").withBool("je_vypuc", "je_reze").withSequence("def_status_pk_status_seq", "pk_status"),
                TableCopySetting.of("def_temskup").withSortingKeyOn("id_temskup").withSequence("def_temskup_pk_temskup_seq", "pk_temskup"),
                TableCopySetting.of("def_lokace").withSortingKeyOn("id_lokace").withSequence("def_lokace_id_lokace_seq"),
                TableCopySetting.of("def_pujc_lok"),
                TableCopySetting.of("def_lok_tema").withSortingKeyOn("fk_temskup"),
                TableCopySetting.of("def_ubyt_rady").withSortingKeyOn("id_ubyt_rady").withSequence("def_ubyt_rady_id_ubyt_rady_seq"),
                TableCopySetting.of("def_duvubyt").withSortingKeyOn("pk_duvubyt"),
                TableCopySetting.of("def_prircis_rady").withSortingKeyOn("id_prircis").withSequence("def_prircis_rady_id_prircis_seq"),
                TableCopySetting.of("def_sign_rady").withSortingKeyOn("id_sign").withBool("je_prv_suf").withSequence("def_sign_rady_id_sign_seq"),
                TableCopySetting.of("def_stavz").withSortingKeyOn("id_stavz"),
                TableCopySetting.of("def_zpnab").withSortingKeyOn("id_zpnab").withSequence("def_zpnab_pk_zpnab_seq", "pk_zpnab"),
                TableCopySetting.of("def_zpnahr").withSortingKeyOn("kod"),
                TableCopySetting.of("def_meny").withSortingKeyOn("id_meny"),
                TableCopySetting.of("def_ucty").withSortingKeyOn("id_uctu").withBool("je_default").withSequence("def_ucty_pk_uctu_seq", "pk_uctu"),
                TableCopySetting.of("def_vypkat").withSortingKeyOn("id_vypkat").withBool("je_pujc", "je_prez", "je_prol", "je_cirk", "je_upom", "je_reze", "je_disl", "je_tit", "je_vrac", "zobr_neprih", "je_interval").withSequence("def_vypkat_pk_vypkat_seq", "pk_vypkat"),

                TableCopySetting.of("def_typpujc").withSortingKeyOn("id_typpujc"),
                TableCopySetting.of("def_ctenvyp").withSortingKeyOn("pk_ctenvyp").withBool("je_reze", "je_pujc_selfcheck", "tisk_u1", "tisk_u2", "tisk_u3", "tisk_u4", "tisk_u5", "je_prol_od_kon_vyp", "je_pujc", "pond", "uter", "stre", "ctvr", "pate", "sobo", "nede", "kalendar").withSequence("def_ctenvyp_pk_ctenvyp_seq"),

                TableCopySetting.of("record_collection_category").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("def_gridedit_form").withSortingKeyOn("id_gridedit_form", "jazyk"),
                TableCopySetting.of("def_gridedit_grid").withSortingKeyOn("fk_gridedit_form", "fk_jazyk", "poradi").withStringValueReplacer("val_podminka", "JE_EXEMP = 1", "JE_EXEMP = true").withStringValueReplacer("val_podminka", "JE_POVOL = 1", "JE_POVOL = true").withStringValueReplacer("val_podminka", "JE_POVOL > 0", "JE_POVOL = true").withStringValueReplacer("val_podminka", "JE_AUTORITNI = 0", "JE_AUTORITNI = false").withStringValueReplacer("val_podminka", "JE_OPRAV_POL = 1", "JE_OPRAV_POL = true").withStringValueReplacer("val_podminka", "JE_AUTORITNI = 1", "JE_AUTORITNI = true"),
                TableCopySetting.of("def_gridedit_val").withSortingKeyOn("id_gridedit_val", "poradi"),

                TableCopySetting.of("def_gridedit_grid_local"),
                TableCopySetting.of("def_gridedit_zaloha"),
                TableCopySetting.of("def_tabprops").withSortingKeyOn("tabulka").withBool("lze_dohledavat"),
                TableCopySetting.of("def_tabcols").withSortingKeyOn("tabulka", "nazev", "poradi", "cis_fond").withBool("je_vychozi"),
                TableCopySetting.of("def_tabsort").withBool("vzestupne"),
                TableCopySetting.of("def_hled").withSortingKeyOn("id_hled"),
                TableCopySetting.of("def_hledradek").withSortingKeyOn("id_hledradek").withSequence("def_hledradek_id_hledradek_seq"),
                TableCopySetting.of("def_hotkey_map").withSortingKeyOn("fk_akce").withDependingOn("def_akce"),
                TableCopySetting.of("def_int_pc").withSortingKeyOn("id_int_pc").withSequence("def_int_pc_id_int_pc_seq"),
                TableCopySetting.of("def_trideni").withSortingKeyOn("id_trideni").withSequence("def_trideni_id_trideni_seq"),
                TableCopySetting.of("email_sablona").withSortingKeyOn("id_email_sablona").withSequence("email_sablona_id_email_sablona_seq"),
                TableCopySetting.of("lokalizace").withSortingKeyOn("id_lokalizace", "fk_pujc").withBool("je_zmena"),
                TableCopySetting.of("def_rez").withSortingKeyOn("id_rez").withBool("indexovat", "exemp"),
                TableCopySetting.of("def_typulohy").withSortingKeyOn("id_typulohy"),
                TableCopySetting.of("def_automat").withSortingKeyOn("id_automat").withBool("je_aktivni").withSequence("def_automat_id_automat_seq"),
                TableCopySetting.of("def_skript_trida").withSortingKeyOn("id_skript_trida"),
                TableCopySetting.of("def_lic_db").withSortingKeyOn("id_lic_db"),
                TableCopySetting.of("def_typtisksest").withSortingKeyOn("id_typtisksest"),
                TableCopySetting.of("def_tisksest").withSortingKeyOn("id_tisksest").withBool("je_soukroma").withSequence("def_tisksest_id_tisksest_seq")
        );

        // The third and largest group. Many entries end in skip with a reason text yet keep their
        // other options, and several entries without a sorting key carry a warning text or skip
        // instead. Read and write sizes are set on a few bulky tables only: fulltext_soubory reads
        // pages of 2000, fetches 1000 rows and writes chunks of 100. kat1_5 replaces a null
        // pocet_ks with 1 and passes values through origValue < 1 ? 1 : origValue, so 0 becomes 1,
        // -3 becomes 1 and 5 stays 5. kat1_1 and kataut_1 name the same sequence.
        List<TableCopySetting> notCodebooks = List.of(
                TableCopySetting.of("db_struct").skip("DB struct nechavame puvodni"),

                TableCopySetting.of("ini_file").withSortingKeyOn("fk_sekce", "fk_pujc", "fk_klic", "cis_fond").withUuid("id"),

                TableCopySetting.of("event").withSortingKeyOn("id").withUuid("id", "session_id", "subject_id"),

                TableCopySetting.of("uziv_prefs_keys").withSortingKeyOn("id_key").withBool("auto_generated", "je_system"),
                TableCopySetting.of("uzivatele").withSortingKeyOn("id_uziv").withUuid("record_id", "creation_event_id", "activation_event_id", "deletion_event_id", "anonymization_event_id").withSequence("uzivatele_id_uziv_seq"),
                TableCopySetting.of("osoby").withSortingKeyOn("fk_uziv").withBool("blokovan_internet", "mojeid_je_valid"),
                TableCopySetting.of("software").withSortingKeyOn("fk_uziv").withBool("web_crawler"),
                TableCopySetting.of("instituce").withSortingKeyOn("fk_uziv"),
                TableCopySetting.of("knihovny").withSortingKeyOn("fk_uziv"),

                TableCopySetting.of("def_group").withSortingKeyOn("id_group").withBool("def_servis"),
                TableCopySetting.of("def_uziv").withSortingKeyOn("fk_uziv").withBool("je_povol", "je_servis_www"),
                TableCopySetting.of("akce_prava").withSortingKeyOn("cis_uzivgroup", "fk_akce").withBool("je_povol"),
                TableCopySetting.of("uziv_defs").withSortingKeyOn("fk_uziv", "sekce", "klic"),
                TableCopySetting.of("uziv_kontakty").withSortingKeyOn("id_uziv_kontakty").withSequence("uziv_kontakty_id_uziv_kontakty_seq"),
                TableCopySetting.of("uziv_prefs").withSortingKeyOn("fk_uziv", "fk_key"),
                TableCopySetting.of("adresy").withSortingKeyOn("id_adresy").withSequence("adresy_id_adresy_seq"),
                TableCopySetting.of("uziv_adresy").withSortingKeyOn("id_uziv_adresy").withBool("je_trv", "je_kor").withSequence("uziv_adresy_id_uziv_adresy_seq"),
                TableCopySetting.of("uziv_service_prop").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("uziv_vazby").withSortingKeyOn("fk_uziv", "fk_uziv_cil", "uziv_role"),
                TableCopySetting.of("uziv_tabcols").withSortingKeyOn("fk_uziv", "tabulka", "nazev", "cis_fond").withBool("je_vychozi"),
                TableCopySetting.of("vaz_uziv_pujc").withSortingKeyOn("fk_uziv", "fk_pujc"),

                TableCopySetting.of("ctenari").withSortingKeyOn("fk_uziv").withBool("je_povol", "je_blokovan", "neposilat_predupom", "nepovolit_selfcheck").withBlankStringToNull("poznamka", "vzkaz"),
                TableCopySetting.of("dodavatele").withSortingKeyOn("fk_uziv"),
                TableCopySetting.of("vaz_cten_pujc").withSortingKeyOn("fk_uziv_cten", "fk_pujc"),

                TableCopySetting.of("fulltext_skupiny").withSortingKeyOn("id_fulltext_skupiny").withNullCharRemoverOn("nazev").withSequence("fulltext_skupiny_id_fulltext_skupiny_seq"),
                TableCopySetting.of("fulltext_soubory").withSortingKeyOn("id_fulltext").withReadPageSize(2000).withReadFetchSize(1000).withWriteChunkSize(100).withNullCharRemoverOn("text").withSequence("fulltext_soubory_id_fulltext_seq").withBool("text_is_custom", "file_is_custom"),

                TableCopySetting.of("matcher").withSortingKeyOn("id_matcher").withBool("negated").withSequence("matcher_id_matcher_seq"),
                TableCopySetting.of("filter_matcher").withSortingKeyOn("id_filter_matcher").withSequence("filter_matcher_id_filter_matcher_seq"),
                TableCopySetting.of("filter_row").withSortingKeyOn("id_filter_row"),

                TableCopySetting.of("fond_inclusion").withSortingKeyOn("id").withUuid("id"),

                TableCopySetting.of("message").withSortingKeyOn("id").withUuid("id", "creation_event_id", "parent_message_id").withBool("confirmation_necessary"),
                TableCopySetting.of("thread_participant").withSortingKeyOn("id").withUuid("id", "thread_id", "participant_id", "first_unread_message_id").withBool("administrator"),

                TableCopySetting.of("message_medium").withSortingKeyOn("id"),
                TableCopySetting.of("message_sending").withUuid("id", "message_id", "sending_event_id", "receiption_event_id", "confirmation_event_id", "sending_error_event_id").withSortingKeyOn("id"),
                TableCopySetting.of("message_sending_email").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
                TableCopySetting.of("message_sending_email_address").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
                TableCopySetting.of("message_sending_internal").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
                TableCopySetting.of("message_sending_post").withUuid("id", "printing_event_id", "message_sending_id").withSortingKeyOn("id"),
                TableCopySetting.of("message_sending_sms").withUuid("id", "message_sending_id").withSortingKeyOn("id"),

                TableCopySetting.of("message_mention").withUuid("id", "record_id", "message_id").withSortingKeyOn("id"),
                TableCopySetting.of("message_emoji_reaction").withUuid("id", "message_id", "user_id").withSortingKeyOn("id"),

                TableCopySetting.of("platby").withSortingKeyOn("id_platby").withSequence("platby_id_platby_seq"),
                TableCopySetting.of("platby_placeni").withSortingKeyOn("id_platby_placeni").withSequence("platby_placeni_id_platby_placeni_seq"),
                TableCopySetting.of("platby_placeni_csob").withSortingKeyOn("fk_platby_placeni").withBool("jeuzavreno").withWarnMessage("fk_platby_placeni neni PK ani unique. Je unikatni? - melo by byt, jinak by byla chyba v programu"),
                TableCopySetting.of("platby_placeni_gopay").withSortingKeyOn("fk_platby_placeni"),
                TableCopySetting.of("platby_placeni_gpe").withSortingKeyOn("fk_platby_placeni").withBool("jeuzavreno").withWarnMessage("fk_platby_placeni neni PK ani unique. Je unikatni? - melo by byt, jinak by byla chyba v programu"),
                TableCopySetting.of("platby_placeni_gpwebpay").withSortingKeyOn("fk_platby_placeni"),
                TableCopySetting.of("platby_placeni_csobgw").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("platby_placeni_polozky").withWarnMessage("Chybi PK/UNQ - opravdu neni - muze nastat i duplicita pres vsechna 4 pole - ale je to dost nepravdepodobne"),


                TableCopySetting.of("externi_zdroje").withSortingKeyOn("id_externi_zdroje").withSequence("externi_zdroje_id_externi_zdroje_seq"),



                TableCopySetting.of("record_status").withSortingKeyOn("id").withBool("for_document", "for_authority"),
                TableCopySetting.of("record").withSortingKeyOn("id").withUuid("id", "master_record_id", "creation_event_id", "activation_event_id", "deletion_event_id").withBool("fields_fully_cached"),
                TableCopySetting.of("record_holding").withSortingKeyOn("id").withUuid("id", "record_id", "creation_event_id", "discardion_event_id", "deletion_event_id"),
                TableCopySetting.of("record_holding_source").withSortingKeyOn("id").withUuid("id", "record_holding_id", "creation_event_id"),
                TableCopySetting.of("record_field").withSortingKeyOn("id").withUuid("id", "record_id", "target_record_id").withBool("cache_valid", "boolean_value"),
                TableCopySetting.of("record_key").withSortingKeyOn("id").withUuid("id", "record_id"),
                TableCopySetting.of("record_keyword").withSortingKeyOn("id").withUuid("id").skip("neni ve firebirdu - naplni se reulozenim"),
                TableCopySetting.of("record_keyword_relation").withSortingKeyOn("record_id", "record_keyword_id").withUuid("record_id", "record_keyword_id").skip("neni ve firebirdu - naplni se reulozenim"),
                TableCopySetting.of("record_link").withSortingKeyOn("id").withUuid("id", "record_id"),


                TableCopySetting.of("kat1_4").withSortingKeyOn("record_id").withUuid("record_id").withBool("je_akvizice").withWriteChunkSize(20000).withSequence("kat1_4_id_zaz_seq", "id_zaz"),
                TableCopySetting.of("kataut_4").withSortingKeyOn("id_aut").withUuid("record_id").withWriteChunkSize(40000).withSequence("kataut_4_id_aut_seq"),
                TableCopySetting.of("kat1_1").withSortingKeyOn("id").withUuid("record_id").withNullCharRemoverOn("obsah").withSequence("kat1_1andkataut_1_id_seq"),
                TableCopySetting.of("kat1_2").withSortingKeyOn("id_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
                TableCopySetting.of("kat1_3").withSortingKeyOn("fk_zaz", "fk_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
                TableCopySetting.of("kat1_7").withSortingKeyOn("source_record_id", "target_record_id", "cis_pol", "cis_fond").withUuid("source_record_id", "target_record_id"),
                TableCopySetting.of("kataut_1").withSortingKeyOn("id").withUuid("record_id").withNullCharRemoverOn("obsah").withSequence("kat1_1andkataut_1_id_seq"),
                TableCopySetting.of("kataut_2").withSortingKeyOn("id_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
                TableCopySetting.of("kataut_3").withSortingKeyOn("fk_aut", "fk_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
                TableCopySetting.of("opac_hodnoceni").withSortingKeyOn("id_opac_hodnoceni").withUuid("record_id"),
                TableCopySetting.of("opac_komentare").withSortingKeyOn("id_opac_komentare").withUuid("record_id"),
                TableCopySetting.of("opac_rating").withSortingKeyOn("record_id").withUuid("record_id"),
                TableCopySetting.of("otevrene_zaznamy").withSortingKeyOn("record_id").withUuid("record_id"),
                TableCopySetting.of("aut_vazby").withSortingKeyOn("fk_autnad", "fk_autpod"),
                TableCopySetting.of("toc").withSortingKeyOn("id_toc").withSequence("toc_id_toc_seq"),


                TableCopySetting.of("task_queue").withSortingKeyOn("id_task").withUuid("record_id").withBool("smazano", "je_autorita", "zpracovavan").withSequence("task_queue_id_task_seq").skip("Tabulka by mela byt pred prevodem prazdna"),
                TableCopySetting.of("obalkyknih").withSortingKeyOn("record_id").withUuid("record_id").withBool("je_autorita", "zastarale").withNullCharRemoverOn("toc"),
                TableCopySetting.of("opac_nenalezene_obalky").withSortingKeyOn("record_id", "sluzba").withUuid("record_id"),
                TableCopySetting.of("record_operation").withSortingKeyOn("id").withUuid("id", "record_id", "event_id"),


                TableCopySetting.of("record_sequence").withSortingKeyOn("name"),

                TableCopySetting.of("ubytky").withSortingKeyOn("id_ubytek").withSequence("ubytky_id_ubytek_seq"),

                TableCopySetting.of("kat1_5").withSortingKeyOn("id_ex").withUuid("record_id").withReadPageSize(100000).withWriteChunkSize(20000).withNullReplacement("pocet_ks", 1).withCustomIntegerConverter("pocet_ks", origValue -> origValue < 1 ? 1 : origValue).withSequence("kat1_5_id_ex_seq"),
                TableCopySetting.of("vazba").withSortingKeyOn("fk_ex"),
                TableCopySetting.of("volume").withSortingKeyOn("id_vol").withUuid("record_id").withBool("vyrazen").withSequence("volume_id_vol_seq"),
                TableCopySetting.of("rok_vol").withSortingKeyOn("fk_vol", "rok"),
                TableCopySetting.of("issues").withSortingKeyOn("fk_ex"),

                TableCopySetting.of("hl_exped").withSortingKeyOn("id_exped").withBool("je_archiv").withSequence("hl_exped_id_exped_seq"),
                TableCopySetting.of("pol_exped").withSortingKeyOn("fk_exped", "fk_ex"),

                TableCopySetting.of("hl_cirkulace").withSortingKeyOn("id_hlcirk").withSequence("hl_cirkulace_id_hlcirk_seq"),
                TableCopySetting.of("cirkulace").withSortingKeyOn("id_cirkulace").withSequence("cirkulace_id_cirkulace_seq"),
                TableCopySetting.of("cirkulace_vazby"),

                TableCopySetting.of("pol_cirkulace").withSortingKeyOn("id_polcirk").withSequence("pol_cirkulace_id_polcirk_seq"),
                TableCopySetting.of("hl_vymsezn").withSortingKeyOn("id_vsezn").withSequence("hl_vymsezn_id_vsezn_seq"),
                TableCopySetting.of("hl_vymsoub").withSortingKeyOn("id_vsoub").withSequence("hl_vymsoub_id_vsoub_seq"),
                TableCopySetting.of("pol_vymfond").withSortingKeyOn("fk_vsoub", "fk_ex", "datum_in").withBool("aktivni"),
                TableCopySetting.of("pol_vymsezn").withSortingKeyOn("id_polvsezn").withSequence("pol_vymsezn_id_polvsezn_seq"),
                TableCopySetting.of("pol_vymsoub").withSortingKeyOn("fk_ex"),
                TableCopySetting.of("vazba_vymsoub").withBool("je_platny").withWarnMessage("Chybi PK/UNQ - bohuzel neni - obecne by melo platit FK_VSOUB,FK_PUJC,FK_UZIV pro je_platny = 1, pro je_platny = 0 je duplicita OK - bohuzel ani pro to je_platny = 1 to v realu neni"),


                TableCopySetting.of("dod_issue").withSortingKeyOn("id_dod_issue").withSequence("dod_issue_id_dod_issue_seq"),
                TableCopySetting.of("hl_fak").withSortingKeyOn("id_fak").withBool("vyrizeno").withSequence("hl_fak_id_fak_seq"),
                TableCopySetting.of("hl_objed").withSortingKeyOn("id_obj").withSequence("hl_objed_id_obj_seq"),
                TableCopySetting.of("pol_fak").withSortingKeyOn("id_polfak").withUuid("record_id").withSequence("pol_fak_id_polfak_seq").skipColumns("fk_zaz").withPreCopySourceTableScripts(List.of("update pol_fak set record_id = (select record_id from kat1_4 where id_zaz = pol_fak.fk_zaz) where record_id = '00000000-0000-0000-0000-000000000000' or record_id != (select record_id from kat1_4 where id_zaz = pol_fak.fk_zaz)")),
                TableCopySetting.of("pol_objed").withSortingKeyOn("id_polobj").withUuid("record_id").withSequence("pol_objed_id_polobj_seq"),

                TableCopySetting.of("pops_nabidky").withSortingKeyOn("id_nabidky").withSequence("pops_nabidky_id_nabidky_seq").withUuid("supplier_record_id"),
                TableCopySetting.of("pops_polozky").withSortingKeyOn("fk_rizeni", "fk_polobj"),
                TableCopySetting.of("pops_potvrzeni").withSortingKeyOn("id_potvrzeni").withUuid("supplier_record_id"),
                TableCopySetting.of("pops_rizeni").withSortingKeyOn("id_rizeni").withSequence("pops_rizeni_id_rizeni_seq"),
                TableCopySetting.of("log_pops_rizeni").withWarnMessage("Chybi PK/UNQ").skip("Dle Ondreje2 muzeme preskocit"),

                TableCopySetting.of("rozdel_fak").withWarnMessage("Chybi PK/UNQ - PK je temer komplet tabulka (jen pocet a poznamka ne)"),
                TableCopySetting.of("rozdel_obj").withWarnMessage("Chybi PK/UNQ - PK je temer komplet tabulka (jen pocet a poznamka ne)"),
                TableCopySetting.of("rozdelovnik").withWarnMessage("Chybi PK/UNQ - PK je temer komplet tabulka (jen pocet a poznamka ne)").withBool("je_oprava"),

                TableCopySetting.of("rozpocty").withSortingKeyOn("rok"),
                TableCopySetting.of("rozpocty_lok").withWarnMessage("Chybi PK/UNQ - obecne je mala, ale ROK, FK_LOKACE, JE_PERIO").withBool("je_perio"),
                TableCopySetting.of("rozpocty_ucet").withWarnMessage("Chybi PK/UNQ - obecne je mala ale ROK, FK_UCTU, JE_PERIO").withBool("je_perio"),

                TableCopySetting.of("record_demand").withSortingKeyOn("id").withUuid("id", "record_id", "creation_event_id", "approvement_event_id", "deletion_event_id"),

                TableCopySetting.of("svatky").withSortingKeyOn("svatek").withSequence("svatky_id_svatky_seq", "id_svatky"),

                TableCopySetting.of("vypuc2").withSortingKeyOn("id_vypuc").withUuid("record_id", "shipment_item_id", "message_id").withBool("zpet_katal").withNullReplacement("zpet_katal", false).withSequence("vypuc2_id_vypuc_seq"),
                TableCopySetting.of("vypuc_reze_pujcovny").withSortingKeyOn("fk_vypuc", "fk_pujc"),
                TableCopySetting.of("vypuc_rule").withSortingKeyOn("id_vypuc_rule").withBool("je_zadatelny", "je_pridelitelny", "je_pripravovany", "je_mail", "je_prez", "kalendar", "pond", "uter", "stre", "ctvr", "pate", "sobo", "nede", "tisk_u1", "tisk_u2", "tisk_u3", "tisk_u4", "tisk_u5", "je_prol_od_kon_vyp", "je_pujc_selfcheck").withSequence("vypuc_rule_id_vypuc_rule_seq"),
                TableCopySetting.of("vypuc_rule_matcher").withSortingKeyOn("fk_vypuc_rule", "fk_matcher"),
                TableCopySetting.of("vypuc_timeslot").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("vypuc_titper").withWarnMessage("Chybi PK/UNQ - bohuzel neni - ani komplet vsechny sloupce"),
                TableCopySetting.of("poz_rez").withSortingKeyOn("id_pozrez").withBool("lze_prez").withSequence("poz_rez_id_pozrez_seq"),

                TableCopySetting.of("mvs").withSortingKeyOn("id_mvs").withUuid("record_id", "provision_id").withBool("je_aktiv", "lze_fotokopie", "lze_rezervace", "lze_prezencni", "lze_zahranicni").withSequence("mvs_id_mvs_seq"),
                TableCopySetting.of("ill_provision").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("karantena").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("naceste").withSortingKeyOn("id").withUuid("id"),

                TableCopySetting.of("upominky").withSortingKeyOn("fk_vypuc", "cis_upom"),
                TableCopySetting.of("upominky2").withSortingKeyOn("fk_vypuc", "cis_upom", "dat_gen").withWarnMessage("Chybi PK/UNQ - neni, ale slo by pouzit FK_VYPUC, CIS_UPOM, DAT_GEN"),

                TableCopySetting.of("record_collection").withSortingKeyOn("id").withUuid("id", "parent_id", "creation_event_id", "record_collection_category_id", "last_update_event_id"),
                TableCopySetting.of("record_collection_item").withSortingKeyOn("id").withUuid("id", "record_collection_id", "record_id").withBool("is_primary"),
                TableCopySetting.of("user_record_collection").withSortingKeyOn("id").withUuid("id", "record_collection_id"),

                TableCopySetting.of("export").withSortingKeyOn("id").withUuid("id"),
                TableCopySetting.of("transferred_batch").withSortingKeyOn("id").withUuid("id", "transfer_id"),

                TableCopySetting.of("record_export_filter").withSortingKeyOn("id").withUuid("id").withBool("with_perio", "with_nonperio", "with_nonexemplared"),


                TableCopySetting.of("oai_provider").withSortingKeyOn("id").withUuid("id", "record_id", "set_id"),
                TableCopySetting.of("log_oai_harvester").withSortingKeyOn("id_log").skip("Dle Ondreje2 muzeme preskocit").withSequence("log_oai_harvester_id_log_seq"),

                TableCopySetting.of("opac_sdi").withSortingKeyOn("id_opac_sdi").withBool("je_aktiv", "je_exist", "lze_smazat").withSequence("opac_sdi_id_opac_sdi_seq"),
                TableCopySetting.of("opac_sdi_sendings").withSortingKeyOn("id_opac_sdi_sending").withSequence("opac_sdi_sendings_id_opac_sdi_sending_seq"),

                TableCopySetting.of("caslin").withSortingKeyOn("soubor", "fk_zaz").withWriteChunkSize(20000),
                TableCopySetting.of("caslin_soubor").withSortingKeyOn("id_soubor"),


                TableCopySetting.of("central_databaze").withSortingKeyOn("id_databaze").withUuid("group_id"),
                TableCopySetting.of("central_mapa_fondu").withSortingKeyOn("id_mapa_fondu").withBool("deduplikovat"),
                TableCopySetting.of("central_server").withSortingKeyOn("id_central_server").withBool("je_povolen"),

                TableCopySetting.of("central_propoj").withSortingKeyOn("id_central_propoj").withUuid("central_record_id").withSequence("central_propoj_id_central_propoj_seq"),

                TableCopySetting.of("uziv_stats").withSortingKeyOn("id_uziv_stats").withSequence("uziv_stats_id_uziv_stats_seq"),
                TableCopySetting.of("uziv_stats_params_types").withSortingKeyOn("typ_param").withWarnMessage("Chybi PK/UNQ - je to typ_param - doporucuji - ALTER TABLE UZIV_STATS_PARAMS_TYPES ADD CONSTRAINT PK_UZIV_STATS_PARAMS_TYPES PRIMARY KEY (TYP_PARAM) - pridano"),
                TableCopySetting.of("uziv_stats_params").withSortingKeyOn("fk_uziv_stats", "poradi"),

                TableCopySetting.of("hl_revi").withSortingKeyOn("id_revi").withBool("vcetne_issue", "vcetne_vf").withSequence("hl_revi_id_revi_seq"),
                TableCopySetting.of("pol_revi").withSortingKeyOn("id").withUuid("id", "record_id").skipColumns("cis_zaz"),
                TableCopySetting.of("revi_capture").withSortingKeyOn("id_revi_capture").withSequence("revi_capture_id_revi_capture_seq"),

                TableCopySetting.of("opac_custom_dirs").withSortingKeyOn("fk_fulltext_skupina", "fk_pujc"),
                TableCopySetting.of("opac_geocoding"),
                TableCopySetting.of("opac_hledane_vyrazy").skip("Neprevadime"),
                TableCopySetting.of("opac_mapa_regalu").withSortingKeyOn("id_opac_mapa_regalu"),
                TableCopySetting.of("opac_menu").withSortingKeyOn("id_opac_menu").withBool("login_required", "je_povol"),
                TableCopySetting.of("opac_places_history").withUuid("id", "type_record_id", "record_id").withSortingKeyOn("id"),
                TableCopySetting.of("places_history_type_record").withUuid("id", "places_id", "type_record_id").withSortingKeyOn("id"),
                TableCopySetting.of("opac_search_keys").withSortingKeyOn("nazev"),
                TableCopySetting.of("scheduled_tasks").withSortingKeyOn("task_name", "task_instance").withBool("picked"),
                TableCopySetting.of("pripominky").withSortingKeyOn("id_pripominky").withBool("zobrazeno"),

                TableCopySetting.of("session").withSortingKeyOn("id").withUuid("id").withBool("internal_access", "bot_access"),

                TableCopySetting.of("ctenari_search").withUuid("session_id").skip("Jedna se o pomocnou tabulku pro docasna data"),
                TableCopySetting.of("turniket_event").withSortingKeyOn("cas_event").withWarnMessage("Chybi PK/UNQ - asi by sla pouzit CAS_EVENT - pravdepodobnost ze presne v jeden moment projdou turniketem 2 lidi je miziva"),
                TableCopySetting.of("turniket_pruchod").withSortingKeyOn("id_turniket"),

                TableCopySetting.of("synchronization_cnb").withSortingKeyOn("id"),
                TableCopySetting.of("skript").withSortingKeyOn("id_skript").withBool("systemovy", "povolen").withSequence("skript_id_skript_seq"),
                TableCopySetting.of("box_station").withSortingKeyOn("id").withUuid("id"),

                TableCopySetting.of("log_akce_prava").skip("Dle Ondreje2 muzeme preskocit").withBool("je_povol"),
                TableCopySetting.of("log_uziv").withSortingKeyOn("id").skip("Dle Ondreje2 muzeme preskocit").withBool("connected").withSequence("log_uziv_id_seq"),
                TableCopySetting.of("log_uziv_dialogs").withSortingKeyOn("datcas", "fk_uziv"),
                TableCopySetting.of("log_uziv_akce").withSortingKeyOn("datcas").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_uziv_kpwinsql").withSortingKeyOn("id").skip("Dle Ondreje2 muzeme preskocit").withSequence("log_uziv_kpwinsql_id_seq"),
                TableCopySetting.of("log_uziv_opac").withSortingKeyOn("id").skip("Dle Ondreje2 muzeme preskocit").withSequence("log_uziv_opac_id_seq"),
                TableCopySetting.of("log_uziv_opac_edit").withSortingKeyOn("id").skip("Dle Ondreje2 muzeme preskocit").withBool("connected").withSequence("log_uziv_opac_edit_id_seq"),
                TableCopySetting.of("log_uziv_other").withSortingKeyOn("id").skip("Dle Ondreje2 muzeme preskocit").withSequence("log_uziv_other_id_seq"),
                TableCopySetting.of("log_cten").withSortingKeyOn("fk_uziv_cten", "datum"),
                TableCopySetting.of("query_log").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_katalogizace_account").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_exemp").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_debbug_vypuc").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_vyppujc_account").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_vypuc").withSortingKeyOn("fk_vypakce", "datcas"),

                TableCopySetting.of("stat_el_sluzby").withSortingKeyOn("id_el_sluzby").withSequence("stat_el_sluzby_id_el_sluzby_seq"),
                TableCopySetting.of("stat_internet").withSortingKeyOn("id_internet").withNullCharRemoverOn("prijmeni").withSequence("stat_internet_id_internet_seq"),
                TableCopySetting.of("stat_kultvzdel").withSortingKeyOn("id_kultvzdel").withBool("je_online").withSequence("stat_kultvzdel_id_kultvzdel_seq"),
                TableCopySetting.of("stat_metodika").withSortingKeyOn("id_metodika").withSequence("stat_metodika_id_metodika_seq"),
                TableCopySetting.of("stat_verdenik").withSortingKeyOn("datum", "fk_pujc", "fk_budova").withReadPageSize(40000).withReadFetchSize(10000).withWriteChunkSize(20000),
                TableCopySetting.of("stat_vyd_sluzby").withSortingKeyOn("id_vyd_sluzby").withSequence("stat_vyd_sluzby_id_vyd_sluzby_seq"),
                TableCopySetting.of("zklient_stats").withSortingKeyOn("rok", "mesic", "zdb"),

                TableCopySetting.of("log_ini_change").withSortingKeyOn("id_inichange").skip("Zatim preskakujeme").withWarnMessage("Migrovat data log_ini_change do globalniho logu zmen"),
                TableCopySetting.of("log_zklient").withSortingKeyOn("rok", "mesic", "zdb"),
                TableCopySetting.of("log_zklient_full").withWarnMessage("Chybi indexy").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_aktualizace").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_auto").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_auto_zrus_reze").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_automat").withSortingKeyOn("id_log_automat").skip("Dle Ondreje2 muzeme preskocit").withSequence("log_automat_id_log_automat_seq"),
                TableCopySetting.of("log_eet").skip("Dle Ondreje2 muzeme preskocit").withBool("opakovana", "uspech"),
                TableCopySetting.of("log_errors").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_konf_change").withSortingKeyOn("id_konfchange", "pole").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_manager").withSortingKeyOn("id_log_manager").skip("Dle Ondreje2 muzeme preskocit").withSequence("log_manager_id_log_manager_seq"),
                TableCopySetting.of("log_pom").withSortingKeyOn("id_log_pom").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_service_account").withWarnMessage("Chybi PK/UNQ").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_sql_cmd").skip("Dle Ondreje2 muzeme preskocit"),
                TableCopySetting.of("log_tisk").withSortingKeyOn("id_logtisk").withSequence("log_tisk_id_logtisk_seq"),

                TableCopySetting.of("opac_log_sessions").withSortingKeyOn("id_session").withBool("uvnitr_knihovny", "je_bot"),
                TableCopySetting.of("opac_log_akce").withNullCharRemoverOn("predmet").withWarnMessage("Chybi PK - pridat id uuid_key not null"),


                TableCopySetting.of("zaloha1_1").skip("zaloha1_1 neprevadime"),
                TableCopySetting.of("zalohaaut_1").skip("zalohaaut_1 neprevadime"),
                TableCopySetting.of("zaloha_pol_vymfond").skip("zaloha_pol_vymfond neprevadime").withBool("aktivni"),
                TableCopySetting.of("zaznam_historie").skip("Prevod neni nutny - je zde jen evidence XML pro zapis zaznamu"),
                TableCopySetting.of("otevreni_ctenari").skip("Prevod neni nutny - je zde seznam prave editovanych ctenaru - pri prevodu by mela byt prazdna")
                );

        // A mutable ArrayList rather than another List.of, so the three unmodifiable groups can be
        // joined with addAll. Its capacity grows as each group is appended, and the element
        // references are copied, not the TableCopySetting objects themselves.
        List<TableCopySetting> res = new ArrayList<>();
        // The fixed group goes first. addAll appends elements in the source list's iteration
        // order, which for a List.of list is declaration order, so the first group's order is
        // unchanged in the result.
        res.addAll(fixedCodebooks);
        // Appending the user group second keeps def_akce, declared in the fixed group, ahead of
        // def_hotkey_map, whose withDependingOn names def_akce. Swapping these two addAll calls
        // would put def_hotkey_map before its named dependency in the result.
        res.addAll(userCodebooks);
        // The third group goes last, keeping its own order: kat1_4 comes before pol_fak. pol_fak's
        // pre-copy script sets pol_fak.record_id from the kat1_4 row whose id_zaz equals
        // pol_fak.fk_zaz, for rows whose record_id differs from that value or equals the literal
        // in the script. pol_fak also names fk_zaz in skipColumns, while its script still reads
        // that column.
        res.addAll(notCodebooks);

        // Returns the ArrayList itself, not an unmodifiable view. Spring keeps this bean as a
        // singleton and datacopyJob passes the same instance to the factory, so any holder that
        // modified the list would change what every other holder sees.
        return res;
    }
}
