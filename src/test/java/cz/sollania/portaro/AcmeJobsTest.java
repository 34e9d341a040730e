/*
 * An integration test that runs the whole program against its database and a local ACME authority.
 * start() writes the fixture rows (root settings, branch 3350 with its server URL, and a custom
 * file group), starts the authority and then the program, points both host names at the program's
 * port, and replaces the restart after a renewal with a counter. The test methods share program,
 * authority and restarts, and later methods rely on state the earlier ones leave. stop() and
 * deleteFixture remove every row the test writes; deleteFixture also runs first, so leftovers of
 * an interrupted run cannot break the inserts.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.shredzone.acme4j.AccountBuilder;
import org.shredzone.acme4j.Session;
import org.shredzone.acme4j.toolbox.AcmeUtils;
import org.shredzone.acme4j.toolbox.JoseUtils;
import org.shredzone.acme4j.util.KeyPairUtils;

import acme.standin.AcmeStandIn;
import cz.sollania.portaro.acme.AcmeService;

/**
 * ACME certificate renewal (008 acme, 051 AcmeConfig): the HTTP-01 challenge endpoint answers the key the
 * program holds (ini OPAC_WEB.AcmeChallengeKey of the root department). The renewal goes to the certificate
 * authority that AcmeTemplate fixes (acme://letsencrypt.org, i.e. https://acme-v02.api.letsencrypt.org, no
 * setting): the stand-in acme.standin.AcmeStandIn, that host name pointed at 127.0.0.14 (LocalHttps). The
 * account key is the classpath resource keypair.pem, which each renewal test writes into the test classes.
 * The order's names are the hosts of the departments' OPAC.ServerUrl (the root's and branch 3350's); the
 * stand-in fetches their http-01 files from the program's port. The methods run by name (the renewals last:
 * a renewal changes the held challenge key and stores the certificate).
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class AcmeJobsTest {

    /**
     * Each row is section, key and value of a setting for the root department (department 1, as
     * deleteFixture shows). InternalHttpsKeysSource "keystoreFile" keeps the daily check from
     * renewing.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_WEB", "AcmeChallengeKey", "tok2650.thumb2650"},
            {"OPAC_WEB", "InternalHttpsKeysSource", "keystoreFile"},
            {"KNIHOVNA", "NAZEV", "Acme Library"},
            {"OPAC", "ServerUrl", "http://lib2650.example.test"},
            {"file", "thumbnailAppserverOmitEnabled", "true"},
    };
    /**
     * This URL is restored after the test that changes the branch address, so later renewals order
     * the same two names.
     */
    private static final String BRANCH_SERVER_URL = "http://branch3350.example.test";
    /**
     * This counts the rows holding either stored file by name or file name; one renewal leaves
     * two, the chain and its key. Replacing the select prefix turns the same condition into a
     * delete.
     */
    private static final String STORED_CERTIFICATES = "select count(*) from fulltext_soubory where 'acme-fullchain.pem' in (nazev, filename) or 'acme-privkey.pem' in (nazev, filename)";

    /** AcmeTemplate's account key, the classpath resource keypair.pem (the test classes are on the program's classpath). */
    private static final Path ACCOUNT_KEY = Path.of("target/test-classes/keypair.pem");

    /**
     * These are started in start() and closed in stop(). The first test replaces program with a
     * freshly started one, which every later test then uses.
     */
    private static RunningProgram program;
    private static AcmeStandIn authority;
    /** The renewal ends by restarting the program (System.exit, the service supervisor starts it again): here it is counted instead. */
    private static final AtomicInteger restarts = new AtomicInteger();

    /**
     * The order matters: pointDomain needs the program's actual port, so the domains are pointed
     * only after the program has started.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Leftovers of an interrupted earlier run are removed first, so the inserts with fixed
            // ids 3350 do not collide.
            deleteFixture(st);
            RunningProgram.insertSettings(connection, SETTINGS, null);
            // Branch 3350 hangs under department 1, so the tree walk from the root reaches it and
            // its server URL becomes the second name of the order.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (3350, 'Acme branch', 3350, 1, true, true, true)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ServerUrl', 3350, '" + BRANCH_SERVER_URL + "')");
            // the root department's custom files (their directory "cert" is made by the renewal)
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (3350, null, 0, 'Acme custom files', 1)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 3350) on conflict do nothing");
        }
        authority = AcmeStandIn.start(LocalHttps.serve("127.0.0.14", "acme-v02.api.letsencrypt.org"), "https://acme-v02.api.letsencrypt.org");
        program = RunningProgram.start();
        // local.server.port is the port the program actually bound, which may differ between
        // starts.
        String programAddress = "localhost:" + program.ctx.getEnvironment().getProperty("local.server.port");
        authority.pointDomain("lib2650.example.test", programAddress);
        authority.pointDomain("branch3350.example.test", programAddress);
        // withAfterRenew installs the counter in place of the restart, so renewals can be counted
        // and the program keeps running.
        program.ctx.getBean(AcmeService.class).withAfterRenew(restarts::incrementAndGet);
    }

    @AfterAll
    static void stop() throws Exception {
        // Null checks cover a start() that failed halfway, so cleanup still runs.
        if (program != null) {
            program.close();
        }
        if (authority != null) {
            authority.close();
        }
        // This removes the account key file the renewal tests wrote into the test classes.
        Files.deleteIfExists(ACCOUNT_KEY);
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        // Only the root's rows for these section and key pairs are deleted; other departments'
        // settings stay.
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s' and fk_pujc = 1".formatted(setting[0], setting[1]));
        }
        st.executeUpdate("delete from ini_file where fk_pujc = 3350");
        st.executeUpdate("delete from def_pujc where id_pujc = 3350");
        st.executeUpdate(STORED_CERTIFICATES.replace("select count(*) from", "delete from"));
        // The "cert" group created by the renewal under group 3350 and the link from department 1
        // are removed before group 3350 itself.
        st.executeUpdate("delete from fulltext_skupiny where fk_nadr = 3350 and nazev = 'cert'");
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 3350");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = 3350");
    }

    /** A new account key pair, where AcmeTemplate loads it from. */
    private static KeyPair writeAccountKey() throws Exception {
        // A new 2048-bit key each time means an account the authority has never seen until it is
        // registered with AccountBuilder.
        KeyPair key = KeyPairUtils.createKeyPair(2048);
        // FileWriter truncates the file, so each call replaces the key the program will read.
        try (FileWriter writer = new FileWriter(ACCOUNT_KEY.toFile())) {
            KeyPairUtils.writeKeyPair(key, writer);
        }
        return key;
    }

    /** The newest stored custom file of that name. */
    private static String storedFile(String filename) throws Exception {
        try (Connection connection = RunningProgram.connect();
             PreparedStatement select = connection.prepareStatement("select data from fulltext_soubory where ? in (nazev, filename) order by id_fulltext desc limit 1")) {
            select.setString(1, filename);
            try (ResultSet rs = select.executeQuery()) {
                rs.next();
                // The stored bytes are decoded with the platform charset; PEM text is plain ASCII.
                return new String(rs.getBytes(1));
            }
        }
    }

    private HttpResponse<String> send(String method, String path) throws Exception {
        // Each call gets its own HttpClient, so no connection or cookie state carries over between
        // requests.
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
            // count(*) returns exactly one row, so next() needs no check.
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void aProgramSetForAcmeHttpsStartsBeforeItsFirstCertificateAndOrdersIt() throws Exception {
        int httpsPort;
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // program can bind that port for HTTPS.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            httpsPort = socket.getLocalPort();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // This switches the root's HTTPS keys to ACME and enables internal HTTPS on the chosen
            // port, which only a fresh start reads.
            st.executeUpdate("update ini_file set hodnota = 'acme' where fk_sekce = 'OPAC_WEB' and fk_klic = 'InternalHttpsKeysSource' and fk_pujc = 1");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_WEB', 'InternalHttpsEnabled', 1, 'true'), ('OPAC_WEB', 'InternalHttpsPort', 1, '" + httpsPort + "')");
        }
        try {
            // no certificate stored yet: the program starts without HTTPS (logged), so the first one can be ordered
            program.close();
            program = RunningProgram.start();
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The settings are restored in finally, whether or not the start succeeded, so the
                // later tests and deleteFixture see the original rows.
                st.executeUpdate("update ini_file set hodnota = 'keystoreFile' where fk_sekce = 'OPAC_WEB' and fk_klic = 'InternalHttpsKeysSource' and fk_pujc = 1");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_WEB' and fk_klic in ('InternalHttpsEnabled', 'InternalHttpsPort') and fk_pujc = 1");
            }
        }
        // The new program may have a new port and a fresh AcmeService, so the domains and the
        // restart hook must be set again.
        String programAddress = "localhost:" + program.ctx.getEnvironment().getProperty("local.server.port");
        authority.pointDomain("lib2650.example.test", programAddress);
        authority.pointDomain("branch3350.example.test", programAddress);
        // A separate counter keeps this renewal out of restarts, so the later renewal test can
        // still expect exactly 1.
        AtomicInteger restarted = new AtomicInteger();
        program.ctx.getBean(AcmeService.class).withAfterRenew(restarted::incrementAndGet);
        // Registering the new key makes the renewal log in with a known account.
        KeyPair account = writeAccountKey();
        new AccountBuilder().agreeToTermsOfService().addContact("mailto:acme3355@mail.example").useKeyPair(account).create(new Session("acme://letsencrypt.org"));
        HttpResponse<String> renew = send("POST", "/api/acme/renew");
        assertEquals(200, renew.statusCode(), renew.body());
        assertEquals(1, restarted.get());
        // Two rows: the chain and the private key.
        assertEquals(2, storedCertificates());
        // The hook is switched back to the shared counter for the remaining tests.
        program.ctx.getBean(AcmeService.class).withAfterRenew(restarts::incrementAndGet);
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The certificates and challenge key are removed and reset again, so the challenge and
            // daily-check tests start from the fixture's state.
            st.executeUpdate(STORED_CERTIFICATES.replace("select count(*) from", "delete from"));
            st.executeUpdate("update ini_file set hodnota = 'tok2650.thumb2650' where fk_sekce = 'OPAC_WEB' and fk_klic = 'AcmeChallengeKey' and fk_pujc = 1");
        }
        // Caches are cleared so the program rereads the rows changed directly in the database.
        send("GET", "/api/cache/invalidate-all");
    }

    @Test
    void challengeEndpointAnswersTheHeldKeyAndRefusesAnotherToken() throws Exception {
        // The token is the part before the dot of the held key "tok2650.thumb2650", so the full
        // held key must come back.
        HttpResponse<String> held = challenge("tok2650");
        assertEquals(200, held.statusCode(), held.body());
        assertEquals("tok2650.thumb2650", held.body());
        // a harmless mistake: a token the program does not hold gets no key
        HttpResponse<String> unknown = challenge("tok2651");
        // The program answers an unknown token with status 500, not 404.
        assertEquals(500, unknown.statusCode(), unknown.body());
        assertTrue(unknown.body().contains("does not match"), unknown.body());
    }

    @Test
    void dailyCheckLeavesCertificatesAloneWhileHttpsKeysAreNotAcmes() throws Exception {
        // The keys source is "keystoreFile", restored by the first test, so the check does not
        // renew.
        HttpResponse<String> check = send("POST", "/api/acme/renew-expiring");
        assertEquals(200, check.statusCode(), check.body());
        assertTrue(check.body().contains("Certificate was not renewed"), check.body());
        // Zero, because the first test deleted what its renewal stored.
        assertEquals(0, storedCertificates());
    }

    @Test
    void renewalForTheTwoDomainsStoresTheChainTheAuthorityIssuedAndItsKey() throws Exception {
        // Each renewal test writes and registers its own account key, under its own contact
        // address.
        KeyPair account = writeAccountKey();
        // the account was registered once at the authority (the code only logs in with an existing one)
        new AccountBuilder().agreeToTermsOfService().addContact("mailto:acme3350@mail.example").useKeyPair(account).create(new Session("acme://letsencrypt.org"));

        HttpResponse<String> renew = send("POST", "/api/acme/renew");
        assertEquals(200, renew.statusCode(), renew.body());
        // By name order this is the first renewal counted on restarts, since the first test used
        // its own counter.
        assertEquals(1, restarts.get());
        assertEquals(2, storedCertificates());
        // The stored PEM text is parsed into all its certificates, leaf first.
        List<X509Certificate> chain = CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(storedFile("acme-fullchain.pem").getBytes()))
                .stream().map(X509Certificate.class::cast).toList();
        // Each subject alternative name is a list [type, value], and type 2 is a DNS name. Both
        // server URL hosts must be present, in either order.
        assertEquals(Set.of(List.of(2, "lib2650.example.test"), List.of(2, "branch3350.example.test")), Set.copyOf(chain.getFirst().getSubjectAlternativeNames()));
        // The leaf must be signed by the authority's key, and the chain's second entry must be the
        // authority certificate itself.
        chain.getFirst().verify(authority.authority().getPublicKey());
        assertEquals(authority.authority(), chain.get(1));
        // The stored private key must belong to the leaf certificate.
        assertEquals(chain.getFirst().getPublicKey(), KeyPairUtils.readKeyPair(new StringReader(storedFile("acme-privkey.pem"))).getPublic());
        // the program held the key authorization of each challenge in turn: the last one is still held (token.thumbprint of the account key)
        String thumbprint = AcmeUtils.base64UrlEncode(JoseUtils.thumbprint(account.getPublic()));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select hodnota from ini_file where fk_sekce = 'OPAC_WEB' and fk_klic = 'AcmeChallengeKey' and fk_pujc = 1")) {
            rs.next();
            // The held value is token + "." + the account key's thumbprint, so it must end with
            // this account's thumbprint.
            assertTrue(rs.getString(1).endsWith("." + thumbprint), rs.getString(1));
            // Asking for its own token returns the whole held value.
            assertEquals(rs.getString(1), challenge(rs.getString(1).split("[.]")[0]).body());
        }
    }

    @Test
    void renewalWithAnAccountKeyTheAuthorityDoesNotKnowIsRefusedAndStoresNothing() throws Exception {
        // The key is written but not registered, so the authority refuses the login.
        writeAccountKey();
        // Both counts are taken before the call, so the asserts after it show the failed renewal
        // stored nothing and triggered no restart.
        int stored = storedCertificates();
        int restarted = restarts.get();
        HttpResponse<String> renew = send("POST", "/api/acme/renew");
        assertEquals(500, renew.statusCode(), renew.body());
        assertTrue(renew.body().contains("No account exists with the provided key"), renew.body());
        assertEquals(stored, storedCertificates());
        assertEquals(restarted, restarts.get());
    }

    @Test
    void repeatedRenewalReplacesTheStoredChainAndKeyInsteadOfAddingCopies() throws Exception {
        KeyPair account = writeAccountKey();
        new AccountBuilder().agreeToTermsOfService().addContact("mailto:acme3351@mail.example").useKeyPair(account).create(new Session("acme://letsencrypt.org"));
        // The count before this test's two renewals.
        int restarted = restarts.get();

        assertEquals(200, send("POST", "/api/acme/renew").statusCode());
        String firstChain = storedFile("acme-fullchain.pem");
        // the program starts again after a renewal (here its caches are cleared instead)
        send("GET", "/api/cache/invalidate-all");
        HttpResponse<String> again = send("POST", "/api/acme/renew");
        assertEquals(200, again.statusCode(), again.body());
        // Two renewals add two to the counter, while the stored files stay at two rows.
        assertEquals(restarted + 2, restarts.get());
        // the custom files cert/acme-fullchain.pem and cert/acme-privkey.pem hold the new chain and key, each once
        assertEquals(2, storedCertificates());
        String chain = storedFile("acme-fullchain.pem");
        assertTrue(!chain.equals(firstChain), chain);
        // generateCertificate reads only the first certificate of the PEM text, which is the leaf.
        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(chain.getBytes()));
        assertEquals(certificate.getPublicKey(), KeyPairUtils.readKeyPair(new StringReader(storedFile("acme-privkey.pem"))).getPublic());
    }

    @Test
    void theRenewalCoversABranchWhoseAddressIsWrittenWithCapitals() throws Exception {
        KeyPair account = writeAccountKey();
        new AccountBuilder().agreeToTermsOfService().addContact("mailto:acme3354@mail.example").useKeyPair(account).create(new Session("acme://letsencrypt.org"));
        // Only the host's first letter is capitalized, so the test shows that case alone does not
        // change the ordered name.
        setBranchServerUrl("http://Branch3350.example.test");
        try {
            send("GET", "/api/cache/invalidate-all");
            // the renewal reads the departments' addresses anew 10 s after it last read them
            Thread.sleep(11000);
            HttpResponse<String> renew = send("POST", "/api/acme/renew");
            assertEquals(200, renew.statusCode(), renew.body());
            // host names know no case: the order (and so the certificate) holds the name in lower case
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(storedFile("acme-fullchain.pem").getBytes()));
            assertEquals(Set.of(List.of(2, "lib2650.example.test"), List.of(2, "branch3350.example.test")), Set.copyOf(certificate.getSubjectAlternativeNames()));
        } finally {
            // The original lower-case URL is restored even when an assert fails, because the later
            // test orders the same names.
            setBranchServerUrl(BRANCH_SERVER_URL);
        }
    }

    private static void setBranchServerUrl(String url) throws Exception {
        try (Connection connection = RunningProgram.connect();
             PreparedStatement update = connection.prepareStatement("update ini_file set hodnota = ? where fk_sekce = 'OPAC' and fk_klic = 'ServerUrl' and fk_pujc = 3350")) {
            update.setString(1, url);
            update.executeUpdate();
        }
    }

    @Test
    void theTextOfTheStoredChainIsTheNewChainAfterARenewal() throws Exception {
        KeyPair account = writeAccountKey();
        new AccountBuilder().agreeToTermsOfService().addContact("mailto:acme3352@mail.example").useKeyPair(account).create(new Session("acme://letsencrypt.org"));
        assertEquals(200, send("POST", "/api/acme/renew").statusCode());
        long file;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select id_fulltext from fulltext_soubory where filename = 'acme-fullchain.pem'")) {
            rs.next();
            file = rs.getLong(1);
        }
        // The text endpoint must return the same text as the stored data.
        assertEquals(storedFile("acme-fullchain.pem"), send("GET", "/files/" + file + "/text").body());
        assertEquals(200, send("POST", "/api/acme/renew").statusCode());
        String chain = storedFile("acme-fullchain.pem");
        // The same id still serves the newest chain after the second renewal, so the renewal
        // changed this file's content in place rather than adding a new file.
        assertEquals(chain, send("GET", "/files/" + file + "/text").body());
    }
}
