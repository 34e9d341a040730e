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
 * Reader synchronisation from UNIS (083/084 UnisSynchronizationConfig, SOAP PersonWS) against its
 * stand-in. New persons are created by the single-user sync (POST /api/sync/user); the bulk sync
 * POST /api/sync/unis leaves new persons to the librarian and updates the readers it already has.
 * Fixture ids 2200-2249 (the librarian), persons un2201, un2202, un2209.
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
    private static final String SYNCED = "select fk_uziv from osoby where net_id in ('un2201', 'un2202', 'un2209') union select id_uziv from uzivatele where id_uziv between 2200 and 2249";
    private static final LocalDate END_ONE = LocalDate.now().plusYears(1);
    private static final LocalDate END_TWO = LocalDate.now().plusMonths(9);

    private static UnisStandIn unis;
    private static RunningProgram program;
    private static final List<String> insertedCategories = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        unis = UnisStandIn.start(0, "un-api", "un-api-secret");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            for (String category : CATEGORIES) {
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
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2200, 'Un Librarian', 'Librarian Un', 'unlib', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("un-secret")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2200, 'Un', 'Librarian')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2200, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2200, 1)");
            try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values (?, ?, 1, ?)")) {
                for (String[] setting : SETTINGS) {
                    insert.setString(1, setting[0]);
                    insert.setString(2, setting[1]);
                    insert.setString(3, setting[2] == null ? "http://localhost:" + unis.port() : setting[2]);
                    insert.executeUpdate();
                }
            }
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (unis != null) {
            unis.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            for (String category : insertedCategories) {
                st.executeUpdate("delete from def_ctenkat where id_ctenkat = '%s'".formatted(category));
            }
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        List<String> ids = new ArrayList<>(List.of("0"));
        try (ResultSet rs = st.executeQuery(SYNCED)) {
            while (rs.next()) {
                ids.add(rs.getString(1));
            }
        }
        String synced = String.join(",", ids);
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

    private HttpResponse<String> post(String path, String json) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", path, json, "Authorization", RunningProgram.basicAuthorization("unlib", "un-secret"));
    }

    /** The synced readers as "net id|first name|last name|education level|school class|e-mails|reader category:card number:registration end", by net id. */
    private static List<String> syncedReaders() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.net_id, o.jmeno, o.prijmeni, o.vzdelani, o.trida, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || c.cis_leg || ':' || c.kon_reg, ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where o.net_id like 'un22%' order by o.net_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6) + "|" + rs.getString(7));
            }
        }
        return rows;
    }

    @Test
    void singleUserSyncCreatesTheReadersAndTheUnisSyncUpdatesThem() throws Exception {
        unis.putPerson("un2201", person("Un", "One", "un2201@example.test"),
                relation("1", END_ONE, "orgUnitAbbrev", "FIT", "orgUnitTitle", "Faculty"));
        unis.putPerson("un2202", person("Un", "Two", "un2202@example.test"),
                relation("3", END_TWO, "studyTypeCode", "B", "studyFormCode", "P", "studyResidency", "false"));

        // the bulk sync leaves persons the library does not have yet to the librarian
        HttpResponse<String> bulk = post("/api/sync/unis", null);
        assertEquals(200, bulk.statusCode(), bulk.body());
        assertEquals(List.of(), syncedReaders());

        for (String login : List.of("un2201", "un2202")) {
            HttpResponse<String> created = post("/api/sync/user", "{\"identifier\":\"" + login + "\"}");
            assertEquals(200, created.statusCode(), created.body());
            assertTrue(created.body().contains("CREATED"), created.body());
        }
        String one = "un2201|Un|One|FIT / Faculty|null|un2201@example.test|IZA:un2201:" + END_ONE;
        assertEquals(List.of(one, "un2202|Un|Two|null|P / B|un2202@example.test|IST:un2202:" + END_TWO), syncedReaders());

        unis.putPerson("un2202", person("Un", "Twice", "un2202-new@example.test"),
                relation("3", END_TWO.plusMonths(1), "studyTypeCode", "B", "studyFormCode", "K", "studyResidency", "false"));
        // a harmless mistake the loader checks: a person with two relations is skipped (and logged as an event)
        unis.putPerson("un2209", person("Un", "Nine", "un2209@example.test"), relation("1", END_ONE), relation("3", END_TWO));
        HttpResponse<String> second = post("/api/sync/unis", null);
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of(one, "un2202|Un|Twice|null|K / B|un2202-new@example.test|IST:un2202:" + END_TWO.plusMonths(1)), syncedReaders());
    }
}
