/*
 * Drives the SIP2 self-check jobs and the Z39.50 external search of a running program against real
 * database rows. start() loads a SQL fixture, adds a SIP2 port setting, a librarian account and an
 * authority Z39.50 server with one person record, and only then starts the program. stop() closes
 * it and deletes what the tests left. Each SIP2 test builds a raw message, and send() adds a
 * sequence digit and a checksum, opens a fresh TCP connection in exchange(), and checks the
 * checksum of the answer. Tests that change settings invalidate the program's caches through the
 * librarian, then restore the setting and invalidate again.
 */
package cz.sollania.portaro;

import cz.sollania.portaro.sip2.Sip2ChecksumableMessage;
import cz.sollania.portaro.sip2.Sip2Util;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The self-check jobs of the running program (run mode start with PostgreSQL and the appserver
 * stand-in): a SIP2 client talks to the program's SIP2 server over TCP with raw SIP2 messages
 * (error detection on): status, patron status and information, item information, checkout,
 * renewal of all of a patron's items and checkin through the appserver, and a message with a
 * wrong checksum; and a Z39.50 search of an outside catalogue through the appserver (its stand-in
 * answers from the local records).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class Sip2JobsTest {

    /**
     * SIP2 terminal password field (AC) with its closing field separator; it is appended as the
     * last field before send() adds AY and the checksum.
     */
    private static final String TERMINAL = "ACsp-terminal|";

    /**
     * Fixed id of the authority record, shared by the insert statements in start() and by
     * deleteAuthorityFixture(), so both touch the same rows.
     */
    private static final String AUTHORITY = "00000000-0000-4000-8000-000000004000";

    /**
     * Shared by all tests; set at the end of start() and closed in stop() only if start() got that
     * far.
     */
    private static RunningProgram program;
    /**
     * Free port found in start(), written into the program's settings and used by exchange() for
     * every connection.
     */
    private static int sip2Port;
    /**
     * Raised after each message, so the AY sequence digit cycles through 0 to 9 (for example the
     * eleventh message gets 10 % 10 = 0).
     */
    private static int sequence;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the operating system pick a free port; the socket is closed right away so
        // the program can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            sip2Port = socket.getLocalPort();
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The fixture is split at a semicolon followed by whitespace up to a line break, so
            // each statement must end its line with ';'. A semicolon inside a line does not split
            // it.
            for (String statement : Files.readString(Path.of("src/test/resources/db/sip2-jobs-fixture.sql")).split(";\\s*\\n")) {
                // A chunk made only of full-line SQL comments becomes blank once those lines are
                // stripped and is skipped, so executeUpdate never gets an empty statement; a chunk
                // with real SQL is still sent whole, comment lines included.
                if (!statement.replaceAll("(?m)^--.*$", "").isBlank()) {
                    st.executeUpdate(statement);
                }
            }
            // The chosen port goes in as the value of section sip2, key port, before the program
            // is started at the end of this method.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('sip2', 'port', 1, '" + sip2Port + "')");
            // sp3, a librarian of the root department (clears the caches after a setting changes)
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values ('Sp Librarian', 'Librarian Sp', 'sp3', '" + new BCryptPasswordEncoder().encode("secret-sp3") + "', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // The person, the account definition and the department link are all found by
            // username, so they hang on whatever id the database gave sp3.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Sp', username from uzivatele where username = 'sp3'");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'sp3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'sp3'");
            // an authority Z39.50 server beside the document one, and a person for it to find (ids 4000-4049)
            deleteAuthorityFixture(st);
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values (4000, 'Tp persons', 4000, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            // The field types may already exist, so a conflict on id is ignored;
            // deleteAuthorityFixture() never removes them.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (4000, 'Tp authorities', 4000, true, '4000')");
            // Adds server 4000 to the ZServers list; deleteAuthorityFixture() sets it back only
            // while it still holds exactly this value.
            st.executeUpdate("update ini_file set hodnota = '1050,4000' where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers'");
            st.executeUpdate("insert into record (id, fk_fond, name, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('" + AUTHORITY + "', 4000, 'Tp Zwirbelperson', 'tp zwirbelperson', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('" + AUTHORITY + "', 4000, 'Tp Zwirbelperson')");
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('" + AUTHORITY + "', 'a100', 0, 'a', 0, 'Tp Zwirbelperson', true, now())");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Removes every row whose section begins with sip2, which takes in the port row and
            // any sip2.* setting a test left behind.
            st.executeUpdate("delete from ini_file where fk_sekce like 'sip2%'");
            // the exemplars leave with their loans (exemplars without a thematic group break the overall statistics of other tests)
            st.executeUpdate("delete from vypuc2 where fk_ex between 1050 and 1099");
            st.executeUpdate("delete from kat1_5 where id_ex between 1050 and 1099");
            deleteAuthorityFixture(st);
        }
    }

    /**
     * Deletes child rows first (fields, then the kataut_4 row, then the record), and the server
     * and fund definitions last; called at the start and at the end, so it has to work when none
     * of these rows exist.
     */
    private static void deleteAuthorityFixture(Statement st) throws Exception {
        st.executeUpdate("delete from record_field where record_id = '" + AUTHORITY + "'");
        st.executeUpdate("delete from kataut_4 where id_aut between 4000 and 4049");
        st.executeUpdate("delete from record where id = '" + AUTHORITY + "'");
        st.executeUpdate("update ini_file set hodnota = '1050' where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and hodnota = '1050,4000'");
        st.executeUpdate("delete from def_zserver where id_zserver = 4000");
        st.executeUpdate("delete from def_fond where id_fond = 4000");
    }

    @Test
    void statusAnswersTheInstitutionAndItsSupportedMessages() throws Exception {
        // SIP2 SC status: status code 0, print width 080, protocol version 2.00.
        String answer = send("9900802.00");
        // The six flags after 98 are the ACS online, checkin, checkout, renewal policy, status
        // update and offline flags; only offline is expected to be N.
        assertTrue(answer.startsWith("98YYYYYN"), answer);
        assertTrue(answer.contains("|AOSPLIB|") || answer.contains("AOSPLIB|"), answer);
        // BX is the supported messages field; only its presence is checked.
        assertTrue(answer.contains("BX"), answer);
    }

    @Test
    void patronStatusAndInformationOfAReaderByBarCode() throws Exception {
        // Patron status request: language 000, the 18-character date, institution, patron bar
        // code, terminal password and an empty patron password (AD).
        String status = send("23000" + now() + "AOSPLIB|AASPR1|" + TERMINAL + "AD|");
        assertTrue(status.startsWith("24"), status);
        // BL is the valid patron flag.
        assertTrue(status.contains("AASPR1|") && status.contains("BLY|"), status);

        // Patron information adds a 10-character summary after the date; all spaces asks for no
        // item lists.
        String information = send("63000" + now() + " ".repeat(10) + "AOSPLIB|AASPR1|" + TERMINAL);
        assertTrue(information.startsWith("64"), information);
        assertTrue(information.contains("AASPR1|") && information.contains("BLY|"), information);

        String unknown = send("23000" + now() + "AOSPLIB|AASPNOBODY|" + TERMINAL + "AD|");
        // An unknown bar code still gets a patron status answer, only with BL set to N.
        assertTrue(unknown.startsWith("24") && unknown.contains("BLN|"), unknown);
    }

    @Test
    @Order(1)
    void itemInformationTellsLentFromUnknown() throws Exception {
        // Order 1 puts this first, while the fixture's loan of SP1051 is still open; the checkin
        // test (order 2) returns it afterwards.
        String lent = send("17" + now() + "AOSPLIB|ABSP1051|" + TERMINAL);
        // The two digits after 18 are the SIP2 circulation status: 04 is charged, and 01 (other)
        // is what an unknown bar code gets.
        assertTrue(lent.startsWith("1804"), lent);
        // AH is the due date, present only because the item is on loan.
        assertTrue(lent.contains("AH"), lent);

        String unknown = send("17" + now() + "AOSPLIB|ABSPNOSUCH|" + TERMINAL);
        assertTrue(unknown.startsWith("1801"), unknown);
    }

    @Test
    void checkoutLendsTheItemThroughTheAppserver() throws Exception {
        // Checkout: renewal policy N, no block N, the date, and 18 spaces for an empty no-block
        // due date.
        String answer = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR1|ABSP1050|" + TERMINAL);
        // The digit after 12 is the ok flag, so 121 means the loan was made.
        assertTrue(answer.startsWith("121"), answer);
        assertTrue(answer.contains("ABSP1050|") && answer.contains("AH"), answer);
        // Checks the loan in the database: an open loan of exemplar 1050 to sp1, the reader whose
        // bar code is SPR1.
        assertEquals(1, count("select count(*) from vypuc2 v join uzivatele u on u.id_uziv = v.fk_uziv_cten where v.fk_ex = 1050 and u.username = 'sp1' and v.cis_reze = 0 and v.dat_vr is null"));

        // Comes after the first checkout in the same test, so SP1050 is already on loan and a
        // second reader is refused (ok 0).
        String again = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR2|ABSP1050|" + TERMINAL);
        assertTrue(again.startsWith("120"), again);
    }

    @Test
    @Order(2)
    void checkinReturnsTheLoanThroughTheAppserver() throws Exception {
        // Checkin: no block N, then the transaction date and the return date (both now), with
        // current location SPS before the institution.
        String answer = send("09N" + now() + now() + "APSPS|AOSPLIB|ABSP1051|" + TERMINAL);
        assertTrue(answer.startsWith("101"), answer);
        // AA in the answer names the reader who had the item, the bar code SPR2.
        assertTrue(answer.contains("AASPR2|"), answer);
        // Loan 1051 now has a return date, which the order 3 test relies on when it adds its own
        // row for exemplar 1051.
        assertEquals(1, count("select count(*) from vypuc2 where id_vypuc = 1051 and dat_vr is not null"));
    }

    @Test
    void renewAllAnswersTheRenewedItems() throws Exception {
        // Renew all needs only the date, institution, patron and terminal; 661 means ok.
        String answer = send("65" + now() + "AOSPLIB|AASPR2|" + TERMINAL);
        assertTrue(answer.startsWith("661"), answer);
        // BM lists each renewed item; SP1052 must be among them.
        assertTrue(answer.contains("|BMSP1052|"), answer);
    }

    @Test
    void patronStatusOfAReaderWithADebtTellsTheFines() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // A negative payment of 30 for sp2; the finally block deletes every payment of sp2, so
            // the debt does not leak into other tests.
            st.executeUpdate("insert into platby (fk_uziv_vlastnik, castka, fk_popl, fk_pujc, datcas) select id_uziv, -30, 5, 1, now() from uzivatele where username = 'sp2'");
            try {
                String status = send("23000" + now() + "AOSPLIB|AASPR2|" + TERMINAL + "AD|");
                // Of the 14 patron status flags, Y is expected at the first (charge privileges
                // denied) and at the eleventh and twelfth (excessive fines and fees); all others
                // are blank.
                assertTrue(status.startsWith("24Y         YY  "), status);
                assertTrue(status.contains("BLY|"), status);
            } finally {
                st.executeUpdate("delete from platby where fk_uziv_vlastnik in (select id_uziv from uzivatele where username = 'sp2')");
            }
        }
    }

    @Test
    @Order(3)
    void itemInformationOfAnOrderedItemTellsItIsOnOrder() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Inserted only after the order 2 checkin returned the earlier loan of exemplar 1051;
            // this row is not deleted here and goes with stop()'s range delete.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1053, '00000000-0000-4000-8000-000000001051', 1051, id_uziv, 1, 51, 0 from uzivatele where username = 'sp1'");
        }
        String answer = send("17" + now() + "AOSPLIB|ABSP1051|" + TERMINAL);
        // Circulation status 02 is on order; AF carries the message shown to the patron.
        assertTrue(answer.startsWith("1802"), answer);
        assertTrue(answer.contains("|AFNevyřízená objednávka|"), answer);
    }

    @Test
    void aMessageWithAWrongChecksumIsAskedAgain() throws Exception {
        // The checksum is added here rather than in send(), because send() would add its own and
        // would reject an answer it cannot check.
        String correct = Sip2ChecksumableMessage.appendChecksum("23000" + now() + "AOSPLIB|AASPR1|" + TERMINAL + "AY1");
        // Swaps the last four hex digits of the checksum for 0000, or 0001 if they already were
        // 0000, so the result always differs from the correct one.
        String wrong = correct.substring(0, correct.length() - 4) + (correct.endsWith("0000") ? "0001" : "0000");
        // The expected answer is exactly the 96 resend request with its own checksum field and no
        // sequence number.
        assertEquals("96AZFEF6", exchange(wrong));
    }

    @Test
    void aSelfCheckSummingTheBytesOfItsMessagesAgreesWithTheServerOnCzechText() throws Exception {
        // the machine sums the UTF-8 bytes it sends and receives, as the program's Sip2Util does
        String unknown = exchange(Sip2Util.appendChecksum("17" + now() + "AOSPLIB|ABSPŽÁDNÝ|" + TERMINAL + "AY" + (sequence++ % 10)));
        assertTrue(unknown.startsWith("1801"), unknown);
        // SP1052 is already on loan to SPR2, so the answer carries an AF text with non-ASCII
        // letters.
        String already = exchange(Sip2Util.appendChecksum("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR2|ABSP1052|" + TERMINAL + "AY" + (sequence++ % 10)));
        assertTrue(already.contains("|AFČtenář už má exemplář vypůjčen|"), already);
        // The answer's declared checksum has to equal the one Sip2Util computes over its bytes.
        assertEquals(Sip2Util.getComputedChecksum(already), Sip2Util.getDeclaredChecksum(already), already);
    }

    @Test
    void z3950SearchAnswersTheServersRecordsAsExternalOnes() throws Exception {
        var browser = RunningProgram.browser();
        // The external- datasource group makes the search go to the Z39.50 servers instead of the
        // local catalogue.
        String found = program.send(browser, "GET", "/api/search?kind=document&datasourceGroup=external-&q=Sp+book", null).body();
        assertTrue(found.contains("\"name\":\"Sp book one\"") && found.contains("\"name\":\"Sp book two\""), found);
        assertTrue(found.contains("\"external\":true"), found);
        // The records come back as external ones, so the id of the local record they stand for
        // must not appear in the result.
        assertFalse(found.contains("00000000-0000-4000-8000-000000001050"), found);

        String none = program.send(browser, "GET", "/api/search?kind=document&datasourceGroup=external-&q=Spqxzzy", null).body();
        // A query matching nothing still answers a page, with totalElements 0.
        assertTrue(none.contains("\"totalElements\":0"), none);
    }

    @Test
    void z3950SearchShowsTheFoundRecordsByTheExternalSearchTemplates() throws Exception {
        var browser = RunningProgram.browser();
        String documents = program.send(browser, "GET", "/api/search?kind=document&datasourceGroup=external-&q=Sp+book&exports=portaroSearchItemParagraph", null).body();
        // The exported HTML lives inside a JSON string, which is why its quotes appear as
        // backslash-quote in the body.
        assertTrue(documents.contains("<div class=\\\"document-external-search\\\">") && documents.contains("<b>Sp book one</b>") && documents.contains("Sp Author"), documents);

        // The datasource external-zserver-4000 addresses the authority server that start() added
        // with id 4000.
        String authorities = program.send(browser, "GET", "/api/search?kind=authority&datasource=external-zserver-4000&q=Tp+Zwirbelperson&exports=portaroSearchItemParagraph", null).body();
        assertTrue(authorities.contains("<div class=\\\"authority-external-search\\\">") && authorities.contains("<b>Tp Zwirbelperson</b>"), authorities);
    }

    @Test
    void aRefusedCheckoutTellsThePatronWhy() throws Exception {
        // an item the patron has already
        String already = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR2|ABSP1052|" + TERMINAL);
        // After ok 0, the renewal ok flag is Y, since the item is already on loan to this patron.
        assertTrue(already.startsWith("120Y"), already);
        assertTrue(already.contains("|AFČtenář už má exemplář vypůjčen|"), already);
        // an item the appserver refuses (no loan rule of the reader category and the loan category SP6)
        String refused = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR1|ABSP1053|" + TERMINAL);
        assertTrue(refused.startsWith("120"), refused);
        assertTrue(refused.contains("|AFChyba|"), refused);
        // a reader with a debt
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into platby (fk_uziv_vlastnik, castka, fk_popl, fk_pujc, datcas) select id_uziv, -30, 5, 1, now() from uzivatele where username = 'sp2'");
            try {
                String debt = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR2|ABSP1050|" + TERMINAL);
                assertTrue(debt.startsWith("120"), debt);
                // Only the start of the debt message is matched, so the text after the amount can
                // change.
                assertTrue(debt.contains("|AFČtenář má dluh -30"), debt);
            } finally {
                st.executeUpdate("delete from platby where fk_uziv_vlastnik in (select id_uziv from uzivatele where username = 'sp2')");
            }
        }
    }

    @Test
    void patronInformationThatRenewsTheLoansTellsHowManyWereRenewed() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The setting applies only once the caches are cleared, so the librarian clears them
            // before the message and again after the row is deleted.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('sip2.renewing', 'patronInformationTriggerRenewal', 1, 'true')");
            try {
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
                String answer = send("63000" + now() + " ".repeat(10) + "AOSPLIB|AASPR2|" + TERMINAL);
                // The back reference \1 needs the renewed count to equal the total, both one
                // digit, as in 2 z 2.
                assertTrue(answer.startsWith("64") && answer.matches(".*\\|AFDnes prodlouženo (\\d) z \\1\\|.*"), answer);
            } finally {
                st.executeUpdate("delete from ini_file where fk_sekce = 'sip2.renewing'");
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
            }
        }
    }

    @Test
    void itemInformationNamesTheHoldPatronByTheNetIdTheServerIdentifiesPatronsBy() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Patrons are then identified by net id instead of bar code; the finally block sets
            // barCode back whatever the value was before.
            st.executeUpdate("update ini_file set hodnota = 'netId' where fk_sekce = 'sip2.user' and fk_klic = 'identifier'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('sip2.itemInfo', 'holdPatronIdInItemPropertiesEnabled', 1, 'true')");
            st.executeUpdate("update osoby set net_id = 'sp2net' where fk_uziv in (select id_uziv from uzivatele where username = 'sp2')");
            try {
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
                String answer = send("17" + now() + "AOSPLIB|ABSP1052|" + TERMINAL);
                // CH carries item properties; the hold patron is named by the net id set for sp2
                // above.
                assertTrue(answer.startsWith("1804") && answer.contains("|CHholdPatronId:sp2net|"), answer);
            } finally {
                st.executeUpdate("update ini_file set hodnota = 'barCode' where fk_sekce = 'sip2.user' and fk_klic = 'identifier'");
                st.executeUpdate("delete from ini_file where fk_sekce = 'sip2.itemInfo'");
                st.executeUpdate("update osoby set net_id = null where fk_uziv in (select id_uziv from uzivatele where username = 'sp2')");
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
            }
        }
    }

    @Test
    void checkoutRefusesAnItemPricedAboveTheMaximumAndLendsAnUnpricedOne() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // SP1054 priced 600 without a currency; SP1055 without a price
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, cena, datum) values (1054, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP5', 'SP-1054', 'Sp S 1054', 'SP1054', 1, 600, now()), (1055, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP5', 'SP-1055', 'Sp S 1055', 'SP1055', 1, null, now())");
            // Turns the price limit on at 500 for department 1, so SP1054 at 600 is over it while
            // SP1055, with no price, is not checked against it.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('sip2.lending', 'maxPriceEnabled', 1, 'true'), ('sip2.lending', 'maxPrice', 1, '500')");
            try {
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
                // The exemplars added above are not deleted in the finally block; stop() removes
                // them and the loan of SP1055 with its range deletes.
                String refused = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR1|ABSP1054|" + TERMINAL);
                assertTrue(refused.startsWith("120") && refused.contains("|AFExemplář s touto cenou nelze půjčit samoobslužně|"), refused);
                String lent = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR1|ABSP1055|" + TERMINAL);
                assertTrue(lent.startsWith("121"), lent);
            } finally {
                st.executeUpdate("delete from ini_file where fk_sekce = 'sip2.lending'");
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
            }
        }
    }

    @Test
    void checkoutOfADocumentThePatronHadBeforeAsksToConfirmItWhereTheLibraryWantsThat() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // SP1056 of book one, which sp2 borrowed and returned in March
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum) values (1056, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP5', 'SP-1056', 'Sp S 1056', 'SP1056', 1, now())");
            // An earlier loan of this very exemplar to sp2, lent and returned, is what the
            // confirmation setting reacts to.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_vr, pocet_prol) select 1056, '00000000-0000-4000-8000-000000001050', 1056, id_uziv, 1, 0, '2026-03-10T10:00:00Z', '2026-04-01T10:00:00Z', 0 from uzivatele where username = 'sp2'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('sip2.lending', 'lentInPastFVConfirmationEnabled', 1, 'true')");
            try {
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
                String answer = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR2|ABSP1056|" + TERMINAL);
                // The refusal must show the earlier lending date written as day.month.year, and
                // must not contain the text loan.Opravdu.
                assertTrue(answer.startsWith("120") && answer.contains("10.3.2026") && !answer.contains("loan.Opravdu"), answer);
                // The asked confirmation leaves no open loan of SP1056.
                assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 1056 and dat_vr is null"));
            } finally {
                st.executeUpdate("delete from ini_file where fk_sekce = 'sip2.lending'");
                program.basic(client, "sp3", "secret-sp3", "/api/cache/invalidate-all");
            }
        }
    }

    @Test
    void aReaderRenewingAtTheSelfCheckALoanPastItsDueDateIsRefusedAsOnTheWeb() throws Exception {
        // SP1063 of book one, lent to sp1 and due three days ago: his own renewal on the web is refused ('Výpůjčka je po termínu vrácení')
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum) values (1063, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP5', 'SP-1063', 'Sp S 1063', 'SP1063', 1, now())");
            // dat_prol three days back makes the loan overdue, per the comment above.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) select 1063, '00000000-0000-4000-8000-000000001050', 1063, id_uziv, 1, 0, now() - interval '30 days', now() - interval '3 days', 0 from uzivatele where username = 'sp1'");
            try {
                // Renew: third party allowed N, no block N, the date and 18 spaces for an empty
                // no-block due date.
                String answer = send("29NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR1|ABSP1063|" + TERMINAL);
                assertTrue(answer.startsWith("300") && answer.contains("|AFVýpůjčka je po termínu vrácení|"), answer);
                // count() returns the first column of the first row, so here it reads the renewal
                // count itself, which must stay 0.
                assertEquals(0, count("select pocet_prol from vypuc2 where id_vypuc = 1063"));
            } finally {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1063");
                st.executeUpdate("delete from kat1_5 where id_ex = 1063");
            }
        }
    }

    @Test
    void itemInformationOfALentItemAnotherReaderWaitsForTellsItIsLent() throws Exception {
        // SP1064 of book two, lent to sp1 (due in 10 days); sp2 waits for that very copy
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum) values (1064, '00000000-0000-4000-8000-000000001051', 1051, 1, 1050, 1050, 1050, 'SP5', 'SP-1064', 'Sp S 1064', 'SP1064', 1, now())");
            // The loan of SP1064 to sp1, with its due date ten days ahead.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) select 1064, '00000000-0000-4000-8000-000000001051', 1064, id_uziv, 1, 0, now() + interval '10 days', 0 from uzivatele where username = 'sp1'");
            // A second row on the same exemplar for sp2, the reader waiting for it per the comment
            // above.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1065, '00000000-0000-4000-8000-000000001051', 1064, id_uziv, 1, 1, 0 from uzivatele where username = 'sp2'");
            try {
                String answer = send("17" + now() + "AOSPLIB|ABSP1064|" + TERMINAL);
                // The item must still report circulation status 04 (charged) with a due date, not
                // a hold status.
                assertTrue(answer.startsWith("1804") && answer.contains("|AFExemplář je vypůjčen|") && answer.contains("AH"), answer);
            } finally {
                st.executeUpdate("delete from vypuc2 where id_vypuc in (1064, 1065)");
                st.executeUpdate("delete from kat1_5 where id_ex = 1064");
            }
        }
    }

    @Test
    void patronInformationOfAnUnknownPatronAnswersHisItemCountsAsZeros() throws Exception {
        String answer = send("63000" + now() + " ".repeat(10) + "AOSPLIB|AASPNOBODY|" + TERMINAL);
        // after the command, the patron status (14), the language (3) and the date (18): six counts of four digits
        assertTrue(answer.startsWith("64") && answer.contains("BLN|"), answer);
        // 2 + 14 + 3 + 18 = 37, so the counts start at index 37 and the six counts of four digits
        // end at 37 + 24 = 61.
        assertEquals("0".repeat(24), answer.substring(37, 61), answer);
    }

    @Test
    void checkoutOfACopyWaitingOnTheHoldShelfForAnotherReaderSaysAnotherReaderHoldsIt() throws Exception {
        // SP1070 of book one waits on the hold shelf for sp2 (his sent reservation); sp1 takes it to the self-check
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum) values (1070, '00000000-0000-4000-8000-000000001050', 1050, 1, 1050, 1050, 1050, 'SP5', 'SP-1070', 'Sp S 1070', 'SP1070', 1, now())");
            // A row for sp2 on exemplar 1070 that is not a loan, so only the cis_reze 0 check
            // below sees whether a loan was made.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 1070, '00000000-0000-4000-8000-000000001050', 1070, id_uziv, 1, 54, 0 from uzivatele where username = 'sp2'");
            try {
                String answer = send("11NN" + now() + " ".repeat(18) + "AOSPLIB|AASPR1|ABSP1070|" + TERMINAL);
                assertTrue(answer.startsWith("120") && answer.contains("|AFExemplář drží jiný čtenář|"), answer);
                // No row with cis_reze 0 exists for SP1070, so no loan was created for sp1.
                assertEquals(0, count("select count(*) from vypuc2 where fk_ex = 1070 and cis_reze = 0"));
            } finally {
                st.executeUpdate("delete from vypuc2 where fk_ex = 1070");
                st.executeUpdate("delete from kat1_5 where id_ex = 1070");
            }
        }
    }

    @Test
    void patronInformationSendsTheLoanAndReservationLimitsTheLibrarySetOnTheReadersCategory() throws Exception {
        // the librarian sets the category of sp1 and sp2 (SP5) 5 loans and 3 reservations; SIP2 2.00 writes the limits (BZ, CA, CB) in four digits
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("sp3", "secret-sp3");
        // The shared tail of both category bodies; it closes the JSON object, so each body only
        // puts its own fields in front.
        String category = "\"registrationFee\":0,\"registrationDurationMonths\":12,\"lendingAllowed\":true,\"remindingActive\":true,\"groupable\":false}";
        // Saves category SP5 through the HTTP API as the librarian, with loan limit 5 and
        // reservation limit 3.
        HttpResponse<String> saved = program.send(client, "POST", "/api/reader-categories", "{\"id\":\"SP5\",\"name\":\"Sp reader\",\"loanCountLimit\":5,\"reservationsCountLimit\":3," + category, "Authorization", auth);
        try {
            assertTrue(saved.body().contains("\"savedObject\":{\"id\":\"SP5\""), saved.body());
            String answer = send("63000" + now() + " ".repeat(10) + "AOSPLIB|AASPR1|" + TERMINAL);
            // BZ, the hold items limit, gets the reservation limit 3; CA and CB, the overdue and
            // charged items limits, both get the loan limit 5.
            assertTrue(answer.startsWith("64") && answer.contains("|BZ0003|CA0005|CB0005|"), answer);
        } finally {
            // Saves the category again without the two limit fields, so it does not keep them for
            // other tests.
            program.send(client, "POST", "/api/reader-categories", "{\"id\":\"SP5\",\"name\":\"Sp reader\"," + category, "Authorization", auth);
        }
    }

    /**
     * Used by every test whose answer must pass the checksum check; tests sending a prepared
     * checksum call exchange() directly.
     */
    private static String send(String message) throws Exception {
        // Appends the error detection sequence number field AY, which must come before the
        // checksum.
        String body = message + "AY" + (sequence++ % 10);
        String answer = exchange(Sip2ChecksumableMessage.appendChecksum(body));
        Sip2ChecksumableMessage checked = Sip2ChecksumableMessage.of(answer);
        // A wrong checksum in the answer fails the test, and the answer is shown in the failure
        // message.
        assertTrue(checked.isDeclaredSameAsComputed(), answer);
        return answer;
    }

    /**
     * A fresh connection for each message, so a test never reads an answer left from another.
     */
    private static String exchange(String message) throws Exception {
        try (Socket socket = new Socket("localhost", sip2Port)) {
            // A read that waits longer than 60 seconds throws instead of hanging the test.
            socket.setSoTimeout(60_000);
            OutputStream out = socket.getOutputStream();
            // SIP2 ends each message with a carriage return; the text is sent as UTF-8 bytes.
            out.write((message + "\r").getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder answer = new StringBuilder();
            int c;
            // Reads characters until the carriage return or the end of the stream; the return
            // itself is not part of the result.
            while ((c = in.read()) != -1 && c != '\r') {
                answer.append((char) c);
            }
            return answer.toString();
        }
    }

    private static String now() {
        // The 18-character SIP2 date: 8 digits of date, 4 spaces where a time zone could go, and 6
        // digits of time (8 + 4 + 6 = 18).
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd    HHmmss"));
    }

    private static int count(String sql) throws Exception {
        // Opens its own connection, so it sees the rows the program committed; only the first
        // column of the first row is read.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }
}
