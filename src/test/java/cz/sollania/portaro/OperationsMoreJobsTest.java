/*
 * Integration tests that drive a running program over HTTP, mostly as the user oq3 with basic
 * authentication, and check the answers and the rows the program leaves in the database. start()
 * first writes the shared rows (the user oq3, fond 1400, and the report server and analytics
 * settings of department 1). Only then does it start the local SMTP server and the program, so the
 * program finds those settings when it starts. Each test writes the rows it needs, calls the
 * endpoints and, where it changed settings, calls /api/cache/invalidate-all so the program reads
 * the database anew; most tests remove their rows in a finally block. The static program is
 * replaced by the HTTPS test, so tests run after it use the restarted instance, and stop() closes
 * whichever instance is current before deleting the rows shared between tests.
 */
package cz.sollania.portaro;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import reportserver.standin.ReportServerStandIn;

import com.icegreen.greenmail.util.GreenMail;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.SignedJWT;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.sql.Statement;
import java.util.Date;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Report server API (/api/report-server) against the report server stand-in; embedded analytics URLs (/api/analytics);
 * the Windows install file update (051 WindowsInstallationConfig), which only acts on Windows; the SDI sending
 * (sdi-send-task, /api/sdi/send) of a weekly request (id 1400, its record 14000000-...-000000000101) and of a request (1405)
 * of a record imported into fond 1400, mailed to oq3 through the local SMTP server.
 */
class OperationsMoreJobsTest {

    /**
     * Id of the loans template. It lives in folder oq-loans, the folder set below as
     * recordRootDirectory for fond 1400, so it appears in that fond's report folder. Its one
     * parameter, "day", has the type Date.
     */
    private static final String LOANS = "14000000-0000-4000-8000-000000000001";
    /**
     * Id of the readers template. It lives in oq-readers, outside the fond's folder, which is why
     * the fond folder test expects it to be absent.
     */
    private static final String READERS = "14000000-0000-4000-8000-000000000002";

    /**
     * The same string is written as the integ.metabase secretKey setting and used as the HMAC key
     * that verifies the embedding tokens, so both places must use this one constant.
     */
    private static final String METABASE_SECRET = "oq-metabase-secret-key-0123456789abcdef";

    private static ReportServerStandIn reportServer;
    private static GreenMail smtp;
    /**
     * Reassigned by aProgramSetForHttpsFromAMissingKeystoreFileStartsWithoutHttps, so every use
     * reads the field anew instead of keeping a copy.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the report server take a free port, which is read back with port() when
        // apiUrl is written. The client ids and tokens here must equal the apiReaderClient* and
        // apiEditorClient* settings below. The {day}, {contextDepartment} and {locale}
        // placeholders are what the export test sees filled in.
        reportServer = ReportServerStandIn.start(0)
                .addClient("oq-reader", "oq-reader-token").addClient("oq-editor", "oq-editor-token")
                .addFolder("oq-root", "Oq root", null).addFolder("oq-loans", "Oq loans", "oq-root").addFolder("oq-readers", "Oq readers", "oq-root")
                .addTemplate(LOANS, "Oq loans by day", "Oq loans per day", "oq-loans", "Loans on {day} at department {contextDepartment} ({locale})")
                .addParameter(LOANS, "14000000-0000-4000-8000-000000000011", "day", "Day", "Date")
                .addTemplate(READERS, "Oq readers", "Oq all readers", "oq-readers", "Readers of {contextDepartment}");
        // The database is prepared before the program starts, so no cache of the program can yet
        // hold the old values.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Delete then insert keeps exactly one Login row for department 1, and it lets the
            // setup run again on a database left by an earlier run.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // The rows that point at oq3 by fk_uziv go first and the uzivatele row goes last,
            // because the rows below are inserted through subqueries that look oq3 up by username.
            st.executeUpdate("delete from uziv_kontakty where fk_uziv in (select id_uziv from uzivatele where username = 'oq3')");
            st.executeUpdate("delete from osoby where fk_uziv in (select id_uziv from uzivatele where username = 'oq3')");
            st.executeUpdate("delete from def_uziv where fk_uziv in (select id_uziv from uzivatele where username = 'oq3')");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (select id_uziv from uzivatele where username = 'oq3')");
            st.executeUpdate("delete from uzivatele where username = 'oq3'");
            // The password column gets a fresh BCrypt hash of oq3-pw, the password that get() and
            // the other requests send with basic authentication. id_uziv is left to the database,
            // so oq3's id can differ from one start to the next; oq3Id() reads it back.
            st.executeUpdate(("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values ('Oq Three', 'Three Oq', 'oq3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("oq3-pw")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Oq', 'Three' from uzivatele where username = 'oq3'");
            // The e-mail contact of oq3, the address that SDI mails of oq3's requests can be sent
            // to through the local SMTP server.
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) select id_uziv, 'oq3@library.test', '2', 1 from uzivatele where username = 'oq3'");
            // oq3 is a librarian (and serviceman) of the root department
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'oq3'");
            // Binds oq3 to department 1. The report export shows this as contextDepartment 1.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'oq3'");
            // Fond 1400 is the fond of the SDI records, the MARC import, the covers and the fond
            // report folder. stop() deletes it again.
            st.executeUpdate("delete from def_fond where id_fond = 1400");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (1400, 'Oq books', 1400, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.reportserver'");
            // Every report server setting is written for department 1 with no fond, except
            // recordRootDirectory, which is written for fond 1400 alone. That is why
            // /fond-report-folder/1400 answers oq-loans. The %d in apiUrl takes the report
            // server's port.
            st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, cis_fond, hodnota) values "
                    + "('integ.reportserver', 'enabled', 1, null, 'true'), ('integ.reportserver', 'apiUrl', 1, null, 'http://localhost:%d'), "
                    + "('integ.reportserver', 'rootDirectory', 1, null, 'oq-root'), "
                    + "('integ.reportserver', 'apiReaderClientId', 1, null, 'oq-reader'), ('integ.reportserver', 'apiReaderClientToken', 1, null, 'oq-reader-token'), "
                    + "('integ.reportserver', 'apiEditorClientId', 1, null, 'oq-editor'), ('integ.reportserver', 'apiEditorClientToken', 1, null, 'oq-editor-token'), "
                    + "('integ.reportserver', 'recordRootDirectory', 1, 1400, 'oq-loans')").formatted(reportServer.port()));
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.metabase'");
            // The analytics url points at port 1 on localhost. The analytics test only builds and
            // parses the signed URLs and never connects there.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.metabase', 'enabled', 1, 'true'), "
                    + "('integ.metabase', 'url', 1, 'http://localhost:1/metabase'), ('integ.metabase', 'secretKey', 1, '" + METABASE_SECRET + "')");
        }
        // The program is started last, after the SMTP server and after every setting it reads at
        // start is in the database.
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Each resource is checked for null, because start() may have failed before creating it.
        // The program is closed first, so it makes no more calls to the report server or the mail
        // server while they stop.
        if (program != null) {
            program.close();
        }
        if (reportServer != null) {
            reportServer.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        // left behind, fond 1400 would be the first document fond of the classes run after this one
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The sendings go before their request, and the rows that refer to the record by
            // record_id go before the record row. Fond 1400 goes last, after every record that
            // used it.
            st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 1400");
            st.executeUpdate("delete from opac_sdi where id_opac_sdi = 1400");
            // The table names come from this fixed array; each statement removes that table's rows
            // of the weekly SDI record.
            for (String table : new String[] {"record_operation", "record_holding", "kat1_4", "opac_nenalezene_obalky"}) {
                st.executeUpdate("delete from " + table + " where record_id = '14000000-0000-4000-8000-000000000101'");
            }
            st.executeUpdate("delete from record where id = '14000000-0000-4000-8000-000000000101'");
            st.executeUpdate("delete from def_fond where id_fond = 1400");
            // the messages of oq3, whom the next start writes anew under another id
            st.executeUpdate("delete from message_sending where id in ('14000000-0000-4000-8000-000000000301', '14000000-0000-4000-8000-000000000303')");
            st.executeUpdate("delete from message where id in ('14000000-0000-4000-8000-000000000301', '14000000-0000-4000-8000-000000000303')");
            st.executeUpdate("delete from event where id in ('14000000-0000-4000-8000-000000000302', '14000000-0000-4000-8000-000000000304')");
        }
    }

    /**
     * Sends a GET to the program with oq3's basic credentials through the shared browser client,
     * and returns the whole response so that callers can check the status or the body.
     */
    private HttpResponse<String> get(String path) throws Exception {
        return program.basic(RunningProgram.browser(), "oq3", "oq3-pw", path);
    }

    @Test
    void folderTreeAndFondFolderComeFromTheReportServer() throws Exception {
        // The folder tree holds the folders and also the templates, each template with its
        // parentFolderID. So LOANS shows up under oq-loans.
        String tree = get("/api/report-server/server-folder").body();
        assertTrue(tree.contains("\"id\":\"oq-root\"") && tree.contains("\"id\":\"oq-readers\""), tree);
        assertTrue(tree.contains("\"id\":\"" + LOANS + "\"") && tree.contains("\"parentFolderID\":\"oq-loans\""), tree);
        // fond-report-folder/1400 resolves the recordRootDirectory written for fond 1400. It must
        // list LOANS and not READERS.
        String fondFolder = get("/api/report-server/fond-report-folder/1400").body();
        assertTrue(fondFolder.contains("\"id\":\"oq-loans\"") && fondFolder.contains(LOANS), fondFolder);
        assertFalse(fondFolder.contains(READERS), fondFolder);
    }

    @Test
    void templateByNameAndItsParameterForm() throws Exception {
        // The space in the template name is sent URL-encoded as %20. A name with no template gives
        // 404 rather than an empty body.
        String template = get("/api/report-server/template?name=Oq%20readers").body();
        assertTrue(template.contains("\"id\":\"" + READERS + "\""), template);
        assertEquals(404, get("/api/report-server/template?name=Oq%20nothing").statusCode());
        // The form turns the parameter type "Date" given to the report server into the field type
        // "date".
        String form = get("/api/report-server/templates/" + LOANS + "/form").body();
        assertTrue(form.contains("\"fieldName\":\"day\"") && form.contains("\"type\":\"date\""), form);
    }

    @Test
    void exportFillsTheReportWithTheGivenParameters() throws Exception {
        // The day comes from the query, the department from oq3's binding to department 1, and the
        // locale cs from the program. The download's file name is the template name with spaces
        // turned into underscores and .txt added: "Oq loans by day" becomes Oq_loans_by_day.txt.
        HttpResponse<String> report = get("/api/report-server/reports/" + LOANS + "/export?day=2026-12-01");
        assertEquals(200, report.statusCode(), report.body());
        assertEquals("Loans on 2026-12-01 at department 1 (cs)", report.body());
        assertTrue(report.headers().firstValue("Content-Disposition").orElse("").contains("Oq_loans_by_day.txt"));
        // an unknown template: the report server's own message comes back
        String unknown = get("/api/report-server/templates/14000000-0000-4000-8000-000000000099/form").body();
        assertTrue(unknown.contains("Report 14000000-0000-4000-8000-000000000099 not found"), unknown);
    }

    @Test
    void anExportWithoutItsParametersAnswersThePageWithTheParameterForm() throws Exception {
        // the page (view empty-page) carries its dialog, the parameter form of the report, for the browser application
        HttpResponse<String> page = get("/api/report-server/reports/" + LOANS + "/export");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("&quot;fieldName&quot;:&quot;day&quot;"), page.body());
    }

    @Test
    void aDepartmentWithoutTheReportServerIsRefused() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The enabled setting is switched off in the database, and the cache is invalidated so
            // the program sees the change. The refusal is 403 with the program's Czech text, both
            // for the folder tree and for an export.
            st.executeUpdate("update ini_file set hodnota = 'false' where fk_sekce = 'integ.reportserver' and fk_klic = 'enabled'");
            get("/api/cache/invalidate-all");
            HttpResponse<String> folder = get("/api/report-server/server-folder");
            assertEquals(403, folder.statusCode(), folder.body());
            assertTrue(folder.body().contains("Server sestav není zapnutý"), folder.body());
            HttpResponse<String> export = get("/api/report-server/reports/" + READERS + "/export");
            assertEquals(403, export.statusCode(), export.body());
        } finally {
            // The finally block switches the report server back on and invalidates the cache
            // again. Otherwise every test that runs after this one would be refused with 403.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ini_file set hodnota = 'true' where fk_sekce = 'integ.reportserver' and fk_klic = 'enabled'");
            }
            get("/api/cache/invalidate-all");
        }
    }

    @Test
    void analyticsEmbeddingUrlsAreSignedWithTheMetabaseKey() throws Exception {
        // The endpoint answers a JSON string, so its quotes are stripped to leave the bare URL.
        // The expected prefix is built from the url setting written in start().
        String dashboard = get("/api/analytics/embedded/dashboard/14").body().replace("\"", "");
        assertTrue(dashboard.startsWith("http://localhost:1/metabase/embed/dashboard/") && dashboard.endsWith("#background=true&bordered=false&titled=false"), dashboard);
        // The signed token is the path segment between the last '/' and the '#' fragment.
        SignedJWT token = SignedJWT.parse(dashboard.substring(dashboard.lastIndexOf('/') + 1, dashboard.indexOf('#')));
        // The token is checked with HMAC over the UTF-8 bytes of the same secret that start()
        // wrote as the secretKey setting.
        assertTrue(token.verify(new MACVerifier(METABASE_SECRET.getBytes(StandardCharsets.UTF_8))), dashboard);
        // The resource claim names the kind and the numeric id. The dashboard id 14 from the path
        // comes back as the Long 14L, and a chart is named "question" in its token.
        assertEquals(Map.of("dashboard", 14L), token.getJWTClaimsSet().getJSONObjectClaim("resource"));
        // The token carries an expiry, and it lies in the future when the token is issued.
        assertTrue(token.getJWTClaimsSet().getExpirationTime().after(new Date()));
        String chart = get("/api/analytics/embedded/chart/7").body().replace("\"", "");
        SignedJWT chartToken = SignedJWT.parse(chart.substring(chart.lastIndexOf('/') + 1, chart.indexOf('#')));
        assertEquals(Map.of("question", 7L), chartToken.getJWTClaimsSet().getJSONObjectClaim("resource"));
        // a Metabase id is a number
        assertEquals(500, get("/api/analytics/embedded/chart/abc").statusCode());
    }

    /**
     * The Windows install file update runs once, about ten seconds after the start (@Scheduled): only on Windows does it
     * read bin/version.json and ask Portaro20FilesystemUpdatesProvider for download steps (none are part of this build,
     * so it downloads nothing anywhere); on this Linux it only sets the health of the filesystem structure up.
     */
    @Test
    void windowsInstallFileUpdateOnlySetsTheFilesystemHealthUpOutsideWindows() throws Exception {
        // This is a precondition, not a check of the program: on Windows the assertion fails,
        // because there the update takes the other path.
        assertFalse(org.apache.commons.lang3.SystemUtils.IS_OS_WINDOWS);
        String health = "";
        // Polls up to 60 times, 500 ms apart, which is about 30 seconds in all, and stops as soon
        // as the filesystemStructure health reports UP. The health call carries no credentials.
        for (int i = 0; i < 60 && !health.contains("\"filesystemStructure\":{\"status\":\"UP\"}"); i++) {
            Thread.sleep(500);
            health = program.send(RunningProgram.browser(), "GET", "/actuator/health", null).body();
        }
        assertTrue(health.contains("\"filesystemStructure\":{\"status\":\"UP\"}"), health);
        // The Linux path neither reads nor writes bin/version.json, and none is present in the
        // working directory.
        assertFalse(new java.io.File("bin/version.json").exists());
    }

    /**
     * /actuator/health tells the state of each of the four pools under its own name (MonitoringConfig): with every
     * connection of the non-critical pool taken, that pool is down and the critical pool up.
     */
    @Test
    void theHealthOfAPoolWithAllItsConnectionsTakenIsDownUnderItsOwnName() throws Exception {
        // The pool is taken from the Spring context by its bean name. Its connection timeout is
        // cut to 500 ms so that the health check gives up quickly on the exhausted pool; the
        // original value is saved first and restored in finally.
        com.zaxxer.hikari.HikariDataSource pool = program.ctx.getBean("notCriticalDataSource", com.zaxxer.hikari.HikariDataSource.class);
        long timeout = pool.getConnectionTimeout();
        pool.getHikariConfigMXBean().setConnectionTimeout(500);
        java.util.List<Connection> taken = new java.util.ArrayList<>();
        try {
            // Takes connections until the test holds as many as the pool's maximum size, so none
            // is left for the health indicator.
            while (taken.size() < pool.getMaximumPoolSize()) {
                taken.add(pool.getConnection());
            }
            String health = program.send(RunningProgram.browser(), "GET", "/actuator/health", null).body();
            // Only the exhausted pool is DOWN. The pool registered as dataSource stays UP under
            // its own name.
            assertTrue(health.contains("\"notCriticalDataSource\":{\"status\":\"DOWN\"}") && health.contains("\"dataSource\":{\"status\":\"UP\"}"), health);
        } finally {
            // The taken connections are closed, which hands them back to the pool, before the
            // timeout is restored. Otherwise later tests would find the pool empty.
            for (Connection connection : taken) {
                connection.close();
            }
            pool.getHikariConfigMXBean().setConnectionTimeout(timeout);
        }
    }

    /**
     * The heap dump of the running program (/actuator/heapdump, MonitoringConfig's HeapDumpWebEndpoint) is downloaded by
     * a serviceman as an HPROF file; only its beginning is read.
     */
    @Test
    void aServicemanDownloadsTheHeapDumpOfTheRunningProgram() throws Exception {
        // Built by hand rather than with program.send, so that the binary body can be read as a
        // stream. The port is the one Spring Boot publishes as local.server.port.
        java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://localhost:"
                        + program.ctx.getEnvironment().getProperty("local.server.port") + "/actuator/heapdump"))
                .header("Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw")).build();
        HttpResponse<java.io.InputStream> dump = RunningProgram.browser().send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (java.io.InputStream body = dump.body()) {
            assertEquals(200, dump.statusCode());
            // An HPROF file starts with the ASCII text "JAVA PROFILE". Reading those 12 bytes is
            // enough, and closing the stream drops the rest of the dump.
            assertEquals("JAVA PROFILE", new String(body.readNBytes(12), StandardCharsets.US_ASCII));
        }
    }

    /**
     * The daily sdi-send-task (and /api/sdi/send) mails a request's new records as often as its periodicity says: a weekly
     * request (periodicita 2) sent three days ago is not sent again, though a record was created since.
     */
    @Test
    void sdiSendingLeavesAWeeklyRequestSentThreeDaysAgoUntilItsWeekIsOver() throws Exception {
        // Leftover rows of request 1400 and of its record are removed first, so the sending count
        // below starts from just the row inserted here. The rows this test leaves behind are
        // removed in stop().
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 1400");
            st.executeUpdate("delete from opac_sdi where id_opac_sdi = 1400");
            for (String table : new String[] {"record_operation", "record_holding", "kat1_4"}) {
                st.executeUpdate("delete from " + table + " where record_id = '14000000-0000-4000-8000-000000000101'");
            }
            st.executeUpdate("delete from record where id = '14000000-0000-4000-8000-000000000101'");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('14000000-0000-4000-8000-000000000101', 1400, 'Oqsdi fresh atlas', 1401, 'oqsdi fresh atlas', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('14000000-0000-4000-8000-000000000101', 1401, 'Oq Author', 2024)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('14000000-0000-4000-8000-000000000101', 1, '00000000-0000-4000-8000-000000000001')");
            // The record counts as created one day ago, through its record_operation, which is
            // after the last sending three days ago. So it would be new for the request, if the
            // request were due.
            st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) "
                    + "select '14000000-0000-4000-8000-000000000101', 1, 1400, id_uziv, 1, now() - interval '1 day' from uzivatele where username = 'oq3'");
            // The request was made ten days ago, with periodicita 2. Its query PNAZEV:(oqsdi)
            // targets the word oqsdi, which the record's name carries.
            st.executeUpdate("insert into opac_sdi (id_opac_sdi, nazev, fk_uziv, fk_pujc, dotaz, periodicita, cas_vyt, je_aktiv, lze_smazat, je_exist) "
                    + "select 1400, 'Oq atlases', id_uziv, 1, 'PNAZEV:(oqsdi)', 2, now() - interval '10 days', true, true, true from uzivatele where username = 'oq3'");
            // The last sending is dated three days ago and lists no records.
            st.executeUpdate("insert into opac_sdi_sendings (fk_opac_sdi, cas_odeslani, zaznamy) values (1400, now() - interval '3 days', '')");
            // Unlike the other SDI tests, the call passes no force=true, so the request's period
            // decides. A count of 1 means no new sending row was written.
            HttpResponse<String> sent = get("/api/sdi/send?request=1400");
            assertEquals(200, sent.statusCode(), sent.body());
            try (java.sql.ResultSet rs = st.executeQuery("select count(*) from opac_sdi_sendings where fk_opac_sdi = 1400")) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        }
    }

    /**
     * The SDI sending (/api/sdi/send, also the daily sdi-send-task) mails the records new in the catalogue since the request's
     * last mail: a record a librarian imported (POST /api/records/import/marc21, its operation a publication) is one of them.
     */
    @Test
    void sdiSendingMailsTheRecordALibrarianImportedSinceTheRequestWasMade() throws Exception {
        // The id of the imported record is given by the program, so the record is found by fond
        // and name. The same query also serves as the subquery in the cleanup.
        String imported = "select id from record where fk_fond = 1400 and name = 'Oqpub harbour atlas'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 1405");
            st.executeUpdate("delete from opac_sdi where id_opac_sdi = 1405");
            st.executeUpdate("delete from styly where id_styl = 1400");
            // "on conflict do nothing" lets the field types already exist. The finally block does
            // not delete them.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Display style 1400 for field 245 and its subfield a. Fond 1400 is given d245.a as
            // its entry field, and both are undone in finally.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1400, 245, '', 1, 0, 3, 0), (1400, 245, 'a', 1, 1, 3, 0)");
            st.executeUpdate("update def_fond set entry_field_type_id = 'd245.a' where id_fond = 1400");
            // The weekly request was made a day ago. Its query term oqpub is the first word of the
            // title imported below.
            st.executeUpdate("insert into opac_sdi (id_opac_sdi, nazev, fk_uziv, fk_pujc, dotaz, periodicita, cas_vyt, je_aktiv, lze_smazat, je_exist) "
                    + "select 1405, 'Oq harbours', id_uziv, 1, 'PNAZEV:(oqpub)', 2, now() - interval '1 day', true, true, true from uzivatele where username = 'oq3'");
        }
        try {
            get("/api/cache/invalidate-all");
            // A minimal MARC21 slim record: a leader and field 245 with subfield a holding the
            // title.
            String xml = "<record xmlns=\"http://www.loc.gov/MARC21/slim\"><leader>00000nam a2200000 a 4500</leader>"
                    + "<datafield tag=\"245\" ind1=\"0\" ind2=\"0\"><subfield code=\"a\">Oqpub harbour atlas</subfield></datafield></record>";
            // Built by hand, because the import needs an XML body with its own Content-Type and
            // asks for a JSON answer.
            HttpResponse<String> saved = RunningProgram.browser().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://localhost:"
                            + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/records/import/marc21?fond=1400"))
                    .header("Accept", "application/json").header("Content-Type", "application/xml").header("Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"))
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, saved.statusCode(), saved.body());
            // force=true is passed because the weekly request was made only a day ago.
            assertEquals(200, get("/api/sdi/send?request=1405&force=true").statusCode());
            String record;
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(imported)) {
                assertTrue(rs.next());
                record = rs.getString(1);
            }
            // The sendings list of the request must contain the id of the imported record.
            String sendings = get("/api/sdi-sendings?request=1405").body();
            assertTrue(sendings.contains(record), sendings);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 1405");
                st.executeUpdate("delete from opac_sdi where id_opac_sdi = 1405");
                // The imported record's rows in these tables are deleted through the id subquery.
                // So the record row itself has to go after them, or the subquery would find
                // nothing.
                for (String table : new String[] {"record_operation", "record_holding", "record_field", "record_key", "kat1_4", "opac_nenalezene_obalky"}) {
                    st.executeUpdate("delete from " + table + " where record_id in (" + imported + ")");
                }
                st.executeUpdate("delete from record where fk_fond = 1400 and name = 'Oqpub harbour atlas'");
                st.executeUpdate("delete from styly where id_styl = 1400");
                st.executeUpdate("update def_fond set entry_field_type_id = null where id_fond = 1400");
            }
            get("/api/cache/invalidate-all");
        }
    }

    /**
     * The SDI sending (/api/sdi/send, also the daily sdi-send-task) mails the records new since the request's last mail: a
     * record whose creation is dated the very moment of the last sending was in that mail and is not mailed again.
     */
    @Test
    void anSdiRequestDoesNotMailAgainTheRecordCreatedAtTheMomentOfItsLastSending() throws Exception {
        String record = "14000000-0000-4000-8000-000000000106";
        // The same instant, two days ago in whole seconds, is used both as the record's creation
        // date and as the last sending's time. That makes the record fall exactly on the boundary
        // of the last mail.
        java.sql.Timestamp lastSent = java.sql.Timestamp.from(java.time.Instant.now().minus(java.time.Duration.ofDays(2)).truncatedTo(java.time.temporal.ChronoUnit.SECONDS));
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 1406");
            st.executeUpdate("delete from opac_sdi where id_opac_sdi = 1406");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + record + "', 1400, 'Oqedge harbour map', 1406, 'oqedge harbour map', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + record + "', 1406, 'Oq Author', 2024)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + record + "', 1, '00000000-0000-4000-8000-000000000001')");
            // A prepared statement binds the timestamp, so both columns receive the same value.
            try (var ps = connection.prepareStatement("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) "
                    + "select '" + record + "'::uuid, 1, 1400, id_uziv, 1, ? from uzivatele where username = 'oq3'")) {
                ps.setTimestamp(1, lastSent);
                ps.executeUpdate();
            }
            st.executeUpdate("insert into opac_sdi (id_opac_sdi, nazev, fk_uziv, fk_pujc, dotaz, periodicita, cas_vyt, je_aktiv, lze_smazat, je_exist) "
                    + "select 1406, 'Oq harbour maps', id_uziv, 1, 'PNAZEV:(oqedge)', 1, now() - interval '10 days', true, true, true from uzivatele where username = 'oq3'");
            // The last sending already lists this record's id in zaznamy.
            try (var ps = connection.prepareStatement("insert into opac_sdi_sendings (fk_opac_sdi, cas_odeslani, zaznamy) values (1406, ?, '" + record + "')")) {
                ps.setTimestamp(1, lastSent);
                ps.executeUpdate();
            }
        }
        try {
            // Even with force=true, the sending count must stay 1: the record at the boundary
            // gives no new sending row.
            assertEquals(200, get("/api/sdi/send?request=1406&force=true").statusCode());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select count(*) from opac_sdi_sendings where fk_opac_sdi = 1406")) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from opac_sdi_sendings where fk_opac_sdi = 1406");
                st.executeUpdate("delete from opac_sdi where id_opac_sdi = 1406");
                for (String table : new String[] {"record_operation", "record_holding", "kat1_4", "opac_nenalezene_obalky"}) {
                    st.executeUpdate("delete from " + table + " where record_id = '" + record + "'");
                }
                st.executeUpdate("delete from record where id = '" + record + "'");
            }
        }
    }

    /**
     * A setting set on the department both without fond and for one fond (fond 1400): the settings admin
     * (/api/settings/{id}) shows as the department's effective value the one without fond, the value the program
     * reads there (the header link colour of /api/current-page-data).
     */
    @Test
    void theSettingsAdminShowsTheDepartmentsValueWithoutFondAsEffectiveBesideAFondsValue() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Two rows of the same key for department 1: one without fond, one for fond 1400. Any
            // other headerLinkColor rows are removed first.
            st.executeUpdate("delete from ini_file where fk_sekce = 'gui.theming' and fk_klic = 'headerLinkColor'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, cis_fond, hodnota) values "
                    + "('gui.theming', 'headerLinkColor', 1, null, '#141414'), ('gui.theming', 'headerLinkColor', 1, 1400, '#140014')");
            get("/api/cache/invalidate-all");
            // The page data and the settings admin must both answer the value without fond, not
            // the fond 1400 value.
            assertTrue(get("/api/current-page-data").body().contains("\"headerLinkColor\":\"#141414\""));
            String setting = get("/api/settings/gui.theming.headerLinkColor").body();
            assertTrue(setting.contains("\"effectiveSettingValue\":\"#141414\""), setting);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The key is removed entirely, so the program falls back to whatever it uses when
                // the key is not set.
                st.executeUpdate("delete from ini_file where fk_sekce = 'gui.theming' and fk_klic = 'headerLinkColor'");
            }
            get("/api/cache/invalidate-all");
        }
    }

    /**
     * The message search (/api/search?kind=message) lists the messages between the library and its readers, with the
     * sender's and recipient's contacts: only a librarian may search them (MESSAGE_SEARCH), an anonymous visitor is asked to sign in.
     */
    @Test
    void onlyALibrarianSearchesTheMessages() throws Exception {
        // Topic 0 and severity info. The message stays until stop() deletes it by its id.
        oq3MessageToHimself("14000000-0000-4000-8000-000000000301", "14000000-0000-4000-8000-000000000302", 0, "info");
        String found = get("/api/search?kind=message").body();
        assertTrue(found.contains("14000000-0000-4000-8000-000000000301"), found);
        // Sent without an Authorization header, so it is anonymous. The answer is 401, not an
        // empty result.
        HttpResponse<String> anonymous = program.send(RunningProgram.browser(), "GET", "/api/search?kind=message", null);
        assertEquals(401, anonymous.statusCode(), anonymous.body());
    }

    /** A message of oq3 to himself, sent internally (written anew with its creation event). */
    private static void oq3MessageToHimself(String messageId, String eventId, int topic, String severity) throws Exception {
        // Deletes before inserting, so the helper can run on rows left by a run that did not reach
        // stop().
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from message_sending where id = '" + messageId + "'");
            st.executeUpdate("delete from message where id = '" + messageId + "'");
            st.executeUpdate("delete from event where id = '" + eventId + "'");
            // The event is written first, because the message names it as creation_event_id. The
            // message_sending row reuses the message id as its own id.
            st.executeUpdate("insert into event (id, code, create_date, initiator_user_id, department_id) "
                    + "select '" + eventId + "', 'message-creation', now(), id_uziv, 1 from uzivatele where username = 'oq3'");
            st.executeUpdate("insert into message (id, sender_user_id, target_user_id, message_topic_id, message_severity_id, creation_event_id, department_id, confirmation_necessary) "
                    + "select '" + messageId + "', id_uziv, id_uziv, " + topic + ", '" + severity + "', '" + eventId + "', 1, false from uzivatele where username = 'oq3'");
            st.executeUpdate("insert into message_sending (id, message_id, recipient_user_id, message_medium_id) "
                    + "select '" + messageId + "', '" + messageId + "', id_uziv, 'internal' from uzivatele where username = 'oq3'");
        }
    }

    /**
     * The message search shows each message's topic and severity by name (MessageTopic, MessageSeverity), its severity and
     * sending status criteria, and the search's title.
     */
    @Test
    void aLibrarianSeesTheTopicAndSeverityOfTheMessagesByName() throws Exception {
        // Topic 1100 and severity warning.
        oq3MessageToHimself("14000000-0000-4000-8000-000000000303", "14000000-0000-4000-8000-000000000304", 1100, "warning");
        String found = get("/api/search?kind=message").body();
        assertTrue(found.contains("14000000-0000-4000-8000-000000000303"), found);
        // None of these key prefixes may appear in the answer. Their absence shows that topics,
        // severities, statuses and the title were turned into words, not left as message keys.
        assertFalse(found.contains("message.topic.") || found.contains("message.severity.") || found.contains("message.sentStatus.") || found.contains("hledani."), found);
    }

    /**
     * Deleting a location in the locations admin (DELETE /api/locations/{id}) answers that it has been deleted, in words.
     */
    @Test
    void aLibrarianDeletesALocationAndIsToldItHasBeenDeleted() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Location 1401 is written anew in every run. The program's deletion removes it, so
            // the test has no cleanup.
            st.executeUpdate("delete from def_lokace where id_lokace = 1401");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (1401, 'Oq store', 'OQ', 1401)");
        }
        // After the body, program.send takes header names and values in pairs.
        HttpResponse<String> deleted = program.send(RunningProgram.browser(), "DELETE", "/api/locations/1401", null,
                "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"));
        // A 200 status alone is not enough: the body must also carry the Czech confirmation text.
        assertTrue(deleted.statusCode() == 200 && deleted.body().contains("Smazáno"), deleted.body());
    }

    /**
     * The departments admin form checks the server address it is given (POST /api/departments/validity/serverUrl): the answer
     * carries the words telling that the address is taken.
     */
    @Test
    void theDepartmentsFormTellsInWordsThatAServerAddressIsTaken() throws Exception {
        // The body gives the field name, the value to check and empty static parameters. The
        // answer must carry the type "unique" and no untranslated "validation." key.
        HttpResponse<String> validity = program.send(RunningProgram.browser(), "POST", "/api/departments/validity/serverUrl",
                "{\"fieldName\":\"serverUrl\",\"value\":\"http://oq.example.org\",\"staticParams\":{}}",
                "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"));
        assertTrue(validity.statusCode() == 200 && validity.body().contains("\"type\":\"unique\"") && !validity.body().contains("validation."), validity.body());
    }

    /**
     * The first login (POST /api/users/credentials-registration/first-login) asks for the identifiers of the settings (e-mail
     * and last name, required by @RequiredFormFields): a reader who sends his last name empty is told it is required, not
     * searched for without it.
     */
    @Test
    void aReaderLeavingHisLastNameEmptyAtTheFirstLoginIsToldItIsRequired() throws Exception {
        // The registration identifiers for department 1 become email and lastName.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'CredentialsRegistrationIdentifierProps'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'CredentialsRegistrationIdentifierProps', 1, 'email,lastName')");
        }
        try {
            get("/api/cache/invalidate-all");
            // Sent without credentials, with an e-mail and an empty last name. A 400 that names
            // lastName is expected.
            HttpResponse<String> firstLogin = program.send(RunningProgram.browser(), "POST", "/api/users/credentials-registration/first-login",
                    "{\"email\":\"oq-first@library.test\",\"lastName\":\"\"}");
            assertTrue(firstLogin.statusCode() == 400 && firstLogin.body().contains("lastName"), firstLogin.statusCode() + " " + firstLogin.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'CredentialsRegistrationIdentifierProps'");
            }
            get("/api/cache/invalidate-all");
        }
    }

    /**
     * The box stations list (GET /api/box-stations) names the department of each station: a branch (1402) renamed in the
     * departments admin (POST /api/departments/{id}) is listed there under its new name at once.
     */
    @Test
    void aBoxStationOfABranchIsListedUnderTheNameTheBranchWasJustRenamedTo() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from box_station where id = '14000000-0000-4000-8000-000000000401'");
            st.executeUpdate("delete from def_pujc where id_pujc = 1402");
            st.executeUpdate("delete from ini_file where fk_sekce = 'verbisboxer'");
            // Branch 1402 hangs under department 1. The box station belongs to the branch, and
            // verbisboxer is enabled for department 1.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1402, 'Oq north', 1402, 1, true, true, false)");
            st.executeUpdate("insert into box_station (id, name, department_id) values ('14000000-0000-4000-8000-000000000401', 'Oq north box', 1402)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('verbisboxer', 'enabled', 1, 'true')");
        }
        try {
            get("/api/cache/invalidate-all");
            String before = get("/api/box-stations").body();
            assertTrue(before.contains("\"name\":\"Oq north box\",\"department\":{\"id\":1402,\"name\":\"Oq north\""), before);
            // The X-Portaro-Department header makes the rename run in the context of branch 1402.
            // The body repeats the branch's flags, changing only its name.
            HttpResponse<String> renamed = program.send(RunningProgram.browser(), "POST", "/api/departments/1402",
                    "{\"department\":1402,\"parentDepartment\":1,\"name\":\"Oq north wing\",\"exemplarable\":true,\"online\":true,\"central\":false}",
                    "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"), "X-Portaro-Department", "1402");
            assertEquals(200, renamed.statusCode(), renamed.body());
            String after = get("/api/box-stations").body();
            assertTrue(after.contains("\"department\":{\"id\":1402,\"name\":\"Oq north wing\""), after);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The box station goes before the branch it refers to by department_id.
                st.executeUpdate("delete from box_station where id = '14000000-0000-4000-8000-000000000401'");
                st.executeUpdate("delete from ini_file where fk_sekce = 'verbisboxer'");
                st.executeUpdate("delete from def_pujc where id_pujc = 1402");
            }
            get("/api/cache/invalidate-all");
        }
    }

    /**
     * The record exports admin (GET /api/record-exports) names the departments an export (OAI set) is limited to: a branch
     * (1403) renamed in the departments admin (POST /api/departments/{id}) is shown there under its new name at once.
     */
    @Test
    void anExportLimitedToABranchShowsTheNameTheBranchWasJustRenamedTo() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_export_filter where id = '14000000-0000-4000-8000-000000000402'");
            st.executeUpdate("delete from def_pujc where id_pujc = 1403");
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1403, 'Oq south', 1403, 1, true, true, false)");
            // root_department_ids holds the branch id as text, here the single id 1403.
            st.executeUpdate("insert into record_export_filter (id, oai_set_id, oai_set_name, root_department_ids, with_perio, with_nonperio, with_nonexemplared) "
                    + "values ('14000000-0000-4000-8000-000000000402', 'oq-south', 'Oq south set', '1403', true, true, true)");
        }
        try {
            get("/api/cache/invalidate-all");
            String before = get("/api/record-exports").body();
            assertTrue(before.contains("\"rootDepartments\":[{\"id\":1403,\"name\":\"Oq south\""), before);
            // The same kind of rename as for branch 1402, run in the context of branch 1403.
            HttpResponse<String> renamed = program.send(RunningProgram.browser(), "POST", "/api/departments/1403",
                    "{\"department\":1403,\"parentDepartment\":1,\"name\":\"Oq south wing\",\"exemplarable\":true,\"online\":true,\"central\":false}",
                    "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"), "X-Portaro-Department", "1403");
            assertEquals(200, renamed.statusCode(), renamed.body());
            String after = get("/api/record-exports").body();
            assertTrue(after.contains("\"rootDepartments\":[{\"id\":1403,\"name\":\"Oq south wing\""), after);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from record_export_filter where id = '14000000-0000-4000-8000-000000000402'");
                st.executeUpdate("delete from def_pujc where id_pujc = 1403");
            }
            get("/api/cache/invalidate-all");
        }
    }

    /**
     * The tenders (GET /api/tenders/{id}) name the librarian who created each: a librarian (oq3) who corrects his own
     * name (POST /api/users) is named so at the tender he created (1404) at once.
     */
    @Test
    void aTenderNamesItsCreatorByTheNameHeJustCorrected() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from pops_rizeni where id_rizeni = 1404");
            // Tender 1404 is created by oq3, with its dates set relative to now.
            st.executeUpdate("insert into pops_rizeni (id_rizeni, nazev, cas_vyt, cas_zob, cas_zac, cas_kon, dat_vyh, default_urg_lhuta, fk_uziv_zal) select 1404, 'Oq tender', "
                    + "now() - interval '10 days', now() - interval '5 days', now() - interval '1 day', now() + interval '20 days', now() + interval '30 days', 30, id_uziv from uzivatele where username = 'oq3'");
        }
        try {
            get("/api/cache/invalidate-all");
            String before = get("/api/tenders/1404").body();
            // Before the rename, the tender shows oq3's last name Three and not yet Threeman.
            assertTrue(before.contains("Three") && !before.contains("Threeman"), before);
            // The user update names oq3 by the id read from the database and changes only the last
            // name.
            HttpResponse<String> renamed = program.send(RunningProgram.browser(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":" + oq3Id() + ",\"lastName\":\"Threeman\"}",
                    "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"));
            assertEquals(200, renamed.statusCode(), renamed.body());
            String after = get("/api/tenders/1404").body();
            assertTrue(after.contains("Threeman"), after);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from pops_rizeni where id_rizeni = 1404");
                // The finally block restores both the person's last name and the display names of
                // oq3, because the later tests and the next start expect the original names.
                st.executeUpdate("update osoby set prijmeni = 'Three' where fk_uziv in (select id_uziv from uzivatele where username = 'oq3')");
                st.executeUpdate("update uzivatele set zobr_jmeno_jp = 'Oq Three', zobr_jmeno = 'Three Oq' where username = 'oq3'");
            }
            get("/api/cache/invalidate-all");
        }
    }

    /**
     * Reads the id the database gave oq3, because start() inserts the user without a fixed id.
     */
    private static int oq3Id() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'oq3'")) {
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    /**
     * The administrator su (1452, with the lending licence the deletion of users asks for) deleting a reader (1450, DELETE
     * /api/users/{id}) marks him deleted by a user-deletion event of his and is told in words that the reader has been deleted.
     */
    @Test
    void anAdministratorDeletingAReaderIsToldInWordsThatTheReaderHasBeenDeleted() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Clears what a failed earlier run may have left, before writing reader 1450 and
            // administrator su 1452.
            oqDeletedReader(st);
            String event = "'00000000-0000-4000-8000-000000000001'";
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('OD', 'Oq deletable', 1450, true, true, false)");
            // %1$s puts the same event id into each creation and activation column. %2$s is the
            // BCrypt hash of su's password. The reader 1450 has no password.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1450, 'Oqd Reader', 'Reader Oqd', 'oqd1', null, %1$s, %1$s), (1452, 'Oq su', 'su Oq', 'su', '%2$s', %1$s, %1$s)").formatted(event, new BCryptPasswordEncoder().encode("oq-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1450, 'Oqd', 'Reader'), (1452, 'Oq', 'su')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1450, 'OD', 1, 'OQD1450', current_date - 10, current_date + 300, true, false, '1', '1')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1450, 1)");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1452, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1452, 1)");
        }
        try {
            HttpResponse<String> deleted = program.send(RunningProgram.browser(), "DELETE", "/api/users/1450", "{}", "Authorization", RunningProgram.basicAuthorization("su", "oq-su"));
            assertEquals(200, deleted.statusCode(), deleted.body());
            // The answer must carry the Czech sentence saying the reader was deleted.
            assertTrue(deleted.body().contains("\"text\":\"Čtenář byl smazán\""), deleted.body());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select e.code, e.initiator_user_id from uzivatele u join event e on e.id = u.deletion_event_id where u.id_uziv = 1450")) {
                assertTrue(rs.next());
                assertEquals("user-deletion 1452", rs.getString(1) + " " + rs.getInt(2));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                oqDeletedReader(st);
            }
            get("/api/cache/invalidate-all");
        }
    }

    private static void oqDeletedReader(Statement st) throws Exception {
        // The events go first, while uzivatele still holds the deletion_event_id they are found
        // by.
        st.executeUpdate("delete from event where id in (select deletion_event_id from uzivatele where id_uziv = 1450) or initiator_user_id = 1452");
        // Each entry ends with the column to match, so "in (1450, 1452)" completes the statement.
        // uzivatele comes last, after the rows that refer to it.
        for (String table : new String[] {"uziv_kontakty where fk_uziv", "ctenari where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "def_uziv where fk_uziv",
                "vaz_uziv_pujc where fk_uziv", "osoby where fk_uziv", "uzivatele where id_uziv"}) {
            st.executeUpdate("delete from " + table + " in (1450, 1452)");
        }
        // The reader category goes after the reader that used it.
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'OD'");
    }

    /**
     * The department's own templates are the files of its custom directory's subdirectory named after the template's
     * folder (html/files-print.vtl for the print of files): a librarian renaming that subdirectory in the files admin
     * (POST /api/directories) to put the department's print aside gets the bundled print of files again.
     */
    @Test
    void aTemplateWhoseCustomDirectoryIsRenamedGivesWayToTheBundledOne() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            oqCustomTemplates(st);
            // Directory 1410 becomes department 1's custom directory, with subdirectory 1411 named
            // html inside it. The department's own files-print.vtl sits in 1411, and file 1413 in
            // 1410 is the object that the export prints.
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (1410, null, 0, 'Oq custom', 1), (1411, 1410, 1, 'html', 1)");
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values "
                    + "(1412, 'Oq own template', 'files-print.vtl', 12, 1411, 0, 'Oq own print'::bytea), (1413, 'Oq page', 'oq-page.txt', 7, 1410, 0, 'Oq page'::bytea)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 1410)");
        }
        try {
            get("/api/cache/invalidate-all");
            // The target names the template as html/files-print.vtl. Before the rename it resolves
            // to the department's own file.
            assertTrue(get("/export?object=1413&target=files-print:html/files-print.vtl").body().contains("Oq own print"));
            // Renames subdirectory 1411 to html-aside, keeping its order and access. After that,
            // no subdirectory of the custom directory matches the path html/files-print.vtl.
            HttpResponse<String> renamed = program.send(RunningProgram.browser(), "POST", "/api/directories",
                    "{\"confirmed\":true,\"directory\":1411,\"name\":\"html-aside\",\"order\":1,\"accessType\":1}",
                    "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"));
            assertEquals(200, renamed.statusCode(), renamed.body());
            // the template engine looks for a changed template after at most 3 seconds (TemplateConfig)
            Thread.sleep(3500);
            String print = get("/export?object=1413&target=files-print:html/files-print.vtl").body();
            // The bundled print of files renders a div with class files-print, and none of the
            // department's own text.
            assertTrue(print.contains("<div class=\"files-print\">") && !print.contains("Oq own print"), print);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                oqCustomTemplates(st);
            }
            get("/api/cache/invalidate-all");
        }
    }

    private static void oqCustomTemplates(Statement st) throws Exception {
        // The link to department 1 goes first, then the files, then both directories.
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 1410");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (1410, 1411)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (1410, 1411)");
    }

    /**
     * The public statistics name each counted movement, search type and way in by a Czech label,
     * each with its count.
     */
    @Test
    void thePublicStatisticsNameTheMovementsSearchesAndEntersOfTheVisitorsInWords() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears the actions before their session, so the counts below start from just what
            // this test inserts.
            st.executeUpdate("delete from opac_log_akce where fk_opac_log_sessions = 'OQ-VISIT'");
            st.executeUpdate("delete from opac_log_sessions where id_session = 'OQ-VISIT'");
            // a visitor from outside the library opened the statistics and searched by one line this month
            st.executeUpdate("insert into opac_log_sessions (id_session, cas_vytvoreni, ip_adresa, je_bot, user_agent, uvnitr_knihovny, fk_pujc) "
                    + "values ('OQ-VISIT', now(), '10.0.0.14', false, 'Oq browser', false, 1)");
            // One movement (STATISTIKY) and one single-line search (HLEDANI, JEDNORADKOVE), both
            // logged now in session OQ-VISIT.
            st.executeUpdate("insert into opac_log_akce (predmet, fk_opac_log_sessions, typ, podtyp, cas) values "
                    + "('STATISTIKY', 'OQ-VISIT', 'POHYB', null, now()), ('oq heron', 'OQ-VISIT', 'HLEDANI', 'JEDNORADKOVE', now())");
        }
        try {
            String stats = get("/api/stats/public").body();
            // Each expected text closes the counts array after one entry. So it holds only when
            // this session's actions are the only ones counted in the period.
            assertTrue(stats.contains("\"movementsCounts\":{\"counts\":[{\"name\":\"Statistiky\",\"value\":1}]"), stats);
            assertTrue(stats.contains("\"searchTypesCounts\":{\"counts\":[{\"name\":\"Jednořádkové vyhledávání\",\"value\":1}]"), stats);
            assertTrue(stats.contains("\"enterTypesCounts\":{\"counts\":[{\"name\":\"Mimo knihovnu\",\"value\":1}]"), stats);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from opac_log_akce where fk_opac_log_sessions = 'OQ-VISIT'");
                st.executeUpdate("delete from opac_log_sessions where id_session = 'OQ-VISIT'");
            }
        }
    }

    /**
     * A librarian's search of a Z39.50 catalogue (1480, searched by the appserver's Z client, here its stand-in) is counted
     * in the Z client statistics of the month (/api/stats/z) under that catalogue.
     */
    @Test
    void aSearchOfAZ3950CatalogueIsCountedInTheZClientStatisticsOfTheMonth() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Removes the Z client log rows of this catalogue first, so the month's search count
            // starts at zero.
            oqZCatalogue(st);
            // Z server 1480 is offered for fond 1400, and the ZServers setting of department 1 is
            // set to it alone.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (1480, 'Oq Z catalogue', 1480, false, '1400')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ZServers', 1, '1480')");
        }
        try {
            get("/api/cache/invalidate-all");
            // The datasource external-zserver-1480 sends the search to catalogue 1480. The test
            // expects 200 here, though the search finds nothing.
            HttpResponse<String> searched = get("/api/search?type=search-selection&kind=record&rootFond=1400&datasource=external-zserver-1480&q=oq+zeta");
            assertEquals(200, searched.statusCode(), searched.body());
            java.time.LocalDate today = java.time.LocalDate.now();
            String stats = get("/api/stats/z").body();
            // The statistics row of the current year and month carries the catalogue's
            // description, one search and no successful one.
            assertTrue(stats.contains("{\"year\":" + today.getYear() + ",\"month\":" + today.getMonthValue()
                    + ",\"serverConnectionString\":\"Oq Z catalogue\",\"searchCount\":1,\"successSearchCount\":0,"), stats);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                oqZCatalogue(st);
            }
            get("/api/cache/invalidate-all");
        }
    }

    private static void oqZCatalogue(Statement st) throws Exception {
        st.executeUpdate("delete from log_zklient where zdb = 'Oq Z catalogue'");
        // Removes only the ZServers row this test wrote, the one whose value is 1480.
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1 and hodnota = '1480'");
        st.executeUpdate("delete from def_zserver where id_zserver = 1480");
    }

    /**
     * The transfer of covers from a folder of images named by the documents' ids (GET /api/cover-transfer) saves each
     * image as its own item: the document 1440 gets the cover of 1440.png in its file directory, beside 1441.png of a
     * document without a file directory yet.
     */
    @Test
    void aCoverTransferGivesEachDocumentOfTheFolderItsCover() throws Exception {
        String tales = "14000000-0000-4000-8000-000000000501";
        String songs = "14000000-0000-4000-8000-000000000502";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            oqTransferredCovers(st);
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (1440, null, 0, 'Oq Tales', 1)");
            // The tales record already has directory 1440, while the songs record has no
            // directory. %3$s puts the same event id into each event column.
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id, directory_id) values "
                    + "('%s', 1400, 4, 'Oq Tales', 1, %3$s, %3$s, 1440), ('%s', 1400, 4, 'Oq Songs', 1, %3$s, %3$s, null)").formatted(tales, songs, event));
            // Their id_zaz values, 1440 and 1441, match the names of the image files written
            // below.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 1440), ('%s', 1441)".formatted(tales, songs));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %3$s), ('%s', 1, %3$s)".formatted(tales, songs, event));
        }
        try {
            // Two 40 by 60 RGB images are written as PNG files, named after the documents' id_zaz
            // values, into a fresh temporary directory.
            java.nio.file.Path folder = java.nio.file.Files.createTempDirectory("oq-covers");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", folder.resolve("1440.png").toFile());
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 60, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", folder.resolve("1441.png").toFile());
            // The folder path goes into the query string as it is.
            HttpResponse<String> transferred = program.send(RunningProgram.browser(), "GET", "/api/cover-transfer?folder=" + folder, null,
                    "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"));
            assertEquals(200, transferred.statusCode(), transferred.body());
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet cover = st.executeQuery("select primary_file_id from record where id = '" + tales + "'")) {
                cover.next();
                // The tales record must now have a primary file, the cover taken from 1440.png.
                assertTrue(cover.getObject(1) != null, "the tales have the cover of 1440.png");
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                oqTransferredCovers(st);
            }
        }
    }

    private static void oqTransferredCovers(Statement st) throws Exception {
        String records = "'14000000-0000-4000-8000-000000000501', '14000000-0000-4000-8000-000000000502'";
        st.executeUpdate("delete from record_holding where record_id in (" + records + ")");
        st.executeUpdate("delete from record_operation where record_id in (" + records + ")");
        // the directory the transfer made for the document without one
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where id in (" + records + ") and directory_id <> 1440)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where id in (" + records + ") and directory_id <> 1440)");
        st.executeUpdate("delete from kat1_4 where record_id in (" + records + ")");
        st.executeUpdate("delete from record where id in (" + records + ")");
        // Directory 1440 and its files, the cover the transfer added included, go last.
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny = 1440");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = 1440");
    }

    /**
     * Deleting a branch (1460) whose name has its translation among the texts without department (lokalizace.fk_pujc null,
     * listed as the root's) in the departments admin (POST /api/departments/{id}/delete) deletes it: it leaves the list.
     */
    @Test
    void aBranchWhoseNameIsTranslatedByATextWithoutDepartmentIsDeleted() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            oqClosingBranch(st);
            // Branch 1460 hangs under department 1. Its name has a translation with fk_pujc null.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1460, 'Oq closing', 1460, 1, true, true, false)");
            st.executeUpdate("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values ('DEF_PUJC.NAZEV.1460', null, false, 'Oq closing', 'Oq closing wing')");
        }
        try {
            get("/api/cache/invalidate-all");
            // The body repeats the branch id and asks not to include orphan locations.
            HttpResponse<String> deleted = program.send(RunningProgram.browser(), "POST", "/api/departments/1460/delete", "{\"department\":1460,\"includingOrphanLocations\":false}",
                    "Authorization", RunningProgram.basicAuthorization("oq3", "oq3-pw"));
            assertEquals(200, deleted.statusCode(), deleted.body());
            // The department list must no longer contain the branch's name.
            String departments = get("/api/rich-departments").body();
            assertFalse(departments.contains("Oq closing"), departments);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                oqClosingBranch(st);
            }
            get("/api/cache/invalidate-all");
        }
    }

    private static void oqClosingBranch(Statement st) throws Exception {
        // The translation goes before the branch.
        st.executeUpdate("delete from lokalizace where id_lokalizace = 'DEF_PUJC.NAZEV.1460'");
        st.executeUpdate("delete from def_pujc where id_pujc = 1460");
    }

    /**
     * A library that sets its internal HTTPS to take its keys from a keystore file that is not there (OPAC_WEB
     * InternalHttpsKeysSource keystoreFile, InternalHttpsKeystoreLocation of a missing file) still gets its program
     * started, without HTTPS, as EmbeddedServerConfig means ("Cannot initialize https" logged).
     */
    @Test
    void aProgramSetForHttpsFromAMissingKeystoreFileStartsWithoutHttps() throws Exception {
        int httpsPort;
        // Binding to port 0 gives a free port. The socket is closed at once, so the program's
        // HTTPS connector can be set to that port.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            httpsPort = socket.getLocalPort();
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            oqHttpsSettings(st);
            // Internal HTTPS is switched on for department 1, with a keystore location that points
            // at a file that does not exist.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_WEB', 'InternalHttpsEnabled', 1, 'true'), "
                    + "('OPAC_WEB', 'InternalHttpsPort', 1, '" + httpsPort + "'), ('OPAC_WEB', 'InternalHttpsKeystoreLocation', 1, 'file:/nonexistent/oq-keystore.jks'), "
                    + "('OPAC_WEB', 'InternalHttpsKeystorePassword', 1, 'oq-pw')");
        }
        try {
            // The program is closed and started again, so that it reads the HTTPS settings at
            // start. The new instance replaces the field for every later test.
            program.close();
            program = RunningProgram.start();
        } finally {
            // The settings are removed as soon as the start returns, so stop() and any later start
            // do not meet them.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                oqHttpsSettings(st);
            }
        }
        // Answering 200 over HTTP shows that the restarted program is up without HTTPS.
        assertEquals(200, get("/api/cache/invalidate-all").statusCode());
    }

    private static void oqHttpsSettings(Statement st) throws Exception {
        // Removes just the four internal HTTPS keys of department 1.
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_WEB' and fk_pujc = 1 "
                + "and fk_klic in ('InternalHttpsEnabled', 'InternalHttpsPort', 'InternalHttpsKeystoreLocation', 'InternalHttpsKeystorePassword')");
    }
}
