/*
 * Drives the program's book-box station API against a VerbisboxerManagerStandIn. start() seeds a
 * record with exemplars 1151 to 1153, readers bx1 and bx2, librarian bx3, a loan of 1151 tied to
 * SHIPMENT_ITEM and five stations, then reports the box layouts of four stations to the manager
 * with a client-credentials token, and only then starts the program. Tests sign in through
 * program.signedIn and call the API with the resulting client. Nothing is removed between tests or
 * in stop(), so the tests that create shipments that go through each use a station of their own,
 * and start() clears the previous run's rows before seeding.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.security.PermissionRegistry;

import verbisboxer.standin.VerbisboxerManagerStandIn;

/**
 * Book-box stations (BoxConfig's BoxStationApiController) with the Verbisboxer manager's stand-in:
 * a librarian sees the stations and their boxes, sends a reader's exemplars into the boxes,
 * rearranges them; the web shell's page data shows the menu.
 */
class BoxStationJobsTest {

    /**
     * Fixed ids: EVENT is the creation and activation event of every seeded row, and SHIPMENT_ITEM
     * is the shipment item of loan 1151, reused as a bundle id in the box-change form test.
     */
    private static final String STATION = "00000000-0000-4000-8000-000000001150";
    private static final String EVENT = "00000000-0000-4000-8000-000000000001";
    private static final String BOOK = "00000000-0000-4000-8000-000000001151";
    private static final String SHIPMENT_ITEM = "00000000-0000-4000-8000-000000001152";
    /** A second station, its boxes a bundle of two items does not always fit in. */
    private static final String STATION2 = "00000000-0000-4000-8000-000000001153";
    /** A third station, with one box, for a shipment of one item. */
    private static final String STATION3 = "00000000-0000-4000-8000-000000001154";
    /** A fourth station, for two shipments of one reader. */
    private static final String STATION4 = "00000000-0000-4000-8000-000000001155";
    /** A fifth station, its boxes reported again by the station (the locker device). */
    private static final String STATION5 = "00000000-0000-4000-8000-000000001156";
    /**
     * Subquery of the three fixture users by user name, used to clear their dependent rows in
     * start().
     */
    private static final String USERS = "(select id_uziv from uzivatele where username in ('bx1', 'bx2', 'bx3'))";
    /**
     * Parses the manager's token answer and every JSON body the program returns.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private static VerbisboxerManagerStandIn manager;
    private static RunningProgram program;
    /**
     * Ids of bx1 and bx2 as the database generated them, read back in start() and put into
     * shipment requests.
     */
    private static int reader1;
    private static int reader2;

    @BeforeAll
    static void start() throws Exception {
        // The manager accepts the one client bx-client, whose id and secret are also written into
        // the verbisboxer settings below.
        manager = VerbisboxerManagerStandIn.start(0, Map.of("bx-client", "bx-secret"));
        String managerUrl = "http://localhost:" + manager.port();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Deleted before it is inserted so there is one OPAC_USER Login row, set to
            // Username-Password, for the sign-ins of the tests.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'verbisboxer'");
            try (PreparedStatement insert = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('verbisboxer', ?, 1, ?)")) {
                // apiUrl and apiTokenUrl both point at the manager's base address, which serves
                // the stations and the token path alike.
                for (String[] setting : new String[][] {{"enabled", "true"}, {"apiUrl", managerUrl}, {"apiTokenUrl", managerUrl}, {"apiClientId", "bx-client"}, {"apiClientSecret", "bx-secret"}}) {
                    insert.setString(1, setting[0]);
                    insert.setString(2, setting[1]);
                    insert.executeUpdate();
                }
            }
            // Clears the previous run: stations first, then loans and exemplars of ids 1150 to
            // 1199, the record, the fixture users' dependent rows and the users, and last the
            // definition rows of id 1150 or BX1 that exemplars and readers refer to.
            st.executeUpdate("delete from box_station where id in ('" + STATION + "', '" + STATION2 + "', '" + STATION3 + "', '" + STATION4 + "', '" + STATION5 + "')");
            st.executeUpdate("delete from vypuc2 where id_vypuc between 1150 and 1199");
            st.executeUpdate("delete from kat1_5 where id_ex between 1150 and 1199");
            st.executeUpdate("delete from kat1_4 where id_zaz between 1150 and 1199");
            st.executeUpdate("delete from record where id = '" + BOOK + "'");
            // Each entry is a table with its user column, completed into a delete whose condition
            // is in USERS.
            for (String table : new String[] {"uziv_kontakty where fk_uziv", "ctenari where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "osoby where fk_uziv", "def_uziv where fk_uziv", "vaz_uziv_pujc where fk_uziv"}) {
                st.executeUpdate("delete from " + table + " in " + USERS);
            }
            st.executeUpdate("delete from uzivatele where username in ('bx1', 'bx2', 'bx3')");
            st.executeUpdate("delete from def_fond where id_fond = 1150");
            st.executeUpdate("delete from def_status where id_status = 1150");
            st.executeUpdate("delete from def_lokace where id_lokace = 1150");
            st.executeUpdate("delete from def_vypkat where id_vypkat = 'BX1'");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'BX1'");
            st.executeUpdate("delete from def_temskup where id_temskup = 'BX1'");
            st.executeUpdate("delete from def_zpnab where id_zpnab = 'BX1'");
            st.executeUpdate("delete from def_ucty where id_uctu = 'BX1'");

            // Fund, status, location, loan category, reader category, subject group, acquisition
            // method and account rows of id 1150 or BX1, all referred to by the exemplar and
            // reader rows inserted below.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (1150, 'Bx books', 1150, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (1150, 'Bx lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (1150, 'Bx store', 'BX', 1150)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('BX1', 'Bx loan', 1150, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('BX1', 'Bx reader', 1150, true, true, false)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('BX1', 'Bx themes', 1150)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('BX1', 'Bx purchase', 1150)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('BX1', 'Bx account', 1150, false)");
            // The record has id_zaz 1151, which its kat1_4 row and the three exemplars refer to.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('" + BOOK + "', 1150, 'Bx book', 1151, 'bx book', '" + EVENT + "', '" + EVENT + "', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('" + BOOK + "', 1151, 'Bx Author', 2020)");
            // Three exemplars 1151, 1152 and 1153 of that one record, with bar codes BX1151 to
            // BX1153.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla, fk_temskup, fk_zpnab, fk_uctu) values "
                    + "(1151, '" + BOOK + "', 1151, 1, 1150, 1150, 1150, 'BX1', 'BX-1151', 'Bx S 1151', 'BX1151', 1, now(), 0, 'BX1', 'BX1', 'BX1'), "
                    + "(1152, '" + BOOK + "', 1151, 1, 1150, 1150, 1150, 'BX1', 'BX-1152', 'Bx S 1152', 'BX1152', 1, now(), 0, 'BX1', 'BX1', 'BX1'), "
                    + "(1153, '" + BOOK + "', 1151, 1, 1150, 1150, 1150, 'BX1', 'BX-1153', 'Bx S 1153', 'BX1153', 1, now(), 0, 'BX1', 'BX1', 'BX1')");

            // One BCrypt hash serves all three users, so each signs in with the same password.
            String password = new BCryptPasswordEncoder().encode("secret-bx");
            // No id_uziv is given, so the ids come from the database and are read back through
            // userId.
            try (PreparedStatement insert = connection.prepareStatement("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (?, ?, ?, ?, '" + EVENT + "', '" + EVENT + "')")) {
                for (String name : new String[] {"bx1", "bx2", "bx3"}) {
                    insert.setString(1, "Bx " + name);
                    insert.setString(2, name + " Bx");
                    insert.setString(3, name);
                    insert.setString(4, password);
                    insert.executeUpdate();
                }
            }
            // Each user's last name is its user name.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Bx', username from uzivatele where username in ('bx1', 'bx2', 'bx3')");
            // bx1 and bx2 are readers of the root department (bx1 with an SMS phone), bx3 its librarian
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'BX1', 1, 'BXR' || username, current_date - 10, current_date + 300, true, false, '0', '0' from uzivatele where username in ('bx1', 'bx2')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username in ('bx1', 'bx2')");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, typ, hodnota, poradi) select id_uziv, 0, '604 123 456', 1 from uzivatele where username = 'bx1'");
            // Only bx3 gets def_uziv and vaz_uziv_pujc rows, which the librarian calls below rely
            // on.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'bx3'");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'bx3'");
            reader1 = userId(connection, "bx1");
            reader2 = userId(connection, "bx2");
            // bx1 has exemplar 1151 lent, as an item of a shipment
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol, shipment_item_id) values "
                    + "(1151, '" + BOOK + "', 1151, " + reader1 + ", 1, 0, now() + interval '10 days', 0, '" + SHIPMENT_ITEM + "')");
            // All five stations belong to department 1.
            st.executeUpdate("insert into box_station (id, name, department_id) values ('" + STATION + "', 'Bx station', 1), ('" + STATION2 + "', 'Bx station two', 1), ('" + STATION3 + "', 'Bx station three', 1), ('" + STATION4 + "', 'Bx station four', 1), ('" + STATION5 + "', 'Bx station five', 1)");
        }
        // the station (the locker device) reports its boxes to the manager: A holds two items, B and C one each
        HttpResponse<String> reported = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(managerUrl + "/stations/" + STATION + "/state"))
                .header("Authorization", "Bearer " + token(managerUrl))
                .POST(HttpRequest.BodyPublishers.ofString("{\"boxes\":[{\"label\":\"Bx A\",\"capacity\":2},{\"label\":\"Bx B\",\"capacity\":1},{\"label\":\"Bx C\",\"capacity\":1}]}")).build(),
                HttpResponse.BodyHandlers.ofString());
        // Each report is sent with a fresh token from token() and must be accepted before the
        // program starts.
        assertEquals(200, reported.statusCode(), reported.body());
        // the second station: box D holds two items, E one
        HttpResponse<String> reported2 = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(managerUrl + "/stations/" + STATION2 + "/state"))
                .header("Authorization", "Bearer " + token(managerUrl))
                .POST(HttpRequest.BodyPublishers.ofString("{\"boxes\":[{\"label\":\"Bx D\",\"capacity\":2},{\"label\":\"Bx E\",\"capacity\":1}]}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reported2.statusCode(), reported2.body());
        // The third station has a single box F for one item.
        HttpResponse<String> reported3 = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(managerUrl + "/stations/" + STATION3 + "/state"))
                .header("Authorization", "Bearer " + token(managerUrl))
                .POST(HttpRequest.BodyPublishers.ofString("{\"boxes\":[{\"label\":\"Bx F\",\"capacity\":1}]}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reported3.statusCode(), reported3.body());
        // the fourth station: box H holds three items, G and I one each
        HttpResponse<String> reported4 = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(managerUrl + "/stations/" + STATION4 + "/state"))
                .header("Authorization", "Bearer " + token(managerUrl))
                .POST(HttpRequest.BodyPublishers.ofString("{\"boxes\":[{\"label\":\"Bx G\",\"capacity\":1},{\"label\":\"Bx H\",\"capacity\":3},{\"label\":\"Bx I\",\"capacity\":1}]}")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, reported4.statusCode(), reported4.body());
        // Started after the settings and stations are in the database and the manager knows the
        // reported boxes.
        program = RunningProgram.start();
    }

    /**
     * Asks the manager's token path for a client-credentials token with basic credentials of
     * bx-client and returns its access_token field.
     */
    private static String token(String managerUrl) throws Exception {
        HttpResponse<String> token = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(managerUrl + "/oauth/token"))
                .header("Authorization", RunningProgram.basicAuthorization("bx-client", "bx-secret"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("grant_type=client_credentials")).build(), HttpResponse.BodyHandlers.ofString());
        return JSON.readTree(token.body()).get("access_token").asText();
    }

    /**
     * Reads the generated id of one user by user name.
     */
    private static int userId(Connection connection, String username) throws Exception {
        try (PreparedStatement select = connection.prepareStatement("select id_uziv from uzivatele where username = ?")) {
            select.setString(1, username);
            try (var rs = select.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    /**
     * Closes the program and the manager; the database rows stay until the next start().
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        manager.close();
    }

    /**
     * No header is added; the session of the signed-in client carries the authorisation.
     */
    private HttpResponse<String> send(HttpClient client, String method, String path, String json) throws Exception {
        return program.send(client, method, path, json);
    }

    @Test
    void librarianSeesStationsAndReaderIsRefused() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        HttpResponse<String> stations = send(librarian, "GET", "/api/box-stations", null);
        assertEquals(200, stations.statusCode(), stations.body());
        assertTrue(stations.body().contains("Bx station"), stations.body());

        HttpResponse<String> state = send(librarian, "GET", "/api/box-stations/" + STATION + "/state", null);
        assertEquals(200, state.statusCode(), state.body());
        assertTrue(state.body().contains("Bx B"), state.body());

        HttpClient reader = program.signedIn("bx1", "secret-bx");
        // Reader bx1 is signed in as well but gets 403 on both the list and the state of a
        // station.
        assertEquals(403, send(reader, "GET", "/api/box-stations", null).statusCode());
        assertEquals(403, send(reader, "GET", "/api/box-stations/" + STATION + "/state", null).statusCode());
    }

    @Test
    void librarianSendsShipmentIntoBoxesAndRearrangesIt() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // Three exemplars for bx1 into STATION, whose boxes are A for two items and B and C for
        // one each.
        HttpResponse<String> created = send(librarian, "POST", "/api/box-stations/" + STATION + "/shipments",
                "{\"user\":" + reader1 + ",\"exemplars\":[1151,1152,1153]}");
        assertEquals(200, created.statusCode(), created.body());
        JsonNode shipment = JSON.readTree(created.body());
        // The reader's contact 604 123 456 comes back as +420604123456.
        assertEquals("+420604123456", shipment.get("phoneNumber").asText());
        assertEquals(reader1, shipment.get("user").get("id").asInt());
        // three items into boxes A (two) and B (one); exemplar 1151 shows its loan
        JsonNode bundles = shipment.get("bundles");
        // Two bundles: box A takes 1151 and 1152, box B takes 1153; 1151 shows the loan seeded in
        // start().
        assertEquals(2, bundles.size(), created.body());
        assertEquals("Bx A", bundles.get(0).get("boxLabel").asText());
        assertEquals(1151, bundles.get(0).get("items").get(0).get("exemplarId").asInt());
        assertTrue(bundles.get(0).get("items").get(0).hasNonNull("loan"), created.body());

        String shipmentId = shipment.get("id").asText();
        // movedItem is the only item of box B's bundle and boxBundle is that bundle's id, used by
        // both calls below.
        String movedItem = bundles.get(1).get("items").get(0).get("id").asText();
        String boxBundle = bundles.get(1).get("id").asText();
        // box A is full: moving the item of B there is refused by the manager
        HttpResponse<String> refused = send(librarian, "POST", "/api/box-stations/shipments/items-move",
                "{\"station\":\"" + STATION + "\",\"shipment\":\"" + shipmentId + "\",\"items\":[\"" + bundles.get(0).get("items").get(0).get("id").asText() + "\"],\"bundle\":\"" + boxBundle + "\"}");
        assertEquals(500, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("does not hold"), refused.body());

        // bundle of box B goes to box C
        HttpResponse<String> state = send(librarian, "GET", "/api/box-stations/" + STATION + "/state", null);
        // Box C is found by label and must be empty before box B's bundle is moved into it.
        JsonNode boxC = null;
        for (JsonNode box : JSON.readTree(state.body()).get("boxes")) {
            if (box.get("label").asText().equals("Bx C")) {
                boxC = box;
            }
        }
        assertTrue(boxC != null && boxC.get("bundle").isNull(), state.body());
        HttpResponse<String> changed = send(librarian, "POST", "/api/box-stations/bundles/box-change",
                "{\"station\":\"" + STATION + "\",\"bundle\":\"" + boxBundle + "\",\"box\":\"" + boxC.get("id").asText() + "\"}");
        assertEquals(200, changed.statusCode(), changed.body());
        // The second bundle of the answer now lies in box C.
        assertEquals("Bx C", JSON.readTree(changed.body()).get("bundles").get(1).get("boxLabel").asText());

        // The station's shipments list must still hold the shipment and the item that moved with
        // its bundle.
        HttpResponse<String> shipments = send(librarian, "GET", "/api/box-stations/" + STATION + "/shipments", null);
        assertEquals(200, shipments.statusCode(), shipments.body());
        assertTrue(shipments.body().contains(shipmentId) && shipments.body().contains(movedItem), shipments.body());
    }

    @Test
    void theBoxChangeFormGivenBackUnfilledLabelsItsBoxInWords() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // No box is given, so the program answers 400 with the form; its first field has field
        // name box and label Box, joined into box Box.
        HttpResponse<String> form = send(librarian, "POST", "/api/box-stations/bundles/box-change",
                "{\"station\":\"" + STATION + "\",\"bundle\":\"" + SHIPMENT_ITEM + "\"}");
        assertEquals(400, form.statusCode(), form.body());
        JsonNode field = JSON.readTree(form.body()).at("/formSetting/fields/0");
        assertEquals("box Box", field.get("fieldName").asText() + " " + field.get("label").asText(), form.body());
    }

    @Test
    void theItemsMoveFormGivenBackWithoutItemsMovesNone() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // Only the station is given; the 400 answer carries the form of id itemsMove, and its
        // empty items array prints as [].
        HttpResponse<String> form = send(librarian, "POST", "/api/box-stations/shipments/items-move", "{\"station\":\"" + STATION + "\"}");
        assertEquals(400, form.statusCode(), form.body());
        JsonNode answer = JSON.readTree(form.body());
        assertEquals("itemsMove []", answer.at("/formSetting/id").asText() + " " + answer.at("/formObject/items"), form.body());
    }

    @Test
    void shipmentForReaderWithoutSmsPhoneIsRefused() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // bx2 has no contact row in start(), so there is no phone number to send the pick-up text
        // to.
        HttpResponse<String> refused = send(librarian, "POST", "/api/box-stations/" + STATION + "/shipments",
                "{\"user\":" + reader2 + ",\"exemplars\":[1153]}");
        // the program answers its user-friendly refusals (InvalidPhoneNumberException) as 500 with their text
        assertEquals(500, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("Invalid phone number"), refused.body());
        // None of STATION's shipments may belong to bx2, so the refused request stored nothing.
        HttpResponse<String> shipments = send(librarian, "GET", "/api/box-stations/" + STATION + "/shipments", null);
        for (JsonNode sent : JSON.readTree(shipments.body())) {
            assertTrue(sent.get("user").get("id").asInt() != reader2, shipments.body());
        }
    }

    @Test
    void librarianFindsTheLoansOfAShipmentItem() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // Loan 1151 is the one loan seeded with SHIPMENT_ITEM; searching with the station's id as
        // the shipment item finds none.
        HttpResponse<String> found = send(librarian, "GET", "/api/search?type=loan-search&kind=loan&shipmentItem=" + SHIPMENT_ITEM, null);
        assertEquals(200, found.statusCode(), found.body());
        JsonNode loans = JSON.readTree(found.body()).get("result").get("content");
        assertEquals(1, loans.size(), found.body());
        assertEquals("1151", loans.get(0).get("id").asText());
        HttpResponse<String> none = send(librarian, "GET", "/api/search?type=loan-search&kind=loan&shipmentItem=" + STATION, null);
        assertEquals(200, none.statusCode(), none.body());
        assertEquals(0, JSON.readTree(none.body()).get("result").get("content").size(), none.body());
    }

    @Test
    void aLibrarianMovingABundleOfTwoItemsIntoABoxForOneIsRefused() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // Box D of STATION2 holds two items, so 1152 and 1153 go into one bundle there, which the
        // assertion joins as Bx D 2.
        HttpResponse<String> created = send(librarian, "POST", "/api/box-stations/" + STATION2 + "/shipments", "{\"user\":" + reader1 + ",\"exemplars\":[1152,1153]}");
        assertEquals(200, created.statusCode(), created.body());
        JsonNode bundle = JSON.readTree(created.body()).get("bundles").get(0);
        assertEquals("Bx D 2", bundle.get("boxLabel").asText() + " " + bundle.get("items").size(), created.body());
        String boxE = null;
        for (JsonNode box : JSON.readTree(send(librarian, "GET", "/api/box-stations/" + STATION2 + "/state", null).body()).get("boxes")) {
            if (box.get("label").asText().equals("Bx E")) {
                boxE = box.get("id").asText();
            }
        }
        // Box E holds one item, so moving the two-item bundle there is refused.
        HttpResponse<String> refused = send(librarian, "POST", "/api/box-stations/bundles/box-change",
                "{\"station\":\"" + STATION2 + "\",\"bundle\":\"" + bundle.get("id").asText() + "\",\"box\":\"" + boxE + "\"}");
        assertEquals(500, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("does not hold"), refused.body());
        HttpResponse<String> state = send(librarian, "GET", "/api/box-stations/" + STATION2 + "/state", null);
        for (JsonNode box : JSON.readTree(state.body()).get("boxes")) {
            // After the refusal, for every box, having a bundle must match being box D.
            assertEquals(box.get("label").asText().equals("Bx D"), box.hasNonNull("bundle"), state.body());
        }
    }

    @Test
    void anItemPutIntoTheBoxOfAReaderIsNotShownWithTheReturnedLoanOfItsPreviousReader() throws Exception {
        // bx2 borrowed exemplar 1153 and has returned it (the loan row stays, with its return date)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Loan 1160 of exemplar 1153 to bx2 has a return date, and it is deleted in finally
            // whatever the test's result.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, dat_vr, pocet_prol) values "
                    + "(1160, '" + BOOK + "', 1153, " + reader2 + ", 1, 0, now() - interval '20 days', now() - interval '5 days', now() - interval '1 day', 0)");
        }
        try {
            HttpClient librarian = program.signedIn("bx3", "secret-bx");
            HttpResponse<String> created = send(librarian, "POST", "/api/box-stations/" + STATION3 + "/shipments", "{\"user\":" + reader1 + ",\"exemplars\":[1153]}");
            assertEquals(200, created.statusCode(), created.body());
            // Jackson's at() gives a missing node for an absent path, for which isNull() is false,
            // so the loan field must be present and set to null.
            JsonNode loan = JSON.readTree(created.body()).at("/bundles/0/items/0/loan");
            assertTrue(loan.isNull(), "the item in bx1's box shown with loan " + loan.path("id") + " " + loan.path("state") + " of " + loan.at("/user/username"));
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc = 1160");
            }
        }
    }

    @Test
    void aRefusedMoveOfItemsOfTwoShipmentsMovesNone() throws Exception {
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        // bx1's first shipment lies in boxes G and H, his second one in box I
        JsonNode first = JSON.readTree(send(librarian, "POST", "/api/box-stations/" + STATION4 + "/shipments", "{\"user\":" + reader1 + ",\"exemplars\":[1151,1152]}").body());
        JsonNode second = JSON.readTree(send(librarian, "POST", "/api/box-stations/" + STATION4 + "/shipments", "{\"user\":" + reader1 + ",\"exemplars\":[1153]}").body());
        // Moves 1151 from box G together with the second shipment's 1153 into the first shipment's
        // bundle in H; the second item is not of the first shipment, so the whole move is refused.
        HttpResponse<String> refused = send(librarian, "POST", "/api/box-stations/shipments/items-move", "{\"station\":\"" + STATION4 + "\",\"shipment\":\"" + first.get("id").asText()
                + "\",\"items\":[\"" + first.at("/bundles/0/items/0/id").asText() + "\",\"" + second.at("/bundles/0/items/0/id").asText() + "\"],\"bundle\":\"" + first.at("/bundles/1/id").asText() + "\"}");
        assertEquals(500, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("is not of shipment"), refused.body());
        // Builds a line of each box label followed by its items' exemplar ids; a box without a
        // bundle adds no ids, since at() on it yields a node without elements.
        StringBuilder boxes = new StringBuilder();
        for (JsonNode box : JSON.readTree(send(librarian, "GET", "/api/box-stations/" + STATION4 + "/state", null).body()).get("boxes")) {
            boxes.append(' ').append(box.get("label").asText()).append(':');
            for (JsonNode item : box.at("/bundle/items")) {
                boxes.append(item.get("exemplarId").asText()).append(',');
            }
        }
        // Each exemplar must still be where the shipments put it, so 1151 did not move to H
        // either.
        assertEquals(" Bx G:1151, Bx H:1152, Bx I:1153,", boxes.toString(), "the boxes after the refused move:" + boxes);
    }

    @Test
    void aStationReportRefusedForABoxHoldingABundleLeavesTheOtherBoxesAsTheyWere() throws Exception {
        String managerUrl = "http://localhost:" + manager.port();
        // The first report gives STATION5 boxes J and K for two items each; the second leaves out
        // J and makes K a box for one.
        String[] reports = {"{\"boxes\":[{\"label\":\"Bx J\",\"capacity\":2},{\"label\":\"Bx K\",\"capacity\":2}]}", "{\"boxes\":[{\"label\":\"Bx K\",\"capacity\":1}]}"};
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        JsonNode shipment = null;
        for (String report : reports) {
            HttpResponse<String> reported = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(managerUrl + "/stations/" + STATION5 + "/state"))
                    .header("Authorization", "Bearer " + token(managerUrl)).POST(HttpRequest.BodyPublishers.ofString(report)).build(), HttpResponse.BodyHandlers.ofString());
            // The shipment is made right after the first report, whose status is not checked: J
            // takes two items and K one.
            if (shipment == null) {
                // boxes J and K hold two items each: bx1's three items lie in J (two) and K (one)
                shipment = JSON.readTree(send(librarian, "POST", "/api/box-stations/" + STATION5 + "/shipments", "{\"user\":" + reader1 + ",\"exemplars\":[1151,1152,1153]}").body());
            } else {
                // the station reports box K for one item and no box J, which holds a bundle: refused
                assertEquals(409, reported.statusCode(), reported.body());
            }
        }
        // Moves the first item of J's bundle into K's bundle; this succeeds only if K kept its
        // capacity of two after the refused report.
        HttpResponse<String> moved = send(librarian, "POST", "/api/box-stations/shipments/items-move", "{\"station\":\"" + STATION5 + "\",\"shipment\":\"" + shipment.get("id").asText()
                + "\",\"items\":[\"" + shipment.at("/bundles/0/items/0/id").asText() + "\"],\"bundle\":\"" + shipment.at("/bundles/1/id").asText() + "\"}");
        assertEquals(200, moved.statusCode(), "the move into box K (two items) after the refused report: " + moved.body());
        assertEquals(2, JSON.readTree(moved.body()).at("/bundles/1/items").size(), moved.body());
    }

    /**
     * The menu asks the permissions of every module; the book-box one (BoxStationsShow) is registered
     * here, the record export one (RecordExportShow) by 107's RecordExportConfig, which may not be in
     * this build yet.
     */
    @Test
    void pageDataShowsTheMenu() throws Exception {
        // getActionById throws IllegalStateException for an id that is not registered, so this
        // call fails the test unless BoxStationsShow is registered.
        PermissionRegistry permissions = program.ctx.getBean(PermissionRegistry.class);
        permissions.getActionById("BoxStationsShow");
        boolean exportRegistered;
        try {
            permissions.getActionById("RecordExportShow");
            exportRegistered = true;
        } catch (IllegalStateException e) {
            exportRegistered = false;
        }
        // Aborted as skipped, not failed, when RecordExportShow is not registered.
        Assumptions.assumeTrue(exportRegistered, "RecordExportShow (107 RecordExportConfig) is not registered in this build");
        HttpClient librarian = program.signedIn("bx3", "secret-bx");
        HttpResponse<String> page = send(librarian, "GET", "/api/current-page-data", null);
        assertEquals(200, page.statusCode(), page.body());
        // The page data must hold an enabled menu entry whose action path is the verbisbox page.
        assertTrue(page.body().contains("\"enabled\":true,\"action\":{\"path\":\"/#!/verbisbox\"}"), page.body());
    }
}
