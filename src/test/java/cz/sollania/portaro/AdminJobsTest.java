package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Administration jobs: the JobRunr dashboard behind /jobs (SchedulingConfig's proxy) and the H2 DB console
 * behind /db as the administrator, the user signed in as "su" (UserCatalogConfig gives it the administrator
 * role). Fixture ids 3400-3449.
 */
class AdminJobsTest {

    private static final String PASSWORD = "ad-secret";
    private static final String SYNC_JOB = "cz.sollania.portaro.ext.synchronizer.CompositeBulkSynchronizer.synchronizeAll()";
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3400, 'Ad Su', 'Su Ad', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3400, 'Ad', 'Su')");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        cleanUp();
    }

    private static void cleanUp() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from osoby where fk_uziv between 3400 and 3449");
            st.executeUpdate("delete from uzivatele where id_uziv between 3400 and 3449");
        }
    }

    private HttpResponse<String> jobs(String method, String path) throws Exception {
        return program.send(HttpClient.newHttpClient(), method, "/jobs" + path, null);
    }

    @Test
    void dashboardShowsTheSyncJobAndTwoRunsTriggeredThroughIt() throws Exception {
        HttpResponse<String> root = jobs("GET", "");
        assertEquals(302, root.statusCode(), root.body());
        assertEquals("/dashboard", root.headers().firstValue("Location").orElse(""));
        HttpResponse<String> page = jobs("GET", "/dashboard/overview");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("JobRunr"), page.body());

        String recurring = jobs("GET", "/api/recurring-jobs").body();
        assertTrue(recurring.contains("\"id\":\"" + SYNC_JOB + "\"") && recurring.contains("\"scheduleExpression\":\"0 3 * * *\""), recurring);
        assertEquals(204, jobs("POST", "/api/recurring-jobs/" + SYNC_JOB + "/trigger").statusCode());
        assertEquals(204, jobs("POST", "/api/recurring-jobs/" + SYNC_JOB + "/trigger").statusCode());
        String succeeded = "";
        for (int i = 0; i < 60 && !succeeded.contains("\"total\":2"); i++) {
            TimeUnit.SECONDS.sleep(1);
            succeeded = jobs("GET", "/api/jobs?state=SUCCEEDED").body();
        }
        assertTrue(succeeded.contains("\"total\":2") && succeeded.contains("\"jobSignature\":\"" + SYNC_JOB + "\""), succeeded);
        // an unknown job: the dashboard's own 404
        assertEquals(404, jobs("GET", "/api/jobs/00000000-0000-4000-8000-000000003449").statusCode());
    }

    private String console(String path) throws Exception {
        HttpResponse<String> response = program.basic(HttpClient.newHttpClient(), "su", PASSWORD, "/db/" + path);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    private String query(String s, String sql) throws Exception {
        return console("query.do?" + s + param("sql", sql)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    private static String param(String name, String value) {
        return "&" + name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    @Test
    void administratorRunsStatementsInTheDbConsole() throws Exception {
        Matcher session = Pattern.compile("jsessionid=[0-9a-f]+").matcher(console(""));
        assertTrue(session.find());
        String s = session.group();
        String login = console("login.do?" + s + param("driver", "org.postgresql.Driver") + param("url", RunningProgram.JDBC_URL)
                + param("user", "portaro") + param("password", "portaro"));
        assertTrue(login.contains("tables.do?" + s), login);

        String user = query(s, "select username, zobr_jmeno from uzivatele where id_uziv = 3400");
        assertTrue(user.contains("username zobr_jmeno su Su Ad (1 row"), user);
        String count = query(s, "select count(*) as n from osoby where fk_uziv between 3400 and 3449");
        assertTrue(count.contains(" n 1 (1 row"), count);
        // bad SQL: the console shows the database's error
        String bad = query(s, "select count(*) from ad_no_such_table");
        assertTrue(bad.contains("ERROR: relation &quot;ad_no_such_table&quot; does not exist"), bad);
    }
}
