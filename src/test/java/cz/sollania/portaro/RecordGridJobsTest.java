/*
 * Runs the program over HTTP as librarian grid1 against fixture rows written straight into the
 * database: fonds 2350 (books), 2353 (persons) and 2354 (portraits), and two book records with
 * title fields and holdings at department 1. start writes the fixture and only then starts the
 * program. stop closes the program and deletes the fixture with the same deleteFixture that start
 * runs first, so rows left by an aborted run do not collide with the fixed ids. Tests that need
 * more rows insert them and remove them in a finally block. Most checks look for substrings and
 * their positions in the raw JSON text.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The record grid (RecordGridApiController of RecordTableConfig) over HTTP as a librarian: two
 * records of a fond as rows with the values of their fields (record_field, served by the appserver
 * stand-in) and their holdings, the row settings of the fond, an unknown fond refused as a bad
 * request, and editing a cell, which stays behind the catalogue licence.
 */
class RecordGridJobsTest {

    /**
     * Fixed record ids of the two books; they recur in SQL literals, in request parameters and in
     * the JSON fragments the tests look for.
     */
    private static final String OWLS = "00000000-0000-4000-8000-000000002351";
    private static final String SALT = "00000000-0000-4000-8000-000000002352";
    /**
     * Body of an SQL in-list, 'OWLS', 'SALT', for deleteFixture; it names only these two records,
     * so records a test inserts itself need their own cleanup.
     */
    private static final String RECORDS = "'" + OWLS + "', '" + SALT + "'";
    /**
     * Already wrapped in quotes, so it goes straight into the SQL text as the creation and
     * activation event of every inserted row.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";

    /**
     * Set by start and shared by every test; it stays null when start fails before the program
     * comes up, which stop checks.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // One connection and one statement for the whole fixture; a row is always inserted after
        // any row it names, such as the user before its osoby row and the fond before its records.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears rows left by an earlier run that never reached stop, so the inserts below do
            // not meet their own ids.
            deleteFixture(st);
            // The Login setting is replaced, not added: every OPAC_USER Login row is deleted
            // first, so exactly one such row remains, the one inserted next.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // grid1 is a librarian of the root department
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2350, 'Grid Lib', 'Lib Grid', 'grid1', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-grid1"), EVENT, EVENT));
            // The osoby row, the def_uziv flags and the link to department 1 complete user 2350;
            // deleteFixture removes all three before the uzivatele row.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2350, 'Grid', 'Lib')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2350, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2350, 1)");

            // a document fond with the title field (245 $a $b) and two records of it held by the root department
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2350, 'Grid books', 2350, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict do nothing keeps these types when they already exist, and deleteFixture
            // leaves them in place; RecordOperationJobsTest inserts the same d245 ids the same
            // way.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // The styly rows use id_styl 2350, the id of the fond, for field 245 itself and its
            // subfields a and b.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(2350, 245, '', 1, 0, 3, 0), (2350, 245, 'a', 1, 1, 3, 0), (2350, 245, 'b', 1, 2, 3, 0)");
            // Both records are in fond 2350; the owls' name is what the rows response must start
            // with.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 2350, 4, 'Grid Owls of the Vrbice', 1, %s, %s), ('%s', 2350, 4, 'Grid Salt roads', 1, %s, %s)".formatted(OWLS, EVENT, EVENT, SALT, EVENT, EVENT));
            // kat1_4 rows 2351 and 2352, one per record.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2351), ('%s', 2352)".formatted(OWLS, SALT));
            // Both holdings are at department 1, which the rows test finds as
            // "department":{"id":1, in the owls row.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(OWLS, EVENT, SALT, EVENT));
            // The owls get subfields a and b, the salt roads only a, so the salt row must show no
            // d245.b key; %1$s and %2$s let one format call place each id where it is needed.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Grid Owls of the Vrbice', true, now()), ('%1$s', 'd245', 0, 'b', 1, 'night birds', true, now()), "
                    + "('%2$s', 'd245', 0, 'a', 0, 'Grid Salt roads', true, now())").formatted(OWLS, SALT));
            // a fond of persons (authorities) and a document fond whose 697 $a names a person (linking the person, its value the person's name)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values "
                    + "(2353, 'Grid persons', 2353, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a'), "
                    + "(2354, 'Grid portraits', 2354, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // a100 and a100.a may already exist and stay after the run; of these types only d697
            // is removed by deleteFixture.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical'), ('d697', 'Grid person', 'TEXT', 0, false, 1, 'physical') on conflict (id) do nothing");
            // d697.a alone carries fondext 2353 and podpext 'a'; the definitions test expects fond
            // 2353, Grid persons, as the rootFond of its origin filter.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d697.a', 'Grid person name', 'TEXT', 2, true, 1, 'physical', 2353, 'a') on conflict (id) do nothing");
            // Fond 2353 gets 100 and 100 $a; fond 2354 gets 245 $a and the 697 column that the
            // definitions test inspects.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(2353, 100, '', 0, 0, 3, 0), (2353, 100, 'a', 0, 1, 3, 0), (2354, 245, '', 1, 0, 3, 0), (2354, 245, 'a', 1, 1, 3, 0), (2354, 697, '', 2, 0, 3, 0), (2354, 697, 'a', 2, 1, 3, 0)");
        }
        // Started only after the fixture is written, so the program comes up with these rows
        // already in the database.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Skipped when start failed before the program came up; the fixture is still deleted below
        // in that case.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /**
     * Rows naming a record, style, fond or user go before that record, fond or user; on an empty
     * database each delete just matches zero rows.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from record_holding where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from record_field where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from kat1_4 where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from record where id in (" + RECORDS + ")");
        // styly and def_fond rows of all three fonds, 2350, 2353 and 2354, in that order.
        st.executeUpdate("delete from styly where id_styl in (2350, 2353, 2354)");
        st.executeUpdate("delete from def_fond where id_fond in (2350, 2353, 2354)");
        // Only the two 697 types are removed; the shared 245 and 100 types stay for other fixtures
        // that insert them the same way.
        st.executeUpdate("delete from field_type where id in ('d697', 'd697.a')");
        st.executeUpdate("delete from osoby where fk_uziv = 2350");
        st.executeUpdate("delete from def_uziv where fk_uziv = 2350");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv = 2350");
        st.executeUpdate("delete from uzivatele where id_uziv = 2350");
    }

    @Test
    void twoRecordsAreRowsWithTheirFieldValues() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // Asks for both records as repeated record parameters, owls first.
        HttpResponse<String> rows = program.basic(client, "grid1", "secret-grid1", "/api/record-grid/rows?record=" + OWLS + "&record=" + SALT);
        assertEquals(200, rows.statusCode(), rows.body());
        String body = rows.body();
        // Position where the salt row opens; the owls row is everything before it, the salt row
        // everything from it on.
        int salt = body.indexOf("{\"id\":\"" + SALT + "\"");
        // Checked before the substrings below: salt > 0 proves the owls row comes first and keeps
        // substring(0, salt) from being called with -1.
        assertTrue(body.startsWith("[{\"id\":\"" + OWLS + "\",\"name\":\"Grid Owls of the Vrbice\"") && salt > 0, body);
        String owlsRow = body.substring(0, salt);
        String saltRow = body.substring(salt);
        // The owls row must hold its d245.a column, both subfield values keyed by field id and its
        // holding department 1.
        assertTrue(owlsRow.contains("\"d245.a\":[{") && owlsRow.contains("\"fieldId\":\"d245#0.a#0\",\"value\":\"Grid Owls of the Vrbice\"")
                && owlsRow.contains("\"fieldId\":\"d245#0.b#0\",\"value\":\"night birds\"") && owlsRow.contains("\"department\":{\"id\":1,"), owlsRow);
        // Fails if the salt row shows a d245.b key, since only the owls have a subtitle in
        // record_field.
        assertTrue(saltRow.contains("\"value\":\"Grid Salt roads\"") && !saltRow.contains("\"d245.b\""), saltRow);
        // without a catalogue licence no row is editable
        assertTrue(owlsRow.contains("\"editable\":false") && saltRow.contains("\"editable\":false"), body);

        // Row settings of fond 2350 must name the fond and list d245 as its only field type id.
        String settings = program.basic(client, "grid1", "secret-grid1", "/api/record-grid/row-settings?fond=2350").body();
        assertTrue(settings.contains("\"name\":\"Grid books\"") && settings.contains("\"fieldTypeIds\":[\"d245\"]"), settings);
    }

    @Test
    void publicCollectionsOfTheSameOrderFollowTheCzechAlphabet() throws Exception {
        // two public reading lists of the root department, each the first (order 1) of its owner
        String read = "00000000-0000-4000-8000-000000002355";
        // Both lists are inserted with order_number 1, at department 1 and in the same category,
        // so only their names can decide the order.
        String history = "00000000-0000-4000-8000-000000002356";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate(("insert into record_collection (id, name, department_id, order_number, record_collection_category_id, creation_event_id) values "
                    + "('%s', 'Grid Dějiny', 1, 1, '00000000-0000-4000-8000-000000000003', %s), ('%s', 'Grid Čtení na léto', 1, 1, '00000000-0000-4000-8000-000000000003', %s)").formatted(history, EVENT, read, EVENT));
            // Each list is tied to an owner with its own id as the link id: history to user 2350,
            // the reading list to user 1.
            st.executeUpdate("insert into user_record_collection (user_id, id, record_collection_id) values (2350, '%1$s', '%1$s'), (1, '%2$s', '%2$s')".formatted(history, read));
        }
        // try/finally removes both lists even when an assertion fails.
        try {
            HttpResponse<String> lists = program.basic(HttpClient.newHttpClient(), "grid1", "secret-grid1", "/api/record-collections/public");
            assertEquals(200, lists.statusCode(), lists.body());
            String body = lists.body();
            // indexOf >= 0 is checked first because a missing reading list gives -1, which is
            // below any index. Czech order puts Č after C and before D; by code point Č (U+010C)
            // sorts after D (U+0044), so plain string order fails this check.
            assertTrue(body.indexOf("\"Grid Čtení na léto\"") >= 0 && body.indexOf("\"Grid Čtení na léto\"") < body.indexOf("\"Grid Dějiny\""), body);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Link rows are removed before the collections they point at.
                st.executeUpdate("delete from user_record_collection where record_collection_id in ('%s', '%s')".formatted(read, history));
                st.executeUpdate("delete from record_collection where id in ('%s', '%s')".formatted(read, history));
            }
        }
    }

    @Test
    void authorsOfTheSameCountInTheSearchFacetFollowTheCzechAlphabet() throws Exception {
        // the author facet (2357) in the searches of the root department; the owls by Zlatník, the salt roads by Čermák, one each
        String clean = "delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1; delete from def_rez where id_rez = 2357; "
                + "delete from record_field where record_id in (" + RECORDS + ") and field_code = 'd100'";
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Run before the inserts as well, so leftovers from a run that stopped early do not
            // collide with them.
            st.execute(clean);
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina, datatype) values (2357, 'REZS_AUTOR', 2357, 0, false, true, '-freq', 0, null)");
            // The Rezy setting of department 1 lists REZS_AUTOR, the name just given to facet
            // 2357.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'Rezy', 1, 'REZS_AUTOR')");
            // One author per book, so both counts are 1 and only the name can decide; Čermák must
            // come before Zlatník although Č (U+010C) is above Z (U+005A) by code point.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd100', 0, 'a', 0, 'Zlatník, Ota', true, now()), ('%s', 'd100', 0, 'a', 0, 'Čermák, Petr', true, now())").formatted(OWLS, SALT));
        }
        try {
            // The facet and the setting were written straight to the database, so the caches are
            // cleared before the search.
            program.basic(client, "grid1", "secret-grid1", "/api/cache/invalidate-all");
            String found = program.send(client, "GET", "/api/search?q=grid", null, "Authorization", RunningProgram.basicAuthorization("grid1", "secret-grid1")).body();
            // Narrows the text to the part between availableFacets and usedRawQuery, so author ids
            // elsewhere cannot match; both keys must be present, availableFacets first, or
            // substring throws.
            String facets = found.substring(found.indexOf("\"availableFacets\""), found.indexOf("\"usedRawQuery\""));
            int cermak = facets.indexOf("{\"id\":\"Čermák, Petr\"");
            // cermak >= 0 guards against -1; a missing Zlatník entry gives -1 on the right, and
            // the check then fails as well.
            assertTrue(cermak >= 0 && cermak < facets.indexOf("{\"id\":\"Zlatník, Ota\""), facets);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            // Caches are cleared again after the rows are gone, so the removed facet does not
            // linger for later tests.
            program.basic(client, "grid1", "secret-grid1", "/api/cache/invalidate-all");
        }
    }

    @Test
    void theDemandsOfATenderFollowTheCzechAlphabetOfTheirDocuments() throws Exception {
        // tender 2358, open, demanding two documents of the grid's fond: 'Grid Dějiny' and 'Grid Čtení na léto'
        String history = "00000000-0000-4000-8000-000000002358";
        String read = "00000000-0000-4000-8000-000000002359";
        // Runs before the inserts and again in finally; demands go before their tender, and each
        // record's holdings and kat1_4 rows go before the record.
        String clean = "delete from pops_poptavky where fk_rizeni = 2358; delete from pops_rizeni where id_rizeni = 2358; "
                + "delete from record_holding where record_id in ('" + history + "', '" + read + "'); delete from kat1_4 where record_id in ('" + history + "', '" + read + "'); "
                + "delete from record where id in ('" + history + "', '" + read + "')";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Both documents sit in fond 2350 but are not in RECORDS, so only clean removes them.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 2350, 4, 'Grid Dějiny', 1, %s, %s), ('%s', 2350, 4, 'Grid Čtení na léto', 1, %s, %s)".formatted(history, EVENT, EVENT, read, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2358), ('%s', 2359)".formatted(history, read));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(history, EVENT, read, EVENT));
            // Tender 2358 is founded by user 2350; its timestamps are set relative to now(), the
            // first three in the past and the last two ahead.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) values "
                    + "(2358, 'Grid tender', now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, 2350)");
            // Demand 2358_1 is for Dějiny and 2358_2 for Čtení, with equal counts and prices;
            // plain id order would put 2358_1 first, so only the document names can put 2358_2
            // ahead.
            st.executeUpdate("insert into pops_poptavky (id_poptavky, fk_rizeni, record_id, poc_obj, cena_kc, cena_kc_max, urg_lhuta, typ_dodani) values "
                    + "('2358_1', 2358, '%s', 1, 100.00, 150.00, 14, 0), ('2358_2', 2358, '%s', 1, 100.00, 150.00, 14, 0)".formatted(history, read));
        }
        try {
            HttpResponse<String> demands = program.basic(HttpClient.newHttpClient(), "grid1", "secret-grid1", "/api/demands?tender=2358&offersScope=none");
            assertEquals(200, demands.statusCode(), demands.body());
            String body = demands.body();
            int readDemand = body.indexOf("{\"id\":\"2358_2\"");
            // Expects 2358_2 before 2358_1, following 'Grid Čtení na léto' before 'Grid Dějiny';
            // readDemand >= 0 rules out a missing entry.
            assertTrue(readDemand >= 0 && readDemand < body.indexOf("{\"id\":\"2358_1\""), body);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    @Test
    void anUnknownFondIsNotFound() throws Exception {
        // Fond 2398 is never inserted by this class, and the definitions request must answer 404.
        HttpResponse<String> unknown = program.basic(HttpClient.newHttpClient(), "grid1", "secret-grid1", "/api/record-grid/fond-field-definitions?fond=2398");
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    @Test
    void editingACellStaysBehindTheCatalogueLicence() throws Exception {
        // grid1 has no catalogue licence, so the cell edit must be answered with 403 and the
        // licence message.
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/api/record-grid/rows/" + OWLS + "/cells",
                "{\"fieldId\":\"d245#0.b#0\",\"value\":{\"value\":\"owls at night\"}}", "Authorization", RunningProgram.basicAuthorization("grid1", "secret-grid1"));
        assertEquals(403, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("has not licence for cataloging"), refused.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The subtitle must still read night birds, showing that the refused request wrote
            // nothing.
            var rs = st.executeQuery("select text_value from record_field where record_id = '" + OWLS + "' and subfield_code = 'b'");
            assertTrue(rs.next() && rs.getString(1).equals("night birds"));
        }
    }

    @Test
    void aColumnOfANamedPersonIsFilteredByTheRecordsOfItsPersonsFond() throws Exception {
        HttpResponse<String> definitions = program.basic(HttpClient.newHttpClient(), "grid1", "secret-grid1", "/api/record-grid/fond-field-definitions?fond=2354");
        assertEquals(200, definitions.statusCode(), definitions.body());
        String body = definitions.body();
        // The message argument is computed before the check, so a body without d697.a ends the
        // test with an exception from substring rather than a failed assertion.
        assertTrue(body.contains("\"originReferenceFilterSearchDefinition\":{\"fieldName\":\"field_d697_a_origin\",\"datatype\":{\"rootFond\":[{\"id\":2353,\"text\":\"Grid persons\"}]"),
                body.substring(body.indexOf("{\"id\":\"d697.a\"")));
    }

    @Test
    void theRowsOfAColumnFilteredByItsOriginAreThoseWhoseValueComesFromThatPerson() throws Exception {
        // 698 $a of the portraits names a person of the persons' fond (a complex authority): the portrait 2362 has its value from Ema (2361), its link and origin
        String ema = "00000000-0000-4000-8000-000000002361";
        String portrait = "00000000-0000-4000-8000-000000002362";
        // %1$s is Ema and %2$s the portrait, filled by formatted both times it runs; it also drops
        // the 698 styles and types, which deleteFixture does not touch.
        String clean = "delete from record_field where record_id in ('%1$s', '%2$s'); delete from record_holding where record_id = '%2$s'; delete from kat1_4 where record_id = '%2$s'; "
                + "delete from kataut_4 where record_id = '%1$s'; delete from record where id in ('%1$s', '%2$s'); delete from styly where id_styl = 2354 and cis_pol = 698; delete from field_type where id in ('d698', 'd698.a')";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean.formatted(ema, portrait));
            // d698.a points at fond 2353 like d697.a, but it is generated; its origin is what
            // field_d698_a_origin filters on.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values "
                    + "('d698', 'Grid sitter', 'TEXT', 0, false, 1, 'physical', null, null), ('d698.a', 'Grid sitter name', 'TEXT', 3, true, 1, 'generated', 2353, 'a')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2354, 698, '', 3, 0, 3, 0), (2354, 698, 'a', 3, 1, 3, 0)");
            // Ema belongs to fond 2353 and the portrait to 2354.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 2353, 14, 'Grid Žížala, Ema', 1, %s, %s), ('%s', 2354, 4, 'Grid Portrét', 1, %s, %s)".formatted(ema, EVENT, EVENT, portrait, EVENT, EVENT));
            // Ema gets a kataut_4 row and the portrait a kat1_4 row, each with its own numeric id.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 2361, 'Grid Žížala, Ema')".formatted(ema));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2362)".formatted(portrait));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(portrait, EVENT));
            // Only the portrait's d698 row sets target_record_id and origin_record_id, both to
            // Ema; the search below filters on that origin.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, origin_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Grid Žížala, Ema', null, null, true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Grid Portrét', null, null, true, now()), "
                    + "('%2$s', 'd698', 0, 'a', 0, 'Grid Žížala, Ema', '%1$s', '%1$s', true, now())").formatted(ema, portrait));
        }
        try {
            // The query JSON is URL-encoded as UTF-8 before it goes into qt; it asks for rows
            // whose field_d698_a_origin equals Ema's id.
            String byOrigin = URLEncoder.encode("{\"and\":[{\"field\":\"field_d698_a_origin\",\"eq\":{\"value\":\"" + ema + "\"}}]}", StandardCharsets.UTF_8);
            HttpResponse<String> rows = program.basic(HttpClient.newHttpClient(), "grid1", "secret-grid1", "/api/search?rootFond=2354&viewFormat=table-row&qt=" + byOrigin);
            assertEquals(200, rows.statusCode(), rows.body());
            // The portrait must be the first content row, matched by its id and name.
            assertTrue(rows.body().contains("\"content\":[{\"id\":\"" + portrait + "\",\"name\":\"Grid Portrét\""), rows.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean.formatted(ema, portrait));
            }
        }
    }

    @Test
    void aLibraryOfferingTheSearchSortingsDescendingHasThemNamedInWords() throws Exception {
        // the library's record sortings (OPAC_SEARCH Sortings) set to the newest year, the title and the author in reverse
        HttpClient client = HttpClient.newHttpClient();
        // One header value serves the settings write, the search and the delete.
        String auth = RunningProgram.basicAuthorization("grid1", "secret-grid1");
        // Stores three sortings under OPAC_SEARCH.Sortings:1:, each written with a leading minus.
        HttpResponse<String> set = program.send(client, "POST", "/api/settings", "{\"id\":\"OPAC_SEARCH.Sortings:1:\",\"value\":\"-REZS_ROK,-PNAZEV,-REZS_AUTOR\"}", "Authorization", auth);
        assertEquals(200, set.statusCode(), set.body());
        try {
            HttpResponse<String> found = program.send(client, "GET", "/api/search?q=grid", null, "Authorization", auth);
            assertEquals(200, found.statusCode(), found.body());
            String body = found.body();
            // Each sorting id must come back with its text, and the text must come before the id.
            assertTrue(body.contains("{\"text\":\"Podle roku vydání sestupně\",\"id\":\"-REZS_ROK\"")
                    && body.contains("{\"text\":\"Podle názvu sestupně\",\"id\":\"-PNAZEV\"")
                    && body.contains("{\"text\":\"Podle autora sestupně\",\"id\":\"-REZS_AUTOR\""), body);
        } finally {
            // Removes the setting again even when an assertion fails.
            program.send(client, "DELETE", "/api/settings/OPAC_SEARCH.Sortings:1:", null, "Authorization", auth);
        }
    }
}
