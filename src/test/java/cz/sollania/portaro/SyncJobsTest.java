/*
 * Runs integration tests against a started program, both over HTTP and directly against its
 * database. A static setup inserts users 1250-1254, settings rows in ini_file, an LDAPS directory
 * holding one reader, and an AliveStandIn server that knows two cards. It starts the program last,
 * so the program finds all of these at startup. Tests call endpoints through post, which signs in
 * with Basic authorization and the shared PASSWORD, then check status codes, bodies or rows. Tests
 * that add settings call /api/cache/invalidate-all so the program sees them, then remove them in a
 * finally block and invalidate again.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import alive.standin.AliveStandIn;
import org.jobrunr.jobs.RecurringJob;
import org.jobrunr.storage.StorageProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * Reader synchronisation with outside systems (082: /api/sync/{system}, /api/sync/user, the cron
 * job of all systems), the ISIC validation with ALIVE (062, its stand-in) and the LDAP connection
 * (074) to a directory whose certificate names another host. Fixture ids 1250-1299, names prefixed "Sy ".
 */
class SyncJobsTest {

    /**
     * Plain password of every fixture account that signs in. Its BCrypt hash is stored for 1250,
     * 1251 and 1254, and users 1252 and 1255 copy 1254's hash, so this one value works for all of
     * them.
     */
    private static final String PASSWORD = "sy-secret";
    /**
     * Started once for the whole class. It stays null if start fails earlier, which is why stop
     * checks it.
     */
    private static RunningProgram program;
    private static AliveStandIn alive;
    /**
     * Started before the database setup, because its listen port is only known once it listens,
     * and that port goes into the url setting.
     */
    private static InMemoryDirectoryServer ldap;
    /**
     * Rows of section, key and value for ini_file. deleteLdapFixture also uses them to delete by
     * section and key. The url value is null here, and start passes the ldaps address to
     * insertSettings separately. The CTEN row names SY1, the category start creates. The sync rows
     * name the group sy-readers and the attribute employeeNumber, and the directory's one reader
     * matches both.
     */
    private static final String[][] LDAP_SETTINGS = {
            {"CTEN", "DEFKATCTEN", "SY1"},
            {"integ.ldap", "enabled", "true"},
            {"integ.ldap", "contextConnectUserDN", "cn=admin,dc=sy,dc=test"},
            {"integ.ldap", "contextConnectUserPassword", "sy-admin-secret"},
            {"integ.ldap", "url", null},
            {"integ.ldap.sync", "enabled", "true"},
            {"integ.ldap.sync", "baseDN", "dc=sy,dc=test"},
            {"integ.ldap.sync", "groupSearchBase", "ou=groups"},
            {"integ.ldap.sync", "syncIdAttribute", "employeeNumber"},
            {"integ.ldap.sync", "ldapReaderGroupName", "sy-readers"},
            {"integ.ldap.sync", "ldapLibrarianGroupName", "sy-librarians"},
    };
    /**
     * Subquery for the user the LDAP sync creates. The test expects the program to store the
     * directory's employeeNumber syfar as sync_id 'ldap-syfar'. It is used through "in (...)", so
     * both the assertion and the cleanup work whether zero or several rows match.
     */
    private static final String LDAP_SYNCED = "select id_uziv from uzivatele where sync_id = 'ldap-syfar'";

    @BeforeAll
    static void start() throws Exception {
        ldap = startLdapsOfAnotherHost();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes what an earlier run may have left, so the settings inserted next do not sit
            // beside old rows with the same section and key.
            deleteLdapFixture(st);
            // the directory's certificate is not checked (certificateVerificationEnabled is false by default)
            RunningProgram.insertSettings(connection, LDAP_SETTINGS, "ldaps://localhost:" + ldap.getListenPort());
            // Delete then insert, so Login has only this one value, whatever any department had
            // before.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Rows that refer to fk_uziv are removed before the uzivatele rows themselves, so
            // leftovers from an earlier run do not clash with the fixed ids inserted below.
            st.executeUpdate("delete from uziv_kontakty where fk_uziv between 1250 and 1254");
            st.executeUpdate("delete from ctenari where fk_uziv between 1250 and 1254");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 1250 and 1254");
            st.executeUpdate("delete from osoby where fk_uziv between 1250 and 1254");
            st.executeUpdate("delete from def_uziv where fk_uziv between 1250 and 1254");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 1250 and 1254");
            st.executeUpdate("delete from uzivatele where id_uziv between 1250 and 1254");
            // Removed only after the ctenari rows that use it are gone.
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'SY1'");
            // encode is called once, so both %1$s places and 1254 below receive the same hash. A
            // second call would give a different salted hash that still matches PASSWORD.
            String hash = new BCryptPasswordEncoder().encode(PASSWORD);
            // 1250 (sylib) later gets a def_uziv row of level 99; 1251 (syreader) gets none, and
            // the 403 test relies on that.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1250, 'Sy Librarian', 'Librarian Sy', 'sylib', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(1251, 'Sy Reader', 'Reader Sy', 'syreader', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(hash));
            // 1252 and 1253: a student and a teacher whose ISIC/ITIC cards ALIVE knows
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(1252, 'Sy Student', 'Student Sy', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(1253, 'Sy Teacher', 'Teacher Sy', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // Users 1252 and 1253 have no username or password; the card tests reach them only as
            // targets of sylib's requests.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1250, 'Sy', 'Librarian'), (1251, 'Sy', 'Reader'), (1252, 'Sy', 'Student'), (1253, 'Sy', 'Teacher')");
            // 1254: a reader of the root department without an e-mail
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1254, 'Sy Pupil', 'Pupil Sy', 'sypupil', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(hash));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1254, 'Sy', 'Pupil')");
            // SY1 is the category of 1254 here and of 1252 in the category test.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('SY1', 'Sy reader', 1250, true, true, false)");
            // The registration runs from 10 days ago to 300 days ahead, so 1254 is a current
            // reader. The category test instead gives 1252 one that ended 10 days ago.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1254, 'SY1', 1, 'SYR1254', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1254, 1)");
            // Port 0 lets the server choose a free port, which is read back through alive.port()
            // for apiUrl. The user name, password and 77 must match the integ.alive rows below; 77
            // is also checked as discountId in the receipt test.
            alive = AliveStandIn.start(0, "sy-alive", "sy-alive-pw", 77);
            // Each card is tied to a holder name equal to the zobr_jmeno_jp of 1252 or 1253. The
            // holder test relies on this by sending the student's card for the teacher.
            alive.addCard("S420000000001A", "Sy Student", "ISIC");
            alive.addCard("T420000000002B", "Sy Teacher", "ITIC");
            // The whole integ.alive section is cleared, so the rows below are the only ones.
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.alive'");
            st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.alive', 'enabled', 1, 'true'), "
                    + "('integ.alive', 'apiUrl', 1, 'http://localhost:%d'), ('integ.alive', 'apiUsername', 1, 'sy-alive'), "
                    + "('integ.alive', 'apiPassword', 1, 'sy-alive-pw'), ('integ.alive', 'discountId', 1, '77')").formatted(alive.port()));
            // Level 99 and the link to department 1 make sylib the account the tests expect to be
            // allowed to run syncs and invalidate caches.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1250, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1250, 1)");
        }
        // Started after every fixture row, so the settings are present when the program starts.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (alive != null) {
            alive.close();
        }
        if (ldap != null) {
            // true also closes connections that are still open, so the port is freed.
            ldap.shutDown(true);
        }
        // Only the LDAP-created reader and its settings are removed here. Users 1250-1254 remain
        // until the next start deletes them.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteLdapFixture(st);
        }
    }

    /**
     * Each entry is "table where column", so the loop builds "delete from table where column in
     * (subquery)".
     */
    private static void deleteLdapFixture(Statement st) throws Exception {
        // uzivatele comes last, because the subquery reads uzivatele. If it were deleted earlier,
        // the later deletes would match nothing.
        for (String table : new String[] {"uziv_kontakty where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "ctenari where fk_uziv", "vaz_uziv_pujc where fk_uziv",
                "def_uziv where fk_uziv", "osoby where fk_uziv", "uzivatele where id_uziv"}) {
            st.executeUpdate("delete from " + table + " in (" + LDAP_SYNCED + ")");
        }
        for (String[] setting : LDAP_SETTINGS) {
            // Deletes by section and key for every department, not only fk_pujc 1.
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** An LDAPS directory with one reader (Sy Far) whose self-signed certificate is made out to ldap.elsewhere.test, not to localhost. */
    private static InMemoryDirectoryServer startLdapsOfAnotherHost() throws Exception {
        // The certificate names ldap.elsewhere.test, while LDAP_SETTINGS points the program at
        // localhost.
        InMemoryDirectoryServer server = LdapSyncJobsTest.ldapsDirectory("sy", "ldap.elsewhere.test");
        // Sy Far carries employeeNumber syfar (the sync id attribute) and memberOf the sy-readers
        // group under ou=groups. These match ldapReaderGroupName and groupSearchBase, and sn Far
        // is what the sync test reads back.
        server.add("dn: cn=syfar,ou=people,dc=sy,dc=test", "objectClass: user", "cn: syfar", "employeeNumber: syfar", "givenName: Sy", "sn: Far",
                "mail: syfar@example.test", "sAMAccountName: syfar", "memberOf: CN=sy-readers,ou=groups,dc=sy,dc=test");
        // Listening starts only after the entry is added, so the program cannot see an empty
        // directory.
        server.startListening();
        return server;
    }

    /**
     * Uses a new HttpClient for each call. json is null for the sync endpoints, which take no
     * body.
     */
    private HttpResponse<String> post(String user, String path, String json) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", path, json, "Authorization", RunningProgram.basicAuthorization(user, PASSWORD));
    }

    @Test
    void syncOfASystemIsRefusedToAReader() throws Exception {
        // syreader has no def_uziv row, unlike sylib, and must get 403.
        HttpResponse<String> response = post("syreader", "/api/sync/ldap", null);
        assertEquals(403, response.statusCode(), response.body());
    }

    @Test
    void syncOfASystemThatNoPartRegisteredIsRefused() throws Exception {
        // An unknown system name is expected to give 500, with the message naming the system.
        HttpResponse<String> response = post("sylib", "/api/sync/nosuch", null);
        assertEquals(500, response.statusCode(), response.body());
        assertTrue(response.body().contains("Sync system nosuch is NOT supported."), response.body());
    }

    @Test
    void ldapSyncWithoutCertificateVerificationCreatesTheReaderOfADirectoryWhoseCertificateNamesAnotherHost() throws Exception {
        // A 200 here shows that the host mismatch in the certificate did not stop the sync.
        HttpResponse<String> response = post("sylib", "/api/sync/ldap", null);
        assertEquals(200, response.statusCode(), response.body());
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select o.prijmeni from osoby o where o.fk_uziv in (" + LDAP_SYNCED + ")")) {
            assertTrue(rs.next(), response.body());
            assertEquals("Far", rs.getString(1));
        }
    }

    @Test
    void userSyncNeedsAnIdentifierOfTwoCharactersAtLeast() throws Exception {
        // "x" is one character, one fewer than allowed, so a 400 is expected with an error
        // mentioning the field.
        HttpResponse<String> response = post("sylib", "/api/sync/user", "{\"identifier\":\"x\"}");
        assertEquals(400, response.statusCode(), response.body());
        assertTrue(response.body().contains("identifier"), response.body());
    }

    @Test
    void userSyncAsksEveryRegisteredSystemAndReportsItsItems() throws Exception {
        // The text is expected to end with ": " and items to be empty, as no registered system
        // reports anything for sy-1252.
        HttpResponse<String> response = post("sylib", "/api/sync/user", "{\"identifier\":\"sy-1252\"}");
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"text\":\"User sync with identifier sy-1252: \""), response.body());
        assertTrue(response.body().contains("\"items\":[]"), response.body());
    }

    @Test
    void fetchOfAUserNoSystemKnowsAnswersNoItem() throws Exception {
        // The fetch variant is expected to answer without the trailing colon and also with no
        // items.
        HttpResponse<String> response = post("sylib", "/api/sync/user/fetch", "{\"identifier\":\"sy-1252\"}");
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"text\":\"User sync with identifier sy-1252\""), response.body());
        assertTrue(response.body().contains("\"items\":[]"), response.body());
    }

    @Test
    void syncOfAllSystemsIsScheduledOnTheCronOfTheSetting() {
        // Reads JobRunr's storage from the program's Spring context. "0 3 * * *" is a cron
        // expression for 03:00 every day, and any recurring job with it passes.
        StorageProvider storage = program.ctx.getBean(StorageProvider.class);
        assertTrue(storage.getRecurringJobs().stream()
                        .map(RecurringJob::getScheduleExpression)
                        .anyMatch("0 3 * * *"::equals),
                storage.getRecurringJobs().toString());
    }

    @Test
    void aReaderWhoseIsicIsRefusedIsNotShownWithTheRefusedCard() throws Exception {
        // the library requires the e-mail of its readers, and the reader sypupil (1254) has none
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Setup that makes 1254, who has no uziv_kontakty rows, miss a required property.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderRequiredProperties', 1, 'EMAIL')");
        }
        try {
            // Without invalidating, the program could still use cached settings that lack the
            // requirement.
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
            // A 400 is expected. The profile read afterwards must not contain the value, so a
            // refused save may leave nothing behind.
            HttpResponse<String> refused = post("sypupil", "/api/users/edit/single/isic", "{\"user\":1254,\"value\":\"S420000000077Q\"}");
            assertEquals(400, refused.statusCode(), refused.body());
            HttpResponse<String> shown = program.send(HttpClient.newHttpClient(), "GET", "/api/users/1254", null, "Authorization", RunningProgram.basicAuthorization("sylib", PASSWORD));
            assertEquals(200, shown.statusCode(), shown.body());
            assertTrue(!shown.body().contains("S420000000077Q"), shown.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The delete matches exactly the row inserted above, so other
                // ReaderRequiredProperties rows are left alone.
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderRequiredProperties' and fk_pujc = 1 and hodnota = 'EMAIL'");
            }
            // Invalidating again keeps later tests from seeing the requirement through a cache.
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
        }
        // without the requirement the card is saved and shown
        assertEquals(200, post("sypupil", "/api/users/edit/single/isic", "{\"user\":1254,\"value\":\"S420000000077Q\"}").statusCode());
        assertTrue(program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/users/1254").body().contains("S420000000077Q"));
    }

    @Test
    void aReaderWhosePasswordChangeIsRefusedStillSignsInWithHisPassword() throws Exception {
        // the library requires the e-mail of its readers, and the reader sypupil (1254) has none
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderRequiredProperties', 1, 'EMAIL')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
            // The old password is given correctly, so the 400 comes from the requirement and not
            // from a wrong password.
            HttpResponse<String> refused = post("sypupil", "/api/users/password-change", "{\"user\":1254,\"oldPassword\":\"%s\",\"newPassword\":\"sy-refused\"}".formatted(PASSWORD));
            assertEquals(400, refused.statusCode(), refused.body());
            // After the refusal, PASSWORD must still sign in.
            HttpResponse<String> withHis = program.basic(HttpClient.newHttpClient(), "sypupil", PASSWORD, "/api/auth/current");
            assertEquals(200, withHis.statusCode(), withHis.body());
            // The refused new password is expected to be rejected, here with 400.
            assertEquals(400, program.basic(HttpClient.newHttpClient(), "sypupil", "sy-refused", "/api/auth/current").statusCode());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderRequiredProperties' and fk_pujc = 1 and hodnota = 'EMAIL'");
            }
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
        }
        // without the requirement the password is changed (and changed back)
        assertEquals(200, post("sypupil", "/api/users/password-change", "{\"user\":1254,\"oldPassword\":\"%s\",\"newPassword\":\"sy-changed\"}".formatted(PASSWORD)).statusCode());
        assertEquals(200, program.send(HttpClient.newHttpClient(), "POST", "/api/users/password-change", "{\"user\":1254,\"oldPassword\":\"sy-changed\",\"newPassword\":\"%s\"}".formatted(PASSWORD),
                "Authorization", RunningProgram.basicAuthorization("sypupil", "sy-changed")).statusCode());
    }

    /**
     * Sends the form field name, the card value and the user id as a string, the shape the
     * validation endpoint expects.
     */
    private HttpResponse<String> validateIsic(int userId, String isic) throws Exception {
        return post("sylib", "/api/alive/validation/isic",
                "{\"fieldName\":\"isic\",\"value\":\"%s\",\"staticParams\":{},\"id\":\"%d\"}".formatted(isic, userId));
    }

    @Test
    void isicOfAStudentAndIticOfATeacherAreValidAtAlive() throws Exception {
        // Each card belongs to the named user at the AliveStandIn server, so both are expected to
        // be valid.
        HttpResponse<String> student = validateIsic(1252, "S420000000001A");
        assertEquals(200, student.statusCode(), student.body());
        assertTrue(student.body().contains("\"valid\":true"), student.body());
        HttpResponse<String> teacher = validateIsic(1253, "T420000000002B");
        assertEquals(200, teacher.statusCode(), teacher.body());
        assertTrue(teacher.body().contains("\"valid\":true"), teacher.body());
    }

    @Test
    void cardOfAnotherHolderIsInvalidWithAlivesReason() throws Exception {
        // The student's card is checked for the teacher, 1253. The call itself succeeds, but the
        // result must be invalid and carry the reason text the card service returns.
        HttpResponse<String> response = validateIsic(1253, "S420000000001A");
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"valid\":false"), response.body());
        assertTrue(response.body().contains("neodpovídá jménu"), response.body());
    }

    @Test
    void aStudentWithAnExpiredRegistrationEnteringHisIsicIsMadeAStudentWithTheCard() throws Exception {
        // automatic reader categories on, with a student category; no retiree category (the discount he has not)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Removes leftovers before inserting, so a rerun does not add duplicate rows.
            st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic in ('automaticReaderCategoryResolverEnabled', 'studentReaderCategory') and fk_pujc = 1");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'SYS'");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('SYS', 'Sy student', 1251, true, true, false)");
            // Registration of 1252 ended 10 days ago, in category SY1.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1252, 'SY1', 1, 'SYR1252', current_date - 400, current_date - 10, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1252, 1)");
            // Gives 1252 a sign-in by copying 1254's hash, so PASSWORD works for systudent.
            st.executeUpdate("update uzivatele set username = 'systudent', pwd = (select pwd from uzivatele where id_uziv = 1254) where id_uziv = 1252");
            // Turns automatic categories on and names SYS as the student category the card should
            // lead to.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user.readerAccount', 'automaticReaderCategoryResolverEnabled', 1, 'true'), ('user.readerAccount', 'studentReaderCategory', 1, 'SYS')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
            // This card is known at the AliveStandIn server as an ISIC of Sy Student, the display
            // name of 1252.
            HttpResponse<String> saved = post("systudent", "/api/users/edit/single/isic", "{\"user\":1252,\"value\":\"S420000000001A\"}");
            assertEquals(200, saved.statusCode(), saved.body());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select fk_ctenkat from ctenari where fk_uziv = 1252")) {
                rs.next();
                // The category is expected to have moved from SY1 to SYS after the card was saved.
                assertEquals("SYS", rs.getString(1));
            }
            assertTrue(program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/users/1252").body().contains("S420000000001A"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic in ('automaticReaderCategoryResolverEnabled', 'studentReaderCategory') and fk_pujc = 1");
                // Also removes any contact rows the card save added, so 1252 goes back to the
                // state start left.
                st.executeUpdate("delete from uziv_kontakty where fk_uziv = 1252");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1252");
                st.executeUpdate("delete from ctenari where fk_uziv = 1252");
                // Resets 1252 to no username and no password, as start inserted it.
                st.executeUpdate("update uzivatele set username = null, pwd = null where id_uziv = 1252");
                st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'SYS'");
            }
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
        }
    }

    @Test
    void aVerifiedStudentPayingHisRegistrationFeeIsReportedToAlive() throws Exception {
        // 1255: a reader of the student category SYP with the ISIC card he entered (ALIVE knows it) and the identity card his BankID brought,
        // owing a registration fee (type 5) of 100, with a credit of 100 (type 1255)
        alive.addCard("S420000000055P", "Sy Payer", "ISIC");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // insert ... select copies 1254's password hash, so sypayer signs in with PASSWORD.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) select 1255, 'Sy Payer', 'Payer Sy', 'sypayer', pwd, "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001' from uzivatele where id_uziv = 1254");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1255, 'Sy', 'Payer')");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('SYP', 'Sy paying student', 1255, true, true, false)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1255, 'SYP', 1, 'SYR1255', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1255, 1)");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi, zdroj) values (1255, 'S420000000055P', '3', 1, '0'), (1255, '255123456', '3', 2, '8')");
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (1255, 'Sy credit', 1255, true, true)");
            // The fee is -100 of type 5, two days old; the credit is +100 of type 1255, one day
            // old. Both are recorded by 1250, so the credit covers the fee exactly.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1255, 1255, -100, 5, 1, 1250, 1, now() - interval '2 day', 'Sy registration'), (1256, 1255, 100, 1255, 1, 1250, 1, now() - interval '1 day', 'Sy credit')");
            // SYP, the category of 1255, is made the student category.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user.readerAccount', 'studentReaderCategory', 1, 'SYP')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
            // Asks to pay 1255's type-5 debt from credits of type 1255.
            HttpResponse<String> paid = post("sypayer", "/api/payments/pay-debt-from-credit", "{\"owner\":1255,\"targetType\":5,\"sourceTypes\":[1255]}");
            assertEquals(200, paid.statusCode(), paid.body());
            // ALIVE records the receipt of the paid fee, although the reader's bank identity brought him an identity card too
            assertTrue(alive.receipts().values().stream().anyMatch(receipt -> Double.valueOf(100).equals(receipt.get("amountPaid")) && Integer.valueOf(77).equals(receipt.get("discountId"))),
                    "receipts at ALIVE: " + alive.receipts());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic = 'studentReaderCategory' and fk_pujc = 1");
                // Payment items and payments go first, then platby, then the fee type 1255 they
                // refer to, and then the user rows down to uzivatele and the SYP category.
                st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik = 1255");
                st.executeUpdate("delete from platby_placeni where fk_uziv = 1255 or fk_uziv_platce = 1255");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1255");
                st.executeUpdate("delete from def_popl where id_popl = 1255");
                st.executeUpdate("delete from uziv_kontakty where fk_uziv = 1255");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1255");
                st.executeUpdate("delete from ctenari where fk_uziv = 1255");
                st.executeUpdate("delete from osoby where fk_uziv = 1255");
                st.executeUpdate("delete from uzivatele where id_uziv = 1255");
                st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'SYP'");
            }
            program.basic(HttpClient.newHttpClient(), "sylib", PASSWORD, "/api/cache/invalidate-all");
        }
    }
}
