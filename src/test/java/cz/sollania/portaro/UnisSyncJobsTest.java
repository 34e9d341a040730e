package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import unis.standin.UnisStandIn;

/**
 * Reader synchronisation from UNIS (083/084 UnisSynchronizationConfig, POST /api/sync/unis) against
 * its stand-in (SOAP PersonWS): the readers the library has under a UNIS net id take their UNIS data;
 * the bulk sync creates no reader (its filter leaves new persons to the librarian) and the
 * single-user sync that would create one needs the lending licence. Fixture ids 2200-2249 (the
 * librarian 2200, readers 2201-2203 with net ids un2201-un2203).
 */
class UnisSyncJobsTest {

    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"integ.unis", "enabled", "true"},
            {"integ.unis", "apiUrl", null},
            {"integ.unis", "apiUsername", "un-api"},
            {"integ.unis", "apiPassword", "un-api-secret"},
    };
    /** The reader categories UnisCategoryMapping gives an employee and a non-resident student. */
    private static final String[] CATEGORIES = {"IZA", "IST"};
    /**
     * Collects every user id the fixture or a sync may have touched. The first part catches users
     * holding a un22 net id whatever their id; the second catches the fixed ids, including 2206,
     * whose net id unx2206 does not match un22%.
     */
    private static final String SYNCED = "select fk_uziv from osoby where net_id like 'un22%' union select id_uziv from uzivatele where id_uziv between 2200 and 2249";
    private static final LocalDate END_ONE = LocalDate.now().plusYears(1);
    private static final LocalDate END_TWO = LocalDate.now().plusMonths(9);
    private static final LocalDate END_STORED = LocalDate.now().plusDays(30);

    private static UnisStandIn unis;
    private static RunningProgram program;
    private static final List<String> insertedCategories = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        unis = UnisStandIn.start(0, "un-api", "un-api-secret");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears rows left by an earlier run before inserting, so the inserts below with fixed
            // ids do not collide.
            deleteFixture(st);
            for (String category : CATEGORIES) {
                // Inserts a category only when it is missing; executeUpdate returns 1 only then,
                // so insertedCategories records just the rows this run created and the teardown
                // never deletes a category that already existed.
                try (PreparedStatement insert = connection.prepareStatement("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) "
                        + "select ?, ?, 2200, true, true, false where not exists (select 1 from def_ctenkat where id_ctenkat = ?)")) {
                    insert.setString(1, category);
                    insert.setString(2, "Un " + category);
                    insert.setString(3, category);
                    if (insert.executeUpdate() == 1) {
                        insertedCategories.add(category);
                    }
                }
            }
            // The librarian's password is stored as a bcrypt hash of un-secret, which post sends
            // in plain form through basic authentication.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2200, 'Un Librarian', 'Librarian Un', 'unlib', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("un-secret")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2200, 'Un', 'Librarian')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2200, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2200, 1)");
            // three readers the library has under their UNIS net ids
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2201, 'Un Old', 'Old Un', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(2202, 'Un Two', 'Two Un', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(2203, 'Un Three', 'Three Un', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, net_id) values (2201, 'Un', 'Old', 'un2201'), (2202, 'Un', 'Two', 'un2202'), (2203, 'Un', 'Three', 'un2203')");
            // The seeded readers have no card number, which syncedReaders shows as '-', and a
            // registration end of current_date + 30, which is END_STORED.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(2201, 'IZA', 1, current_date - 100, current_date + 30, true, false, '1', '1'), (2202, 'IST', 1, current_date - 100, current_date + 30, true, false, '1', '1'), "
                    + "(2203, 'IST', 1, current_date - 100, current_date + 30, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2201, 1), (2202, 1), (2203, 1)");
            // a reader whose UNIS relation ended before he registered (net id outside un22%, the first test's list)
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2206, 'Un Stale', 'Stale Un', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, net_id) values (2206, 'Un', 'Stale', 'unx2206')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(2206, 'IST', 1, current_date - 100, current_date + 30, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2206, 1)");
            // Settings are written before RunningProgram.start, so the program starts with UNIS
            // already configured.
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + unis.port());
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Each resource is checked for null because start may have failed before creating it;
        // cleanup still runs.
        if (program != null) {
            program.close();
        }
        if (unis != null) {
            unis.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            // Only categories this run inserted are removed; category ids come from the constant
            // array, so the formatted SQL holds only those values.
            for (String category : insertedCategories) {
                st.executeUpdate("delete from def_ctenkat where id_ctenkat = '%s'".formatted(category));
            }
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        // Seeding the list with 0 keeps the IN list non-empty: with no matching users the query
        // text becomes "in (0)" instead of the invalid "in ()".
        List<String> ids = new ArrayList<>(List.of("0"));
        try (ResultSet rs = st.executeQuery(SYNCED)) {
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        }
        String synced = String.join(",", ids);
        // Rows that point at a user are deleted before the uzivatele rows themselves, which are
        // removed last.
        for (String table : List.of("uziv_kontakty", "uziv_adresy", "ctenari", "vaz_uziv_pujc", "def_uziv", "osoby")) {
            st.executeUpdate("delete from " + table + " where fk_uziv in (" + synced + ")");
        }
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + synced + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + synced + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + synced + ")");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    private static Map<String, Object> person(String firstName, String lastName, String email) {
        Map<String, Object> person = new LinkedHashMap<>();
        person.put("firstName", firstName);
        person.put("lastName", lastName);
        person.put("birthDate", "1990-05-31");
        person.put("email", email);
        return person;
    }

    /**
     * more holds key and value pairs, so its length must be even; relation("3", END_TWO,
     * "studyFormCode", "P") gives relationId r-3, relationTypeId 3, the fixed begin date, the end
     * date and studyFormCode P.
     */
    private static Map<String, String> relation(String relationTypeId, LocalDate endDate, String... more) {
        Map<String, String> relation = new LinkedHashMap<>();
        relation.put("relationId", "r-" + relationTypeId);
        relation.put("relationTypeId", relationTypeId);
        relation.put("beginDate", "2020-09-01");
        relation.put("endDate", endDate.toString());
        for (int i = 0; i < more.length; i += 2) {
            relation.put(more[i], more[i + 1]);
        }
        return relation;
    }

    /**
     * Every request authenticates as the fixture librarian unlib.
     */
    private HttpResponse<String> post(String path, String json) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", path, json, "Authorization", RunningProgram.basicAuthorization("unlib", "un-secret"));
    }

    /** The synced readers as "net id|first name|last name|education level|school class|e-mails|reader category:card number:registration end", by net id. */
    private static List<String> syncedReaders() throws Exception {
        List<String> rows = new ArrayList<>();
        // Contacts are joined in sorted order and categories with a '-' card number when cis_leg
        // is null; a user with no contacts yields SQL null, which the row shows as the text null.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.net_id, o.jmeno, o.prijmeni, o.vzdelani, o.trida, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || coalesce(c.cis_leg, '-') || ':' || c.kon_reg, ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where o.net_id like 'un22%' order by o.net_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getString(7));
            }
        }
        return rows;
    }

    @Test
    void unisSyncUpdatesTheReadersItKnowsAndSkipsAPersonWithTwoRelations() throws Exception {
        // un2201 is an employee relation (type 1) with an organisational unit, expected to become
        // the education field "FIT / Faculty" and the card number un2201.
        unis.putPerson("un2201", person("Un", "One", "un2201@example.test"),
                relation("1", END_ONE, "orgUnitAbbrev", "FIT", "orgUnitTitle", "Faculty"));
        unis.putPerson("un2202", person("Un", "Two", "un2202@example.test"),
                relation("3", END_TWO, "studyTypeCode", "B", "studyFormCode", "P", "studyResidency", "false"));
        // a harmless mistake the loader checks: a person with two relations is skipped (an unis-sync-error event)
        unis.putPerson("un2203", person("Un", "Three", "un2203@example.test"), relation("1", END_ONE), relation("3", END_TWO));
        // a person the library does not have: the bulk sync leaves it to the librarian
        unis.putPerson("un2204", person("Un", "Four", "un2204@example.test"), relation("1", END_ONE));

        // First bulk sync: un2201 and un2202 take their UNIS data, un2203 keeps its stored name,
        // no contact, no card and END_STORED, and un2204 gets no row at all.
        HttpResponse<String> first = post("/api/sync/unis", null);
        assertEquals(200, first.statusCode(), first.body());
        String one = "un2201|Un|One|FIT / Faculty|null|un2201@example.test|IZA:un2201:" + END_ONE;
        String three = "un2203|Un|Three|null|null|null|IST:-:" + END_STORED;
        // Rows come back ordered by net id, so the expected list runs un2201, un2202, un2203;
        // un2202's school class is built as form code then type code, "P / B".
        assertEquals(List.of(one, "un2202|Un|Two|null|P / B|un2202@example.test|IST:un2202:" + END_TWO, three), syncedReaders());

        // Changes un2202's surname, e-mail, study form and end date, to check that a second sync
        // updates an already synced reader.
        unis.putPerson("un2202", person("Un", "Twice", "un2202-new@example.test"),
                relation("3", END_TWO.plusMonths(1), "studyTypeCode", "B", "studyFormCode", "K", "studyResidency", "false"));
        HttpResponse<String> second = post("/api/sync/unis", null);
        assertEquals(200, second.statusCode(), second.body());
        // Only the new address appears, so the second sync leaves un2202 with one contact rather
        // than adding the new e-mail beside the old one; the registration end moves to END_TWO
        // plus one month.
        assertEquals(List.of(one, "un2202|Un|Twice|null|K / B|un2202-new@example.test|IST:un2202:" + END_TWO.plusMonths(1), three), syncedReaders());
    }

    @Test
    void unisSyncUpdatesAReaderWhoseRelationEndedBeforeHeRegisteredKeepingHisRegistration() throws Exception {
        // the loader leaves such a reader's registration end as it is (no date in the command)
        unis.putPerson("unx2206", person("Un", "Kept", "unx2206@example.test"),
                relation("3", LocalDate.now().minusDays(200), "studyTypeCode", "B", "studyFormCode", "P", "studyResidency", "false"));
        // The relation ended 200 days ago, before the stored registration, yet the surname still
        // updates while kon_reg stays at END_STORED.
        HttpResponse<String> response = post("/api/sync/unis", null);
        assertEquals(200, response.statusCode(), response.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.prijmeni, c.kon_reg from osoby o join ctenari c on c.fk_uziv = o.fk_uziv where o.fk_uziv = 2206")) {
            assertTrue(rs.next());
            assertEquals("Kept", rs.getString(1));
            assertEquals(END_STORED.toString(), rs.getString(2));
        }
    }

    @Test
    void singleUserSyncThatWouldCreateAReaderNeedsTheLendingLicence() throws Exception {
        unis.putPerson("un2205", person("Un", "Five", "un2205@example.test"), relation("1", END_ONE));
        // un2205 has no reader in the library, so this single-user sync would create one; the
        // librarian is expected to be refused with 403 and a message about the lending licence.
        HttpResponse<String> response = post("/api/sync/user", "{\"identifier\":\"un2205\"}");
        assertEquals(403, response.statusCode(), response.body());
        assertTrue(response.body().contains("licence for lending"), response.body());
    }

    @Test
    void unisSyncOnADayWhenUnisReportsNobodyUpdatedFinishesWithNothingToSync() throws Exception {
        // the last sync is recorded after every change UNIS has (tomorrow): UNIS answers no login
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into event (id, code, create_date, department_id, data) values ('00000000-0000-4000-8000-000000002210', 'unis-sync-update', now() + interval '1 day', 1, 'Un')");
        }
        // The finally block deletes the event even if the assertion fails, so later syncs in other
        // tests do not see it.
        try {
            HttpResponse<String> response = post("/api/sync/unis", null);
            assertEquals(200, response.statusCode(), response.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from event where id = '00000000-0000-4000-8000-000000002210'");
            }
        }
    }
}
