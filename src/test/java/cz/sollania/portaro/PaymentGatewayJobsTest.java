package cz.sollania.portaro;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.business.update.SubjectUpdater;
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
import cz.sollania.portaro.user.payment.provider.gpwebpay.GpwebpayPayment;
import cz.sollania.portaro.user.payment.provider.gpwebpay.GpwebpayPaymentLoader;
import cz.sollania.portaro.user.payment.provider.gpwebpay.GpwebpayPaymentOrder;
import cz.sollania.portaro.user.payment.provider.gpwebpay.GpwebpayTemplate;
import gpwebpay.standin.GpwebpayStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The payment gateways of step 8a beyond GoPay behind the licence feature payment-gateway: GP webpay
 * (its stand-in, with test keys this class makes) and ČSOB (refused only).
 */
class PaymentGatewayJobsTest {

    private static final String PASSWORD = "secret-pg";
    private static final String MERCHANT = "1249000001";
    private static final String READER_FEES = """
            {"provider":"%s","payer":1200,"cashierDepartment":1,"amounts":[{"owner":1200,"type":1200,"sum":30},{"owner":1200,"type":1200,"sum":20}]}""";

    private static RunningProgram program;
    private static GpwebpayStandIn gpwebpay;
    private static PrivateKey gatewayKey;

    @BeforeAll
    static void start() throws Exception {
        // test keys: the merchant's (the program signs with it) and the gateway's (the stand-in signs with it)
        Path keys = Files.createTempDirectory("pg-keys");
        KeyStore merchantStore = keystore(keys, "merchant");
        KeyStore gatewayStore = keystore(keys, "gateway");
        Path merchantKey = keys.resolve("merchant-key.pem");
        Files.writeString(merchantKey, "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(merchantStore.getKey("merchant", "pg-pass".toCharArray()).getEncoded())
                + "\n-----END PRIVATE KEY-----\n");
        Path gatewayCertificate = keys.resolve("gateway.cer");
        Files.write(gatewayCertificate, gatewayStore.getCertificate("gateway").getEncoded());
        gatewayKey = (PrivateKey) gatewayStore.getKey("gateway", "pg-pass".toCharArray());
        gpwebpay = GpwebpayStandIn.start(0, MERCHANT, merchantStore.getCertificate("merchant"), gatewayKey);

        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from platby_placeni_gpwebpay where fk_platby_placeni in (select id_platby_placeni from platby_placeni where fk_uziv between 1200 and 1249 or fk_uziv_platce between 1200 and 1249)");
            st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik between 1200 and 1249");
            st.executeUpdate("delete from platby where fk_uziv_vlastnik between 1200 and 1249 or id_platby between 1200 and 1249");
            st.executeUpdate("delete from platby_placeni where fk_uziv between 1200 and 1249 or fk_uziv_platce between 1200 and 1249");
            st.executeUpdate("delete from osoby where fk_uziv between 1200 and 1249");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 1200 and 1249");
            st.executeUpdate("delete from ctenari where fk_uziv between 1200 and 1249");
            st.executeUpdate("delete from uzivatele where id_uziv between 1200 and 1249");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'PG'");
            st.executeUpdate("delete from def_popl where id_popl between 1200 and 1249");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('PG', 'Pg reader', 1200, true, true, false)");
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (1200, 'Pg reminder fee', 1200, false, true)");
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                String password = new BCryptPasswordEncoder().encode(PASSWORD);
                for (int i = 0; i < 2; i++) {
                    String name = "pg" + (i + 1);
                    insert.setInt(1, 1200 + i);
                    insert.setString(2, "Pg " + name);
                    insert.setString(3, name + " Pg");
                    insert.setString(4, name);
                    insert.setString(5, password);
                    insert.executeUpdate();
                }
            }
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Pg', username from uzivatele where id_uziv between 1200 and 1201");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'PG', 1, 'PGR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where id_uziv in (1200, 1201)");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1200, 1), (1201, 1)");
            // pg1 owes two reminder fees
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1200, 1200, -30, 1200, 1, 1201, 1, now() - interval '2 day', 'Pg fee one'), "
                    + "(1201, 1200, -20, 1200, 1, 1201, 1, now() - interval '1 day', 'Pg fee two')");
            // GP webpay on (its stand-in); the gateway itself stays behind the licence feature payment-gateway
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.gpwebpay'");
            try (PreparedStatement setting = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.gpwebpay', ?, 1, ?)")) {
                for (String[] row : new String[][] {{"enabled", "true"}, {"orderUrl", gpwebpay.orderUrl()}, {"soapUrl", gpwebpay.soapUrl()},
                        {"merchantNumber", MERCHANT}, {"privateKeyFile", merchantKey.toString()}, {"certificateFile", gatewayCertificate.toString()}}) {
                    setting.setString(1, row[0]);
                    setting.setString(2, row[1]);
                    setting.executeUpdate();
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
        if (gpwebpay != null) {
            gpwebpay.close();
        }
    }

    @Test
    void theGpwebpayAndCsobGatewaysStayBehindTheLicence() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        List<Integer> gpwebpayBefore = paymentsOf(1200, "gateway-gpwebpay");
        for (String provider : List.of("gateway-gpwebpay", "gateway-csob")) {
            HttpResponse<String> gateway = program.send(client, "POST", "/api/payments/pay", READER_FEES.formatted(provider),
                    "Authorization", RunningProgram.basicAuthorization("pg1", PASSWORD));
            assertEquals(403, gateway.statusCode(), gateway.body());
            assertTrue(gateway.body().contains("Feature payment-gateway is not enabled"), gateway.body());
        }
        assertEquals(gpwebpayBefore, paymentsOf(1200, "gateway-gpwebpay"));
        assertEquals(List.of(), paymentsOf(1200, "gateway-csob"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void aGpwebpayPaymentOfTwoFeesIsCreatedBehindTheLicenceUnpaidThenPaidAtTheGateway() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // behind the licence check (/api/payments/pay refuses the gateway): the provider's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 1200, "gpwebpayPaymentService", "gateway-gpwebpay");
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        assertEquals(0, new BigDecimal("50").compareTo(redirect.sumToPay()));
        assertTrue(redirect.redirectUrl().startsWith(gpwebpay.orderUrl() + "?"), redirect.redirectUrl());
        Map<String, String> order = query(URI.create(redirect.redirectUrl()).getRawQuery());
        assertEquals("5000", order.get("AMOUNT"));

        // the reader at the gateway page: the stand-in has checked the order's signature with the merchant's certificate
        HttpResponse<String> page = client.send(HttpRequest.newBuilder(URI.create(redirect.redirectUrl())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("unpaid"), page.body());

        GpwebpayPaymentLoader loader = program.ctx.getBean(GpwebpayPaymentLoader.class);
        GpwebpayPayment created = loader.getByGpwebpayOrderNumber(order.get("ORDERNUMBER"));
        int paymentId = created.getId();
        assertEquals(String.valueOf(paymentId), order.get("MERORDERNUM"));
        assertEquals(PaymentState.CREATED, created.getState());
        assertEquals("gateway-gpwebpay null", paymentRow(paymentId));
        assertEquals(List.of("20.00 1200", "30.00 1200"), paymentItems(paymentId));

        // the program asks the gateway (SOAP) for the state: still unpaid
        SubjectUpdater<GpwebpayPayment, Department> updater = program.ctx.getBean("gpwebpayPaymentUpdater", SubjectUpdater.class);
        assertEquals(PaymentState.CREATED, updater.update(created, root).getState());
        assertEquals("gateway-gpwebpay null", paymentRow(paymentId));

        // a return with a signature the gateway did not make changes nothing
        String forged = "/payment/gpwebpay/return?OPERATION=CREATE_ORDER&ORDERNUMBER=" + order.get("ORDERNUMBER") + "&MERORDERNUM=" + paymentId
                + "&PRCODE=0&SRCODE=0&RESULTTEXT=OK&DIGEST=" + Base64.getUrlEncoder().encodeToString(new byte[256]).replace("=", "%3D")
                + "&DIGEST1=" + Base64.getUrlEncoder().encodeToString(new byte[256]).replace("=", "%3D");
        HttpResponse<String> refused = program.send(client, "GET", forged, null);
        assertNotEquals(200, refused.statusCode(), refused.body());
        assertEquals("gateway-gpwebpay null", paymentRow(paymentId));
        assertTrue(transactionsOf(1200).stream().noneMatch(tx -> tx.endsWith(" " + paymentId)));

        // the reader pays at the gateway, which sends the reader back to the program with the signed result
        HttpResponse<String> paidAtGateway = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gpwebpay.port() + "/gw/" + order.get("ORDERNUMBER") + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(303, paidAtGateway.statusCode());
        URI back = URI.create(paidAtGateway.headers().firstValue("Location").orElseThrow());
        assertTrue(back.getPath().endsWith("/payment/gpwebpay/return"), back.toString());
        HttpResponse<String> returned = program.send(client, "GET", "/payment/gpwebpay/return?" + back.getRawQuery(), null);
        assertEquals(200, returned.statusCode(), returned.body());
        assertTrue(returned.body().contains("byla úspěšně provedena"), returned.body());
        assertEquals("gateway-gpwebpay paid", paymentRow(paymentId));
        List<String> after = transactionsOf(1200);
        assertTrue(after.containsAll(List.of("30 1200 " + paymentId, "20 1200 " + paymentId)), after.toString());
        // and the gateway, asked again, says captured: the payment stays paid
        assertEquals(PaymentState.PAID, updater.update(loader.getById(paymentId), root).getState());
    }

    @Test
    void aGpwebpayPaymentPaidAtTheGatewayIsPaidWhenTheProgramAsksTheGatewayForItsState() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 1200, "gpwebpayPaymentService", "gateway-gpwebpay");
        Map<String, String> order = query(URI.create(redirect.redirectUrl()).getRawQuery());
        int paymentId = Integer.parseInt(order.get("MERORDERNUM"));

        // the reader pays at the gateway page and does not come back to the program
        assertEquals(200, client.send(HttpRequest.newBuilder(URI.create(redirect.redirectUrl())).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpResponse<String> paidAtGateway = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gpwebpay.port() + "/gw/" + order.get("ORDERNUMBER") + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(303, paidAtGateway.statusCode());
        assertEquals("gateway-gpwebpay null", paymentRow(paymentId));

        // the program asks the gateway (SOAP) for the state: captured
        HttpResponse<String> paid = program.basic(client, "pg1", PASSWORD, "/api/payments/" + paymentId);
        assertTrue(paid.body().contains("\"state\":\"PAID\""), paid.body());
        assertEquals("gateway-gpwebpay paid", paymentRow(paymentId));
        List<String> after = transactionsOf(1200);
        assertTrue(after.containsAll(List.of("30 1200 " + paymentId, "20 1200 " + paymentId)), after.toString());
    }

    @Test
    void aReaderWhoseGpwebpaySessionExpiredIsToldThePaymentTimedOut() throws Exception {
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 1200, "gpwebpayPaymentService", "gateway-gpwebpay");
        Map<String, String> order = query(URI.create(redirect.redirectUrl()).getRawQuery());
        // the gateway sends the reader back with PRCODE 35 (session expired), signed with its key
        HttpResponse<String> returned = gatewayReturn(order, "35", "Session expired");
        assertEquals(200, returned.statusCode(), returned.body());
        assertTrue(returned.body().contains("je nyní ve stavu Vypršelá"), returned.body());
    }

    @Test
    void aReaderWhoCancelledAtTheGpwebpayPageIsToldThePaymentIsCancelledThoughTheGatewaySentNoResultText() throws Exception {
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 1200, "gpwebpayPaymentService", "gateway-gpwebpay");
        Map<String, String> order = query(URI.create(redirect.redirectUrl()).getRawQuery());
        // the gateway sends the reader back with PRCODE 50 (cancelled by the cardholder) without the optional RESULTTEXT, signed with its key
        HttpResponse<String> returned = gatewayReturn(order, "50", null);
        assertEquals(200, returned.statusCode(), returned.body());
        assertTrue(returned.body().contains("byla zrušena"), returned.body());
        assertEquals(PaymentState.CANCELED, program.ctx.getBean(GpwebpayPaymentLoader.class).getById(Integer.parseInt(order.get("MERORDERNUM"))).getState());
    }

    @Test
    void aReaderWhoOpensThePageOfHisPaidGpwebpayOrderAgainKeepsHisFeesPaid() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        PaymentGatewayRedirectResponse redirect = PaymentJobsTest.payTwoFeesAtTheGateway(program, 1200, "gpwebpayPaymentService", "gateway-gpwebpay");
        Map<String, String> order = query(URI.create(redirect.redirectUrl()).getRawQuery());
        int paymentId = Integer.parseInt(order.get("MERORDERNUM"));
        // the reader pays at the gateway page and comes back: paid
        assertEquals(200, client.send(HttpRequest.newBuilder(URI.create(redirect.redirectUrl())).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        HttpResponse<String> paidAtGateway = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gpwebpay.port() + "/gw/" + order.get("ORDERNUMBER") + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, program.send(client, "GET", "/payment/gpwebpay/return?" + URI.create(paidAtGateway.headers().firstValue("Location").orElseThrow()).getRawQuery(), null).statusCode());
        assertEquals("gateway-gpwebpay paid", paymentRow(paymentId));

        // he opens the order's gateway page again (back in his browser): the gateway refuses the order number as a duplicate (PRCODE 14) and sends him back
        HttpResponse<String> again = client.send(HttpRequest.newBuilder(URI.create(redirect.redirectUrl())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(303, again.statusCode(), again.body());
        HttpResponse<String> returned = program.send(client, "GET", "/payment/gpwebpay/return?" + URI.create(again.headers().firstValue("Location").orElseThrow()).getRawQuery(), null);
        assertTrue(returned.body().contains("byla úspěšně provedena"), returned.body());
        assertEquals("gateway-gpwebpay paid", paymentRow(paymentId));
        List<String> after = transactionsOf(1200);
        assertTrue(after.containsAll(List.of("30 1200 " + paymentId, "20 1200 " + paymentId)), after.toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    void everyGpwebpayOrderNumberIsOfAtMostTheFifteenDigitsTheGatewayTakes() throws Exception {
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        BasicUser payer = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1200);
        User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
        AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(new UserTypedBilance(payer, new BigDecimal("30"), program.ctx.getBean(AmountTypeLoader.class).getById(1200))));
        BasicPayCommand command = new BasicPayCommand("gateway-gpwebpay", payer, system, root, fees, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root));
        GpwebpayTemplate template = program.ctx.getBean(GpwebpayTemplate.class);
        // the order number's random part is one of 1000 values: 20000 orders give the longest number it can take
        GpwebpayPaymentOrder longest = template.createPaymentOrder(command, "1249");
        for (int i = 0; i < 20000; i++) {
            GpwebpayPaymentOrder order = template.createPaymentOrder(command, "1249");
            longest = order.getOrderNumber().length() > longest.getOrderNumber().length() ? order : longest;
        }
        // the gateway takes an ORDERNUMBER of at most 15 digits (a longer one is sent back with PRCODE 1, field too long)
        HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(template.createPaymentGatewayUrl(longest, root))).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, page.statusCode(), longest.getOrderNumber() + " " + page.headers().firstValue("Location").orElse(page.body()));
    }

    @Test
    void aLibrarianListingTheDeskPaymentsOfAReaderSeesTheNewestFirst() throws Exception {
        // pg1 paid at the desk on three days; su, the administrator, lists his payments (the search sorts them newest first)
        String clean = "delete from platby_placeni where id_platby_placeni between 1210 and 1212; delete from vaz_uziv_pujc where fk_uziv = 1210; "
                + "delete from def_uziv where fk_uziv = 1210; delete from osoby where fk_uziv = 1210; delete from uzivatele where id_uziv = 1210";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (1210, 'Pg su', 'su Pg', 'su', '"
                    + new BCryptPasswordEncoder().encode(PASSWORD) + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1210, 'Pg', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1210, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1210, 1)");
            st.executeUpdate("insert into platby_placeni (id_platby_placeni, provider, fk_pujc, fk_uziv_platce, fk_uziv, cas_vytvoreni, cas_zaplaceni) values "
                    + "(1210, 'cash', 1, 1200, 1210, '2026-12-01T10:00:00Z', '2026-12-01T10:00:00Z'), (1211, 'cash', 1, 1200, 1210, '2026-12-02T10:00:00Z', '2026-12-02T10:00:00Z'), "
                    + "(1212, 'cash', 1, 1200, 1210, '2026-12-03T10:00:00Z', '2026-12-03T10:00:00Z')");
        }
        try {
            String found = program.send(program.signedIn("su", PASSWORD), "GET", "/api/search?kind=payment&owner=1200", null).body();
            List<String> created = new ArrayList<>();
            Matcher createDate = Pattern.compile("\"createDate\":\"([^\"]*)\"").matcher(found);
            while (createDate.find()) {
                created.add(createDate.group(1));
            }
            assertEquals(List.of("2026-12-03T10:00:00Z", "2026-12-02T10:00:00Z", "2026-12-01T10:00:00Z"), created, found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    @Test
    void aLibrarianFindingPaymentsByCreationAndPayDateRangesSeesOnlyThoseOfTheRanges() throws Exception {
        // pg2 paid at the desk: one payment created on 5 Nov and paid on 6 Nov, one created on 6 Nov and paid on 7 Nov, one of 4 Nov unpaid
        String clean = "delete from platby_placeni where id_platby_placeni between 1220 and 1222; delete from vaz_uziv_pujc where fk_uziv = 1213; "
                + "delete from def_uziv where fk_uziv = 1213; delete from osoby where fk_uziv = 1213; delete from uzivatele where id_uziv = 1213";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (1213, 'Pg su', 'su Pg', 'su', '"
                    + new BCryptPasswordEncoder().encode(PASSWORD) + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1213, 'Pg', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1213, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1213, 1)");
            st.executeUpdate("insert into platby_placeni (id_platby_placeni, provider, fk_pujc, fk_uziv_platce, fk_uziv, cas_vytvoreni, cas_zaplaceni) values "
                    + "(1220, 'cash', 1, 1201, 1213, '2026-11-05T10:00:00Z', '2026-11-06T10:00:00Z'), (1221, 'cash', 1, 1201, 1213, '2026-11-06T10:00:00Z', '2026-11-07T10:00:00Z'), "
                    + "(1222, 'cash', 1, 1201, 1213, '2026-11-04T10:00:00Z', null)");
        }
        try {
            HttpClient su = program.signedIn("su", PASSWORD);
            Map<String, List<String>> found = new LinkedHashMap<>();
            for (String range : List.of("creationDate=[2026-11-05T00:00:00Z,2026-11-06T00:00:00Z)", "payDate=[2026-11-07T00:00:00Z,infinity)")) {
                String body = program.send(su, "GET", "/api/search?kind=payment&owner=1201&" + range.replace("[", "%5B").replace(",", "%2C").replace(")", "%29"), null).body();
                Matcher id = Pattern.compile("\"createDate\":\"[^\"]*\",\"id\":(\\d+)").matcher(body);
                found.put(range, new ArrayList<>());
                while (id.find()) {
                    found.get(range).add(id.group(1));
                }
            }
            assertEquals(Map.of("creationDate=[2026-11-05T00:00:00Z,2026-11-06T00:00:00Z)", List.of("1220"), "payDate=[2026-11-07T00:00:00Z,infinity)", List.of("1221")), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /** The gateway's return of the reader for the order with the result code and text (none where null), signed with its key. */
    private HttpResponse<String> gatewayReturn(Map<String, String> order, String primaryCode, String resultText) throws Exception {
        String result = String.join("|", "CREATE_ORDER", order.get("ORDERNUMBER"), order.get("MERORDERNUM"), primaryCode, "0") + (resultText == null ? "" : "|" + resultText);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(gatewayKey);
        signature.update(result.getBytes(StandardCharsets.UTF_8));
        String digest = Base64.getEncoder().encodeToString(signature.sign());
        signature.update((result + "|" + MERCHANT).getBytes(StandardCharsets.UTF_8));
        String digest1 = Base64.getEncoder().encodeToString(signature.sign());
        return program.send(HttpClient.newHttpClient(), "GET", "/payment/gpwebpay/return?OPERATION=CREATE_ORDER&ORDERNUMBER=" + order.get("ORDERNUMBER")
                + "&MERORDERNUM=" + order.get("MERORDERNUM") + "&PRCODE=" + primaryCode + "&SRCODE=0"
                + (resultText == null ? "" : "&RESULTTEXT=" + URLEncoder.encode(resultText, StandardCharsets.UTF_8)) + "&DIGEST=" + URLEncoder.encode(digest, StandardCharsets.UTF_8)
                + "&DIGEST1=" + URLEncoder.encode(digest1, StandardCharsets.UTF_8), null);
    }

    /** A PKCS12 keystore with one RSA key and its self-signed certificate, made by the JDK's keytool. */
    private static KeyStore keystore(Path dir, String alias) throws Exception {
        Path file = dir.resolve(alias + ".p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=Pg " + alias,
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", "pg-pass", "-keypass", "pg-pass")
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, keytool.waitFor(), output);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file.toFile())) {
            store.load(in, "pg-pass".toCharArray());
        }
        return store;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** Provider and whether paid of a payment row. */
    private static String paymentRow(int paymentId) throws Exception {
        try (Connection connection = RunningProgram.connect();
             PreparedStatement st = connection.prepareStatement("select provider, cas_zaplaceni is not null from platby_placeni where id_platby_placeni = ?")) {
            st.setInt(1, paymentId);
            try (ResultSet rs = st.executeQuery()) {
                assertTrue(rs.next());
                return rs.getString(1) + " " + (rs.getBoolean(2) ? "paid" : "null");
            }
        }
    }

    /** Ids of a payer's payments of a provider. */
    private static List<Integer> paymentsOf(int payer, String provider) throws Exception {
        List<Integer> ids = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             PreparedStatement st = connection.prepareStatement("select id_platby_placeni from platby_placeni where fk_uziv_platce = ? and provider = ? order by id_platby_placeni")) {
            st.setInt(1, payer);
            st.setString(2, provider);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    ids.add(rs.getInt(1));
                }
            }
        }
        return ids;
    }

    /** Items of a payment as "sum type", smallest first. */
    static List<String> paymentItems(int paymentId) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             PreparedStatement st = connection.prepareStatement("select castka, fk_popl from platby_placeni_polozky where fk_platby_placeni = ? order by castka")) {
            st.setInt(1, paymentId);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getBigDecimal(1).toPlainString() + " " + rs.getInt(2));
                }
            }
        }
        return rows;
    }

    /** Transactions of an owner as "sum type payment", oldest first. */
    static List<String> transactionsOf(int owner) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             PreparedStatement st = connection.prepareStatement("select castka, fk_popl, fk_platby_placeni from platby where fk_uziv_vlastnik = ? order by datcas, id_platby")) {
            st.setInt(1, owner);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    rows.add(rs.getBigDecimal(1).stripTrailingZeros().toPlainString() + " " + rs.getInt(2) + " " + rs.getObject(3));
                }
            }
        }
        return rows;
    }
}
