/*
 * The tests run the whole program against a shared database and drive it three ways: CSV document
 * import over HTTP, MARC XML record import over HTTP, and the directory batch import called as a
 * bean. They check the results with SQL counts. Setup seeds two accounts, three fonds with their
 * style rows, and the codebooks that exemplar defaults are taken from, all before the program
 * starts. Teardown closes the program and deletes by the same fixed ids and names. Tests that
 * leave records in the department's holdings remove those holdings in their finally blocks. Batch
 * tests reset the stored last batch path and flush the program's caches so the next run starts
 * fresh.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.batchimport.BatchImporter;
import cz.sollania.portaro.batchimport.BatchProcessor;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Event;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.user.User;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Import of documents with exemplars (061/111, POST /api/import with a CSV file) in the running
 * program, as a librarian over HTTP. Each document becomes a record of the librarian's editable
 * document fond (its place, publisher and year one publication field) before its exemplars are saved; saving exemplars is behind the cataloguing licence,
 * so without a licence the import stops there; the administrator (su) imports them with their exemplars.
 */
class ImportJobsTest {

    /** The records the imports make: in fond 2450, or in another test's fond that comes first in a shared database. */
    private static final String IMPORTED = "(select id from record where fk_fond in (2450, 2452, 2453) or name in ('Im Tales', 'Im Songs', 'Im Bad', 'Im Hills', 'Im Rivers', 'Im Dunes', 'Im Meadows', 'Im Heaths', 'Im Prague', 'Im Ashes', 'IM BATCH TALE', 'IM BATCH TWICE', 'IM BATCH OPEN'))";

    /**
     * The columns are separated by semicolons. The tests show which columns matter: the first is
     * the accession number (kat1_5.prir_cislo), the third is the title (record name), the fourth
     * holds authors separated by "|", the sixth is the year, the seventh the publisher, the ninth
     * the place and the tenth the barcode. The "\\n" is a backslash and an n in the Java string.
     * importFile places the text inside a JSON string, where this becomes a newline escape, so the
     * server receives two rows.
     */
    private static final String TWO_DOCUMENTS = "IM-1;Im S 1;Im Tales;Quorvak, Jan|Zwarbel, Eva;;2020;Im Press;1st;Brno;IM0001;2\\n"
            + "IM-2;Im S 2;Im Songs;Zwarbel, Eva;;2021;Im Press;;Praha;IM0002;1";

    /**
     * One running program serves every test of the class. It stays null if start throws before the
     * program is started, and stop checks for that.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // Cleaning first removes leftovers of an interrupted earlier run that used the same ids
        // and names. Without it the inserts below could fail on duplicate keys, or the counts in
        // the tests could be too high.
        clean();
        // All seeding uses a plain JDBC connection before the program starts, so these rows exist
        // before the program first reads them. Rows changed later, while the program runs, are
        // followed by a cache flush instead.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // im3 is a librarian of the root department
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(2450, 'Im im3', 'im3 Im', 'im3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-im3")));
            // The person row gives account 2450 its first and last name. The password was stored
            // as a BCrypt hash, which the HTTP sign-in with "secret-im3" is checked against.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2450, 'Im', 'im3')");
            // su gets the same level and flags below. What separates the two accounts in the tests
            // is the cataloguing licence check: it refuses im3's exemplars and lets su's through.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2450, 99, true, true)");
            // Department 1 is the department that importFile names in every request, and the one
            // under which record_holding rows are counted.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2450, 1)");
            // su is the administrator, a librarian of the root department too
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(2451, 'Im su', 'su Im', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2451, 'Im', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2451, 99, true, true)");
            // This links su to department 1 as well, so both accounts import into the same
            // department.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2451, 1)");
            // the document fond the imported records go to, with the title field
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2450, 'Im books', 2450, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // Field types are shared with the base data and other tests, so an id that already
            // exists is left as it is. clean never deletes field types for the same reason.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // The style rows use the fond id 2450 as id_styl. They list field 245 and its subfield
            // a, which cover the fond's entry field d245.a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2450, 245, '', 1, 0, 3, 0), (2450, 245, 'a', 1, 1, 3, 0)");
            // an older document fond of the library, after 2450
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2452, 'Im old books', 2452, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // Its poradi of 2452 orders it after fond 2450. In the other tests, new CSV documents
            // land in 2450 while fond 2452 holds the pre-existing records.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2452, 245, '', 1, 0, 3, 0), (2452, 245, 'a', 1, 1, 3, 0)");
            // an authority fond of places, with its entry field
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2453, 'Im places', 2453, true, true, false, true, false, true, false, false, false, 'standard', 'a151.a')");
            // The place field 151 and its subfield a give the authority fond 2453 its entry field
            // a151.a.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a151', 'Place', 'TEXT', 0, true, 1, 'physical'), ('a151.a', 'Place name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // With these styles, a MARC import into fond 2453 can carry the 151 $a place name.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2453, 151, '', 1, 0, 3, 0), (2453, 151, 'a', 1, 1, 3, 0)");
            // the codebooks the exemplar defaults come from, and the location the exemplars go to
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (2450, 'Im on shelf', true, true)");
            // The default exemplar status for department 1 points to the status 2450 inserted just
            // above. clean removes only the row whose value is 2450, so other departments'
            // defaults stay.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EXEMP', 'DEFAULTSTATUS', 1, '2450')");
            // Location 2450 is the one importFile sends with every import. clean deletes every
            // exemplar at this location.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (2450, 'Im store', 'IMS', 2450)");
            // The test that empties def_vypkat shows that an exemplar takes its default loan
            // category from this codebook.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('IM', 'Im loanable', 2450, true, false, true, true, false, true)");
            // This codebook and the two below each get one row with code IM, so each has an entry
            // for the exemplar defaults. The def_ucty row is also flagged as default.
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('IM', 'Im import', 2450)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('IM', 'Im general', 2450)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('IM', 'Im account', 2450, true)");
        }
        // The program starts only after the whole seed is committed.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // If start failed before the program existed, closing is skipped, but clean still runs
        // below.
        if (program != null) {
            program.close();
        }
        // Cleanup runs after the program is closed, so the import code is no longer running while
        // its rows are deleted.
        clean();
    }

    /**
     * Deletion goes from dependent rows to the rows they point at: exemplars and record parts,
     * then records, styles and fonds, codebooks, user links, and users last.
     */
    private static void clean() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // IMPORTED is a subquery on record that every statement evaluates again. That is why
            // all statements using it run before the record rows themselves are deleted. If the
            // records went first, these statements would match nothing and leave their rows
            // behind.
            String records = IMPORTED;
            // Exemplars at location 2450 are caught even when their record is not among the
            // imported ones.
            st.executeUpdate("delete from kat1_5 where fk_lokace = 2450 or record_id in " + records);
            for (String table : new String[] {"record_field", "record_holding", "record_operation", "kat1_4", "kataut_4"}) {
                st.executeUpdate("delete from " + table + " where record_id in " + records);
            }
            // This is the last statement that needs IMPORTED. After it, the subquery returns no
            // rows.
            st.executeUpdate("delete from record where id in " + IMPORTED);
            st.executeUpdate("delete from styly where id_styl in (2450, 2452, 2453)");
            st.executeUpdate("delete from def_fond where id_fond in (2450, 2452, 2453)");
            // The value is part of the condition, so only this test's default status row goes.
            st.executeUpdate("delete from ini_file where fk_sekce = 'EXEMP' and fk_klic = 'DEFAULTSTATUS' and hodnota = '2450'");
            st.executeUpdate("delete from def_status where id_status = 2450");
            st.executeUpdate("delete from def_lokace where id_lokace = 2450");
            st.executeUpdate("delete from def_vypkat where id_vypkat = 'IM'");
            st.executeUpdate("delete from def_zpnab where id_zpnab = 'IM'");
            st.executeUpdate("delete from def_temskup where id_temskup = 'IM'");
            st.executeUpdate("delete from def_ucty where id_uctu = 'IM'");
            // These three tables refer to the users, so they are emptied for 2450 and 2451 before
            // the users are deleted.
            for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in (2450, 2451)");
            }
            st.executeUpdate("delete from uzivatele where id_uziv in (2450, 2451)");
        }
    }

    /**
     * Each call opens its own connection and sees the rows the program has committed. The result
     * of next is not checked, so the query must return a row. A bare count(*) always does.
     */
    private static int count(String sql) throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Each call signs im3 in again, so every import uses a fresh signed-in client.
     */
    private static HttpResponse<String> importFile(String fileContent) throws Exception {
        return importFile(program.signedIn("im3", "secret-im3"), fileContent);
    }

    /**
     * The file text is put into the JSON body without escaping. It must therefore contain no
     * double quotes, and any backslash sequences in it are read as JSON escapes; that is how "\\n"
     * separates rows. The department and the location are always 1 and 2450.
     */
    private static HttpResponse<String> importFile(HttpClient user, String fileContent) throws Exception {
        return program.send(user, "POST", "/api/import",
                "{\"fileContent\":\"" + fileContent + "\",\"importer\":\"csv\",\"department\":1,\"location\":2450}");
    }

    @Test
    void importOfTwoDocumentsWithExemplarsStopsAtTheCataloguingLicence() throws Exception {
        // im3 has no cataloguing licence, so this import is expected to fail when the exemplars
        // are saved.
        HttpResponse<String> refused = importFile(TWO_DOCUMENTS);
        assertEquals(403, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("has not licence for cataloging"), refused.body());

        // before the check: the file was read and the first document became a record (of the librarian's first editable fond),
        // held by the department, with its fields; its exemplars and the second document were not saved
        assertEquals(1, count("select count(*) from record where name = 'Im Tales'"));
        // Exactly one imported record is held by department 1. This count relies on the other
        // tests taking their records out of the holdings again.
        assertEquals(1, count("select count(*) from record_holding where department_id = 1 and record_id in " + IMPORTED));
        // The publisher column ends up in 264 $b of that record.
        assertEquals(1, count("select count(*) from record_field f join record r on r.id = f.record_id where r.id in " + IMPORTED + " "
                + "and f.field_code = 'd264' and f.subfield_code = 'b' and f.text_value = 'Im Press'"));
        // Nothing after the refusal is saved, so the second row never becomes a record.
        assertEquals(0, count("select count(*) from record where name = 'Im Songs'"));
        // Exemplars are looked for by barcode and by accession number, so neither column produced
        // one.
        assertEquals(0, count("select count(*) from kat1_5 where bar_cod in ('IM0001', 'IM0002') or prir_cislo in ('IM-1', 'IM-2')"));
    }

    @Test
    void aFileWithAWordForTheYearIsRefusedAndImportsNothing() throws Exception {
        // The sixth column, the year, holds a word instead of digits.
        HttpResponse<String> refused = importFile("IM-3;Im S 3;Im Bad;Quorvak, Jan;;twenty;Im Press;;Brno;IM0003;1");
        // The whole file fails with 500 and nothing is saved, not even the title, as the next
        // check shows.
        assertEquals(500, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("Error while CSV importing"), refused.body());
        assertEquals(0, count("select count(*) from record where name = 'Im Bad'"));
    }

    @Test
    void theRecordImportFormOffersATextareaForTheMarcXml() throws Exception {
        // the form of a record's import (POST /api/records/import), answered while the XML is missing
        HttpResponse<String> form = program.send(program.signedIn("im3", "secret-im3"), "POST", "/api/records/import", "{\"format\":\"marc21.lenient\"}");
        // The XML content is missing, so the answer is 400. Its body carries the form to fill in,
        // and the assertion below checks that this form describes the content field with a
        // textarea editor.
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"editorName\":\"content\",\"options\":{\"type\":\"textarea\"}"), form.body());
    }

    @Test
    void aMarcXmlRecordWithoutLeaderIsImported() throws Exception {
        // a record as the MARC export writes one that has no leader (POST /api/records/import/marc21)
        String xml = "<record><datafield tag=\"245\" ind1=\" \" ind2=\" \"><subfield code=\"a\">Im Leaderless</subfield></datafield></record>";
        // The request is built by hand because the body is XML and must be sent as
        // application/xml. The port is read from the running server's local.server.port property,
        // and fond=2450 chooses the target fond.
        HttpResponse<String> imported = program.signedIn("im3", "secret-im3").send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/api/records/import/marc21?fond=2450")).header("Accept", "application/json").header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, imported.statusCode(), imported.body());
        // The record is found through its d245 field value, not its name. That shows the subfield
        // became a stored field without any leader.
        assertEquals(1, count("select count(*) from record_field f join record r on r.id = f.record_id where r.fk_fond = 2450 and f.field_code = 'd245' and f.text_value = 'Im Leaderless'"));
        // out of the department's holdings again: the document imports count the records the department holds
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_holding where record_id in (select id from record where name = 'Im Leaderless')");
        }
    }

    @Test
    void theAdministratorImportsTwoDocumentsWithTheirExemplars() throws Exception {
        // su holds the licence, so both rows are imported along with their exemplars.
        HttpResponse<String> imported = importFile(program.signedIn("su", "secret-su"),
                "IM-5;Im S 5;Im Hills;Quorvak, Jan;;2019;Im Press;;Brno;IM0005;1\\n"
                + "IM-6;Im S 6;Im Rivers;Zwarbel, Eva;;2018;Im Press;;Praha;IM0006;1");
        assertEquals(200, imported.statusCode(), imported.body());
        // The success message starts with "Importováno ", followed by details.
        assertTrue(imported.body().contains("\"text\":\"Importováno "), imported.body());
        // Both exemplars sit at location 2450, each on its own record and with the barcode from
        // its row.
        assertEquals(2, count("select count(*) from kat1_5 e join record r on r.id = e.record_id "
                + "where e.fk_lokace = 2450 and r.name in ('Im Hills', 'Im Rivers') and e.bar_cod in ('IM0005', 'IM0006')"));
    }

    @Test
    void thePlacePublisherAndYearOfAnImportedDocumentAreOnePublicationField() throws Exception {
        // The row has place Brno, publisher Im Press and year 2017, and no edition.
        HttpResponse<String> imported = importFile(program.signedIn("su", "secret-su"), "IM-7;Im S 7;Im Dunes;Quorvak, Jan;;2017;Im Press;;Brno;IM0007;1");
        assertEquals(200, imported.statusCode(), imported.body());
        // 264 $a Brno $b Im Press $c 2017 in one field
        assertEquals(1, count("select count(distinct f.field_index) from record_field f join record r on r.id = f.record_id "
                + "where r.name = 'Im Dunes' and f.field_code = 'd264' and f.subfield_code in ('a', 'b', 'c')"));
        // There are three matching values and only one distinct field_index among them. So place,
        // publisher and year share a single 264 field. If they had been split into three 264
        // fields, the earlier count would be 3 instead of 1.
        assertEquals(3, count("select count(*) from record_field f join record r on r.id = f.record_id "
                + "where r.name = 'Im Dunes' and f.field_code = 'd264' and f.text_value in ('Brno', 'Im Press', '2017')"));
    }

    @Test
    void anImportIntoALibraryWithoutLoanCategoriesIsRefusedForTheEmptyCodebookInWords() throws Exception {
        // a new library whose loan categories are not set up yet (all put aside meanwhile): the exemplar takes no default loan category
        HttpClient su = program.signedIn("su", "secret-su");
        // The connection stays open for the whole test because the temporary table exists only in
        // this session. The restore in finally therefore has to use this same statement.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The copy keeps every loan category, so they can be put back row for row afterwards.
            st.executeUpdate("create temporary table im_loan_categories as select * from def_vypkat");
            // All loan categories of the shared database are gone until the finally block runs.
            st.executeUpdate("delete from def_vypkat");
            try {
                // The cache flush makes the program read the now empty codebook instead of the
                // categories it had cached.
                program.basic(program.browser(), "su", "secret-su", "/api/cache/invalidate-all");
                HttpResponse<String> refused = importFile(su, "IM-8;Im S 8;Im Meadows;Quorvak, Jan;;2016;Im Press;;Brno;IM0008;1");
                assertEquals(500, refused.statusCode(), refused.body());
                // The error text names the empty input list from which the default loan category
                // would be picked.
                assertTrue(refused.body().contains("Input list for resolving default is empty"), refused.body());
                assertEquals(0, count("select count(*) from kat1_5 where bar_cod = 'IM0008'"));
            } finally {
                // The categories are restored first and the cache is flushed second, so the tests
                // after this one see the categories again.
                st.executeUpdate("insert into def_vypkat select * from im_loan_categories");
                program.basic(program.browser(), "su", "secret-su", "/api/cache/invalidate-all");
            }
        }
    }

    @Test
    void aDocumentTheLibraryHasTwiceInAnotherFondIsNotImportedAsAThirdRecord() throws Exception {
        // the library's older fond 2452 holds 'Im Heaths' twice (both in the department's holdings)
        HttpClient su = program.signedIn("su", "secret-su");
        // Only 245 $a is given, so the two records differ by nothing but their ids.
        String xml = "<record><datafield tag=\"245\" ind1=\" \" ind2=\" \"><subfield code=\"a\">Im Heaths</subfield></datafield></record>";
        // The same XML is imported twice into fond 2452, which gives two records titled Im Heaths.
        for (int i = 0; i < 2; i++) {
            HttpResponse<String> imported = su.send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                    + "/api/records/import/marc21?fond=2452")).header("Accept", "application/json").header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, imported.statusCode(), imported.body());
        }
        try {
            // Only the accession number, second column, title, barcode and count are filled. The
            // author, year, publisher and place are empty.
            HttpResponse<String> imported = importFile(su, "IM-9;Im S 9;Im Heaths;;;;;;;IM0009;1");
            assertEquals(200, imported.statusCode(), imported.body());
            assertTrue(imported.body().contains("Document EXISTS in DB Im Heaths"), imported.body());
            // The count stays at two, so finding an existing match created no third record.
            assertEquals(2, count("select count(*) from record where name = 'Im Heaths'"));
            // The exemplar goes onto an existing record of fond 2452 instead of a new one.
            assertEquals(1, count("select count(*) from kat1_5 e join record r on r.id = e.record_id where r.fk_fond = 2452 and e.bar_cod = 'IM0009'"));
        } finally {
            // out of the department's holdings again: the document imports count the records the department holds
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from record_holding where record_id in (select id from record where name = 'Im Heaths')");
            }
        }
    }

    @Test
    void aBookNamedAsAPlaceOfTheLibrarysAuthoritiesIsImportedAsADocumentWithItsExemplar() throws Exception {
        // the library's authority of the place 'Im Prague' (fond 2453, in the department's holdings)
        HttpClient su = program.signedIn("su", "secret-su");
        // Field 151 is the place field of the authority fond, so this record names a place, not a
        // document.
        String xml = "<record><datafield tag=\"151\" ind1=\" \" ind2=\" \"><subfield code=\"a\">Im Prague</subfield></datafield></record>";
        HttpResponse<String> authority = su.send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/api/records/import/marc21?fond=2453")).header("Accept", "application/json").header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, authority.statusCode(), authority.body());
        try {
            // The title equals the authority's place name. The authors and publication columns are
            // empty.
            HttpResponse<String> imported = importFile(su, "IM-10;Im S 10;Im Prague;;;;;;;IM0010;1");
            assertEquals(200, imported.statusCode(), imported.body());
            // "ADD Document" reports that a new record was made, because the authority was not
            // taken as a match.
            assertTrue(imported.body().contains("ADD Document Im Prague"), imported.body());
            // The exemplar sits on a record of a fond other than 2453 with the same name, the
            // newly added document.
            assertEquals(1, count("select count(*) from kat1_5 e join record r on r.id = e.record_id where r.fk_fond <> 2453 and r.name = 'Im Prague' and e.bar_cod = 'IM0010'"));
            // The authority itself got no exemplar.
            assertEquals(0, count("select count(*) from kat1_5 e join record r on r.id = e.record_id where r.fk_fond = 2453"));
        } finally {
            // out of the department's holdings again: the document imports count the records the department holds
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from record_holding where record_id in (select id from record where name = 'Im Prague')");
            }
        }
    }

    @Test
    void aBookWhoseAuthorIsCataloguedWithHisDatesIsFoundByHisNameWhenImportedAgain() throws Exception {
        // the library's 'Im Ashes' of Quorvak, Jan, 1950- (100 $a ends with the comma before $d, as catalogued; fond 2450, in the department's holdings)
        HttpClient su = program.signedIn("su", "secret-su");
        // The catalogued $a keeps the comma that comes before $d. The CSV gives the name without
        // that comma or the dates.
        String xml = "<record><datafield tag=\"100\" ind1=\"1\" ind2=\" \"><subfield code=\"a\">Quorvak, Jan,</subfield><subfield code=\"d\">1950-</subfield></datafield>"
                + "<datafield tag=\"245\" ind1=\"1\" ind2=\"0\"><subfield code=\"a\">Im Ashes</subfield></datafield></record>";
        HttpResponse<String> book = su.send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/api/records/import/marc21?fond=2450")).header("Accept", "application/json").header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, book.statusCode(), book.body());
        try {
            // the importer looks the document up by its title and its first author's name without the trailing punctuation
            HttpResponse<String> imported = importFile(su, "IM-11;Im S 11;Im Ashes;Quorvak, Jan;;;;;;IM0011;1");
            assertEquals(200, imported.statusCode(), imported.body());
            // The row matched the existing record by title and author, so only an exemplar is
            // added.
            assertTrue(imported.body().contains("Document EXISTS in DB Im Ashes"), imported.body());
            // A single Im Ashes record remains after the import.
            assertEquals(1, count("select count(*) from record where name = 'Im Ashes'"));
        } finally {
            // out of the department's holdings again: the document imports count the records the department holds
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from record_holding where record_id in (select id from record where name = 'Im Ashes')");
            }
        }
    }

    @Test
    void aRecordFileDroppedIntoTheBatchDirectoryBecomesARecordWithItsText() throws Exception {
        // the library drops a record file into the batch import's directory (test/ of the working directory) and the import runs
        Path directory = Files.createDirectories(Path.of("test"));
        // The meta doc_name gives the record its name. The tests look the name up in upper case,
        // for example 'IM BATCH TALE'.
        Path file = Files.writeString(directory.resolve("im-batch-1.htm"),
                "<html><head><meta name=\"doc_name\" content=\"Im Batch Tale\"></head><body><p>Im once upon a time</p></body></html>");
        try {
            // The import runs synchronously on the bean and reads the test/ directory.
            program.ctx.getBean(BatchImporter.class).importData();
            // a document of fond 1, finished cataloguing, named by its doc_name, its paragraph the title
            assertEquals(1, count("select count(*) from record r join record_field f on f.record_id = r.id where r.name = 'IM BATCH TALE' "
                    + "and r.fk_fond = 1 and r.record_status_id = 4 and f.field_code = 'd245' and f.subfield_code = 'a' and f.text_value = 'Im once upon a time'"));
        } finally {
            // The file goes first, because deleting a directory fails while it still holds
            // anything.
            Files.delete(file);
            Files.delete(directory);
            // Forgetting the stored path lets the next batch test's file be read, not skipped.
            forgetTheLastBatchFile();
        }
    }

    @Test
    void aRecordFileTheBatchImportImportedIsNotImportedAgainByItsNextRun() throws Exception {
        // the batch import runs twice over its directory (test/ of the working directory) with one record file
        Path directory = Files.createDirectories(Path.of("test"));
        Path file = Files.writeString(directory.resolve("im-batch-2.htm"),
                "<html><head><meta name=\"doc_name\" content=\"Im Batch Twice\"></head><body><p>Im twice told</p></body></html>");
        try {
            // The first run imports the file and stores it as the last path.
            program.ctx.getBean(BatchImporter.class).importData();
            // The second run passes the file stored by the first run.
            program.ctx.getBean(BatchImporter.class).importData();
            // the second run skips past the file the first imported (the import's last path)
            assertEquals(1, count("select count(*) from record where name = 'IM BATCH TWICE'"));
        } finally {
            Files.delete(file);
            Files.delete(directory);
            forgetTheLastBatchFile();
        }
    }

    @Test
    void aRecordTheBatchImportBroughtInOpensInTheCatalogue() throws Exception {
        // the batch import brings in a record file (test/ of the working directory), then a reader opens the record
        Path directory = Files.createDirectories(Path.of("test"));
        // As in the other batch tests, the name in doc_name becomes the record name, in upper
        // case.
        Path file = Files.writeString(directory.resolve("im-batch-3.htm"),
                "<html><head><meta name=\"doc_name\" content=\"Im Batch Open\"></head><body><p>Im open book</p></body></html>");
        // This setup needs a connection while the program runs, so the cache flush below follows
        // it.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // the library's document fond 1, where the batch import puts its records (another test's fond 1 may be there already)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1, 'Im batch books', 1, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a') on conflict do nothing");
            // The styles of fond 1 are added only where missing, so another test's styles for it
            // are kept.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1, 245, '', 1, 0, 3, 0), (1, 245, 'a', 1, 1, 3, 0) on conflict do nothing");
        }
        // The flush lets the program see fond 1 and its styles, which were just inserted, before
        // the import.
        program.basic(program.browser(), "su", "secret-su", "/api/cache/invalidate-all");
        try {
            program.ctx.getBean(BatchImporter.class).importData();
            String id;
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select id from record where name = 'IM BATCH OPEN'")) {
                // Only one record with this name is expected. Its id builds the URL of the
                // catalogue request.
                rs.next();
                id = rs.getString(1);
            }
            // The record is fetched by a client that has not signed in, the way a reader would
            // open it.
            HttpResponse<String> record = program.send(RunningProgram.browser(), "GET", "/api/records/" + id, null);
            assertEquals(200, record.statusCode(), record.body());
            // The answer carries both the name taken from doc_name and the paragraph text taken
            // from the body.
            assertTrue(record.body().contains("IM BATCH OPEN") && record.body().contains("Im open book"), record.body());
        } finally {
            Files.delete(file);
            Files.delete(directory);
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Matching on the name deletes fond 1 only if this test created it, so another
                // test's fond 1 stays.
                st.executeUpdate("delete from def_fond where id_fond = 1 and nazev = 'Im batch books'");
                // The styles of fond 1 go only when no fond 1 is left to use them.
                st.executeUpdate("delete from styly where id_styl = 1 and not exists (select 1 from def_fond where id_fond = 1)");
            }
            // Forgetting the path also flushes the cache, which drops the deleted fond 1 from it.
            forgetTheLastBatchFile();
        }
    }

    @Test
    void eachRecordOfABatchGetsThePictureBesideItsOwnFile() throws Exception {
        // two record files in one batch, each in its own folder: the first with a picture beside it, the second without
        Path pictured = Files.createDirectories(Path.of("test/h1096a"));
        // The second folder holds only a record file, so no picture sits beside it.
        Path plain = Files.createDirectories(Path.of("test/h1096b"));
        Path picturedFile = Files.writeString(pictured.resolve("h1096-a.htm"), "<html><head><meta name=\"doc_name\" content=\"h1096 Pictured\"></head><body><p>h1096 with picture</p></body></html>");
        // Only the picture's name and its place beside the first record file are checked below.
        Path picture = Files.write(pictured.resolve("h1096-pic.png"), new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        Path plainFile = Files.writeString(plain.resolve("h1096-b.htm"), "<html><head><meta name=\"doc_name\" content=\"h1096 Plain\"></head><body><p>h1096 without picture</p></body></html>");
        // The names here are fixed, so rows left by an earlier run are removed before this run.
        forgetThePicturedBatch();
        try {
            // the consumer hands both files to the processor as one batch, under its event of the root department
            Department root = ((Provider<Department>) program.ctx.getBean("rootDepartmentProvider")).get();
            // The event is saved inside getAuthenticated, so the save has an authentication for
            // the root department. The event that results is then passed to the processor.
            Event event = new SideThreadAuthenticationIsolator(program.ctx.getBean(AuthenticationHolder.class), (Provider<User>) program.ctx.getBean("portaroUserProvider"),
                    program.ctx.getBean("executorService", ExecutorService.class))
                    .getAuthenticated(root, auth -> program.ctx.getBean("eventer", Eventer.class).save("record-creation", auth, root, null));
            // Both paths go to the processor together, so the two records are made in the same
            // batch.
            program.ctx.getBean(BatchProcessor.class).process(List.of(picturedFile, plainFile), event);
            // the pictured record's primary file is its picture, in the directory made for it; the plain one has none
            assertEquals(1, count("select count(*) from record r join fulltext_soubory f on f.id_fulltext = r.primary_file_id and f.fk_fulltext_skupiny = r.directory_id "
                    + "where r.name = 'H1096 PICTURED' and f.nazev = 'h1096-pic.png'"));
            // The second record has neither a primary file nor a directory, so the first record's
            // picture was not shared across folders.
            assertEquals(1, count("select count(*) from record where name = 'H1096 PLAIN' and primary_file_id is null and directory_id is null"));
        } finally {
            // The order deletes the files before their folders and the folders before test/, since
            // only empty directories can be deleted.
            for (Path path : List.of(picturedFile, picture, plainFile, pictured, plain, Path.of("test"))) {
                Files.delete(path);
            }
            // Running the cleanup again removes the rows this run made, as the files are already
            // gone.
            forgetThePicturedBatch();
        }
    }

    /** The records, the picture and its directory of eachRecordOfABatchGetsThePictureBesideItsOwnFile are gone. */
    private static void forgetThePicturedBatch() throws Exception {
        // Record fields are deleted before their records, and the picture's file row before its
        // directory row.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_field where record_id in (select id from record where name in ('H1096 PICTURED', 'H1096 PLAIN'))");
            st.executeUpdate("delete from record where name in ('H1096 PICTURED', 'H1096 PLAIN')");
            st.executeUpdate("delete from fulltext_soubory where nazev = 'h1096-pic.png'");
            // The directory row is also found by the picture's name, which the cleanup expects the
            // directory to bear.
            st.executeUpdate("delete from fulltext_skupiny where nazev = 'h1096-pic.png'");
        }
    }

    /** The batch import's last path (import/batchImportLastPath of the root department) is a file of the test gone again. */
    private static void forgetTheLastBatchFile() throws Exception {
        // Dropping the stored path makes the next batch run start over from the directory's first
        // file.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'import' and fk_klic = 'batchImportLastPath'");
        }
        // The cache is flushed because the program may still hold the deleted path.
        program.basic(program.browser(), "su", "secret-su", "/api/cache/invalidate-all");
    }
}
