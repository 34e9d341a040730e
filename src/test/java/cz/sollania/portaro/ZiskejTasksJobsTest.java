/*
 * Runs the program against local ZÍSKEJ and CPK servers and a shared database, and checks how the
 * ZÍSKEJ syncs and endpoints turn tickets and subtickets into rows of mvs and seeking_provision.
 * start seeds the fixture before launching the program, because the program reads the ini_file
 * settings that point it at the servers' ports when it starts. Each test adds tickets or
 * subtickets at ZÍSKEJ, calls a sync or endpoint as librarian zk3 over basic auth, and reads the
 * result straight from the database. All tests share one program and database, and nothing is
 * cleaned between tests, so each test filters its queries by its own readers, libraries or ids;
 * stop removes everything and restores department 1's former sigla.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import cpk.standin.CpkStandIn;
import ziskej.standin.ZiskejStandIn;

/**
 * The ZÍSKEJ seeking sync (089 ZiskejIllConfig: the synchronizer "ziskej-seeking" behind POST
 * /api/sync/ziskej-seeking, also run by the scheduled task ziskej-seeked-seekings-sync-task) against
 * the ZÍSKEJ stand-in: the library's open tickets of its readers become seekings (rows of mvs) of
 * their reader and document. Fixture ids 2850-2899 and 8050-8059, names prefixed "Zk " and "h1104".
 */
class ZiskejTasksJobsTest {

    /**
     * Plain password of the fixture users; start stores only its BCrypt hash, and every request
     * sends it with login zk3 in basic auth.
     */
    private static final String PASSWORD = "zk-secret";
    /**
     * The readers 2850 and 2851, librarian 2852 and asking library 2853, as an SQL list spliced
     * into the queries of seekings and providedSeekings.
     */
    private static final String USERS = "2850, 2851, 2852, 2853";
    /** The fixture users with libraries 2854, 2855 and 2857, which ask us on conditions or for a lent copy (kept apart from the provided seekings of library 2853). */
    private static final String ALL_USERS = USERS + ", 2854, 2855, 2856, 2857, 2858, 8050, 8051";
    /**
     * Subquery of every mvs row whose reader or library is a fixture user; deleteFixture uses it
     * to reach the seekings the syncs created, together with their provisions and records.
     */
    private static final String SEEKINGS = "select id_mvs from mvs where fk_uziv_cten in (" + ALL_USERS + ") or fk_uziv_knih in (" + ALL_USERS + ")";
    /**
     * One program shared by every test; started last in start and closed first in stop.
     */
    private static RunningProgram program;
    private static ZiskejStandIn ziskej;
    private static CpkStandIn cpk;
    /**
     * Sigla of department 1 before start overwrote it, or null when that row is missing; stop
     * writes it back.
     */
    private static String formerSigla;

    /**
     * Seeds the fixture in dependency order and then starts the program; if any statement fails,
     * the program is never started and stop still cleans up.
     */
    @BeforeAll
    static void start() throws Exception {
        // Port 0 is handed to the server and the real port is read back through port() for the
        // ini_file URLs; the password must equal the apiPassword setting written below.
        ziskej = ZiskejStandIn.start(0, "zk-api-password");
        // the union catalogue, asked for the dedup ids of a document sent to ZÍSKEJ
        cpk = CpkStandIn.start(0);
        // The id and the first dedup id equal the CPK id that insertSeekingOfABookWithItsCpkId
        // writes into 4001 $a, which is how the link test finds this record; the remaining fields
        // are empty.
        cpk.addRecord(Map.ofEntries(Map.entry("id", "h1104.8050"), Map.entry("dedupIds", List.of("h1104.8050", "h1104.8051")), Map.entry("recordPage", "/Record/h1104.8050"),
                Map.entry("bibliographicLevel", "Monograph"), Map.entry("title", "h1104 Zwirbel glaciers"), Map.entry("shortTitle", "h1104 Zwirbel glaciers"),
                Map.entry("authors", Map.of("primary", List.of(), "secondary", List.of(), "corporate", List.of())), Map.entry("isbns", List.of()), Map.entry("issns", List.of()),
                Map.entry("physicalDescriptions", List.of()), Map.entry("placesOfPublication", List.of()), Map.entry("publishers", List.of()), Map.entry("publicationDates", List.of()),
                Map.entry("urls", List.of()), Map.entry("summary", List.of())));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears what an earlier run may have left behind if it stopped before stop, since the
            // inserts below use fixed ids and would otherwise collide.
            deleteFixture(st);
            // Replaces any CPK base URL of department 1 with the local CPK server.
            st.executeUpdate("delete from ini_file where fk_sekce = 'integ.cpk.api'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.cpk.api', 'baseUrl', 1, 'http://localhost:" + cpk.port() + "')");
            // Sets the OPAC_USER Login mode of department 1 to Username-Password; deleteFixture
            // removes exactly this key again.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // the document fond a ticket's document (known only by its reference) is written into, with its title field
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2850, 'Zk books', 2850, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict do nothing, because these field types may already exist in the shared
            // database and deleteFixture never deletes them.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Style 2850 lists field 245 and its subfield a, matching the entry field d245.a of
            // fond 2850.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2850, 245, '', 1, 0, 3, 0), (2850, 245, 'a', 1, 1, 3, 0)");
            // the fond of a book sent to ZÍSKEJ by its CPK id (4001 $a)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (8050, 'h1104 books', 8050, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d4001', 'CPK id', 'TEXT', 0, true, 1, 'physical'), ('d4001.a', 'CPK id', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(8050, 245, '', 1, 0, 3, 0), (8050, 245, 'a', 1, 1, 3, 0), (8050, 4001, '', 2, 0, 3, 0), (8050, 4001, 'a', 2, 1, 3, 0)");
            // Reader category ZK, referenced by every ctenari row of the fixture, including the
            // readers added later by the tests.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('ZK', 'Zk reader', 2850, true, true, false)");
            // One BCrypt hash is filled into every %1$s, so all four users share PASSWORD; only
            // these four get a username.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(2850, 'Zk One', 'One Zk', 'zk1', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(2851, 'Zk Two', 'Two Zk', 'zk2', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(2852, 'Zk Librarian', 'Librarian Zk', 'zk3', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(2856, 'Zk Six', 'Six Zk', 'zk6', '%1$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode(PASSWORD)));
            // the library that asks us (its sigla) for documents through ZÍSKEJ
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2853, 'Zk Asking library', 'Zk Asking library', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // 2853 is both an institution and a library with sigla ZKB001; its subtickets name it
            // in lower case (zkb001), and the test expects them to land on 2853.
            st.executeUpdate("insert into instituce (fk_uziv, nazev) values (2853, 'Zk Asking library')");
            st.executeUpdate("insert into knihovny (fk_uziv, sigla) values (2853, 'ZKB001')");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2854, 'Zk Conditions library', 'Zk Conditions library', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) values (2854, 'Zk Conditions library')");
            st.executeUpdate("insert into knihovny (fk_uziv, sigla) values (2854, 'ZKC001')");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2855, 'Zk Fee library', 'Zk Fee library', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) values (2855, 'Zk Fee library')");
            st.executeUpdate("insert into knihovny (fk_uziv, sigla) values (2855, 'ZKD001')");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2857, 'Zk Lent library', 'Zk Lent library', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev) values (2857, 'Zk Lent library')");
            st.executeUpdate("insert into knihovny (fk_uziv, sigla) values (2857, 'ZKE001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2850, 'Zk', 'One'), (2851, 'Zk', 'Two'), (2852, 'Zk', 'Librarian'), (2856, 'Zk', 'Six')");
            // the readers, known at ZÍSKEJ by their bar code (LID)
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(2850, 'ZK', 1, 'ZK2850', current_date - 10, current_date + 300, true, false, '0', '0'), "
                    + "(2851, 'ZK', 1, 'ZK2851', current_date - 10, current_date + 300, true, false, '0', '0'), "
                    + "(2856, 'ZK', 1, 'ZK2856', current_date - 10, current_date + 300, true, false, '0', '0')");
            // Ties the three readers to department 1, the department that ZÍSKEJ settings and the
            // sigla below belong to.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (2850, 1), (2851, 1), (2856, 1)");
            // Level 99 with je_servis_www makes 2852 (login zk3) the librarian account used by
            // every request of this class.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2852, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2852, 1)");
            // Read before the update on the next line so stop can restore it.
            try (ResultSet rs = st.executeQuery("select sigla from def_pujc where id_pujc = 1")) {
                formerSigla = rs.next() ? rs.getString(1) : null;
            }
            // Department 1 becomes ZKA001; the tests create tickets at ZÍSKEJ for library zka001,
            // so this is how the program's department is matched.
            st.executeUpdate("update def_pujc set sigla = 'ZKA001' where id_pujc = 1");
            // Turns on the integration with both seeking and provision, and points the API and web
            // URLs at the local ZÍSKEJ port; %1$d is filled twice with the same port.
            st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.ziskej', 'enabled', 1, 'true'), "
                    + "('integ.ziskej', 'seekingEnabled', 1, 'true'), ('integ.ziskej', 'provisionEnabled', 1, 'true'), ('integ.ziskej', 'apiUrl', 1, 'http://localhost:%1$d'), "
                    + "('integ.ziskej', 'webUrl', 1, 'http://localhost:%1$d/web'), ('integ.ziskej', 'apiPassword', 1, 'zk-api-password')").formatted(ziskej.port()));
        }
        // The scheduled ZÍSKEJ tasks run once here at startup, which is why sync retries and the
        // callback test waits.
        program = RunningProgram.start();
    }

    /**
     * Closes the program before the servers it calls; each resource is checked for null, since
     * start may have failed before creating it.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (ziskej != null) {
            ziskej.close();
        }
        if (cpk != null) {
            cpk.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            // A prepared statement, so that a null formerSigla is written back as SQL null rather
            // than as text.
            try (var ps = connection.prepareStatement("update def_pujc set sigla = ? where id_pujc = 1")) {
                ps.setString(1, formerSigla);
                ps.executeUpdate();
            }
        }
    }

    /**
     * Deletes in reference order: provisions before their seekings, seekings before their records,
     * link tables before users, styles before fonds.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from seeking_provision where seeking_id in (" + SEEKINGS + ")");
        // The record ids must be captured before the mvs rows go, because afterwards nothing links
        // the records to the fixture; the temp table is dropped at the end so a second call can
        // create it again.
        st.executeUpdate("create temp table zk_records as select record_id from mvs where id_mvs in (" + SEEKINGS + ")");
        st.executeUpdate("delete from mvs where id_mvs in (" + SEEKINGS + ")");
        st.executeUpdate("delete from record_field where record_id in (select record_id from zk_records)");
        st.executeUpdate("delete from record where id in (select record_id from zk_records)");
        st.executeUpdate("drop table zk_records");
        // Also removes the OPAC_USER Login key, but leaves the CPK base URL, which start replaces
        // anyway.
        st.executeUpdate("delete from ini_file where fk_sekce = 'integ.ziskej' or (fk_sekce = 'OPAC_USER' and fk_klic = 'Login')");
        // Each entry is a table plus its user column, completed by the appended in-list; uzivatele
        // comes last because the other tables refer to it.
        for (String table : new String[] {"vaz_cten_pujc where fk_uziv_cten", "ctenari where fk_uziv", "def_uziv where fk_uziv", "vaz_uziv_pujc where fk_uziv", "osoby where fk_uziv", "knihovny where fk_uziv", "instituce where fk_uziv", "uzivatele where id_uziv"}) {
            st.executeUpdate("delete from " + table + " in (" + ALL_USERS + ")");
        }
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'ZK'");
        // Removes styles 2850 and 8050, including the 4001 rows added by the tests.
        st.executeUpdate("delete from styly where id_styl in (2850, 8050)");
        st.executeUpdate("delete from def_fond where id_fond in (2850, 8050)");
    }

    /** A ticket of the library at ZÍSKEJ for the reader of the bar code, of a document known only by its reference (no CPK id). */
    private static String ticket(String readerLid, String reference) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("reader_lid", readerLid);
        fields.put("bibliographic_reference", reference);
        fields.put("doc_id", null);
        return ziskej.addTicket("zka001", fields);
    }

    /**
     * The reader-side sync; the provider-side tests call sync("ziskej-provision") instead.
     */
    private HttpResponse<String> sync() throws Exception {
        return sync("ziskej-seeking");
    }

    /**
     * Sends up to 21 POSTs, 500 ms apart (about 10 s), while the body says the sync is already
     * running; on attempt 20 the response is returned whatever it says, so a test then fails on
     * its status or rows.
     */
    private HttpResponse<String> sync(String system) throws Exception {
        // the scheduled task of the same sync runs once at the start and may still be running: wait for it
        for (int attempt = 0; ; attempt++) {
            HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/api/sync/" + system, null, "Authorization", RunningProgram.basicAuthorization("zk3", PASSWORD));
            if (attempt == 20 || !response.body().contains("is already running")) {
                return response;
            }
            Thread.sleep(500);
        }
    }

    /** The provided seekings as "asking library|department|subticket|provision's department|delivery|fee|document name", by subticket. */
    private static List<String> providedSeekings() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select m.fk_uziv_knih, m.department_id, p.ziskej_subticket_id, p.department_id, p.delivery_channel, p.price, r.name "
                     + "from mvs m join seeking_provision p on p.id = m.provision_id left join record r on r.id = m.record_id "
                     + "where m.providers_view and m.fk_uziv_knih in (" + USERS + ") order by p.ziskej_subticket_id")) {
            while (rs.next()) {
                // The seeking's department uses getObject, so SQL null prints as null (the tests
                // expect 2853|null), while the provision's department uses getInt; the price is
                // cut to a whole number by intValue.
                rows.add(rs.getInt(1) + "|" + rs.getObject(2) + "|" + rs.getString(3) + "|" + rs.getInt(4) + "|" + rs.getString(5) + "|" + rs.getBigDecimal(6).intValue() + "|" + rs.getString(7));
            }
        }
        return rows;
    }

    /** The seekings of the fixture readers as "ticket|reader|department|cancelled|document name", by ticket. */
    private static List<String> seekings() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select m.ziskej_ticket_id, m.fk_uziv_cten, m.department_id, m.cancelled, r.name "
                     + "from mvs m left join record r on r.id = m.record_id where m.fk_uziv_cten in (" + USERS + ") order by m.ziskej_ticket_id")) {
            while (rs.next()) {
                // The name comes through a left join, so a seeking without a record shows null.
                rows.add(rs.getString(1) + "|" + rs.getInt(2) + "|" + rs.getInt(3) + "|" + rs.getBoolean(4) + "|" + rs.getString(5));
            }
        }
        return rows;
    }

    /**
     * The third ticket has an empty bar code and must produce no row; the second sync must neither
     * duplicate nor change the first two.
     */
    @Test
    void theLibrarysOpenTicketsBecomeSeekingsOfTheirReadersAndATicketWithoutReaderIsSkipped() throws Exception {
        String first = ticket("ZK2850", "Zk Zwirbel rivers");
        String second = ticket("ZK2851", "Zk Zwirbel mountains");
        // a harmless mistake: a ticket whose reader has not been filled in at ZÍSKEJ yet is left for a later run
        ticket("", "Zk Zwirbel nobody");

        HttpResponse<String> response = sync();
        assertEquals(200, response.statusCode(), response.body());
        // Department 1 is the department carrying sigla ZKA001; neither seeking is cancelled, and
        // its name is the ticket's bibliographic reference.
        List<String> expected = List.of(first + "|2850|1|false|Zk Zwirbel rivers", second + "|2851|1|false|Zk Zwirbel mountains");
        assertEquals(expected, seekings());

        // the next run finds the two seekings by their tickets and keeps them, one each
        HttpResponse<String> again = sync();
        assertEquals(200, again.statusCode(), again.body());
        assertEquals(expected, seekings());
    }

    /**
     * DK subtickets are requests in which library zkb001 asks us; the first leaves delivery and
     * fee unset, the second sets is_snail_mail false and fee_dk 0.
     */
    @Test
    void subticketsInWhichAnotherLibraryAsksUsBecomeProvidedSeekingsOfThatLibrary() throws Exception {
        String first = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zkb001", "bibliographic_reference", "Zk Zwirbel lakes"));
        String second = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zkb001", "bibliographic_reference", "Zk Zwirbel hills", "is_snail_mail", false, "fee_dk", 0));

        HttpResponse<String> response = sync("ziskej-provision");
        assertEquals(200, response.statusCode(), response.body());
        // Each row is asking library 2853, no seeking department, provision department 1, then
        // delivery and fee: POST and 70 for the first, PICKUP and 0 for the second.
        List<String> expected = List.of("2853|null|" + first + "|1|POST|70|Zk Zwirbel lakes", "2853|null|" + second + "|1|PICKUP|0|Zk Zwirbel hills");
        assertEquals(expected, providedSeekings());

        // A second run must find both provisions by their subticket ids instead of adding new
        // ones.
        HttpResponse<String> again = sync("ziskej-provision");
        assertEquals(200, again.statusCode(), again.body());
        assertEquals(expected, providedSeekings());
    }

    /**
     * cond_reason only_here should become the in-house-only text, and return_d with value 14 the
     * shorter-loan text naming 14 days.
     */
    @Test
    void subticketsWhichWeAcceptOnAConditionBecomeProvidedSeekingsWithTheConditionWritten() throws Exception {
        String inPlace = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zkc001", "bibliographic_reference", "Zk Zwirbel caves", "cond_reason", "only_here"));
        String shorter = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zkc001", "bibliographic_reference", "Zk Zwirbel dunes", "cond_reason", "return_d", "cond_a_return_d_value", 14));

        HttpResponse<String> response = sync("ziskej-provision");
        assertEquals(200, response.statusCode(), response.body());
        // Filtered by library 2854 (ZKC001), so provisions of other tests do not mix in.
        List<String> conditions = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select p.ziskej_subticket_id, p.provider_accept_condition from seeking_provision p join mvs m on m.provision_id = p.id "
                     + "where m.fk_uziv_knih = 2854 order by p.ziskej_subticket_id")) {
            while (rs.next()) {
                conditions.add(rs.getString(1) + "|" + rs.getString(2));
            }
        }
        // The sync response body is the failure message, so a wrong condition shows what the sync
        // reported.
        assertEquals(List.of(inPlace + "|Pouze prezenčně", shorter + "|Kratší výpůjční doba: 14 dní"), conditions, response.body());
    }

    /**
     * cond_reason fee with 120 should read as a higher fee of 120 Kč, and send_date as a later
     * sending with the date written day.month.year without leading zeros.
     */
    @Test
    void subticketsWhichWeAcceptForAHigherFeeOrALaterSendingHaveTheConditionWrittenInWords() throws Exception {
        String fee = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zkd001", "bibliographic_reference", "Zk Zwirbel cliffs", "cond_reason", "fee", "cond_a_fee_value", 120));
        String later = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zkd001", "bibliographic_reference", "Zk Zwirbel bays", "cond_reason", "send_date", "cond_a_send_date_value", "2027-01-15"));

        HttpResponse<String> response = sync("ziskej-provision");
        assertEquals(200, response.statusCode(), response.body());
        List<String> conditions = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select p.ziskej_subticket_id, p.provider_accept_condition from seeking_provision p join mvs m on m.provision_id = p.id "
                     + "where m.fk_uziv_knih = 2855 order by p.ziskej_subticket_id")) {
            while (rs.next()) {
                conditions.add(rs.getString(1) + "|" + rs.getString(2));
            }
        }
        assertEquals(List.of(fee + "|Vyšší poplatek: 120 Kč", later + "|Pozdější odeslání: 15.1.2027"), conditions, response.body());
    }

    /**
     * dk_list is ZÍSKEJ's list of libraries suggested to serve the ticket; its single entry names
     * sigla zkd001.
     */
    @Test
    void aLibraryThatZiskejSuggestsForATicketBecomesItsPendingProvisionByItsSigla() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("reader_lid", "ZK2856");
        fields.put("bibliographic_reference", "Zk Zwirbel springs");
        fields.put("doc_id", null);
        fields.put("dk_list", List.of(Map.of("doc_id", "zkd001.2856", "sigla", "zkd001", "title", "Zk Zwirbel springs", "is_eligible", true, "note_html", "<p>Zk</p>")));
        ziskej.addTicket("zka001", fields);

        HttpResponse<String> response = sync();
        assertEquals(200, response.statusCode(), response.body());
        // Joined by seeking_id here, since a pending provision is found through the seeking it
        // belongs to.
        List<Integer> providers = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select p.provider_id from seeking_provision p join mvs m on m.id_mvs = p.seeking_id where m.fk_uziv_cten = 2856 and p.pending")) {
            while (rs.next()) {
                providers.add(rs.getInt(1));
            }
        }
        // the library of that sigla (ZKD001), not a new one
        assertEquals(List.of(2855), providers, response.body());
    }

    /**
     * A subticket already sent back must be matched by its id on each run and never produce a
     * second provision.
     */
    @Test
    void aSubticketWhoseDocumentWeLentAndTheAskingLibrarySentBackStaysOneProvidedSeeking() throws Exception {
        // the asking library has sent back the document we lent it (sent_back), the subticket stays open until we close it
        String sentBack = ziskej.addDkSubticket("zka001", Map.of("sigla_zk", "zke001", "bibliographic_reference", "Zk Zwirbel estuaries",
                "status", "sent_back", "accepted_date", "2026-12-01", "sent_date", "2026-12-02", "sent_back_date", "2026-12-09"));
        HttpResponse<String> response = sync("ziskej-provision");
        assertEquals(200, response.statusCode(), response.body());
        // Built once here and reused after the second sync; the subticket id is quoted as a string
        // literal.
        String countSql = "select count(*) from seeking_provision p join mvs m on m.provision_id = p.id where p.ziskej_subticket_id = '" + sentBack + "'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // the loan of our copy to the asking library (made when we sent it)
            st.executeUpdate("update seeking_provision set loan_id = 2860 where ziskej_subticket_id = '" + sentBack + "'");
        }

        HttpResponse<String> again = sync("ziskej-provision");
        assertEquals(200, again.statusCode(), again.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(countSql)) {
            rs.next();
            // Exactly one provision must exist for the subticket after both runs.
            assertEquals(1, rs.getInt(1), again.body());
        }
    }

    /**
     * Linking a seeking whose request names no document must fail with 400 and send back the form
     * with the seeking's own record as its document.
     */
    @Test
    void aSeekingSentToZiskejWithoutAChosenDocumentGetsTheFormBackWithItsOwnCpkDocument() throws Exception {
        String record = "00000000-0000-4000-8000-000000002858";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(2858, 'Zk Eight', 'Eight Zk', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2858, 'Zk', 'Eight')");
            // the seeking's book carries its CPK id (4001 $a); the seeking has no provision yet
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d4001', 'CPK id', 'TEXT', 0, true, 1, 'physical'), ('d4001.a', 'CPK id', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Adds field 4001 to style 2850 only for this test; deleteFixture removes every style
            // 2850 row again.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (2850, 4001, '', 2, 0, 3, 0), (2850, 4001, 'a', 2, 1, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('" + record + "', 2850, 4, 'Zk Zwirbel fjords', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('" + record + "', 'd245', 0, 'a', 0, 'Zk Zwirbel fjords', true, now()), ('" + record + "', 'd4001', 0, 'a', 0, 'zk.2858', true, now())");
            // providers_view false marks a seeking of our reader; no provision_id and no
            // ziskej_ticket_id are set.
            st.executeUpdate("insert into mvs (id_mvs, cislo_mvs, providers_view, fk_uziv_cten, record_id, department_id, create_date, cancelled) "
                    + "values (2858, '2858', false, 2858, '" + record + "', 1, now(), false)");
        }

        // The request carries only the seeking id, which is what makes the endpoint answer with
        // the form.
        HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/api/ziskej/create-ziskej-link", "{\"id\": 2858}",
                "Authorization", RunningProgram.basicAuthorization("zk3", PASSWORD));
        assertEquals(400, response.statusCode(), response.body());
        // the form comes back to be confirmed with the seeking's own document filled in
        assertEquals(record, new ObjectMapper().readTree(response.body()).path("formObject").path("document").path("id").asText(), response.body());
    }

    /**
     * Reader id (h1104 lastName, of the desk when he has a bar code) and his seeking id of a book of fond 8050 (record
     * 00000000-0000-4000-8000-00000000{id}, its CPK id h1104.8050 in 4001 $a), not yet linked to ZÍSKEJ.
     */
    private static void insertSeekingOfABookWithItsCpkId(int id, String lastName, String barCode, String title) throws Exception {
        // For id 8050 the record id ends in 00000000 followed by 8050; a valid UUID results only
        // for four-digit ids.
        String record = "00000000-0000-4000-8000-00000000" + id;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values "
                    + "(%1$d, 'h1104 %2$s', '%2$s h1104', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(id, lastName));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%d, 'h1104', '%s')".formatted(id, lastName));
            // A null barCode is written as SQL null, and then the reader is not tied to department
            // 1 either.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(%d, 'ZK', 1, %s, current_date - 10, current_date + 300, true, false, '0', '0')".formatted(id, barCode == null ? "null" : "'" + barCode + "'"));
            if (barCode != null) {
                st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (%d, 1)".formatted(id));
            }
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('" + record + "', 8050, 4, '" + title + "', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // 4001 $a holds h1104.8050 for every record made here, which is the id of the CPK
            // record added in start.
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('" + record + "', 'd245', 0, 'a', 0, '" + title + "', true, now()), ('" + record + "', 'd4001', 0, 'a', 0, 'h1104.8050', true, now())");
            // Seeking id, number and reader id all equal id, so the tests can look the seeking up
            // by that id.
            st.executeUpdate("insert into mvs (id_mvs, cislo_mvs, providers_view, fk_uziv_cten, record_id, department_id, create_date, cancelled) "
                    + "values (%1$d, '%1$d', false, %1$d, '%2$s', 1, now(), false)".formatted(id, record));
        }
    }

    @Test
    void aSeekingLinkedToZiskejGetsANewTicketWithItsReaderSet() throws Exception {
        String record = "00000000-0000-4000-8000-000000008050";
        // The reader gets bar code H1104R8050, which must reach ZÍSKEJ as the ticket's reader_lid.
        insertSeekingOfABookWithItsCpkId(8050, "Reader", "H1104R8050", "h1104 Zwirbel glaciers");

        // Names the document explicitly, unlike the form test, so the link is created right away.
        HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/api/ziskej/create-ziskej-link", "{\"id\": 8050, \"document\": \"" + record + "\"}",
                "Authorization", RunningProgram.basicAuthorization("zk3", PASSWORD));
        assertEquals(200, response.statusCode(), response.body());
        String ticketId;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select ziskej_ticket_id from mvs where id_mvs = 8050")) {
            rs.next();
            ticketId = rs.getString(1);
        }
        // the seeking keeps the new ticket, which ZÍSKEJ now has open for the reader (by his bar code) and the book
        Map<String, Object> ticket = ziskej.tickets().stream().filter(t -> t.get("ticket_id").equals(ticketId)).findFirst().orElseThrow();
        // The ticket must carry the reader's bar code, the CPK id as doc_id, and be open.
        assertEquals(List.of("H1104R8050", "h1104.8050", true), List.of(ticket.get("reader_lid"), ticket.get("doc_id"), ticket.get("is_open")), ticket.toString());
    }

    @Test
    void aSeekingWhoseTicketIsCancelledAgainWhenTheLinkFailsStaysUnlinked() throws Exception {
        String record = "00000000-0000-4000-8000-000000008051";
        // a reader without a bar code, whom ZÍSKEJ can't be told
        insertSeekingOfABookWithItsCpkId(8051, "Nobar", null, "h1104 Zwirbel moraines");

        HttpResponse<String> response = program.send(HttpClient.newHttpClient(), "POST", "/api/ziskej/create-ziskej-link", "{\"id\": 8051, \"document\": \"" + record + "\"}",
                "Authorization", RunningProgram.basicAuthorization("zk3", PASSWORD));
        // The failure reaches the caller as status 500.
        assertEquals(500, response.statusCode(), response.body());
        // the ticket is cancelled at ZÍSKEJ, and the seeking is not left linked to it (it can be sent again)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select ziskej_ticket_id from mvs where id_mvs = 8051")) {
            rs.next();
            // The list of tickets at ZÍSKEJ is the failure message, showing what the failed link
            // left behind.
            assertEquals(null, rs.getString(1), ziskej.tickets().toString());
        }
    }

    /**
     * A ZK subticket is the part of our own ticket that another library serves; the endpoints list
     * them for the librarian.
     */
    @Test
    void theLibrariansListOfZkSubticketsShowsTheSubticketOfOurTicketWithItsState() throws Exception {
        // h1109: a ticket of ours (no reader yet, so the seeking sync leaves it) that library ZKD001 has accepted to serve
        Map<String, Object> fields = new HashMap<>();
        // An empty reader_lid makes the seeking sync skip this ticket, so the subticket is reached
        // only through these endpoints.
        fields.put("reader_lid", "");
        fields.put("bibliographic_reference", "h1109 Zwirbel deltas");
        fields.put("doc_id", null);
        String ticketId = ziskej.addTicket("zka001", fields);
        String subticketId = ziskej.addZkSubticket(ticketId, Map.of("sigla_dk", "zkd001", "status", "accepted", "status_label", "Accepted", "accepted_date", "2026-12-10"));

        HttpResponse<String> list = program.send(HttpClient.newHttpClient(), "GET", "/api/ziskej/zk-subtickets", null, "Authorization", RunningProgram.basicAuthorization("zk3", PASSWORD));
        assertEquals(200, list.statusCode(), list.body());
        JsonNode listed = null;
        // Keeps the last entry whose id is the subticket's id, or null when none matches.
        for (JsonNode subticket : new ObjectMapper().readTree(list.body())) {
            listed = subticket.path("id").asText().equals(subticketId) ? subticket : listed;
        }
        // A missing entry is compared as an empty list, so the assertion fails with the list body
        // instead of a NullPointerException; the sigla is expected upper case although it was
        // added lower case.
        assertEquals(List.of(ticketId, "ZKD001", "accepted", "2026-12-10"), listed == null ? List.of() : List.of(listed.path("ticketId").asText(),
                listed.path("siglaDk").asText(), listed.path("status").path("id").asText(), listed.path("fullAcceptDate").asText()), list.body());
        // The single-subticket endpoint must agree with the list on the state.
        HttpResponse<String> one = program.send(HttpClient.newHttpClient(), "GET", "/api/ziskej/zk-subtickets/" + subticketId, null, "Authorization", RunningProgram.basicAuthorization("zk3", PASSWORD));
        assertEquals(200, one.statusCode(), one.body());
        assertEquals("accepted", new ObjectMapper().readTree(one.body()).path("status").path("id").asText(), one.body());
    }

    /**
     * The program must register three callbacks at ZÍSKEJ for library zka001, one for each change
     * event, each pointing at its update endpoint.
     */
    @Test
    void theDailyCallbackTasksRegisterTheProgramsUpdateCallbacksAtZiskej() throws Exception {
        // h1109: the tasks run at the start; brought forward in case an earlier run has put them off for a day
        Map<String, Map<String, Object>> callbacks = ziskej.callbacks("zka001");
        // Up to 60 rounds, 1 s apart, until three callbacks exist; each round moves both tasks to
        // now when they are neither picked nor already due.
        for (int i = 0; i < 60 && callbacks.size() < 3; i++) {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("update scheduled_tasks set execution_time = now() where task_name in ('ziskej-seeked-seeking-callbacks-sync-task', 'ziskej-provided-seeking-callbacks-sync-task') "
                        + "and picked = false and execution_time > now()");
            }
            Thread.sleep(1000);
            callbacks = ziskej.callbacks("zka001");
        }
        // each called with GET on the program's path (after its server URL); a ZK subticket's change is told by its ticket
        Map<String, String> paths = new HashMap<>();
        // The regex drops everything before the first /api/, that is the server URL;
        // String.valueOf turns a missing url into null text instead of failing.
        callbacks.forEach((id, callback) -> paths.put(id, callback.get("http") + " " + String.valueOf(callback.get("url")).replaceFirst("^.*?(?=/api/)", "")));
        // Reader-ticket and ZK-subticket changes share the ticket endpoint with {ticket_id}, while
        // DK-subticket changes go to the subticket endpoint with {subticket_id}.
        assertEquals(Map.of("event_reader_ticket_changed", "GET /api/ziskej/update-ziskej-ticket/{ticket_id}", "event_zk_subticket_changed", "GET /api/ziskej/update-ziskej-ticket/{ticket_id}",
                "event_dk_subticket_changed", "GET /api/ziskej/update-ziskej-subticket/{subticket_id}"), paths, callbacks.toString());
    }
}
