/*
 * Runs the whole program against an EdookitStandIn HTTP server and checks, through the database,
 * which readers a POST to /api/sync/edookit creates or changes. The shared fixture is built once.
 * start() clears leftovers with deleteFixture, then inserts the two reader categories, an admin
 * user 2050 and the integration settings, and only then starts the program. Each test sets the
 * students and employees the server returns, calls sync(), and compares the rows from
 * syncedReaders() with the expected ones. stop() closes the program before the server and removes
 * the fixture again. All tests share one database and one server, so several of them clear what
 * they add in finally blocks.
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

import edookit.standin.EdookitStandIn;

/**
 * Reader synchronisation from the Edookit school system (068 EdookitSynchronizationConfig, POST
 * /api/sync/edookit) against the Edookit stand-in: its students and employees become readers of the
 * student and teacher categories with sync ids "edookit-{ctx prefix}-s-/u-{PersonId}" and generated
 * school e-mails, a second sync updates them by that sync id.
 */
class EdookitSyncJobsTest {

    /**
     * Rows of section, key and value written to ini_file. The apiUrl value is null here, and
     * start() passes the server's URL to insertSettings next to this array. The prefix "ek"
     * becomes part of every sync id. EK and EL must match the categories that start() inserts.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"CTEN", "DEFKATCTEN", "EK"},
            {"integ.edookit", "enabled", "true"},
            {"integ.edookit", "apiUrl", null},
            {"integ.edookit", "apiUsername", "ek-api"},
            {"integ.edookit", "apiPassword", "ek-secret"},
            {"integ.edookit.user", "edookitCtxPrefix", "ek"},
            {"integ.edookit.user", "studentReaderCategory", "EK"},
            {"integ.edookit.user", "teacherReaderCategory", "EL"},
            {"integ.edookit.user", "emailGeneratorEnabled", "true"},
            {"integ.edookit.user", "emailDomain", "jaselska.test"},
    };
    /**
     * Users to clean up: every one with a sync id starting "edookit-", plus the reserved id range
     * 2050–2099. That range holds the admin 2050 and the readers that tests insert by hand (2059,
     * 2068).
     */
    private static final String SYNCED = "select id_uziv from uzivatele where sync_id like 'edookit-%' or id_uziv between 2050 and 2099";

    private static EdookitStandIn edookit;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // The server is given port 0, and its actual port is read back through port() when the
        // settings are written. The user name and password match the apiUsername and apiPassword
        // settings.
        edookit = EdookitStandIn.start(0, "ek-api", "ek-secret");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes whatever an earlier failed run left behind, so the fixed ids and category
            // codes can be inserted again without key clashes.
            deleteFixture(st);
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('EK', 'Ek student', 2050, true, true, false)");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('EL', 'Ek teacher', 2051, true, true, false)");
            // This is the admin the tests authenticate as. The password is stored as a bcrypt hash
            // of "secret-ek", the same plain password that sync() sends.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2050, 'Ek Admin', 'Admin Ek', 'ek-admin', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-ek")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2050, 'Ek', 'Admin')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2050, 99, true, true)");
            // Ties the admin to library (fk_pujc) 1, the same library the hand-inserted readers
            // are linked to.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2050, 1)");
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + edookit.port());
        }
        // Started last, so that it reads the settings and categories just inserted.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The null checks cover a start() that failed part way. The program is closed before the
        // server it calls, and the fixture is deleted only after both are down.
        if (program != null) {
            program.close();
        }
        if (edookit != null) {
            edookit.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        // Address ids are found through uziv_adresy, so adresy must be cleared while those links
        // still exist. The deletes that follow remove rows that refer to a user before osoby and
        // uzivatele.
        st.executeUpdate("delete from adresy where id_adresy in (select fk_adresy from uziv_adresy where fk_uziv in (" + SYNCED + "))");
        st.executeUpdate("delete from uziv_adresy where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + SYNCED + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + SYNCED + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('EK', 'EL')");
        // Removes only the keys this class inserted, matched by section and key.
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** Deletes the readers the sync made, so that a test sees only its own. */
    private static void deleteSyncedReaders(Statement st) throws Exception {
        // Matches only this context's sync ids, "edookit-ek-…". The dash after "ek" keeps out a
        // reader with prefix "ek2", and the admin stays because it has no sync id of this form.
        String synced = "select id_uziv from uzivatele where sync_id like 'edookit-ek-%'";
        st.executeUpdate("delete from adresy where id_adresy in (select fk_adresy from uziv_adresy where fk_uziv in (" + synced + "))");
        // Each entry is a table plus its user column, completed by the " in (…)" appended below.
        // The order deletes the rows that refer to a user before the user itself.
        for (String table : new String[] {"uziv_adresy where fk_uziv", "uziv_kontakty where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "ctenari where fk_uziv",
                "vaz_uziv_pujc where fk_uziv", "def_uziv where fk_uziv", "uziv_service_prop where user_id", "osoby where fk_uziv", "uzivatele where id_uziv"}) {
            st.executeUpdate("delete from " + table + " in (" + synced + ")");
        }
    }

    /** A person as Edookit's API sends it, with a permanent address when a street is given. */
    private static Map<String, Object> person(String id, String firstName, String lastName, String dateOfBirth, String street) {
        // LinkedHashMap keeps the keys in insertion order, and unlike Map.of it accepts the null
        // birth date that some tests pass.
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("PersonId", id);
        person.put("Firstname", firstName);
        person.put("Lastname", lastName);
        person.put("DateOfBirth", dateOfBirth);
        // Without a street, no address key is sent at all. City, postal code and house number are
        // fixed, so an address reads, for example, "Kounicova 12 Brno 60200" in syncedReaders.
        if (street != null) {
            person.put("PermanentStayAddress", Map.of("City", "Brno", "PostalCode", "60200", "Street", street, "HouseNo", "12"));
        }
        return person;
    }

    private HttpResponse<String> sync() throws Exception {
        // Sends a POST with no body, using basic authentication as the fixture admin.
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/edookit", null, "Authorization", RunningProgram.basicAuthorization("ek-admin", "secret-ek"));
    }

    /** The synced readers as "sync id|first name|last name|birth date|e-mails|reader category:days of registration left|addresses", by sync id. */
    private static List<String> syncedReaders() throws Exception {
        List<String> rows = new ArrayList<>();
        // Each reader's contacts are joined in value order, which keeps the row stable. kon_reg -
        // current_date turns the registration end into days left, so EK:7 means an end one week
        // from today. A missing value comes back from getString as null and is concatenated as the
        // text "null", and the expected rows rely on that.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.sync_id, o.jmeno, o.prijmeni, o.dat_nar, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || (c.kon_reg - current_date), ',') from ctenari c where c.fk_uziv = u.id_uziv), "
                     + "(select string_agg(a.ul || ' ' || a.mi || ' ' || a.psc, ',') from uziv_adresy ua join adresy a on a.id_adresy = ua.fk_adresy where ua.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.sync_id like 'edookit-%' order by u.sync_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getString(7));
            }
        }
        return rows;
    }

    @Test
    void syncCreatesTheStudentAndTheTeacherAndUpdatesThemByTheirSyncIdOnTheNextSync() throws Exception {
        // Student 2051 has a street, and employee 2052 has neither birth date nor address.
        // Students get an "s" sync id, category EK and an e-mail under "student." plus
        // emailDomain. Employees get a "u" id, EL and the bare domain, with "Kitová" appearing as
        // "kitova".
        edookit.setStudents(List.of(person("2051", "Eda", "Kit", "2012-03-04", "Kounicova")));
        edookit.setEmployees(List.of(person("2052", "Ema", "Kitová", null, null)));
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        // EK:7 and EL:7 show that both new registrations end seven days from today.
        assertEquals(List.of(
                "edookit-ek-s-2051|Eda|Kit|2012-03-04|ekit0@student.jaselska.test|EK:7|Kounicova 12 Brno 60200",
                "edookit-ek-u-2052|Ema|Kitová|null|ekitova@jaselska.test|EL:7|null"), syncedReaders());

        // The same PersonId comes back with a changed last name and street. The existing reader is
        // updated, so there is still one row per sync id, and the generated e-mail stays ekit0
        // rather than being rebuilt from "Kitt". The employees are not set again, so 2052 is still
        // returned.
        edookit.setStudents(List.of(person("2051", "Eda", "Kitt", "2012-03-04", "Údolní")));
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of(
                "edookit-ek-s-2051|Eda|Kitt|2012-03-04|ekit0@student.jaselska.test|EK:7|Údolní 12 Brno 60200",
                "edookit-ek-u-2052|Ema|Kitová|null|ekitova@jaselska.test|EL:7|null"), syncedReaders());

        // a harmless mistake: a name that makes no valid e-mail address; the student comes without e-mail, the others stay
        edookit.setStudents(List.of(person("2051", "Eda", "Kitt", "2012-03-04", "Údolní"), person("2053", "Eva", "Van Kit", null, null)));
        HttpResponse<String> third = sync();
        assertEquals(200, third.statusCode(), third.body());
        // The new student 2053 sorts between the two existing rows because the rows are ordered by
        // sync id.
        assertEquals(List.of(
                "edookit-ek-s-2051|Eda|Kitt|2012-03-04|ekit0@student.jaselska.test|EK:7|Údolní 12 Brno 60200",
                "edookit-ek-s-2053|Eva|Van Kit|null|null|EK:7|null",
                "edookit-ek-u-2052|Ema|Kitová|null|ekitova@jaselska.test|EL:7|null"), syncedReaders());
    }

    @Test
    void aStudentWithAnEmptyFirstNameIsSyncedWithoutAGeneratedEmailAndTheOthersOfTheRunToo() throws Exception {
        // Starts with no readers of this context, so the expected list holds only the two students
        // below. The finally block clears them again for the other tests.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteSyncedReaders(st);
        }
        edookit.setStudents(List.of(person("2054", "", "Nojm", null, null), person("2055", "Ola", "Kit", null, null)));
        // With no employees, no "u" reader appears.
        edookit.setEmployees(List.of());
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            assertEquals(List.of(
                    "edookit-ek-s-2054||Nojm|null|null|EK:7|null",
                    "edookit-ek-s-2055|Ola|Kit|null|okit0@student.jaselska.test|EK:7|null"), syncedReaders());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteSyncedReaders(st);
            }
        }
    }

    @Test
    void syncLeavesTheRegistrationOfAReaderOfAnotherEdookitSchoolWhosePrefixBeginsWithThisOnes() throws Exception {
        edookit.setStudents(List.of());
        edookit.setEmployees(List.of());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // A reader of another context whose prefix "ek2" starts with this class's "ek". Its
            // sync id matches a bare "edookit-ek" prefix but not "edookit-ek-".
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, sync_id, creation_event_id, activation_event_id) values "
                    + "(2059, 'Ota Jinde', 'Jinde Ota', 'edookit-ek2-s-2059', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2059, 'Ota', 'Jinde')");
            // The reader was registered 100 days ago and its registration ends in 30 days. The
            // expected EK:30 after the sync shows the end date was not touched, even though the
            // server lists no students.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (2059, 'EK', 1, current_date - 100, current_date + 30, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2059, 1)");
        }
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            assertEquals(List.of("edookit-ek2-s-2059|Ota|Jinde|null|null|EK:30|null"), syncedReaders());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Removes only this hand-made reader by its fixed id, deleting the rows that refer
                // to it first.
                for (String table : new String[] {"vaz_cten_pujc where fk_uziv_cten", "ctenari where fk_uziv", "osoby where fk_uziv", "uzivatele where id_uziv"}) {
                    st.executeUpdate("delete from " + table + " = 2059");
                }
            }
        }
    }

    @Test
    void aStudentEdookitNoLongerListsWhoseReaderAccountTheLibraryDeletedIsNotMadeAReaderAgain() throws Exception {
        edookit.setStudents(List.of());
        edookit.setEmployees(List.of());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // A student the server no longer lists, whose registration the library already ended:
            // it expired ten days ago and je_povol is false.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, sync_id, creation_event_id, activation_event_id) values "
                    + "(2068, 'Ota Pryc', 'Pryc Ota', 'edookit-ek-s-2068', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2068, 'Ota', 'Pryc')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (2068, 'EL', 1, current_date - 100, current_date - 10, false, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2068, 1)");
        }
        // The statement opened here is used only after the sync, to read the reader back.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // Packs category, permission flag, days since registration and days left into one
            // string. "EL:false:100:-10" shows that the sync left every one of these as inserted.
            ResultSet rs = st.executeQuery("select fk_ctenkat || ':' || je_povol || ':' || (current_date - dat_reg) || ':' || (kon_reg - current_date) from ctenari where fk_uziv = 2068");
            rs.next();
            assertEquals("EL:false:100:-10", rs.getString(1));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                for (String table : new String[] {"vaz_cten_pujc where fk_uziv_cten", "ctenari where fk_uziv", "osoby where fk_uziv", "uzivatele where id_uziv"}) {
                    st.executeUpdate("delete from " + table + " = 2068");
                }
            }
        }
    }
}
