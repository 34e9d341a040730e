/*
 * Drives the running program over HTTP as visitors, readers and librarians and checks its user,
 * reader, preference, permission and department endpoints, often against rows read straight from
 * the database. start writes the shared fixture rows (settings in ini_file, reader categories,
 * fond 505, the librarian rdr3 with his group and action rights) before RunningProgram.start, and
 * stop closes the program before removing part of them. Tests share the static program and the
 * readers rdr1 and rdr2, which readersRegistered creates on first need. Many tests add users or
 * settings of their own, clear the program's caches after writing the database, and undo their
 * rows in finally blocks.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Jobs of readers, their views, preferences and permissions over HTTP from run mode start: readers
 * register themselves (the appserver stand-in gives them their first registration period) and edit
 * themselves, a librarian's registration stays behind the lending licence, identifiers are checked
 * for being taken, the user views, reader categories, user preferences and action permissions.
 */
class ReaderJobsTest {

    /**
     * Subquery of the ids of users this class leaves behind: the usernames rdr1, rdr2 and rdr6, or
     * a displayed name that starts with "Rdr " or holds " Rdr ". The librarian's displayed name
     * 'Librarian Rdr' ends in Rdr with no space after it, so it matches neither pattern. That is
     * why start names the id 503 beside READERS in its deletes.
     */
    private static final String READERS = "(select id_uziv from uzivatele where username in ('rdr1', 'rdr2', 'rdr6') or zobr_jmeno like 'Rdr %' or zobr_jmeno like '% Rdr %')";

    /**
     * The one program shared by every test of the class. start assigns it only after the fixture
     * rows are written, so it stays null when start fails before that point.
     */
    private static RunningProgram program;

    /**
     * Runs once before the tests. Each fixture row is first deleted and then inserted, so a run
     * that ended without stop does not make the inserts meet rows already there. The rows are
     * written while no program runs, so the program reads them from its start without the cache
     * clearing that later tests send after changing ini_file.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The OPAC_USER Login setting of department 1 is replaced, never added beside an older
            // value, so only the 'Username-Password' row counts.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ServerUrl'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ServerUrl', 1, 'http://localhost')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'user' and fk_klic = 'discountRequestEnabled'");
            // Turns on discount requests in department 1. The two paying categories below differ
            // only in whether such a request may change them.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'discountRequestEnabled', 1, 'true')");
            // the paying category 3851 offers no discount request (it is unchangeable), so its fee is owed at once
            st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic = 'unchangeableReaderCategories'");
            // Only 3851 is listed, so 3853, which takes a fee as well, stays open to a discount
            // request; the test of rdr18 registers in it.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user.readerAccount', 'unchangeableReaderCategories', 1, '3851')");
            // readers get card numbers of the sequence RDC and bar codes of the prefix RDB when they send none
            deleteGenerationFixture(st);
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('CTEN', 'AutoGenCisLeg', 1, 'true'), ('CTEN', 'AutoGenBarCod', 1, 'true'), ('user', 'barcodePrefix', 1, 'RDB')");
            // The RDC sequence has used 41 as its last number and prints 4 digits, so the next
            // card number is 42, written RDC0042.
            st.executeUpdate("insert into def_cten_cisleg (prefix, posl_cis, pocet_cislic) values ('RDC', 41, 4)");
            // Fees of the earlier readers go before the users they belong to.
            st.executeUpdate("delete from platby where fk_uziv_vlastnik in " + READERS);
            // Rows keyed by fk_uziv of the earlier readers and of rdr3 (503) are removed table by
            // table before the uzivatele rows they point at, which go last.
            for (String table : new String[] {"opac_sdi", "uziv_prefs", "uziv_kontakty", "osoby", "instituce", "dodavatele", "def_uziv", "vaz_uziv_pujc", "ctenari"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in " + READERS + " or fk_uziv = 503");
            }
            // vaz_cten_pujc names its user column fk_uziv_cten, so it cannot join the loop above.
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in " + READERS);
            st.executeUpdate("delete from uzivatele where id_uziv in " + READERS + " or id_uziv = 503");
            // cis_uzivgroup holds a user id as well as a group id: 503 is rdr3's own row and 500
            // is his group's row, as the inserts further down write them.
            st.executeUpdate("delete from akce_prava where cis_uzivgroup in (500, 503)");
            // Actions 500 and 501, group 500, the department binding of 3852 and the test
            // categories are cleared before being written again; the binding is deleted before its
            // category 3852.
            st.executeUpdate("delete from def_akce where id_akce in (500, 501)");
            st.executeUpdate("delete from def_group where id_group = 500");
            st.executeUpdate("delete from def_ctenkat_bud where fk_ctenkat = '3852'");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('R5', 'R6', 'R7', '3850', '3851', '3852', '3853')");
            // Clears the records, files and display rows of fond 505 from an earlier run before
            // def_fond 505 is inserted again below.
            deleteDiscountFixture(st);
            // a reader's discount request files his identification documents under his person record of fond 505
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (505, 'Rdr persons', 505, true, true, false, true, false, true, false, false, false, 'user_person', 'a100.a')");
            // The field types a100 and a100.a may exist already; on conflict do nothing keeps the
            // existing rows and lets the insert pass without an error.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Display rows of fond 505: field 100 itself, with an empty subfield code, and its
            // subfield a, both in field order 1.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (505, 100, '', 1, 0, 3, 0), (505, 100, 'a', 1, 1, 3, 0)");
            // doba_reg is the first registration period in months and popl_reg the fee: R5 gives
            // 12 months free, R6 6 months free, 3851 12 months for 80, 3853 12 months for 60. The
            // tests below check these very numbers.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina, doba_reg, popl_reg) values ('R5', 'Rdr adult', 500, true, true, false, 12, 0), ('R6', 'Rdr student', 501, true, true, false, 6, 0), "
                    + "('3851', 'Rdr paying', 3851, true, true, false, 12, 80), ('3852', 'Rdr bound', 3852, true, true, false, 12, 0), ('3853', 'Rdr paying changeable', 3853, true, true, false, 12, 60)");
            // the category 3852 is offered in the root's family only (a category bound to departments)
            st.executeUpdate("insert into def_ctenkat_bud (fk_ctenkat, fk_pujc) values ('3852', 1)");
            // rdr3: a librarian of the root in group 500, below the SU edit level, so his action permissions count
            st.executeUpdate("insert into def_group (id_group, nazev) values (500, 'Rdr group')");
            // rdr3 is written straight into the tables. His password is stored as a bcrypt hash of
            // secret-rdr3, which the program checks when tests send basic authorization as rdr3.
            // Each encode call salts anew, so the hash differs from run to run while still
            // matching the same password.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (503, 'Rdr Librarian', 'Librarian Rdr', 'rdr3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-rdr3")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (503, 'Librarian', 'Rdr')");
            // uroven 50 and group 500 make rdr3 a librarian whose action rights come from the
            // akce_prava rows below.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www, fk_group) values (503, 50, true, false, 500)");
            // rdr3 belongs to department 1, the department every reader registered here reads in.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (503, 1)");
            // actions: 500 allowed by default but refused to rdr3 himself, 501 refused by default but allowed to his group; 6100 (user show) to his group
            st.executeUpdate("insert into def_akce (id_akce, popis, def_povol) values (500, 'Rdr allowed action', true), (501, 'Rdr refused action', false)");
            // Trace for rdr3: action 500 is allowed by def_akce but his own row (503, 500, false)
            // refuses it; action 501 is refused by def_akce but his group's row (500, 501, true)
            // allows it. actionPermissionsComeFromTheUserThenHisGroupThenTheDefault checks exactly
            // these two outcomes.
            st.executeUpdate("insert into akce_prava (cis_uzivgroup, fk_akce, je_povol) values (503, 500, false), (500, 501, true), (500, 6100, true)");
        }
        // Started last, so the program finds every row above on its first reads.
        program = RunningProgram.start();
    }

    /**
     * Runs once after the tests: closes the program and then removes fond 505, the paying readers
     * rdr6 and rdr18, the categories 3850 to 3853 and the generation settings. rdr1, rdr2 and rdr3
     * stay until start clears them on the next run.
     */
    @AfterAll
    static void stop() throws Exception {
        // program is null when start failed before starting it; the program is closed before the
        // deletes below.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Fond 505 and its records go first; the records filed by readers' discount requests
            // sit under it.
            deleteDiscountFixture(st);
            // the paying readers rdr6 and rdr18 with their fees, and the categories 3850-3853
            String paying = "(select id_uziv from uzivatele where username in ('rdr6', 'rdr18'))";
            st.executeUpdate("delete from platby where fk_uziv_vlastnik in " + paying);
            for (String table : new String[] {"uziv_prefs", "uziv_kontakty", "osoby", "vaz_uziv_pujc", "ctenari"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in " + paying);
            }
            st.executeUpdate("delete from uzivatele where id_uziv in " + paying);
            // The department binding of 3852 is deleted before 3852 itself.
            st.executeUpdate("delete from def_ctenkat_bud where fk_ctenkat = '3852'");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('3850', '3851', '3852', '3853')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic = 'unchangeableReaderCategories'");
            deleteGenerationFixture(st);
        }
    }

    /**
     * Deletes the settings that turn on card number and bar code generation and the RDC sequence;
     * start and stop both call it.
     */
    private static void deleteGenerationFixture(Statement st) throws Exception {
        // The row-value IN matches each pair of section and key exactly, so other keys of the
        // sections CTEN and user are kept.
        st.executeUpdate("delete from ini_file where (fk_sekce, fk_klic) in (('CTEN', 'AutoGenCisLeg'), ('CTEN', 'AutoGenBarCod'), ('user', 'barcodePrefix'))");
        st.executeUpdate("delete from def_cten_cisleg where prefix = 'RDC'");
    }

    /**
     * Deletes what fond 505 holds, from the leaves upwards: files in the records' directories, the
     * directories, the records' fields, holdings and kataut_4 rows, the records, the fond's
     * display rows and finally the fond itself.
     */
    private static void deleteDiscountFixture(Statement st) throws Exception {
        String records = "(select id from record where fk_fond = 505)";
        // Files go before their directories; both are found through record.directory_id of the
        // fond 505 records, which are still present at this point.
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where fk_fond = 505)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where fk_fond = 505)");
        for (String table : new String[] {"record_field", "record_holding", "kataut_4"}) {
            st.executeUpdate("delete from " + table + " where record_id in " + records);
        }
        st.executeUpdate("delete from record where fk_fond = 505");
        st.executeUpdate("delete from styly where id_styl = 505");
        st.executeUpdate("delete from def_fond where id_fond = 505");
    }

    /**
     * Reads a user's id by username on a connection of its own. A missing user fails the test with
     * the username as the message instead of returning a value.
     */
    private static int userId(String username) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = '" + username + "'")) {
            assertTrue(rs.next(), username);
            return rs.getInt(1);
        }
    }

    /**
     * Builds the JSON a visitor posts to /api/users to register a person. The password is secret-
     * plus the username, which is what the tests sign in with. The reader account is in the given
     * category at department 1 with the given bar code; an empty barCode yields "barCode":"",
     * which some tests cut out to send none.
     */
    private static String register(String username, String firstName, String lastName, String category, String barCode) {
        return ("{\"kind\":\"PERSON\",\"firstName\":\"%s\",\"lastName\":\"%s\",\"username\":\"%s\",\"newPassword\":\"secret-%s\",\"active\":true,"
                + "\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"%s\",\"department\":1,\"barCode\":\"%s\"}]}")
                .formatted(firstName, lastName, username, username, category, barCode);
    }

    /** Registers rdr1 and rdr2 (once for all tests). */
    private static synchronized void readersRegistered() throws Exception {
        // Counts rdr1 and rdr2 in the database. The method is synchronized, so a second caller
        // waits for the first registration and then finds both users.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from uzivatele where username in ('rdr1', 'rdr2')")) {
            rs.next();
            // Registration runs only when the count is not 2; with both users present nothing is
            // sent.
            if (rs.getInt(1) == 2) {
                return;
            }
        }
        // A fresh client with no sign-in, so the registrations go in as a visitor's.
        HttpClient visitor = HttpClient.newHttpClient();
        HttpResponse<String> first = program.send(visitor, "POST", "/api/users", register("rdr1", "Anna", "Rdr Novakova", "R5", "RDR0001"));
        // The answer must hold the saved object and echo the bar code sent, RDR0001.
        assertTrue(first.body().contains("\"savedObject\"") && first.body().contains("\"barCode\":\"RDR0001\""), first.body());
        // The saved user in the answer must not carry the password hash.
        assertFalse(first.body().contains("passwordHash"), first.body());
        // rdr2 goes into R6, the category with the 6 month period, so the two readers differ in
        // their periods.
        HttpResponse<String> second = program.send(visitor, "POST", "/api/users", register("rdr2", "Petr", "Rdr Dvorak", "R6", "RDR0002"));
        assertTrue(second.body().contains("\"savedObject\"") && second.body().contains("\"barCode\":\"RDR0002\""), second.body());
    }

    /**
     * Checks the first registration periods of rdr1 and rdr2. Then rdr2, signed in, edits his own
     * last name and sees it in his current user. Last, a visitor's registration with a password
     * too short is refused naming newPassword.
     */
    @Test
    void readersRegisterThemselvesAndEditTheirOwnData() throws Exception {
        readersRegistered();
        // the first registration period comes from the reader category: 12 months for R5, 6 for R6
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.username, c.dat_reg, c.kon_reg, c.fk_ctenkat from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv "
                     + "where u.username in ('rdr1', 'rdr2') order by u.username")) {
            // Rows come ordered by username, rdr1 then rdr2, matching the months 12 (R5) and 6
            // (R6) in that order.
            for (int months : new int[] {12, 6}) {
                assertTrue(rs.next());
                // kon_reg is dat_reg plus the months minus one day: an R6 period starting on the
                // 10th of a month ends on the 9th six months later. The username is the message,
                // so a failure tells which reader it was.
                assertEquals(rs.getDate("dat_reg").toLocalDate().plusMonths(months).minusDays(1), rs.getDate("kon_reg").toLocalDate(), rs.getString("username"));
            }
        }

        HttpClient reader = RunningProgram.browser();
        // Signs rdr2 in on the client reader; the edit and the read of the current user after it
        // go through the same client.
        program.send(reader, "POST", "/api/auth/internal", "{\"username\":\"rdr2\",\"password\":\"secret-rdr2\"}");
        // The edit names rdr2 by his id and sends only names and readable departments, with no
        // password and no reader account.
        String edit = "{\"kind\":\"PERSON\",\"id\":%d,\"firstName\":\"Petr\",\"lastName\":\"Rdr Dvorak-Novy\",\"readableDepartments\":[1]}".formatted(userId("rdr2"));
        HttpResponse<String> edited = program.send(reader, "POST", "/api/users", edit);
        assertTrue(edited.body().contains("\"lastName\":\"Rdr Dvorak-Novy\""), edited.body());
        // The current user shows the displayed name built from the first name and the changed last
        // name.
        String current = program.send(reader, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("Petr Rdr Dvorak-Novy"), current);
        // the reader reads in the library he registered in, and edits none
        assertTrue(current.contains("\"readableDepartments\":[{\"id\":1,") && current.contains("\"editableDepartments\":[]"), current);

        // Only the password changes: the text secret-rdr4 occurs once, as newPassword, and becomes
        // ab, so the 400 comes from the password alone.
        HttpResponse<String> shortPassword = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr4", "Eva", "Rdr Kratka", "R5", "RDR0004").replace("secret-rdr4", "ab"));
        assertEquals(400, shortPassword.statusCode(), shortPassword.body());
        assertTrue(shortPassword.body().contains("newPassword"), shortPassword.body());
    }

    /**
     * rdr3 may not register a reader without the lending licence. The program answers with the
     * licence message, and his users view offers no creating.
     */
    @Test
    void aLibrariansRegistrationOfAReaderNeedsTheLendingLicence() throws Exception {
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr5", "Jan", "Rdr Licence", "R5", "RDR0005"),
                "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        assertTrue(refused.body().contains("dont have licence for lending"), refused.body());
        // program.basic sends rdr3's username and password with the request.
        String view = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/users/users-view").body();
        assertTrue(view.contains("\"canUserCreate\":false"), view);
    }

    /**
     * The username, bar code and email checks report a value held by someone else as invalid.
     * staticParams.id names the user being edited, so rdr1's own username checked with his own id
     * is valid.
     */
    @Test
    void takenIdentifiersAreReportedBeforeSaving() throws Exception {
        readersRegistered();
        HttpClient visitor = HttpClient.newHttpClient();
        // With no id in staticParams, rdr1 belongs to another user, so the answer is not valid.
        String taken = program.send(visitor, "POST", "/api/users/validation/username", "{\"fieldName\":\"username\",\"value\":\"rdr1\",\"staticParams\":{}}").body();
        assertTrue(taken.contains("\"valid\":false"), taken);
        // With rdr1's own id, his own username no longer counts as taken.
        String own = program.send(visitor, "POST", "/api/users/validation/username", "{\"fieldName\":\"username\",\"value\":\"rdr1\",\"staticParams\":{\"id\":%d}}".formatted(userId("rdr1"))).body();
        assertTrue(own.contains("\"valid\":true"), own);
        // RDR0002 is rdr2's bar code from readersRegistered.
        String takenBarCode = program.send(visitor, "POST", "/api/users/validation/bar-code", "{\"fieldName\":\"barCode\",\"value\":\"RDR0002\",\"staticParams\":{}}").body();
        assertTrue(takenBarCode.contains("\"valid\":false"), takenBarCode);
        // An address no user here has gives valid.
        String freeEmail = program.send(visitor, "POST", "/api/users/validation/email", "{\"fieldName\":\"email\",\"value\":\"rdr-free@example.org\",\"staticParams\":{}}").body();
        assertTrue(freeEmail.contains("\"valid\":true"), freeEmail);
    }

    /**
     * rdr3 searches users by three criteria, each of which must find rdr1 and not rdr2.
     */
    @Test
    void aLibrarianFindsReadersByTheCriteriaOfTheReaderSearchForm() throws Exception {
        readersRegistered();
        HttpClient client = HttpClient.newHttpClient();
        // the initial letters of the displayed name (last name first), the last name and the user name, each ignoring case
        for (String criterion : new String[] {"q=rdr%20nov", "lastName=RDR%20NOVAKOVA", "usernameIgnoreCase=RDR1"}) {
            // %20 is an encoded space, so q is "rdr nov". It matches the start of rdr1's displayed
            // name, whose last name comes first, but not rdr2's.
            String found = program.basic(client, "rdr3", "secret-rdr3", "/api/search?type=user-search&kind=user&" + criterion).body();
            // The criterion is part of the message, so a failure tells which of the three missed.
            assertTrue(found.contains("\"username\":\"rdr1\"") && !found.contains("\"username\":\"rdr2\""), criterion + ": " + found);
        }
    }

    /**
     * rdr1 may view and edit his own detail; rdr3 may view it without editing; rdr2, another
     * reader, is refused with 403.
     */
    @Test
    void userDetailViewIsForTheReaderHimselfAndPermittedLibrarians() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        HttpClient client = HttpClient.newHttpClient();
        String own = program.basic(client, "rdr1", "secret-rdr1", "/api/users/%d/detail-view".formatted(rdr1)).body();
        assertTrue(own.contains("\"canUserEdit\":true"), own);
        String librarian = program.basic(client, "rdr3", "secret-rdr3", "/api/users/%d/detail-view".formatted(rdr1)).body();
        assertTrue(librarian.contains("\"canUserEdit\":false"), librarian);
        HttpResponse<String> otherReader = program.basic(client, "rdr2", "secret-rdr2", "/api/users/%d/detail-view".formatted(rdr1));
        assertEquals(403, otherReader.statusCode(), otherReader.body());
    }

    @Test
    void aLibrarianGetsTheEditFormOfHisOwnAccount() throws Exception {
        // a librarian's form takes the login props beside the configured ones (it answered 500)
        HttpResponse<String> form = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/users/503/form");
        // Status 200, a submitting form and rdr3's own username in it must hold together for the
        // assertion to pass.
        assertTrue(form.statusCode() == 200 && form.body().contains("\"responseType\":\"SubmittingForm\"") && form.body().contains("\"username\":\"rdr3\""), form.body());
    }

    /**
     * Adds UNOB_ID to the fields a librarian edits, checks the form of rdr3's own account, and
     * removes the setting in finally whatever the assertion gives.
     */
    @Test
    void aLibrarianEditsTheUnobIdentifierUnderItsOwnName() throws Exception {
        // UNOB_ID among the fields a librarian edits gives the field unobId, which the request reads (it gave a second solId)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The setting is written for department 1 only.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderEditableFieldsByEditor', 1, 'UNOB_ID')");
        }
        try {
            // The setting was changed behind the running program, so its caches are cleared before
            // the form is asked for; rdr3's credentials go with the call.
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
            String form = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/users/503/form").body();
            // The form must name the field unobId, must have no field solId, and must have no
            // label still given as a user.edit. message key.
            assertTrue(form.contains("\"fieldName\":\"unobId\"") && !form.contains("\"fieldName\":\"solId\"") && !form.contains("\"label\":\"user.edit."), form);
        } finally {
            // The setting is deleted and the caches cleared again even when the assertion failed,
            // so later tests see the form without UNOB_ID.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderEditableFieldsByEditor'");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        }
    }

    /**
     * Each reader gets his own agreement as an HTML page naming his first name and bar code; rdr2
     * asking for rdr1's agreement is refused with 403.
     */
    @Test
    void readersPrintTheirOwnRegistrationAgreement() throws Exception {
        readersRegistered();
        HttpClient client = HttpClient.newHttpClient();
        for (String[] reader : new String[][] {{"rdr1", "Anna", "RDR0001"}, {"rdr2", "Petr", "RDR0002"}}) {
            // Accept text/html asks for the printable page rather than JSON; the reader's own
            // basic authorization goes with it.
            HttpResponse<String> page = program.send(client, "GET", "/users/%d/print-registration-agreement".formatted(userId(reader[0])), null,
                    "Accept", "text/html", "Authorization", RunningProgram.basicAuthorization(reader[0], "secret-" + reader[0]));
            assertEquals(200, page.statusCode(), page.body());
            // The page must carry its title and the first name and bar code given at registration.
            assertTrue(page.body().contains("<title>Registrační smlouva</title>") && page.body().contains(reader[1]) && page.body().contains(reader[2]), page.body());
        }
        // rdr2 asks for the agreement of rdr1 with his own credentials.
        HttpResponse<String> other = program.basic(client, "rdr2", "secret-rdr2", "/users/%d/print-registration-agreement".formatted(userId("rdr1")));
        assertEquals(403, other.statusCode(), other.body());
    }

    /**
     * rdr3 creates the category R7, a category sent without an id is refused with 400, and the
     * list holds the fixture's R5 and the new one but not the refused one.
     */
    @Test
    void readerCategoriesAreListedAndCreated() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("rdr3", "secret-rdr3");
        // registrationFee, registrationDurationMonths and the three flags map to the columns
        // popl_reg, doba_reg, je_pujc, je_upom and je_skupina, as the next test reads them back.
        HttpResponse<String> created = program.send(client, "POST", "/api/reader-categories", "{\"id\":\"R7\",\"name\":\"Rdr senior\",\"registrationFee\":100,"
                + "\"registrationDurationMonths\":12,\"lendingAllowed\":true,\"remindingActive\":true,\"groupable\":false}", "Authorization", auth);
        assertTrue(created.body().contains("\"savedObject\":{\"id\":\"R7\""), created.body());
        // Only the name is sent; the 400 means nothing was saved, which the list below confirms by
        // not showing Rdr nameless.
        HttpResponse<String> withoutId = program.send(client, "POST", "/api/reader-categories", "{\"name\":\"Rdr nameless\"}", "Authorization", auth);
        assertEquals(400, withoutId.statusCode(), withoutId.body());
        String all = program.basic(client, "rdr3", "secret-rdr3", "/api/reader-categories").body();
        assertTrue(all.contains("\"id\":\"R5\"") && all.contains("Rdr senior") && !all.contains("Rdr nameless"), all);
    }

    /**
     * A category saved over HTTP is read back from def_ctenkat: the months, fee and three flags
     * must be stored as sent.
     */
    @Test
    void aCreatedReaderCategoryKeepsItsRegistrationPeriodFeeAndFlags() throws Exception {
        HttpResponse<String> created = program.send(HttpClient.newHttpClient(), "POST", "/api/reader-categories", "{\"id\":\"3850\",\"name\":\"Rdr child\",\"registrationFee\":50,"
                + "\"registrationDurationMonths\":6,\"lendingAllowed\":true,\"remindingActive\":false,\"groupable\":true}", "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        assertTrue(created.body().contains("\"savedObject\":{\"id\":\"3850\""), created.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select doba_reg, popl_reg, je_pujc, je_upom, je_skupina from def_ctenkat where id_ctenkat = '3850'")) {
            assertTrue(rs.next());
            // The five values are joined into one string, so one assertion shows them together on
            // failure: 6 months, fee 50.00 with the two decimals the fee column gives back,
            // lending true, reminding false, groupable true.
            assertEquals("6 50.00 true false true", "%s %s %s %s %s".formatted(rs.getInt(1), rs.getBigDecimal(2), rs.getBoolean(3), rs.getBoolean(4), rs.getBoolean(5)));
        }
    }

    /**
     * The reader search form lists 3852 under its fixture name; after rdr3 saves it with a new
     * name, the same form lists the new name.
     */
    @Test
    void aReaderCategoryOfTheDepartmentRenamedIsOfferedUnderItsNewName() throws Exception {
        // 3852 is bound to department 1 in def_ctenkat_bud, the department rdr3 belongs to.
        String form = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/search?type=user-search&kind=user").body();
        assertTrue(form.contains("\"id\":\"3852\",\"name\":\"Rdr bound\""), form);
        // Posting an existing id saves over 3852; the other values repeat the fixture's, so only
        // the name changes.
        HttpResponse<String> renamed = program.send(HttpClient.newHttpClient(), "POST", "/api/reader-categories", "{\"id\":\"3852\",\"name\":\"Rdr bound renamed\",\"registrationFee\":0,"
                + "\"registrationDurationMonths\":12,\"lendingAllowed\":true,\"remindingActive\":true,\"groupable\":false}", "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        assertTrue(renamed.body().contains("\"savedObject\":{\"id\":\"3852\""), renamed.body());
        // the reader search form offers the categories of the department (readerCategoriesDepartmentedProvider)
        form = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/search?type=user-search&kind=user").body();
        // The form is asked for right after the save with no cache clearing between, so the new
        // name must show at once.
        assertTrue(form.contains("\"id\":\"3852\",\"name\":\"Rdr bound renamed\""), form);
    }

    /**
     * rdr6 registers in 3851, which takes a fee of 80 and offers no discount; the sum of his
     * payments must be 80 in absolute value.
     */
    @Test
    void aReaderRegisteringHimselfInACategoryWithAFeeOwesTheFee() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr6", "Jan", "Rdr Platici", "3851", "RDR0006"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select sum(castka) from platby where fk_uziv_vlastnik = " + userId("rdr6"))) {
            assertTrue(rs.next());
            // abs makes the check hold whichever sign the fee row is stored with; compareTo rather
            // than equals ignores the scale, so 80.00 counts as 80.
            assertEquals(0, rs.getBigDecimal(1).abs().compareTo(new java.math.BigDecimal(80)), rs.getString(1));
        }
    }

    /**
     * rdr18 registers in 3853, a category with a fee of 60 that a discount may change: he still
     * gets his 12 month period and owes the fee.
     */
    @Test
    void aVisitorRegisteringHimselfInACategoryWithAFeeWhereDiscountsAreOfferedGetsHisFirstPeriodAndOwesTheFee() throws Exception {
        // the category 3853 may be changed by a discount (it is not among the unchangeable ones)
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr18", "Jan", "Rdr Slevovy", "3853", "RDR0018"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // One row for rdr18: the first column is true when kon_reg is dat_reg plus 12 months minus
        // one day, the second is the sum of his payments from a subquery.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select (c.dat_reg + interval '12 months' - interval '1 day')::date = c.kon_reg, (select sum(castka) from platby p where p.fk_uziv_vlastnik = c.fk_uziv) "
                     + "from ctenari c where c.fk_uziv = " + userId("rdr18"))) {
            assertTrue(rs.next());
            assertTrue(rs.getBoolean(1));
            // Here the sign is checked too: the owed fee sums to -60.
            assertEquals(0, rs.getBigDecimal(2).compareTo(new java.math.BigDecimal(-60)), rs.getString(2));
        }
    }

    /**
     * rdr1 saves and reads his own preference 5, an unknown key 599 is answered 404, and rdr2
     * reading rdr1's preferences is refused with 403.
     */
    @Test
    void readersSetTheirOwnPreferencesOnly() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        HttpClient reader = program.signedIn("rdr1", "secret-rdr1");
        // The value is sent as the text true; the answer names the key INTERNET_SERVICES_FORBIDDEN
        // and gives the effective value as a JSON boolean.
        HttpResponse<String> saved = program.send(reader, "POST", "/api/user-preferences", "{\"keyId\":5,\"user\":%d,\"value\":\"true\"}".formatted(rdr1));
        assertTrue(saved.body().contains("INTERNET_SERVICES_FORBIDDEN") && saved.body().contains("\"effectiveValue\":true"), saved.body());
        // preferenceKeys=5 limits the list to that key.
        String listed = program.send(reader, "GET", "/api/user-preferences?user=%d&preferenceKeys=5".formatted(rdr1), null).body();
        assertTrue(listed.contains("\"value\":true"), listed);
        // The key 599 is answered 404 even though the user is rdr1 himself.
        HttpResponse<String> unknownKey = program.send(reader, "POST", "/api/user-preferences", "{\"keyId\":599,\"user\":%d,\"value\":\"x\"}".formatted(rdr1));
        assertEquals(404, unknownKey.statusCode(), unknownKey.body());
        HttpResponse<String> ofAnother = program.send(program.signedIn("rdr2", "secret-rdr2"), "GET", "/api/user-preferences?user=%d".formatted(rdr1), null);
        assertEquals(403, ofAnother.statusCode(), ofAnother.body());
    }

    /**
     * rdr7 registers sending no bar code. With generation on, he gets the next RDC card number and
     * a bar code of the prefix RDB.
     */
    @Test
    void aReaderRegisteringWithoutCardNumberAndBarCodeGetsTheNextOnes() throws Exception {
        // The replace removes the empty bar code from the JSON: ,"department":1,"barCode":""}
        // becomes ,"department":1}, so the request carries no barCode key at all.
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr7", "Jan", "Rdr Generovany", "R5", "")
                .replace(",\"barCode\":\"\"", ""));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select c.cis_leg, c.bar_cod, (select posl_cis from def_cten_cisleg where prefix = 'RDC') from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv where u.username = 'rdr7'")) {
            assertTrue(rs.next());
            // the card number is the sequence's next one, stored as its last used number
            assertTrue(rs.getLong(3) > 41, rs.getString(3));
            // Worked: if the sequence now holds 42, the card number is RDC0042, four digits from
            // pocet_cislic; the bar code RDB1 is the prefix RDB followed by 1.
            assertEquals("RDC%04d RDB1".formatted(rs.getLong(3)), rs.getString(1) + " " + rs.getString(2));
        }
    }

    /**
     * With R6 named the category of full registration and a database function named for its bar
     * codes, rdr11 registering in R6 gets the bar code that function returns.
     */
    @Test
    void aReaderRegisteringHimselfInTheFullRegistrationCategoryGetsTheBarCodeOfTheLibrarysOwnFunction() throws Exception {
        // bar codes are generated (CTEN AutoGenBarCod, prefix RDB); those of the readers registered in full (category R6) by the library's own database function
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // A SQL function that returns RDF0008 on each call; the setting below gives its name
            // to the program.
            st.executeUpdate("create or replace function rdr_full_bar_code() returns text language sql as $$ select 'RDF0008' $$");
            // Both settings are for department 1; the finally block deletes exactly these two
            // pairs.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'DefaultByReaderFullRegistrationReaderCategory', 1, 'R6'), "
                    + "('user.readerAccount', 'procedureNameForCustomFullRegistrationBarcode', 1, 'rdr_full_bar_code')");
        }
        try {
            // The settings were changed behind the program, so its caches are cleared before the
            // registration.
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
            HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr11", "Eva", "Rdr Plna", "R6", "")
                    .replace(",\"barCode\":\"\"", ""));
            assertTrue(registered.body().contains("\"savedObject\""), registered.body());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select c.bar_cod from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv where u.username = 'rdr11'")) {
                assertTrue(rs.next());
                // The stored bar code is the function's, not one of the prefix RDB.
                assertEquals("RDF0008", rs.getString(1));
            }
        } finally {
            // Settings and function are removed and caches cleared even after a failure, so later
            // registrations in R6 go without the function.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_pujc = 1 and (fk_sekce, fk_klic) in (('OPAC_USER', 'DefaultByReaderFullRegistrationReaderCategory'), "
                        + "('user.readerAccount', 'procedureNameForCustomFullRegistrationBarcode'))");
                st.executeUpdate("drop function if exists rdr_full_bar_code()");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        }
    }

    /**
     * rdr2 sets key 6 to false and then deletes his own value; afterwards he has no value of his
     * own and the default true is in effect.
     */
    @Test
    void aReaderDeletesHisOwnPreferenceAndTheDefaultCountsAgain() throws Exception {
        readersRegistered();
        int rdr2 = userId("rdr2");
        HttpClient reader = program.signedIn("rdr2", "secret-rdr2");
        HttpResponse<String> saved = program.send(reader, "POST", "/api/user-preferences", "{\"keyId\":6,\"user\":%d,\"value\":\"false\"}".formatted(rdr2));
        assertTrue(saved.body().contains("\"effectiveValue\":false"), saved.body());
        // DELETE names the key and the user in the query and carries no body.
        HttpResponse<String> deleted = program.send(reader, "DELETE", "/api/user-preferences?key=6&user=%d".formatted(rdr2), null);
        assertEquals(200, deleted.statusCode(), deleted.body());
        String listed = program.send(reader, "GET", "/api/user-preferences?user=%d&preferenceKeys=6".formatted(rdr2), null).body();
        // value null means no own value is left; effectiveValue true comes from the key's default.
        assertTrue(listed.contains("\"value\":null") && listed.contains("\"effectiveValue\":true"), listed);
    }

    /**
     * rdr2 sets his language, key 1, to en and then to the empty text. The empty text clears it,
     * so both own and effective value are null, in the answer to the save and in the list read
     * after it.
     */
    @Test
    void aReaderClearingHisLanguageHasNoLanguageOfHisOwnAnyMore() throws Exception {
        readersRegistered();
        int rdr2 = userId("rdr2");
        HttpClient reader = program.signedIn("rdr2", "secret-rdr2");
        program.send(reader, "POST", "/api/user-preferences", "{\"keyId\":1,\"user\":%d,\"value\":\"en\"}".formatted(rdr2));
        HttpResponse<String> cleared = program.send(reader, "POST", "/api/user-preferences", "{\"keyId\":1,\"user\":%d,\"value\":\"\"}".formatted(rdr2));
        // The answer to the second save already shows the cleared value.
        assertTrue(cleared.body().contains("\"value\":null,\"effectiveValue\":null"), cleared.body());
        String listed = program.send(reader, "GET", "/api/user-preferences?user=%d&preferenceKeys=1".formatted(rdr2), null).body();
        assertTrue(listed.contains("\"value\":null,\"effectiveValue\":null"), listed);
    }

    /**
     * The default of key 1 is set to the empty text in the database; after the caches are cleared,
     * rdr1's list must give the default as null. The finally block puts null back.
     */
    @Test
    void aReaderWhoseLanguageKeyHasAnEmptyDefaultHasNoDefaultLanguage() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        HttpClient librarian = HttpClient.newHttpClient();
        String invalidate = RunningProgram.basicAuthorization("rdr3", "secret-rdr3");
        // a key without default keeps defval '' where the column is not null (uziv_prefs_keys.defval of the 2.0 migration)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("update uziv_prefs_keys set defval = '' where id_key = 1");
        }
        // Caches are cleared inside try so that the changed default is read; the restore in
        // finally is followed by a second clearing.
        try {
            program.send(librarian, "GET", "/api/cache/invalidate-all", null, "Authorization", invalidate);
            String listed = program.send(program.signedIn("rdr1", "secret-rdr1"), "GET", "/api/user-preferences?user=%d&preferenceKeys=1".formatted(rdr1), null).body();
            // rdr1 has set nothing for key 1, so value and effective value are null as well as the
            // default.
            assertTrue(listed.contains("\"defaultValue\":null") && listed.contains("\"value\":null,\"effectiveValue\":null"), listed);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update uziv_prefs_keys set defval = null where id_key = 1");
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null, "Authorization", invalidate);
        }
    }

    /**
     * rdr2 uploads two files as his discount request. His discount approval state becomes
     * IN_PROGRESS and both files are stored under a fond 505 record; an upload with no files is
     * refused with 400.
     */
    @Test
    void aReaderRequestsADiscountByUploadingHisDocuments() throws Exception {
        readersRegistered();
        int rdr2 = userId("rdr2");
        HttpResponse<String> uploaded = uploadUserFiles(rdr2, "rdr-card-front.txt", "rdr-card-back.txt");
        // The answer lists the filenames in the order they were sent.
        assertTrue(uploaded.body().contains("[\"rdr-card-front.txt\",\"rdr-card-back.txt\"]"), uploaded.body());
        // Two scalar subqueries in one select: the approval state of rdr2's discount, and the
        // names of the files of type 3 in the directories of fond 505 records, joined with commas
        // in name order.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select (select prop_value from uziv_service_prop where user_id = %d and service = 'discount' and prop_name = 'approvalState'), "
                     .formatted(rdr2) + "(select string_agg(nazev, ',' order by nazev) from fulltext_soubory where fk_typ_fulltext = 3 and fk_fulltext_skupiny in (select directory_id from record where fk_fond = 505))")) {
            assertTrue(rs.next());
            assertEquals("IN_PROGRESS", rs.getString(1));
            // Name order puts back before front, whatever the upload order was.
            assertEquals("rdr-card-back.txt,rdr-card-front.txt", rs.getString(2));
        }
        // The same upload with only the user part and no file part.
        assertEquals(400, uploadUserFiles(rdr2).statusCode());
    }

    /** The reader rdr2's own form upload of files (none: the form misses its files). */
    private static HttpResponse<String> uploadUserFiles(int user, String... filenames) throws Exception {
        // The boundary carries nanoTime, so each call gets a boundary of its own.
        String boundary = "rdr-" + System.nanoTime();
        // The first part is the form field user; every part starts with -- and the boundary, and
        // its headers end with a blank line, CRLF CRLF.
        StringBuilder body = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\n" + user + "\r\n");
        for (String filename : filenames) {
            body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + filename + "\"\r\nContent-Type: text/plain\r\n\r\n" + filename + "\r\n");
        }
        // The closing delimiter is the boundary between -- and --.
        body.append("--" + boundary + "--\r\n");
        // The port is read from the property local.server.port of the running program's
        // environment.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/users/upload-user-files"))
                .header("Accept", "application/json").header("Authorization", RunningProgram.basicAuthorization("rdr2", "secret-rdr2"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        // A fresh client sends the request and reads the answer body as text.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * rdr3 approving a discount gets the lending licence message, and rdr1 asking about the
     * approval of his own discount gets 403.
     */
    @Test
    void discountApprovalIsForLicencedLibrariansOnly() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        HttpClient client = HttpClient.newHttpClient();
        String approval = "{\"user\":%d,\"discount\":\"student\",\"approved\":true}".formatted(rdr1);
        HttpResponse<String> librarian = program.send(client, "POST", "/api/discount-approval", approval, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        assertTrue(librarian.body().contains("dont have licence for lending"), librarian.body());
        HttpResponse<String> reader = program.basic(client, "rdr1", "secret-rdr1", "/api/discount-approval?user=%d".formatted(rdr1));
        assertEquals(403, reader.statusCode(), reader.body());
    }

    /**
     * Checks rdr3's effective permissions against the fixture trace in start: 500 refused by his
     * own row, 501 allowed by his group's. Then it reads the raw rows, the groups, the default of
     * 501, and a 404 for the action 599.
     */
    @Test
    void actionPermissionsComeFromTheUserThenHisGroupThenTheDefault() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String own = program.basic(client, "rdr3", "secret-rdr3", "/api/effective-user-permissions?user=503&action=500").body();
        assertTrue(own.contains("\"permitted\":false"), own);
        String byGroup = program.basic(client, "rdr3", "secret-rdr3", "/api/effective-user-permissions?user=503&action=501").body();
        assertTrue(byGroup.contains("\"permitted\":true"), byGroup);
        String rows = program.basic(client, "rdr3", "secret-rdr3", "/api/user-permissions?user=503").body();
        // The raw row of rdr3 for action 500 is listed with allowed false.
        assertTrue(rows.contains("{\"userId\":503,\"actionId\":500,\"allowed\":false"), rows);
        String groups = program.basic(client, "rdr3", "secret-rdr3", "/api/librarian-groups").body();
        // Group 500 is listed under the name start gave it.
        assertTrue(groups.contains("\"id\":500,\"name\":\"Rdr group\""), groups);
        String defaults = program.basic(client, "rdr3", "secret-rdr3", "/api/default-permissions/501").body();
        assertTrue(defaults.contains("\"defaultAllowed\":false"), defaults);
        assertEquals(404, program.basic(client, "rdr3", "secret-rdr3", "/api/default-permissions/599").statusCode());
    }

    /**
     * rdr8 registers, a wrong current password is reported invalid by the validator, and the
     * change with the right one is confirmed.
     */
    @Test
    void aReaderChangingHisPasswordIsToldItIsChangedAndThatAWrongCurrentOneIsWrong() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr8", "Jan", "Rdr Heslo", "R5", "RDR0008"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr8 = userId("rdr8");
        HttpClient reader = program.signedIn("rdr8", "secret-rdr8");
        // formModel.user tells the validator whose current password to check; not-his is not
        // rdr8's password.
        String wrongCurrent = program.send(reader, "POST", "/api/users/password-change-validator",
                "{\"fieldName\":\"oldPassword\",\"value\":\"not-his\",\"staticParams\":{},\"formModel\":{\"user\":%d}}".formatted(rdr8)).body();
        assertTrue(wrongCurrent.contains("\"valid\":false") && wrongCurrent.contains("\"message\":\"Současné heslo není správné\""), wrongCurrent);
        // The right current password, secret-rdr8 as register sets it, and a new one.
        HttpResponse<String> changed = program.send(reader, "POST", "/api/users/password-change",
                "{\"user\":%d,\"oldPassword\":\"secret-rdr8\",\"newPassword\":\"changed-rdr8\"}".formatted(rdr8));
        assertTrue(changed.body().contains("\"text\":\"Heslo bylo úspěšně změněno\""), changed.body());
    }

    /**
     * rdr1 reading himself gets code list values with their texts: the print type of overdue
     * notices with id 1 and the name source with id 0.
     */
    @Test
    void aReaderSeesHowHeGetsHisNoticesAndWhereHisDataComeFromInWords() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        String user = program.basic(HttpClient.newHttpClient(), "rdr1", "secret-rdr1", "/api/users/%d".formatted(rdr1)).body();
        assertTrue(user.contains("\"overdueNoticesPrintType\":{\"id\":1,\"text\":\"E-mailem\"}")
                && user.contains("\"nameSource\":{\"id\":0,\"text\":\"Interní\""), user);
    }

    /**
     * rdr3's own form, user 503, carries the form setting user-editation with its text.
     */
    @Test
    void theUserFormIsTitledInWords() throws Exception {
        String form = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/users/503/form").body();
        assertTrue(form.contains("\"formSetting\":{\"id\":\"user-editation\",\"text\":\"Nastavení\""), form);
    }

    /**
     * rdr9's reader account is disabled in ctenari; a reader search for rdr with role READER then
     * finds rdr1 and not rdr9.
     */
    @Test
    void aLibrarianSearchingReadersFindsNoUserWhoseReaderAccountIsDeleted() throws Exception {
        readersRegistered();
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr9", "Jan", "Rdr Smazany", "R5", "RDR0009"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // je_povol false is set on the reader account only; rdr9's user row stays.
            st.executeUpdate("update ctenari set je_povol = false where fk_uziv = " + userId("rdr9"));
        }
        String found = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/search?type=user-search&kind=user&role=READER&q=rdr").body();
        assertTrue(found.contains("\"username\":\"rdr1\"") && !found.contains("\"username\":\"rdr9\""), found);
    }

    /**
     * The telephone check with the number 123 answers invalid with its message.
     */
    @Test
    void theTelephoneNumberCheckTellsInWordsThatANumberIsWrong() throws Exception {
        // The value is a phone number object of number and SMS flag, not a plain string.
        String wrong = program.send(HttpClient.newHttpClient(), "POST", "/api/users/validation/telephone-number",
                "{\"fieldName\":\"phoneNumbers\",\"value\":{\"value\":\"123\",\"smsCapable\":true},\"staticParams\":{}}").body();
        assertTrue(wrong.contains("\"valid\":false") && wrong.contains("\"message\":\"Chybný formát\""), wrong);
    }

    /**
     * The reader search form, as rdr3 gets it, carries its placeholder and labels as texts.
     */
    @Test
    void theReaderSearchFormLabelsItsFieldsInWords() throws Exception {
        String form = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/search?type=user-search&kind=user").body();
        assertTrue(form.contains("\"placeholder\":\"Zadejte počáteční písmena\"") && form.contains("\"label\":\"Počáteční písmena čtenáře\"")
                && form.contains("\"label\":\"Čtenářská kategorie\""), form);
    }

    /**
     * rdr10 registers and then loses his activation event, after which rdr3's search for rdr finds
     * rdr1 but not rdr10.
     */
    @Test
    void aLibrarianSearchingReadersFindsNoReaderWhoseRegistrationIsNotActivatedYet() throws Exception {
        readersRegistered();
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr10", "Jan", "Rdr Neaktivni", "R5", "RDR0010"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // a registration waiting for its confirmation has no activation event: a draft of a user
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("update uzivatele set activation_event_id = null where username = 'rdr10'");
        }
        // Unlike the search for rdr9, this one sends no role.
        String found = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/search?type=user-search&kind=user&q=rdr").body();
        assertTrue(found.contains("\"username\":\"rdr1\"") && !found.contains("\"username\":\"rdr10\""), found);
    }

    /**
     * rdr1 creates an SDI request from a search of his session and lists it with periodicity id 2
     * and its text.
     */
    @Test
    void aReaderListsHisSdiRequestWithItsPeriodicityInWords() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        HttpClient reader = program.signedIn("rdr1", "secret-rdr1");
        // the request repeats a search of his session, named by its id
        String searchId = program.send(reader, "GET", "/api/search?q=rdr&kind=document", null).body().split("\"")[3];
        // The request names the user and the search id; no name is sent, unlike in the deletion
        // test.
        HttpResponse<String> created = program.send(reader, "POST", "/api/sdi-requests/create", "{\"user\":%d,\"search\":\"%s\"}".formatted(rdr1, searchId));
        assertEquals(200, created.statusCode(), created.body());
        String listed = program.send(reader, "GET", "/api/sdi-requests?user=%d".formatted(rdr1), null).body();
        assertTrue(listed.contains("\"periodicity\":{\"id\":2,\"text\":\"Jednou týdně\"}"), listed);
    }

    /**
     * rdr1 posting an empty comment gets 400 with the comment form back, its texts given in words.
     */
    @Test
    void theCommentFormGivenBackToAReaderWhoWroteNothingIsInWords() throws Exception {
        readersRegistered();
        HttpResponse<String> form = program.send(program.signedIn("rdr1", "secret-rdr1"), "POST", "/api/comments", "{}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"text\":\"Přidat vlastní komentář\"") && form.body().contains("\"placeholder\":\"Sem zadejte komentář\"")
                && form.body().contains("\"label\":\"Komentář\""), form.body());
    }

    /**
     * rdr1's detail view offers the export of his personal data.
     */
    @Test
    void aReaderIsOfferedTheExportOfHisPersonalDataInWords() throws Exception {
        readersRegistered();
        int rdr1 = userId("rdr1");
        String view = program.basic(HttpClient.newHttpClient(), "rdr1", "secret-rdr1", "/api/users/%d/detail-view".formatted(rdr1)).body();
        // %3A is the encoded colon after personal-data-evidence-json in the link's target
        // parameter.
        assertTrue(view.contains("target=personal-data-evidence-json%3A\",\"text\":\"Export osobních údajů\""), view);
    }

    /**
     * rdr2 creates a named SDI request, finds it, deletes it by id and then has an empty list.
     */
    @Test
    void aReaderDeletingHisSdiRequestNoLongerFindsItInHisList() throws Exception {
        readersRegistered();
        int rdr2 = userId("rdr2");
        HttpClient reader = program.signedIn("rdr2", "secret-rdr2");
        String searchId = program.send(reader, "GET", "/api/search?q=rdr&kind=document", null).body().split("\"")[3];
        program.send(reader, "POST", "/api/sdi-requests/create", "{\"user\":%d,\"search\":\"%s\",\"name\":\"Rdr zruseny\"}".formatted(rdr2, searchId));
        String listed = program.send(reader, "GET", "/api/sdi-requests?user=%d".formatted(rdr2), null).body();
        assertTrue(listed.contains("\"name\":\"Rdr zruseny\""), listed);
        // Takes the text after the first "id": up to the next comma: [{"id":17,"name":...}] gives
        // 17. It takes the first listed request, and the empty list at the end shows it was the
        // only one.
        String id = listed.split("\"id\":")[1].split(",")[0];
        HttpResponse<String> deleted = program.send(reader, "DELETE", "/api/sdi-requests/" + id, null);
        assertEquals(200, deleted.statusCode(), deleted.body());
        // The body must be exactly [], so no SDI request of rdr2 remains.
        assertEquals("[]", program.send(reader, "GET", "/api/sdi-requests?user=%d".formatted(rdr2), null).body());
    }

    /**
     * rdr12's registration is set to have no end in the database; after he edits his last name,
     * kon_reg must still be null.
     */
    @Test
    void aReaderWhoseRegistrationHasNoEndKeepsItWithoutEndWhenHeEditsHisName() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr12", "Jan", "Rdr Neomezeny", "R5", "RDR0012"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr12 = userId("rdr12");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // the library keeps his registration without an end
            st.executeUpdate("update ctenari set kon_reg = null where fk_uziv = " + rdr12);
        }
        // The row was changed behind the program, so caches are cleared before the edit reads it.
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        String edit = "{\"kind\":\"PERSON\",\"id\":%d,\"firstName\":\"Jan\",\"lastName\":\"Rdr Neomezeny-Novy\",\"readableDepartments\":[1]}".formatted(rdr12);
        HttpResponse<String> edited = program.send(program.signedIn("rdr12", "secret-rdr12"), "POST", "/api/users", edit);
        assertTrue(edited.body().contains("\"lastName\":\"Rdr Neomezeny-Novy\""), edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select kon_reg from ctenari where fk_uziv = " + rdr12)) {
            assertTrue(rs.next());
            // getDate returns null for a SQL null, so this asserts that the end stayed empty.
            assertEquals(null, rs.getDate(1));
        }
    }

    /**
     * rdr13's name source in osoby is set to 9; his edit of the last name is then refused with 400
     * naming lastName.
     */
    @Test
    void aReaderChangingHisNameThatComesFromHisSchoolsSystemIsRefusedAsABadRequestNamingTheField() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr13", "Jan", "Rdr Zdroj", "R5", "RDR0013"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr13 = userId("rdr13");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // his name comes from the school's system (Bakaláři), not from the library
            st.executeUpdate("update osoby set zdroj_jmena = 9 where fk_uziv = " + rdr13);
        }
        // Caches are cleared so the edit meets the changed name source.
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        String edit = "{\"kind\":\"PERSON\",\"id\":%d,\"firstName\":\"Jan\",\"lastName\":\"Rdr Zdroj-Novy\",\"readableDepartments\":[1]}".formatted(rdr13);
        HttpResponse<String> refused = program.send(program.signedIn("rdr13", "secret-rdr13"), "POST", "/api/users", edit);
        assertEquals(400, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("lastName"), refused.body());
    }

    /**
     * rdr14 may extend his own registration, his period ended ten days ago and his discount waits
     * in IN_PROGRESS; his extension is refused with 409 and the waiting message.
     */
    @Test
    void aReaderExtendingHisRegistrationWhileHisDiscountRequestWaitsIsRefusedAsAConflict() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr14", "Jan", "Rdr Sleva", "R5", "RDR0014"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr14 = userId("rdr14");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // readers extend their own registrations; his has run out, and his discount request waits for its approval
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers', 1, 'true')");
            // current_date minus an integer is a date: the period began 400 days ago and ended 10
            // days ago, so it has run out.
            st.executeUpdate("update ctenari set dat_reg = current_date - 400, kon_reg = current_date - 10 where fk_uziv = " + rdr14);
            // The approval state of the discount service is written straight into
            // uziv_service_prop, the same row the upload test reads as IN_PROGRESS.
            st.executeUpdate("insert into uziv_service_prop (user_id, service, prop_name, prop_value) values (%d, 'discount', 'approvalState', 'IN_PROGRESS')".formatted(rdr14));
        }
        // Caches are cleared after the database changes, outside try; the finally block clears
        // them again after the cleanup.
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        try {
            HttpResponse<String> refused = program.send(program.signedIn("rdr14", "secret-rdr14"), "POST", "/api/users/registration-extend",
                    "{\"extendingUser\":%d,\"currentUser\":%d}".formatted(rdr14, rdr14));
            assertEquals(409, refused.statusCode(), refused.body());
            assertTrue(refused.body().contains("Žádost o slevu čeká na schválení"), refused.body());
        } finally {
            // The state row and the setting are removed and caches cleared even when the
            // assertions fail, so later readers extend with no waiting discount.
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from uziv_service_prop where user_id = " + rdr14);
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderSelfRegistrationExtendForAllUsers'");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        }
    }

    /** rdr73, whose discount request waits, extends his run-out registration browsing in English: refused in English. */
    @Test
    void aReaderBrowsingInEnglishExtendingHisRegistrationWhileHisDiscountRequestWaitsIsToldWhyInEnglish() throws Exception {
        // Same setup as for rdr14, with the extension request sent with Accept-Language en so the
        // refusal text comes in English.
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr73", "Jan", "Rdr Sleva-En", "R5", "RDR0073"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr73 = userId("rdr73");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers', 1, 'true')");
            st.executeUpdate("update ctenari set dat_reg = current_date - 400, kon_reg = current_date - 10 where fk_uziv = " + rdr73);
            st.executeUpdate("insert into uziv_service_prop (user_id, service, prop_name, prop_value) values (%d, 'discount', 'approvalState', 'IN_PROGRESS')".formatted(rdr73));
        }
        program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        try {
            // Accept-Language en is sent on this request only.
            HttpResponse<String> refused = program.send(program.signedIn("rdr73", "secret-rdr73"), "POST", "/api/users/registration-extend",
                    "{\"extendingUser\":%d,\"currentUser\":%d}".formatted(rdr73, rdr73), "Accept-Language", "en");
            assertEquals(409, refused.statusCode(), refused.body());
            assertTrue(refused.body().contains("The discount request waits for approval, the registration cannot be extended now."), refused.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from uziv_service_prop where user_id = " + rdr73);
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderSelfRegistrationExtendForAllUsers'");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }

    /**
     * rdr16's registration waits for confirmation, with no activation event; asking for his loans
     * he is refused with 403 naming userActivationRequired.
     */
    @Test
    void aReaderWhoHasNotActivatedHisAccountAskingForHisLoansIsRefusedAsForbiddenAndAskedToActivateIt() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr16", "Jan", "Rdr Neaktivovany", "R5", "RDR0016"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr16 = userId("rdr16");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // his registration waits for its confirmation
            st.executeUpdate("update uzivatele set activation_event_id = null where id_uziv = " + rdr16);
        }
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        // types=loan and user name the kind of items and whose they are; he is signed in with his
        // own password.
        HttpResponse<String> refused = program.send(program.signedIn("rdr16", "secret-rdr16"), "GET", "/api/loan-items?types=loan&user=" + rdr16, null);
        assertEquals(403, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("userActivationRequired"), refused.body());
    }

    /**
     * An empty department parameter gets 200 with an empty body: no bar code is offered.
     */
    @Test
    void aLibrarianAskingForTheNextBarCodeBeforeChoosingTheReadersDepartmentIsOfferedNone() throws Exception {
        // the registration form asks for the next bar code with no department while none is chosen yet
        HttpResponse<String> offered = program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/users/sequences/bar-code?department=");
        assertEquals(200, offered.statusCode(), offered.body());
        assertEquals("", offered.body());
    }

    /**
     * rdr25's period ends in exactly 30 days; his detail view must offer the extension and its
     * action.
     */
    @Test
    void aReaderWhoseRegistrationEndsInAsManyDaysAsTheLibraryAllowsExtendingBeforeIsOfferedTheExtension() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr25", "Jan", "Rdr Prahovy", "R5", "RDR0025"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr25 = userId("rdr25");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // readers extend their own registrations from 30 days before their ends (RegistrationPeriodExtensionThresholdDays 30); his ends in 30 days
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers', 1, 'true')");
            // dat_reg 335 days ago and kon_reg 30 days ahead span 365 days; the end falls exactly
            // 30 days ahead, the boundary at which the extension is to be offered.
            st.executeUpdate("update ctenari set dat_reg = current_date - 335, kon_reg = current_date + 30 where fk_uziv = " + rdr25);
        }
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        try {
            String view = program.basic(HttpClient.newHttpClient(), "rdr25", "secret-rdr25", "/api/users/%d/detail-view".formatted(rdr25)).body();
            // Both the flag and the action of type extend-user-registration must be present.
            assertTrue(view.contains("\"canUserRegistrationPeriodExtend\":true") && view.contains("\"actionType\":\"extend-user-registration\""), view);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderSelfRegistrationExtendForAllUsers'");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("rdr3", "secret-rdr3"));
        }
    }

    /**
     * An institution registers with one empty supplier account; the answer gives that account the
     * institution's own user id.
     */
    @Test
    void aCompanyRegisteringItselfAsASupplierIsAnsweredWithItsSupplierAccountUnderItsOwnId() throws Exception {
        // kind INSTITUTION with institutionName instead of first and last name, and
        // supplierAccounts [{}] instead of reader accounts.
        String company = "{\"kind\":\"INSTITUTION\",\"institutionName\":\"Rdr Dodavatel\",\"username\":\"rdr48\",\"newPassword\":\"secret-rdr48\",\"active\":true,"
                + "\"readableDepartments\":[1],\"supplierAccounts\":[{}]}";
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", company);
        // The id is read before the assertion so the finally block has it for the deletes.
        int rdr48 = userId("rdr48");
        try {
            // The id is formatted in: a user 812 would give "supplierAccounts":[{"userId":812}].
            assertTrue(registered.body().contains("\"supplierAccounts\":[{\"userId\":%d}]".formatted(rdr48)), registered.body());
        } finally {
            // no company stays for the syncs matching persons by name
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Supplier and institution rows go before the user they belong to; vaz_cten_pujc
                // is keyed by fk_uziv_cten.
                st.executeUpdate("delete from dodavatele where fk_uziv = " + rdr48);
                st.executeUpdate("delete from instituce where fk_uziv = " + rdr48);
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = " + rdr48);
                st.executeUpdate("delete from uzivatele where id_uziv = " + rdr48);
            }
        }
    }

    /**
     * rdr49, who has a loan, is deleted by su with ignoreActiveUserLoans, and the public count of
     * active loans must read the same before and after.
     */
    @Test
    void aReaderDeletedWithHisLentBookConfirmedLeavesTheBookCountedAmongTheActiveLoans() throws Exception {
        // su (504, the administrator with the lending licence the deletion asks for) deletes rdr49, confirming the book he still has (loan 56005)
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr49", "Jan", "Rdr Vypujcujici", "R5", "RDR0049"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr49 = userId("rdr49");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // su, id 504, is written straight into the tables with a bcrypt hash of secret-rdr-su
            // and level 99 in department 1.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(504, 'Rdr su', 'su Rdr', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-rdr-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (504, 'Rdr', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (504, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (504, 1)");
            // Loan 56005 of rdr49: lent 10 days ago, due in 20 days, reservation number 0 and no
            // extensions.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) "
                    + "values (56005, '00000000-0000-4000-8000-000000056001', 56001, %d, 1, 0, now() - interval '10 days', now() + interval '20 days', 0)".formatted(rdr49));
        }
        try {
            // replaceFirst keeps only the activeLoansCount object: (?s) lets .* run over line
            // breaks, and the group takes the braces up to the first closing one, so
            // {"activeLoansCount":{"value":5},"x":1} gives {"value":5}. A body without the key is
            // left whole and then compared whole.
            String before = program.send(HttpClient.newHttpClient(), "GET", "/api/stats/public", null).body().replaceFirst("(?s).*\"activeLoansCount\":(\\{[^}]*\\}).*", "$1");
            // The DELETE carries a body; ignoreActiveUserLoans true lets the deletion go on
            // despite the loan.
            HttpResponse<String> deleted = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/" + rdr49, "{\"ignoreActiveUserLoans\":true}",
                    "Authorization", RunningProgram.basicAuthorization("su", "secret-rdr-su"));
            assertEquals(200, deleted.statusCode(), deleted.body());
            String after = program.send(HttpClient.newHttpClient(), "GET", "/api/stats/public", null).body().replaceFirst("(?s).*\"activeLoansCount\":(\\{[^}]*\\}).*", "$1");
            // The two extracted objects are compared as text.
            assertEquals(before, after);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The loan, the events su started, and su's rows are removed, with uzivatele last.
                st.executeUpdate("delete from vypuc2 where id_vypuc = 56005");
                st.executeUpdate("delete from event where initiator_user_id = 504");
                for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv = 504");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 504");
            }
        }
    }

    /** Branch 6782 has its own address (the program at 127.0.0.1, the root's is http://localhost), which makes it current. */
    @Test
    void aVisitorAtTheAddressOfABranchIsRedirectedFromAPathEndingInASlashToThatBranch() throws Exception {
        String branch = "http://127.0.0.1:" + program.ctx.getEnvironment().getProperty("server.port");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Leftovers of department 6782 are deleted before it is inserted again, its settings
            // first.
            st.executeUpdate("delete from ini_file where fk_pujc = 6782");
            st.executeUpdate("delete from def_pujc where id_pujc = 6782");
            // Branch 6782 sits under the root department 1.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (6782, 'Rdr own address', 6782, 1, true, true, false)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ServerUrl', 6782, '" + branch + "')");
        }
        try {
            // Caches are cleared so the new department and its address are read.
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
            HttpClient visitor = HttpClient.newHttpClient();
            URI slashed = URI.create(branch + "/api/departments/ctx/?x=1");
            // HttpClient.newHttpClient does not follow redirects by default, so the 301 itself
            // comes back.
            HttpResponse<String> moved = visitor.send(HttpRequest.newBuilder(slashed).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(301, moved.statusCode());
            // Location may be relative, so it is resolved against the request URI.
            URI target = slashed.resolve(moved.headers().firstValue("Location").orElseThrow());
            // The slash before the query is dropped: /api/departments/ctx/?x=1 becomes
            // /api/departments/ctx?x=1 on the same host and port, with the query kept.
            assertEquals(URI.create(branch + "/api/departments/ctx?x=1"), target);
            String current = visitor.send(HttpRequest.newBuilder(target).header("Accept", "application/json").build(), HttpResponse.BodyHandlers.ofString()).body();
            // Asked at the branch's address, the current department is 6782.
            assertTrue(current.contains("\"id\":6782"), current);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_pujc = 6782");
                st.executeUpdate("delete from def_pujc where id_pujc = 6782");
            }
        }
    }

    /** Where the department creates linked user records, a reader saving himself twice keeps his one person record of fond 505, linked to him. */
    @Test
    void aReaderWithALinkedRecordSavedAgainKeepsHisOneRecord() throws Exception {
        // rdr34 registers before the setting is turned on; then, with linked user records on, he
        // saves himself twice.
        HttpResponse<String> created = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr34", "Olga", "Rdr Linked", "R5", "RDR0034"));
        assertTrue(created.body().contains("\"savedObject\""), created.body());
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Turns on linked user records in department 1.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'createLinkedUserRecord', 1, 'true')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
            HttpClient reader = program.signedIn("rdr34", "secret-rdr34");
            String edit = "{\"kind\":\"PERSON\",\"id\":%d,\"firstName\":\"Olga\",\"lastName\":\"Rdr Linked\",\"readableDepartments\":[1]}".formatted(userId("rdr34"));
            // Two saves of the same data; the second must not add another record.
            for (int save = 0; save < 2; save++) {
                HttpResponse<String> saved = program.send(reader, "POST", "/api/users", edit);
                assertTrue(saved.body().contains("\"savedObject\""), saved.body());
            }
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select count(*), count(a.fk_uziv_korp) from kataut_4 a join record r on r.id = a.record_id where r.fk_fond = 505 and a.nazev like 'Rdr Linked%'")) {
                assertTrue(rs.next());
                // count(*) counts the person records of fond 505 whose name starts with Rdr
                // Linked, count(fk_uziv_korp) only those linked to a user; "1 1" means one record
                // and it is linked.
                assertEquals("1 1", rs.getInt(1) + " " + rs.getInt(2));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'user' and fk_klic = 'createLinkedUserRecord'");
                // Unlinks the record from rdr34; the record itself is left for
                // deleteDiscountFixture, which removes fond 505 after the tests.
                st.executeUpdate("update kataut_4 set fk_uziv_korp = null where fk_uziv_korp in (select id_uziv from uzivatele where username = 'rdr34')");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }

    /** su (571) deletes rdr71, who waits for the book 571 (reservation 57105), browsing in English: asked in English, deleted with the flag. */
    @Test
    void aLibrarianBrowsingInEnglishDeletingAReaderWhoHasAReservationIsAskedInEnglishToConfirmIt() throws Exception {
        // rdr71 holds a reservation. su deleting him with an empty body in English is asked to
        // confirm, and with the flag set the deletion succeeds.
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr71", "Jan", "Rdr Cekajici", "R5", "RDR0071"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr71 = userId("rdr71");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // su is written with id 571 and a bcrypt hash of secret-rdr-su; the finally block
            // removes these rows.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(571, 'Rdr su', 'su Rdr', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-rdr-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (571, 'Rdr', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (571, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (571, 1)");
            // Turns on loans in department 1.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true')");
            // Fond 571 of standard type holds the book record the reservation points at.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (571, 'Rdr books', 571, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000000571', 571, 'Rdr book', 571, 'rdr book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // The row has cis_reze 1 and no lending date, unlike the loan row of the next test
            // with cis_reze 0 and dat_vyp set; the program names this one a reservation.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (57105, '00000000-0000-4000-8000-000000000571', %d, 1, 1, 0)".formatted(rdr71));
        }
        try {
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
            String su = RunningProgram.basicAuthorization("su", "secret-rdr-su");
            // With an empty JSON body the program answers with a continuation naming the
            // confirmation text and the field ignoreActiveUserLoans to set.
            String asked = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/" + rdr71, "{}", "Authorization", su, "Accept-Language", "en").body();
            assertTrue(asked.contains("\"continuation\":{\"confirmationText\":\"The reader has reservations. Really delete?\",\"fieldToEnable\":\"ignoreActiveUserLoans\"}"), asked);
            // The same DELETE again with the field set to true goes through with 200.
            HttpResponse<String> deleted = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/" + rdr71, "{\"ignoreActiveUserLoans\":true}", "Authorization", su, "Accept-Language", "en");
            assertEquals(200, deleted.statusCode(), deleted.body());
        } finally {
            // Cleanup in this order: the reservation, the record, the fond, the setting, su's
            // events and rows, and su's user row last.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 57105");
                st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000000571'");
                st.executeUpdate("delete from def_fond where id_fond = 571");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'LoansEnabled'");
                st.executeUpdate("delete from event where initiator_user_id = 571");
                for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv = 571");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 571");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }

    /** su (572) deletes rdr72, who has the book 572 lent (loan 57205), browsing in English: asked in English to confirm. */
    @Test
    void aLibrarianBrowsingInEnglishDeletingAReaderWhoHasALoanIsAskedInEnglishToConfirmIt() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr72", "Jan", "Rdr Vypujcujici", "R5", "RDR0072"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr72 = userId("rdr72");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(572, 'Rdr su', 'su Rdr', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-rdr-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (572, 'Rdr', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (572, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (572, 1)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true')");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (572, 'Rdr lent books', 572, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('00000000-0000-4000-8000-000000000572', 572, 'Rdr lent book', 572, 'rdr lent book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // A loan: cis_reze 0, lent 10 days ago, due in 20 days.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) "
                    + "values (57205, '00000000-0000-4000-8000-000000000572', %d, 1, 0, now() - interval '10 days', now() + interval '20 days', 0)".formatted(rdr72));
        }
        try {
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
            String su = RunningProgram.basicAuthorization("su", "secret-rdr-su");
            // Only the question is checked; no second DELETE with the flag is sent.
            String asked = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/" + rdr72, "{}", "Authorization", su, "Accept-Language", "en").body();
            assertTrue(asked.contains("\"continuation\":{\"confirmationText\":\"The reader has loans. Really delete?\",\"fieldToEnable\":\"ignoreActiveUserLoans\"}"), asked);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 57205");
                st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000000572'");
                st.executeUpdate("delete from def_fond where id_fond = 572");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'LoansEnabled'");
                st.executeUpdate("delete from event where initiator_user_id = 572");
                for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv = 572");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 572");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }

    /** rdr89's registration ran out; he extends it in the library's morning while the appserver's stand-in runs in a JVM of a zone still at yesterday. */
    @Test
    void aReaderExtendingHisRunOutRegistrationInTheMorningIsRegisteredFromToday() throws Exception {
        // rdr89 extends his run-out registration while the default time zone is Etc/GMT+12; the
        // new registration date must be today in Europe/Prague.
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", register("rdr89", "Jan", "Rdr Ranni", "R5", "RDR0089"));
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int rdr89 = userId("rdr89");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers', 1, 'true')");
            // The period began 400 days ago and ended 10 days ago.
            st.executeUpdate("update ctenari set dat_reg = current_date - 400, kon_reg = current_date - 10 where fk_uziv = " + rdr89);
        }
        program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        HttpClient reader = program.signedIn("rdr89", "secret-rdr89");
        // the stand-in, started as the README starts it, runs in a JVM of the machine's zone: here Etc/GMT+12, where it is still
        // yesterday in the library's (Europe/Prague) morning; the test's JVM takes that zone for the call
        java.util.TimeZone programZone = java.util.TimeZone.getDefault();
        // setDefault changes the zone of the whole JVM, not only of this thread; it is set for the
        // one request and put back right after it.
        try {
            // Etc/GMT+12 is twelve hours behind UTC, as the sign of Etc zones is inverted: at
            // 08:00 in Prague, UTC+1 in winter, it is 19:00 of the day before there.
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Etc/GMT+12"));
            HttpResponse<String> extended = program.send(reader, "POST", "/api/users/registration-extend", "{\"extendingUser\":%d,\"currentUser\":%d}".formatted(rdr89, rdr89));
            // Restored before the assertions, so they run with the original zone; the finally
            // block restores it again when the send throws.
            java.util.TimeZone.setDefault(programZone);
            assertEquals(200, extended.statusCode(), extended.body());
            String shown = program.send(reader, "GET", "/api/users/" + rdr89, null).body();
            // The expected date is today in Europe/Prague, taken after the zone was restored;
            // LocalDate.toString gives the ISO form yyyy-MM-dd.
            assertTrue(shown.contains("\"registrationDate\":\"" + java.time.LocalDate.now(java.time.ZoneId.of("Europe/Prague")) + "\""), shown);
        } finally {
            java.util.TimeZone.setDefault(programZone);
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderSelfRegistrationExtendForAllUsers'");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }

    /** rdrz (3921), a librarian, searches the outside Z39.50 catalogue 3921 for the word 'Zqvolavka': the program asks for it untruncated, so 'Zqvolavkarna' is no hit. */
    @Test
    void aLibrarianSearchingAnOutsideCatalogueForAWordFindsNoRecordWhoseWordOnlyBeginsWithIt() throws Exception {
        // rdrz searches the catalogue 3921, tied to fond 3921, for Zqvolavka; the record whose
        // word only begins with it must not be found.
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // rdrz, id 3921, is written with a bcrypt hash of secret-rdrz and level 99 in
            // department 1.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(3921, 'Rdr z', 'z Rdr', 'rdrz', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-rdrz"), event, event));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3921, 'Rdr', 'z')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3921, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3921, 1)");
            // Fond 3921 takes its entry from field d245.a.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3921, 'Rdr Z books', 3921, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict do nothing keeps d245 and d245.a when they exist already.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3921, 245, '', 1, 0, 3, 0), (3921, 245, 'a', 1, 1, 3, 0)");
            // Two records: one titled with the whole word Zqvolavka, one with Zqvolavkarna, which
            // only begins with it. The id and record number are built from the first value, so
            // 3922 gives an id ending 000000003922.
            for (String[] book : new String[][] {{"3921", "Rdr Zqvolavka ledger"}, {"3922", "Rdr Zqvolavkarna ledger"}}) {
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('00000000-0000-4000-8000-00000000%s', 3921, 4, '%s', 1, %s, %s)".formatted(book[0], book[1], event, event));
                st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('00000000-0000-4000-8000-00000000%s', %s)".formatted(book[0], book[0]));
                // The title goes into field d245 subfield a, marked cache_valid.
                st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                        + "values ('00000000-0000-4000-8000-00000000%s', 'd245', 0, 'a', 0, '%s', true, now())").formatted(book[0], book[1]));
            }
            // The catalogue 3921 accepts fond 3921 through validfond.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (3921, 'Rdr Z catalogue', 3921, false, '3921')");
            // Department 1's list of Z servers is replaced by 3921 alone.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ZServers', 1, '3921')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
            // datasource names the catalogue 3921 by its id.
            String found = program.send(program.signedIn("rdrz", "secret-rdrz"), "GET", "/api/search?kind=document&datasource=external-zserver-3921&q=Zqvolavka", null).body();
            // The hit with the whole word must be present and the text Zqvolavkarna may appear
            // nowhere in the answer.
            assertTrue(found.contains("\"name\":\"Rdr Zqvolavka ledger\"") && !found.contains("Zqvolavkarna"), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                for (String table : new String[] {"record_field", "kat1_4", "record_holding"}) {
                    st.executeUpdate("delete from " + table + " where record_id in ('00000000-0000-4000-8000-000000003921', '00000000-0000-4000-8000-000000003922')");
                }
                st.executeUpdate("delete from record where fk_fond = 3921");
                // Only a ZServers row of value 3921 is deleted.
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1 and hodnota = '3921'");
                st.executeUpdate("delete from def_zserver where id_zserver = 3921");
                st.executeUpdate("delete from styly where id_styl = 3921");
                st.executeUpdate("delete from def_fond where id_fond = 3921");
                // Log rows of the client searches are found by the catalogue's description.
                st.executeUpdate("delete from log_zklient where zdb = 'Rdr Z catalogue'");
                st.executeUpdate("delete from event where initiator_user_id = 3921");
                for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv = 3921");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 3921");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }

    /** rdrs (3941), a serviceman, renames the branch 3942 of the reader rdrb (3943): the reader's data name the branch by its new name at once. */
    @Test
    void aReaderOfABranchJustRenamedIsShownWithTheBranchUnderItsNewName() throws Exception {
        // rdrs, a level 99 user of department 1, renames branch 3942; rdrb, a reader of that
        // branch, is then shown with the new name.
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (3942, 'Rdr branch', 3942, 1, true, true, false)");
            for (String[] user : new String[][] {{"3941", "rdrs"}, {"3943", "rdrb"}}) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                        + "(%s, 'Rdr %s', '%s Rdr', '%s', '%s', %s, %s)").formatted(user[0], user[1], user[1], user[1], new BCryptPasswordEncoder().encode("secret-" + user[1]), event, event));
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%s, 'Rdr', '%s')".formatted(user[0], user[1]));
            }
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3941, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3941, 1)");
            // rdrb gets no def_uziv row; his only tie is as a reader of branch 3942.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3943, 3942)");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
            // Before the rename, rdrb's data name the branch Rdr branch.
            String before = program.basic(HttpClient.newHttpClient(), "rdrs", "secret-rdrs", "/api/users/3943").body();
            assertTrue(before.contains("\"name\":\"Rdr branch\""), before);
            // The header X-Portaro-Department 3942 sends the save in the context of the branch
            // itself; the body repeats its parent and flags so only the name changes.
            HttpResponse<String> renamed = program.send(HttpClient.newHttpClient(), "POST", "/api/departments/3942",
                    "{\"department\":3942,\"parentDepartment\":1,\"name\":\"Rdr branch renamed\",\"exemplarable\":true,\"online\":true,\"central\":false}",
                    "Authorization", RunningProgram.basicAuthorization("rdrs", "secret-rdrs"), "X-Portaro-Department", "3942");
            assertEquals(200, renamed.statusCode(), renamed.body());
            String after = program.basic(HttpClient.newHttpClient(), "rdrs", "secret-rdrs", "/api/users/3943").body();
            // The old name must be gone as well; no cache clearing is sent between the rename and
            // this read.
            assertTrue(after.contains("\"name\":\"Rdr branch renamed\"") && !after.contains("\"name\":\"Rdr branch\""), after);
        } finally {
            // Rows of both users, their events and the users themselves go before the branch.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 3943");
                for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv in (3941, 3943)");
                }
                st.executeUpdate("delete from event where initiator_user_id in (3941, 3943)");
                st.executeUpdate("delete from uzivatele where id_uziv in (3941, 3943)");
                st.executeUpdate("delete from def_pujc where id_pujc = 3942");
            }
            program.basic(HttpClient.newHttpClient(), "rdr3", "secret-rdr3", "/api/cache/invalidate-all");
        }
    }
}
