package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import saml.standin.SamlIdpStandIn;

/**
 * Sign-in at an outside SAML2 identity provider (037_sp Saml2ServiceProviderConfig) against the
 * SAML2 IdP stand-in: the program sends the browser with its AuthnRequest to the IdP, the IdP's signed
 * response comes back to the program's assertion consumer URL as the browser posts it, and the user
 * is found by the e-mail in the configured attribute.
 */
class SamlSpJobsTest {

    private static final String IDP_ENTITY_ID = "https://idp.samlsp.test/idp";
    private static final String[][] SETTINGS = {
            {"auth.saml2.sp", "enabled", "true"},
            {"auth.saml2.sp", "entityId", IDP_ENTITY_ID},
            {"auth.saml2.sp", "idpSSOLocation", null},
            {"auth.saml2.sp", "idpCertificate", null},
            {"auth.saml2.sp", "userIdentifyingAttributeName", SamlIdpStandIn.MAIL_ATTRIBUTE},
            // the program as identity provider of other services, the user confirming the data given to them
            {"auth.saml2.idp", "enabled", "true"},
            {"auth.saml2.idp", "scopeDomain", "samlsp.test"},
            {"auth.saml2.idp", "attributesConfirmationEnabled", "true"}
    };

    private static SamlIdpStandIn idp;
    /** Another IdP under the same entity id, with a key of its own. */
    private static SamlIdpStandIn impostor;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        Map<String, SamlIdpStandIn.Account> accounts = Map.of(
                "ssp1", new SamlIdpStandIn.Account("idp-ssp1", "ssp1@samlsp.test"),
                "ssp2", new SamlIdpStandIn.Account("idp-ssp2", "ssp2@samlsp.test"));
        idp = SamlIdpStandIn.start(0, IDP_ENTITY_ID, accounts);
        impostor = SamlIdpStandIn.start(0, IDP_ENTITY_ID, accounts);
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            String[] texts = {"One", "Two"};
            for (int i = 0; i < texts.length; i++) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) "
                        + "values (%d, 'Ssp %s', '%s Ssp', 'ssp-local%d', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                        .formatted(3001 + i, texts[i], texts[i], i + 1));
            }
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3001, 'Ssp', 'One'), (3002, 'Ssp', 'Two')");
            // the readers' e-mails, as the IdP gives them
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3001, 'ssp1@samlsp.test', '2', 1), (3002, 'ssp2@samlsp.test', '2', 1)");
            try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values (?, ?, 1, ?)")) {
                for (String[] setting : SETTINGS) {
                    insert.setString(1, setting[0]);
                    insert.setString(2, setting[1]);
                    insert.setString(3, setting[2] != null ? setting[2] : setting[1].equals("idpSSOLocation") ? idp.ssoUrl() : idp.certificatePem());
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
        if (idp != null) {
            idp.close();
        }
        if (impostor != null) {
            impostor.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from event where code = 'user-login' and initiator_user_id between 3000 and 3049");
        st.executeUpdate("delete from uziv_service_prop where user_id between 3000 and 3049");
        st.executeUpdate("delete from uziv_kontakty where fk_uziv between 3000 and 3049");
        st.executeUpdate("delete from osoby where fk_uziv between 3000 and 3049");
        st.executeUpdate("delete from uzivatele where id_uziv between 3000 and 3049");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** The program's redirect to the IdP with its AuthnRequest, the given IdP's login form submitted, and its answer posted back to the program. */
    private HttpResponse<String> samlSignIn(HttpClient browser, SamlIdpStandIn signingIdp, String user, String password) throws Exception {
        String[] answer = samlAnswer(browser, signingIdp, user, password);
        return post(browser, answer[0], answer[1]);
    }

    /** The IdP's answer to the program's AuthnRequest: the address to post it to and the form (SAMLResponse, RelayState). */
    private String[] samlAnswer(HttpClient browser, SamlIdpStandIn signingIdp, String user, String password) throws Exception {
        HttpResponse<String> toIdp = program.send(browser, "GET", "/saml2/authenticate/portaro", null);
        assertEquals(302, toIdp.statusCode(), toIdp.body());
        String location = toIdp.headers().firstValue("Location").orElseThrow();
        assertTrue(location.startsWith(idp.ssoUrl() + "?SAMLRequest="), location);
        String query = URI.create(location).getRawQuery();
        String login = query + "&username=" + user + "&password=" + password;
        HttpResponse<String> answer = post(browser, signingIdp.ssoUrl(), login);
        assertEquals(200, answer.statusCode(), answer.body());
        Matcher form = Pattern.compile("action=\"([^\"]+)\">.*name=\"SAMLResponse\" value=\"([^\"]+)\".*name=\"RelayState\" value=\"([^\"]*)\"").matcher(answer.body());
        assertTrue(form.find(), answer.body());
        return new String[] {form.group(1), "SAMLResponse=" + URLEncoder.encode(form.group(2), StandardCharsets.UTF_8)
                + "&RelayState=" + URLEncoder.encode(URLDecoder.decode(form.group(3).replace("&amp;", "&"), StandardCharsets.UTF_8), StandardCharsets.UTF_8)};
    }

    private static HttpResponse<String> post(HttpClient browser, String url, String form) throws Exception {
        return browser.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void samlSignInFindsTheUserByTheEmailTheIdentityProviderGives() throws Exception {
        for (String[] user : new String[][] {{"ssp1", "Ssp One", "3001"}, {"ssp2", "Ssp Two", "3002"}}) {
            HttpClient browser = RunningProgram.browser();
            HttpResponse<String> signedIn = samlSignIn(browser, idp, user[0], "idp-" + user[0]);
            assertEquals(302, signedIn.statusCode(), signedIn.body());
            assertTrue(signedIn.headers().firstValue("Location").orElseThrow().endsWith("/"));
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"evided\":true") && current.contains("\"activeUser\":{\"id\":" + user[2] + ",\"text\":\"" + user[1] + "\""), current);
        }
    }

    /** The program's entity id, which its AuthnRequest names as issuer, is the address of its metadata as service provider, for the IdP to register it by. */
    @Test
    void theEntityIdOfTheProgramAsServiceProviderServesItsMetadata() throws Exception {
        String location = program.send(RunningProgram.browser(), "GET", "/saml2/authenticate/portaro", null).headers().firstValue("Location").orElseThrow();
        String xml = new String(new InflaterInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(URLDecoder.decode(
                location.replaceAll(".*SAMLRequest=([^&]*).*", "$1"), StandardCharsets.UTF_8))), new Inflater(true)).readAllBytes(), StandardCharsets.UTF_8);
        String entityId = xml.replaceAll("(?s).*<saml2:Issuer[^>]*>([^<]*)</saml2:Issuer>.*", "$1");
        HttpResponse<String> metadata = program.send(RunningProgram.browser(), "GET", URI.create(entityId).getPath(), null);
        assertTrue(metadata.statusCode() == 200 && metadata.body().contains("entityID=\"" + entityId + "\"")
                && metadata.body().contains("Location=\"" + entityId.replace("saml2/service-provider-metadata", "login/saml2/sso") + "\""),
                entityId + " " + metadata.statusCode() + " " + metadata.body());
    }

    /** A sign-in at the identity provider is saved as the user's user-login event, as the other ways of signing in are. */
    @Test
    void aSamlSignInIsSavedAsTheUsersLoginEvent() throws Exception {
        int before = samlLogins(3001);
        assertEquals(302, samlSignIn(RunningProgram.browser(), idp, "ssp1", "idp-ssp1").statusCode());
        assertEquals(before + 1, samlLogins(3001));
    }

    private static int samlLogins(int userId) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet logins = st.executeQuery("select count(*) from event where code = 'user-login' and initiator_user_id = " + userId
                     + " and data::text like '%Saml2SuccessAuthentication%'")) {
            logins.next();
            return logins.getInt(1);
        }
    }

    @Test
    void responseSignedWithAnotherKeyIsRefused() throws Exception {
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> refused = samlSignIn(browser, impostor, "ssp1", "idp-ssp1");
        // the program refuses the response like a wrong password (400, the exception's message)
        assertTrue(refused.statusCode() >= 400 && refused.body().contains("Invalid signature for object"), refused.statusCode() + " " + refused.body());
        assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
    }

    /** The IdP's answer posted to the program again (the page reloaded, or from the history), after it signed the user in: refused like a wrong password. */
    @Test
    void anAnswerOfTheIdentityProviderPostedAgainIsRefusedLikeAWrongPassword() throws Exception {
        HttpClient browser = RunningProgram.browser();
        String[] answer = samlAnswer(browser, idp, "ssp2", "idp-ssp2");
        assertEquals(302, post(browser, answer[0], answer[1]).statusCode());
        HttpResponse<String> again = post(RunningProgram.browser(), answer[0], answer[1]);
        assertEquals(400, again.statusCode(), again.body());
    }

    /**
     * A reader signed in here asks the program, as identity provider, to sign him in to a service that asks only its
     * identifier of him (eduPersonTargetedID): with the data confirmation set, he is shown the data the service asks for
     * to confirm; the form is not made of every attribute the program can give (here the organisation, which fails
     * without an institution of the department).
     */
    @Test
    void theDataConfirmationForAServiceListsTheDataTheServiceAsksFor() throws Exception {
        HttpClient browser = RunningProgram.browser();
        assertEquals(302, samlSignIn(browser, idp, "ssp2", "idp-ssp2").statusCode());
        String xml = ("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_ssp-request\" "
                + "Version=\"2.0\" IssueInstant=\"%s\" Destination=\"http://localhost/auth/saml2-idp/redirect-binding-sso\" AssertionConsumerServiceURL=\"https://sp.samlsp.test/acs\">"
                + "<saml:Issuer>https://sp.samlsp.test/metadata</saml:Issuer></samlp:AuthnRequest>").formatted(Instant.now().truncatedTo(ChronoUnit.SECONDS));
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        String request = URLEncoder.encode(Base64.getEncoder().encodeToString(deflated.toByteArray()), StandardCharsets.UTF_8);
        HttpResponse<String> confirmation = program.send(browser, "GET", "/auth/saml2-idp/redirect-binding-sso?SAMLRequest=" + request, null);
        // the form to confirm (answered 400 as an unconfirmed form), with the service's identifier of him
        assertTrue(confirmation.statusCode() == 400 && confirmation.body().contains("\"fieldName\":\"attributes\"")
                && confirmation.body().contains("(eduPersonTargetedID): "), confirmation.statusCode() + " " + confirmation.body());
    }
}
