package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ACME certificate renewal (008 acme, 051 AcmeConfig): the HTTP-01 challenge endpoint answers the key the
 * program holds (ini OPAC_WEB.AcmeChallengeKey of the root department). The renewal itself goes to the
 * certificate authority that AcmeTemplate fixes (acme://letsencrypt.org, no setting) with the account key
 * of the classpath resource keypair.pem, so here it stops before any exchange and stores nothing.
 */
class AcmeJobsTest {

    private static final String[][] SETTINGS = {
            {"OPAC_WEB", "AcmeChallengeKey", "tok2650.thumb2650"},
            {"OPAC_WEB", "InternalHttpsKeysSource", "keystoreFile"},
            {"KNIHOVNA", "NAZEV", "Acme Library"},
            {"OPAC", "ServerUrl", "http://lib2650.example.test"},
    };
    private static final String STORED_CERTIFICATES = "select count(*) from fulltext_soubory where 'acme-fullchain.pem' in (nazev, filename) or 'acme-privkey.pem' in (nazev, filename)";

    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            RunningProgram.insertSettings(connection, SETTINGS, null);
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s' and fk_pujc = 1".formatted(setting[0], setting[1]));
        }
    }

    private HttpResponse<String> send(String method, String path) throws Exception {
        return program.send(HttpClient.newHttpClient(), method, path, null);
    }

    /** As the certificate authority asks: the key is plain text. */
    private HttpResponse<String> challenge(String token) throws Exception {
        return program.send(HttpClient.newHttpClient(), "GET", "/.well-known/acme-challenge/" + token, null, "Accept", "text/plain");
    }

    private static int storedCertificates() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(STORED_CERTIFICATES)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void challengeEndpointAnswersTheHeldKeyAndRefusesAnotherToken() throws Exception {
        HttpResponse<String> held = challenge("tok2650");
        assertEquals(200, held.statusCode(), held.body());
        assertEquals("tok2650.thumb2650", held.body());
        // a harmless mistake: a token the program does not hold gets no key
        HttpResponse<String> unknown = challenge("tok2651");
        assertEquals(500, unknown.statusCode(), unknown.body());
        assertTrue(unknown.body().contains("does not match"), unknown.body());
    }

    @Test
    void dailyCheckLeavesCertificatesAloneWhileHttpsKeysAreNotAcmes() throws Exception {
        HttpResponse<String> check = send("POST", "/api/acme/renew-expiring");
        assertEquals(200, check.statusCode(), check.body());
        assertTrue(check.body().contains("Certificate was not renewed"), check.body());
        assertEquals(0, storedCertificates());
    }

    @Test
    void renewalNeedsTheAccountKeyOfTheFixedAuthorityAndStoresNothingWithoutIt() throws Exception {
        HttpResponse<String> renew = send("POST", "/api/acme/renew");
        assertEquals(500, renew.statusCode(), renew.body());
        assertTrue(renew.body().contains("keypair.pem"), renew.body());
        assertEquals(0, storedCertificates());
    }
}
