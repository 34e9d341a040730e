package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import bakalari.standin.BakalariStandIn;

/**
 * Reader synchronisation from the Bakalari school system (063 BakalariSynchronizationConfig,
 * POST /api/sync/bakalari) against its stand-in: a teacher and a pupil become readers of the
 * teachers' and pupils' categories with sync id bakalari-{ctx prefix}-{Bakalari id}, a second sync
 * updates the pupil by that id; a pupil without ID makes the sync refuse Bakalari's answer. Fixture
 * ids 2000-2049, reader categories BK and BKT.
 */
class BakalariSyncJobsTest {

    private static final String[][] SETTINGS = {
            {"integ.bakalari", "enabled", "true"},
            {"integ.bakalari", "apiUrl", null},
            {"integ.bakalari", "apiUsername", "bk-api"},
            {"integ.bakalari", "apiPassword", "bk-api-secret"},
            {"integ.bakalari.user", "bakalariCtxPrefix", "bk"},
            {"integ.bakalari.user", "studentReaderCategory", "BK"},
            {"integ.bakalari.user", "teacherReaderCategory", "BKT"},
            {"CTEN", "AutoGenCisLeg", "true"},
            {"CTEN", "AutoGenBarCod", "true"},
            {"user", "barcodePrefix", "BKB"},
    };
    /**
     * Matches both the users the sync created (sync id prefix) and the fixture users of ids 2000
     * to 2049, and is used as the subquery of every delete in deleteFixture, including the one
     * start() runs over an earlier run's leftovers.
     */
    private static final String SYNCED = "select id_uziv from uzivatele where sync_id like 'bakalari-%' or id_uziv between 2000 and 2049";

    private static BakalariStandIn bakalari;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // The user name and password given here are the apiUsername and apiPassword of SETTINGS;
        // the port it actually listens on is read through port() when the settings are written.
        bakalari = BakalariStandIn.start(0, "bk-api", "bk-api-secret");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clearing first lets the inserts of fixed ids 2000 and the categories BK and BKT
            // succeed even after a run that stopped before stop() cleaned up.
            deleteFixture(st);
            // BK and BKT are the studentReaderCategory and teacherReaderCategory of SETTINGS, so
            // synced pupils and staff land in these two.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values "
                    + "('BK', 'Bk pupil', 2000, true, true, false), ('BKT', 'Bk teacher', 2001, true, true, false)");
            // 2000: the librarian who runs the sync
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2000, 'Bk Librarian', 'Librarian Bk', 'bk-lib', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-bk-lib")));
            // The person row gives the librarian a first and last name; the def_uziv and
            // vaz_uziv_pujc rows give user 2000 its account rights and department 1.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2000, 'Bk', 'Librarian')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2000, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2000, 1)");
            // the card number sequence that the new readers' card numbers come from
            st.executeUpdate("insert into def_cten_cisleg (prefix, posl_cis, pocet_cislic) values ('BKC', 41, 4)");
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + bakalari.port());
        }
        // Started last so the program finds the settings and fixture rows already in the database.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Either field stays null when start() failed before assigning it, so each is closed only
        // if set.
        if (program != null) {
            program.close();
        }
        if (bakalari != null) {
            bakalari.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /**
     * Rows that refer to a user are deleted before the uzivatele rows themselves, then the
     * categories, the card number sequence and the settings.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_adresy where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + SYNCED + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + SYNCED + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('BK', 'BKT')");
        st.executeUpdate("delete from def_cten_cisleg where prefix = 'BKC'");
        // Only the section and key of each setting are matched, so every department's row of that
        // setting goes.
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** A Bakalari person as its API sends it (id null: left out). */
    private static Map<String, Object> person(String id, String lastName, String email, String className) {
        // Staff pass a null className, which is still put into the map, while a null id leaves the
        // ID key out entirely.
        Map<String, Object> person = new HashMap<>();
        if (id != null) {
            person.put("ID", id);
        }
        person.put("FirstName", "Bk");
        person.put("LastName", lastName);
        person.put("Deleted", false);
        person.put("Email", email);
        person.put("ClassName", className);
        return person;
    }

    private HttpResponse<String> sync() throws Exception {
        // A POST with no body, authorised with basic credentials of the librarian 2000 seeded in
        // start().
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/bakalari", null, "Authorization", RunningProgram.basicAuthorization("bk-lib", "secret-bk-lib"));
    }

    /** The synced readers as "sync id|first name|last name|class|e-mails|reader category:days of registration left", by sync id. */
    private static List<String> syncedReaders() throws Exception {
        // E-mails are aggregated in sorted order and each reader category is followed by the days
        // from today to kon_reg; a null column prints as the word null, so the teacher's row reads
        // bakalari-bk-T1|Bk|Teacher|null|…|BKT:7, and rows come sorted by sync id, S1 before T1.
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.sync_id, o.jmeno, o.prijmeni, o.trida, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || (c.kon_reg - current_date), ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.sync_id like 'bakalari-%' order by u.sync_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
            }
        }
        return rows;
    }

    @Test
    void syncCreatesTheTeacherAndThePupilAndUpdatesThePupilByItsBakalariIdOnTheNextSync() throws Exception {
        // The teacher is sent with no class, which shows as null in the fourth column of
        // syncedReaders().
        bakalari.setStaff(List.of(person("T1", "Teacher", "bk-teacher@example.test", null)));
        bakalari.setStudents(List.of(person("S1", "Pupil", "bk-pupil@example.test", "1.A")));
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        // Sync ids join the bakalariCtxPrefix bk and the Bakalari id, and both new readers get a
        // registration ending seven days from today.
        assertEquals(List.of("bakalari-bk-S1|Bk|Pupil|1.A|bk-pupil@example.test|BK:7", "bakalari-bk-T1|Bk|Teacher|null|bk-teacher@example.test|BKT:7"), syncedReaders());

        // Same ID S1 with a new last name, e-mail and class: the second sync must change that
        // reader, not add a third row.
        bakalari.setStudents(List.of(person("S1", "Pupils", "bk-pupil-new@example.test", "2.A")));
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of("bakalari-bk-S1|Bk|Pupils|2.A|bk-pupil-new@example.test|BK:7", "bakalari-bk-T1|Bk|Teacher|null|bk-teacher@example.test|BKT:7"), syncedReaders());

        // a harmless mistake: a pupil without ID; the answer of Bakalari is refused as a whole (ID is required) and the readers stay as they are
        bakalari.setStudents(List.of(person("S1", "Pupils", "bk-pupil-new@example.test", "2.A"), person(null, "Nobody", "bk-nobody@example.test", "3.A")));
        // The list now holds a pupil with no ID key, and the whole sync fails with 500 and the
        // null-check message.
        HttpResponse<String> third = sync();
        assertEquals(500, third.statusCode(), third.body());
        assertTrue(third.body().contains("id is marked non-null but is null"), third.body());
        // Even the valid pupil S1 keeps its earlier values, so nothing of the refused answer was
        // written.
        assertEquals(List.of("bakalari-bk-S1|Bk|Pupils|2.A|bk-pupil-new@example.test|BK:7", "bakalari-bk-T1|Bk|Teacher|null|bk-teacher@example.test|BKT:7"), syncedReaders());
    }

    @Test
    void syncGivesTheNewPupilTheNextCardNumberOfTheSequence() throws Exception {
        // An empty staff list only limits what this sync sends; readers synced by other tests are
        // neither checked nor removed here.
        bakalari.setStaff(List.of());
        bakalari.setStudents(List.of(person("S9", "Carded", "bk-carded@example.test", "9.A")));
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // CTEN/AutoGenCisLeg: the new reader gets the next number of def_cten_cisleg (BKC and four digits), and the sequence moves on to it
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select c.cis_leg, (select 'BKC' || lpad(posl_cis::text, 4, '0') from def_cten_cisleg where prefix = 'BKC') "
                         + "from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv where u.sync_id = 'bakalari-bk-S9'")) {
                assertTrue(rs.next());
                assertTrue(rs.getString(1) != null && rs.getString(1).matches("BKC\\d{4}"), rs.getString(1));
                assertEquals(rs.getString(2), rs.getString(1));
            }
        } finally {
            // Removed in finally so a failed assertion does not leave S9 in the other tests'
            // syncedReaders() lists.
            deletePupil("S9");
        }
    }

    @Test
    void syncGivesTheNewPupilABarCodeOfTheDepartmentsPrefix() throws Exception {
        bakalari.setStaff(List.of());
        bakalari.setStudents(List.of(person("S8", "Barcoded", "bk-barcoded@example.test", "8.A")));
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // CTEN/AutoGenBarCod: the new reader gets a generated bar code of the prefix user/barcodePrefix
            assertEquals(1, rows("select c.bar_cod from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv where u.sync_id = 'bakalari-bk-S8' and c.bar_cod like 'BKB%'").size());
        } finally {
            deletePupil("S8");
        }
    }

    @Test
    void syncCreatesAPupilBakalariSendsWithoutTheDeletedFlag() throws Exception {
        Map<String, Object> pupil = person("S7", "Unflagged", "bk-unflagged@example.test", "7.A");
        // The Deleted key is left out of the map altogether rather than sent as false.
        pupil.remove("Deleted");
        bakalari.setStaff(List.of());
        bakalari.setStudents(List.of(pupil));
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            assertEquals(List.of("Unflagged"), rows("select o.prijmeni from osoby o join uzivatele u on u.id_uziv = o.fk_uziv where u.sync_id = 'bakalari-bk-S7'"));
        } finally {
            deletePupil("S7");
        }
    }

    @Test
    void syncCreatesAStaffMemberBakalariSendsWithoutAFirstName() throws Exception {
        Map<String, Object> staff = person("T6", "Office", "bk-office@example.test", null);
        // The FirstName key is left out, so the reader's first name column shows as null.
        staff.remove("FirstName");
        bakalari.setStaff(List.of(staff));
        bakalari.setStudents(List.of());
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the staff member of no first name (which BakalariTeacher keeps as may be null) is a reader of his last name
            assertEquals(List.of("bakalari-bk-T6|null|Office|null|bk-office@example.test|BKT:7"),
                    syncedReaders().stream().filter(row -> row.startsWith("bakalari-bk-T6|")).toList());
        } finally {
            deletePupil("T6");
        }
    }

    @Test
    void aStaffMemberWithoutAFirstNameIsSyncedOnceWhereTheSchoolMatchesReadersByFullName() throws Exception {
        String auth = RunningProgram.basicAuthorization("bk-lib", "secret-bk-lib");
        // Switched on through the running program's settings API and deleted again in finally, so
        // later tests go back to matching readers by their sync id.
        String setting = "integ.bakalari.user.forcedSynchronizationByFullName:1:";
        assertEquals(200, program.send(HttpClient.newHttpClient(), "POST", "/api/settings", "{\"id\":\"" + setting + "\",\"value\":\"true\"}", "Authorization", auth).statusCode());
        Map<String, Object> staff = person("T5", "Porter", "bk-porter@example.test", null);
        staff.remove("FirstName");
        bakalari.setStaff(List.of(staff));
        bakalari.setStudents(List.of());
        try {
            HttpResponse<String> first = sync();
            assertEquals(200, first.statusCode(), first.body());
            // With matching by full name on, the second sync must find the reader made by the
            // first one from the last name alone.
            HttpResponse<String> second = sync();
            assertEquals(200, second.statusCode(), second.body());
            // found again by his name (his last name alone) on the second sync, not made twice
            assertEquals(List.of("bakalari-bk-T5|null|Porter|null|bk-porter@example.test|BKT:7"),
                    syncedReaders().stream().filter(row -> row.startsWith("bakalari-bk-T5|")).toList());
        } finally {
            program.send(HttpClient.newHttpClient(), "DELETE", "/api/settings/" + setting, null, "Authorization", auth);
            deletePupil("T5");
        }
    }

    /** Deletes the reader synced from the pupil of the given Bakalari id. */
    private static void deletePupil(String id) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Matches the one user of sync id bakalari-bk-{id}; its dependent rows are deleted
            // first and its uzivatele row last.
            String pupil = "select id_uziv from uzivatele where sync_id = 'bakalari-bk-" + id + "'";
            st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + pupil + ")");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + pupil + ")");
            st.executeUpdate("delete from ctenari where fk_uziv in (" + pupil + ")");
            st.executeUpdate("delete from osoby where fk_uziv in (" + pupil + ")");
            st.executeUpdate("delete from uzivatele where id_uziv in (" + pupil + ")");
        }
    }

    /**
     * Returns the first column of each row, in the order the query gives.
     */
    private static List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }
}
