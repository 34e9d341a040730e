/*
 * Sets up a fixed set of catalogue, reader and loan rows in PostgreSQL once for the class, starts
 * a local SMTP server and the running program, then checks circulation by sending HTTP requests as
 * the test users or by calling the program's beans from program.ctx directly. start first deletes
 * every row an earlier run could have left, children before parents, and then inserts the base
 * data; stop closes the program and the mail server. Most tests add their own rows and remove them
 * in a finally block. Tests that change ini_file rows call /api/cache/invalidate-all before
 * relying on them and again after restoring them.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.localization.UserFriendlyException;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ActionResponseWithText;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.migration.LoanMigrationCommand;
import cz.sollania.portaro.loan.migration.LoanMigrator;
import cz.sollania.portaro.loan.penalty.DelayedReturnPenaltyService;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.LendingServiceVerifyingLenderProxy;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.loan.lending.LendingRequest;
import cz.sollania.portaro.security.SecurityAccessor;
import cz.sollania.portaro.view.web.rest.loan.LendingApiController;
import cz.sollania.portaro.loan.returning.AppserverReturningService;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.CommandToLendingDataConverter;
import cz.sollania.portaro.loan.lending.InternalLendingService;
import cz.sollania.portaro.loan.resolving.LoanRuleValueResolver;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserLoader;

/**
 * Stock and circulation jobs of the running program (run mode start with PostgreSQL and the
 * appserver stand-in), over HTTP: exemplars of a record, loans of a reader, renewal, orders,
 * reservations and their cancelling, the delayed-return penalty; without a licence key the desk
 * work of a librarian (exemplar saving, lending, returning) stays refused.
 */
class CirculationJobsTest {

    /**
     * Record ids are fixed UUID strings so that start can delete an earlier run's rows by id
     * before inserting them again. Book one starts with the single exemplar 401, which circ1 has
     * on loan, so it has no free copy; tests add more exemplars of it through
     * insertExemplarOfBookOne.
     */
    private static final String BOOK_ONE = "00000000-0000-4000-8000-000000000401";
    /**
     * Book two has exemplars 402 and 403. 402 stays free in the base data and is the copy most
     * lending, reservation and availability tests use; 403 is lent to circ1 and is already late.
     */
    private static final String BOOK_TWO = "00000000-0000-4000-8000-000000000402";
    /**
     * The journal belongs to the periodical fond 401 and has no exemplars or holdings; it is used
     * for volumes and for waiting-list rows that have no exemplar.
     */
    private static final String JOURNAL = "00000000-0000-4000-8000-000000000403";
    /**
     * The same event id is given as creation and activation event to every record and user
     * inserted here, including the su user of the access-number test.
     */
    private static final String EVENT = "00000000-0000-4000-8000-000000000001";
    /**
     * A subquery text that is spliced after "in" in start's deletes, so the dependent rows of the
     * five test users go before the users themselves.
     */
    private static final String USERS = "(select id_uziv from uzivatele where username in ('circ1', 'circ2', 'circ3', 'circ4', 'circ5'))";

    /**
     * Assigned at the end of start and closed in stop; tests use it for send, signedIn and for
     * bean lookups through its ctx field.
     */
    private static RunningProgram program;
    /**
     * The GreenMail server returned by LocalSmtp.start; the mail-request test polls its received
     * messages.
     */
    private static GreenMail smtp;
    /**
     * The database-assigned id_uziv of circ1, read back after insertion because the user insert
     * does not give an id; many requests and queries use it.
     */
    private static int reader1;
    /**
     * The database-assigned id_uziv of circ2, the reader who has no loans in the base data.
     */
    private static int reader2;

    @BeforeAll
    static void start() throws Exception {
        // One connection and statement carry every delete and insert of the set-up; each statement
        // runs on its own, so an exception leaves the rows done so far in place and skips starting
        // the program.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // ini_file rows are deleted before they are inserted, so repeated runs never hold two
            // values for one key; the Username-Password login lets the as helper sign in with
            // basic authorization.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Loans, renewals and loan migration are switched on for department 1, the department
            // every loan, exemplar and reader here belongs to.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic in ('LoansEnabled', 'RenewalEnabled', 'LoanMigrationEnabled')");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true'), ('OPAC_LOAN', 'RenewalEnabled', 1, 'true'), ('OPAC_LOAN', 'LoanMigrationEnabled', 1, 'true')");

            // Loans are matched four ways: by id or exemplar in the test range 400–499, by the two
            // books, or by any test reader. This also catches rows the program created with ids it
            // chose itself, such as orders and reservations made over HTTP.
            st.executeUpdate("delete from vypuc2 where id_vypuc between 400 and 499 or fk_ex between 400 and 499 or record_id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "') or fk_uziv_cten in " + USERS);
            // Inventory items and captures are removed before their inventories, which are all
            // named with the prefix "Circ ", and before the exemplars they refer to by cis_ex.
            st.executeUpdate("delete from pol_revi where fk_revi in (select id_revi from hl_revi where popis like 'Circ %') or cis_ex between 400 and 499");
            st.executeUpdate("delete from revi_capture where fk_revi in (select id_revi from hl_revi where popis like 'Circ %') or cis_ex between 400 and 499");
            st.executeUpdate("delete from hl_revi where popis like 'Circ %'");
            // Exemplars go after the loans and inventory rows that point at them; the CIRC
            // bar-code prefix also catches exemplars saved over HTTP outside the id range.
            st.executeUpdate("delete from kat1_5 where id_ex between 400 and 499 or bar_cod like 'CIRC%'");
            // Volumes, holdings and kat1_4 rows go before the record rows they refer to.
            st.executeUpdate("delete from volume where record_id = '" + JOURNAL + "'");
            st.executeUpdate("delete from record_holding where record_id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "', '" + JOURNAL + "')");
            st.executeUpdate("delete from kat1_4 where id_zaz between 400 and 499");
            st.executeUpdate("delete from record where id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "', '" + JOURNAL + "')");
            // The CI4 reader category's loan rules are removed before the reader and loan
            // categories are deleted further down.
            st.executeUpdate("delete from def_ctenvyp where fk_ctenkat = 'CI4'");
            // Each string holds a table and its user column, so the concatenation reads "delete
            // from ctenari where fk_uziv in (select ...)"; all of these rows must go before the
            // uzivatele rows.
            for (String table : new String[] {"ctenari where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "osoby where fk_uziv", "def_uziv where fk_uziv", "vaz_uziv_pujc where fk_uziv"}) {
                st.executeUpdate("delete from " + table + " in " + USERS);
            }
            st.executeUpdate("delete from uzivatele where username in ('circ1', 'circ2', 'circ3', 'circ4', 'circ5')");
            // Code tables go last, after every exemplar, rule and reader row that names their ids.
            st.executeUpdate("delete from def_fond where id_fond in (400, 401)");
            st.executeUpdate("delete from def_status where id_status in (400, 401)");
            st.executeUpdate("delete from def_lokace where id_lokace = 400");
            st.executeUpdate("delete from opac_mapa_regalu where id_opac_mapa_regalu = '400'");
            st.executeUpdate("delete from def_vypkat where id_vypkat in ('CI4', 'CI5', 'CI7')");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('CI4', 'CI6')");
            st.executeUpdate("delete from def_temskup where id_temskup = 'CI4'");
            st.executeUpdate("delete from def_zpnab where id_zpnab = 'CI4'");
            st.executeUpdate("delete from def_ucty where id_uctu = 'CI4'");

            // Fond 401 differs from 400 only in je_perio; the journal is placed in it, and the
            // volume test creates volumes for that record.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (400, 'Circ books', 400, false, true, false, true, true, true, false, false, false, 'standard'), (401, 'Circ periodicals', 401, false, true, true, true, true, true, false, false, false, 'standard')");
            // Status 400 allows lending and reservation and is the status of every exemplar
            // inserted in this class; status 401 is given to none of them.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (400, 'Circ lendable', true, true), (401, 'Circ in binding', false, false)");
            // Location 400 holds exemplars 401 to 403 and 486. insertExemplarOfBookOne leaves the
            // location null, which keeps its exemplars out of the stock-taking count of location
            // 400.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (400, 'Circ store', 'CS', 400)");
            // the shelf map of the location (exemplars name their map by location, a start row)
            st.executeUpdate("insert into opac_mapa_regalu (id_opac_mapa_regalu, informace) values ('400', 'Circ shelf by the window')");
            // Three loan categories: CI4 for ordinary loans, CI5 limited to two loans per reader,
            // and CI7, whose rule forbids lending to CI4 readers.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('CI4', 'Circ loan', 400, true, false, true, true, false, true), "
                    + "('CI5', 'Circ short loan', 401, true, false, true, true, false, true), ('CI7', 'Circ reading room copy', 402, true, false, true, true, false, true)");
            // CI4 readers may borrow; CI6 has je_pujc false, and circ4 is placed in it.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('CI4', 'Circ reader', 400, true, true, false), "
                    + "('CI6', 'Circ reading room only', 401, false, true, false)");
            // 30 days, at most 2 renewals, 5.00 a day late
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp) values ('CI4', 'CI4', true, true, 30, 2, 5.00, 10)");
            // at most 2 loans of the short loan category, 14 days
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp) values ('CI4', 'CI5', true, true, 14, 2, 5.00, 2)");
            // the rule of the reading room copies does not let Circ readers borrow them (je_pujc false)
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp) values ('CI4', 'CI7', true, false, 30, 2, 5.00, 10)");
            // The thematic group, acquisition way and account rows are named by every exemplar row
            // here and by the exemplar JSON the save tests send.
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('CI4', 'Circ themes', 400)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('CI4', 'Circ purchase', 400)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('CI4', 'Circ account', 400, false)");

            // The id_zaz values 401 to 403 match the kat1_4 rows and the exemplars' fk_zaz; the
            // names are the texts that the search and list assertions look for.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + BOOK_ONE + "', 400, 'Circ book one', 401, 'circ book one', '" + EVENT + "', '" + EVENT + "', 1, 4), "
                    + "('" + BOOK_TWO + "', 400, 'Circ book two', 402, 'circ book two', '" + EVENT + "', '" + EVENT + "', 1, 4), "
                    + "('" + JOURNAL + "', 401, 'Circ journal', 403, 'circ journal', '" + EVENT + "', '" + EVENT + "', 1, 4)");
            // The journal's author is null, while both books share one author.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK_ONE + "', 401, 'Circ Author', 2020), ('" + BOOK_TWO + "', 402, 'Circ Author', 2021), ('" + JOURNAL + "', 403, null, 2026)");
            // Only the two books are held by department 1; the journal has no holding.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK_ONE + "', 1, '" + EVENT + "'), ('" + BOOK_TWO + "', 1, '" + EVENT + "')");
            // Exemplar 401 belongs to book one; 402 and 403 belong to book two. Access number,
            // signature and bar code all carry the exemplar id, as insertExemplarOfBookOne also
            // does.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(401, '" + BOOK_ONE + "', 401, 1, 400, 400, 400, 'CI4', 'CIRC-401', 'Circ S 401', 'CIRC401', 1, now(), 0, 'CI4', 'CI4', 'CI4'), "
                    + "(402, '" + BOOK_TWO + "', 402, 1, 400, 400, 400, 'CI4', 'CIRC-402', 'Circ S 402', 'CIRC402', 1, now(), 0, 'CI4', 'CI4', 'CI4'), "
                    + "(403, '" + BOOK_TWO + "', 402, 1, 400, 400, 400, 'CI4', 'CIRC-403', 'Circ S 403', 'CIRC403', 1, now(), 0, 'CI4', 'CI4', 'CI4')");

            // One bcrypt hash serves all five users; the as helper always sends the plain text
            // "secret-circ".
            String password = new BCryptPasswordEncoder().encode("secret-circ");
            // id_uziv is left to the database, so userId reads the ids back after the loop.
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, '" + EVENT + "', '" + EVENT + "')")) {
                for (String name : new String[] {"circ1", "circ2", "circ3", "circ4", "circ5"}) {
                    insert.setString(1, "Circ " + name);
                    insert.setString(2, name + " Circ");
                    insert.setString(3, name);
                    insert.setString(4, password);
                    insert.executeUpdate();
                }
            }
            // Each user gets a person row whose surname is the username.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Circ', username from uzivatele where username in ('circ1', 'circ2', 'circ3', 'circ4', 'circ5')");
            // circ1 and circ2 are readers of the root department, circ3 its librarian
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'CI4', 1, 'CIRCR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where username in ('circ1', 'circ2')");
            // circ4 is a reader of a category that may not borrow (def_ctenkat.je_pujc false)
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'CI6', 1, 'CIRCR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where username = 'circ4'");
            // circ5 is a reader without an e-mail whose registration ended 10 days ago
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'CI4', 1, 'CIRCR' || username, current_date - 400, current_date - 10, true, false, '0', '0' from uzivatele where username = 'circ5'");
            // circ3 is left out here: circ3 has no reader row, only the librarian rows below.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username in ('circ1', 'circ2', 'circ4', 'circ5')");
            // circ3 gets a def_uziv row and, on the next line, a link to department 1 instead of
            // reader rows; tests use circ3 for every librarian request.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'circ3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'circ3'");
            // These ids must be read before the loan insert below, which concatenates reader1 into
            // its SQL.
            reader1 = userId(connection, "circ1");
            reader2 = userId(connection, "circ2");

            // circ1 has book one (due in 10 days) and one exemplar of book two (3 days late)
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) values "
                    + "(401, '" + BOOK_ONE + "', 401, " + reader1 + ", 1, 0, now() + interval '10 days', 0), "
                    + "(403, '" + BOOK_TWO + "', 403, " + reader1 + ", 1, 0, now() - interval '3 days', 0)");
        }
        // The mail server and the program start only after every base row is in place.
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
    }

    /**
     * Reads one user's id on the caller's connection and closes only its own statement. The result
     * of next() is not checked, so an unknown username ends in an SQLException from getInt.
     */
    private static int userId(Connection connection, String username) throws Exception {
        try (PreparedStatement select = connection.prepareStatement("select id_uziv from uzivatele where username = ?")) {
            select.setString(1, username);
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Opens a new connection for each call, binds the parameters by position and returns the first
     * column of the first row. Tests also use it to read a single id, such as id_vypuc, id_pujc,
     * id_vol or id_revi, and the rounded minute difference in the daylight-saving test. A query
     * returning no row fails in getInt.
     */
    private static int count(String sql, Object... params) throws Exception {
        try (Connection connection = RunningProgram.connect(); PreparedStatement select = connection.prepareStatement(sql)) {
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
     * The null checks let stop run even when start failed before assigning either field; the
     * program is closed before the mail server.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
    }

    /**
     * Every request goes through RunningProgram.browser() with a basic Authorization header built
     * from the user and the shared password. Callers pass null as json for GETs and for POSTs
     * without a body.
     */
    private HttpResponse<String> as(String user, String method, String path, String json) throws Exception {
        return program.send(RunningProgram.browser(), method, path, json, "Authorization", RunningProgram.basicAuthorization(user, "secret-circ"));
    }

    @Test
    void exemplarsOfARecordAreListedAndSavingOneIsRefusedWithoutALicence() throws Exception {
        // Book two's list must hold its two bar codes and not the bar code of book one's exemplar.
        HttpResponse<String> list = as("circ3", "GET", "/api/exemplars?document=" + BOOK_TWO, null);
        assertEquals(200, list.statusCode(), list.body());
        assertTrue(list.body().contains("\"barCode\":\"CIRC402\"") && list.body().contains("\"barCode\":\"CIRC403\""), list.body());
        assertFalse(list.body().contains("CIRC401"), list.body());

        // A complete exemplar JSON whose code-table ids all exist, so the refusal checked below
        // can only come from the missing licence and not from invalid data.
        HttpResponse<String> create = as("circ3", "POST", "/api/exemplars", "{\"document\":\"" + BOOK_ONE + "\",\"department\":1,\"location\":400,\"loanCategory\":\"CI4\","
                + "\"status\":400,\"thematicGroup\":\"CI4\",\"acquisitionWay\":\"CI4\",\"account\":\"CI4\",\"type\":0,\"quantity\":1,"
                + "\"identifiers\":[{\"accessNumber\":\"CIRC-409\",\"signature\":\"Circ S 409\",\"barCode\":\"CIRC409\"}]}");
        assertEquals(403, create.statusCode(), create.body());
        assertTrue(create.body().contains("licence for cataloging"), create.body());
        // The database check confirms that nothing was saved despite the refusal.
        assertEquals(0, count("select count(*) from kat1_5 where bar_cod = 'CIRC409'"));
    }

    @Test
    void lendingReturningAndMovingLoansAreRefusedWithoutALicence() throws Exception {
        // Three desk actions are checked: lending free exemplar 402 to circ2, returning circ1's
        // loan 401 and moving circ1's loans to circ2. Each must answer 403.
        HttpResponse<String> lend = as("circ3", "POST", "/api/loan-items/new-loan", "{\"exemplar\":402,\"lender\":" + reader2 + "}");
        assertEquals(403, lend.statusCode(), lend.body());
        assertTrue(lend.body().contains("licence for lending"), lend.body());
        HttpResponse<String> giveBack = as("circ3", "POST", "/api/loan-items/return", "{\"loan\":401,\"quantity\":1}");
        assertEquals(403, giveBack.statusCode(), giveBack.body());
        HttpResponse<String> migrate = as("circ3", "POST", "/api/loan-items/migrate", "{\"source\":" + reader1 + ",\"target\":" + reader2 + "}");
        assertEquals(403, migrate.statusCode(), migrate.body());
        assertTrue(migrate.body().contains("licence for lending"), migrate.body());
        // No running loan (cis_reze 0) may exist on 402, and loan 401 must still be open (dat_vr
        // null) and still circ1's.
        assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 402 and cis_reze = 0"));
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 401 and dat_vr is null and fk_uziv_cten = ?", reader1));
    }

    @Test
    void aLibrarianListsTheLoansOfAReader() throws Exception {
        // types=loan selects running loans; circ1's base loans 401 and 403 must both be listed.
        HttpResponse<String> loans = as("circ3", "GET", "/api/loan-items?user=" + reader1 + "&types=loan", null);
        assertEquals(200, loans.statusCode(), loans.body());
        assertTrue(loans.body().contains("\"id\":\"401\"") && loans.body().contains("\"id\":\"403\""), loans.body());
        assertTrue(loans.body().contains("\"state\":\"LENT\"") && loans.body().contains("Circ book one"), loans.body());
        // the loans page of the menu searches them as kind "loan"
        HttpResponse<String> searched = as("circ3", "GET", "/api/search?type=loan-search&kind=loan&loanState=LENT&lender=" + reader1, null);
        assertEquals(200, searched.statusCode(), searched.body());
        assertTrue(searched.body().contains("\"id\":\"401\""), searched.body());
    }

    @Test
    void aReaderListsHisOwnLoans() throws Exception {
        // circ1 asks for his own id; the same list a librarian gets must come back with status
        // 200.
        HttpResponse<String> loans = as("circ1", "GET", "/api/loan-items?user=" + reader1 + "&types=loan", null);
        assertEquals(200, loans.statusCode(), loans.body());
        assertTrue(loans.body().contains("\"id\":\"401\"") && loans.body().contains("\"id\":\"403\""), loans.body());
    }

    @Test
    void aReaderWhoseLoanIsDueTodaySeesItNotYetOverdueAfterTheHourItWasLent() throws Exception {
        // circ2 was lent exemplar 402 for 30 days, thirty days ago at a minute before this time of day: lent until today, due a minute ago
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Worked times: lent 30 days and one minute ago, due one minute ago. The loan is
            // therefore past dat_prol by one minute, but still on its due day.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values "
                    + "(422, '" + BOOK_TWO + "', 402, " + reader2 + ", 1, 0, now() - interval '30 days' - interval '1 minute', now() - interval '1 minute', 0)");
        }
        try {
            HttpResponse<String> loans = as("circ2", "GET", "/api/loan-items?user=" + reader2 + "&types=loan", null);
            assertEquals(200, loans.statusCode(), loans.body());
            // The test requires the expiredLoan flag to be false, and false only, for a loan that
            // is a minute past its due time on its due day.
            assertTrue(loans.body().contains("\"id\":\"422\"") && loans.body().contains("\"expiredLoan\":false") && !loans.body().contains("\"expiredLoan\":true"), loans.body());
        } finally {
            // Loan 422 is deleted even when an assertion fails, so exemplar 402 is free again for
            // the other tests.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 422");
            }
        }
    }

    @Test
    void aLibrarianPrintsTheConfirmationOfALoanLentAndDueJustAfterMidnightWithItsDates() throws Exception {
        // circ2 was lent exemplar 402 on 1.12.2026 at 0:15 (a self-check at night), due 15.1.2027 at 0:30
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Both times are given in Prague time just after midnight. In UTC each falls on the
            // previous day, so the expected cells hold only when the dates are printed in the
            // library's zone.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (423, '" + BOOK_TWO + "', 402, "
                    + reader2 + ", 1, 0, timestamptz '2026-12-01 00:15:00 Europe/Prague', timestamptz '2027-01-15 00:30:00 Europe/Prague', 0)");
        }
        try {
            HttpResponse<String> page = as("circ3", "GET", "/users/" + reader2 + "/print-loan-confirmation", null);
            assertEquals(200, page.statusCode(), page.body());
            // The day and month are expected without leading zeros, lending date first and due
            // date second.
            assertTrue(page.body().contains("<td>1.12.2026</td><td>15.1.2027</td>"), page.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 423");
            }
        }
    }

    @Test
    void aLibrarianExportingTheLoansOfAReaderGetsTheDatesOfALoanLentAndDueJustAfterMidnight() throws Exception {
        // circ2 was lent exemplar 402 on 1.12.2026 at 0:15 (a self-check at night), due 15.1.2027 at 0:30
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (424, '" + BOOK_TWO + "', 402, "
                    + reader2 + ", 1, 0, timestamptz '2026-12-01 00:15:00 Europe/Prague', timestamptz '2027-01-15 00:30:00 Europe/Prague', 0)");
        }
        try {
            // the CSV link that the reader's detail view offers
            java.util.regex.Matcher link = java.util.regex.Pattern.compile("export\\?object=" + reader2 + "&target=user-active-loans-csv[^\"]*")
                    .matcher(as("circ3", "GET", "/api/users/" + reader2 + "/detail-view", null).body());
            assertTrue(link.find(), "no CSV export link");
            HttpResponse<String> csv = as("circ3", "GET", "/" + link.group(), null);
            assertEquals(200, csv.statusCode(), csv.body());
            // The semicolon-separated row must start with exemplar 402's access number and its
            // Czech state text, followed by the two dates in the library's calendar.
            assertTrue(csv.body().contains("\"CIRC-402\";\"Vypůjčeno\";\"1.12.2026\";\"15.1.2027\";0"), csv.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 424");
            }
        }
    }

    @Test
    void aReaderSeesTheTypeOfHisLoansByName() throws Exception {
        HttpResponse<String> loans = as("circ1", "GET", "/api/loan-items?user=" + reader1 + "&types=loan", null);
        assertEquals(200, loans.statusCode(), loans.body());
        // The expected loan type of circ1's loans is id 0 with the Czech name shown as is.
        assertTrue(loans.body().contains("\"loanType\":{\"id\":0,\"text\":\"Standardní výpůjčka\"}"), loans.body());
    }

    @Test
    void aReaderRenewsOwnLoanUpToTheRuleLimitAndNoOtherReaderCan() throws Exception {
        // Each pass renews loan 401 once; the answer must carry the rule's 30 days and the running
        // renewal count, 1 on the first pass and 2 on the second.
        for (int renewal = 1; renewal <= 2; renewal++) {
            HttpResponse<String> renew = as("circ1", "POST", "/api/loan-items/401/renew", null);
            assertEquals(200, renew.statusCode(), renew.body());
            assertTrue(renew.body().contains("\"numberOfDays\":30") && renew.body().contains("\"renewalsCount\":" + renewal), renew.body());
        }
        // Both renewals must be stored: pocet_prol is 2 and the due date lies more than 29 days
        // ahead, where it was 10 days ahead before.
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 401 and pocet_prol = 2 and dat_prol > now() + interval '29 days'"));

        // max_prol is 2, so the third renewal is refused with the Czech message naming two
        // renewals.
        HttpResponse<String> third = as("circ1", "POST", "/api/loan-items/401/renew", null);
        assertTrue(third.body().contains("prodloužena už 2x"), third.body());
        // circ2 may not renew circ1's loan; the count stays at 2. Loan 401 keeps these renewals
        // until start resets it on the next run.
        HttpResponse<String> other = as("circ2", "POST", "/api/loan-items/401/renew", null);
        assertEquals(403, other.statusCode(), other.body());
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 401 and pocet_prol = 2"));
    }

    @Test
    void aReaderRenewsHisLoanWhileTheOnlyReaderWaitingForTheTitleMayNotBorrowHisCopy() throws Exception {
        // circ1 has exemplar 426 of book one (due in 10 days); circ4 waits first on book one's waiting list, but the rule
        // of his reader category and the copy's loan category forbids lending it to him, so the copy would never go to him
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 426 of book one is of loan category CI4; the rule inserted next forbids
            // lending CI4 to circ4's category CI6.
            insertExemplarOfBookOne(st, 426, "CI4");
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp) values ('CI6', 'CI4', true, false, 30, 2, 5.00, 10)");
            // Loan 426 runs for circ1. Row 427 is circ4's waiting-list place: no exemplar,
            // cis_reze 1, no due date.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values "
                    + "(426, '" + BOOK_ONE + "', 426, " + reader1 + ", 1, 0, now(), now() + interval '10 days', 0), "
                    + "(427, '" + BOOK_ONE + "', null, " + userId(connection, "circ4") + ", 1, 1, now(), null, 0)");
        }
        try {
            HttpResponse<String> renew = as("circ1", "POST", "/api/loan-items/426/renew", null);
            assertEquals(200, renew.statusCode(), renew.body());
            // The renewal succeeds despite circ4 waiting; it must store one renewal and a due date
            // pushed past 29 days.
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 426 and pocet_prol = 1 and dat_prol > now() + interval '29 days'"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Also catches any row the program attached to exemplar 426, then removes the CI6
                // rule and the exemplar, in that order because the loans refer to it.
                st.executeUpdate("delete from vypuc2 where id_vypuc in (426, 427) or fk_ex = 426");
                st.executeUpdate("delete from def_ctenvyp where fk_ctenkat = 'CI6'");
                st.executeUpdate("delete from kat1_5 where id_ex = 426");
            }
        }
    }

    @Test
    void aReaderOrdersAFreeTitleReservesALentOneAndCancelsTheReservation() throws Exception {
        // With 402 free, book two must be offered as orderable; with its only copy lent, book one
        // must be offered as reservable only. Every other test that adds a book-one exemplar
        // removes it in its finally block.
        HttpResponse<String> orderOptions = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_TWO + "\"}]");
        assertTrue(orderOptions.body().contains("\"name\":\"standardOrderability\""), orderOptions.body());
        HttpResponse<String> reserveOptions = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_ONE + "\"}]");
        assertTrue(reserveOptions.body().contains("\"name\":\"standardReservability\""), reserveOptions.body());

        HttpResponse<String> order = as("circ2", "POST", "/api/loan-items/request/standardOrderRequest",
                "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_TWO + "\"}],\"desiredBuildings\":[1]}");
        assertEquals(200, order.statusCode(), order.body());
        HttpResponse<String> reservation = as("circ2", "POST", "/api/loan-items/request/standardReservationRequest",
                "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[1]}");
        assertEquals(200, reservation.statusCode(), reservation.body());
        // The order must be stored with cis_reze 51 and the reservation with cis_reze 1, each once
        // for circ2.
        assertEquals(1, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and cis_reze = 51", reader2, BOOK_TWO));
        assertEquals(1, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and cis_reze = 1", reader2, BOOK_ONE));

        // A second order of the same title is refused with the Czech "already has the document"
        // text, and circ2 still has one row for book two.
        HttpResponse<String> again = as("circ2", "POST", "/api/loan-items/request/standardOrderRequest",
                "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_TWO + "\"}],\"desiredBuildings\":[1]}");
        assertTrue(again.body().contains("už má dokument"), again.body());
        assertEquals(1, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid", reader2, BOOK_TWO));

        HttpResponse<String> waiting = as("circ3", "GET", "/api/loan-items?user=" + reader2 + "&types=waiting-loan", null);
        // The librarian's waiting list for circ2 shows both requests, each with its own state
        // name.
        assertTrue(waiting.body().contains("ON_WAITING_LIST") && waiting.body().contains("UNPROCESSED_ORDER"), waiting.body());

        // count returns the id of circ2's single book-one row, which is the reservation just made.
        int reservationId = count("select id_vypuc from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid", reader2, BOOK_ONE);
        HttpResponse<String> cancel = as("circ2", "POST", "/api/loan-items/" + reservationId + "/cancel", null);
        assertEquals(200, cancel.statusCode(), cancel.body());
        // Cancelling deletes the row rather than marking it. The book-two order is left in place;
        // start removes it on the next run.
        assertEquals(0, count("select count(*) from vypuc2 where id_vypuc = ?", reservationId));
    }

    @Test
    void aCopyGivenUpByAReaderIsNotSetAsideForAReaderWhoseWaitHasEnded() throws Exception {
        // copy 475 of book one waits for circ5 as his unsent reservation; circ2, first on book one's waiting list, wanted to wait until yesterday
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 475 is set aside for circ5 as an unsent reservation (cis_reze 53). circ2's
            // waiting place 476 carries a deadline in dat_prol that ended yesterday.
            insertExemplarOfBookOne(st, 475, "CI4");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (475, '" + BOOK_ONE + "', 475, " + userId(connection, "circ5") + ", 1, 53, 0)");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (476, '" + BOOK_ONE + "', " + reader2 + ", 1, 1, now() - interval '20 days', now() - interval '1 day', 0)");
        }
        try {
            HttpResponse<String> cancel = as("circ5", "POST", "/api/loan-items/475/cancel", null);
            assertEquals(200, cancel.statusCode(), cancel.body());
            // Once circ5 cancels, no row at all may point at 475. Had the copy gone to circ2, row
            // 476 would have gained fk_ex 475.
            assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 475"), "copy 475 set aside for circ2, whose wait ended yesterday");
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Also removes any row attached to 475 in case the program passed the copy on.
                st.executeUpdate("delete from vypuc2 where id_vypuc in (475, 476) or fk_ex = 475");
                st.executeUpdate("delete from kat1_5 where id_ex = 475");
            }
        }
    }

    @Test
    void aReaderOrderingOrReservingADocumentIsAskedInWordsHowLongHeWaits() throws Exception {
        HttpResponse<String> orderOptions = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_TWO + "\"}]");
        // The same label and deadline field must appear for an order of free book two and for a
        // reservation of lent book one.
        assertTrue(orderOptions.body().contains("\"label\":\"Chci čekat nejdéle do\",\"fieldName\":\"deadline\""), orderOptions.body());
        HttpResponse<String> reserveOptions = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_ONE + "\"}]");
        assertTrue(reserveOptions.body().contains("\"label\":\"Chci čekat nejdéle do\",\"fieldName\":\"deadline\""), reserveOptions.body());
    }

    @Test
    void aReaderWithoutAnEmailWhereRequestsGoByMailIsOfferedTheMailRequestToFillIn() throws Exception {
        // circ2 has no e-mail; the library takes loan requests by mail (OrdersRecipientEmail)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // With a recipient address for orders configured, loan requests can go by mail. No
            // test user has an e-mail, so circ2 lacks one.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'OrdersRecipientEmail', 1, 'circ-orders@library.test')");
            try {
                // The configuration is read through caches, so they are invalidated after the
                // ini_file insert and before the options are requested.
                as("circ3", "GET", "/api/cache/invalidate-all", null);
                HttpResponse<String> options = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_TWO + "\"}]");
                assertEquals(200, options.statusCode(), options.body());
                // The mail option must be offered with its requesterEmail left null for the reader
                // to fill in.
                assertTrue(options.body().contains("\"name\":\"mailRequestability\"") && options.body().contains("\"requesterEmail\":null"), options.body());
            } finally {
                // The statement from the outer try-with-resources is still open here. Deleting the
                // row and invalidating again keeps the mail option away from later tests.
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'OrdersRecipientEmail'");
                as("circ3", "GET", "/api/cache/invalidate-all", null);
            }
        }
    }

    @Test
    void aReaderSendingTheMailRequestOfADocumentMailsItToTheLendingAdmin() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'OrdersRecipientEmail', 1, 'circ-orders@library.test')");
            try {
                as("circ3", "GET", "/api/cache/invalidate-all", null);
                HttpResponse<String> options = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_TWO + "\"}]");
                ObjectNode request = null;
                // The loop keeps the formObject of the mail option. If none is offered, request
                // stays null and the put below throws a NullPointerException, failing the test.
                for (var option : new ObjectMapper().readTree(options.body()).get("loanRequestOptions")) {
                    if (option.get("capability").get("name").asText().equals("mailRequestability")) {
                        request = (ObjectNode) option.get("formObject");
                    }
                }
                // circ2 has no e-mail of his own, so he fills in where the answer goes and confirms
                request.put("requesterEmail", "circ2@readers.test").put("confirmed", true);
                HttpResponse<String> sent = as("circ2", "POST", "/api/loan-items/request/mailLoanRequest", request.toString());
                assertEquals(200, sent.statusCode(), sent.body());
                MimeMessage mail = null;
                // Polls at most 50 times; the sleep in the update clause adds 200 ms after each
                // pass, so the wait is about 10 seconds. Only the first recipient of each message
                // is compared.
                for (int i = 0; i < 50 && mail == null; i++, Thread.sleep(200)) {
                    for (MimeMessage message : smtp.getReceivedMessages()) {
                        if (message.getAllRecipients()[0].toString().equals("circ-orders@library.test")) {
                            mail = message;
                        }
                    }
                }
                // the mail goes out from the library's address with the reader to reply to
                assertTrue(mail != null && mail.getSubject().equals(request.get("subject").asText()) && mail.getReplyTo()[0].toString().contains("circ2@readers.test"), String.valueOf(mail));
                assertTrue(GreenMailUtil.getBody(mail).contains("Circ book two"), GreenMailUtil.getBody(mail));
            } finally {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'OrdersRecipientEmail'");
                as("circ3", "GET", "/api/cache/invalidate-all", null);
            }
        }
    }

    @Test
    void aReaderOfACategoryThatMayNotBorrowCannotOrderADocument() throws Exception {
        // circ4 belongs to CI6, whose je_pujc is false; his id is read here because no field holds
        // it.
        int reader4;
        try (Connection connection = RunningProgram.connect()) {
            reader4 = userId(connection, "circ4");
        }
        HttpResponse<String> order = as("circ4", "POST", "/api/loan-items/request/standardOrderRequest",
                "{\"requester\":" + reader4 + ",\"items\":[{\"document\":\"" + BOOK_TWO + "\"}],\"desiredBuildings\":[1]}");
        // The order must be refused with 403 and leave no row at all for circ4.
        assertEquals(403, order.statusCode(), order.body());
        assertEquals(0, count("select count(*) from vypuc2 where fk_uziv_cten = ?", reader4));
    }

    @Test
    void aReaderReservingADocumentIsToldHisRequestWasSent() throws Exception {
        try {
            HttpResponse<String> reservation = as("circ2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[1]}");
            assertEquals(200, reservation.statusCode(), reservation.body());
            // The expected success text is the Czech message shown as is.
            assertTrue(reservation.body().contains("\"text\":\"Požadavek byl úspěšně odeslán\""), reservation.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The finally block removes the reservation whether or not the answer matched, so
                // book one has no waiting list again.
                st.executeUpdate("delete from vypuc2 where fk_uziv_cten = " + reader2 + " and record_id = '" + BOOK_ONE + "'");
            }
        }
    }

    @Test
    void anExemplarWaitingOnTheShelfForAReaderWhoReservedItIsNotAvailable() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // exemplar 402 waits for circ2 as a sent reservation
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (413, '" + BOOK_TWO + "', 402, " + reader2 + ", 1, 54, 0)");
        }
        try {
            HttpResponse<String> availability = as("circ1", "GET", "/api/availability?exemplar=402", null);
            assertEquals(200, availability.statusCode(), availability.body());
            // A copy set aside for someone else must be reported as not free, and circ1 must not
            // be offered to pick it up.
            assertTrue(availability.body().contains("\"free\":false") && !availability.body().contains("pickupability"), availability.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 413");
            }
        }
    }

    @Test
    void aReaderWhoBorrowedADocumentBeforeSeesInItsAvailabilityTheDayHeLastBorrowedIt() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // circ2 borrowed exemplar 402 of book two on 2 March and returned it on 20 March
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, dat_vr, pocet_prol) values (433, '" + BOOK_TWO + "', 402, "
                    + reader2 + ", 1, 0, '2026-03-02 09:30:00+00', '2026-04-01 09:30:00+00', '2026-03-20 14:00:00+00', 0)");
        }
        try {
            HttpResponse<String> availability = as("circ2", "GET", "/api/availability?document=" + BOOK_TWO + "&requester=" + reader2, null);
            assertEquals(200, availability.statusCode(), availability.body());
            // The prefix holds only when lastUserLoanDate carries the lending date, not the return
            // date, written at the UTC time it was inserted.
            assertTrue(availability.body().contains("\"lastUserLoanDate\":\"2026-03-02T09:30"), availability.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 433");
            }
        }
    }

    @Test
    void aReaderSeesHisPlaceOnTheWaitingListOfADocument() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // circ2 is second on the waiting list of the journal
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (409, '" + JOURNAL + "', " + reader2 + ", 1, 2, 0)");
        }
        HttpResponse<String> waiting = as("circ2", "GET", "/api/loan-items?user=" + reader2 + "&types=waiting-loan", null);
        assertEquals(200, waiting.statusCode(), waiting.body());
        assertTrue(waiting.body().contains("\"id\":\"409\"") && waiting.body().contains("\"queueOrder\":2"), waiting.body());
    }

    @Test
    void aReaderReservingADocumentToWaitForItUntilADayHasTheRequestEndThatDay() throws Exception {
        // circ2 waits for the journal until in 60 days (451), then reserves book one to wait for it until in 10 days
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Row 451 makes circ2 wait for the journal with an end 60 days ahead, stored in
            // dat_prol.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (451, '" + JOURNAL + "', " + reader2 + ", 1, 2, now(), now() + interval '60 days', 0)");
        }
        try {
            // Instant.toString gives an ISO-8601 UTC text ending in Z, truncated to whole seconds.
            String deadline = java.time.Instant.now().plus(java.time.Duration.ofDays(10)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString();
            HttpResponse<String> reservation = as("circ2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[1],\"deadline\":\"" + deadline + "\"}");
            assertEquals(200, reservation.statusCode(), reservation.body());
            // count returns the id of circ2's book-one row, which is the new reservation.
            int reservationId = count("select id_vypuc from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid", reader2, BOOK_ONE);
            HttpResponse<String> searched = as("circ3", "GET", "/api/search?type=loan-search&kind=loan&lender=" + reader2 + "&sorting=endDate", null);
            // Sorted by endDate, the new reservation must come before 451. This holds only if its
            // end is the 10-day deadline, which is earlier than the journal's 60 days.
            assertTrue(searched.body().contains("\"id\":\"" + reservationId + "\"") && searched.body().indexOf("\"id\":\"" + reservationId + "\"") < searched.body().indexOf("\"id\":\"451\""), searched.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 451 or (fk_uziv_cten = " + reader2 + " and record_id = '" + BOOK_ONE + "')");
            }
        }
    }

    @Test
    void aReaderReservingADocumentWithAFreeExemplarIsNotPutOnItsWaitingList() throws Exception {
        // book one has exemplar 443 free on the shelf beside exemplar 401 lent to circ1: circ2 may order it, not wait for it
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 443 is CI4, which circ2's category may borrow, so book one now has a free
            // copy circ2 could order.
            insertExemplarOfBookOne(st, 443, "CI4");
        }
        try {
            HttpResponse<String> reservation = as("circ2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[1]}");
            // No row may be created, and the answer must name the free exemplar in Czech. The
            // response body is also the failure message of the count check.
            assertEquals(0, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid", reader2, BOOK_ONE), reservation.body());
            assertTrue(reservation.body().contains("volný exemplář"), reservation.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_uziv_cten = " + reader2 + " and record_id = '" + BOOK_ONE + "'");
                st.executeUpdate("delete from kat1_5 where id_ex = 443");
            }
        }
    }


    @Test
    void aReaderOfferedToReserveADocumentWhoseOnlyFreeExemplarHisRuleForbidsReservesIt() throws Exception {
        // book one: exemplar 401 lent to circ1, exemplar 444 free of the loan category CI7, which the rule of circ2's category forbids
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 444 is free but of CI7, which circ2's category may not borrow, so it does
            // not count as a copy circ2 could order.
            insertExemplarOfBookOne(st, 444, "CI7");
        }
        try {
            HttpResponse<String> options = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_ONE + "\"}]");
            // Reservation must still be offered, and the request must store an ordinary
            // waiting-list row (cis_reze 1).
            assertTrue(options.body().contains("\"name\":\"standardReservability\""), options.body());
            HttpResponse<String> reservation = as("circ2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + reader2 + ",\"items\":[{\"document\":\"" + BOOK_ONE + "\"}],\"desiredBuildings\":[1]}");
            assertEquals(200, reservation.statusCode(), reservation.body());
            assertEquals(1, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = ?::uuid and cis_reze = 1", reader2, BOOK_ONE));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_uziv_cten = " + reader2 + " and record_id = '" + BOOK_ONE + "'");
                st.executeUpdate("delete from kat1_5 where id_ex = 444");
            }
        }
    }

    @Test
    void aReaderIsOfferedTheEBookOfADocumentFromItsOutsideProviderAndBorrowsIt() throws Exception {
        // book two has also an e-book of an outside provider (source 480)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Deleted first in case an earlier run left source 480; fk_zaz 402 is book two's
            // id_zaz.
            st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 480");
            st.executeUpdate("insert into externi_zdroje (id_externi_zdroje, fk_zaz, zdroj, zaznam_id, url, nazev, cena_pujc) values (480, 402, 'EREADING', 480, 'https://ereading.test/books/480', 'Circ e-book', 0)");
        }
        try {
            // Caches are invalidated so the options read the new source row.
            as("circ3", "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> options = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_TWO + "\"}]");
            assertTrue(options.body().contains("\"externalLoanRecordId\":480"), options.body());
            // The lending answer must carry the provider's link that was stored in the source row.
            HttpResponse<String> lent = as("circ2", "POST", "/api/loan-items/request/externalLendingRequest", "{\"externalLoanRecordId\":480,\"requester\":" + reader2 + "}");
            assertTrue(lent.statusCode() == 200 && lent.body().contains("https://ereading.test/books/480"), lent.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The source is removed and caches invalidated again, so later option lists lack
                // the e-book.
                st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 480");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /** An exemplar of book one in the root department, of the given loan category, numbered by its id (CIRC-id, Circ S id, CIRCid). */
    private static void insertExemplarOfBookOne(Statement st, int id, String loanCategory) throws Exception {
        // Unlike the base exemplars, the location is null; fk_zaz 401 ties the exemplar to book
        // one. Callers must delete any loans of the exemplar before deleting the exemplar row.
        st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                + "(" + id + ", '" + BOOK_ONE + "', 401, 1, null, 400, 400, '" + loanCategory + "', 'CIRC-" + id + "', 'Circ S " + id + "', 'CIRC" + id + "', 1, now(), 0, 'CI4', 'CI4', 'CI4')");
    }

    /** Lends the exemplar to circ1 at the desk of the root department, by the lending service the desk's check leads to. */
    @SuppressWarnings("unchecked")
    private void lendToReader1(int exemplar, int librarian) {
        // Department 1 is loaded through the departmentLoader bean and serves as both department
        // arguments of the command.
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
        // The command lends the exemplar to circ1 on the librarian's behalf under a mocked
        // authentication; the other arguments are positional flags and options that this helper
        // leaves unset.
        InternalLendingCommand lending = new InternalLendingCommand(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(exemplar), users.getById(reader1),
                users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, null, true, false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        // Calls the bean directly, bypassing the HTTP desk and its licence check. Any refusal or
        // warning propagates to the caller as a RuntimeException.
        program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class).lend(lending);
    }

    @Test
    void aReaderWithLoansOfAnotherCategoryIsLentUpToTheLimitOfTheExemplarsCategory() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): circ1 has two loans of the loan category CI4
        // and none of CI5, whose rule allows him 2 loans
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            // Exemplar 404 is CI5, whose limit of 2 is counted apart from circ1's two CI4 loans.
            insertExemplarOfBookOne(st, 404, "CI5");
        }
        try {
            lendToReader1(404, librarian);
            // The lending must create exactly one running, unreturned loan of 404 for circ1.
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 404 and fk_uziv_cten = ? and cis_reze = 0 and dat_vr is null", reader1));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_ex = 404");
                st.executeUpdate("delete from kat1_5 where id_ex = 404");
            }
        }
    }


    @Test
    void aReaderIsNotLentAnExemplarWhoseLoanRuleForbidsLendingToHisCategory() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): the rule of circ1's reader category
        // and the loan category CI7 of exemplar 405 forbids lending
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            // Exemplar 405 is CI7, whose rule for CI4 readers has je_pujc false.
            insertExemplarOfBookOne(st, 405, "CI7");
        }
        try {
            // The refusal surfaces as a RuntimeException, and no row of 405 may exist afterwards.
            assertThrows(RuntimeException.class, () -> lendToReader1(405, librarian));
            assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 405"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_ex = 405");
                st.executeUpdate("delete from kat1_5 where id_ex = 405");
            }
        }
    }

    @Test
    void aReaderLentAnExemplarByTheLoanRulesWhereARuleAppliesAlwaysGetsItsLoanPeriod() throws Exception {
        // the lending by the loan rules (vypuc_rule, as the synchronization lends): a rule applying always makes every exemplar lendable for 21 days
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 441, "CI4");
            // match_always makes the rule apply to any loan; poradi 441 is also the key the
            // finally block uses to delete it.
            st.executeUpdate("insert into vypuc_rule (match_always, poradi, je_pridelitelny, doba_vyp) values (true, 441, true, 21)");
        }
        try {
            // The new vypuc_rule row is read through caches, so they are invalidated before
            // lending.
            as("circ3", "GET", "/api/cache/invalidate-all", null);
            lendByTheLoanRules(441, librarian);
            // The 21-day rule is checked with a day of slack on both sides: the due date must lie
            // 20 to 22 days ahead.
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 441 and fk_uziv_cten = ? and cis_reze = 0 and dat_prol between now() + interval '20 days' and now() + interval '22 days'", reader1));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc_rule where poradi = 441");
                st.executeUpdate("delete from vypuc2 where fk_ex = 441");
                st.executeUpdate("delete from kat1_5 where id_ex = 441");
            }
        }
    }

    /**
     * Lends the exemplar to circ1 by the librarian through the lending by the loan rules, built from the program's beans
     * (as the synchronization's direct lending is), past the lending licence check that the desk's lending stands behind.
     */
    @SuppressWarnings("unchecked")
    private static void lendByTheLoanRules(int exemplar, int librarian) throws Exception {
        // Department 1 is loaded through the departmentLoader bean, as in lendToReader1.
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
        // Builds the service from the program's beans. The LendingService argument is a Mockito
        // mock that answers every call with Mockito's defaults, so the loan the caller counts can
        // only have been written through loanEntitySaver.
        InternalLendingService byRules = new InternalLendingService(
                new CommandToLendingDataConverter(program.ctx.getBean("userLoader", UserLoader.class), program.ctx.getBean("loanSearchLoader", ParameterizedSearchLoader.class)),
                program.ctx.getBean("loanIdGenerator", ContextualProvider.class), program.ctx.getBean("loanLoader", IdAndIdsLoadable.class), program.ctx.getBean("loanEntityLoader", IdAndIdsLoadable.class),
                program.ctx.getBean("loanEntitySaver", Saver.class), program.ctx.getBean("loanLendableResolver", LoanRuleValueResolver.class),
                program.ctx.getBean("loanPeriodDaysResolver", LoanRuleValueResolver.class), Mockito.mock(LendingService.class));
        // The command matches lendToReader1's except for one flag, given false here.
        byRules.lend(new InternalLendingCommand(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(exemplar), users.getById(reader1),
                users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, null, false, false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
    }

    @Test
    void aReaderLentAnExemplarByTheLoanRulesOverAChangeOfTheClocksHasItDueAtTheTimeOfDayItWasLent() throws Exception {
        // a rule applying always lends for days that run 10 days past the next change of the clocks (to summer or winter time);
        // the due date is the day the loan period ends in the library's calendar, so lent at 23:30 it is not due at 0:30 a day later
        ZoneId library = ZoneId.of("Europe/Prague");
        // ChronoUnit.DAYS.between truncates to whole days. Worked: with the next clock change 40
        // days and some hours away, days is 50, so the loan period always spans that change.
        int days = (int) ChronoUnit.DAYS.between(Instant.now(), library.getRules().nextTransition(Instant.now()).getInstant()) + 10;
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 442, "CI4");
            // The rule with poradi 442 lends for exactly the computed number of days.
            st.executeUpdate("insert into vypuc_rule (match_always, poradi, je_pridelitelny, doba_vyp) values (true, 442, true, " + days + ")");
        }
        try {
            as("circ3", "GET", "/api/cache/invalidate-all", null);
            // ZonedDateTime.plusDays keeps the local time of day across the clock change. Worked:
            // lent at 23:30 in winter, 50 days × 24 hours would end at 0:30 summer time, while
            // plusDays ends at 23:30.
            Instant due = ZonedDateTime.now(library).plusDays(days).toInstant();
            lendByTheLoanRules(442, librarian);
            // minutes between the due date and the time of day of the lending, the loan period's days on: none
            assertEquals(0, count("select round(extract(epoch from dat_prol - ?::timestamptz) / 60)::integer from vypuc2 where fk_ex = 442 and fk_uziv_cten = ? and cis_reze = 0",
                    Timestamp.from(due), reader1));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc_rule where poradi = 442");
                st.executeUpdate("delete from vypuc2 where fk_ex = 442");
                st.executeUpdate("delete from kat1_5 where id_ex = 442");
            }
        }
    }

    @Test
    void aReaderWhoseLoanRuleForbidsTheOnlyFreeExemplarIsOfferedToReserveTheTitleNotToOrderIt() throws Exception {
        // book one: exemplar 401 lent to circ1, exemplar 430 free of the loan category CI7, which the rule of circ2's category forbids
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Exemplar 430 is free but CI7, so circ2 has no copy of book one he may borrow.
            insertExemplarOfBookOne(st, 430, "CI7");
        }
        try {
            HttpResponse<String> options = as("circ2", "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK_ONE + "\"}]");
            assertEquals(200, options.statusCode(), options.body());
            // Only reservation may be offered; order and pick-up must both be absent.
            assertTrue(options.body().contains("\"name\":\"standardReservability\"") && !options.body().contains("\"name\":\"standardOrderability\"")
                    && !options.body().contains("\"name\":\"pickupability\""), options.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_5 where id_ex = 430");
            }
        }
    }

    @Test
    void aReaderWhoseLoanRuleForbidsAFreeExemplarIsNotOfferedToPickItUpOrOrderIt() throws Exception {
        // exemplar 431 of book one is free, of the loan category CI7, which the rule of circ2's category forbids
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            insertExemplarOfBookOne(st, 431, "CI7");
        }
        try {
            // The request names the CI7 exemplar itself instead of the record.
            HttpResponse<String> options = as("circ2", "POST", "/api/loan-items/request", "[{\"exemplar\":431}]");
            assertEquals(200, options.statusCode(), options.body());
            // Neither ordering nor picking up this copy may be offered to circ2.
            assertTrue(!options.body().contains("\"name\":\"standardOrderability\"") && !options.body().contains("\"name\":\"pickupability\""), options.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_5 where id_ex = 431");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingAReaderASecondExemplarOfATitleHeHasIsWarnedInWords() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): where the desk warns of a second exemplar
        // of a title (VYPUC LendingWarnMaxOneExemplarOfSameRecord), circ1, who has book one (exemplar 401), is lent exemplar 407 of it
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 407, "CI4");
            // The warning setting is stored for department 1 and read through caches, hence the
            // invalidation below.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('VYPUC', 'LendingWarnMaxOneExemplarOfSameRecord', 1, 'true')");
        }
        as("circ3", "GET", "/api/cache/invalidate-all", null);
        try {
            // Exemplar 407 is a second copy of book one, whose 401 circ1 already has.
            RuntimeException warning = assertThrows(RuntimeException.class, () -> lendToReader1(407, librarian));
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            // The cast fails the test if the thrown exception is not a UserFriendlyException; its
            // text is localized in English with the translator bean and department 1.
            assertEquals("The patron already has this title on loan", ((UserFriendlyException) warning).getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.ENGLISH));
            assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 407"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'LendingWarnMaxOneExemplarOfSameRecord'");
                st.executeUpdate("delete from vypuc2 where fk_ex = 407");
                st.executeUpdate("delete from kat1_5 where id_ex = 407");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aLibrarianLendingToAReaderInDebtWhereTheDeskChecksDebtsIsWarnedOfTheDebt() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): where the desk checks debts (VYPUC
        // LendingCheckUserHasDebt), circ1, who owes a fee of 30, is lent exemplar 415 of book one
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 415, "CI4");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('VYPUC', 'LendingCheckUserHasDebt', 1, 'true')");
            // A payment row of -30 is the fee circ1 owes; the finally block finds it again by its
            // note.
            st.executeUpdate("insert into platby (fk_uziv_vlastnik, castka, fk_popl, fk_pujc, datcas, poznamka) values (" + reader1 + ", -30, 5, 1, now(), 'Circ debt')");
        }
        as("circ3", "GET", "/api/cache/invalidate-all", null);
        try {
            RuntimeException warning = assertThrows(RuntimeException.class, () -> lendToReader1(415, librarian));
            // The warning must be a LendingWarningException whose ignoring field names the debt,
            // the field a desk would set to lend anyway.
            assertTrue(warning instanceof cz.sollania.portaro.loan.lending.internal.LendingWarningException debt && debt.getIgnoringField().equals("ignoreUserHasDebt"), warning.toString());
            assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 415"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'LendingCheckUserHasDebt'");
                st.executeUpdate("delete from platby where poznamka = 'Circ debt'");
                st.executeUpdate("delete from vypuc2 where fk_ex = 415");
                st.executeUpdate("delete from kat1_5 where id_ex = 415");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReaderWithAnOverdueNoticeIsNotLentAnotherExemplar() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): circ1's late loan 403 has had its first
        // reminder sent, and he is lent exemplar 416 of book one without the overdue notices being let pass (IGNORE_OVERDUE_NOTICES)
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 416, "CI4");
            // The reminder has dat_tisk set as well as dat_gen, which makes it a sent first
            // reminder for loan 403.
            st.executeUpdate("insert into upominky (fk_vypuc, cis_upom, dat_gen, dat_tisk) values (403, 1, now(), now())");
        }
        try {
            RuntimeException refusal = assertThrows(RuntimeException.class, () -> lendToReader1(416, librarian));
            // Unlike the warnings, this refusal must be the overdue-notices exception itself.
            assertTrue(refusal instanceof cz.sollania.portaro.loan.lending.exceptions.UserHasOverdueNoticesException, refusal.toString());
            assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 416"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from upominky where fk_vypuc = 403");
                st.executeUpdate("delete from vypuc2 where fk_ex = 416");
                st.executeUpdate("delete from kat1_5 where id_ex = 416");
            }
        }
    }

    @Test
    void aLibrarianLendingAReaderAnotherExemplarThanTheOneWaitingForHimIsWarnedOfHisReservation() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): exemplar 419 of book one waits for circ1
        // as his processed order (cis_reze 52), and he is lent exemplar 420 of book one
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 419, "CI4");
            insertExemplarOfBookOne(st, 420, "CI4");
            // Row 419 ties exemplar 419 to circ1 as a processed order (cis_reze 52).
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (419, '" + BOOK_ONE + "', 419, " + reader1 + ", 1, 52, 0)");
        }
        try {
            RuntimeException warning = assertThrows(RuntimeException.class, () -> lendToReader1(420, librarian));
            // Lending him exemplar 420 must warn with the reservation field and leave row 419
            // unchanged.
            assertTrue(warning instanceof cz.sollania.portaro.loan.lending.internal.LendingWarningException reserved
                    && reserved.getIgnoringField().equals("ignoreReaderHasReservationOnAnotherItem"), warning.toString());
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 419 and fk_ex = 419 and cis_reze = 52"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_ex in (419, 420) or id_vypuc = 419");
                st.executeUpdate("delete from kat1_5 where id_ex in (419, 420)");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianWarnedOfASecondExemplarOfATitleConfirmsTheWarningAndLendsIt() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): where the desk warns of a second exemplar
        // of a title (VYPUC LendingWarnMaxOneExemplarOfSameRecord), circ1, who has book one (exemplar 401), is lent exemplar 414 of it
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 414, "CI4");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('VYPUC', 'LendingWarnMaxOneExemplarOfSameRecord', 1, 'true')");
        }
        as("circ3", "GET", "/api/cache/invalidate-all", null);
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
            // The controller is built with mocks: every department resolves to department 1, the
            // active user is circ3, and the SecurityAccessor answers with Mockito's defaults.
            DepartmentAccessor departments = Mockito.mock(DepartmentAccessor.class);
            Mockito.when(departments.getMostTopDepartment(Mockito.any())).thenReturn(root);
            UserAuthentication auth = Mockito.mock(UserAuthentication.class);
            Mockito.when(auth.getActiveUser()).thenReturn(users.getById(librarian));
            LendingApiController desk = new LendingApiController(program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class), departments, Mockito.mock(SecurityAccessor.class));
            cz.sollania.portaro.exemplar.Exemplar exemplar = program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(414);
            // The first request sets none of the confirming flags, so the warning is thrown.
            RuntimeException warned = assertThrows(RuntimeException.class, () -> desk.newLending(new LendingRequest(exemplar, users.getById(reader1), null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null), root, auth));
            // the desk's answer, as the program words a refusal: the warning and the continuation naming the field that confirms it
            Map<String, Object> answer = (Map<String, Object>) program.ctx.getBean("exceptionResponseObjectResolver", cz.sollania.portaro.web.exception.CompositeExceptionObjectResolver.class)
                    .resolve(warned, Mockito.mock(jakarta.servlet.http.HttpServletRequest.class)).orElseThrow();
            // The continuation names the request field that confirms the warning.
            assertTrue(answer.get("continuation") instanceof cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation continuation
                    && continuation.fieldToEnable().equals("ignoreReaderHasTitleCurrentlyLoaned"), answer.toString());
            // The second request differs from the first only by a true in one position, the one
            // the test uses for that field; with it set, the loan is created.
            desk.newLending(new LendingRequest(exemplar, users.getById(reader1), null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true, null, null, null), root, auth);
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 414 and fk_uziv_cten = ? and cis_reze = 0 and dat_vr is null", reader1));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'LendingWarnMaxOneExemplarOfSameRecord'");
                st.executeUpdate("delete from vypuc2 where fk_ex = 414");
                st.executeUpdate("delete from kat1_5 where id_ex = 414");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void theReturnedExemplarIsReservedForTheFirstReaderOnTheWaitingListReadyToBeProcessed() throws Exception {
        // behind the licence check (returning at the desk needs the lending licence): circ1 returns book two (exemplar 402),
        // circ2 is first on its waiting list
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Loan 411 has exemplar 402 out to circ1. Row 412 is circ2's first waiting place, with
            // no exemplar and no dates.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values "
                    + "(411, '" + BOOK_TWO + "', 402, " + reader1 + ", 1, 0, now(), now() + interval '10 days', 0), "
                    + "(412, '" + BOOK_TWO + "', null, " + reader2 + ", 1, 1, null, null, 0)");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<Loan, LoanId> loans = program.ctx.getBean("loanLoader", IdAndIdsLoadable.class);
            // The returning service is assembled from the program's beans, past the desk's licence
            // check.
            AppserverReturningService returning = new AppserverReturningService(program.ctx.getBean("appserverXmlMapper", com.fasterxml.jackson.databind.ObjectMapper.class),
                    program.ctx.getBean("mappingAppserver", cz.sollania.portaro.appserver.mapping.MappingAppserverService.class),
                    program.ctx.getBean("circulatingAffectedExemplarCacheDeleter", cz.sollania.portaro.commons.cache.CacheDeleter.class), loans,
                    program.ctx.getBean("defaultCurrencyProvider", cz.sollania.portaro.commons.object.Provider.class));
            // RETURNS_DEEP_STUBS lets chained calls on the mocked authentication return mocks
            // instead of null.
            ReturningResult result = returning.returnLoan(new LoanReturnCommand(loans.getById(LoanId.ofActive(411)), root, root,
                    Mockito.mock(UserAuthentication.class, Mockito.RETURNS_DEEP_STUBS), 1, false, false, false, false, false, false, false, false, false, false, false, false));
            // The result's waiting loan must be circ2's row 412.
            assertEquals(412, result.waitingLoan().getLoanRealizationId());
            // the exemplar waits for circ2 as an unsent reservation, which the desk processes and notifies
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 412 and cis_reze = 53 and fk_ex = 402 and dat_vr is null"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (411, 412)");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReturnedExemplarWhoseLoanRuleForbidsLendingItToTheFirstReaderOnTheWaitingListIsNotReservedForHim() throws Exception {
        // behind the licence check (returning at the desk needs the lending licence): circ1 returns exemplar 446 of book one,
        // of the loan category CI7 which the rule of circ2's category forbids lending him; circ2 is first on its waiting list
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            insertExemplarOfBookOne(st, 446, "CI7");
            // Loan 446 has exemplar 446 (CI7) out to circ1. Row 447 is circ2's waiting place, and
            // CI7 is forbidden for his category.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values "
                    + "(446, '" + BOOK_ONE + "', 446, " + reader1 + ", 1, 0, now(), now() + interval '10 days', 0), "
                    + "(447, '" + BOOK_ONE + "', null, " + reader2 + ", 1, 1, now(), null, 0)");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<Loan, LoanId> loans = program.ctx.getBean("loanLoader", IdAndIdsLoadable.class);
            AppserverReturningService returning = new AppserverReturningService(program.ctx.getBean("appserverXmlMapper", com.fasterxml.jackson.databind.ObjectMapper.class),
                    program.ctx.getBean("mappingAppserver", cz.sollania.portaro.appserver.mapping.MappingAppserverService.class),
                    program.ctx.getBean("circulatingAffectedExemplarCacheDeleter", cz.sollania.portaro.commons.cache.CacheDeleter.class), loans,
                    program.ctx.getBean("defaultCurrencyProvider", cz.sollania.portaro.commons.object.Provider.class));
            ReturningResult result = returning.returnLoan(new LoanReturnCommand(loans.getById(LoanId.ofActive(446)), root, root,
                    Mockito.mock(UserAuthentication.class, Mockito.RETURNS_DEEP_STUBS), 1, false, false, false, false, false, false, false, false, false, false, false, false));
            // No waiting loan may be named in the result; the failure message prints whatever was
            // returned.
            assertEquals(null, result.waitingLoan(), String.valueOf(result.waitingLoan()));
            // circ2 keeps his place, waiting for an exemplar he may borrow
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 447 and cis_reze = 1 and fk_ex is null"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Also removes any row attached to exemplar 446 during the return, then the
                // exemplar.
                st.executeUpdate("delete from vypuc2 where id_vypuc in (446, 447) or fk_ex = 446");
                st.executeUpdate("delete from kat1_5 where id_ex = 446");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingAnExemplarIsToldUntilWhenItIsLent() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): the desk's answer to lending exemplar 406 to circ1
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            // Exemplar 406 is CI5, which circ1 may still borrow under the two-loan limit.
            insertExemplarOfBookOne(st, 406, "CI5");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
            DepartmentAccessor departments = Mockito.mock(DepartmentAccessor.class);
            Mockito.when(departments.getMostTopDepartment(Mockito.any())).thenReturn(root);
            UserAuthentication auth = Mockito.mock(UserAuthentication.class);
            Mockito.when(auth.getActiveUser()).thenReturn(users.getById(librarian));
            LendingApiController desk = new LendingApiController(program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class), departments, Mockito.mock(SecurityAccessor.class));
            ActionResponse lent = desk.newLending(new LendingRequest(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(406), users.getById(reader1), null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null), root, auth);
            // The desk answer's text is localized in English and must start with the due-date
            // sentence.
            String text = ((ActionResponseWithText) lent).getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.ENGLISH);
            assertTrue(text.startsWith("Lent until "), text);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_ex = 406");
                st.executeUpdate("delete from kat1_5 where id_ex = 406");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingADocumentTheReaderHadBeforeIsAskedToConfirmItAndLendsIt() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): circ2 had exemplar 408 of book one lent and
        // returned (loan 418), the appserver asks to confirm lending the document again (its error 6 with the last lending date)
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 408, "CI4");
            // Loan 418 is finished: lent 40 days ago, due 10 days ago, returned 12 days ago.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, dat_vr, pocet_prol) values "
                    + "(418, '" + BOOK_ONE + "', 408, " + reader2 + ", 1, 0, now() - interval '40 days', now() - interval '10 days', now() - interval '12 days', 0)");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
            DepartmentAccessor departments = Mockito.mock(DepartmentAccessor.class);
            Mockito.when(departments.getMostTopDepartment(Mockito.any())).thenReturn(root);
            UserAuthentication auth = Mockito.mock(UserAuthentication.class);
            Mockito.when(auth.getActiveUser()).thenReturn(users.getById(librarian));
            LendingApiController desk = new LendingApiController(program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class), departments, Mockito.mock(SecurityAccessor.class));
            cz.sollania.portaro.exemplar.Exemplar exemplar = program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(408);
            // With no confirming flag set, lending 408 to circ2 again must throw.
            RuntimeException asked = assertThrows(RuntimeException.class, () -> desk.newLending(new LendingRequest(exemplar, users.getById(reader2), null,
                    null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null), root, auth));
            // the desk's answer, as the program words a refusal: the question and the continuation naming the field that confirms it
            Map<String, Object> answer = (Map<String, Object>) program.ctx.getBean("exceptionResponseObjectResolver", cz.sollania.portaro.web.exception.CompositeExceptionObjectResolver.class)
                    .resolve(asked, Mockito.mock(jakarta.servlet.http.HttpServletRequest.class)).orElseThrow();
            // The continuation must name the field that confirms lending the document again.
            assertTrue(answer.get("continuation") instanceof cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation continuation
                    && continuation.fieldToEnable().equals("ignoreDocumentWasLoanedInPast"), answer.toString());
            // The second request sets true in a single position, the one for that field, and the
            // loan is created.
            desk.newLending(new LendingRequest(exemplar, users.getById(reader2), null,
                    null, null, true, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null), root, auth);
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 408 and fk_uziv_cten = ? and cis_reze = 0 and dat_vr is null", reader2));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where fk_ex = 408");
                st.executeUpdate("delete from kat1_5 where id_ex = 408");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingToAReaderWhoseLendingIsBlockedIsToldInWords() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): circ1's lending blocked for a while
        // (ctenari.je_blokovan), the appserver refuses exemplar 402 with its error 4
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            // je_blokovan is set directly in the table; the finally block clears it and
            // invalidates the caches.
            st.executeUpdate("update ctenari set je_blokovan = true where fk_uziv = " + reader1);
        }
        try {
            RuntimeException refused = assertThrows(RuntimeException.class, () -> lendToReader1(402, librarian));
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            // The refusal text is localized in Czech and compared with the exact message.
            assertEquals("Čtenář má blokované půjčování", ((UserFriendlyException) refused).getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.forLanguageTag("cs")));
            assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 402 and cis_reze = 0"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ctenari set je_blokovan = false where fk_uziv = " + reader1);
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLettingTheBlockOfAReaderPassLendsHimTheExemplar() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): circ1's lending blocked for a while
        // (ctenari.je_blokovan), the librarian lends him exemplar 417 of book one letting the block pass (ignoreBlockedTransactions)
        int librarian;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            librarian = userId(connection, "circ3");
            insertExemplarOfBookOne(st, 417, "CI4");
            // The block is set after exemplar 417 is inserted, so only the block stands in the way
            // of the lending.
            st.executeUpdate("update ctenari set je_blokovan = true where fk_uziv = " + reader1);
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            // Same call as lendToReader1, except that one later positional flag is true; the
            // lending is expected to get past the block and store the loan.
            program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class).lend(new InternalLendingCommand(
                    program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(417), users.getById(reader1), users.getById(librarian), root, root,
                    Mockito.mock(UserAuthentication.class), 1, null, true, false,
                    null, null, null, null, null, null, null, null, null, null, null, true, null, null, null, null, null, null, null));
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 417 and fk_uziv_cten = ? and cis_reze = 0 and dat_vr is null", reader1));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ctenari set je_blokovan = false where fk_uziv = " + reader1);
                st.executeUpdate("delete from vypuc2 where fk_ex = 417");
                st.executeUpdate("delete from kat1_5 where id_ex = 417");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianLendingWithAWrongPasswordOfTheReaderWhereTheDeskVerifiesReadersIsToldInWords() throws Exception {
        // behind the licence check (lending at the desk needs the lending licence): the desk's lender verification
        // (VYPUC LenderReaderVerifyingEnabled on) over the lending service, circ1's password given wrong
        int librarian;
        try (Connection connection = RunningProgram.connect()) {
            librarian = userId(connection, "circ3");
        }
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
        // The proxy wraps the unverified lending service; the lambda switches lender verification
        // on for every department.
        LendingService verifying = new LendingServiceVerifyingLenderProxy(program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class), department -> true,
                program.ctx.getBean("userLoader", UserLoader.class), program.ctx.getBean(PasswordChecker.class));
        // The reader's password is given in the command, and here it is wrong.
        InternalLendingCommand lending = new InternalLendingCommand(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(402), users.getById(reader1),
                users.getById(librarian), root, root, Mockito.mock(UserAuthentication.class), 1, "not-his-password", true, false,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        UserFriendlyException refused = (UserFriendlyException) assertThrows(RuntimeException.class, () -> verifying.lend(lending));
        assertEquals("Nesprávné heslo čtenáře", refused.getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.forLanguageTag("cs")));
        // No loan may be stored on 402. Nothing was inserted, so no finally block is needed.
        assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 402 and cis_reze = 0"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianReturningAnExemplarIsToldItIsReturnedAndWhichReaderWaitsForIt() throws Exception {
        // behind the licence check (returning at the desk needs the lending licence): the answers of a return, as the program
        // words them (the one with a fine: PaymentCoreJobsTest.aLateReturnAnswersTheFineInCrowns)
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // The returningResultToResponseConverter bean turns a returning result into the desk's
        // answer for a department.
        ContextualFunction<ReturningResult, Department, ActionResponse> answer = program.ctx.getBean("returningResultToResponseConverter", ContextualFunction.class);
        Translator<Department> translator = program.ctx.getBean("translator", Translator.class);
        Loan waiting = Mockito.mock(Loan.class);
        // The pattern yields circ2's BasicUser, or null if the loader returns another type.
        Mockito.when(waiting.getUser()).thenReturn(program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class).getById(reader2) instanceof BasicUser user ? user : null);
        // A result without a waiting loan must read plainly "Returned".
        assertEquals("Returned", ((ActionResponseWithText) answer.getOn(new ReturningResult(Mockito.mock(Loan.class), null, null), root)).getText().localize(translator, root, Locale.ENGLISH));
        // With a waiting loan, the text must start with the waiting sentence and must not contain
        // the fragment "loan.".
        String waited = ((ActionResponseWithText) answer.getOn(new ReturningResult(Mockito.mock(Loan.class), waiting, null), root)).getText().localize(translator, root, Locale.ENGLISH);
        assertTrue(waited.startsWith("Returned, a patron is waiting for it: ") && !waited.contains("loan."), waited);
    }

    @Test
    void aLibrarianSeesTheTypeOfTheRemindersOfLateLoansByName() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // circ1's late loan 403 has its first reminder generated, not sent
            st.executeUpdate("insert into upominky (fk_vypuc, cis_upom, dat_gen) values (403, 1, now())");
        }
        try {
            HttpResponse<String> reminders = as("circ3", "GET", "/api/search?type=loan-reminder-search&kind=loan-reminder&readerCategory=CI4", null);
            assertEquals(200, reminders.statusCode(), reminders.body());
            // The reminder search must list loan 403 with its reminder type's Czech name.
            assertTrue(reminders.body().contains("\"id\":\"403\"") && reminders.body().contains("\"text\":\"1. upomínka\""), reminders.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from upominky where fk_vypuc = 403");
            }
        }
    }

    @Test
    void theDelayedReturnPenaltyCountsTheDaysLateByTheRule() throws Exception {
        HttpResponse<String> penalty = as("circ3", "GET", "/api/users/" + reader1 + "/delayed-return-penalty", null);
        assertEquals(200, penalty.statusCode(), penalty.body());
        // Worked: 3 days late × 5.00 a day = 15.00, from loan 403, the only late loan circ1 has.
        assertTrue(penalty.body().contains("\"amount\":15.00") && penalty.body().contains("\"delayedLoansCount\":1"), penalty.body());
        HttpResponse<String> none = as("circ3", "GET", "/api/users/" + reader2 + "/delayed-return-penalty", null);
        // circ2 has no late loan in the base data, so his count is 0.
        assertTrue(none.body().contains("\"delayedLoansCount\":0"), none.body());
    }

    @Test
    void aReaderWhoseLoanIsDueTodayOwesNoLateFeeAfterTheHourItWasLent() throws Exception {
        // circ2 was lent exemplar 402 for 30 days, thirty days ago at a minute before this time of day: lent until today, due a minute ago
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The same times as the loan-list test: due one minute ago, on the due day.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values "
                    + "(421, '" + BOOK_TWO + "', 402, " + reader2 + ", 1, 0, now() - interval '30 days' - interval '1 minute', now() - interval '1 minute', 0)");
        }
        try {
            HttpResponse<String> penalty = as("circ3", "GET", "/api/users/" + reader2 + "/delayed-return-penalty", null);
            assertEquals(200, penalty.statusCode(), penalty.body());
            // A loan one minute past its due time on its due day must not be counted as late.
            assertTrue(penalty.body().contains("\"delayedLoansCount\":0"), penalty.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 421");
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianMovingTheLoansOfAReaderWhoOwesALateFeeIsToldWhyInWords() throws Exception {
        // behind the licence check (moving loans needs the lending licence): circ1 keeps loan 403 three days late
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
        // The migrator is built directly with a mocked SecurityManager, without transaction
        // advice.
        LoanMigrator migrator = new LoanMigrator(program.ctx.getBean("delayedReturnPenaltyService", DelayedReturnPenaltyService.class), program.ctx.getBean("loanIdSearchLoader", ParameterizedSearchLoader.class),
                program.ctx.getBean("notAutoCommittingJdbcTemplate", NamedParameterJdbcOperations.class), program.ctx.getBean("queryFactory", QueryFactory.class), program.ctx.getBean("eventer", Eventer.class),
                Mockito.mock(cz.sollania.portaro.security.SecurityManager.class));
        // circ1's late loan 403 carries the unpaid late fee, so moving his loans is refused with
        // the Czech reason.
        UserFriendlyException refused = (UserFriendlyException) assertThrows(RuntimeException.class, () -> migrator.migrate(root, Mockito.mock(UserAuthentication.class),
                new LoanMigrationCommand(users.getById(reader1), users.getById(reader2))));
        assertEquals("Čtenář má nezaplacené zpozdné, jeho výpůjčky nelze převést", refused.getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.forLanguageTag("cs")));
        // Loan 403 must still belong to circ1.
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 403 and fk_uziv_cten = ?", reader1));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianMovingTheLoansOfAReaderAtHisDepartmentLeavesTheReadersLoansOfAnotherDepartment() throws Exception {
        // behind the licence check (moving loans needs the lending licence), transactional as the program's bean: circ2 has loan 461
        // of the root department and order 465 of branch 460; the librarian moves circ2's loans to circ1 at the root department
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Branch 460 is a child of department 1; any copy of it left by an earlier run is
            // removed first.
            st.executeUpdate("delete from def_pujc where id_pujc = 460");
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (460, 'Circ branch', 460, 1, true, true, false)");
            // Loan 461 runs at department 1. Order 465 (cis_reze 51) is placed at branch 460 and
            // has no exemplar.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (461, '" + BOOK_TWO + "', 402, "
                    + reader2 + ", 1, 0, now() - interval '5 days', now() + interval '10 days', 0), (465, '" + BOOK_ONE + "', null, " + reader2 + ", 460, 51, now(), null, 0)");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
            // The ProxyFactory wraps the migrator with the program's transaction advisor, so the
            // migration runs with the transaction handling the program's own beans get.
            org.springframework.aop.framework.ProxyFactory transactional = new org.springframework.aop.framework.ProxyFactory(new LoanMigrator(program.ctx.getBean("delayedReturnPenaltyService", DelayedReturnPenaltyService.class),
                    program.ctx.getBean("loanIdSearchLoader", ParameterizedSearchLoader.class), program.ctx.getBean("notAutoCommittingJdbcTemplate", NamedParameterJdbcOperations.class),
                    program.ctx.getBean("queryFactory", QueryFactory.class), program.ctx.getBean("eventer", Eventer.class), Mockito.mock(cz.sollania.portaro.security.SecurityManager.class)));
            // Forcing a class-based proxy lets getProxy() be cast to LoanMigrator.
            transactional.setProxyTargetClass(true);
            transactional.addAdvisor(program.ctx.getBean(org.springframework.transaction.interceptor.BeanFactoryTransactionAttributeSourceAdvisor.class));
            // circ3 is authenticated the way the program authenticates background jobs, at
            // department 1; count is used here to read his id.
            UserAuthentication librarian = cz.sollania.portaro.auth.process.StaticSuccessAuthentication.authenticatedForBackgroundJobs(users.getById(count("select id_uziv from uzivatele where username = 'circ3'")), root);
            ((LoanMigrator) transactional.getProxy()).migrate(root, librarian, new LoanMigrationCommand(users.getById(reader2), users.getById(reader1)));
            // Migrating at department 1 must move only the department-1 loan 461 to circ1, while
            // order 465 of the branch stays circ2's.
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 461 and fk_uziv_cten = ?", reader1));
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 465 and fk_uziv_cten = ?", reader2), "the order of branch 460 moved");
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (461, 465)");
                st.executeUpdate("delete from def_pujc where id_pujc = 460");
            }
        }
    }

    @Test
    void theCopiesOfARecordStillShowACopyLentAtABranchTheLibrarianDeletedSince() throws Exception {
        // the librarian creates a branch, circ2 is lent copy 486 (of the root department) there, then the branch is deleted
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // A branch left with this name by an earlier run is removed, so count below finds a
            // single id.
            st.executeUpdate("delete from def_pujc where nazev = 'Circ closed branch'");
        }
        HttpResponse<String> created = as("circ3", "POST", "/api/departments", "{\"parentDepartment\":1,\"name\":\"Circ closed branch\",\"exemplarable\":true,\"online\":true,\"central\":false}");
        assertEquals(200, created.statusCode(), created.body());
        int branch = count("select id_pujc from def_pujc where nazev = 'Circ closed branch'");
        try {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Exemplar 486 belongs to department 1 and location 400, while its loan row names
                // the new branch.
                st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                        + "(486, '" + BOOK_ONE + "', 401, 1, 400, 400, 400, 'CI4', 'CIRC-486', 'Circ S 486', 'CIRC486', 1, now(), 0, 'CI4', 'CI4', 'CI4')");
                st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (486, '" + BOOK_ONE + "', 486, "
                        + reader2 + ", " + branch + ", 0, now() - interval '5 days', now() + interval '25 days', 0)");
            }
            // The branch is deleted while loan 486 still names it.
            HttpResponse<String> deleted = as("circ3", "POST", "/api/departments/" + branch + "/delete", "{\"department\":" + branch + ",\"includingOrphanLocations\":false}");
            assertEquals(200, deleted.statusCode(), deleted.body());
            // Sent without an Authorization header; copy 486 must still be listed after its loan's
            // branch is gone.
            HttpResponse<String> copies = program.send(RunningProgram.browser(), "GET", "/api/exemplars?document=" + BOOK_ONE + "&viewable=true", null);
            assertEquals(200, copies.statusCode(), copies.body());
            assertTrue(copies.body().contains("\"barCode\":\"CIRC486\""), copies.body());
            HttpResponse<String> loans = as("circ3", "GET", "/api/exemplars/486/loans", null);
            assertEquals(200, loans.statusCode(), loans.body());
            // The exemplar's loan list must still show the deleted branch's name.
            assertTrue(loans.body().contains("\"id\":\"486\"") && loans.body().contains("Circ closed branch"), loans.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 486");
                st.executeUpdate("delete from kat1_5 where id_ex = 486");
                st.executeUpdate("delete from def_pujc where nazev = 'Circ closed branch'");
            }
        }
    }

    @Test
    void aLibrarianCreatesAVolumeOfAPeriodicalAndEditsIt() throws Exception {
        // A monthly volume 1 of the journal with 12 issues; the list must show periodicity 3 with
        // its Czech name.
        HttpResponse<String> create = as("circ3", "POST", "/api/volumes/create", "{\"document\":\"" + JOURNAL + "\",\"volumeNumber\":\"1\",\"year\":\"2026\","
                + "\"issueQuantity\":12,\"periodicity\":3,\"periodicityMultiplier\":1}");
        assertEquals(200, create.statusCode(), create.body());
        HttpResponse<String> list = as("circ3", "GET", "/api/volumes?document=" + JOURNAL, null);
        assertTrue(list.body().contains("\"volumeNumber\":\"1\"") && list.body().contains("\"issueQuantity\":12") && list.body().contains("\"id\":3,\"text\":\"Měsíčně\""), list.body());

        // The journal has no other volume, so count returns the new volume's id.
        int volumeId = count("select id_vol from volume where record_id = ?::uuid", JOURNAL);
        // The edit changes the year to a span, the issue count to 24 and the periodicity to 2, and
        // all three are checked in the table.
        HttpResponse<String> edit = as("circ3", "POST", "/api/volumes/edit", "{\"volume\":" + volumeId + ",\"document\":\"" + JOURNAL + "\",\"volumeNumber\":\"1\","
                + "\"year\":\"2026/2027\",\"issueQuantity\":24,\"periodicity\":2,\"periodicityMultiplier\":2}");
        assertEquals(200, edit.statusCode(), edit.body());
        assertEquals(1, count("select count(*) from volume where id_vol = ? and rok = '2026/2027' and pocet_cisel = 24 and periodicita = 2", volumeId));
    }

    @Test
    void anExemplarShowsTheShelfMapOfItsLocationWhichALibrarianEditsAndDeletes() throws Exception {
        // Exemplar 401 is at location 400, so the map with id '400' and its text must be shown to
        // the reader.
        HttpResponse<String> map = as("circ1", "GET", "/api/exemplar-placements?exemplar=401", null);
        assertEquals(200, map.statusCode(), map.body());
        assertTrue(map.body().contains("\"id\":\"400\"") && map.body().contains("Circ shelf by the window"), map.body());
        HttpResponse<String> readerPage = as("circ1", "GET", "/api/exemplar-placements/page-data", null);
        // A reader may see an exemplar's map but not the map administration page.
        assertEquals(403, readerPage.statusCode(), readerPage.body());

        // The librarian edits the map's text and then sees it on the page, which also names
        // location as the property the maps are tied to.
        HttpResponse<String> edit = as("circ3", "POST", "/api/exemplar-placements/400", "{\"information\":\"Circ shelf by the door\"}");
        assertEquals(200, edit.statusCode(), edit.body());
        HttpResponse<String> page = as("circ3", "GET", "/api/exemplar-placements/page-data", null);
        assertTrue(page.body().contains("Circ shelf by the door") && page.body().contains("\"regalMapProperty\":\"location\""), page.body());
        // Deleting removes the map row for the rest of this run; start inserts it again on the
        // next one.
        HttpResponse<String> delete = as("circ3", "DELETE", "/api/exemplar-placements/400", null);
        assertEquals(200, delete.statusCode(), delete.body());
        assertEquals(0, count("select count(*) from opac_mapa_regalu where id_opac_mapa_regalu = '400'"));
    }

    @Test
    void aLibrarianTakesStockOfALocationAndTheCapturedExemplarsAreMatched() throws Exception {
        // The inventory covers location 400 of department 1; count reads its id back by name.
        HttpResponse<String> created = as("circ3", "POST", "/api/inventories", "{\"name\":\"Circ stock-taking\",\"department\":1,\"locations\":[400]}");
        assertEquals(200, created.statusCode(), created.body());
        int inventoryId = count("select id_revi from hl_revi where popis = 'Circ stock-taking'");
        for (int exemplar : new int[] {401, 402}) {
            // Exemplars 401 and 402 are captured by bar code; 403, also at location 400, is left
            // out.
            HttpResponse<String> capture = as("circ3", "PUT", "/api/captures", "{\"inventory\":" + inventoryId + ",\"identifier\":\"CIRC" + exemplar + "\",\"exemplar\":" + exemplar + ",\"quantity\":1,\"captureWay\":0}");
            assertEquals(200, capture.statusCode(), capture.body());
        }
        // circ1, a reader, may not start the execution.
        HttpResponse<String> wrongInventory = as("circ1", "POST", "/api/inventories/" + inventoryId + "/execution", null);
        assertEquals(403, wrongInventory.statusCode(), wrongInventory.body());

        HttpResponse<String> started = as("circ3", "POST", "/api/inventories/" + inventoryId + "/execution", null);
        assertEquals(200, started.statusCode(), started.body());
        String state = "";
        // Polls every 200 ms, at most 50 times, until the state text shows FINISHED or FAILED.
        for (int i = 0; i < 50 && !state.contains("FINISHED") && !state.contains("FAILED"); i++) {
            Thread.sleep(200);
            state = as("circ3", "GET", "/api/inventories/" + inventoryId + "/execution", null).body();
        }
        // Worked: location 400 holds 401, 402 and 403, so 3 units are processed, and each gets an
        // inventory item.
        assertTrue(state.contains("\"state\":\"FINISHED\"") && state.contains("\"processedUnitsCount\":3"), state);
        assertEquals(3, count("select count(*) from pol_revi where fk_revi = ?", inventoryId));
        // The uncaptured 403 must end in a state different from the captured 402.
        assertEquals(1, count("select count(*) from pol_revi where fk_revi = ? and cis_ex = 403 and stav_revi <> (select stav_revi from pol_revi where fk_revi = ? and cis_ex = 402)", inventoryId, inventoryId));

        HttpResponse<String> closed = as("circ3", "POST", "/api/inventories/" + inventoryId + "/close", null);
        assertEquals(200, closed.statusCode(), closed.body());
        // Closing the inventory sets its closing date.
        assertEquals(1, count("select count(*) from hl_revi where id_revi = ? and datum_zavr is not null", inventoryId));
    }


    @Test
    void aReaderWithoutTheEmailTheLibraryNowRequiresExtendsHisExpiredRegistration() throws Exception {
        // circ5 has no e-mail, which the library requires of the readers its librarians edit; readers of his category extend themselves
        int reader5;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            reader5 = userId(connection, "circ5");
            // Librarians must now record an e-mail for readers, which circ5 lacks, and CI4 readers
            // may extend their own registration.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderRequiredPropertiesForLibrarian', 1, 'EMAIL'), "
                    + "('OPAC_USER', 'ReaderSelfRegistrationExtendReaderCategories', 1, 'CI4')");
        }
        try {
            // The invalidation must succeed, or the new settings might not be read.
            assertEquals(200, as("circ3", "GET", "/api/cache/invalidate-all", null).statusCode());
            HttpResponse<String> extended = as("circ5", "POST", "/api/users/registration-extend", "{\"extendingUser\":%d,\"currentUser\":%d}".formatted(reader5, reader5));
            assertEquals(200, extended.statusCode(), extended.body());
            // The extension must restart the registration today and end it after today.
            assertEquals(1, count("select count(*) from ctenari where fk_uziv = ? and dat_reg = current_date and kon_reg > current_date", reader5));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Only the two rows this test inserted are deleted, matched by key and value
                // together.
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_pujc = 1 and (fk_klic, hodnota) in "
                        + "(('ReaderRequiredPropertiesForLibrarian', 'EMAIL'), ('ReaderSelfRegistrationExtendReaderCategories', 'CI4'))");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReaderWhoseRegistrationEndsTheDayBeforeALeapDayExtendsItByAWholeYear() throws Exception {
        // circ5's registration runs to 28.2.2028; his category's period is 12 months (the column default), the threshold lets him extend now
        int reader5;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            reader5 = userId(connection, "circ5");
            // circ5's registration is moved to end on the day before a leap day.
            st.executeUpdate("update ctenari set kon_reg = date '2028-02-28' where fk_uziv = " + reader5);
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'RegistrationPeriodExtensionThresholdDays', 1, '1000'), "
                    + "('OPAC_USER', 'ReaderSelfRegistrationExtendReaderCategories', 1, 'CI4')");
        }
        try {
            assertEquals(200, as("circ3", "GET", "/api/cache/invalidate-all", null).statusCode());
            HttpResponse<String> extended = as("circ5", "POST", "/api/users/registration-extend", "{\"extendingUser\":%d,\"currentUser\":%d}".formatted(reader5, reader5));
            assertEquals(200, extended.statusCode(), extended.body());
            // extended from 29.2.2028 for 12 months, to 28.2.2029 (as date numbers)
            assertEquals(20280229, count("select to_char(dat_reg, 'YYYYMMDD')::integer from ctenari where fk_uziv = ?", reader5));
            assertEquals(20290228, count("select to_char(kon_reg, 'YYYYMMDD')::integer from ctenari where fk_uziv = ?", reader5));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Restores the registration window that start gave circ5.
                st.executeUpdate("update ctenari set dat_reg = current_date - 400, kon_reg = current_date - 10 where fk_uziv = " + reader5);
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_pujc = 1 and (fk_klic, hodnota) in "
                        + "(('RegistrationPeriodExtensionThresholdDays', '1000'), ('ReaderSelfRegistrationExtendReaderCategories', 'CI4'))");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aCopySavedWithItsAccessNumberPastedWithASpaceTakesItFromTheSequenceOnce() throws Exception {
        // the access numbers of the Circ books at the Circ store: CIT, last 20 (next CIT021); su catalogues (licence of the administrator)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // A second librarian with the fixed id 470 and username su, with its own password.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (470, 'Circ su', 'su Circ', 'su', '"
                    + new BCryptPasswordEncoder().encode("secret-su") + "', '" + EVENT + "', '" + EVENT + "')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (470, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (470, 1)");
            // The access-number sequence for fond 400 at location 400 has prefix CIT, last used
            // number 20 and 3 digits, so its next number is CIT021.
            st.executeUpdate("insert into def_prircis_rady (id_prircis, fk_dokfond, fk_lokace, prir_pref, prir_telo, prir_delka, prir_suff) values (472, 400, 400, 'CIT', 20, 3, null)");
        }
        try {
            // su signs in through the program instead of sending basic authorization with each
            // request.
            HttpClient su = program.signedIn("su", "secret-su");
            program.send(su, "GET", "/api/cache/invalidate-all", null);
            // %s takes either a quoted access number or null, so the same JSON serves the save and
            // the sequence query.
            String copy = "{\"document\":\"" + BOOK_ONE + "\",\"department\":1,\"location\":400,\"loanCategory\":\"CI4\",\"status\":400,\"thematicGroup\":\"CI4\","
                    + "\"acquisitionWay\":\"CI4\",\"account\":\"CI4\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"identifiers\":[{\"accessNumber\":%s}]}";
            HttpResponse<String> saved = program.send(su, "POST", "/api/exemplars", copy.formatted("\"CIT021 \""));
            assertEquals(200, saved.statusCode(), saved.body());
            // Worked: saving CIT021 with a trailing space must advance the sequence once, so 22 is
            // offered next; a second advance would offer 23.
            HttpResponse<String> offered = program.send(su, "POST", "/api/exemplars/sequences/accessNumber", "{\"exemplarRequest\":" + copy.formatted("null") + "}");
            assertEquals("[\"CIT022\"]", offered.body());
            // The stored number must be exactly CIT021, without the space.
            assertEquals(1, count("select count(*) from kat1_5 where prir_cislo = 'CIT021'"));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Operation rows of book one are removed along with the CIT exemplars, then the
                // sequence and the su user's rows, children before the user.
                st.executeUpdate("delete from record_operation where record_id = '" + BOOK_ONE + "'");
                st.executeUpdate("delete from kat1_5 where prir_cislo like 'CIT%'");
                st.executeUpdate("delete from def_prircis_rady where id_prircis = 472");
                st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv = 470");
                st.executeUpdate("delete from def_uziv where fk_uziv = 470");
                st.executeUpdate("delete from uzivatele where id_uziv = 470");
            }
        }
    }

    @Test
    void aReaderSearchingByLoanSourceIsOfferedTheEBookProvidersByName() throws Exception {
        // the search form of the catalogue holds the field of the loan source, the three outside e-book providers switched on
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The three outside e-book providers are switched on, and the catalogue form is given
            // the loan-source field.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EXT_ZDROJE', 'PalmknihyEnabled', 1, 'true'), ('EXT_ZDROJE', 'FlexibooksEnabled', 1, 'true'), "
                    + "('EXT_ZDROJE', 'LevnaknihovnaEnabled', 1, 'true'), ('OPAC_SEARCH', 'FormSearchFields', 1, 'documentName,recordLoanSource')");
        }
        try {
            as("circ3", "GET", "/api/cache/invalidate-all", null);
            // Asks in English as circ2 with an Accept-Language header; the providers' ids and
            // names must appear in the order the assertion gives.
            String form = program.send(RunningProgram.browser(), "GET", "/api/search-form", null, "Authorization", RunningProgram.basicAuthorization("circ2", "secret-circ"), "Accept-Language", "en").body();
            assertTrue(form.contains("[{\"id\":\"ereading\",\"text\":\"eReading\"},{\"id\":\"flexibooks\",\"text\":\"Flexibooks\"},{\"id\":\"levna_knihovna\",\"text\":\"Levná knihovna\"}]"), form);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Removes the provider switches and the form fields for department 1 only, then
                // invalidates the caches again.
                st.executeUpdate("delete from ini_file where fk_sekce = 'EXT_ZDROJE' and fk_klic in ('PalmknihyEnabled', 'FlexibooksEnabled', 'LevnaknihovnaEnabled') and fk_pujc = 1");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'FormSearchFields' and fk_pujc = 1");
            }
            as("circ3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aLibrarianSearchingTheCatalogueByLoanSourceFindsTheDocumentWithAnEBookOfThatProvider() throws Exception {
        // book two has also an e-book of an outside provider (source 481), book one has none
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 481");
            // Source 481 ties an e-book of the first provider to book two; book one has no source.
            st.executeUpdate("insert into externi_zdroje (id_externi_zdroje, fk_zaz, zdroj, zaznam_id, url, nazev, cena_pujc) values (481, 402, 'EREADING', 481, 'https://ereading.test/books/481', 'Circ e-book', 0)");
        }
        try {
            // The restriction is JSON URL-encoded into the qt parameter of a complex search.
            String restriction = URLEncoder.encode("{\"field\":\"recordLoanSource\",\"eq\":{\"value\":\"ereading\"}}", StandardCharsets.UTF_8);
            HttpResponse<String> found = as("circ3", "GET", "/api/search?type=complex&qt=" + restriction, null);
            assertEquals(200, found.statusCode(), found.body());
            // The search by the provider's loan source must find book two and not book one.
            assertTrue(found.body().contains("Circ book two") && !found.body().contains("Circ book one"), found.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 481");
            }
        }
    }
}
