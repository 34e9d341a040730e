package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;

import org.jobrunr.jobs.RecurringJob;
import org.jobrunr.storage.StorageProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Reader synchronisation with outside systems (082: /api/sync/{system}, /api/sync/user, the cron
 * job of all systems). Fixture ids 1250-1299, names prefixed "Sy ".
 */
class SyncJobsTest {

    private static final String PASSWORD = "sy-secret";
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from osoby where fk_uziv in (1250, 1251)");
            st.executeUpdate("delete from def_uziv where fk_uziv in (1250, 1251)");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (1250, 1251)");
            st.executeUpdate("delete from uzivatele where id_uziv in (1250, 1251)");
            String hash = new BCryptPasswordEncoder().encode(PASSWORD);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1250, 'Sy Librarian', 'Librarian Sy', 'sylib', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(1251, 'Sy Reader', 'Reader Sy', 'syreader', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(hash));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1250, 'Sy', 'Librarian'), (1251, 'Sy', 'Reader')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1250, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1250, 1)");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
    }

    private HttpResponse<String> post(String user, String path, String json) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", path, json, "Authorization", RunningProgram.basicAuthorization(user, PASSWORD));
    }

    @Test
    void syncOfASystemIsRefusedToAReader() throws Exception {
        HttpResponse<String> response = post("syreader", "/api/sync/ldap", null);
        assertEquals(403, response.statusCode(), response.body());
    }

    @Test
    void syncOfASystemThatNoPartRegisteredIsRefused() throws Exception {
        HttpResponse<String> response = post("sylib", "/api/sync/nosuch", null);
        assertEquals(500, response.statusCode(), response.body());
        assertTrue(response.body().contains("Sync system nosuch is NOT supported."), response.body());
    }

    @Test
    void userSyncNeedsAnIdentifierOfTwoCharactersAtLeast() throws Exception {
        HttpResponse<String> response = post("sylib", "/api/sync/user", "{\"identifier\":\"x\"}");
        assertEquals(400, response.statusCode(), response.body());
        assertTrue(response.body().contains("identifier"), response.body());
    }

    @Test
    void userSyncAsksEveryRegisteredSystemAndReportsItsItems() throws Exception {
        HttpResponse<String> response = post("sylib", "/api/sync/user", "{\"identifier\":\"sy-1252\"}");
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"text\":\"User sync with identifier sy-1252: \""), response.body());
        assertTrue(response.body().contains("\"items\":[]"), response.body());
    }

    @Test
    void syncOfAllSystemsIsScheduledOnTheCronOfTheSetting() {
        StorageProvider storage = program.ctx.getBean(StorageProvider.class);
        assertTrue(storage.getRecurringJobs().stream()
                        .map(RecurringJob::getScheduleExpression)
                        .anyMatch("0 3 * * *"::equals),
                storage.getRecurringJobs().toString());
    }
}
