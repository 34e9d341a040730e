/*
 * Checks reader and librarian account jobs end to end. Each test sends JSON over HTTP to the
 * running program's user, search, preference, sequence and statistics endpoints, then reads the
 * tables behind them through plain JDBC to see what was stored or answered. start writes one
 * shared fixture (ini_file settings, departments 5100 to 5103, reader category 5100, fond 5100
 * with its field types and style rows, and the librarians red3 and red41 with a group and an
 * action), then starts the program once. stop closes the program and removes everything
 * deleteFixture matches. Tests that need more users insert them with fixed ids from 5100 to 5149,
 * or let registration create users whose names start with red, so the same cleanup reaches them.
 * Several tests share rows such as user 5100 or the su account: su is added only when it is
 * missing, and each edit of 5100 asserts only the value it has just written.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Jobs of editing readers over HTTP from run mode start: a reader registers himself with his contacts
 * and addresses, and his edits of his own data reach their columns and come back in /api/users/{id}.
 */
class ReaderEditJobsTest {

    /**
     * Subquery text pasted after "in" by the deletes in deleteFixture. It matches any username
     * starting with red and also the ids 5100 to 5149. That catches the fixed-id users inserted by
     * the fixture and by tests, and also the users the program creates on registration, whose ids
     * the program chooses. The users 8200 and 8201 fall outside both conditions, so their test
     * removes them itself.
     */
    private static final String READERS = "(select id_uziv from uzivatele where username like 'red%' or id_uziv between 5100 and 5149)";

    /**
     * Started once in start and shared by every test as a static field; it stays null when start
     * throws before RunningProgram.start returns, which stop checks.
     */
    private static RunningProgram program;

    /**
     * deleteFixture runs first, so fixed-id rows left by an earlier run that never reached stop
     * cannot collide with the inserts below. The whole fixture is written before the program
     * starts. Settings that tests change later are followed by a call to
     * /api/cache/invalidate-all.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
            // The login setting is deleted before it is inserted, so the value below is the only
            // row for that section and key at department 1.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // readers extend their own registrations
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers', 1, 'true')");
            // readers edit their names, addresses, phone numbers and how they get their notices themselves (their settings form)
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'CtenaremEditovatelneVlastnostiCtenare', 1, 'JMENO;PRIJMENI;ADRESA;TELEFON;TYP_TISK_UPOM;TYP_TISK_REZE')");
            // readers registered without a reader category get the category Red adult
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('CTEN', 'DEFKATCTEN', 1, '5100')");
            // Registration lasts 12 months (doba_reg) with a fee of 0.
            // aReaderExtendsHisExpiredRegistration derives its expected end date from these 12
            // months. The id is text, matched by the "readerCategory":"5100" that registrations
            // send and by the DEFKATCTEN value above.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina, doba_reg, popl_reg) values ('5100', 'Red adult', 5100, true, true, false, 12, 0)");
            // Red branch is department 5100 under parent 1. Registrations that send
            // originDepartment 5100, or that are made at desk 5101, expect it in ctenari.fk_pujc.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (5100, 'Red branch', 5100, 1, true, true, false)");
            // the desk Red desk registers its readers to Red branch
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (5101, 'Red desk', 5101, 1, true, true, false)");
            // Desk 5101's default department for users is 5100. This is what a registration made
            // with the department header 5101 and without originDepartment must store.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'defaultDepartment', 5101, '5100')");
            // the desk asks its readers for their GDPR answer (the preference ANONYMIZATION_TIME) first
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('GDPR', 'ShowAnonymizationDialogIfNotSet', 5101, 'true')");
            // the desk gives new librarian accounts the edit level 30
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user.editoraccount', 'defaultEditLevel', 5101, '30')");
            // the desk Red registrace requires readers' e-mails, which the registration form offers
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (5102, 'Red registrace', 5102, 1, true, true, false)");
            // Only desk 5102 requires the e-mail. The other registrations in this class send no
            // e-mails, and this row does not apply to them.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderRequiredProperties', 5102, 'EMAIL')");
            // Lists the fields of a full registration at department 1. The last statement of
            // deleteFixture removes the row by its section and key.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'VlastnostiCtenareVPlneRegistraci', 1, 'JMENO;PRIJMENI;EMAIL;USERNAME;PASSWORD')");
            // the desk Red EAN gives its readers cards with EAN-8 bar codes
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (5103, 'Red EAN', 5103, 1, true, true, false)");
            // Desk 5103 treats reader bar codes as EAN-8. An eight-digit scanned code sent there
            // is stored as its seven-digit core, as the two EAN tests expect.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'barcodeTypes', 5103, 'EAN_8')");
            // a department's record (made when a library is linked to it) is of the department fond Red departments
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (5100, 'Red departments', 5100, true, true, false, true, false, true, false, false, false, 'department', 'a110.a')");
            // on conflict (id) do nothing keeps this insert from failing when either field type
            // already exists. deleteFixture deletes both ids afterwards.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a110', 'Corporation', 'TEXT', 0, true, 1, 'physical'), ('a110.a', 'Corporation name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Two style rows under id 5100, one for field 110 itself and one for its subfield a.
            // deleteFixture removes them by that id.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (5100, 110, '', 1, 0, 3, 0), (5100, 110, 'a', 1, 1, 3, 0)");
            // red3: a librarian of the root
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (5100, 'Red Librarian', 'Librarian Red', 'red3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red3")));
            // Together with the uzivatele row above, whose pwd holds a BCrypt hash of secret-red3,
            // these rows give user 5100 a person record, an editor account of level 50 and
            // department 1. BCrypt salts each hash, so the stored text differs on every run but
            // still matches the password that signedIn and basic send.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5100, 'Librarian', 'Red')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5100, 50, true, false)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5100, 1)");
            // red41: a librarian of the root in the group Red group (5141), below the SU edit level, so his action permissions count;
            // the group may do the action 5140, refused by default
            st.executeUpdate("insert into def_group (id_group, nazev) values (5141, 'Red group')");
            // red41 is user 5140. The hash is of secret-red41, the password his test signs in
            // with.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (5140, 'Red Skupinovy', 'Skupinovy Red', 'red41', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red41")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5140, 'Skupinovy', 'Red')");
            // Same level 50 as red3, but with fk_group 5141. The group's action rights below
            // therefore count for him.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www, fk_group) values (5140, 50, true, false, 5141)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5140, 1)");
            // Action 5140 is refused by default (def_povol false). The akce_prava row below grants
            // it to group 5141, so the effective-permissions check for user 5140 must answer
            // permitted true.
            st.executeUpdate("insert into def_akce (id_akce, popis, def_povol) values (5140, 'Red refused action', false)");
            st.executeUpdate("insert into akce_prava (cis_uzivgroup, fk_akce, je_povol) values (5141, 5140, true)");
        }
        // Only now does the program start, with every fixture row already in the database.
        program = RunningProgram.start();
    }

    /**
     * Closes the program first, then removes the fixture through a new connection. The null check
     * lets the cleanup still run when start threw before program was assigned.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    /**
     * Deletes rows that point at users, records, departments or settings before the rows they
     * point at. For example, ctenari and osoby go before uzivatele, and record_field before
     * record. It runs both before and after the class. A delete that matches nothing just affects
     * zero rows, so it also runs on a database without any fixture.
     */
    private static void deleteFixture(Statement st) throws Exception {
        // Payments are found by their owner column fk_uziv_vlastnik, not by fk_uziv.
        st.executeUpdate("delete from platby where fk_uziv_vlastnik in " + READERS);
        st.executeUpdate("delete from opac_sdi where fk_uziv in " + READERS);
        // predmet holds the user id as text, so the ids are cast with ::text before they are
        // compared. aVisitorRegisteringHimselfIsToldHisRegistrationSucceededAndItIsLogged checks
        // for one such row.
        st.executeUpdate("delete from opac_log_akce where typ = 'registration' and predmet in (select id_uziv::text from uzivatele where id_uziv in " + READERS + ")");
        // Links are removed from either end, because a fixture user may be the source or the
        // target. In the family fixtures, for example, 5122 points back to its head 5120.
        st.executeUpdate("delete from uziv_vazby where fk_uziv in " + READERS + " or fk_uziv_cil in " + READERS);
        // Must run before the loop deletes uziv_adresy, because this subquery finds the address
        // ids through uziv_adresy. Once those rows were gone, the addresses could no longer be
        // reached by user.
        st.executeUpdate("delete from adresy where id_adresy in (select fk_adresy from uziv_adresy where fk_uziv in " + READERS + ")");
        // Each of these tables names the user in fk_uziv, so one statement form serves all of
        // them. ctenari is deleted last of the eight.
        for (String table : new String[] {"uziv_prefs", "uziv_kontakty", "uziv_adresy", "osoby", "instituce", "def_uziv", "vaz_uziv_pujc", "ctenari"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv in " + READERS);
        }
        // vaz_cten_pujc names the reader in fk_uziv_cten instead, so it needs its own statement.
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in " + READERS);
        // uzivatele goes only after every table above has released its rows for these users.
        st.executeUpdate("delete from uzivatele where id_uziv in " + READERS);
        // Group 5141's rights go first, then the action 5140, then the group itself.
        st.executeUpdate("delete from akce_prava where cis_uzivgroup = 5141");
        st.executeUpdate("delete from def_akce where id_akce = 5140");
        st.executeUpdate("delete from def_group where id_group = 5141");
        // 'RDK' is the category that
        // aLibrarianChangingAReaderCategoryFindsTheChangeInTheReadersDataAtOnce creates through
        // /api/reader-categories, so it is removed together with the fixture's 5100.
        st.executeUpdate("delete from def_ctenkat where id_ctenkat in ('5100', 'RDK')");
        // The card number sequence RDQ is deleted here as well as in the finally block of its
        // test.
        st.executeUpdate("delete from def_cten_cisleg where prefix = 'RDQ'");
        // Library rows of users in the fixture range, such as the siglum RED130 of user 5130.
        st.executeUpdate("delete from knihovny where fk_uziv between 5100 and 5149");
        // Rows that belong to records of fond 5100 go before the records. One such record is the
        // book inserted by aReaderListingHisRequestsFindsTheDateHeMadeEachOfThem.
        for (String table : new String[] {"kataut_4", "record_field", "record_holding", "record_key", "record_operation"}) {
            st.executeUpdate("delete from " + table + " where record_id in (select id from record where fk_fond = 5100)");
        }
        st.executeUpdate("delete from record where fk_fond = 5100");
        st.executeUpdate("delete from styly where id_styl = 5100");
        st.executeUpdate("delete from def_fond where id_fond = 5100");
        st.executeUpdate("delete from field_type where id in ('a110', 'a110.a')");
        // Every setting of desks 5102 and 5103 is removed, whatever its key, before the desks
        // themselves.
        st.executeUpdate("delete from ini_file where fk_pujc in (5102, 5103)");
        st.executeUpdate("delete from def_pujc where id_pujc in (5100, 5101, 5102, 5103)");
        // At desk 5101 only the three keys that start set are deleted, matched as (section, key)
        // row values.
        st.executeUpdate("delete from ini_file where fk_pujc = 5101 and (fk_sekce, fk_klic) in (('user', 'defaultDepartment'), ('GDPR', 'ShowAnonymizationDialogIfNotSet'), ('user.editoraccount', 'defaultEditLevel'))");
        // These four keys are deleted at every department, because the match is on section and key
        // alone.
        st.executeUpdate("delete from ini_file where (fk_sekce, fk_klic) in (('OPAC_USER', 'ReaderSelfRegistrationExtendForAllUsers'), ('OPAC_USER', 'CtenaremEditovatelneVlastnostiCtenare'), ('CTEN', 'DEFKATCTEN'), "
                + "('OPAC_USER', 'VlastnostiCtenareVPlneRegistraci'))");
    }

    /**
     * Looks up the id that the program or a fixture gave a username, opening its own connection so
     * it can be called inside another open connection block. With no matching user, assertTrue
     * fails with the username as its message. Otherwise the first row's id is returned. After red2
     * registers, for example, it returns the id the program chose, which the next query then uses
     * to find red2's ctenari row.
     */
    private static int userId(String username) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = '" + username + "'")) {
            assertTrue(rs.next(), username);
            return rs.getInt(1);
        }
    }

    /**
     * Registers red2 without signing in, sending originDepartment 5100 inside the reader account
     * and department 1 as readable.
     */
    @Test
    void aReaderRegistersInTheDepartmentChosenInTheForm() throws Exception {
        // the form's reader account sends its department as originDepartment (UserEditableFields, ReaderAccountFormFieldsFactory)
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Pobocka\","
                + "\"username\":\"red2\",\"newPassword\":\"secret-red2\",\"active\":true,\"readableDepartments\":[1],"
                + "\"readerAccounts\":[{\"readerCategory\":\"5100\",\"originDepartment\":5100,\"barCode\":\"RED0002\"}]}");
        // A saved registration answers with a savedObject member. The body is the failure message,
        // so a refusal shows its reason.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select fk_pujc from ctenari where fk_uziv = " + userId("red2"))) {
            assertTrue(rs.next());
            // fk_pujc is the reader account's department, taken straight from originDepartment.
            assertEquals(5100, rs.getInt(1));
        }
        // basic sends red2's credentials with this one request, so the view is read as red2
        // himself.
        String shown = program.basic(HttpClient.newHttpClient(), "red2", "secret-red2", "/api/users/" + userId("red2")).body();
        // The department appears as an object whose id is 5100.
        assertTrue(shown.contains("\"department\":{\"id\":5100,"), shown);
    }

    @Test
    void aLibrarianEditsHisOwnNameAndKeepsHisEditLevel() throws Exception {
        // red3 edits user 5100, himself, sending only the id and the new surname.
        HttpClient librarian = program.signedIn("red3", "secret-red3");
        // The edit level is left out of the JSON. The check below shows that leaving it out does
        // not reset it.
        HttpResponse<String> edited = program.send(librarian, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":5100,\"lastName\":\"Red Novy\"}");
        assertTrue(edited.body().contains("\"savedObject\""), edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.prijmeni, d.uroven from osoby o join def_uziv d on d.fk_uziv = o.fk_uziv where o.fk_uziv = 5100")) {
            assertTrue(rs.next());
            // Both columns are joined into one string so that one assertEquals checks the new
            // surname and the unchanged level 50 together.
            assertEquals("Red Novy 50", rs.getString(1) + " " + rs.getInt(2));
        }
    }

    @Test
    void aLibrarianEditsTheValidationCodeOfHisEditorAccount() throws Exception {
        HttpClient librarian = program.signedIn("red3", "secret-red3");
        // The validation code travels inside an editorAccounts item. Saving it must not change the
        // account's level, which stays 50 below.
        HttpResponse<String> edited = program.send(librarian, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":5100,\"editorAccounts\":[{\"validationCode\":\"RED-CODE-1\"}]}");
        assertTrue(edited.body().contains("\"savedObject\""), edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select val_kod_www, uroven from def_uziv where fk_uziv = 5100")) {
            assertTrue(rs.next());
            // This test and the next both write val_kod_www of user 5100. Each asserts only the
            // code it has just sent, so either order passes.
            assertEquals("RED-CODE-1 50", rs.getString(1) + " " + rs.getInt(2));
        }
        // Reads the user back through the API, so the code must also come out of /api/users/5100.
        String shown = program.send(librarian, "GET", "/api/users/5100", null).body();
        assertTrue(shown.contains("\"validationCode\":\"RED-CODE-1\""), shown);
    }

    @Test
    void aLibrarianSavesHisEditorAccountWithTheEditLevelAsHisFormGivesIt() throws Exception {
        HttpClient librarian = program.signedIn("red3", "secret-red3");
        // The form gives editLevel as an object with a value member. The POST below sends it back
        // in exactly that shape, together with the group null and the active flag.
        String form = program.send(librarian, "GET", "/api/users/5100/form", null).body();
        assertTrue(form.contains("\"editLevel\":{\"value\":50}"), form);
        // the form's edit level is an object editor of its value, so the form sends the account back as it got it
        HttpResponse<String> edited = program.send(librarian, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":5100,\"editorAccounts\":[{\"withServicePrivileges\":false,"
                + "\"validationCode\":\"RED-CODE-2\",\"group\":null,\"editLevel\":{\"value\":50},\"active\":true}]}");
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select val_kod_www, uroven from def_uziv where fk_uziv = 5100")) {
            assertTrue(rs.next());
            // RED-CODE-2 is stored and the level stays 50, which shows the object form of
            // editLevel is read as the number 50.
            assertEquals("RED-CODE-2 50", rs.getString(1) + " " + rs.getInt(2));
        }
    }

    @Test
    void aReaderRegisteringWithoutReadableDepartmentsReadsInTheCurrentOne() throws Exception {
        // the form offers readable departments only when the BUDOVA field is set up; without them the reader gets the default ones
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Eva\",\"lastName\":\"Red Budova\","
                + "\"username\":\"red4\",\"newPassword\":\"secret-red4\",\"active\":true,\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0004\"}]}");
        // Registered without readableDepartments, so the account falls back to its default
        // readable departments.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select string_agg(fk_pujc::text, ',') from vaz_cten_pujc where fk_uziv_cten = " + userId("red4"))) {
            assertTrue(rs.next());
            // string_agg joins every readable department into one text. An extra department would
            // read like "1,5100" and fail, and zero rows would give null.
            assertEquals("1", rs.getString(1));
        }
    }

    @Test
    void aReaderExtendsHisExpiredRegistration() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ota\",\"lastName\":\"Red Prodlouzeny\","
                + "\"username\":\"red5\",\"newPassword\":\"secret-red5\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0005\"}]}");
        // Registration lasts the category's 12 months from today, so the next step has to move it
        // into the past.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red5 = userId("red5");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The registration now began 400 days ago and ended 10 days ago, so it has expired
            // when the extension is asked for.
            st.executeUpdate("update ctenari set dat_reg = current_date - 400, kon_reg = current_date - 10 where fk_uziv = " + red5);
        }
        // The reader extends his own registration: extendingUser and currentUser are both his id.
        HttpResponse<String> extended = program.send(program.signedIn("red5", "secret-red5"), "POST", "/api/users/registration-extend",
                "{\"extendingUser\":%d,\"currentUser\":%d}".formatted(red5, red5));
        assertEquals(200, extended.statusCode(), extended.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select dat_reg, kon_reg from ctenari where fk_uziv = " + red5)) {
            // The dates are compared as ISO text. The new period starts today and ends on the day
            // before the same day twelve months on, so one starting on the 10th ends on the 9th
            // twelve months later.
            assertTrue(rs.next());
            // a new period of the category's 12 months from today
            assertEquals(LocalDate.now() + " " + LocalDate.now().plusMonths(12).minusDays(1), rs.getString(1) + " " + rs.getString(2));
        }
    }

    @Test
    void aReaderRegisteringWithAFormWithoutReaderCategoryGetsTheDefaultCategory() throws Exception {
        // a form without the KATEGORIE_CTENARE field sends the reader account as its prototype gives it: the print types only
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ema\",\"lastName\":\"Red Vychozi\","
                + "\"username\":\"red8\",\"newPassword\":\"secret-red8\",\"active\":true,\"readableDepartments\":[1],"
                + "\"readerAccounts\":[{\"overdueNoticesPrintType\":1,\"reservationsPrintType\":1,\"barCode\":\"RED0008\"}]}");
        // The sent account has print types and a bar code but no readerCategory. The category
        // therefore comes from the DEFKATCTEN setting, 5100.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select fk_ctenkat from ctenari where fk_uziv = " + userId("red8"))) {
            assertTrue(rs.next());
            // fk_ctenkat is text, so the expected value is the string "5100".
            assertEquals("5100", rs.getString(1));
        }
    }

    @Test
    void aReaderRegisteringAtADeskWithoutItsDepartmentInTheFormGetsTheDesksDefaultDepartment() throws Exception {
        // a form without the PUJCOVNA field sends no originDepartment: the reader account takes the desk's default department of users
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jiri\",\"lastName\":\"Red Prepazka\","
                + "\"username\":\"red9\",\"newPassword\":\"secret-red9\",\"active\":true,\"readableDepartments\":[1],"
                + "\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0009\"}]}", "X-Portaro-Department", "5101");
        // The extra header pair puts the registration at desk 5101. The account had no
        // originDepartment, so it takes that desk's defaultDepartment 5100.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select fk_pujc from ctenari where fk_uziv = " + userId("red9"))) {
            assertTrue(rs.next());
            assertEquals(5100, rs.getInt(1));
        }
    }

    @Test
    void aVisitorRegisteringWithoutARequiredEmailGetsTheRegistrationFormBack() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ada\",\"lastName\":\"Red Bezmailu\","
                + "\"username\":\"red13\",\"newPassword\":\"secret-red13\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0013\"}]}",
                "X-Portaro-Department", "5102");
        // the form to fill in again, as it was sent: without id, so that it registers again
        assertTrue(registered.body().contains("\"responseType\":\"SubmittingForm\"") && registered.body().contains("\"formObject\":{\"active\":true,")
                && registered.body().contains("\"username\":\"red13\""), registered.statusCode() + " " + registered.body());
        // count(*) always yields one row. A count of 0 shows that nothing was stored for red13
        // after the refusal.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from uzivatele where username = 'red13'")) {
            assertTrue(rs.next());
            assertEquals(0, rs.getInt(1));
        }
    }

    @Test
    void aReaderWhoHasNotAnsweredTheGdprQuestionIsAskedForItInWords() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Eda\",\"lastName\":\"Red Gdpr\","
                + "\"username\":\"red6\",\"newPassword\":\"secret-red6\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0006\"}]}");
        // red6 registers without any preference for the anonymization time.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // No session client: the credentials go in the Authorization header next to department
        // 5101, whose setting asks for the GDPR answer before anything else.
        HttpResponse<String> shown = program.send(HttpClient.newHttpClient(), "GET", "/api/users/" + userId("red6"), null,
                "Authorization", RunningProgram.basicAuthorization("red6", "secret-red6"), "X-Portaro-Department", "5101");
        // Refused with 403, and the body carries the Czech request to set the consent first rather
        // than a message key.
        assertEquals(403, shown.statusCode(), shown.body());
        assertTrue(shown.body().contains("Nejprve nastavte souhlas se zpracováním osobních údajů (GDPR)"), shown.body());
    }

    @Test
    void aReaderWhoseRegistrationExpiredIsOfferedItsExtensionInWords() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ivo\",\"lastName\":\"Red Vyprsely\","
                + "\"username\":\"red7\",\"newPassword\":\"secret-red7\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0007\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red7 = userId("red7");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Same shift as in the extension test: the registration began 400 days ago and ended
            // 10 days ago.
            st.executeUpdate("update ctenari set dat_reg = current_date - 400, kon_reg = current_date - 10 where fk_uziv = " + red7);
        }
        // The detail view lists the actions offered. The expected pair of texts offers the
        // extension of the expired registration.
        String view = program.basic(HttpClient.newHttpClient(), "red7", "secret-red7", "/api/users/%d/detail-view".formatted(red7)).body();
        assertTrue(view.contains("\"text\":\"Prodloužení registrace čtenáře o další období\",\"actionText\":\"Prodloužit registraci\""), view);
    }

    @Test
    void aReaderOpeningHisSettingsFindsTheFieldsOfHisDataLabelledInWords() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Lea\",\"lastName\":\"Red Nastaveni\","
                + "\"username\":\"red10\",\"newPassword\":\"secret-red10\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0010\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // The reader opens his own form through basic. Each contains checks one Czech label of the
        // fields that start made editable, so untranslated keys would fail.
        String form = program.basic(HttpClient.newHttpClient(), "red10", "secret-red10", "/api/users/%d/form".formatted(userId("red10"))).body();
        assertTrue(form.contains("\"label\":\"Příjmení\"") && form.contains("\"label\":\"Adresy\"") && form.contains("\"label\":\"Ulice\"")
                && form.contains("\"label\":\"Telefonní čísla\"") && form.contains("\"label\":\"Lze posílat SMS\"")
                && form.contains("\"label\":\"Čtenářské údaje\"") && form.contains("\"label\":\"Zasílání upomínek\""), form);
    }

    @Test
    void aReaderNotYetActiveOpeningHisFormFindsTheFullRegistrationHeaderAndFooterInWords() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Lea\",\"lastName\":\"Red Neaktivni\","
                + "\"username\":\"red11\",\"newPassword\":\"secret-red11\",\"active\":false,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0011\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // red11 registered with active false, so his form carries the header and footer of a full
        // registration.
        String form = program.basic(HttpClient.newHttpClient(), "red11", "secret-red11", "/api/users/%d/form".formatted(userId("red11"))).body();
        assertTrue(form.contains("\"header\":\"Pro dokončení registrace vyplňte prosím své údaje.\",\"footer\":\"Registrace bude platná po jejím potvrzení v knihovně.\""),
                form.substring(0, Math.min(400, form.length())));
    }

    @Test
    void aVisitorRegisteringHimselfIsToldHisRegistrationSucceededAndItIsLogged() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ota\",\"lastName\":\"Red Registrace\","
                + "\"username\":\"red12\",\"newPassword\":\"secret-red12\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0012\"}]}");
        // The body carries the Czech success text in place of a savedObject check.
        assertTrue(registered.body().contains("Registrace proběhla úspěšně"), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from opac_log_akce where typ = 'registration' and podtyp = 'full' and predmet = '" + userId("red12") + "'")) {
            assertTrue(rs.next());
            // Exactly one full registration row is logged, with the new user's id as the subject
            // text.
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    void aReaderWhoseGenderCameFromASyncFindsItInWordsInHisData() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Eva\",\"lastName\":\"Red Pohlavi\","
                + "\"username\":\"red14\",\"newPassword\":\"secret-red14\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0014\"}]}");
        // The gender is written straight to osoby below, with no cache invalidation before the
        // view is read.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red14 = userId("red14");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // a school system's sync writes the gender (Gender id F, source of its data)
            st.executeUpdate("update osoby set pohlavi = 'F', zdroj_pohlavi = 0 where fk_uziv = " + red14);
        }
        String shown = program.basic(HttpClient.newHttpClient(), "red14", "secret-red14", "/api/users/" + red14).body();
        // The gender comes back as an object with the id F and its Czech label.
        assertTrue(shown.contains("\"gender\":{\"id\":\"F\",\"text\":\"Žena\"}"), shown);
    }

    @Test
    void aReaderWhoseNameComesFromHisSchoolsSystemChangingHisPhoneKeepsHisNameFromTheSchool() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Skolni\","
                + "\"username\":\"red19\",\"newPassword\":\"secret-red19\",\"active\":true,\"readableDepartments\":[1],\"phoneNumbers\":[{\"value\":\"+420 777 111 222\",\"smsCapable\":true,\"source\":0}],"
                + "\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0019\"}]}");
        // Registered with one phone of source 0, which the edit below replaces.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red19 = userId("red19");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // his name comes from the school's system (Bakaláři), which the library does not edit
            st.executeUpdate("update osoby set zdroj_jmena = 9 where fk_uziv = " + red19);
        }
        // The name source 9 was written straight to the table. Invalidating the caches, signed in
        // as red3, lets the program read it.
        program.send(program.signedIn("red3", "secret-red3"), "GET", "/api/cache/invalidate-all", null);
        // his settings form sends his name back as it got it, with the new phone number
        HttpResponse<String> edited = program.send(program.signedIn("red19", "secret-red19"), "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":" + red19
                + ",\"firstName\":\"Jan\",\"lastName\":\"Red Skolni\",\"phoneNumbers\":[{\"value\":\"+420 777 111 333\",\"smsCapable\":true,\"source\":0}]}");
        // The form sends the unchanged names together with the new phone, and the save must go
        // through for a user whose name source is 9.
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.zdroj_jmena, k.hodnota from osoby o join uziv_kontakty k on k.fk_uziv = o.fk_uziv where o.fk_uziv = " + red19)) {
            assertTrue(rs.next());
            // The first contact row holds the new number, and zdroj_jmena is still 9.
            assertEquals("9 +420 777 111 333", rs.getInt(1) + " " + rs.getString(2));
        }
    }

    @Test
    void aReaderAddingAPhoneNumberInHisSettingsFormHasItSavedWithItsSourceAsTheFormWritesIt() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Telefon\","
                + "\"username\":\"red20\",\"newPassword\":\"secret-red20\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0020\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red20 = userId("red20");
        HttpClient reader = program.signedIn("red20", "secret-red20");
        // the form's new phone number carries its source as the source is written, an object
        String form = program.send(reader, "GET", "/api/users/" + red20 + "/form", null).body();
        // newItemPrototype is the shape of a new phone entry. Its source is an object with id,
        // text and external, not a bare number.
        assertTrue(form.contains("\"newItemPrototype\":{\"value\":\"\",\"smsCapable\":true,\"source\":{\"id\":0,\"text\":\"Interní\",\"external\":false}}"), form);
        HttpResponse<String> edited = program.send(reader, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":" + red20
                + ",\"phoneNumbers\":[{\"value\":\"+420 777 111 444\",\"smsCapable\":true,\"source\":{\"id\":0,\"text\":\"Interní\",\"external\":false}}]}");
        // The phone was sent with its source in that object form, and the save must accept it.
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select typ, hodnota, zdroj from uziv_kontakty where fk_uziv = " + red20)) {
            assertTrue(rs.next());
            // typ, value and zdroj joined: zdroj 0 is the id of the source object that was sent.
            assertEquals("0 +420 777 111 444 0", rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3));
        }
    }

    @Test
    void aReaderAddingAnAddressInHisSettingsFormHasItSavedWithItsCountryAsTheFormWritesIt() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Adresa\","
                + "\"username\":\"red21\",\"newPassword\":\"secret-red21\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0021\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red21 = userId("red21");
        HttpClient reader = program.signedIn("red21", "secret-red21");
        // the form's new address carries its country as the country is written, an object
        String form = program.send(reader, "GET", "/api/users/" + red21 + "/form", null).body();
        // The new-address prototype has country CZE as an object and null text fields.
        assertTrue(form.contains("\"street\":null,\"city\":null,\"country\":{\"id\":\"CZE\",\"text\":\"Česko\"},\"postalCode\":null}"), form);
        HttpResponse<String> edited = program.send(reader, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":" + red21 + ",\"addresses\":[{\"permanent\":true,\"mailing\":true,"
                + "\"source\":{\"id\":0,\"text\":\"Interní\",\"external\":false},\"street\":\"Hlavni 21\",\"city\":\"Brno\",\"country\":{\"id\":\"CZE\",\"text\":\"Česko\"},\"postalCode\":\"60200\"}]}");
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select a.ul, a.stat from uziv_adresy ua join adresy a on a.id_adresy = ua.fk_adresy where ua.fk_uziv = " + red21)) {
            assertTrue(rs.next());
            // The street and the country id CZE, taken out of the country object that was sent.
            assertEquals("Hlavni 21 CZE", rs.getString(1) + " " + rs.getString(2));
        }
    }

    @Test
    void aReaderRegisteringWithTheScannedBarCodeOfHisCardHasItStoredWithoutItsCheckDigit() throws Exception {
        // 12345670 is the EAN-8 code 1234567 with its check digit 0, as a scanner reads the card
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ema\",\"lastName\":\"Red Karta\","
                + "\"username\":\"red15\",\"newPassword\":\"secret-red15\",\"active\":true,\"readableDepartments\":[1],"
                + "\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"12345670\"}]}", "X-Portaro-Department", "5103");
        // The department header 5103 applies the EAN-8 setting. Check digit of 1234567, with
        // weights 3,1,3,1,3,1,3: 3+2+9+4+15+6+21 = 60, and (10 − 60 mod 10) mod 10 = 0, which
        // gives the scanned 12345670.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select bar_cod from ctenari where fk_uziv = " + userId("red15"))) {
            assertTrue(rs.next());
            // Only the seven-digit core is kept in bar_cod.
            assertEquals("1234567", rs.getString(1));
        }
    }

    @Test
    void aCompanyRegisteringWithItsEmailAndPhoneHasThemStored() throws Exception {
        // An INSTITUTION sends institutionName instead of first and last names, and carries no
        // reader account.
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"INSTITUTION\",\"institutionName\":\"Red Firma\","
                + "\"username\":\"red16\",\"newPassword\":\"secret-red16\",\"active\":true,\"readableDepartments\":[1],"
                + "\"emails\":[{\"value\":\"firma@red.test\",\"source\":0}],\"phoneNumbers\":[{\"value\":\"+420 777 123 456\",\"smsCapable\":false,\"source\":0}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select string_agg(hodnota, ';' order by poradi) from uziv_kontakty where fk_uziv = " + userId("red16"))) {
            assertTrue(rs.next());
            // Ordered by poradi, the e-mail comes first and the phone second, joined with ';'.
            assertEquals("firma@red.test;+420 777 123 456", rs.getString(1));
        }
    }

    @Test
    void aLibrarianEditingAUserSeesTheSchoolSystemIdentifiersAndTheLibrarianFieldsNamedInWords() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Adds the fields an editor may edit at department 1, including school system ids and
            // librarian fields. The finally block deletes the row again.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'ReaderEditableFieldsByEditor', 1, "
                    + "'JMENO;BAKALARI;EDOOKIT_ID;EDUPAGE_ID;SOL_ID;OSOBA_GUID;NET_ID;OPENID;EDIT_LEVEL;VALIDATION_CODE;LIBRARIAN_WITH_SERVICE_PRIVILEGES')");
        }
        try {
            HttpClient librarian = program.signedIn("red3", "secret-red3");
            // Invalidated so that the form below is built from the new setting.
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            String form = program.send(librarian, "GET", "/api/users/5100/form", null).body();
            // Each field must appear by its fieldName in the form built for red3 editing user
            // 5100.
            assertTrue(form.contains("\"fieldName\":\"bakalariId\"") && form.contains("\"fieldName\":\"openidId\"") && form.contains("\"fieldName\":\"validationCode\""), form);
            // A label starting with user.edit. would be an untranslated message key.
            assertTrue(!form.contains("\"label\":\"user.edit."), form);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'ReaderEditableFieldsByEditor'");
            }
        }
    }

    @Test
    void aCompanyEditingItsOwnDataSeesItsFieldsNamedInWords() throws Exception {
        // The response is not checked here. userId below fails if red17 was not saved.
        program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"INSTITUTION\",\"institutionName\":\"Red Druha Firma\","
                + "\"username\":\"red17\",\"newPassword\":\"secret-red17\",\"active\":true,\"readableDepartments\":[1]}");
        HttpClient librarian = program.signedIn("red3", "secret-red3");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Appends four fields to the reader-editable list with ||. The finally block removes
            // exactly that suffix with replace, which gives back the value as start wrote it.
            st.executeUpdate("update ini_file set hodnota = hodnota || ';NAZEV;ICO;DIC;homepageUrl' where fk_sekce = 'OPAC_USER' and fk_klic = 'CtenaremEditovatelneVlastnostiCtenare' and fk_pujc = 1");
        }
        try {
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            // The company reads its own form through basic, after the caches were invalidated.
            String form = program.basic(HttpClient.newHttpClient(), "red17", "secret-red17", "/api/users/%d/form".formatted(userId("red17"))).body();
            assertTrue(form.contains("\"fieldName\":\"institutionName\"") && form.contains("\"fieldName\":\"homepageUrl\""), form);
            assertTrue(!form.contains("\"label\":\"user.edit."), form);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("update ini_file set hodnota = replace(hodnota, ';NAZEV;ICO;DIC;homepageUrl', '') where fk_sekce = 'OPAC_USER' and fk_klic = 'CtenaremEditovatelneVlastnostiCtenare' and fk_pujc = 1");
            }
            // Invalidated again after the restore, so later tests are built from the original
            // list.
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aReaderWhoseSearchTitleIsExactly50CharsGetsAnSdiRequestNamedByTheWholeTitle() throws Exception {
        // The response is not checked. Signing in and userId below rely on red40 existing.
        program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Eva\",\"lastName\":\"Red Sdi\","
                + "\"username\":\"red40\",\"newPassword\":\"secret-red40\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0040\"}]}");
        HttpClient reader = program.signedIn("red40", "secret-red40");
        // the search's title, its query, is 50 chars: as long as an SDI request's name may be
        Matcher search = Pattern.compile("\"id\":\"([0-9a-f-]{36})\"").matcher(program.send(reader, "GET",
                "/api/search?q=redsdi%20lanterns%20of%20the%20northern%20seas%20and%20the%20quiet&kind=document", null).body());
        assertTrue(search.find());
        // The reader creates the SDI request for himself from that search.
        HttpResponse<String> created = program.send(reader, "POST", "/api/sdi-requests/create", "{\"user\":" + userId("red40") + ",\"search\":\"" + search.group(1) + "\"}");
        assertEquals(200, created.statusCode(), created.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select nazev from opac_sdi where fk_uziv = " + userId("red40"))) {
            assertTrue(rs.next());
            // The whole 50-character query becomes the name. "redsdi " is 7 characters and the
            // remaining words reach 50, each %20 in the URL being one space.
            assertEquals("redsdi lanterns of the northern seas and the quiet", rs.getString(1));
        }
    }

    @Test
    void aReaderWhoseRegistrationHasNoEndIsCountedAmongTheRegisteredReadersOfThePublicStatistics() throws Exception {
        // Captures the digits after registeredReadersCount's count.
        Pattern registered = Pattern.compile("\"registeredReadersCount\":\\{\"count\":([0-9]+)");
        Matcher before = registered.matcher(program.send(HttpClient.newHttpClient(), "GET", "/api/stats/public", null).body());
        assertTrue(before.find());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red43 is a reader of the root whose registration has no end (kon_reg empty: it never expires)
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (5143, 'Red Dnes', 'Dnes Red', 'red43', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5143, 'Red', 'Dnes')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (5143, '5100', 1, 'RED0043', current_date - 364, null, true, false, '0', '0')");
            // Reader 5143 is in department 1 with a null kon_reg, registered 364 days ago.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5143, 1)");
        }
        Matcher after = registered.matcher(program.send(HttpClient.newHttpClient(), "GET", "/api/stats/public", null).body());
        assertTrue(after.find());
        // The count must grow by exactly one between the two reads of the statistics.
        assertEquals(Integer.parseInt(before.group(1)) + 1, Integer.parseInt(after.group(1)));
    }

    @Test
    void aFamilyMemberEditingHisOwnNameHasItSaved() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red51 (5121) is a member of the family Red Rodina (5122), which Red Hlava (5120) heads
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(5120, 'Red Hlava', 'Hlava Red', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5121, 'Red Clen', 'Clen Red', 'red51', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5122, 'Red Rodina', 'Red Rodina', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red51")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5120, 'Red', 'Hlava'), (5121, 'Red', 'Clen')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (5122, 'Red Rodina', 1)");
            // Each of the three users, including the family 5122, becomes an active reader of
            // department 1 with the bar code RED plus its id, such as RED5120, registered 10 days
            // ago and ending 300 days ahead.
            for (int id = 5120; id <= 5122; id++) {
                st.executeUpdate(("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                        + "values (%d, '5100', 1, 'RED%d', current_date - 10, current_date + 300, true, false, '0', '0')").formatted(id, id));
                st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (%d, 1)".formatted(id));
            }
            // Three link rows build the family that the comment above describes. deleteFixture
            // removes them from either end.
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (5121, 5122, '1'), (5120, 5122, '1'), (5122, 5120, '0')");
        }
        // The member edits only his own surname, signed in as himself.
        HttpResponse<String> edited = program.send(program.signedIn("red51", "secret-red51"), "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":5121,\"lastName\":\"Clenova\"}");
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select prijmeni from osoby where fk_uziv = 5121")) {
            assertTrue(rs.next());
            // The surname is stored in osoby for 5121.
            assertEquals("Clenova", rs.getString(1));
        }
    }

    @Test
    void aVisitorAtADeskOfEanCardsScanningTheCardOfAnotherReaderIsToldItsBarCodeIsTaken() throws Exception {
        // 23456785 is the EAN-8 code 2345678 with its check digit 5; red18's card is stored as its core
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Ida\",\"lastName\":\"Red Ean\","
                + "\"username\":\"red18\",\"newPassword\":\"secret-red18\",\"active\":true,\"readableDepartments\":[1],"
                + "\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"23456785\"}]}", "X-Portaro-Department", "5103");
        // Stored at desk 5103 as the core 2345678. Its check digit: 6+3+12+5+18+7+24 = 75, and (10
        // − 75 mod 10) mod 10 = 5.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // Validated with id null, as for a new user at the same desk. The scanned full code must
        // be matched against the stored core.
        String taken = program.send(HttpClient.newHttpClient(), "POST", "/api/users/validation/bar-code",
                "{\"fieldName\":\"barCode\",\"value\":\"23456785\",\"staticParams\":{\"id\":null}}", "X-Portaro-Department", "5103").body();
        assertTrue(taken.contains("\"valid\":false"), taken);
    }

    @Test
    void aLibrarianLinkingALibraryToHisBranchIsRefusedOnlyForTheMissingLendingLicence() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Red Knihovna (5130) is a library user, to be linked to the department Red branch
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, creation_event_id, activation_event_id) values (5130, 'Red Knihovna', 'Red Knihovna', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (5130, 'Red Knihovna', 0)");
            // Library 5130 gets the siglum RED130. deleteFixture's delete of knihovny for ids 5100
            // to 5149 removes it.
            st.executeUpdate("insert into knihovny (fk_uziv, sigla) values (5130, 'RED130')");
        }
        // the link edits the library user, which needs the lending licence (this program runs without one)
        HttpResponse<String> linked = program.send(program.signedIn("red3", "secret-red3"), "POST", "/api/users/link-department", "{\"library\":5130,\"department\":5100}");
        // Refused with 403, and the body names the lending licence as the reason.
        assertEquals(403, linked.statusCode(), linked.body());
        assertTrue(linked.body().contains("licence for lending"), linked.body());
    }

    @Test
    void aLibrarianAtADeskOfEanCardsIsOfferedTheNextBarCodeOfItsCardsThoughOtherCardsAreLonger() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red31 has an EAN-8 card of Red EAN (stored as its core), red32 a longer card of the root
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(5131, 'Red Ean', 'Ean Red', 'red31', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5132, 'Red Long', 'Long Red', 'red32', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5131, 'Red', 'Ean'), (5132, 'Red', 'Long')");
            // Red EAN's card 8513101 is a seven-digit core. red32's twelve-digit code at
            // department 1 must not make the offer any longer.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(5131, '5100', 5103, '8513101', current_date - 10, current_date + 300, true, false, '0', '0'), (5132, '5100', 1, '851320000001', current_date - 10, current_date + 300, true, false, '0', '0')");
        }
        // red3 asks for the next bar code of desk 5103.
        String offered = program.send(program.signedIn("red3", "secret-red3"), "GET", "/api/users/sequences/bar-code?department=5103", null).body();
        // matches needs the whole body: a quoted string of 85131 followed by two digits, seven
        // digits in all like the stored core.
        assertTrue(offered.matches("\"85131[0-9][0-9]\""), offered);
    }

    @Test
    void aLibrarianIsOfferedTheNextCardNumberThoughTheLastOneGivenIsHeldByADeletedReaderAndByANewOne() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // the card number sequence RDQ gave RDQ0042 last to red33, since deleted; the desk then gave the freed number to red34
            st.executeUpdate("insert into def_cten_cisleg (prefix, posl_cis, pocet_cislic) values ('RDQ', 41, 4)");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id, deletion_event_id) values "
                    + "(5133, 'Red Smazany', 'Smazany Red', 'red33', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5134, 'Red Novy', 'Novy Red', 'red34', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', null)");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5133, 'Red', 'Smazany'), (5134, 'Red', 'Novy')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, cis_leg, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(5133, '5100', 1, 'RED5133', 'RDQ0042', current_date - 400, current_date - 35, false, false, '0', '0'), (5134, '5100', 1, 'RED5134', 'RDQ0042', current_date - 10, current_date + 300, true, false, '0', '0')");
        }
        try {
            HttpResponse<String> offered = program.send(program.signedIn("red3", "secret-red3"), "GET", "/api/users/sequences/card-number?departments=1", null);
            // departments=1 is red3's department. Status and body are compared as one string.
            assertEquals("200 \"RDQ0043\"", offered.statusCode() + " " + offered.body());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Removed here as well as in deleteFixture, so the sequence does not last past
                // this test.
                st.executeUpdate("delete from def_cten_cisleg where prefix = 'RDQ'");
            }
        }
    }

    @Test
    void aLibrarianOfAGroupSavesHisEditorAccountWithTheGroupAsHisFormGivesItAndKeepsTheGroupsPermissions() throws Exception {
        HttpClient librarian = program.signedIn("red41", "secret-red41");
        String form = program.send(librarian, "GET", "/api/users/5140/form", null).body();
        // The form gives the group as an object with id, name and text.
        assertTrue(form.contains("\"group\":{\"id\":5141,\"name\":\"Red group\",\"text\":\"Red group\"}"), form);
        // the form sends the account back as it got it, its group written as the group is written
        HttpResponse<String> edited = program.send(librarian, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":5140,\"editorAccounts\":[{\"withServicePrivileges\":false,"
                + "\"validationCode\":\"RED-CODE-40\",\"group\":{\"id\":5141,\"name\":\"Red group\",\"text\":\"Red group\"},\"editLevel\":{\"value\":50},\"active\":true}]}");
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select val_kod_www, fk_group from def_uziv where fk_uziv = 5140")) {
            assertTrue(rs.next());
            // The new code is stored and fk_group stays 5141 after the object form of the group
            // was sent back.
            assertEquals("RED-CODE-40 5141", rs.getString(1) + " " + rs.getInt(2));
        }
        String effective = program.send(librarian, "GET", "/api/effective-user-permissions?user=5140&action=5140", null).body();
        // An exact JSON match: action 5140, refused by default, is still permitted to 5140 through
        // his group.
        assertEquals("{\"actionId\":5140,\"permitted\":true}", effective);
    }

    @Test
    void aReaderChoosingInHisSettingsFormToGetHisOverdueNoticesByPostHasItSaved() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Posta\","
                + "\"username\":\"red70\",\"newPassword\":\"secret-red70\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0070\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red70 = userId("red70");
        HttpClient reader = program.signedIn("red70", "secret-red70");
        // the form writes his reader account's print types as a print type is written, an object, and offers them so
        String form = program.send(reader, "GET", "/api/users/" + red70 + "/form", null).body();
        // At registration the overdue notice type is 1, offered as an object with its Czech label.
        assertTrue(form.contains("\"overdueNoticesPrintType\":{\"id\":1,\"text\":\"E-mailem\"}"), form);
        HttpResponse<String> edited = program.send(reader, "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":" + red70
                + ",\"readerAccounts\":[{\"overdueNoticesPrintType\":{\"id\":0,\"text\":\"Poštou\"}}]}");
        // Only overdueNoticesPrintType was sent, as the object with id 0.
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select typ_tisk_upom, typ_tisk_reze from ctenari where fk_uziv = " + red70)) {
            assertTrue(rs.next());
            // The overdue type is now 0, while the reservation type, which was not sent, is
            // expected to read 1, so the columns read "0 1".
            assertEquals("0 1", rs.getInt(1) + " " + rs.getInt(2));
        }
    }

    @Test
    void aLibrarianSearchingReadersWithoutTheAnonymizedOnesDoesNotFindAnAnonymizedReader() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red83 (5146) is a librarian who may search users; Anna Redanon (5145) is a reader anonymized after her chosen time
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id, anonymization_event_id) values "
                    + "(5146, 'Red Hledajici', 'Hledajici Red', 'red83', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', null), "
                    + "(5145, 'Redanon Anna', 'Redanon Anna', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red83")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5146, 'Hledajici', 'Red'), (5145, 'Anna', 'Redanon')");
            // 5146 gets level 99 with service privileges. 5145 has no def_uziv row, only a reader
            // row whose registration ended 35 days ago and an anonymization event.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5146, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5146, 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (5145, '5100', 1, 'RED0082', current_date - 400, current_date - 35, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5145, 1)");
        }
        HttpClient librarian = program.signedIn("red83", "secret-red83");
        String withAnonymized = program.send(librarian, "GET", "/api/search?type=user-search&kind=user&lastName=Redanon&includeAnonymized=true", null).body();
        // With includeAnonymized true, the anonymized reader 5145 is found by her surname.
        assertTrue(withAnonymized.contains("\"id\":5145,"), withAnonymized);
        String withoutAnonymized = program.send(librarian, "GET", "/api/search?type=user-search&kind=user&lastName=Redanon&includeAnonymized=false", null).body();
        // With includeAnonymized false, she is absent and the total is 0.
        assertTrue(!withoutAnonymized.contains("\"id\":5145,") && withoutAnonymized.contains("\"totalElements\":0"), withoutAnonymized);
    }

    @Test
    void aLibrarianOpeningTheFormOfAFamilyGetsTheFamilyForm() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red47 (5147) is a librarian who may edit readers; Red Rodina Formular (5135) is a family
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(5147, 'Red Spravce', 'Spravce Red', 'red47', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5135, 'Red Rodina Formular', 'Red Rodina Formular', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red47")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5147, 'Spravce', 'Red')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5147, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5147, 1)");
            // 5135 is an institution row with a reader account, which the form must treat as a
            // family.
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (5135, 'Red Rodina Formular', 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (5135, '5100', 1, 'RED5135', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5135, 1)");
        }
        // the family form (FamilyFormFieldsFactory) asks for the family's name
        String form = program.send(program.signedIn("red47", "secret-red47"), "GET", "/api/users/5135/form", null).body();
        assertTrue(form.contains("\"kind\":\"FAMILY\"") && form.contains("\"institutionName\":\"Red Rodina Formular\"") && form.contains("N\u00e1zev rodiny"), form);
    }

    @Test
    void aReaderChoosingHisOrderBuildingInHisPreferencesAsTheEditorOffersItHasItSaved() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Pia\",\"lastName\":\"Red Preference\","
                + "\"username\":\"red90\",\"newPassword\":\"secret-red90\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0090\"}]}");
        // red90's preference is set below through /api/user-preferences.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red90 = userId("red90");
        HttpClient reader = program.signedIn("red90", "secret-red90");
        // the preference's editor offers the buildings as departments are written, objects, and the reader's choice comes back so
        String offered = program.send(reader, "GET", "/api/user-preferences?user=" + red90, null).body();
        // The editor of the preference offers its acceptable values as objects, starting with
        // department 1.
        assertTrue(offered.contains("\"editor\":{\"type\":\"single-acceptable\",\"options\":{\"acceptableValues\":[{\"id\":1,"), offered);
        // keyId 2 is sent with the value as the department object that the editor offers.
        HttpResponse<String> saved = program.send(reader, "POST", "/api/user-preferences", "{\"keyId\":2,\"user\":" + red90 + ",\"value\":{\"id\":5100,\"name\":\"Red branch\",\"text\":\"Red branch\"}}");
        assertEquals(200, saved.statusCode(), saved.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select val from uziv_prefs where fk_key = 2 and fk_uziv = " + red90)) {
            assertTrue(rs.next());
            // Only the id 5100 is stored, as text in val.
            assertEquals("5100", rs.getString(1));
        }
    }

    @Test
    void anAdministratorGivingAUserALibrarianAccountAtADeskGivesItTheDesksDefaultEditLevel() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // su (5148) administers the library; red60 (5149) is a user without accounts
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(5148, 'Red su', 'su Red', 'su', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5149, 'Red Budouci', 'Budouci Red', 'red60', null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5148, 'su', 'Red'), (5149, 'Budouci', 'Red')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5148, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5148, 1)");
            // 5149 gets only a readable department and has no def_uziv row until the POST below.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5149, 1)");
        }
        // at the desk Red desk, the account sent without an edit level (the form's prototype of a new account is empty)
        HttpResponse<String> given = program.send(program.signedIn("su", "secret-su"), "POST", "/api/users",
                "{\"kind\":\"PERSON\",\"id\":5149,\"editableDepartments\":[5101],\"editorAccounts\":[{\"active\":true}]}", "X-Portaro-Department", "5101");
        // The save gives 5149 an editor account, sent with active true and editable department
        // 5101.
        assertTrue(given.body().contains("\"savedObject\""), given.statusCode() + " " + given.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select uroven, je_povol from def_uziv where fk_uziv = 5149")) {
            assertTrue(rs.next());
            // 30 is desk 5101's defaultEditLevel from start, and the account is active as sent.
            assertEquals("30 true", rs.getInt(1) + " " + rs.getBoolean(2));
        }
    }

    @Test
    void aUserGivenALibrarianAccountAtADeskWithoutEditableDepartmentsMayEditTheDesk() throws Exception {
        // Records whether this test creates su itself, so that the finally block removes only rows
        // it added.
        boolean suAdded;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            for (String table : new String[] {"def_uziv", "vaz_uziv_pujc", "osoby"}) {
                // 8200 and 8201 lie outside READERS, so this test clears any leftovers of them
                // before inserting.
                st.executeUpdate("delete from " + table + " where fk_uziv in (8200, 8201)");
            }
            st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 8200");
            st.executeUpdate("delete from uzivatele where id_uziv in (8200, 8201)");
            // su administers the library (8201 unless added by anAdministratorGivingAUserALibrarianAccountAtADeskGivesItTheDesksDefaultEditLevel); h1118a (8200) is a user without accounts
            try (ResultSet rs = st.executeQuery("select count(*) from uzivatele where username = 'su'")) {
                // count(*) always yields one row, so next() is not asserted.
                rs.next();
                suAdded = rs.getInt(1) == 0;
            }
            if (suAdded) {
                // When no su exists it is added as 8201 with the password secret-su. An existing
                // su is used as it stands, and signedIn below sends the same password.
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (8201, 'H1118 su', 'su H1118', 'su', '%s', "
                        + "'00000000-0000-4000-8000-000000008200', '00000000-0000-4000-8000-000000008200')").formatted(new BCryptPasswordEncoder().encode("secret-su")));
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (8201, 'su', 'H1118')");
                st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (8201, 99, true, true)");
                st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (8201, 1)");
            }
            // h1118a has a readable department but no editor account and no editable department.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values "
                    + "(8200, 'H1118 Budouci', 'Budouci H1118', 'h1118a', '00000000-0000-4000-8000-000000008200', '00000000-0000-4000-8000-000000008200')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (8200, 'Budouci', 'H1118')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (8200, 1)");
        }
        try {
            // at the desk Red desk, the librarian account is given without editable departments: he gets the desk
            HttpResponse<String> given = program.send(program.signedIn("su", "secret-su"), "POST", "/api/users",
                    "{\"kind\":\"PERSON\",\"id\":8200,\"editorAccounts\":[{\"active\":true}]}", "X-Portaro-Department", "5101");
            // The account was given at desk 5101 without editableDepartments.
            assertTrue(given.body().contains("\"savedObject\""), given.statusCode() + " " + given.body());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select string_agg(fk_pujc::text, ',') from vaz_uziv_pujc where fk_uziv = 8200")) {
                assertTrue(rs.next());
                // One editable department, the desk 5101 from the header, comes back through
                // string_agg.
                assertEquals("5101", rs.getString(1));
            }
        } finally {
            // h1118a goes again (his editable desk 5101 goes with the class); su is the class's own (5148) in
            // anAdministratorGivingAUserALibrarianAccountAtADeskGivesItTheDesksDefaultEditLevel
            String ids = suAdded ? "8200, 8201" : "8200";
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                for (String table : new String[] {"def_uziv", "vaz_uziv_pujc", "osoby"}) {
                    st.executeUpdate("delete from " + table + " where fk_uziv in (" + ids + ")");
                }
                st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 8200");
                st.executeUpdate("delete from uzivatele where id_uziv in (" + ids + ")");
            }
        }
    }

    @Test
    void aVisitorRegisteringIsToldTheUserNameOfADeletedReaderIsTaken() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red97 (5112) is a deleted reader; he keeps his user name, which the save of another user can not take
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id, deletion_event_id) values (5112, 'Red Smazany', 'Smazany Red', 'red97', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5112, 'Red', 'Smazany')");
        }
        // Checked anonymously with id null, as a new registration would check it.
        String checked = program.send(HttpClient.newHttpClient(), "POST", "/api/users/validation/username", "{\"fieldName\":\"username\",\"value\":\"red97\",\"staticParams\":{\"id\":null}}").body();
        // The deleted user still holds red97, so the name is reported as taken.
        assertTrue(checked.contains("\"valid\":false"), checked);
    }

    @Test
    void aLibrarianChangingAReaderCategoryFindsTheChangeInTheReadersDataAtOnce() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red104 (5104) is a librarian of the root; Red Dite (5105) is a reader of the category Red kid (RDK), which the librarian creates, at Red branch
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(5104, 'Red Knihovnik', 'Knihovnik Red', 'red104', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5105, 'Red Dite', 'Dite Red', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red104")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5104, 'Knihovnik', 'Red'), (5105, 'Dite', 'Red')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5104, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5104, 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                    + "values (5105, 'RDK', 5100, 'RED5105', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5105, 1)");
        }
        HttpClient librarian = program.signedIn("red104", "secret-red104");
        // Creates category RDK, which the fixture row of reader 5105 already names.
        HttpResponse<String> created = program.send(librarian, "POST", "/api/reader-categories", "{\"id\":\"RDK\",\"name\":\"Red kid\",\"registrationFee\":50,"
                + "\"registrationDurationMonths\":6,\"lendingAllowed\":true,\"remindingActive\":false,\"groupable\":false}");
        assertTrue(created.body().contains("\"savedObject\""), created.statusCode() + " " + created.body());
        String before = program.send(librarian, "GET", "/api/users/5105", null).body();
        // Before the change, the reader's view shows RDK under its first name.
        assertTrue(before.contains("\"readerCategory\":{\"id\":\"RDK\",\"name\":\"Red kid\","), before);
        HttpResponse<String> saved = program.send(librarian, "POST", "/api/reader-categories", "{\"id\":\"RDK\",\"name\":\"Red kid older\",\"registrationFee\":75,"
                + "\"registrationDurationMonths\":18,\"lendingAllowed\":false,\"remindingActive\":true,\"groupable\":false}");
        assertTrue(saved.body().contains("\"savedObject\""), saved.statusCode() + " " + saved.body());
        String after = program.send(librarian, "GET", "/api/users/5105", null).body();
        // Right after the second save, with no cache invalidation, the reader's view shows the new
        // name, null limits, 18 months and the fee as 75.00 with two decimals.
        assertTrue(after.contains("\"readerCategory\":{\"id\":\"RDK\",\"name\":\"Red kid older\",\"loanCountLimit\":null,\"reservationsCountLimit\":null,"
                + "\"registrationDurationMonths\":18,\"registrationFee\":75.00,\"lendingAllowed\":false,"), after);
    }

    @Test
    void aReaderDeletedByAnAdministratorLeavesNoAddressOfHisBehind() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Mazany\","
                + "\"username\":\"red122\",\"newPassword\":\"secret-red122\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0122\"}],"
                + "\"addresses\":[{\"permanent\":true,\"mailing\":true,\"source\":{\"id\":0},\"street\":\"Hlavni 122\",\"city\":\"Brno\",\"country\":{\"id\":\"CZE\"},\"postalCode\":\"60200\"}]}");
        // The registration already carries one address, whose id the query below reads.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red122 = userId("red122");
        int address;
        boolean suAdded;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select ua.fk_adresy, (select count(*) from uzivatele where id_uziv = 5148) from uziv_adresy ua where ua.fk_uziv = " + red122)) {
            assertTrue(rs.next());
            // One query reads red122's address id and whether user 5148 exists. A count of 0 means
            // this test adds su.
            address = rs.getInt(1);
            // su (5148) administers the library, as in anAdministratorGivingAUserALibrarianAccountAtADeskGivesItTheDesksDefaultEditLevel
            suAdded = rs.getInt(2) == 0;
            if (suAdded) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (5148, 'Red su', 'su Red', 'su', '%s', "
                        + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-su")));
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5148, 'su', 'Red')");
                st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5148, 99, true, true)");
                st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5148, 1)");
            }
        }
        try {
            // A DELETE with an empty JSON body, sent with su's basic credentials.
            HttpResponse<String> deleted = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/" + red122, "{}", "Authorization", RunningProgram.basicAuthorization("su", "secret-su"));
            assertEquals(200, deleted.statusCode(), deleted.body());
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select string_agg(ul, ';') from adresy where id_adresy = " + address)) {
                assertTrue(rs.next());
                // string_agg over no rows returns SQL null, which getString returns as Java null,
                // so the address row is gone.
                assertEquals(null, rs.getString(1));
            }
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // Deletes the address row in every case, so it does not outlive the test if the
                // deletion kept it.
                st.executeUpdate("delete from adresy where id_adresy = " + address);
                if (suAdded) {
                    for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                        st.executeUpdate("delete from " + table + " where fk_uziv = 5148");
                    }
                    st.executeUpdate("delete from uzivatele where id_uziv = 5148");
                }
            }
        }
    }

    @Test
    void aReaderOfTheSchoolsSystemSavingHisSettingsFormKeepsHisSyncId() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Synchronizovany\","
                + "\"username\":\"red136\",\"newPassword\":\"secret-red136\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0136\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red136 = userId("red136");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // he is synchronized from the school's system (Bakaláři), which finds him by his sync id
            st.executeUpdate("update uzivatele set sync_id = 'bakalari-red136' where id_uziv = " + red136);
        }
        // sync_id was written straight to uzivatele. The caches are invalidated so the program
        // reads it.
        program.send(program.signedIn("red3", "secret-red3"), "GET", "/api/cache/invalidate-all", null);
        // his settings form sends its form object back (with "unobId":null, as he has no UNOB id), his last name changed
        HttpClient reader = program.signedIn("red136", "secret-red136");
        // The form object from the GET is sent whole, with only lastName replaced, so every field
        // it carries goes back, unobId null included.
        ObjectNode formObject = (ObjectNode) new ObjectMapper().readTree(program.send(reader, "GET", "/api/users/" + red136 + "/form", null).body()).get("formObject");
        HttpResponse<String> edited = program.send(reader, "POST", "/api/users", formObject.put("lastName", "Red Synchronizovany Novy").toString());
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select o.prijmeni, u.sync_id from uzivatele u join osoby o on o.fk_uziv = u.id_uziv where u.id_uziv = " + red136)) {
            assertTrue(rs.next());
            // The surname changes and sync_id stays as written above.
            assertEquals("Red Synchronizovany Novy bakalari-red136", rs.getString(1) + " " + rs.getString(2));
        }
    }

    @Test
    void aReaderChangingHisPasswordGetsItsPasswordSettingEvent() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"PERSON\",\"firstName\":\"Jan\",\"lastName\":\"Red Heslo\","
                + "\"username\":\"red137\",\"newPassword\":\"secret-red137\",\"active\":true,\"readableDepartments\":[1],\"readerAccounts\":[{\"readerCategory\":\"5100\",\"barCode\":\"RED0137\"}]}");
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red137 = userId("red137");
        HttpResponse<String> changed = program.send(program.signedIn("red137", "secret-red137"), "POST", "/api/users/password-change",
                "{\"user\":%d,\"oldPassword\":\"secret-red137\",\"newPassword\":\"secret-red137-new\"}".formatted(red137));
        // The change is accepted for the reader's own id with his current password.
        assertEquals(200, changed.statusCode(), changed.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // the first-commit UserEditation.setPassword records the change as the event user-password-setting of the current user
            ResultSet rs = st.executeQuery("select count(*) from event where code = 'user-password-setting' and initiator_user_id = " + red137);
            assertTrue(rs.next());
            int events = rs.getInt(1);
            // The events are deleted before the count is asserted, so they are gone even when the
            // check fails.
            st.executeUpdate("delete from event where code = 'user-password-setting' and initiator_user_id = " + red137);
            // Exactly one password-setting event initiated by red137.
            assertEquals(1, events);
        }
    }

    @Test
    void aLibrarianBrowsingInEnglishChoosingAPersonAsTheFamilyIsToldInEnglishHeIsNoFamily() throws Exception {
        // the family form (UserRelationsRequest) checks its field target remotely; red3 (5100) is a person, not a family
        String checked = program.send(program.signedIn("red3", "secret-red3"), "POST", "/api/users/relations-validator",
                "{\"fieldName\":\"target\",\"value\":5100,\"staticParams\":{},\"formModel\":{\"target\":5100}}", "Accept-Language", "en").body();
        // Accept-Language en selects the English message for the remote check of target.
        assertTrue(checked.contains("\"valid\":false") && checked.contains("\"message\":\"The user is not a family\""), checked);
    }

    @Test
    void aLibrarianBrowsingInEnglishDeletingAFamilyOrItsHeadOrMemberIsAskedInEnglishToConfirmIt() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // su (5148) administers the library, as in aReaderDeletedByAnAdministratorLeavesNoAddressOfHisBehind; Red Hlava Mazana (5124) heads the family Red Rodina Mazana (5126), of which Red Clen Mazany (5125) is a member
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(5124, 'Red Hlava Mazana', 'Hlava Mazana Red', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5125, 'Red Clen Mazany', 'Clen Mazany Red', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5126, 'Red Rodina Mazana', 'Red Rodina Mazana', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')"));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5124, 'Red', 'Hlava Mazana'), (5125, 'Red', 'Clen Mazany')");
            st.executeUpdate("insert into instituce (fk_uziv, nazev, typ_instituce) values (5126, 'Red Rodina Mazana', 1)");
            for (int id = 5124; id <= 5126; id++) {
                st.executeUpdate(("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) "
                        + "values (%d, '5100', 1, 'RED%d', current_date - 10, current_date + 300, true, false, '0', '0')").formatted(id, id));
                st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (%d, 1)".formatted(id));
            }
            // Three link rows build the family that the comment above describes.
            st.executeUpdate("insert into uziv_vazby (fk_uziv, fk_uziv_cil, uziv_role) values (5125, 5126, '1'), (5124, 5126, '1'), (5126, 5124, '0')");
        }
        boolean suAdded;
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select count(*) from uzivatele where id_uziv = 5148")) {
            assertTrue(rs.next());
            // As in the other su tests, su 5148 is added only when it is missing.
            suAdded = rs.getInt(1) == 0;
            if (suAdded) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (5148, 'Red su', 'su Red', 'su', '%s', "
                        + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-su")));
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5148, 'su', 'Red')");
                st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5148, 99, true, true)");
                st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5148, 1)");
            }
        }
        String family;
        String head;
        String member;
        try {
            String su = RunningProgram.basicAuthorization("su", "secret-su");
            // Each DELETE answers with a confirmation text instead of deleting at once. The bodies
            // are kept for the check after cleanup.
            family = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/5126", "{}", "Authorization", su, "Accept-Language", "en").body();
            head = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/5124", "{}", "Authorization", su, "Accept-Language", "en").body();
            member = program.send(HttpClient.newHttpClient(), "DELETE", "/api/users/5125", "{}", "Authorization", su, "Accept-Language", "en").body();
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                if (suAdded) {
                    for (String table : new String[] {"vaz_uziv_pujc", "def_uziv", "osoby"}) {
                        st.executeUpdate("delete from " + table + " where fk_uziv = 5148");
                    }
                    st.executeUpdate("delete from uzivatele where id_uziv = 5148");
                }
            }
        }
        // Asserted after the finally block, so su is removed even when one of the texts differs.
        assertTrue(family.contains("\"confirmationText\":\"The group (family) has members. Really delete?\"")
                && head.contains("\"confirmationText\":\"The user is the representative of a group (family). Really delete?\"")
                && member.contains("\"confirmationText\":\"The user is a member of a group (family). Really delete?\""), family + " " + head + " " + member);
    }

    @Test
    void aReaderListingHisRequestsFindsTheDateHeMadeEachOfThem() throws Exception {
        String book = "00000000-0000-4000-8000-000000005114";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red150 (5114) ordered Red kniha on 1 December (the appserver writes a request's time to dat_vyp, its validity to dat_prol)
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (5114, 'Red Zadatel', 'Zadatel Red', 'red150', '%s', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-red150")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5114, 'Red', 'Zadatel')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values (5114, '5100', 1, 'RED5114', current_date - 10, current_date + 300, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5114, 1)");
            // Enables loans at department 1 for this test only. The finally block deletes the
            // setting again.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true')");
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('" + book + "', 5100, 'Red kniha', 5114, 'red kniha', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            // dat_vyp holds a fixed instant in UTC as the request time. dat_prol is thirty days
            // from now.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, dat_vyp, dat_prol, pocet_prol) values (5114, '" + book + "', 5114, 1, 51, '2026-12-01 10:00:00+00', now() + interval '30 days', 0)");
        }
        try {
            // Invalidated so that LoansEnabled applies to the list below.
            program.basic(HttpClient.newHttpClient(), "red3", "secret-red3", "/api/cache/invalidate-all");
            String requests = program.basic(HttpClient.newHttpClient(), "red150", "secret-red150", "/api/loan-items?types=waiting-loan&user=5114").body();
            // The request date must come out as the dat_vyp instant in UTC with a Z. The failure
            // message cuts the body to the part from lendDate to the reservationDate value, and
            // (?s) lets the dots run across line breaks.
            assertTrue(requests.contains("\"id\":\"5114\"") && requests.contains("\"requestDate\":\"2026-12-01T10:00:00Z\""), requests.replaceFirst("(?s).*(\"lendDate\".*?\"reservationDate\":[^,]*).*", "$1"));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The loan row goes here. Its record stays for deleteFixture's delete of fond
                // 5100.
                st.executeUpdate("delete from vypuc2 where id_vypuc = 5114");
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'LoansEnabled'");
            }
            // Invalidated again, so later tests no longer see loans enabled.
            program.basic(HttpClient.newHttpClient(), "red3", "secret-red3", "/api/cache/invalidate-all");
        }
    }

    @Test
    void aLibrarianSearchingUsersOfAtLeastAnEditLevelFindsOnlyThem() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // red86 (5106) is a librarian who may search users; Ota Redurovni (5107) is a reader and a librarian of the edit level 40,
            // Eva Redurovni (5108) only a reader
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values "
                    + "(5106, 'Red Urovni', 'Urovni Red', 'red86', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5107, 'Redurovni Ota', 'Redurovni Ota', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001'), "
                    + "(5108, 'Redurovni Eva', 'Redurovni Eva', null, null, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-red86")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5106, 'Urovni', 'Red'), (5107, 'Ota', 'Redurovni'), (5108, 'Eva', 'Redurovni')");
            // Only 5106 and 5107 get editor accounts, at levels 99 and 40. 5108 has none.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_povol, je_servis_www) values (5106, 99, true, true), (5107, 40, true, false)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5106, 1), (5107, 1)");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values "
                    + "(5107, '5100', 1, 'RED0107', current_date - 40, current_date + 35, true, false, '0', '0'), (5108, '5100', 1, 'RED0108', current_date - 40, current_date + 35, true, false, '0', '0')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (5107, 1), (5108, 1)");
        }
        // editLevel=30 must find only users of that level or more. 5107 at 40 passes, 5108 without
        // an account does not, and 5106's surname differs.
        String found = program.send(program.signedIn("red86", "secret-red86"), "GET", "/api/search?type=user-search&kind=user&lastName=Redurovni&editLevel=30", null).body();
        // Exactly one hit: 5107 is present, 5108 absent, and the total is 1.
        assertTrue(found.contains("\"id\":5107,") && !found.contains("\"id\":5108,") && found.contains("\"totalElements\":1"), found);
    }

    @Test
    void aCompanyClearingItsIcoAndDicInItsFormHasBothCleared() throws Exception {
        HttpResponse<String> registered = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"INSTITUTION\",\"institutionName\":\"Red Firma Bez Ico\","
                + "\"institutionIco\":\"17717717\",\"institutionDic\":\"CZ17717717\",\"username\":\"red177\",\"newPassword\":\"secret-red177\",\"active\":true,\"readableDepartments\":[1]}");
        // Registered with an ICO and a DIC, so the edit below has values to clear.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        int red177 = userId("red177");
        // its form sends the cleared fields as null, which clears them (an unsent field stays)
        HttpResponse<String> edited = program.send(HttpClient.newHttpClient(), "POST", "/api/users", "{\"kind\":\"INSTITUTION\",\"id\":" + red177 + ",\"institutionIco\":null,\"institutionDic\":null}",
                "Authorization", RunningProgram.basicAuthorization("red177", "secret-red177"));
        // Sent by the company itself through basic credentials, with both fields null.
        assertTrue(edited.body().contains("\"savedObject\""), edited.statusCode() + " " + edited.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select ico, dic from instituce where fk_uziv = " + red177)) {
            assertTrue(rs.next());
            // Java string concatenation turns two nulls into "null null", so this checks that both
            // columns are SQL null.
            assertEquals("null null", rs.getString(1) + " " + rs.getString(2));
        }
    }
}
