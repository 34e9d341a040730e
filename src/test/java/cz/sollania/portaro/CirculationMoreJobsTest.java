/*
 * Drives the circulation features of a running program end to end and checks what they leave
 * behind. start() seeds the database with definitions, two records, their copies, the readers cr1
 * and cr2, the librarian cr3 and the reader 3950, then starts a local SMTP server and the program.
 * Each test then acts as one of these users over HTTP through as(), or calls Spring beans taken
 * from program.ctx, and checks response bodies, mail caught by the SMTP server and rows read back
 * with count(). The tests share these rows; many restore what they change in a finally block,
 * several also invalidating the program's cache, and the SQL uses PostgreSQL syntax (interval,
 * timestamptz, unnest, ||).
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.Deleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.conversation.FieldEnablingExceptionContinuation;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exception.AdditionalFieldsException;
import cz.sollania.portaro.exemplar.ExemplarLoader;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.lending.CommandToLendingDataConverter;
import cz.sollania.portaro.loan.lending.InternalLendingService;
import cz.sollania.portaro.loan.lending.LendingService;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.resolving.LoanRuleValueResolver;
import cz.sollania.portaro.loan.returning.AppserverReturningService;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.deletion.UserDeletionCommand;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

/**
 * The remaining circulation jobs over HTTP from the start: a librarian processes an order whose
 * exemplar is ready and notifies the reader (mail through GreenMail), prints the confirmation of a
 * reader's loans; a reader asks for a document of another library (interlibrary request); a reader who takes his
 * notices by SMS gets the ready notice as a text message; a reader borrows an e-book of an outside provider and is
 * mailed its link.
 */
class CirculationMoreJobsTest {

    /**
     * The GreenMail server returned by LocalSmtp.start(); mailTo() polls the messages it has
     * received, and stop() shuts it down after the program.
     */
    private static GreenMail smtp;
    /**
     * The running program: send() carries the HTTP calls and ctx hands out the Spring beans that
     * the bean-driven tests use (loaders, lending and returning services, the user deleter). It
     * stays null until the last line of start(), which is why stop() checks it.
     */
    private static RunningProgram program;
    /**
     * The database id of cr1. The users cr1, cr2 and cr3 are inserted without an id, so their ids
     * are generated and read back; reader1 is captured once in start() and spliced into URLs, JSON
     * bodies and SQL, while cr2 and cr3 are looked up again where a test needs them.
     */
    private static int reader1;

    /**
     * All set-up runs over one connection, in this order: settings, clearing of earlier rows,
     * definitions, catalogue, users with their loans, then the 3950 fixture. The mail server and
     * the program are started only after that connection closes, so the program starts with all
     * these rows in place.
     */
    @BeforeAll
    static void start() throws Exception {
        // One BCrypt hash is computed and stored as pwd for cr1, cr2, cr3 and cr3950, so as() can
        // log any of them in with the same plain password. BCrypt salts each call, so the stored
        // hash differs from run to run yet still matches. The readers that the deletion tests
        // insert get no pwd and are only handled through beans.
        String password = new BCryptPasswordEncoder().encode("secret-cr");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Each setting is deleted before it is inserted for department 1 (fk_pujc 1), so a row
            // left by an interrupted run does not give the key a second value. Login is set to the
            // value Username-Password because every test logs in by name and password through
            // as(), and the OPAC_LOAN keys are set to true for the loan and renewal calls.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic in ('LoansEnabled', 'RenewalEnabled')");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true'), ('OPAC_LOAN', 'RenewalEnabled', 1, 'true')");
            // The deletes below remove rows left by earlier runs, each kind before the rows it
            // points at: reminders before loans, loans before copies, copies and holdings before
            // records, the user-linked tables before uzivatele, and payments before the fee
            // definition. Keeping this order lets the deletes succeed where foreign keys join the
            // tables.
            st.executeUpdate("delete from upominky where fk_vypuc between 1600 and 1649");
            // The three conditions together catch the fixture's loan ids, any loan of a fixture
            // copy, and any row of cr1, cr2 or cr3 with a generated id, such as the reservation a
            // standardReservationRequest test creates for cr2 if its own cleanup did not run.
            st.executeUpdate("delete from vypuc2 where id_vypuc between 1600 and 1649 or fk_ex between 1600 and 1649 or fk_uziv_cten in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            // Interlibrary requests written by the mvs-remote test have names beginning with 'Cr
            // ', which this pattern removes, so that test's count of 1 holds on every run.
            st.executeUpdate("delete from mvs_zadanky where nazev like 'Cr %'");
            // The bar code pattern also reaches copies that tests add outside the 1600–1649 id
            // range, such as 1650, 1672, 1676 or 1690, because every copy this class inserts has a
            // bar code beginning with CRM.
            st.executeUpdate("delete from kat1_5 where id_ex between 1600 and 1649 or bar_cod like 'CRM%'");
            st.executeUpdate("delete from record_holding where record_id in ('00000000-0000-4000-8000-000000001601','00000000-0000-4000-8000-000000001602')");
            st.executeUpdate("delete from kat1_4 where id_zaz between 1600 and 1649");
            st.executeUpdate("delete from record where id in ('00000000-0000-4000-8000-000000001601','00000000-0000-4000-8000-000000001602')");
            st.executeUpdate("delete from def_ctenvyp where fk_ctenkat = 'CR6'");
            st.executeUpdate("delete from uziv_kontakty where fk_uziv in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            st.executeUpdate("delete from ctenari where fk_uziv in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            st.executeUpdate("delete from osoby where fk_uziv in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            st.executeUpdate("delete from def_uziv where fk_uziv in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (select id_uziv from uzivatele where username in ('cr1','cr2','cr3'))");
            st.executeUpdate("delete from uzivatele where username in ('cr1','cr2','cr3')");
            // The definitions are removed last and reinserted right below with the same ids (1600,
            // CR6, CR7), which is why every row referring to them had to go first; this also
            // resets values that tests change on them, such as popl_reze.
            st.executeUpdate("delete from def_fond where id_fond = 1600");
            st.executeUpdate("delete from platby where fk_popl = 1600");
            st.executeUpdate("delete from def_popl where id_popl = 1600");
            st.executeUpdate("delete from def_status where id_status = 1600");
            st.executeUpdate("delete from def_lokace where id_lokace = 1600");
            st.executeUpdate("delete from def_vypkat where id_vypkat in ('CR6', 'CR7')");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'CR6'");
            st.executeUpdate("delete from def_temskup where id_temskup = 'CR6'");
            st.executeUpdate("delete from def_zpnab where id_zpnab = 'CR6'");
            st.executeUpdate("delete from def_ucty where id_uctu = 'CR6'");
            // Every copy this class inserts points at fond, status and location 1600 and at loan
            // category CR6, or CR7 for copies 1604 and 1672; status 1600 has je_vypuc and je_reze
            // true, and fond 1600 is of fond_type_id 'standard'.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (1600, 'Cr books', 1600, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (1600, 'Cr lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (1600, 'Cr store', 'CR', 1600)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl) values ('CR6', 'Cr loan', 1600, true, false, true, true, false)");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('CR6', 'Cr reader', 1600, true, true, false)");
            // The rule for reader category CR6 with loan category CR6 has doba_vyp 30 and
            // popl_reze 0; the renewal tests count on these 30 days, and the reservation fee test
            // later raises popl_reze of this very rule to 7.
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp, popl_obj, popl_reze) values ('CR6', 'CR6', true, true, 30, 2, 5.00, 10, 0, 0)");
            // loan category CR7 is not renewable; 1600 is a reservation fee (amount type category 2)
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl) values ('CR7', 'Cr short loan', 1601, true, false, false, true, false)");
            // The rule for reader category CR6 with loan category CR7 gives doba_vyp 7; the
            // non-renewable test gives its CR7 copy a due date seven days out to match.
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, pokuta, max_vyp, popl_obj, popl_reze) values ('CR6', 'CR7', true, true, 7, 2, 5.00, 10, 0, 0)");
            // Fee definition 1600 is what the reservation fee test looks for in platby.fk_popl,
            // with the amount -7 that popl_reze 7 produces.
            st.executeUpdate("insert into def_popl (id_popl, nazev, fk_typpopl, poradi, je_povol) values (1600, 'Cr reservation fee', 2, 1600, true)");
            // These three rows exist so that fk_temskup, fk_zpnab and fk_uctu of the fixture
            // copies refer to rows created here.
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('CR6', 'Cr themes', 1600)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('CR6', 'Cr purchase', 1600)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('CR6', 'Cr account', 1600, false)");
            // Book one and book two, with fixed UUIDs ending in 1601 and 1602 and id_zaz 1601 and
            // 1602. Their creation and activation event, like that of every user here, is the
            // event id ending in 0001, which this class refers to but never inserts, so the
            // database must already hold it.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values  ('00000000-0000-4000-8000-000000001601', 1600, 'Cr book one', 1601, 'cr book one', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4),  ('00000000-0000-4000-8000-000000001602', 1600, 'Cr book two', 1602, 'cr book two', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // The kat1_4 rows carry the same id_zaz values, which kat1_5.fk_zaz and
            // externi_zdroje.fk_zaz also use to refer to the record.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('00000000-0000-4000-8000-000000001601', 1601, 'Cr Author', 2020), ('00000000-0000-4000-8000-000000001602', 1602, 'Cr Author', 2021)");
            // Both books are held by department 1, the department the bean-driven tests load and
            // pass as root.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('00000000-0000-4000-8000-000000001601', 1, '00000000-0000-4000-8000-000000000001'), ('00000000-0000-4000-8000-000000001602', 1, '00000000-0000-4000-8000-000000000001')");
            // Copy 1601 belongs to book one, copies 1602 and 1603 to book two; prir_cislo,
            // signatura and bar_cod follow the id, so the tests can look for CRM1601, CRM-1601 or
            // 'Cr S 1601' in printed pages, CSV lines, search results and mail.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values  (1601, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR6', 'CRM-1601', 'Cr S 1601', 'CRM1601', 1, now(), 0, 'CR6', 'CR6', 'CR6'),  (1602, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR6', 'CRM-1602', 'Cr S 1602', 'CRM1602', 1, now(), 0, 'CR6', 'CR6', 'CR6'),  (1603, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR6', 'CRM-1603', 'Cr S 1603', 'CRM1603', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            // The three users get generated ids; zobr_jmeno and zobr_jmeno_jp hold the same two
            // words in opposite order.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values  ('Cr cr1', 'cr1 Cr', 'cr1', '" + password + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'),  ('Cr cr2', 'cr2 Cr', 'cr2', '" + password + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'),  ('Cr cr3', 'cr3 Cr', 'cr3', '" + password + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // This and the other per-user inserts select id_uziv by username, because the
            // generated ids are not known in advance.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Cr', username from uzivatele where username in ('cr1','cr2','cr3')");
            // Only cr1 and cr2 get a contact, of typ '2', with an address built from the username;
            // the notice and processing tests wait for mail at these addresses through mailTo(),
            // and cr3 gets no contact at all.
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) select id_uziv, username || '@readers.test', '2', 1 from uzivatele where username in ('cr1','cr2')");
            // cr1 and cr2 become readers of category CR6 in department 1, registered from ten days
            // ago to 300 days ahead, with typ_tisk_reze '1'. The two SMS failure tests switch cr2
            // to '2' or '3' for their duration and set him back to '1' afterwards.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) select id_uziv, 'CR6', 1, 'CRMR' || username, current_date - 10, current_date + 300, true, false, '1', '1' from uzivatele where username in ('cr1','cr2')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username in ('cr1','cr2')");
            // cr3 gets a def_uziv row (uroven 99, je_servis_www true) and a vaz_uziv_pujc row
            // instead of a ctenari row; every librarian action in the tests, and every cache
            // invalidation call, is made as cr3.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'cr3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'cr3'");
            // Loan 1601 is copy 1601 lent to cr1 with cis_reze 0, due in ten days and not yet
            // renewed; it is the loan that the renewal, reminder, print, CSV, search and
            // designation tests look at.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) select 1601, '00000000-0000-4000-8000-000000001601', 1601, id_uziv, 1, 0, now() + interval '10 days', 0 from uzivatele where username = 'cr1'");
            // Row 1602 is cr2's request for book two with cis_reze 51 and no copy; the processing
            // test gives it copy 1602 and expects cis_reze 52, and the SMS failure tests notify
            // it.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1602, '00000000-0000-4000-8000-000000001602', id_uziv, 1, 51, 0 from uzivatele where username = 'cr2'");
            // Row 1603 is cr1's request for book two, also at cis_reze 51 without a copy; the
            // first notify test mails cr1 about it, and the held-copy test tries to process it
            // with copy 1614.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1603, '00000000-0000-4000-8000-000000001602', id_uziv, 1, 51, 0 from uzivatele where username = 'cr1'");
            // Reminder number 2 on loan 1601 is what makes overdueNoticesCount 2 and what the
            // reminder search with loanReminderType=2 finds.
            st.executeUpdate("insert into upominky (fk_vypuc, cis_upom, dat_gen) values (1601, 2, now())");
            // count() returns the first column of the first row, so here it yields cr1's generated
            // id rather than a number of rows.
            reader1 = count(connection, "select id_uziv from uzivatele where username = 'cr1'");
            // Reader 3950's rows use fixed ids, so rows from an earlier run are removed before the
            // inserts below would collide with them; stop() runs the same deletion.
            deleteTemplateFixture(st);
            // reader 3950 takes his notices by SMS (print type 2, set by the library) and borrows the e-book 3950 of an outside provider
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(3950, 'Tpl Reader', 'Reader Tpl', 'cr3950', '" + password + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // 3950 is inserted with an explicit id_uziv, so every later statement and URL can name
            // him directly without a lookup.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3950, 'Tpl', 'Reader')");
            // Two contacts: an address of typ '2' at order 1 and a phone number of typ '0' at
            // order 2; the contacts test expects both types shown in words, and the SMS test
            // expects this phone as the recipient.
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3950, 'cr3950@readers.test', '2', 1), (3950, '+420777003950', '0', 2)");
            // Unlike cr1 and cr2, 3950 has typ_tisk_reze '2', which the SMS tests rely on so that
            // his notices go out as text messages.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values (3950, 'CR6', 1, 'CRMR3950', current_date - 10, current_date + 300, true, false, '1', '2')");
            // He is linked to department 1 only, which the branch desk test relies on when it
            // notifies him from branch 1660.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3950, 1)");
            // Row 3950 is his request for book one (cis_reze 51, no copy), the row the SMS notify
            // test notifies.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (3950, '00000000-0000-4000-8000-000000001601', 3950, 1, 51, 0)");
            // External source 3950 refers to book one by fk_zaz 1601 and carries the link that the
            // e-book test expects both in the HTTP answer and in the mail; cena_pujc is 0.
            st.executeUpdate("insert into externi_zdroje (id_externi_zdroje, fk_zaz, zdroj, zaznam_id, url, nazev, cena_pujc) values (3950, 1601, 'EREADING', 3950, 'https://ereading.test/books/3950', 'Cr e-book', 0)");
        }
        // The mail server is started after the fixture and before the program, so mail the program
        // sends during any test is caught; the program comes up last.
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
    }

    /**
     * Binds each parameter by position from 1, as JDBC numbers them, and returns the first column
     * of the first row as an int. It therefore serves for counts and single ids alike:
     * count(connection, "select id_uziv from uzivatele where username = 'cr1'") yields cr1's id,
     * and count("select cis_reze ...") yields the value itself.
     */
    private static int count(Connection connection, String sql, Object... params) throws Exception {
        try (PreparedStatement select = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                select.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = select.executeQuery()) {
                // The result of next() is not checked, so the query must return a row; with none,
                // getInt fails, and a SQL NULL comes back as 0.
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Opens its own connection for each call, so each check reads what is committed at that
     * moment, after the HTTP call or bean call has returned.
     */
    private static int count(String sql, Object... params) throws Exception {
        try (Connection connection = RunningProgram.connect()) {
            return count(connection, sql, params);
        }
    }

    /**
     * Closes the program first, then the mail server, then removes only the 3950 fixture; the rows
     * in the 1600 range stay in the database until the next start() clears them.
     */
    @AfterAll
    static void stop() throws Exception {
        // Both fields are checked because start() may have failed before assigning them, and
        // stop() still runs.
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteTemplateFixture(st);
        }
    }

    /**
     * Removes reader 3950 and every row this class makes for him, the most dependent first: SMS
     * sendings (joined to message_sending by message_sending_id, as the SMS test's query shows),
     * sendings, messages, the external source, his loans and requests, his department link, the
     * per-user tables and the user. It also clears the messages the SMS tests produce for him.
     */
    private static void deleteTemplateFixture(Statement st) throws Exception {
        st.executeUpdate("delete from message_sending_sms where message_sending_id in (select id from message_sending where recipient_user_id = 3950)");
        st.executeUpdate("delete from message_sending where recipient_user_id = 3950");
        st.executeUpdate("delete from message where target_user_id = 3950");
        st.executeUpdate("delete from externi_zdroje where id_externi_zdroje = 3950");
        st.executeUpdate("delete from vypuc2 where id_vypuc = 3950 or fk_uziv_cten = 3950");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 3950");
        // These three tables share the column fk_uziv, so one statement shape serves all of them;
        // the same loop appears for reader 1630 and in deleteReaderToDelete.
        for (String table : new String[] {"ctenari", "uziv_kontakty", "osoby"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv = 3950");
        }
        st.executeUpdate("delete from uzivatele where id_uziv = 3950");
    }

    /**
     * Sends one request as the given user with a Basic authorization header built from the shared
     * password; json is the request body, or null for none.
     */
    private HttpResponse<String> as(String user, String method, String path, String json) throws Exception {
        return program.send(RunningProgram.browser(), method, path, json, "Authorization", RunningProgram.basicAuthorization(user, "secret-cr"));
    }

    /**
     * Polls the received mail up to 50 times, 200 ms apart (about ten seconds), and returns the
     * first message whose first To recipient equals the address exactly, or null. Messages are
     * scanned in the order received and not cleared, so if one address is mailed twice in a run,
     * the earlier message is returned.
     */
    private static MimeMessage mailTo(String address) throws Exception {
        for (int i = 0; i < 50; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                // Only the first To recipient is compared, by the toString() of the address
                // against the plain address string.
                if (message.getRecipients(Message.RecipientType.TO)[0].toString().equals(address)) {
                    return message;
                }
            }
            Thread.sleep(200);
        }
        // Returning null lets each caller fail with its own message; the callers test mail != null
        // before reading it.
        return null;
    }

    /**
     * Row 1603 is cr1's request for book two; notifying it must answer 200 and send cr1 a mail
     * whose subject and body both name book two.
     */
    @Test
    void aLibrarianNotifiesAReaderThatHisOrderIsReady() throws Exception {
        HttpResponse<String> notice = as("cr3", "POST", "/api/loan-items/1603/notify", null);
        assertEquals(200, notice.statusCode(), notice.body());
        MimeMessage mail = mailTo("cr1@readers.test");
        // The null check comes first in the &&, so a missing mail fails this assertion instead of
        // throwing on getSubject().
        assertTrue(mail != null && mail.getSubject().contains("Cr book two"));
        assertTrue(GreenMailUtil.getBody(mail).contains("Cr book two"), GreenMailUtil.getBody(mail));
    }

    /**
     * Row 3950 is 3950's request for book one, and his typ_tisk_reze '2' sends the notice as SMS,
     * so exactly one message_sending_sms row must exist for his phone with content starting with
     * the expected Czech text naming book one.
     */
    @Test
    void aLibrarianNotifiesByTextMessageAReaderWhoTakesHisNoticesSo() throws Exception {
        HttpResponse<String> notice = as("cr3", "POST", "/api/loan-items/3950/notify", null);
        assertEquals(200, notice.statusCode(), notice.body());
        // The join through message_sending selects the sendings of user 3950, and the like pattern
        // fixes only the start of the text. The branch desk test writes another SMS for 3950
        // naming book two, which this pattern does not match, so the count stays 1 whichever test
        // runs first.
        assertEquals(1, count("select count(*) from message_sending_sms m join message_sending s on s.id = m.message_sending_id "
                + "where s.recipient_user_id = 3950 and m.recipient_phone_number = '+420777003950' and m.content like 'Titul Cr book one je pro Vás připraven%'"));
    }

    /**
     * cr2 is switched to SMS notices while he has only an address contact, so the notice of row
     * 1602 cannot go out; the answer must be 404 with the exception text Nenalezeno.
     */
    @Test
    void aLibrarianNotifyingAReaderWithoutAPhoneForHisTextMessagesIsToldInWords() throws Exception {
        // cr2 takes his notices by SMS (print type 2) and has no phone
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The change is made straight in the database, so the cache is invalidated before the
            // notify call and again in finally after typ_tisk_reze is set back to '1'.
            st.executeUpdate("update ctenari set typ_tisk_reze = '2' where fk_uziv = (select id_uziv from uzivatele where username = 'cr2')");
        }
        try {
            as("cr3", "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> notice = as("cr3", "POST", "/api/loan-items/1602/notify", null);
            assertEquals(404, notice.statusCode(), notice.body());
            assertTrue(notice.body().contains("\"exception\":\"Nenalezeno\""), notice.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ctenari set typ_tisk_reze = '1' where fk_uziv = (select id_uziv from uzivatele where username = 'cr2')");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * With typ_tisk_reze '3' and all his contacts deleted, cr2 has neither channel; the answer
     * must still be 200, and the body as a whole must be one JSON object whose text field is
     * Nenalezeno.
     */
    @Test
    void aLibrarianNotifyingAReaderWhoseTextMessageFailsGetsTheFailureAsAWholeAnswer() throws Exception {
        // cr2 takes his notices by e-mail and SMS (print type 3) and has neither an e-mail nor a phone
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("update ctenari set typ_tisk_reze = '3' where fk_uziv = (select id_uziv from uzivatele where username = 'cr2')");
            // Deleting the contacts also removes the address the processing test mails; finally
            // reinserts it with the same statement start() used.
            st.executeUpdate("delete from uziv_kontakty where fk_uziv = (select id_uziv from uzivatele where username = 'cr2')");
        }
        try {
            as("cr3", "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> notice = as("cr3", "POST", "/api/loan-items/1602/notify", null);
            // FAIL_ON_TRAILING_TOKENS makes readTree reject a body with anything after its first
            // JSON value, such as two objects written one after the other, so the next assertion
            // holds only when the failure arrives as a single object.
            assertEquals(200, notice.statusCode(), notice.body());
            // one JSON object, as a browser parses it
            assertEquals("Nenalezeno", new com.fasterxml.jackson.databind.ObjectMapper().enable(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_TRAILING_TOKENS)
                    .readTree(notice.body()).path("text").asText(), notice.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ctenari set typ_tisk_reze = '1' where fk_uziv = (select id_uziv from uzivatele where username = 'cr2')");
                st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) select id_uziv, username || '@readers.test', '2', 1 from uzivatele where username = 'cr2'");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * 3950 borrows external source 3950 for himself (requester is his own id); the answer must
     * contain the link, and a mail to his address must name the e-book in its subject and carry
     * both title and link in its body.
     */
    @Test
    void aReaderBorrowsAnEBookOfAnOutsideProviderAndIsMailedItsLink() throws Exception {
        HttpResponse<String> lent = as("cr3950", "POST", "/api/loan-items/request/externalLendingRequest", "{\"externalLoanRecordId\":3950,\"requester\":3950}");
        assertEquals(200, lent.statusCode(), lent.body());
        assertTrue(lent.body().contains("https://ereading.test/books/3950"), lent.body());
        MimeMessage mail = mailTo("cr3950@readers.test");
        // GreenMailUtil.getBody returns the raw body, in which quoted-printable soft line breaks
        // ("=" at a line end) can split a long link; removing "=" followed by CRLF or LF joins
        // such lines before the search. Without a mail the failure message is just "no mail".
        String body = mail == null ? "no mail" : GreenMailUtil.getBody(mail).replaceAll("=\\r?\\n", "");
        assertTrue(mail != null && mail.getSubject().contains("Cr e-book"), body);
        assertTrue(body.contains("Cr e-book") && body.contains("https://ereading.test/books/3950"), body);
    }

    /**
     * cr1 asks for the e-book naming 3950 as requester; the answer must be 403 with exactly the
     * JSON holding the exception Přístup odepřen.
     */
    @Test
    void aReaderBorrowingAnEBookForAnotherReaderIsRefusedInWords() throws Exception {
        HttpResponse<String> refused = as("cr1", "POST", "/api/loan-items/request/externalLendingRequest", "{\"externalLoanRecordId\":3950,\"requester\":3950}");
        assertEquals(403, refused.statusCode(), refused.body());
        assertEquals("{\"exception\":\"Přístup odepřen\"}", refused.body());
    }

    /**
     * Turns on the debt check for external loans in department 1 and gives 3950 a payment of -30
     * under fee definition 5, which this class refers to but does not create; the answer must
     * carry the exception about his debt. The status code appears only in the failure message and
     * is not asserted.
     */
    @Test
    void aReaderWithADebtBorrowingAnEBookWhereDebtsAreCheckedIsToldOfHisDebt() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EXT_ZDROJE', 'ExtLoansCheckDebts', 1, 'true')");
            st.executeUpdate("insert into platby (fk_uziv_vlastnik, castka, fk_popl, fk_pujc, datcas) values (3950, -30, 5, 1, now())");
            // The inner try sits within the connection's try, so its finally can still use st to
            // remove the payment and the setting before the connection closes.
            try {
                as("cr3", "GET", "/api/cache/invalidate-all", null);
                HttpResponse<String> refused = as("cr3950", "POST", "/api/loan-items/request/externalLendingRequest", "{\"externalLoanRecordId\":3950,\"requester\":3950}");
                assertTrue(refused.body().contains("\"exception\":\"Čtenář má dluh "), refused.statusCode() + " " + refused.body());
            } finally {
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 3950");
                st.executeUpdate("delete from ini_file where fk_sekce = 'EXT_ZDROJE' and fk_klic = 'ExtLoansCheckDebts'");
                as("cr3", "GET", "/api/cache/invalidate-all", null);
            }
        }
    }

    /**
     * Processing row 1602 with copy 1602 must answer 200, mail cr2 a body containing CRM1602, and
     * leave the row with that copy and cis_reze 52. Processing it a second time must fail with 500
     * and PROCESSED_ORDER in the body. The row is left processed afterwards.
     */
    @Test
    void aLibrarianProcessesAReadyOrderWithItsExemplarAndTheReaderIsMailed() throws Exception {
        HttpResponse<String> processed = as("cr3", "POST", "/api/loan-items/1602/process", "{\"exemplar\":1602}");
        assertEquals(200, processed.statusCode(), processed.body());
        MimeMessage mail = mailTo("cr2@readers.test");
        // The failure message reads the body only when a mail came, so a missing mail does not
        // throw inside the assertion.
        assertTrue(mail != null && GreenMailUtil.getBody(mail).contains("CRM1602"), mail == null ? "no mail" : GreenMailUtil.getBody(mail));
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1602 and fk_ex = 1602 and cis_reze = 52"));

        HttpResponse<String> again = as("cr3", "POST", "/api/loan-items/1602/process", "{\"exemplar\":1602}");
        assertEquals(500, again.statusCode(), again.body());
        assertTrue(again.body().contains("PROCESSED_ORDER"), again.body());
    }

    /**
     * The confirmation must list cr1's loan 1601 with its title and bar code, but not book two,
     * which cr1 has only requested (row 1603, no copy).
     */
    @Test
    void aLibrarianPrintsTheConfirmationOfAReadersLoans() throws Exception {
        HttpResponse<String> page = as("cr3", "GET", "/users/" + reader1 + "/print-loan-confirmation", null);
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("Cr book one") && page.body().contains("CRM1601"), page.body());
        assertTrue(!page.body().contains("Cr book two"), page.body());
    }

    /**
     * The export link is taken from the reader's detail view rather than built, so the test
     * follows whatever parameters the program puts after the target; the pattern runs from
     * export?object=<id>&target=user-active-loans-csv up to the next double quote.
     */
    @Test
    void aLibrarianExportsAReadersActiveLoansAsCsv() throws Exception {
        // the CSV link that the reader's detail view offers (a template export descriptor)
        Matcher link = Pattern.compile("export\\?object=" + reader1 + "&target=user-active-loans-csv[^\"]*")
                .matcher(as("cr3", "GET", "/api/users/" + reader1 + "/detail-view", null).body());
        assertTrue(link.find(), "no CSV export link");
        // group() is the whole match, which starts without a slash, so one is prepended to form
        // the path.
        HttpResponse<String> csv = as("cr3", "GET", "/" + link.group(), null);
        assertEquals(200, csv.statusCode(), csv.body());
        // An absent Content-Disposition header becomes an empty string here and fails the check
        // for loans.csv.
        assertTrue(csv.headers().firstValue("Content-Disposition").orElse("").contains("loans.csv"), csv.headers().toString());
        // Only the end of the header line is fixed, so any columns before the document column may
        // differ; the body is stripped and split on CRLF or LF, and the first line is the header.
        assertTrue(csv.body().strip().split("\r?\n")[0].endsWith("Dokument;Čárový kód;Signatura;Přírůstkové číslo;Stav;Vypůjčeno;Vrátit do;Prodloužení"), csv.body());
        // Each value is quoted and values are separated by semicolons, in the order of the header:
        // title, bar code, signatura, prir_cislo.
        assertTrue(csv.body().contains("\"Cr book one\";\"CRM1601\";\"Cr S 1601\";\"CRM-1601\";"), csv.body());
    }

    /**
     * cr1 sends an interlibrary request for himself, and one matching mvs_zadanky row must appear.
     * A request by cr2 naming cr1 as requester must get 403, and one of cr1 without a document
     * name or deadline 400; neither may leave a row.
     */
    @Test
    void aReaderAsksForADocumentOfAnotherLibraryForHimselfOnly() throws Exception {
        // The deadline is 14 days ahead as an ISO-8601 instant; the database check accepts any
        // date beyond 13 days, leaving a day of slack.
        String deadline = java.time.Instant.now().plus(java.time.Duration.ofDays(14)).toString();
        HttpResponse<String> sent = as("cr1", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentName\":\"Cr remote book\",\"documentAuthor\":\"Cr Writer\",\"documentYear\":1999,\"note\":\"Cr chapter 2\","
                + "\"deadline\":\"" + deadline + "\",\"byCopySolvable\":true,\"eventuallyReservable\":false,\"inPlaceLendable\":false,\"abroadDeliverable\":false}");
        assertEquals(200, sent.statusCode(), sent.body());
        // Besides the fields sent, the row must have fk_pujc_vyt 1, je_aktiv false and
        // lze_fotokopie true (from byCopySolvable); start() deletes names beginning with 'Cr ', so
        // the count is 1 on each run.
        assertEquals(1, count("select count(*) from mvs_zadanky where nazev = 'Cr remote book' and autor = 'Cr Writer' and rok = 1999 and fk_uziv_cten = ? and fk_pujc_vyt = 1 and je_aktiv = false and lze_fotokopie and dat_zajemdo > now() + interval '13 days'", reader1));

        HttpResponse<String> forOther = as("cr2", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentName\":\"Cr other book\","
                + "\"deadline\":\"" + deadline + "\",\"byCopySolvable\":false,\"eventuallyReservable\":false,\"inPlaceLendable\":false,\"abroadDeliverable\":false}");
        assertEquals(403, forOther.statusCode(), forOther.body());
        HttpResponse<String> nameless = as("cr1", "POST", "/api/mvs-remote/send", "{\"requester\":" + reader1 + ",\"documentAuthor\":\"Cr Writer\"}");
        assertEquals(400, nameless.statusCode(), nameless.body());
        // The second condition catches a row the nameless request might have written, since it had
        // no name but had the author.
        assertEquals(0, count("select count(*) from mvs_zadanky where nazev = 'Cr other book' or (nazev is null and autor = 'Cr Writer')"));
    }

    /**
     * The reminder search by reader category CR6 and reminder type 2 must find loan 1601 through
     * the reminder start() gave it; type 3 must return an empty content array and no trace of the
     * copy.
     */
    @Test
    void aLibrarianFindsTheUnsentRemindersOfAReaderCategoryByTheReminderSearchForm() throws Exception {
        String found = as("cr3", "GET", "/api/search?type=loan-reminder-search&kind=loan-reminder&readerCategory=CR6&loanReminderType=2", null).body();
        assertTrue(found.contains("CRM1601"), found);
        String otherType = as("cr3", "GET", "/api/search?type=loan-reminder-search&kind=loan-reminder&readerCategory=CR6&loanReminderType=3", null).body();
        assertTrue(otherType.contains("\"content\":[]") && !otherType.contains("CRM1601"), otherType);
    }

    @Test
    void aReaderWhoseLoanHasItsSecondReminderSeesTwoOverdueNoticesOnIt() throws Exception {
        // loan 1601 of cr1 has its 2nd reminder (upominky cis_upom 2)
        String loans = as("cr1", "GET", "/api/loan-items?types=loan&user=" + reader1, null).body();
        // On failure only the overdueNoticesCount field is shown: (?s) lets the dots cross line
        // ends and the replacement keeps the captured field alone.
        assertTrue(loans.contains("\"overdueNoticesCount\":2"), loans.replaceAll("(?s).*(\"overdueNoticesCount\":\\d+).*", "$1"));
    }

    /**
     * Sets a fixed lend instant on loan 1601; a search for cr1's loans over the month holding it
     * must return the loan with that exact lendDate, and a search starting with the next month
     * must return nothing. The new lend date is not put back; the ordering test sets the same
     * value.
     */
    @Test
    void aLibrarianFindsTheLoansLentInADateRangeByTheLoanSearchForm() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("update vypuc2 set dat_vyp = '2026-03-10T10:00:00Z' where id_vypuc = 1601");
        }
        String march = as("cr3", "GET", "/api/search?type=loan-search&kind=loan&lender=" + reader1 + "&lendFromDate=2026-03-01T00:00:00Z&lendToDate=2026-03-31T00:00:00Z", null).body();
        assertTrue(march.contains("CRM1601") && march.contains("\"lendDate\":\"2026-03-10T10:00:00Z\""), march);
        String april = as("cr3", "GET", "/api/search?type=loan-search&kind=loan&lender=" + reader1 + "&lendFromDate=2026-04-01T00:00:00Z", null).body();
        assertTrue(april.contains("\"content\":[]"), april);
    }

    /**
     * Loan 1604, on the same copy and reader, has the higher id but the earlier lend date; the
     * loans of copy 1601 must list loan 1601 first, which is checked by the positions of the two
     * instants in the body.
     */
    @Test
    void theLoansOfAnExemplarComeNewestLentFirst() throws Exception {
        // loan 1604 has the higher id but was lent before loan 1601
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("update vypuc2 set dat_vyp = '2026-03-10T10:00:00Z' where id_vypuc = 1601");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) "
                    + "values (1604, '00000000-0000-4000-8000-000000001601', 1601, " + reader1 + ", 1, 0, '2026-01-10T10:00:00Z', now() + interval '5 days', 0)");
        }
        try {
            String loans = as("cr3", "GET", "/api/exemplars/1601/loans", null).body();
            // indexOf finds the first place of each instant, so the comparison holds only when the
            // later-lent loan appears before the earlier one.
            assertTrue(loans.contains("\"lendDate\":\"2026-03-10T10:00:00Z\"") && loans.indexOf("2026-03-10T10:00:00Z") < loans.indexOf("2026-01-10T10:00:00Z"), loans);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1604");
            }
        }
    }

    /**
     * Reader 3950's two contacts must come back with their types as text: E-mail for the typ '2'
     * contact and Telefon pro SMS for the typ '0' one.
     */
    @Test
    void aLibrarianSeesTheContactsOfAReaderWithTheirTypesInWords() throws Exception {
        HttpResponse<String> user = as("cr3", "GET", "/api/users/3950", null);
        assertEquals(200, user.statusCode(), user.body());
        assertTrue(user.body().contains("\"text\":\"E-mail\"") && user.body().contains("\"text\":\"Telefon pro SMS\""), user.body());
    }

    @Test
    void aLibrarianSeesALoanDesignatedByTheBarCodeOfItsExemplar() throws Exception {
        // the designation is also the item identifier that a self-check terminal gets for the loan (SIP2)
        HttpResponse<String> loan = as("cr3", "GET", "/api/loan-items/1601", null);
        // Loan 1601 holds copy 1601, whose bar code is CRM1601, so that code is the designation
        // expected.
        assertEquals(200, loan.statusCode(), loan.body());
        assertTrue(loan.body().contains("\"designation\":\"CRM1601\""), loan.body());
    }

    /**
     * Loan 1601's copy is in category CR6, whose je_prol is true in start(), so the loan's
     * category must report renewable true.
     */
    @Test
    void aLibrarianSeesTheLoanCategoryOfALentExemplarRenewable() throws Exception {
        HttpResponse<String> loan = as("cr3", "GET", "/api/loan-items/1601", null);
        assertEquals(200, loan.statusCode(), loan.body());
        // [^}]* keeps the match inside the loanCategory object, so renewable true must belong to
        // the CR6 category and not to another object in the body.
        assertTrue(loan.body().matches("(?s).*\"loanCategory\":\\{\"id\":\"CR6\"[^}]*\"renewable\":true.*"), loan.body());
    }

    /**
     * Raises popl_reze of rule CR6/CR6 to 7 and adds row 1606, cr1's request for book two at
     * cis_reze 53. Processing it with copy 1603 must charge cr1 one payment of -7 under fee 1600
     * and move the row to cis_reze 54 with that copy. The rule, the row and the payment stay;
     * start() resets or removes them on the next run.
     */
    @Test
    void aLibrarianProcessesAReadyReservationAndTheReaderIsChargedItsFee() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("update def_ctenvyp set popl_reze = 7 where fk_ctenkat = 'CR6' and fk_vypkat = 'CR6'");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1606, '00000000-0000-4000-8000-000000001602', " + reader1 + ", 1, 53, 0)");
        }
        HttpResponse<String> processed = as("cr3", "POST", "/api/loan-items/1606/process", "{\"exemplar\":1603}");
        assertEquals(200, processed.statusCode(), processed.body());
        assertEquals(1, count("select count(*) from platby where fk_uziv_vlastnik = ? and fk_popl = 1600 and castka = -7", reader1));
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1606 and fk_ex = 1603 and cis_reze = 54"));
    }

    /**
     * cr2 holds place 1 and cr3 place 2 on book one's waiting list; after cr2 cancels, cr3's row
     * must hold cis_reze 1. count() returns the column itself, so the expected 1 is the new place,
     * not a number of rows.
     */
    @Test
    void aReaderBehindACancelledPlaceOnTheWaitingListMovesUp() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1607, '00000000-0000-4000-8000-000000001601', id_uziv, 1, 1, 0 from uzivatele where username = 'cr2'");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1608, '00000000-0000-4000-8000-000000001601', id_uziv, 1, 2, 0 from uzivatele where username = 'cr3'");
        }
        try {
            HttpResponse<String> cancelled = as("cr2", "POST", "/api/loan-items/1607/cancel", null);
            assertEquals(200, cancelled.statusCode(), cancelled.body());
            assertEquals(1, count("select cis_reze from vypuc2 where id_vypuc = 1608"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1607, 1608)");
            }
        }
    }

    /**
     * Copy 1604 of book two is in the non-renewable category CR7 and lent to cr2 as loan 1609, due
     * in seven days; renewing must be refused with text containing prodloužení nedovoluje, and the
     * loan must keep pocet_prol 0 and a due date under eight days ahead. The status code is not
     * checked.
     */
    @Test
    void aLoanOfACategoryThatIsNotRenewableIsNotRenewed() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1604, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR7', 'CRM-1604', 'Cr S 1604', 'CRM1604', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) select 1609, '00000000-0000-4000-8000-000000001602', 1604, id_uziv, 1, 0, now(), now() + interval '7 days', 0 from uzivatele where username = 'cr2'");
        }
        HttpResponse<String> renewal = as("cr2", "POST", "/api/loan-items/1609/renew", null);
        assertTrue(renewal.body().contains("prodloužení nedovoluje"), renewal.body());
        // The bound leaves a day above the seven set at insertion, so an extension by even the
        // 7-day rule would break it.
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1609 and pocet_prol = 0 and dat_prol < now() + interval '8 days'"));
    }

    /**
     * Renewing loan 1601 must answer 200 with text beginning Prodlouženo do; renewing all of cr1's
     * loans afterwards with ignoreSomeLoansNotRenewed true must answer Prodlužování dokončeno.
     * Loan 1601 keeps the renewals it gets here.
     */
    @Test
    void aReaderRenewsHisLoanAndIsToldUntilWhen() throws Exception {
        HttpResponse<String> renewal = as("cr1", "POST", "/api/loan-items/1601/renew", null);
        assertEquals(200, renewal.statusCode(), renewal.body());
        assertTrue(renewal.body().contains("\"text\":\"Prodlouženo do "), renewal.body());
        HttpResponse<String> all = as("cr1", "POST", "/api/loan-items/renew", "{\"lender\":" + reader1 + ",\"ignoreSomeLoansNotRenewed\":true}");
        assertTrue(all.body().contains("\"text\":\"Prodlužování dokončeno\""), all.body());
    }

    /**
     * Worked example: the loan is due at 23:30 Prague time on the 20th, and with
     * je_prol_od_kon_vyp the 30 days count from that due date, across the change to summer time.
     * Thirty calendar days give 23:30 on the 19th of the next month, which has 31 days; thirty
     * times 24 hours would give 00:30 on the 20th, since the night of the change is an hour short,
     * and the shown date would move by a day.
     */
    @Test
    void aLoanDueLateInTheEveningRenewedOverTheChangeToSummerTimeIsDueTheSameEveningThePeriodLater() throws Exception {
        // renewed from its due date (je_prol_od_kon_vyp) by the 30 days of the rule CR6/CR6, over 28.3.2027 (summer time)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1613, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR6', 'CRM-1613', 'Cr S 1613', 'CRM1613', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) select 1613, '00000000-0000-4000-8000-000000001602', 1613, id_uziv, 1, 0, now(), timestamptz '2027-03-20 23:30:00 Europe/Prague', 0 from uzivatele where username = 'cr2'");
            // The flag is set on rule CR6/CR6 only for this test and set back to null in finally,
            // where the loan and its copy are removed too.
            st.executeUpdate("update def_ctenvyp set je_prol_od_kon_vyp = true where fk_ctenkat = 'CR6' and fk_vypkat = 'CR6'");
        }
        try {
            HttpResponse<String> renewal = as("cr2", "POST", "/api/loan-items/1613/renew", null);
            assertTrue(renewal.body().contains("\"text\":\"Prodlouženo do 19.4.2027\""), renewal.body());
            // The stored due date is compared with a timestamptz given in Prague time, so the
            // check is exact and does not depend on the session's time zone.
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1613 and dat_prol = timestamptz '2027-04-19 23:30:00 Europe/Prague'"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update def_ctenvyp set je_prol_od_kon_vyp = null where fk_ctenkat = 'CR6' and fk_vypkat = 'CR6'");
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1613");
                st.executeUpdate("delete from kat1_5 where id_ex = 1613");
            }
        }
    }

    /**
     * Loan 1640 of cr2 is due 40 days ahead, later than the 30 days a renewal from today would
     * give; renewing must answer 200 and leave the due date at least 40 days ahead. Its copy and
     * loan stay until the next start().
     */
    @Test
    void aReaderRenewingALoanDueLaterThanTheRenewalWouldMakeItKeepsItsDueDate() throws Exception {
        // renewed from today by the 30 days of the rule CR6/CR6, the loan being due in 40 days
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1640, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR6', 'CRM-1640', 'Cr S 1640', 'CRM1640', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) select 1640, '00000000-0000-4000-8000-000000001602', 1640, id_uziv, 1, 0, now(), current_date + 40, 0 from uzivatele where username = 'cr2'");
        }
        HttpResponse<String> renewal = as("cr2", "POST", "/api/loan-items/1640/renew", null);
        assertEquals(200, renewal.statusCode(), renewal.body());
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1640 and dat_prol >= current_date + 40"));
    }

    /**
     * Row 1610 is cr2's request for book one at cis_reze 51; cancelling it must answer 200 with
     * Rezervace byla zrušena. cr1 trying to cancel his actual loan 1601 must get text containing
     * Výpůjčku nelze zrušit.
     */
    @Test
    void aReaderCancelsHisOrderAndIsToldItIsCancelled() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1610, '00000000-0000-4000-8000-000000001601', id_uziv, 1, 51, 0 from uzivatele where username = 'cr2'");
        }
        HttpResponse<String> cancelled = as("cr2", "POST", "/api/loan-items/1610/cancel", null);
        assertEquals(200, cancelled.statusCode(), cancelled.body());
        assertTrue(cancelled.body().contains("\"text\":\"Rezervace byla zrušena\""), cancelled.body());
        HttpResponse<String> lent = as("cr1", "POST", "/api/loan-items/1601/cancel", null);
        assertTrue(lent.body().contains("Výpůjčku nelze zrušit"), lent.body());
    }

    /**
     * With an orders recipient address set for department 1, the request options cr1 gets for book
     * two must include mailRequestability and the form title Žádost o výpůjčku.
     */
    @Test
    void aReaderAskingForADocumentWhereRequestsGoByMailGetsTheMailRequestFilledIn() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'OrdersRecipientEmail', 1, 'orders@library.test')");
            try {
                as("cr3", "GET", "/api/cache/invalidate-all", null);
                HttpResponse<String> options = as("cr1", "POST", "/api/loan-items/request", "[{\"document\":\"00000000-0000-4000-8000-000000001602\"}]");
                assertEquals(200, options.statusCode(), options.body());
                assertTrue(options.body().contains("\"name\":\"mailRequestability\"") && options.body().contains("\"Žádost o výpůjčku\""), options.body());
            } finally {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'OrdersRecipientEmail'");
                as("cr3", "GET", "/api/cache/invalidate-all", null);
            }
        }
    }

    /**
     * The same CSV export as above must give loan 1601's state as Vypůjčeno, right after its
     * prir_cislo CRM-1601.
     */
    @Test
    void aReadersActiveLoansExportedAsCsvTellTheirStateInWords() throws Exception {
        Matcher link = Pattern.compile("export\\?object=" + reader1 + "&target=user-active-loans-csv[^\"]*")
                .matcher(as("cr3", "GET", "/api/users/" + reader1 + "/detail-view", null).body());
        assertTrue(link.find(), "no CSV export link");
        HttpResponse<String> csv = as("cr3", "GET", "/" + link.group(), null);
        assertEquals(200, csv.statusCode(), csv.body());
        assertTrue(csv.body().contains("\"CRM-1601\";\"Vypůjčeno\";"), csv.body());
    }

    /**
     * Rows 1611 (cr2, place 1) and 1612 (3950, place 2) wait for book one, and copy 1605 of it is
     * free. Lending the copy to cr2 through the bean must turn his row 1611 into the loan, with
     * copy 1605 and cis_reze 0, and 3950's row 1612 must then report queueOrder 1.
     */
    @Test
    @SuppressWarnings("unchecked")
    void theReadersBehindAReaderLentTheDocumentFromTheWaitingListMoveUp() throws Exception {
        // cr2 is first on the waiting list of book one (lent to cr1) and cr3950 second; a free exemplar 1605 of it comes and
        // is lent to cr2 (behind the licence check: by the lending service the desk's check leads to), his place becoming the loan
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1605, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR6', 'CRM-1605', 'Cr S 1605', 'CRM1605', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1611, '00000000-0000-4000-8000-000000001601', id_uziv, 1, 1, 0 from uzivatele where username = 'cr2'");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1612, '00000000-0000-4000-8000-000000001601', 3950, 1, 2, 0)");
        }
        try {
            // The departmentLoader bean is cast to a generic ByIdLoadable, an unchecked cast,
            // hence the suppressed warning; department 1 fills both department arguments of the
            // command.
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            // The bean is fetched by name as a LendingService and given a command from
            // InternalLendingCommand.ofForced with the copy, cr2, cr3, the root department twice,
            // a Mockito authentication mock, 1 and true.
            program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class).lend(InternalLendingCommand.ofForced(
                    program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(1605), users.getById(count("select id_uziv from uzivatele where username = 'cr2'")),
                    users.getById(count("select id_uziv from uzivatele where username = 'cr3'")), root, root, Mockito.mock(UserAuthentication.class), 1, true));
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1611 and fk_ex = 1605 and cis_reze = 0"));
            String waiting = as("cr3950", "GET", "/api/loan-items?types=waiting-loan&user=3950", null).body();
            // The lazy .*? stops at the first queueOrder after the object with id 1612, so the
            // captured place is that row's as long as its queueOrder follows its id in the JSON.
            Matcher place = Pattern.compile("\"id\":\"1612\".*?\"queueOrder\":(\\d+)").matcher(waiting);
            assertTrue(place.find() && place.group(1).equals("1"), waiting);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1611, 1612)");
                st.executeUpdate("delete from kat1_5 where id_ex = 1605");
            }
        }
    }

    /**
     * Branch 1650 under department 1 holds copy 1650 of book one, lent to cr1, so book one is lent
     * in two departments; cr2's uziv_prefs rows are deleted so that no chosen buildings remain.
     * His request options must still answer 200 and include standardReservability.
     */
    @Test
    void aReaderWhoHasNeverChosenBuildingsAsksToReserveADocumentLentInTwoBuildings() throws Exception {
        // book one is lent in the root department (1601) and in the branch 1650 (exemplar 1650), so the reservation is offered
        // in both; cr2 has never reserved, so he has no buildings saved to reserve on
        int cr2 = count("select id_uziv from uzivatele where username = 'cr2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1650, 'Cr branch', 1650, 1, true, true, false)");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1650, '00000000-0000-4000-8000-000000001601', 1601, 1650, 1600, 1600, 1600, 'CR6', 'CRM-1650', 'Cr S 1650', 'CRM1650', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (1650, '00000000-0000-4000-8000-000000001601', 1650, "
                    + reader1 + ", 1650, 0, now(), now() + interval '5 days', 0)");
            st.executeUpdate("delete from uziv_prefs where fk_uziv = " + cr2);
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> options = as("cr2", "POST", "/api/loan-items/request", "[{\"document\":\"00000000-0000-4000-8000-000000001601\"}]");
            assertEquals(200, options.statusCode(), options.body());
            assertTrue(options.body().contains("\"name\":\"standardReservability\""), options.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1650");
                st.executeUpdate("delete from kat1_5 where id_ex = 1650");
                st.executeUpdate("delete from def_pujc where id_pujc = 1650");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * The department 1 setting limits shown loans to the departments the viewer edits; cr1, a
     * reader, edits none, yet his own loan 1601 must still be listed and the size endpoint must
     * give exactly 1.
     */
    @Test
    void aReaderSeesHisLoansWhereTheDeskShowsOnlyTheLoansOfEditableDepartments() throws Exception {
        // the desk's setting limits the loans shown to those of the departments the librarian edits; cr1 edits none
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('VYPUC', 'EditableSubdepartmentsOnlyLoansShowEnabled', 1, 'true')");
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> loans = as("cr1", "GET", "/api/loan-items?types=loan&user=" + reader1, null);
            assertTrue(loans.body().contains("\"id\":\"1601\""), loans.body());
            // cr1's other row, 1603, is a request and not of type loan, so the expected size
            // counts loan 1601 alone.
            assertEquals("{\"value\":1}", as("cr1", "GET", "/api/loan-items/size?types=loan&user=" + reader1, null).body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'VYPUC' and fk_klic = 'EditableSubdepartmentsOnlyLoansShowEnabled'");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Copy 1614 waits for 3950 at cis_reze 53; processing cr1's request 1603 with that copy must
     * be refused with text containing Exemplář drží jiný čtenář, and row 1603 must stay at
     * cis_reze 51 with no copy.
     */
    @Test
    void aCopyReturnedForTheFirstReaderOnTheWaitingListIsNotHandedToAnotherReadersOrder() throws Exception {
        // copy 1614 of book two was returned and waits for cr3950 as his unsent reservation (as the return leaves it);
        // the desk processing cr1's order of book two must not give cr1 that copy
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1614, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR6', 'CRM-1614', 'Cr S 1614', 'CRM1614', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1614, '00000000-0000-4000-8000-000000001602', 1614, 3950, 1, 53, 0)");
        }
        try {
            HttpResponse<String> processed = as("cr3", "POST", "/api/loan-items/1603/process", "{\"exemplar\":1614}");
            assertTrue(processed.body().contains("Exemplář drží jiný čtenář"), processed.body());
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1603 and cis_reze = 51 and fk_ex is null"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Row 1603 is reset in full, fk_pujc_zmena included, so that the other tests using
                // row 1603 find it as start() left it even if the processing changed it.
                st.executeUpdate("update vypuc2 set cis_reze = 51, fk_ex = null, fk_pujc_zmena = null where id_vypuc = 1603");
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1614");
                st.executeUpdate("delete from kat1_5 where id_ex = 1614");
            }
        }
    }

    /**
     * Copy 1615 waits for 3950 at cis_reze 53; the availability cr1 gets for it must say free
     * false and contain no pickupability.
     */
    @Test
    void aCopyReturnedForTheFirstReaderOnTheWaitingListIsNotOfferedToAnotherReader() throws Exception {
        // copy 1615 of book two was returned and waits for cr3950 as his unsent reservation (as the return leaves it)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1615, '00000000-0000-4000-8000-000000001602', 1602, 1, 1600, 1600, 1600, 'CR6', 'CRM-1615', 'Cr S 1615', 'CRM1615', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1615, '00000000-0000-4000-8000-000000001602', 1615, 3950, 1, 53, 0)");
        }
        try {
            HttpResponse<String> availability = as("cr1", "GET", "/api/availability?exemplar=1615", null);
            assertEquals(200, availability.statusCode(), availability.body());
            assertTrue(availability.body().contains("\"free\":false") && !availability.body().contains("pickupability"), availability.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1615");
                st.executeUpdate("delete from kat1_5 where id_ex = 1615");
            }
        }
    }

    /**
     * Copy 1616 of book one waits for cr2 at cis_reze 53 while 3950 is first on the waiting list
     * (row 1617, place 1); after cr2 cancels, row 1617 must hold copy 1616 at cis_reze 53.
     */
    @Test
    void aCopyWaitingForAReaderWhoCancelsGoesToTheFirstReaderOnTheWaitingList() throws Exception {
        // copy 1616 of book one waits for cr2 as his unsent reservation; cr3950 is first on book one's waiting list
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1616, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR6', 'CRM-1616', 'Cr S 1616', 'CRM1616', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1616, '00000000-0000-4000-8000-000000001601', 1616, id_uziv, 1, 53, 0 from uzivatele where username = 'cr2'");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1617, '00000000-0000-4000-8000-000000001601', 3950, 1, 1, 0)");
        }
        try {
            HttpResponse<String> cancelled = as("cr2", "POST", "/api/loan-items/1616/cancel", null);
            assertEquals(200, cancelled.statusCode(), cancelled.body());
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1617 and cis_reze = 53 and fk_ex = 1616"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1616, 1617)");
                st.executeUpdate("delete from kat1_5 where id_ex = 1616");
            }
        }
    }

    /**
     * Copy 1618 waits for cr2, copy 1620 is free, and 3950 waits first for book one. Lending copy
     * 1620 to cr2 must turn his row 1618 into the loan of 1620 at cis_reze 0, and the freed copy
     * 1618 must pass to 3950's row 1619 at cis_reze 53.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aCopySetAsideForAReaderLentAnotherCopyGoesToTheFirstReaderOnTheWaitingList() throws Exception {
        // copy 1618 of book one waits for cr2 as his unsent reservation, cr3950 is first on book one's waiting list; the desk lends
        // cr2 the free copy 1620 instead, letting the warning of his reservation pass (by the lending service, behind the licence check)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // unnest(array[1618, 1620]) yields one row per id, so one statement inserts both
            // copies, their codes built from the id with ||.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "select id, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR6', 'CRM-' || id, 'Cr S ' || id, 'CRM' || id, 1, now(), 0, 'CR6', 'CR6', 'CR6' from unnest(array[1618, 1620]) id");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1618, '00000000-0000-4000-8000-000000001601', 1618, id_uziv, 1, 53, 0 from uzivatele where username = 'cr2'");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1619, '00000000-0000-4000-8000-000000001601', 3950, 1, 1, 0)");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            program.ctx.getBean("lendingServiceWithoutVerification", LendingService.class).lend(InternalLendingCommand.ofForced(
                    program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(1620), users.getById(count("select id_uziv from uzivatele where username = 'cr2'")),
                    users.getById(count("select id_uziv from uzivatele where username = 'cr3'")), root, root, Mockito.mock(UserAuthentication.class), 1, true));
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1618 and fk_ex = 1620 and cis_reze = 0"));
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1619 and fk_ex = 1618 and cis_reze = 53"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1618, 1619)");
                st.executeUpdate("delete from kat1_5 where id_ex in (1618, 1620)");
            }
        }
    }

    /**
     * Reader 1630 has no password and is handled only through beans. Deleting him through the
     * userDeleter bean, with cr3 as the mock's active user and true in fifth position (the flag
     * the deletion helper below shows to be ignoreActiveUserLoans), must pass his copy 1622 to
     * 3950's row 1623 at cis_reze 53.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aCopySetAsideForADeletedReaderGoesToTheFirstReaderOnTheWaitingList() throws Exception {
        // copy 1622 of book one waits for reader 1630 as his unsent reservation, cr3950 is first on book one's waiting list;
        // the librarian deletes reader 1630, letting his reservations pass (by the user deleter, behind the lending licence check)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1630, 'Cr Leaving', 'Leaving Cr', 'cr1630', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1630, 'Cr', 'Leaving')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values (1630, 'CR6', 1, 'CRMR1630', current_date - 10, current_date + 300, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1630, 1)");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1622, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR6', 'CRM-1622', 'Cr S 1622', 'CRM1622', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1622, '00000000-0000-4000-8000-000000001601', 1622, 1630, 1, 53, 0)");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1623, '00000000-0000-4000-8000-000000001601', 3950, 1, 1, 0)");
        }
        try {
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
            UserAuthentication librarian = Mockito.mock(UserAuthentication.class);
            // The mock answers getActiveUser() with cr3; any other call on it gets Mockito's
            // defaults.
            Mockito.when(librarian.getActiveUser()).thenReturn(users.getById(count("select id_uziv from uzivatele where username = 'cr3'")));
            ((Deleter<UserDeletionCommand>) program.ctx.getBean("userDeleter", Deleter.class)).delete(
                    new UserDeletionCommand(users.getById(1630), root, librarian, false, true, false, false, false));
            assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1623 and fk_ex = 1622 and cis_reze = 53"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Rows are also removed by fk_uziv_cten 1630, so his rows go even when the
                // deletion did not happen.
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1622, 1623) or fk_uziv_cten = 1630");
                st.executeUpdate("delete from kat1_5 where id_ex = 1622");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1630");
                for (String table : new String[] {"ctenari", "uziv_kontakty", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv = 1630");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 1630");
            }
        }
    }

    /**
     * Branch 1676 holds copy 1676, lent to cr1, and root copy 1677 waits for 3950. cr2 reserves
     * book one wanting building 1676 only; after 3950 cancels, root copy 1677 is free again, and
     * cr2's reservation must stay at place 1 without a copy.
     */
    @Test
    void aCopyOfABuildingTheFirstReaderOnTheWaitingListDidNotWantIsNotSetAsideForHim() throws Exception {
        // book one is lent in the root department (1601) and in the building 1676 (copy 1676); copy 1677 of the root department
        // waits for cr3950; cr2 reserves book one wanting building 1676 only, then cr3950 cancels and copy 1677 comes back
        int cr2 = count("select id_uziv from uzivatele where username = 'cr2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1676, 'Cr building two', 1676, 1, true, true, false)");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "select id, '00000000-0000-4000-8000-000000001601', 1601, case id when 1676 then 1676 else 1 end, 1600, 1600, 1600, 'CR6', 'CRM-' || id, 'Cr S ' || id, 'CRM' || id, 1, now(), 0, 'CR6', 'CR6', 'CR6' from unnest(array[1676, 1677]) id");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (1676, '00000000-0000-4000-8000-000000001601', 1676, "
                    + reader1 + ", 1676, 0, now(), now() + interval '5 days', 0)");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1677, '00000000-0000-4000-8000-000000001601', 1677, 3950, 1, 53, 0)");
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> reservation = as("cr2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + cr2 + ",\"items\":[{\"document\":\"00000000-0000-4000-8000-000000001601\"}],\"desiredBuildings\":[1676]}");
            assertEquals(200, reservation.statusCode(), reservation.body());
            assertEquals(200, as("cr3950", "POST", "/api/loan-items/1677/cancel", null).statusCode());
            // The reservation was created with a generated id, so it is found by reader, record,
            // place and the absent copy.
            assertEquals(1, count("select count(*) from vypuc2 where fk_uziv_cten = ? and record_id = '00000000-0000-4000-8000-000000001601' and cis_reze = 1 and fk_ex is null", cr2),
                    "cr2 wanting building 1676 only got copy 1677 of the root department set aside");
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The vypuc_reze_pujcovny rows of cr2's reservation are deleted before the
                // reservation; selecting by reader and record reaches it without knowing its id.
                st.executeUpdate("delete from vypuc_reze_pujcovny where fk_vypuc in (select id_vypuc from vypuc2 where fk_uziv_cten = " + cr2 + " and record_id = '00000000-0000-4000-8000-000000001601')");
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1676, 1677) or (fk_uziv_cten = " + cr2 + " and record_id = '00000000-0000-4000-8000-000000001601')");
                st.executeUpdate("delete from kat1_5 where id_ex in (1676, 1677)");
                st.executeUpdate("delete from def_pujc where id_pujc = 1676");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Reader 1641 holds copy 1641 as loan 1641; copyOfBookOne is passed before the loan statement
     * because the holdings run in the order given.
     */
    @Test
    void aLibrarianDeletingAReaderWhoHasALoanIsAskedToConfirmItAndDeletesHim() throws Exception {
        // reader 1641 has copy 1641 of book one lent; the librarian deletes him (by the user deleter, behind the lending licence
        // check), is asked to confirm it and deletes him letting his loans pass (ignoreActiveUserLoans)
        insertReaderToDelete(1641, "Borrowing", copyOfBookOne(1641),
                "insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (1641, '00000000-0000-4000-8000-000000001601', 1641, 1641, 1, 0, now(), now() + interval '10 days', 0)");
        try {
            assertTheDeletionOfTheReaderIsConfirmedAndDone(1641);
        } finally {
            deleteReaderToDelete(1641);
        }
    }

    /**
     * Reader 1642 has only a waiting row at place 1 with no copy, so no copy is inserted and the
     * cleanup's copy delete matches nothing.
     */
    @Test
    void aLibrarianDeletingAReaderWhoHasAReservationIsAskedToConfirmItAndDeletesHim() throws Exception {
        // reader 1642 waits for book one (a reservation, no loan); the librarian deletes him, is asked to confirm it and
        // deletes him letting his reservation pass (ignoreActiveUserLoans)
        insertReaderToDelete(1642, "Waiting",
                "insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1642, '00000000-0000-4000-8000-000000001601', 1642, 1, 1, 0)");
        try {
            assertTheDeletionOfTheReaderIsConfirmedAndDone(1642);
        } finally {
            deleteReaderToDelete(1642);
        }
    }

    /**
     * Reader 1643 has copy 1643 set aside on a processed request at cis_reze 52, the state the
     * processing test produces.
     */
    @Test
    void aLibrarianDeletingAReaderWhoseOrderIsReadyToPickUpIsAskedToConfirmItAndDeletesHim() throws Exception {
        // reader 1643 has his order of book one processed with copy 1643 (ready to pick up); the librarian deletes him, is
        // asked to confirm it and deletes him letting his order pass (ignoreActiveUserLoans)
        insertReaderToDelete(1643, "Collecting", copyOfBookOne(1643),
                "insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1643, '00000000-0000-4000-8000-000000001601', 1643, 1643, 1, 52, 0)");
        try {
            assertTheDeletionOfTheReaderIsConfirmedAndDone(1643);
        } finally {
            deleteReaderToDelete(1643);
        }
    }

    /** Reader {id} (cr{id}, 'Cr {lastName}', of category CR6 at the root), with the rows of what he holds. */
    private static void insertReaderToDelete(int id, String lastName, String... holdings) throws Exception {
        // Uses the id for id_uziv, for the username cr<id> and for the bar code CRMR<id>, then
        // runs each holding statement after the reader's rows, in the order passed, so a copy has
        // to come before a loan using it. Example: 1641 gives username cr1641, which the deletion
        // check later counts.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(%d, 'Cr %s', '%s Cr', 'cr%d', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(id, lastName, lastName, id));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%d, 'Cr', '%s')".formatted(id, lastName));
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values (%d, 'CR6', 1, 'CRMR%d', current_date - 10, current_date + 300, true, false, '1', '1')".formatted(id, id));
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (%d, 1)".formatted(id));
            for (String holding : holdings) {
                st.executeUpdate(holding);
            }
        }
    }

    /** Copy {id} of book one. */
    private static String copyOfBookOne(int id) {
        // Codes follow the id: 1641 gives CRM-1641, 'Cr S 1641' and CRM1641, in department 1 with
        // category CR6. Callers use one number for reader, copy and loan, so deleteReaderToDelete
        // clears all three by that number.
        return ("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                + "values (%d, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR6', 'CRM-%d', 'Cr S %d', 'CRM%d', 1, now(), 0, 'CR6', 'CR6', 'CR6')").formatted(id, id, id, id);
    }

    /** The librarian cr3 deletes reader {id}: refused with the continuation naming ignoreActiveUserLoans, then deleted with it set. */
    @SuppressWarnings("unchecked")
    private static void assertTheDeletionOfTheReaderIsConfirmedAndDone(int id) throws Exception {
        // Department 1 and the userLoader bean supply the command's department and users; the
        // authentication mock reports cr3 as the active user for both deletions.
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        UserLoader users = program.ctx.getBean("userLoader", UserLoader.class);
        UserAuthentication librarian = Mockito.mock(UserAuthentication.class);
        Mockito.when(librarian.getActiveUser()).thenReturn(users.getById(count("select id_uziv from uzivatele where username = 'cr3'")));
        Deleter<UserDeletionCommand> deleter = (Deleter<UserDeletionCommand>) program.ctx.getBean("userDeleter", Deleter.class);
        RuntimeException refused = assertThrows(RuntimeException.class, () -> deleter.delete(new UserDeletionCommand(users.getById(id), root, librarian, false, false, false, false, false)));
        // The pattern-matching instanceof binds asking only when refused is an
        // AdditionalFieldsException; any other exception gives null, and the next assertion then
        // fails showing refused.toString().
        Object continuation = refused instanceof AdditionalFieldsException asking ? asking.getAdditionalFields().get("continuation") : null;
        assertTrue(continuation instanceof FieldEnablingExceptionContinuation confirm && confirm.fieldToEnable().equals("ignoreActiveUserLoans"), refused.toString());
        // Only the fifth argument differs from the refused call, and it is the flag the
        // continuation names.
        deleter.delete(new UserDeletionCommand(users.getById(id), root, librarian, false, true, false, false, false));
        // The check is by username, cr<id>, the name insertReaderToDelete gave him.
        assertEquals(0, count("select count(*) from uzivatele where username = 'cr" + id + "'"));
    }

    /**
     * Removes everything insertReaderToDelete and copyOfBookOne made for the id, loans first. It
     * runs in finally whether or not the deletion happened; statements that match no rows change
     * nothing.
     */
    private static void deleteReaderToDelete(int id) throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from vypuc2 where id_vypuc = %d or fk_uziv_cten = %d".formatted(id, id));
            st.executeUpdate("delete from kat1_5 where id_ex = " + id);
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = " + id);
            for (String table : new String[] {"ctenari", "uziv_kontakty", "osoby"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv = " + id);
            }
            st.executeUpdate("delete from uzivatele where id_uziv = " + id);
        }
    }

    /**
     * Branch 4561 links two locations whose poradi runs against their ids: hall 4561 has order
     * 4562 and cellar 4562 has order 4561. The branch's listing must start with the cellar, so its
     * order follows poradi, not the id.
     */
    @Test
    void theLocationsOfADepartmentComeInTheOrderTheLibraryGaveThem() throws Exception {
        // the branch 4561 has the hall (location 4561, order 4562) and the cellar (location 4562, order 4561): the cellar first
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (4561, 'Cr hall branch', 4561, 1, true, true, false)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (4561, 'Cr hall', 'CH', 4562), (4562, 'Cr cellar', 'CC', 4561)");
            st.executeUpdate("insert into def_pujc_lok (fk_pujc, fk_lokace) values (4561, 4561), (4561, 4562)");
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> locations = as("cr3", "GET", "/api/locations?department=4561", null);
            assertEquals(200, locations.statusCode(), locations.body());
            // matches() needs the whole body to fit, so the array must open with the 4562 object,
            // and the 4561 object may come anywhere after it.
            assertTrue(locations.body().matches("\\[\\{\"id\":4562,\"name\":\"Cr cellar\".*\\{\"id\":4561,\"name\":\"Cr hall\".*"), locations.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from def_pujc_lok where fk_pujc = 4561");
                st.executeUpdate("delete from def_lokace where id_lokace in (4561, 4562)");
                st.executeUpdate("delete from def_pujc where id_pujc = 4561");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Turns on HTTPS for department 1 with keys taken from a keystore file; the renewal endpoint
     * must answer 200 with text containing Certificate was not renewed. Both keys are deleted
     * before the insert and again afterwards.
     */
    @Test
    void theDailyCertificateCheckLeavesALibraryServingHttpsFromItsOwnKeystoreAlone() throws Exception {
        // HTTPS on with the library's own keystore, not ACME's keys: the daily check (acme-check-and-renew-task) has no certificate to renew
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_WEB' and fk_klic in ('InternalHttpsEnabled', 'InternalHttpsKeysSource')");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_WEB', 'InternalHttpsEnabled', 1, 'true'), ('OPAC_WEB', 'InternalHttpsKeysSource', 1, 'keystoreFile')");
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> check = as("cr3", "POST", "/api/acme/renew-expiring", null);
            assertEquals(200, check.statusCode(), check.body());
            assertTrue(check.body().contains("Certificate was not renewed"), check.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_WEB' and fk_klic in ('InternalHttpsEnabled', 'InternalHttpsKeysSource')");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Branch 1660 sits under department 1, and 3950 is linked to department 1 only; row 1621 is
     * his request for book two. Notifying it from the branch desk, chosen by the
     * X-Portaro-Department header, must answer 200 and write one SMS for 3950 naming book two.
     */
    @Test
    void aLibrarianAtABranchDeskNotifiesAReaderOfTheLibraryThatHisOrderIsReady() throws Exception {
        // 3950 is a reader of the library (department 1) only; the desk is its branch 1660
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1660, 'Cr desk branch', 1660, 1, true, true, false)");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (1621, '00000000-0000-4000-8000-000000001602', 3950, 1, 51, 0)");
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> notice = program.send(RunningProgram.browser(), "POST", "/api/loan-items/1621/notify", null,
                    "Authorization", RunningProgram.basicAuthorization("cr3", "secret-cr"), "X-Portaro-Department", "1660");
            assertEquals(200, notice.statusCode(), notice.body());
            assertEquals(1, count("select count(*) from message_sending_sms m join message_sending s on s.id = m.message_sending_id "
                    + "where s.recipient_user_id = 3950 and m.content like 'Titul Cr book two je pro Vás připraven%'"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1621");
                st.executeUpdate("delete from def_pujc where id_pujc = 1660");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * The location is posted with departments as JSON null; it must be saved with its name, code
     * and order, and the listing must show it with an empty departments array, which the check
     * reads in the field order departments, then name.
     */
    @Test
    void aLocationSavedWithoutDepartmentsFromItsFormIsCreatedOfNoDepartment() throws Exception {
        // the location form does not require departments: it comes back with departments null, sent so
        try {
            HttpResponse<String> saved = as("cr3", "POST", "/api/locations", "{\"code\":\"CRU\",\"name\":\"Cr unassigned store\",\"order\":4576,\"departments\":null}");
            assertEquals(200, saved.statusCode(), saved.body());
            assertEquals(1, count("select count(*) from def_lokace where nazev = 'Cr unassigned store' and kod = 'CRU' and poradi = 4576"));
            assertTrue(as("cr3", "GET", "/api/locations", null).body().contains("\"departments\":[],\"name\":\"Cr unassigned store\""));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from def_pujc_lok where fk_lokace in (select id_lokace from def_lokace where nazev = 'Cr unassigned store')");
                st.executeUpdate("delete from def_lokace where nazev = 'Cr unassigned store'");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Copy 1672 of book one is in category CR7, and two vypuc_rule rows for CR7 are added: order
     * 1672 with je_zadatelny false, order 1673 with je_pridelitelny true and doba_vyp 7. Lending
     * the copy to cr2 through an InternalLendingService built from the program's beans must create
     * a loan at cis_reze 0 due 6 to 8 days from now.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aCopyTheLoanRulesForbidToRequestButLetLendIsLentByTheLoanRules() throws Exception {
        // the loan rules as the library's migration writes them (vypuc_rule): loan category CR7 may not be requested
        // (je_zadatelny false, from def_vypkat.je_reze) and may be lent for 7 days (je_pridelitelny, from def_ctenvyp.je_pujc);
        // copy 1672 of book one is lent to cr2 by the loan rules (InternalLendingService, as the synchronization's direct
        // lending builds it from the program's beans, past the lending licence check)
        int cr2 = count("select id_uziv from uzivatele where username = 'cr2'");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (1672, '00000000-0000-4000-8000-000000001601', 1601, 1, 1600, 1600, 1600, 'CR7', 'CRM-1672', 'Cr S 1672', 'CRM1672', 1, now(), 0, 'CR6', 'CR6', 'CR6')");
            st.executeUpdate("insert into vypuc_rule (match_vypkat, poradi, je_zadatelny) values ('CR7', 1672, false)");
            st.executeUpdate("insert into vypuc_rule (match_vypkat, poradi, je_pridelitelny, doba_vyp) values ('CR7', 1673, true, 7)");
        }
        try {
            as("cr3", "GET", "/api/cache/invalidate-all", null);
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<BasicUser, Integer> users = program.ctx.getBean("basicUserLoader", IdAndIdsLoadable.class);
            // The LendingService handed to the constructor is a Mockito mock, which does nothing
            // when called, so the loan row checked below has to be written through the other beans
            // passed here, such as loanEntitySaver.
            new InternalLendingService(
                    new CommandToLendingDataConverter(program.ctx.getBean("userLoader", UserLoader.class), program.ctx.getBean("loanSearchLoader", ParameterizedSearchLoader.class)),
                    program.ctx.getBean("loanIdGenerator", ContextualProvider.class), program.ctx.getBean("loanLoader", IdAndIdsLoadable.class), program.ctx.getBean("loanEntityLoader", IdAndIdsLoadable.class),
                    program.ctx.getBean("loanEntitySaver", Saver.class), program.ctx.getBean("loanLendableResolver", LoanRuleValueResolver.class),
                    program.ctx.getBean("loanPeriodDaysResolver", LoanRuleValueResolver.class), Mockito.mock(LendingService.class))
                    .lend(new InternalLendingCommand(program.ctx.getBean("exemplarLoader", ExemplarLoader.class).getById(1672), users.getById(cr2),
                            users.getById(count("select id_uziv from uzivatele where username = 'cr3'")), root, root, Mockito.mock(UserAuthentication.class), 1, null, false, false,
                            null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
            // The window of 6 to 8 days brackets the 7 days of rule 1673 with a day on either
            // side.
            assertEquals(1, count("select count(*) from vypuc2 where fk_ex = 1672 and fk_uziv_cten = ? and cis_reze = 0 and dat_prol between now() + interval '6 days' and now() + interval '8 days'", cr2));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc_rule where poradi in (1672, 1673)");
                st.executeUpdate("delete from vypuc2 where fk_ex = 1672");
                st.executeUpdate("delete from kat1_5 where id_ex = 1672");
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Seeking 1645 of cr1 for book one in department 1 is inserted right after any leftover row
     * with that id is deleted.
     */
    @Test
    void aLibrarianBrowsingInEnglishSeesTheSeekingOfTheZiskejLinkFormLabelledInEnglish() throws Exception {
        String seeking = "insert into mvs (id_mvs, cislo_mvs, providers_view, fk_uziv_cten, record_id, department_id, create_date, cancelled) "
                + "values (1645, '1645', false, " + reader1 + ", '00000000-0000-4000-8000-000000001601', 1, now(), false)";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from mvs where id_mvs = 1645");
            st.executeUpdate(seeking);
        }
        try {
            // sent without a document (the seeking's book has no CPK id), the form comes back with the seeking chosen
            HttpResponse<String> form = program.send(RunningProgram.browser(), "POST", "/api/ziskej/create-ziskej-link", "{\"id\": 1645}",
                    "Authorization", RunningProgram.basicAuthorization("cr3", "secret-cr"), "Accept-Language", "en");
            // The 400 carries the form itself; with Accept-Language en the seeking must appear
            // with its number 1645 and the text ILL 1645.
            assertEquals(400, form.statusCode(), form.body());
            assertTrue(form.body().contains("\"number\":1645") && form.body().contains("\"text\":\"ILL 1645\""), form.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from mvs where id_mvs = 1645");
            }
        }
    }

    /**
     * The hours list two intervals, the later one first, and only the second contains now; the
     * notice must name its end, Otevřeno do 23:57, rather than the end of the first listed
     * interval.
     */
    @Test
    void theOpeningCalendarOfADayWhoseHoursAreListedEveningFirstSaysTheLibraryIsOpenNow() throws Exception {
        // today's hours set through the program with the evening's listed first: 23:58-23:59, then 00:00-23:57, which holds now
        String calendar = openingCalendarWithTodaysHours("23:58-23:59,00:00-23:57", "cs");
        assertTrue(calendar.contains("\"notice\":\"Otevřeno do 23:57\""), calendar);
    }

    /**
     * 00:00-24:00 covers the whole day, so now always falls inside it; the English notice must
     * give its end as 00:00.
     */
    @Test
    void theOpeningCalendarOfADayOpenUntilMidnightSaysTheLibraryIsOpenNow() throws Exception {
        // today's hours set through the program as 00:00-24:00, which holds at any time of the day
        String calendar = openingCalendarWithTodaysHours("00:00-24:00", "en");
        assertTrue(calendar.contains("\"notice\":\"Open until 00:00\""), calendar);
    }

    /** The opening calendar a visitor reads in the language while cr3 has set today's hours of department 1 (removed again after). */
    private String openingCalendarWithTodaysHours(String hours, String language) throws Exception {
        // Today's weekday is taken in Europe/Prague and named in full English, so on a Monday the
        // setting id is KNIHOVNA.OpeningMonday:1:, the id that names department 1.
        String today = java.time.LocalDate.now(java.time.ZoneId.of("Europe/Prague")).getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.ENGLISH);
        String setting = "KNIHOVNA.Opening" + today + ":1:";
        // cr3 saves the hours through the settings endpoint, which must answer 200 before the
        // calendar is read.
        assertEquals(200, as("cr3", "POST", "/api/settings", "{\"id\":\"" + setting + "\",\"value\":\"" + hours + "\"}").statusCode());
        try {
            // The calendar is read without authorization, in the language asked for through
            // Accept-Language.
            return program.send(RunningProgram.browser(), "GET", "/api/opening-calendar", null, "Accept-Language", language).body();
        } finally {
            // The setting is deleted whatever the calendar call returned; the result of this
            // delete is not checked.
            as("cr3", "DELETE", "/api/settings/" + setting, null);
        }
    }

    /**
     * Branches 1690 and 1691 each hold one copy of a new atlas record, lent to cr1 and to 3950.
     * cr2 reserves the atlas in both branches; after copy 1691 is returned in branch 1691, the
     * copy set aside for cr2 must wait for him in branch 1691.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aCopyReturnedInOneOfTheBranchesAReaderReservedOnWaitsForHimInThatBranch() throws Exception {
        // the atlas 1690 is lent in the branches 1690 (copy 1690) and 1691 (copy 1691); cr2 reserves it on both, then copy 1691
        // comes back in its branch (behind the licence check, as returning at the desk needs the lending licence)
        String atlas = "00000000-0000-4000-8000-000000001690";
        int cr2 = count("select id_uziv from uzivatele where username = 'cr2'");
        // One string of semicolon-separated statements, run with execute before the fixture and
        // again in finally. %1$s and %2$s reuse the record id and cr2's id several times; the
        // order removes reservation departments, loans, copies, catalogue rows, cr2's preferences
        // and the branches, the referring rows first.
        String clean = ("delete from vypuc_reze_pujcovny where fk_vypuc in (select id_vypuc from vypuc2 where record_id = '%1$s'); delete from vypuc2 where record_id = '%1$s'; "
                + "delete from kat1_5 where id_ex in (1690, 1691); delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'; "
                + "delete from uziv_prefs where fk_uziv = %2$s; delete from def_pujc where id_pujc in (1690, 1691)").formatted(atlas, cr2);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1690, 'Cr north', 1690, 1, true, true, false), (1691, 'Cr south', 1691, 1, true, true, false)");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('" + atlas
                    + "', 1600, 'Cr atlas', 1690, 'cr atlas', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + atlas + "', 1690, 'Cr Author', 2020)");
            // Each copy's fk_pujc equals its id, so copy 1690 sits in branch 1690 and copy 1691 in
            // branch 1691.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "select id, '" + atlas + "', 1690, id, 1600, 1600, 1600, 'CR6', 'CRM-' || id, 'Cr S ' || id, 'CRM' || id, 1, now(), 0, 'CR6', 'CR6', 'CR6' from unnest(array[1690, 1691]) id");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (1690, '" + atlas + "', 1690, " + reader1
                    + ", 1690, 0, now(), now() + interval '5 days', 0), (1691, '" + atlas + "', 1691, 3950, 1691, 0, now(), now() + interval '5 days', 0)");
        }
        as("cr3", "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> reservation = as("cr2", "POST", "/api/loan-items/request/standardReservationRequest",
                    "{\"requester\":" + cr2 + ",\"items\":[{\"document\":\"" + atlas + "\"}],\"desiredBuildings\":[1690,1691]}");
            assertEquals(200, reservation.statusCode(), reservation.body());
            // Branch 1691 fills both department arguments of the return command.
            Department south = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1691);
            IdAndIdsLoadable<Loan, LoanId> loans = program.ctx.getBean("loanLoader", IdAndIdsLoadable.class);
            // The returning service is built from four named beans and the loanLoader, and returns
            // loan 1691 loaded by LoanId.ofActive. The authentication mock uses
            // RETURNS_DEEP_STUBS, so chained calls on it return further mocks instead of null.
            new AppserverReturningService(program.ctx.getBean("appserverXmlMapper", com.fasterxml.jackson.databind.ObjectMapper.class),
                    program.ctx.getBean("mappingAppserver", cz.sollania.portaro.appserver.mapping.MappingAppserverService.class),
                    program.ctx.getBean("circulatingAffectedExemplarCacheDeleter", cz.sollania.portaro.commons.cache.CacheDeleter.class), loans,
                    program.ctx.getBean("defaultCurrencyProvider", cz.sollania.portaro.commons.object.Provider.class))
                    .returnLoan(new LoanReturnCommand(loans.getById(LoanId.ofActive(1691)), south, south,
                            Mockito.mock(UserAuthentication.class, Mockito.RETURNS_DEEP_STUBS), 1, false, false, false, false, false, false, false, false, false, false, false, false));
            String waiting = as("cr2", "GET", "/api/loan-items?types=waiting-loan&user=" + cr2, null).body();
            // The pattern finds an UNSENT_RESERVATION item, then copy 1691, then the first
            // department object without nested braces before designation, and captures that
            // department's id; the lazy parts keep each step at the nearest match.
            Matcher department = Pattern.compile("\"state\":\"UNSENT_RESERVATION\".*?\"exemplar\":\\{\"id\":1691,.*?\"department\":\\{\"id\":(\\d+),[^{}]*\\},\"designation\"").matcher(waiting);
            assertTrue(department.find(), waiting);
            // The failure message names the department the copy was found waiting in.
            assertEquals("1691", department.group(1), "copy 1691 set aside for cr2 in branch 1691 waits for him in branch " + department.group(1));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            as("cr3", "GET", "/api/cache/invalidate-all", null);
        }
    }
}
