/*
 * Configures the Spring beans that run a table-by-table data copy between a source and a target
 * database. datacopyJob() wraps a DatacopyJobFactory in a JobPrecreatingJob, and
 * datacopyApiController() hands that same job to the API controller. The factory receives the
 * QueryFactory and two list beans: checkEmptyTables(), which lists table names, and allTables(),
 * which holds the ordered per-table copy settings. A separate defaulter bean fills in any null
 * connection fields of a DatacopyStartCommand. Its source values come from the injected db-update
 * DatabaseProperties, and its target values are fixed literals. Spring builds the beans once and
 * wires them together, so the controller, the job and the settings lists each exist as one shared
 * instance.
 */
package cz.sollania.portaro.datacopy;

import cz.sollania.portaro.batch.Job;
import cz.sollania.portaro.batch.JobPrecreatingJob;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.sql.generator.QueryFactory;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
@RequiredArgsConstructor
public class DatacopyBatchConfig {

	@NonNull private final QueryFactory queryFactory;

	/**
	 * Only the defaulter lambda reads this field, and it reads the getters each time a command is
	 * defaulted. The source URL, username and password it supplies are therefore whatever these
	 * properties return at that moment, not values captured when the bean was built.
	 */
	@NonNull private final DatabaseProperties dbUpdateDatabaseProperties;

	/**
	 * Creates the API controller bean, which takes the copy job as its only constructor argument.
	 */
	@Bean	
	public DatacopyApiController datacopyApiController() {
		// Because the class is a @Configuration, this call resolves to the Job bean Spring already
		// registered from datacopyJob(). The controller therefore shares that one job with every
		// other bean that injects it, instead of building a second JobPrecreatingJob with its own
		// factory.
		return new DatacopyApiController(datacopyJob());
	}

	/**
	 * Registers the copy job typed to DatacopyStartCommand, so the commands it is started with are
	 * the ones the defaulter below fills in.
	 */
	@Bean
	public Job<DatacopyStartCommand> datacopyJob() {
		// The factory is built from the injected QueryFactory and the two list beans, and the
		// inner calls again return the registered singletons. Editing either list method therefore
		// changes what this job gets, and nothing else has to change.
		return new JobPrecreatingJob<>(new DatacopyJobFactory(queryFactory, checkEmptyTables(), allTables()));
	}

	/**
	 * Fills missing connection settings: source from the db-update properties, target with defaults.
	 */
	@Bean
	public TypedDepartmentedObjectModifier<DatacopyStartCommand> datacopyStartRequestDefaulter() {
		// The lambda takes the submitted command and a department and returns a command. Each
		// with... call's result is assigned back to formObject, so every later check sees the
		// fields already filled and the final return carries all of them. A field counts as
		// missing only when its getter returns null, and a field that is already set is never
		// overwritten.
		return (DatacopyStartCommand formObject, Department department) -> {
			// The source side falls back to the db-update properties. For example, a command whose
			// three source fields are all null gets the URL, username and password from
			// dbUpdateDatabaseProperties. A command that sets only sourceDbUrl keeps that URL and
			// takes just the username and password from the properties, so a caller-given source
			// URL can end up paired with the property credentials.
			if (formObject.getSourceDbUrl() == null) {
				formObject = formObject.withSourceDbUrl(dbUpdateDatabaseProperties.getUrl());
			};
			// This check is independent of the URL check above, so a username given by the caller
			// survives even when the URL was taken from the properties.
			if (formObject.getSourceDbUsername() == null) {
				formObject = formObject.withSourceDbUsername(dbUpdateDatabaseProperties.getUsername());
			}
			// The password is handled like the username: it is filled from the properties only
			// when the command leaves it null.
			if (formObject.getSourceDbPassword() == null) {
				formObject = formObject.withSourceDbPassword(dbUpdateDatabaseProperties.getPassword());
			}

			// The target side has no properties to draw on, so each null target field gets a fixed
			// literal. For example, a command that supplies only targetDbUrl keeps its own URL and
			// receives the literal username and password from the two checks below.
			if (formObject.getTargetDbUrl() == null) {
				formObject = formObject.withTargetDbUrl("jdbc:postgresql://postgresql:5432/db_verbis");
			}
			// The default username is applied whether or not the URL was defaulted; each target
			// field is judged on its own.
			if (formObject.getTargetDbUsername() == null) {
				formObject = formObject.withTargetDbUsername("root");
			}
			// The password is defaulted last. A caller who wants different target credentials must
			// set both the username and the password, because each one defaults separately.
			if (formObject.getTargetDbPassword() == null) {
				formObject = formObject.withTargetDbPassword("CHANGE_ME");
			}

			// The returned command reflects all six checks. When no field was null, no with...
			// call was made, so the very object that came in is returned.
			return formObject;
		};
	}

	/**
	 * This list of table names goes to DatacopyJobFactory separately from the full settings list.
	 * Its only entry, task_queue, also appears in allTables() with a skip setting, so that table's
	 * rows are not copied through the settings list.
	 */
	@Bean
	public List<String> checkEmptyTables() {
		// List.of gives an immutable list that throws on null elements, so a table name is added
		// by editing this call, not by changing the bean afterwards.
		return List.of(
			"task_queue"
		);
	}

	/**
	 * Builds the complete ordered list of per-table settings from three groups defined as local
	 * lists and concatenated at the end. Each entry starts with TableCopySetting.of(tableName) and
	 * chains further settings onto it.
	 */
	@Bean
	public List<TableCopySetting> allTables() {
		// In the first group, most entries name sorting-key columns, either a single id column or
		// a composite such as id_valhod with poradi. Some also list uuid and bool columns.
		// def_typdph has no chained call, so it uses whatever of() sets up. Entries keep the order
		// written here, and the group comes first in the final list.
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

		// The second group uses the same chained calls. It adds null replacements for the
		// interpunkce columns of fdef and fdefaut, and a withDependingOn("def_akce") on
		// def_hotkey_map. def_akce is defined in the first group, so it precedes def_hotkey_map in
		// the combined list. Several entries, such as def_pujc_cisleg and def_pujc_lok, carry no
		// chained setting at all.
		List<TableCopySetting> userCodebooks = List.of(
			TableCopySetting.of("def_pujc").withSortingKeyOn("id_pujc").withUuid("creation_event_id", "activation_event_id", "deletion_event_id").withBool("je_uk", "je_online", "je_exemp"),
			TableCopySetting.of("def_ctenkat").withSortingKeyOn("id_ctenkat").withBool("je_pujc", "je_upom", "je_skupina"),
			TableCopySetting.of("def_cten_cisleg").withSortingKeyOn("id_cisleg"),
			TableCopySetting.of("def_ctenkat_bud").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("def_pujc_cisleg"),
			TableCopySetting.of("def_uziv_defs").withSortingKeyOn("sekce","klic"),
			TableCopySetting.of("def_typ_fulltext").withSortingKeyOn("id_typ_fulltext").withBool("je_povol"),
			TableCopySetting.of("def_fulltext_pristup").withSortingKeyOn("id_fulltext_pristup"),
			TableCopySetting.of("matcher_type").withSortingKeyOn("id_matcher_type"),
			TableCopySetting.of("def_typpopl").withSortingKeyOn("id_typpopl"),
			TableCopySetting.of("def_popl").withSortingKeyOn("id_popl").withBool("je_kreditni", "je_povol"),
			TableCopySetting.of("def_fond").withSortingKeyOn("id_fond").withBool("je_povol", "je_newedit", "je_exemp", "je_autoritni", "je_perio", "je_zdroj"),
			TableCopySetting.of("def_dokindik").withSortingKeyOn("cis_pol","i1","i2").withBool("je_default"),
			TableCopySetting.of("def_autindik").withSortingKeyOn("cis_pol","i1","i2").withBool("je_default"),
			TableCopySetting.of("def_fraze").withSortingKeyOn("id_fraze"),
			TableCopySetting.of("def_val").withSortingKeyOn("kod_val","obsah"),
			TableCopySetting.of("fdef").withSortingKeyOn("id_fdef").withBool("duplicita", "neniopak").withNullReplacement("interpunkce_pred", "").withNullReplacement("interpunkce_za", ""),
			TableCopySetting.of("fdefaut").withSortingKeyOn("id_fdefaut").withBool("duplicita", "neniopak").withNullReplacement("interpunkce_pred", "").withNullReplacement("interpunkce_za", ""),
			TableCopySetting.of("styly").withSortingKeyOn("id_styl", "cis_pol", "podpole").withBool("je_vstup"),
			TableCopySetting.of("def_klislov").withSortingKeyOn("slovo"),
			TableCopySetting.of("def_vylslov").withSortingKeyOn("slovo"),
			TableCopySetting.of("def_konverze").withSortingKeyOn("id_konverze"),
			TableCopySetting.of("def_vykony").withSortingKeyOn("id_vykon"),
			TableCopySetting.of("def_zaut_typy").withSortingKeyOn("id_zaut_typ"),
			TableCopySetting.of("def_zdok_typy").withSortingKeyOn("id_zdok_typ"),
			TableCopySetting.of("def_zserver").withSortingKeyOn("id_zserver").withBool("je_autoritni"),
			TableCopySetting.of("def_status").withSortingKeyOn("id_status").withBool("je_vypuc", "je_reze"),
			TableCopySetting.of("def_temskup").withSortingKeyOn("id_temskup"),
			TableCopySetting.of("def_lokace").withSortingKeyOn("id_lokace"),
			TableCopySetting.of("def_pujc_lok"),
			TableCopySetting.of("def_lok_tema").withSortingKeyOn("fk_temskup"),
			TableCopySetting.of("def_ubyt_rady").withSortingKeyOn("id_ubyt_rady"),
			TableCopySetting.of("def_duvubyt").withSortingKeyOn("pk_duvubyt"),
			TableCopySetting.of("def_prircis_rady").withSortingKeyOn("id_prircis"),
			TableCopySetting.of("def_sign_rady").withSortingKeyOn("id_sign").withBool("je_prv_suf"),
			TableCopySetting.of("def_stavz").withSortingKeyOn("id_stavz"),
			TableCopySetting.of("def_zpnab").withSortingKeyOn("id_zpnab"),
			TableCopySetting.of("def_zpnahr").withSortingKeyOn("kod"),
			TableCopySetting.of("def_meny").withSortingKeyOn("id_meny"),
			TableCopySetting.of("def_ucty").withSortingKeyOn("id_uctu"),
			TableCopySetting.of("def_vypkat").withSortingKeyOn("id_vypkat").withBool("je_pujc", "je_prez", "je_prol", "je_cirk", "je_upom", "je_reze", "je_disl", "je_tit", "je_vrac", "zobr_neprih", "je_interval"),
			TableCopySetting.of("def_typpujc").withSortingKeyOn("id_typpujc"),
			TableCopySetting.of("def_ctenvyp").withSortingKeyOn("pk_ctenvyp").withBool("je_reze", "je_pujc_selfcheck", "tisk_u1", "tisk_u2", "tisk_u3", "tisk_u4", "tisk_u5", "je_prol_od_kon_vyp", "je_pujc", "pond", "uter", "stre", "ctvr", "pate", "sobo", "nede", "kalendar"),
			TableCopySetting.of("record_collection_category").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("def_gridedit_form").withSortingKeyOn("id_gridedit_form","jazyk"),
			TableCopySetting.of("def_gridedit_grid").withSortingKeyOn("fk_gridedit_form","fk_jazyk","poradi"),
			TableCopySetting.of("def_gridedit_val").withSortingKeyOn("id_gridedit_val","poradi"),
			TableCopySetting.of("def_gridedit_grid_local"),
			TableCopySetting.of("def_gridedit_zaloha"),
			TableCopySetting.of("def_tabprops").withSortingKeyOn("tabulka").withBool("lze_radit","lze_dohledavat"),
			TableCopySetting.of("def_tabcols").withSortingKeyOn("tabulka","nazev","poradi","cis_fond").withBool("je_vychozi"),
			TableCopySetting.of("def_tabsort").withBool("vzestupne"),
			TableCopySetting.of("def_hled").withSortingKeyOn("id_hled"),
			TableCopySetting.of("def_hledradek").withSortingKeyOn("id_hledradek"),
			TableCopySetting.of("def_hotkey_map").withSortingKeyOn("fk_akce").withDependingOn("def_akce"),
			TableCopySetting.of("def_int_pc").withSortingKeyOn("id_int_pc"),
			TableCopySetting.of("def_trideni").withSortingKeyOn("id_trideni"),
			TableCopySetting.of("email_sablona").withSortingKeyOn("id_email_sablona"),
			TableCopySetting.of("lokalizace").withSortingKeyOn("id_lokalizace","fk_pujc").withBool("je_zmena"),
			TableCopySetting.of("def_rez").withSortingKeyOn("id_rez").withBool("indexovat", "exemp"),
			TableCopySetting.of("def_typulohy").withSortingKeyOn("id_typulohy"),
			TableCopySetting.of("def_automat").withSortingKeyOn("id_automat").withBool("je_aktivni"),
			TableCopySetting.of("def_skript_trida").withSortingKeyOn("id_skript_trida"),
			TableCopySetting.of("def_lic_db").withSortingKeyOn("id_lic_db"),
			TableCopySetting.of("def_typtisksest").withSortingKeyOn("id_typtisksest"),
			TableCopySetting.of("def_tisksest").withSortingKeyOn("id_tisksest").withBool("je_soukroma")
			);

		// The third group adds more kinds of setting. skip(reason) appears on many tables,
		// sometimes before and sometimes after the other calls. withWarnMessage notes tables with
		// key concerns, and withCreateUniqueColumn(true) with a null-char remover on obsah is set
		// for kat1_1 and kataut_1. skipColumns("fk_zaz") appears on kat1_5, volume, pol_fak and
		// pol_revi. Some large tables tune their sizes: fulltext_soubors reads pages of 2000 with
		// a fetch size of 1000 and writes chunks of 1000, while stat_verdenik uses 40000, 10000
		// and 20000.
		List<TableCopySetting> notCodebooks = List.of(
			TableCopySetting.of("db_struct").skip("DB struct nechavame puvodni"),
			TableCopySetting.of("db_update").skip("db_update neprevadime"),
			TableCopySetting.of("ini_file").withSortingKeyOn("fk_sekce", "fk_pujc", "fk_klic", "cis_fond"),
			TableCopySetting.of("event").withSortingKeyOn("id").withUuid("id", "session_id", "subject_id"),
			TableCopySetting.of("uziv_prefs_keys").withSortingKeyOn("id_key").withBool("auto_generated", "je_system"),
			TableCopySetting.of("uzivatele").withSortingKeyOn("id_uziv").withUuid("creation_event_id", "activation_event_id", "deletion_event_id", "anonymization_event_id"),
			TableCopySetting.of("osoby").withSortingKeyOn("fk_uziv").withBool("blokovan_internet", "mojeid_je_valid"),
			TableCopySetting.of("software").withSortingKeyOn("fk_uziv").withBool("web_crawler"),
			TableCopySetting.of("instituce").withSortingKeyOn("fk_uziv"),
			TableCopySetting.of("knihovny").withSortingKeyOn("fk_uziv"),
			TableCopySetting.of("def_group").withSortingKeyOn("id_group").withBool("def_servis"),
			TableCopySetting.of("def_uziv").withSortingKeyOn("fk_uziv").withBool("je_povol","je_servis_www"),
			TableCopySetting.of("akce_prava").withSortingKeyOn("cis_uzivgroup","fk_akce").withBool("je_povol"),
			TableCopySetting.of("log_akce_prava").skip("Dle Karla1 muzeme preskocit").withBool("je_povol"),
			TableCopySetting.of("log_uziv").withSortingKeyOn("id").skip("Dle Karla1 muzeme preskocit").withBool("connected"),
			TableCopySetting.of("log_uziv_dialogs").withSortingKeyOn("datcas","fk_uziv"),
			TableCopySetting.of("log_uziv_akce").withSortingKeyOn("datcas").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_uziv_kpwinsql").withSortingKeyOn("id").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_uziv_opac").skip("Dle Karla1 muzeme preskocit").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_uziv_opac_edit").skip("Dle Karla1 muzeme preskocit").withBool("connected"),
			TableCopySetting.of("log_uziv_other").withSortingKeyOn("id").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("uziv_defs").withSortingKeyOn("fk_uziv","sekce","klic"),
			TableCopySetting.of("uziv_kontakty").withSortingKeyOn("id_uziv_kontakty"),
			TableCopySetting.of("uziv_prefs").withSortingKeyOn("fk_uziv","fk_key"),
			TableCopySetting.of("adresy").withSortingKeyOn("id_adresy"),
			TableCopySetting.of("uziv_adresy").withSortingKeyOn("id_uziv_adresy").withBool("je_trv", "je_kor"),
			TableCopySetting.of("uziv_service_prop").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("uziv_vazby").withSortingKeyOn("fk_uziv","fk_uziv_cil", "uziv_role"),
			TableCopySetting.of("uziv_tabcols").withSortingKeyOn("fk_uziv","tabulka","nazev","cis_fond").withBool("je_vychozi"),
			TableCopySetting.of("vaz_uziv_pujc").withSortingKeyOn("fk_uziv","fk_pujc"),
			TableCopySetting.of("ctenari").withSortingKeyOn("fk_uziv").withBool("je_povol", "je_blokovan", "neposilat_predupom","nepovolit_selfcheck"),
			TableCopySetting.of("dodavatele").withSortingKeyOn("fk_uziv"),
			TableCopySetting.of("vaz_cten_pujc").withSortingKeyOn("fk_uziv_cten","fk_pujc"),
			TableCopySetting.of("log_cten").withSortingKeyOn("fk_uziv_cten","datum"),
			TableCopySetting.of("fulltext_skupiny").withSortingKeyOn("id_fulltext_skupiny").withNullCharRemoverOn("nazev"),
			TableCopySetting.of("fulltext_soubory").withSortingKeyOn("id_fulltext").withReadPageSize(2000).withReadFetchSize(1000).withWriteChunkSize(1000),
			TableCopySetting.of("matcher").withSortingKeyOn("id_matcher").withBool("negated"),
			TableCopySetting.of("filter_matcher").withSortingKeyOn("id_filter_matcher"),
			TableCopySetting.of("filter_row").withSortingKeyOn("id_filter_row"),
			TableCopySetting.of("sms").withUuid("message_id").skip("Jiz nepouzivana, bude brzy smazana"),
			TableCopySetting.of("message").withSortingKeyOn("id").withUuid("id", "creation_event_id").withBool("confirmation_necessary"),
			TableCopySetting.of("message_medium").withSortingKeyOn("id"),
			TableCopySetting.of("message_sending").withUuid("id", "message_id", "sending_event_id", "receiption_event_id", "confirmation_event_id", "sending_error_event_id").withSortingKeyOn("id"),
			TableCopySetting.of("message_sending_email").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
			TableCopySetting.of("message_sending_email_address").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
			TableCopySetting.of("message_sending_internal").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
			TableCopySetting.of("message_sending_post").withUuid("id", "printing_event_id", "message_sending_id").withSortingKeyOn("id"),
			TableCopySetting.of("message_sending_sms").withUuid("id", "message_sending_id").withSortingKeyOn("id"),
			TableCopySetting.of("log_email").withSortingKeyOn("id_email"),
			TableCopySetting.of("platby").withSortingKeyOn("id_platby"),
			TableCopySetting.of("platby_placeni").withSortingKeyOn("id_platby_placeni"),
			TableCopySetting.of("platby_placeni_csob").withSortingKeyOn("fk_platby_placeni").withBool("jeuzavreno").withWarnMessage("fk_platby_placeni neni PK ani unique. Je unikatni? - melo by byt, jinak by byla chyba v programu"),
			TableCopySetting.of("platby_placeni_gopay").withSortingKeyOn("fk_platby_placeni"),
			TableCopySetting.of("platby_placeni_gpe").withSortingKeyOn("fk_platby_placeni").withBool("jeuzavreno").withWarnMessage("fk_platby_placeni neni PK ani unique. Je unikatni? - melo by byt, jinak by byla chyba v programu"),
			TableCopySetting.of("platby_placeni_gpwebpay").withSortingKeyOn("fk_platby_placeni"),
			TableCopySetting.of("platby_placeni_csobgw").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("platby_placeni_polozky").withWarnMessage("Chybi PK/UNQ - opravdu neni - muze nastat i duplicita pres vsechna 4 pole - ale je to dost nepravdepodobne"),
			TableCopySetting.of("externi_zdroje").withSortingKeyOn("id_externi_zdroje"),
			TableCopySetting.of("record_status").withSortingKeyOn("id").withBool("for_document", "for_authority"),
			TableCopySetting.of("record").withSortingKeyOn("id").withUuid("id", "creation_event_id", "activation_event_id", "deletion_event_id"),
			TableCopySetting.of("record_holding").withSortingKeyOn("id").withUuid("id", "record_id", "creation_event_id", "discardion_event_id", "deletion_event_id"),
			TableCopySetting.of("record_holding_source").withSortingKeyOn("id").withUuid("id", "record_holding_id", "creation_event_id"),
			TableCopySetting.of("record_key").withSortingKeyOn("id").withUuid("id", "record_id"),
			TableCopySetting.of("record_keyword").withSortingKeyOn("id").withUuid("id").skip("neni ve firebirdu - naplni se reulozenim"),
			TableCopySetting.of("record_keyword_relation").withSortingKeyOn("record_id", "record_keyword_id").withUuid("record_id", "record_keyword_id").skip("neni ve firebirdu - naplni se reulozenim"),
			TableCopySetting.of("record_link").withSortingKeyOn("id").withUuid("id", "record_id"),
			TableCopySetting.of("kat1_4").withSortingKeyOn("record_id").withUuid("record_id").withBool("je_akvizice").withWriteChunkSize(20000),
			TableCopySetting.of("kataut_4").withSortingKeyOn("id_aut").withUuid("record_id").withWriteChunkSize(40000),
			TableCopySetting.of("kat1_1").withCreateUniqueColumn(true).withNullCharRemoverOn("obsah").withSortingKeyOn("fk_zaz", "cis_pol", "poradi_pole").withWarnMessage("Zkontrolovat unikatnost kombinace fk_zaz,cis_pol,poradi_pole"),
			TableCopySetting.of("kat1_2").withSortingKeyOn("id_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
			TableCopySetting.of("kat1_3").withSortingKeyOn("fk_zaz", "fk_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
			TableCopySetting.of("kat1_7").withSortingKeyOn("source_record_id", "target_record_id", "cis_pol", "cis_fond").withUuid("source_record_id", "target_record_id"),
			TableCopySetting.of("kataut_1").withCreateUniqueColumn(true).withNullCharRemoverOn("obsah").withSortingKeyOn("fk_aut", "cis_pol", "poradi_pole").withWarnMessage("Zkontrolovat unikatnost kombinace fk_aut,cis_pol,poradi_pole"),
			TableCopySetting.of("kataut_2").withSortingKeyOn("id_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
			TableCopySetting.of("kataut_3").withSortingKeyOn("fk_aut", "fk_klic").skip("Neprevadime - reulozenim se naplni do sloucene tabulky record_keyword"),
			TableCopySetting.of("opac_hodnoceni").withSortingKeyOn("id_opac_hodnoceni").withUuid("record_id"),
			TableCopySetting.of("opac_komentare").withSortingKeyOn("id_opac_komentare").withUuid("record_id"),
			TableCopySetting.of("opac_rating").withSortingKeyOn("record_id").withUuid("record_id"),
			TableCopySetting.of("otevrene_zaznamy").withSortingKeyOn("record_id").withUuid("record_id"),
			TableCopySetting.of("aut_vazby").withSortingKeyOn("fk_autnad", "fk_autpod"),
			TableCopySetting.of("toc").withSortingKeyOn("id_toc"),
			TableCopySetting.of("task_queue").withSortingKeyOn("id_task").withUuid("record_id").withBool("smazano", "je_autorita", "zpracovavan").skip("Tabulka by mela byt pred prevodem prazdna"),
			TableCopySetting.of("obalkyknih").withSortingKeyOn("record_id").withUuid("record_id").withBool("je_autorita","zastarale"),
			TableCopySetting.of("opac_nenalezene_obalky").withSortingKeyOn("record_id","sluzba").withUuid("record_id"),
			TableCopySetting.of("vykony_aut").withSortingKeyOn("id").withUuid("record_id","event_id","id").skip("Premigrovano do record_operation"),
			TableCopySetting.of("vykony_dok").withSortingKeyOn("id").withUuid("record_id","event_id","id").skip("Premigrovano do record_operation"),
			TableCopySetting.of("record_operation").withSortingKeyOn("id").withUuid("id", "record_id", "event_id"),
			TableCopySetting.of("ubytky").withSortingKeyOn("id_ubytek"),
			// pocet_ks is at least 1
			TableCopySetting.of("kat1_5").withSortingKeyOn("id_ex").withUuid("record_id").withReadPageSize(100000).withWriteChunkSize(20000).withNullReplacement("pocet_ks", 1).withCustomIntegerConverter("pocet_ks", origValue -> (origValue < 1? 1: origValue)).skipColumns("fk_zaz"),
			TableCopySetting.of("vazba").withSortingKeyOn("fk_ex"),
			TableCopySetting.of("volume").withSortingKeyOn("id_vol").withUuid("record_id").withBool("vyrazen").skipColumns("fk_zaz"),
			TableCopySetting.of("rok_vol").withSortingKeyOn("fk_vol","rok"),
			TableCopySetting.of("issues").withSortingKeyOn("fk_ex"),
			TableCopySetting.of("log_exemp").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("hl_exped").withSortingKeyOn("id_exped"),
			TableCopySetting.of("pol_exped").withSortingKeyOn("fk_exped","fk_ex"),
			TableCopySetting.of("hl_cirkulace").withSortingKeyOn("id_hlcirk"),
			TableCopySetting.of("cirkulace").withSortingKeyOn("id_cirkulace"),
			TableCopySetting.of("cirkulace_vazby"),
			TableCopySetting.of("pol_cirkulace").withSortingKeyOn("id_polcirk"),
			TableCopySetting.of("hl_vymsezn").withSortingKeyOn("id_vsezn"),
			TableCopySetting.of("hl_vymsoub").withSortingKeyOn("id_vsoub"),
			TableCopySetting.of("pol_vymfond").withSortingKeyOn("fk_vsoub","fk_ex","datum_in").withBool("aktivni"),
			TableCopySetting.of("pol_vymsezn").withSortingKeyOn("id_polvsezn"),
			TableCopySetting.of("pol_vymsoub").withSortingKeyOn("fk_ex"),
			TableCopySetting.of("vazba_vymsoub").withBool("je_platny").withWarnMessage("Chybi PK/UNQ - bohuzel neni - obecne by melo platit FK_VSOUB,FK_PUJC,FK_UZIV pro je_platny = 1, pro je_platny = 0 je duplicita OK - bohuzel ani pro to je_platny = 1 to v realu neni"),
			TableCopySetting.of("dod_issue").withSortingKeyOn("id_dod_issue"),
			TableCopySetting.of("hl_fak").withSortingKeyOn("id_fak").withBool("vyrizeno"),
			TableCopySetting.of("hl_objed").withSortingKeyOn("id_obj"),
			TableCopySetting.of("pol_fak").withSortingKeyOn("id_polfak").skipColumns("fk_zaz"),
			TableCopySetting.of("pol_objed").withSortingKeyOn("id_polobj").withUuid("record_id"),
			TableCopySetting.of("pops_nabidky").withSortingKeyOn("id_nabidky"),
			TableCopySetting.of("pops_polozky").withSortingKeyOn("fk_rizeni","fk_polobj"),
			TableCopySetting.of("pops_potvrzeni").withSortingKeyOn("id_potvrzeni"),
			TableCopySetting.of("pops_rizeni").withSortingKeyOn("id_rizeni"),
			TableCopySetting.of("log_pops_rizeni").withWarnMessage("Chybi PK/UNQ").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("rozdel_fak").withWarnMessage("Chybi PK/UNQ - PK je temer komplet tabulka (jen pocet a poznamka ne)"),
			TableCopySetting.of("rozdel_obj").withWarnMessage("Chybi PK/UNQ - PK je temer komplet tabulka (jen pocet a poznamka ne)"),
			TableCopySetting.of("rozdelovnik").withWarnMessage("Chybi PK/UNQ - PK je temer komplet tabulka (jen pocet a poznamka ne)").withBool("je_oprava"),
			TableCopySetting.of("rozpocty").withSortingKeyOn("rok"),
			TableCopySetting.of("rozpocty_lok").withWarnMessage("Chybi PK/UNQ - obecne je mala, ale ROK, FK_LOKACE, JE_PERIO").withBool("je_perio"),
			TableCopySetting.of("rozpocty_ucet").withWarnMessage("Chybi PK/UNQ - obecne je mala ale ROK, FK_UCTU, JE_PERIO").withBool("je_perio"),
			TableCopySetting.of("record_demand").withSortingKeyOn("id").withUuid("id", "record_id", "creation_event_id", "approvement_event_id", "deletion_event_id"),
			TableCopySetting.of("svatky").withSortingKeyOn("svatek"),
			TableCopySetting.of("vypuc2").withSortingKeyOn("id_vypuc").withUuid("record_id", "shipment_item_id", "message_id"),
			TableCopySetting.of("vypuc").withSortingKeyOn("fk_vypuc").withUuid("record_id", "shipment_item_id", "message_id").withRtrimOn("fk_temskup"),
			TableCopySetting.of("vypuc_reze_pujcovny").withSortingKeyOn("fk_vypuc","fk_pujc"),
			TableCopySetting.of("vypuc_rule").withSortingKeyOn("id_vypuc_rule").withBool("je_zadatelny", "je_pridelitelny", "je_pripravovany", "je_mail", "je_prez", "kalendar", "pond", "uter", "stre", "ctvr", "pate", "sobo", "nede", "tisk_u1", "tisk_u2", "tisk_u3", "tisk_u4", "tisk_u5", "je_prol_od_kon_vyp", "je_pujc_selfcheck"),
			TableCopySetting.of("vypuc_rule_matcher").withSortingKeyOn("fk_vypuc_rule","fk_matcher"),
			TableCopySetting.of("vypuc_timeslot").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("vypuc_titper").withWarnMessage("Chybi PK/UNQ - bohuzel neni - ani komplet vsechny sloupce"),
			TableCopySetting.of("poz_rez").withSortingKeyOn("id_pozrez").withBool("lze_prez"),
			TableCopySetting.of("mvs").withSortingKeyOn("id_mvs").withBool("je_aktiv", "lze_fotokopie", "lze_rezervace", "lze_prezencni", "lze_zahranicni"),
			TableCopySetting.of("mvs_zadanky").withSortingKeyOn("id_mvszadanky").withBool("je_aktiv", "lze_fotokopie", "lze_rezervace", "lze_prezencni", "lze_zahranicni"),
			TableCopySetting.of("karantena").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("naceste").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("upominky").withSortingKeyOn("fk_vypuc","cis_upom"),
			TableCopySetting.of("upominky2").withSortingKeyOn("fk_vypuc","cis_upom","dat_gen").withWarnMessage("Chybi PK/UNQ - neni, ale slo by pouzit FK_VYPUC, CIS_UPOM, DAT_GEN"),
			TableCopySetting.of("log_debbug_vypuc").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_vyppujc_account").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_vypuc").withSortingKeyOn("fk_vypakce","datcas"),
			TableCopySetting.of("record_collection").withSortingKeyOn("id").withUuid("id", "parent_id", "creation_event_id", "record_collection_category_id", "last_update_event_id"),
			TableCopySetting.of("record_collection_item").withSortingKeyOn("id").withUuid("id", "record_collection_id", "record_id").withBool("is_primary"),
			TableCopySetting.of("user_record_collection").withSortingKeyOn("id").withUuid("id", "record_collection_id"),
			TableCopySetting.of("export").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("transferred_batch").withSortingKeyOn("id").withUuid("id", "transfer_id"),
			TableCopySetting.of("record_export_filter").withSortingKeyOn("id").withUuid("id").withBool("with_perio", "with_nonperio", "with_nonexemplared"),
			TableCopySetting.of("oai_provider").withSortingKeyOn("id").withUuid("id", "record_id", "set_id"),
			TableCopySetting.of("log_oai_harvester").withSortingKeyOn("id_log").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("opac_sdi").withSortingKeyOn("id_opac_sdi").withBool("je_aktiv", "je_exist", "lze_smazat"),
			TableCopySetting.of("opac_sdi_sendings").withSortingKeyOn("id_opac_sdi_sending"),
			TableCopySetting.of("caslin").withSortingKeyOn("soubor","fk_zaz").withWriteChunkSize(20000),
			TableCopySetting.of("caslin_soubor").withSortingKeyOn("id_soubor"),
			TableCopySetting.of("central_databaze").withSortingKeyOn("id_databaze").withUuid("group_id"),
			TableCopySetting.of("central_mapa_fondu").withSortingKeyOn("id_mapa_fondu").withBool("deduplikovat"),
			TableCopySetting.of("central_server").withSortingKeyOn("id_central_server").withBool("je_povolen"),
			TableCopySetting.of("central_propoj").withSortingKeyOn("id_central_propoj").withBool("je_autorita"),
			TableCopySetting.of("uziv_stats").withSortingKeyOn("id_uziv_stats"),
			TableCopySetting.of("uziv_stats_params_types").withSortingKeyOn("typ_param").withWarnMessage("Chybi PK/UNQ - je to typ_param - doporucuji - ALTER TABLE UZIV_STATS_PARAMS_TYPES ADD CONSTRAINT PK_UZIV_STATS_PARAMS_TYPES PRIMARY KEY (TYP_PARAM) - pridano"),
			TableCopySetting.of("uziv_stats_params").withSortingKeyOn("fk_uziv_stats","poradi"),
			TableCopySetting.of("hl_revi").withSortingKeyOn("id_revi").withBool("vcetne_issue","vcetne_vf"),
			TableCopySetting.of("pol_revi").withSortingKeyOn("id").withUuid("id").skipColumns("fk_zaz"),
			TableCopySetting.of("revi_capture").withSortingKeyOn("id_revi_capture"),
			TableCopySetting.of("opac_custom_dirs").withSortingKeyOn("fk_fulltext_skupina","fk_pujc"),
			TableCopySetting.of("opac_geocoding"),
			TableCopySetting.of("opac_hledane_vyrazy").skip("Neprevadime"),
			TableCopySetting.of("opac_mapa_regalu").withSortingKeyOn("id_opac_mapa_regalu"),
			TableCopySetting.of("opac_menu").withSortingKeyOn("id_opac_menu").withBool("login_required", "je_povol"),
			TableCopySetting.of("opac_places_history").withUuid("type_record_id", "record_id").withWarnMessage("Chybi PK - pridat id uuid_key not null nebo PK nad record_id, year_from, year_to"),
			TableCopySetting.of("opac_regal").withSortingKeyOn("id_opac_regal"),
			TableCopySetting.of("opac_search_keys").withSortingKeyOn("nazev"),
			TableCopySetting.of("scheduling_shedlock").withSortingKeyOn("name"),
			TableCopySetting.of("pripominky").withSortingKeyOn("id_pripominky").withBool("zobrazeno"),
			TableCopySetting.of("session").withSortingKeyOn("id").withUuid("id").withBool("internal_access", "bot_access"),
			TableCopySetting.of("ctenari_search").withUuid("session_id").skip("Jedna se o pomocnou tabulku pro docasna data"),
			TableCopySetting.of("turniket_event").withSortingKeyOn("cas_event").withWarnMessage("Chybi PK/UNQ - asi by sla pouzit CAS_EVENT - pravdepodobnost ze presne v jeden moment projdou turniketem 2 lidi je miziva"),
			TableCopySetting.of("turniket_pruchod").withSortingKeyOn("id_turniket"),
			TableCopySetting.of("skript").withSortingKeyOn("id_skript").withBool("systemovy", "povolen"),
			TableCopySetting.of("box_station").withSortingKeyOn("id").withUuid("id"),
			TableCopySetting.of("stat_el_sluzby").withSortingKeyOn("id_el_sluzby"),
			TableCopySetting.of("stat_internet").withSortingKeyOn("id_internet").withNullCharRemoverOn("prijmeni"),
			TableCopySetting.of("stat_kultvzdel").withSortingKeyOn("id_kultvzdel").withBool("je_online"),
			TableCopySetting.of("stat_metodika").withSortingKeyOn("id_metodika"),
			TableCopySetting.of("stat_verdenik").withSortingKeyOn("datum", "fk_pujc", "fk_budova").withReadPageSize(40000).withReadFetchSize(10000).withWriteChunkSize(20000),
			TableCopySetting.of("stat_vyd_sluzby").withSortingKeyOn("id_vyd_sluzby"),
			TableCopySetting.of("zklient_stats").withSortingKeyOn("rok","mesic","zdb"),
			TableCopySetting.of("log_ini_change").withSortingKeyOn("id_inichange").skip("Zatim preskakujeme").withWarnMessage("Migrovat data log_ini_change do globalniho logu zmen"),
			TableCopySetting.of("log_zklient").withSortingKeyOn("rok","mesic","zdb"),
			TableCopySetting.of("log_zklient_full").withWarnMessage("Chybi indexy").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_aktualizace").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_auto").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_auto_zrus_reze").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_automat").withSortingKeyOn("id_log_automat").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_eet").skip("Dle Karla1 muzeme preskocit").withBool("opakovana", "uspech"),
			TableCopySetting.of("log_errors").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_katalogizace_account").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_konf_change").withSortingKeyOn("id_konfchange","pole").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_manager").withSortingKeyOn("id_log_manager").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_pom").withSortingKeyOn("id_log_pom").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_service_account").withWarnMessage("Chybi PK/UNQ").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_sql_cmd").skip("Dle Karla1 muzeme preskocit"),
			TableCopySetting.of("log_tisk").withSortingKeyOn("id_logtisk"),
			TableCopySetting.of("opac_log_sessions").withSortingKeyOn("id_session").withBool("uvnitr_knihovny", "je_bot"),
			TableCopySetting.of("opac_log_akce").withWarnMessage("Chybi PK - pridat id uuid_key not null"),
			TableCopySetting.of("zaloha1_1").skip("zaloha1_1 neprevadime"),
			TableCopySetting.of("zalohaaut_1").skip("zalohaaut_1 neprevadime"),
			TableCopySetting.of("zaloha_pol_vymfond").skip("zaloha_pol_vymfond neprevadime").withBool("aktivni"),
			TableCopySetting.of("zaznam_historie").skip("Prevod neni nutny - je zde jen evidence XML pro zapis zaznamu")
			);

		// The three groups are immutable List.of results, so a new ArrayList collects them into
		// one mutable list.
		List<TableCopySetting> res = new ArrayList<>();
		// Adding the groups in this order fixes the final sequence: fixed codebooks first, then
		// user codebooks, then everything else, each group keeping its written order.
		res.addAll(fixedCodebooks);
		// This group follows the first, which puts def_akce ahead of def_hotkey_map, the entry
		// that declares a dependency on it.
		res.addAll(userCodebooks);
		// The third group comes last. In it, for example, kat1_5 replaces a null pocet_ks with 1,
		// and its integer converter maps 0 to 1, -3 to 1 and 5 to 5.
		res.addAll(notCodebooks);

		// The list is returned as the bean and is the same instance datacopyJob() passes to the
		// factory.
		return res;
	}

}
