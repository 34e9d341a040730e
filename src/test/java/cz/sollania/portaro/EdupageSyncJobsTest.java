/*
 * Runs the whole program against an EdupageStandIn HTTP server and checks, through the database,
 * the readers that a POST to /api/sync/edupage creates and updates. start() seeds the server with
 * class c1, teacher 1 and student 2, clears leftovers, and inserts categories EP and ET, admin
 * user 2100 and the settings. It starts the program last, and stop() undoes all of this. The
 * server and database are shared by all tests, so tests that add people or change settings put
 * them back or delete them in finally blocks. Sync ids here are "edupage-ep-" plus "u" or "s" and
 * the person's id, with no dash before the id.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import edupage.standin.EdupageStandIn;

/**
 * Reader synchronisation from EduPage (070 EdupageSynchronizationConfig, POST /api/sync/edupage)
 * against the EduPage stand-in: its teachers and students (with a user name) become readers of the
 * teachers' and students' categories, with "edupage-ctx-u|s + EduPage id" as sync id; a second
 * sync updates them by that id.
 */
class EdupageSyncJobsTest {

    private static final String API_KEY = "ep-api-key";
    /**
     * Rows of section, key and value for ini_file. apiUrl is null here, and start() hands the
     * server's URL to insertSettings next to this array. "ep" becomes part of every sync id.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"CTEN", "DEFKATCTEN", "EP"},
            {"integ.edupage", "enabled", "true"},
            {"integ.edupage", "apiUrl", null},
            {"integ.edupage", "apiKey", API_KEY},
            {"integ.edupage.user", "edupageCtxPrefix", "ep"},
            {"integ.edupage.user", "studentReaderCategory", "EP"},
            {"integ.edupage.user", "teacherReaderCategory", "ET"},
    };
    /**
     * Every user whose sync id starts "edupage-", plus the reserved range 2100–2149 that holds
     * admin 2100.
     */
    private static final String SYNCED = "select id_uziv from uzivatele where sync_id like 'edupage-%' or id_uziv between 2100 and 2149";

    private static EdupageStandIn edupage;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        edupage = EdupageStandIn.start(0, API_KEY);
        // Student 2 is in class c1, which syncedReaders shows as "1.A". Teacher 1 has no class, so
        // its class column reads null.
        edupage.putClass("c1", "1.A", "1A");
        edupage.putTeacher("1", "EpO", "Ep", "One", "epone", "ep1@example.test");
        edupage.putStudent("2", "EpT", "Ep", "Two", "eptwo", "ep2@example.test", "c1");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears what an earlier failed run left, so the fixed ids and codes can be inserted
            // again.
            deleteFixture(st);
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('EP', 'Ep student', 2100, true, true, false)");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('ET', 'Ep teacher', 2101, true, true, false)");
            // This is the admin the tests authenticate as. The stored bcrypt hash is of
            // "secret-ep", which sync() sends.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2100, 'Ep Admin', 'Admin Ep', 'ep-admin', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-ep")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2100, 'Ep', 'Admin')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2100, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2100, 1)");
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + edupage.port());
        }
        // Started after the settings exist, so that it reads them.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The program is closed before the server it calls, and the fixture is removed once both
        // are down.
        if (program != null) {
            program.close();
        }
        if (edupage != null) {
            edupage.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        // There are no address tables here. Contacts, reader links and registrations are removed
        // before osoby and uzivatele.
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + SYNCED + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + SYNCED + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('EP', 'ET')");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    private HttpResponse<String> sync() throws Exception {
        // Sends a POST with no body, using basic authentication as the fixture admin.
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/edupage", null, "Authorization", RunningProgram.basicAuthorization("ep-admin", "secret-ep"));
    }

    /** The synced readers as "sync id|first name|last name|school class|e-mails|reader category:days of registration left", by sync id. */
    private static List<String> syncedReaders() throws Exception {
        List<String> rows = new ArrayList<>();
        // o.trida holds the school class, and the e-mails are joined in value order. Days left is
        // kon_reg - current_date, which is 7 for an end one week away. A null column concatenates
        // as "null".
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.sync_id, o.jmeno, o.prijmeni, o.trida, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || (c.kon_reg - current_date), ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.sync_id like 'edupage-%' order by u.sync_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
            }
        }
        return rows;
    }

    @Test
    void syncCreatesTeachersAndStudentsAsReadersAndUpdatesThemByTheirEdupageIdOnTheNextSync() throws Exception {
        // Uses only the people that start() put on the server.
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        // Rows sort by sync id, so student s2 comes before teacher u1.
        assertEquals(List.of("edupage-ep-s2|Ep|Two|1.A|ep2@example.test|EP:7", "edupage-ep-u1|Ep|One|null|ep1@example.test|ET:7"), syncedReaders());

        // the teacher's last name and e-mail change; a harmless mistake: a student without an EduPage user name is left out
        edupage.putTeacher("1", "EpO", "Ep", "Once", "epone", "ep1-new@example.test");
        // Student 3 has an empty user name, so no s3 row appears. Teacher 1 keeps the sync id u1
        // and takes the new name and e-mail, rather than becoming a second reader.
        edupage.putStudent("3", "EpN", "Ep", "Nameless", "", "ep3@example.test", "c1");
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of("edupage-ep-s2|Ep|Two|1.A|ep2@example.test|EP:7", "edupage-ep-u1|Ep|Once|null|ep1-new@example.test|ET:7"), syncedReaders());
    }

    @Test
    void syncCreatesAStudentEdupageSendsWithoutAClass() throws Exception {
        // Student 4 has a null class id, yet the sync still makes it a reader.
        edupage.putStudent("4", "EpC", "Ep", "Classless", "epfour", "ep4@example.test", null);
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the student of no class (classid null) is a reader without a school class
            assertEquals(List.of("edupage-ep-s4|Ep|Classless|null|ep4@example.test|EP:7"),
                    syncedReaders().stream().filter(row -> row.startsWith("edupage-ep-s4|")).toList());
        } finally {
            // left out of the next syncs (no user name) and deleted
            edupage.putStudent("4", "EpC", "Ep", "Classless", "", "ep4@example.test", null);
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Removes only student 4, found by its sync id, deleting the rows that refer to it
                // first.
                String student = "select id_uziv from uzivatele where sync_id = 'edupage-ep-s4'";
                st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + student + ")");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + student + ")");
                st.executeUpdate("delete from ctenari where fk_uziv in (" + student + ")");
                st.executeUpdate("delete from osoby where fk_uziv in (" + student + ")");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + student + ")");
            }
        }
    }

    @Test
    void syncLeavesOutAStudentEdupageSendsWithoutAUserNameAndCreatesTheOthers() throws Exception {
        // A null user name, unlike the empty one of student 3.
        edupage.putStudent("5", "EpU", "Ep", "Unnamed", null, "ep5@example.test", "c1");
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the student of no user name (username null) is left out as one of an empty user name is
            assertEquals(List.of("edupage-ep-s2|Ep|Two|1.A|ep2@example.test|EP:7"),
                    syncedReaders().stream().filter(row -> row.startsWith("edupage-ep-s")).toList());
        } finally {
            // Sets the user name to empty, which later syncs also leave out.
            edupage.putStudent("5", "EpU", "Ep", "Unnamed", "", "ep5@example.test", "c1");
        }
    }

    @Test
    void anApiKeyHoldingPlusAndAmpersandReachesEdupageAsSetSoTheTeacherIsSynced() throws Exception {
        String teacher = "select id_uziv from uzivatele where sync_id = 'edupage-ep-u9'";
        // A second server whose key holds +, & and =. In a query string these are read as a space
        // and as parameter separators unless encoded. The try closes this server when the block
        // ends.
        try (EdupageStandIn keyed = EdupageStandIn.start(0, "ep+key&2=x");
             Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            keyed.putTeacher("9", "EpN", "Ep", "Nine", "epnine", "ep9@example.test");
            // Points the program at the second server and its key by writing ini_file directly.
            st.executeUpdate("update ini_file set hodnota = 'http://localhost:" + keyed.port() + "' where fk_sekce = 'integ.edupage' and fk_klic = 'apiUrl'");
            st.executeUpdate("update ini_file set hodnota = 'ep+key&2=x' where fk_sekce = 'integ.edupage' and fk_klic = 'apiKey'");
            // Invalidates the program's caches so that the sync reads the changed settings. The
            // finally block does the same after restoring them.
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("ep-admin", "secret-ep"));
            // The status is not asserted here; the response body serves as the failure message of
            // the check below.
            HttpResponse<String> response = sync();
            // the key goes in the query as it is set: its + and & do not arrive as a space and a cut
            assertEquals(List.of("edupage-ep-u9|Ep|Nine|null|ep9@example.test|ET:7"),
                    syncedReaders().stream().filter(row -> row.startsWith("edupage-ep-u9|")).toList(), response.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Restores the first server's URL and key so the other tests sync against it
                // again, then deletes teacher 9.
                st.executeUpdate("update ini_file set hodnota = 'http://localhost:" + edupage.port() + "' where fk_sekce = 'integ.edupage' and fk_klic = 'apiUrl'");
                st.executeUpdate("update ini_file set hodnota = '" + API_KEY + "' where fk_sekce = 'integ.edupage' and fk_klic = 'apiKey'");
                st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + teacher + ")");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + teacher + ")");
                st.executeUpdate("delete from ctenari where fk_uziv in (" + teacher + ")");
                st.executeUpdate("delete from osoby where fk_uziv in (" + teacher + ")");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + teacher + ")");
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("ep-admin", "secret-ep"));
        }
    }
}
