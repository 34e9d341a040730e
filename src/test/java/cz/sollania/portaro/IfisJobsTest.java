package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ifis.standin.IfisStandIn;

/**
 * Payments to the IFIS accounting system (072 IfisConfig, db-scheduler task integ-ifis-export-task)
 * against its stand-in: the task (due at the start, else brought forward in scheduled_tasks) takes the next batch after the
 * last successful one and sends each paid payment of it as a document (one line per fee item), and marks
 * the batch in transferred_batch. A document IFIS already holds (answered "již v iFIS existuje") is no
 * failure. Fixture ids 2400-2449 (reader 2401, fee types 2400-2401, payments 2400-2404).
 */
class IfisJobsTest {

    private static final String TRANSFER_ID = "0d7fd00c-be79-4ca7-871c-01aa35ebfd5e";
    private static final String[][] SETTINGS = {
            {"integ.ifis", "enabled", "true"},
            {"integ.ifis", "soapUrl", null},
            {"integ.ifis", "username", "if-user"},
            {"integ.ifis", "password", "if-secret"},
    };

    private static IfisStandIn ifis;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        ifis = IfisStandIn.start(0);
        // IFIS already holds payment 2401 (sent by an earlier export whose mark was lost)
        ifis.putDocument("2401");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) "
                    + "values (2401, 'If Reader', 'Reader If', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2401, 'If', 'Reader')");
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_kreditni, je_povol, sazba_dph) values "
                    + "(2400, 'If reminder fee', 2400, false, true, 21), (2401, 'If registration', 2401, false, true, null)");
            // 2400 (two fee items) and 2401 paid since the last batch, 2402 not paid, 2403 paid in the last batch, 2404 a debt
            // paid from the reader's credit (as POST /api/payments/pay-debt-from-credit saves it) since the last batch; the last
            // batch ended seconds ago, so payments of other tests in a shared database are not in the window
            st.executeUpdate("insert into platby_placeni (id_platby_placeni, provider, fk_pujc, fk_uziv_platce, fk_uziv, cas_vytvoreni, cas_zaplaceni) values "
                    + "(2400, 'cash', 1, 2401, 2401, now() - interval '150 second', now() - interval '2 second'), "
                    + "(2401, 'terminal-virtual', 1, 2401, 2401, now() - interval '90 second', now() - interval '1 second'), "
                    + "(2402, 'cash', 1, 2401, 2401, now() - interval '1 minute', null), "
                    + "(2403, 'cash', 1, 2401, 2401, now() - interval '6 minute', now() - interval '5 minute'), "
                    + "(2404, 'credit', 1, 2401, 2401, now() - interval '3 second', now() - interval '3 second')");
            st.executeUpdate("insert into platby_placeni_polozky (fk_platby_placeni, fk_uziv_vlastnik, castka, fk_popl) values "
                    + "(2400, 2401, 121, 2400), (2400, 2401, 50, 2401), (2401, 2401, 30, 2401), (2402, 2401, 10, 2401), (2403, 2401, 20, 2401), (2404, 2401, 40, 2400)");
            try (PreparedStatement insert = connection.prepareStatement("insert into transferred_batch (transfer_id, from_date, to_date, start_date, end_date) "
                    + "values (?::uuid, now() - interval '2 day', now() - interval '5 second', now() - interval '5 second', now() - interval '5 second')")) {
                insert.setString(1, TRANSFER_ID);
                insert.executeUpdate();
            }
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + ifis.port() + "/ifis");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (ifis != null) {
            ifis.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from transferred_batch where transfer_id = '" + TRANSFER_ID + "'");
        st.executeUpdate("delete from platby_placeni_polozky where fk_platby_placeni between 2400 and 2449");
        st.executeUpdate("delete from platby_placeni where id_platby_placeni between 2400 and 2449");
        st.executeUpdate("delete from def_popl where id_popl between 2400 and 2449");
        st.executeUpdate("delete from osoby where fk_uziv between 2400 and 2449");
        st.executeUpdate("delete from uzivatele where id_uziv between 2400 and 2449");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    private static boolean exported;

    /** Brings the export task forward once and waits until it has marked the batch after the seeded one. */
    private static synchronized void exportOnce() throws Exception {
        if (exported) {
            return;
        }
        exported = true;
        int scheduled = 0;
        for (int i = 0; i < 60 && scheduled == 0; i++) {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                scheduled = st.executeUpdate("update scheduled_tasks set execution_time = now() where task_name = 'integ-ifis-export-task' and picked = false");
            }
            if (scheduled == 0) {
                TimeUnit.SECONDS.sleep(1);
            }
        }
        assertEquals(1, scheduled);
        int batches = 1;
        for (int i = 0; i < 60 && batches < 2; i++) {
            TimeUnit.SECONDS.sleep(1);
            try (Connection connection = RunningProgram.connect();
                 ResultSet rs = connection.createStatement().executeQuery("select count(*) from transferred_batch where transfer_id = '" + TRANSFER_ID + "' and end_date is not null")) {
                rs.next();
                batches = rs.getInt(1);
            }
        }
    }

    @Test
    void exportTaskSendsThePaymentsPaidSinceTheLastBatchAndMarksTheBatch() throws Exception {
        exportOnce();

        List<IfisStandIn.Received> received = ifis.received();
        assertEquals(2, received.size(), received.toString());
        IfisStandIn.Received cash = received.stream().filter(r -> r.header().get("vsmb").equals("2400")).findFirst().orElseThrow();
        IfisStandIn.Received terminal = received.stream().filter(r -> r.header().get("vsmb").equals("2401")).findFirst().orElseThrow();
        assertEquals("if-user", cash.username());
        assertEquals("if-secret", cash.password());
        assertEquals("H1", cash.header().get("zppl"));
        assertEquals("2400", cash.header().get("krechNr"));
        assertEquals("CZK", cash.header().get("mena"));
        assertTrue(cash.header().get("prpartn").contains("Reader"), cash.header().toString());
        // 121 with 21 % VAT is 100 + 21; the registration fee has no VAT
        assertEquals(List.of(
                Map.of("text", "If reminder fee", "cenc", "100.00", "hdan", "21.00", "sazba", "21.0", "stav", "E"),
                Map.of("text", "If registration", "cenc", "50.00", "hdan", "0.00", "sazba", "0.0", "stav", "E")), cash.lines());
        assertTrue(cash.accepted());
        assertEquals("P2", terminal.header().get("zppl"));
        // IFIS already held 2401: answered "již v iFIS existuje", which the export takes as sent
        assertFalse(terminal.accepted());

        // the batch goes on from the last successful one (the seeded batch) up to now
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select to_date > now() - interval '5 minute', end_date is not null, error_message from transferred_batch "
                     + "where transfer_id = '" + TRANSFER_ID + "' and from_date = (select min(to_date) from transferred_batch where transfer_id = '" + TRANSFER_ID + "')")) {
            assertTrue(rs.next());
            assertTrue(rs.getBoolean(1));
            assertTrue(rs.getBoolean(2));
            assertEquals(null, rs.getString(3));
        }
    }

    @Test
    void aDebtPaidFromCreditIsNotSentToIfisAndDoesNotStopTheExportOfTheOtherPayments() throws Exception {
        exportOnce();
        // the credit was money taken earlier (sent then as its own payment); its use sends nothing and fails no batch
        assertTrue(ifis.received().stream().noneMatch(r -> r.header().get("vsmb").equals("2404")), ifis.received().toString());
        assertTrue(ifis.received().stream().anyMatch(r -> r.header().get("vsmb").equals("2400")), ifis.received().toString());
        try (Connection connection = RunningProgram.connect();
             ResultSet rs = connection.createStatement().executeQuery("select error_message from transferred_batch where transfer_id = '" + TRANSFER_ID + "' and end_date is not null order by to_date desc limit 1")) {
            assertTrue(rs.next());
            assertEquals(null, rs.getString(1));
        }
    }
}
