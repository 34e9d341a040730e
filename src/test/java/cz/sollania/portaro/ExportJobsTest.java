/*
 * Runs the program against its database and checks record exports kept as OAI sets, OAI-PMH
 * harvests, exports and prints to files, print templates taken from a department's custom files,
 * reader prints and searches of outside catalogues. JUnit calls start() once before any test: it
 * writes the class-wide fixture rows over JDBC and then starts the shared RunningProgram. Each
 * test then either sends HTTP requests as the librarian ex3, another user or an anonymous client,
 * or calls beans taken from program.ctx directly, and checks the answers and the stored rows.
 * Tests that change configuration rows under the running program call /api/cache/invalidate-all
 * before their requests, and again after undoing the change in a finally block. Several tests
 * register exporters on the shared ExporterResolver bean before asking /export for them.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.date.UnboundedDatetimeRange;
import cz.sollania.portaro.commons.ip.IpAddressFactory;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.InstantUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.Verb;
import cz.sollania.portaro.oai.provider.handler.JacksonHttpOaiRequestHandler;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiHandler;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;

import java.io.StringReader;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Record exports (OAI sets) kept by a librarian, the OAI-PMH provider and the record exports to
 * files, both behind the licence, started as run mode start with the appserver stand-in.
 */
class ExportJobsTest {

    /**
     * Id of the document that the harvest, export, collection and inventory tests read. start()
     * deletes and re-creates its record, kat1_4, holding and title rows, so each run begins with
     * the same record whatever an earlier run left.
     */
    private static final String RECORD = "00000000-0000-4000-8000-000000001000";
    /**
     * Id of the export that the first test creates and then edits. The edit is sent under this
     * same id, and the stored row is read back by it from record_export_filter.
     */
    private static final String SET = "00000000-0000-4000-8000-000000001001";

    private static RunningProgram program;

    /**
     * Writes the class-wide fixture rows over one connection and statement before the program is
     * started. Each insert follows a delete of the same keys, so a run that stopped halfway leaves
     * nothing that makes the next run's inserts collide.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Replaces department 1's OPAC_USER Login value with 'Username-Password'. The delete
            // keeps the key to a single row, whatever an earlier run or the installation left.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Subquery giving ex3's id_uziv, since the id is generated by the database and not
            // known here. The osoby, def_uziv and vaz_uziv_pujc rows that point at it through
            // fk_uziv are deleted before the uzivatele row itself.
            String users = "(select id_uziv from uzivatele where username = 'ex3')";
            st.executeUpdate("delete from osoby where fk_uziv in " + users);
            st.executeUpdate("delete from def_uziv where fk_uziv in " + users);
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in " + users);
            st.executeUpdate("delete from uzivatele where username = 'ex3'");
            // pwd gets a BCrypt hash of the password that the tests sign in with. BCrypt salts
            // each hash, so the stored text differs from run to run while signedIn still matches
            // it. Both event columns take the same fixed event id that the other inserts use.
            st.executeUpdate(("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values ('Ex ex3', 'ex3 Ex', 'ex3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-ex3")));
            // The insert-select by username gives the osoby row the id_uziv that the previous
            // insert generated. The def_uziv and vaz_uziv_pujc rows below are linked by the same
            // pattern.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Ex', username from uzivatele where username = 'ex3'");
            // ex3 is a librarian of the root department
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'ex3'");
            // Links ex3 to department 1. The OAI tests load this department with getById(1), and
            // the holdings and custom directories below name it.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'ex3'");
            // Removes the exports left by earlier runs. Every export the tests create has an
            // oai_set_id starting with 'ex-' and is created under a fixed id, so without this a
            // second run would meet its own rows.
            st.executeUpdate("delete from record_export_filter where oai_set_id like 'ex-%'");
            // OAI identifiers of records by their record id
            st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic in ('documentIdPattern', 'authorityIdPattern') and fk_pujc = 1");
            // Both identifier patterns of department 1 put the record id after 'oai:ex:'. A
            // harvest of RECORD therefore answers with the identifier
            // oai:ex:00000000-0000-4000-8000-000000001000, which is the form the GetRecord tests
            // send and look for.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('oai', 'documentIdPattern', 1, 'oai:ex:{recordId}'), ('oai', 'authorityIdPattern', 1, 'oai:ex:{recordId}')");

            // a document of its own fond, held by the root department
            String event = "'00000000-0000-4000-8000-000000000001'";
            // The dependent rows of RECORD go first and the record row last. The same order is
            // kept wherever this class removes a record.
            st.executeUpdate("delete from record_holding where record_id = '" + RECORD + "'");
            st.executeUpdate("delete from record_field where record_id = '" + RECORD + "'");
            st.executeUpdate("delete from kat1_4 where record_id = '" + RECORD + "'");
            st.executeUpdate("delete from record where id = '" + RECORD + "'");
            // Fond 1000 is rebuilt on each run, together with the styly rows under id_styl 1000,
            // the same number as the fond.
            st.executeUpdate("delete from styly where id_styl = 1000");
            st.executeUpdate("delete from def_fond where id_fond = 1000");
            // Fond 1000, 'Ex books', has entry_field_type_id d245.a, which is the subfield that
            // the title rows below fill. Most other records of the class are created in this fond
            // too.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1000, 'Ex books', 1000, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // The field types are kept across runs and never deleted. 'on conflict (id) do
            // nothing' lets the insert pass when they already exist.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Two styly rows for field 245. The first is the field itself, with an empty subfield
            // code. The second is subfield a, placed after it by poradi_podp 0 then 1.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1000, 245, '', 1, 0, 3, 0), (1000, 245, 'a', 1, 1, 3, 0)");
            // The record's name equals its title text, so here an answer holding the title cannot
            // tell the name from the field. The long-paragraph test later gives the two different
            // values to tell them apart.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, 'Ex Pigeon ledger', 1, %s, %s)".formatted(RECORD, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 1000)".formatted(RECORD));
            // Held by department 1 with no deletion event. The deleted-record test sets
            // deletion_event_id on a holding to get the other case.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(RECORD, event));
            // The only field of RECORD: d245 at field_index 0, with subfield a at index 0, marked
            // cache_valid. The MARC test expects exactly one datafield and one subfield from it.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd245', 0, 'a', 0, 'Ex Pigeon ledger', true, now())").formatted(RECORD));
            // a Z39.50 catalogue of the library (its stand-in answers from the local records)
            st.executeUpdate("delete from def_zserver where id_zserver = 1044");
            // Z server 1044, not an authority server, with validfond '1000': the fond of the
            // document that the outside-catalogue search test inserts.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (1044, 'Ex Z catalogue', 1044, false, '1000')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1");
            // Department 1's ZServers list names both servers of the class. stop() deletes this
            // row only while its value is still '1044,1045'.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ZServers', 1, '1044,1045')");
            // and one of authorities, of persons of fond 1045
            st.executeUpdate("delete from def_zserver where id_zserver = 1045");
            // Z server 1045 is marked je_autoritni true, with validfond '1045'. This matches the
            // fond created next and the person record that the authority search test inserts.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (1045, 'Ex Z authorities', 1045, true, '1045')");
            st.executeUpdate("delete from def_fond where id_fond = 1045");
            // Fond 1045 is an authority fond whose entry field is a100.a. Unlike fond 1000, stop()
            // deletes it.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1045, 'Ex persons', 1045, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
        }
        // Started only after every fixture statement above has run and the connection has been
        // closed.
        program = RunningProgram.start();
    }

    /**
     * Closes the program first, then removes the Z-server rows, their ZServers entry and fond
     * 1045. RECORD, fond 1000, ex3 and the 'ex-' exports stay in place; start() deletes and
     * rebuilds them on the next run.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The hodnota condition leaves the row alone if the ZServers value was changed to
            // something else during the run.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1 and hodnota = '1044,1045'");
            st.executeUpdate("delete from def_zserver where id_zserver in (1044, 1045)");
            st.executeUpdate("delete from def_fond where id_fond = 1045");
        }
    }

    /**
     * Creates export SET and edits it under the same id. It then checks the result three ways: in
     * the list answer, in the stored row, and through the refusals of a nameless set and of an
     * anonymous client.
     */
    @Test
    void aLibrarianKeepsTheRecordExports() throws Exception {
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-exports", ("{\"id\":\"%s\",\"oaiSetId\":\"ex-books\",\"oaiSetName\":\"Ex books set\","
                + "\"fonds\":[1000],\"withPerio\":false,\"withNonperio\":true,\"withNonexemplared\":true}").formatted(SET));
        assertEquals(200, created.statusCode(), created.body());
        // The edit keeps oaiSetId but changes oaiSetName and turns withNonexemplared to false. The
        // checks below see both new values, which shows the edit reached SET's row rather than
        // adding another.
        HttpResponse<String> edited = program.send(librarian, "POST", "/api/record-exports/edit", ("{\"id\":\"%s\",\"oaiSetId\":\"ex-books\",\"oaiSetName\":\"Ex renamed set\","
                + "\"fonds\":[1000],\"withPerio\":false,\"withNonperio\":true,\"withNonexemplared\":false}").formatted(SET));
        assertEquals(200, edited.statusCode(), edited.body());

        // The list is checked as raw JSON text. The first half of the assertion therefore holds
        // only while the serializer writes oaiSetName directly after oaiSetId.
        String list = program.send(librarian, "GET", "/api/record-exports", null).body();
        assertTrue(list.contains("\"oaiSetId\":\"ex-books\",\"oaiSetName\":\"Ex renamed set\"") && list.contains("\"withNonexemplared\":false"), list);
        // The list of fonds [1000] is stored as the text '1000' in fond_ids. with_perio keeps the
        // false that both requests sent.
        try (Connection connection = RunningProgram.connect();
             ResultSet row = connection.createStatement().executeQuery("select fond_ids, with_perio from record_export_filter where id = '" + SET + "'")) {
            assertTrue(row.next());
            assertEquals("1000", row.getString("fond_ids"));
            assertEquals(false, row.getBoolean("with_perio"));
        }

        // a set without a name is not saved: the form comes back
        HttpResponse<String> nameless = program.send(librarian, "POST", "/api/record-exports", "{\"id\":\"00000000-0000-4000-8000-000000001002\",\"oaiSetId\":\"ex-nameless\"}");
        // Without oaiSetName nothing is saved. The answer is 400 and carries responseType
        // SubmittingForm, the form to fill again.
        assertEquals(400, nameless.statusCode(), nameless.body());
        assertTrue(nameless.body().contains("\"responseType\":\"SubmittingForm\""), nameless.body());
        // nobody signed in sees no exports
        assertEquals(401, program.send(HttpClient.newHttpClient(), "GET", "/api/record-exports", null).statusCode());
    }

    /**
     * The same refusal through the edit path. The 400 answer holds the form with its field labels,
     * and both OAI set fields must carry their readable Czech label text.
     */
    @Test
    void theFormOfAnEditedExportNamesTheOaiSetFieldsInWords() throws Exception {
        // an export edited without its name: the form comes back with the labels of its fields
        HttpResponse<String> form = program.send(program.signedIn("ex3", "secret-ex3"), "POST", "/api/record-exports/edit",
                "{\"id\":\"00000000-0000-4000-8000-000000001004\",\"oaiSetId\":\"ex-unnamed\"}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"label\":\"Identifikátor OAI sady\"") && form.body().contains("\"label\":\"Název OAI sady\""), form.body());
    }

    @Test
    void anExportFormGivenBackWithItsFondAsItCameKeepsTheExportOfThatFond() throws Exception {
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        // without its name the form comes back with the fond as its object; the librarian names the set and sends it back
        String form = program.send(librarian, "POST", "/api/record-exports", "{\"id\":\"00000000-0000-4000-8000-000000001005\",\"oaiSetId\":\"ex-formed\",\"fonds\":[1000]}").body();
        // Cuts the form object out of the JSON text. It starts 13 characters after the index of
        // "formObject": (the key, its two quotes and the colon are 13 characters) and ends before
        // ,"submitPath". So submitPath must directly follow formObject in the answer.
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        // The fond comes back as an object with id 1000, and the comma after it shows further
        // members follow. It is not the bare number the request sent.
        assertTrue(formObject.contains("\"fonds\":[{\"id\":1000,"), form);
        // Posts the returned object itself with only the name filled in. The replace needs the
        // serializer to have written "oaiSetName":null literally; otherwise the object is sent
        // nameless again and the 200 check fails.
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-exports", formObject.replace("\"oaiSetName\":null", "\"oaiSetName\":\"Ex formed set\""));
        assertEquals(200, created.statusCode(), created.body());
        // The export saved from the fond object is stored with fond_ids '1000', the same as an
        // export posted with the bare id.
        try (Connection connection = RunningProgram.connect();
             ResultSet row = connection.createStatement().executeQuery("select fond_ids from record_export_filter where oai_set_id = 'ex-formed'")) {
            assertTrue(row.next());
            assertEquals("1000", row.getString("fond_ids"));
        }
    }

    /**
     * The same steps as the fond test above, for recordOperationTypes. The id 1 that is sent comes
     * back as an object with id 1, and the object posted back is stored as '1' in
     * record_operation_type_ids.
     */
    @Test
    void anExportFormGivenBackWithItsOperationTypeAsItCameKeepsTheExportOfThatOperation() throws Exception {
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        // without its name the form comes back with the operation type (creation) as its object; the librarian names the set and sends it back
        String form = program.send(librarian, "POST", "/api/record-exports", "{\"id\":\"00000000-0000-4000-8000-000000001006\",\"oaiSetId\":\"ex-operated\",\"recordOperationTypes\":[1]}").body();
        // The same cut as in the fond test: from 13 characters past the "formObject": key up to
        // ,"submitPath".
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        assertTrue(formObject.contains("\"recordOperationTypes\":[{\"id\":1,"), form);
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-exports", formObject.replace("\"oaiSetName\":null", "\"oaiSetName\":\"Ex operated set\""));
        assertEquals(200, created.statusCode(), created.body());
        try (Connection connection = RunningProgram.connect();
             ResultSet row = connection.createStatement().executeQuery("select record_operation_type_ids from record_export_filter where oai_set_id = 'ex-operated'")) {
            assertTrue(row.next());
            assertEquals("1", row.getString("record_operation_type_ids"));
        }
    }

    /**
     * The export is sent with withPerio false and with neither withNonperio nor withNonexemplared.
     * It is stored with those two as true, so a flag left out of the request takes its records in.
     */
    @Test
    void aLibrarianKeepsAnExportWithoutItsFlagsAndItTakesEverything() throws Exception {
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-exports",
                "{\"id\":\"00000000-0000-4000-8000-000000001003\",\"oaiSetId\":\"ex-flagless\",\"oaiSetName\":\"Ex flagless set\",\"withPerio\":false}");
        assertEquals(200, created.statusCode(), created.body());
        try (Connection connection = RunningProgram.connect();
             ResultSet row = connection.createStatement().executeQuery("select with_perio, with_nonperio, with_nonexemplared from record_export_filter where oai_set_id = 'ex-flagless'")) {
            assertTrue(row.next());
            assertEquals(false, row.getBoolean("with_perio"));
            assertEquals(true, row.getBoolean("with_nonperio"));
            assertEquals(true, row.getBoolean("with_nonexemplared"));
        }
    }

    /**
     * An anonymous harvester asking for XML is refused with 501 and the module error element. This
     * holds both on the base path with Identify and on the set path /default with ListRecords.
     */
    @Test
    void theOaiProviderAnswersItsModuleRefusalWithoutALicence() throws Exception {
        HttpClient harvester = HttpClient.newHttpClient();
        for (String path : new String[] {"/api/oai?verb=Identify", "/api/oai/default?verb=ListRecords&metadataPrefix=marc21"}) {
            HttpResponse<String> refused = program.send(harvester, "GET", path, null, "Accept", "text/xml");
            assertEquals(501, refused.statusCode(), refused.body());
            assertTrue(refused.body().contains("<error>Module OAI-PMH Provider is not enabled on this server</error>"), refused.body());
        }
    }

    /**
     * Calls the provider's handler directly with a GetRecord of RECORD in oai_dc from address
     * 127.0.0.7. It then checks the answer and the row that the harvest writes to oai_provider.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aRecordHarvestedByGetRecordIsLoggedAsExportedToItsHarvester() throws Exception {
        // behind the licence over HTTP: the provider's own handler, as the enabled provider calls it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // The arguments follow the order the other tests use: verb, set 'default', metadata
        // format, a datetime range (null here), a further null, the OAI identifier built from the
        // pattern start() wrote, the base URL, the client address, the department and an anonymous
        // authentication.
        OaiCommand getRecord = new OaiCommand(Verb.GET_RECORD, "default", OaiMetadataFormat.OAI_DC, null, null, "oai:ex:" + RECORD,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous());
        // JacksonHttpOaiRequestHandler wraps the oaiHandler bean, and getBody gives the XML answer
        // as text.
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(getRecord).getBody();
        assertTrue(answer.contains("<identifier>oai:ex:" + RECORD + "</identifier>") && answer.contains("Ex Pigeon ledger"), answer);

        try (Connection connection = RunningProgram.connect();
             ResultSet row = connection.createStatement().executeQuery("select set_id, ip_addr from oai_provider where record_id = '" + RECORD + "'")) {
            assertTrue(row.next());
            // set_id must be the fixed id in this assertion, not SET, because the harvest asked
            // for the set 'default'.
            assertEquals("00000000-0000-4000-8000-000000000801", row.getString("set_id"));
            assertEquals("127.0.0.7", row.getString("ip_addr"));
        }
    }

    /**
     * No exporter answers the targets records-csv: and record-ris:, so /export gives 404 with
     * 'Exporter was not found by' and the target. The tests below register record-csv: and
     * records-ris:, whose names differ from these in singular and plural, so running those tests
     * first does not change this result.
     */
    @Test
    void recordExportsToFilesStayBehindTheExportsLicence() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        for (String target : new String[] {"records-csv:", "record-ris:"}) {
            HttpResponse<String> refused = program.send(client, "GET", "/export?object=" + RECORD + "&target=" + target, null);
            assertEquals(404, refused.statusCode(), refused.body());
            assertTrue(refused.body().contains("Exporter was not found by " + target), refused.body());
        }
    }

    /**
     * Maps d245 and d245.a to themselves as export fields and sets department 1's exportable
     * exemplar statuses to '7'. It invalidates the cache, harvests RECORD in MARC 21 and reads the
     * answer as namespaced XML. The finally block undoes both changes and invalidates again.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aRecordHarvestedInMarc21HasItsLeaderAndFieldsInTheMarcNamespace() throws Exception {
        // the title field is exported as itself; the harvest maps the exemplars of the exportable status
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // export_id takes the value of id for the two types, so the datafield checked below is
            // expected with tag 245, from d245.
            st.executeUpdate("update field_type set export_id = id where id in ('d245', 'd245.a')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExportableExemplarStatuses' and fk_pujc = 1");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExportableExemplarStatuses', 1, '7')");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        // The configuration rows were changed under the running program, so the cache is
        // invalidated before the harvest. The answer of this GET is not checked.
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            // behind the licence over HTTP: the provider's own handler, as the enabled provider calls it
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            OaiCommand getRecord = new OaiCommand(Verb.GET_RECORD, "default", OaiMetadataFormat.MARC21, null, null, "oai:ex:" + RECORD,
                    "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous());
            String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(getRecord).getBody();

            // a harvester reads MARCXML by its namespace: the leader, the fields and their subfields are of the MARC 21 slim namespace
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required. Without it the parser records no namespaces, and
            // getElementsByTagNameNS finds nothing.
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
            String marc = "http://www.loc.gov/MARC21/slim";
            // Exactly one leader and one datafield in the MARC 21 namespace. RECORD has the single
            // field d245, so tag 245 with one subfield holding the title is the whole expected
            // record.
            assertEquals(1, document.getElementsByTagNameNS(marc, "leader").getLength(), answer);
            NodeList datafields = document.getElementsByTagNameNS(marc, "datafield");
            assertEquals(1, datafields.getLength(), answer);
            assertEquals("245", ((Element) datafields.item(0)).getAttribute("tag"), answer);
            NodeList subfields = ((Element) datafields.item(0)).getElementsByTagNameNS(marc, "subfield");
            assertEquals(1, subfields.getLength(), answer);
            assertEquals("Ex Pigeon ledger", subfields.item(0).getTextContent(), answer);
        } finally {
            // Runs even when an assertion fails. export_id goes back to null for both types and
            // the statuses row is removed; the cache is then invalidated again so later tests
            // harvest without these settings.
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("update field_type set export_id = null where id in ('d245', 'd245.a')");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExportableExemplarStatuses' and fk_pujc = 1");
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * A record whose id is a version 7 UUID is written straight into record and record_holding,
     * with one title field. GetRecord must find it under oai:ex: followed by that id.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aRecordCataloguedWithATimeOrderedIdIsHarvestedByGetRecord() throws Exception {
        // a record of the program's own making: its id is a time-ordered UUID (version 7), as the editor gives a new record
        String catalogued = "01939a4e-5c00-7000-8000-000000001007";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Deletes any rows of an earlier run before the inserts. The record gets no kat1_4
            // row, unlike RECORD.
            st.executeUpdate("delete from record_holding where record_id = '" + catalogued + "'");
            st.executeUpdate("delete from record_field where record_id = '" + catalogued + "'");
            st.executeUpdate("delete from record where id = '" + catalogued + "'");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, 'Ex Swift ledger', 1, %s, %s)".formatted(catalogued, event, event));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(catalogued, event));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd245', 0, 'a', 0, 'Ex Swift ledger', true, now())").formatted(catalogued));
        }
        // behind the licence over HTTP: the provider's own handler, as the enabled provider calls it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // The same command as the RECORD harvest, with the time-ordered id in the identifier.
        OaiCommand getRecord = new OaiCommand(Verb.GET_RECORD, "default", OaiMetadataFormat.OAI_DC, null, null, "oai:ex:" + catalogued,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous());
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(getRecord).getBody();
        assertTrue(answer.contains("<identifier>oai:ex:" + catalogued + "</identifier>") && answer.contains("Ex Swift ledger"), answer);
    }

    /**
     * Two records of fond 1000, each with a creation operation dated now; the second one's holding
     * carries a deletion event. A set over fond 1000 is created and harvested with ListRecords.
     * The test expects the first record whole and the second as a header marked deleted, with no
     * metadata.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aHarvestGivesARecordDeletedFromTheLibraryAsItsHeaderWithoutMetadata() throws Exception {
        // two records of the fond changed in the program, the holding of the second deleted
        String kept = "00000000-0000-4000-8000-000000001021";
        String deleted = "00000000-0000-4000-8000-000000001022";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Both records are built the same way. Only the name and the deletion event of the
            // holding differ.
            for (String record : new String[] {kept, deleted}) {
                st.executeUpdate("delete from record_operation where record_id = '" + record + "'");
                st.executeUpdate("delete from record_holding where record_id = '" + record + "'");
                st.executeUpdate("delete from record_field where record_id = '" + record + "'");
                st.executeUpdate("delete from record where id = '" + record + "'");
                // Different names let the test prove that the deleted record's title appears
                // nowhere in the answer.
                String name = record.equals(kept) ? "Ex Kept ledger" : "Ex Gone ledger";
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, '%s', 1, %s, %s)".formatted(record, name, event, event));
                // For the kept record the literal null is written into the SQL, leaving
                // deletion_event_id empty. The deleted record gets the fixed event id.
                st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id, deletion_event_id) values ('%s', 1, %s, %s)"
                        .formatted(record, event, record.equals(kept) ? "null" : event));
                st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                        + "values ('%s', 'd245', 0, 'a', 0, '%s', true, now())").formatted(record, name));
                // An operation of type 1 on fond 1000, by user 1 in department 1, at now(). RECORD
                // has no such row and is not among the two records expected below.
                st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) values ('%s', 1, 1000, 1, 1, now())".formatted(record));
            }
            st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic = 'pageSize' and fk_pujc = 1");
            // Department 1's OAI page size is 10 during the harvest. The finally block removes it.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('oai', 'pageSize', 1, '10')");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        // Creating set ex-ledgers is checked only by its status. Any export left under this id by
        // an earlier run was removed by start().
        assertEquals(200, program.send(librarian, "POST", "/api/record-exports", "{\"id\":\"00000000-0000-4000-8000-000000001020\",\"oaiSetId\":\"ex-ledgers\",\"oaiSetName\":\"Ex ledgers set\","
                + "\"fonds\":[1000],\"withPerio\":false,\"withNonperio\":true,\"withNonexemplared\":true}").statusCode());
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            // behind the licence over HTTP: the provider's own handler, as the enabled provider calls it
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            // ListRecords of set ex-ledgers in oai_dc, with neither a range nor an identifier.
            String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(new OaiCommand(Verb.LIST_RECORDS, "ex-ledgers",
                    OaiMetadataFormat.OAI_DC, null, null, null, "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous())).getBody();

            // the kept record with its metadata, the deleted one by its header alone, marked deleted
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(answer)));
            // Records are counted in the OAI-PMH 2.0 namespace. A count of exactly two means that
            // RECORD, though also of fond 1000, is not listed.
            NodeList records = document.getElementsByTagNameNS("http://www.openarchives.org/OAI/2.0/", "record");
            assertEquals(2, records.getLength(), answer);
            // The kept record is expected first and the deleted one second, so the order of the
            // listing is part of the check.
            Element first = (Element) records.item(0);
            Element second = (Element) records.item(1);
            assertTrue(first.getTextContent().contains("oai:ex:" + kept) && first.getTextContent().contains("Ex Kept ledger"), answer);
            assertTrue(second.getTextContent().contains("oai:ex:" + deleted), answer);
            // The deleted record's header carries status 'deleted', and the record has no metadata
            // element at all.
            assertEquals("deleted", ((Element) second.getElementsByTagNameNS("http://www.openarchives.org/OAI/2.0/", "header").item(0)).getAttribute("status"), answer);
            assertEquals(0, second.getElementsByTagNameNS("http://www.openarchives.org/OAI/2.0/", "metadata").getLength(), answer);
            assertTrue(!answer.contains("Ex Gone ledger"), answer);
        } finally {
            // Cleanup removes the page size and both records' operations. The records, holdings
            // and fields stay until the next run of this test deletes them before inserting.
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic = 'pageSize' and fk_pujc = 1");
                st.executeUpdate("delete from record_operation where record_id in ('%s', '%s')".formatted(kept, deleted));
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Three records get creation operations, all in UTC: one at noon of a day, one half a second
     * before that day's midnight, and one half a second after it. ListIdentifiers with a range
     * from the start of the day to its end must list the first two and not the third.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aHarvestUntilADayGivesTheRecordsChangedInItsLastSecond() throws Exception {
        // three records of the fond changed about the end of 10.3.2026 (UTC): at noon, in its last second, just after midnight
        String[][] changes = {{"00000000-0000-4000-8000-000000001030", "Ex Noon ledger", "2026-03-10 12:00:00+00"},
                {"00000000-0000-4000-8000-000000001031", "Ex Late ledger", "2026-03-10 23:59:59.5+00"},
                {"00000000-0000-4000-8000-000000001032", "Ex Next ledger", "2026-03-11 00:00:00.5+00"}};
        String event = "'00000000-0000-4000-8000-000000000001'";
        // Each record is cleared and rebuilt, with its operation dated by the third member of its
        // row in changes. No title field is needed, because only identifiers are listed.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            for (String[] change : changes) {
                st.executeUpdate("delete from record_operation where record_id = '" + change[0] + "'");
                st.executeUpdate("delete from record_holding where record_id = '" + change[0] + "'");
                st.executeUpdate("delete from record where id = '" + change[0] + "'");
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, '%s', 1, %s, %s)".formatted(change[0], change[1], event, event));
                st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(change[0], event));
                st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) values ('%s', 1, 1000, 1, 1, '%s')".formatted(change[0], change[2]));
            }
            st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic = 'pageSize' and fk_pujc = 1");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('oai', 'pageSize', 1, '10')");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        assertEquals(200, program.send(librarian, "POST", "/api/record-exports", "{\"id\":\"00000000-0000-4000-8000-000000001033\",\"oaiSetId\":\"ex-day\",\"oaiSetName\":\"Ex day set\","
                + "\"fonds\":[1000],\"withPerio\":false,\"withNonperio\":true,\"withNonexemplared\":true}").statusCode());
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            // behind the licence over HTTP: the provider's own handler, with the window from=2026-03-10&until=2026-03-10 as the provider reads it (the day's start to its end)
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            // day is the start of the day in UTC. Its instant is the range start, and
            // InstantUtils.atEndOfDay(day) gives the end. That end must lie at or after the half
            // second before midnight for the second record to be listed.
            ZonedDateTime day = LocalDate.parse("2026-03-10").atStartOfDay(ZoneOffset.UTC);
            String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(new OaiCommand(Verb.LIST_IDENTIFIERS, "ex-day",
                    OaiMetadataFormat.OAI_DC, new UnboundedDatetimeRange(day.toInstant(), InstantUtils.atEndOfDay(day)), null, null, "http://localhost/api/oai",
                    IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous())).getBody();

            // the two changes of the day, each with the day as its datestamp; not the change of the next day
            assertTrue(answer.contains("oai:ex:" + changes[0][0]) && answer.contains("oai:ex:" + changes[1][0]), answer);
            // The record changed half a second after midnight falls outside the range.
            assertTrue(!answer.contains("oai:ex:" + changes[2][0]), answer);
        } finally {
            // Removes the page size and every row the test wrote for the three records,
            // oai_provider rows included, then invalidates the cache.
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic = 'pageSize' and fk_pujc = 1");
                for (String[] change : changes) {
                    st.executeUpdate("delete from oai_provider where record_id = '" + change[0] + "'");
                    st.executeUpdate("delete from record_operation where record_id = '" + change[0] + "'");
                    st.executeUpdate("delete from record_holding where record_id = '" + change[0] + "'");
                    st.executeUpdate("delete from record where id = '" + change[0] + "'");
                }
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Asks for ListMetadataFormats and for a GetRecord of RECORD in oai_dc from the same handler.
     * It then looks up the record's dc element by the namespace listed for the oai_dc prefix.
     */
    @Test
    @SuppressWarnings("unchecked")
    void theDublinCoreFormatIsListedUnderTheNamespaceItsRecordsAreHarvestedIn() throws Exception {
        // behind the licence over HTTP: the provider's own handler, as the enabled provider calls it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        JacksonHttpOaiRequestHandler handler = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class));
        String formats = handler.handleRequest(new OaiCommand(Verb.LIST_METADATA_FORMATS, "default", null, null, null, null,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous())).getBody();
        String record = handler.handleRequest(new OaiCommand(Verb.GET_RECORD, "default", OaiMetadataFormat.OAI_DC, null, null, "oai:ex:" + RECORD,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous())).getBody();

        // a harvester finds the oai_dc metadata of a record by the namespace the format is listed under
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // The '*' namespace in getElementsByTagNameNS matches elements of any namespace. So the
        // lookups of metadataFormat, metadataPrefix and metadataNamespace do not depend on the
        // namespace the list uses.
        NodeList listed = factory.newDocumentBuilder().parse(new InputSource(new StringReader(formats))).getElementsByTagNameNS("*", "metadataFormat");
        String namespace = null;
        for (int i = 0; i < listed.getLength(); i++) {
            Element format = (Element) listed.item(i);
            // Takes the first metadataPrefix of each format; a format without one would throw a
            // NullPointerException at getTextContent. If no format has the prefix oai_dc,
            // namespace stays null.
            if ("oai_dc".equals(format.getElementsByTagNameNS("*", "metadataPrefix").item(0).getTextContent())) {
                namespace = format.getElementsByTagNameNS("*", "metadataNamespace").item(0).getTextContent();
            }
        }
        Document harvested = factory.newDocumentBuilder().parse(new InputSource(new StringReader(record)));
        // Exactly one dc element must lie in the namespace the list gave for oai_dc. A record
        // whose dc element used any other namespace fails here.
        assertEquals(1, harvested.getElementsByTagNameNS(namespace, "dc").getLength(), formats + "\n" + record);
    }

    /**
     * A finished book changed today, and a new draft opened in the editor by user su, both fall in
     * set ex-drafted. A ListRecords from the start of today must return the book with its title
     * and give the draft only as a header marked deleted.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aDraftOpenedInTheEditorLeavesTheDublinCoreHarvestOfTheDayWhole() throws Exception {
        // a book of the fond changed today, in the set ex-drafted
        String book = "00000000-0000-4000-8000-000000001091";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes the book's rows from the three dependent tables before its record row.
            for (String table : new String[] {"record_operation", "record_holding", "record_field"}) {
                st.executeUpdate("delete from " + table + " where record_id = '" + book + "'");
            }
            st.executeUpdate("delete from record where id = '" + book + "'");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, 'Ex Finished ledger', 1, %s, %s)".formatted(book, event, event));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(book, event));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd245', 0, 'a', 0, 'Ex Finished ledger', true, now())").formatted(book));
            st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) values ('%s', 1, 1000, 1, 1, now())".formatted(book));
            st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic = 'pageSize' and fk_pujc = 1");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('oai', 'pageSize', 1, '10')");
            // su (1092), the administrator, a librarian of the root department with the cataloguing licence
            deleteUser1092(st);
            // User 1092 gets a fixed id_uziv so that its dependent rows can be inserted with plain
            // values. deleteUser1092, called just before, clears rows from an earlier run.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (1092, 'Ex su', 'su Ex', 'su', '%s', %s, %s)")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su"), event, event));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1092, 'Ex', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1092, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1092, 1)");
        }
        // Signs in as su. The export and the draft below are made by this user, not by ex3.
        HttpClient admin = program.signedIn("su", "secret-su");
        assertEquals(200, program.send(admin, "POST", "/api/record-exports", "{\"id\":\"00000000-0000-4000-8000-000000001090\",\"oaiSetId\":\"ex-drafted\",\"oaiSetName\":\"Ex drafted set\","
                + "\"fonds\":[1000],\"withPerio\":false,\"withNonperio\":true,\"withNonexemplared\":true}").statusCode());
        // the administrator opens a new book of the fond in the editor and has not named it yet: a draft, held by his department
        HttpResponse<String> opened = program.send(admin, "POST", "/api/record-editations", "{\"subkind\":\"document\",\"fond\":1000}");
        // Opening the editor on a new document of fond 1000 creates the draft record, and its id
        // is taken from the answer.
        assertEquals(200, opened.statusCode(), opened.body());
        // (?s) lets . match line ends. The lazy prefix stops at the first "recordId" in the body,
        // and the group takes its value up to the next quote. If nothing matches, replaceFirst
        // returns the whole body unchanged.
        String draft = opened.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        try {
            // behind the licence over HTTP: the provider's own handler, the day's changes of the set in Dublin Core
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            // The range runs from the start of the current UTC day with no end, so the book's
            // operation dated now() falls inside it.
            UnboundedDatetimeRange today = new UnboundedDatetimeRange(LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toInstant(), null);
            String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(new OaiCommand(Verb.LIST_RECORDS, "ex-drafted",
                    OaiMetadataFormat.OAI_DC, today, null, null, "http://localhost/api/oai", IpAddressFactory.create("127.0.0.7"), root, CurrentAuth.createAsAnonymous())).getBody();

            // the book with its title; the draft, not published, by its header alone, marked deleted
            assertTrue(answer.contains("<identifier>oai:ex:" + book + "</identifier>") && answer.contains("Ex Finished ledger"), answer);
            // The expected text has no space between the header tag and the identifier, so the
            // check also fixes how the answer is written.
            assertTrue(answer.contains("<header status=\"deleted\"><identifier>oai:ex:" + draft + "</identifier>"), answer);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic = 'pageSize' and fk_pujc = 1");
                // The subquery reads the draft's directory_id from its record row, so this delete
                // must come before the loop removes that row. su and every row of both records are
                // removed afterwards.
                st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = (select directory_id from record where id = '" + draft + "')");
                deleteUser1092(st);
                for (String record : new String[] {book, draft}) {
                    st.executeUpdate("delete from oai_provider where record_id = '" + record + "'");
                    st.executeUpdate("delete from record_operation where record_id = '" + record + "'");
                    st.executeUpdate("delete from record_holding where record_id = '" + record + "'");
                    st.executeUpdate("delete from record_field where record_id = '" + record + "'");
                    st.executeUpdate("delete from kat1_4 where record_id = '" + record + "'");
                    st.executeUpdate("delete from record where id = '" + record + "'");
                }
            }
            program.send(admin, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Department 1's custom directory 1010, with its child 'html' (1011), holds
     * files-print.ex.vtl. The template list must offer this file. After the file is renamed
     * through the files API, the list must offer only the new name.
     */
    @Test
    void aRenamedPrintTemplateOfTheDepartmentIsOfferedByItsNewName() throws Exception {
        // the root department's custom files: Ex custom (its root custom directory) / html / files-print.ex.vtl, a print template of files
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteCustomTemplates(st);
            // Directory 1010 has no parent (fk_nadr null), and 1011 is its child named html. A
            // template id is that child's name, a slash and the filename: html/files-print.ex.vtl.
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (1010, null, 0, 'Ex custom', 1), (1011, 1010, 1, 'html', 1)");
            // velikost 8 is the length in bytes of the stored text 'Ex print'.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (1011, 'Ex print', 'files-print.ex.vtl', 8, 1011, 0, 'Ex print'::bytea)");
            // opac_custom_dirs ties department 1 to directory 1010.
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 1010)");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        // The cache is invalidated after the rows are written, so the template list is read
        // afresh.
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            assertTrue(program.send(librarian, "GET", "/templates?type=files-print", null).body().contains("\"id\":\"html/files-print.ex.vtl\""));
            // the librarian renames the template's file (POST /api/files, the file's edit form)
            HttpResponse<String> renamed = program.send(librarian, "POST", "/api/files",
                    "{\"id\":1011,\"directory\":1011,\"name\":\"Ex print\",\"filename\":\"files-print.exshort.vtl\",\"order\":0,\"category\":2}");
            // The body sends the fields of the file's edit form and changes only filename. id 1011
            // is the file, and directory 1011 is its html folder.
            assertEquals(200, renamed.statusCode(), renamed.body());

            String offered = program.send(librarian, "GET", "/templates?type=files-print", null).body();
            // The new id must be offered and the old one gone, so the list is built from the
            // renamed file.
            assertTrue(offered.contains("\"id\":\"html/files-print.exshort.vtl\"") && !offered.contains("\"id\":\"html/files-print.ex.vtl\""), offered);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteCustomTemplates(st);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Department 1's own html/files-print.vtl takes the place of the bundled print of files. After
     * it is deleted through the files API, printing the page file must give the bundled template's
     * output instead.
     */
    @Test
    void aDeletedPrintTemplateOfTheDepartmentGivesWayToTheBundledOne() throws Exception {
        // the root department's own html/files-print.vtl among its custom files, in place of the bundled print of files
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteCustomTemplates(st);
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (1010, null, 0, 'Ex custom', 1), (1011, 1010, 1, 'html', 1)");
            // velikost 12 is the length in bytes of 'Ex own print'.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (1012, 'Ex own template', 'files-print.vtl', 12, 1011, 0, 'Ex own print'::bytea)");
            // a page to print, beside the custom directories
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (1013, 'Ex page', 'ex-page.txt', 7, 1010, 0, 'Ex page'::bytea)");
            // The same mapping of department 1 to directory 1010 as in the rename test.
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 1010)");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            // Prints file 1013 with the template named after files-print:. The department's own
            // template is the one used, so its text appears.
            assertTrue(program.send(librarian, "GET", "/export?object=1013&target=files-print:html/files-print.vtl", null).body().contains("Ex own print"));
            // the librarian deletes the department's own template to print by the bundled one again
            HttpResponse<String> deleted = program.send(librarian, "DELETE", "/api/files/1012", null);
            // Deletes file 1012 by its id; a 200 answer confirms the deletion.
            assertEquals(200, deleted.statusCode(), deleted.body());
            // the template engine looks for a changed template after at most 3 seconds (TemplateConfig)
            Thread.sleep(3500);

            // The same print after the wait. Now the bundled template's div with class files-print
            // appears and the department's text does not.
            String print = program.send(librarian, "GET", "/export?object=1013&target=files-print:html/files-print.vtl", null).body();
            assertTrue(print.contains("<div class=\"files-print\">") && !print.contains("Ex own print"), print);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteCustomTemplates(st);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Department 7990, a child of department 1, has a custom html directory holding only '.keep'.
     * Listing the print templates of files must still answer 200 and offer the bundled
     * html/files-print.vtl.
     */
    @Test
    void aDotFileAmongTheCustomTemplatesLeavesTheTemplatesOffered() throws Exception {
        // a branch (7990) whose custom directory h1099 custom / html holds ".keep", a file with an extension and no name
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteDotFileTemplates(st);
            // fk_nadr 1 places department 7990 under department 1.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (7990, 'h1099 branch', 7990, 1, true, true, true)");
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (7990, null, 0, 'h1099 custom', 1), (7991, 7990, 1, 'html', 1)");
            // '.keep' is stored with size 0 and empty data.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (7990, 'h1099 keep', '.keep', 0, 7991, 0, ''::bytea)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (7990, 7990)");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> offered = program.send(librarian, "GET", "/templates?type=files-print", null);
            assertEquals(200, offered.statusCode(), offered.body());
            assertTrue(offered.body().contains("\"id\":\"html/files-print.vtl\""), offered.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteDotFileTemplates(st);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Department 1's own template for printing record collections prints the number of records in
     * the collection. The exporter is built by hand from context beans and registered; the
     * librarian's favourites collection is then printed with it.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianPrintsARecordCollectionByTheDepartmentsOwnPrintTemplate() throws Exception {
        // the root department's own print template of record collections among its custom files: html/record-collection-print.vtl
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteCollectionPrint(st);
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (1046, null, 0, 'Ex collection custom', 1), (1047, 1046, 1, 'html', 1)");
            // The template text uses $records.size(), so the print shows how many records the
            // collection holds.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values "
                    + "(1046, 'Ex collection print', 'record-collection-print.vtl', 33, 1047, 0, 'Ex print of $records.size() records'::bytea)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 1046)");
        }
        // the print exporter of record collections, as RecordCollectionConfig registers it under the exports licence
        cz.sollania.portaro.config.RecordCollectionConfig config = program.ctx.getBean(cz.sollania.portaro.config.RecordCollectionConfig.class);
        // The function builds one exporter for a given template path from these parts:
        // BasicTemplateDescriptor.parse of the path, the file name 'records.html', the template
        // engine, the translator, the record loader of RecordCollectionConfig and two converters
        // from the context.
        java.util.function.Function<String, cz.sollania.portaro.export.Exporter<?>> printExporterByPath = templatePath -> new cz.sollania.portaro.record.collection.export.RecordCollectionTemplatedExporter<>("records.html",
                cz.sollania.portaro.template.BasicTemplateDescriptor.parse(templatePath), program.ctx.getBean("templateEngine", cz.sollania.portaro.template.TemplateEngine.class),
                (cz.sollania.portaro.commons.localization.Translator<Department>) program.ctx.getBean("translator"), config.recordsByCollectionIdLoaderDepartmentedProvider(),
                (cz.sollania.portaro.commons.contextual.ContextualProvider<Department, org.springframework.core.convert.converter.Converter<java.util.UUID, String>>) program.ctx.getBean("recordIdToRecordDetailUrlConverterProvider"),
                (cz.sollania.portaro.view.ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, Object>) program.ctx.getBean("recordsToViewableRecordParagraphItemsConverter"));
        // Registered as a factory under this prefix. The target in the request below is the prefix
        // followed by the template path html/record-collection-print.vtl.
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addFactory("record-collection-records-print:",
                new cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter<>("record-collection-records-print:", printExporterByPath));
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        // Kept outside the try so the finally block can delete the collection. It stays null if
        // the favourites request or the match fails.
        String collection = null;
        try {
            // the librarian's own collection (his favourites), printed as the collection's page offers it: /export?object={collection}&target=record-collection-records-print:{template}
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"([0-9a-f-]{36})\"").matcher(program.send(librarian, "GET", "/api/record-collections/favourites", null).body());
            // The first 36-character id of hex digits and hyphens in the favourites answer is
            // taken as the collection's id.
            assertTrue(id.find());
            collection = id.group(1);
            HttpResponse<String> print = program.send(librarian, "GET", "/export?object=" + collection + "&target=record-collection-records-print:html/record-collection-print.vtl", null);
            assertEquals(200, print.statusCode(), print.body());
            // The favourites collection holds no records, so the template prints 0.
            assertTrue(print.body().contains("Ex print of 0 records"), print.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteCollectionPrint(st);
                if (collection != null) {
                    st.executeUpdate("delete from user_record_collection where record_collection_id = '" + collection + "'");
                    st.executeUpdate("delete from record_collection where id = '" + collection + "'");
                }
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Registers the CSV exporter of records under record-csv:, wrapped so that a single record can
     * go through an exporter of many, and exports RECORD.
     */
    @Test
    void aLibrarianExportsARecordToCsvWithAHeaderRowAndItsTitle() throws Exception {
        // the program's CSV exporter of records, as RecordViewConfig registers it as record-csv: under the exports licence
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("record-csv:", new cz.sollania.portaro.export.SingleItemExporterByMultipleItemsExporter<>(
                program.ctx.getBean("recordsCsvExporter", cz.sollania.portaro.record.export.csv.CsvFileRecordsExporter.class)));
        HttpResponse<String> csv = program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/export?object=" + RECORD + "&target=record-csv:", null);
        assertEquals(200, csv.statusCode(), csv.body());
        // The header row lists its columns separated by semicolons and ends with a newline. The
        // next row starts with the quoted title.
        assertTrue(csv.body().contains("Název;Autoři;Nakladatel;Rok vydání;ISBN/ISSN\n\"Ex Pigeon ledger\";"), csv.body());
    }

    /**
     * Registers the documentsRisExporter bean under records-ris: and exports RECORD.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianExportsRecordsToRisWithTheirTypeAndTitle() throws Exception {
        // the program's RIS exporter of records, as RecordViewConfig registers it as records-ris: under the exports licence
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("records-ris:", (cz.sollania.portaro.export.Exporter<?>) program.ctx.getBean("documentsRisExporter"));
        HttpResponse<String> ris = program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/export?object=" + RECORD + "&target=records-ris:", null);
        assertEquals(200, ris.statusCode(), ris.body());
        // Each RIS line is a two-letter tag, two spaces, a hyphen and a space. The answer must
        // start with the type, then the title, then the end-of-record tag, in that order.
        assertTrue(ris.body().startsWith("TY  - BOOK\nTI  - Ex Pigeon ledger\nER  -"), ris.body());
    }

    /**
     * A title paragraph longer than its text column is stored in two parts. The RIS export must
     * carry the whole paragraph.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aBookImportedWithAParagraphLongerThanItsTextColumnIsExportedWithTheWholeParagraph() throws Exception {
        // record 1067 of fond 1000 as the batch import writes a paragraph of 600 characters: its first 512 in text_value, the whole in large_text_value
        String book = "00000000-0000-4000-8000-000000001067";
        // 13 characters, 580 x's and 13 more make 606 characters. So text_value below gets only
        // the first 512, and large_text_value gets the whole.
        String paragraph = "Ex long tale " + "x".repeat(580) + " the very end";
        // Four deletes in one string, run by a single execute both before and after the test. %1$s
        // puts the same book id into each delete.
        String clean = "delete from record_holding where record_id = '%1$s'; delete from record_field where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'".formatted(book);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // The record's name differs from the title, so the TI line below can only come from
            // the field.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, 'EX LONG TALE', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(book));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 1067)".formatted(book));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, '00000000-0000-4000-8000-000000000001')".formatted(book));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, large_text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd245', 0, 'a', 0, '%s', '%s', true, now())").formatted(book, paragraph.substring(0, 512), paragraph));
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        try {
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("records-ris:", (cz.sollania.portaro.export.Exporter<?>) program.ctx.getBean("documentsRisExporter"));
            String ris = program.send(librarian, "GET", "/export?object=" + book + "&target=records-ris:", null).body();
            // The TI line must hold all 606 characters followed by a newline, not only the 512
            // kept in text_value.
            assertTrue(ris.contains("TI  - " + paragraph + "\n"), ris);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /** Record 1066 of fond 1066, catalogued with ISBD punctuation at the ends of its subfields (the year too), exported to RIS and CSV. */
    @Test
    @SuppressWarnings("unchecked")
    void aBookCataloguedWithPunctuationIsExportedWithoutItBesideTheExportsOwnMarks() throws Exception {
        String book = "00000000-0000-4000-8000-000000001066";
        // Besides the record rows, the cleanup string deletes styly 1066 and fond 1066 after them.
        // It runs both before and after the test.
        String clean = ("delete from record_holding where record_id = '%1$s'; delete from record_field where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; "
                + "delete from record where id = '%1$s'; delete from styly where id_styl = 1066; delete from def_fond where id_fond = 1066").formatted(book);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1066, 'Ex ruled books', 1066, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // The field types for author, subtitle, publisher and year are added when missing and
            // left in place afterwards.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical'), ('d100', 'Author', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d100.a', 'Author name', 'TEXT', 0, true, 1, 'physical'), ('d260', 'Publication', 'TEXT', 0, true, 1, 'physical'), ('d260.b', 'Publisher', 'TEXT', 0, true, 1, 'physical'), ('d260.c', 'Year', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // The styly rows for 1066 place field 100 first, 245 second and 260 third by
            // poradi_pole. Each field row is followed by its subfields in poradi_podp order.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1066, 100, '', 1, 0, 3, 0), (1066, 100, 'a', 1, 1, 3, 0), (1066, 245, '', 2, 0, 3, 0), "
                    + "(1066, 245, 'a', 2, 1, 3, 0), (1066, 245, 'b', 2, 2, 3, 0), (1066, 260, '', 3, 0, 3, 0), (1066, 260, 'b', 3, 1, 3, 0), (1066, 260, 'c', 3, 2, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1066, 4, 'Ex Lanterns of Brevik', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(book));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 1066)".formatted(book));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, '00000000-0000-4000-8000-000000000001')".formatted(book));
            // Subfield indexes inside a field count up from 0, so the 245 subtitle and the 260
            // year are at index 1.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%1$s', 'd100', 0, 'a', 0, 'Oskvar, Lid,', true, now()), "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Ex Lanterns of Brevik :', true, now()), ('%1$s', 'd245', 0, 'b', 1, 'a winter tale /', true, now()), ('%1$s', 'd260', 0, 'b', 0, 'Academia,', true, now()), ('%1$s', 'd260', 0, 'c', 1, '2020.', true, now())").formatted(book));
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        try {
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            // Both exporters are registered again here. addStatic is called on the same keys by
            // other tests as well.
            var resolver = program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class);
            resolver.addStatic("records-ris:", (cz.sollania.portaro.export.Exporter<?>) program.ctx.getBean("documentsRisExporter"));
            resolver.addStatic("record-csv:", new cz.sollania.portaro.export.SingleItemExporterByMultipleItemsExporter<>(program.ctx.getBean("recordsCsvExporter", cz.sollania.portaro.record.export.csv.CsvFileRecordsExporter.class)));
            String ris = program.send(librarian, "GET", "/export?object=" + book + "&target=records-ris:", null).body();
            String csv = program.send(librarian, "GET", "/export?object=" + book + "&target=record-csv:", null).body();
            // Worked case: 'Ex Lanterns of Brevik :' and 'a winter tale /' become 'Ex Lanterns of
            // Brevik : a winter tale', keeping the inner colon and dropping the final slash. The
            // author and publisher values lose their final comma, and '2020.' loses its final dot.
            assertTrue(ris.contains("AU  - Oskvar, Lid\nTI  - Ex Lanterns of Brevik : a winter tale\nPB  - Academia\nPY  - 2020\n"), ris);
            // The CSV row gives title, author, publisher and year, in the column order of the
            // header row checked in the CSV test.
            assertTrue(csv.contains("\n\"Ex Lanterns of Brevik : a winter tale\";\"Oskvar, Lid\";\"Academia\";\"2020\";"), csv);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Registers a factory under records-doc: built from the documentsDocExporterByPathLoader
     * function. It then exports RECORD with the template html/documents-doc.vtl and reads the name
     * from the bold element inside the paragraph of class record.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianExportsRecordsToADocumentWithTheirNames() throws Exception {
        // the program's DOC exporter of records by its template, as RecordViewConfig registers it as records-doc:{template} under the exports licence
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addFactory("records-doc:", new cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter<>("records-doc:",
                (java.util.function.Function<String, cz.sollania.portaro.export.Exporter<?>>) program.ctx.getBean("documentsDocExporterByPathLoader")));
        HttpResponse<String> doc = program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/export?object=" + RECORD + "&target=records-doc:html/documents-doc.vtl", null);
        assertEquals(200, doc.statusCode(), doc.body());
        assertEquals("Ex Pigeon ledger", org.jsoup.Jsoup.parse(doc.body()).select("p.record b").text(), doc.body());
    }

    /**
     * Exemplar 1048 of RECORD is written into kat1_5, exported through a CSV exporter registered
     * under exemplars-csv:, and removed in the finally block.
     */
    @Test
    void aLibrarianExportsAnExemplarToCsvWithAHeaderRowAndItsNumbers() throws Exception {
        // exemplar 1048 of the class's record, in the root department
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from kat1_5 where id_ex = 1048");
            // EXP1048, Ex S 1048 and EXB1048 go into prir_cislo, signatura and bar_cod, which is
            // the order the CSV row is checked in.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, datum, prir_cislo, signatura, bar_cod, pocet_ks) values (1048, '%s', 1, 7, now(), 'EXP1048', 'Ex S 1048', 'EXB1048', 1)".formatted(RECORD));
        }
        // the program's CSV exporter of exemplars, as ExemplarConfig registers it as exemplars-csv: under the exports licence
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("exemplars-csv:", new cz.sollania.portaro.export.CsvFileExporter<>("exemplars.csv",
                cz.sollania.portaro.template.Templates.TEMPLATE_EXEMPLARS_CSV, cz.sollania.portaro.exemplar.Exemplar.class, "exemplars", program.ctx.getBean("templateEngine", cz.sollania.portaro.template.TemplateEngine.class)));
        try {
            // The object is the exemplar id 1048. No cache invalidation is sent before this
            // export.
            HttpResponse<String> csv = program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/export?object=1048&target=exemplars-csv:", null);
            assertEquals(200, csv.statusCode(), csv.body());
            assertTrue(csv.body().contains("Přírůstkové číslo;Signatura;Čárový kód;Oddělení;Lokace;Fond;Stav;Kusů\n\"EXP1048\";\"Ex S 1048\";\"EXB1048\";"), csv.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_5 where id_ex = 1048");
            }
        }
    }

    /**
     * Creates a collection through the API, adds RECORD to it, and prints it with the collection
     * print template. Exactly one list item holding the title is expected.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianPrintsTheRecordsOfARecordCollection() throws Exception {
        // the print exporter of record collections by its template, as RecordCollectionConfig registers it under the exports licence
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addFactory("record-collection-records-print:", new cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter<>("record-collection-records-print:",
                templatePath -> new cz.sollania.portaro.record.collection.export.RecordCollectionTemplatedExporter<>("records.html", cz.sollania.portaro.template.BasicTemplateDescriptor.parse(templatePath),
                        program.ctx.getBean("templateEngine", cz.sollania.portaro.template.TemplateEngine.class), (cz.sollania.portaro.commons.localization.Translator<Department>) program.ctx.getBean("translator"),
                        program.ctx.getBean(cz.sollania.portaro.config.RecordCollectionConfig.class).recordsByCollectionIdLoaderDepartmentedProvider(),
                        (cz.sollania.portaro.commons.contextual.ContextualProvider<Department, org.springframework.core.convert.converter.Converter<java.util.UUID, String>>) program.ctx.getBean("recordIdToRecordDetailUrlConverterProvider"),
                        (cz.sollania.portaro.view.ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, Object>) program.ctx.getBean("recordsToViewableRecordParagraphItemsConverter"))));
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        // The collection id is read from savedObject in the create answer; (?s) lets . match line
        // ends.
        String collection = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Ex print shelf\"}").body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        try {
            assertEquals(200, program.send(librarian, "POST", "/api/record-collections/items", "{\"record\":\"%s\",\"recordCollections\":[\"%s\"]}".formatted(RECORD, collection)).statusCode());
            HttpResponse<String> print = program.send(librarian, "GET", "/export?object=" + collection + "&target=record-collection-records-print:html/record-collection-print.vtl", null);
            assertEquals(200, print.statusCode(), print.body());
            // text() joins the text of every matching li, so the equality means the only item is
            // RECORD's title.
            assertEquals("Ex Pigeon ledger", org.jsoup.Jsoup.parse(print.body()).select(".record-collection-print li").text(), print.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Ids are compared as text (::text) with the string taken from the answer. Item
                // rows go before the user link, and both before the collection.
                st.executeUpdate("delete from record_collection_item where record_collection_id::text = '" + collection + "'");
                st.executeUpdate("delete from user_record_collection where record_collection_id::text = '" + collection + "'");
                st.executeUpdate("delete from record_collection where id::text = '" + collection + "'");
            }
            // the template engine looks for a changed template after at most 3 seconds (TemplateConfig): a department's own print template shows after that
            Thread.sleep(3500);
        }
    }

    /**
     * Exemplar 1049 of RECORD, on location 1049, is stocked by a new inventory of department 1.
     * After the inventory runs, its matches are exported to CSV and printed. The exemplar is never
     * captured, and both outputs show it with the status text 'Nenalezeno'.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianExportsAndPrintsTheMatchesOfAnInventory() throws Exception {
        // exemplar 1049 of the class's record on the shelf 'Ex store' (location 1049), taken stock of by the inventory 'Ex store inventory'
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteInventory1049(st);
            // These def_lokace, def_vypkat and def_temskup rows are what the exemplar points at
            // through fk_lokace, fk_vypkat and fk_temskup. deleteInventory1049 removes each of
            // them.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (1049, 'Ex store', 'EXS', 1049)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('EZ', 'Ex loan', 1049, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('EZ', 'Ex themes', 1049)");
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_vypkat, fk_temskup) "
                    + "values (1049, '%s', 1000, 1, 1049, 1000, 7, 'EXP1049', 'Ex S 1049', 'EXB1049', 1, now(), 0, 'EZ', 'EZ')").formatted(RECORD));
        }
        // the inventory exporters of its matches, as InventoryConfig registers them under the exports licence
        cz.sollania.portaro.template.TemplateEngine engine = program.ctx.getBean("templateEngine", cz.sollania.portaro.template.TemplateEngine.class);
        // The chunk loader of matches by inventory is shared by both exporters. Each registered
        // exporter takes an Inventory object and hands its matches to its inner exporter.
        var matches = (cz.sollania.portaro.export.FilteringChunkLoader<cz.sollania.portaro.inventory.Inventory, cz.sollania.portaro.inventory.Match>) program.ctx.getBean("matchByInventoryFilteringChunkLoader");
        cz.sollania.portaro.export.ExporterResolver resolver = program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class);
        // CSV of the matches through TEMPLATE_INVENTORY_MATCHES_CSV, registered under
        // inventory-matches-csv:. The print below uses TEMPLATE_INVENTORY_MATCHES_PRINT under
        // inventory-matches-print:.
        resolver.addStatic("inventory-matches-csv:", new cz.sollania.portaro.export.ChunkLoadingDelegatingExporter<>(new cz.sollania.portaro.export.CsvFileExporter<>("matches.csv",
                cz.sollania.portaro.inventory.InventoryConstants.Template.TEMPLATE_INVENTORY_MATCHES_CSV, cz.sollania.portaro.inventory.Match.class, "matches", engine), cz.sollania.portaro.inventory.Inventory.class, matches));
        resolver.addStatic("inventory-matches-print:", new cz.sollania.portaro.export.ChunkLoadingDelegatingToStringExporter<>(new cz.sollania.portaro.export.TemplatedExporter<>("matches.html",
                cz.sollania.portaro.inventory.Match.class, "matches", cz.sollania.portaro.inventory.InventoryConstants.Template.TEMPLATE_INVENTORY_MATCHES_PRINT, engine), cz.sollania.portaro.inventory.Inventory.class, matches));
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        try {
            // The inventory covers department 1 and location 1049, so exemplar 1049 is its only
            // expected item. Its id is read back from hl_revi by the inventory's name.
            assertEquals(200, program.send(librarian, "POST", "/api/inventories", "{\"name\":\"Ex store inventory\",\"department\":1,\"locations\":[1049]}").statusCode());
            String inventory;
            try (Connection connection = RunningProgram.connect();
                 ResultSet row = connection.createStatement().executeQuery("select id_revi from hl_revi where popis = 'Ex store inventory'")) {
                assertTrue(row.next());
                inventory = row.getString(1);
            }
            assertEquals(200, program.send(librarian, "POST", "/api/inventories/" + inventory + "/execution", null).statusCode());
            String state = "";
            // Polls the execution state every 200 ms, at most 50 times (about 10 seconds), and
            // stops when the body mentions FINISHED or FAILED. The loop does not fail on timeout;
            // the export checks below fail instead.
            for (int i = 0; i < 50 && !state.contains("FINISHED") && !state.contains("FAILED"); i++) {
                Thread.sleep(200);
                state = program.send(librarian, "GET", "/api/inventories/" + inventory + "/execution", null).body();
            }

            HttpResponse<String> csv = program.send(librarian, "GET", "/export?object=" + inventory + "&target=inventory-matches-csv:", null);
            assertEquals(200, csv.statusCode(), csv.body());
            // The CSV row gives the status text, bar_cod, signatura, prir_cislo, the title and the
            // location name, in that order.
            assertTrue(csv.body().contains("\n\"Nenalezeno\";\"EXB1049\";\"Ex S 1049\";\"EXP1049\";\"Ex Pigeon ledger\";\"Ex store\";"), csv.body());
            HttpResponse<String> print = program.send(librarian, "GET", "/export?object=" + inventory + "&target=inventory-matches-print:", null);
            assertEquals(200, print.statusCode(), print.body());
            // The last table row of the print must start with the same values, separated by the
            // spaces jsoup puts between cells.
            assertTrue(org.jsoup.Jsoup.parse(print.body()).select(".inventory-matches-print tr").last().text().startsWith("Nenalezeno EXB1049 Ex S 1049 EXP1049 Ex Pigeon ledger Ex store"), print.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteInventory1049(st);
            }
        }
    }

    /**
     * Reader 1040 signs in with Basic authentication and prints his own registration agreement.
     * The birth date and the registration period must show as day.month.year without leading
     * zeros, with the period's two dates joined by an en dash.
     */
    @Test
    void aReaderPrintingHisRegistrationAgreementReadsItsDatesAsDayMonthAndYear() throws Exception {
        // ex5 (1040), born 1.5.1990, registered from 5.1.2026 to 4.1.2027
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteReader1040(st);
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('EX', 'Ex reader', 1040, true, true, false)");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1040, 'Ex ex5', 'ex5 Ex', 'ex5', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-ex5")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, dat_nar) values (1040, 'Ex', 'ex5', date '1990-05-01')");
            // dat_reg and kon_reg are the two dates of the registration period that the agreement
            // prints.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1040, 'EX', 1, 'EXR1040', date '2026-01-05', date '2027-01-04', true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1040, 1)");
        }
        try {
            // A fresh HttpClient sends an Authorization header instead of using a signed-in
            // session. Accept text/html asks for the page.
            HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/users/1040/print-registration-agreement", null,
                    "Accept", "text/html", "Authorization", RunningProgram.basicAuthorization("ex5", "secret-ex5"));
            assertEquals(200, page.statusCode(), page.body());
            assertTrue(page.body().contains("<td>1.5.1990</td>") && page.body().contains("<td>5.1.2026 – 4.1.2027</td>"), page.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteReader1040(st);
            }
        }
    }

    /**
     * The payment is stamped 00:15 at offset +01:00, which is 23:15 UTC on the day before. The
     * receipt must print the day of the +01:00 time, not the UTC day.
     */
    @Test
    void aReaderPrintingTheReceiptOfAPaymentTakenJustAfterMidnightReadsItsDay() throws Exception {
        // ex6 (1041) paid 150 at the root department's desk on 1.12.2026 at 0:15
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteReader1041(st);
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (1040, 'Ex fee', 1040, false, true)");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1041, 'Ex ex6', 'ex6 Ex', 'ex6', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-ex6")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1041, 'Ex', 'ex6')");
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1040, 1041, 150, 1040, 1, 1041, 1, timestamptz '2026-12-01 00:15:00+01', 'Ex paid')");
        }
        try {
            // The fromDate and toDate window in UTC starts a day before the payment and ends a day
            // after it, so the payment is inside whichever day it is counted on.
            HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/users/print-receipt-of-payment?user=1041&fromDate=2026-11-30T00:00:00Z&toDate=2026-12-02T00:00:00Z", null,
                    "Accept", "text/html", "Authorization", RunningProgram.basicAuthorization("ex6", "secret-ex6"));
            assertEquals(200, page.statusCode(), page.body());
            // The date and the fee name must be adjacent cells of the same row.
            assertTrue(page.body().contains("<td>1.12.2026</td><td>Ex fee</td>"), page.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteReader1041(st);
            }
        }
    }

    /**
     * The displayed name holds '<Mladší>'. The page must escape it; otherwise jsoup reads it as a
     * tag and drops it from the text of the first cell.
     */
    @Test
    void aReaderNamedWithAngleBracketsReadsHisWholeNameOnHisRegistrationAgreement() throws Exception {
        // ex7 (1042), named 'ex7 <Mladší> Ex'
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteReader1042(st);
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('EY', 'Ex reader', 1042, true, true, false)");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1042, 'Ex ex7 <Mladší>', 'ex7 <Mladší> Ex', 'ex7', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-ex7")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1042, 'Ex', 'ex7 <Mladší>')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1042, 'EY', 1, 'EXR1042', date '2026-01-05', date '2027-01-04', true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1042, 1)");
        }
        try {
            HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/users/1042/print-registration-agreement", null,
                    "Accept", "text/html", "Authorization", RunningProgram.basicAuthorization("ex7", "secret-ex7"));
            assertEquals(200, page.statusCode(), page.body());
            // The first td of the agreement carries zobr_jmeno, 'ex7 <Mladší> Ex'.
            assertEquals("ex7 <Mladší> Ex", org.jsoup.Jsoup.parse(page.body()).select(".registration-agreement td").first().text(), page.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteReader1042(st);
            }
        }
    }

    /**
     * The receipt's heading must hold the whole name with its brackets. It uses zobr_jmeno_jp, 'Ex
     * ex8 <Mladší>', not zobr_jmeno.
     */
    @Test
    void aReaderNamedWithAngleBracketsReadsHisWholeNameOnTheReceiptOfHisPayments() throws Exception {
        // ex8 (1043), named 'Ex ex8 <Mladší>', paid 80 at the root department's desk on 2.12.2026
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteReader1043(st);
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (1043, 'Ex fee', 1043, false, true)");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1043, 'Ex ex8 <Mladší>', 'ex8 <Mladší> Ex', 'ex8', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-ex8")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1043, 'Ex', 'ex8 <Mladší>')");
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1043, 1043, 80, 1043, 1, 1043, 1, timestamptz '2026-12-02 10:00:00+01', 'Ex paid')");
        }
        try {
            // The cache is invalidated, signed in as ex3, before the reader's request.
            program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/users/print-receipt-of-payment?user=1043&fromDate=2026-12-01T00:00:00Z&toDate=2026-12-03T00:00:00Z", null,
                    "Accept", "text/html", "Authorization", RunningProgram.basicAuthorization("ex8", "secret-ex8"));
            assertEquals(200, page.statusCode(), page.body());
            assertEquals("Potvrzení o platbě – Ex ex8 <Mladší>", org.jsoup.Jsoup.parse(page.body()).select(".payments-receipt h1").text(), page.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteReader1043(st);
            }
        }
    }

    /**
     * Record 1044 of fond 1000, with a bracketed name, is searched for through Z server 1044. The
     * paragraph HTML in the JSON answer must show the whole name in its bold element.
     */
    @Test
    void aRecordNamedWithAngleBracketsFoundInAnOutsideCatalogueIsShownByItsWholeName() throws Exception {
        // the Z39.50 catalogue 1044 of the class, whose stand-in answers from the local records: 'Ex <Volavka> ledger' (record 1044)
        String record = "00000000-0000-4000-8000-000000001044";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The inserts run inside the try, so the finally block removes them even when a later
            // step fails. The record gets no holding.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, 'Ex <Volavka> ledger', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(record));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 1044)".formatted(record));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd245', 0, 'a', 0, 'Ex <Volavka> ledger', true, now())").formatted(record));
            String found = program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/api/search?kind=document&datasource=external-zserver-1044&q=Volavka&exports=portaroSearchItemParagraph", null).body();
            // The HTML sits in a JSON string with escaped quotes. The regex part \\\" matches a
            // backslash followed by a quote, and the lazy patterns take the first
            // document-external-search div up to its first </div>. The two replaces then turn \"
            // back into quotes and \n into line ends.
            String html = found.replaceAll("(?s).*?(<div class=\\\\\"document-external-search.*?</div>).*", "$1").replace("\\\"", "\"").replace("\\n", "\n");
            // text() joins every bold element of the extracted div, so a second bold element would
            // break the equality.
            assertEquals("Ex <Volavka> ledger", org.jsoup.Jsoup.parse(html).select("b").text(), found);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from record_field where record_id = '" + record + "'");
                st.executeUpdate("delete from kat1_4 where record_id = '" + record + "'");
                st.executeUpdate("delete from record where id = '" + record + "'");
            }
        }
    }

    /**
     * Authority record 1045 of fond 1045, with a bracketed name, is found through Z server 1045.
     * It must show its whole name in the bold element of the paragraph.
     */
    @Test
    void anAuthorityNamedWithAngleBracketsFoundInAnOutsideCatalogueIsShownByItsWholeName() throws Exception {
        // the Z39.50 catalogue 1045 of the class: the person 'Ex <Rytir> Volavka' (record 1045)
        String record = "00000000-0000-4000-8000-000000001045";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // sorting_key holds the name in lower case, without brackets.
            st.executeUpdate("insert into record (id, fk_fond, name, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('%s', 1045, 'Ex <Rytir> Volavka', 'ex rytir volavka', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)".formatted(record));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 1045, 'Ex <Rytir> Volavka')".formatted(record));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'a100', 0, 'a', 0, 'Ex <Rytir> Volavka', true, now())".formatted(record));
            String found = program.send(program.signedIn("ex3", "secret-ex3"), "GET", "/api/search?kind=authority&datasource=external-zserver-1045&q=Volavka&exports=portaroSearchItemParagraph", null).body();
            // The same extraction as in the document search, for the div of class
            // authority-external-search.
            String html = found.replaceAll("(?s).*?(<div class=\\\\\"authority-external-search.*?</div>).*", "$1").replace("\\\"", "\"").replace("\\n", "\n");
            assertEquals("Ex <Rytir> Volavka", org.jsoup.Jsoup.parse(html).select("b").text(), found);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from record_field where record_id = '" + record + "'");
                st.executeUpdate("delete from kataut_4 where record_id = '" + record + "'");
                st.executeUpdate("delete from record where id = '" + record + "'");
            }
        }
    }

    /**
     * Four documents of fond 1000 whose sorting keys equal their names. The anonymous index of the
     * fond must list them in Czech alphabetical order.
     */
    @Test
    void theIndexOfDocumentsListsThemInTheOrderOfTheCzechAlphabet() throws Exception {
        // four documents of the fond, their sorting keys their names, as the program writes them (its import, the record save)
        String[][] documents = {{"00000000-0000-4000-8000-0000000010e1", "Ex Hrad"}, {"00000000-0000-4000-8000-0000000010e2", "Ex Chata"},
                {"00000000-0000-4000-8000-0000000010e3", "Ex Čtyři větry"}, {"00000000-0000-4000-8000-0000000010e4", "Ex Cyrilův mlýn"}};
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            for (String[] document : documents) {
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, sorting_key, version, creation_event_id, activation_event_id) values ('%s', 1000, 4, '%s', '%s', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')"
                        .formatted(document[0], document[1], document[1]));
                st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, '00000000-0000-4000-8000-000000000001')".formatted(document[0]));
            }
            // the catalogue shows the fond (added to the installation's list)
            st.executeUpdate("update ini_file set hodnota = hodnota || ',1000' where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1 and ',' || hodnota || ',' not like '%,1000,%'");
            // The update above appends ',1000' only when the list lacks it. For example '3'
            // becomes '3,1000', while '3,1000', wrapped as ',3,1000,', matches '%,1000,%' and is
            // left alone. This insert adds a row holding '1000' when department 1 has no such row.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'OPAC', 'FondyDokumentu', 1, '1000' where not exists (select 1 from ini_file where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1)");
        }
        HttpClient librarian = program.signedIn("ex3", "secret-ex3");
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            // the alphabetic index of the fond's documents: Č after the whole of C, ch after h
            String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=document-index&fond=1000&pageSize=50", null).body();
            // Positions of the ids in the answer text; indexOf gives -1 for an id that is missing.
            int cyril = index.indexOf(documents[3][0]), ctyri = index.indexOf(documents[2][0]), hrad = index.indexOf(documents[0][0]), chata = index.indexOf(documents[1][0]);
            // cyril >= 0 together with the strict chain proves all four ids are present, since
            // each later position exceeds a non-negative one.
            assertTrue(cyril >= 0 && cyril < ctyri && ctyri < hrad && hrad < chata, "Cyrilův " + cyril + ", Čtyři " + ctyri + ", Hrad " + hrad + ", Chata " + chata + ": " + index);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                for (String[] document : documents) {
                    st.executeUpdate("delete from record_holding where record_id = '" + document[0] + "'");
                    st.executeUpdate("delete from record where id = '" + document[0] + "'");
                }
                // Removes 1000 from the list. For example ',3,1000,' with ',1000,' replaced by ','
                // is ',3,', which trims to '3'. A list of just '1000' becomes empty, and the next
                // statement deletes that row.
                st.executeUpdate("update ini_file set hodnota = trim(both ',' from replace(',' || hodnota || ',', ',1000,', ',')) where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1 and hodnota = ''");
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /** ex3's public list with a public sub-list, renamed where it stands by librarian exrc (1081), as any librarian may edit a public list of his department. */
    @Test
    void anotherLibrarianRenamesAPublicSubListWhereItStands() throws Exception {
        // exrc differs from ex3 in having je_servis_www false. deleteLibrarian1081 first clears
        // any rows of an earlier run so the fixed id 1081 can be inserted.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteLibrarian1081(st);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (1081, 'Ex exrc', 'exrc Ex', 'exrc', '%s', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-exrc")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1081, 'Ex', 'exrc')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1081, 99, false, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1081, 1)");
        }
        HttpClient owner = program.signedIn("ex3", "secret-ex3");
        // Regex for the id of the saved object in a create answer, used for both creations.
        String idOfSaved = "(?s).*?\"savedObject\":\\{\"id\":\"([^\"]+)\".*";
        String shelf = program.send(owner, "POST", "/api/record-collections", "{\"name\":\"Ex open shelf\",\"recordCollectionCategory\":\"00000000-0000-4000-8000-000000000003\"}").body().replaceFirst(idOfSaved, "$1");
        String corner = program.send(owner, "POST", "/api/record-collections", "{\"name\":\"Ex open corner\",\"parentCollection\":\"%s\"}".formatted(shelf)).body().replaceFirst(idOfSaved, "$1");
        try {
            // PUT to the sub-list's own path, carrying its id, the new name, the same parent and
            // the same category.
            HttpResponse<String> renamed = program.send(program.signedIn("exrc", "secret-exrc"), "PUT", "/api/record-collections/" + corner,
                    "{\"recordCollection\":\"%s\",\"name\":\"Ex open nook\",\"parentCollection\":\"%s\",\"recordCollectionCategory\":\"00000000-0000-4000-8000-000000000003\"}".formatted(corner, shelf));
            assertEquals(200, renamed.statusCode(), renamed.body());
            // Read back as the owner. The name and parentId must appear next to each other, in
            // that order.
            assertTrue(program.send(owner, "GET", "/api/record-collections/" + corner, null).body().contains("\"name\":\"Ex open nook\",\"parentId\":\"" + shelf + "\""));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // User links are deleted before the collections, with ids compared as text.
                st.executeUpdate("delete from user_record_collection where record_collection_id::text in ('%s', '%s')".formatted(shelf, corner));
                st.executeUpdate("delete from record_collection where id::text in ('%s', '%s')".formatted(shelf, corner));
                deleteLibrarian1081(st);
            }
            program.send(owner, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Deletes everything the inventory test writes; it runs before the inserts and again in
     * finally. The pol_revi and revi_capture rows of the inventory or of exemplar 1049 go first,
     * then the inventory, then the exemplar, then the location and codes the exemplar referred to.
     */
    private static void deleteInventory1049(Statement st) throws Exception {
        st.executeUpdate("delete from pol_revi where fk_revi in (select id_revi from hl_revi where popis = 'Ex store inventory') or cis_ex = 1049");
        st.executeUpdate("delete from revi_capture where fk_revi in (select id_revi from hl_revi where popis = 'Ex store inventory') or cis_ex = 1049");
        st.executeUpdate("delete from hl_revi where popis = 'Ex store inventory'");
        st.executeUpdate("delete from kat1_5 where id_ex = 1049");
        st.executeUpdate("delete from def_lokace where id_lokace = 1049");
        st.executeUpdate("delete from def_vypkat where id_vypkat = 'EZ'");
        st.executeUpdate("delete from def_temskup where id_temskup = 'EZ'");
    }

    /**
     * Removes librarian 1081: the rows keyed by fk_uziv first, then the uzivatele row.
     */
    private static void deleteLibrarian1081(Statement st) throws Exception {
        st.executeUpdate("delete from osoby where fk_uziv = 1081");
        st.executeUpdate("delete from def_uziv where fk_uziv = 1081");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv = 1081");
        st.executeUpdate("delete from uzivatele where id_uziv = 1081");
    }

    /**
     * The same steps for user 1092. The draft test calls this before inserting the user and again
     * in finally.
     */
    private static void deleteUser1092(Statement st) throws Exception {
        st.executeUpdate("delete from osoby where fk_uziv = 1092");
        st.executeUpdate("delete from def_uziv where fk_uziv = 1092");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv = 1092");
        st.executeUpdate("delete from uzivatele where id_uziv = 1092");
    }

    /**
     * Removes reader 1043's payments, then the person and user rows, then fee type 1043, which the
     * payment referred to.
     */
    private static void deleteReader1043(Statement st) throws Exception {
        st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1043");
        st.executeUpdate("delete from osoby where fk_uziv = 1043");
        st.executeUpdate("delete from uzivatele where id_uziv = 1043");
        st.executeUpdate("delete from def_popl where id_popl = 1043");
    }

    /**
     * Removes reader 1042's department link and ctenari row before the person and user rows, then
     * category 'EY'.
     */
    private static void deleteReader1042(Statement st) throws Exception {
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1042");
        st.executeUpdate("delete from ctenari where fk_uziv = 1042");
        st.executeUpdate("delete from osoby where fk_uziv = 1042");
        st.executeUpdate("delete from uzivatele where id_uziv = 1042");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'EY'");
    }

    /**
     * Reader 1041's rows. The fee type removed is 1040, the id the receipt test gave its fee.
     */
    private static void deleteReader1041(Statement st) throws Exception {
        st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1041");
        st.executeUpdate("delete from osoby where fk_uziv = 1041");
        st.executeUpdate("delete from uzivatele where id_uziv = 1041");
        st.executeUpdate("delete from def_popl where id_popl = 1040");
    }

    /**
     * Reader 1040, removed in the same order as reader 1042, ending with category 'EX'.
     */
    private static void deleteReader1040(Statement st) throws Exception {
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1040");
        st.executeUpdate("delete from ctenari where fk_uziv = 1040");
        st.executeUpdate("delete from osoby where fk_uziv = 1040");
        st.executeUpdate("delete from uzivatele where id_uziv = 1040");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'EX'");
    }

    /**
     * Removes department 1's mapping to directory 1046 first, then the files of directories 1046
     * and 1047, then the directories themselves.
     */
    private static void deleteCollectionPrint(Statement st) throws Exception {
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 1046");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (1046, 1047)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (1046, 1047)");
    }

    /**
     * Removes the mapping, then the files and directories 7990 and 7991, and department 7990
     * itself last.
     */
    private static void deleteDotFileTemplates(Statement st) throws Exception {
        st.executeUpdate("delete from opac_custom_dirs where fk_pujc = 7990");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (7990, 7991)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (7990, 7991)");
        st.executeUpdate("delete from def_pujc where id_pujc = 7990");
    }

    /**
     * Shared by the rename and deletion template tests, which use the same directories 1010 and
     * 1011. Deleting by directory clears files 1011, 1012 and 1013, whichever test left them.
     */
    private static void deleteCustomTemplates(Statement st) throws Exception {
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 1010");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (1010, 1011)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (1010, 1011)");
    }
}
