package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import unob.standin.UnobStandIn;

/**
 * Reader synchronisation from the UNOB library API (085/086 UnobSynchronizationConfig, POST /api/sync/unob)
 * against its stand-in: the persons it answers become readers with sync id "unob-" + uco, a second sync
 * updates them by that id.
 */
class UnobSyncJobsTest {

    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"integ.unob", "enabled", "true"},
            {"integ.unob", "apiUrl", null},
            {"integ.unob", "apiUsername", "ub-api"},
            {"integ.unob", "apiPassword", "ub-api-secret"},
            {"integ.unob", "apiKey", "ub-key"},
    };
    private static final String SYNCED = "select id_uziv from uzivatele where sync_id like 'unob-%' or id_uziv between 2250 and 2299";

    private static UnobStandIn unob;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        unob = UnobStandIn.start(0, "ub-api", "ub-api-secret", "ub-key");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('UB', 'Ub reader', 2250, true, true, false)");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2250, 'Ub Librarian', 'Librarian Ub', 'ublib', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-ub")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2250, 'Ub', 'Librarian')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2250, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2250, 1)");
            RunningProgram.insertSettings(connection, SETTINGS, "http://localhost:" + unob.port());
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (unob != null) {
            unob.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        deleteFixture(st, SYNCED);
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'UB'");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** Deletes the given users and their rows. */
    private static void deleteFixture(Statement st, String users) throws Exception {
        st.executeUpdate("delete from adresy where id_adresy in (select fk_adresy from uziv_adresy where fk_uziv in (" + users + "))");
        st.executeUpdate("delete from uziv_adresy where fk_uziv in (" + users + ")");
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + users + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + users + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + users + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + users + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + users + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + users + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + users + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + users + ")");
    }

    /** A person as the UNOB API answers it; degreeBefore "" is how the API sends "no degree". */
    private static Map<String, Object> person(String uco, String lastName, String degreeBefore, String email, String phones) {
        Map<String, Object> person = new HashMap<>();
        person.put("uco", uco);
        person.put("jmeno", "Ub");
        person.put("prijmeni", lastName);
        person.put("titulPred", degreeBefore);
        person.put("titulZa", "");
        person.put("kategorie", "UB");
        person.put("pracovniZarazeni", "");
        person.put("studium", "Bc.");
        person.put("emailUO", email);
        person.put("telefon", phones);
        return person;
    }

    private HttpResponse<String> sync() throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/unob", null, "Authorization", RunningProgram.basicAuthorization("ublib", "secret-ub"));
    }

    /** The synced readers as "sync id|first name|last name|degree|education|contacts|reader category:days of registration left", by sync id. */
    private static List<String> syncedReaders() throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.sync_id, o.jmeno, o.prijmeni, o.titul, o.vzdelani, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || (c.kon_reg - current_date), ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.sync_id like 'unob-%' order by u.sync_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5)
                        + "|" + rs.getString(6) + "|" + rs.getString(7));
            }
        }
        return rows;
    }

    @Test
    void syncCreatesTheApiPersonsAsReadersAndUpdatesThemByTheirUcoOnTheNextSync() throws Exception {
        // a harmless mistake the code checks: empty degrees come as "" and become none, blank pieces of a phone list are dropped
        unob.users(List.of(
                person("2251", "One", "", "ub1@unob.test", "777000001, ,"),
                person("2252", "Two", "Ing.", "ub2@unob.test", "")));
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        assertEquals(List.of("unob-2251|Ub|One|null|Bc.|777000001,ub1@unob.test|UB:7", "unob-2252|Ub|Two|Ing.|Bc.|ub2@unob.test|UB:7"), syncedReaders());

        unob.users(List.of(
                person("2251", "One", "", "ub1@unob.test", "777000001, ,"),
                person("2252", "Twice", "Ing.", "ub2-new@unob.test", "")));
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of("unob-2251|Ub|One|null|Bc.|777000001,ub1@unob.test|UB:7", "unob-2252|Ub|Twice|Ing.|Bc.|ub2-new@unob.test|UB:7"), syncedReaders());

        // a reader the API no longer answers keeps the row, with the registration expired yesterday
        unob.users(List.of(person("2252", "Twice", "Ing.", "ub2-new@unob.test", "")));
        HttpResponse<String> third = sync();
        assertEquals(200, third.statusCode(), third.body());
        assertEquals(List.of("unob-2251|Ub|One|null|Bc.|777000001,ub1@unob.test|UB:-1", "unob-2252|Ub|Twice|Ing.|Bc.|ub2-new@unob.test|UB:7"), syncedReaders());
    }

    @Test
    void syncKeepsAPhoneThatIsNoValidNumberAsAPlainPhoneOfThePerson() throws Exception {
        unob.users(List.of(person("2258", "Eight", "", "ub8@unob.test", "linka 42")));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            HttpResponse<String> response = sync();
            // the loader sends a number the validator refuses as a phone that takes no text messages (typ 1), not as an error of the whole sync
            assertEquals(200, response.statusCode(), response.body());
            try (ResultSet rs = st.executeQuery("select k.hodnota || ':' || k.typ from uziv_kontakty k join uzivatele u on u.id_uziv = k.fk_uziv where u.sync_id = 'unob-2258' and k.typ <> 2")) {
                assertTrue(rs.next(), response.body());
                assertEquals("linka 42:1", rs.getString(1));
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteFixture(st, "select id_uziv from uzivatele where sync_id = 'unob-2258'");
            }
        }
    }

    @Test
    void syncWritesTheAddressOfAPersonTheApiSendsWithoutACountry() throws Exception {
        Map<String, Object> person = person("2257", "Seven", "", "ub7@unob.test", "");
        person.put("trvalaAdresaUlice", "Kounicova");
        person.put("trvalaAdresaCP", "65");
        person.put("trvalaAdresaMesto", "Brno");
        person.put("trvalaAdresaPSC", "60200");
        unob.users(List.of(person));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            HttpResponse<String> response = sync();
            // the address is written without a country, the person synced as the others
            assertEquals(200, response.statusCode(), response.body());
            try (ResultSet rs = st.executeQuery("select a.ul || '|' || a.mi || '|' || a.psc || '|' || coalesce(a.stat, '-') from adresy a join uziv_adresy ua on ua.fk_adresy = a.id_adresy "
                    + "join uzivatele u on u.id_uziv = ua.fk_uziv where u.sync_id = 'unob-2257'")) {
                assertTrue(rs.next(), response.body());
                assertEquals("Kounicova 65|Brno|60200|-", rs.getString(1));
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteFixture(st, "select id_uziv from uzivatele where sync_id = 'unob-2257'");
            }
        }
    }

    @Test
    void aPersonWhoseMailingAddressIsHisResidencyIsSyncedWithThatAddressAsBothPermanentAndMailing() throws Exception {
        Map<String, Object> person = person("2256", "Six", "", "ub6@unob.test", "");
        for (String address : new String[]{"trvalaAdresa", "dorucovaciAdresa"}) {
            person.put(address + "Ulice", "Kounicova");
            person.put(address + "CP", "65");
            person.put(address + "Mesto", "Brno");
            person.put(address + "PSC", "60200");
        }
        unob.users(List.of(person));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the residency (trvala) address stays permanent (je_trv) while it also serves for mail (je_kor)
            try (ResultSet rs = st.executeQuery("select string_agg(a.ul || '|' || a.mi || '|' || ua.je_trv || '|' || ua.je_kor, ',') from adresy a join uziv_adresy ua on ua.fk_adresy = a.id_adresy "
                    + "join uzivatele u on u.id_uziv = ua.fk_uziv where u.sync_id = 'unob-2256'")) {
                assertTrue(rs.next(), response.body());
                assertEquals("Kounicova 65|Brno|true|true", rs.getString(1));
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteFixture(st, "select id_uziv from uzivatele where sync_id = 'unob-2256'");
            }
        }
    }

    @Test
    void aPersonTheApiNoLongerAnswersWhoseReaderAccountTheLibraryDeletedIsNotMadeAReaderAgain() throws Exception {
        unob.users(List.of(person("2253", "Three", "", "ub3@unob.test", ""), person("2254", "Four", "", "ub4@unob.test", "")));
        String reader = "select c.fk_ctenkat || ':' || c.je_povol || ':' || coalesce((c.kon_reg - current_date)::text, 'none') from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv where u.sync_id = 'unob-2254'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            assertEquals(200, sync().statusCode());
            // the library deletes his reader account, and then the API no longer answers him
            st.executeUpdate("update ctenari set je_povol = false where fk_uziv = (select id_uziv from uzivatele where sync_id = 'unob-2254')");
            unob.users(List.of(person("2253", "Three", "", "ub3@unob.test", "")));
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            try (ResultSet rs = st.executeQuery(reader)) {
                assertTrue(rs.next(), response.body());
                assertEquals("UB:false:7", rs.getString(1));
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                deleteFixture(st, "select id_uziv from uzivatele where sync_id in ('unob-2253', 'unob-2254')");
            }
        }
    }

    @Test
    void anApiKeyHoldingPlusAndAmpersandReachesTheApiAsSetSoThePersonsAreSynced() throws Exception {
        String key = "select id_uziv from uzivatele where sync_id = 'unob-2259'";
        try (UnobStandIn keyed = UnobStandIn.start(0, "ub-api", "ub-api-secret", "ub+key&2=x");
             Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            keyed.users(List.of(person("2259", "Nine", "", "ub9@unob.test", "")));
            st.executeUpdate("update ini_file set hodnota = 'http://localhost:" + keyed.port() + "' where fk_sekce = 'integ.unob' and fk_klic = 'apiUrl'");
            st.executeUpdate("update ini_file set hodnota = 'ub+key&2=x' where fk_sekce = 'integ.unob' and fk_klic = 'apiKey'");
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("ublib", "secret-ub"));
            HttpResponse<String> response = sync();
            // the key goes in the query as it is set: its + and & do not arrive as a space and a cut
            try (ResultSet rs = st.executeQuery(key)) {
                assertTrue(rs.next(), response.body());
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("update ini_file set hodnota = 'http://localhost:" + unob.port() + "' where fk_sekce = 'integ.unob' and fk_klic = 'apiUrl'");
                st.executeUpdate("update ini_file set hodnota = 'ub-key' where fk_sekce = 'integ.unob' and fk_klic = 'apiKey'");
                deleteFixture(st, key);
            }
            program.send(HttpClient.newHttpClient(), "GET", "/api/cache/invalidate-all", null, "Authorization", RunningProgram.basicAuthorization("ublib", "secret-ub"));
        }
    }
}
