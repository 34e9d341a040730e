/*
 * Checks, against a live database and the running program, how exemplars reach the MARC export
 * (910 per sigla, 996 per exemplar, 856 file links), that the OAI-PMH harvest is refused, and how
 * exemplars are deleted, saved and discarded through forms sent back to the program. Before the
 * program starts, one JDBC pass writes every shared fixture row: users, settings, branches, fond,
 * statuses, codebooks, four records and their exemplars. Most fixed ids sit in the 2500–2549 range
 * so that clean can delete them by range. The MARC tests call RecordsToMarcRecordsMapper from the
 * program's Spring context directly and read its output through fields. The other tests go over
 * HTTP, and each one removes the rows it adds in a finally block or before its assertions.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.object.IdentifiedValue;
import cz.sollania.portaro.commons.object.repo.AllByIdsLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.marcxml.model.StrictRecordMarcDto;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.export.RecordExport;
import cz.sollania.portaro.record.export.marc.RecordsToMarcRecordsMapper;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The exemplar fields of record exports (060: 910 holdings per sigla, 996 CPK exemplar fields), joined to
 * the MARC export of the start. The OAI-PMH provider, the only way out of that export, stays behind the
 * licence: the test keeps the set over HTTP and sees the refusal, and maps the set's two records with the
 * program's own MARC mapper (the one the provider's marc21 format uses). Also the deletion of several exemplars
 * at once (the administrator su 2509), and the exemplar form sent back as the program gave it.
 */
class ExemplarExportJobsTest {

    /**
     * Seeded record ids; the loop in start gives them kat1_4 ids 2500 to 2503 in this order (R1,
     * R2, R3, R4), and the exemplar rows' fk_zaz values refer to those numbers.
     */
    private static final String R1 = "00000000-0000-4000-8000-000000002500";
    private static final String R2 = "00000000-0000-4000-8000-000000002501";
    /**
     * Id of the record_export_filter row that the first test creates over HTTP and clean deletes;
     * the other MARC tests reuse the same UUID for a RecordExport that exists only in memory.
     */
    private static final String SET = "00000000-0000-4000-8000-000000002502";
    private static final String R3 = "00000000-0000-4000-8000-000000002503";
    private static final String R4 = "00000000-0000-4000-8000-000000002504";
    /**
     * Already wrapped in SQL quotes, so it can be formatted straight into the inserts as both the
     * creation and the activation event.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";
    /**
     * Rows written to ini_file for department 1 in start and deleted by section and key in clean,
     * so a setting added here is also removed. ExportableExemplarStatuses 2500 is why the
     * exemplars with status 2501 are left out of 910 and 996. The expected 856 link begins with
     * the ServerUrl value.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_EXEMP", "ExportableExemplarStatuses", "2500"},
            {"record.export", "field910AddingEnabled", "true"},
            {"record.export", "cpkExportExemplarsEnabled", "true"},
            {"exemplar.export", "fieldNumber", "991"},
            {"record.export", "attachmentsInMarcExportEnabled", "true"},
            {"OPAC", "ServerUrl", "http://localhost"},
            {"OPAC_LOAN", "LoansEnabled", "true"},
            {"EVERBIS", "EditovatelneVlastnostiExemplare", "PRIR_CISLO;SIGNATURA;BAR_COD;FK_LOKACE;FK_VYPKAT;FK_TEMSKUP;FK_ZPNAB;FK_STATUS;FK_UCTU"}};

    /**
     * Shared by every test and started only after the fixtures are written; it stays null if
     * seeding or start fails, which is why stop checks for null.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Runs first so that rows left by an aborted earlier run do not collide with the fixed
            // ids below.
            clean(st);
            // The password is stored as a BCrypt hash; the plain text is what the tests pass to
            // signedIn.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values ('Exex exex1', 'exex1 Exex', 'exex1', '%s', %s, %s)"
                    .formatted(new BCryptPasswordEncoder().encode("secret-exex1"), EVENT, EVENT));
            // The generated user id is not known here, so the person, its definition and its link
            // to department 1 select it by username.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Exex', username from uzivatele where username = 'exex1'");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'exex1'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'exex1'");
            // su (2509) is the administrator, a librarian of the root department too
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (2509, 'Exex su', 'su Exex', 'su', '%s', %s, %s)"
                    .formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            // su has the fixed id 2509, so these rows and clean can name it directly without a
            // lookup.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2509, 'Exex', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2509, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2509, 1)");
            for (String[] setting : SETTINGS) {
                // The cast to Object[] spreads the three strings over the three %s placeholders,
                // instead of passing the array as one argument.
                st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('%s', '%s', 1, '%s')".formatted((Object[]) setting));
            }
            // three branches of the library, each with its sigla; branch C is not shown online
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk, sigla) values "
                    + "(2500, 'Exex branch A', 2500, 1, true, true, true, 'EXA001'), (2501, 'Exex branch B', 2501, 1, true, true, true, 'EXB001'), "
                    + "(2502, 'Exex branch C', 2502, 1, true, false, true, 'EXC001')");
            // Fond 2500 holds every seeded record; the first test's export set filters on it as a
            // non-periodical fond.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2500, 'Exex books', 2500, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict do nothing keeps existing definitions of these field types, and clean
            // never deletes them, so they outlive the test run.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Style 2500 lists field 245 and its subfield a; clean removes it by id_styl.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2500, 245, '', 1, 0, 3, 0), (2500, 245, 'a', 1, 1, 3, 0)");
            // 2500 is exported, 2501 (withdrawn) is not
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (2500, 'Exex on shelf', true, true), (2501, 'Exex withdrawn', false, false)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (2500, 'Exex store', 'XS', 2500)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('EX25', 'Exex loan', 2500, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('EX25', 'Exex general', 2500)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('EX25', 'Exex purchase', 2500)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('EX25', 'Exex account', 2500, false)");
            // Counter for kat1_4 ids; the post-increment below gives R1 2500, R2 2501, R3 2502 and
            // R4 2503.
            int zaz = 2500;
            for (String[] rec : new String[][] {{R1, "Exex pigeon ledger"}, {R2, "Exex heron ledger"}, {R3, "Exex crane ledger"}, {R4, "Exex owl ledger"}}) {
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 2500, 4, '%s', 1, %s, %s)".formatted(rec[0], rec[1], EVENT, EVENT));
                st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', %d)".formatted(rec[0], zaz++));
                // Each record is held by department 1 and gets one 245 $a equal to its name, which
                // the later searches and the loan pages show as its title.
                st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(rec[0], EVENT));
                st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                        + "values ('%s', 'd245', 0, 'a', 0, '%s', true, now())").formatted(rec[0], rec[1]));
            }
            // R4 has no exemplar but a directory with a plan of no file category
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (2500, null, 0, 'Exex owl files', 1)");
            // velikost 8 matches the eight bytes of the stored text; stav_zpracovani is 0 and the
            // file has no category, which the 856 test relies on.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (2500, 'Exex owl plan', 'owl-plan.txt', 8, 2500, 0, 'exex owl'::bytea)");
            // Only R4 gets the directory, so R1 has no files and yields no 856.
            st.executeUpdate("update record set directory_id = 2500 where id = '" + R4 + "'");
            // R1: two exemplars in branch A; R2: one in branch B and a withdrawn one in branch A; R3: one in branch C, which is not online
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(2500, '%1$s', 2500, 2500, 2500, 2500, 2500, 'EX25', 'Exex 10', 'EXEX2500', 1, now(), 0), ".formatted(R1)
                    + "(2501, '%1$s', 2500, 2500, 2500, 2500, 2500, 'EX25', 'Exex 9', 'EXEX2501', 1, now(), 0), ".formatted(R1)
                    + "(2502, '%1$s', 2501, 2501, 2500, 2500, 2500, 'EX25', 'Exex 20', 'EXEX2502', 1, now(), 0), ".formatted(R2)
                    + "(2503, '%1$s', 2501, 2500, 2500, 2500, 2501, 'EX25', 'Exex 1', 'EXEX2503', 1, now(), 0), ".formatted(R2)
                    + "(2504, '%1$s', 2502, 2502, 2500, 2500, 2500, 'EX25', 'Exex 30', 'EXEX2504', 1, now(), 0)".formatted(R3));
        }
        // With JDBC's default auto-commit every insert is already committed, and the connection is
        // closed before the program starts and reads the rows.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Closed before clean so that the program holds no rows or cached settings while they are
        // deleted.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            clean(st);
        }
    }

    /**
     * Deletes children before parents: user rows before uzivatele, loans before exemplars,
     * exemplars and fields before records, files before their group, branches last. The id ranges
     * also cover the rows that single tests add (2505–2542), so a test that died before its
     * finally leaves nothing behind. On an empty database every delete simply matches nothing.
     */
    private static void clean(Statement st) throws Exception {
        // Subquery text pasted into each IN clause, so rows of both users are found whatever id
        // exemplar user exex1 received.
        String users = "(select id_uziv from uzivatele where username = 'exex1' or id_uziv = 2509)";
        for (String table : new String[] {"osoby", "def_uziv", "vaz_uziv_pujc"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv in " + users);
        }
        st.executeUpdate("delete from uzivatele where username = 'exex1' or id_uziv = 2509");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s' and fk_pujc = 1".formatted(setting[0], setting[1]));
        }
        // The export set that the first test posts; it does not exist when clean runs before
        // start.
        st.executeUpdate("delete from record_export_filter where id = '" + SET + "'");
        String records = "('" + R1 + "', '" + R2 + "', '" + R3 + "', '" + R4 + "')";
        // The range covers loans 2506, 2507, 2510 and 2511 added by single tests.
        st.executeUpdate("delete from vypuc2 where id_vypuc between 2500 and 2549");
        st.executeUpdate("delete from kat1_5 where id_ex between 2500 and 2549");
        for (String table : new String[] {"record_holding", "record_field", "kat1_4"}) {
            st.executeUpdate("delete from " + table + " where record_id in " + records);
        }
        st.executeUpdate("delete from record where id in " + records);
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny = 2500");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = 2500");
        st.executeUpdate("delete from styly where id_styl = 2500");
        st.executeUpdate("delete from def_fond where id_fond = 2500");
        // Covers both seeded statuses 2500 and 2501.
        st.executeUpdate("delete from def_status where id_status between 2500 and 2549");
        st.executeUpdate("delete from def_lokace where id_lokace = 2500");
        st.executeUpdate("delete from def_vypkat where id_vypkat = 'EX25'");
        st.executeUpdate("delete from def_temskup where id_temskup = 'EX25'");
        st.executeUpdate("delete from def_zpnab where id_zpnab = 'EX25'");
        st.executeUpdate("delete from def_ucty where id_uctu = 'EX25'");
        st.executeUpdate("delete from def_pujc where id_pujc between 2500 and 2549");
    }

    @Test
    @SuppressWarnings("unchecked")
    void theExportOfTwoRecordsCarriesTheirExemplarsAndTheHarvestStaysBehindTheLicence() throws Exception {
        // the librarian keeps an OAI set of the fond, exemplared records only
        HttpClient librarian = program.signedIn("exex1", "secret-exex1");
        // withNonexemplared false limits the set to records that have exemplars; the status code
        // of the creation is asserted, with the body as the failure message.
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-exports", ("{\"id\":\"%s\",\"oaiSetId\":\"exex-books\",\"oaiSetName\":\"Exex books\","
                + "\"fonds\":[2500],\"withPerio\":false,\"withNonperio\":true,\"withNonexemplared\":false}").formatted(SET));
        assertEquals(200, created.statusCode(), created.body());

        // harvesting the set in MARC 21 is refused by the licence check before any record is mapped
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "GET", "/api/oai?verb=ListRecords&metadataPrefix=marc21&set=exex-books", null, "Accept", "text/xml");
        // The refusal happens before any record is mapped, so the test checks the mapping itself
        // through the mapper bean below.
        assertEquals(501, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("<error>Module OAI-PMH Provider is not enabled on this server</error>"), refused.body());

        // the set's two records through the program's MARC mapper, as an anonymous harvester of the root department
        RecordExport set = ((ByIdLoadable<RecordExport, String>) program.ctx.getBean("recordExportByOaiSetIdLoader")).getById("exex-books");
        // R1 and R2 are loaded by id directly; R3 and R4 are left out here.
        List<Record> records = ((AllByIdsLoadable<Record, UUID>) program.ctx.getBean("exportedRecordLoader")).getAllByIds(List.of(UUID.fromString(R1), UUID.fromString(R2)));
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // Anonymous auth with the root department, as an anonymous harvester would map them.
        List<IdentifiedValue<UUID, StrictRecordMarcDto>> marc = program.ctx.getBean(RecordsToMarcRecordsMapper.class)
                .map(records, set, CurrentAuth.createAsAnonymous(), root);

        // one 910 per sigla with the first signature in shelf order (9 before 10), one 996 per exemplar in the exemplar list's order
        assertEquals(List.of("910 $aEXA001 $bExex 9"), fields(marc, R1, "910"));
        // In each 996 $b is the exemplar id, $c its signature, $l the branch name, $r the location
        // name and $e the sigla; the fields follow the order of the exemplar list, 2500 before
        // 2501.
        assertEquals(List.of("996 $b2500 $cExex 10 $lExex branch A $rExex store $sA $a0 $eEXA001", "996 $b2501 $cExex 9 $lExex branch A $rExex store $sA $a0 $eEXA001"), fields(marc, R1, "996"));
        // the withdrawn exemplar (status not exportable) is left out: no 910 of branch A for R2, no 996 of it
        assertEquals(List.of("910 $aEXB001 $bExex 20"), fields(marc, R2, "910"));
        assertEquals(List.of("996 $b2502 $cExex 20 $lExex branch B $rExex store $sA $a0 $eEXB001"), fields(marc, R2, "996"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theExemplarOfABranchNotOnlineIsExportedHidden() throws Exception {
        // Built in memory and never saved; the two nulls are passed for the remaining constructor
        // arguments.
        RecordExport set = new RecordExport(UUID.fromString(SET), "exex-all", "Exex all", null, null);
        List<Record> records = ((AllByIdsLoadable<Record, UUID>) program.ctx.getBean("exportedRecordLoader")).getAllByIds(List.of(UUID.fromString(R3)));
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        List<IdentifiedValue<UUID, StrictRecordMarcDto>> marc = program.ctx.getBean(RecordsToMarcRecordsMapper.class)
                .map(records, set, CurrentAuth.createAsAnonymous(), root);

        // branch C is not shown online: its exemplar goes out under its sigla, hidden in the CPK field ($q0)
        assertEquals(List.of("910 $aEXC001 $bExex 30"), fields(marc, R3, "910"));
        // Branch C still gets its 910 and a 996 with its sigla; only the trailing $q0 differs from
        // the online branches.
        assertEquals(List.of("996 $b2504 $cExex 30 $lExex branch C $rExex store $sA $a0 $eEXC001 $q0"), fields(marc, R3, "996"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aRecordWithoutFilesGoesOutInTheMarcExportThatLinksFiles() throws Exception {
        RecordExport set = new RecordExport(UUID.fromString(SET), "exex-all", "Exex all", null, null);
        List<Record> records = ((AllByIdsLoadable<Record, UUID>) program.ctx.getBean("exportedRecordLoader")).getAllByIds(List.of(UUID.fromString(R1)));
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        List<IdentifiedValue<UUID, StrictRecordMarcDto>> marc = program.ctx.getBean(RecordsToMarcRecordsMapper.class)
                .map(records, set, CurrentAuth.createAsAnonymous(), root);

        // the export links the files of records (attachmentsInMarcExportEnabled); R1 has no directory, so no 856
        assertEquals(List.of(), fields(marc, R1, "856"));
        assertEquals(List.of("910 $aEXA001 $bExex 9"), fields(marc, R1, "910"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theMarcExportLinksAFileOfNoCategoryWithoutItsCategoryName() throws Exception {
        RecordExport set = new RecordExport(UUID.fromString(SET), "exex-all", "Exex all", null, null);
        List<Record> records = ((AllByIdsLoadable<Record, UUID>) program.ctx.getBean("exportedRecordLoader")).getAllByIds(List.of(UUID.fromString(R4)));
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        List<IdentifiedValue<UUID, StrictRecordMarcDto>> marc = program.ctx.getBean(RecordsToMarcRecordsMapper.class)
                .map(records, set, CurrentAuth.createAsAnonymous(), root);

        // the plan has no file category: its 856 carries the link alone
        assertEquals(List.of("856 $uhttp://localhost/files/2500"), fields(marc, R4, "856"));
    }

    @Test
    void aLibrarianDeletingTwoExemplarsOneOfWhichHasLoansIsRefusedBeforeEitherIsDeleted() throws Exception {
        // 2505 has no loan, 2506 was lent once (a returned loan); the librarian does not let the loans history pass
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Both exemplars belong to R4 (kat1_4 id 2503) with status 2501, which is the status
            // the check after the refusal expects to find.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(2505, '%1$s', 2503, 2500, 2500, 2500, 2501, 'EX25', 'Exex 40', 'EXEX2505', 1, now(), 0), (2506, '%1$s', 2503, 2500, 2500, 2500, 2501, 'EX25', 'Exex 41', 'EXEX2506', 1, now(), 0)".formatted(R4));
            // dat_vr is set five days ago, so 2506 has only a returned loan, which still counts as
            // loan history.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_vr, pocet_prol) select 2506, '%s', 2506, id_uziv, 2500, 0, now() - interval '20 days', now() - interval '5 days', 0 from uzivatele where username = 'exex1'".formatted(R4));
        }
        try {
            // With ignoreExistingLoansHistory false the whole request must fail; 2505 alone would
            // be deletable.
            HttpResponse<String> refused = program.send(program.signedIn("su", "secret-su"), "POST", "/api/exemplars/delete", "{\"exemplars\":[2505,2506],\"ignoreExistingLoansHistory\":false}");
            // Only the body is asserted, with the status code in the failure message; the message
            // names 2506 as the exemplar with loans.
            assertTrue(refused.body().contains("Exemplář 2506 má výpůjčky"), refused.statusCode() + " " + refused.body());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 java.sql.ResultSet kept = st.executeQuery("select count(*) from kat1_5 where id_ex in (2505, 2506) and fk_status = 2501")) {
                assertTrue(kept.next() && kept.getInt(1) == 2, "an exemplar was deleted behind the refusal");
            }
        } finally {
            // The loan is removed before its exemplar.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 2506");
                st.executeUpdate("delete from kat1_5 where id_ex in (2505, 2506)");
            }
        }
    }

    @Test
    void aLibrarianDeletingAnExemplarOnceInAnExchangeSetIsRefusedUntilHeLetsTheExchangeSetsHistoryPass() throws Exception {
        // 2512 was in the exchange set 2512 once (pol_vymfond); the librarian first does not let that history pass
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(2512, '%s', 2503, 2500, 2500, 2500, 2501, 'EX25', 'Exex 42', 'EXEX2512', 1, now(), 0)".formatted(R4));
            // aktivni false: the exemplar is no longer in the set, only in its history.
            st.executeUpdate("insert into pol_vymfond (fk_vsoub, fk_ex, datum_in, aktivni) values (2512, 2512, '2024-03-01', false)");
        }
        try {
            HttpClient su = program.signedIn("su", "secret-su");
            // The first request keeps the history check and must be refused; the second, with the
            // flag true, must succeed.
            HttpResponse<String> refused = program.send(su, "POST", "/api/exemplars/delete", "{\"exemplars\":[2512],\"ignoreExistingExchangeSetsHistory\":false}");
            assertTrue(refused.body().contains("Exemplář 2512"), refused.statusCode() + " " + refused.body());
            HttpResponse<String> deleted = program.send(su, "POST", "/api/exemplars/delete", "{\"exemplars\":[2512],\"ignoreExistingExchangeSetsHistory\":true}");
            assertEquals(200, deleted.statusCode(), deleted.body());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 java.sql.ResultSet status = st.executeQuery("select fk_status from kat1_5 where id_ex = 2512")) {
                // Yields -1 when the row is gone, so a removed row fails with a value different
                // from a status other than 0.
                assertEquals(0, status.next() ? status.getInt(1) : -1);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from pol_vymfond where fk_vsoub = 2512");
                // Removes any operation rows on R4 that the deletion left, before the exemplar row
                // itself.
                st.executeUpdate("delete from record_operation where record_id = '" + R4 + "'");
                st.executeUpdate("delete from kat1_5 where id_ex = 2512");
            }
        }
    }

    @Test
    void anExemplarFormGivenBackWithItsBranchLocationStatusAndTypeAsItCameSavesTheExemplar() throws Exception {
        // without identifiers the form comes back with the branch, location, status and type as their objects; the librarian fills them in and sends it back
        HttpClient su = program.signedIn("su", "secret-su");
        // Sent without identifiers, so the program answers with a form rather than saving; the
        // body is kept as text.
        String form = program.send(su, "POST", "/api/exemplars", "{\"document\":\"" + R4 + "\",\"department\":2500,\"location\":2500,\"status\":2500,\"loanCategory\":\"EX25\","
                + "\"thematicGroup\":\"EX25\",\"acquisitionWay\":\"EX25\",\"account\":\"EX25\"}").body();
        // 13 is the length of the "formObject": key, so the substring starts at the object's
        // value; it ends where ,"submitPath" begins, which assumes that key follows formObject.
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        // Branch, location and status come back as objects with their ids, and the exemplar type
        // comes back as an object with id 0.
        assertTrue(formObject.contains("\"department\":{\"id\":2500,") && formObject.contains("\"location\":{\"id\":2500,") && formObject.contains("\"status\":{\"id\":2500,")
                && formObject.contains("\"type\":{\"id\":0,"), form);
        // Only the identifiers are filled in; everything else is sent back exactly as the program
        // gave it.
        HttpResponse<String> saved = program.send(su, "POST", "/api/exemplars", formObject.replace("\"identifiers\":null", "\"identifiers\":[{\"accessNumber\":\"EX-2520\",\"signature\":\"Exex 52\"}]"));
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
             java.sql.ResultSet row = st.executeQuery("select count(*) from kat1_5 where prir_cislo = 'EX-2520' and fk_pujc = 2500 and fk_lokace = 2500 and fk_status = 2500")) {
            // The count is read first and the cleanup runs next, so the assertions come after the
            // cleanup and the rows are gone even when an assertion fails.
            int inBranch = row.next() ? row.getInt(1) : 0;
            st.executeUpdate("delete from record_operation where record_id = '" + R4 + "'");
            st.executeUpdate("delete from kat1_5 where prir_cislo = 'EX-2520'");
            assertEquals(200, saved.statusCode(), saved.body());
            assertEquals(1, inBranch);
        }
    }

    @Test
    void aLibrarianPrintingTheLoansOfATitleNamedWithAngleBracketsReadsItsWholeName() throws Exception {
        // R5, 'Exex <Tajný> deník', its exemplar 2507 lent to exex1 a week ago
        String r5 = "00000000-0000-4000-8000-000000002505";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 2500, 4, 'Exex <Tajný> deník', 1, %s, %s)".formatted(r5, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2507)".formatted(r5));
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(2507, '%s', 2507, 2500, 2500, 2500, 2500, 'EX25', 'Exex 50', 'EXEX2507', 1, now(), 0)".formatted(r5));
            // An open loan: no return date, with dat_prol set 21 days ahead.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) select 2507, '%s', 2507, id_uziv, 2500, 0, now() - interval '7 days', now() + interval '21 days', 0 from uzivatele where username = 'exex1'".formatted(r5));
            HttpClient librarian = program.signedIn("su", "secret-su");
            // The generated id of exex1 is needed for the page path.
            java.sql.ResultSet row = st.executeQuery("select id_uziv from uzivatele where username = 'exex1'");
            int user = row.next() ? row.getInt(1) : 0;
            HttpResponse<String> page = program.send(librarian, "GET", "/users/" + user + "/print-loan-confirmation", null, "Accept", "text/html");
            assertEquals(200, page.statusCode(), page.body());
            // jsoup would read an unescaped <Tajný> as a tag and drop it from the cell text, so
            // the full name is found only if the page escapes the angle brackets.
            assertEquals("Exex <Tajný> deník", org.jsoup.Jsoup.parse(page.body()).select(".loan-confirmation-print td:eq(0)").text(), page.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 2507");
                st.executeUpdate("delete from kat1_5 where id_ex = 2507");
                st.executeUpdate("delete from kat1_4 where record_id = '" + r5 + "'");
                st.executeUpdate("delete from record where id = '" + r5 + "'");
            }
        }
    }

    @Test
    void aLibrarianExportingTheLoansHeSortedByDueDateGetsThemInThatOrder() throws Exception {
        // exex1 was lent the pigeon ledger (2500) due in 10 days and later the heron ledger (2502) due in 30 days
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The casts to uuid are needed because PostgreSQL resolves untyped literals in a union
            // to text, which the uuid column would reject.
            st.executeUpdate(("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) select 2510, '%s'::uuid, 2500, id_uziv, 2500, 0, now() - interval '7 days', now() + interval '10 days', 0 from uzivatele where username = 'exex1' union all "
                    + "select 2511, '%s'::uuid, 2502, id_uziv, 2501, 0, now() - interval '3 days', now() + interval '30 days', 0 from uzivatele where username = 'exex1'").formatted(R1, R2));
            java.sql.ResultSet row = st.executeQuery("select id_uziv from uzivatele where username = 'exex1'");
            int user = row.next() ? row.getInt(1) : 0;
            HttpClient librarian = program.signedIn("su", "secret-su");
            // The loans of exex1 sorted by end date; pigeon (due in 10 days) must come before
            // heron (due in 30 days).
            HttpResponse<String> searched = program.send(librarian, "GET", "/api/search?type=loan-search&kind=loan&lender=" + user + "&sorting=endDate", null);
            assertTrue(searched.body().indexOf("Exex pigeon ledger") < searched.body().indexOf("Exex heron ledger"), searched.body());
            // The first 36-character id in the search response is taken as the id of the search,
            // which the export then names as its object.
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"([0-9a-f-]{36})\"").matcher(searched.body());
            assertTrue(id.find(), searched.body());
            // The CSV export must keep the sorting of the search it exports.
            HttpResponse<String> csv = program.send(librarian, "GET", "/export?object=" + id.group(1) + "&target=searched-loans-csv:", null);
            assertEquals(200, csv.statusCode(), csv.body());
            assertTrue(csv.body().contains("Exex heron ledger") && csv.body().indexOf("Exex pigeon ledger") < csv.body().indexOf("Exex heron ledger"), csv.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (2510, 2511)");
            }
        }
    }

    @Test
    void aDiscardionFormGivenBackWithItsExemplarAsItCameDiscardsTheExemplar() throws Exception {
        // 2530 of the owl ledger, worn out; without the cost the form comes back with the exemplar as its object, the librarian fills the cost in and sends it back
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The replacement way EX25 that the discard request names; it is removed at the end.
            st.executeUpdate("insert into def_zpnahr (kod, popis) values ('EX25', 'Exex paid')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(2530, '%s', 2503, 2500, 2500, 2500, 2500, 'EX25', 'Exex 60', 'EXEX2530', 1, now(), 0)".formatted(R4));
        }
        try {
            HttpClient su = program.signedIn("su", "secret-su");
            // Sent without a cost, so the answer is a form, not a discard.
            String form = program.send(su, "POST", "/api/exemplars/discard", "{\"exemplar\":2530,\"replacementWay\":\"EX25\",\"reason\":\"Exex worn\"}").body();
            String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
            // The form object must begin with the exemplar as an object with id 2530 and leave the
            // cost empty.
            assertTrue(formObject.startsWith("{\"exemplar\":{\"id\":2530,") && formObject.contains("\"cost\":null"), form);
            // Only the cost is filled in before the form goes back.
            HttpResponse<String> discarded = program.send(su, "POST", "/api/exemplars/discard", formObject.replace("\"cost\":null", "\"cost\":10"));
            assertEquals(200, discarded.statusCode(), discarded.body());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 java.sql.ResultSet row = st.executeQuery("select count(*) from kat1_5 e join ubytky u on u.id_ubytek = e.fk_ubytek where e.id_ex = 2530 and e.fk_status = 11 and u.duvod_uby = 'Exex worn' and u.zpus_nahr = 'EX25'")) {
                assertTrue(row.next() && row.getInt(1) == 1, "exemplar 2530 was not discarded");
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The ubytky row is found through the exemplar, so it is deleted before the
                // exemplar row.
                st.executeUpdate("delete from ubytky where id_ubytek in (select fk_ubytek from kat1_5 where id_ex = 2530)");
                st.executeUpdate("delete from record_operation where record_id = '" + R4 + "'");
                st.executeUpdate("delete from kat1_5 where id_ex = 2530");
                st.executeUpdate("delete from def_zpnahr where kod = 'EX25'");
            }
        }
    }

    @Test
    void aLibrarianOpensTheDetailOfARecordHeldInTwoBranches() throws Exception {
        // the heron ledger (R2), its exemplars in branches B and A; the detail lists the record's exports by their names
        HttpResponse<String> view = program.send(program.signedIn("su", "secret-su"), "GET", "/api/records/" + R2 + "/view", null);
        assertEquals(200, view.statusCode(), view.body());
        assertTrue(view.body().contains("Exex heron ledger"), view.body());
    }

    @Test
    void aLibrarianFindsTheExemplarsOfARangeOfSignaturesWithoutNumbers() throws Exception {
        // copies of the owl ledger shelved by words: Exex Alpha and Exex Beta lie between Exex A and Exex C, Exex Delta does not
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Three signatures with no numbers; by word order Alpha and Beta fall between Exex A
            // and Exex C, while Delta comes after C.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(2540, '%1$s', 2503, 2500, 2500, 2500, 2500, 'EX25', 'Exex Alpha', 'EXEX2540', 1, now(), 0), (2541, '%1$s', 2503, 2500, 2500, 2500, 2500, 'EX25', 'Exex Beta', 'EXEX2541', 1, now(), 0), ".formatted(R4)
                    + "(2542, '%1$s', 2503, 2500, 2500, 2500, 2500, 'EX25', 'Exex Delta', 'EXEX2542', 1, now(), 0)".formatted(R4));
        }
        try {
            // %20 encodes the spaces in the range bounds.
            String found = program.send(program.signedIn("su", "secret-su"), "GET", "/api/search?kind=exemplar&rootFond=2500&signatureStart=Exex%20A&signatureEnd=Exex%20C", null).body();
            // Delta must be missing from the whole body, not just from the signature fields.
            assertTrue(found.contains("\"signature\":\"Exex Alpha\"") && found.contains("\"signature\":\"Exex Beta\"") && !found.contains("Exex Delta"), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_5 where id_ex between 2540 and 2542");
            }
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void aLibrarianExportingTheSearchedExemplarsToXlsGetsNamedColumnHeaders() throws Exception {
        // the program's XLS exporter of searched exemplars with the coded headers of ExemplarConfig's table, as it registers it under the exports licence
        cz.sollania.portaro.config.ExemplarConfig config = program.ctx.getBean(cz.sollania.portaro.config.ExemplarConfig.class);
        // Four columns whose headers are message codes, translated when the exporter writes them.
        cz.sollania.portaro.grid.TableGenerator<cz.sollania.portaro.exemplar.ExemplarWithDocumentAndDiscardion> table = new cz.sollania.portaro.grid.TableGenerator<cz.sollania.portaro.exemplar.ExemplarWithDocumentAndDiscardion>()
                .withColumn(cz.sollania.portaro.commons.localization.Texts.ofMessageCoded("exemplar.AccessNumber.abbr"), cz.sollania.portaro.exemplar.ExemplarProxy::getAccessNumber)
                .withColumn(cz.sollania.portaro.commons.localization.Texts.ofMessageCoded("exemplar.Signature.abbr"), cz.sollania.portaro.exemplar.ExemplarProxy::getSignature)
                .withColumn(cz.sollania.portaro.commons.localization.Texts.ofMessageCoded("exemplar.BarCode.abbr"), cz.sollania.portaro.exemplar.ExemplarProxy::getBarCode)
                .withColumn(cz.sollania.portaro.commons.localization.Texts.ofMessageCoded("department.Department.abbr"), cz.sollania.portaro.exemplar.ExemplarProxy::getDepartment);
        // withHeader makes the first row hold the translated column headers.
        cz.sollania.portaro.export.Exporter xls = new cz.sollania.portaro.export.TableGeneratorXlsFileExporter("exemplars.xls", (cz.sollania.portaro.commons.localization.Translator) program.ctx.getBean("translator"),
                cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider.of("http://localhost"), table, cz.sollania.portaro.exemplar.ExemplarWithDocumentAndDiscardion.class).withHeader();
        // Registers the exporter in the running program's resolver under the target name used in
        // the export request below; the registration stays in place for the rest of the run.
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("searched-exemplars-xls:", cz.sollania.portaro.export.SearchedItemsExporter.ofUnlimited(
                cz.sollania.portaro.export.SubjectConvertingExporter.create(xls, cz.sollania.portaro.exemplar.view.ExemplarToExemplarWithDocumentAndDiscardionViewableItemsConverter.createChunkingAndCacheDeleting(
                        (AllByIdsLoadable) program.ctx.getBean("nonDetailedDocumentLoader"), (cz.sollania.portaro.commons.cache.CacheDeleter) program.ctx.getBean("recordCache"), config.discardionLoader()),
                        org.springframework.core.convert.TypeDescriptor.collection(List.class, org.springframework.core.convert.TypeDescriptor.valueOf(cz.sollania.portaro.exemplar.Exemplar.class)))));
        // the librarian finds the copies of branch B by the bar code of the heron ledger's and exports them
        HttpClient su = program.signedIn("su", "secret-su");
        // The bar code matches only exemplar 2502 of R2, in branch B.
        String found = program.send(su, "GET", "/api/search?kind=exemplar&rootFond=2500&barCode=EXEX2502", null).body();
        java.util.regex.Matcher search = java.util.regex.Pattern.compile("\"id\":\"([0-9a-f-]{36})\"").matcher(found);
        assertTrue(search.find(), found);
        HttpResponse<String> exported = program.send(su, "GET", "/export?object=" + search.group(1) + "&target=searched-exemplars-xls:", null);
        assertEquals(200, exported.statusCode(), exported.body());
        // Expects the four header cells, then the row of 2502. Empty cells are filtered out, which
        // drops the access number, because the seeded exemplar has none.
        assertEquals(List.of("Přír. č.", "Sign.", "Čár. kód", "Odd.", "Exex 20", "EXEX2502", "Exex branch B"),
                org.jsoup.Jsoup.parse(exported.body(), "", org.jsoup.parser.Parser.xmlParser()).select("Data").eachText().stream().filter(cell -> !cell.isEmpty()).toList(), exported.body());
    }

    /**
     * Finds the mapped record by id, throwing NoSuchElementException when it is absent, and
     * formats each datafield with the given tag as the tag followed by " $" code value for each
     * subfield. Worked case: tag 910 with subfields a=EXA001 and b=Exex 9 gives "910 $aEXA001
     * $bExex 9". Control fields are not read.
     */
    private static List<String> fields(List<IdentifiedValue<UUID, StrictRecordMarcDto>> marc, String recordId, String tag) {
        StrictRecordMarcDto record = marc.stream().filter(v -> v.id().toString().equals(recordId)).findFirst().orElseThrow().value();
        return record.datafields().stream()
                .filter(field -> field.tag().equals(tag))
                .map(field -> field.tag() + field.subfields().stream().map(s -> " $" + s.code() + s.value()).collect(Collectors.joining()))
                .toList();
    }
}
