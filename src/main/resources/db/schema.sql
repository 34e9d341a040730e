-- Schema of the tables and columns the built code reads and writes (plainest form).
-- Column names come from the SQL, loaders, table writes and JPA entities of the built source roots.

create table def_fulltext_pristup (
	id_fulltext_pristup serial,
	nazev text,
	primary key (id_fulltext_pristup)
);

create table fulltext_soubory (
	nazev text,
	velikost bigint,
	fk_uziv integer,
	fk_fulltext_skupiny integer,
	fk_typ_fulltext integer,
	stav_zpracovani integer,
	filepath text,
	data text,
	id_fulltext serial,
	filename text,
	source text,
	thumbnail text,
	text text,
	typ text,
	text_is_custom boolean,
	file_is_custom boolean,
	poradi integer,
	fk_pristup integer,
	primary key (id_fulltext)
);

create table opac_custom_dirs (
	fk_pujc integer,
	fk_fulltext_skupina integer,
	primary key (fk_pujc)
);

create table def_typ_fulltext (
	id_typ_fulltext serial,
	nazev text,
	systemovy_typ text,
	je_povol boolean,
	primary key (id_typ_fulltext)
);

create table kat1_4 (
	record_id uuid,
	id_zaz serial,
	autor text,
	nakl text,
	isbn text,
	rok_od integer,
	rok_do integer,
	fk_fulltext_image integer,
	fk_uziv integer,
	datcas timestamptz,
	status4 text,
	fk_fulltext_skupiny integer,
	je_akvizice boolean,
	primary key (id_zaz)
);

create table uzivatele (
	id_uziv serial,
	zobr_jmeno_jp text,
	zobr_jmeno text,
	tridjmeno text,
	flatjmeno text,
	-- one user per user name, as the 2.0 migration's constraint UNQ_OSOBY_USERNAME (update 3175) keeps it
	username text unique,
	creation_event_id uuid,
	activation_event_id uuid,
	anonymization_event_id uuid,
	deletion_event_id uuid,
	sync_id text,
	record_id uuid,
	pwd text,
	datcas_zalozeni timestamptz,
	primary key (id_uziv)
);

create table osoby (
	fk_uziv integer,
	jmeno text,
	prijmeni text,
	titul text,
	titul_za text,
	openid text,
	osoba_guid text,
	net_id text,
	bakalari text,
	edookit_id text,
	edupage_id text,
	sol_id text,
	dat_nar date,
	zamestnani text,
	adr_zam text,
	vzdelani text,
	trida text,
	cisop text,
	mojeid_posl_update_time timestamptz,
	mojeid_je_valid boolean,
	blokovan_internet boolean,
	druhe_jmeno text,
	zdroj_jmena integer,
	zdroj_titulu integer,
	pohlavi text,
	zdroj_pohlavi integer,
	dat_umrti date,
	zdroj_dat_zivota integer,
	dic text,
	forma_studia text,
	funkce text,
	ico text,
	vztah_univ text,
	primary key (fk_uziv)
);

create table instituce (
	obch_rejstrik text,
	typ_instituce integer,
	fk_uziv integer,
	nazev text,
	ico text,
	dic text,
	homepage_url text,
	primary key (fk_uziv)
);

create table knihovny (
	fk_uziv integer,
	sigla text,
	primary key (fk_uziv)
);

create table software (
	fk_uziv integer,
	nazev text,
	web_crawler boolean,
	primary key (fk_uziv)
);

create table kataut_4 (
	nazev text,
	fk_uziv_korp integer,
	record_id uuid,
	fk_uziv integer,
	fk_aut integer,
	id_aut serial,
	fk_fulltext_skupiny integer,
	fk_fulltext_image integer,
	datcas timestamptz,
	primary key (id_aut)
);

create table ctenari (
	datp_reg date,
	dat_obnov date,
	fk_uziv integer,
	dat_reg date,
	kon_reg date,
	je_blokovan boolean,
	je_povol boolean,
	fk_ctenkat text,
	fk_pujc integer,
	kod_stavu text,
	typ_tisk_reze text,
	typ_tisk_upom text,
	bar_cod text,
	cis_leg text,
	vzkaz text,
	poznamka text,
	rfid_uid text,
	fk_pujc_zmena integer,
	neposilat_predupom boolean,
	nepovolit_selfcheck boolean,
	primary key (fk_uziv)
);

create table def_uziv (
	fk_uziv integer,
	uroven integer,
	fk_group integer,
	je_servis_www boolean,
	val_kod_www text,
	je_povol boolean,
	primary key (fk_uziv)
);

create table dodavatele (
	fk_uziv integer,
	primary key (fk_uziv)
);

create table uziv_kontakty (
	fk_uziv integer,
	hodnota text,
	typ text,
	poradi integer,
	zdroj text,
	id_uziv_kontakty serial,
	primary key (id_uziv_kontakty)
);

create table uziv_adresy (
	id_uziv_adresy serial,
	id_adresy integer,
	fk_uziv integer,
	fk_adresy integer,
	je_trv boolean,
	je_kor boolean,
	poradi integer,
	zdroj text,
	primary key (id_uziv_adresy)
);

create table vaz_cten_pujc (
	fk_uziv_cten integer,
	fk_pujc integer,
	primary key (fk_uziv_cten, fk_pujc)
);

create table vaz_uziv_pujc (
	fk_uziv integer,
	fk_pujc integer,
	primary key (fk_uziv, fk_pujc)
);

create table uziv_vazby (
	fk_uziv integer,
	fk_uziv_cil integer,
	uziv_role text,
	primary key (fk_uziv, fk_uziv_cil, uziv_role)
);

create table def_cten_cisleg (
	id_cisleg bigserial,
	prefix text,
	posl_cis bigint,
	pocet_cislic integer,
	primary key (id_cisleg)
);

create table externi_zdroje (
	id_externi_zdroje serial,
	fk_zaz integer,
	zdroj text,
	zaznam_id integer,
	url text,
	nazev text,
	cena_pujc double precision,
	primary key (id_externi_zdroje)
);

create table ubytky (
	id_ubytek serial,
	ubyt_cislo text,
	duvod_uby text,
	datum_ubyt date,
	zpus_nahr text,
	cena_uby double precision,
	cis_porady text,
	fk_zaz bigint,
	fk_dokfond bigint,
	triduby text,
	primary key (id_ubytek)
);

create table kat1_5 (
	fk_ubytek integer,
	fk_pujc integer,
	fk_lokace integer,
	ubytky text,
	datum timestamptz,
	fk_dokfond integer,
	fk_status integer,
	id_ex serial,
	fk_zaz integer,
	record_id uuid,
	poznamka text,
	interni_poznamka text,
	poradi integer,
	fk_vypkat text,
	fk_temskup integer,
	fk_zpnab integer,
	fk_uctu integer,
	pomocne text,
	typ_cisla text,
	prir_cislo text,
	signatura text,
	bar_cod text,
	cena numeric,
	mena text,
	pocet_ks integer,
	fk_volume integer,
	datcas timestamptz,
	rok_prir integer,
	cis_fak text,
	fk_polfak integer,
	uzivatel text,
	dodavatel text,
	prilohy text,
	primary key (id_ex)
);

create table central_databaze (
	id_databaze integer,
	nazev text,
	portaro text,
	permalink text,
	primary key (id_databaze)
);

create table central_propoj (
	fk_zaz_central integer,
	je_autorita boolean,
	fk_databaze integer,
	cis_zaz_local text,
	central_record_id uuid,
	id_central_propoj serial,
	primary key (id_central_propoj)
);

create table event (
	id uuid default gen_random_uuid(),
	code text,
	create_date timestamptz,
	initiator_user_id integer,
	department_id integer,
	data text,
	session_id uuid,
	subject_id uuid,
	primary key (id)
);

create table opac_log_sessions (
	id_session text,
	cas_vytvoreni timestamptz,
	cas_skonceni timestamptz,
	cas_prihlaseni timestamptz,
	ip_adresa text,
	je_bot boolean,
	user_agent text,
	uvnitr_knihovny boolean,
	fk_uziv integer,
	fk_pujc integer,
	primary key (id_session)
);

create table def_lokace (
	id_lokace serial,
	nazev text,
	kod text,
	poradi integer,
	primary key (id_lokace)
);

create table message_sending (
	id uuid default gen_random_uuid(),
	message_id uuid,
	recipient_user_id integer,
	message_medium_id text,
	sending_event_id uuid,
	receiption_event_id uuid,
	confirmation_event_id uuid,
	recipient_email_address text,
	subject text,
	body text,
	attachment_directory_id integer,
	error_message text,
	sender_email_address text,
	address text,
	fk_fulltext_content integer,
	printing_event_id uuid,
	recipient_phone_number text,
	content text,
	sending_error_event_id uuid,
	primary key (id)
);

create table message_sending_email (
	recipient_email_address text,
	subject text,
	body text,
	attachment_directory_id integer,
	error_message text,
	sender_email_address text,
	message_sending_id uuid,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table message_sending_internal (
	subject text,
	body text,
	message_sending_id uuid,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table message_sending_post (
	address text,
	fk_fulltext_content integer,
	printing_event_id uuid,
	message_sending_id uuid,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table message_sending_sms (
	recipient_phone_number text,
	content text,
	error_message text,
	message_sending_id uuid,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table message (
	sender_user_id integer,
	target_user_id integer,
	message_topic_id integer,
	message_severity_id text,
	creation_event_id uuid,
	id uuid default gen_random_uuid(),
	department_id integer,
	confirmation_necessary boolean,
	parent_message_id uuid,
	primary key (id)
);

create table thread_participant (
	id uuid default gen_random_uuid(),
	thread_id uuid,
	participant_id uuid,
	first_unread_message_id uuid,
	administrator boolean,
	primary key (id)
);

create table opac_places_history (
	id uuid default gen_random_uuid(),
	record_id uuid,
	title text,
	type_record_id uuid,
	year_from text,
	year_to text,
	lat double precision,
	lng double precision,
	place text,
	profession text,
	sex text,
	places_id uuid,
	primary key (id)
);

create table kataut_1 (
	record_id uuid,
	fk_aut integer,
	cis_pol integer,
	obsah text,
	id serial,
	poradi_pole integer,
	indik text,
	datcas timestamptz,
	fk_uziv integer,
	primary key (id)
);

create table places_history_type_record (
	id uuid default gen_random_uuid(),
	places_id uuid,
	type_record_id uuid,
	primary key (id)
);

create table opac_search_keys (
	nazev text,
	datatype text,
	primary key (nazev)
);

create table def_rez (
	id_rez serial,
	nazev text,
	poradi integer,
	definice text,
	typ integer,
	exemp boolean,
	indexovat boolean,
	razeni text,
	mnozina integer,
	datatype text,
	primary key (id_rez)
);

create table adresy (
	id_adresy serial,
	ul text,
	mi text,
	psc text,
	stat text,
	primary key (id_adresy)
);

create table def_group (
	id_group serial,
	nazev text,
	def_servis boolean,
	primary key (id_group)
);

create table def_ctenkat_bud (
	id uuid default gen_random_uuid(),
	fk_ctenkat text,
	fk_pujc integer,
	primary key (id)
);

create table opac_sdi (
	id_opac_sdi serial,
	nazev text,
	fk_uziv integer,
	fk_pujc integer,
	dotaz text,
	periodicita integer default 2,
	cas_vyt timestamptz,
	cas_ukonceni timestamptz,
	je_aktiv boolean,
	lze_smazat boolean,
	je_exist boolean,
	primary key (id_opac_sdi)
);

create table vypuc2 (
	id_vypuc serial,
	record_id uuid,
	fk_ex integer,
	fk_uziv_cten integer,
	fk_pujc integer,
	cis_reze integer,
	dat_vyp timestamptz,
	dat_prol timestamptz,
	fk_pujc_zmena integer,
	shipment_item_id uuid,
	message_id uuid,
	zpet_katal boolean,
	dat_vr timestamptz,
	pocet_prol integer,
	primary key (id_vypuc)
);

create table mvs (
	id_mvs serial,
	je_aktiv boolean,
	fk_uziv_cten integer,
	fk_zaz integer,
	fk_uziv_knih integer,
	cislo_mvs text,
	fk_stavmvs integer,
	dat_poz timestamptz,
	dat_obj timestamptz,
	dat_vyr timestamptz,
	dat_ode timestamptz,
	cena numeric,
	fk_zadanky integer,
	record_id uuid,
	provision_id uuid,
	lze_fotokopie boolean,
	lze_rezervace boolean,
	lze_prezencni boolean,
	lze_zahranicni boolean,
	providers_view boolean,
	volume text,
	page text,
	article text,
	note text,
	seeker_reference_id text,
	requester_obtain_deadline_date timestamptz,
	department_id integer,
	create_date timestamptz,
	commence_date timestamptz,
	cancelled boolean,
	ziskej_ticket_id text,
	primary key (id_mvs)
);

create table seeking_provision (
	id uuid,
	seeking_id integer,
	pending boolean,
	ord integer,
	provider_id integer,
	department_id integer,
	delivery_channel text,
	ziskej_subticket_id text,
	provider_reference_id text,
	price numeric,
	price_currency text,
	exemplar_id integer,
	loan_id integer,
	seeker_activate_date timestamptz,
	provider_accept_date timestamptz,
	provider_accept_condition text,
	seeker_accept_date timestamptz,
	provider_reserve_date timestamptz,
	provider_send_date timestamptz,
	seeker_receive_date timestamptz,
	seeker_send_date timestamptz,
	provider_receive_date timestamptz,
	seeker_cancel_date timestamptz,
	provider_cancel_date timestamptz,
	primary key (id)
);

create table upominky (
	fk_vypuc integer,
	cis_upom integer,
	dat_gen timestamptz,
	dat_tisk timestamptz,
	primary key (fk_vypuc, cis_upom)
);

create table vypuc (
	fk_typpujc integer,
	fk_pujc integer,
	fk_vypuc integer,
	fk_uziv_cten integer
);

create table vypuc_timeslot (
	id uuid default gen_random_uuid(),
	fk_vypuc integer,
	datum_od timestamptz,
	datum_do timestamptz,
	primary key (id)
);

create table opac_log_akce (
	predmet text,
	fk_opac_log_sessions text,
	typ text,
	cas timestamptz,
	podtyp text
);

create table record (
	id uuid default gen_random_uuid(),
	fk_fond integer,
	record_status_id integer,
	activation_event_id uuid,
	deletion_event_id uuid,
	sorting_key text collate "cs-CZ-x-icu",
	id_zaz integer,
	master_record_id uuid,
	creation_event_id uuid,
	directory_id integer,
	primary_file_id bigint,
	name text collate "cs-CZ-x-icu",
	version bigint,
	id_aut integer,
	fk_fulltext_image integer,
	status4 text,
	fields_fully_cached boolean,
	primary key (id)
);

create table record_holding (
	record_id uuid,
	department_id integer,
	discardion_event_id uuid,
	deletion_event_id uuid,
	creation_event_id uuid,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table def_fraze (
	id_fraze serial,
	fk_frazeskup text,
	fraze text,
	primary key (id_fraze)
);

create table def_popl (
	id_popl serial,
	nazev text,
	fk_typpopl integer,
	poradi integer,
	je_kreditni boolean,
	je_povol boolean,
	sazba_dph numeric,
	primary key (id_popl)
);

create table def_meny (
	id_meny text,
	nazev text,
	primary key (id_meny)
);

create table opac_hledane_vyrazy (
	pocet integer,
	vyraz_flat text,
	vyraz text
);

create table opac_hodnoceni (
	record_id uuid,
	hodnota text,
	pocet integer,
	id_opac_hodnoceni serial,
	primary key (id_opac_hodnoceni)
);

create table opac_rating (
	record_id uuid default gen_random_uuid(),
	counter integer,
	datum timestamptz,
	primary key (record_id)
);

create table uziv_prefs_keys (
	id_key serial,
	name text,
	defval text,
	datatype text,
	structure text,
	fk_valhod integer,
	auto_generated boolean,
	permission text,
	je_system boolean,
	primary key (id_key)
);

create table uziv_prefs (
	fk_uziv integer,
	fk_key integer,
	val text,
	edit_time timestamptz,
	primary key (fk_uziv, fk_key)
);

create table def_pujc_lok (
	fk_pujc integer,
	fk_lokace integer
);

create table platby (
	id_platby serial,
	fk_uziv_vlastnik integer,
	castka numeric,
	fk_popl integer,
	fk_pujc integer,
	fk_uziv integer,
	fk_pujc_pokladna integer,
	datcas timestamptz,
	fk_platby_placeni integer,
	poznamka text,
	primary key (id_platby)
);

create table vazba (
	fk_ex integer,
	volume text,
	rok_vol text,
	rozm_cisel text,
	primary key (fk_ex)
);

create table issues (
	fk_ex integer,
	nazev_cisla text,
	evid_cislo text,
	primary key (fk_ex)
);

create table exemplarentity (
	recordid text
);

create table def_zpnab (
	id_zpnab text,
	nazev text,
	poradi integer,
	primary key (id_zpnab)
);

create table def_temskup (
	id_temskup text,
	nazev text,
	poradi integer,
	primary key (id_temskup)
);

create table def_ucty (
	id_uctu text,
	nazev text,
	poradi integer,
	je_default boolean,
	primary key (id_uctu)
);

create table hl_vymsoub (
	id_vsoub serial,
	nazev text,
	primary key (id_vsoub)
);

create table volume (
	id_vol serial,
	record_id uuid,
	cislo_vol text,
	rok integer,
	pocet_cisel integer,
	popis text,
	periodicita text,
	nasobek_periodicity text,
	datum timestamptz,
	vyrazen boolean,
	datum_smazani timestamptz,
	primary key (id_vol)
);

create table record_collection (
	name text,
	department_id integer,
	order_number integer,
	id uuid default gen_random_uuid(),
	parent_id uuid,
	record_collection_category_id uuid,
	creation_event_id uuid,
	last_update_event_id uuid,
	primary key (id)
);

create table record_collection_item (
	order_number integer,
	id uuid default gen_random_uuid(),
	record_collection_id uuid,
	record_id uuid,
	is_primary boolean,
	primary key (id)
);

create table user_record_collection (
	user_id integer,
	id uuid default gen_random_uuid(),
	record_collection_id uuid,
	primary key (id)
);

create table opac_komentare (
	id_opac_komentare text,
	record_id uuid,
	fk_uziv integer,
	text text,
	datum timestamptz,
	datum_smazani timestamptz,
	primary key (id_opac_komentare)
);

create table opac_menu (
	id_opac_menu serial,
	fk_opac_menu integer,
	poradi integer,
	text text,
	target text,
	login_required boolean,
	permission text,
	gen text,
	je_povol boolean,
	primary key (id_opac_menu)
);

create table box_station (
	id uuid default gen_random_uuid(),
	name text,
	department_id integer,
	primary key (id)
);

create table task_queue (
	id_task serial,
	record_id uuid,
	smazano boolean,
	je_autorita boolean,
	zpracovavan boolean,
	typ smallint,
	primary key (id_task)
);

create table log_vypuc (
	fk_vypakce integer,
	datcas timestamptz,
	fk_vypuc integer,
	pocet integer,
	primary key (fk_vypakce, datcas)
);

create table vypuc_reze_pujcovny (
	fk_vypuc integer,
	fk_pujc integer,
	primary key (fk_vypuc, fk_pujc)
);

create table log_cten (
	fk_uziv_cten integer,
	datum timestamptz,
	primary key (fk_uziv_cten, datum)
);

create table record_operation (
	id uuid default gen_random_uuid(),
	record_id uuid,
	type_id integer,
	fond_id integer,
	fk_uziv integer,
	department_id integer,
	creation_date timestamptz,
	event_id uuid,
	primary key (id)
);

create table record_link (
	id uuid default gen_random_uuid(),
	record_id uuid,
	primary key (id)
);

create table kat1_7 (
	target_record_id uuid,
	cis_pol integer,
	cis_fond integer,
	pocet_vyskytu integer,
	record_id uuid,
	source_record_id uuid,
	primary key (source_record_id, target_record_id, cis_pol, cis_fond)
);

create table kat1_1 (
	id serial,
	record_id uuid,
	fk_zaz integer,
	cis_pol integer,
	poradi_pole integer,
	indik text,
	obsah text,
	datcas timestamptz,
	fk_uziv integer,
	primary key (id)
);

create table karantena (
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table uziv_service_prop (
	id uuid default gen_random_uuid(),
	user_id integer,
	service text,
	prop_name text,
	prop_value text,
	primary key (id)
);

create table record_holding_source (
	record_holding_id uuid,
	id uuid default gen_random_uuid(),
	type_id integer,
	creation_event_id uuid,
	primary key (id)
);

create table obalkyknih (
	record_id uuid default gen_random_uuid(),
	url_backlink text,
	je_autorita boolean,
	zastarale boolean,
	cas_hledani timestamptz,
	vysledek smallint,
	citace text,
	url_cover text,
	fk_fulltext bigint,
	url_toc_pdf text,
	toc text,
	book_id text,
	primary key (record_id)
);

create table kataut_3 (
	fk_aut integer,
	fk_klic integer,
	primary key (fk_aut, fk_klic)
);

create table kataut_2 (
	id_klic serial,
	primary key (id_klic)
);

create table record_key (
	record_id uuid,
	name text,
	val text,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table lokalizace (
	id_lokalizace text,
	fk_pujc integer,
	je_zmena boolean,
	text_cze text,
	text_svk text,
	text_eng text,
	text_ger text,
	text_fra text,
	text_pol text,
	text_bul text
);

create table def_pujc (
	id_pujc serial,
	nazev text,
	poradi integer,
	id uuid,
	fk_nadr integer,
	je_exemp boolean,
	sigla text,
	je_online boolean,
	je_uk boolean,
	account_unit_id integer,
	creation_event_id uuid,
	activation_event_id uuid,
	deletion_event_id uuid,
	sync_id text,
	primary key (id_pujc)
);

create table filter_row (
	id_filter_row serial,
	parent_id integer,
	poradi integer,
	decision text,
	primary key (id_filter_row)
);

create table filter_matcher (
	id_filter_matcher serial,
	fk_filter_row integer,
	fk_matcher integer,
	primary key (id_filter_matcher)
);

create table fulltext_skupiny (
	id_fulltext_skupiny serial,
	fk_nadr integer,
	poradi_skupiny integer,
	nazev text,
	fk_pristup integer,
	primary key (id_fulltext_skupiny)
);

create table mvs_zadanky (
	je_aktiv boolean,
	fk_zaz integer,
	fk_uziv_knih integer,
	fk_uziv_cten integer,
	fk_pujc_vyt integer,
	cislo_mvs text,
	nazev text,
	autor text,
	isbn text,
	nakl text,
	rok integer,
	rocnik text,
	stranka text,
	clanek text,
	dat_zajemdo timestamptz,
	poznamka text,
	lze_fotokopie boolean,
	lze_rezervace boolean,
	lze_prezencni boolean,
	lze_zahranicni boolean,
	id_mvszadanky integer,
	dat_podani timestamptz,
	dat_prevodu timestamptz,
	signatura text
);

create table ini_sekce (
	id_sekce text,
	poradi integer,
	suffix_num integer,
	limit_od integer,
	limit_do integer,
	primary key (id_sekce)
);

create table ini_file (
	id uuid default gen_random_uuid(),
	fk_sekce text,
	fk_klic text,
	fk_pujc integer,
	cis_fond integer,
	hodnota text,
	poznamka text,
	primary key (id)
);

create table ini_keys (
	fk_sekce text,
	id_klic text,
	popis text,
	defval text,
	datovy_typ text,
	fk_valhod integer,
	poradi integer,
	struktura text,
	primary key (fk_sekce, id_klic)
);

create table field_type (
	id text,
	nazev text,
	pic text,
	format text,
	export_id text,
	neniopak boolean,
	auttyp integer,
	fondext integer,
	podpext text,
	prenaset integer,
	fk_frazeskup text,
	generation text,
	primary key (id)
);

create table styly (
	id_styl integer,
	cis_pol integer,
	podpole text,
	poradi_pole integer,
	poradi_podp integer,
	zpus_zobr integer,
	force_search_subject text,
	def_fond text,
	je_autoritni boolean,
	requirement text,
	je_vstup boolean,
	primary key (id_styl, cis_pol, podpole)
);

create table zaznam_historie (
	cis_zaz varchar(20),
	datcas timestamptz,
	obsah bytea
);

create table def_dokindik (
	cis_pol integer,
	i1 varchar(1),
	i2 varchar(1),
	nazev text,
	je_default boolean
);

create table def_autindik (
	cis_pol integer,
	i1 varchar(1),
	i2 varchar(1),
	nazev text,
	je_default boolean
);

create table def_fond (
	id_fond serial,
	nazev text,
	poradi integer,
	parent_id integer,
	je_autoritni boolean,
	je_povol boolean,
	je_perio boolean,
	recordable boolean,
	fond_type_id text,
	binding text,
	kateg_dok text,
	typ_dok text,
	typ_zaz text,
	bib_urov text,
	je_exemp boolean,
	entry_field_type_id text,
	je_newedit boolean,
	z39_typ integer,
	je_zdroj boolean,
	adopting_linked boolean,
	adopting_edited boolean,
	primary key (id_fond)
);

create table record_field (
	id uuid default gen_random_uuid(),
	record_id uuid,
	field_code text,
	field_index integer,
	subfield_code text,
	subfield_index integer,
	text_value text,
	problem text,
	target_record_id uuid,
	text_suffix text,
	last_modification_date timestamptz,
	last_process_date timestamptz,
	large_text_value text,
	numeric_value numeric,
	date_value date,
	datetime_value timestamptz,
	daterange_value daterange,
	datetimerange_value tstzrange,
	boolean_value boolean,
	cache_valid boolean,
	origin_record_id uuid,
	currency_value numeric,
	field_id integer,
	field_type_id integer,
	field_group_id integer,
	primary key (id)
);

create table export (
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table aut_vazby (
	fk_autpod integer,
	fk_autnad integer,
	typ_nadr text,
	primary key (fk_autnad, fk_autpod)
);

create table fond_inclusion (
	id uuid default gen_random_uuid(),
	fond_id integer,
	included_fond_id integer,
	primary key (id)
);

create table pol_fak (
	fk_zaz integer,
	id_polfak serial,
	record_id uuid,
	primary key (id_polfak)
);

create table rozdelovnik (
	fk_zaz integer,
	je_oprava boolean
);

create table akce_prava (
	cis_uzivgroup integer,
	fk_akce integer,
	je_povol boolean,
	primary key (cis_uzivgroup, fk_akce)
);

create table def_akce (
	id_akce serial,
	popis text,
	def_povol boolean,
	fk_akce_nadr integer,
	image text,
	def_hotkey text,
	hk_skupina text,
	primary key (id_akce)
);

create table fdefaut (
	id_fdefaut serial,
	duplicita boolean,
	neniopak boolean,
	primary key (id_fdefaut)
);

create table fdef (
	id_fdef serial,
	duplicita boolean,
	neniopak boolean,
	primary key (id_fdef)
);

create table def_kody008 (
	id uuid default gen_random_uuid(),
	typdok text,
	pozice integer,
	kod text,
	popis text,
	je_default boolean,
	primary key (id)
);

create table def_typdok007 (
	kod text,
	poradi integer,
	popis text,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table def_kody007 (
	id uuid default gen_random_uuid(),
	typdok text,
	pozice integer,
	kod text,
	popis text,
	je_default boolean,
	primary key (id)
);

create table def_popis007 (
	poradi integer,
	kod text,
	popis text,
	id uuid default gen_random_uuid(),
	primary key (id)
);

create table def_vykony (
	id_vykon serial,
	popis text,
	primary key (id_vykon)
);

create table db_struct (
	version_opac integer,
	version_mig_2_0 integer,
	version_opac_2_0 integer,
	version_opac_2_1 integer,
	v2_3 integer
);

create table ini_valhod (
	id_valhod integer,
	poradi integer,
	obsah text,
	popis text,
	primary key (id_valhod, poradi)
);

create table opac_user_prefs_keys (
	id_key integer,
	name text,
	defval text,
	datatype text,
	structure text,
	fk_valhod integer,
	auto_generated boolean
);

create table opac_nenalezene_obalky (
	record_id uuid,
	sluzba text,
	duvod text,
	cas_hledani timestamptz default now(),
	primary key (record_id, sluzba)
);

create table def_ctenkat (
	id_ctenkat text,
	pk_ctenkat serial,
	nazev text,
	poradi integer,
	je_pujc boolean,
	je_upom boolean,
	je_skupina boolean,
	primary key (id_ctenkat)
);

create table def_vypkat (
	je_disl boolean,
	je_prodl boolean,
	id_vypkat text,
	nazev text,
	poradi integer,
	je_pujc boolean,
	je_prez boolean,
	je_prol boolean,
	je_reze boolean,
	primary key (id_vypkat)
);

create table def_ctenvyp (
	pk_ctenvyp serial,
	fk_ctenkat text,
	fk_vypkat text,
	je_reze boolean,
	je_pujc boolean,
	doba_vyp integer,
	doba_u1 integer,
	doba_u2 integer,
	doba_u3 integer,
	doba_u4 integer,
	popl_vyp numeric(8,2),
	popl_obj numeric(8,2),
	popl_reze numeric(8,2),
	popl_prol numeric(8,2),
	popl_u1 numeric(8,2),
	popl_u2 numeric(8,2),
	popl_u3 numeric(8,2),
	popl_u4 numeric(8,2),
	popl_u5 numeric(8,2),
	datum_u1 date,
	datum_u2 date,
	datum_u3 date,
	datum_u4 date,
	datum_u5 date,
	cas_jednotka integer,
	pokuta numeric(8,2),
	kalendar boolean,
	pond boolean,
	uter boolean,
	stre boolean,
	ctvr boolean,
	pate boolean,
	sobo boolean,
	nede boolean,
	tisk_u1 boolean,
	tisk_u2 boolean,
	tisk_u3 boolean,
	tisk_u4 boolean,
	tisk_u5 boolean,
	max_vyp integer,
	max_prol integer,
	je_prol_od_kon_vyp boolean,
	zpus_pujc integer,
	je_pujc_selfcheck boolean,
	primary key (pk_ctenvyp)
);

create table vypuc_rule (
	id_vypuc_rule serial,
	match_always boolean,
	match_ctenkat text,
	match_vypkat text,
	match_pujc integer,
	match_lok text,
	match_temskup text,
	match_status text,
	poradi integer,
	je_zadatelny boolean,
	je_pridelitelny boolean,
	je_pripravovany boolean,
	je_mail boolean,
	je_prez boolean,
	doba_vyp integer,
	doba_u1 integer,
	doba_u2 integer,
	doba_u3 integer,
	doba_u4 integer,
	popl_vyp numeric(8,2),
	popl_obj numeric(8,2),
	popl_reze numeric(8,2),
	popl_prol numeric(8,2),
	popl_u1 numeric(8,2),
	popl_u2 numeric(8,2),
	popl_u3 numeric(8,2),
	popl_u4 numeric(8,2),
	popl_u5 numeric(8,2),
	datum_u1 date,
	datum_u2 date,
	datum_u3 date,
	datum_u4 date,
	datum_u5 date,
	cas_jednotka integer,
	pokuta numeric(8,2),
	kalendar boolean,
	pond boolean,
	uter boolean,
	stre boolean,
	ctvr boolean,
	pate boolean,
	sobo boolean,
	nede boolean,
	tisk_u1 boolean,
	tisk_u2 boolean,
	tisk_u3 boolean,
	tisk_u4 boolean,
	tisk_u5 boolean,
	max_vyp integer,
	max_prol integer,
	je_prol_od_kon_vyp boolean,
	zpus_pujc integer,
	je_pujc_selfcheck boolean,
	primary key (id_vypuc_rule)
);

create table vypuc_rule_matcher (
	fk_vypuc_rule integer,
	fk_matcher integer,
	primary key (fk_vypuc_rule, fk_matcher)
);

create table matcher (
	id_matcher serial,
	negated boolean,
	fk_matcher_type text,
	val text,
	primary key (id_matcher)
);

create table scheduled_tasks (
	task_name text not null,
	task_instance text not null,
	task_data bytea,
	execution_time timestamp with time zone not null,
	picked boolean not null,
	picked_by text,
	last_success timestamp with time zone,
	last_failure timestamp with time zone,
	consecutive_failures integer,
	last_heartbeat timestamp with time zone,
	version bigint not null,
	priority smallint,
	primary key (task_name, task_instance)
);

create table platby_placeni (
	id_platby_placeni serial,
	provider text,
	fk_pujc integer,
	fk_uziv_platce integer,
	fk_uziv integer,
	cas_vytvoreni timestamptz,
	cas_zruseni timestamptz,
	cas_zaplaceni timestamptz,
	cas_refundace timestamptz,
	cas_vyprseni timestamptz,
	chyba text,
	primary key (id_platby_placeni)
);

create table platby_placeni_polozky (
	fk_platby_placeni integer,
	fk_uziv_vlastnik integer,
	castka numeric(12,2),
	fk_popl integer,
	primary key (fk_platby_placeni, fk_uziv_vlastnik, castka, fk_popl)
);

create table diplomky_vazba_stag_verbis (
	id_dipl integer,
	id_zaz integer,
	primary key (id_dipl)
);

create table def_zserver (
	id_zserver integer,
	popis text,
	poradi integer,
	je_autoritni boolean,
	validfond text,
	primary key (id_zserver)
);

create table opac_mapa_regalu (
	id_opac_mapa_regalu text,
	informace text,
	mapa bytea,
	primary key (id_opac_mapa_regalu)
);

create table def_ubyt_rady (
	id_ubyt_rady serial,
	ubyt_pref text,
	ubyt_telo bigint,
	ubyt_delka integer,
	ubyt_suff text,
	primary key (id_ubyt_rady)
);

create table def_prircis_rady (
	id_prircis serial,
	fk_dokfond integer,
	fk_lokace integer,
	prir_pref text,
	prir_telo bigint,
	prir_delka integer,
	prir_suff text,
	primary key (id_prircis)
);

create table def_sign_rady (
	id_sign serial,
	fk_dokfond integer,
	sign_pref text,
	sign_telo bigint,
	sign_delka integer,
	sign_suff text,
	je_prv_suf boolean,
	primary key (id_sign)
);

create table scheduling_shedlock (
	name varchar(64),
	lock_until timestamp,
	locked_at timestamp,
	locked_by varchar(255),
	primary key (name)
);

create table record_collection_category (
	id uuid,
	primary key (id)
);

create table opac_sdi_sendings (
	id_opac_sdi_sending serial,
	fk_opac_sdi integer,
	cas_odeslani timestamptz,
	zaznamy text,
	primary key (id_opac_sdi_sending)
);

create table hl_revi (
	id_revi serial,
	popis text,
	revi_lokace text,
	fk_dokfond integer,
	sign_pref text,
	sign_do text,
	status integer,
	datum timestamptz,
	datum_zal timestamptz,
	datum_zavr timestamptz,
	fk_uziv_zal integer,
	fk_uziv_posl integer,
	vcetne_issue boolean,
	fk_pujc integer,
	prir_od text,
	prir_do text,
	primary key (id_revi)
);

create table revi_capture (
	id_revi_capture serial,
	fk_revi integer,
	kod text,
	cis_ex integer,
	pocet integer,
	typ_zadani integer,
	primary key (id_revi_capture)
);

create table pol_revi (
	id uuid default gen_random_uuid(),
	fk_revi integer,
	posl_revi integer,
	cis_zaz integer,
	cis_ex integer,
	stav_revi integer,
	bar_cod text,
	signatura text,
	prir_cislo text,
	cis_lokace integer,
	cis_vypkat integer,
	cis_temskup integer,
	cis_status integer,
	stav_znak text,
	rozdil integer,
	primary key (id)
);

create table pol_vymfond (
	fk_vsoub integer,
	fk_ex integer,
	datum_in date,
	aktivni boolean
);

create table def_status (
	id_status integer,
	nazev text,
	je_vypuc boolean,
	je_reze boolean,
	primary key (id_status)
);

create table record_demand (
	id uuid default gen_random_uuid(),
	record_id uuid,
	fk_vol integer,
	department_id integer,
	fk_polobj integer,
	creator_uziv_id integer,
	creation_date timestamptz,
	creation_event_id uuid,
	approvement_event_id uuid,
	deletion_event_id uuid,
	primary key (id)
);


create table pops_rizeni (
	id_rizeni timestamptz,
	cas_zob timestamptz,
	cas_zac timestamptz,
	cas_kon timestamptz,
	dat_vyh timestamptz,
	cas_zrus timestamptz,
	default_urg_lhuta integer,
	fk_uziv_zal integer,
	primary key (id_rizeni)
);

create table pops_potvrzeni (
	id_potvrzeni text,
	fk_rizeni integer,
	create_date timestamptz,
	confirm_date timestamptz,
	delete_date timestamptz,
	type text,
	fk_fulltext_agreement bigint,
	fk_fulltext_signed_agreement bigint,
	primary key (id_potvrzeni)
);

create table record_export_filter (
	id uuid default gen_random_uuid(),
	oai_set_id text,
	oai_set_name text,
	record_operation_type_ids text,
	fond_ids text,
	root_department_ids text,
	with_perio boolean,
	with_nonperio boolean,
	with_nonexemplared boolean,
	forbidden_record_ids text,
	sql_clause text,
	primary key (id)
);

create table oai_provider (
	id uuid default gen_random_uuid(),
	record_id uuid,
	set_id uuid,
	ip_addr text,
	datcas timestamptz,
	primary key (id)
);

create table transferred_batch (
	id uuid default gen_random_uuid(),
	transfer_id uuid,
	from_date timestamptz,
	to_date timestamptz,
	start_date timestamptz,
	end_date timestamptz,
	error_message text,
	primary key (id)
);

create table platby_placeni_csobgw (
	id serial,
	fk_platby_placeni integer,
	order_number text,
	pay_id text,
	init_result_code integer,
	init_result_message text,
	process_result_code integer,
	process_result_message text,
	payment_status integer,
	auth_code text,
	customer_code text,
	primary key (id)
);

create table platby_placeni_gopay (
	fk_platby_placeni integer,
	gopay_payment_id bigint
);

create table platby_placeni_gpwebpay (
	fk_platby_placeni integer,
	gpwebpay_order_number text,
	gateway_url text,
	result_prcode integer,
	result_srcode integer,
	result_text text,
	soap_result_state integer,
	soap_result_status text,
	soap_result_substatus text
);

create table def_zpnahr (
	kod text,
	popis text,
	primary key (kod)
);

create table def_stavz (
	id_stavz text,
	popis text,
	poradi integer,
	primary key (id_stavz)
);

-- daily statistics per department (librarian statistics sum them)
create table stat_verdenik (
	fk_pujc integer not null references def_pujc (id_pujc),
	datum date not null,
	fk_budova integer,
	poc_reg_cten integer not null default 0,
	poc_reg_cten15 integer not null default 0,
	pnk_vyp integer not null default 0,
	pnk_int integer not null default 0,
	pnk_kult integer not null default 0,
	pnk_vzdel integer not null default 0,
	pnk_online integer not null default 0,
	vyp_dn integer not null default 0,
	vyp_db integer not null default 0,
	vyp_mn integer not null default 0,
	vyp_mb integer not null default 0,
	vyp_per integer not null default 0,
	vyp_ruk integer not null default 0,
	vyp_mikro integer not null default 0,
	vyp_karto integer not null default 0,
	vyp_hud integer not null default 0,
	vyp_zvuk integer not null default 0,
	vyp_zvob integer not null default 0,
	vyp_obr integer not null default 0,
	vyp_ele integer not null default 0,
	vyp_ost integer not null default 0,
	vyp_prez integer not null default 0,
	vyp_prol integer not null default 0,
	mvs_akt_celk integer not null default 0,
	mvs_akt_ok integer not null default 0,
	mvs_pas_celk integer not null default 0,
	mvs_pas_ok integer not null default 0,
	mmvs_akt_celk integer not null default 0,
	mmvs_akt_ok integer not null default 0,
	mmvs_pas_celk integer not null default 0,
	mmvs_pas_ok integer not null default 0,
	vf_akt_soub integer not null default 0,
	vf_akt_poc integer not null default 0,
	vf_pas_soub integer not null default 0,
	vf_pas_poc integer not null default 0,
	por_konz_rf integer not null default 0,
	met_nav integer not null default 0,
	met_akce_celk integer not null default 0,
	met_akce_nav integer not null default 0,
	primary key (fk_pujc, datum)
);
-- catalogue and cataloguing (step 6a)
-- whether a style is of an authority fond is read from def_fond (joined on id_styl = id_fond); a
-- styly column of the same name made that read ambiguous
alter table styly drop column je_autoritni;
-- the message of a filter row (SpringDbFilterEntityLoader reads it; the web access filter of record details)
alter table filter_row add column if not exists message text;
-- links between authorities: the hierarchy loader compares typ_nadr with numbers (0 sub-, 1 see-also
-- authority) and orders by poradi
alter table aut_vazby alter column typ_nadr type integer using typ_nadr::integer;
alter table aut_vazby add column if not exists poradi integer;
-- Readers, departments and permissions: the registration period (months) and fee of a reader
-- category, which the appserver's registration extension (/registrace) reads
alter table def_ctenkat add column doba_reg integer default 12;
alter table def_ctenkat add column popl_reg numeric(10, 2) default 0;
-- the loan and reservation count limits of a reader category (the SIP2 patron information sends them)
alter table def_ctenkat add column max_vyp integer, add column max_reze integer;
-- the contact kind and source are numbers (ContactType and SourceOfData ids), read and searched as such
alter table uziv_kontakty alter column typ type integer using typ::integer;
alter table uziv_kontakty alter column zdroj type integer using zdroj::integer;
-- newest documents (SpringDbNewestDocumentsLoader reads the view named by setting
-- record.search.newest.viewName): each exemplar of a record with its date, status and department;
-- a discarded exemplar (fk_ubytek set, its status kept) is no news
create view newest_documents as
	select record_id, datum as publish_date, fk_status as exemplar_status_id, fk_pujc as department_id
	from kat1_5 where record_id is not null and datum is not null and fk_ubytek is null;
-- Stock and circulation (step 6b)
-- je_autoritni is a column of def_fond, which the field type loader joins to styly and reads unqualified
alter table styly drop column if exists je_autoritni;
-- volumes take their ids from the sequence the volume creator reads; the column's default uses it too
create sequence if not exists seq_id_volume owned by volume.id_vol;
alter table volume alter column id_vol set default nextval('seq_id_volume');
-- the volume entity writes the year as text (e.g. 2025/2026) and the periodicity and its multiplier as numbers
alter table volume alter column rok type text, alter column periodicita type integer using periodicita::integer, alter column nasobek_periodicity type integer using nasobek_periodicity::integer;
-- messages and files: the sender and recipient addresses of an e-mail sending (SpringDbMessageSendingEmailAddressSaver; type SENDER or RECIPIENT)
create table message_sending_email_address (
	id uuid,
	message_sending_id uuid,
	email_address text,
	type text,
	primary key (id)
);
-- messages and files: file ids are longs (IdentifiedFile ids are Long, read as such), file data and thumbnails are bytes (LoadedIdentifiedFileEntity.data is byte[]; SpringDbFileDataStreamer reads byte[] columns)
alter table fulltext_soubory alter column id_fulltext type bigint, alter column data type bytea using data::bytea, alter column thumbnail type bytea using thumbnail::bytea;
-- messages and files: the message of a filter row (SpringDbFilterEntityLoader reads it; a file shown to a reader passes the web access filter)
alter table filter_row add column if not exists message text;
-- the exemplar type (typ_cisla) is a number: the program reads it as one and searches by numbers
alter table kat1_5 alter column typ_cisla type integer using typ_cisla::integer;
-- an exemplar's thematic group, acquisition way and account are the text codes of their code books
alter table kat1_5 alter column fk_temskup type text, alter column fk_zpnab type text, alter column fk_uctu type text;
-- a stock-taking match keeps the loan category and thematic group codes (text ids of their code books)
alter table pol_revi alter column cis_vypkat type text, alter column cis_temskup type text;
-- Catalogue jobs (step 6a): ratings (SpringDbRatingLoaderAndSaver) take ids from seq_id_opac_hodnoceni,
-- write the time of the last rating and keep the average as a number (the top-rated search compares it)
create sequence if not exists seq_id_opac_hodnoceni owned by opac_hodnoceni.id_opac_hodnoceni;
alter table opac_hodnoceni add column naposledy timestamp with time zone;
alter table opac_hodnoceni alter column hodnota type double precision using hodnota::double precision;
-- public statistics (SpringDbPublicStatsLoader): the active loans count reads the loan kind of vypuc
alter table vypuc add column cis_reze integer;
-- vypuc holds the active (not returned) loans of vypuc2, as the database's triggers on vypuc2 keep it
-- (the loan reminder search joins the loans through it)
create or replace function trg_vypuc2_updvypuc() returns trigger language plpgsql as $$
begin
	delete from vypuc where fk_vypuc in (old.id_vypuc, new.id_vypuc);
	if tg_op <> 'DELETE' and new.dat_vr is null then
		insert into vypuc (fk_pujc, fk_vypuc, fk_uziv_cten, cis_reze) values (new.fk_pujc, new.id_vypuc, new.fk_uziv_cten, new.cis_reze);
	end if;
	return null;
end $$;
create trigger trg_vypuc2_updvypuc after insert or update or delete on vypuc2 for each row execute function trg_vypuc2_updvypuc();

-- Sign-in jobs with outside providers (step 7b): the records depending on a record (whose fields link
-- to it, directly or through other records), which a record save clears from the caches
-- (DependentRecordFieldDbProcInvalidator); with p_with_self the record itself too
create or replace function sproc_dependent_records(p_record_id uuid, p_with_self boolean)
returns table (dependent_id uuid) language sql stable as $$
	with recursive dependent(id) as (
		select p_record_id
		union
		select f.record_id from record_field f join dependent d on f.target_record_id = d.id where f.record_id is not null
	)
	select id from dependent where p_with_self or id <> p_record_id
$$;
-- the kind of an institution is 0 (company) unless the user saver writes 1 (family; UserSaverAppserver
-- writes it only for families, the user loader reads it not null)
alter table instituce alter column typ_instituce set default 0;
-- the role of a user relation is a number (UserRelationEntity.relationTypeId is an Integer, RelationType ids 0-...)
alter table uziv_vazby alter column uziv_role type integer using uziv_role::integer;
-- Stock, acquisition and catalogue exchange (step 8c): order items of acquisition (SpringDbOrderItemLoader reads them; record_demand.fk_polobj names one)
create table pol_objed (
	id_polobj serial,
	record_id uuid,
	fk_zaz integer,
	fk_vol integer,
	fk_dod integer,
	fk_uctu text,
	vyrizeno integer,
	typ_obj integer,
	poc_obj integer,
	poc_dod integer,
	dat_obj timestamptz,
	dat_urg timestamptz,
	dat_dod timestamptz,
	urg_lhuta integer,
	cena_kc numeric(12, 2),
	poznamka text,
	primary key (id_polobj)
);
-- Stock, acquisition and catalogue exchange (step 8c): the geocoder's cache of places of the provenance map (DatabaseCachingGeocoderProxy)
create table opac_geocoding (
	country text,
	city text,
	lat double precision,
	lng double precision
);
-- the years of a provenance map place are numbers: the loader reads them as integers and compares them with the asked year range
alter table opac_places_history alter column year_from type integer using year_from::integer, alter column year_to type integer using year_to::integer;
-- Stock, acquisition and catalogue exchange (step 8c): tenders (pops) as TenderEntity, AgreementEntity, SpringDbDemandLoader and OfferEntity read them;
-- a tender's id is a number (new tenders take it from the sequence), demands are named "<tender id>_..." and offers take ids from SEQ_ID_NABIDKY
create sequence if not exists seq_id_rizeni;
alter table pops_rizeni alter column id_rizeni drop default, alter column id_rizeni type integer using null, alter column id_rizeni set default nextval('seq_id_rizeni');
alter table pops_rizeni add column if not exists nazev text, add column if not exists cas_vyt timestamptz;
alter table pops_potvrzeni add column if not exists supplier_record_id uuid;
create table pops_poptavky (
	id_poptavky text,
	fk_rizeni integer,
	record_id uuid,
	fk_vol integer,
	poc_obj integer,
	cena_kc numeric(12, 2),
	cena_kc_max numeric(12, 2),
	urg_lhuta integer,
	typ_dodani integer,
	primary key (id_poptavky)
);
create sequence if not exists seq_id_nabidky;
create table pops_nabidky (
	id_nabidky integer,
	fk_poptavky text,
	fk_uziv integer,
	supplier_record_id uuid,
	poc_dodatelnych integer,
	cena_jedn numeric(12, 2),
	cas timestamptz,
	poznamka text,
	cas_smazani timestamptz,
	fk_uziv_smaz integer,
	primary key (id_nabidky)
);

-- Public catalogue (jobs A): the hierarchy trees of an authority (SpringDbAuthorityHierarchyLoader, GET /api/records/{id}/hierarchies):
-- one tree per chain of upper (published, not deleted) authorities (aut_vazby typ_nadr 0) from a top one (level 1, typ_vazby 1) down to the record
-- (typ_vazby 0), followed by its lower authorities (typ_vazby 2, published and not deleted, as the loader's subauthorities) in their order, then by name in the Czech alphabet; a record that is no authority has none
create or replace function sproc_aut_strom_uuid(p_record_id uuid)
returns table (record_id uuid, nazev text, typ_vazby integer, uroven integer) language sql stable as $$
	with recursive links as (
		select v.fk_autpod, v.fk_autnad from aut_vazby v join kataut_4 a on a.id_aut = v.fk_autnad join record r on r.id = a.record_id
		where v.typ_nadr = 0 and r.deletion_event_id is null and r.activation_event_id is not null
	), up(path) as (
		select array[a.id_aut] from kataut_4 a where a.record_id = p_record_id
		union all
		select v.fk_autnad || u.path from up u join links v on v.fk_autpod = u.path[1] where v.fk_autnad <> all(u.path)
	), chains as (
		select row_number() over () as tree, path from up u
		where not exists (select 1 from links v where v.fk_autpod = u.path[1] and v.fk_autnad <> all(u.path))
	), nodes as (
		select c.tree, p.lvl::integer as lvl, p.id_aut, case when p.lvl = cardinality(c.path) then 0 else 1 end as typ, 0 as ord
		from chains c cross join unnest(c.path) with ordinality p(id_aut, lvl)
		union all
		select c.tree, cardinality(c.path) + 1, v.fk_autpod, 2, coalesce(v.poradi, 0)
		from chains c join aut_vazby v on v.fk_autnad = c.path[cardinality(c.path)] and v.typ_nadr = 0
	)
	select r.id, coalesce(r.name, a.nazev), n.typ, n.lvl
	from nodes n join kataut_4 a on a.id_aut = n.id_aut join record r on r.id = a.record_id
	where r.deletion_event_id is null and (r.activation_event_id is not null or r.id = p_record_id)
	order by n.tree, n.lvl, n.ord, coalesce(r.name, a.nazev) collate "cs-CZ-x-icu"
$$;
-- Z39.50 client statistics per month and target database (SpringDbPublicStatsLoader.getZClientStatistics, /api/stats/z)
create table log_zklient (
	rok integer,
	mesic integer,
	zdb text,
	pocet_total integer,
	pocet_nalez integer,
	pocet_pouz integer
);
-- groups of acceptable values (SpringDbAcceptableValuesGroupDefValLoader, e.g. the value lists of fields 008): group
-- code kod_val (e.g. VALZEME), the value obsah, its name popis
create table def_val (
	kod_val varchar(20) not null,
	obsah varchar(50) not null,
	popis text,
	primary key (kod_val, obsah)
);
-- the appserver's refresh of a record queued in task_queue (typ 4, after DependentRecordFieldDbProcInvalidator cleared its cached
-- link texts, e.g. in a document merge): its subfields linking a record by the entry subfield (field_type podpext) show that record's
-- name again, valid, as the stand-in's record save shows it (the queue row stays)
create or replace function trg_task_queue_refresh() returns trigger language plpgsql as $$
begin
	update record_field f set text_value = r.name, cache_valid = true, last_modification_date = now() from record r, field_type t, def_fond d
	where f.record_id = new.record_id and f.cache_valid is not true and f.target_record_id = r.id and f.record_id <> r.id
	and t.id = f.field_code || '.' || f.subfield_code and d.id_fond = r.fk_fond and d.entry_field_type_id like '%.' || t.podpext;
	return null;
end $$;
create trigger trg_task_queue_refresh after insert on task_queue for each row when (new.typ = 4) execute function trg_task_queue_refresh();
-- a record written without version and kind row (the batch import, BatchProcessor) starts at version 0 with its kat1_4 row, or kataut_4 in an authority fond, as the stand-in's record save gives it
create or replace function trg_record_kind() returns trigger language plpgsql as $$
begin
	new.version := 0;
	if (select je_autoritni from def_fond where id_fond = new.fk_fond) then insert into kataut_4 (record_id, nazev, datcas) values (new.id, new.name, now());
	else insert into kat1_4 (record_id, datcas, fk_fulltext_skupiny) values (new.id, now(), new.directory_id); end if;
	return new;
end $$;
create trigger trg_record_kind before insert on record for each row when (new.version is null) execute function trg_record_kind();
