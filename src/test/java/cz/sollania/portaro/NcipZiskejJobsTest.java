/*
 * Exercises the program's ZÍSKEJ interlibrary-loan endpoints over HTTP against a local
 * ZiskejStandIn server, which records the tickets it receives so that tests can inspect them.
 * start() puts the fixture rows into the database before the program is launched. Those rows are a
 * librarian to sign in as, a reader's seeking already tied to a ticket, an asking library with its
 * sigla, and the integ.ziskej settings pointing at the local server. Each test calls the program
 * as the librarian and then checks the program's answer, the ticket list held by ZiskejStandIn, or
 * the database rows the program wrote. stop() shuts both servers down, removes the seeking and
 * asking-library rows with the ZÍSKEJ settings, and restores the library's sigla.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import ziskej.standin.ZiskejStandIn;

/**
 * ZÍSKEJ interlibrary loan (088: /api/ziskej, the client with its self-signed bearer tokens) against
 * the ZÍSKEJ stand-in. The NCIP responder (097/098) is in NcipJobsTest; its problem answers are
 * unit-tested in cz.sollania.portaro.ncip. Fixture ids 1550-1599, names prefixed "Nz ".
 */
class NcipZiskejJobsTest {

    /**
     * Password for both fixture accounts, stored below only as its BCrypt hash so the program's
     * Username-Password login can check it.
     */
    private static final String PASSWORD = "nz-secret";
    private static RunningProgram program;
    private static ZiskejStandIn ziskej;
    /**
     * The sigla of library 1 before the test changed it; stop() writes it back.
     */
    private static String formerSigla;
    /**
     * Id of the record the reader's seeking points at; it is used in the inserts, in the cleanup
     * and in the link request of one test.
     */
    private static final String SEEKED_RECORD = "00000000-0000-4000-8000-000000001550";

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through port() when the
        // apiUrl settings are written; the password here is the same one stored as apiPassword.
        ziskej = ZiskejStandIn.start(0, "nz-api-password");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Replaces any existing OPAC_USER Login row with one allowing Username-Password
            // sign-in, which the Basic authorization of every request relies on.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // Clears rows left behind by an earlier run before inserting; user 1553 lies outside
            // the range 1550-1552 deleted just below, so it needs its own cleanup.
            deleteAskingLibrary(st);
            // Dependent tables are emptied before uzivatele, the table they point at.
            st.executeUpdate("delete from osoby where fk_uziv between 1550 and 1552");
            st.executeUpdate("delete from def_uziv where fk_uziv between 1550 and 1552");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 1550 and 1552");
            st.executeUpdate("delete from uzivatele where id_uziv between 1550 and 1552");
            String hash = new BCryptPasswordEncoder().encode(PASSWORD);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(1550, 'Nz Reader', 'Reader Nz', 'nz1', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(1552, 'Nz Librarian', 'Librarian Nz', 'nz3', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(hash));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1550, 'Nz', 'Reader'), (1552, 'Nz', 'Librarian')");
            // Only the librarian 1552 gets a def_uziv row, with level 99 and web service enabled,
            // and is tied to department 1 in the next line; the reader 1550 has neither.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1552, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1552, 1)");
            // the library's sigla names it at ZÍSKEJ (path and token); the former value comes back after
            try (ResultSet rs = st.executeQuery("select sigla from def_pujc where id_pujc = 1")) {
                // With no row for library 1, null is saved and later written back.
                formerSigla = rs.next() ? rs.getString(1) : null;
            }
            // A fixed sigla, so the library name ZÍSKEJ receives is known; the first test expects
            // it in lower case.
            st.executeUpdate("update def_pujc set sigla = 'NZA001' where id_pujc = 1");
            // a seeking (row of mvs) of the reader for a document, already linked to a ticket at ZÍSKEJ
            deleteSeeking(st);
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1550, 'Nz books', 1550, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('" + SEEKED_RECORD + "', 1550, 4, 'Nz seeked book', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // The ticket id already set on seeking 1550 is what makes the link request in
            // aSeekingAlreadyLinkedToAZiskejTicketIsNotSentToZiskejAgain refused.
            st.executeUpdate("insert into mvs (id_mvs, cislo_mvs, providers_view, fk_uziv_cten, record_id, department_id, create_date, commence_date, cancelled, ziskej_ticket_id) "
                    + "values (1550, '1550', false, 1550, '" + SEEKED_RECORD + "', 1, now(), now(), false, 'nz-linked')");
            // the library that asks us (its sigla) for a document through ZÍSKEJ, and the title field of the document written from its reference
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(1553, 'Nz Asking library', 'Nz Asking library', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) values (1553, 'Nz Asking library')");
            st.executeUpdate("insert into knihovny (fk_uziv, sigla) values (1553, 'NZB001')");
            // "on conflict do nothing" keeps the run working when these field types already exist;
            // stop() does not delete them.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1550, 245, '', 1, 0, 3, 0), (1550, 245, 'a', 1, 1, 3, 0)");
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.ziskej'");
            // Turns the integration on for department 1, with the API and web addresses built from
            // the local server's port.
            st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.ziskej', 'enabled', 1, 'true'), "
                    + "('integ.ziskej', 'apiUrl', 1, 'http://localhost:%1$d'), ('integ.ziskej', 'webUrl', 1, 'http://localhost:%1$d/web'), "
                    + "('integ.ziskej', 'apiPassword', 1, 'nz-api-password')").formatted(ziskej.port()));
        }
        // Launched only after every setting and fixture row is in place.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Each null check covers a start() that failed before the object was assigned.
        if (program != null) {
            program.close();
        }
        if (ziskej != null) {
            ziskej.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.ziskej'");
            deleteSeeking(st);
            deleteAskingLibrary(st);
            // A prepared statement binds the saved sigla, whatever value it holds, instead of
            // pasting it into the SQL.
            try (var ps = connection.prepareStatement("update def_pujc set sigla = ? where id_pujc = 1")) {
                ps.setString(1, formerSigla);
                ps.executeUpdate();
            }
        }
    }

    /**
     * The mvs row goes first, because it refers to the record; the style and fond rows of the same
     * id follow.
     */
    private static void deleteSeeking(Statement st) throws Exception {
        st.executeUpdate("delete from mvs where id_mvs = 1550");
        st.executeUpdate("delete from record where id = '" + SEEKED_RECORD + "'");
        st.executeUpdate("delete from styly where id_styl = 1550");
        st.executeUpdate("delete from def_fond where id_fond = 1550");
    }

    /** The asking library 1553 with the seekings we provide it (and their documents). */
    private static void deleteAskingLibrary(Statement st) throws Exception {
        // Subquery selecting the seekings this program provides to library 1553; it is reused to
        // find their provisions.
        String provided = "select id_mvs from mvs where fk_uziv_knih = 1553";
        st.executeUpdate("delete from seeking_provision where seeking_id in (" + provided + ")");
        // The record ids are reachable only through the mvs rows deleted next, so they are copied
        // into a temporary table first.
        st.executeUpdate("create temp table nz_records as select record_id from mvs where fk_uziv_knih = 1553");
        st.executeUpdate("delete from mvs where fk_uziv_knih = 1553");
        // Fields are removed before the records that own them.
        st.executeUpdate("delete from record_field where record_id in (select record_id from nz_records)");
        st.executeUpdate("delete from record where id in (select record_id from nz_records)");
        st.executeUpdate("drop table nz_records");
        for (String table : new String[] {"knihovny", "instituce"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv = 1553");
        }
        st.executeUpdate("delete from uzivatele where id_uziv = 1553");
    }

    /**
     * Every GET here signs in with Basic authorization as the librarian nz3.
     */
    private HttpResponse<String> get(String path) throws Exception {
        return program.basic(HttpClient.newHttpClient(), "nz3", PASSWORD, path);
    }

    @Test
    void aCreatedTicketReachesZiskejSignedForTheLibraryAndIsListed() throws Exception {
        // Each test creates tickets for its own document id, so the filters below find that test's
        // ticket whatever order the tests run in.
        HttpResponse<String> created = get("/api/ziskej/ticket-create?documentCpkId=nz.mzk.1550");
        assertEquals(200, created.statusCode(), created.body());

        // orElseThrow fails the test if ZiskejStandIn never received a ticket for this document.
        Map<String, Object> kept = ziskej.tickets().stream().filter(t -> "nz.mzk.1550".equals(t.get("doc_id"))).findFirst().orElseThrow();
        // The upper-case sigla NZA001 set in start() is expected to reach ZÍSKEJ in lower case.
        assertEquals("nza001", kept.get("library"));
        assertEquals("mvs", kept.get("ticket_type"));
        assertEquals("auto", kept.get("ticket_doc_data_source"));

        HttpResponse<String> ids = get("/api/ziskej/ticket-ids");
        // The id is searched for with its quotes, as a JSON string, so that a longer id containing
        // it does not match.
        assertTrue(ids.body().contains("\"" + kept.get("ticket_id") + "\""), ids.body());
        HttpResponse<String> tickets = get("/api/ziskej/tickets");
        assertEquals(200, tickets.statusCode(), tickets.body());
        assertTrue(tickets.body().contains("\"cpkId\":\"nz.mzk.1550\""), tickets.body());
        HttpResponse<String> one = get("/api/ziskej/tickets/" + kept.get("ticket_id"));
        // A new ticket is expected to report status created.
        assertTrue(one.body().contains("\"status\":{\"id\":\"created\""), one.body());
    }

    @Test
    void aTicketCreatedWithoutADeadlineComesBackFromZiskejWithoutOne() throws Exception {
        // the desk's ticket creation sends no date the reader needs the document by
        assertEquals(200, get("/api/ziskej/ticket-create?documentCpkId=nz.mzk.1551").statusCode());
        // The ticket id comes from the ticket recorded by ZiskejStandIn, not from the program's
        // answer.
        Object ticketId = ziskej.tickets().stream().filter(t -> "nz.mzk.1551".equals(t.get("doc_id"))).findFirst().orElseThrow().get("ticket_id");
        HttpResponse<String> one = get("/api/ziskej/tickets/" + ticketId);
        assertEquals(200, one.statusCode(), one.body());
        assertTrue(one.body().contains("\"requesterObtainDeadlineDate\":null"), one.body());
    }

    @Test
    void aListedTicketLinksToItsPageAtZiskejNotIntoTheProgram() throws Exception {
        assertEquals(200, get("/api/ziskej/ticket-create?documentCpkId=nz.mzk.1552").statusCode());
        Object ticketId = ziskej.tickets().stream().filter(t -> "nz.mzk.1552".equals(t.get("doc_id"))).findFirst().orElseThrow().get("ticket_id");
        HttpResponse<String> tickets = get("/api/ziskej/tickets");
        assertEquals(200, tickets.statusCode(), tickets.body());
        // the link the librarian follows to the ticket at ZÍSKEJ is a whole address, not a path of the program's own server
        assertTrue(tickets.body().matches("(?s).*\"ziskejUiUrl\":\"https?://[^\"/]+/tickets/" + ticketId + "\".*"), tickets.body());
    }

    @Test
    void aTicketCreationWithoutDocumentIsRefused() throws Exception {
        // Comparing ZiskejStandIn's ticket count before and after proves that the refused request
        // sent nothing.
        int before = ziskej.tickets().size();
        HttpResponse<String> response = get("/api/ziskej/ticket-create");
        assertEquals(400, response.statusCode(), response.body());
        assertEquals(before, ziskej.tickets().size());
    }

    @Test
    void anUnknownTicketAnswersZiskejsNotFound() throws Exception {
        HttpResponse<String> response = get("/api/ziskej/tickets/nz-none");
        // The program is expected to answer 500, with ZiskejStandIn's 404 status and message
        // carried in the body.
        assertEquals(500, response.statusCode(), response.body());
        assertTrue(response.body().contains("404 Not Found") && response.body().contains("Ticket not found"), response.body());
    }

    @Test
    void aSeekingAlreadyLinkedToAZiskejTicketIsNotSentToZiskejAgain() throws Exception {
        int before = ziskej.tickets().size();
        // Seeking 1550 already holds the ticket id nz-linked from start(), so the request must be
        // refused and no new ticket appear.
        HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/api/ziskej/create-ziskej-link",
                "{\"id\": 1550, \"document\": \"" + SEEKED_RECORD + "\"}", "Authorization", RunningProgram.basicAuthorization("nz3", PASSWORD));
        assertTrue(response.body().contains("Seeking is already linked"), response.statusCode() + " " + response.body());
        assertEquals(before, ziskej.tickets().size());
    }

    @Test
    void theLinkFormSentWithoutTheSeekingIsAnsweredBackToBeFilled() throws Exception {
        int before = ziskej.tickets().size();
        HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/api/ziskej/create-ziskej-link", "{}",
                "Authorization", RunningProgram.basicAuthorization("nz3", PASSWORD));
        assertEquals(400, response.statusCode(), response.body());
        // An empty body is answered with the seekingZiskejLinkCreation form to be filled in, not
        // with a plain error.
        assertTrue(response.body().contains("\"responseType\":\"SubmittingForm\"") && response.body().contains("\"id\":\"seekingZiskejLinkCreation\""), response.body());
        assertEquals(before, ziskej.tickets().size());
    }

    @Test
    void aProvidedDocumentThatTheAskingLibrarySentBackKeepsTheDateWeSentIt() throws Exception {
        // another library asked us for a document: we sent it on 2 Dec (lent to that library), it sent it back on 9 Dec
        String subticket = ziskej.addDkSubticket("nza001", Map.of("sigla_zk", "nzb001", "bibliographic_reference", "Nz returning book",
                "status", "sent_back", "accepted_date", "2026-12-01", "sent_date", "2026-12-02", "sent_back_date", "2026-12-09"));
        // The first update creates the provision and its mvs row for the asking library 1553,
        // which the query below finds.
        HttpResponse<String> created = get("/api/ziskej/update-ziskej-subticket/" + subticket);
        assertEquals(200, created.statusCode(), created.body());
        String dates = "select (p.provider_send_date at time zone 'Europe/Prague')::date, (p.seeker_send_date at time zone 'Europe/Prague')::date "
                + "from seeking_provision p join mvs m on m.provision_id = p.id where m.fk_uziv_knih = 1553 and p.ziskej_subticket_id = '" + subticket + "'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // the loan of our copy to the asking library (made when we sent it)
            st.executeUpdate("update seeking_provision set loan_id = 1550 where ziskej_subticket_id = '" + subticket + "'");
        }

        // The second update must leave the send date in place and record the date the document was
        // sent back.
        HttpResponse<String> updated = get("/api/ziskej/update-ziskej-subticket/" + subticket);
        assertEquals(200, updated.statusCode(), updated.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(dates)) {
            assertTrue(rs.next(), dates);
            // Both days are joined with "|" so that a single assertion reports the two together.
            assertEquals("2026-12-02|2026-12-09", rs.getString(1) + "|" + rs.getString(2));
        }
    }
}
