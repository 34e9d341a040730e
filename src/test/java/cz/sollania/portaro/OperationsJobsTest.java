package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Operations and administration jobs of the running program: live events over server-sent events,
 * the DB console behind the administrator role, the appserver reverse proxy and API console, the forms of
 * the facet types and localizations admin, and the database backup (pg_dump zipped and sent to an SFTP
 * server, Apache MINA SSHD on localhost:22).
 */
class OperationsJobsTest {

    private static RunningProgram program;
    private static SshServer sftp;
    private static Path sftpRoot;
    private static final String PHRASED = "00000000-0000-4000-8000-000000001347";

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            for (String table : new String[] {"def_uziv", "vaz_uziv_pujc", "osoby"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv in (select id_uziv from uzivatele where username = 'su')");
            }
            st.executeUpdate("delete from osoby where fk_uziv between 1300 and 1349");
            st.executeUpdate("delete from ctenari where fk_uziv between 1300 and 1349");
            st.executeUpdate("delete from def_uziv where fk_uziv between 1300 and 1349");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv between 1300 and 1349");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten between 1300 and 1349");
            st.executeUpdate("delete from uzivatele where id_uziv between 1300 and 1349 or username in ('op3', 'op4', 'op5', 'op6', 'op7', 'su')");
            String[][] users = {{"1300", "op3"}, {"1301", "op4"}, {"1305", "su"}};
            for (String[] user : users) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                        + "values (%1$s, 'Op %2$s', '%2$s Op', '%2$s', '%3$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                        .formatted(user[0], user[1], new BCryptPasswordEncoder().encode("secret-" + user[1])));
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%s, 'Op', '%s')".formatted(user[0], user[1]));
                st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (%s, 1)".formatted(user[0]));
            }
            // op3 is a librarian with service privileges (serviceman), op4 a librarian without them
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1300, 99, true, true), (1301, 99, false, true), (1305, 99, true, true)");
            st.executeUpdate("delete from def_pujc where id_pujc = 1340");
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1340, 'Op branch', 1340, 1, true, true, false)");
            // a second branch with an English name (the department's column text DEF_PUJC.NAZEV.<id>)
            st.executeUpdate("delete from lokalizace where id_lokalizace = 'DEF_PUJC.NAZEV.1341'");
            st.executeUpdate("delete from def_pujc where id_pujc = 1341");
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (1341, 'Op east', 1341, 1, true, true, false)");
            st.executeUpdate("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values ('DEF_PUJC.NAZEV.1341', null, false, 'Op east', 'Op east wing')");
            // a reader category of the branch only
            st.executeUpdate("delete from def_ctenkat_bud where fk_ctenkat = 'OPK'");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'OPK'");
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('OPK', 'Op branch reader', 1340, true, true, false)");
            st.executeUpdate("insert into def_ctenkat_bud (fk_ctenkat, fk_pujc) values ('OPK', 1340)");
            // op5 reads at the branch (no librarian)
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (1302, 'Op op5', 'op5 Op', 'op5', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-op5")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1302, 'Op', 'op5')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1302, 1340)");
            // op6 reads at the root with a reader account, and readers edit their own names
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (1303, 'Op op6', 'op6 Op', 'op6', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-op6")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1303, 'Op', 'op6')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (1303, 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (1303, 'OPK', 1, 'OPR1303', current_date - 10, current_date + 300, true, false, '0', '0')");
            // op7 has no role of his own and represents op6 only, so his sign-in acts for op6
            st.executeUpdate("delete from uziv_vazby where fk_uziv between 1300 and 1349 or fk_uziv_cil between 1300 and 1349");
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (1304, 'Op op7', 'op7 Op', 'op7', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-op7")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1304, 'Op', 'op7')");
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (1303, 1304, '0')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'CtenaremEditovatelneVlastnostiCtenare'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'CtenaremEditovatelneVlastnostiCtenare', 1, 'JMENO;PRIJMENI')");
            // a record of a fond whose field 947 $b offers the phrases of group 1347 (a field of phrases has no datatype of its own)
            deletePhrasedRecord(st);
            st.executeUpdate("insert into def_fraze (id_fraze, fk_frazeskup, fraze) values (1347, '1347', 'Op phrase alpha'), (1348, '1347', 'Op phrase beta')");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (1347, 'Op phrased', 1347, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fk_frazeskup) values ('d947', 'Op note', 'TEXT', 0, true, 1, 'physical', null), "
                    + "('d947.b', 'Op phrase', null, 0, true, 1, 'physical', '1347')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (1347, 947, '', 1, 0, 3, 0), (1347, 947, 'b', 1, 1, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('" + PHRASED + "', 1347, 4, 'Op phrased record', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('" + PHRASED + "', 1347)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + PHRASED + "', 1, '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('" + PHRASED + "', 'd947', 0, 'b', 0, 'Op phrase alpha', true, now())");
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'backup.postgres'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('backup.postgres', 'enabled', 1, 'true'), ('backup.postgres', 'uziv', 1, 'Op backup')");
        }
        // the SFTP server the backups go to (the program sends them to port 22)
        KeyPair client = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        sftpRoot = Files.createTempDirectory("op-sftp");
        sftp = SshServer.setUpDefaultServer();
        sftp.setHost("localhost");
        sftp.setPort(22);
        sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sftp.setPublickeyAuthenticator((user, key, session) -> user.equals("portaro") && KeyUtils.compareKeys(key, client.getPublic()));
        sftp.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sftp.setFileSystemFactory(new VirtualFileSystemFactory(sftpRoot));
        sftp.start();
        String hostKey = PublicKeyEntry.toString(sftp.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
        String clientKey = "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(client.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n";
        program = RunningProgram.start("--database.backup.target.key=" + clientKey, "--database.backup.target.host=localhost",
                "--database.backup.target.user=portaro", "--database.backup.target.knownHosts=localhost,127.0.0.1 " + hostKey);
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (sftp != null) {
            sftp.stop();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'backup.postgres' or fk_pujc = 1340");
            for (String table : new String[] {"def_uziv", "vaz_uziv_pujc", "osoby"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv = 1305");
            }
            st.executeUpdate("delete from uzivatele where id_uziv = 1305");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'CtenaremEditovatelneVlastnostiCtenare'");
            st.executeUpdate("delete from ctenari where fk_uziv = 1303");
            st.executeUpdate("delete from vaz_cten_pujc where fk_pujc = 1340");
            st.executeUpdate("delete from def_pujc where id_pujc in (1340, 1341)");
            st.executeUpdate("delete from lokalizace where id_lokalizace = 'DEF_PUJC.NAZEV.1341'");
            st.executeUpdate("delete from def_ctenkat_bud where fk_ctenkat = 'OPK'");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'OPK'");
            deletePhrasedRecord(st);
        }
    }

    private static void deletePhrasedRecord(Statement st) throws Exception {
        for (String table : new String[] {"record_field", "record_holding", "kat1_4"}) {
            st.executeUpdate("delete from " + table + " where record_id = '" + PHRASED + "'");
        }
        st.executeUpdate("delete from record where id = '" + PHRASED + "'");
        st.executeUpdate("delete from styly where id_styl = 1347");
        st.executeUpdate("delete from field_type where id in ('d947', 'd947.b')");
        st.executeUpdate("delete from def_fond where id_fond = 1347");
        st.executeUpdate("delete from def_fraze where fk_frazeskup = '1347'");
    }

    @Test
    void anEnglishLibrarianListingTheDepartmentsSeesABranchUnderItsEnglishName() throws Exception {
        // the departments' administration list, each department with its text, the name in the librarian's language (Department.getText)
        String departments = program.send(HttpClient.newHttpClient(), "GET", "/api/rich-departments", null,
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"), "Accept-Language", "en").body();
        assertTrue(departments.contains("{\"id\":1341,\"name\":\"Op east\",\"text\":\"Op east wing\","), departments);
    }

    @Test
    void aServicemanEditsTheDepartmentHeWorksInWithoutItsOrder() throws Exception {
        // the form of the current department itself asks for no order
        HttpResponse<String> edited = program.send(HttpClient.newHttpClient(), "POST", "/api/departments/1340",
                "{\"department\":1340,\"parentDepartment\":1,\"name\":\"Op branch renamed\",\"exemplarable\":true,\"online\":false,\"central\":false}",
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"), "X-Portaro-Department", "1340");
        assertEquals(200, edited.statusCode(), edited.body());
        String department = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/departments/1340").body();
        assertTrue(department.contains("\"name\":\"Op branch renamed\"") && department.contains("\"online\":false"), department);
    }

    @Test
    void aReaderOfABranchSeesItUnderTheNameItWasJustRenamedTo() throws Exception {
        String reader = RunningProgram.basicAuthorization("op5", "secret-op5");
        String before = program.send(HttpClient.newHttpClient(), "GET", "/api/auth/current", null, "Authorization", reader).body();
        assertTrue(before.contains("\"readableDepartments\":[{\"id\":1340,"), before);
        HttpResponse<String> edited = program.send(HttpClient.newHttpClient(), "POST", "/api/departments/1340",
                "{\"department\":1340,\"parentDepartment\":1,\"name\":\"Op branch of readers\",\"exemplarable\":true,\"online\":true,\"central\":false}",
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"), "X-Portaro-Department", "1340");
        assertEquals(200, edited.statusCode(), edited.body());
        String after = program.send(HttpClient.newHttpClient(), "GET", "/api/auth/current", null, "Authorization", reader).body();
        assertTrue(after.contains("\"readableDepartments\":[{\"id\":1340,\"name\":\"Op branch of readers\",\"text\":\"Op branch of readers\"}"), after);
    }

    @Test
    void aReaderWhoEditsHisNameByOneHttpBasicRequestIsNotSignedInForTheRestOfTheBrowserSession() throws Exception {
        // a request filter's sign-in (HTTP Basic) signs in its request only, also when the reader saves himself in it
        HttpClient browser = RunningProgram.browser();
        HttpResponse<String> edited = program.send(browser, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":1303,\"lastName\":\"Sixer\"}",
                "Authorization", RunningProgram.basicAuthorization("op6", "secret-op6"));
        assertEquals(200, edited.statusCode(), edited.body());
        String after = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(after.contains("\"evided\":false"), after);
    }

    @Test
    void aRepresenterWhoEditsTheNameOfTheReaderHeActsForCanStillReturnToHisOwnAccount() throws Exception {
        // op7 signs in acting for op6, the one reader he represents, and gives him his first name
        HttpClient browser = program.signedIn("op7", "secret-op7");
        HttpResponse<String> edited = program.send(browser, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":1303,\"firstName\":\"Opa\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        String current = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":1303,\"text\":\"Opa ") && current.contains("\"authenticatedUser\":{\"id\":1304"), current);
        HttpResponse<String> back = program.send(browser, "GET", "/logout/impersonate", null);
        assertTrue(back.statusCode() < 400, back.body());
        String own = program.send(browser, "GET", "/api/auth/current", null).body();
        assertTrue(own.contains("\"activeUser\":{\"id\":1304"), own);
    }

    @Test
    void aReaderSignedInWhileHisRepresenterRenamesHimIsShownHisNewName() throws Exception {
        HttpClient reader = program.signedIn("op6", "secret-op6");
        HttpClient representer = program.signedIn("op7", "secret-op7");
        HttpResponse<String> edited = program.send(representer, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":1303,\"lastName\":\"Sevenfold\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        // the signed-in user of the answer is read afresh (CurrentAuthToResponseConverter)
        String current = program.send(reader, "GET", "/api/auth/current", null).body();
        assertTrue(current.contains("\"activeUser\":{\"id\":1303,\"text\":\"") && current.contains(" Sevenfold\""), current);
    }

    @Test
    void aReaderSignedInWhileHisRepresenterRenamesHimSeesHisNewNameInTheMenu() throws Exception {
        HttpClient reader = program.signedIn("op6", "secret-op6");
        HttpClient representer = program.signedIn("op7", "secret-op7");
        HttpResponse<String> edited = program.send(representer, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":1303,\"lastName\":\"Eightfold\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        // the user menu of the page shell names the signed-in user
        String menu = program.send(reader, "GET", "/api/current-page-data/menu", null).body();
        assertTrue(menu.contains(" Eightfold\",\"requiresAuth\":true,\"type\":\"user\""), menu);
    }

    @Test
    void aServicemanEditingAnotherDepartmentWithoutItsOrderGetsTheFormBack() throws Exception {
        // only the current department's own form goes without an order (departmentEditationRequestRequiredPropsProvider)
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/api/departments/1340",
                "{\"department\":1340,\"parentDepartment\":1,\"name\":\"Op branch unordered\",\"exemplarable\":true,\"online\":true,\"central\":false}",
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"), "X-Portaro-Department", "1");
        assertEquals(400, refused.statusCode(), refused.body());
        assertTrue(refused.body().contains("\"responseType\":\"SubmittingForm\"") && refused.body().contains("\"order\":null"), refused.body());
        String department = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/departments/1340").body();
        assertTrue(!department.contains("Op branch unordered"), department);
    }

    @Test
    void aRefusedEditOfAnotherLibrarianLeavesHisShownDataUnchanged() throws Exception {
        // op4 may not edit op3 (USER_EDIT of another user stops at the lending licence)
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":1300,\"lastName\":\"Forged\"}",
                "Authorization", RunningProgram.basicAuthorization("op4", "secret-op4"));
        assertEquals(403, refused.statusCode(), refused.body());
        String shown = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/users/1300").body();
        assertTrue(shown.contains("\"lastName\":\"op3\"") && !shown.contains("Forged"), shown);
    }

    @Test
    void theReaderCategoryOfABranchStaysAmongTheCategoriesAfterTheReaderSearchFormIsMade() throws Exception {
        // the form offers the categories of the current department (readerCategoriesDepartmentedProvider)
        HttpResponse<String> search = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/search?type=user-search&kind=user&pageSize=1");
        assertTrue(search.statusCode() == 200 && search.body().contains("\"id\":\"OPK\""), search.body());
        String categories = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/reader-categories").body();
        assertTrue(categories.contains("\"id\":\"OPK\""), categories);
    }

    @Test
    void aBranchGivenTheAddressTheRequestsComeToIsTheirDepartmentAtOnce() throws Exception {
        String auth = RunningProgram.basicAuthorization("op3", "secret-op3");
        String url = "http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port");
        assertTrue(program.send(HttpClient.newHttpClient(), "GET", "/api/departments/ctx", null, "Authorization", auth).body().contains("\"id\":1,"));
        try {
            assertEquals(200, program.send(HttpClient.newHttpClient(), "POST", "/api/settings", "{\"id\":\"OPAC.ServerUrl:1340:\",\"value\":\"" + url + "\"}",
                    "Authorization", auth, "X-Portaro-Department", "1").statusCode());
            String current = program.send(HttpClient.newHttpClient(), "GET", "/api/departments/ctx", null, "Authorization", auth).body();
            assertTrue(current.contains("\"id\":1340,"), current);
        } finally {
            program.send(HttpClient.newHttpClient(), "DELETE", "/api/settings/OPAC.ServerUrl:1340:", null, "Authorization", auth, "X-Portaro-Department", "1");
        }
        String current = program.send(HttpClient.newHttpClient(), "GET", "/api/departments/ctx", null, "Authorization", auth).body();
        assertTrue(current.contains("\"id\":1,"), current);
    }

    @Test
    void aReaderWhoseRegistrationWasNeverMadeIsNotCountedAmongTheRegisteredReadersOnTheLandingPage() throws Exception {
        // at the branch, op8 is registered for good (no end of registration), op9 has a reader account never registered (no registration date)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            for (String[] reader : new String[][] {{"1306", "op8", "current_date - 300"}, {"1307", "op9", "null"}}) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) "
                        + "values (%1$s, 'Op %2$s', '%2$s Op', '%2$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(reader[0], reader[1]));
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%s, 'Op', '%s')".formatted(reader[0], reader[1]));
                st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (%s, 1340)".formatted(reader[0]));
                st.executeUpdate(("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                        + "values (%1$s, 'OPK', 1340, 'OPR%1$s', %2$s, null, true, false, '0', '0')").formatted(reader[0], reader[2]));
            }
        }
        try {
            String stats = program.basic(HttpClient.newHttpClient(), "su", "secret-su", "/api/stats/landing-page?department=1340").body();
            assertTrue(stats.contains("\"registeredReadersCount\":{\"count\":1}"), stats);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ctenari where fk_uziv in (1306, 1307)");
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (1306, 1307)");
                st.executeUpdate("delete from osoby where fk_uziv in (1306, 1307)");
                st.executeUpdate("delete from uzivatele where id_uziv in (1306, 1307)");
            }
        }
    }

    @Test
    void aLibrarianOpensARecordWhoseFieldOffersThePhrasesOfItsGroup() throws Exception {
        // d947 $b has no datatype (pic) but its phrase group (fk_frazeskup), whose phrases its editor completes
        HttpResponse<String> record = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/records/" + PHRASED);
        assertEquals(200, record.statusCode(), record.body());
        assertTrue(record.body().contains("\"text\":\"Op phrase alpha\""), record.body());
        String fieldTypes = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/field-types?record=" + PHRASED).body();
        assertTrue(fieldTypes.contains("\"remoteDataSourceUrl\":\"/api/autocomplete/FRZ1347\""), fieldTypes);
        String phrases = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/api/autocomplete/FRZ1347?infix=BETA").body();
        assertTrue(phrases.contains("\"content\":[{\"value\":\"Op phrase beta\"}]"), phrases);
    }

    @Test
    void eventStreamReceivesTheEventsSavedAfterSubscribing() throws Exception {
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        HttpRequest subscribe = HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/sse"))
                .header("Accept", "text/event-stream").header("Authorization", RunningProgram.basicAuthorization("op3", "secret-op3")).build();
        List<String> logins = new CopyOnWriteArrayList<>();
        // the stream's headers come with its first event, so the subscription is read asynchronously
        CompletableFuture<Void> reading = HttpClient.newHttpClient().sendAsync(subscribe, HttpResponse.BodyHandlers.ofLines())
                .thenAccept(stream -> stream.body()
                        .filter(line -> line.startsWith("data:") && line.contains("\"code\":\"user-login\"") && line.contains("\"username\":\"op4\""))
                        .forEach(logins::add));
        TimeUnit.SECONDS.sleep(1);

        program.signedIn("op4", "secret-op4");
        program.signedIn("op4", "secret-op4");
        for (int i = 0; i < 100 && logins.size() < 2; i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        reading.cancel(true);
        assertEquals(2, logins.size(), logins.toString());
        assertTrue(!logins.get(0).equals(logins.get(1)), "two events of their own ids");
    }

    @Test
    void dbConsoleIsForAdministratorsOnly() throws Exception {
        HttpResponse<String> librarian = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/db/login.jsp");
        assertEquals(403, librarian.statusCode(), librarian.body());
        assertTrue(librarian.body().contains("Přístup odepřen"), librarian.body());
    }

    @Test
    void appserverProxyPassesCallsOfServicemen() throws Exception {
        HttpResponse<String> proxied = program.basic(HttpClient.newHttpClient(), "op3", "secret-op3", "/appserver/properties");
        assertEquals(200, proxied.statusCode(), proxied.body());
        assertTrue(proxied.body().contains("<databaseUrl>jdbc:postgresql://localhost:5432/"), proxied.body());

        assertEquals(403, program.basic(HttpClient.newHttpClient(), "op4", "secret-op4", "/appserver/properties").statusCode());
        assertEquals(403, program.send(HttpClient.newHttpClient(), "GET", "/appserver/properties", null).statusCode());
    }

    @Test
    void appserverApiConsoleAnswersTheCallPrettyPrinted() throws Exception {
        HttpResponse<String> answer = program.send(HttpClient.newHttpClient(), "POST", "/as-api/properties?data=%3Cq%2F%3E", null,
                "Accept", "text/plain", "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"));
        assertEquals(200, answer.statusCode(), answer.body());
        assertTrue(answer.body().contains("\n  <databaseDriver>org.postgresql.Driver</databaseDriver>"), answer.body());

        HttpResponse<String> withoutData = program.send(HttpClient.newHttpClient(), "POST", "/as-api/properties", null,
                "Accept", "text/plain", "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"));
        assertEquals(400, withoutData.statusCode(), withoutData.body());
    }

    @Test
    void aFacetTypeSentWithoutItsValuesComesBackAsAFormInWords() throws Exception {
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/facet-types/create", "{\"name\":\"Op facet\"}",
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"));
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"text\":\"Úprava\"") && form.body().contains("\"label\":\"Název\"") && form.body().contains("\"label\":\"Typ definice\"")
                && form.body().contains("\"text\":\"Skript\"") && form.body().contains("\"label\":\"Zapnuto\""), form.body());
    }

    @Test
    void aNewTextSentWithoutItsCodeComesBackAsAFormInWords() throws Exception {
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/localizations/create", "{}",
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"));
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"text\":\"Vytvořit nový překlad\"") && form.body().contains("\"label\":\"Hodnota\"") && form.body().contains("\"label\":\"Oddělení\""), form.body());
    }

    @Test
    void databaseBackupIsDumpedZippedAndSentBySftpByItsTask() throws Exception {
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/api/run-backup-db?testType=real", null,
                "Authorization", RunningProgram.basicAuthorization("op3", "secret-op3"));
        assertEquals(403, refused.statusCode(), refused.body());

        int scheduled = 0;
        for (int i = 0; i < 60 && scheduled == 0; i++) {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                scheduled = st.executeUpdate("update scheduled_tasks set execution_time = now() where task_name = 'backup-db-task' and picked = false");
            }
            if (scheduled == 0) {
                TimeUnit.SECONDS.sleep(1);
            }
        }
        assertEquals(1, scheduled);
        Path dir = sftpRoot.resolve("Op backup");
        Path zip = null;
        for (int i = 0; i < 120 && zip == null; i++) {
            TimeUnit.SECONDS.sleep(1);
            if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.list(dir)) {
                    zip = files.filter(f -> f.getFileName().toString().matches("zaloha_.+_\\d\\d\\.zip")).findFirst().orElse(null);
                }
            }
        }
        assertTrue(zip != null, "no backup arrived");
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        String manifest = new String(entries.get("manifest.txt"));
        assertTrue(manifest.contains("revize_formatu_zalohy: 1") && manifest.contains("db_url: jdbc:postgresql://localhost:5432/"), manifest);
        assertEquals("PGDMP", new String(entries.get("postgres-backup.dump"), 0, 5));
    }

    @Test
    void anAdministratorWhoseBackupFailsRightAfterAGoodOneSeesTheBackupHealthDown() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        // the dump program cannot be started (testType none), then a backup succeeds and a second one fails at once
        assertEquals(500, program.send(admin, "POST", "/api/run-backup-db?testType=none", null).statusCode());
        assertEquals(200, program.send(admin, "POST", "/api/run-backup-db?testType=empty", null).statusCode());
        HttpResponse<String> failed = program.send(admin, "POST", "/api/run-backup-db?testType=none", null);
        String health = program.send(RunningProgram.browser(), "GET", "/actuator/health", null).body();
        try (Stream<Path> files = Files.list(sftpRoot.resolve("Op backup"))) {
            for (Path file : files.toList()) {
                Files.delete(file);
            }
        }
        assertEquals(500, failed.statusCode(), failed.body());
        assertTrue(health.contains("\"databaseBackup\":{\"status\":\"DOWN\"}"), health);
    }
}
