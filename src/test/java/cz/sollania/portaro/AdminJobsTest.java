/*
 * Seeds one PostgreSQL database with an administrator, two readers, three records, one copy, a
 * record collection, a setting and an SDI request, then starts a local SMTP server and the
 * program, and drives the running program over HTTP as those users. Each test checks its result in
 * the HTTP answer, in the mails the SMTP server received, or in rows read back over JDBC. All
 * tests share the same program, the same SMTP server and the same fixture rows. cleanUp runs
 * before the seeding, so rows left by a run that stopped early don't collide with the new inserts,
 * and again after the program has stopped.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;

/**
 * Administration jobs: the JobRunr dashboard behind /jobs (SchedulingConfig's proxy) and the H2 DB console
 * behind /db as the administrator, the user signed in as "su" (UserCatalogConfig gives it the administrator
 * role), who also reprices a copy through the exemplar form, discards again a holding the library took back and
 * mails a record catalogued without a title, alone and in his record collection, tells two readers that it waits
 * for them, by e-mail and by SMS, and sends it to a reader as new in his SDI request (GreenMail as SMTP server,
 * LocalSmtp), posts a form to the appserver through its proxy and reads the access statistics of a visitor. Fixture ids 3400-3449.
 */
class AdminJobsTest {

    /**
     * The plain password of su, sent by every sign-in and Basic login below; the database holds
     * only its BCrypt hash.
     */
    private static final String PASSWORD = "ad-secret";
    /**
     * The recurring job's id as the dashboard reports it; it is also the path segment used to
     * trigger the job and the job signature expected on its succeeded runs.
     */
    private static final String SYNC_JOB = "cz.sollania.portaro.ext.synchronizer.CompositeBulkSynchronizer.synchronizeAll()";
    /**
     * Record ids are fixed UUIDs whose last digits repeat the fixture ids (3410, 3420, 3430), so
     * cleanUp can delete exactly these rows.
     */
    private static final String BOOK = "00000000-0000-4000-8000-000000003410";
    /**
     * Used as both the creation and the activation event of every seeded row that needs one.
     */
    private static final String EVENT = "00000000-0000-4000-8000-000000000001";
    private static final String PAMPHLET = "00000000-0000-4000-8000-000000003420";
    private static final String UNTITLED = "00000000-0000-4000-8000-000000003430";
    private static final String SHELF = "00000000-0000-4000-8000-000000003440";
    /**
     * Started once in start and shared by all tests; no test depends on another having run first.
     */
    private static RunningProgram program;
    /**
     * Received messages pile up over the whole class, so each mail test picks its own message by
     * subject, recipient or text instead of taking the latest one.
     */
    private static GreenMail smtp;

    /**
     * The order matters: cleanUp, then the fixtures, then the SMTP server, then the program, so
     * the SMTP server is already listening when a test makes the program send mail.
     */
    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The login setting is deleted before it is inserted again, so a run that stopped
            // early can't leave a duplicate; the Username-Password value is what lets su sign in
            // with the password below.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // The BCrypt hash is formatted straight into the SQL literal; BCrypt output has no
            // quote characters, so the literal stays intact.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3400, 'Ad Su', 'Su Ad', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3400, 'Ad', 'Su')");
            // a setting of two kinds out of a group of three (ini_valhod 3400), a list by its structure
            st.executeUpdate("insert into ini_valhod (id_valhod, poradi, obsah, popis) values (3400, 1, 'AK1', 'Ad kind one'), (3400, 2, 'AK2', 'Ad kind two'), (3400, 3, 'AK3', 'Ad kind three')");
            st.executeUpdate("insert into ini_keys (fk_sekce, id_klic, popis, defval, fk_valhod, poradi, struktura) values ('AD_SECTION', 'Kinds', 'Ad kinds', 'AK1,AK3', 3400, 1, 'LIST')");
            // su is a librarian of the root too (the cataloguing licence of its copies goes with it)
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3400, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3400, 1)");
            // a copy of the record Ad book priced 12.50 CZK
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (3410, 'Ad books', 3410, false, true, false, true, true, true, false, false, false, 'standard')");
            // Status, location and the four lookup rows with the code AJ are the values the
            // reprice test's POST refers to by id; without them the copy form could not resolve
            // its fields.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (3410, 'Ad lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3410, 'Ad store', 'AS', 3410)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('AJ', 'Ad loan', 3410, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('AJ', 'Ad themes', 3410)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('AJ', 'Ad purchase', 3410)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('AJ', 'Ad account', 3410, false)");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) "
                    + "values ('" + BOOK + "', 3410, 'Ad book', 3410, 'ad book', '" + EVENT + "', '" + EVENT + "', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK + "', 3410, 'Ad Author', 2020)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK + "', 1, '" + EVENT + "')");
            // Priced 12.50 CZK, the value the reprice test reads back before changing it to 15.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, fk_temskup, fk_zpnab, fk_uctu, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, cena, mena) "
                    + "values (3410, '" + BOOK + "', 3410, 1, 3410, 3410, 3410, 'AJ', 'AJ', 'AJ', 'AJ', 'AD-3410', 'Ad S 3410', 'AD3410', 1, '2026-12-01', 0, 12.50, 'CZK')");
            // a record the library holds without copies
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) "
                    + "values ('" + PAMPHLET + "', 3410, 'Ad pamphlet', 3420, 'ad pamphlet', '" + EVENT + "', '" + EVENT + "', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + PAMPHLET + "', 3420, 'Ad Author', 2021)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + PAMPHLET + "', 1, '" + EVENT + "')");
            // a record catalogued without a title
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) "
                    + "values ('" + UNTITLED + "', 3410, null, 3430, '', '" + EVENT + "', '" + EVENT + "', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + UNTITLED + "', 3430, null, 2022)");
        }
        // Holds su's collection, whose two items are the untitled record first and the book
        // second; the collection mail test expects both in the mail.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // su's record collection of the untitled record and the book
            st.executeUpdate("insert into record_collection (id, name, department_id, order_number, record_collection_category_id, creation_event_id) values ('" + SHELF + "', 'Ad shelf', 1, 3440, "
                    + "'00000000-0000-4000-8000-000000000003', '" + EVENT + "')");
            // The link row reuses the collection's own UUID as its id.
            st.executeUpdate("insert into user_record_collection (user_id, id, record_collection_id) values (3400, '" + SHELF + "', '" + SHELF + "')");
            st.executeUpdate("insert into record_collection_item (id, order_number, record_collection_id, record_id, is_primary) values "
                    + "('00000000-0000-4000-8000-000000003441', 1, '" + SHELF + "', '" + UNTITLED + "', false), ('00000000-0000-4000-8000-000000003442', 2, '" + SHELF + "', '" + BOOK + "', false)");
        }
        // Registration runs from 10 days before to 300 days after the current date, so both
        // readers are registered whenever the tests run.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // ad1, a reader who takes his notices by e-mail, waits for the untitled record he ordered
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('AJ', 'Ad reader', 3410, true, true, false)");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (3401, 'Ad Reader', 'Reader Ad', 'ad1', '" + EVENT + "', '" + EVENT + "')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3401, 'Ad', 'Reader')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3401, 'ad1@readers.test', '2', 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (3401, 'AJ', 1, 'ADR3401', current_date - 10, current_date + 300, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3401, 1)");
            // Loan item 3430 ties ad1 to the untitled record; the e-mail notice test notifies
            // exactly this id.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (3430, '" + UNTITLED + "', 3401, 1, 51, 0)");
            // ad2, a reader who takes his notices by SMS (print type 2), waits for it too
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (3402, 'Ad Texter', 'Texter Ad', 'ad2', '" + EVENT + "', '" + EVENT + "')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3402, 'Ad', 'Texter')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3402, '+420777003402', '0', 1)");
            // Differs from ad1's row only in the last column, '2', which the comment above gives
            // as SMS.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (3402, 'AJ', 1, 'ADR3402', current_date - 10, current_date + 300, true, false, '1', '2')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3402, 1)");
            // Loan item 3431 is the same waiting order for ad2, used by the SMS notice test.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (3431, '" + UNTITLED + "', 3402, 1, 51, 0)");
            // ad1's SDI request of the books of the fond Ad books, of which the untitled record is new
            st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) values ('" + UNTITLED + "', 1, 3410, 3400, 1, now())");
            st.executeUpdate("insert into opac_sdi (id_opac_sdi, nazev, fk_uziv, fk_pujc, dotaz, cas_vyt, je_aktiv, lze_smazat, je_exist) values (3440, 'Ad new books', 3401, 1, 'REZS_FOND:(3410)', now() - interval '1 day', true, true, true)");
        }
        // Both are assigned only after the fixtures are in, so if seeding fails they stay null and
        // stop skips them.
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        cleanUp();
    }

    /**
     * Deletes rows that refer to others before the rows they refer to, e.g. collection items
     * before the collection, the copy before the records, SMS rows before their message_sending
     * rows, and sendings before the SDI request.
     */
    private static void cleanUp() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Both tables carry the collection's id in the same column, so one loop deletes from
            // both.
            for (String table : new String[] {"record_collection_item", "user_record_collection"}) {
                st.executeUpdate("delete from " + table + " where record_collection_id = '" + SHELF + "'");
            }
            st.executeUpdate("delete from record_collection where id = '" + SHELF + "'");
            st.executeUpdate("delete from kat1_5 where id_ex = 3410");
            for (String record : new String[] {BOOK, PAMPHLET, UNTITLED}) {
                st.executeUpdate("delete from record_operation where record_id = '" + record + "'");
                st.executeUpdate("delete from record_holding where record_id = '" + record + "'");
                // Removes the event rows whose subject is one of the seeded records, i.e. rows the
                // program writes about them during the tests.
                st.executeUpdate("delete from event where subject_id = '" + record + "'");
                st.executeUpdate("delete from kat1_4 where record_id = '" + record + "'");
                st.executeUpdate("delete from record where id = '" + record + "'");
            }
            st.executeUpdate("delete from def_fond where id_fond = 3410");
            st.executeUpdate("delete from def_status where id_status = 3410");
            st.executeUpdate("delete from def_lokace where id_lokace = 3410");
            // Each string ends with its table's key column, so the appended " = 'AJ'" completes
            // the statement, e.g. "delete from def_vypkat where id_vypkat = 'AJ'".
            for (String table : new String[] {"def_vypkat where id_vypkat", "def_temskup where id_temskup", "def_zpnab where id_zpnab", "def_ucty where id_uctu"}) {
                st.executeUpdate("delete from " + table + " = 'AJ'");
            }
            st.executeUpdate("delete from ini_keys where fk_sekce = 'AD_SECTION'");
            st.executeUpdate("delete from ini_valhod where id_valhod = 3400");
            st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 3440");
            st.executeUpdate("delete from opac_sdi where id_opac_sdi = 3440");
            st.executeUpdate("delete from vypuc2 where id_vypuc in (3430, 3431)");
            // The subquery finds the message_sending rows of the fixture users, so their SMS rows
            // go before the rows they belong to.
            st.executeUpdate("delete from message_sending_sms where message_sending_id in (select id from message_sending where recipient_user_id between 3400 and 3449)");
            st.executeUpdate("delete from message_sending where recipient_user_id between 3400 and 3449");
            for (String table : new String[] {"uziv_kontakty", "ctenari"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv between 3400 and 3449");
            }
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 3400 and 3449");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'AJ'");
            st.executeUpdate("delete from def_uziv where fk_uziv between 3400 and 3449");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 3400 and 3449");
            st.executeUpdate("delete from osoby where fk_uziv between 3400 and 3449");
            st.executeUpdate("delete from uzivatele where id_uziv between 3400 and 3449");
            // The IPv6 visitor test sends this User-Agent, so its session rows can be found by it.
            st.executeUpdate("delete from opac_log_sessions where user_agent = 'Mozilla/5.0 Ad'");
            // the branch su creates, and its creation and activation events
            st.executeUpdate("delete from event where id in (select creation_event_id from def_pujc where nazev = 'Ad new branch' union select activation_event_id from def_pujc where nazev = 'Ad new branch')");
            st.executeUpdate("delete from def_pujc where nazev = 'Ad new branch'");
        }
    }

    /**
     * Prefixes the path with /jobs and sends it through a fresh client with no body, so no cookies
     * carry over from one call to the next.
     */
    private HttpResponse<String> jobs(String method, String path) throws Exception {
        return program.send(HttpClient.newHttpClient(), method, "/jobs" + path, null);
    }

    @Test
    void dashboardShowsTheSyncJobAndTwoRunsTriggeredThroughIt() throws Exception {
        // The dashboard root redirects to /dashboard, and the test expects exactly that Location,
        // with no /jobs prefix.
        HttpResponse<String> root = jobs("GET", "");
        assertEquals(302, root.statusCode(), root.body());
        assertEquals("/dashboard", root.headers().firstValue("Location").orElse(""));
        HttpResponse<String> page = jobs("GET", "/dashboard/overview");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("JobRunr"), page.body());

        String recurring = jobs("GET", "/api/recurring-jobs").body();
        // The schedule is cron notation for every day at 03:00.
        assertTrue(recurring.contains("\"id\":\"" + SYNC_JOB + "\"") && recurring.contains("\"scheduleExpression\":\"0 3 * * *\""), recurring);
        // Each trigger is answered 204 with no body; two triggers are expected to give two
        // succeeded runs.
        assertEquals(204, jobs("POST", "/api/recurring-jobs/" + SYNC_JOB + "/trigger").statusCode());
        assertEquals(204, jobs("POST", "/api/recurring-jobs/" + SYNC_JOB + "/trigger").statusCode());
        String succeeded = "";
        // Polls once a second for up to 60 seconds until the succeeded list reports a total of 2;
        // if the runs take longer, the loop ends and the assertion below fails and shows the last
        // body.
        for (int i = 0; i < 60 && !succeeded.contains("\"total\":2"); i++) {
            TimeUnit.SECONDS.sleep(1);
            succeeded = jobs("GET", "/api/jobs?state=SUCCEEDED").body();
        }
        assertTrue(succeeded.contains("\"total\":2") && succeeded.contains("\"jobSignature\":\"" + SYNC_JOB + "\""), succeeded);
        // an unknown job: the dashboard's own 404
        assertEquals(404, jobs("GET", "/api/jobs/00000000-0000-4000-8000-000000003449").statusCode());
    }

    /**
     * Sends su's credentials by Basic authentication on every call, fails the test on any answer
     * but 200, and returns the page.
     */
    private String console(String path) throws Exception {
        HttpResponse<String> response = program.basic(HttpClient.newHttpClient(), "su", PASSWORD, "/db/" + path);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    /**
     * Strips every tag to a space and collapses runs of whitespace, so the result table reads as
     * plain words such as "username zobr_jmeno su Su Ad (1 row".
     */
    private String query(String s, String sql) throws Exception {
        return console("query.do?" + s + param("sql", sql)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /**
     * Begins with & so it can be appended to a URL that already has a query; the value is
     * form-encoded, e.g. param("sql", "select 1") gives "&sql=select+1".
     */
    private static String param(String name, String value) {
        return "&" + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Test
    void administratorRunsStatementsInTheDbConsole() throws Exception {
        // The console's start page holds its session id in its links; every later URL must carry
        // the same jsessionid, or the console would not know the login.
        Matcher session = Pattern.compile("jsessionid=[0-9a-f]+").matcher(console(""));
        assertTrue(session.find());
        String s = session.group();
        // Logs the console into the program's own PostgreSQL database; success is shown by a link
        // to tables.do that carries the same session.
        String login = console("login.do?" + s + param("driver", "org.postgresql.Driver") + param("url", RunningProgram.JDBC_URL)
                + param("user", "portaro") + param("password", "portaro"));
        assertTrue(login.contains("tables.do?" + s), login);

        String user = query(s, "select username, zobr_jmeno from uzivatele where id_uziv = 3400");
        assertTrue(user.contains("username zobr_jmeno su Su Ad (1 row"), user);
        String count = query(s, "select count(*) as n from osoby where fk_uziv between 3400 and 3449");
        // su and the readers ad1 and ad2
        assertTrue(count.contains(" n 3 (1 row"), count);
        // bad SQL: the console shows the database's error
        String bad = query(s, "select count(*) from ad_no_such_table");
        // Tags are stripped but HTML entities are not, so the quotes in the database's message
        // still read as &quot;.
        assertTrue(bad.contains("ERROR: relation &quot;ad_no_such_table&quot; does not exist"), bad);
    }

    @Test
    void administratorRepricesACopyWithTheCurrencyChosenInThePriceField() throws Exception {
        HttpClient admin = program.signedIn("su", PASSWORD);
        String copy = program.send(admin, "GET", "/api/exemplars/3410", null).body();
        // The copy is read back with its currency as an object carrying an id.
        assertTrue(copy.contains("\"price\":{\"amount\":12.50,\"currency\":{\"id\":\"CZK\""), copy);
        // the form sends the chosen values by their ids, the currency of the price too
        HttpResponse<String> saved = program.send(admin, "POST", "/api/exemplars", "{\"id\":3410,\"document\":\"" + BOOK + "\",\"department\":1,\"location\":3410,"
                + "\"loanCategory\":\"AJ\",\"thematicGroup\":\"AJ\",\"acquisitionWay\":\"AJ\",\"status\":3410,\"account\":\"AJ\",\"type\":0,\"quantity\":1,"
                + "\"creationDate\":\"2026-12-01T00:00:00Z\",\"price\":{\"amount\":15,\"currency\":\"CZK\"},"
                + "\"identifiers\":[{\"accessNumber\":\"AD-3410\",\"signature\":\"Ad S 3410\",\"barCode\":\"AD3410\"}]}");
        // The answer lists the saved copy by its id; the status code is added to the failure
        // message, since the check is on the body alone.
        assertTrue(saved.body().contains("\"savedObject\":[{\"id\":3410}]"), saved.statusCode() + " " + saved.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select cena, mena from kat1_5 where id_ex = 3410")) {
            assertTrue(rs.next());
            // compareTo ignores scale, so 15 and 15.00 count as equal, which equals on BigDecimal
            // would not.
            assertEquals(0, new BigDecimal("15").compareTo(rs.getBigDecimal(1)), rs.getString(1));
            assertEquals("CZK", rs.getString(2));
        }
    }

    @Test
    void administratorDiscardsAgainTheHoldingOfARecordTheLibraryTookBackAfterDiscardingIt() throws Exception {
        HttpClient admin = program.signedIn("su", PASSWORD);
        String holding = "{\"recordHolding\":\"%s\"}";
        // (?s) lets the pattern span line breaks and the lazy .*? stops at the first "id", so this
        // takes the first id in the answer, that of the pamphlet's holding in department 1.
        String id = program.send(admin, "GET", "/api/record-holdings?record=" + PAMPHLET, null).body().replaceFirst("(?s).*?\"id\":\"([^\"]+)\".*", "$1");
        HttpResponse<String> discarded = program.send(admin, "POST", "/api/record-holdings/discard", holding.formatted(id));
        assertEquals(200, discarded.statusCode(), discarded.body());
        // the library takes the record back, and later discards it again
        HttpResponse<String> taken = program.send(admin, "POST", "/api/record-holdings", "{\"record\":\"" + PAMPHLET + "\",\"department\":1}");
        assertTrue(taken.body().contains("\"discarded\":false"), taken.statusCode() + " " + taken.body());
        // The second discard is sent with the id read before the first one.
        HttpResponse<String> again = program.send(admin, "POST", "/api/record-holdings/discard", holding.formatted(id));
        assertEquals(200, again.statusCode(), again.body());
        String holdings = program.send(admin, "GET", "/api/record-holdings?record=" + PAMPHLET, null).body();
        assertTrue(holdings.contains("\"discarded\":true"), holdings);
    }

    @Test
    void administratorMailingARecordWithoutTitleSendsAMailWithoutTemplateCode() throws Exception {
        // Mails the untitled record with the document template to a test address; the SMTP server
        // below receives it.
        HttpResponse<String> sent = program.send(program.signedIn("su", PASSWORD), "POST", "/api/records/" + UNTITLED + "/templated-mail",
                "{\"record\":\"%s\",\"recipientEmail\":\"ad-friend@portaro.test\",\"subject\":\"Ad untitled\",\"template\":\"html/document-mail.vtl\"}".formatted(UNTITLED));
        assertEquals(200, sent.statusCode(), sent.body());
        String body = null;
        // Polls up to 100 times, 100 ms apart, about ten seconds, for the message with this
        // subject; the body must hold the record's UUID and no reference starting with $record,
        // which would mean the template text was sent without being filled in.
        for (int i = 0; i < 100 && body == null; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getSubject().equals("Ad untitled")) {
                    body = GreenMailUtil.getBody(message);
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertTrue(body != null && body.contains(UNTITLED) && !body.contains("$record"), body);
    }

    @Test
    void administratorMailingHisRecordCollectionWithARecordWithoutTitleSendsAMailWithoutTemplateCode() throws Exception {
        HttpResponse<String> sent = program.send(program.signedIn("su", PASSWORD), "POST", "/api/record-collections/mail",
                "{\"recordCollection\":\"%s\",\"recipientEmail\":\"ad-friend@portaro.test\",\"subject\":\"Ad shelf\",\"template\":\"html/record-collection-mail.vtl\"}".formatted(SHELF));
        assertEquals(200, sent.statusCode(), sent.body());
        String body = null;
        for (int i = 0; i < 100 && body == null; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getSubject().equals("Ad shelf")) {
                    // Removes quoted-printable soft line breaks, so a UUID or title that the
                    // encoding split across lines is found whole.
                    body = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertTrue(body != null && body.contains(UNTITLED) && body.contains("Ad book") && !body.contains("$record"), body);
    }

    @Test
    void administratorNotifyingAReaderThatTheUntitledRecordHeOrderedIsReadyMailsHimWithoutTemplateCode() throws Exception {
        // The notice goes to the reader of loan item 3430, ad1, who takes notices by e-mail, so
        // the mail is found by its first recipient.
        HttpResponse<String> notice = program.send(program.signedIn("su", PASSWORD), "POST", "/api/loan-items/3430/notify", null);
        assertEquals(200, notice.statusCode(), notice.body());
        String body = null;
        for (int i = 0; i < 100 && body == null; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getAllRecipients()[0].toString().equals("ad1@readers.test")) {
                    // Subject and body are joined, so one check covers both.
                    body = message.getSubject() + " " + GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        // the subject and the text name no title: neither "null" nor the template's code
        assertTrue(body != null && body.startsWith("Titul  připraven") && body.contains("Knihovna") && !body.contains("$record"), body);
    }

    @Test
    void administratorNotifyingByTextMessageAReaderThatTheUntitledRecordHeOrderedIsReadyTextsHimWithoutTemplateCode() throws Exception {
        // ad2 takes notices by SMS, so the text is read from message_sending_sms, joined to
        // message_sending to find the row sent to user 3402.
        HttpResponse<String> notice = program.send(program.signedIn("su", PASSWORD), "POST", "/api/loan-items/3431/notify", null);
        assertEquals(200, notice.statusCode(), notice.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select m.content from message_sending_sms m join message_sending s on s.id = m.message_sending_id where s.recipient_user_id = 3402")) {
            assertTrue(rs.next());
            // Starts with the same two spaces where the title would be.
            assertTrue(rs.getString(1).startsWith("Titul  je pro Vás připraven k vypůjčení"), rs.getString(1));
        }
    }

    @Test
    void aReaderMailedTheNewRecordsOfHisSdiRequestFindsTheUntitledOneWithoutTemplateCode() throws Exception {
        // Triggers sending of SDI request 3440 with force=true and expects 200 at once; the mail
        // itself is then polled for.
        assertEquals(200, program.basic(HttpClient.newHttpClient(), "su", PASSWORD, "/api/sdi/send?request=3440&force=true").statusCode());
        String body = null;
        for (int i = 0; i < 100 && body == null; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                // Each message's text is unwrapped the same way as above, and the one naming the
                // request, Ad new books, is taken.
                String text = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                if (text.contains("Ad new books")) {
                    body = text;
                }
            }
            TimeUnit.MILLISECONDS.sleep(100);
        }
        assertTrue(body != null && body.contains(UNTITLED) && !body.contains("$record"), body);
    }

    /** The same form posted to the appserver through its proxy with and without the charset in its Content-Type gets the same answer of the appserver. */
    @Test
    void administratorPostingAFormWithItsCharsetThroughTheAppserverProxyGetsTheAppserversAnswer() throws Exception {
        // The first value percent-encodes non-ASCII UTF-8 bytes, the second is empty and repeats
        // the name, so the answer would show if the charset changed how the body is read.
        String form = "slovo=%C5%BElu%C5%A5&slovo=&pole=3";
        String plain = proxiedForm("application/x-www-form-urlencoded", form);
        // The appserver rejects the form body as not XML; the test only needs the same answer for
        // both Content-Types.
        assertTrue(plain.contains("Request body is not XML"), plain);
        assertEquals(plain, proxiedForm("application/x-www-form-urlencoded; charset=UTF-8", form));
    }

    private String proxiedForm(String contentType, String form) throws Exception {
        // Built by hand instead of through program.send so the Content-Type header is exactly the
        // given one; the port is the one the program bound, read from local.server.port, with a
        // Basic header for su and a 30 second timeout.
        HttpResponse<String> answer = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/appserver/vyber_klice"))
                .timeout(Duration.ofSeconds(30)).header("Authorization", RunningProgram.basicAuthorization("su", PASSWORD)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, answer.statusCode(), answer.body());
        return answer.body();
    }

    @Test
    void anAdministratorViewingASettingOfSeveralKindsSeesBothChosenKindsInAMultipleChoice() throws Exception {
        // The key is addressed as section.key; the answer must offer a multiple-choice editor,
        // list AK1 and AK3 from the default 'AK1,AK3', and carry no error text.
        String setting = program.send(program.signedIn("su", PASSWORD), "GET", "/api/settings/AD_SECTION.Kinds", null).body();
        assertTrue(setting.contains("\"editor\":{\"type\":\"multiple-acceptable\"") && setting.contains("\"effectiveSettingValue\":[{\"id\":\"AK1\"")
                && setting.contains("{\"id\":\"AK3\"") && !setting.contains("\"errorText\":\""), setting);
    }

    @Test
    void aVisitorFromAnIpv6AddressIsCountedUnderHisAddressInTheAccessStatistics() throws Exception {
        // Both requests carry the same User-Agent and X-Forwarded-For headers, so the visit is
        // counted under the forwarded address and not under the loopback address the request
        // really comes from.
        HttpClient visitor = RunningProgram.browser();
        String[] from = {"User-Agent", "Mozilla/5.0 Ad", "X-Forwarded-For", "2001:db8::3403"};
        assertEquals(200, program.send(visitor, "GET", "/", null, from).statusCode());
        // Confirming the session as not a bot is what brings the visit into the statistics checked
        // below.
        assertEquals(200, program.send(visitor, "POST", "/api/session/verify?bot=false", null, from).statusCode());
        String addresses = program.basic(HttpClient.newHttpClient(), "su", PASSWORD, "/api/stats/access/ip-address").body();
        // The statistics give the address in full, uncompressed form with every group written out,
        // counted once.
        assertTrue(addresses.contains("{\"name\":\"2001:db8:0:0:0:0:0:3403\",\"value\":1}"), addresses);
    }

    @Test
    void anAdministratorCreatingABranchIsAnsweredWithTheBranchActiveAsItIsActivatedAtOnce() throws Exception {
        // The answer to creating the branch must already show it active; cleanUp removes it and
        // its two events by its name.
        HttpResponse<String> created = program.send(program.signedIn("su", PASSWORD), "POST", "/api/departments",
                "{\"parentDepartment\":1,\"name\":\"Ad new branch\",\"exemplarable\":true,\"online\":true,\"central\":false}");
        assertTrue(created.body().contains("\"name\":\"Ad new branch\"") && created.body().contains("\"active\":true"), created.statusCode() + " " + created.body());
    }
}
