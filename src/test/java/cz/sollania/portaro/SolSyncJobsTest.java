/*
 * Exercises reader synchronisation from SOL end to end. A SOL server started by SolStandIn serves
 * a list of persons, the running program syncs them on an authenticated POST, and the tests read
 * the resulting rows straight from the database. start() seeds reader categories, a librarian, one
 * existing reader and the settings, and only then starts the program; stop() closes both servers
 * and removes the rows again through deleteFixture. The tests share the static sol and program, so
 * each test that changes the served export, the settings or the rows restores them in a finally
 * block. After changing settings, a test calls cache invalidation so the program rereads them.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import sol.standin.SolStandIn;

/**
 * Reader synchronisation from the SOL school system (079 SolSynchronizationConfig, POST /api/sync/sol)
 * against its stand-in: students and teachers become readers with their SOL id (osoby.sol_id), the
 * student and teacher reader categories of the settings and a registration for seven days; a second
 * sync updates them by that id. Fixture ids 2150-2199, categories SL (students) and SU (teachers).
 */
class SolSyncJobsTest {

    /**
     * Each row is section, key and value of an ini_file setting. deleteFixture walks the same
     * rows, so a setting added here is also removed at the end. The apiUrl value is left null;
     * start() passes the URL with the port SOL actually listens on to insertSettings next to these
     * rows.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"integ.sol", "enabled", "true"},
            {"integ.sol", "apiUrl", null},
            {"integ.sol", "apiUsername", "sl-api"},
            {"integ.sol", "apiPassword", "sl-api-secret"},
            {"integ.sol.user", "studentReaderCategory", "SL"},
            {"integ.sol.user", "teacherReaderCategory", "SU"},
            // a phone is required of an active reader (SOL sends none)
            {"OPAC_USER", "ReaderRequiredProperties", "TELEFON"},
            {"OPAC_USER", "ReaderRequiredPropertiesForLibrarian", "TELEFON"},
    };
    /**
     * Used as a subquery inside "in (...)". It reaches the fixture users 2150 to 2199 and also
     * every person a sync created, whose ids fall outside that range, by their "sl" SOL id prefix.
     * Reader 2151 has SOL id sx3, so only the id range catches it.
     */
    private static final String SYNCED = "select fk_uziv from osoby where sol_id like 'sl%' or fk_uziv between 2150 and 2199";

    /**
     * Shared by all tests: the export it serves is changed with persons(), and each test that
     * changes it puts startingExport() back.
     */
    private static SolStandIn sol;
    private static RunningProgram program;

    /**
     * Port 0 lets SolStandIn take a free port. The port must be known before the settings are
     * written, so SOL starts first. Old rows are deleted before the inserts so an aborted earlier
     * run cannot make them collide. The program starts last so it finds the settings.
     */
    @BeforeAll
    static void start() throws Exception {
        sol = SolStandIn.start(0, "sl-api", "sl-api-secret", startingExport());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            // Categories SL and SU are the ones the student and teacher category settings name.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values "
                    + "('SL', 'Sl student', 2150, true, true, false), ('SU', 'Sl teacher', 2151, true, true, false)");
            // User 2150 is the librarian sync() logs in as. The password is stored BCrypt-encoded,
            // and sync() sends the plain text it was made from.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2150, 'Sl Librarian', 'Librarian Sl', 'sllib', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("sl-secret")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2150, 'Sl', 'Librarian')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2150, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2150, 1)");
            // an active reader the library has under his SOL id, without phone
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2151, 'Sl Three', 'Three Sl', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // SOL id sx3 does not start with "sl", so syncedReaders never lists this reader.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, sol_id) values (2151, 'Sl', 'Three', 'sx3')");
            // The registration began 100 days ago and runs 30 more days, so the reader is active
            // before any sync.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(2151, 'SL', 1, current_date - 100, current_date + 30, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2151, 1)");
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + sol.port() + "/");
        }
        // The program reads the settings only after they are in the database.
        program = RunningProgram.start();
    }

    /**
     * The null checks cover a start() that failed before one of the servers came up. The rows are
     * deleted only after both servers are closed.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (sol != null) {
            sol.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /**
     * Dependent rows go first: contacts, department links, readers, user links, rights, service
     * properties and then users. osoby goes last because SYNCED selects from osoby; deleting it
     * earlier would leave the synced users' other rows unreachable. Categories follow their
     * readers. Settings are matched by section and key only, so a value changed by a test is
     * removed as well.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + SYNCED + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + SYNCED + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('SL', 'SU')");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** The export SOL answers at the start (and again after a test that changes it). */
    private static List<Map<String, String>> startingExport() {
        // sl1 is a student with class 1.A and sl2 a teacher without class, so they should land in
        // SL and SU. sl9 has no JMENO key at all.
        return List.of(
                person("sl1", "Sl", "One", "S", "1.A", "sl1@example.test"),
                person("sl2", "Sl", "Two", "U", null, "sl2@example.test"),
                // a harmless mistake: a person without first name, left out
                person("sl9", null, "Nine", "S", "1.A", "sl9@example.test"));
    }

    /** A person of the SOL export: its id, names, person type (S student, U teacher), class and e-mail. */
    private static Map<String, String> person(String id, String firstName, String lastName, String type, String schoolClass, String email) {
        // A null first name or class leaves the key out rather than storing a null. The birth date
        // is the same for everyone, so every synced row shows 2010-03-05.
        Map<String, String> person = new LinkedHashMap<>();
        person.put("OSOBA_ID", id);
        if (firstName != null) {
            person.put("JMENO", firstName);
        }
        person.put("PRIJMENI", lastName);
        person.put("OSOBA_TYP", type);
        if (schoolClass != null) {
            person.put("TRIDA", schoolClass);
        }
        person.put("EMAIL", email);
        person.put("DATUM_NAROZENI", "05.03.2010");
        return person;
    }

    /**
     * The sync is triggered with an empty body, authenticated with Basic credentials of librarian
     * 2150.
     */
    private HttpResponse<String> sync() throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/sol", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
    }

    /** The synced readers as "sol id|display name|first name|last name|class|birth date|e-mails|reader category:days of registration left", by sol id. */
    private static List<String> syncedReaders() throws Exception {
        // Only SOL ids starting with "sl" are read, ordered by that id. E-mails are joined in
        // ascending order, and each registration shows kon_reg minus today, so a seven-day
        // registration made today reads "SL:7". String.join writes "null" for a null column, for
        // example the missing class of sl2.
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.sol_id, u.zobr_jmeno, o.jmeno, o.prijmeni, o.trida, o.dat_nar, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || (c.kon_reg - current_date), ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where o.sol_id like 'sl%' order by o.sol_id")) {
            while (rs.next()) {
                rows.add(String.join("|", rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
                        rs.getString(6), rs.getString(7), rs.getString(8)));
            }
        }
        return rows;
    }

    @Test
    void syncCreatesTheStudentAndTheTeacherAndUpdatesThemByTheirSolIdOnTheNextSync() throws Exception {
        // The first sync creates sl1 and sl2 and skips sl9, whose first name is missing. The
        // display name is last name then first name, as in "One Sl".
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        assertEquals(List.of("sl1|One Sl|Sl|One|1.A|2010-03-05|sl1@example.test|SL:7",
                "sl2|Two Sl|Sl|Two|null|2010-03-05|sl2@example.test|SU:7"), syncedReaders());

        // sl2 changes its last name and e-mail, and sl9 is no longer sent. The expected single sl2
        // row shows it was updated by its SOL id rather than created twice, with the old e-mail
        // replaced.
        sol.persons(List.of(
                person("sl1", "Sl", "One", "S", "1.A", "sl1@example.test"),
                person("sl2", "Sl", "Twice", "U", null, "sl2-new@example.test")));
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of("sl1|One Sl|Sl|One|1.A|2010-03-05|sl1@example.test|SL:7",
                "sl2|Twice Sl|Sl|Twice|null|2010-03-05|sl2-new@example.test|SU:7"), syncedReaders());
    }

    @Test
    void syncLeavesAnActiveReaderWithoutARequiredPhoneActive() throws Exception {
        // sx3 is reader 2151, which has no phone although the settings require TELEFON.
        sol.persons(List.of(person("sx3", "Sl", "Three", "S", "1.A", "sx3@example.test")));
        HttpResponse<String> response = sync();
        assertEquals(200, response.statusCode(), response.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select activation_event_id is not null from uzivatele where id_uziv = 2151")) {
            // The row for 2151 is inserted in start(), so next() is expected to find it.
            rs.next();
            assertEquals(true, rs.getBoolean(1));
        }
    }

    @Test
    void aPersonWhosePhoneIsNoValidNumberIsSyncedWithItAsAPlainPhone() throws Exception {
        Map<String, String> person = person("sl7", "Sl", "Seven", "S", "7.A", "sl7@example.test");
        // person() returns a mutable map, so the extra key can be added afterwards.
        person.put("TELEFON", "linka 42");
        sol.persons(List.of(person));
        try {
            HttpResponse<String> response = sync();
            // the number the validator refuses is kept as a phone that takes no text messages (typ 1), as the other syncs keep it
            assertEquals(200, response.statusCode(), response.body());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select string_agg(k.hodnota || ':' || k.typ, ',') from uziv_kontakty k join osoby o on o.fk_uziv = k.fk_uziv where o.sol_id = 'sl7' and k.typ <> 2")) {
                rs.next();
                assertEquals("linka 42:1", rs.getString(1));
            }
        } finally {
            // JUnit does not fix the test order, so a leftover sl7 row would break the exact list
            // asserted in the first test. Restoring the export and deleting sl7 here keeps the
            // other tests independent.
            sol.persons(startingExport());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                String seven = "select fk_uziv from osoby where sol_id = 'sl7'";
                st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + seven + ")");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + seven + ")");
                st.executeUpdate("delete from ctenari where fk_uziv in (" + seven + ")");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + seven + ")");
                st.executeUpdate("delete from osoby where sol_id = 'sl7'");
            }
        }
    }

    @Test
    void aPupilWhoJoinsWithTheNameOfAnAlreadySyncedPupilBecomesAReaderOfHisOwnWhenSyncAlsoMatchesByName() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Matching by first and last name is switched on for department 1. The invalidation
            // below makes the program read the new setting.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.sol.user', 'syncByFirstAndSecondNameEnabled', 1, 'true')");
        }
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
        try {
            sol.persons(List.of(person("sl13", "Jan", "Novák", "S", "3.C", "sl13@example.test")));
            HttpResponse<String> first = sync();
            assertEquals(200, first.statusCode(), first.body());
            // another pupil of the same name joins the school
            sol.persons(List.of(person("sl13", "Jan", "Novák", "S", "3.C", "sl13@example.test"),
                    person("sl14", "Jan", "Novák", "S", "1.B", "sl14@example.test")));
            HttpResponse<String> second = sync();
            assertEquals(200, second.statusCode(), second.body());
            assertEquals(List.of("sl13|Novák Jan|Jan|Novák|3.C|2010-03-05|sl13@example.test|SL:7",
                    "sl14|Novák Jan|Jan|Novák|1.B|2010-03-05|sl14@example.test|SL:7"),
                    syncedReaders().stream().filter(reader -> reader.startsWith("sl13|") || reader.startsWith("sl14|")).toList());
        } finally {
            sol.persons(startingExport());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The setting is removed before the invalidation that ends this block, so later
                // tests run without name matching.
                st.executeUpdate("delete from ini_file where fk_sekce = 'integ.sol.user' and fk_klic = 'syncByFirstAndSecondNameEnabled'");
                String named = "select fk_uziv from osoby where sol_id in ('sl13', 'sl14')";
                st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + named + ")");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + named + ")");
                st.executeUpdate("delete from ctenari where fk_uziv in (" + named + ")");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + named + ")");
                st.executeUpdate("delete from osoby where sol_id in ('sl13', 'sl14')");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
        }
    }

    @Test
    void aReaderOfTheSameNameAsAnAlreadySyncedPupilStaysAReaderOfHisOwnWhenSyncAlsoMatchesByName() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.sol.user', 'syncByFirstAndSecondNameEnabled', 1, 'true')");
        }
        program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
        try {
            sol.persons(List.of(person("sl15", "Eva", "Malá", "S", "2.C", "sl15@example.test")));
            HttpResponse<String> first = sync();
            assertEquals(200, first.statusCode(), first.body());
            // the library then registers another Eva Malá (not yet activated), who is no pupil
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // User 2153 has no activation_event_id and no SOL id, and is an SU reader with 300
                // days of registration. The expected result keeps sl15 as its own SL:7 reader, not
                // joined to 2153.
                st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id) values "
                        + "(2153, 'Eva Malá', 'Malá Eva', '00000000-0000-4000-8000-000000000001')");
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2153, 'Eva', 'Malá')");
                st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                        + "(2153, 'SU', 1, current_date, current_date + 300, true, false, '1', '1')");
                st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2153, 1)");
            }
            HttpResponse<String> second = sync();
            assertEquals(200, second.statusCode(), second.body());
            assertEquals(List.of("sl15|Malá Eva|Eva|Malá|2.C|2010-03-05|sl15@example.test|SL:7"),
                    syncedReaders().stream().filter(reader -> reader.startsWith("sl15|")).toList());
        } finally {
            sol.persons(startingExport());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'integ.sol.user' and fk_klic = 'syncByFirstAndSecondNameEnabled'");
                // 2153 has no SOL id, so it is also selected by its id.
                String named = "select fk_uziv from osoby where sol_id = 'sl15' or fk_uziv = 2153";
                st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + named + ")");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + named + ")");
                st.executeUpdate("delete from ctenari where fk_uziv in (" + named + ")");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + named + ")");
                st.executeUpdate("delete from osoby where sol_id = 'sl15' or fk_uziv = 2153");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
        }
    }

    @Test
    void aPupilSolNoLongerListsWhoseReaderAccountTheLibraryDeletedIsNotMadeAReaderAgain() throws Exception {
        // The list returned by startingExport() is immutable, so a copy takes the extra person.
        List<Map<String, String>> withSixteen = new ArrayList<>(startingExport());
        withSixteen.add(person("sl16", "Sl", "Sixteen", "S", "6.B", "sl16@example.test"));
        sol.persons(withSixteen);
        String sixteen = "select fk_uziv from osoby where sol_id = 'sl16'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            assertEquals(200, sync().statusCode());
            // the library deletes his reader account, and then SOL no longer lists him
            st.executeUpdate("update ctenari set je_povol = false where fk_uziv in (" + sixteen + ")");
            sol.persons(startingExport());
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // string_agg would show several reader rows as "false,false", so the assertion also
            // requires exactly one reader row, still false.
            try (ResultSet rs = st.executeQuery("select string_agg(je_povol::text, ',') from ctenari where fk_uziv in (" + sixteen + ")")) {
                rs.next();
                assertEquals("false", rs.getString(1), response.body());
            }
        } finally {
            sol.persons(startingExport());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + sixteen + ")");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + sixteen + ")");
                st.executeUpdate("delete from ctenari where fk_uziv in (" + sixteen + ")");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + sixteen + ")");
                st.executeUpdate("delete from osoby where sol_id = 'sl16'");
            }
        }
    }

    @Test
    void aSyncWithAnApiPasswordHoldingAnAmpersandAndALessThanSignIsLetIn() throws Exception {
        // A second SOL server demands a password holding & and <, and the settings are pointed at
        // it. Its try-with-resources closes it only after the finally block has restored the first
        // server's URL and password.
        try (SolStandIn solWithSign = SolStandIn.start(0, "sl-api", "sl&api<secret", startingExport());
             Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("update ini_file set hodnota = 'http://localhost:" + solWithSign.port() + "/' where fk_sekce = 'integ.sol' and fk_klic = 'apiUrl'");
            st.executeUpdate("update ini_file set hodnota = 'sl&api<secret' where fk_sekce = 'integ.sol' and fk_klic = 'apiPassword'");
            // The invalidation makes the program pick up the changed URL and password before the
            // sync.
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
            try {
                HttpResponse<String> response = sync();
                assertEquals(200, response.statusCode(), response.body());
            } finally {
                st.executeUpdate("update ini_file set hodnota = 'http://localhost:" + sol.port() + "/' where fk_sekce = 'integ.sol' and fk_klic = 'apiUrl'");
                st.executeUpdate("update ini_file set hodnota = 'sl-api-secret' where fk_sekce = 'integ.sol' and fk_klic = 'apiPassword'");
                // Invalidating again after restoring makes the next test's sync reach the shared
                // server with its own password.
                program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("sllib", "sl-secret"));
            }
        }
    }
}
