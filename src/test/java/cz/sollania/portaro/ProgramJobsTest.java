/*
 * Seeds PostgreSQL once in start with test users and roles, code books, a branch, an ordered book,
 * ACME custom files and ini_file settings, then starts the program. Each test calls it over HTTP
 * through program.send, program.basic and program.signedIn, or through beans of program.ctx, and
 * checks bodies, status codes and sometimes database rows. Every test shares that single program
 * and its fixture, so tests that change settings or rows put them back in finally, and many call
 * /api/cache/invalidate-all after changing rows behind the program. stop closes the program and
 * removes the parts later test classes would run into.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;

import appserver.standin.AppserverStandIn;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.commons.ip.IpAddressFactory;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.oai.model.Verb;
import cz.sollania.portaro.oai.provider.handler.JacksonHttpOaiRequestHandler;
import cz.sollania.portaro.oai.provider.handler.OaiCommand;
import cz.sollania.portaro.oai.provider.handler.OaiHandler;
import cz.sollania.portaro.oai.provider.handler.OaiMetadataFormat;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Jobs of the running program (run mode start with PostgreSQL and the appserver stand-in), over HTTP
 * as a browser calls them: the program's own sign-in with user name and password, and catalogue and
 * payment code books read from the database.
 */
class ProgramJobsTest {

    /**
     * Shared by every test: set in start, closed in stop.
     */
    private static RunningProgram program;

    /**
     * Each insert follows a delete of the same keys, so a run after an interrupted one starts from
     * the same rows instead of failing on duplicates.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            // Sets the root department's OPAC_USER Login setting to Username-Password, which the
            // sign-in tests with user name and password rely on.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // No ServerUrl row is left, which
            // aLibrarianOfABranchWithoutAnAddressOfItsOwnIsOfferedNoOtherCatalogue expects when it
            // gets {} from /api/server-urls.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ServerUrl'");
            // Order 951 and catalogue row 951 are removed before record 951, which they refer to.
            st.executeUpdate("delete from vypuc2 where id_vypuc = 951");
            st.executeUpdate("delete from kat1_4 where id_zaz = 951");
            st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000000951'");
            // Each entry joins into one delete, e.g. "delete from osoby where fk_uziv in (select
            // id_uziv ...)"; the rows that refer to the four users go before the users themselves.
            for (String table : new String[] {"osoby where fk_uziv", "def_uziv where fk_uziv", "vaz_uziv_pujc where fk_uziv", "ctenari where fk_uziv", "vaz_cten_pujc where fk_uziv_cten"}) {
                st.executeUpdate("delete from " + table + " in (select id_uziv from uzivatele where username in ('tester1', 'tester2', 'tester3', 'tester4'))");
            }
            st.executeUpdate("delete from uzivatele where username in ('tester1', 'tester2', 'tester3', 'tester4')");
            // Every tester gets the password "secret-" followed by the user name, hashed with
            // BCrypt, which is what the sign-in tests send. %1$s is the name in three columns and
            // %2$s the hash.
            for (String name : new String[] {"tester1", "tester2", "tester3", "tester4"}) {
                st.executeUpdate(("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                        + "values ('Test %1$s', '%1$s Test', '%1$s', '%2$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                        .formatted(name, new BCryptPasswordEncoder().encode("secret-" + name)));
                // The person row is joined by user name, because id_uziv is assigned by the
                // database.
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Test', '%s' from uzivatele where username = '%s'".formatted(name, name));
            }
            // tester2 is a librarian (and serviceman) of the root department, tester1 a user without a role
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'tester2'");
            // Ties tester2 to the root department 1; together with level 99 and je_servis_www this
            // gives the librarian and serviceman role the tests expect of him.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'tester2'");
            st.executeUpdate("delete from ini_file where fk_sekce = 'KNIHOVNA' and fk_klic in ('OpeningMonday', 'OpeningTuesday')");
            // Two comma-separated intervals on Monday and one on Tuesday, which the opening
            // calendar must give back as JSON arrays of two and one entry.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('KNIHOVNA', 'OpeningMonday', 1, '08:00-12:00,13:00-18:00'), ('KNIHOVNA', 'OpeningTuesday', 1, '09:00-17:00')");
            st.executeUpdate("delete from def_lokace where id_lokace in (90, 91)");
            // Location 90 later gets the test copies and is the search location; 91 is the room
            // that branches 93 and 92 are linked to in the deletion tests.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (90, 'Test store', 'TS', 90), (91, 'Test reading room', 'TR', 91)");
            st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('T1', 'T2')");
            // T1 is tester4's reader category and the one used by registration and the loan rule;
            // T2 is only listed.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('T1', 'Test adult', 90, true, true, false), ('T2', 'Test student', 91, true, true, false)");
            st.executeUpdate("delete from def_status where id_status in (90, 91)");
            // Status 90 is lendable and reservable, 91 neither, which the code book test reads
            // back as lendable true and false.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (90, 'Test lendable', true, true), (91, 'Test in binding', false, false)");
            st.executeUpdate("delete from def_fond where id_fond in (90, 91)");
            // Fond 90 holds documents with copies (je_autoritni false, je_exemp true), while 91 is
            // an authority fond, reported by /api/fonds/91 as ofAuthority true.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) "
                    + "values (90, 'Test books', 90, false, true, false, true, true, true, false, false, false, 'standard'), (91, 'Test persons', 91, true, true, false, true, false, true, false, false, false, 'standard')");
            st.executeUpdate("delete from def_popl where id_popl in (901, 902)");
            st.executeUpdate("insert into def_popl (id_popl, nazev, poradi, je_povol) values (901, 'Test registration fee', 901, true), (902, 'Test reminder fee', 902, true)");
            // Removes what an interrupted run of the closed-branch test may have left, before the
            // rows it refers to are rebuilt.
            deleteClosedBranchFixture(st);
            // Statistics rows and location links refer to the departments, so they are deleted
            // before def_pujc.
            st.executeUpdate("delete from stat_verdenik where fk_pujc in (1, 95)");
            st.executeUpdate("delete from def_pujc_lok where fk_pujc in (95, 93, 92)");
            st.executeUpdate("delete from def_pujc where id_pujc in (95, 94, 93, 92)");
            // Branch 95 under root 1 is the only test branch made here; 94, 93 and 92 are created
            // by their own tests.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (95, 'Test branch east', 95, 1, true, true, false)");
            // Today's counts: root 2 readers, 3 plus 1 loans, branch 2 has 5 readers and 4 loans.
            // Summed, vyp_dn 3 + 4 = 7, poc_reg_cten 2 + 5 = 7 and vyp_celkem 3 + 1 + 4 + 0 = 8,
            // the numbers librarianStatisticsSumTheDailyCountsOfTheDepartments asserts.
            st.executeUpdate("insert into stat_verdenik (fk_pujc, datum, poc_reg_cten, vyp_dn, vyp_per) values (1, current_date, 2, 3, 1), (95, current_date, 5, 4, 0)");
            // tester3 is a librarian of the branch 95 only (below the SU edit level), tester4 a reader of the root with an order of a book there
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 50, false, true from uzivatele where username = 'tester3'");
            // tester3 is tied to branch 95 only, not to the root.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 95 from uzivatele where username = 'tester3'");
            // tester4 reads in category T1 at the root, registered ten days ago and valid for 300
            // more days, enabled and not blocked.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "select id_uziv, 'T1', 1, 'TESTER4', current_date - 10, current_date + 300, true, false, '1', '1' from uzivatele where username = 'tester4'");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username = 'tester4'");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'LoansEnabled'");
            // Loans are enabled for the root, which the loan and renewal tests use.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true')");
            // Record 951 of fond 90 with status 4; its id is shared by the catalogue row, order
            // 951 and the copies 952 to 954 that later tests add.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values "
                    + "('00000000-0000-4000-8000-000000000951', 90, 'Test ordered book', 951, 'test ordered book', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, rok_od) values ('00000000-0000-4000-8000-000000000951', 951, 'Test Author', 2020)");
            // Order 951 of tester4 at the root with no copy given; /api/loan-items lists it as a
            // waiting loan, and it makes the user deletion refuse the reader.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 951, '00000000-0000-4000-8000-000000000951', id_uziv, 1, 51, 0 from uzivatele where username = 'tester4'");
            // the internal HTTPS takes its keys from ACME, and the root's custom files hold the chain a renewal stored (directory cert), valid for 90 days
            // the library's name, the repository name the OAI provider identifies itself by
            st.executeUpdate("delete from ini_file where fk_sekce = 'KNIHOVNA' and fk_klic = 'NAZEV' and fk_pujc = 1");
            // Root value only, so the delete and the delete in stop both match it by department 1.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('KNIHOVNA', 'NAZEV', 1, 'Test library')");
            // OAI identifiers of records by their record id
            st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic in ('documentIdPattern', 'authorityIdPattern') and fk_pujc = 1");
            // {recordId} makes identifiers of the form oai:pj: followed by a record id, the form
            // the GetRecord tests ask for.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('oai', 'documentIdPattern', 1, 'oai:pj:{recordId}'), ('oai', 'authorityIdPattern', 1, 'oai:pj:{recordId}')");
            deleteAcmeFixture(st);
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_WEB', 'InternalHttpsKeysSource', 1, 'acme')");
            // Group 965 becomes the root's custom files through opac_custom_dirs; 966 below it is
            // named cert and holds the chain, 968 below it is named design and holds the favicon.
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (965, null, 0, 'Test custom files', 1), (966, 965, 0, 'cert', 1)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 965)");
            // the library's own favicon among its design files
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (968, 965, 1, 'design', 1)");
            // The stored data are eight bytes, matching velikost 8.
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (968, 'favicon.png', 'favicon.png', 8, 968, 0, '\\x89504e470d0a1a0a'::bytea)");
            // The size column is set from the PEM's byte length, so it agrees with the data stored
            // beside it.
            try (PreparedStatement chain = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (965, 'acme-fullchain.pem', 'acme-fullchain.pem', ?, 966, 0, ?)")) {
                byte[] pem = certificatePem(90).getBytes();
                chain.setLong(1, pem.length);
                chain.setBytes(2, pem);
                chain.executeUpdate();
            }
        }
        // Started only after all rows are in, so the program reads them as it comes up.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // program is still null when start failed before RunningProgram.start, and then only the
        // database cleanup runs.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteAcmeFixture(st);
            st.executeUpdate("delete from ini_file where fk_sekce = 'KNIHOVNA' and fk_klic = 'NAZEV' and fk_pujc = 1");
            st.executeUpdate("delete from ini_file where fk_sekce = 'oai' and fk_klic in ('documentIdPattern', 'authorityIdPattern') and fk_pujc = 1");
            // the test books fond would stay the first document fond, where ImportJobsTest's import then finds no worksheet
            st.executeUpdate("delete from vypuc2 where id_vypuc = 951");
            st.executeUpdate("delete from kat1_4 where id_zaz = 951");
            st.executeUpdate("delete from record where id = '00000000-0000-4000-8000-000000000951'");
            // The fond goes last, after the record of fond 90 that refers to it.
            st.executeUpdate("delete from def_fond where id_fond in (90, 91)");
        }
    }

    /**
     * Removes the ACME setting, the link of the custom files, both files and the three groups, the
     * files before the groups they sit in; used by start before the inserts and by stop.
     */
    private static void deleteAcmeFixture(Statement st) throws Exception {
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_WEB' and fk_klic = 'InternalHttpsKeysSource' and fk_pujc = 1");
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 965");
        st.executeUpdate("delete from fulltext_soubory where id_fulltext in (965, 968)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (968, 965, 966)");
    }

    /** A self-signed certificate valid from yesterday for the days given, as PEM. */
    private static String certificatePem(int days) throws Exception {
        // A fresh RSA key pair each call; subject and issuer are the same name, so the key signs
        // its own certificate, with serial number 1.
        KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        X500Name name = new X500Name("CN=lib.example.test");
        // Valid from one day before now until the given days after now: for the fixture,
        // certificatePem(90) expires in 90 days.
        byte[] certificate = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date.from(Instant.now().minus(Duration.ofDays(1))), Date.from(Instant.now().plus(Duration.ofDays(days))), name, key.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())).getEncoded();
        // The MIME encoder breaks the Base64 text into lines of 76 characters, the line form PEM
        // text uses.
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate) + "\n-----END CERTIFICATE-----\n";
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHarvesterIdentifyingTheOaiProviderGetsItsEarliestDatestampInTheDayGranularityItDeclares() throws Exception {
        // behind the licence over HTTP: the provider's own handler, as the enabled provider calls it
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // Identify takes no metadata format, date or token, hence the nulls; the command carries
        // the base URL, a loopback address, the root department and an anonymous auth.
        OaiCommand identify = new OaiCommand(Verb.IDENTIFY, "default", null, null, null, null,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.8"), root, CurrentAuth.createAsAnonymous());
        // The handler renders the provider's answer as XML, and getBody is the text the assertions
        // search.
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(identify).getBody();
        // The earliest datestamp is a bare day, in the YYYY-MM-DD granularity the same answer
        // declares.
        assertTrue(answer.contains("<granularity>YYYY-MM-DD</granularity>") && answer.contains("<earliestDatestamp>1970-01-01</earliestDatestamp>"), answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHarvesterIdentifyingTheOaiProviderGetsItsProtocolVersionRightAfterItsBaseUrlAsTheProtocolOrdersIt() throws Exception {
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        OaiCommand identify = new OaiCommand(Verb.IDENTIFY, "default", null, null, null, null,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.8"), root, CurrentAuth.createAsAnonymous());
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(identify).getBody();
        // Adjacent closing and opening tags prove the order: protocolVersion straight after
        // baseURL, compression straight after granularity.
        assertTrue(answer.contains("</baseURL><protocolVersion>2.0</protocolVersion>") && answer.contains("</granularity><compression>no</compression>"), answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHarvesterAskingForARecordByAnIdentifierOfNoRecordOfTheRepositoryGetsTheErrorIdDoesNotExist() throws Exception {
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // The identifier has the oai:pj: prefix, but what follows is not a record id at all.
        OaiCommand getRecord = new OaiCommand(Verb.GET_RECORD, "default", OaiMetadataFormat.OAI_DC, null, null, "oai:pj:no-such-record",
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.8"), root, CurrentAuth.createAsAnonymous());
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(getRecord).getBody();
        assertTrue(answer.contains("<error code=\"idDoesNotExist\">"), answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHarvesterAskingForARecordByAWellFormedIdentifierOfNoRecordGetsTheErrorIdDoesNotExist() throws Exception {
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // A well-formed record id that no fixture row uses.
        OaiCommand getRecord = new OaiCommand(Verb.GET_RECORD, "default", OaiMetadataFormat.OAI_DC, null, null, "oai:pj:00000000-0000-4000-8000-000000000959",
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.8"), root, CurrentAuth.createAsAnonymous());
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(getRecord).getBody();
        assertTrue(answer.contains("<error code=\"idDoesNotExist\">"), answer);
    }

    @Test
    @SuppressWarnings("unchecked")
    void aHarvesterResumingAListWithATokenTheProviderNeverGaveGetsTheErrorBadResumptionToken() throws Exception {
        Department root = ((ByIdLoadable<Department, Integer>) program.ctx.getBean("departmentLoader")).getById(1);
        // The fifth argument is the resumption token, a value the provider never issued.
        OaiCommand resume = new OaiCommand(Verb.LIST_IDENTIFIERS, "default", null, null, "garbage", null,
                "http://localhost/api/oai", IpAddressFactory.create("127.0.0.8"), root, CurrentAuth.createAsAnonymous());
        String answer = new JacksonHttpOaiRequestHandler(program.ctx.getBean("oaiHandler", OaiHandler.class)).handleRequest(resume).getBody();
        assertTrue(answer.contains("<error code=\"badResumptionToken\">"), answer);
    }

    @Test
    void signInWithUserNameAndPasswordLastsForTheSessionUntilLogout() throws Exception {
        // A user without a role and the librarian go through the same cycle, each on a fresh
        // client from browser(), so no session carries over between them.
        for (String name : new String[] {"tester1", "tester2"}) {
            HttpClient browser = RunningProgram.browser();
            // The client starts anonymous: evided is false.
            assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));

            HttpResponse<String> wrong = program.send(browser, "POST", "/api/auth/internal", "{\"username\":\"" + name + "\",\"password\":\"wrong\"}");
            // A wrong password is answered with the Czech text for bad sign-in details.
            assertTrue(wrong.body().contains("Chybné přihlašovací údaje"), wrong.body());

            HttpResponse<String> login = program.send(browser, "POST", "/api/auth/internal", "{\"username\":\"" + name + "\",\"password\":\"secret-" + name + "\"}");
            assertEquals(200, login.statusCode(), login.body());
            // Same client after the sign-in: the test relies on it carrying the session, so the
            // current auth names the signed-in user.
            String current = program.send(browser, "GET", "/api/auth/current", null).body();
            assertTrue(current.contains("\"evided\":true") && current.contains("Test " + name), current);

            // After logout the same client is anonymous again.
            program.send(browser, "GET", "/logout", null);
            assertTrue(program.send(browser, "GET", "/api/auth/current", null).body().contains("\"evided\":false"));
        }
    }

    @Test
    void localizationsAreForLibrariansOnly() throws Exception {
        // A client with no session is refused with words about being logged in.
        HttpResponse<String> anonymous = program.send(HttpClient.newHttpClient(), "GET", "/api/localizations", null);
        assertTrue(anonymous.body().contains("logged in"), anonymous.body());

        HttpClient reader = RunningProgram.browser();
        // tester1 signs in but has no librarian role, so the listing is refused with words naming
        // the librarian.
        program.send(reader, "POST", "/api/auth/internal", "{\"username\":\"tester1\",\"password\":\"secret-tester1\"}");
        HttpResponse<String> refused = program.send(reader, "GET", "/api/localizations", null);
        assertTrue(refused.body().contains("librarian"), refused.body());

        HttpClient librarian = RunningProgram.browser();
        String login = program.send(librarian, "POST", "/api/auth/internal", "{\"username\":\"tester2\",\"password\":\"secret-tester2\"}").body();
        // The sign-in answer itself carries ROLE_LIBRARIAN, which comes from tester2's def_uziv
        // and vaz_uziv_pujc rows.
        assertTrue(login.contains("ROLE_LIBRARIAN"), login);
        HttpResponse<String> localizations = program.send(librarian, "GET", "/api/localizations", null);
        // The librarian's list holds commons.Ano with its English wording.
        assertTrue(localizations.body().contains("commons.Ano") && localizations.body().contains("\"en\":\"Yes\""), localizations.body());
    }

    @Test
    void aStartTextRewordedForTheLibraryIsListedOnceInItsNewWords() throws Exception {
        // the serviceman rewords the menu item of the localization texts, a start row, for the root department
        HttpClient client = HttpClient.newHttpClient();
        // Basic authorization goes with every request, so a plain client without a session is
        // enough.
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // Saves a wording of a start row for department 1, both cs and en given.
        program.send(client, "POST", "/api/localizations", "{\"code\":\"commons.lokalizacniHlasky\",\"department\":1,\"cs\":\"Texty programu\",\"en\":\"Program texts\"}", "Authorization", auth);
        try {
            String listed = program.send(client, "GET", "/api/localizations?code=commons.lokalizacniHlasky", null, "Authorization", auth).body();
            // Exact equality means one entry only, the department's, with languages it does not
            // word as null; the start row listed beside it would make a second entry.
            assertEquals("[{\"code\":\"commons.lokalizacniHlasky\",\"depId\":1,\"translations\":{\"cs\":\"Texty programu\",\"de\":null,\"bg\":null,\"sk\":null,\"en\":\"Program texts\",\"fr\":null,\"pl\":null}}]", listed);
        } finally {
            // Deleting code and department puts the start row back for the tests that follow.
            program.send(client, "DELETE", "/api/localizations/commons.lokalizacniHlasky/1", null, "Authorization", auth);
        }
    }

    @Test
    void aStartTextRewordedForTheLibraryKeepsItsWordingInALanguageTheLibraryDoesNotOfferForEditing() throws Exception {
        // a start row (no department) worded in Czech, English and German; the library offers Czech and English only
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes a row an interrupted run may have left before the start row is inserted
            // again.
            st.executeUpdate("delete from lokalizace where id_lokalizace = 'testProgramJobs.Ulozeno'");
            st.executeUpdate("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng, text_ger) values ('testProgramJobs.Ulozeno', null, false, 'Uloženo', 'Saved', 'Gespeichert')");
        }
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            // The edit sends cs and en only; de is absent from the request.
            program.send(client, "POST", "/api/localizations", "{\"code\":\"testProgramJobs.Ulozeno\",\"department\":1,\"cs\":\"Uloženo knihovnou\",\"en\":\"Saved\"}", "Authorization", auth);
            String listed = program.send(client, "GET", "/api/localizations?code=testProgramJobs.Ulozeno", null, "Authorization", auth).body();
            // The German wording of the start row is still listed after the library's Czech edit.
            assertTrue(listed.contains("\"cs\":\"Uloženo knihovnou\"") && listed.contains("\"de\":\"Gespeichert\""), listed);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from lokalizace where id_lokalizace = 'testProgramJobs.Ulozeno'");
            }
        }
    }

    @Test
    void aBranchThatRewordsAMessageInCzechOnlyStillShowsItsEnglishVisitorsTheLibrarysEnglishWording() throws Exception {
        // the serviceman rewords the answer of every save (commons.Ulozeno, 'Uloženo'/'Saved' for the library) for branch 95 in Czech, leaving English empty
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // The same body is sent three times: once to save, then twice with department 95 and a
        // language. The answer to a save is worded by commons.Ulozeno itself, so the second and
        // third answers show the text branch 95 now gives in Czech and in English.
        String edit = "{\"code\":\"commons.Ulozeno\",\"department\":95,\"cs\":\"Uloženo pobočkou\",\"en\":\"\"}";
        program.send(client, "POST", "/api/localizations", edit, "Authorization", auth);
        try {
            String czech = program.send(client, "POST", "/api/localizations", edit, "Authorization", auth, "X-Portaro-Department", "95", "Accept-Language", "cs").body();
            assertTrue(czech.startsWith("{\"text\":\"Uloženo pobočkou\""), czech);
            String english = program.send(client, "POST", "/api/localizations", edit, "Authorization", auth, "X-Portaro-Department", "95", "Accept-Language", "en").body();
            // With the branch's English empty, English visitors get the library's wording.
            assertTrue(english.startsWith("{\"text\":\"Saved\""), english);
        } finally {
            // Deleting the branch's wording in finally leaves commons.Ulozeno as it was for the
            // other tests, whose save answers they check.
            program.send(client, "DELETE", "/api/localizations/commons.Ulozeno/95", null, "Authorization", auth);
        }
    }

    @Test
    void httpBasicSignsInEachRequestAndSettingsAreForServicemen() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // A wrong password over Basic gets the same Czech text as the form sign-in.
        assertTrue(program.basic(client, "tester1", "wrong", "/api/auth/current").body().contains("Chybné přihlašovací údaje"));
        assertTrue(program.basic(client, "tester1", "secret-tester1", "/api/auth/current").body().contains("\"evided\":true"));

        // The KPWIN section is for servicemen: tester1 is refused with words naming the
        // serviceman, while tester2 sees KPWIN.SERIAL.
        String refused = program.basic(client, "tester1", "secret-tester1", "/api/settings?section=KPWIN").body();
        assertTrue(refused.contains("serviceman"), refused);
        String settings = program.basic(client, "tester2", "secret-tester2", "/api/settings?section=KPWIN").body();
        assertTrue(settings.contains("KPWIN.SERIAL") && settings.contains("LOCAL"), settings);
    }

    @Test
    void aServicemanCreatesAndEditsAFacetTypeOfTheSearch() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The prefix match also removes the renamed facet of an earlier run.
            st.executeUpdate("delete from def_rez where nazev like 'Tester facet%'");
        }
        HttpClient client = HttpClient.newHttpClient();
        String facet = "{\"name\":\"Tester facet\",\"order\":1,\"scope\":0,\"definitionType\":1,\"definition\":\"x\",\"exemplarType\":false,\"enabled\":false,\"datatype\":\"TEXT\",\"sorting\":\"-freq\"}";
        // The same facet body is refused for tester1 and saved for tester2, whose answer carries
        // the Czech word for saved.
        String refused = program.send(client, "POST", "/api/facet-types/create", facet, "Authorization", RunningProgram.basicAuthorization("tester1", "secret-tester1")).body();
        assertTrue(refused.contains("serviceman"), refused);
        String created = program.send(client, "POST", "/api/facet-types/create", facet, "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2")).body();
        assertTrue(created.contains("Uloženo"), created);
        // The regex keeps the digits of the id that stand just before the name Tester facet in the
        // list; when the name is not in the list, replaceAll leaves the whole body in id.
        String id = program.basic(client, "tester2", "secret-tester2", "/api/facet-types").body().replaceAll("(?s).*\\{\"id\":(\\d+),\"name\":\"Tester facet\".*", "$1");
        // Sends the created form back with its id, a new name and sorting alphabet instead of
        // -freq.
        program.send(client, "POST", "/api/facet-types/edit", facet.replace("{\"name\":\"Tester facet\"", "{\"id\":" + id + ",\"name\":\"Tester facet renamed\"").replace("\"-freq\"", "\"alphabet\""),
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
        String edited = program.basic(client, "tester2", "secret-tester2", "/api/facet-types/" + id).body();
        // The sorting is read back as an object whose id is alphabet.
        assertTrue(edited.contains("\"name\":\"Tester facet renamed\"") && edited.contains("\"id\":\"alphabet\""), edited);
    }

    @Test
    void aFacetTypeFormGivenBackWithItsScopeAndDefinitionTypeAsItCameCreatesTheFacetType() throws Exception {
        // without a datatype the form comes back with the scope and the definition type as their objects; the serviceman fills the datatype in and sends it back
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from def_rez where nazev = 'Tester formed facet'");
        }
        HttpClient client = HttpClient.newHttpClient();
        String form = program.send(client, "POST", "/api/facet-types/create", "{\"name\":\"Tester formed facet\",\"order\":1,\"scope\":0,\"definitionType\":1,\"definition\":\"x\"}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2")).body();
        // Takes the text between "formObject": (13 characters) and ,"submitPath", which is the
        // form object exactly as the program gave it back.
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        // Without a datatype the scope comes back as an object and the datatype as null.
        assertTrue(formObject.contains("\"scope\":{\"id\":0") && formObject.contains("\"datatype\":null"), form);
        // Only the datatype is filled in, and the scope and definition type go back as the objects
        // the program rendered.
        String created = program.send(client, "POST", "/api/facet-types/create", formObject.replace("\"datatype\":null", "\"datatype\":\"TEXT\""),
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2")).body();
        String listed = program.basic(client, "tester2", "secret-tester2", "/api/facet-types").body();
        // The row is deleted before the assertions, so a failing assertion leaves no facet behind.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from def_rez where nazev = 'Tester formed facet'");
        }
        assertTrue(created.contains("Uloženo"), created);
        assertTrue(listed.contains("\"name\":\"Tester formed facet\""), listed);
    }

    @Test
    void openingCalendarShowsTheWeekFromTheOpeningSettings() throws Exception {
        String body = program.send(HttpClient.newHttpClient(), "GET", "/api/opening-calendar", null).body();
        // Each day's value from the settings comes back as a JSON array of its intervals.
        assertTrue(body.contains("[\"08:00-12:00\",\"13:00-18:00\"]") && body.contains("[\"09:00-17:00\"]"), body);
    }

    @Test
    void codebooksOfStockAndReadersAreListedForLibrarians() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // Status 90 is read back lendable and status 91 not, the values set in start.
        String statuses = program.basic(client, "tester2", "secret-tester2", "/api/exemplar-statuses").body();
        assertTrue(statuses.contains("\"name\":\"Test lendable\",\"lendable\":true") && statuses.contains("\"name\":\"Test in binding\",\"lendable\":false"), statuses);
        String locations = program.basic(client, "tester2", "secret-tester2", "/api/locations").body();
        assertTrue(locations.contains("\"code\":\"TS\"") && locations.contains("Test reading room"), locations);
        String categories = program.basic(client, "tester2", "secret-tester2", "/api/reader-categories").body();
        assertTrue(categories.contains("\"id\":\"T1\"") && categories.contains("Test student"), categories);
    }

    @Test
    void aLocationWithoutItsOrderIsGivenBackAsItsFormInWords() throws Exception {
        // No order is sent, so the answer is the location's form with its Czech title and labels.
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/locations", "{\"code\":\"TX\",\"name\":\"Test without order\",\"departments\":[1]}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
        assertTrue(form.body().contains("\"text\":\"Úprava nebo vytvoření lokace\"") && form.body().contains("\"label\":\"Označení\",\"fieldName\":\"code\""), form.body());
    }

    @Test
    void librarianCreatesAndListsRecordCollections() throws Exception {
        // tester2's id_uziv, assigned by the database, is read back to serve as the creator.
        int creator;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             var rs = st.executeQuery("select id_uziv from uzivatele where username = 'tester2'")) {
            rs.next();
            creator = rs.getInt(1);
        }
        HttpClient librarian = RunningProgram.browser();
        program.send(librarian, "POST", "/api/auth/internal", "{\"username\":\"tester2\",\"password\":\"secret-tester2\"}");
        // An empty name is refused with an exception that names the field.
        String empty = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"\"}").body();
        assertTrue(empty.contains("\"exception\"") && empty.contains("name"), empty);
        for (String name : new String[] {"Test new books", "Test summer reading"}) {
            // A full collection: creator, the root department and a category id; each must come
            // back as a savedObject.
            HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", ("{\"name\":\"%s\",\"creator\":%d,\"department\":1,"
                    + "\"recordCollectionCategory\":\"00000000-0000-4000-8000-000000000003\"}").formatted(name, creator));
            assertTrue(created.body().contains("\"savedObject\""), created.body());
        }
        // only the name: the creator, department and category are the librarian's, the current one and the private one
        HttpResponse<String> named = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Test own shelf\"}");
        // A body with only the name is also saved, and the answer shows department 1.
        assertTrue(named.body().contains("\"savedObject\"") && named.body().contains("\"department\":{\"id\":1,"), named.body());
        String list = program.send(librarian, "GET", "/api/record-collections", null).body();
        assertTrue(list.contains("Test new books") && list.contains("Test summer reading") && list.contains("Test own shelf"), list);
    }

    @Test
    void aRecordCollectionMailedByAnUnknownTemplateIsRefusedNamingTheTemplateOnce() throws Exception {
        HttpClient librarian = program.signedIn("tester2", "secret-tester2");
        String created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Test mailed shelf\"}").body();
        // Cuts the new collection's id out of savedObject; if it is not found, id is the whole
        // body.
        String id = created.replaceAll("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        String refused = program.send(librarian, "POST", "/api/record-collections/mail",
                "{\"recordCollection\":\"%s\",\"recipientEmail\":\"tester@portaro.test\",\"template\":\"html/no-such-template.vtl\"}".formatted(id)).body();
        // The whole quoted message is compared, so the template name must appear once before the
        // colon and once in the resource path with 1/ in front.
        assertTrue(refused.contains("\"Template html/no-such-template.vtl: Unable to find resource '1/html/no-such-template.vtl'\""), refused);
    }

    @Test
    void theTokenEndpointRefusesAWrongSecretWithAnOAuth2ErrorBody() throws Exception {
        // The token request gives tester1 with a wrong password as Basic client credentials for
        // the client_credentials grant.
        HttpResponse<String> refused = program.send(HttpClient.newHttpClient(), "POST", "/oauth/token?grant_type=client_credentials", null,
                "Authorization", RunningProgram.basicAuthorization("tester1", "wrong"));
        assertTrue(refused.body().startsWith("{\"error\":\"invalid_client\",\"error_description\":"), refused.body());
    }

    @Test
    void fondsAreListedAndAnUnknownFondIsNotFound() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String fonds = program.basic(client, "tester2", "secret-tester2", "/api/fonds").body();
        // Each test fond is listed with a text equal to its name.
        assertTrue(fonds.contains("\"name\":\"Test books\",\"text\":\"Test books\"") && fonds.contains("Test persons"), fonds);
        assertTrue(program.basic(client, "tester2", "secret-tester2", "/api/fonds/91").body().contains("\"ofAuthority\":true"));
        // No fond 999 exists, so the answer is 404.
        assertEquals(404, program.basic(client, "tester2", "secret-tester2", "/api/fonds/999").statusCode());
    }

    @Test
    void smsSendingStaysBehindTheLicencedFeature() throws Exception {
        HttpClient librarian = RunningProgram.browser();
        program.send(librarian, "POST", "/api/auth/internal", "{\"username\":\"tester2\",\"password\":\"secret-tester2\"}");
        // An empty recipient list is refused naming the recipients; with one recipient the request
        // reaches the feature check, which refuses it.
        String empty = program.send(librarian, "POST", "/api/sms", "{\"recipients\":[],\"body\":\"Test\"}").body();
        assertTrue(empty.contains("recipients"), empty);
        String gated = program.send(librarian, "POST", "/api/sms", "{\"recipients\":[1],\"body\":\"Test\"}").body();
        assertTrue(gated.contains("Feature sms is not enabled"), gated);
    }

    @Test
    void librarianCreatesDepartmentsUnderTheRoot() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // Each department is created under root 1 with all three flags, and its answer shows
        // parentId 1.
        for (String name : new String[] {"Test branch north", "Test branch south"}) {
            HttpResponse<String> created = program.send(client, "POST", "/api/departments",
                    "{\"parentDepartment\":1,\"name\":\"%s\",\"exemplarable\":true,\"online\":true,\"central\":false}".formatted(name),
                    "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
            assertTrue(created.body().contains("\"parentId\":1"), created.body());
        }
        // Without exemplarable and online the answer is 400, naming both fields, with the form
        // worded in English through Accept-Language.
        HttpResponse<String> incomplete = program.send(client, "POST", "/api/departments", "{\"parentDepartment\":1,\"name\":\"Test branch west\"}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"), "Accept-Language", "en");
        assertEquals(400, incomplete.statusCode(), incomplete.body());
        assertTrue(incomplete.body().contains("exemplarable") && incomplete.body().contains("online"), incomplete.body());
        // the form given back is titled and labelled in words
        assertTrue(incomplete.body().contains("\"text\":\"Creating a department\"") && incomplete.body().contains("\"label\":\"Holding exemplars\",\"fieldName\":\"exemplarable\""), incomplete.body());
        // The rich list shows both new departments.
        String departments = program.basic(client, "tester2", "secret-tester2", "/api/rich-departments").body();
        assertTrue(departments.contains("Test branch north") && departments.contains("Test branch south"), departments);
    }

    @Test
    void aNewLibraryOnItsOwnAddressIsAskedForByItsFormInWords() throws Exception {
        // With only the parent given, the answer is the new library's form with its Czech title
        // and the label of serverUrl.
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/departments/domained", "{\"parentDepartment\":1}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
        assertTrue(form.body().contains("\"text\":\"Založení knihovny\"") && form.body().contains("\"label\":\"Adresa knihovny\",\"fieldName\":\"serverUrl\""), form.body());
    }

    @Test
    void aNewLibraryOnItsOwnAddressIsCreatedAfterTheBranchCreatedLastWasDeleted() throws Exception {
        // the deleted branch keeps its row (and id) in def_pujc: the new library is to take the next id
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            String created = program.send(client, "POST", "/api/departments", "{\"parentDepartment\":1,\"name\":\"Test branch closed\",\"exemplarable\":true,\"online\":true,\"central\":false}",
                    "Authorization", auth).body();
            // Takes the digits of the saved department's id from the creation answer.
            String id = created.replaceFirst("(?s).*\"savedObject\":\\{\"id\":(\\d+),.*", "$1");
            // Deleted with includingOrphanLocations false; this must answer 200 before the new
            // library is created.
            assertEquals(200, program.send(client, "POST", "/api/departments/" + id + "/delete", "{\"department\":" + id + ",\"includingOrphanLocations\":false}", "Authorization", auth).statusCode());
            // The library on its own address is created after the deletion and must answer 200.
            HttpResponse<String> library = program.send(client, "POST", "/api/departments/domained",
                    "{\"parentDepartment\":1,\"name\":\"Test library west\",\"serverUrl\":\"http://west-library.localhost\",\"exemplarable\":true}", "Authorization", auth);
            assertEquals(200, library.statusCode(), library.body());
            assertTrue(program.basic(client, "tester2", "secret-tester2", "/api/rich-departments").body().contains("\"name\":\"Test library west\""));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Removes both the closed branch and the new library by name, whether or not the
                // test got that far.
                deleteClosedBranchFixture(st);
            }
            // The rows went away behind the program, so its caches are cleared for the next test.
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteClosedBranchFixture(Statement st) throws Exception {
        // Selected by name, because the program assigns these departments' ids.
        String ids = "(select id_pujc from def_pujc where nazev in ('Test branch closed', 'Test library west'))";
        // Settings and location links refer to the departments, so they go first, then the
        // library's location by its name, and the departments last.
        st.executeUpdate("delete from ini_file where fk_pujc in " + ids);
        st.executeUpdate("delete from def_pujc_lok where fk_pujc in " + ids);
        st.executeUpdate("delete from def_lokace where nazev = 'Test library west'");
        st.executeUpdate("delete from def_pujc where nazev in ('Test branch closed', 'Test library west')");
    }

    @Test
    void aNewLibraryNamedWithDiacriticsGetsALocationCodedByTheInitialsOfItsWords() throws Exception {
        // The expected code HMKŠ is the first letter of each word, uppercased and with Š kept:
        // H1098 gives H, Městská M, knihovna K and Šumperk Š.
        String name = "H1098 Městská knihovna Šumperk";
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // Deleted both before and after, so a library of the same name left by an interrupted run
        // cannot get in the way.
        deleteLibraryFixture(name);
        try {
            HttpResponse<String> library = program.send(client, "POST", "/api/departments/domained",
                    "{\"parentDepartment\":1,\"name\":\"" + name + "\",\"serverUrl\":\"http://h1098-sumperk.localhost\",\"exemplarable\":true}", "Authorization", auth);
            assertEquals(200, library.statusCode(), library.body());
            String locations = program.basic(client, "tester2", "secret-tester2", "/api/locations").body();
            assertTrue(locations.contains("\"name\":\"" + name + "\",\"code\":\"HMKŠ\""), locations);
        } finally {
            deleteLibraryFixture(name);
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteLibraryFixture(String name) throws Exception {
        // Each statement binds the name as its only parameter: settings and location links of the
        // department, the location named like the library, then the department.
        try (Connection connection = RunningProgram.connect()) {
            for (String sql : new String[] {"delete from ini_file where fk_pujc in (select id_pujc from def_pujc where nazev = ?)",
                    "delete from def_pujc_lok where fk_pujc in (select id_pujc from def_pujc where nazev = ?)",
                    "delete from def_lokace where nazev = ?", "delete from def_pujc where nazev = ?"}) {
                try (PreparedStatement delete = connection.prepareStatement(sql)) {
                    delete.setString(1, name);
                    delete.executeUpdate();
                }
            }
        }
    }

    @Test
    void aDepartmentToDeleteIsFirstAskedAboutItsLocationsInWords() throws Exception {
        // without includingOrphanLocations the deletion is given back as its form, and branch 95 stays
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/departments/95/delete", "{\"department\":95}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
        // Without includingOrphanLocations the deletion comes back as its Czech form, with the
        // label and hint about locations, and branch 95 is not deleted.
        assertTrue(form.body().contains("\"text\":\"Smazání oddělení\"") && form.body().contains("\"label\":\"Včetně lokací, které nepatří jinému oddělení\"")
                && form.body().contains("\"hint\":\"Smažou se i lokace"), form.body());
    }

    @Test
    void aDepartmentToDeleteThatHasAReaderOffersToDeleteItWithItsUsersInWords() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Branch 94 with tester4 linked to it as a reader.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (94, 'Test branch with a reader', 94, 1, true, true, false)");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 94 from uzivatele where username = 'tester4'");
        }
        HttpClient client = HttpClient.newHttpClient();
        // The new department was written behind the program, so the caches are cleared before the
        // deletion is asked for.
        program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        try {
            String refused = program.send(client, "POST", "/api/departments/94/delete", "{\"department\":94,\"includingOrphanLocations\":false}",
                    "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2")).body();
            // The refusal offers a confirmation that turns on ignoreDepartmentHasUsers.
            assertTrue(refused.contains("\"confirmationText\":\"Smazat i s uživateli oddělení\",\"fieldToEnable\":\"ignoreDepartmentHasUsers\""), refused);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Only the reader's link is removed here; the row of department 94 stays until
                // start deletes ids 95, 94, 93 and 92 on the next run.
                st.executeUpdate("delete from vaz_cten_pujc where fk_pujc = 94");
            }
        }
    }

    @Test
    void aDeletedDepartmentIsNoMoreADepartmentOfItsLocations() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (93, 'Test branch with a room', 93, 1, true, true, false)");
            // Location 91 is linked to branch 93 only.
            st.executeUpdate("insert into def_pujc_lok (fk_pujc, fk_lokace) values (93, 91)");
        }
        HttpClient client = HttpClient.newHttpClient();
        program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        HttpResponse<String> deleted = program.send(client, "POST", "/api/departments/93/delete", "{\"department\":93,\"includingOrphanLocations\":false}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
        // Deleted with includingOrphanLocations false: the deletion answers 200, and location 91
        // is still listed.
        assertEquals(200, deleted.statusCode(), deleted.body());
        String locations = program.basic(client, "tester2", "secret-tester2", "/api/locations").body();
        // The reading room is still listed, but no longer with the deleted branch among its
        // departments.
        assertTrue(locations.contains("Test reading room") && !locations.contains("Test branch with a room"), locations);
    }

    @Test
    void aDepartmentDeletedWithItsOrphanLocationsIsNoMoreADepartmentOfALocationItShared() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (92, 'Test branch sharing a room', 92, 1, true, true, false)");
            // Location 91 is shared by branches 92 and 95, so with includingOrphanLocations true
            // it is no orphan and stays.
            st.executeUpdate("insert into def_pujc_lok (fk_pujc, fk_lokace) values (92, 91), (95, 91)");
        }
        HttpClient client = HttpClient.newHttpClient();
        program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        HttpResponse<String> deleted = program.send(client, "POST", "/api/departments/92/delete", "{\"department\":92,\"includingOrphanLocations\":true}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"));
        assertEquals(200, deleted.statusCode(), deleted.body());
        String locations = program.basic(client, "tester2", "secret-tester2", "/api/locations").body();
        assertTrue(locations.contains("Test reading room") && !locations.contains("Test branch sharing a room"), locations);
    }

    @Test
    void aLibrarianOfABranchWithoutAnAddressOfItsOwnIsOfferedNoOtherCatalogue() throws Exception {
        // neither branch 95 nor the root has a server address (OPAC.ServerUrl): there is no catalogue of his to offer tester3
        HttpResponse<String> urls = program.basic(HttpClient.newHttpClient(), "tester3", "secret-tester3", "/api/server-urls");
        // tester3 gets 200 with an empty object.
        assertEquals(200, urls.statusCode(), urls.body());
        assertEquals("{}", urls.body());
    }

    @Test
    void aBranchGivenAnAddressOfItsOwnIsOfferedToItsLibrarianAtOnce() throws Exception {
        // the serviceman gives branch 95 its own address in the settings admin: tester3, at the root's address, is offered his branch's catalogue
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // A setting id reads section.key:department:fond, with an empty part for no fond; this one
        // sets branch 95's server address.
        program.send(client, "POST", "/api/settings", "{\"id\":\"OPAC.ServerUrl:95:\",\"value\":\"http://east.example.test\"}", "Authorization", auth);
        try {
            String urls = program.basic(client, "tester3", "secret-tester3", "/api/server-urls").body();
            // The branch's address is the key, mapped to department 95.
            assertTrue(urls.contains("{\"http://east.example.test\":{\"id\":95,"), urls);
        } finally {
            // Deleting the setting puts branch 95 back without an address for the other tests.
            program.send(client, "DELETE", "/api/settings/OPAC.ServerUrl:95:", null, "Authorization", auth);
        }
    }

    @Test
    void librarianStatisticsSumTheDailyCountsOfTheDepartments() throws Exception {
        String stats = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/api/stats/overall").body();
        // The sums of the two departments' rows from start: 7 loans today, 8 loans in all and 7
        // registered readers.
        assertTrue(stats.contains("\"vyp_dn\":7") && stats.contains("\"vyp_celkem\":8") && stats.contains("\"poc_reg_cten\":7"), stats);
        // A start date far in the future leaves no daily rows, so the count is 0.
        String future = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/api/stats/overall?fromDate=2999-01-01T00:00:00Z").body();
        assertTrue(future.contains("\"vyp_dn\":0"), future);
    }

    @Test
    void theFormOfTheLibrarianStatisticsIsLabelledInWords() throws Exception {
        String form = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/api/stats/overall/formSettings").body();
        // Both fields of the form carry Czech labels.
        assertTrue(form.contains("\"label\":\"Přírůstky na lokacích\",\"fieldName\":\"location\"")
                && form.contains("\"label\":\"DVK a přírůstky na oddělení\",\"fieldName\":\"department\""), form);
    }

    @Test
    void theBankIdReloadFormGivenBackUnfilledIsTitledInWords() throws Exception {
        // the serviceman browsing in English sends the form of reloading a user from BankID without the user
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/bankid/reload", "{}",
                "Authorization", RunningProgram.basicAuthorization("tester2", "secret-tester2"), "Accept-Language", "en");
        // The form with no user comes back as 400.
        assertEquals(400, form.statusCode(), form.body());
        // The JSON pointer reads the form's title, which is in English because of Accept-Language.
        assertEquals("Reload a user from BankID", new ObjectMapper().readTree(form.body()).at("/formSetting/text").asText(), form.body());
    }

    @Test
    void theListOfOperationsOnRecordsLabelsItsTypeFieldInWords() throws Exception {
        // The search type record-operation-search of kind record-operation lists the operations on
        // records; its form labels operationType in Czech.
        String search = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/api/search?type=record-operation-search&kind=record-operation").body();
        assertTrue(search.contains("\"label\":\"Typ výkonu\",\"fieldName\":\"operationType\""), search);
    }

    @Test
    void accessStatisticsCountTheSessionsOfPeoplePerDay() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes sessions of earlier runs by the id prefix before the three are inserted.
            st.executeUpdate("delete from opac_log_sessions where id_session like 'TEST-ACCESS-%'");
            // Three sessions on one day, the third marked as a bot (je_bot true).
            st.executeUpdate("insert into opac_log_sessions (id_session, cas_vytvoreni, ip_adresa, je_bot, user_agent, uvnitr_knihovny, fk_pujc) values "
                    + "('TEST-ACCESS-1', '2020-02-03 09:00+00', '10.0.0.1', false, 'Test browser', false, 1), ('TEST-ACCESS-2', '2020-02-03 15:00+00', '10.0.0.2', false, 'Test browser', false, 1), "
                    + "('TEST-ACCESS-3', '2020-02-03 16:00+00', '10.0.0.3', true, 'Test crawler', false, 1)");
        }
        String days = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/api/stats/access/day").body();
        // The day counts 2, so the bot's session is not counted.
        assertTrue(days.contains("{\"name\":\"2020-02-03\",\"value\":2}"), days);
    }

    @Test
    void serviceUtilitiesAnswerAndTheLicenceStaysRefused() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // The cache invalidation answers that it finished.
        assertTrue(program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all").body().contains("\"finished\":true"));
        // Each logger name is a class name, set to DEBUG and answered with its new level.
        for (String logger : new String[] {"cz.sollania.portaro.appserver.BasicAppserverService", "cz.sollania.portaro.appserver.AuthorizedAppserverService"}) {
            String changed = program.basic(client, "tester2", "secret-tester2", "/api/loggers/" + logger + "?level=DEBUG").body();
            assertTrue(changed.contains("\"level\":\"DEBUG\""), changed);
        }
        // The health endpoint answers an anonymous client with status UP.
        assertTrue(program.send(client, "GET", "/actuator/health", null).body().contains("\"status\":\"UP\""));
        // The licence update is refused as not fetchable.
        String licence = program.basic(client, "tester2", "secret-tester2", "/api/licence/update").body();
        assertTrue(licence.contains("cannot be fetched"), licence);
        // without a licence key the licence is asked of the licence server, which refuses
        String shown = program.basic(client, "tester2", "secret-tester2", "/api/licence").body();
        assertTrue(shown.contains("cannot be fetched: no licence server is known"), shown);
    }

    @Test
    void serviceUtilitiesRefuseTheAnonymousVisitor() throws Exception {
        // A temporary directory with one file, named in the import request.
        Path dir = Files.createTempDirectory("util-import");
        Files.writeString(dir.resolve("server-file.txt"), "not for visitors");
        HttpClient client = HttpClient.newHttpClient();
        // Both utilities answer an anonymous client with 401, while tester2 gets 200 from the
        // session list.
        assertEquals(401, program.send(client, "GET", "/api/file-import?filesystem-directory=" + dir + "&directory=1", null).statusCode());
        assertEquals(401, program.send(client, "GET", "/api/active-client-sessions", null).statusCode());
        assertEquals(200, program.basic(client, "tester2", "secret-tester2", "/api/active-client-sessions").statusCode());
    }

    /**
     * A file import (GET /api/file-import) with the server directory left empty is refused as not a readable directory:
     * on JDK 25 new File("") names the working directory, which the import would take in whole. Directory 8069 does
     * not exist, so nothing is imported either way.
     */
    @Test
    void aFileImportWithTheServerDirectoryLeftEmptyIsRefusedAsNotAReadableDirectory() throws Exception {
        // Group 8069 is removed first, so the import finds no such directory.
        try (Connection connection = RunningProgram.connect(); PreparedStatement delete = connection.prepareStatement("delete from fulltext_skupiny where id_fulltext_skupiny = ?")) {
            delete.setInt(1, 8069);
            delete.executeUpdate();
        }
        // filesystem-directory is given with an empty value, and directory 8069 does not exist.
        HttpResponse<String> imported = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/api/file-import?filesystem-directory=&directory=8069");
        // The refusal must not be 200 and must name the unreadable directory; the message shows
        // the status and body when it fails.
        assertTrue(imported.statusCode() != 200 && imported.body().contains("is not a readable directory"), imported.statusCode() + " " + imported.body());
    }

    @Test
    void thePageShellListsTheMenuAndDrawsTheSearchAndContentPages() throws Exception {
        // Asked as text/html, the root path is the page shell, which nests the menu as lists.
        HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/", null, "Accept", "text/html");
        assertEquals(200, page.statusCode(), page.body());
        assertTrue(page.body().contains("<li>Katalog<ul><li>Kolekce záznamů"), page.body());
        // an unknown path is the error page's 404, for a JSON client too
        HttpResponse<String> unknown = program.send(HttpClient.newHttpClient(), "GET", "/api/no-such-page", null, "Accept", "application/json");
        // An unknown API path is answered with 404 and the Czech not-found text of the error page,
        // although the request asks for JSON.
        assertTrue(unknown.statusCode() == 404 && unknown.body().contains("Požadovaná stránka nebyla nalezena"), unknown.statusCode() + " " + unknown.body());
        // the search pages and the content page are drawn in it too, with their models
        HttpResponse<String> files = program.send(HttpClient.newHttpClient(), "GET", "/files", null, "Accept", "text/html");
        // /files is drawn inside the same shell as the menu and holds file-search.
        assertTrue(files.statusCode() == 200 && files.body().contains("<li>Katalog") && files.body().contains("file-search"), files.body());
        HttpResponse<String> index = program.send(HttpClient.newHttpClient(), "GET", "/views/index", null, "Accept", "text/html");
        // /views/index is drawn with its main element of class page-index.
        assertTrue(index.statusCode() == 200 && index.body().contains("<main class=\"page-index\">"), index.body());
    }

    @Test
    void thePageShellOfAVisitorListsHisOwnMenuAndThatOfALibrarianHisSettings() throws Exception {
        // the shell lists the menu the user may use, as /api/current-page-data/menu gives it, not every item of the library
        String visitor = program.send(HttpClient.newHttpClient(), "GET", "/", null, "Accept", "text/html").body();
        // The anonymous visitor's shell offers the sign-in item but neither the settings menu nor
        // the Util menu.
        assertTrue(visitor.contains("<li>Přihlásit</li>") && !visitor.contains("<li>Nastavení") && !visitor.contains("<li>Util"), visitor);
        String librarian = program.send(program.signedIn("tester2", "secret-tester2"), "GET", "/", null, "Accept", "text/html").body();
        // The signed-in librarian's shell holds the settings menu and the sign-out item.
        assertTrue(librarian.contains("<li>Nastavení<ul><li>Nastavení</li>") && librarian.contains("<li>Odhlásit</li>"), librarian);
    }

    @Test
    void aTemplateOfTheAngularClientThatIsNotThereIsNotFound() throws Exception {
        // the build holds no templates of the angular client (freemarker/angular), so a name is answered as a page that is not there
        HttpResponse<String> template = program.send(HttpClient.newHttpClient(), "GET", "/angular-templates/record-detail", null, "Accept", "text/html");
        // The answer to the template name is 404.
        assertEquals(404, template.statusCode(), template.body());
    }

    @Test
    void theLibrarysPagesOfferNoNoticeOfANewlyCreatedDepartment() throws Exception {
        // the notice is for a department created and not active yet, not for the library of the start rows
        String page = program.send(HttpClient.newHttpClient(), "GET", "/api/current-page-data", null).body();
        // The page data hold the theming values but no departmentCreated entry.
        assertTrue(page.contains("\"headerTextColor\"") && !page.contains("departmentCreated"), page);
    }

    @Test
    void aSettingGivenAsSystemPropertyOfADottedSectionIsTheValueOfTheRoot() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // The property name ini. followed by the section gui.theming and the key headerTextColor
        // is read as the root's value; the caches are cleared before reading, so the property is
        // seen.
        System.setProperty("ini.gui.theming.headerTextColor", "#123456");
        try {
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            String page = program.send(client, "GET", "/api/current-page-data", null).body();
            assertTrue(page.contains("\"headerTextColor\":\"#123456\""), page);
        } finally {
            // The property is cleared and the caches cleared again, so later page data no longer
            // carry this colour.
            System.clearProperty("ini.gui.theming.headerTextColor");
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    @Test
    void aSettingOfADepartmentThatIsNotThereIsAnAlertOfThePages() throws Exception {
        // a custom value of department 8129, which is no department, cannot be loaded: the pages warn of it
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_pujc = 8129");
            // The value is stored for department 8129, for which there is no department row.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('gui.theming', 'headerTextColor', 8129, '#812900')");
        }
        HttpClient client = HttpClient.newHttpClient();
        try {
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            // The first page-data request after the cache clear; the assertion reads the second
            // answer.
            program.send(client, "GET", "/api/current-page-data", null);
            String page = program.send(client, "GET", "/api/current-page-data", null).body();
            // The alert names the setting and the department, and says the department is unknown.
            assertTrue(page.contains("Ini gui.theming.headerTextColor (department 8129): unknown department"), page);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_pujc = 8129");
            }
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            // The same two steps after the row is gone, so the next test's page data load without
            // the bad value.
            program.send(client, "GET", "/api/current-page-data", null);
        }
    }

    @Test
    void aServicemanSetsASettingOfADottedSectionOnTheDepartmentAndResetsIt() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // department 1 and no fond: the root's own value.
        HttpResponse<String> saved = program.send(client, "POST", "/api/settings", "{\"id\":\"gui.theming.headerTextColor:1:\",\"value\":\"#abcdef\"}", "Authorization", auth);
        assertEquals(200, saved.statusCode(), saved.body());
        String setting = program.basic(client, "tester2", "secret-tester2", "/api/settings/gui.theming.headerTextColor").body();
        // The admin shows the saved colour as effective, and the public page data carry it too.
        assertTrue(setting.contains("\"effectiveSettingValue\":\"#abcdef\""), setting);
        assertTrue(program.send(client, "GET", "/api/current-page-data", null).body().contains("\"headerTextColor\":\"#abcdef\""));
        HttpResponse<String> reset = program.send(client, "DELETE", "/api/settings/gui.theming.headerTextColor:1:", null, "Authorization", auth);
        // Deleting the value answers with the effective default, #000000.
        assertTrue(reset.statusCode() == 200 && reset.body().contains("\"effectiveSettingValue\":\"#000000\""), reset.body());
    }

    @Test
    void aSettingSetOnlyForAFondOfTheDepartmentLeavesTheDefaultEffectiveInTheAdmin() throws Exception {
        // the program reads the department's value without fond (SettingRepo): fond 90's value is not the department's
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // The value is saved for fond 90 of department 1 only.
        String saved = program.send(client, "POST", "/api/settings", "{\"id\":\"gui.theming.headerLinkColor:1:90\",\"value\":\"#909090\"}", "Authorization", auth).body();
        // Deleted before the assertion, so the value is gone even when the assertion fails.
        program.send(client, "DELETE", "/api/settings/gui.theming.headerLinkColor:1:90", null, "Authorization", auth);
        // The admin answer shows the fond's value, while the effective value stays the default
        // #0066cc.
        assertTrue(saved.contains("\"effectiveSettingValue\":\"#0066cc\"") && saved.contains("\"value\":\"#909090\""), saved);
    }

    @Test
    void aSettingSetForAllDepartmentsIsShownEffectiveInTheAdmin() throws Exception {
        // a value without department (id "section.name::") is read by the program as the value of all departments
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            // The id with both parts empty saves a value for all departments.
            HttpResponse<String> saved = program.send(client, "POST", "/api/settings", "{\"id\":\"gui.theming.mainMenuTextColor::\",\"value\":\"#111111\"}", "Authorization", auth);
            assertEquals(200, saved.statusCode(), saved.body());
            HttpResponse<String> section = program.basic(client, "tester2", "secret-tester2", "/api/settings?section=gui.theming");
            assertEquals(200, section.statusCode(), section.body());
            // The section listing shows that value as effective.
            assertTrue(section.body().contains("\"effectiveSettingValue\":\"#111111\""), section.body());
        } finally {
            program.send(client, "DELETE", "/api/settings/gui.theming.mainMenuTextColor::", null, "Authorization", auth);
        }
    }

    @Test
    void amountTypesAreListedFromTheDatabase() throws Exception {
        // The anonymous list holds both test amount types from def_popl.
        String body = program.send(HttpClient.newHttpClient(), "GET", "/api/amount-types", null).body();
        assertTrue(body.contains("Test registration fee") && body.contains("Test reminder fee"), body);
    }

    @Test
    void aLibrarianOfABranchListsTheOrdersOfAReaderOfTheLibraryHeWorksIn() throws Exception {
        // the branch librarian sees the loans of the departments visible from the library (EditableSubdepartmentsOnlyLoansShowEnabled is off), not only of his branch
        int reader;
        // tester4's id is read back and used as the user parameter.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             var rs = st.executeQuery("select id_uziv from uzivatele where username = 'tester4'")) {
            rs.next();
            reader = rs.getInt(1);
        }
        // tester3 is tied to branch 95 only, while order 951 is at the root.
        HttpResponse<String> waiting = program.basic(HttpClient.newHttpClient(), "tester3", "secret-tester3", "/api/loan-items?user=" + reader + "&types=waiting-loan");
        assertEquals(200, waiting.statusCode(), waiting.body());
        // The order is found by its id 951 and its record's name.
        assertTrue(waiting.body().contains("\"id\":\"951\"") && waiting.body().contains("Test ordered book"), waiting.body());
    }

    @Test
    void anAdministratorDeletingAReaderWhoHasAnOrderIsToldInWordsThatTheReaderHasReservations() throws Exception {
        // su (9570, the administrator with the lending licence the deletion asks for) deleting tester4, who has the order 951
        int reader;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteAdministratorFixture(st);
            // User 9570 is inserted with an explicit id, so the cleanup can delete it by that id;
            // the password is hashed with BCrypt like the testers'.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(9570, 'Pj su', 'su Pj', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("pj-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (9570, 'Pj', 'su')");
            // Level 99 and the serviceman flag, tied to the root like tester2.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (9570, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (9570, 1)");
            try (var rs = st.executeQuery("select id_uziv from uzivatele where username = 'tester4'")) {
                rs.next();
                reader = rs.getInt(1);
            }
        }
        try {
            // The deletion is sent with an empty JSON body and su's Basic authorization.
            String refused = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/" + reader, "{}",
                    "Authorization", RunningProgram.basicAuthorization("su", "pj-su")).body();
            // The refusal is the Czech exception text saying the reader has reservations.
            assertTrue(refused.contains("\"exception\":\"Čtenář má rezervace\""), refused);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                deleteAdministratorFixture(st);
            }
        }
    }

    private static void deleteAdministratorFixture(Statement st) throws Exception {
        // Rows that refer to user 9570 go before the user row.
        for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv = 9570");
        }
        st.executeUpdate("delete from uzivatele where id_uziv = 9570");
    }

    @Test
    void aPageRequestRefusedBeforeItsHandlerGetsTheErrorPageSayingWhy() throws Exception {
        // the media viewer without its root directory is refused by Spring (400) and answered by the error page of its error view resolver
        HttpResponse<String> page = program.send(HttpClient.newHttpClient(), "GET", "/media-viewer", null, "Accept", "text/html");
        // The page answers 400, and the error page titles itself Bad Request.
        assertEquals(400, page.statusCode(), page.body());
        assertTrue(page.body().contains("<title>Bad Request</title>") && page.body().contains("400: Bad Request"), page.body());
    }

    @Test
    void theUserMenuOfThePageShellSaysLogInAndForASignedInReaderHisAccountAndLogOut() throws Exception {
        String anonymous = program.send(HttpClient.newHttpClient(), "GET", "/api/current-page-data/menu", null).body();
        // The anonymous menu's user item is the sign-in item, marked requiresAuth.
        assertTrue(anonymous.contains("{\"text\":\"Přihlásit\",\"requiresAuth\":true,\"type\":\"user\""), anonymous);
        String reader = program.send(program.signedIn("tester1", "secret-tester1"), "GET", "/api/current-page-data/menu", null).body();
        // A signed-in reader's menu holds his account and the sign-out item.
        assertTrue(reader.contains("\"text\":\"Můj účet\"") && reader.contains("\"text\":\"Odhlásit\""), reader);
    }

    @Test
    void aReaderBrowsingInEnglishHasTheTopItemsOfTheMenuInEnglish() throws Exception {
        // the start rows of the two top items (opac_menu 14 and 10018) name them by message codes, which CompositeMenuLoader translates
        String menu = program.send(program.signedIn("tester1", "secret-tester1"), "GET", "/api/current-page-data/menu", null, "Accept-Language", "en").body();
        // Item 14 comes back worded in English because of Accept-Language.
        assertTrue(menu.contains("{\"id\":14,\"text\":\"Catalogue\""), menu);
    }

    @Test
    void aServicemanReadsTheLastRequestsOfTheProgramAtTheActuator() throws Exception {
        // MonitoringConfig keeps the last 300 HTTP exchanges for the actuator's httpexchanges endpoint, which SecurityConfig opens to the staff
        HttpClient serviceman = program.signedIn("tester2", "secret-tester2");
        // The request made just before must be found among the recorded exchanges.
        program.send(serviceman, "GET", "/api/auth/current", null);
        HttpResponse<String> exchanges = program.send(serviceman, "GET", "/actuator/httpexchanges", null);
        assertEquals(200, exchanges.statusCode(), exchanges.body());
        assertTrue(exchanges.body().contains("/api/auth/current"), exchanges.body());
    }

    @Test
    void aServicemanReadsTheProgramsLogThroughTheLogItemOfHisMenu() throws Exception {
        // the Util menu's item Log (CompositeMenuLoader, action LogShow) opens /actuator/logfile, MonitoringConfig's endpoint of the log file
        HttpResponse<String> log = program.send(program.signedIn("tester2", "secret-tester2"), "GET", "/actuator/logfile", null, "Accept", "text/plain");
        assertEquals(200, log.statusCode(), log.body());
        // the file rolls over by size in a long run, so its lines are known by this program's process id, not by its start line
        assertTrue(log.body().contains(" " + ProcessHandle.current().pid() + " --- ["), log.body());
    }

    @Test
    void theDailyAcmeCheckReadsTheCertificateTheRenewalStoredInTheCustomFiles() throws Exception {
        // the keys come from ACME (fixture): the check reads the chain stored as cert/acme-fullchain.pem, 90 days valid, and leaves it
        HttpResponse<String> check = program.send(HttpClient.newHttpClient(), "POST", "/api/acme/renew-expiring", null);
        assertEquals(200, check.statusCode(), check.body());
        // With 90 days left, the check finds the certificate stored in start and reports that it
        // was not renewed.
        assertTrue(check.body().contains("Certificate was not renewed"), check.body());
    }

    @Test
    void theBrowserGetsTheFaviconTheLibraryKeepsAmongItsDesignFiles() throws Exception {
        // /favicon.png (also the image of /opensearch.xml) is looked up first in the design directory of the custom files (fixture)
        HttpResponse<String> icon = program.send(HttpClient.newHttpClient(), "GET", "/favicon.png", null);
        assertEquals(200, icon.statusCode(), icon.body());
        // The regex cuts any parameters after the semicolon from Content-Type, so only the media
        // type is compared.
        assertEquals("image/png", icon.headers().firstValue("Content-Type").orElse("").replaceAll(";.*", ""));
    }

    @Test
    void aServicemanCallingTheAppserverWhileItIsDownIsToldItIsNotAccessible() throws Exception {
        // the appserver stand-in stops as a fallen appserver would, and is started again on its port afterwards
        Field field = RunningProgram.class.getDeclaredField("standIn");
        field.setAccessible(true);
        AppserverStandIn standIn = (AppserverStandIn) field.get(program);
        // The port is kept so that the new instance listens where the program expects the
        // appserver.
        int port = standIn.port();
        standIn.stop();
        HttpClient client = HttpClient.newHttpClient();
        String authorization = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            // The request goes through the program's as-api path with the serviceman's Basic
            // authorization.
            HttpResponse<String> answer = program.send(client, "POST", "/as-api/properties?data=%3Cq%2F%3E", null, "Accept", "text/plain", "Authorization", authorization);
            assertTrue(answer.body().contains("Aplikační server není dostupný"), answer.statusCode() + " " + answer.body());
        } finally {
            // A new instance on the same port with the same database takes the old one's place in
            // the field, for the tests that follow.
            field.set(program, AppserverStandIn.start(port, RunningProgram.JDBC_URL, "portaro", "portaro"));
            // the health monitor asks the appserver again 10 s after it found it down
            for (int i = 0; i < 30 && program.send(client, "POST", "/as-api/properties?data=%3Cq%2F%3E", null, "Accept", "text/plain", "Authorization", authorization).statusCode() != 200; i++) {
                Thread.sleep(1000);
            }
        }
    }

    @Test
    void aLibrarianAskingForABoxStationWhoseManagerDropsTheConnectionIsAnsweredWithAnError() throws Exception {
        // the box stations' manager accepts each connection and closes it at once, answering nothing
        try (java.net.ServerSocket manager = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
             Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Accepts each connection and closes it at once; accept throws once the socket is
            // closed at the end of the try, which ends the thread.
            Thread dropping = new Thread(() -> {
                while (!manager.isClosed()) {
                    try {
                        manager.accept().close();
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM alive after the tests.
            dropping.setDaemon(true);
            dropping.start();
            st.executeUpdate("delete from ini_file where fk_sekce = 'verbisboxer'");
            // The box station manager's address is the local socket, set for the root together
            // with enabled.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('verbisboxer', 'enabled', 1, 'true'), ('verbisboxer', 'apiUrl', 1, 'http://localhost:" + manager.getLocalPort() + "')");
            st.executeUpdate("insert into box_station (id, name, department_id) values ('00000000-0000-4000-8000-000000000967', 'Test station', 1)");
            try {
                HttpResponse<String> state = program.send(program.signedIn("tester2", "secret-tester2"), "GET", "/api/box-stations/00000000-0000-4000-8000-000000000967/state", null);
                // The dropped connection comes back as 500.
                assertEquals(500, state.statusCode(), state.body());
            } finally {
                // Station and settings are removed in the inner finally, before the outer try
                // closes the socket.
                st.executeUpdate("delete from box_station where id = '00000000-0000-4000-8000-000000000967'");
                st.executeUpdate("delete from ini_file where fk_sekce = 'verbisboxer'");
            }
        }
    }

    @Test
    void theExportOfAReadersPersonalDataNamesTheTitleAndAuthorOfTheDocumentsOfHisLoans() throws Exception {
        int reader;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             var rs = st.executeQuery("select id_uziv from uzivatele where username = 'tester4'")) {
            rs.next();
            reader = rs.getInt(1);
        }
        // The personal data export of tester4 is asked through the export target, by tester2.
        HttpResponse<String> export = program.basic(HttpClient.newHttpClient(), "tester2", "secret-tester2", "/export?object=" + reader + "&target=personal-data-evidence-json:");
        assertEquals(200, export.statusCode(), export.body());
        // the ordered book of tester4, with the title and the author its catalogue row holds
        JsonNode props = new ObjectMapper().readTree(export.body()).path("loanData").path(0).path("document").path("props");
        assertEquals("Test ordered book", props.path("name").asText(), export.body());
        assertEquals("Test Author", props.path("primaryAuthors").path(0).path("text").asText(), export.body());
    }

    @Test
    void aReaderRenewsHisLoanAtABranchThatAllowsRenewalsWhereTheRootDoesNot() throws Exception {
        // renewals are off for the library (OPAC_LOAN RenewalEnabled false on the root) and on for branch 95;
        // tester4 has the ordered book's copy 952 lent (loan 952, 30 days by the rule of T1 and loan category T9)
        int reader;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteRenewalFixture(st);
            // Renewals are off for the root and on for branch 95, the department the renewal
            // request names.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'RenewalEnabled', 1, 'false'), ('OPAC_LOAN', 'RenewalEnabled', 95, 'true')");
            // Loan category T9 allows loans, renewals and reservations.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('T9', 'Test loan', 95, true, false, true, true, false, true)");
            // The rule of T1 and T9: 30 days, at most 2 renewals, at most 10 loans.
            st.executeUpdate("insert into def_ctenvyp (fk_ctenkat, fk_vypkat, je_reze, je_pujc, doba_vyp, max_prol, max_vyp) values ('T1', 'T9', true, true, 30, 2, 10)");
            // Copy 952 of record 951 at branch 95, in location 90, fond 90, status 90 and loan
            // category T9.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) "
                    + "values (952, '00000000-0000-4000-8000-000000000951', 951, 95, 90, 90, 90, 'T9', 'TEST-952', 'Test S 952', 'TEST952', 1, now(), 0)");
            // Loan 952 of tester4 at branch 95, due in 10 days, with no renewals yet.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) "
                    + "select 952, '00000000-0000-4000-8000-000000000951', 952, id_uziv, 95, 0, now() + interval '10 days', 0 from uzivatele where username = 'tester4'");
        }
        HttpClient client = HttpClient.newHttpClient();
        try {
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            // tester4 renews as himself, with department 95 in the X-Portaro-Department header.
            HttpResponse<String> renewed = program.send(client, "POST", "/api/loan-items/952/renew", null,
                    "Authorization", RunningProgram.basicAuthorization("tester4", "secret-tester4"), "X-Portaro-Department", "95");
            assertEquals(200, renewed.statusCode(), renewed.body());
            // The answer counts one renewal after the first one.
            assertTrue(renewed.body().contains("\"renewalsCount\":1"), renewed.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                deleteRenewalFixture(st);
            }
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteRenewalFixture(Statement st) throws Exception {
        // The loan goes before its copy, and the rule before the loan category it names.
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'RenewalEnabled'");
        st.executeUpdate("delete from vypuc2 where id_vypuc = 952");
        st.executeUpdate("delete from kat1_5 where id_ex = 952");
        st.executeUpdate("delete from def_ctenvyp where fk_vypkat = 'T9'");
        st.executeUpdate("delete from def_vypkat where id_vypkat = 'T9'");
    }

    @Test
    void aBranchThatTurnsItsNewsSliderOffInTheSettingsAdminShowsNoNewsAtOnce() throws Exception {
        // the ordered book (of fond 90, the branch's document fond) has a new lendable copy (953) at branch 95, whose news slider lists it; the serviceman then
        // sets the branch's slider to show no documents (record.search.newest.slider showedCount 0)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteNewsFixture(st);
            // The root's newest-document list counts status 90, and fond 90 is branch 95's
            // document fond.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('record.search.newest', 'exemplarStatuses', 1, '90'), ('OPAC', 'FondyDokumentu', 95, '90')");
            // The new copy 953 at branch 95 puts record 951 on the branch's news slider.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) "
                    + "values (953, '00000000-0000-4000-8000-000000000951', 951, 95, 90, 90, 90, 'TEST-953', 'Test S 953', 'TEST953', 1, now(), 0)");
        }
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            // Asked as department 95 by its header, the news lists the ordered book.
            String news = program.send(client, "GET", "/api/newest-documents", null, "X-Portaro-Department", "95").body();
            assertTrue(news.contains("Test ordered book"), news);
            HttpResponse<String> saved = program.send(client, "POST", "/api/settings", "{\"id\":\"record.search.newest.slider.showedCount:95:\",\"value\":\"0\"}", "Authorization", auth);
            assertEquals(200, saved.statusCode(), saved.body());
            // After showedCount 0 is saved, the next request for the branch's news is an empty
            // array, without a cache clear in between.
            assertEquals("[]", program.send(client, "GET", "/api/newest-documents", null, "X-Portaro-Department", "95").body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                deleteNewsFixture(st);
            }
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteNewsFixture(Statement st) throws Exception {
        // Removes every row of both newest sections, including the showedCount this test saved, as
        // well as branch 95's document fond.
        st.executeUpdate("delete from ini_file where fk_sekce in ('record.search.newest', 'record.search.newest.slider') or (fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 95)");
        st.executeUpdate("delete from kat1_5 where id_ex = 953");
    }

    @Test
    void aBranchWithTheSutinLayoutIsOfferedTheQueryOnlyFormForPickingADocument() throws Exception {
        // branch 95 has the Sutin layout (integ.sutin sutinLayout), which searches by the query only, the root has not;
        // fond 90 is the branch's document fond
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteSutinLayoutFixture(st);
            // The layout and the document fond are set for branch 95 only.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('integ.sutin', 'sutinLayout', 95, 'true'), ('OPAC', 'FondyDokumentu', 95, '90')");
        }
        HttpClient client = HttpClient.newHttpClient();
        try {
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            String forms = program.send(client, "GET", "/api/forms?type=search-selection&kind=record&fond=90", null, "X-Portaro-Department", "95").body();
            // The forms for picking a record in fond 90, asked as branch 95, hold
            // record-selection-search and no document-selection-search.
            assertTrue(forms.contains("\"id\":\"record-selection-search\"") && !forms.contains("document-selection-search"), forms);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                deleteSutinLayoutFixture(st);
            }
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteSutinLayoutFixture(Statement st) throws Exception {
        // AND binds tighter than OR, so the condition is department 95 and either of the two
        // section and key pairs.
        st.executeUpdate("delete from ini_file where fk_pujc = 95 and (fk_sekce = 'integ.sutin' and fk_klic = 'sutinLayout' or fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu')");
    }

    @Test
    void aLibrarianSearchingByALocationTheSearchFormOffersFindsTheBookWithACopyThere() throws Exception {
        // the root's search form offers the location field (FormSearchFields) with the root's location 90; the ordered book (held by the root) has copy 954 there
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteLocationSearchFixture(st);
            // The search form of the root offers documentName and location.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'FormSearchFields', 1, 'documentName,location')");
            // Location 90 becomes the root's, and record 951 is held by the root.
            st.executeUpdate("insert into def_pujc_lok (fk_pujc, fk_lokace) values (1, 90)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('00000000-0000-4000-8000-000000000951', 1, '00000000-0000-4000-8000-000000000001')");
            // Copy 954 at the root in location 90, which the search by location must find.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) "
                    + "values (954, '00000000-0000-4000-8000-000000000951', 951, 1, 90, 90, 90, 'TEST-954', 'Test S 954', 'TEST954', 1, now(), 0)");
        }
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            String form = program.send(client, "GET", "/api/search-form", null, "Authorization", auth).body();
            // The form offers the location field with location 90 by name.
            assertTrue(form.contains("\"id\":\"location\"") && form.contains("\"name\":\"Test store\""), form);
            // The restriction is location in [90], URL-encoded as the qt parameter.
            String restriction = java.net.URLEncoder.encode("{\"field\":\"location\",\"in\":{\"value\":[90]}}", java.nio.charset.StandardCharsets.UTF_8);
            String found = program.send(client, "GET", "/api/search?type=complex&qt=" + restriction, null, "Authorization", auth).body();
            // Exactly one record, the ordered book, has a copy there.
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Test ordered book\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                deleteLocationSearchFixture(st);
            }
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteLocationSearchFixture(Statement st) throws Exception {
        // The setting, the location link, the holding of record 951 and copy 954, each by its key.
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'FormSearchFields' and fk_pujc = 1");
        st.executeUpdate("delete from def_pujc_lok where fk_pujc = 1 and fk_lokace = 90");
        st.executeUpdate("delete from record_holding where record_id = '00000000-0000-4000-8000-000000000951'");
        st.executeUpdate("delete from kat1_5 where id_ex = 954");
    }

    @Test
    void aVisitorRegisteringHimselfActiveGetsHisActivationEventAsTheAnonymousUser() throws Exception {
        // An anonymous registration of tester5, active, readable at the root, with a T1 reader
        // account.
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Test\",\"lastName\":\"tester5\","
                + "\"username\":\"tester5\",\"newPassword\":\"secret-tester5\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"T1\",\"barCode\":\"TESTER5\"}]}");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // One text per user: activation event id, the event's code or "no event", and the
            // initiator id or an empty string.
            try (ResultSet rs = st.executeQuery("select u.activation_event_id || ' ' || coalesce(e.code, 'no event') || ' ' || coalesce(e.initiator_user_id::text, '') "
                    + "from uzivatele u left join event e on e.id = u.activation_event_id where u.username = 'tester5'")) {
                // The Czech success text and a row for tester5 are both required before the row is
                // read.
                assertTrue(registered.body().contains("Registrace proběhla úspěšně") && rs.next(), registered.body());
                // The event's code is user-activation with initiator 0, which the test takes for
                // the anonymous user.
                assertTrue(rs.getString(1).endsWith(" user-activation 0"), rs.getString(1));
            } finally {
                // The events are found by the ids still held in uzivatele, so they are deleted
                // while the user row still exists.
                st.executeUpdate("delete from event where id in (select creation_event_id from uzivatele where username = 'tester5' union select activation_event_id from uzivatele where username = 'tester5')");
                for (String table : new String[] {"opac_log_akce where typ = 'registration' and predmet", "osoby where fk_uziv", "ctenari where fk_uziv", "vaz_cten_pujc where fk_uziv_cten", "uzivatele where id_uziv"}) {
                    // opac_log_akce's predmet is compared as text, hence ::text on id_uziv for
                    // that table alone; uzivatele is the last table deleted.
                    st.executeUpdate("delete from " + table + " in (select id_uziv" + (table.startsWith("opac") ? "::text" : "") + " from uzivatele where username = 'tester5')");
                }
            }
        }
    }

    @Test
    void aLibrarianAskingForAPaymentThatIsNotThereIsToldSoInHisLanguage() throws Exception {
        // the payment loader finds no row of the id (EmptyResultDataAccessException), which CoreConfig words by commons.ItemNotFound
        HttpClient client = program.signedIn("tester2", "secret-tester2");
        // The same missing payment is asked in Czech and in English on the signed-in client.
        HttpResponse<String> czech = program.send(client, "GET", "/api/payments/987654", null, "Accept-Language", "cs");
        HttpResponse<String> english = program.send(client, "GET", "/api/payments/987654", null, "Accept-Language", "en");
        // Czech must answer 404 with the exact body; English must carry the English wording.
        assertTrue(czech.statusCode() == 404 && czech.body().equals("{\"exception\":\"Položka nebyla nalezena\"}")
                && english.body().equals("{\"exception\":\"Item not found\"}"), czech.statusCode() + " " + czech.body() + " / " + english.body());
    }

    /** tester2, a librarian, takes 'Test Zorvik atlas' over from the outside Z39.50 catalogue 9260 he searched: the month's statistics of it count one record taken over. */
    @Test
    void aRecordTakenOverFromAZ3950CatalogueIsCountedInTheZClientStatisticsOfTheMonth() throws Exception {
        // The event id wrapped in SQL quotes, for the record's creation and activation events.
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            deleteZCatalogueFixture(st);
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1");
            // Field types of field 245 and subfield a; on conflict do nothing keeps any rows
            // already there.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Style 9260 shows field 245 and its subfield a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (9260, 245, '', 1, 0, 3, 0), (9260, 245, 'a', 1, 1, 3, 0)");
            // Fond 9260, with d245.a as its entry field.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (9260, 'Test Z books', 9260, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // Record 9260 is named Test Zorvik atlas, the name the search for zorvik must find.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('00000000-0000-4000-8000-000000009260', 9260, 4, 'Test Zorvik atlas', 1, " + event + ", " + event + ")");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('00000000-0000-4000-8000-000000009260', 9260)");
            // The title subfield holds the same text, marked cache_valid.
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('00000000-0000-4000-8000-000000009260', 'd245', 0, 'a', 0, 'Test Zorvik atlas', true, now())");
            // Z server 9260 valid for fond 9260, named Test Z catalogue, the name the statistics
            // report it under.
            st.executeUpdate("insert into def_zserver (id_zserver, popis, poradi, je_autoritni, validfond) values (9260, 'Test Z catalogue', 9260, false, '9260')");
            // The root offers Z server 9260 in its search.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ZServers', 1, '9260')");
        }
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        try {
            // The fixture rows went in behind the program, so its caches are cleared before the
            // search.
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
            // The search runs in the external source of Z server 9260.
            String found = program.send(client, "GET", "/api/search?kind=document&datasource=external-zserver-9260&q=zorvik", null, "Authorization", auth).body();
            // The JSON pointer takes the first result's id, the record to take over.
            String taken = new ObjectMapper().readTree(found).at("/result/content/0/id").asText();
            // The take-over is a holding of that record for the root, and it must answer 200.
            HttpResponse<String> holding = program.send(client, "POST", "/api/record-holdings", "{\"record\":\"" + taken + "\",\"department\":1}", "Authorization", auth);
            assertEquals(200, holding.statusCode(), holding.body());
            String stats = program.send(client, "GET", "/api/stats/z", null, "Authorization", auth).body();
            // One search, one successful and one record used, listed under the catalogue's
            // description.
            assertTrue(stats.contains("\"serverConnectionString\":\"Test Z catalogue\",\"searchCount\":1,\"successSearchCount\":1,\"usedRecordsCount\":1,"), stats);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                deleteZCatalogueFixture(st);
            }
            program.basic(client, "tester2", "secret-tester2", "/api/cache/invalidate-all");
        }
    }

    private static void deleteZCatalogueFixture(Statement st) throws Exception {
        // Collects the ids of every record of fond 9260 in SQL quotes, to build the list for the
        // deletes.
        java.util.List<String> records = new java.util.ArrayList<>();
        try (ResultSet rs = st.executeQuery("select id from record where fk_fond = 9260")) {
            while (rs.next()) {
                records.add("'" + rs.getString(1) + "'");
            }
        }
        // With no records the record-bound deletes are skipped, since an empty in () is no valid
        // SQL.
        if (!records.isEmpty()) {
            String ids = "(" + String.join(", ", records) + ")";
            // The record's dependent rows go before the record itself, which is matched by id
            // rather than record_id.
            for (String table : new String[] {"record_field", "kat1_4", "record_holding", "record_operation", "record"}) {
                st.executeUpdate("delete from " + table + " where " + (table.equals("record") ? "id" : "record_id") + " in " + ids);
            }
            st.executeUpdate("delete from event where subject_id in " + ids);
        }
        st.executeUpdate("delete from fulltext_skupiny where nazev = 'Test Zorvik atlas'");
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ZServers' and fk_pujc = 1 and hodnota = '9260'");
        st.executeUpdate("delete from def_zserver where id_zserver = 9260");
        st.executeUpdate("delete from styly where id_styl = 9260");
        st.executeUpdate("delete from def_fond where id_fond = 9260");
        // Clears the log rows of the Z catalogue, so the counts of the next run start at zero.
        st.executeUpdate("delete from log_zklient where zdb = 'Test Z catalogue'");
    }

    @Test
    void aBranchOnAnAddressTwoFoldersDeepIsTheDepartmentOfTheRequestsToThatAddress() throws Exception {
        // branch 95 is given the address http://localhost:PORT/api/current-page-data: the page data asked there is that of branch 95
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("tester2", "secret-tester2");
        // The program's own port from local.server.port, with a path two levels deep.
        String address = "http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/current-page-data";
        program.send(client, "POST", "/api/settings", "{\"id\":\"OPAC.ServerUrl:95:\",\"value\":\"" + address + "\"}", "Authorization", auth);
        try {
            String page = program.send(client, "GET", "/api/current-page-data", null).body();
            // When it fails, the message cuts the body down to the start of currentDepartment.
            assertTrue(page.contains("\"currentDepartment\":{\"id\":95,"), page.replaceFirst("(?s).*(\"currentDepartment\":\\{[^,]*).*", "$1"));
        } finally {
            // Deleting branch 95's address in finally puts the request department back to the
            // root.
            program.send(client, "DELETE", "/api/settings/OPAC.ServerUrl:95:", null, "Authorization", auth);
        }
    }
}
