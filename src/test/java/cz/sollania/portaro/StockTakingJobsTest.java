/*
 * Runs stock-taking scenarios end to end against the started program over HTTP, and checks their
 * results directly in its database tables. A one-time setup first removes rows left by earlier
 * runs. It then inserts a fond, a status, six locations, one record with eight exemplars and a
 * staff user stk3, and only after that starts the program. All tests share that program through a
 * static field, and it is closed after them. Each test creates its own inventory under a distinct
 * name starting with 'Stk ', looks up its id with count, adds captures, runs the execution with
 * execute, and asserts on pol_revi rows, discard rows or response bodies. The exemplar rows are
 * not reset between tests, so each test asserts on rows tied to its own inventory.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.commons.util.SorterStringBuilder;

/**
 * Stock-taking jobs of the running program (run mode start with PostgreSQL and the appserver
 * stand-in), over HTTP: an inventory of a location, its captures, its execution into matches and
 * their manual fixes.
 */
class StockTakingJobsTest {

    /**
     * Assigned once in start and closed in stop. It gives access to the HTTP sender and, in the
     * last test, to the program's bean context.
     */
    private static RunningProgram program;

    /**
     * The setup clears leftovers, inserts the fixtures and starts the program, in that order. The
     * program starts only once the rows it is tested against exist.
     */
    @BeforeAll
    static void start() throws Exception {
        // This connection serves only the fixture statements. It is closed before the program
        // starts.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The login setting for department 1 is written as a delete followed by an insert, so
            // repeated runs leave exactly one such row.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Clears matches of every inventory whose description starts with 'Stk ', which is the
            // prefix every test gives its inventory name. It also clears any match of exemplars
            // 4730 to 4749, whatever inventory holds it.
            st.executeUpdate("delete from pol_revi where fk_revi in (select id_revi from hl_revi where popis like 'Stk %') or cis_ex between 4730 and 4749");
            // Captures go the same way as matches, and both go before the inventories they refer
            // to by fk_revi, which are removed on the next line.
            st.executeUpdate("delete from revi_capture where fk_revi in (select id_revi from hl_revi where popis like 'Stk %') or cis_ex between 4730 and 4749");
            st.executeUpdate("delete from hl_revi where popis like 'Stk %'");
            // Exemplars go before the record, holding, fond, status and locations they point at,
            // which are deleted further down.
            st.executeUpdate("delete from kat1_5 where id_ex between 4730 and 4749");
            st.executeUpdate("delete from record_holding where record_id = '00000000-0000-4000-8000-000000004730'");
            st.executeUpdate("delete from kat1_4 where id_zaz = 4730");
            st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000004730'");
            // The rows linked to user stk3 are removed through a subselect on the username before
            // the user row itself, because the user's id is generated and not known here.
            st.executeUpdate("delete from def_uziv where fk_uziv in (select id_uziv from uzivatele where username = 'stk3')");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (select id_uziv from uzivatele where username = 'stk3')");
            st.executeUpdate("delete from osoby where fk_uziv in (select id_uziv from uzivatele where username = 'stk3')");
            st.executeUpdate("delete from uzivatele where username = 'stk3'");
            st.executeUpdate("delete from def_fond where id_fond = 4730");
            st.executeUpdate("delete from def_vypkat where id_vypkat = 'ST7'");
            st.executeUpdate("delete from def_temskup where id_temskup = 'ST7'");
            // These are the discard numbers the tests give or insert. The numbering tests delete
            // their own rows, but a run that stopped midway could leave them behind, so they are
            // cleared here too.
            st.executeUpdate("delete from ubytky where ubyt_cislo in ('STK-U1', 'STK-U3', 'ZS2024/9', 'ZS2024/10', 'STQ-005/26')");
            st.executeUpdate("delete from def_ubyt_rady where ubyt_pref = 'STQ-'");
            // The replacement way S7 is deleted and then re-inserted. Every discardion request in
            // the tests sends it as replacementWay.
            st.executeUpdate("delete from def_zpnahr where kod = 'S7'");
            st.executeUpdate("insert into def_zpnahr (kod, popis) values ('S7', 'Stk none')");
            // The loan category ST7 and the theme group ST7 on the next line are referenced by
            // every exemplar below through fk_vypkat and fk_temskup.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('ST7', 'Stk loan', 4730, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('ST7', 'Stk themes', 4730)");
            st.executeUpdate("delete from def_status where id_status = 4730");
            // The locations are cleared only here, after the exemplars that use them were deleted
            // at the top.
            st.executeUpdate("delete from def_lokace where id_lokace between 4730 and 4735");
            // Fond 4730 is the one the fond criterion of the inventory search asks for, and the
            // fond every exemplar carries as fk_dokfond.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (4730, 'Stk books', 4730, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (4730, 'Stk lendable', true, true)");
            // There are six locations, so each inventory covers a known set of exemplars. 4730
            // holds 4730 and 4731, 4731 holds 4732, 4732 holds 4733, 4733 holds 4734, 4734 holds
            // 4735, and 4735 holds 4736 and 4737.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (4730, 'Stk store', 'STKS', 4730), (4731, 'Stk shelf', 'STKH', 4731), (4732, 'Stk corner', 'STKC', 4732), (4733, 'Stk nook', 'STKN', 4733), (4734, 'Stk bay', 'STKB', 4734), (4735, 'Stk room', 'STKR', 4735)");
            // One record carries all eight exemplars. Its name 'Stk book' is the text a capture
            // answer shows when the exemplar is given.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000004730', 4730, 'Stk book', 4730, 'stk book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('00000000-0000-4000-8000-000000004730', 4730, 'Stk Author', 2020)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('00000000-0000-4000-8000-000000004730', 1, '00000000-0000-4000-8000-000000000001')");
            // Eight exemplars with ids 4730 to 4737, all inside the cleared range 4730 to 4749.
            // Each has one piece (pocet_ks 1) and status 4730, and the discardion tests check that
            // status against 11.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_vypkat, fk_temskup) values "
                    + "(4730, '00000000-0000-4000-8000-000000004730', 4730, 1, 4730, 4730, 4730, 'STK-4730', 'Stk 4730', 'STK4730', 1, now(), 0, 'ST7', 'ST7'), "
                    + "(4731, '00000000-0000-4000-8000-000000004730', 4730, 1, 4730, 4730, 4730, 'STK-4731', 'Stk 4731', 'STK4731', 1, now(), 0, 'ST7', 'ST7'), "
                    // on its own shelf: a bar code of 20 characters, the core of the library's bar codes (custom type, VYPUC BCVALIDLEN 20)
                    + "(4732, '00000000-0000-4000-8000-000000004730', 4730, 1, 4731, 4730, 4730, 'STK-4732', 'Stk 4732', 'STK47320000000000000', 1, now(), 0, 'ST7', 'ST7'), "
                    + "(4733, '00000000-0000-4000-8000-000000004730', 4730, 1, 4732, 4730, 4730, 'STK-4733', 'Stk 4733', 'STK4733', 1, now(), 0, 'ST7', 'ST7'), "
                    + "(4734, '00000000-0000-4000-8000-000000004730', 4730, 1, 4733, 4730, 4730, 'STK-4734', 'Stk 4734', 'STK4734', 1, now(), 0, 'ST7', 'ST7'), "
                    + "(4735, '00000000-0000-4000-8000-000000004730', 4730, 1, 4734, 4730, 4730, 'STK-4735', 'Stk 4735', 'STK4735', 1, now(), 0, 'ST7', 'ST7'), "
                    // in one room: the access number of the one is the bar code of the other
                    + "(4736, '00000000-0000-4000-8000-000000004730', 4730, 1, 4735, 4730, 4730, '4737', 'Stk 4736', 'STK4736', 1, now(), 0, 'ST7', 'ST7'), "
                    + "(4737, '00000000-0000-4000-8000-000000004730', 4730, 1, 4735, 4730, 4730, 'STK-4737', 'Stk 4737', '4737', 1, now(), 0, 'ST7', 'ST7')");
            // The password is stored as a BCrypt hash of the same secret that the as method sends
            // with basic authorization.
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values ('Stk stk3', 'stk3 Stk', 'stk3', ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                insert.setString(1, new BCryptPasswordEncoder().encode("secret-stk"));
                insert.executeUpdate();
            }
            // The person, the level and flags, and the link to department 1 on the next two lines
            // are all filled by selecting the generated user id through the username.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Stk', username from uzivatele where username = 'stk3'");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'stk3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'stk3'");
        }
        // Started once for the whole class, so program state persists from one test to the next.
        program = RunningProgram.start();
    }

    /**
     * Closes the program only if start got far enough to assign it. If setup failed earlier, the
     * field is still null.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
    }

    /**
     * Returns the first column of the first row as an int. Besides counting rows, tests use it to
     * read an inventory id by its unique name and to read a posl_revi value. The query must yield
     * at least one row: the result of next is ignored, so with no rows getInt throws and the test
     * fails. With several rows only the first is read.
     */
    private static int count(String sql) throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /**
     * Every request goes as user stk3 with basic authorization. json is null for requests without
     * a body.
     */
    private HttpResponse<String> as(String method, String path, String json) throws Exception {
        return program.send(RunningProgram.browser(), method, path, json, "Authorization", RunningProgram.basicAuthorization("stk3", "secret-stk"));
    }

    /**
     * Starts the inventory's execution, then polls its state every 200 ms, up to 50 times, which
     * is about 10 seconds. Polling stops once the body contains FINISHED or FAILED. The last body
     * is returned unchecked, so callers assert the state themselves. A run still going after 50
     * polls returns a body without FINISHED, which fails their assertion.
     */
    private String execute(int inventoryId) throws Exception {
        HttpResponse<String> started = as("POST", "/api/inventories/" + inventoryId + "/execution", null);
        assertEquals(200, started.statusCode(), started.body());
        // Starts empty so that the loop condition passes on its first check and at least one poll
        // happens.
        String state = "";
        for (int i = 0; i < 50 && !state.contains("FINISHED") && !state.contains("FAILED"); i++) {
            Thread.sleep(200);
            state = as("GET", "/api/inventories/" + inventoryId + "/execution", null).body();
        }
        return state;
    }

    @Test
    void anExemplarCapturedByItsBarCodeAndSetNotFoundByHandStaysNotFoundWhenTheInventoryRunsAgain() throws Exception {
        // 4731 is captured by bar code only. 4730, in the same location, is not captured.
        HttpResponse<String> created = as("POST", "/api/inventories", "{\"name\":\"Stk store inventory\",\"department\":1,\"locations\":[4730]}");
        assertEquals(200, created.statusCode(), created.body());
        // The inventory name is unique among rows still present, because setup deleted every 'Stk
        // ' inventory from earlier runs. The lookup therefore yields this test's inventory.
        int inventory = count("select id_revi from hl_revi where popis = 'Stk store inventory'");
        // the bar code of exemplar 4731 is captured without the exemplar resolved
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"STK4731\",\"quantity\":1,\"captureWay\":0}").statusCode());
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // After the execution the match of the captured exemplar has stav_revi 1.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4731 and stav_revi = 1"));

        String match;
        // The match id is read as a string and becomes part of the manual-fix path.
        try (Connection connection = RunningProgram.connect(); ResultSet rs = connection.createStatement().executeQuery("select id from pol_revi where fk_revi = " + inventory + " and cis_ex = 4731")) {
            rs.next();
            match = rs.getString(1);
        }
        // The manual fix marks the match as not found even though a capture of its bar code
        // exists.
        HttpResponse<String> notFound = as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=false", null);
        assertEquals(200, notFound.statusCode(), notFound.body());
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // The rerun keeps the manual not-found state (stav_revi 0) and does not restore stav_revi
        // 1 from the capture that still exists.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4731 and stav_revi = 0"));
    }

    @Test
    void anExemplarCapturedInAnInventoryIsAnsweredInWords() throws Exception {
        // A capture answer is checked in two forms: one that gives the exemplar id and one that
        // gives only the identifier.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk capture inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk capture inventory'");
        HttpResponse<String> byExemplar = as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"STK4730\",\"exemplar\":4730,\"quantity\":1,\"captureWay\":0}");
        // With the exemplar given, the answer names the record after the bar code.
        assertTrue(byExemplar.body().contains("\"text\":\"Načten exemplář STK4730: Stk book\""), byExemplar.body());
        HttpResponse<String> byBarCode = as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"STK4731\",\"quantity\":1,\"captureWay\":0}");
        // Without the exemplar, the answer holds only the identifier.
        assertTrue(byBarCode.body().contains("\"text\":\"Načten exemplář STK4731\""), byBarCode.body());
    }

    @Test
    void theExemplarsAnInventoryDidNotFindAreDiscarded() throws Exception {
        // The same location holds two exemplars, and only 4731 is captured, so 4730 is the one
        // left unfound.
        HttpResponse<String> created = as("POST", "/api/inventories", "{\"name\":\"Stk discard inventory\",\"department\":1,\"locations\":[4730]}");
        assertEquals(200, created.statusCode(), created.body());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk discard inventory'");
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"STK4731\",\"quantity\":1,\"captureWay\":0}").statusCode());
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));

        // The discardion runs for the inventory with a fixed discard number, replacement way S7
        // and zero cost.
        HttpResponse<String> started = as("POST", "/api/inventories/discardion", "{\"inventory\":" + inventory + ",\"discardNumber\":\"STK-U1\",\"replacementWay\":\"S7\",\"cost\":0}");
        assertEquals(200, started.statusCode(), started.body());
        // Polls up to 50 times at 200 ms until exemplar 4730 gets a discard link. If it never
        // does, the assertion below fails.
        for (int i = 0; i < 50 && count("select count(*) from kat1_5 where id_ex = 4730 and fk_ubytek is not null") == 0; i++) {
            Thread.sleep(200);
        }
        // The unfound exemplar ends with status 11 and a link to the discard numbered STK-U1.
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 4730 and fk_status = 11 and fk_ubytek in (select id_ubytek from ubytky where ubyt_cislo = 'STK-U1')"));
        // The captured exemplar keeps no discard link and its original status 4730.
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 4731 and fk_ubytek is null and fk_status = 4730"));
    }

    @Test
    void theDiscardionFormGivenBackWithItsInventoryAsItCameDiscardsTheExemplarsTheInventoryDidNotFind() throws Exception {
        // Location 4734 holds only exemplar 4735, and nothing is captured, so 4735 is the only
        // exemplar this inventory misses.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk bay inventory\",\"department\":1,\"locations\":[4734]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk bay inventory'");
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // without the discard number the form comes back offering it, with the inventory as its object; the librarian sends it back
        String form = as("POST", "/api/inventories/discardion", "{\"inventory\":" + inventory + ",\"replacementWay\":\"S7\",\"cost\":0}").body();
        // Cuts the form object out of the raw JSON. The offset 13 is the length of the quoted key
        // plus the colon ("formObject": is 1+10+1+1 characters). The end is the next
        // ",\"submitPath\"". This assumes submitPath directly follows formObject in the body.
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        // The object starts with the inventory as a nested object carrying its id, not as the bare
        // number the first request sent.
        assertTrue(formObject.startsWith("{\"inventory\":{\"id\":" + inventory + ","), form);
        // The extracted form object is posted back unchanged as the request body.
        HttpResponse<String> started = as("POST", "/api/inventories/discardion", formObject);
        // Waiting happens only when the request succeeded. Otherwise the loop ends at once and the
        // status assertion below reports the body.
        for (int i = 0; i < 50 && started.statusCode() == 200 && count("select count(*) from kat1_5 where id_ex = 4735 and fk_ubytek is not null") == 0; i++) {
            Thread.sleep(200);
        }
        // The result is read before the cleanup below, because the cleanup removes the discard row
        // this count depends on.
        int discarded = count("select count(*) from kat1_5 where id_ex = 4735 and fk_status = 11 and fk_ubytek is not null");
        // The cleanup runs before the assertions, so it happens even when they fail, and later
        // numbering tests do not see this discard's number.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // its discard took the number after the highest one; removed, so that the classes run later are offered theirs
            st.executeUpdate("delete from ubytky where id_ubytek in (select fk_ubytek from kat1_5 where id_ex = 4735)");
        }
        assertEquals(200, started.statusCode(), started.body());
        assertEquals(1, discarded);
    }

    @Test
    void theDiscardionFormOffersANumberNotGivenYetAfterDiscardsNumberedWithinTheirYear() throws Exception {
        // Two numbers of the same prefix and year are inserted. As plain strings ZS2024/9 sorts
        // above ZS2024/10, so only ordering by the triduby sort key makes 10 the highest.
        try (Connection connection = RunningProgram.connect();
             PreparedStatement insert = connection.prepareStatement("insert into ubytky (ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (?, 'Stk lost', current_date, ?)")) {
            // the ninth and the tenth discard of 2024, with their sort keys as the discarder writes them (ubytky.triduby)
            for (String number : new String[] {"ZS2024/9", "ZS2024/10"}) {
                insert.setString(1, number);
                // The sort key is built by the same SorterStringBuilder.parseAndBuild call for
                // each number.
                insert.setString(2, SorterStringBuilder.parseAndBuild(number));
                insert.executeUpdate();
            }
        }
        // The inventory exists only so the discardion form can be requested. It is never executed.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk numbered inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk numbered inventory'");
        // Without a discard number the response is the form offering one, not a started
        // discardion.
        String form = as("POST", "/api/inventories/discardion", "{\"inventory\":" + inventory + ",\"replacementWay\":\"S7\",\"cost\":0}").body();
        // The inserted discards are removed before the assertion, so a failure does not leave them
        // behind.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where ubyt_cislo in ('ZS2024/9', 'ZS2024/10')");
        }
        // The first offered value is one above the highest of the two: 10 + 1 gives ZS2024/11.
        assertTrue(form.contains("\"acceptableValues\":[{\"id\":\"ZS2024/11\""), form);
    }

    @Test
    void theDiscardionFormOffersTheNextNumberOfTheSequenceWhoseNumberWasGivenLast() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // the library's sequence STQ-nnn/26 (def_ubyt_rady) whose fifth number was given last, with its sort key
            st.executeUpdate("insert into def_ubyt_rady (ubyt_pref, ubyt_telo, ubyt_delka, ubyt_suff) values ('STQ-', 5, 3, '/26')");
            // The number given last, with its sort key computed the same way as in the previous
            // test.
            st.executeUpdate("insert into ubytky (ubyt_cislo, duvod_uby, datum_ubyt, triduby) values ('STQ-005/26', 'Stk lost', current_date, '" + SorterStringBuilder.parseAndBuild("STQ-005/26") + "')");
        }
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk sequence inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk sequence inventory'");
        // The form is requested the same way, without a discard number.
        String form = as("POST", "/api/inventories/discardion", "{\"inventory\":" + inventory + ",\"replacementWay\":\"S7\",\"cost\":0}").body();
        // Cleanup runs before the assertion, so a failure still leaves no sequence or discard
        // behind.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where ubyt_cislo = 'STQ-005/26'");
            st.executeUpdate("delete from def_ubyt_rady where ubyt_pref = 'STQ-'");
        }
        // The first offered value keeps the prefix and suffix and the three digits of 005, with
        // the number raised by one: STQ-006/26.
        assertTrue(form.contains("\"acceptableValues\":[{\"id\":\"STQ-006/26\""), form);
    }

    @Test
    void anInventoryOfASignaturePrefixTakesTheExemplarsWhoseSignatureStartsWithIt() throws Exception {
        // The signatures 'Stk 4730' and 'Stk 4731' both start with 'Stk 473', so both exemplars of
        // location 4730 fall under the prefix.
        HttpResponse<String> created = as("POST", "/api/inventories", "{\"name\":\"Stk prefix inventory\",\"department\":1,\"locations\":[4730],\"signaturePrefix\":\"Stk 473\"}");
        assertEquals(200, created.statusCode(), created.body());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk prefix inventory'");
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // With nothing captured, the match of 4731 still exists: the prefix selects which
        // exemplars the inventory takes, not which are found.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4731"));
    }

    @Test
    void theMatchesOfAnInventoryAreShownAfterTheEarlierInventoryThatDidNotFindTheirExemplarsIsDeleted() throws Exception {
        // Neither inventory captures anything, so each of them misses 4731.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk earlier inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int earlier = count("select id_revi from hl_revi where popis = 'Stk earlier inventory'");
        assertTrue(execute(earlier).contains("\"state\":\"FINISHED\""));
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk later inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int later = count("select id_revi from hl_revi where popis = 'Stk later inventory'");
        assertTrue(execute(later).contains("\"state\":\"FINISHED\""));
        // The later inventory's match records the earlier inventory in posl_revi.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and posl_revi = " + earlier));

        // Deleting the inventory that a later match still refers to succeeds, and the response
        // carries the text checked below.
        HttpResponse<String> deleted = as("DELETE", "/api/inventories/" + earlier, null);
        assertEquals(200, deleted.statusCode(), deleted.body());
        assertTrue(deleted.body().contains("\"text\":\"Smazáno\""), deleted.body());
        // The later inventory's matches are listed through the search with kind=match.
        HttpResponse<String> matches = as("GET", "/api/search?kind=match&inventory=" + later, null);
        assertEquals(200, matches.statusCode(), matches.body());
        // The match whose posl_revi named the deleted inventory is still listed.
        assertTrue(matches.body().contains("\"barCode\":\"STK4731\""), matches.body());
    }

    @Test
    void theMatchesOfAnInventorySortedByAccessNumberDescendingListTheHighestNumberFirst() throws Exception {
        // Location 4730 gives two matches, with access numbers STK-4730 and STK-4731.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk sorted inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk sorted inventory'");
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // The minus sign in front of accessNumber asks for descending order.
        String matches = as("GET", "/api/search?kind=match&inventory=" + inventory + "&sorting=-accessNumber", null).body();
        // The first check rules out a missing STK4731, whose indexOf would be -1 and would pass
        // the comparison. If STK4730 is missing, its -1 makes the comparison fail.
        assertTrue(matches.indexOf("\"barCode\":\"STK4731\"") >= 0 && matches.indexOf("\"barCode\":\"STK4731\"") < matches.indexOf("\"barCode\":\"STK4730\""), matches);
    }

    @Test
    void theInventorySearchFindsTheInventoriesOfTheChosenFondLocationAndState() throws Exception {
        // Only this inventory gets a location and a fond, and it is the one closed below.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk fond inventory\",\"department\":1,\"locations\":[4730],\"fond\":4730}").statusCode());
        // This inventory has neither a location nor a fond and stays open, so each criterion must
        // leave it out.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk plain inventory\",\"department\":1}").statusCode());
        // The id lookup is inlined in the path of the close request.
        assertEquals(200, as("POST", "/api/inventories/" + count("select id_revi from hl_revi where popis = 'Stk fond inventory'") + "/close", null).statusCode());
        Thread.sleep(50);
        // Each criterion on its own must return the fond inventory and not the plain one.
        for (String criterion : new String[] {"rootFond=4730", "location=4730", "inventoryState=CLOSED"}) {
            String found = as("GET", "/api/search?kind=inventory&pageSize=50&" + criterion, null).body();
            assertTrue(found.contains("\"name\":\"Stk fond inventory\"") && !found.contains("\"name\":\"Stk plain inventory\""), criterion + ": " + found);
        }
    }

    @Test
    void anExemplarCapturedByItsBarCodeScannedWithItsCheckCharacterIsFound() throws Exception {
        // Location 4731 holds only exemplar 4732, whose bar code is 20 characters long.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk shelf inventory\",\"department\":1,\"locations\":[4731]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk shelf inventory'");
        // The scanned identifier is that 20-character bar code followed by one extra character.
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"STK473200000000000007\",\"quantity\":1,\"captureWay\":0}").statusCode());
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // The execution still resolves the scan to exemplar 4732 and marks it captured.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4732 and stav_revi = 1"));
    }

    @Test
    void theMatchSearchOffersItsSortingsInWords() throws Exception {
        // Asks for the search form of the match search itself rather than for matches.
        HttpResponse<String> matches = as("GET", "/api/search?type=match-search&kind=match", null);
        assertEquals(200, matches.statusCode(), matches.body());
        // Each sorting is offered with its label as text beside its id. Here it is the descending
        // access number used in the sorting test.
        assertTrue(matches.body().contains("{\"text\":\"Přírůstkové číslo sestupně\",\"id\":\"-accessNumber\""), matches.body());
        // The raw key 'commons.stav' must not appear in the body, which would happen if a label
        // went out as its key.
        assertFalse(matches.body().contains("commons.stav"), matches.body());
    }

    @Test
    void anExemplarSetNotFoundByHandNamesTheEarlierInventoryThatDidNotFindItEither() throws Exception {
        // The first inventory captures nothing and misses 4731. The second captures it and finds
        // it.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk first missing inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int earlier = count("select id_revi from hl_revi where popis = 'Stk first missing inventory'");
        assertTrue(execute(earlier).contains("\"state\":\"FINISHED\""));
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk second missing inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int later = count("select id_revi from hl_revi where popis = 'Stk second missing inventory'");
        // After execution the later inventory's match of 4731 is found, so it names no earlier
        // inventory until the manual fix below.
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + later + ",\"identifier\":\"STK4731\",\"quantity\":1,\"captureWay\":0}").statusCode());
        assertTrue(execute(later).contains("\"state\":\"FINISHED\""));
        String match;
        try (Connection connection = RunningProgram.connect(); ResultSet rs = connection.createStatement().executeQuery("select id from pol_revi where fk_revi = " + later + " and cis_ex = 4731")) {
            rs.next();
            match = rs.getString(1);
        }
        // Setting it not found by hand must fill posl_revi the same way the execution does for a
        // missed exemplar.
        HttpResponse<String> notFound = as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=false", null);
        assertEquals(200, notFound.statusCode(), notFound.body());
        // as the execution names it for a not found exemplar, so that a discardion "only twice not found" takes it
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and stav_revi = 0 and posl_revi = " + earlier));
    }

    @Test
    void anExemplarSetFoundByHandNamesNoEarlierInventoryThatDidNotFindIt() throws Exception {
        // Both inventories capture nothing, so the later match of 4731 is not found and names an
        // earlier inventory.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk first lost inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        assertTrue(execute(count("select id_revi from hl_revi where popis = 'Stk first lost inventory'")).contains("\"state\":\"FINISHED\""));
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk second lost inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int later = count("select id_revi from hl_revi where popis = 'Stk second lost inventory'");
        assertTrue(execute(later).contains("\"state\":\"FINISHED\""));
        // The check is only that some earlier inventory is named (posl_revi not 0), not which one.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and stav_revi = 0 and posl_revi <> 0"));
        String match;
        try (Connection connection = RunningProgram.connect(); ResultSet rs = connection.createStatement().executeQuery("select id from pol_revi where fk_revi = " + later + " and cis_ex = 4731")) {
            rs.next();
            match = rs.getString(1);
        }
        // The manual found fix on the later match must clear posl_revi to 0, as checked below.
        HttpResponse<String> found = as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=true", null);
        assertEquals(200, found.statusCode(), found.body());
        // as the execution names none for an exemplar it finds
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and posl_revi = 0"));
    }
    @Test
    void anExemplarSetFoundByHandInAnEarlierInventoryIsNoMoreNamedByALaterInventoryAsNotFoundThere() throws Exception {
        // Both inventories miss 4731, so the later one names the earlier one.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk first overlooked inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int earlier = count("select id_revi from hl_revi where popis = 'Stk first overlooked inventory'");
        assertTrue(execute(earlier).contains("\"state\":\"FINISHED\""));
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk second overlooked inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int later = count("select id_revi from hl_revi where popis = 'Stk second overlooked inventory'");
        assertTrue(execute(later).contains("\"state\":\"FINISHED\""));
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and stav_revi = 0 and posl_revi = " + earlier));
        // Reads what the earlier inventory's own match names: the inventory before it, or 0 if
        // none.
        int beforeEarlier = count("select posl_revi from pol_revi where fk_revi = " + earlier + " and cis_ex = 4731");
        String match;
        try (Connection connection = RunningProgram.connect(); ResultSet rs = connection.createStatement().executeQuery("select id from pol_revi where fk_revi = " + earlier + " and cis_ex = 4731")) {
            rs.next();
            match = rs.getString(1);
        }
        // found in the earlier one after all: the later one names the inventory before it, as its execution would now
        assertEquals(200, as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=true", null).statusCode());
        // Once the earlier one counts as found, the later match takes over the earlier match's own
        // posl_revi value read above.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and posl_revi = " + beforeEarlier));
        // and set not found again, the later one names the earlier one again
        assertEquals(200, as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=false", null).statusCode());
        // Setting the earlier one not found again makes the later match name the earlier inventory
        // again.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and posl_revi = " + earlier));
    }
    @Test
    void anExemplarFoundWhenAnEarlierInventoryRunsAgainIsNoMoreNamedByALaterInventoryAsNotFoundThere() throws Exception {
        // Set up as in the previous test, but the earlier inventory is corrected by a capture and
        // a rerun instead of a manual fix.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk first rerun inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int earlier = count("select id_revi from hl_revi where popis = 'Stk first rerun inventory'");
        assertTrue(execute(earlier).contains("\"state\":\"FINISHED\""));
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk second rerun inventory\",\"department\":1,\"locations\":[4730]}").statusCode());
        int later = count("select id_revi from hl_revi where popis = 'Stk second rerun inventory'");
        assertTrue(execute(later).contains("\"state\":\"FINISHED\""));
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and stav_revi = 0 and posl_revi = " + earlier));
        // The earlier inventory's own posl_revi, which the later match must take over once the
        // earlier one finds the exemplar.
        int beforeEarlier = count("select posl_revi from pol_revi where fk_revi = " + earlier + " and cis_ex = 4731");
        // the exemplar is captured in the earlier one after all, and the earlier one runs again
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + earlier + ",\"identifier\":\"STK4731\",\"quantity\":1,\"captureWay\":0}").statusCode());
        // The rerun of the earlier inventory picks up the new capture.
        assertTrue(execute(earlier).contains("\"state\":\"FINISHED\""));
        // After the rerun the earlier match of 4731 has stav_revi 1.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + earlier + " and cis_ex = 4731 and stav_revi = 1"));
        // The rerun of the earlier inventory also updates the later inventory's match, without
        // rerunning the later one.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + later + " and cis_ex = 4731 and posl_revi = " + beforeEarlier));
    }

    @Test
    void aCopyScannedTwiceAndSetNotFoundByHandIsCountedOnePieceShortAndSetFoundAgainNone() throws Exception {
        // Location 4732 holds only exemplar 4733, which has one piece.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk corner inventory\",\"department\":1,\"locations\":[4732]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk corner inventory'");
        // The same bar code is captured twice, once per pass of the loop.
        for (int i = 0; i < 2; i++) {
            assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"STK4733\",\"quantity\":1,\"captureWay\":0}").statusCode());
        }
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // Two captured pieces minus one held piece gives rozdil 1, with stav_revi 1 for a found
        // match.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4733 and stav_revi = 1 and rozdil = 1"));
        String match;
        // The single match of 4733 in this inventory is the one both manual fixes below change.
        try (Connection connection = RunningProgram.connect(); ResultSet rs = connection.createStatement().executeQuery("select id from pol_revi where fk_revi = " + inventory + " and cis_ex = 4733")) {
            rs.next();
            match = rs.getString(1);
        }
        // as the execution counts the pieces: none captured of one
        assertEquals(200, as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=false", null).statusCode());
        // Not found gives 0 captured minus 1 piece, so rozdil is -1.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4733 and stav_revi = 0 and rozdil = -1"));
        // and found by hand: the one piece it captures
        assertEquals(200, as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=true", null).statusCode());
        // Found by hand gives stav_revi 4 and counts one captured piece against one held, so
        // rozdil is 0.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4733 and stav_revi = 4 and rozdil = 0"));
    }

    @Test
    void anInventoryRunAgainAfterItsDiscardionStillListsTheCopiesItDiscarded() throws Exception {
        // Location 4733 holds only exemplar 4734, and nothing is captured, so the discardion takes
        // it.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk nook inventory\",\"department\":1,\"locations\":[4733]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk nook inventory'");
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        assertEquals(200, as("POST", "/api/inventories/discardion", "{\"inventory\":" + inventory + ",\"discardNumber\":\"STK-U3\",\"replacementWay\":\"S7\",\"cost\":0}").statusCode());
        // The discardion's state is polled every 200 ms, up to 50 times, until the body contains
        // FINISHED. The last body is not asserted; the row count below is.
        String discardion = "";
        for (int i = 0; i < 50 && !discardion.contains("FINISHED"); i++) {
            Thread.sleep(200);
            discardion = as("GET", "/api/inventories/" + inventory + "/discardion", null).body();
        }
        // After the discardion the match of the discarded copy has stav_revi 3.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4734 and stav_revi = 3"));
        // Running the execution again must keep that match and its stav_revi 3.
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4734 and stav_revi = 3"));
    }

    @Test
    void aBarCodeScannedInAnInventoryFindsItsExemplarOnlyAndNotTheOneWhoseAccessNumberItIs() throws Exception {
        // Location 4735 holds exemplars 4736 and 4737. The access number of 4736 equals the bar
        // code of 4737.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk room inventory\",\"department\":1,\"locations\":[4735]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk room inventory'");
        // the bar code of exemplar 4737 is scanned; exemplar 4736, whose access number it is, is not on the shelf
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"4737\",\"quantity\":1,\"captureWay\":0}").statusCode());
        // The execution resolves the single scan of '4737'.
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // The scan counts for the exemplar with that bar code.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4737 and stav_revi = 1"));
        // The exemplar whose access number matches is not counted as captured: stav_revi 0 and 0
        // pieces minus 1 gives rozdil -1.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4736 and stav_revi = 0 and rozdil = -1"));
    }

    @Test
    void aBarCodeScanIsKeptWhenTheExemplarWhoseAccessNumberItIsIsSetNotFoundByHand() throws Exception {
        // Same location and scan as the previous test, but followed by a manual fix and a rerun.
        assertEquals(200, as("POST", "/api/inventories", "{\"name\":\"Stk room hand inventory\",\"department\":1,\"locations\":[4735]}").statusCode());
        int inventory = count("select id_revi from hl_revi where popis = 'Stk room hand inventory'");
        // the bar code of exemplar 4737 is scanned; it is also the access number of exemplar 4736, set not found by hand
        assertEquals(200, as("PUT", "/api/captures", "{\"inventory\":" + inventory + ",\"identifier\":\"4737\",\"quantity\":1,\"captureWay\":0}").statusCode());
        // The first execution creates the matches of both exemplars.
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        String match;
        // Takes the match of 4736, the exemplar whose access number equals the scanned code.
        try (Connection connection = RunningProgram.connect(); ResultSet rs = connection.createStatement().executeQuery("select id from pol_revi where fk_revi = " + inventory + " and cis_ex = 4736")) {
            rs.next();
            match = rs.getString(1);
        }
        // Marks that match not found by hand before the rerun.
        assertEquals(200, as("POST", "/api/inventory-matches/" + match + "/manual-fix?found=false", null).statusCode());
        // The rerun must still count the scan for 4737 despite the manual fix on 4736.
        assertTrue(execute(inventory).contains("\"state\":\"FINISHED\""));
        // The scan of the shared code still resolves to the exemplar with that bar code.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = " + inventory + " and cis_ex = 4737 and stav_revi = 1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void theInventoryPageNamesThePrintOfAnInventoryInWords() throws Exception {
        // behind the licence check (the inventories page lists its exports only under the exports licence): the page's exports, as it names them
        cz.sollania.portaro.department.Department root = ((cz.sollania.portaro.commons.object.repo.ByIdLoadable<cz.sollania.portaro.department.Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // The translator and the department loaded on the line above are read straight from the
        // program's bean context, not over HTTP.
        cz.sollania.portaro.commons.localization.Translator<cz.sollania.portaro.department.Department> translator = program.ctx.getBean("translator", cz.sollania.portaro.commons.localization.Translator.class);
        java.util.List<String> names = new java.util.ArrayList<>();
        // Every export descriptor tagged 'inventory' is localized for department 1 in Czech.
        for (cz.sollania.portaro.export.ExportDescriptor export : program.ctx.getBean("exportDescriptorLoader", cz.sollania.portaro.export.ExportDescriptorLoader.class).getAllByTags(java.util.List.of("inventory"))) {
            names.add(export.getText().localize(translator, root, java.util.Locale.forLanguageTag("cs")));
        }
        // One of the localized names must be 'Tisk'. The list goes into the failure message so a
        // failing run shows which names came back.
        assertTrue(names.contains("Tisk"), names.toString());
    }
}
