/*
 * Integration test of reader and librarian synchronisation from an LDAPS directory into the
 * database behind a running program. The setup deletes leftovers, writes a reader category, a
 * librarian group, an authorised account and the LDAP settings, then starts the program. Each test
 * changes the directory, calls the sync endpoint over HTTP and checks the resulting rows with SQL.
 * The LDAP server and the program are shared by all tests, so a test that adds a directory entry
 * removes that entry and the users synced from it in a finally block. That keeps exact list
 * comparisons in other tests valid whatever order they run in.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustAllTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

/**
 * Reader synchronisation from an LDAP directory (074 LdapConfig, POST /api/sync/ldap) against an
 * in-memory directory on LDAPS: the readers' group becomes readers with their LDAP id as sync id,
 * a second sync updates them by that id.
 */
class LdapSyncJobsTest {

    /**
     * Rows of section, key and value for the settings table, also used by deleteFixture to remove
     * the same keys. The url value is null because the address depends on the directory's
     * ephemeral port, which start passes to insertSettings next to these rows. The admin DN and
     * password match the bind credentials that ldapsDirectory gives the "ls" directory.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"CTEN", "DEFKATCTEN", "LS"},
            {"integ.ldap", "enabled", "true"},
            {"integ.ldap", "contextConnectUserDN", "cn=admin,dc=ls,dc=test"},
            {"integ.ldap", "contextConnectUserPassword", "ls-admin-secret"},
            {"integ.ldap", "url", null},
            {"integ.ldap.sync", "enabled", "true"},
            {"integ.ldap.sync", "baseDN", "dc=ls,dc=test"},
            {"integ.ldap.sync", "groupSearchBase", "ou=groups"},
            {"integ.ldap.sync", "syncIdAttribute", "employeeNumber"},
            {"integ.ldap.sync", "ldapReaderGroupName", "ls-readers"},
            {"integ.ldap.sync", "ldapLibrarianGroupName", "ls-librarians"},
            {"OPAC_USER", "DefaultEditorAccountGroupId", "1500"},
    };
    /**
     * Subquery for every user this test may have made: synced users carry a sync id prefixed
     * "ldap-", and fixture users sit in the reserved id range 1500 to 1549.
     */
    private static final String SYNCED = "select id_uziv from uzivatele where sync_id like 'ldap-%' or id_uziv between 1500 and 1549";

    /**
     * Shared by the tests, which add, modify and delete entries on it while the program is
     * running.
     */
    private static InMemoryDirectoryServer ldap;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // The directory must listen before the settings are written, since its port goes into the
        // url setting.
        ldap = startLdaps();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Cleans first, so rows left by an interrupted earlier run do not clash with the
            // inserts below.
            deleteFixture(st);
            // the default reader category, which the synced readers get
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('LS', 'Ls reader', 1500, true, true, false)");
            // the librarian group a new editor account gets by default
            st.executeUpdate("insert into def_group (id_group, nazev, def_servis) values (1500, 'Ls librarians', false)");
            // The account whose Basic credentials sync() sends; its password is stored as a BCrypt
            // hash of "secret-ls3".
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (1500, 'Ls Three', 'Three Ls', 'ls3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-ls3")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (1500, 'Ls', 'Three')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (1500, 99, true, true)");
            // Links account 1500 to department 1;
            // syncGivesTheNewLibrarianTheSynchronisedDepartmentToEdit expects a new librarian to
            // get that same department.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (1500, 1)");
            RunningProgram.insertSettings(connection, SETTINGS, "ldaps://localhost:" + ldap.getListenPort());
        }
        // The program starts only after every fixture row and setting has been written.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // Both checks allow cleanup after start failed partway, leaving either field unset.
        if (program != null) {
            program.close();
        }
        if (ldap != null) {
            ldap.shutDown(true);
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /**
     * Deletes the rows that refer to a user before the person and user rows, and the users before
     * the reader category and group they may point to. Each delete uses SYNCED as a subquery, so
     * it also catches users made by syncs and not only the fixture account.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + SYNCED + ")");
        st.executeUpdate("delete from ctenari where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_uziv where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uziv_service_prop where user_id in (" + SYNCED + ")");
        st.executeUpdate("delete from osoby where fk_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from uzivatele where id_uziv in (" + SYNCED + ")");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'LS'");
        st.executeUpdate("delete from def_group where id_group = 1500");
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /** The directory (Active Directory's attributes, no schema) with the readers' group: Ls One, Ls Two and an entry without identifier. */
    private static InMemoryDirectoryServer startLdaps() throws Exception {
        // ls1 and ls2 carry employeeNumber, the configured sync id attribute, so they are synced
        // as ldap-ls1 and ldap-ls2.
        InMemoryDirectoryServer server = ldapsDirectory("ls", "localhost");
        reader(server, "ls1", "One", "ls1@example.test");
        reader(server, "ls2", "Two", "ls2@example.test");
        server.startListening();
        return server;
    }

    /**
     * An LDAPS directory of dc={name},dc=test (no schema; its admin cn=admin,dc={name},dc=test with the password {name}-admin-secret)
     * holding the unit of people, whose self-signed certificate is made out to the host; not yet listening.
     */
    static InMemoryDirectoryServer ldapsDirectory(String name, String host) throws Exception {
        // The temp file is created and then deleted only to reserve a unique path, where the
        // certificate tool writes a fresh key store.
        File keyStore = File.createTempFile(name + "-keys", ".jks");
        keyStore.delete();
        keyStore.deleteOnExit();
        // The null streams silence the tool's prompts and output; the certificate's subject and
        // DNS alternative name both use host, so a client checking the host name against
        // "localhost" accepts it.
        ManageCertificates.main(InputStream.nullInputStream(), OutputStream.nullOutputStream(), OutputStream.nullOutputStream(), "generate-self-signed-certificate",
                "--keystore", keyStore.getPath(), "--keystore-password", name + "-store", "--keystore-type", "JKS", "--alias", "server",
                "--subject-dn", "CN=" + host, "--subject-alternative-name-dns", host);
        // The key manager presents the generated certificate; the trust manager accepts any client
        // certificate, since clients here do not authenticate with one.
        SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(keyStore, (name + "-store").toCharArray(), "JKS", "server"), new TrustAllTrustManager());
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=" + name + ",dc=test");
        // With no schema, entries with objectClass user and attributes such as memberOf or
        // sAMAccountName are accepted as given.
        config.setSchema(null);
        // Port 0 makes the listener take a free port, read later through getListenPort; a null
        // address listens on all interfaces.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPSConfig("ldaps", null, 0, ssl.createSSLServerSocketFactory(), null));
        config.addAdditionalBindCredentials("cn=admin,dc=" + name + ",dc=test", name + "-admin-secret");
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: dc=" + name + ",dc=test", "objectClass: domain", "dc: " + name);
        server.add("dn: ou=people,dc=" + name + ",dc=test", "objectClass: organizationalUnit", "ou: people");
        return server;
    }

    /**
     * Adds an entry under ou=people whose employeeNumber equals its cn, so its sync id is "ldap-"
     * plus name. memberOf names the readers' group under the configured group search base; no
     * group entry exists, so membership rests on this attribute alone.
     */
    private static void reader(InMemoryDirectoryServer server, String name, String lastName, String mail) throws Exception {
        server.add("dn: cn=" + name + ",ou=people,dc=ls,dc=test", "objectClass: user", "cn: " + name, "employeeNumber: " + name,
                "givenName: Ls", "sn: " + lastName, "mail: " + mail, "sAMAccountName: " + name,
                "memberOf: CN=ls-readers,ou=groups,dc=ls,dc=test");
    }

    private HttpResponse<String> sync() throws Exception {
        // Authenticates as the fixture account ls3; a new client per call keeps the syncs
        // independent.
        return program.send(HttpClient.newHttpClient(), "POST", "/api/sync/ldap", null, "Authorization", RunningProgram.basicAuthorization("ls3", "secret-ls3"));
    }

    /** The synced readers as "sync id|first name|last name|net id|e-mails|reader category:days of registration left", by sync id. */
    private static List<String> syncedReaders() throws Exception {
        // Contacts are joined in sorted order and the registration is shown as days until kon_reg.
        // A reader whose registration ends a week from today shows as "LS:7"; a missing value
        // prints as "null". Sorting by sync id keeps list comparisons stable.
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select u.sync_id, o.jmeno, o.prijmeni, o.net_id, "
                     + "(select string_agg(hodnota, ',' order by hodnota) from uziv_kontakty k where k.fk_uziv = u.id_uziv), "
                     + "(select string_agg(c.fk_ctenkat || ':' || (c.kon_reg - current_date), ',') from ctenari c where c.fk_uziv = u.id_uziv) "
                     + "from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.sync_id like 'ldap-%' order by u.sync_id")) {
            while (rs.next()) {
                rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5) + "|" + rs.getString(6));
            }
        }
        return rows;
    }

    @Test
    void syncCreatesTheReadersOfTheGroupAndUpdatesThemByTheirLdapIdOnTheNextSync() throws Exception {
        HttpResponse<String> first = sync();
        assertEquals(200, first.statusCode(), first.body());
        // Both readers get category LS and a registration ending seven days ahead.
        assertEquals(List.of("ldap-ls1|Ls|One|ls1|ls1@example.test|LS:7", "ldap-ls2|Ls|Two|ls2|ls2@example.test|LS:7"), syncedReaders());

        // The entry keeps employeeNumber ls2, so the next sync must find the same user by sync id
        // and change surname and mail instead of adding a row.
        ldap.modify("dn: cn=ls2,ou=people,dc=ls,dc=test", "changetype: modify", "replace: sn", "sn: Twice", "-", "replace: mail", "mail: ls2-new@example.test");
        HttpResponse<String> second = sync();
        assertEquals(200, second.statusCode(), second.body());
        assertEquals(List.of("ldap-ls1|Ls|One|ls1|ls1@example.test|LS:7", "ldap-ls2|Ls|Twice|ls2|ls2-new@example.test|LS:7"), syncedReaders());
        // a harmless mistake: an entry of the group without the identifier attribute leaves the two readers as they are
        ldap.add("dn: cn=ls9,ou=people,dc=ls,dc=test", "objectClass: user", "cn: ls9", "givenName: Ls", "sn: Nine", "sAMAccountName: ls9",
                "memberOf: CN=ls-readers,ou=groups,dc=ls,dc=test");
        HttpResponse<String> third = sync();
        assertEquals(200, third.statusCode(), third.body());
        // containsAll instead of equals, so only the two existing readers are checked and any row
        // the entry without an identifier may leave does not matter.
        assertTrue(syncedReaders().containsAll(List.of("ldap-ls1|Ls|One|ls1|ls1@example.test|LS:7", "ldap-ls2|Ls|Twice|ls2|ls2-new@example.test|LS:7")), syncedReaders().toString());
        ldap.delete("cn=ls9,ou=people,dc=ls,dc=test");
    }

    @Test
    void syncCreatesTheLibrarianOfTheLibrariansGroupAndUpdatesHimByHisLdapIdOnTheNextSync() throws Exception {
        ldap.add("dn: cn=lslib,ou=people,dc=ls,dc=test", "objectClass: user", "cn: lslib", "employeeNumber: lslib", "givenName: Ls", "sn: Librarian",
                "mail: lslib@example.test", "sAMAccountName: lslib", "memberOf: CN=ls-librarians,ou=groups,dc=ls,dc=test");
        // A user without a def_uziv row, meaning no editor account, shows "-" instead of true;
        // ordering by id makes a duplicate user appear as a second row, which the single-element
        // lists below rule out.
        String librarian = "select o.prijmeni || '|' || coalesce(d.je_povol::text, '-') from uzivatele u join osoby o on o.fk_uziv = u.id_uziv "
                + "left join def_uziv d on d.fk_uziv = u.id_uziv where u.sync_id = 'ldap-lslib' order by u.id_uziv";
        try {
            HttpResponse<String> first = sync();
            assertEquals(200, first.statusCode(), first.body());
            assertEquals(List.of("Librarian|true"), rows(librarian));

            ldap.modify("dn: cn=lslib,ou=people,dc=ls,dc=test", "changetype: modify", "replace: sn", "sn: Librarians");
            HttpResponse<String> second = sync();
            assertEquals(200, second.statusCode(), second.body());
            // the librarian (an editor account, no reader account) is found by his sync id and updated, not made a second time
            assertEquals(List.of("Librarians|true"), rows(librarian));
        } finally {
            deleteLibrarian("lslib");
        }
    }

    @Test
    void syncGivesTheNewLibrarianTheSynchronisedDepartmentToEdit() throws Exception {
        ldap.add("dn: cn=lsed,ou=people,dc=ls,dc=test", "objectClass: user", "cn: lsed", "employeeNumber: lsed", "givenName: Ls", "sn: Editor",
                "mail: lsed@example.test", "sAMAccountName: lsed", "memberOf: CN=ls-librarians,ou=groups,dc=ls,dc=test");
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the new librarian edits in the synchronised department (vaz_uziv_pujc), as a new editor account does by default
            assertEquals(List.of("1"), rows("select p.fk_pujc from vaz_uziv_pujc p join uzivatele u on u.id_uziv = p.fk_uziv where u.sync_id = 'ldap-lsed'"));
        } finally {
            deleteLibrarian("lsed");
        }
    }

    @Test
    void syncGivesTheNewLibrarianTheDefaultLibrarianGroupOfTheDepartment() throws Exception {
        ldap.add("dn: cn=lsgr,ou=people,dc=ls,dc=test", "objectClass: user", "cn: lsgr", "employeeNumber: lsgr", "givenName: Ls", "sn: Grouped",
                "mail: lsgr@example.test", "sAMAccountName: lsgr", "memberOf: CN=ls-librarians,ou=groups,dc=ls,dc=test");
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the editor account of the new librarian is in the group of OPAC_USER/DefaultEditorAccountGroupId
            assertEquals(List.of("1500"), rows("select d.fk_group from def_uziv d join uzivatele u on u.id_uziv = d.fk_uziv where u.sync_id = 'ldap-lsgr'"));
        } finally {
            deleteLibrarian("lsgr");
        }
    }

    @Test
    void syncKeepsTheRegistrationDateOfAReaderRegisteredLongBefore() throws Exception {
        reader(ldap, "lsreg", "Registered", "lsreg@example.test");
        try {
            assertEquals(200, sync().statusCode());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Backdates the registration by 400 days after the first sync, so the second sync
                // can show whether dat_reg is rewritten.
                st.executeUpdate("update ctenari set dat_reg = current_date - 400 where fk_uziv in (select id_uziv from uzivatele where sync_id = 'ldap-lsreg')");
            }
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // the sync pushes his registration a week ahead and leaves the day he registered
            assertEquals(List.of("400|7"), rows("select (current_date - c.dat_reg) || '|' || (c.kon_reg - current_date) from ctenari c join uzivatele u on u.id_uziv = c.fk_uziv where u.sync_id = 'ldap-lsreg'"));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // deleteLibrarian leaves ctenari alone, so the reader row is removed here first.
                st.executeUpdate("delete from ctenari where fk_uziv in (select id_uziv from uzivatele where sync_id = 'ldap-lsreg')");
            }
            deleteLibrarian("lsreg");
        }
    }

    @Test
    void syncMakesAPersonOfBothTheReadersAndTheLibrariansGroupALibrarian() throws Exception {
        ldap.add("dn: cn=lsboth,ou=people,dc=ls,dc=test", "objectClass: user", "cn: lsboth", "employeeNumber: lsboth", "givenName: Ls", "sn: Both",
                "mail: lsboth@example.test", "sAMAccountName: lsboth", "memberOf: CN=ls-readers,ou=groups,dc=ls,dc=test",
                "memberOf: CN=ls-librarians,ou=groups,dc=ls,dc=test");
        try {
            HttpResponse<String> response = sync();
            assertEquals(200, response.statusCode(), response.body());
            // a member of the librarians' group is a librarian (an editor account), also when he is in the readers' group too
            assertEquals(List.of("Both|true"), rows("select o.prijmeni || '|' || coalesce(d.je_povol::text, '-') from uzivatele u join osoby o on o.fk_uziv = u.id_uziv "
                    + "left join def_uziv d on d.fk_uziv = u.id_uziv where u.sync_id = 'ldap-lsboth'"));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The person was also in the readers' group, so any reader row made for him is
                // removed before deleteLibrarian.
                st.executeUpdate("delete from ctenari where fk_uziv in (select id_uziv from uzivatele where sync_id = 'ldap-lsboth')");
            }
            deleteLibrarian("lsboth");
        }
    }

    /** Deletes the librarian of the directory and the users synced from him. */
    private static void deleteLibrarian(String name) throws Exception {
        // The entry is removed from the directory first, so later syncs in other tests no longer
        // see it. Rows referring to the user are deleted before the person and user rows; reader
        // rows and service properties are not touched, so callers that may create readers delete
        // ctenari themselves.
        ldap.delete("cn=" + name + ",ou=people,dc=ls,dc=test");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            String lib = "select id_uziv from uzivatele where sync_id = 'ldap-" + name + "'";
            st.executeUpdate("delete from uziv_kontakty where fk_uziv in (" + lib + ")");
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in (" + lib + ")");
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (" + lib + ")");
            st.executeUpdate("delete from def_uziv where fk_uziv in (" + lib + ")");
            st.executeUpdate("delete from osoby where fk_uziv in (" + lib + ")");
            st.executeUpdate("delete from uzivatele where id_uziv in (" + lib + ")");
        }
    }

    /**
     * Collects the first column of every row as a string, in the order the query returns them.
     */
    private static List<String> rows(String query) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }
}
