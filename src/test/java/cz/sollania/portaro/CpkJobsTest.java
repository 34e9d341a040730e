/*
 * Runs the running program's union-catalogue and Z39.50 search endpoints against a fake catalogue
 * server (CpkStandIn) and rows written straight into the database. The one-time setup starts
 * CpkStandIn, writes the catalogue's base URL into the settings, creates the user ck3, two
 * document fonds with their field layout, and two Z39.50 servers, and only then starts the
 * program. Every test talks to the program over HTTP as ck3, through get or program.send, and
 * reads the JSON answers with Jackson. Tests that need local records add them with insertBook and
 * remove them with deleteBook in a finally block. Teardown closes the program and then the
 * catalogue server.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import cpk.standin.CpkStandIn;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The CPK union catalogue (066/067): the free-text search of /api/cpk/search and the search in the
 * CPK datasource, which takes the found records into the program as drafts; the catalogue is the
 * CPK stand-in, pointed at by the setting integ.cpk.api/baseUrl.
 */
class CpkJobsTest {

    /**
     * Basic Authorization header value for the user ck3 whose row start() inserts; the password
     * must match the one hashed there.
     */
    private static final String AUTH = RunningProgram.basicAuthorization("ck3", "secret-ck3");

    /**
     * Shared by all tests: CpkStandIn holds the records added in start() and any that a test adds
     * later, and it records every query it receives.
     */
    private static CpkStandIn cpk;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // The port the server actually listens on is read back through port() for the baseUrl
        // setting and for the URLs the tests expect.
        cpk = CpkStandIn.start(0);
        // The second record has no ISBN and the date "c1995", which the datasource search expects
        // to come back as the year 1995.
        cpk.addRecord(record("mzk.0001450", "Ck Zwirbel rivers", "Ckova, Ada", "Brno", "Ck Press", "2001", "978-80-7203-000-6"));
        cpk.addRecord(record("nkp.0001451", "Ck Zwirbel mountains", "Ckovy, Bob", "Praha", "Ck Verlag", "c1995", null));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Each setting is deleted before it is inserted, so a rerun on the same database does
            // not add duplicate rows.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.cpk.api'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.cpk.api', 'baseUrl', 1, 'http://localhost:" + cpk.port() + "')");
            // The user's dependent rows go before the uzivatele row itself, so leftovers of an
            // earlier run are removed before ck3 is created again.
            st.executeUpdate("delete from osoby where fk_uziv in (select id_uziv from uzivatele where username = 'ck3')");
            st.executeUpdate("delete from def_uziv where fk_uziv in (select id_uziv from uzivatele where username = 'ck3')");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (select id_uziv from uzivatele where username = 'ck3')");
            st.executeUpdate("delete from uzivatele where username = 'ck3'");
            // The password is stored as a BCrypt hash of secret-ck3, which is the same secret that
            // AUTH sends in plain text.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values ('Ck Librarian', 'Librarian Ck', 'ck3', '" + new BCryptPasswordEncoder().encode("secret-ck3") + "', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // These inserts look up the new user's id by username through a subselect, so they
            // have to run after the uzivatele insert.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Ck', 'Librarian' from uzivatele where username = 'ck3'");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'ck3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'ck3'");
            // the document fond the found records are drafted in (the first document fond by id, so id 1),
            // with the fields the CPK records fill
            st.executeUpdate("delete from styly where id_styl = 1");
            // The style rows of id 1 were removed just before this, and all of them are rebuilt
            // below.
            st.executeUpdate("delete from def_fond where id_fond = 1");
            // The fond's entry field is d245.a, the main title subfield in the field types
            // inserted next.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1, 'Ck books', 1, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict (id) do nothing keeps any field type that already exists, so this insert
            // can run again on every start.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d245.c', 'Responsibility', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d20', 'ISBN', 'TEXT', 0, false, 1, 'physical'), ('d20.a', 'ISBN', 'TEXT', 0, true, 1, 'physical'), ('d20.z', 'Cancelled ISBN', 'TEXT', 0, false, 1, 'physical'), "
                    + "('d264', 'Publication', 'TEXT', 0, false, 1, 'physical'), ('d264.a', 'Place', 'TEXT', 0, false, 1, 'physical'), ('d264.b', 'Publisher', 'TEXT', 0, false, 1, 'physical'), "
                    + "('d264.c', 'Year', 'TEXT', 0, false, 1, 'physical'), ('d856', 'Link', 'TEXT', 0, false, 1, 'physical'), ('d856.u', 'URL', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d4001', 'CPK id', 'TEXT', 0, true, 1, 'physical'), ('d4001.a', 'CPK id', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Each field has a row with an empty subfield code and a row per subfield; poradi_pole
            // orders the fields 245, 20, 264, 856 and 4001 as 1 to 5.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(1, 245, '', 1, 0, 3, 0), (1, 245, 'a', 1, 1, 3, 0), (1, 245, 'c', 1, 2, 3, 0), (1, 20, '', 2, 0, 3, 0), (1, 20, 'a', 2, 1, 3, 0), "
                    + "(1, 20, 'z', 2, 2, 3, 0), (1, 264, '', 3, 0, 3, 0), (1, 264, 'a', 3, 1, 3, 0), (1, 264, 'b', 3, 2, 3, 0), (1, 264, 'c', 3, 3, 3, 0), "
                    + "(1, 856, '', 4, 0, 3, 0), (1, 856, 'u', 4, 1, 3, 0), (1, 4001, '', 5, 0, 3, 0), (1, 4001, 'a', 5, 1, 3, 0)");
            // a Z39.50 server of that fond, offered beside the local catalogue (ids 1460-1469)
            st.executeUpdate("delete from def_zserver where id_zserver = 1460");
            // validfond '1' ties server 1460 to fond 1 only.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (1460, 'Ck Z catalogue', 1460, false, '1')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1");
            // The search setting for library 1 lists both servers; the picker tests expect 1460 as
            // the first intent offered.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ZServers', 1, '1460,1461')");
            // a second document fond with the same fields, and a Z39.50 server of both fonds
            st.executeUpdate("delete from styly where id_styl = 1468");
            st.executeUpdate("delete from def_fond where id_fond = 1468");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1468, 'Ck maps', 1468, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // Fond 1468 gets a copy of every style row of fond 1, so both fonds carry the same
            // fields.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) select 1468, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement from styly where id_styl = 1");
            st.executeUpdate("delete from def_zserver where id_zserver = 1461");
            // validfond '1,1468' ties server 1461 to both fonds, which the several-fonds picker
            // test relies on.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (1461, 'Ck Z union', 1461, false, '1,1468')");
        }
        // The program is started only after all the rows above are written, so its first reads
        // already see them.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // program stays null if start() failed before reaching the start call, so it is closed
        // only when it exists.
        if (program != null) {
            program.close();
        }
        cpk.close();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Only the ZServers row that start() wrote is removed. The user, fonds and styles stay
            // in the database, and start() clears them again before the next run inserts them.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1 and hodnota = '1460,1461'");
            st.executeUpdate("delete from def_zserver where id_zserver in (1460, 1461)");
        }
    }

    /**
     * Builds a catalogue record as a map for CpkStandIn. Map.ofEntries is used because Map.of
     * takes at most ten pairs and this map has sixteen. A null isbn becomes an empty list, since
     * neither List.of nor Map.entry accepts null. The primary author is a map from the name to a
     * list of maps holding id ["aut"], which the search endpoint flattens to {"name":"Ckova,
     * Ada","id":["aut"]}.
     */
    private static Map<String, Object> record(String id, String title, String author, String place, String publisher, String date, String isbn) {
        return Map.ofEntries(Map.entry("id", id), Map.entry("dedupIds", List.of("dedup-" + id)), Map.entry("recordPage", "/Record/" + id),
                Map.entry("bibliographicLevel", "Monograph"), Map.entry("title", title), Map.entry("shortTitle", title),
                Map.entry("authors", Map.of("primary", List.of(Map.of(author, List.of(Map.of("id", List.of("aut"))))), "secondary", List.of(), "corporate", List.of())),
                Map.entry("isbns", isbn == null ? List.of() : List.of(isbn)), Map.entry("issns", List.of()), Map.entry("physicalDescriptions", List.of()),
                Map.entry("placesOfPublication", List.of(place)), Map.entry("publishers", List.of(publisher)), Map.entry("publicationDates", List.of(date)),
                Map.entry("urls", List.of()), Map.entry("summary", List.of()), Map.entry("ziskej_facet_mv", List.of("MVS")));
    }

    /**
     * Returns the id of the first entry under result.content whose name equals the given one.
     * path() gives a missing node rather than null, so an answer without result.content yields no
     * entries and ends in the AssertionError.
     */
    private static String recordId(String searchAnswer, String name) throws Exception {
        for (JsonNode record : new ObjectMapper().readTree(searchAnswer).path("result").path("content")) {
            if (name.equals(record.path("name").asText())) {
                return record.path("id").asText();
            }
        }
        throw new AssertionError("no " + name + " in " + searchAnswer);
    }

    /**
     * Each call builds a new HttpClient and sends ck3's Authorization header with no body.
     */
    private HttpResponse<String> get(String path) throws Exception {
        return program.send(HttpClient.newHttpClient(), "GET", path, null, "Authorization", AUTH);
    }

    /**
     * The free-text endpoint answers with resultCount as the first field. Both records match "ck
     * zwirbel", only the first matches "ck rivers", and a request without q is refused with 400.
     */
    @Test
    void cpkSearchAnswersTheFoundRecordsOfTheUnionCatalogue() throws Exception {
        HttpResponse<String> found = get("/api/cpk/search?q=ck+zwirbel");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().startsWith("{\"resultCount\":2,"), found.body());
        assertTrue(found.body().contains("\"id\":\"mzk.0001450\"") && found.body().contains("\"title\":\"Ck Zwirbel mountains\""), found.body());
        // The record page URL is the catalogue's base URL followed by the record's recordPage,
        // /Record/nkp.0001451.
        assertTrue(found.body().contains("\"cpkRecordPageUrl\":\"http://localhost:" + cpk.port() + "/Record/nkp.0001451\""), found.body());
        assertTrue(found.body().contains("\"primaryAuthors\":[{\"name\":\"Ckova, Ada\",\"id\":[\"aut\"]}]"), found.body());

        assertTrue(get("/api/cpk/search?q=ck+rivers").body().startsWith("{\"resultCount\":1,"));
        assertEquals(400, get("/api/cpk/search").statusCode());
    }

    /**
     * The datasource external-cpk-default runs the same catalogue search through the program's
     * general search API and turns each found record into a draft record that can be read through
     * /api/records.
     */
    @Test
    void searchInTheCpkDatasourceTakesTheRecordsInAsDrafts() throws Exception {
        HttpResponse<String> found = get("/api/search?datasource=external-cpk-default&q=ck+zwirbel");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"totalElements\":2"), found.body());
        // the query the catalogue got: the words, limited to records it lends through Ziskej
        assertTrue(cpk.queries().contains("ck zwirbel AND ziskej_facet_mv:\"MVS\""), cpk.queries().toString());
        assertTrue(found.body().contains("\"primaryCpkId\":\"mzk.0001450\"") && found.body().contains("\"primaryCpkId\":\"nkp.0001451\""), found.body());
        // The date "c1995" of nkp.0001451 comes back as publicationStartYear 1995.
        assertTrue(found.body().contains("\"publicationStartYear\":{\"value\":1995"), found.body());

        // a found record is in the program (as a draft, not in the catalogue)
        HttpResponse<String> draft = get("/api/records/" + recordId(found.body(), "Ck Zwirbel rivers"));
        // The draft is read back by the id taken from the search answer, and the check expects its
        // status text "Koncept".
        assertEquals(200, draft.statusCode(), draft.body());
        assertTrue(draft.body().contains("\"name\":\"Ck Zwirbel rivers\"") && draft.body().contains("\"text\":\"Koncept\""), draft.body());

        // an ISBN that is no ISBN finds nothing and asks the catalogue nothing
        int asked = cpk.queries().size();
        HttpResponse<String> none = get("/api/search?datasource=external-cpk-default&isbn=12345");
        assertEquals(200, none.statusCode(), none.body());
        assertTrue(none.body().contains("\"content\":[]"), none.body());
        assertEquals(asked, cpk.queries().size());
    }

    /**
     * The search answer already carries the licence message, and opening an editation of the found
     * record is refused with 403 and the same message.
     */
    @Test
    void cataloguingAFoundRecordStaysBehindTheCatalogueLicence() throws Exception {
        HttpResponse<String> found = get("/api/search?datasource=external-cpk-default&q=ck+mountains");
        String id = recordId(found.body(), "Ck Zwirbel mountains");
        assertTrue(found.body().contains("has not licence for cataloging"), found.body());
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/api/record-editations",
                "{\"record\":\"" + id + "\",\"subkind\":\"document\"}", "Authorization", AUTH);
        assertEquals(403, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("has not licence for cataloging"), refused.body());
    }

    /**
     * A search by name reaches the catalogue as a quoted title: phrase with the same
     * ziskej_facet_mv filter, and the answer carries the search title that the program gives this
     * datasource.
     */
    @Test
    void aSearchOfTheCpkDatasourceByTitleIsTitledInWords() throws Exception {
        HttpResponse<String> found = get("/api/search?datasource=external-cpk-default&name=Ck+Zwirbel+rivers");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(cpk.queries().contains("title:\"Ck Zwirbel rivers\" AND ziskej_facet_mv:\"MVS\""), cpk.queries().toString());
        assertTrue(found.body().contains("\"title\":\"Hledání v knihovny.cz api\""), found.body());
    }

    /**
     * The first available intent of a record-picking search joins the datasource id of server 1460
     * with an offer text that ends in the server's popis from def_zserver.
     */
    @Test
    void aSearchToPickARecordOffersToSearchTheZ3950CatalogueInWords() throws Exception {
        HttpResponse<String> found = get("/api/search?type=search-selection&kind=document&q=ck+zwirbel");
        assertEquals(200, found.statusCode(), found.body());
        JsonNode intent = new ObjectMapper().readTree(found.body()).at("/availableIntents/0");
        assertEquals("external-zserver-1460 Zkusit hledat v Ck Z catalogue", intent.at("/params/datasource/id").asText() + " " + intent.path("text").asText(), found.body());
    }

    @Test
    void aRecordPickerOfDocumentsSearchesTheZ3950CatalogueItOffers() throws Exception {
        // the record pickers (e.g. the holding creation form) search records of a subkind, and offer the Z39.50 catalogue with their params
        HttpResponse<String> offered = get("/api/search?type=search-selection&kind=record&subkind=document&q=ck+zwirbel");
        JsonNode intent = new ObjectMapper().readTree(offered.body()).at("/availableIntents/0/params");
        // The offered params repeat the picker's kind and subkind, and the search run with them
        // succeeds. It finds nothing because the zwirbel titles exist only in CpkStandIn, not
        // among the local records.
        assertEquals("external-zserver-1460 record document", intent.at("/datasource/id").asText() + " " + intent.at("/kind/0").asText() + " " + intent.at("/subkind/0").asText(), offered.body());
        HttpResponse<String> found = get("/api/search?type=search-selection&kind=record&subkind=document&datasource=external-zserver-1460&q=ck+zwirbel");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"totalElements\":0"), found.body());
    }

    @Test
    void aRecordPickerOfAFondSearchesTheZ3950CatalogueItOffers() throws Exception {
        // a record link field's picker searches records of its fond (no subkind), and offers the Z39.50 catalogue of that fond
        HttpResponse<String> offered = get("/api/search?type=search-selection&kind=record&rootFond=1&q=ck+zwirbel");
        // Without a subkind, the rootFond=1 picker still offers server 1460, whose validfond is 1.
        assertEquals("external-zserver-1460", new ObjectMapper().readTree(offered.body()).at("/availableIntents/0/params/datasource/id").asText(), offered.body());
        HttpResponse<String> found = get("/api/search?type=search-selection&kind=record&rootFond=1&datasource=external-zserver-1460&q=ck+zwirbel");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"totalElements\":0"), found.body());
    }

    /**
     * Record 1462 is inserted in fond 1, but searching server 1461 from a picker of fond 1468
     * shows it in fond 1468, the picker's own fond, which is one of the server's fonds.
     */
    @Test
    void aRecordPickerOfAFondShowsTheRecordsFoundInAZ3950CatalogueOfSeveralFondsInItsFond() throws Exception {
        // the Z39.50 catalogue 1461 of the fonds 1 and 1468 (the stand-in answers from the local records): 'Ck Quorvel hills' (record 1462)
        insertBook("1462", "Ck Quorvel hills");
        try {
            HttpResponse<String> found = get("/api/search?type=search-selection&kind=record&rootFond=1468&datasource=external-zserver-1461&q=ck+quorvel");
            assertEquals("Ck Quorvel hills 1468", new ObjectMapper().readTree(found.body()).at("/result/content/0/name").asText() + " "
                    + new ObjectMapper().readTree(found.body()).at("/result/content/0/fond/id").asText(), found.body());
        } finally {
            deleteBook("1462");
        }
    }

    /**
     * After a record found on server 1460 gets a holding, a second search there finds two entries
     * with different ids: the original record and the one created for the holding.
     */
    @Test
    void aRecordTakenOverFromTheZ3950CatalogueIsFoundThereAgainBesideTheOriginalUnderItsOwnId() throws Exception {
        // the Z39.50 catalogue 1460 (the stand-in answers from the local records): 'Ck Quorvel lakes' (record 1463), taken over with a holding
        insertBook("1463", "Ck Quorvel lakes");
        String taken = null;
        try {
            // The id is kept outside the try so the finally block can delete the created record's
            // rows when it is known.
            taken = new ObjectMapper().readTree(get("/api/search?kind=document&datasource=external-zserver-1460&q=quorvel+lakes").body()).at("/result/content/0/id").asText();
            HttpResponse<String> holding = program.send(HttpClient.newHttpClient(), "POST", "/api/record-holdings", "{\"record\":\"" + taken + "\",\"department\":1}", "Authorization", AUTH);
            assertEquals(200, holding.statusCode(), holding.body());
            JsonNode found = new ObjectMapper().readTree(get("/api/search?kind=document&datasource=external-zserver-1460&q=ck+quorvel+lakes").body()).at("/result/content");
            assertEquals(2, found.size(), found.toString());
            assertTrue(!found.get(0).path("id").asText().equals(found.get(1).path("id").asText()), found.toString());
        } finally {
            deleteBook("1463");
            if (taken != null) {
                try (Connection connection = RunningProgram.connect();
                     Statement st = connection.createStatement()) {
                    // Rows that refer to the created record are deleted first and the record row
                    // last.
                    st.executeUpdate("delete from record_holding where record_id = '" + taken + "'");
                    st.executeUpdate("delete from record_field where record_id = '" + taken + "'");
                    st.executeUpdate("delete from kat1_4 where record_id = '" + taken + "'");
                    st.executeUpdate("delete from record where id = '" + taken + "'");
                }
            }
        }
    }

    /**
     * The permalink template's {foreignDocumentId} is filled with the library's own id of the
     * item, cis_zaz_local, which is a UUID here, so the expected itemUrl is the template with
     * foreign in its place.
     */
    @Test
    void anOccurrenceInALibraryWithItsOwnPermalinkKnownThereByAUuidLinksToItsRecordThere() throws Exception {
        // the library 1455 links its records by its own permalink, naming the item {foreignDocumentId}; it holds 'Ck Quorvel bays' (record 1464) under a UUID
        insertBook("1464", "Ck Quorvel bays");
        String foreign = "6f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f1464";
        // The two deletes run in one execute call, once before the inserts and once in finally, so
        // a failed earlier run leaves nothing behind.
        String clean = "delete from central_propoj where id_central_propoj = 1455; delete from central_databaze where id_databaze = 1455";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into central_databaze (id_databaze, nazev, portaro, permalink) values (1455, 'Ck Quorvel library', 'https://katalog.quorvel.test', 'https://katalog.quorvel.test/inventory/view/{foreignDocumentId}')");
            st.executeUpdate("insert into central_propoj (id_central_propoj, fk_databaze, cis_zaz_local, central_record_id) values (1455, 1455, '" + foreign + "', '00000000-0000-4000-8000-000000001464')");
        }
        try {
            get("/api/cache/invalidate-all");
            // 00000000-0000-4000-8000-000000001464 is the id that insertBook("1464", ...) gives
            // the record.
            String occurrences = get("/api/foreign-occurrences?record=00000000-0000-4000-8000-000000001464").body();
            assertEquals("https://katalog.quorvel.test/inventory/view/" + foreign, new ObjectMapper().readTree(occurrences).at("/0/itemUrl").asText(), occurrences);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            deleteBook("1464");
        }
    }

    /**
     * Two link rows, 1456 and 1457, tie two local records of library 1456 to the same central
     * record, and the public statistics are expected to count that library's document as 1, not 2.
     */
    @Test
    void thePublicStatisticsCountADocumentALibraryHoldsUnderTwoOfItsRecordsOnce() throws Exception {
        // with the central index on, the library 1456 holds 'Ck Quorvel isles' (record 1465) under two records of its own
        insertBook("1465", "Ck Quorvel isles");
        // The clean-up also removes the CENTRAL_INDEX switch, so the index is on only while this
        // test runs.
        String clean = "delete from central_propoj where id_central_propoj in (1456, 1457); delete from central_databaze where id_databaze = 1456; "
                + "delete from ini_file where fk_sekce = 'CENTRAL_INDEX' and fk_klic = 'Zapnuto'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('CENTRAL_INDEX', 'Zapnuto', 1, 'true')");
            st.executeUpdate("insert into central_databaze (id_databaze, nazev, portaro, permalink) values (1456, 'Ck Quorvel isles library', 'https://katalog.isles.test', null)");
            st.executeUpdate("insert into central_propoj (id_central_propoj, fk_databaze, cis_zaz_local, central_record_id) values "
                    + "(1456, 1456, '1456', '00000000-0000-4000-8000-000000001465'), (1457, 1456, '1457', '00000000-0000-4000-8000-000000001465')");
        }
        try {
            get("/api/cache/invalidate-all");
            String stats = get("/api/stats/public").body();
            assertTrue(stats.contains("{\"name\":\"Ck Quorvel isles library\",\"value\":1}"), stats);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            deleteBook("1465");
        }
    }

    /**
     * The added record stays in CpkStandIn for the rest of the run, and the bracketed range
     * "[1998-2003]" is expected to give 1998 as its start year.
     */
    @Test
    void aRecordOfTheCpkDatasourcePublishedOverYearsInBracketsHasItsFirstYear() throws Exception {
        cpk.addRecord(record("mzk.0001452", "Ck Quillon dams", "Ckova, Eva", "Brno", "Ck Press", "[1998-2003]", null));
        HttpResponse<String> found = get("/api/search?datasource=external-cpk-default&q=ck+quillon");
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("\"primaryCpkId\":\"mzk.0001452\"") && found.body().contains("\"publicationStartYear\":{\"value\":1998"), found.body());
    }

    /**
     * The page number counts from 1. With pageSize 1, page 2 holds only the second of the two
     * zwirbel records, while totalElements still counts both.
     */
    @Test
    void aLibrarianPagingThroughTheCpkDatasourceGetsOnTheSecondPageTheSecondFoundRecordOnly() throws Exception {
        HttpResponse<String> page = get("/api/search?datasource=external-cpk-default&q=ck+zwirbel&pageSize=1&pageNumber=2");
        assertEquals(200, page.statusCode(), page.body());
        JsonNode result = new ObjectMapper().readTree(page.body()).path("result");
        StringBuilder ids = new StringBuilder();
        result.path("content").forEach(record -> ids.append(record.path("primaryCpkId").asText()).append(' '));
        // The ids are joined with a trailing space each, so one record on the page and a total of
        // 2 give "nkp.0001451 |2".
        assertEquals("nkp.0001451 |2", ids + "|" + result.path("totalElements").asText(), page.body());
    }

    /**
     * Inserts a local record in fond 1 under an id built from the suffix, together with its kat1_4
     * row and a 245a title field. For example, "1462" gives 00000000-0000-4000-8000-000000001462.
     * The suffix goes into kat1_4 unquoted as id_zaz, so it must be numeric, and the title must
     * not contain a quote because it is placed inside the SQL literals.
     */
    private static void insertBook(String id, String title) throws Exception {
        String record = "00000000-0000-4000-8000-00000000" + id;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 1, 4, '%s', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(record, title));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', %s)".formatted(record, id));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, '%s', true, now())".formatted(record, title));
        }
    }

    /**
     * Deletes the rows that insertBook wrote for the same suffix: the field and kat1_4 rows first,
     * then the record row.
     */
    private static void deleteBook(String id) throws Exception {
        String record = "00000000-0000-4000-8000-00000000" + id;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_field where record_id = '" + record + "'");
            st.executeUpdate("delete from kat1_4 where record_id = '" + record + "'");
            st.executeUpdate("delete from record where id = '" + record + "'");
        }
    }
}
