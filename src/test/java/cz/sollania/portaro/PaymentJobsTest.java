/*
 * Exercises the running program's payment features end to end against its database, a local SMTP
 * server and a local GoPay server, all three prepared once by start() and closed by stop(). Tests
 * act through HTTP calls with basic authorization or, where the licence refuses a route, through
 * the Spring beans behind it, then check the response, database rows or received mail. The fixture
 * users 1100-1103 and their transactions are shared, and several tests add payments to py1's fees,
 * so their assertions look for entries rather than compare whole lists. Rows a test adds for
 * itself are removed in its finally block, children before parents.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.AmountGroup;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.payment.BasicPayCommand;
import cz.sollania.portaro.payment.PaymentService;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.payment.UserTypedBilance;
import cz.sollania.portaro.template.TemplateEngine;
import cz.sollania.portaro.template.Templates;
import cz.sollania.portaro.finance.AmountTypeLoader;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.payment.provider.PaymentGatewayRedirectResponse;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.RegistrationExtensionProcessor;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtension;
import cz.sollania.portaro.user.payment.provider.gopay.GopayPayment;
import cz.sollania.portaro.user.payment.provider.gopay.GopayPaymentLoader;
import gopay.standin.GopayStandIn;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import jakarta.mail.internet.MimeMessage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import java.math.BigDecimal;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Payments from the start: a reader's fees and credits (transactions, amount types), a debt paid from
 * credit with its payment, and the payments that stay behind the licence (at the desk's virtual
 * terminal, by payment gateway, printing another reader's receipt).
 * Fixture rows: users 1100-1102 (py1 and py2 readers with fees, py3 librarian), amount types 1100-1101,
 * transactions 1100-1103, reader category PY; one test adds the family 1110, py5 1111 and his transactions 1110-1112,
 * another py6 1120 with his transactions 1120-1121, another py7 1130 (language English) mailed the receipt of his payment,
 * another py8 1140 with his transactions 1140-1141, another py10 1146 (named with angle brackets) with his transaction 1146,
 * another the family 1114 with its member py12 1115 and his transaction 1115, another py13 1116 with his transactions 1116-1117,
 * another py14 1125 with his transaction 1125, another py15 1135 with his transaction 1135.
 */
class PaymentJobsTest {

    /**
     * Clear-text password of the fixture users py1-py4 and of the single tests' users inserted
     * with a pwd column. The database keeps only its BCrypt hash, and the tests send this value
     * through basic authorization to log in.
     */
    private static final String PASSWORD = "secret-py";
    /**
     * JSON body of /api/payments/pay with the provider name put in by formatted(). py1 (1100) pays
     * at cashier department 1 two amounts of type 1100, 30 and 20, the same sums as his fixture
     * fees 1100 and 1101, 50 in all. A text block strips the incidental indentation, so the body
     * is the single JSON line.
     */
    private static final String READER_FEES = """
            {"provider":"%s","payer":1100,"cashierDepartment":1,"amounts":[{"owner":1100,"type":1100,"sum":30},{"owner":1100,"type":1100,"sum":20}]}""";

    /**
     * The program under test, started once for the class and shared by every test. Tests reach its
     * HTTP side through send() and basic() and its Spring beans through ctx.
     */
    private static RunningProgram program;
    /**
     * Local GoPay server. Its apiUrl() is written into the integ.gopay settings, and its port()
     * builds the URLs the tests use to pay a payment on the gateway side.
     */
    private static GopayStandIn gopay;
    /**
     * SMTP server receiving the program's mail. Only the English receipt test reads its messages.
     */
    private static GreenMail smtp;

    /**
     * Builds the fixture in a fixed order. It clears leftovers, inserts the category, amount
     * types, users, reader and staff rows and transactions, and writes the settings. It then
     * starts the GoPay server before its URL is stored, then SMTP, and starts the program last,
     * once every row and setting it may read exists. The deletes run first so that a run which
     * died before stop() cannot make the inserts clash on keys.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Username-Password login for department 1. The delete before each such insert keeps
            // one row per key even when an earlier run left the row behind.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Deletes go from dependent tables to the tables they point at: payment items,
            // payments, transactions, then person, reader, staff and user rows. The range
            // 1100-1149 covers the fixture users and every user id the single tests insert, so the
            // leftovers of an aborted test are removed too.
            st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik between 1100 and 1149");
            st.executeUpdate("delete from platby_placeni where fk_uziv between 1100 and 1149 or fk_uziv_platce between 1100 and 1149");
            // Transactions are matched by owner and also by their own id. This frees the fixture
            // ids 1100-1149 even where a row with such an id belongs to an owner outside the
            // range.
            st.executeUpdate("delete from platby where fk_uziv_vlastnik between 1100 and 1149 or id_platby between 1100 and 1149");
            st.executeUpdate("delete from osoby where fk_uziv between 1100 and 1149");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 1100 and 1149");
            st.executeUpdate("delete from ctenari where fk_uziv between 1100 and 1149");
            st.executeUpdate("delete from def_uziv where fk_uziv between 1100 and 1149");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 1100 and 1149");
            st.executeUpdate("delete from uzivatele where id_uziv between 1100 and 1149");
            // The category, amount types and branch are removed only after the rows that use them,
            // ready for the fresh inserts below.
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'PY'");
            st.executeUpdate("delete from def_popl where id_popl between 1100 and 1149");
            st.executeUpdate("delete from def_pujc where id_pujc = 1100");
            // a branch of the root department, where py4 owes a fee too
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1100, 'Py branch', 1100, 1, true, true, true)");
            // Reader category PY, shared by all fixture readers and by the readers the single
            // tests add.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('PY', 'Py reader', 1100, true, true, false)");
            // Amount type 1100 is a debt type (je_kreditni false) and 1101 a credit type. The
            // pay-debt-from-credit tests move money from 1101 to 1100.
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (1100, 'Py reminder fee', 1100, false, true), (1101, 'Py credit', 1101, true, true)");
            // One prepared insert is reused for py1-py4. The creation and activation event ids are
            // the same fixed value for every user the tests create.
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                // Hashed once and stored for all four users. A BCrypt hash carries its own salt,
                // so checking the one password against the same hash works for each of them.
                String password = new BCryptPasswordEncoder().encode(PASSWORD);
                // i runs from 0 to 3, giving ids 1100-1103 and usernames py1-py4. For i = 2 that
                // is id 1102, username py3, and display names 'Py py3' and 'py3 Py'.
                for (int i = 0; i < 4; i++) {
                    String name = "py" + (i + 1);
                    insert.setInt(1, 1100 + i);
                    insert.setString(2, "Py " + name);
                    insert.setString(3, name + " Py");
                    insert.setString(4, name);
                    insert.setString(5, password);
                    insert.executeUpdate();
                }
            }
            // Person rows for the four users, with the username as surname.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Py', username from uzivatele where id_uziv between 1100 and 1103");
            // py1 and py2 are readers of the root department, py3 its librarian
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'PY', 1, 'PYR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where id_uziv in (1100, 1101, 1103)");
            // Each of the three readers is linked to department 1, the department whose settings
            // the tests write.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1100, 1), (1101, 1), (1103, 1)");
            // Staff row for py3 (1102), the librarian the tests log in as and the user recorded on
            // the fixture transactions.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1102, 99, true, true)");
            // py3 is linked to department 1.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1102, 1)");
            // py1 owes two reminder fees, py2 one and has a credit of 100
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1100, 1100, -30, 1100, 1, 1102, 1, now() - interval '2 day', 'Py fee one'), "
                    + "(1101, 1100, -20, 1100, 1, 1102, 1, now() - interval '1 day', 'Py fee two'), "
                    + "(1102, 1101, -40, 1100, 1, 1102, 1, now() - interval '2 day', 'Py fee three'), "
                    + "(1103, 1101, 100, 1101, 1, 1102, 1, now() - interval '3 day', 'Py credit'), "
                    // py4 owes a reminder fee at the root department and another at its branch
                    + "(1104, 1103, -30, 1100, 1, 1102, 1, now() - interval '2 day', 'Py fee four'), "
                    + "(1105, 1103, -20, 1100, 1100, 1102, 1100, now() - interval '1 day', 'Py fee five')");
            // Terms link setting for department 1, read back by the redirect test.
            st.executeUpdate("delete from ini_file where fk_sekce = 'payment.gateway' and fk_klic = 'termsAndConditionsUrl'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('payment.gateway', 'termsAndConditionsUrl', 1, 'https://py.example/terms')");
            // Turns the virtual terminal on for department 1. The licence still refuses it over
            // HTTP, while the dispatcher bean takes it.
            st.executeUpdate("delete from ini_file where fk_sekce = 'payment.terminal.virtual' and fk_klic = 'enabled'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('payment.terminal.virtual', 'enabled', 1, 'true')");
            // GoPay on (its stand-in); the gateway itself stays behind the licence feature payment-gateway
            gopay = GopayStandIn.start(0, "py-client", "py-secret");
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.gopay'");
            // One setting row per pair, all for department 1: enabled, the server's API URL, the
            // client id, the secret and a goId.
            try (PreparedStatement setting = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.gopay', ?, 1, ?)")) {
                for (String[] row : new String[][] {{"enabled", "true"}, {"apiUrl", gopay.apiUrl()}, {"clientId", "py-client"}, {"clientSecret", "py-secret"}, {"goId", "8123456789"}}) {
                    setting.setString(1, row[0]);
                    setting.setString(2, row[1]);
                    setting.executeUpdate();
                }
            }
        }
        // Mail server, started before the program, which sends the receipt mail the English test
        // waits for.
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
    }

    /**
     * Closes in the opposite order to start(). Each handle is checked for null because start() may
     * have thrown before assigning it. Transactions tied to branch 1100 are then deleted before
     * the branch itself, since they reference it. The other fixture rows stay until the next
     * start() clears them.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (gopay != null) {
            gopay.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from platby where fk_pujc = 1100 or fk_pujc_pokladna = 1100");
            st.executeUpdate("delete from def_pujc where id_pujc = 1100");
        }
    }

    /**
     * Amount types are listed without logging in. A reader's own transactions come back with
     * notes, negative sums and the debt flag, and his request for py2's transactions is refused
     * without leaking them.
     */
    @Test
    void aReaderSeesHisFeesAndTheAmountTypesButNotAnothersFees() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // send() with a null body and no Authorization header, so the amount types are open to
        // anonymous callers.
        String types = program.send(client, "GET", "/api/amount-types", null).body();
        assertTrue(types.contains("\"id\":1100,\"name\":\"Py reminder fee\"") && types.contains("\"id\":1101,\"name\":\"Py credit\",\"category\""), types);

        HttpResponse<String> own = program.basic(client, "py1", PASSWORD, "/api/transactions?owner=1100");
        assertEquals(200, own.statusCode(), own.body());
        assertTrue(own.body().contains("\"note\":\"Py fee one\"") && own.body().contains("\"note\":\"Py fee two\""), own.body());
        // The sums -30 and -20 are marked as debts, and py2's fee three must not appear in py1's
        // list.
        assertTrue(own.body().contains("\"sum\":-30") && own.body().contains("\"sum\":-20") && own.body().contains("\"debt\":true"), own.body());
        assertTrue(!own.body().contains("Py fee three"), own.body());

        HttpResponse<String> others = program.basic(client, "py1", PASSWORD, "/api/transactions?owner=1101");
        // Refused with some status other than 200. The body is checked as well, so an error page
        // quoting py2's data would still fail.
        assertNotEquals(200, others.statusCode());
        assertTrue(!others.body().contains("Py fee three"), others.body());
    }

    /**
     * py2 pays his 40 fee from his 100 credit after py1's attempt on the same credit is refused.
     * The credit pays exactly the debt, 40, leaving 60 of type 1101.
     */
    @Test
    void aReaderPaysHisFeeFromHisCredit() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // another reader may not spend py2's credit
        HttpResponse<String> foreign = program.send(client, "POST", "/api/payments/pay-debt-from-credit", "{\"owner\":1101,\"targetType\":1100,\"sourceTypes\":[1101]}",
                "Authorization", RunningProgram.basicAuthorization("py1", PASSWORD));
        // The refusal must leave py2's two fixture rows as they were, credit 100 and fee -40, in
        // the order transactionsOf lists them.
        assertTrue(foreign.body().contains("not permitted"), foreign.body());
        assertEquals(List.of("100 1101 null", "-40 1100 null"), PaymentGatewayJobsTest.transactionsOf(1101));

        // The same request sent by the owner succeeds and reports the payment finished.
        HttpResponse<String> paid = program.send(client, "POST", "/api/payments/pay-debt-from-credit", "{\"owner\":1101,\"targetType\":1100,\"sourceTypes\":[1101]}",
                "Authorization", RunningProgram.basicAuthorization("py2", PASSWORD));
        assertEquals(200, paid.statusCode(), paid.body());
        assertTrue(paid.body().contains("\"finished\":true"), paid.body());

        // 40 taken from the credit and paid to the fee, the payment of provider credit paid now
        List<String> after = PaymentGatewayJobsTest.transactionsOf(1101);
        // Four entries: the two fixture rows, plus -40 taken from type 1101 and +40 booked to type
        // 1100.
        assertEquals(4, after.size(), after.toString());
        assertTrue(after.contains("-40 1101 null"), after.toString());
        // The +40 entry carries the payment id as its third field; for example, '40 1100 57' gives
        // 57.
        String feePayment = after.stream().filter(tx -> tx.startsWith("40 1100 ")).findFirst().orElseThrow();
        int paymentId = Integer.parseInt(feePayment.split(" ")[2]);
        // The payment row shows provider credit, payer py2 and a paid time, so a payment from
        // credit is finished at once rather than left pending.
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select provider, fk_uziv_platce, cas_zaplaceni is not null from platby_placeni where id_platby_placeni = " + paymentId)) {
            assertTrue(rs.next());
            assertEquals("credit", rs.getString(1));
            assertEquals(1101, rs.getInt(2));
            assertTrue(rs.getBoolean(3));
        }
        // The reader's own listing links the transaction to the payment by its id.
        HttpResponse<String> balance = program.basic(client, "py2", PASSWORD, "/api/transactions?owner=1101");
        assertTrue(balance.body().contains("\"paymentId\":" + paymentId), balance.body());
    }

    /**
     * Over HTTP, the virtual terminal and the GoPay gateway are both refused, with different
     * messages, and nothing is booked. A librarian's receipt of py2's payments is refused too.
     */
    @Test
    void paymentsAtTheDeskAndByGatewayStayBehindTheLicence() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // Snapshot of py1's transactions, compared after both refused payments to show that
        // neither wrote anything.
        List<String> before = PaymentGatewayJobsTest.transactionsOf(1100);
        // The librarian paying py1's fees at the virtual terminal meets the lending licence check.
        HttpResponse<String> terminal = program.send(client, "POST", "/api/payments/pay", READER_FEES.formatted("terminal-virtual"),
                "Authorization", RunningProgram.basicAuthorization("py3", PASSWORD));
        assertTrue(terminal.body().contains("dont have licence for lending"), terminal.body());

        // py1 paying at the gateway himself meets the payment-gateway feature check instead.
        HttpResponse<String> gateway = program.send(client, "POST", "/api/payments/pay", READER_FEES.formatted("gateway-gopay"),
                "Authorization", RunningProgram.basicAuthorization("py1", PASSWORD));
        assertTrue(gateway.body().contains("Feature payment-gateway is not enabled"), gateway.body());
        assertEquals(before, PaymentGatewayJobsTest.transactionsOf(1100));

        // a librarian's receipt of a reader's payments is a licensed print
        HttpResponse<String> receipt = program.basic(client, "py3", PASSWORD, "/users/print-receipt-of-payment?user=1101&fromDate=2026-01-01T00:00:00Z&toDate=2026-01-02T00:00:00Z");
        assertTrue(receipt.body().contains("dont have licence for lending"), receipt.body());
    }

    /**
     * An unknown payment id gives 404 rather than an empty answer, and the check of pending
     * payments answers 200 for a reader.
     */
    @Test
    void anUnknownPaymentIsNotFoundAndPendingPaymentsAreChecked() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> unknown = program.basic(client, "py1", PASSWORD, "/api/payments/1149000");
        assertEquals(404, unknown.statusCode(), unknown.body());
        assertEquals(200, program.basic(client, "py1", PASSWORD, "/api/payments/update-pending").statusCode());
    }

    /**
     * Calls the dispatcher bean directly. A provider that no service offers throws, and
     * terminal-virtual books py1's 30 and 20 at once as a paid payment with two items.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aReadersTwoFeesAreTakenAtTheVirtualTerminalBehindTheLicence() throws Exception {
        // behind the licence check (/api/payments/pay refuses the librarian): the payment dispatcher, as the program wires it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        BasicUser reader = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1100);
        BasicUser librarian = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1102);
        AmountTypeLoader types = program.ctx.getBean(AmountTypeLoader.class);
        // Two balances of py1 of type 1100, 30 and 20, the sums of his fixture fees.
        AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(
                new UserTypedBilance(reader, new BigDecimal("30"), types.getById(1100)),
                new UserTypedBilance(reader, new BigDecimal("20"), types.getById(1100))));
        // Fetched by bean name. It picks a service by the command's provider name, and an unknown
        // name ends in UnsupportedOperationException.
        PaymentService dispatcher = program.ctx.getBean("dispatchingPaymentService", PaymentService.class);
        // a provider nobody offers
        assertThrows(UnsupportedOperationException.class, () -> dispatcher.pay(new BasicPayCommand("terminal-gpe", reader, librarian, root, fees)));

        // This BasicPayCommand has five parts: provider, payer, the librarian py3, department 1
        // and the fees. The gateway tests put the system user where py3 stands here.
        ActionResponse taken = dispatcher.pay(new BasicPayCommand("terminal-virtual", reader, librarian, root, fees));
        assertTrue(taken.isFinished());
        int paymentId;
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select max(id_platby_placeni) from platby_placeni where provider = 'terminal-virtual' and fk_uziv_platce = 1100")) {
            assertTrue(rs.next());
            paymentId = rs.getInt(1);
        }
        // Paid at once: the terminal payment has a paid time.
        assertEquals("terminal-virtual paid", paymentRow(paymentId));
        // One item per fee, each with a sum of two decimals and the owner id.
        assertEquals(List.of("20.00 1100", "30.00 1100"), PaymentGatewayJobsTest.paymentItems(paymentId));
        List<String> after = PaymentGatewayJobsTest.transactionsOf(1100);
        // containsAll rather than equals, because py1's fixture fees and other tests' payments
        // stay in his list.
        assertTrue(after.containsAll(List.of("30 1100 " + paymentId, "20 1100 " + paymentId)), after.toString());
    }

    /**
     * Creates a GoPay payment for py1's 30 and 20 and sees it unpaid while the gateway reports
     * CREATED. It then pays it on the gateway and sees the next notification mark it paid and book
     * both fees.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aGopayPaymentOfTwoFeesIsCreatedBehindTheLicenceUnpaidThenPaidAtTheGateway() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // behind the licence check (/api/payments/pay refuses the gateway): the provider's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = payTwoFeesAtTheGateway(program, 1100, "gopayPaymentService", "gateway-gopay");
        // compareTo rather than equals, because BigDecimal.equals also compares scale, so 50 and
        // 50.00 would differ.
        assertEquals(0, new BigDecimal("50").compareTo(redirect.sumToPay()));
        // The redirect goes to the gateway page of the local GoPay server.
        assertTrue(redirect.redirectUrl().startsWith("http://localhost:" + gopay.port() + "/gw/"), redirect.redirectUrl());
        // The GoPay payment id is the last path segment; for example, '/gw/42' gives 42.
        long gopayId = Long.parseLong(redirect.redirectUrl().substring(redirect.redirectUrl().lastIndexOf('/') + 1));

        // Maps the GoPay id back to the program's own payment, whose id the database checks use.
        GopayPayment created = program.ctx.getBean(GopayPaymentLoader.class).getByGopayPaymentId(gopayId);
        int paymentId = created.getId();
        assertEquals(PaymentState.CREATED, created.getState());
        // Created but unpaid: the row has no paid time, which paymentRow shows as null.
        assertEquals("gateway-gopay null", paymentRow(paymentId));
        assertEquals(List.of("20.00 1100", "30.00 1100"), PaymentGatewayJobsTest.paymentItems(paymentId));

        // the gateway's notification: the program asks the gateway for the state, still unpaid
        HttpResponse<String> notified = program.send(client, "GET", "/api/payment/provider/gopay/notify?id=" + gopayId, null);
        assertTrue(notified.body().contains("50,00") && notified.body().contains("is in state CREATED"), notified.body());
        assertEquals("gateway-gopay null", paymentRow(paymentId));
        // No transaction of py1 carries the payment id yet, so nothing is booked before the
        // gateway reports PAID.
        assertTrue(PaymentGatewayJobsTest.transactionsOf(1100).stream().noneMatch(tx -> tx.endsWith(" " + paymentId)));
        HttpResponse<String> status = program.basic(client, "py1", PASSWORD, "/api/payments/" + paymentId);
        assertTrue(status.body().contains("\"state\":\"CREATED\"") && status.body().contains("\"gopayPaymentId\":" + gopayId), status.body());
        // a notification of a payment the gateway never made
        HttpResponse<String> unknown = program.send(client, "GET", "/api/payment/provider/gopay/notify?id=1149", null);
        assertEquals(404, unknown.statusCode(), unknown.body());

        // the reader pays at the gateway, the gateway notifies the program
        HttpResponse<String> paidAtGateway = client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gopay.port() + "/gw/" + gopayId + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, paidAtGateway.statusCode());
        HttpResponse<String> paid = program.send(client, "GET", "/api/payment/provider/gopay/notify?id=" + gopayId, null);
        assertTrue(paid.body().contains("50,00") && paid.body().contains("is in state PAID"), paid.body());
        // The payment is now paid in the database, shows as paid over the API and is booked to
        // both fees with its id.
        assertEquals("gateway-gopay paid", paymentRow(paymentId));
        assertTrue(program.basic(client, "py1", PASSWORD, "/api/payments/" + paymentId).body().contains("\"state\":\"PAID\""));
        List<String> after = PaymentGatewayJobsTest.transactionsOf(1100);
        assertTrue(after.containsAll(List.of("30 1100 " + paymentId, "20 1100 " + paymentId)), after.toString());
    }

    /**
     * After a gateway payment is paid, its refund time is set in the database directly. The return
     * page, fetched without logging in, must then name the state with the Czech word for refunded.
     */
    @Test
    void theGopayReturnPageNamesARefundedPaymentsStateInWords() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // behind the licence check (/api/payments/pay refuses the gateway): GoPay's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = payTwoFeesAtTheGateway(program, 1100, "gopayPaymentService", "gateway-gopay");
        long gopayId = Long.parseLong(redirect.redirectUrl().substring(redirect.redirectUrl().lastIndexOf('/') + 1));
        int paymentId = program.ctx.getBean(GopayPaymentLoader.class).getByGopayPaymentId(gopayId).getId();
        assertEquals(200, client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gopay.port() + "/gw/" + gopayId + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
        // the stand-in refunds nothing: the payment is refunded in the database
        try (Connection connection = RunningProgram.connect();
             PreparedStatement refund = connection.prepareStatement("update platby_placeni set cas_refundace = now() where id_platby_placeni = ?")) {
            // Exactly one row is updated, so the id found through the loader exists in the
            // payments table.
            refund.setInt(1, paymentId);
            assertEquals(1, refund.executeUpdate());
        }

        HttpResponse<String> page = program.send(client, "GET", "/payment/provider/gopay/return?id=" + gopayId, null);
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("Platba 50,00") && page.body().contains("je ve stavu Vrácená"), page.body());
    }

    /**
     * The redirect carries the terms link from the setting written in start(). Its text is
     * localized for department 1 in Czech and must read the Czech phrase for terms and conditions.
     */
    @Test
    @SuppressWarnings("unchecked")
    void theRedirectToTheGatewayLinksTheLibrarysTermsAndConditionsInWords() throws Exception {
        // behind the licence check (/api/payments/pay refuses the gateway): GoPay's own service, as the program wires it
        PaymentGatewayRedirectResponse redirect = payTwoFeesAtTheGateway(program, 1100, "gopayPaymentService", "gateway-gopay");
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // orElseThrow fails the test when the redirect comes without a terms link.
        var terms = redirect.termsAndConditionsLink().orElseThrow();
        assertEquals("https://py.example/terms Obchodní podmínky", terms.getUrl() + " " + terms.getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.forLanguageTag("cs")));
    }

    /**
     * py4 owes 30 at department 1 and 20 at branch 1100, both of type 1100. Paying 30 and 20 with
     * department 1 on the command must still clear each debt at the department where it was
     * booked.
     */
    @Test
    @SuppressWarnings("unchecked")
    void twoFeesOfOneTypeOwedAtTwoDepartmentsArePaidEachAtItsDepartment() throws Exception {
        // behind the licence check (/api/payments/pay refuses the librarian): the payment dispatcher, as the program wires it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        BasicUser reader = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1103);
        BasicUser librarian = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1102);
        AmountTypeLoader types = program.ctx.getBean(AmountTypeLoader.class);
        AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(
                new UserTypedBilance(reader, new BigDecimal("30"), types.getById(1100)),
                new UserTypedBilance(reader, new BigDecimal("20"), types.getById(1100))));
        // The payment must finish at once, as a virtual terminal payment does.
        assertTrue(program.ctx.getBean("dispatchingPaymentService", PaymentService.class).pay(new BasicPayCommand("terminal-virtual", reader, librarian, root, fees)).isFinished());

        // the 30 pays the fee of the root department, the 20 that of the branch: py4 owes nothing at either
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select fk_pujc, sum(castka) from platby where fk_uziv_vlastnik = 1103 group by fk_pujc order by fk_pujc")) {
            // Per-department sums of py4's transactions: -30 + 30 = 0 at 1 and -20 + 20 = 0 at
            // 1100. Had both payments been booked at department 1, the result would read '1 20'
            // and '1100 -20'.
            List<String> balances = new ArrayList<>();
            while (rs.next()) {
                // stripTrailingZeros().toPlainString() turns 0.00 into 0 and -20.00 into -20, so
                // the strings do not depend on the column's scale.
                balances.add(rs.getInt(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString());
            }
            assertEquals(List.of("1 0", "1100 0"), balances);
        }
    }

    /**
     * With no language asked for, the form comes in Czech. It carries the title for print settings
     * and the labels date from, date to and department for the fields fromDate, toDate and
     * cashierDepartments.
     */
    @Test
    void aLibrarianOpeningThePaymentsPrintGetsItsFormWithItsTitleAndLabelsInWords() throws Exception {
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/transaction-prints", "{}",
                "Authorization", RunningProgram.basicAuthorization("py3", PASSWORD));
        assertTrue(form.body().contains("\"formSetting\":{\"id\":\"transactionsPrint\",\"text\":\"Nastavení tisku\""), form.body());
        assertTrue(form.body().contains("\"label\":\"Datum od\",\"fieldName\":\"fromDate\"") && form.body().contains("\"label\":\"Datum do\",\"fieldName\":\"toDate\"")
                && form.body().contains("\"label\":\"Oddělení\",\"fieldName\":\"cashierDepartments\""), form.body());
    }

    /**
     * Two fees of 25 of the same type are paid through GoPay. Both must be paid, and the payment
     * must read the 50 the gateway took, not a single 25.
     */
    @Test
    @SuppressWarnings("unchecked")
    void twoEqualFeesPaidAtTheGatewayAreBothPaidAndTheirPaymentReadsTheSumTaken() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // behind the licence check (/api/payments/pay refuses the gateway): GoPay's own service, as the program wires it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        BasicUser payer = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1100);
        // The system user fills the command's second user part, and a background-jobs
        // authentication for department 1 comes with it.
        User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
        AmountTypeLoader types = program.ctx.getBean(AmountTypeLoader.class);
        AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(
                new UserTypedBilance(payer, new BigDecimal("25"), types.getById(1100)),
                new UserTypedBilance(payer, new BigDecimal("25"), types.getById(1100))));
        PaymentGatewayRedirectResponse redirect = (PaymentGatewayRedirectResponse) program.ctx.getBean("gopayPaymentService", PaymentService.class)
                .pay(new BasicPayCommand("gateway-gopay", payer, system, root, fees, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root)));
        long gopayId = Long.parseLong(redirect.redirectUrl().substring(redirect.redirectUrl().lastIndexOf('/') + 1));
        int paymentId = program.ctx.getBean(GopayPaymentLoader.class).getByGopayPaymentId(gopayId).getId();
        assertEquals(200, client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gopay.port() + "/gw/" + gopayId + "/pay"))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());

        // the gateway took 50: the payment reads 50 and books 50 to the fees
        HttpResponse<String> paid = program.send(client, "GET", "/api/payment/provider/gopay/notify?id=" + gopayId, null);
        // The notification reports 50,00 and PAID for the two equal fees together.
        assertTrue(paid.body().contains("50,00") && paid.body().contains("is in state PAID"), paid.body());
        // The two equal fees end as one item of 50.00.
        assertEquals(List.of("50.00 1100"), PaymentGatewayJobsTest.paymentItems(paymentId));
        List<String> after = PaymentGatewayJobsTest.transactionsOf(1100);
        // Adds up the sums of py1's type-1100 transactions carrying this payment id. Whether they
        // are booked as 25 + 25 or as one 50, they must give 50.
        assertEquals(0, new BigDecimal("50").compareTo(after.stream().filter(tx -> tx.endsWith(" 1100 " + paymentId)).map(tx -> new BigDecimal(tx.split(" ")[0])).reduce(BigDecimal.ZERO, BigDecimal::add)), after.toString());
    }

    /**
     * py5 owes this year's type 5 fee of 100 after paying last year's. Joining family 1110 through
     * /api/users/relations must cancel only this year's fee.
     */
    @Test
    void aReaderWhoPaidLastYearsRegistrationFeeAndJoinsAFamilyIsReleasedOnlyFromThisYearsFee() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // py5 (1111) paid last year's registration fee of 100 and owes this year's; the family 1110
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Family 1110 and py5 (1111) get no password, so the librarian py3 does the joining.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1110, 'Py family', 'Py family', 'pyfamily', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(1111, 'Py py5', 'py5 Py', 'py5', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // An instituce row for 1110, while py5 gets a person row instead.
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (1110, 'Py family', 1)");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1111, 'Py', 'py5')");
            // Registered 400 days ago, so both last year's and this year's fees fall within his
            // registration.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1111, 'PY', 1, 'PYRpy5', current_date - 400, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1111, 1)");
            // Type 5 rows: -100 400 days ago, +100 a day later and -100 35 days ago. Their sum is
            // -100 before the join.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1110, 1111, -100, 5, 1, 1102, 1, now() - interval '400 day', 'Py fee last year'), "
                    + "(1111, 1111, 100, 5, 1, 1102, 1, now() - interval '399 day', 'Py paid last year'), "
                    + "(1112, 1111, -100, 5, 1, 1102, 1, now() - interval '35 day', 'Py fee this year')");
        }
        // The finally block removes the test's rows whether or not the assertions pass.
        try {
            // The relation has 1110 as its target and 1111 as its only source.
            HttpResponse<String> joined = program.send(client, "POST", "/api/users/relations", "{\"target\":1110,\"sources\":[1111]}", "Authorization", RunningProgram.basicAuthorization("py3", PASSWORD));
            assertEquals(200, joined.statusCode(), joined.body());
            // this year's fee is cancelled, last year's stays paid: he owes nothing and has no credit of it
            try (Connection connection = RunningProgram.connect();
                 ResultSet rs = connection.createStatement().executeQuery("select sum(castka) from platby where fk_uziv_vlastnik = 1111 and fk_popl = 5")) {
                assertTrue(rs.next());
                // A sum of 0 shows the split. This year's -100 is cancelled, leaving -100 + 100.
                // Had last year's fee been cancelled too, 100 of credit would remain; had nothing
                // been cancelled, -100.
                assertEquals(0, BigDecimal.ZERO.compareTo(rs.getBigDecimal(1)), rs.getBigDecimal(1).toString());
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Relations in either direction go first, before the users they point at.
                st.executeUpdate("delete from uziv_vazby where fk_uziv in (1110, 1111) or fk_uziv_cil in (1110, 1111)");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1111");
                // vaz_cten_pujc keys the user as fk_uziv_cten, and the other tables as fk_uziv.
                for (String table : new String[] {"vaz_cten_pujc", "ctenari", "osoby", "instituce"}) {
                    st.executeUpdate("delete from " + table + " where " + (table.equals("vaz_cten_pujc") ? "fk_uziv_cten" : "fk_uziv") + " in (1110, 1111)");
                }
                st.executeUpdate("delete from uzivatele where id_uziv in (1110, 1111)");
            }
        }
    }

    /**
     * py6 pays his 40 fee from a 100 credit. His receipt, as the loader builds it, must list only
     * the 100 of money paid in, not the 40 moved from the credit.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aReaderWhoPaidAFeeFromHisCreditHasOnlyTheMoneyHePaidOnHisReceipt() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // py6 (1120) paid 100 into his credit an hour ago and owes a reminder fee of 40
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // formatted() puts the BCrypt hash into the insert, so py6 can log in and pay the fee
            // himself.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1120, 'Py py6', 'py6 Py', 'py6', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1120, 'Py', 'py6')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1120, 'PY', 1, 'PYRpy6', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1120, 1)");
            // Credit of 100 an hour ago and a fee of -40 two days ago. Only the credit is both
            // positive and inside the one-day window read below.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1120, 1120, 100, 1101, 1, 1102, 1, now() - interval '1 hour', 'Py6 credit'), "
                    + "(1121, 1120, -40, 1100, 1, 1102, 1, now() - interval '2 day', 'Py6 fee')");
        }
        try {
            HttpResponse<String> paid = program.send(client, "POST", "/api/payments/pay-debt-from-credit", "{\"owner\":1120,\"targetType\":1100,\"sourceTypes\":[1101]}",
                    "Authorization", RunningProgram.basicAuthorization("py6", PASSWORD));
            assertEquals(200, paid.statusCode(), paid.body());

            // behind the licence check (/users/print-receipt-of-payment needs the lending licence): his payments of the day, as the receipt loads them
            BasicUser reader = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1120);
            // Positive transactions of py6 from a day ago to a minute from now; the minute ahead
            // covers rows written just before. The +40 booked to the fee is positive too, and the
            // assertion expects the loader to leave it out.
            List<Transaction> receipt = program.ctx.getBean("transactionLoader", TransactionLoader.class).getAllPositive(reader, Instant.now().minus(1, ChronoUnit.DAYS), Instant.now().plus(1, ChronoUnit.MINUTES), null, null);
            // the 100 he paid; the fee paid from that credit brought no money
            assertEquals(List.of("Py6 credit"), receipt.stream().map(Transaction::getNote).toList());
            // AmountGroup adds up the listed transactions: 100.
            assertEquals(0, new BigDecimal("100").compareTo(new AmountGroup<>(receipt).getSum()), receipt.toString());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Items, then transactions, then payments, so nothing of py6 remains.
                st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik = 1120");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1120");
                st.executeUpdate("delete from platby_placeni where fk_uziv_platce = 1120");
                for (String table : new String[] {"vaz_cten_pujc", "ctenari", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where " + (table.equals("vaz_cten_pujc") ? "fk_uziv_cten" : "fk_uziv") + " = 1120");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 1120");
            }
        }
    }

    /** A reader whose language is English (his LOCALE preference) who paid his fees at the gateway is mailed the receipt in English. */
    @Test
    @SuppressWarnings("unchecked")
    void aReaderWhoseLanguageIsEnglishIsMailedTheReceiptOfHisGatewayPaymentInEnglish() throws Exception {
        // One client serves both the program's routes and the payment on the GoPay server.
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1130, 'Py py7', 'py7 Py', 'py7', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1130, 'Py', 'py7')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1130, 'PY', 1, 'PYRpy7', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1130, 1)");
            // py7's mail contact; the loop below looks for a message to this address.
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (1130, 'py7@readers.test', '2', 1)");
            // The preference row with value 'en' is what the English mail depends on.
            st.executeUpdate("insert into uziv_prefs (fk_uziv, fk_key, val) values (1130, 1, 'en')");
        }
        try {
            // behind the licence check (/api/payments/pay refuses the gateway): GoPay's own service, as the program wires it
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            BasicUser payer = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1130);
            User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
            // One fee of 30 of type 1100 for py7.
            AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(new UserTypedBilance(payer, new BigDecimal("30"), program.ctx.getBean(AmountTypeLoader.class).getById(1100))));
            PaymentGatewayRedirectResponse redirect = (PaymentGatewayRedirectResponse) program.ctx.getBean("gopayPaymentService", PaymentService.class)
                    .pay(new BasicPayCommand("gateway-gopay", payer, system, root, fees, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root)));
            long gopayId = Long.parseLong(redirect.redirectUrl().substring(redirect.redirectUrl().lastIndexOf('/') + 1));
            assertEquals(200, client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gopay.port() + "/gw/" + gopayId + "/pay"))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
            assertTrue(program.send(client, "GET", "/api/payment/provider/gopay/notify?id=" + gopayId, null).body().contains("is in state PAID"));
            // Placeholder body that the loop checks; a message to py7 replaces it and ends the
            // loop.
            String body = "no mail";
            // Polls up to 50 times with 200 ms pauses, about 10 seconds, rather than assuming the
            // mail is already there when notify answers. When nothing arrives, the body stays the
            // placeholder and the assertion below fails with it.
            for (int i = 0; i < 50 && body.equals("no mail"); i++) {
                for (MimeMessage message : smtp.getReceivedMessages()) {
                    // Only the first recipient of each message is compared.
                    if (message.getAllRecipients()[0].toString().equals("py7@readers.test")) {
                        // Removes quoted-printable soft line breaks, an '=' at a line end, so a
                        // phrase wrapped across lines can still be found.
                        body = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                    }
                }
                Thread.sleep(200);
            }
            // The English phrase must be present and the Czech verb absent, so a Czech mail with
            // an English part would fail too.
            assertTrue(body.contains("we confirm the receipt of the payment") && !body.contains("potvrzujeme"), body);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Mail sending rows go from their address and email children up to the sending
                // itself. GoPay link rows then go before the payments they reference.
                st.executeUpdate("delete from message_sending_email_address where message_sending_id in (select id from message_sending where recipient_user_id = 1130)");
                st.executeUpdate("delete from message_sending_email where message_sending_id in (select id from message_sending where recipient_user_id = 1130)");
                st.executeUpdate("delete from message_sending where recipient_user_id = 1130");
                st.executeUpdate("delete from platby_placeni_gopay where fk_platby_placeni in (select id_platby_placeni from platby_placeni where fk_uziv_platce = 1130)");
                st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik = 1130");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1130");
                st.executeUpdate("delete from platby_placeni where fk_uziv_platce = 1130");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1130");
                for (String table : new String[] {"uziv_prefs", "uziv_kontakty", "ctenari", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv = 1130");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 1130");
            }
        }
    }

    /**
     * py8 names credit type 1101 twice. His 100 credit must be spent once, paying 100 of the 150
     * fee.
     */
    @Test
    void aReaderPayingHisFeeFromHisCreditNamedTwiceSpendsNoMoreThanHisCredit() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // py8 (1140) has a credit of 100 and owes a reminder fee of 150
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1140, 'Py py8', 'py8 Py', 'py8', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1140, 'Py', 'py8')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1140, 'PY', 1, 'PYRpy8', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1140, 1)");
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1140, 1140, 100, 1101, 1, 1102, 1, now() - interval '3 day', 'Py8 credit'), "
                    + "(1141, 1140, -150, 1100, 1, 1102, 1, now() - interval '2 day', 'Py8 fee')");
        }
        try {
            // sourceTypes lists 1101 twice.
            HttpResponse<String> paid = program.send(client, "POST", "/api/payments/pay-debt-from-credit", "{\"owner\":1140,\"targetType\":1100,\"sourceTypes\":[1101,1101]}",
                    "Authorization", RunningProgram.basicAuthorization("py8", PASSWORD));
            assertEquals(200, paid.statusCode(), paid.body());

            // the 100 of his credit pays 100 of the fee: no credit left, 50 still owed
            List<String> balances = new ArrayList<>();
            // Per-type sums: 1100 is -150 + 100 = -50 and 1101 is 100 - 100 = 0. Spending the
            // credit twice would show 1101 as -100 and 1100 as 50.
            try (Connection connection = RunningProgram.connect();
                 ResultSet rs = connection.createStatement().executeQuery("select fk_popl, sum(castka) from platby where fk_uziv_vlastnik = 1140 group by fk_popl order by fk_popl")) {
                while (rs.next()) {
                    balances.add(rs.getInt(1) + " " + rs.getBigDecimal(2).stripTrailingZeros().toPlainString());
                }
            }
            assertEquals(List.of("1100 -50", "1101 0"), balances);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik = 1140");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1140");
                st.executeUpdate("delete from platby_placeni where fk_uziv_platce = 1140");
                for (String table : new String[] {"vaz_cten_pujc", "ctenari", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where " + (table.equals("vaz_cten_pujc") ? "fk_uziv_cten" : "fk_uziv") + " = 1140");
                }
                st.executeUpdate("delete from uzivatele where id_uziv = 1140");
            }
        }
    }

    /**
     * A payment of 25 by py10, whose name contains angle brackets, was taken at the branch desk.
     * It must print with the bracketed part kept when the payments print template renders the
     * branch's day. Jsoup would read unescaped brackets as a tag and drop them from text().
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianPrintingThePaymentsTakenAtTheBranchDeskReadsTheWholeNameOfAReaderNamedWithAngleBrackets() throws Exception {
        // py10 (1146), named 'Py py10 <Mladší>', paid 25 at the branch desk on 15.11.2026
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Angle brackets in both display names. py10 has only a person row and no reader row.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1146, 'Py py10 <Mladší>', 'py10 <Mladší> Py', 'py10', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1146, 'Py', 'py10 <Mladší>')");
            // +25 of type 1100 at branch 1100 with cash desk 1100, at 10:00 +01:00. That is 09:00
            // UTC, inside the day window below.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1146, 1146, 25, 1100, 1100, 1102, 1100, timestamptz '2026-11-15 10:00:00+01', 'Py10 paid')");
        }
        try {
            // behind the licence check (/users/print-payments needs the lending licence): the branch desk's payments of the day, as the print page loads and prints them
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            Department branch = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1100);
            // Window from one midnight UTC to the next.
            Instant from = Instant.parse("2026-11-15T00:00:00Z");
            Instant to = Instant.parse("2026-11-16T00:00:00Z");
            // No reader filter, and cashier departments limited to the branch.
            List<Transaction> taken = program.ctx.getBean("transactionLoader", TransactionLoader.class).getAllPositive(null, from, to, List.of(branch), null);
            User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
            // Template model: the branch as cashier department, the transactions as an AmountGroup
            // and both window bounds, rendered for department 1 in Czech.
            String page = program.ctx.getBean("templateEngine", TemplateEngine.class).build(Templates.TEMPLATE_PAYMENTS_PRINT, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root), root,
                    Map.of("cashierDepartments", List.of(branch), "payments", new AmountGroup<>(taken), "fromDate", from, "toDate", to), Locale.forLanguageTag("cs"));
            // the row of his payment: date, reader, type, sum, cashier
            assertEquals("15.11.2026 Py py10 <Mladší> Py reminder fee 25,00 Py py3", org.jsoup.Jsoup.parse(page).select(".payments-print tr").get(1).text(), page);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from platby where id_platby = 1146");
                st.executeUpdate("delete from osoby where fk_uziv = 1146");
                st.executeUpdate("delete from uzivatele where id_uziv = 1146");
            }
        }
    }

    /**
     * Equal from and to bounds must be read as that single day. The payment of 15:00 comes back,
     * and the one of 09:00 the next day does not.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aLibrarianPrintingThePaymentsTakenAtTheBranchDeskFromADayToTheSameDayGetsThatDaysPayments() throws Exception {
        // py11 (1148) paid 25 at the branch desk on 20.11.2026 at 15:00 and 10 on 21.11.2026 at 9:00
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1148, 'Py py11', 'py11 Py', 'py11', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // Times at +01:00 are 14:00 UTC on the first day and 08:00 UTC on the next.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1148, 1148, 25, 1100, 1100, 1102, 1100, timestamptz '2026-11-20 15:00:00+01', 'Py11 paid on the 20th'), "
                    + "(1149, 1148, 10, 1100, 1100, 1102, 1100, timestamptz '2026-11-21 09:00:00+01', 'Py11 paid on the 21st')");
        }
        try {
            // behind the licence check (/users/print-payments needs the lending licence): the print form's days (date-only, their midnight in the
            // library's zone) from 20.11.2026 to 20.11.2026, the branch desk's payments as the print page loads them
            Department branch = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1100);
            // 23:00 UTC is midnight at +01:00, the start of the first day. The payments lie 15 and
            // 33 hours after it, so the window that equal bounds open must reach the first and
            // stop before the second.
            Instant day = Instant.parse("2026-11-19T23:00:00Z");
            // The same instant is passed as both from and to.
            List<Transaction> taken = program.ctx.getBean("transactionLoader", TransactionLoader.class).getAllPositive(null, day, day, List.of(branch), null);
            assertEquals(List.of("Py11 paid on the 20th"), taken.stream().map(Transaction::getNote).toList());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from platby where id_platby in (1148, 1149)");
                st.executeUpdate("delete from uzivatele where id_uziv = 1148");
            }
        }
    }

    /** A family member (not its head) whose registration has run out pays his registration fee debt at the gateway: the paid payment is booked to the debt. */
    @Test
    @SuppressWarnings("unchecked")
    void aFamilyMemberWhoseRegistrationRanOutPayingHisRegistrationFeeAtTheGatewayHasThePaymentBooked() throws Exception {
        // py12 is a member of family 1114, his registration ended 5 days ago and he owes 100 of
        // type 5. Paying it through GoPay must book the payment to that debt and nothing else.
        HttpClient client = HttpClient.newHttpClient();
        // py12 (1115), member of the family 1114, registration ended 5 days ago, owes a registration fee of 100
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1114, 'Py family two', 'Py family two', 'pyfamily2', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(1115, 'Py py12', 'py12 Py', 'py12', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (1114, 'Py family two', 1)");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1115, 'Py', 'py12')");
            // Registration from 370 days ago to 5 days ago, so it has run out.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1115, 'PY', 1, 'PYRpy12', current_date - 370, current_date - 5, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1115, 1)");
            // Relation row linking py12 to the family 1114 as its member.
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (1115, 1114, '1')");
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1115, 1115, -100, 5, 1, 1102, 1, now() - interval '380 day', 'Py12 registration fee')");
        }
        try {
            // behind the licence check (/api/payments/pay refuses the gateway): GoPay's own service, as the program wires it
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            BasicUser payer = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1115);
            User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
            // Type 5 is set here by hand, because payTwoFeesAtTheGateway uses the reader id as the
            // type.
            AmountGroup<UserTypedBilance> fee = new AmountGroup<>(List.of(new UserTypedBilance(payer, new BigDecimal("100"), program.ctx.getBean(AmountTypeLoader.class).getById(5))));
            PaymentGatewayRedirectResponse redirect = (PaymentGatewayRedirectResponse) program.ctx.getBean("gopayPaymentService", PaymentService.class)
                    .pay(new BasicPayCommand("gateway-gopay", payer, system, root, fee, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root)));
            long gopayId = Long.parseLong(redirect.redirectUrl().substring(redirect.redirectUrl().lastIndexOf('/') + 1));
            int paymentId = program.ctx.getBean(GopayPaymentLoader.class).getByGopayPaymentId(gopayId).getId();
            assertEquals(200, client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + gopay.port() + "/gw/" + gopayId + "/pay"))
                    .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString()).statusCode());

            // the gateway's notification: the payment is paid and pays his debt; his registration stays with his family's
            HttpResponse<String> paid = program.send(client, "GET", "/api/payment/provider/gopay/notify?id=" + gopayId, null);
            assertTrue(paid.body().contains("is in state PAID"), paid.body());
            assertEquals("gateway-gopay paid", paymentRow(paymentId));
            // Exactly the debt and the +100 payment with its id: the paid payment creates no other
            // transaction for py12.
            assertEquals(List.of("-100 5 null", "100 5 " + paymentId), PaymentGatewayJobsTest.transactionsOf(1115));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Relations first, then GoPay link rows, items, transactions and payments, then
                // the user's own rows.
                st.executeUpdate("delete from uziv_vazby where fk_uziv in (1114, 1115) or fk_uziv_cil in (1114, 1115)");
                st.executeUpdate("delete from platby_placeni_gopay where fk_platby_placeni in (select id_platby_placeni from platby_placeni where fk_uziv_platce = 1115)");
                st.executeUpdate("delete from platby_placeni_polozky where fk_uziv_vlastnik = 1115");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1115");
                st.executeUpdate("delete from platby_placeni where fk_uziv_platce = 1115");
                for (String table : new String[] {"vaz_cten_pujc", "ctenari", "osoby", "instituce"}) {
                    st.executeUpdate("delete from " + table + " where " + (table.equals("vaz_cten_pujc") ? "fk_uziv_cten" : "fk_uziv") + " in (1114, 1115)");
                }
                st.executeUpdate("delete from uzivatele where id_uziv in (1114, 1115)");
            }
        }
    }

    /** A reader printing the receipt of his payments with haléře, and the desk's print of them, read the amounts as Czech writes them. */
    @Test
    @SuppressWarnings("unchecked")
    void aReaderPrintingTheReceiptOfPaymentsWithHalereReadsTheAmountsAsCzechWritesThem() throws Exception {
        // py13 (1116) paid 30.5 and 20.25 at the root department's desk on 25.11.2026
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // py13 gets a password so he can open his own receipt.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1116, 'Py py13', 'py13 Py', 'py13', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1116, 'Py', 'py13')");
            // Two payments with haléře, 30.5 and 20.25, at department 1, at 10:00 and 11:00 +01:00
            // on one day, inside the UTC day window below.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values "
                    + "(1116, 1116, 30.5, 1100, 1, 1102, 1, timestamptz '2026-11-25 10:00:00+01', 'Py13 paid one'), "
                    + "(1117, 1116, 20.25, 1100, 1, 1102, 1, timestamptz '2026-11-25 11:00:00+01', 'Py13 paid two')");
        }
        try {
            String from = "2026-11-25T00:00:00Z";
            String to = "2026-11-26T00:00:00Z";
            // The reader asks for his own receipt as HTML. Unlike the librarian's receipt of py2,
            // refused earlier, this one must answer 200.
            HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/users/print-receipt-of-payment?user=1116&fromDate=" + from + "&toDate=" + to, null,
                    "Accept", "text/html", "Authorization", RunningProgram.basicAuthorization("py13", PASSWORD));
            assertEquals(200, page.statusCode(), page.body());
            var receipt = org.jsoup.Jsoup.parse(page.body()).select(".payments-receipt tr");
            // Rows 1 and 2 hold the payments with the sum in their third cell, and row 3 the total
            // in its second. The expected text is 30,50, 20,25 and 30.5 + 20.25 = 50,75, written
            // with two decimals and a comma.
            assertEquals("30,50 20,25 50,75", receipt.get(1).child(2).text() + " " + receipt.get(2).child(2).text() + " " + receipt.get(3).child(1).text(), page.body());

            // behind the licence check (/users/print-payments needs the lending licence): the same payments as the desk's print page prints them
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            BasicUser reader = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(1116);
            // The same two payments through the loader, filtered by reader only.
            List<Transaction> taken = program.ctx.getBean("transactionLoader", TransactionLoader.class).getAllPositive(reader, Instant.parse(from), Instant.parse(to), null, null);
            User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
            // Rendered without fromDate and toDate in the model, unlike the branch print.
            String print = program.ctx.getBean("templateEngine", TemplateEngine.class).build(Templates.TEMPLATE_PAYMENTS_PRINT, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root), root,
                    Map.of("cashierDepartments", List.of(root), "payments", new AmountGroup<>(taken)), Locale.forLanguageTag("cs"));
            var rows = org.jsoup.Jsoup.parse(print).select(".payments-print tr");
            // In the desk print the sum is the fourth cell of each payment row, and the total
            // again the second cell of row 3.
            assertEquals("30,50 20,25 50,75", rows.get(1).child(3).text() + " " + rows.get(2).child(3).text() + " " + rows.get(3).child(1).text(), print);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from platby where id_platby in (1116, 1117)");
                st.executeUpdate("delete from osoby where fk_uziv = 1116");
                st.executeUpdate("delete from uzivatele where id_uziv = 1116");
            }
        }
    }

    /** Provider and whether paid of a payment row. */
    private static String paymentRow(int paymentId) throws Exception {
        // Returns 'provider paid' or 'provider null', for example 'gateway-gopay null' for a
        // created payment. It fails the test when no payment has the id.
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select provider, cas_zaplaceni is not null from platby_placeni where id_platby_placeni = " + paymentId)) {
            assertTrue(rs.next());
            return rs.getString(1) + " " + (rs.getBoolean(2) ? "paid" : "null");
        }
    }

    /** Two fees (30 and 20) of the reader, of the amount type with the reader's id, paid through a gateway's own payment service as the program wires it (behind the licence check of /api/payments/pay). */
    @SuppressWarnings("unchecked")
    static PaymentGatewayRedirectResponse payTwoFeesAtTheGateway(RunningProgram program, int reader, String serviceBean, String provider) {
        // Uses the reader id both to load the payer and as the amount type id. It therefore fits
        // only a reader whose id is also an amount type, as 1100 is.
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        BasicUser payer = ((ByIdLoadable<BasicUser, Integer>) program.ctx.getBean("basicUserLoader")).getById(reader);
        // The system user and a background-jobs authentication for department 1 fill the command's
        // user and authentication parts.
        User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
        UserAuthentication auth = StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root);
        AmountTypeLoader types = program.ctx.getBean(AmountTypeLoader.class);
        AmountGroup<UserTypedBilance> fees = new AmountGroup<>(List.of(
                new UserTypedBilance(payer, new BigDecimal("30"), types.getById(reader)),
                new UserTypedBilance(payer, new BigDecimal("20"), types.getById(reader))));
        // The cast throws ClassCastException if the service answers with another kind of response.
        return (PaymentGatewayRedirectResponse) program.ctx.getBean(serviceBean, PaymentService.class).pay(new BasicPayCommand(provider, payer, system, root, fees, root, auth));
    }

    /**
     * With Accept-Language en, the librarian's payment search form labels the provider, date and
     * transaction id fields in English.
     */
    @Test
    void thePaymentSearchFormOfALibrarianBrowsingInEnglishLabelsItsFieldsInEnglish() throws Exception {
        String forms = program.send(HttpClient.newHttpClient(), "GET", "/api/forms?type=payment-search&kind=payment", null,
                "Authorization", RunningProgram.basicAuthorization("py3", PASSWORD), "Accept-Language", "en").body();
        assertTrue(forms.contains("\"label\":\"Payment method\",\"fieldName\":\"provider\"") && forms.contains("\"label\":\"Date from\",\"fieldName\":\"inclusiveFromCreationDate\"")
                && forms.contains("\"label\":\"Date to\",\"fieldName\":\"exclusiveToCreationDate\"") && forms.contains("\"label\":\"Transaction number\",\"fieldName\":\"transactionId\""), forms);
    }

    /**
     * A debt booked with neither cashier nor cash desk must not break the reader's own listing.
     */
    @Test
    void aReaderWhoseDebtWasBookedWithoutACashierSeesHisTransactions() throws Exception {
        // py14 (1125) owes a reminder fee of 15 booked with no cashier and no cash desk (both columns empty)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1125, 'Py py14', 'py14 Py', 'py14', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1125, 'Py', 'py14')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1125, 'PY', 1, 'PYRpy14', current_date - 10, current_date + 300, true, false, '0', '0')");
            // The cashier and cash desk columns are left out of the insert, so they stay empty.
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, datcas, poznamka) values (1125, 1125, -15, 1100, 1, now() - interval '1 day', 'Py14 fee')");
        }
        try {
            HttpResponse<String> own = program.basic(HttpClient.newHttpClient(), "py14", PASSWORD, "/api/transactions?owner=1125");
            assertEquals(200, own.statusCode(), own.body());
            assertTrue(own.body().contains("\"note\":\"Py14 fee\"") && own.body().contains("\"sum\":-15"), own.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from platby where id_platby = 1125");
                st.executeUpdate("delete from ctenari where fk_uziv = 1125");
                st.executeUpdate("delete from osoby where fk_uziv = 1125");
                st.executeUpdate("delete from uzivatele where id_uziv = 1125");
            }
        }
    }

    /**
     * py15 has paid 40 of type 5 ahead, and his registration ends in 10 days. With payment forced
     * before extending, the auto extension must still go ahead, because nothing is owed.
     */
    @Test
    @SuppressWarnings("unchecked")
    void aReaderWhoPaidHisRegistrationFeeAheadHasHisFreeRegistrationExtendedWhereThePaymentIsForcedBeforeTheExtension() throws Exception {
        // py15 (1135), a reader of the free category PY, paid 40 of a registration fee ahead (transaction 1135); payment forced before extending
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(1135, 'Py py15', 'py15 Py', 'py15', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1135, 'Py', 'py15')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1135, 'PY', 1, 'PYRpy15', current_date - 355, current_date + 10, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1135, 1)");
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, poznamka) values (1135, 1135, 40, 5, 1, 1102, 1, now() - interval '1 day', 'Py15 registration fee ahead')");
            // The setting is turned on for department 1 without a delete first; the finally block
            // removes it.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user.readerAccount', 'forcePaymentBeforeExtendingRegistrationPeriod', 1, 'true')");
        }
        try {
            // The cache is cleared so the program reads the new setting. It is cleared again after
            // the cleanup, so the removed setting is not served from the cache.
            program.basic(HttpClient.newHttpClient(), "py3", PASSWORD, "/api/cache/invalidate-all");
            // behind the licence check (a librarian's /api/users/registration-extend): the extension processor, as the program wires it
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
            // The full User from userLoader, not the BasicUser the payment tests load.
            User reader = ((ByIdLoadable<User, Integer>) program.ctx.getBean("userLoader")).getById(1135);
            // nothing is owed of the registration fee: the free extension goes ahead
            Optional<RegistrationPeriodExtension> extended = program.ctx.getBean("debtSavingRegistrationExtensionProcessor", RegistrationExtensionProcessor.class)
                    .autoExtendRegistrationPeriod(new AutoExtendRegistrationPeriodCommand(reader, system, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root), true, true));
            // A present result means the extension was made.
            assertTrue(extended.isPresent());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic = 'forcePaymentBeforeExtendingRegistrationPeriod'");
                st.executeUpdate("delete from platby where fk_uziv_vlastnik = 1135");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 1135");
                st.executeUpdate("delete from ctenari where fk_uziv = 1135");
                st.executeUpdate("delete from osoby where fk_uziv = 1135");
                st.executeUpdate("delete from uzivatele where id_uziv = 1135");
            }
            program.basic(HttpClient.newHttpClient(), "py3", PASSWORD, "/api/cache/invalidate-all");
        }
    }
}
