package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import cas.standin.CasStandIn;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * Sign-in methods of the running program other than user name and password: the program's own
 * OAuth2 token endpoint with the bearer token filter, the ?token= parameter, the user agents of
 * known bots, impersonation by a librarian, LDAP against an in-memory directory (LDAPS, as the
 * program connects), CAS against the CAS stand-in, and the program as SAML2 identity provider of a
 * service.
 */
class SignInJobsTest {

    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"OPAC", "ServerUrl", "http://localhost"},
            {"auth.ldap", "enabled", "true"},
            {"auth.ldap", "baseDNs", "ou=people,dc=sgn,dc=test"},
            {"auth.ldap", "userSearchFilterTemplate", "(uid={0})"},
            {"integ.ldap", "enabled", "true"},
            {"integ.ldap", "contextConnectUserDN", "cn=admin,dc=sgn,dc=test"},
            {"integ.ldap", "contextConnectUserPassword", "sgn-admin-secret"},
            {"integ.ldap", "url", null},
            {"auth.cas", "enabled", "true"},
            {"auth.cas", "systemUrl", "/cas"},
            {"auth.cas", "loginUrl", "/cas/login"},
            {"auth.cas", "ticketValidatorProtocol", "CAS20"},
            {"auth.cas", "userIdentifier", "username"},
            {"auth.cas", "userAssertionAttribute", "assertionUserName"},
            {"auth.saml2.idp", "enabled", "true"},
            {"auth.saml2.idp", "scopeDomain", "sgn.test"},
            {"auth.first", "enabled", "true"},
            {"OPAC_USER", "CredentialsRegistrationIdentifierProps", "email,lastName"}
    };

    private static final String SAML_SSO = "/auth/saml2-idp/redirect-binding-sso";
    private static final String SAML_ASSERTION_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

    private static InMemoryDirectoryServer ldap;
    private static CasStandIn cas;
    /** Key and certificate for localhost: of the directory's LDAPS and of the program as SAML2 identity provider. */
    private static KeyStore keys;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        File keyStore = File.createTempFile("sgn-keys", ".jks");
        keyStore.delete();
        keyStore.deleteOnExit();
        ManageCertificates.main(InputStream.nullInputStream(), OutputStream.nullOutputStream(), OutputStream.nullOutputStream(), "generate-self-signed-certificate",
                "--keystore", keyStore.getPath(), "--keystore-password", "sgn-store", "--keystore-type", "JKS", "--alias", "server",
                "--subject-dn", "CN=localhost", "--subject-alternative-name-dns", "localhost");
        keys = KeyStore.getInstance(keyStore, "sgn-store".toCharArray());
        ldap = startLdaps(keyStore);
        cas = CasStandIn.start(0, Map.of("sgn1", "cas-sgn1", "sgn2", "cas-sgn2", "sgn3", "cas-sgn3"));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            String[] names = {"sgn1", "sgn2", "sgn3"};
            String[] texts = {"One", "Two", "Three"};
            for (int i = 0; i < names.length; i++) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                        + "values (%d, 'Sgn %s', '%s Sgn', '%s', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                        .formatted(701 + i, texts[i], texts[i], names[i], new BCryptPasswordEncoder().encode("secret-" + names[i])));
            }
            // sgn4 has not activated the account
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id) values (704, 'Sgn Four', 'Four Sgn', 'sgn4', '%s', '00000000-0000-4000-8000-000000000001')"
                    .formatted(new BCryptPasswordEncoder().encode("secret-sgn4")));
            // sgn5 has no login credentials yet (he sets them at his first login, by his e-mail and last name)
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values (705, 'Sgn Five', 'Five Sgn', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (705, 'Sgn', 'Five')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (705, 'sgn5@reader.test', '2', 1)");
            // the net ids of the readers are their LDAP user names (sgn2's in other case)
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni, net_id) values (701, 'Sgn', 'One', 'sgn1'), (702, 'Sgn', 'Two', 'SGN2'), (703, 'Sgn', 'Three', null)");
            // sgn3 is a librarian of the root department and represents both readers
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (703, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (703, 1)");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (701, 703, '0'), (702, 703, '0')");
            // sgn6 has no role of his own and represents sgn2 only, so his sign-in acts for sgn2
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (706, 'Sgn Six', 'Six Sgn', 'sgn6', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')"
                    .formatted(new BCryptPasswordEncoder().encode("secret-sgn6")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (706, 'Sgn', 'Six')");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (702, 706, '0')");
            // sgn7 has no password and no user name (no other job gives him any)
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values (707, 'Sgn Seven', 'Seven Sgn', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (707, 'Sgn', 'Seven')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (707, 'sgn7@reader.test', '2', 1)");
            // sgn8 is a reader with a password, for the setting of a new one
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (708, 'Sgn Eight', 'Eight Sgn', 'sgn8', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')"
                    .formatted(new BCryptPasswordEncoder().encode("secret-sgn8")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (708, 'Sgn', 'Eight')");
            // a notice file open to all, in a directory open to all
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (790, null, 0, 'Sgn notices', 1)");
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (790, 'Sgn notice', 'notice.txt', 10, 790, 0, 'sgn notice'::bytea)");
            try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values (?, ?, 1, ?)")) {
                for (String[] setting : SETTINGS) {
                    insert.setString(1, setting[0]);
                    insert.setString(2, setting[1]);
                    insert.setString(3, setting[2] == null ? "ldaps://localhost:" + ldap.getListenPort()
                            : setting[2].startsWith("/cas") ? "http://localhost:" + cas.port() + setting[2] : setting[2]);
                    insert.executeUpdate();
                }
            }
        }
        Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes());
        program = RunningProgram.start(
                "--portaro.saml2.private-key=-----BEGIN PRIVATE KEY-----\n" + pem.encodeToString(keys.getKey("server", "sgn-store".toCharArray()).getEncoded()) + "\n-----END PRIVATE KEY-----",
                "--portaro.saml2.certificate=-----BEGIN CERTIFICATE-----\n" + pem.encodeToString(keys.getCertificate("server").getEncoded()) + "\n-----END CERTIFICATE-----");
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (ldap != null) {
            ldap.shutDown(true);
        }
        if (cas != null) {
            cas.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from fulltext_soubory where id_fulltext = 790");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = 790");
        st.executeUpdate("delete from uziv_service_prop where user_id between 700 and 799");
        st.executeUpdate("delete from uziv_vazby where fk_uziv between 700 and 799 or fk_uziv_cil between 700 and 799");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 700 and 799");
        st.executeUpdate("delete from def_uziv where fk_uziv between 700 and 799");
        st.executeUpdate("delete from uziv_kontakty where fk_uziv between 700 and 799");
        st.executeUpdate("delete from osoby where fk_uziv between 700 and 799");
        st.executeUpdate("delete from uzivatele where id_uziv between 700 and 799");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** The directory of the readers (passwords ldap-sgn1, ldap-sgn2), on LDAPS with the certificate for localhost. */
    private static InMemoryDirectoryServer startLdaps(File keyStore) throws Exception {
        SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore, "sgn-store".toCharArray(), "JKS", "server"), new TrustAllTrustManager());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=sgn,dc=test");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", null, 0, ssl.createSSLServerSocketFactory(), null));
        config.addAdditionalBindCredentials("cn=admin,dc=sgn,dc=test", "sgn-admin-secret");
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=sgn,dc=test", "objectClass: domain", "dc: sgn");
        server.add("dn: ou=people,dc=sgn,dc=test", "objectClass: organizationalUnit", "ou: people");
        for (String name : new String[] {"sgn1", "sgn2"}) {
            server.add("dn: uid=" + name + ",ou=people,dc=sgn,dc=test", "objectClass: inetOrgPerson", "uid: " + name,
                    "cn: " + name, "sn: " + name, "userPassword: ldap-" + name);
        }
        server.startListening();
        return server;
    }

    private String accessToken(String user, String password) throws Exception {
        HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/oauth/token?grant_type=client_credentials&scope=read", null,
                "Authorization", RunningProgram.basicAuthorization(user, password));
        assertEquals(200, response.statusCode(), response.body());
        assertTrue(response.body().contains("\"token_type\":\"Bearer\"") && response.body().contains("\"expires_in\":86400"), response.body());
        Matcher token = Pattern.compile("\"access_token\":\"([^\"]+)\"").matcher(response.body());
        assertTrue(token.find(), response.body());
        return token.group(1);
    }

    @Test
    void tokenEndpointIssuesBearerTokensThatTheTokenFilterAccepts() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        for (String[] user : new String[][] {{"sgn1", "Sgn One"}, {"sgn2", "Sgn Two"}}) {
            String token = accessToken(user[0], "secret-" + user[0]);
            String current = program.send(client, "GET", "/api/auth/current", null, "Authorization", "Bearer " + token).body();
            assertTrue(current.contains("\"evided\":true") && current.contains(user[1]) && current.contains("SCOPE_read"), current);
        }
        HttpResponse<String> wrongSecret = program.send(client, "POST", "/oauth/token?grant_type=client_credentials", null,
                "Authorization", RunningProgram.basicAuthorization("sgn1", "wrong"));
        assertTrue(wrongSecret.body().contains("\"error\":\"invalid_client\"") && !wrongSecret.body().contains("access_token"), wrongSecret.body());
    }

    /** An API client signed in by its own credentials gets a bearer token of a user by that user's name and password (the password grant). */
    @Test
    void tokenEndpointIssuesAClientAUsersTokenByTheUsersPassword() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> granted = program.send(client, "POST", "/oauth/token?grant_type=password&username=sgn2&password=secret-sgn2&scope=read", null,
                "Authorization", RunningProgram.basicAuthorization("sgn1", "secret-sgn1"));
        assertEquals(200, granted.statusCode(), granted.body());
        String token = granted.body().replaceAll(".*\"access_token\":\"([^\"]+)\".*", "$1");
        String current = program.send(client, "GET", "/api/auth/current", null, "Authorization", "Bearer " + token).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":702") && current.contains("SCOPE_read"), current);
        HttpResponse<String> wrong = program.send(client, "POST", "/oauth/token?grant_type=password&username=sgn2&password=wrong", null,
                "Authorization", RunningProgram.basicAuthorization("sgn1", "secret-sgn1"));
        assertTrue(wrong.body().contains("Chybné přihlašovací údaje") && !wrong.body().contains("access_token"), wrong.body());
    }

    @Test
    void tokenParameterSignsInTheRequest() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        for (String[] user : new String[][] {{"sgn1", "Sgn One"}, {"sgn2", "Sgn Two"}}) {
            String token = accessToken(user[0], "secret-" + user[0]);
            String current = program.send(client, "GET", "/api/auth/current?token=" + token, null).body();
            assertTrue(current.contains("\"evided\":true") && current.contains(user[1]), current);
        }
        // sgn1's token with the signature of sgn2's
        String own = accessToken("sgn1", "secret-sgn1");
        String other = accessToken("sgn2", "secret-sgn2");
        String forged = own.substring(0, own.lastIndexOf('.')) + other.substring(other.lastIndexOf('.'));
        HttpResponse<String> refused = program.send(client, "GET", "/api/auth/current?token=" + forged, null);
        assertEquals(400, refused.statusCode(), refused.body());
        assertTrue(!refused.body().contains("Sgn One"), refused.body());
    }

    @Test
    void aTokenParameterSignsInOnlyTheRequestThatCarriesIt() throws Exception {
        String token = accessToken("sgn1", "secret-sgn1");
        HttpClient librarian = program.signedIn("sgn3", "secret-sgn3");
        assertTrue(program.send(librarian, "GET", "/api/auth/current?token=" + token, null).body().contains("\"activeUser\":{\"id\":701"));
        String after = program.send(librarian, "GET", "/api/auth/current", null).body();
        assertTrue(after.contains("\"activeUser\":{\"id\":703"), after);
    }

    @Test
    void aTokenParameterSignsInWithTheRolesOfItsScopes() throws Exception {
        String current = program.send(HttpClient.newHttpClient(), "GET", "/api/auth/current?token=" + accessToken("sgn2", "secret-sgn2"), null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":702") && current.contains("ROLE_FOR_read"), current);
    }

    @Test
    void userAgentsOfKnownBotsSignInAsTheirTechnicalUsers() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        for (String[] agent : new String[][] {{"Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)", "googlebot"}, {"Mozilla/5.0+(compatible; UptimeRobot/2.0)", "uptimerobot"}}) {
            String current = program.send(client, "GET", "/api/auth/current", null, "User-Agent", agent[0]).body();
            assertTrue(current.contains("\"evided\":true") && current.contains("\"text\":\"" + agent[1] + "\""), current);
        }
        String browser = program.send(client, "GET", "/api/auth/current", null, "User-Agent", "Mozilla/5.0 (X11; Linux x86_64) Firefox/140.0").body();
        assertTrue(browser.contains("\"evided\":false"), browser);
    }

    /** A monitor or API client whose user agent is a known bot's that signs in with a reader's credentials (HTTP Basic, a bearer token) acts as that reader. */
    @Test
    void aRequestWithCredentialsFromTheUserAgentOfAKnownBotIsSignedInAsTheirUser() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String basic = program.send(client, "GET", "/api/auth/current", null, "Authorization", RunningProgram.basicAuthorization("sgn1", "secret-sgn1"),
                "User-Agent", "Mozilla/5.0+(compatible; UptimeRobot/2.0)").body();
        assertTrue(basic.contains("\"activeUser\":{\"id\":701"), basic);
        String bearer = program.send(client, "GET", "/api/auth/current", null, "Authorization", "Bearer " + accessToken("sgn2", "secret-sgn2"),
                "User-Agent", "Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)").body();
        assertTrue(bearer.contains("\"activeUser\":{\"id\":702"), bearer);
    }

    @Test
    void librarianImpersonatesTheReadersSheRepresentsAndReturns() throws Exception {
        HttpClient librarian = program.signedIn("sgn3", "secret-sgn3");
        for (String[] reader : new String[][] {{"701", "Sgn One"}, {"702", "Sgn Two"}}) {
            HttpResponse<String> switched = program.send(librarian, "GET", "/login/impersonate?user=" + reader[0], null);
            assertEquals(200, switched.statusCode(), switched.body());
            String current = program.send(librarian, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"activeUser\":{\"id\":" + reader[0] + ",\"text\":\"" + reader[1] + "\"")
                    && current.contains("\"authenticatedUser\":{\"id\":703"), current);
            program.send(librarian, "GET", "/logout/impersonate", null);
            String back = program.send(librarian, "GET", "/api/auth/current", null).body();
            assertTrue(back.contains("\"activeUser\":{\"id\":703") && back.contains("ROLE_LIBRARIAN"), back);
        }
        HttpClient reader = program.signedIn("sgn1", "secret-sgn1");
        HttpResponse<String> refused = program.send(reader, "GET", "/login/impersonate?user=702", null);
        assertEquals(403, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("\"exception\":\"User ") && !refused.body().contains("NativeText"), refused.body());
        assertTrue(program.send(reader, "GET", "/api/auth/current", null).body().contains("\"activeUser\":{\"id\":701"));
    }

    /** sgn3 acting for the reader sgn2 is recorded as a sign-in of sgn2 by her, as a representer's sign-in acting for the one he represents is. */
    @Test
    void aLibrarianActingForAReaderIsRecordedAsSigningInAsHim() throws Exception {
        HttpClient librarian = program.signedIn("sgn3", "secret-sgn3");
        int before = switchedLoginsOf702By703();
        assertEquals(200, program.send(librarian, "GET", "/login/impersonate?user=702", null).statusCode());
        program.send(librarian, "GET", "/logout/impersonate", null);
        assertEquals(before + 1, switchedLoginsOf702By703());
    }

    private static int switchedLoginsOf702By703() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet logins = st.executeQuery("select count(*) from event where code = 'user-login' and initiator_user_id = 702 "
                     + "and data = '{\"userId\":703,\"authenticationType\":\"SwitchedSuccessAuthentication\"}'")) {
            logins.next();
            return logins.getInt(1);
        }
    }

    /** sgn3 acting for the reader sgn1 by one request signed in by HTTP Basic, from a browser that keeps cookies, is not signed in for the rest of its session. */
    @Test
    void aLibrarianActingForAReaderByOneHttpBasicRequestIsNotSignedInForTheRestOfTheBrowserSession() throws Exception {
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> switched = program.send(browser, "GET", "/login/impersonate?user=701", null, "Authorization", RunningProgram.basicAuthorization("sgn3", "secret-sgn3"));
        assertEquals(200, switched.statusCode(), switched.body());
        String after = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(after.contains("\"evided\":false"), after);
    }

    /** A representer without a role of his own who signs in by his password acts for the one user he represents, as authentically as his password signs him in. */
    @Test
    void aRepresenterSigningInByHisPasswordActsForTheOneUserHeRepresents() throws Exception {
        HttpClient browser = program.signedIn("sgn6", "secret-sgn6");
        String current = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":702") && current.contains("\"authenticatedUser\":{\"id\":706"), current);
        HttpResponse<String> own = program.send(browser, "GET", "/api/sdi-requests?user=702", null);
        assertEquals(200, own.statusCode(), own.body());
    }

    @Test
    void aReaderSigningInWhereALibrarianWasSignedInGetsTheReadersRolesOnly() throws Exception {
        HttpClient browser = program.signedIn("sgn3", "secret-sgn3");
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("ROLE_LIBRARIAN"));
        program.send(browser, "POST", "/api/auth/internal", "{\"username\":\"sgn1\",\"password\":\"secret-sgn1\"}");
        String current = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":701") && !current.contains("ROLE_LIBRARIAN"), current);
    }

    @Test
    void aReaderAtTheFirstLoginWhereALibrarianWasSignedInSetsHisPassword() throws Exception {
        HttpClient browser = program.signedIn("sgn3", "secret-sgn3");
        HttpResponse<String> identified = program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sgn5@reader.test\",\"lastName\":\"Five\"}");
        assertEquals(200, identified.statusCode(), identified.body());
        HttpResponse<String> password = program.send(browser, "POST", "/api/users/credentials-registration/password", "{\"user\":705,\"password\":\"first-sgn5\"}");
        assertEquals(200, password.statusCode(), password.body());
    }

    @Test
    void aUserWhoHasNotActivatedTheAccountIsAskedToActivateIt() throws Exception {
        HttpClient browser = program.signedIn("sgn4", "secret-sgn4");
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"activeUser\":{\"id\":704"));
        HttpResponse<String> refused = program.send(browser, "GET", "/api/sdi-requests", null);
        assertTrue(refused.body().contains("userActivationRequired"), refused.statusCode() + " " + refused.body());
    }

    @Test
    void ldapSignInChecksThePasswordInTheDirectoryAndFindsTheUserByNetId() throws Exception {
        for (String[] user : new String[][] {{"sgn1", "Sgn One"}, {"sgn2", "Sgn Two"}}) {
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> login = program.send(browser, "POST", "/api/auth/ldap", "{\"username\":\"%s\",\"password\":\"ldap-%s\"}".formatted(user[0], user[0]));
            assertEquals(200, login.statusCode(), login.body());
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"evided\":true") && current.contains(user[1]), current);
        }
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> wrong = program.send(browser, "POST", "/api/auth/ldap", "{\"username\":\"sgn1\",\"password\":\"secret-sgn1\"}");
        assertTrue(wrong.body().contains("Chybné přihlašovací údaje"), wrong.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    /** The browser at the program's CAS login, at the CAS server's login form and back with the ticket; answers the return. */
    private HttpResponse<String> casLogin(HttpClient browser, String user, String password) throws Exception {
        HttpResponse<String> toCas = program.send(browser, "GET", "/login/cas?redirect=/api/auth/current", null);
        assertEquals(302, toCas.statusCode(), toCas.body());
        String casLogin = toCas.headers().firstValue("Location").orElseThrow();
        assertTrue(casLogin.startsWith("http://localhost:" + cas.port() + "/cas/login?service="), casLogin);
        String service = URLDecoder.decode(casLogin.substring(casLogin.indexOf("service=") + 8), StandardCharsets.UTF_8);
        String form = "service=%s&username=%s&password=%s".formatted(URLEncoder.encode(service, StandardCharsets.UTF_8), user, password);
        HttpResponse<String> back = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(casLogin.substring(0, casLogin.indexOf('?'))))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, back.statusCode(), back.body());
        URI withTicket = URI.create(back.headers().firstValue("Location").orElseThrow());
        return program.send(browser, "GET", withTicket.getRawPath() + "?" + withTicket.getRawQuery(), null);
    }

    @Test
    void casSignInValidatesTheTicketAtTheCasServerAndLogoutLeadsThere() throws Exception {
        for (String[] user : new String[][] {{"sgn1", "Sgn One"}, {"sgn2", "Sgn Two"}}) {
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> signedIn = casLogin(browser, user[0], "cas-" + user[0]);
            assertEquals(302, signedIn.statusCode(), signedIn.body());
            assertTrue(signedIn.headers().firstValue("Location").orElseThrow().endsWith("/api/auth/current"));
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"evided\":true") && current.contains(user[1]), current);
            HttpResponse<String> logout = program.send(browser, "GET", "/logout", null);
            assertTrue(logout.headers().firstValue("Location").orElseThrow().startsWith("http://localhost:" + cas.port() + "/cas/logout?service="));
            assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
        }
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> forged = program.send(browser, "GET", "/login/cas?redirect=/api/auth/current&ticket=ST-forged", null);
        assertTrue(forged.body().contains("ST-forged not recognized"), forged.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    /** sgn3, signed in by CAS, signs out while she acts for the reader sgn1 she represents: she is signed out at the CAS server too. */
    @Test
    void aLibrarianSignedInByCasWhoSignsOutWhileActingForAReaderIsSignedOutAtCasToo() throws Exception {
        HttpClient browser = RunningProgram.browser();
        assertEquals(302, casLogin(browser, "sgn3", "cas-sgn3").statusCode());
        assertEquals(200, program.send(browser, "GET", "/login/impersonate?user=701", null).statusCode());
        HttpResponse<String> logout = program.send(browser, "GET", "/logout", null);
        String location = logout.headers().firstValue("Location").orElse("");
        assertTrue(location.startsWith("http://localhost:" + cas.port() + "/cas/logout?service="), logout.statusCode() + " " + location);
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    /** Branch 770 has its own address (127.0.0.102), which makes it current: a reader signing in there by CAS is taken back to the page he came from. */
    @Test
    void aReaderSigningInByCasAtTheAddressOfABranchIsTakenBackToThePageHeCameFrom() throws Exception {
        String branch = "http://127.0.0.102:" + program.ctx.getEnvironment().getProperty("server.port");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (770, 'Sgn own address', 770, 1, true, true, false)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ServerUrl', 770, '" + branch + "')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "sgn3", "secret-sgn3", "/api/cache/invalidate-all");
            HttpClient browser = RunningProgram.browser();
            String casLogin = browser.send(HttpRequest.newBuilder(URI.create(branch + "/login/cas?redirect=/api/auth/current")).build(), HttpResponse.BodyHandlers.ofString())
                    .headers().firstValue("Location").orElseThrow();
            String form = "service=%s&username=sgn1&password=cas-sgn1".formatted(casLogin.substring(casLogin.indexOf("service=") + 8));
            URI withTicket = URI.create(HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(casLogin.substring(0, casLogin.indexOf('?'))))
                    .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString())
                    .headers().firstValue("Location").orElseThrow());
            HttpResponse<String> back = browser.send(HttpRequest.newBuilder(withTicket).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(branch + "/api/auth/current", back.headers().firstValue("Location").orElse(""));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_pujc = 770");
                st.executeUpdate("delete from def_pujc where id_pujc = 770");
            }
            program.basic(HttpClient.newHttpClient(), "sgn3", "secret-sgn3", "/api/cache/invalidate-all");
        }
    }

    @Test
    void aCasTicketReturnedToASecondTimeIsRefusedLikeAWrongPassword() throws Exception {
        HttpResponse<String> signedIn = casLogin(RunningProgram.browser(), "sgn2", "cas-sgn2");
        assertEquals(302, signedIn.statusCode(), signedIn.body());
        // the return page with the ticket opened again (reloaded, or from the history), the ticket already used
        URI withTicket = signedIn.request().uri();
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> again = program.send(browser, "GET", withTicket.getRawPath() + "?" + withTicket.getRawQuery(), null);
        assertEquals(400, again.statusCode(), again.body());
        assertTrue(again.body().contains("not recognized"), again.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    /** A service's authentication request as the HTTP Redirect binding carries it (deflated, base64, url-encoded). */
    /** The library switched to the SAML 1.1 protocol of CAS: the ticket is validated at samlValidate and the reader signed in. */
    @Test
    void casSignInByTheSaml11ProtocolValidatesTheTicketAtTheCasServer() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("update ini_file set hodnota = 'SAML11' where fk_sekce = 'auth.cas' and fk_klic = 'ticketValidatorProtocol'");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "sgn3", "secret-sgn3", "/api/cache/invalidate-all");
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> signedIn = casLogin(browser, "sgn1", "cas-sgn1");
            assertEquals(302, signedIn.statusCode(), signedIn.body());
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"evided\":true") && current.contains("Sgn One"), current);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ini_file set hodnota = 'CAS20' where fk_sekce = 'auth.cas' and fk_klic = 'ticketValidatorProtocol'");
            }
            program.basic(HttpClient.newHttpClient(), "sgn3", "secret-sgn3", "/api/cache/invalidate-all");
        }
    }

    private static String samlRequest() throws Exception {
        String xml = ("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"%s\" ID=\"_sgn-request\" Version=\"2.0\" "
                + "IssueInstant=\"%s\" Destination=\"http://localhost%s\" ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" "
                + "AssertionConsumerServiceURL=\"https://sp.sgn.test/acs\"><saml:Issuer>https://sp.sgn.test/metadata</saml:Issuer></samlp:AuthnRequest>")
                .formatted(SAML_ASSERTION_NS, Instant.now().truncatedTo(ChronoUnit.SECONDS), SAML_SSO);
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return URLEncoder.encode(Base64.getEncoder().encodeToString(deflated.toByteArray()), StandardCharsets.UTF_8);
    }

    /** The assertion of the identity provider's answer, after checking its signature with the program's certificate. */
    private static Element signedAssertion(String postBindingForm) throws Exception {
        Matcher response = Pattern.compile("name=\"SAMLResponse\" value=\"([^\"]+)\"").matcher(postBindingForm);
        assertTrue(response.find(), postBindingForm);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getDecoder().decode(response.group(1))));
        Element assertion = (Element) document.getElementsByTagNameNS(SAML_ASSERTION_NS, "Assertion").item(0);
        assertion.setIdAttribute("ID", true);
        DOMValidateContext validation = new DOMValidateContext(keys.getCertificate("server").getPublicKey(),
                assertion.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        assertTrue(XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(validation).validate(validation));
        return assertion;
    }

    private static String persistentId(Element assertion) {
        NodeList nameIds = assertion.getElementsByTagNameNS(SAML_ASSERTION_NS, "NameID");
        for (int i = 0; i < nameIds.getLength(); i++) {
            Element nameId = (Element) nameIds.item(i);
            if (nameId.getAttribute("Format").endsWith(":persistent")) {
                return nameId.getTextContent();
            }
        }
        throw new AssertionError("No persistent NameID in the assertion");
    }

    @Test
    void samlIdentityProviderAnswersTheServiceWithASignedAssertionOfTheSignedInUser() throws Exception {
        String path = SAML_SSO + "?SAMLRequest=" + samlRequest() + "&RelayState=sgn-state";
        Set<String> persistentIds = new HashSet<>();
        for (String user : new String[] {"sgn1", "sgn2"}) {
            HttpClient browser = program.signedIn(user, "secret-" + user);
            HttpResponse<String> form = program.send(browser, "GET", path, null);
            assertEquals(200, form.statusCode(), form.body());
            assertTrue(form.body().contains("action=\"https://sp.sgn.test/acs\"") && form.body().contains("name=\"RelayState\" value=\"sgn-state\""), form.body());
            Element assertion = signedAssertion(form.body());
            Element confirmation = (Element) assertion.getElementsByTagNameNS(SAML_ASSERTION_NS, "SubjectConfirmationData").item(0);
            assertEquals("_sgn-request", confirmation.getAttribute("InResponseTo"));
            assertEquals("https://sp.sgn.test/metadata", assertion.getElementsByTagNameNS(SAML_ASSERTION_NS, "Audience").item(0).getTextContent());
            String persistentId = persistentId(assertion);
            assertEquals(persistentId, persistentId(signedAssertion(program.send(browser, "GET", path, null).body())));
            persistentIds.add(persistentId);
        }
        assertEquals(2, persistentIds.size());

        HttpResponse<String> anonymous = program.send(RunningProgram.browser(), "GET", path, null);
        assertEquals(302, anonymous.statusCode(), anonymous.body());
        assertTrue(anonymous.headers().firstValue("Location").orElseThrow().contains("showLogin=true"));
    }

    @Test
    void samlIdentityProviderGivesTheAffiliationOfTheSignedInUserWhereNoTeacherCategoryIsSet() throws Exception {
        String path = SAML_SSO + "?SAMLRequest=" + samlRequest() + "&attributes=EDU_PERSON_TARGETED_ID&attributes=EDU_PERSON_AFFILIATION";
        for (String user : new String[] {"sgn1", "sgn2"}) {
            HttpResponse<String> form = program.send(program.signedIn(user, "secret-" + user), "GET", path, null);
            assertEquals(200, form.statusCode(), form.body());
            NodeList attributes = signedAssertion(form.body()).getElementsByTagNameNS(SAML_ASSERTION_NS, "Attribute");
            String affiliation = null;
            for (int i = 0; i < attributes.getLength(); i++) {
                Element attribute = (Element) attributes.item(i);
                if (attribute.getAttribute("Name").equals("urn:oid:1.3.6.1.4.1.5923.1.1.1.1")) {
                    affiliation = attribute.getTextContent().trim();
                }
            }
            assertEquals("member", affiliation);
        }
    }

    /** A reader changing his password in English who gives a wrong current password is told so in English. */
    @Test
    void aReaderChangingHisPasswordInEnglishWithAWrongCurrentOneIsToldSoInEnglish() throws Exception {
        HttpResponse<String> wrongOld = program.send(program.signedIn("sgn1", "secret-sgn1"), "POST", "/api/users/password-change",
                "{\"user\":701,\"oldPassword\":\"not-secret-sgn1\",\"newPassword\":\"changed-sgn1\"}", "Accept-Language", "en");
        assertEquals(400, wrongOld.statusCode(), wrongOld.body());
        assertTrue(wrongOld.body().contains("The current password is wrong"), wrongOld.body());
    }

    /** The password change form of a reader browsing in English tells in English that a new password is too weak for the library's rule. */
    @Test
    void thePasswordChangeFormOfAReaderBrowsingInEnglishTellsInEnglishThatAPasswordIsTooWeak() throws Exception {
        HttpResponse<String> form = program.send(program.signedIn("sgn2", "secret-sgn2"), "POST", "/api/users/password-change", "{}", "Accept-Language", "en");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("The password is too weak") && !form.body().contains("Heslo je příliš slabé"), form.body());
    }

    /** A user without a password who asks in English for the link to reset it is told in English that he has none. */
    @Test
    void aUserWithoutAPasswordAskingInEnglishForTheResetLinkIsToldInEnglishThatHeHasNone() throws Exception {
        HttpResponse<String> refused = program.send(RunningProgram.browser(), "POST", "/api/users/tokened-password-change-mail",
                "{\"email\":\"sgn7@reader.test\",\"user\":707}", "Accept-Language", "en");
        assertTrue(refused.body().contains("The user has no password set") && !refused.body().contains("Uživatel nemá nastavené heslo"), refused.statusCode() + " " + refused.body());
    }


    /** A reader signing in in English who left his user name empty is told in English that a required field is not filled. */
    @Test
    void aReaderSigningInInEnglishWithAnEmptyUserNameIsToldInEnglishThatARequiredFieldIsNotFilled() throws Exception {
        HttpResponse<String> refused = program.send(RunningProgram.browser(), "POST", "/api/auth/internal", "{\"username\":\"\",\"password\":\"secret-sgn1\"}", "Accept-Language", "en");
        assertEquals(400, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("A required field is not filled") && !refused.body().contains("Povinné pole"), refused.body());
    }

    /** A reader setting a new password by the password reset form (as the reset link's token lets him) who leaves it blank is refused, and his password stays. */
    @Test
    void aReaderSettingABlankNewPasswordByTheResetFormIsRefusedAndKeepsHisPassword() throws Exception {
        HttpResponse<String> blank = program.send(program.signedIn("sgn8", "secret-sgn8"), "POST", "/api/users/password-recreation", "{\"user\":708,\"password\":\"\"}");
        assertEquals(400, blank.statusCode(), blank.body());
        assertEquals(200, program.send(RunningProgram.browser(), "POST", "/api/auth/internal", "{\"username\":\"sgn8\",\"password\":\"secret-sgn8\"}").statusCode());
    }

    /** A visitor's page asks whether he may see a file it names by its numeric id, as the file's id comes in the program's answers: he may, as he downloads it. */
    @Test
    void aVisitorsPageAskingWhetherHeMaySeeAFileByItsNumericIdIsToldHeMay() throws Exception {
        HttpClient visitor = RunningProgram.browser();
        assertEquals("sgn notice", program.send(visitor, "GET", "/files/790", null).body());
        HttpResponse<String> asked = program.send(visitor, "GET", "/api/security-manager/action", "{\"action\":\"FileShow\",\"subject\":{\"id\":790}}");
        assertEquals(200, asked.statusCode(), asked.body());
        assertEquals("{\"result\":true}", asked.body());
    }


    /** A reader at his first login is told that the user name of a deleted user is taken (deleted users keep their user names), and then sets his password. */
    @Test
    void aReaderAtTheFirstLoginIsToldTheUserNameOfADeletedUserIsTakenAndSetsHisPassword() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // sgn21 (721) has no login credentials yet; 722, deleted, keeps his user name sgndel
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values (721, 'Sgn Twentyone', 'Twentyone Sgn', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (721, 'Sgn', 'Twentyone')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (721, 'sgn21@reader.test', '2', 1)");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id, deletion_event_id) values (722, 'Sgn Deleted', 'Deleted Sgn', 'sgndel', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
        }
        HttpClient browser = RunningProgram.browser();
        assertEquals(200, program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sgn21@reader.test\",\"lastName\":\"Twentyone\"}").statusCode());
        String checked = program.send(browser, "POST", "/api/users/credentials-registration/validation/username", "{\"fieldName\":\"username\",\"value\":\"sgndel\",\"staticParams\":{}}").body();
        assertTrue(checked.contains("\"valid\":false"), checked);
        program.send(browser, "POST", "/api/users/credentials-registration/username", "{\"user\":721,\"username\":\"sgndel\"}");
        HttpResponse<String> password = program.send(browser, "POST", "/api/users/credentials-registration/password", "{\"user\":721,\"password\":\"first-sgn21\"}");
        assertEquals(200, password.statusCode(), password.body());
    }

    /** A librarian browsing in English who tries to delete a built-in account (user name cpk, protected from deletion) is refused in English. */
    @Test
    void aLibrarianBrowsingInEnglishDeletingAProtectedAccountIsRefusedInEnglish() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // su (709) is the administrator of the root department; 710 is the protected account cpk
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (709, 'Sgn su', 'su Sgn', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')"
                    .formatted(new BCryptPasswordEncoder().encode("secret-sgn-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (709, 'Sgn', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (709, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (709, 1)");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (710, 'Sgn Cpk', 'Cpk Sgn', 'cpk', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
        }
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/710", "{}",
                "Authorization", RunningProgram.basicAuthorization("su", "secret-sgn-su"), "Accept-Language", "en");
        assertTrue(refused.body().contains("\"exception\":\"The user cpk cannot be deleted\""), refused.statusCode() + " " + refused.body());
    }

    /** A reader who has a user name but no password, identified at the first login, is refused a second user name in a whole Czech sentence. */
    @Test
    void aReaderWithAUserNameAtTheFirstLoginIsRefusedAnotherOneInAWholeSentence() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // sgn33 (733) has his user name but no password yet
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (733, 'Sgn Thirtythree', 'Thirtythree Sgn', 'sgn33', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (733, 'Sgn', 'Thirtythree')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (733, 'sgn33@reader.test', '2', 1)");
        }
        HttpClient browser = RunningProgram.browser();
        assertEquals(200, program.send(browser, "POST", "/api/users/credentials-registration/first-login", "{\"email\":\"sgn33@reader.test\",\"lastName\":\"Thirtythree\"}").statusCode());
        HttpResponse<String> refused = program.send(browser, "POST", "/api/users/credentials-registration/username", "{\"user\":733,\"username\":\"sgn33b\"}");
        assertTrue(refused.statusCode() == 403 && refused.body().contains("Uživatelské jméno je již nastaveno"), refused.statusCode() + " " + refused.body());
    }
}
