package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpsServer;

import oauth2.standin.OAuth2ProviderStandIn;

/**
 * Sign-in through Google and Facebook (029_authorizationcode, OAuth2 authorization code with an
 * OpenID id token) against their stand-in: the addresses are Spring's CommonOAuth2Provider's, which
 * LocalHttps points at this machine. The program sends the browser to the provider's authorization
 * endpoint, the provider sends it back with a code, the program exchanges the code at the token
 * endpoint and finds the reader by the e-mail of the id token.
 */
class OAuth2SignInJobsTest {

    /** The library's public address, where the providers send the browser back; the test's browser reaches the program there. */
    private static final String SERVER_URL = "http://library.oauth.test";
    private static final String[][] SETTINGS = {
            {"OPAC", "ServerUrl", SERVER_URL},
            {"auth.google", "enabled", "true"},
            {"auth.google", "clientId", "oa-google-client"},
            {"auth.google", "clientSecret", "oa-google-secret"},
            {"auth.facebook", "enabled", "true"},
            {"auth.facebook", "clientId", "oa-facebook-client"},
            {"auth.facebook", "clientSecret", "oa-facebook-secret"}
    };

    private static HttpsServer providers;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        Map<String, OAuth2ProviderStandIn.Account> accounts = Map.of(
                "oa1", new OAuth2ProviderStandIn.Account("pw-oa1", "oa1@oauth.test", "Oa One"),
                "oa2", new OAuth2ProviderStandIn.Account("pw-oa2", "oa2@oauth.test", "Oa Two"));
        providers = LocalHttps.serve("127.0.0.13", "accounts.google.com", "www.googleapis.com", "www.facebook.com", "graph.facebook.com");
        OAuth2ProviderStandIn.start(providers,
                new OAuth2ProviderStandIn("https://accounts.google.com", "/o/oauth2/v2/auth", "/oauth2/v4/token", "oa-google-client", "oa-google-secret", accounts),
                new OAuth2ProviderStandIn("https://www.facebook.com", "/v2.8/dialog/oauth", "/v2.8/oauth/access_token", "oa-facebook-client", "oa-facebook-secret", accounts));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(3301, 'Oa One', 'One Oa', 'oa-local1', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(3302, 'Oa Two', 'Two Oa', 'oa-local2', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3301, 'Oa', 'One'), (3302, 'Oa', 'Two')");
            // the readers' e-mails, as the providers give them
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3301, 'oa1@oauth.test', '2', 1), (3302, 'oa2@oauth.test', '2', 1)");
            RunningProgram.insertSettings(connection, SETTINGS, null);
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (providers != null) {
            providers.stop(0);
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from uziv_kontakty where fk_uziv between 3300 and 3349");
        st.executeUpdate("delete from osoby where fk_uziv between 3300 and 3349");
        st.executeUpdate("delete from uzivatele where id_uziv between 3300 and 3349");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** The program's redirect to the provider, the provider's login form submitted, and its redirect back with the code followed to the program. */
    private HttpResponse<String> signIn(HttpClient browser, String provider, String authorizationUrl, String user) throws Exception {
        HttpResponse<String> toProvider = program.send(browser, "GET", "/login/oauth/code/" + provider + "?redirect=/", null);
        assertEquals(302, toProvider.statusCode(), toProvider.body());
        URI location = URI.create(toProvider.headers().firstValue("Location").orElseThrow());
        assertTrue(location.toString().startsWith(authorizationUrl + "?"), location.toString());
        HttpResponse<String> back = browser.send(HttpRequest.newBuilder(location).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=pw-" + user)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(302, back.statusCode(), back.body());
        // to the program's return address with code and state, which sends the browser on to its own server with the code
        HttpResponse<String> returned = follow(browser, back);
        assertEquals(302, returned.statusCode(), returned.body());
        return follow(browser, returned);
    }

    private HttpResponse<String> follow(HttpClient browser, HttpResponse<String> redirect) throws Exception {
        String location = redirect.headers().firstValue("Location").orElseThrow();
        assertTrue(location.startsWith(SERVER_URL + "/"), location);
        return program.send(browser, "GET", location.substring(SERVER_URL.length()), null);
    }

    @Test
    void googleAndFacebookSignInFindTheReaderByTheEmailOfTheIdToken() throws Exception {
        for (String[] provider : new String[][] {{"google", "https://accounts.google.com/o/oauth2/v2/auth"}, {"facebook", "https://www.facebook.com/v2.8/dialog/oauth"}}) {
            for (String[] user : new String[][] {{"oa1", "Oa One", "3301"}, {"oa2", "Oa Two", "3302"}}) {
                HttpClient browser = RunningProgram.browser();
                HttpResponse<String> signedIn = signIn(browser, provider[0], provider[1], user[0]);
                assertEquals(302, signedIn.statusCode(), signedIn.body());
                assertTrue(signedIn.headers().firstValue("Location").orElseThrow().endsWith("/"));
                String current = program.send(browser, "GET", "/api/auth/current", null).body();
                assertTrue(current.contains("\"evided\":true") && current.contains("\"activeUser\":{\"id\":" + user[2] + ",\"text\":\"" + user[1] + "\""), provider[0] + ": " + current);
            }
        }
    }

    @Test
    void anUnknownCodeSignsNobodyIn() throws Exception {
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> refused = program.send(browser, "GET", "/login/oauth2/code/google?code=no-such-code&redirect=/", null);
        assertTrue(refused.statusCode() >= 400 && refused.body().contains("invalid_grant"), refused.statusCode() + " " + refused.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    /** The return page with the code opened again (reloaded, or from the history), the code already used: refused like a wrong password, nobody signed in. */
    @Test
    void aReturnWithAnAlreadyUsedCodeIsRefusedLikeAWrongPassword() throws Exception {
        HttpResponse<String> signedIn = signIn(RunningProgram.browser(), "google", "https://accounts.google.com/o/oauth2/v2/auth", "oa2");
        assertEquals(302, signedIn.statusCode(), signedIn.body());
        URI withCode = signedIn.request().uri();
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> again = program.send(browser, "GET", withCode.getRawPath() + "?" + withCode.getRawQuery(), null);
        assertEquals(400, again.statusCode(), again.body());
        assertTrue(again.body().contains("invalid_grant"), again.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }
}
