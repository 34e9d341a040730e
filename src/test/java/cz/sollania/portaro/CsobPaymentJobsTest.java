/*
 * Runs the program against a local HTTPS server that answers for the payment gateway's host names,
 * and checks the gateway flow end to end: a payment of a reader's fees is created, its state is
 * asked of the gateway, signed returns are verified or rejected, and paid, revoked, refunded and
 * reversed payments show in the database, the payment API and receipt mails. The @BeforeAll method
 * must run first: it makes two RSA key pairs, writes the program's key files into the test class
 * path, starts the gateway server and GreenMail, inserts the fixture rows and settings, and only
 * then starts the program. The tests share the static program, gateway server, mail server and
 * gateway key pair, and each opens its own payment for the fixture fees. Signed returns are either
 * built by hand with the gateway's private key or taken from the form the gateway server answers a
 * payment with. The @AfterAll method stops everything, deletes the key files and removes the
 * fixture rows again.
 */
package cz.sollania.portaro;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.sun.net.httpserver.HttpsServer;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.payment.BasicPayCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.payment.provider.PaymentGatewayRedirectResponse;
import cz.sollania.portaro.user.payment.provider.csobgw.CsobGwPayment;
import cz.sollania.portaro.user.payment.provider.csobgw.CsobGwPaymentLoader;
import csobgw.standin.CsobGwStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import jakarta.mail.internet.MimeMessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ČSOB payment gateway of step 8a behind the licence feature payment-gateway, with its stand-in on
 * the gateway's test host (LocalHttps, 127.0.0.11). The code loads the merchant's private key and the
 * gateway's public key from fixed class path names: this class makes both key pairs and writes those
 * files into the test class path while it runs.
 * Fixture rows: users 3200-3201 (cs1 reader with two fees and an email, mailed to GreenMail; cs2 given two fees with haléře and an email by its test), amount type 3200, transactions 3200-3203, reader category CS.
 */
class CsobPaymentJobsTest {

    /**
     * Plain password of both fixture users, bcrypt-hashed into their rows and sent again for basic
     * authorisation against the payment API.
     */
    private static final String PASSWORD = "secret-cs";
    /**
     * Merchant id put into the program's settings and given to the gateway server; the redirect
     * URL is expected to carry it as the path segment just before the pay id.
     */
    private static final String MERCHANT = "A3249TEST";
    /**
     * Base that the redirect URL and the reader's pay URL are built on; the local HTTPS server
     * answers for this host.
     */
    private static final String GATEWAY = "https://iapi.iplatebnibrana.csob.cz";
    /**
     * Class path file names of the merchant's private key (index 0) and the gateway's public key
     * (index 1); the setup writes them and the teardown deletes them.
     */
    private static final List<String> KEY_FILES = List.of("rsa_M1MIPS9355_test.key", "mips_iplatebnibrana.csob.cz.pub");

    private static RunningProgram program;
    private static CsobGwStandIn csob;
    private static GreenMail smtp;
    /**
     * Gateway key pair, kept so tests can sign returns with its private key; the program checks
     * them with the public half written to the class path.
     */
    private static KeyPair gateway;

    @BeforeAll
    static void start() throws Exception {
        // test keys: the merchant's (the program signs with it) and the gateway's (the stand-in signs with it)
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit keys give 256-byte SHA256withRSA signatures, the length the forged signature in
        // the first test copies.
        generator.initialize(2048);
        KeyPair merchant = generator.generateKeyPair();
        gateway = generator.generateKeyPair();
        // Directory the test classes were loaded from, so the key files written here resolve as
        // class path resources under the names in KEY_FILES.
        Path classPath = Path.of(CsobPaymentJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The private key is PKCS#8 and the public key X.509, as getEncoded returns them for RSA
        // keys; pem wraps each with the matching header type.
        Files.writeString(classPath.resolve(KEY_FILES.get(0)), pem("PRIVATE KEY", merchant.getPrivate().getEncoded()));
        Files.writeString(classPath.resolve(KEY_FILES.get(1)), pem("PUBLIC KEY", gateway.getPublic().getEncoded()));
        // One local server answers for both gateway host names, so the program's API calls and the
        // tests' page requests reach the same server.
        HttpsServer server = LocalHttps.serve("127.0.0.11", "iapi.iplatebnibrana.csob.cz", "api.platebnibrana.csob.cz");
        // The gateway server gets the merchant's public key to check the program's signed requests
        // and the gateway's private key to sign its own answers; the program holds the opposite
        // halves.
        csob = CsobGwStandIn.start(server, MERCHANT, merchant.getPublic(), gateway.getPrivate());

        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Cleaning first removes rows left by an interrupted earlier run, which would make the
            // inserts of fixed ids below fail.
            deleteFixture(st);
            // Both settings are removed before insertSettings adds them again, so a value already
            // in the table does not sit beside the inserted one.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ServerUrl'");
            // Reader category CS and fee type 3200 are inserted before the readers and fees that
            // refer to them.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('CS', 'Cs reader', 3200, true, true, false)");
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (3200, 'Cs reminder fee', 3200, false, true)");
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                // Hashed once and stored for both users; the single hash checks the same password
                // for either login.
                String password = new BCryptPasswordEncoder().encode(PASSWORD);
                // Two users: i = 0 gives id 3200 and username cs1, i = 1 gives id 3201 and
                // username cs2.
                for (int i = 0; i < 2; i++) {
                    insert.setInt(1, 3200 + i);
                    insert.setString(2, "Cs cs" + (i + 1));
                    insert.setString(3, "cs" + (i + 1) + " Cs");
                    insert.setString(4, "cs" + (i + 1));
                    insert.setString(5, password);
                    insert.executeUpdate();
                }
            }
            // Person and reader rows are made from the two user rows; each reader's bar code is
            // CSR followed by the username, registered from ten days ago to 300 days ahead.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Cs', username from uzivatele where id_uziv between 3200 and 3201");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'CS', 1, 'CSR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where id_uziv between 3200 and 3201");
            // Links both readers to department 1, the department their reader rows and fees also
            // use.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3200, 1), (3201, 1)");
            // cs1 has an email, for the receipt mail of a paid payment
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3200, 'cs3200@readers.test', '2', 1)");
            // cs1 owes two reminder fees
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(3200, 3200, -30, 3200, 1, 3201, 1, now() - interval '2 day', 'Cs fee one'), "
                    + "(3201, 3200, -20, 3200, 1, 3201, 1, now() - interval '1 day', 'Cs fee two')");
            // ČSOB on (test environment, its stand-in); the gateway itself stays behind the licence feature payment-gateway
            RunningProgram.insertSettings(connection, new String[][] {{"OPAC_USER", "Login", "Username-Password"}, {"OPAC", "ServerUrl", "http://localhost"},
                    {"integ.csobgw", "enabled", "true"}, {"integ.csobgw", "merchantId", MERCHANT}}, null);
        }
        // The mail server is up before the program starts, so receipt mails sent after a paid
        // return land in it.
        smtp = LocalSmtp.start();
        // Started last, so the keys, settings and fixture rows are already in place when it
        // starts.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Each resource is checked for null because a failure partway through start can leave the
        // later ones unset; the program is closed before the servers it talks to.
        if (program != null) {
            program.close();
        }
        if (csob != null) {
            csob.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        // Same directory as in start; deleteIfExists raises no error for a key file that was never
        // written.
        Path classPath = Path.of(CsobPaymentJobsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String file : KEY_FILES) {
            Files.deleteIfExists(classPath.resolve(file));
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Also removes rows the tests added, such as fees 3202-3203 and every payment made,
            // since all of them fall in the id range 3200-3249.
            deleteFixture(st);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aCsobPaymentOfTwoFeesIsCreatedBehindTheLicenceUnpaidThenPaidAtTheGateway() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // the program's payment API refuses the gateway without the licence
        HttpResponse<String> refused = program.send(client, "POST", "/api/payments/pay",
                "{\"provider\":\"gateway-csob\",\"payer\":3200,\"cashierDepartment\":1,\"amounts\":[{\"owner\":3200,\"type\":3200,\"sum\":30},{\"owner\":3200,\"type\":3200,\"sum\":20}]}",
                "Authorization", RunningProgram.basicAuthorization("cs1", PASSWORD));
        // The public payment endpoint, called as cs1 with basic authorisation, must fail on the
        // missing licence feature.
        assertTrue(refused.body().contains("Feature payment-gateway is not enabled"), refused.body());

        // behind the licence check: the provider's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 3200, "csobGwPaymentService", "gateway-csob");
        // compareTo ignores scale, so a sum of 30 + 20 passes as 50, 50.0 or 50.00, where equals
        // would fail on any scale but that of the literal.
        assertEquals(0, new BigDecimal("50").compareTo(redirect.sumToPay()));
        assertTrue(redirect.redirectUrl().startsWith(GATEWAY + "/api/v1.8/payment/process/" + MERCHANT + "/"), redirect.redirectUrl());
        // Splitting on slashes gives the scheme, an empty part, the host, then path segments up to
        // the merchant id at index 7, so index 8 is the gateway's pay id.
        String payId = redirect.redirectUrl().split("/")[8];

        // the reader at the gateway page: the stand-in has checked the signature with the merchant's key
        HttpResponse<String> page = client.send(HttpRequest.newBuilder(URI.create(redirect.redirectUrl())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode(), page.body());
        // The gateway page shows the 50 crowns as 5000, the amount in hundredths, still unpaid.
        assertTrue(page.body().contains("amount 5000 (CZK), unpaid"), page.body());

        CsobGwPayment created = program.ctx.getBean(CsobGwPaymentLoader.class).getByCsobGwPayId(payId);
        int paymentId = created.getId();
        assertEquals(PaymentState.CREATED, created.getState());
        // The row names the provider and has no payment time yet: created but not paid.
        assertEquals("gateway-csob null", paymentRow(paymentId));
        assertEquals(List.of("20.00 3200", "30.00 3200"), PaymentGatewayJobsTest.paymentItems(paymentId));

        // the program asks the gateway for the state: still unpaid
        HttpResponse<String> unpaid = program.basic(client, "cs1", PASSWORD, "/api/payments/" + paymentId);
        assertTrue(unpaid.body().contains("\"state\":\"CREATED\""), unpaid.body());
        // Asking the gateway left the row unpaid.
        assertEquals("gateway-csob null", paymentRow(paymentId));

        // a return with a signature the gateway did not make changes nothing
        String forged = "/payment/csobgw/return?payId=" + payId + "&dttm=20260101120000&resultCode=0&resultMessage=OK&paymentStatus=7&authCode=123456&signature="
                + Base64.getEncoder().encodeToString(new byte[256]).replace("=", "%3D");
        HttpResponse<String> notVerified = program.send(client, "POST", forged, null);
        // Only a status other than 200 is required; the body is shown if the check fails.
        assertNotEquals(200, notVerified.statusCode(), notVerified.body());
        assertEquals("gateway-csob null", paymentRow(paymentId));
        // None of the transactions listed for user 3200 ends in this payment's id, so the forged
        // return settled no fee.
        assertTrue(PaymentGatewayJobsTest.transactionsOf(3200).stream().noneMatch(tx -> tx.endsWith(" " + paymentId)));

        // the reader pays at the gateway; the program asks the gateway again: paid
        HttpResponse<String> paidAtGateway = client.send(HttpRequest.newBuilder(URI.create(GATEWAY + "/gw/" + payId + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, paidAtGateway.statusCode(), paidAtGateway.body());
        HttpResponse<String> paid = program.basic(client, "cs1", PASSWORD, "/api/payments/" + paymentId);
        assertTrue(paid.body().contains("\"state\":\"PAID\""), paid.body());
        // Now the row has a payment time.
        assertEquals("gateway-csob paid", paymentRow(paymentId));
        List<String> after = PaymentGatewayJobsTest.transactionsOf(3200);
        // Each fee has an entry for this payment, 30 and 20, positive against the negative fee
        // rows.
        assertTrue(after.containsAll(List.of("30 3200 " + paymentId, "20 3200 " + paymentId)), after.toString());

        // the gateway's own signed return (the form it sent the reader back with) is verified
        String returned = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(paidAtGateway.body()).results()
                .map(field -> field.group(1) + "=" + URLEncoder.encode(field.group(2), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
        HttpResponse<String> back = program.send(client, "POST", "/payment/csobgw/return?" + returned, null);
        assertEquals(200, back.statusCode(), back.body());
        // Czech success text of the return page.
        assertTrue(back.body().contains("byla úspěšně provedena"), back.body());
    }

    @Test
    void theReturnPageNamesARefundedPaymentsStateInWords() throws Exception {
        // behind the licence check: the provider's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 3200, "csobGwPaymentService", "gateway-csob");
        String payId = redirect.redirectUrl().split("/")[8];
        // the stand-in refunds nothing: the gateway's return of a refunded payment (status 10), signed with the gateway's key
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(gateway.getPrivate());
        signature.update((payId + "|20260101120000|0|OK|10").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> back = program.send(HttpClient.newHttpClient(), "POST", "/payment/csobgw/return?payId=" + payId + "&dttm=20260101120000&resultCode=0&resultMessage=OK&paymentStatus=10&signature="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(signature.sign()), StandardCharsets.UTF_8), null);
        assertEquals(200, back.statusCode(), back.body());
        // The page gives the amount with a decimal comma, 50,00, and names the state in Czech.
        assertTrue(back.body().contains("Platba 50,00") && back.body().contains("je ve stavu Vrácená"), back.body());
    }

    @Test
    void aPaidPaymentTheGatewayRevokedReadsCancelledAndNoLongerPaysTheFees() throws Exception {
        // behind the licence check: the provider's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 3200, "csobGwPaymentService", "gateway-csob");
        String payId = redirect.redirectUrl().split("/")[8];
        int paymentId = program.ctx.getBean(CsobGwPaymentLoader.class).getByCsobGwPayId(payId).getId();
        // the gateway's signed returns: confirmed (4), then revoked (5)
        HttpResponse<String> paid = program.send(HttpClient.newHttpClient(), "POST", signedReturn(payId, 4), null);
        assertTrue(paid.body().contains("byla úspěšně provedena"), paid.body());
        assertTrue(PaymentGatewayJobsTest.transactionsOf(3200).containsAll(List.of("30 3200 " + paymentId, "20 3200 " + paymentId)));
        HttpResponse<String> revoked = program.send(HttpClient.newHttpClient(), "POST", signedReturn(payId, 5), null);
        // After the status 5 return the page says the payment was cancelled.
        assertTrue(revoked.body().contains("Platba 50,00") && revoked.body().contains("byla zrušena"), revoked.body());
        // The payment time is cleared again.
        assertEquals("gateway-csob null", paymentRow(paymentId));
        // The fee entries for this payment now read 0.
        assertTrue(PaymentGatewayJobsTest.transactionsOf(3200).containsAll(List.of("0 3200 " + paymentId, "0 3200 " + paymentId)));
    }

    @Test
    void aPaymentPaidAndReturnedFromTheGatewayShowsItsAuthorisationCode() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // behind the licence check: the provider's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 3200, "csobGwPaymentService", "gateway-csob");
        String payId = redirect.redirectUrl().split("/")[8];
        int paymentId = program.ctx.getBean(CsobGwPaymentLoader.class).getByCsobGwPayId(payId).getId();
        // the reader pays at the gateway, which sends him back with its signed result and the card's authorisation code
        HttpResponse<String> paidAtGateway = client.send(HttpRequest.newBuilder(URI.create(GATEWAY + "/gw/" + payId + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        // Same form-to-query conversion as in the first test.
        String returned = Pattern.compile("name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(paidAtGateway.body()).results()
                .map(field -> field.group(1) + "=" + URLEncoder.encode(field.group(2), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
        assertTrue(program.send(client, "POST", "/payment/csobgw/return?" + returned, null).body().contains("byla úspěšně provedena"));

        HttpResponse<String> payment = program.basic(client, "cs1", PASSWORD, "/api/payments/" + paymentId);
        assertTrue(payment.body().contains("\"state\":\"PAID\""), payment.body());
        // The assertion expects the auth code to equal the last six characters of the pay id and
        // the process result code to be 0.
        assertTrue(payment.body().contains("\"authCode\":\"" + payId.substring(payId.length() - 6) + "\"") && payment.body().contains("\"processResultCode\":0"), payment.body());
    }

    @Test
    void aReaderWhoPaysAtTheGatewayIsMailedAReceiptWithTheDayOfThePayment() throws Exception {
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 3200, "csobGwPaymentService", "gateway-csob");
        String payId = redirect.redirectUrl().split("/")[8];
        assertTrue(program.send(HttpClient.newHttpClient(), "POST", signedReturn(payId, 4), null).body().contains("byla úspěšně provedena"));
        // The pattern d.M.yyyy writes day and month without leading zeros, taken in the JVM's
        // default time zone.
        String today = DateTimeFormatter.ofPattern("d.M.yyyy").format(Instant.now().atZone(ZoneId.systemDefault()));
        String body = "no mail";
        // Polls up to 50 times at 200 ms, about ten seconds, since the mail can arrive after the
        // return is answered; the loop ends once a mail to cs1's address is found, and of several
        // such mails the last one scanned is kept.
        for (int i = 0; i < 50 && body.equals("no mail"); i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getAllRecipients()[0].toString().equals("cs3200@readers.test")) {
                    // Removing '=' at line ends undoes quoted-printable soft line breaks, so the
                    // searched sentence is not split across lines.
                    body = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                }
            }
            Thread.sleep(200);
        }
        assertTrue(body.contains("ze dne " + today + " za"), body);
    }

    @Test
    void aPaidPaymentReversedAtTheGatewayIsAnsweredWithoutAnErrorAndThenReadsCancelled() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 3200, "csobGwPaymentService", "gateway-csob");
        String payId = redirect.redirectUrl().split("/")[8];
        int paymentId = program.ctx.getBean(CsobGwPaymentLoader.class).getByCsobGwPayId(payId).getId();
        // the reader pays at the gateway (not yet posted, 7); the program learns it by its state check
        client.send(HttpRequest.newBuilder(URI.create(GATEWAY + "/gw/" + payId + "/pay")).POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertTrue(program.basic(client, "cs1", PASSWORD, "/api/payments/" + paymentId).body().contains("\"state\":\"PAID\""));

        // the payment is reversed at the gateway through the program
        HttpResponse<String> reversed = program.send(client, "GET", "/payment/csobgw/reverse?payId=" + payId, null);
        assertEquals(200, reversed.statusCode(), reversed.body());
        HttpResponse<String> payment = program.basic(client, "cs1", PASSWORD, "/api/payments/" + paymentId);
        assertTrue(payment.body().contains("\"state\":\"CANCELED\"") && payment.body().contains("\"paymentStatus\":5"), payment.body());
        // Exactly two entries end in this payment's id, and both are zero.
        assertEquals(List.of("0 3200 " + paymentId, "0 3200 " + paymentId), PaymentGatewayJobsTest.transactionsOf(3200).stream().filter(tx -> tx.endsWith(" " + paymentId)).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReaderWhoPaysFeesWithHalereAtTheGatewayIsMailedTheAmountsAsCzechWritesThem() throws Exception {
        // cs2's email and fees are added only here; deleteFixture removes them at the end, since
        // user 3201 and ids 3202-3203 lie in its range.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // cs2 owes two reminder fees with haléře and has an email
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (3201, 'cs3201@readers.test', '2', 1)");
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(3202, 3201, -30.50, 3200, 1, 3200, 1, now() - interval '2 day', 'Cs fee three'), (3203, 3201, -20.25, 3200, 1, 3200, 1, now() - interval '1 day', 'Cs fee four')");
        }
        // behind the licence check: the provider's own service, as the program wires it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        BasicUser payer = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(3201);
        User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
        AmountTypeLoader types = program.ctx.getBean(AmountTypeLoader.class);
        // 30.50 + 20.25 gives the 50,75 the mail is expected to show.
        AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(
                new UserTypedBilance(payer, new BigDecimal("30.50"), types.getById(3200)),
                new UserTypedBilance(payer, new BigDecimal("20.25"), types.getById(3200))));
        // Background-job authentication of the system user in department 1, passed in the command.
        UserAuthentication auth = StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root);
        // The service bean is called directly, so the fee amounts with haléře can be passed in.
        PaymentGatewayRedirectResponse redirect = (PaymentGatewayRedirectResponse) program.ctx.getBean("csobGwPaymentService", PaymentService.class)
                .pay(new BasicPayCommand("gateway-csob", payer, system, root, fees, root, auth));
        String payId = redirect.redirectUrl().split("/")[8];
        HttpResponse<String> paid = program.send(HttpClient.newHttpClient(), "POST", signedReturn(payId, 4), null);
        assertTrue(paid.body().contains("byla úspěšně provedena"), paid.body());
        String body = "no mail";
        // Same polling as in the receipt test, this time for cs2's address.
        for (int i = 0; i < 50 && body.equals("no mail"); i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getAllRecipients()[0].toString().equals("cs3201@readers.test")) {
                    body = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                }
            }
            Thread.sleep(200);
        }
        // The total and both items are written with a decimal comma and the fee type's name.
        assertTrue(body.contains("platby 50,75 K") && body.contains("Cs reminder fee: 30,50 K") && body.contains("Cs reminder fee: 20,25 K"), body);
    }

    /**
     * Builds a return path the program accepts as the gateway's own: payId, a fixed time, result
     * code 0, message OK and the given status are joined by '|' and signed with SHA256withRSA
     * under the gateway key; for status 4 the signed text ends in 0|OK|4.
     */
    private static String signedReturn(String payId, int paymentStatus) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(gateway.getPrivate());
        signature.update((payId + "|20260101120000|0|OK|" + paymentStatus).getBytes(StandardCharsets.UTF_8));
        // The Base64 signature is URL-encoded because +, / and = would change its meaning in the
        // query.
        return "/payment/csobgw/return?payId=" + payId + "&dttm=20260101120000&resultCode=0&resultMessage=OK&paymentStatus=" + paymentStatus + "&signature="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(signature.sign()), StandardCharsets.UTF_8);
    }

    /**
     * Deletes every fixture row in the id range 3200-3249; it runs before the setup and again
     * after all tests.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from ini_file where fk_sekce = 'integ.csobgw'");
        // The subselects on message_sending and platby_placeni must run while those rows still
        // exist, so the dependent rows are deleted first.
        st.executeUpdate("delete from message_sending_email_address where message_sending_id in (select id from message_sending where recipient_user_id between 3200 and 3249)");
        st.executeUpdate("delete from message_sending_email where message_sending_id in (select id from message_sending where recipient_user_id between 3200 and 3249)");
        st.executeUpdate("delete from message_sending where recipient_user_id between 3200 and 3249");
        st.executeUpdate("delete from uziv_kontakty where fk_uziv between 3200 and 3249");
        st.executeUpdate("delete from platby_placeni_csobgw where fk_platby_placeni in (select id_platby_placeni from platby_placeni where fk_uziv between 3200 and 3249 or fk_uziv_platce between 3200 and 3249)");
        st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik between 3200 and 3249");
        // Matches fees both by owner and by id, so fees 3202-3203 are deleted as well.
        st.executeUpdate("delete from platby where fk_uziv_vlastnik between 3200 and 3249 or id_platby between 3200 and 3249");
        st.executeUpdate("delete from platby_placeni where fk_uziv between 3200 and 3249 or fk_uziv_platce between 3200 and 3249");
        st.executeUpdate("delete from osoby where fk_uziv between 3200 and 3249");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 3200 and 3249");
        st.executeUpdate("delete from ctenari where fk_uziv between 3200 and 3249");
        st.executeUpdate("delete from uzivatele where id_uziv between 3200 and 3249");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'CS'");
        st.executeUpdate("delete from def_popl where id_popl between 3200 and 3249");
    }

    /**
     * The MIME encoder breaks the Base64 into 76-character lines joined by CRLF, which are placed
     * between the BEGIN and END lines of the given type.
     */
    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
    }

    /** Provider and whether paid of a payment row. */
    private static String paymentRow(int paymentId) throws Exception {
        try (Connection connection = RunningProgram.connect();
             PreparedStatement st = connection.prepareStatement("select provider, cas_zaplaceni is not null from platby_placeni where id_platby_placeni = ?")) {
            st.setInt(1, paymentId);
            try (ResultSet rs = st.executeQuery()) {
                // A missing row fails the test here instead of returning a value.
                assertTrue(rs.next());
                // Gives for example "gateway-csob paid" when a payment time is set and
                // "gateway-csob null" when it is not.
                return rs.getString(1) + " " + (rs.getBoolean(2) ? "paid" : "null");
            }
        }
    }
}
