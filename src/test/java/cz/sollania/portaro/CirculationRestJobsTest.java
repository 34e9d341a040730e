/*
 * Integration tests that drive the running program over HTTP and through the Spring beans in
 * program.ctx, against one shared database, covering ready notices, interlibrary requests,
 * renewals, reservations, loan searches and desk lending. start first clears leftovers, then seeds
 * settings, a fond, status, location, loan and reader categories, three books, two exemplars,
 * readers cq1 and cq2 with one unprocessed order each, and cq3 as the librarian account, and only
 * then starts a local mail server and the program. Each test either calls an endpoint through as
 * or builds a lending call from beans, then checks the response body and the database through
 * count. Tests that add rows or settings mostly remove them in finally blocks, and several
 * invalidate the program's cache before and after so the changed rows are read. clean runs before
 * the seeding and again after the program stops, and its id ranges and codes cover every row the
 * tests leave behind.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.List;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanState;
import cz.sollania.portaro.loan.LoansProviderService;
import cz.sollania.portaro.loan.lending.CommandToLendingDataConverter;
import cz.sollania.portaro.loan.lending.InternalLendingService;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.exceptions.ExemplarAlreadyLentBySameUserException;
import cz.sollania.portaro.loan.lending.internal.LendingWarningException;
import cz.sollania.portaro.loan.resolving.LoanRuleValueResolver;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.sorting.Sorting;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * The circulation leftovers over HTTP from the start: ready notices for readers who take their
 * notices by post (a PDF the program does not generate: refused, the order left as it was) and a
 * reader's interlibrary request (active MVS) for two documents of the library's own catalogue.
 */
class CirculationRestJobsTest {

    /**
     * Record id of book one, spliced as a literal into SQL and JSON bodies; clean deletes the
     * record, its holding and its requests by this id and the 3101 id_zaz.
     */
    private static final String BOOK_ONE = "00000000-0000-4000-8000-000000003101";
    /**
     * Record id of book two; its exemplar 3102 and cq2's seeded order 3102 belong to it.
     */
    private static final String BOOK_TWO = "00000000-0000-4000-8000-000000003102";
    /** A record of the library's forbidden records (OPAC_RECORD ForbiddenRecords): its loans are shown to no one. */
    private static final String BOOK_FORBIDDEN = "00000000-0000-4000-8000-000000003103";
    /**
     * SQL subquery text spliced after "in" in clean's deletes; it selects the generated ids of all
     * three test users, so rows keyed by user are found without knowing those ids.
     */
    private static final String USERS = "(select id_uziv from uzivatele where username in ('cq1','cq2','cq3'))";

    /**
     * Started once in start and shared by every test; besides HTTP it exposes ctx, the Spring
     * context that several tests take beans from directly.
     */
    private static RunningProgram program;
    /**
     * Local mail server; it keeps the messages it receives so the e-book test can read cq1's mail
     * back.
     */
    private static GreenMail smtp;
    /**
     * cq1's generated user id, read after the users are inserted and used in JSON bodies, SQL
     * literals and count parameters.
     */
    private static int reader1;

    /**
     * Runs once before all tests; clean comes first so rows left by an interrupted earlier run
     * cannot collide with the fixed ids inserted below.
     */
    @BeforeAll
    static void start() throws Exception {
        clean();
        // One BCrypt hash is computed and stored for all three users, so as can log any of them in
        // with the same plain password.
        String password = new BCryptPasswordEncoder().encode("secret-cq");
        // The connection and statement are closed when seeding ends, before the mail server and
        // the program start.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Settings for fk_pujc 1, the department the tests load as root: username login, loans
            // and active interlibrary requests on, 21 interest days for requests, and
            // BOOK_FORBIDDEN as the only forbidden record.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password'), ('OPAC_LOAN', 'LoansEnabled', 1, 'true'), "
                    + "('ill', 'activeEnabled', 1, 'true'), ('ill', 'defaultRequestInterestDays', 1, '21'), ('OPAC_RECORD', 'ForbiddenRecords', 1, '" + BOOK_FORBIDDEN + "')");
            // Fond 3100 holds all three test records; it is flagged for exemplars (je_exemp),
            // which the exemplar rows below rely on.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (3100, 'Cq books', 3100, false, true, false, true, true, true, false, false, false, 'standard')");
            // Status 3100, both lendable and reservable, is given to every test exemplar.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (3100, 'Cq lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3100, 'Cq store', 'CQ', 3100)");
            // Loan category C31 allows lending, renewal and reservation; one reservation test
            // swaps exemplar 3101 to a category without reservations.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('C31', 'Cq loan', 3100, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('C31', 'Cq reader', 3100, true, true, false)");
            // Pairs reader category C31 with loan category C31: 30 loan days and max_prol 2, the
            // limit the renewal test reaches with pocet_prol 2.
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp, popl_obj, popl_reze) values ('C31', 'C31', true, true, 30, 2, 5.00, 10, 0, 0)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('C31', 'Cq themes', 3100)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('C31', 'Cq purchase', 3100)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('C31', 'Cq account', 3100, false)");
            // The three catalogue records, with id_zaz 3101, 3102 and 3103; the kat1_4 and kat1_5
            // rows and the interlibrary requests refer to these numbers.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + BOOK_ONE + "', 3100, 'Cq book one', 3101, 'cq book one', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4), "
                    + "('" + BOOK_TWO + "', 3100, 'Cq book two', 3102, 'cq book two', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4), "
                    + "('" + BOOK_FORBIDDEN + "', 3100, 'Cq book forbidden', 3103, 'cq book forbidden', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // One kat1_4 row per record, joined by record_id and id_zaz.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK_ONE + "', 3101, 'Cq Author', 2020), ('" + BOOK_TWO + "', 3102, 'Cq Author', 2021), ('" + BOOK_FORBIDDEN + "', 3103, 'Cq Author', 2022)");
            // Only books one and two are held by department 1; the forbidden book has no holding
            // and no seeded exemplar.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK_ONE + "', 1, '00000000-0000-4000-8000-000000000001'), ('" + BOOK_TWO + "', 1, '00000000-0000-4000-8000-000000000001')");
            // Exemplars 3101 and 3102, one per book; their bar codes CQ3101 and CQ3102 are what
            // the selection search and the loan lists match on.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(3101, '" + BOOK_ONE + "', 3101, 1, 3100, 3100, 3100, 'C31', 'CQ-3101', 'Cq S 3101', 'CQ3101', 1, now(), 0, 'C31', 'C31', 'C31'), "
                    + "(3102, '" + BOOK_TWO + "', 3102, 1, 3100, 3100, 3100, 'C31', 'CQ-3102', 'Cq S 3102', 'CQ3102', 1, now(), 0, 'C31', 'C31', 'C31')");
            // unnest yields one row per name, so this inserts all three users at once, each
            // display name built by concatenating the username with a fixed text.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 'Cq ' || u, u || ' Cq', u, '" + password + "', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001' from unnest(array['cq1','cq2','cq3']) u");
            // Each of the three users gets a person row with the username as surname.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Cq', username from uzivatele where username in ('cq1','cq2','cq3')");
            // both readers take their notices by post (typ_tisk_reze 0)
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) select id_uziv, 'C31', 1, 'CQR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where username in ('cq1','cq2')");
            // Links both readers to department 1, alongside their reader rows in category C31.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username in ('cq1','cq2')");
            // Only cq3 gets a def_uziv row (level 99, web service on); the tests use cq3 wherever
            // a librarian acts.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'cq3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'cq3'");
            // an unprocessed order of each reader (cis_reze 51)
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 3100 + substr(username, 3)::integer, "
                    + "case username when 'cq1' then '" + BOOK_ONE + "'::uuid else '" + BOOK_TWO + "'::uuid end, id_uziv, 1, 51, 0 from uzivatele where username in ('cq1','cq2')");
            // The orders just inserted got ids 3100 plus the digit after "cq": 3101 for cq1 on
            // book one, 3102 for cq2 on book two. count here fetches cq1's id rather than a count.
            reader1 = count(connection, "select id_uziv from uzivatele where username = 'cq1'");
            // cq1 has an e-mail and may borrow the e-book 3101 of an outside provider, named with angle brackets
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (" + reader1 + ", 'cq1@readers.test', '2', 1)");
            // External source 3101 is tied to book one's id_zaz 3101 and lends at price 0; its
            // name holds angle brackets, which the mail test expects escaped in the mail.
            st.executeUpdate("insert into externi_zdroje (id_externi_zdroje, fk_zaz, zdroj, zaznam_id, url, nazev, cena_pujc) values (3101, 3101, 'EREADING', 3101, 'https://ereading.test/books/3101', 'Cq <Tajný> e-book', 0)");
        }
        // Started before the program and kept until stop, so the mail the program sends during
        // tests lands in smtp.
        smtp = LocalSmtp.start();
        // Started only after every seed row is written.
        program = RunningProgram.start();
    }

    /**
     * Deletes every row the seeding and the tests may create, children before the rows they
     * reference: mail parts before sendings, loans before exemplars and users, reader rows before
     * users, the loan rule before its categories. Deleting nothing is not an error, so it works on
     * a fresh database and after a failed run alike.
     */
    private static void clean() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Only the exact keys seeded here are removed; ForbiddenRecords only for fk_pujc 1, so
            // other departments' entries stay.
            st.executeUpdate("delete from ini_file where (fk_sekce = 'OPAC_USER' and fk_klic = 'Login') or (fk_sekce = 'OPAC_LOAN' and fk_klic = 'LoansEnabled') or (fk_sekce = 'ill' and fk_klic in ('activeEnabled', 'defaultRequestInterestDays')) or (fk_sekce = 'OPAC_RECORD' and fk_klic = 'ForbiddenRecords' and fk_pujc = 1)");
            // Local requests are found by record number, remote ones (which have no record) by
            // their note, as every test note starts with "Cq ".
            st.executeUpdate("delete from mvs_zadanky where fk_zaz between 3100 and 3149 or poznamka like 'Cq %'");
            st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 3101");
            // Both tables hold rows keyed by message_sending_id, so they go before message_sending
            // itself.
            for (String table : new String[] {"message_sending_email_address", "message_sending_email"}) {
                st.executeUpdate("delete from " + table + " where message_sending_id in (select id from message_sending where recipient_user_id in " + USERS + ")");
            }
            // Sendings and messages addressed to the three users, such as the e-book mail, are
            // removed by recipient.
            st.executeUpdate("delete from message_sending where recipient_user_id in " + USERS);
            st.executeUpdate("delete from message where target_user_id in " + USERS);
            // Loans are matched by id range, by exemplar range and by reader, which also catches
            // loans the program created with generated ids, such as the new order and the desk
            // lendings.
            st.executeUpdate("delete from vypuc2 where id_vypuc between 3100 and 3149 or fk_ex between 3100 and 3149 or fk_uziv_cten in " + USERS);
            // Removes every test exemplar, including 3137, 3147 and 3148 should their tests stop
            // before their own cleanup.
            st.executeUpdate("delete from kat1_5 where id_ex between 3100 and 3149");
            st.executeUpdate("delete from record_holding where record_id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "')");
            st.executeUpdate("delete from kat1_4 where id_zaz between 3100 and 3149");
            // Records go after their kat1_4 rows, holdings and exemplars.
            st.executeUpdate("delete from record where id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "', '" + BOOK_FORBIDDEN + "')");
            // The loan rule goes before both categories it pairs.
            st.executeUpdate("delete from def_ctenvyp where fk_ctenkat = 'C31'");
            // Each entry ends with its key column, so appending " in " and USERS completes the
            // clause, e.g. "delete from ctenari where fk_uziv in (select id_uziv ...)".
            for (String table : new String[] {"uziv_kontakty where fk_uziv", "ctenari where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "osoby where fk_uziv", "def_uziv where fk_uziv", "vaz_uziv_pujc where fk_uziv"}) {
                st.executeUpdate("delete from " + table + " in " + USERS);
            }
            // Users go only after all rows that reference them above.
            st.executeUpdate("delete from uzivatele where username in ('cq1','cq2','cq3')");
            st.executeUpdate("delete from def_fond where id_fond = 3100");
            st.executeUpdate("delete from def_status where id_status = 3100");
            st.executeUpdate("delete from def_lokace where id_lokace = 3100");
            // Same splicing as above with " = 'C31'", e.g. "delete from def_ucty where id_uctu =
            // 'C31'". Code C32 is not covered here, so its test removes it itself.
            for (String table : new String[] {"def_vypkat where id_vypkat", "def_ctenkat where id_ctenkat", "def_temskup where id_temskup", "def_zpnab where id_zpnab", "def_ucty where id_uctu"}) {
                st.executeUpdate("delete from " + table + " = 'C31'");
            }
        }
    }

    /**
     * Binds params to the 1-based placeholders and returns the first column of the first row as an
     * int, whether that is a count(*) or an id. The result of next() is not checked, so the query
     * must yield a row; without one, getInt has no current row and JDBC throws SQLException. A
     * NULL value reads as 0.
     */
    private static int count(Connection connection, String sql, Object... params) throws Exception {
        try (PreparedStatement select = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                select.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Opens a connection per call and closes it on return, for checks made outside a seeding
     * block.
     */
    private static int count(String sql, Object... params) throws Exception {
        try (Connection connection = RunningProgram.connect()) {
            return count(connection, sql, params);
        }
    }

    /**
     * Runs once after all tests: the program stops first, then the mail server, then clean. The
     * null checks cover start failing before the program or mail server was assigned.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        clean();
    }

    /**
     * Sends the request as the given user with Basic authorization; all users share the password
     * start hashed. json may be null for requests without a body.
     */
    private HttpResponse<String> as(String user, String method, String path, String json) throws Exception {
        return program.send(RunningProgram.browser(), method, path, json, "Authorization", RunningProgram.basicAuthorization(user, "secret-cq"));
    }

    /**
     * Orders 3101 and 3102 are the seeded unprocessed orders; cq3 acts as librarian for both
     * readers, whose notices go by post.
     */
    @Test
    void readyNoticesByPostAreRefusedAndTheOrderStaysUnprocessed() throws Exception {
        for (int loan : new int[] {3101, 3102}) {
            HttpResponse<String> notice = as("cq3", "POST", "/api/loan-items/" + loan + "/notify", null);
            // The refusal comes back as status 500 with the message naming PDF generation of the
            // reservation; the body is the failure message.
            assertEquals(500, notice.statusCode(), notice.body());
            assertTrue(notice.body().contains("Generování pdf s rezervací"), notice.body());
        }
        // processing sends the notice first: the refusal stops it before the fee and the state change
        HttpResponse<String> processed = as("cq3", "POST", "/api/loan-items/3101/process", "{\"exemplar\":3101}");
        // Only the text is checked here, not the status code.
        assertTrue(processed.body().contains("Generování pdf s rezervací"), processed.body());
        // Both orders still carry cis_reze 51 and no exemplar, so neither the notices nor the
        // processing changed them.
        assertEquals(2, count("select count(*) from vypuc2 where id_vypuc in (3101, 3102) and cis_reze = 51 and fk_ex is null"));
    }

    @Test
    void aReaderBorrowingAnEBookNamedWithAngleBracketsIsMailedItsWholeName() throws Exception {
        // cq1 asks to borrow external source 3101 for himself; success is 200.
        HttpResponse<String> lent = as("cq1", "POST", "/api/loan-items/request/externalLendingRequest", "{\"externalLoanRecordId\":3101,\"requester\":" + reader1 + "}");
        assertEquals(200, lent.statusCode(), lent.body());
        String body = "no mail";
        // The mail is sent in the background, so the server is polled up to 50 times with 200 ms
        // pauses, about ten seconds, until a message for cq1 turns up.
        for (int i = 0; i < 50 && body.equals("no mail"); i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                // Only the first recipient of each message is compared with cq1's seeded contact.
                if (message.getAllRecipients()[0].toString().equals("cq1@readers.test")) {
                    // Removes quoted-printable soft line breaks ("=" before a line end), so text
                    // the encoder split across lines reads whole again.
                    body = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                }
            }
            // The pause comes after each pass, so the loop also waits once after the mail is
            // found.
            Thread.sleep(200);
        }
        // Both angle brackets must arrive HTML-escaped and the name must close a bold element; the
        // check is split around the name's non-ASCII letter so its encoding in the body does not
        // matter.
        assertTrue(body.contains("Cq &lt;Tajn") && body.contains("&gt; e-book</b>"), body);
    }

    @Test
    void aReaderAskingForADocumentOfAnotherLibraryWithoutItsNameGetsTheWholeFormBack() throws Exception {
        // A remote request without documentName.
        HttpResponse<String> nameless = as("cq1", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentAuthor\":\"Cq Writer\"}");
        assertEquals(400, nameless.statusCode(), nameless.body());
        // The body must name the missing field and end with "}", i.e. come back as a whole JSON
        // object.
        assertTrue(nameless.body().contains("documentName") && nameless.body().endsWith("}"), nameless.body());
    }

    @Test
    void aReaderAsksForADocumentOfAnotherLibraryByItsIsbn() throws Exception {
        // the form's ISBN field is a text field: the request carries the ISBN as text
        HttpResponse<String> sent = as("cq1", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentName\":\"Cq remote book\",\"documentIsbn\":\"80-7169-860-6\","
                + "\"deadline\":\"" + java.time.Instant.now().plus(java.time.Duration.ofDays(14)) + "\",\"note\":\"Cq by isbn\",\"byCopySolvable\":false,\"eventuallyReservable\":false,\"inPlaceLendable\":false,\"abroadDeliverable\":false}");
        // The deadline is serialized by Instant.toString, an ISO-8601 instant in UTC, 14 days
        // ahead.
        assertEquals(200, sent.statusCode(), sent.body());
        // One stored request carries the ISBN exactly as sent, hyphens kept, for cq1 as reader.
        assertEquals(1, count("select count(*) from mvs_zadanky where poznamka = 'Cq by isbn' and nazev = 'Cq remote book' and isbn = '80-7169-860-6' and fk_uziv_cten = ?", reader1));
    }

    @Test
    void aReadersInterlibraryRequestForADocumentOfAnotherLibraryIsOfferedTheInterlibraryInterestPeriod() throws Exception {
        // the form comes back with its deadline defaulted by the interest days of interlibrary requests (21, not the 30 of orders)
        HttpResponse<String> nameless = as("cq1", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentAuthor\":\"Cq Writer\"}");
        // The same nameless request as above, answered with 400 and the form.
        assertEquals(400, nameless.statusCode(), nameless.body());
        // the deadline is an instant, written in UTC
        assertTrue(nameless.body().contains(java.time.LocalDate.now(java.time.ZoneOffset.UTC).plusDays(21).toString()), nameless.body());
    }

    @Test
    void aReaderAskingForADocumentOfAnotherLibraryWithoutANeededByDateHasItWantedForTheInterlibraryInterestPeriod() throws Exception {
        // the needed-by date and the four choices left out: the request is wanted for the 21 interest days, no choice taken
        HttpResponse<String> sent = as("cq1", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentName\":\"Cq undated book\",\"note\":\"Cq no date\"}");
        assertEquals(200, sent.statusCode(), sent.body());
        // The stored remote request is not active (je_aktiv false), has all four choices false,
        // and its dat_zajemdo lies 19 to 22 days ahead, a window around 21 that tolerates clock
        // and zone differences.
        assertEquals(1, count("select count(*) from mvs_zadanky where poznamka = 'Cq no date' and nazev = 'Cq undated book' and fk_uziv_cten = ? and not je_aktiv"
                + " and not lze_fotokopie and not lze_rezervace and not lze_prezencni and not lze_zahranicni and dat_zajemdo between now() + interval '19 days' and now() + interval '22 days'", reader1));
    }

    @Test
    void aReaderAsksForTwoDocumentsOfTheOwnCatalogueByInterlibraryLoan() throws Exception {
        // Two items name records by id; volume, note and byCopySolvable apply to both.
        HttpResponse<String> sent = as("cq1", "POST", "/api/mvs-local/send", "{\"requester\":" + reader1 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"},{\"document\":\"" + BOOK_TWO + "\"}],"
                + "\"volume\":\"Cq 3\",\"note\":\"Cq for my thesis\",\"byCopySolvable\":true}");
        assertEquals(200, sent.statusCode(), sent.body());
        // One active request per record (fk_zaz 3101 and 3102) for cq1, here in fk_uziv_knih, at
        // fk_pujc_vyt 1; byCopySolvable becomes lze_fotokopie, and reservation, not sent, is
        // false.
        assertEquals(2, count("select count(*) from mvs_zadanky where fk_zaz in (3101, 3102) and je_aktiv and fk_uziv_knih = ? and fk_pujc_vyt = 1 and rocnik = 'Cq 3' and poznamka = 'Cq for my thesis'"
                + " and lze_fotokopie and not lze_rezervace and dat_zajemdo between now() + interval '19 days' and now() + interval '22 days'", reader1));

        // a reader can't ask in another reader's name
        HttpResponse<String> forOther = as("cq2", "POST", "/api/mvs-local/send", "{\"requester\":" + reader1 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"note\":\"Cq by cq2\"}");
        // cq2 names cq1 as requester and gets 403.
        assertEquals(403, forOther.statusCode(), forOther.body());
        // a librarian may ask for a reader only with the lending licence: without a licence key it is refused
        // (after the request is defaulted and converted, before anything is sent to the appserver)
        HttpResponse<String> byLibrarian = as("cq3", "POST", "/api/mvs-local/send", "{\"requester\":" + reader1 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"note\":\"Cq by cq3\"}");
        // The refusal must be 403 and carry the licence message.
        assertEquals(403, byLibrarian.statusCode(), byLibrarian.body());
        assertTrue(byLibrarian.body().contains("licence for lending"), byLibrarian.body());
        // Neither refused request wrote a row.
        assertEquals(0, count("select count(*) from mvs_zadanky where poznamka in ('Cq by cq2', 'Cq by cq3')"));
    }

    @Test
    void aReaderAskingForAnExemplarOfTheOwnCatalogueByInterlibraryLoanHasTheRequestWrittenForItsDocument() throws Exception {
        // the item names the exemplar (3102 of book two) alone, not its document
        HttpResponse<String> sent = as("cq1", "POST", "/api/mvs-local/send", "{\"requester\":" + reader1 + ",\"items\":[{\"exemplar\":3102}],\"note\":\"Cq by exemplar\"}");
        // The item gives only exemplar 3102.
        assertEquals(200, sent.statusCode(), sent.body());
        // The request is stored with fk_zaz 3102, book two's record number, resolved from the
        // exemplar.
        assertEquals(1, count("select count(*) from mvs_zadanky where poznamka = 'Cq by exemplar' and fk_zaz = 3102 and fk_uziv_knih = ?", reader1));
    }

    @Test
    void aReadersInterlibraryRequestForADocumentOfTheOwnCatalogueKeepsTheArticleAsked() throws Exception {
        // Only the article is given, no page.
        HttpResponse<String> sent = as("cq1", "POST", "/api/mvs-local/send", "{\"requester\":" + reader1 + ",\"items\":[{\"document\":\"" + BOOK_TWO + "\"}],"
                + "\"article\":\"Cq On lending\",\"note\":\"Cq article wanted\"}");
        assertEquals(200, sent.statusCode(), sent.body());
        // The article lands in clanek and stranka stays null.
        assertEquals(1, count("select count(*) from mvs_zadanky where fk_zaz = 3102 and poznamka = 'Cq article wanted' and clanek = 'Cq On lending' and stranka is null"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReadersLoanHistoryAskedByEndDateComesNewestEndedFirst() throws Exception {
        // two returned loans of cq2: the older loan (3111) ended later than the newer one (3112)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The cross join of uzivatele, filtered to cq2, with a two-row VALUES list inserts
            // both loans; dat_prol and dat_vr both take prol. Loan 3111 was lent 60 days ago and
            // ended 5 days ago, 3112 lent 50 days ago and ended 30 days ago.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol, dat_vyp, dat_prol, dat_vr) select id_vypuc, '" + BOOK_ONE + "'::uuid, 3101, id_uziv, 1, 0, 0, vyp, prol, prol "
                    + "from uzivatele, (values (3111, current_date - 60, current_date - 5), (3112, current_date - 50, current_date - 30)) l (id_vypuc, vyp, prol) where username = 'cq2'");
        }
        // the NCIP loan history (LookupUser, behind the licence) asks the loans provider so
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // count fetches cq2's id, and the user loader bean loads him.
        User reader = program.ctx.getBean("userLoader", UserLoader.class).getById(count("select id_uziv from uzivatele where username = 'cq2'"));
        // "-endDate" asks for descending end date, restricted to returned loans and authenticated
        // as cq2 himself.
        List<Loan> history = program.ctx.getBean("loansProviderService", LoansProviderService.class).getLoans(reader, List.of(LoanState.RETURNED), Sorting.ofIdAsNativeText("-endDate"),
                Range.of(1, 10), root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(reader, root));
        // 3111 ended 5 days ago, 3112 30 days ago, so descending end date puts 3111 first although
        // its id and lend date would order it the other way.
        assertEquals(List.of(3111, 3112), history.stream().map(Loan::getLoanRealizationId).toList());
    }

    @Test
    void aLibrariansLoanSearchIsTitledAndItsCriteriaAreNamed() throws Exception {
        // the loan list of the desk (every loan that is not returned) and its search form
        HttpResponse<String> loans = as("cq3", "GET", "/api/search?type=loan-search&kind=loan", null);
        // The librarian's loan search must answer 200.
        assertEquals(200, loans.statusCode(), loans.body());
        // The checks match literal JSON fragments, so a change of spacing or key spelling in the
        // response breaks them.
        assertTrue(loans.body().contains("\"title\":\"Výpůjčky\""), loans.body());
        // Both the section text of the form and a criterion's label must appear.
        assertTrue(loans.body().contains("\"text\":\"Kritéria hledání\"") && loans.body().contains("\"label\":\"Budovy\""), loans.body());
    }

    @Test
    void aLibrarianSelectingALoanByItsExemplarIsOfferedTheIdentifierFieldByName() throws Exception {
        // the selection search of loans (by the bar code or access number of their exemplar, exemplarQ)
        HttpResponse<String> selection = as("cq3", "GET", "/api/search?type=search-selection&kind=loan&exemplarQ=CQ3101", null);
        // exemplarQ is CQ3101, the bar code of the seeded exemplar 3101.
        assertEquals(200, selection.statusCode(), selection.body());
        // Three fragments are required: the selection text, the field label and the exemplar
        // identifier text.
        assertTrue(selection.body().contains("\"text\":\"Vybrat z vyhledaných\"") && selection.body().contains("\"label\":\"Identifikátor\"")
                && selection.body().contains("Identifikátor exempláře"), selection.body());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingAReaderTheExemplarHeHasWhereTheDeskWarnsOfASecondExemplarIsToldHeHasItAlready() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): where the desk warns of a second exemplar
        // of a title (VYPUC LendingWarnMaxOneExemplarOfSameRecord), cq1, who has exemplar 3101 of book one lent, is lent the same
        // exemplar again: no other exemplar of the title, so the appserver's refusal that he has it already comes back
        int librarian = count("select id_uziv from uzivatele where username = 'cq3'");
        // The setting and loan 3146 are written before the cache is invalidated, so the program
        // reads both.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('VYPUC', 'LendingWarnMaxOneExemplarOfSameRecord', 1, 'true')");
            // Loan 3146 is active: lent now, due in 5 days, not returned, exemplar 3101 to cq1.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (3146, '" + BOOK_ONE + "', 3101, "
                    + reader1 + ", 1, 0, now(), now() + interval '5 days', 0)");
        }
        // Clears the program's caches so the new ini setting is seen.
        as("cq3", "GET", "/api/cache/invalidate-all", null);
        // The finally block undoes the setting and the loan even when the assertions fail.
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            // Loads readers and the librarian as BasicUser by id.
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            // The command is positional: exemplar, reader, librarian, two departments, a mocked
            // authentication, then fixed values and nulls; the authentication mock answers every
            // call with defaults.
            InternalLendingCommand lending = new InternalLendingCommand(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(3101), users.getById(reader1),
                    users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, null, true, false,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
            // Lends through the bean named lendingServiceWithoutVerification; any RuntimeException
            // is caught so the next line can report its actual type.
            RuntimeException refusal = assertThrows(RuntimeException.class, () -> program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class).lend(lending));
            // Checked with instanceof so that a different exception shows up by its toString in
            // the failure message.
            assertTrue(refusal instanceof ExemplarAlreadyLentBySameUserException, refusal.toString());
        } finally {
            // Removes the setting and loan 3146 for the tests that follow.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'LendingWarnMaxOneExemplarOfSameRecord'");
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3146");
            }
            // Invalidates again so no later test sees the removed setting from cache.
            as("cq3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReaderRenewingAllHisLoansWhileOneIsAtItsRenewalLimitIsRefusedBeforeAnyIsRenewed() throws Exception {
        // cq2 has book one renewed up to the rule's limit (2 of 2) and book two not renewed; he renews all without accepting
        // that some stay (ignoreSomeLoansNotRenewed), where renewal is on
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        // Renewal is switched on only for this test and switched off in finally.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'RenewalEnabled', 1, 'true')");
            // Loan 3121 has pocet_prol 2, equal to max_prol 2 of the C31 rule; loan 3122 is not
            // renewed yet.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (3121, '" + BOOK_ONE + "', 3101, "
                    + cq2 + ", 1, 0, now(), now() + interval '5 days', 2), (3122, '" + BOOK_TWO + "', 3102, " + cq2 + ", 1, 0, now(), now() + interval '5 days', 0)");
        }
        try {
            // Renews all of cq2's loans at once, giving only the lender, so the setting that
            // accepts some loans staying is not sent.
            HttpResponse<String> all = as("cq2", "POST", "/api/loan-items/renew", "{\"lender\":" + cq2 + "}");
            // The refusal text must name the count 2.
            assertTrue(all.body().contains("prodloužena už 2x"), all.body());
            // book two is not renewed behind the refusal (else the renewal accepting it renews it a second time)
            assertEquals(0, count("select pocet_prol from vypuc2 where id_vypuc = 3122"));
        } finally {
            // Renewal is turned off and both loans removed whatever the outcome.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'RenewalEnabled'");
                st.executeUpdate("delete from vypuc2 where id_vypuc in (3121, 3122)");
            }
        }
    }

    @Test
    void aReaderInDebtRenewingHisLoanOnTheWebIsRefusedWhereTheLibraryDoesNotLetDebtorsRenew() throws Exception {
        // cq2 owes a fee of 50 and renews book one himself, where renewal is on and debtors may not renew (DebtorLoansRenewalByReaderEnabled false)
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'RenewalEnabled', 1, 'true')");
            // Loan 3141 is active and unrenewed.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (3141, '" + BOOK_ONE + "', 3101, "
                    + cq2 + ", 1, 0, now(), now() + interval '5 days', 0)");
            // A payment of -50 for cq2, which the test treats as a debt of 50; its note "Cq debt"
            // is the key for cleanup.
            st.executeUpdate("insert into platby (fk_uziv_vlastnik, castka, fk_popl, fk_pujc, datcas, poznamka) values (" + cq2 + ", -50, 5, 1, now(), 'Cq debt')");
        }
        try {
            HttpResponse<String> renew = as("cq2", "POST", "/api/loan-items/3141/renew", null);
            // The refusal text must mention the debt.
            assertTrue(renew.body().contains("dluh"), renew.body());
            // pocet_prol stays 0, so the loan was not renewed.
            assertEquals(0, count("select pocet_prol from vypuc2 where id_vypuc = 3141"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'RenewalEnabled'");
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3141");
                // clean does not touch platby, so the debt is removed here by its note.
                st.executeUpdate("delete from platby where poznamka = 'Cq debt'");
            }
        }
    }

    @Test
    void aReaderRenewingHisLoanOfABookAnotherReaderWaitsForIsRefused() throws Exception {
        // cq2 has book one lent and cq1 is first on its waiting list; cq2 renews it himself, where renewal is on
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'RenewalEnabled', 1, 'true')");
            // Loan 3144 is cq1's waiting entry on book one: no exemplar, no dates, cis_reze 1.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (3143, '" + BOOK_ONE + "', 3101, "
                    + cq2 + ", 1, 0, now(), now() + interval '5 days', 0), (3144, '" + BOOK_ONE + "', null, " + reader1 + ", 1, 1, null, null, 0)");
        }
        try {
            HttpResponse<String> renew = as("cq2", "POST", "/api/loan-items/3143/renew", null);
            // The refusal text must say another reader is waiting.
            assertTrue(renew.body().contains("čeká další čtenář"), renew.body());
            // pocet_prol of 3143 stays 0.
            assertEquals(0, count("select pocet_prol from vypuc2 where id_vypuc = 3143"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'RenewalEnabled'");
                // Both loans are removed together.
                st.executeUpdate("delete from vypuc2 where id_vypuc in (3143, 3144)");
            }
        }
    }

    @Test
    void aReaderSeesNoRenewalOfferedForHisOrderInHisWaitingLoans() throws Exception {
        // cq2's unprocessed order of book two carries its cis_reze (51) as its queue number, so, as a waiting loan, no renewability
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        // Lists cq2's waiting loans; the only one in the seed is his order 3102.
        HttpResponse<String> list = as("cq2", "GET", "/api/loan-items?types=waiting-loan&user=" + cq2, null);
        // The body must open with the first item's renewability null as its first key, and carry
        // 51 as queue number.
        assertTrue(list.body().startsWith("[{\"renewability\":null,") && list.body().contains("\"queueNumber\":51,"), list.body());
    }

    @Test
    void aReadersCountOfHisWaitingLoansLeavesOutTheLoansOfForbiddenRecordsAsHisListDoes() throws Exception {
        // cq2 has his order of book two and an order of the forbidden book, which his list leaves out
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Order 3131 is for the forbidden record, which has neither holding nor exemplar.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (3131, '" + BOOK_FORBIDDEN + "', " + cq2 + ", 1, 51, 0)");
        }
        try {
            HttpResponse<String> list = as("cq2", "GET", "/api/loan-items?types=waiting-loan&user=" + cq2, null);
            // The list holds order 3102 and leaves out 3131.
            assertTrue(list.body().contains("\"id\":\"3102\"") && !list.body().contains("\"id\":\"3131\""), list.body());
            HttpResponse<String> size = as("cq2", "GET", "/api/loan-items/size?types=waiting-loan&user=" + cq2, null);
            // The size endpoint must give exactly {"value":1}, matching the list rather than the
            // two rows in vypuc2.
            assertEquals("{\"value\":1}", size.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Only 3131 is removed; the seeded order 3102 stays for the other tests.
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3131");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReaderLentAnExemplarByTheLoanRulesSeesTheDayHeWasLentItInHisLoans() throws Exception {
        // the internal lending of directLendingService (InternalLendingService, a vypuc_rule applying always for 30 days) lends
        // exemplar 3148 of book one to cq2, who then lists his loans
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        // count fetches cq3's id for the command.
        int librarian = count("select id_uziv from uzivatele where username = 'cq3'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 3148 of book one is added so the lending does not meet exemplar 3101.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(3148, '" + BOOK_ONE + "', 3101, 1, 3100, 3100, 3100, 'C31', 'CQ-3148', 'Cq S 3148', 'CQ3148', 1, now(), 0, 'C31', 'C31', 'C31')");
            // A rule that always matches, lends for 30 days and is assignable; poradi 3148 is the
            // key its cleanup deletes by.
            st.executeUpdate("insert into vypuc_rule (match_always, poradi, je_pridelitelny, doba_vyp) values (true, 3148, true, 30)");
        }
        try {
            // Invalidates the cache inside the try, so the new exemplar and rule are read and the
            // finally undoes them.
            as("cq3", "GET", "/api/cache/invalidate-all", null);
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            // InternalLendingService is built by hand from the context's beans; its last argument
            // is a Mockito mock, so any call it makes on that LendingService does nothing and
            // returns defaults.
            InternalLendingService byRules = new InternalLendingService(
                    new CommandToLendingDataConverter(program.ctx.getBean("userLoader", UserLoader.class), program.ctx.getBean("loanSearchLoader", ParameterizedSearchLoader.class)),
                    program.ctx.getBean("loanIdGenerator", ContextualProvider.class), program.ctx.getBean("loanLoader", IdAndIdsLoadable.class), program.ctx.getBean("loanEntityLoader", IdAndIdsLoadable.class),
                    program.ctx.getBean("loanEntitySaver", Saver.class), program.ctx.getBean("loanLendableResolver", LoanRuleValueResolver.class),
                    program.ctx.getBean("loanPeriodDaysResolver", LoanRuleValueResolver.class), Mockito.mock(LendingService.class));
            // Lends exemplar 3148 to cq2 with cq3 as librarian, through the hand-built service.
            byRules.lend(new InternalLendingCommand(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(3148), users.getById(cq2),
                    users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, null, false, false,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
            // cq2 lists his loans over HTTP.
            HttpResponse<String> loans = as("cq2", "GET", "/api/loan-items?types=loan&user=" + cq2, null);
            // Cuts the body at the new exemplar's designation; indexOf gives -1 if it is missing,
            // and substring then throws.
            String lent = loans.body().substring(loans.body().indexOf("\"designation\":\"CQ3148\""));
            // lendDate must directly follow the designation and begin with today's date in UTC.
            assertTrue(lent.startsWith("\"designation\":\"CQ3148\",\"lendDate\":\"" + java.time.LocalDate.now(java.time.ZoneOffset.UTC)), lent);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The rule, the loans of 3148 and the exemplar are deleted in that order, loans
                // before their exemplar.
                st.executeUpdate("delete from vypuc_rule where poradi = 3148");
                st.executeUpdate("delete from vypuc2 where fk_ex = 3148");
                st.executeUpdate("delete from kat1_5 where id_ex = 3148");
            }
            // Invalidates again so later tests do not see the removed rule or exemplar from cache.
            as("cq3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReadersOrderIsListedAmongTheOrdersToProcessMadeSinceTheDayItWasMade() throws Exception {
        // cq1 orders book two (its exemplar 3102 free at the root); the librarian lists the unprocessed orders made from today on
        // (lendFromDate: the waiting loan's date, dat_vyp, the day it was asked for)
        HttpResponse<String> order = as("cq1", "POST", "/api/loan-items/request/standardOrderRequest",
                "{\"requester\":" + reader1 + ",\"items\":[{\"document\":\"" + BOOK_TWO + "\"}],\"desiredBuildings\":[1]}");
        // The order must be accepted with 200.
        assertEquals(200, order.statusCode(), order.body());
        try {
            // cq1's seeded order is on book one, so only the new order on book two matches; count
            // returns its generated id.
            int ordered = count("select id_vypuc from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and cis_reze = 51", reader1, BOOK_TWO);
            // lendFromDate is today's midnight in UTC, written as an ISO instant.
            HttpResponse<String> list = as("cq3", "GET", "/api/search?type=loan-search&kind=loan&loanState=UNPROCESSED_ORDER&lendFromDate="
                    + java.time.LocalDate.now(java.time.ZoneOffset.UTC) + "T00:00:00Z", null);
            assertEquals(200, list.statusCode(), list.body());
            // The order's id must be followed by the loanType key in the list.
            assertTrue(list.body().contains("\"id\":\"" + ordered + "\",\"loanType\""), list.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Removes every loan of cq1 on book two, by reader and record, as the new order's
                // id is generated.
                st.executeUpdate("delete from vypuc2 where fk_uziv_cten = " + reader1 + " and record_id = '" + BOOK_TWO + "'::uuid");
            }
        }
    }

    @Test
    void aLibrarianSearchingTheLoansLentOnADayFindsALoanLentLateThatEvening() throws Exception {
        // cq2 was lent exemplar 3101 on 10.12.2026 at 23:30 Prague time (22:30 UTC); the desk's loan search from 10.12. to 10.12.
        // sends both date-only fields as that day's midnight in the library's zone (9.12. 23:00 UTC)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Both instants are given in the library's zone; the lend time is 23:30 local, 22:30
            // UTC.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol, dat_vyp, dat_prol) select 3120, '" + BOOK_ONE + "'::uuid, 3101, id_uziv, 1, 0, 0, "
                    + "timestamptz '2026-12-10 23:30:00 Europe/Prague', timestamptz '2027-01-09 23:30:00 Europe/Prague' from uzivatele where username = 'cq2'");
        }
        try {
            // Both bounds are the same instant, local midnight that starts the lend day, 23.5
            // hours before the lend instant; the loan is found only if lendToDate is taken as the
            // whole day starting there.
            HttpResponse<String> list = as("cq3", "GET", "/api/search?type=loan-search&kind=loan&loanState=LENT&lendFromDate=2026-12-09T23:00:00Z&lendToDate=2026-12-09T23:00:00Z", null);
            assertEquals(200, list.statusCode(), list.body());
            // The expected id is followed by the loanType key.
            assertTrue(list.body().contains("\"id\":\"3120\",\"loanType\""), list.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Loan 3120 is removed whatever the outcome.
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3120");
            }
        }
    }

    @Test
    void aLibrarianSearchingUsersByTheirReaderRoleHasTheRoleNamedInWords() throws Exception {
        // the desk's search of readers (role READER, UserSearchRoleType) answers the criterion it searched by with its text
        HttpResponse<String> found = as("cq3", "GET", "/api/search?type=user-search&kind=user&role=READER&q=cq", null);
        // The user search must answer 200.
        assertEquals(200, found.statusCode(), found.body());
        // Cuts the body at the role criterion with id READER.
        String role = found.body().substring(found.body().indexOf("\"role\":[{\"id\":\"READER\""));
        // Within that first object, up to its first "}", the text field must be the last entry and
        // hold the role's name.
        assertTrue(role.substring(0, role.indexOf('}')).endsWith("\"text\":\"Čtenář\""), role);
    }

    @Test
    void aReaderReservingATitleWhoseLentCopyMayNotBeReservedIsRefused() throws Exception {
        // the only copy of book one (3101) is lent to cq1 and is of a loan category without reservations (je_reze false),
        // so the title can't be reserved; cq2 reserves it all the same
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Category C32 has je_reze false; "on conflict do nothing" lets the insert pass if a
            // C32 row is left from an earlier run.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('C32', 'Cq no reservations', 3101, true, false, true, false, false, true) on conflict do nothing");
            // Moves exemplar 3101 into C32, undone in finally.
            st.executeUpdate("update kat1_5 set fk_vypkat = 'C32' where id_ex = 3101");
            // Loan 3127 lends 3101 to cq1, so book one has no free copy.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (3127, '" + BOOK_ONE + "', 3101, "
                    + reader1 + ", 1, 0, now(), now() + interval '5 days', 0)");
        }
        try {
            // cq2 asks to reserve book one for pickup in building 1.
            HttpResponse<String> reservation = as("cq2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + cq2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[1]}");
            // No open row of cq2 on book one exists; the response body is the failure message.
            assertEquals(0, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and dat_vr is null", cq2, BOOK_ONE), reservation.body());
            // The refusal text must say the title has no reservable exemplar.
            assertTrue(reservation.body().contains("nemá exemplář, který lze rezervovat"), reservation.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Also removes any reservation the program might have written despite the refusal.
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3127 or (fk_uziv_cten = " + cq2 + " and record_id = '" + BOOK_ONE + "' and dat_vr is null)");
                // Restores exemplar 3101 to C31 before C32 is deleted, as other tests rely on its
                // category and clean removes only C31 codes.
                st.executeUpdate("update kat1_5 set fk_vypkat = 'C31' where id_ex = 3101");
                st.executeUpdate("delete from def_vypkat where id_vypkat = 'C32'");
            }
            // Invalidates so the restored category is read.
            as("cq3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReaderReservingATitleToPickUpInABranchWithoutAReservableCopyIsRefused() throws Exception {
        // the only copy of book one (3101, in department 1) is lent to cq1; cq2 reserves the title wanting it in branch 3149 alone
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Branch 3149 has fk_nadr 1, i.e. sits under department 1, and takes exemplars and
            // online requests.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (3149, 'Cq branch', 3149, 1, true, true, false)");
            // Loan 3140 lends 3101 to cq1, so no copy of book one is free.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (3140, '" + BOOK_ONE + "', 3101, "
                    + reader1 + ", 1, 0, now(), now() + interval '5 days', 0)");
        }
        // Invalidates so the new branch is known; this runs before the try, so the finally is not
        // reached if it fails.
        as("cq3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> reservation = as("cq2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + cq2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[3149]}");
            // No open row of cq2 on book one was written; the body is the failure message.
            assertEquals(0, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and dat_vr is null", cq2, BOOK_ONE), reservation.body());
            // The same refusal text as with the non-reservable category.
            assertTrue(reservation.body().contains("nemá exemplář, který lze rezervovat"), reservation.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Rows referencing branch 3149 in vypuc_reze_pujcovny go before the branch itself.
                st.executeUpdate("delete from vypuc_reze_pujcovny where fk_pujc = 3149");
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3140 or (fk_uziv_cten = " + cq2 + " and record_id = '" + BOOK_ONE + "' and dat_vr is null)");
                // The branch is deleted last, after the loans.
                st.executeUpdate("delete from def_pujc where id_pujc = 3149");
            }
            // Invalidates so later tests no longer see branch 3149.
            as("cq3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReaderLookingAtAnExemplarLentUntilJustAfterMidnightSeesTheDayItIsDue() throws Exception {
        // exemplar 3147 of book one is lent to cq2 until 15.1.2027 0:30 Prague time (14.1. 23:30 UTC); the appserver's
        // stand-in, started as the README starts it, runs in a JVM of the machine's zone (UTC here): the test's JVM takes it for the call
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 3147 of book one is added so the due date is set on a copy of its own.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(3147, '" + BOOK_ONE + "', 3101, 1, 3100, 3100, 3100, 'C31', 'CQ-3147', 'Cq S 3147', 'CQ3147', 1, now(), 0, 'C31', 'C31', 'C31')");
            // Due at 0:30 local time, which is 23:30 UTC of the day before.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol, dat_vyp, dat_prol) values (3147, '" + BOOK_ONE + "'::uuid, 3147, " + cq2 + ", 1, 0, 0, "
                    + "timestamptz '2026-12-15 00:30:00 Europe/Prague', timestamptz '2027-01-15 00:30:00 Europe/Prague')");
        }
        // Keeps the JVM's default zone so it can be restored.
        java.util.TimeZone programZone = java.util.TimeZone.getDefault();
        try {
            // The call runs in a JVM whose default zone is UTC, so the local date of the due
            // instant differs from the library's.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
            HttpResponse<String> availability = as("cq2", "GET", "/api/availability?exemplar=3147&requester=" + cq2, null);
            // Restored right after the call so the assertion and any failure run in the original
            // zone.
            java.util.TimeZone.setDefault(programZone);
            // lent until 15.1.2027 (its midnight in the library's zone), not 14.1.
            assertTrue(availability.body().contains("\"lentToDate\":\"2027-01-14T23:00:00Z\""), availability.body());
        } finally {
            // Restored again in case the call threw before the line above.
            java.util.TimeZone.setDefault(programZone);
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 3147");
                // The loan is deleted before its exemplar.
                st.executeUpdate("delete from kat1_5 where id_ex = 3147");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingAnExemplarWithAttachmentsIsWarnedAndLendsItOnConfirming() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): exemplar 3137 of the forbidden book has
        // attachments (prilohy); lending it to cq2 the appserver warns (16) and, confirmed (ignoreDocumentHasAttachment), lends it
        int cq2 = count("select id_uziv from uzivatele where username = 'cq2'");
        // count fetches cq3's id.
        int librarian = count("select id_uziv from uzivatele where username = 'cq3'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 3137 belongs to the forbidden record and carries the attachment text "Cq
            // CD" in prilohy.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu, prilohy) values "
                    + "(3137, '" + BOOK_FORBIDDEN + "', 3103, 1, 3100, 3100, 3100, 'C31', 'CQ-3137', 'Cq S 3137', 'CQ3137', 1, now(), 0, 'C31', 'C31', 'C31', 'Cq CD')");
        }
        // Invalidates so the new exemplar is read.
        as("cq3", "GET", "/api/cache/invalidate-all", null);
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            // Lends through the bean named lendingServiceWithoutVerification, as in the earlier
            // desk lending test.
            LendingService lending = program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class);
            ExemplarLoader exemplars = program.ctx.getBean("exemplarLoader", ExemplarLoader.class);
            // The first attempt must throw LendingWarningException; the message is shown when none
            // is thrown.
            LendingWarningException warning = assertThrows(LendingWarningException.class, () -> lending.lend(new InternalLendingCommand(exemplars.getById(3137), users.getById(cq2),
                    users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, null, true, false,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null)), "no warning of the attachments");
            // The warning names the command field that confirms it.
            assertEquals("ignoreDocumentHasAttachment", warning.getIgnoringField());
            // The same command as above with only its twentieth argument set to true, which the
            // test uses as the confirmation named by the warning.
            lending.lend(new InternalLendingCommand(exemplars.getById(3137), users.getById(cq2), users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, null, true, false,
                    null, null, null, null, null, null, null, null, null, true, null, null, null, null, null, null, null, null, null));
            // Exactly one active, unreturned loan (cis_reze 0) of 3137 for cq2 now exists.
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 3137 and fk_uziv_cten = ? and cis_reze = 0 and dat_vr is null", cq2));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Loans of 3137 go before the exemplar they reference.
                st.executeUpdate("delete from vypuc2 where fk_ex = 3137");
                st.executeUpdate("delete from kat1_5 where id_ex = 3137");
            }
            // Invalidates so later tests do not see the removed exemplar.
            as("cq3", "GET", "/api/cache/invalidate-all", null);
        }
    }
}
