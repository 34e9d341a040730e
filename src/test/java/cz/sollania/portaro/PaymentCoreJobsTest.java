package cz.sollania.portaro;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import com.icegreen.greenmail.util.GreenMail;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.appserver.mapping.MappingAppserverService;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.loan.LoanId;
import cz.sollania.portaro.loan.returning.AppserverReturningService;
import cz.sollania.portaro.loan.returning.LoanReturnCommand;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.conversation.ActionResponse;
import cz.sollania.portaro.conversation.ActionResponseWithText;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.finance.Currency;
import cz.sollania.portaro.finance.Price;
import cz.sollania.portaro.loan.Loan;
import cz.sollania.portaro.loan.returning.ReturningResult;
import cz.sollania.portaro.payment.Payment;
import cz.sollania.portaro.payment.PaymentState;
import cz.sollania.portaro.payment.Transaction;
import cz.sollania.portaro.payment.TransactionLoader;
import cz.sollania.portaro.user.payment.provider.PaymentLoader;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.registration.AutoExtendRegistrationPeriodCommand;
import cz.sollania.portaro.user.registration.RegistrationExtensionProcessor;
import cz.sollania.portaro.user.registration.RegistrationPeriodExtension;
import cz.sollania.portaro.view.web.rest.payment.UserBalanceIsNotSufficientException;
import java.util.Optional;

import java.math.BigDecimal;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The core of payments and loans: a debt paid from credit and its payment, the form of paying from credit offering the
 * reader's credit, the fee of a processed reservation, the payments taken at a cash desk, the pay form of a reader's debts (a family member's without the registration fee), the answer to a late return and its fine charged to the reader, the options of a loan request, the extension of a registration where payment is forced before it.
 * Fixture rows: users 5200-5207 (pco1, pco2, pco4, pco6, pco7 and pco8 readers, pco3 librarian, pco5 the family of pco4; 5208 pco9 in one test), amount types 5200-5201 and 5203 (fines),
 * transactions 5200-5214, payments 5200 and 5245-5246 (5247 the su searching them), department 5200 (branch of the root, at 127.0.0.85 in one test, at 127.0.1.67 in another), reader categories PCO and PCF, fond 5200 with
 * record ...5200 and its exemplars 5200 and 5201 (status, location 5200, loan category PCO and its rule, PCO codebook rows), pco1's reservation 5200, pco7's loan 5201.
 */
class PaymentCoreJobsTest {

    private static final String PASSWORD = "secret-pco";
    private static final String BOOK = "00000000-0000-4000-8000-000000005200";

    private static RunningProgram program;
    private static GreenMail smtp;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic = 'forcePaymentBeforeExtendingRegistrationPeriod'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user.readerAccount', 'forcePaymentBeforeExtendingRegistrationPeriod', 1, 'true')");
            st.executeUpdate("delete from platby_placeni_polozky where fk_platby_placeni between 5200 and 5249 or fk_uziv_vlastnik between 5200 and 5249");
            st.executeUpdate("delete from platby_placeni where id_platby_placeni between 5200 and 5249 or fk_uziv_platce between 5200 and 5249");
            st.executeUpdate("delete from platby where fk_uziv_vlastnik between 5200 and 5249 or id_platby between 5200 and 5249");
            deleteMessages(st);
            st.executeUpdate("delete from uziv_kontakty where fk_uziv between 5200 and 5249");
            st.executeUpdate("delete from osoby where fk_uziv between 5200 and 5249");
            st.executeUpdate("delete from instituce where fk_uziv between 5200 and 5249");
            st.executeUpdate("delete from uziv_vazby where fk_uziv between 5200 and 5249 or fk_uziv_cil between 5200 and 5249");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 5200 and 5249");
            st.executeUpdate("delete from ctenari where fk_uziv between 5200 and 5249");
            st.executeUpdate("delete from def_uziv where fk_uziv between 5200 and 5249");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 5200 and 5249");
            st.executeUpdate("delete from uzivatele where id_uziv between 5200 and 5249");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('PCO', 'PCF')");
            st.executeUpdate("delete from def_popl where id_popl between 5200 and 5249");
            st.executeUpdate("delete from def_pujc where id_pujc between 5200 and 5249");
            deleteExemplar(st);
            st.executeUpdate("delete from kat1_4 where id_zaz between 5200 and 5249");
            st.executeUpdate("delete from record where id = '" + BOOK + "'");
            st.executeUpdate("delete from def_fond where id_fond between 5200 and 5249");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (5200, 'Pco books', 5200, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + BOOK + "', 5200, 'Pco book', 5200, 'pco book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK + "', 5200, 'Pco Author', 2020)");
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (5200, 'Pco branch', 5200, 1, true, true, false)");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('PCO', 'Pco reader', 5200, true, true, false)");
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol) values (5200, 'Pco fee', 5200, false, true), (5201, 'Pco credit', 5201, true, true)");
            // the library's fines for late returns (amount type of category 4)
            st.executeUpdate("insert into def_popl (id_popl, nazev, fk_typpopl, poradi, je_kreditni, je_povol) values (5203, 'Pco fine', 4, 5203, false, true)");
            // the Pco book has the exemplar 5200 of loan category PCO; the rule of the readers PCO and the loan category PCO sets no fees, a fine of 2 a day late
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (5200, 'Pco lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (5200, 'Pco store', 'PCO', 5200)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl) values ('PCO', 'Pco loan', 5200, true, false, true, true, false)");
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, max_vyp, pokuta) values ('PCO', 'PCO', true, true, 30, 2, 10, 2)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('PCO', 'Pco themes', 5200)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('PCO', 'Pco purchase', 5200)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('PCO', 'Pco account', 5200, false)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK + "', 1, '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (5200, '" + BOOK + "', 5200, 1, 5200, 5200, 5200, 'PCO', 'PCO-5200', 'Pco S 5200', 'PCO5200', 1, now(), 0, 'PCO', 'PCO', 'PCO')");
            st.executeUpdate("update def_popl set fk_typpopl = 1 where id_popl = 5200");
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, ?, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")) {
                String password = new BCryptPasswordEncoder().encode(PASSWORD);
                for (int i = 0; i < 8; i++) {
                    String name = "pco" + (i + 1);
                    insert.setInt(1, 5200 + i);
                    insert.setString(2, "Pco " + name);
                    insert.setString(3, name + " Pco");
                    insert.setString(4, name);
                    insert.setString(5, password);
                    insert.executeUpdate();
                }
            }
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Pco', username from uzivatele where id_uziv in (5200, 5201, 5202, 5203, 5205, 5206, 5207)");
            // pco5 is a family, pco4 its member
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (5204, 'Pco family', 1)");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (5203, 5204, '1')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'PCO', 1, 'PCOR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where id_uziv in (5200, 5201, 5203, 5206, 5207)");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5200, 1), (5201, 1), (5203, 1), (5206, 1), (5207, 1)");
            // pco6 is a reader of the category PCF, whose registration of 12 months costs 100; it ends in 10 days
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina, doba_reg, popl_reg) values ('PCF', 'Pco paying reader', 5201, true, true, false, 12, 100)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (5205, 'PCF', 1, 'PCORpco6', current_date - 355, current_date + 10, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5205, 1)");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (5202, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5202, 1)");
            // pco1 owes a fee of 30 at the root and 20 at the branch, a cash payment 5200 paid 15 of it at the root desk and 10 were paid at the branch desk; pco2 owes 40 and has a credit of 50
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, fk_platby_placeni, poznamka) values "
                    + "(5200, 5200, -30, 5200, 1, 5202, 1, now() - interval '3 day', null, 'Pco fee one'), "
                    + "(5201, 5200, -20, 5200, 5200, 5202, 5200, now() - interval '2 day', null, 'Pco fee two'), "
                    + "(5202, 5200, 15, 5200, 1, 5202, 1, now() - interval '1 day', 5200, 'Pco paid'), "
                    + "(5203, 5201, 50, 5201, 1, 5202, 1, now() - interval '1 day', null, 'Pco credit'), "
                    + "(5204, 5201, -40, 5200, 1, 5202, 1, now() - interval '2 day', null, 'Pco fee three'), "
                    + "(5205, 5200, 10, 5200, 5200, 5202, 5200, now() - interval '1 day', null, 'Pco paid at the branch'), "
                    // pco4 owes the registration fee (the start amount type 5) and a fee
                    + "(5206, 5203, -100, 5, 1, 5202, 1, now() - interval '2 day', null, 'Pco registration fee'), "
                    + "(5207, 5203, -30, 5200, 1, 5202, 1, now() - interval '2 day', null, 'Pco fee four'), "
                    // pco6 paid 40 of his next registration fee ahead
                    + "(5208, 5205, 40, 5, 1, 5202, 1, now() - interval '1 day', null, 'Pco registration fee ahead')");
            // pco1's reservation of the Pco book waits for its exemplar; he is told by e-mail
            st.executeUpdate("update ctenari set typ_tisk_reze = '1' where fk_uziv = 5200");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) values (5200, 'pco1@readers.test', '2', 1)");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) values (5200, '" + BOOK + "', 5200, 1, 53, 0)");
            st.executeUpdate("insert into platby_placeni (id_platby_placeni, provider, fk_pujc, fk_uziv_platce, fk_uziv, cas_vytvoreni, cas_zaplaceni) values "
                    + "(5200, 'cash', 1, 5200, 5202, now() - interval '1 day', now() - interval '1 day')");
            st.executeUpdate("insert into platby_placeni_polozky (fk_platby_placeni, fk_uziv_vlastnik, castka, fk_popl) values (5200, 5200, 15, 5200)");
        }
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
    }

    private static void deleteMessages(Statement st) throws Exception {
        for (String table : new String[] {"message_sending_email_address", "message_sending_email", "message_sending_internal", "message_sending_post", "message_sending_sms"}) {
            st.executeUpdate("delete from " + table + " where message_sending_id in (select id from message_sending where recipient_user_id between 5200 and 5249)");
        }
        st.executeUpdate("delete from message_sending where recipient_user_id between 5200 and 5249");
        st.executeUpdate("delete from message where target_user_id between 5200 and 5249");
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'user.readerAccount' and fk_klic = 'forcePaymentBeforeExtendingRegistrationPeriod'");
            deleteMessages(st);
            deleteExemplar(st);
            // the fine type would charge the late returns of the classes run after
            st.executeUpdate("delete from platby where fk_popl = 5203");
            st.executeUpdate("delete from def_popl where id_popl = 5203");
        }
    }

    /** The exemplar 5200, pco1's reservation of it and their codebook rows. */
    private static void deleteExemplar(Statement st) throws Exception {
        st.executeUpdate("delete from vypuc2 where id_vypuc between 5200 and 5249");
        st.executeUpdate("delete from kat1_5 where id_ex between 5200 and 5249");
        st.executeUpdate("delete from record_holding where record_id = '" + BOOK + "'");
        st.executeUpdate("delete from def_ctenvyp where fk_ctenkat = 'PCO'");
        st.executeUpdate("delete from def_vypkat where id_vypkat = 'PCO'");
        st.executeUpdate("delete from def_status where id_status = 5200");
        st.executeUpdate("delete from def_lokace where id_lokace = 5200");
        st.executeUpdate("delete from def_temskup where id_temskup = 'PCO'");
        st.executeUpdate("delete from def_zpnab where id_zpnab = 'PCO'");
        st.executeUpdate("delete from def_ucty where id_uctu = 'PCO'");
    }

    @Test
    void aReaderPaysHisFeeFromHisCreditAndThePaymentHoldsWhatWasPaid() throws Exception {
        HttpResponse<String> paid = program.send(HttpClient.newHttpClient(), "POST", "/api/payments/pay-debt-from-credit", "{\"owner\":5201,\"targetType\":5200,\"sourceTypes\":[5201]}",
                "Authorization", RunningProgram.basicAuthorization("pco2", PASSWORD));
        assertEquals(200, paid.statusCode(), paid.body());
        int paymentId;
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select fk_platby_placeni from platby where fk_uziv_vlastnik = 5201 and castka = 40 and fk_popl = 5200")) {
            assertTrue(rs.next());
            paymentId = rs.getInt(1);
        }
        // the credit payment, as the program loads it (payment search, exports): 40 paid to the fee
        Payment payment = program.ctx.getBean("purePaymentLoader", PaymentLoader.class).getById(paymentId);
        assertEquals(PaymentState.PAID, payment.getState());
        assertEquals(0, new BigDecimal("40").compareTo(payment.getSumToPay()), payment.toString());
        assertEquals(List.of("5201 40.00 5200"), payment.getItems().stream().map(item -> item.getOwner().getId() + " " + item.getSum() + " " + item.getType().getId()).toList());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLateReturnAnswersTheFineInCrowns() throws Exception {
        // behind the licence check (returning at the desk needs the lending licence): the answer to a late return, as the program words it,
        // the fine in the program's default currency (as the returning service prices it)
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        ContextualFunction<ReturningResult, Department, ActionResponse> answer = program.ctx.getBean("returningResultToResponseConverter", ContextualFunction.class);
        Currency currency = ((Provider<Currency>) program.ctx.getBean("defaultCurrencyProvider")).get();
        ActionResponse returned = answer.getOn(new ReturningResult(Mockito.mock(Loan.class), null, new Price(new BigDecimal("20.00"), currency)), root);
        String text = ((ActionResponseWithText) returned).getText().localize(program.ctx.getBean("translator", Translator.class), root, Locale.ENGLISH);
        assertEquals("Returned, fine 20 Kč", text);
    }

    @Test
    void theOptionsOfALoanRequestGiveBackTheRequestedDocument() throws Exception {
        HttpResponse<String> options = program.send(HttpClient.newHttpClient(), "POST", "/api/loan-items/request", "[{\"document\":\"" + BOOK + "\"}]",
                "Authorization", RunningProgram.basicAuthorization("pco1", PASSWORD));
        assertEquals(200, options.statusCode(), options.body());
        // the items come back with the options, for the reader's client to send again with the chosen one
        JsonNode items = new ObjectMapper().readTree(options.body()).get("originalRequestItems");
        assertEquals(1, items.size(), options.body());
        assertEquals(BOOK, items.get(0).path("document").path("id").asText(), options.body());
    }

    @Test
    @SuppressWarnings("unchecked")
    void thePaymentsPrintOfTheBranchDeskListsWhatThatDeskTook() throws Exception {
        // behind the licence check (/users/print-payments needs the lending licence): the payments taken at the chosen cash desks, as the program loads them
        Department branch = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(5200);
        List<Transaction> taken = program.ctx.getBean("transactionLoader", TransactionLoader.class).getAllPositive(null, null, null, List.of(branch), null);
        assertEquals(List.of("Pco paid at the branch"), taken.stream().map(Transaction::getNote).toList());
    }

    @Test
    void aReaderPayingFromCreditWithoutChoosingTheCreditGetsTheFormOfferingHisCredit() throws Exception {
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/payments/pay-debt-from-credit", "{\"owner\":5201,\"targetType\":5200}",
                "Authorization", RunningProgram.basicAuthorization("pco2", PASSWORD));
        assertEquals(400, form.statusCode(), form.body());
        // the credit of pco2 offered to pay from, the form and its field named in words
        JsonNode formSetting = new ObjectMapper().readTree(form.body()).path("formSetting");
        JsonNode sourceTypes = formSetting.path("fields").get(0);
        assertEquals("sourceTypes", sourceTypes.path("fieldName").asText(), form.body());
        assertEquals("Zaplacení dluhu z kreditu: Zaplatit z kreditu", formSetting.path("text").asText() + ": " + sourceTypes.path("label").asText(), form.body());
        JsonNode credits = sourceTypes.path("editor").path("options").path("acceptableValues");
        assertEquals(1, credits.size(), form.body());
        assertEquals(5201, credits.get(0).path("id").asInt(), form.body());
    }

    @Test
    void aReaderOpeningThePaymentOfHisDebtsGetsThePaymentFormWithWhatHeOwes() throws Exception {
        // the body of a payment link (/api/payments/payment-urls): the items given by owner, the sums left to the form
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/payments/pay", "{\"provider\":\"gateway\",\"payer\":5200,\"cashierDepartment\":1,\"itemsSpec\":{\"owner\":[5200]}}",
                "Authorization", RunningProgram.basicAuthorization("pco1", PASSWORD));
        assertEquals(400, form.statusCode(), form.body());
        JsonNode answer = new ObjectMapper().readTree(form.body());
        assertEquals("paymentForm", answer.path("responseType").asText(), form.body());
        // pco1 owes 30 + 20 of the fee, 15 + 10 of it paid
        JsonNode amounts = answer.path("formObject").path("amounts");
        assertEquals(1, amounts.size(), form.body());
        assertEquals(5200, amounts.get(0).path("type").path("id").asInt(), form.body());
        assertEquals(0, new BigDecimal("25").compareTo(amounts.get(0).path("sum").decimalValue()), form.body());
    }

    @Test
    void aFamilyMemberOpeningThePaymentOfHisDebtsIsNotOfferedTheRegistrationFee() throws Exception {
        // the body of his payment link: all amount types, the credit type 5201 without a category among them
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/payments/pay", "{\"provider\":\"gateway\",\"payer\":5203,\"cashierDepartment\":1,\"itemsSpec\":{\"owner\":[5203]}}",
                "Authorization", RunningProgram.basicAuthorization("pco4", PASSWORD));
        assertEquals(400, form.statusCode(), form.body());
        // the registration fee of a family member is left to the family: only the fee of 30 is offered
        JsonNode amounts = new ObjectMapper().readTree(form.body()).path("formObject").path("amounts");
        assertEquals(1, amounts.size(), form.body());
        assertEquals(5200, amounts.get(0).path("type").path("id").asInt(), form.body());
        assertEquals(0, new BigDecimal("30").compareTo(amounts.get(0).path("sum").decimalValue()), form.body());
    }

    @Test
    void aReaderOpeningHisReceiptOfPaymentWithoutDatesGetsTheFormWithTheDefaultDates() throws Exception {
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "GET", "/users/print-receipt-of-payment?user=5200", null,
                "Authorization", RunningProgram.basicAuthorization("pco1", PASSWORD));
        assertEquals(400, form.statusCode(), form.body());
        // the receipt form offered again, its dates filled by the defaulter: for a reader the last 90 days up to now
        JsonNode formObject = new ObjectMapper().readTree(form.body()).path("formObject");
        assertEquals(5200, formObject.path("user").path("id").asInt(), form.body());
        assertTrue(formObject.path("fromDate").isTextual() && formObject.path("toDate").isTextual(), form.body());
        assertEquals(90, Duration.between(Instant.parse(formObject.path("fromDate").asText()), Instant.parse(formObject.path("toDate").asText())).toDays(), form.body());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReaderWithCreditHasHisRegistrationExtendedWhereThePaymentIsForcedBeforeTheExtension() throws Exception {
        // behind the licence check (a librarian's /api/users/registration-extend): the extension processor, as the program wires it, with payment forced before extending (set before the start)
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
        User reader = program.ctx.getBean("userLoader", UserLoader.class).getById(5201);
        // pco2 holds a credit (amount type 5201, of no category) and owes no registration fee: the extension is free and goes ahead
        Optional<RegistrationPeriodExtension> extended = program.ctx.getBean("debtSavingRegistrationExtensionProcessor", RegistrationExtensionProcessor.class)
                .autoExtendRegistrationPeriod(new AutoExtendRegistrationPeriodCommand(reader, system, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root), true, true));
        assertTrue(extended.isPresent());
    }

    @Test
    @SuppressWarnings("unchecked")
    void aReaderWhoPaidPartOfHisRegistrationFeeAheadIsAskedOnlyForTheRestWhereThePaymentIsForcedBeforeTheExtension() throws Exception {
        // behind the licence check (a librarian's /api/users/registration-extend): the extension processor, as the program wires it, with payment forced before extending
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        User system = ((Provider<User>) program.ctx.getBean("portaroUserProvider")).get();
        User reader = program.ctx.getBean("userLoader", UserLoader.class).getById(5205);
        // pco6's registration costs 100, of which he paid 40 ahead: the pay form asks for the 60 left
        UserBalanceIsNotSufficientException asked = assertThrows(UserBalanceIsNotSufficientException.class, () -> program.ctx.getBean("debtSavingRegistrationExtensionProcessor", RegistrationExtensionProcessor.class)
                .autoExtendRegistrationPeriod(new AutoExtendRegistrationPeriodCommand(reader, system, root, StaticSuccessAuthentication.authenticatedForBackgroundJobs(system, root), true, true)));
        assertEquals(List.of("5205 60 5"), asked.getAmounts().stream().map(amount -> amount.getOwner().getId() + " " + amount.getSum().stripTrailingZeros().toPlainString() + " " + amount.getType().getId()).toList());
    }

    @Test
    void aLibrarianProcessesAReadyReservationOfAReaderWhoseCategoryCarriesNoReservationFee() throws Exception {
        HttpResponse<String> processed = program.send(HttpClient.newHttpClient(), "POST", "/api/loan-items/5200/process", "{\"exemplar\":5200}",
                "Authorization", RunningProgram.basicAuthorization("pco3", PASSWORD));
        assertEquals(200, processed.statusCode(), processed.body());
        assertTrue(processed.body().contains("Poplatek nebyl vygenerován"), processed.body());
        // the reservation waits as sent with its exemplar, and pco1 is charged nothing
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select cis_reze, fk_ex, (select count(*) from platby where fk_uziv_vlastnik = 5200) from vypuc2 where id_vypuc = 5200")) {
            assertTrue(rs.next());
            assertEquals("54 5200 4", rs.getInt(1) + " " + rs.getInt(2) + " " + rs.getInt(3));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void aLateReturnChargesTheReaderTheFine() throws Exception {
        // pco7's loan 5201 of the exemplar 5201 was due 3 days ago; his rule charges 2 a day late
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) "
                    + "values (5201, '" + BOOK + "', 5200, 1, 5200, 5200, 5200, 'PCO', 'PCO-5201', 'Pco S 5201', 'PCO5201', 1, now(), 0, 'PCO', 'PCO', 'PCO')");
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (5201, '" + BOOK + "', 5201, 5206, 1, 0, now() - interval '33 day', now() - interval '3 day', 0)");
        }
        try {
            // behind the licence check (returning at the desk needs the lending licence): pco3 returns it at the root, as the program hands it to the appserver
            Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
            IdAndIdsLoadable<Loan, LoanId> loans = program.ctx.getBean("loanLoader", IdAndIdsLoadable.class);
            AppserverReturningService returning = new AppserverReturningService(program.ctx.getBean("appserverXmlMapper", ObjectMapper.class),
                    program.ctx.getBean("mappingAppserver", MappingAppserverService.class), program.ctx.getBean("circulatingAffectedExemplarCacheDeleter", CacheDeleter.class),
                    loans, program.ctx.getBean("defaultCurrencyProvider", Provider.class));
            UserAuthentication librarian = Mockito.mock(UserAuthentication.class);
            Mockito.when(librarian.getActiveUser()).thenReturn(program.ctx.getBean("userLoader", UserLoader.class).getById(5202));
            ReturningResult returned = returning.returnLoan(new LoanReturnCommand(loans.getById(LoanId.ofActive(5201)), root, root, librarian, 1,
                    false, false, false, false, false, false, false, false, false, false, false, false));
            assertEquals(0, new BigDecimal("6").compareTo(returned.penalty().amount()), returned.toString());
            // the fine he was told of is his debt, of the library's fine type
            HttpResponse<String> transactions = program.send(HttpClient.newHttpClient(), "GET", "/api/transactions?owner=5206", null,
                    "Authorization", RunningProgram.basicAuthorization("pco7", PASSWORD));
            assertEquals(200, transactions.statusCode(), transactions.body());
            List<String> debts = new java.util.ArrayList<>();
            new ObjectMapper().readTree(transactions.body()).forEach(tx -> debts.add(tx.path("sum").decimalValue().stripTrailingZeros().toPlainString() + " " + tx.path("type").path("id").asInt()));
            assertEquals(List.of("-6 5203"), debts);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 5201");
                st.executeUpdate("delete from kat1_5 where id_ex = 5201");
            }
        }
    }

    @Test
    void aReaderPayingHisBranchFeeFromHisCreditAtTheBranchIsNotLeftOwingCreditThere() throws Exception {
        // payments kept per department (the hierarchy on); the branch 5200 has its own address (127.0.0.85), which makes it current
        String branch = "http://127.0.0.85:" + program.ctx.getEnvironment().getProperty("server.port");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('payment', 'departmentHierarchyEnabled', 1, 'true'), ('OPAC', 'ServerUrl', 5200, '" + branch + "')");
            // pco8 has a credit of 100 at the root and owes a fee of 50 at the branch
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, fk_platby_placeni, poznamka) values "
                    + "(5210, 5207, 100, 5201, 1, 5202, 1, now() - interval '3 day', null, 'Pco credit eight'), (5211, 5207, -50, 5200, 5200, 5202, 5200, now() - interval '2 day', null, 'Pco fee eight')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "pco3", PASSWORD, "/api/cache/invalidate-all");
            HttpResponse<String> paid = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(branch + "/api/payments/pay-debt-from-credit"))
                    .header("Accept", "application/json").header("Content-Type", "application/json").header("Authorization", RunningProgram.basicAuthorization("pco8", PASSWORD))
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"owner\":5207,\"targetType\":5200,\"sourceTypes\":[5201]}")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, paid.statusCode(), paid.body());
            // the 50 came off his credit at the root, where it lay: the branch holds his paid fee and no debt of credit
            HttpResponse<String> atBranch = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(branch + "/api/transactions?owner=5207"))
                    .header("Accept", "application/json").header("Authorization", RunningProgram.basicAuthorization("pco8", PASSWORD)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, atBranch.statusCode(), atBranch.body());
            List<String> transactions = new java.util.ArrayList<>();
            new ObjectMapper().readTree(atBranch.body()).forEach(tx -> transactions.add(tx.path("sum").decimalValue().stripTrailingZeros().toPlainString() + " " + tx.path("type").path("id").asInt()));
            assertEquals(List.of("-50 5200", "50 5200"), transactions);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where (fk_sekce = 'payment' and fk_klic = 'departmentHierarchyEnabled') or fk_pujc = 5200");
            }
            program.basic(HttpClient.newHttpClient(), "pco3", PASSWORD, "/api/cache/invalidate-all");
        }
    }

    @Test
    void aLibrarianFindingTheCancelledPaymentsOfAReaderDoesNotSeeHisRefundedOne() throws Exception {
        // pco7 paid 5245 by a gateway, it was refunded and then cancelled (the program keeps it refunded), and 5246 was cancelled unpaid
        String clean = "delete from platby_placeni where id_platby_placeni between 5245 and 5246; delete from vaz_uziv_pujc where fk_uziv = 5247; "
                + "delete from def_uziv where fk_uziv = 5247; delete from osoby where fk_uziv = 5247; delete from uzivatele where id_uziv = 5247";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (5247, 'Pco su', 'su Pco', 'su', '"
                    + new BCryptPasswordEncoder().encode(PASSWORD) + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5247, 'Pco', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (5247, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5247, 1)");
            st.executeUpdate("insert into platby_placeni (id_platby_placeni, provider, fk_pujc, fk_uziv_platce, cas_vytvoreni, cas_zruseni, cas_refundace) values "
                    + "(5245, 'gopay', 1, 5206, '2026-11-05T10:00:00Z', '2026-11-07T10:00:00Z', '2026-11-06T10:00:00Z'), (5246, 'gopay', 1, 5206, '2026-11-04T10:00:00Z', '2026-11-04T11:00:00Z', null)");
        }
        try {
            String body = program.send(program.signedIn("su", PASSWORD), "GET", "/api/search?kind=payment&owner=5206&paymentState=CANCELED", null).body();
            java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"createDate\":\"[^\"]*\",\"id\":(\\d+)").matcher(body);
            List<String> found = new java.util.ArrayList<>();
            while (id.find()) {
                found.add(id.group(1));
            }
            assertEquals(List.of("5246"), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    @Test
    void aReaderPayingHisBranchFeeFromHisCreditAtTheBranchSpendsOnlyWhatTheBranchAsks() throws Exception {
        // payments kept per department (the hierarchy on); the branch 5200 has its own address (127.0.1.67), which makes it current
        String branch = "http://127.0.1.67:" + program.ctx.getEnvironment().getProperty("server.port");
        String clean = "delete from platby_placeni_polozky where fk_uziv_vlastnik = 5208; delete from platby where fk_uziv_vlastnik = 5208; delete from platby_placeni where fk_uziv_platce = 5208; "
                + "delete from osoby where fk_uziv = 5208; delete from uzivatele where id_uziv = 5208";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (5208, 'Pco pco9', 'pco9 Pco', 'pco9', '"
                    + new BCryptPasswordEncoder().encode(PASSWORD) + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5208, 'Pco', 'pco9')");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('payment', 'departmentHierarchyEnabled', 1, 'true'), ('OPAC', 'ServerUrl', 5200, '" + branch + "')");
            // pco9 has a credit of 100 at the root, owes a fee of 20 at the branch and one of 50 at the root
            st.executeUpdate("insert into platby (id_platby, fk_uziv_vlastnik, castka, fk_popl, fk_pujc, fk_uziv, fk_pujc_pokladna, datcas, fk_platby_placeni, poznamka) values "
                    + "(5212, 5208, 100, 5201, 1, 5202, 1, now() - interval '3 day', null, 'Pco credit nine'), (5213, 5208, -20, 5200, 5200, 5202, 5200, now() - interval '2 day', null, 'Pco fee nine'), "
                    + "(5214, 5208, -50, 5200, 1, 5202, 1, now() - interval '2 day', null, 'Pco root fee nine')");
        }
        try {
            program.basic(HttpClient.newHttpClient(), "pco3", PASSWORD, "/api/cache/invalidate-all");
            HttpResponse<String> paid = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(branch + "/api/payments/pay-debt-from-credit"))
                    .header("Accept", "application/json").header("Content-Type", "application/json").header("Authorization", RunningProgram.basicAuthorization("pco9", PASSWORD))
                    .POST(java.net.http.HttpRequest.BodyPublishers.ofString("{\"owner\":5208,\"targetType\":5200,\"sourceTypes\":[5201]}")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, paid.statusCode(), paid.body());
            // the branch (its pay form asks 20) is paid its fee of 20 from the credit, no more; the root's fee is left to the root
            HttpResponse<String> atBranch = HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI.create(branch + "/api/transactions?owner=5208"))
                    .header("Accept", "application/json").header("Authorization", RunningProgram.basicAuthorization("pco9", PASSWORD)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, atBranch.statusCode(), atBranch.body());
            List<String> transactions = new java.util.ArrayList<>();
            new ObjectMapper().readTree(atBranch.body()).forEach(tx -> transactions.add(tx.path("sum").decimalValue().stripTrailingZeros().toPlainString() + " " + tx.path("type").path("id").asInt()));
            try (Connection connection = RunningProgram.connect();
                 ResultSet rs = connection.createStatement().executeQuery("select sum(castka) from platby where fk_uziv_vlastnik = 5208 and fk_popl = 5201")) {
                assertTrue(rs.next());
                transactions.add("credit " + rs.getBigDecimal(1).stripTrailingZeros().toPlainString());
            }
            assertEquals(List.of("-20 5200", "20 5200", "credit 80"), transactions);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
                st.executeUpdate("delete from ini_file where (fk_sekce = 'payment' and fk_klic = 'departmentHierarchyEnabled') or fk_pujc = 5200");
            }
            program.basic(HttpClient.newHttpClient(), "pco3", PASSWORD, "/api/cache/invalidate-all");
        }
    }
}
