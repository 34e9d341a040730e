/*
 * Drives the running catalogue program through its HTTP API and checks the JSON, HTML, redirects
 * and mails it returns, with fixture rows written straight into its database over JDBC. One
 * fixture, built in start before the program is started and partly removed in stop, is shared by
 * every test: two documents, three accounts, two copies of the first document with one of them
 * lent, a facet, an English branch and the other-library and thesis rows of omFixtures. Most tests
 * add rows of their own under id ranges they reserve, send requests, and delete those rows again
 * in a finally block. Tests that change settings drop all caches through the API, so the program
 * picks the new values up. Mails go to a local GreenMail server, and the tests poll it until the
 * expected message arrives.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import cz.sollania.portaro.commons.util.SorterStringBuilder;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;

/**
 * More jobs of the public catalogue over HTTP: rating and commenting records, the recently visited
 * documents of a session, e-mailing a record (GreenMail), the availability of a document and of
 * its exemplars (the appserver stand-in's /over_reze), citations (off by default, by the bundled
 * template when set), public and landing-page statistics, the OpenSearch description, the holdings of a
 * record in other libraries (central_propoj) and the legacy TUL thesis links (diplomovaPrace.php).
 */
class CatalogueMoreJobsTest {

    /**
     * Id of the first shared document. It gets the author, the subtitle, both copies and the loan,
     * so most checks of authors, copies, availability and mail use it.
     */
    private static final String LANTERNS = "00000000-0000-4000-8000-000000000901";
    /**
     * Id of the second shared document. It has a title only and no copy, and the links to other
     * libraries, the thesis directory and the file-category search point at it.
     */
    private static final String TIDES = "00000000-0000-4000-8000-000000000902";
    /**
     * Both ids quoted and joined by a comma, ready to go inside an SQL in (...) list in the
     * deletes and in the catalogued-records subquery.
     */
    private static final String RECORDS = "'" + LANTERNS + "', '" + TIDES + "'";
    /**
     * A subquery, not a list of ids, so it is evaluated again in each statement. The deletes keyed
     * on user id therefore run before the accounts are removed, and once the accounts are gone it
     * matches nothing.
     */
    private static final String USERS = "(select id_uziv from uzivatele where username in ('cm1', 'cm2', 'cm3'))";
    /**
     * Quoted literal used as the creation and activation event of every row the tests insert, and
     * as the deletion event where a row must read as deleted. No event row is written here.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";

    /**
     * Local SMTP server, started before the program. The mail tests read every message it has
     * received so far and pick out their own by subject.
     */
    private static GreenMail smtp;
    /**
     * The program under test, shared by all tests. It is started only after the database fixture
     * is in place, and its send, basic and signedIn helpers make every request.
     */
    private static RunningProgram program;

    /**
     * Builds the shared fixture through one JDBC statement and then starts the program. Each group
     * of rows is deleted before it is inserted, so start also works after a run that stopped
     * before stop. Dependent rows are deleted before the rows they point at: loans, comments and
     * ratings, then persons, roles and department links, then accounts; copies, holdings, fields
     * and numeric ids, then records, then the display style and the fond.
     */
    @BeforeAll
    static void start() throws Exception {
        // The mail server comes up first, so the mail tests have somewhere to look no matter which
        // of them runs first.
        smtp = LocalSmtp.start();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // The login setting of department 1 is deleted before it is inserted, so a row left by
            // an earlier run cannot clash with the insert.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            // Sign-in by username and password for department 1. Basic authorization and signedIn
            // in the tests depend on it.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // ratings on, comments by signed-in users, citations as set by default (off)
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_RECORD' and fk_klic in ('RatingEnabled', 'CommentRestriction', 'CitationService')");
            // Only the rating and comment settings are inserted. CitationService was deleted above
            // and is not put back, which is the state citationsAreOffUntilTheTemplateServiceIsSet
            // expects at its start.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_RECORD', 'RatingEnabled', 1, 'true'), ('OPAC_RECORD', 'CommentRestriction', 1, 'loggedOnly')");

            // cm1 and cm2 readers without a role, cm3 a librarian of the root department
            st.executeUpdate("delete from vypuc2 where fk_ex in (901, 902) or fk_uziv_cten in " + USERS);
            // Comments and ratings of the two shared records are cleared, so the rating test
            // starts at count 0 on every run.
            st.executeUpdate("delete from opac_komentare where record_id in (" + RECORDS + ")");
            st.executeUpdate("delete from opac_hodnoceni where record_id in (" + RECORDS + ")");
            // The person, role and department rows of the three accounts go before the accounts,
            // while USERS can still find them.
            st.executeUpdate("delete from osoby where fk_uziv in " + USERS);
            st.executeUpdate("delete from def_uziv where fk_uziv in " + USERS);
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in " + USERS);
            // Accounts are deleted last among the user tables. After this USERS matches nothing.
            st.executeUpdate("delete from uzivatele where username in ('cm1', 'cm2', 'cm3')");
            // One account per name. Each gets a bcrypt hash of a password made from its name,
            // display names in both orders, and EVENT as creation and activation event, followed
            // by a person row.
            for (String name : new String[] {"cm1", "cm2", "cm3"}) {
                // %1$s is the username in all three places, %2$s the hash and %3$s the event. A
                // new encoder per account only means a new random salt, and bcrypt checks
                // passwords against any salt.
                st.executeUpdate(("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                        + "values ('Cm %1$s', '%1$s Cm', '%1$s', '%2$s', %3$s, %3$s)").formatted(name, new BCryptPasswordEncoder().encode("secret-" + name), EVENT));
                // The person row is filled by a select on the username just inserted, so no
                // generated id has to be read back.
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Cm', username from uzivatele where username = '%s'".formatted(name));
            }
            // Only cm3 gets a def_uziv row and a link to department 1. cm1 and cm2 stay plain
            // readers, and the tests that need a librarian sign in as cm3.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'cm3'");
            // Ties cm3 to department 1, the department that holds the shared documents and their
            // copies.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'cm3'");

            // a document fond with title (245 $a $b) and author (100 $a), shown in the catalogue
            st.executeUpdate("delete from kat1_5 where id_ex in (901, 902)");
            // Holdings, fields and numeric ids of both records go before the records. Fond 900 and
            // its style go last, because the records point at them.
            st.executeUpdate("delete from record_holding where record_id in (" + RECORDS + ")");
            st.executeUpdate("delete from record_field where record_id in (" + RECORDS + ")");
            st.executeUpdate("delete from kat1_4 where record_id in (" + RECORDS + ")");
            st.executeUpdate("delete from record where id in (" + RECORDS + ")");
            st.executeUpdate("delete from styly where id_styl = 900");
            st.executeUpdate("delete from def_fond where id_fond = 900");
            // Fond 900 is an enabled document fond that is not an authority fond and allows
            // copies. Its entry field d245.a, the main title, is one of the field types defined
            // just below.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (900, 'Cm books', 900, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict do nothing keeps any of these field types that already exist unchanged.
            // That is also why stop never deletes them.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d100', 'Author', 'TEXT', 0, true, 1, 'physical'), ('d100.a', 'Author name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Display style 900 shows field 100 before field 245. Each field has a whole-field row
            // with an empty subfield and then its subfield rows in order, $a and then $b for 245.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(900, 100, '', 1, 0, 3, 0), (900, 100, 'a', 1, 1, 3, 0), (900, 245, '', 2, 0, 3, 0), (900, 245, 'a', 2, 1, 3, 0), (900, 245, 'b', 2, 2, 3, 0)");
            // Appends 900 to department 1's comma list of catalogue document fonds unless it is
            // already there. The value is wrapped in commas before the like, so 9000 or 1900 are
            // not taken for 900. For '20,21' the update writes '20,21,900'; for '20,900' it
            // changes nothing.
            st.executeUpdate("update ini_file set hodnota = hodnota || ',900' where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1 "
                    + "and ',' || hodnota || ',' not like '%,900,%'");
            // If department 1 has no such setting, the update above touched no row and this insert
            // creates one holding just 900. Either way the list ends up containing 900.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'OPAC', 'FondyDokumentu', 1, '900' "
                    + "where not exists (select 1 from ini_file where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1)");

            // two documents held by the root department
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 900, 4, 'Cm Lanterns of Brevik', 1, %s, %s), ('%s', 900, 4, 'Cm Harbour tides', 1, %s, %s)".formatted(LANTERNS, EVENT, EVENT, TIDES, EVENT, EVENT));
            // Each record also gets a numeric id in kat1_4. The tests' own records take numbers
            // from their own ranges, so they never collide with 901 and 902.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 901), ('%s', 902)".formatted(LANTERNS, TIDES));
            // Both records are held by department 1, where the root department's catalogue
            // searches look.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(LANTERNS, EVENT, TIDES, EVENT));
            // One row per subfield, all cache-valid; %1$s is the lanterns and %2$s the tides. The
            // lanterns get 245 $a, 245 $b at subfield index 1 and 100 $a, the tides only 245 $a.
            // So only the lanterns have an author and a subtitle, and the facet and author
            // searches tell the two apart by that.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Cm Lanterns of Brevik', true, now()), ('%1$s', 'd245', 0, 'b', 1, 'a winter tale', true, now()), "
                    + "('%1$s', 'd100', 0, 'a', 0, 'Oskvar, Lid', true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Cm Harbour tides', true, now())").formatted(LANTERNS, TIDES));

            // two exemplars of the lanterns lent home (status and loan category), the second lent to cm2
            st.executeUpdate("delete from def_status where id_status = 900");
            // Status 900 with je_vypuc and je_reze both true. Both copies use it, its name is
            // expected in the mailed record, and the copies of later tests reuse it.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (900, 'Cm on shelf', true, true)");
            st.executeUpdate("delete from def_vypkat where id_vypkat = 'CM'");
            // Loan category CM with je_pujc, je_reze and je_prodl true and je_prez false. Every
            // copy of this class, including those of later tests, uses it.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_reze, je_prodl) values ('CM', 'Cm home', 900, true, false, true, true)");
            // Copies 901 and 902 of the lanterns in department 1, with distinct signatures and bar
            // codes that the signature and bar-code searches look for. The tides get no copy.
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod) values "
                    + "(901, '%1$s', 1, 900, 'CM', now(), 'Cm-S-1', 'CM0901'), (902, '%1$s', 1, 900, 'CM', now(), 'Cm-S-2', 'CM0902')").formatted(LANTERNS));
            // Copy 902 is lent to cm2 with an extension date far in the future, so the loan stays
            // current on any day the tests run. 901 stays free, which gives the availability test
            // one free and two loanable copies.
            st.executeUpdate(("insert into vypuc2 (record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) "
                    + "select '%s', 902, id_uziv, 1, 0, timestamp with time zone '2031-06-30 12:00+00', 0 from uzivatele where username = 'cm2'").formatted(LANTERNS));
            // the author facet (a facet type of the author's index field) offered in the searches of the root department
            st.executeUpdate("delete from def_rez where id_rez = 901");
            // Facet 901, REZS_AUTOR, indexed and sorted by the '-freq' value. The setting below
            // makes it the only facet of department 1's searches, and the facet test restricts by
            // its name.
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina) values (901, 'REZS_AUTOR', 901, 0, false, true, '-freq', 0)");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1");
            // The facet list holds exactly REZS_AUTOR. The year-facet test widens it and then
            // writes this same value back.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'Rezy', 1, 'REZS_AUTOR')");
            // The other-library and thesis rows come after the documents, because they point at
            // the lanterns and tides records.
            omFixtures(st);
            // a branch whose language is English (its reader's SDI mail)
            st.execute("delete from ini_file where fk_pujc = 3770; delete from def_pujc where id_pujc = 3770");
            // Branch 3770 sits under department 1 through fk_nadr, is online and holds copies. Its
            // only setting is the English default locale that the SDI mail test relies on, and the
            // union-catalogue test puts holdings there.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk, creation_event_id, activation_event_id) values (3770, 'Cm harbour branch', 3770, 1, true, true, false, %s, %s)".formatted(EVENT, EVENT));
            // With DefaultLocale en on branch 3770, an SDI request made at that branch is mailed
            // in English.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'DefaultLocale', 3770, 'en')");
        }
        // The program starts only once every fixture row is written, so its first requests already
        // see all of them.
        program = RunningProgram.start();
    }

    /**
     * Stops the program and the mail server, each only if start got as far as creating it. It then
     * removes the settings, the facet, the branch and the rows of omFixtures. The shared
     * documents, accounts, copies and loan stay in the database, and start deletes them before
     * building them again on the next run.
     */
    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        // The database is reached directly, so this cleanup runs even after the program has been
        // closed.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_RECORD' and fk_klic in ('RatingEnabled', 'CommentRestriction', 'CitationService')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1");
            st.executeUpdate("delete from def_rez where id_rez = 901");
            // Settings of branch 3770 go before the branch, two statements in one execute call.
            st.execute("delete from ini_file where fk_pujc = 3770; delete from def_pujc where id_pujc = 3770");
            omCleanup(st);
        }
    }

    /** Ids 3650-3699: two other libraries holding the lanterns (and one the tides), and the tides as a TUL thesis with its text and review. */
    private static void omFixtures(Statement st) throws Exception {
        // Cleanup comes first, so rows with the fixed ids of an earlier run cannot make the
        // inserts fail.
        omCleanup(st);
        // Two other catalogues. The first has a base address and no permalink template; the second
        // has a permalink with a {foreignDocumentId} placeholder. The occurrences test expects the
        // first to be linked as its base address plus /documents/ plus the local number, and the
        // second by filling in the placeholder.
        st.executeUpdate("insert into central_databaze (id_databaze, nazev, portaro, permalink) values (3650, 'Om Liberec', 'https://katalog.liberec.test', null), "
                + "(3651, 'Om Jablonec', 'https://opac.jablonec.test', 'https://opac.jablonec.test/detail?id={foreignDocumentId}')");
        // Three links: the lanterns in 3650 as local number 4711 and in 3651 as 815, and the tides
        // in 3650 as 99. So the lanterns have two occurrences and the tides one, and /99 must not
        // appear among the lanterns' links.
        st.executeUpdate("insert into central_propoj (id_central_propoj, fk_databaze, cis_zaz_local, central_record_id) values (3650, 3650, 4711, '%s'), (3651, 3651, 815, '%s'), (3652, 3650, 99, '%s')"
                .formatted(LANTERNS, LANTERNS, TIDES));
        // a third library of the program at a local port where nothing answers
        int closedPort;
        // Port 0 asks the system for any free port. The socket closes at the end of the try, which
        // leaves a local port with nothing listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Catalogue 3652 is addressed at that closed local port, so any call made to it cannot
        // connect.
        st.executeUpdate("insert into central_databaze (id_databaze, nazev, portaro, permalink) values (3652, 'Om Turnov', 'http://localhost:" + closedPort + "', null)");
        // Link 3653 ties the tides to the catalogue that does not answer. The foreign-availability
        // test asks for this link by its id.
        st.executeUpdate("insert into central_propoj (id_central_propoj, fk_databaze, cis_zaz_local, central_record_id) values (3653, 3652, 3653, '%s')".formatted(TIDES));

        // thesis file categories of the code (11 text, 13 review) where missing; the files lie in a subdirectory of the record directory
        st.executeUpdate("insert into def_typ_fulltext (id_typ_fulltext, nazev, je_povol) values (11, 'Om thesis', true), (13, 'Om review', true) on conflict (id_typ_fulltext) do nothing");
        // Directory 3650 is top-level and 3651 is its child. The files go into the child while the
        // record points at the parent, so the availability, file-category and thesis tests all
        // have to reach files one level down.
        st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, nazev, fk_pristup) values (3650, null, 'Om tides', 1), (3651, 3650, 'Om thesis', 1)");
        // File 3650 of category 11 and file 3651 of category 13 both sit in subdirectory 3651. The
        // legacy link test expects the first for the thesis text and the second for its review.
        st.executeUpdate("insert into fulltext_soubory (id_fulltext, fk_fulltext_skupiny, fk_typ_fulltext, fk_pristup, stav_zpracovani, velikost, nazev, filename) values "
                + "(3650, 3651, 11, 1, 0, 100, 'Om thesis', 'thesis.pdf'), (3651, 3651, 13, 1, 0, 100, 'Om review', 'review.pdf')");
        // The tides record gets directory 3650, the parent of the one holding the files.
        st.executeUpdate("update record set directory_id = 3650 where id = '" + TIDES + "'");
        // Thesis id 3650 is tied to 902, the tides' number in kat1_4. The legacy link test expects
        // id_dipl 3650 to lead to the tides' directory and record.
        st.executeUpdate("insert into diplomky_vazba_stag_verbis (id_dipl, id_zaz) values (3650, 902)");
    }

    /**
     * Deletes ids 3650 to 3699 of these tables, links before the catalogues they point at and
     * files before their directories. Categories 11 and 13 are removed only when their name starts
     * with 'Om ', so categories that already existed, and were kept by on conflict do nothing,
     * stay.
     */
    private static void omCleanup(Statement st) throws Exception {
        st.executeUpdate("delete from central_propoj where id_central_propoj between 3650 and 3699");
        st.executeUpdate("delete from central_databaze where id_databaze between 3650 and 3699");
        st.executeUpdate("delete from diplomky_vazba_stag_verbis where id_dipl between 3650 and 3699");
        st.executeUpdate("delete from fulltext_soubory where id_fulltext between 3650 and 3699");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny between 3650 and 3699");
        st.executeUpdate("delete from def_typ_fulltext where id_typ_fulltext in (11, 13) and nazev like 'Om %'");
    }

    /**
     * A record no one has rated reports count 0 and value 0.0. Ratings of 4 and 2 by two readers
     * then give count 2 and value (4 + 2) / 2 = 3.0, and one 5 on the tides gives count 1 and
     * value 5.0, so ratings are kept per record. An unknown record is answered with 404. The
     * ratings stay in the database until start clears them on the next run.
     */
    @Test
    void readersRateRecordsAndTheRatingIsTheirAverage() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // This holds only while the lanterns are unrated; no other test of this class rates them.
        assertTrue(program.send(client, "GET", "/api/records/" + LANTERNS + "/rating", null).body().contains("\"count\":0,\"value\":0.0"));

        // Each rating carries its own Basic authorization header, so the two ratings come from two
        // different accounts and no session is shared between them.
        program.send(client, "POST", "/api/records/" + LANTERNS + "/rating", "4", "Authorization", RunningProgram.basicAuthorization("cm1", "secret-cm1"));
        // The answer to a rating already holds the new count and average, so the second answer
        // shows both ratings together.
        String second = program.send(client, "POST", "/api/records/" + LANTERNS + "/rating", "2", "Authorization", RunningProgram.basicAuthorization("cm2", "secret-cm2")).body();
        assertTrue(second.contains("\"count\":2,\"value\":3.0"), second);
        String tides = program.send(client, "POST", "/api/records/" + TIDES + "/rating", "5", "Authorization", RunningProgram.basicAuthorization("cm2", "secret-cm2")).body();
        assertTrue(tides.contains("\"count\":1,\"value\":5.0"), tides);
        // An anonymous read afterwards must give the same count and value the second rating
        // returned.
        assertTrue(program.send(client, "GET", "/api/records/" + LANTERNS + "/rating", null).body().contains("\"count\":2,\"value\":3.0"));

        // This id exists nowhere, and the request has no authorization at all.
        HttpResponse<String> unknown = program.send(client, "POST", "/api/records/00000000-0000-4000-8000-000000000949/rating", "3");
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    /**
     * A record of its own, 3763, rated twice in one browser session. The first rating must
     * succeed, and the second answer must carry the Czech message that the record has already been
     * rated. The cleanup runs before the inserts and again in finally.
     */
    @Test
    void aReaderRatingARecordAgainInHisSessionIsToldInWordsThatHeHasRatedIt() throws Exception {
        String lamp = "00000000-0000-4000-8000-000000003763";
        // Ratings, then the numeric id, then the record, so no row is left pointing at a deleted
        // record.
        String clean = "delete from opac_hodnoceni where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean.formatted(lamp));
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Nu Lamp oil', 1, %s, %s)".formatted(lamp, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3763)".formatted(lamp));
        }
        try {
            // One browser client is used for both ratings, so the second rating comes from the
            // same session as the first.
            HttpClient browser = RunningProgram.browser();
            assertEquals(200, program.send(browser, "POST", "/api/records/" + lamp + "/rating", "4").statusCode());
            String again = program.send(browser, "POST", "/api/records/" + lamp + "/rating", "2").body();
            assertTrue(again.contains("Tento záznam jste již hodnotili"), again);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean.formatted(lamp));
            }
        }
    }

    /**
     * Seeds a rating row (value 5, count 1) and a counter of 7 for record 3760 directly in the
     * database. Both the top-rated and the most-watched search must then list it by name.
     */
    @Test
    void topRatedAndMostWatchedSearchesListARatedAndShownDocument() throws Exception {
        String beacon = "00000000-0000-4000-8000-000000003760";
        // Deletes ratings, counters, the holding, the numeric id and then the record. It runs
        // before the inserts and again in finally.
        String clean = "delete from opac_hodnoceni where record_id = '%1$s'; delete from opac_rating where record_id = '%1$s'; delete from record_holding where record_id = '%1$s'; "
                + "delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean.formatted(beacon));
        }
        // The inserts sit inside the try that owns the finally, so even a failing insert is
        // followed by the cleanup.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Nu Beacon nights', 1, %s, %s)".formatted(beacon, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3760)".formatted(beacon));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(beacon, EVENT));
            st.executeUpdate("insert into opac_hodnoceni (id_opac_hodnoceni, record_id, hodnota, pocet, naposledy) values (3760, '%s', 5, 1, now())".formatted(beacon));
            st.executeUpdate("insert into opac_rating (record_id, counter, datum) values ('%s', 7, now())".formatted(beacon));
            for (String type : new String[] {"top-rated", "most-watched"}) {
                // A new client for each list, so neither answer depends on a session.
                HttpResponse<String> found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=" + type, null);
                assertEquals(200, found.statusCode(), found.body());
                assertTrue(found.body().contains("\"name\":\"Nu Beacon nights\""), found.body());
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean.formatted(beacon));
            }
        }
    }

    /**
     * Each pair is a query and the start of the title the answer must hold. The newest list
     * without dates is matched only up to the word before its date, because that date is chosen by
     * the program. With both dates given, the whole title is known and shows them as
     * day.month.year without leading zeros.
     */
    @Test
    void theListsOfNewestTopRatedAndMostWatchedDocumentsAreTitledInWords() throws Exception {
        String[][] searchTitle = {{"type=newest", "\"title\":\"Novinky od "}, {"type=newest&fromDate=2026-11-01T12:00:00Z&toDate=2026-12-01T12:00:00Z", "\"title\":\"Novinky od 1.11.2026 do 1.12.2026\""},
                {"type=top-rated", "\"title\":\"Nejlépe hodnocené\""}, {"type=most-watched", "\"title\":\"Nejsledovanější\""}};
        for (String[] list : searchTitle) {
            HttpResponse<String> found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?" + list[0], null);
            assertEquals(200, found.statusCode(), found.body());
            assertTrue(found.body().contains(list[1]), list[0] + ": " + found.body());
        }
        // the newest documents' date form is headed in words too
        assertTrue(program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=newest", null).body().contains("\"text\":\"Novinky od\""));
    }

    /**
     * Each list is asked for as cm3 by Basic authorization, since the reader list and others
     * belong to librarians. The two index titles are matched only up to their colon, because what
     * follows depends on the index chosen.
     */
    @Test
    void theMostLentDocumentsTheIndexesTheReadersAndTheRecordsOfAnAuthorityAreTitledInWords() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // Five pairs of query and expected title start: the most lent list, the document index,
        // the authority index, the reader list and the records of an authority.
        String[][] searchTitle = {{"type=most-lent", "\"title\":\"Nejpůjčovanější\""}, {"type=document-index", "\"title\":\"Rejstřík názvů dokumentů: "},
                {"type=authority-index", "\"title\":\"Rejstříky: "}, {"type=user-search&kind=user", "\"title\":\"Seznam čtenářů\""},
                {"type=by-authority&kind=record", "\"title\":\"Nalezeno v těchto záznamech\""}};
        for (String[] list : searchTitle) {
            HttpResponse<String> found = program.basic(client, "cm3", "secret-cm3", "/api/search?" + list[0]);
            assertEquals(200, found.statusCode(), found.body());
            assertTrue(found.body().contains(list[1]), list[0] + ": " + found.body());
        }
        // the indexes' forms ask for the initial letters and the authority index for its fond in words
        String authorityIndex = program.send(client, "GET", "/api/search?type=authority-index", null).body();
        // This request is anonymous, unlike the loop above. The authority index's form must name
        // its prompt, its field label and the choice of index in Czech.
        assertTrue(authorityIndex.contains("\"text\":\"Zadejte počáteční písmena\"") && authorityIndex.contains("\"label\":\"Počáteční písmena\"")
                && authorityIndex.contains("\"text\":\"Vyberte rejstřík\""), authorityIndex);
    }

    /**
     * The top-rated search must offer a field labelled Fondy under the parameter name rootFond.
     */
    @Test
    void theTopRatedDocumentsAreNarrowedByAFondFieldNamedInWords() throws Exception {
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=top-rated", null).body();
        assertTrue(found.contains("\"label\":\"Fondy\",\"fieldName\":\"rootFond\""), found);
    }

    /**
     * q=cm matches both shared documents. The JSON facet restriction on REZS_AUTOR, encoded for
     * the URL, must leave only one, and since only the lanterns have a 100 $a, it must be the
     * lanterns.
     */
    @Test
    void aFacetKeyChosenInTheCatalogueSearchNarrowsTheFoundRecordsToThoseOfTheKey() throws Exception {
        // both documents are found by the word, only the lanterns have the chosen author
        String facetRestriction = URLEncoder.encode("{\"and\":[{\"field\":\"REZS_AUTOR\",\"eq\":{\"value\":\"Oskvar, Lid\"}}]}", StandardCharsets.UTF_8);
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=cm&facetRestriction=" + facetRestriction, null).body();
        // totalElements followed by a comma is the whole count 1, not the start of 10 or 12.
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Lanterns of Brevik\"") && !found.contains("Cm Harbour tides"), found);
    }

    /**
     * Two routes to the lanterns. The complex search uses an eqWords condition on the author
     * field, with the comma kept in the value. The one-line search uses a word of 245 $a, then a
     * colon, then words of 245 $b, as they would be copied from a title with its subtitle. Both
     * must find exactly one document.
     */
    @Test
    void anAuthorWrittenSurnameCommaNameAndATitleWordBeforeAColonFindTheDocument() throws Exception {
        String author = URLEncoder.encode("{\"field\":\"author\",\"eqWords\":{\"value\":\"Oskvar, Lid\"}}", StandardCharsets.UTF_8);
        String byAuthor = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + author, null).body();
        assertTrue(byAuthor.contains("\"totalElements\":1,") && byAuthor.contains("\"name\":\"Cm Lanterns of Brevik\""), byAuthor);
        String byTitle = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=global&q=" + URLEncoder.encode("Brevik: a winter", StandardCharsets.UTF_8), null).body();
        assertTrue(byTitle.contains("\"totalElements\":1,") && byTitle.contains("\"name\":\"Cm Lanterns of Brevik\""), byTitle);
    }

    /**
     * The phrase in quotes must give exactly one hit, the tides. The totalElements check means no
     * other record holding both words turns up.
     */
    @Test
    void aPhraseSearchedInQuotesFindsOnlyTheDocumentHoldingIt() throws Exception {
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=global&q=" + URLEncoder.encode("\"Harbour tides\"", StandardCharsets.UTF_8), null).body();
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Harbour tides\""), found);
    }

    /**
     * The value holds literal quotes inside the JSON string, escaped once for Java and once for
     * JSON. So the starts-with operator of the document name gets the quoted phrase as the user
     * typed it.
     */
    @Test
    void aTitleSearchedAsStartingWithAPhraseInQuotesFindsOnlyTheDocumentHoldingIt() throws Exception {
        // the complex search's operator "starts with" (startsWithWords) of the document name
        String restriction = URLEncoder.encode("{\"field\":\"documentName\",\"startsWithWords\":{\"value\":\"\\\"Harbour tides\\\"\"}}", StandardCharsets.UTF_8);
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + restriction, null).body();
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Harbour tides\""), found);
    }

    /**
     * Record 3767's title holds a word in quotes. An eq condition on the document name with the
     * title exactly as catalogued, quotes included, must find it. The tides share three of its
     * words and must not be found.
     */
    @Test
    void aTitleWithAWordInQuotesSearchedAsEqualFindsOnlyThatDocument() throws Exception {
        String revisited = "00000000-0000-4000-8000-000000003767";
        // Holding, fields, numeric id and record, deleted before the inserts and again in finally.
        String clean = "delete from record_holding where record_id = '%1$s'; delete from record_field where record_id = '%1$s'; "
                + "delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean.formatted(revisited));
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Harbour \"tides\" revisited', 1, %s, %s)"
                    .formatted(revisited, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3767)".formatted(revisited));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(revisited, EVENT));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd245', 0, 'a', 0, 'Cm Harbour \"tides\" revisited', true, now())".formatted(revisited));
        }
        try {
            // the complex search's operator "equals" (eq) of the document name, with the title as catalogued
            String restriction = URLEncoder.encode("{\"field\":\"documentName\",\"eq\":{\"value\":\"Cm Harbour \\\"tides\\\" revisited\"}}", StandardCharsets.UTF_8);
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + restriction, null).body();
            // Quotes come back escaped in the JSON answer, so the name is checked with
            // backslash-quote around the word.
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Harbour \\\"tides\\\" revisited\"") && !found.contains("\"name\":\"Cm Harbour tides\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean.formatted(revisited));
            }
        }
    }

    /**
     * The one-line search for 'noty' must later be offered among the searched terms. The terms are
     * not stored at once, so the autocomplete is asked once a second, up to 30 times, until the
     * term appears. The row is removed before and after by its flattened upper-case form NOTY.
     */
    @Test
    void aSearchForSheetMusicIsOfferedAmongTheSearchedTermsAfterwards() throws Exception {
        String clean = "delete from opac_hledane_vyrazy where vyraz_flat = 'NOTY'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(clean);
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            // 'noty' (sheet music) typed into the one-line search; the searched terms are written some ten seconds later
            assertEquals(200, program.send(client, "GET", "/api/search?type=global&q=noty", null).statusCode());
            String offered = "";
            // The loop stops at the first answer that offers the term. After 30 failed tries the
            // assertion below fails with the last answer.
            for (int i = 0; i < 30 && !offered.contains("\"value\":\"noty\""); i++) {
                Thread.sleep(1000);
                offered = program.send(client, "GET", "/api/autocomplete/searched-terms?infix=noty", null).body();
            }
            assertTrue(offered.contains("\"value\":\"noty\""), offered);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(clean);
            }
        }
    }

    /**
     * The signature of copy 901 with a trailing space, as pasted, must still find exactly the
     * lanterns in cm3's document search by signature.
     */
    @Test
    void aLibrarianFindsADocumentByTheSignatureOfItsCopyPastedWithASpaceAfterIt() throws Exception {
        // the search of documents in the signature field (field=signature), the signature of the lanterns' copy 901
        String found = program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/search?subkind=document&field=signature&q=" + URLEncoder.encode("Cm-S-1 ", StandardCharsets.UTF_8)).body();
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Lanterns of Brevik\""), found);
    }

    /**
     * The phrase joins the main title and the subtitle with ' : ', as the detail shows them,
     * although the record keeps them in two subfields. The search must still find exactly the
     * lanterns.
     */
    @Test
    void theWholeTitleWithItsSubtitleSearchedInQuotesFindsTheDocument() throws Exception {
        // the lanterns' title as shown, its main title (245 $a) and subtitle (245 $b), as a phrase in the one-line search
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=global&q=" + URLEncoder.encode("\"Lanterns of Brevik : a winter tale\"", StandardCharsets.UTF_8), null).body();
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Lanterns of Brevik\""), found);
    }

    /**
     * Copy 902's bar code with a leading space, as typed at the desk, must still pick out its one
     * loan in cm3's loan selection.
     */
    @Test
    void aLibrarianPicksTheLoanOfACopyByItsBarCodeTypedWithASpaceBeforeIt() throws Exception {
        // the desk's loan selection by the copy's identifier (exemplarQ), the bar code of copy 902 lent to cm2
        String found = program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/search?type=search-selection&kind=loan&exemplarQ=" + URLEncoder.encode(" CM0902", StandardCharsets.UTF_8)).body();
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("Cm Lanterns of Brevik"), found);
    }

    /**
     * No shared record has this ISBN, so only the status is checked, together with the field being
     * named ISBN/ISSN in the answer.
     */
    @Test
    void aSearchByTheIsbnOrIssnFieldOfTheSearchFormIsTitledByTheField() throws Exception {
        String restriction = URLEncoder.encode("{\"field\":\"isbnOrIssn\",\"eq\":{\"value\":\"978-0-306-40615-7\"}}", StandardCharsets.UTF_8);
        HttpResponse<String> found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + restriction, null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("ISBN/ISSN"), found.body());
    }

    /**
     * Gives the lanterns a hyphenated ISBN in 020 $a, field code d20, for the length of the test,
     * and searches for it without hyphens, so the match has to ignore them. The same delete clears
     * any leftover before the insert and removes the row afterwards.
     */
    @Test
    void aDocumentIsFoundByTheIsbnOfItsHyphenatedIsbnField() throws Exception {
        String isbn = "delete from record_field where record_id = '%s' and field_code = 'd20'".formatted(LANTERNS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(isbn);
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd20', 0, 'a', 0, '978-0-306-40615-7', true, now())".formatted(LANTERNS));
        }
        try {
            // the ISBN/ISSN field of the record search forms (isbnOrIssn), typed without hyphens, among the documents
            // (the field narrows the documents only, and an authority fond shown by another class's fixture would add its authorities)
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?isbnOrIssn=9780306406157&subkind=document", null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Lanterns of Brevik\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(isbn);
            }
        }
    }

    /**
     * The subkind condition must show up in the title as Druh záznamu with its value quoted,
     * escaped again inside the JSON. The same browser session then asks for its search history, of
     * which only the status is checked.
     */
    @Test
    void aSearchNarrowedToDocumentsByTheKindFieldIsTitledByTheFieldAndStaysInTheSearchHistory() throws Exception {
        HttpClient browser = RunningProgram.browser();
        // the kind of record (subkind) as a term of the complex search, turned into the documents' fonds
        String restriction = URLEncoder.encode("{\"and\":[{\"field\":\"subkind\",\"eq\":{\"value\":\"document\"}},{\"field\":\"name\",\"eqWords\":{\"value\":\"Lanterns\"}}]}", StandardCharsets.UTF_8);
        HttpResponse<String> found = program.send(browser, "GET", "/api/search?type=complex&qt=" + restriction, null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("Druh záznamu = \\\"document\\\"") && found.body().contains("\"totalElements\":1,") && found.body().contains("\"name\":\"Cm Lanterns of Brevik\""), found.body());
        HttpResponse<String> history = program.send(browser, "GET", "/api/search-history", null);
        assertEquals(200, history.statusCode(), history.body());
    }

    /**
     * A condition on the field named 'whatever' must be titled Všechna pole. The lower-case value
     * must still find the lanterns, and the session's history must answer with 200.
     */
    @Test
    void aSearchInAllFieldsIsTitledByTheFieldAndStaysInTheSearchHistory() throws Exception {
        HttpClient browser = RunningProgram.browser();
        String restriction = URLEncoder.encode("{\"field\":\"whatever\",\"eq\":{\"value\":\"brevik\"}}", StandardCharsets.UTF_8);
        HttpResponse<String> found = program.send(browser, "GET", "/api/search?type=complex&qt=" + restriction, null);
        assertEquals(200, found.statusCode(), found.body());
        assertTrue(found.body().contains("Všechna pole") && found.body().contains("\"name\":\"Cm Lanterns of Brevik\""), found.body());
        HttpResponse<String> history = program.send(browser, "GET", "/api/search-history", null);
        assertEquals(200, history.statusCode(), history.body());
    }

    /**
     * A 773 field on the lanterns whose target_record_id is the tides makes the lanterns a record
     * that links to the tides. The search of records related to the tides must return exactly the
     * lanterns. The field is deleted before and after.
     */
    @Test
    void theSearchOfTheRecordsRelatedToARecordFindsTheRecordsLinkingToIt() throws Exception {
        String link = "delete from record_field where record_id = '%s' and field_code = 'd773'".formatted(LANTERNS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(link);
            // the lanterns link to the tides (a host item field)
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) "
                    + "values ('%s', 'd773', 0, 'a', 0, 'Cm Harbour tides', '%s', true, now())".formatted(LANTERNS, TIDES));
        }
        try {
            // The parameter takes the tides' id, the target of the link, not the id of the record
            // that holds the link.
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?recordRelatedRecord=" + TIDES, null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cm Lanterns of Brevik\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(link);
            }
        }
    }

    /**
     * cm1 and cm2 comment in their own sessions, each naming himself as creator by his database
     * id. Naming another user's id is refused with 403 and its message, and an anonymous post gets
     * 401, as comments are limited to signed-in users in start. cm2 cannot delete cm1's comment,
     * while cm3, the librarian, can.
     */
    @Test
    void signedInReadersCommentRecordsAndALibrarianDeletesAComment() throws Exception {
        HttpClient cm1 = program.signedIn("cm1", "secret-cm1");
        HttpClient cm2 = program.signedIn("cm2", "secret-cm2");
        // The ids come from the database because the request body names the creator by id.
        int cm1Id = userId("cm1");
        int cm2Id = userId("cm2");
        String first = program.send(cm1, "POST", "/api/comments", "{\"record\":\"%s\",\"creator\":%d,\"content\":\"Cm a fine read\"}".formatted(LANTERNS, cm1Id)).body();
        assertTrue(first.contains("\"content\":\"Cm a fine read\"") && first.contains("\"username\":\"cm1\""), first);
        program.send(cm2, "POST", "/api/comments", "{\"record\":\"%s\",\"creator\":%d,\"content\":\"Cm too long\"}".formatted(LANTERNS, cm2Id));

        // cm1's session with cm2's id as creator, on the tides, so the listing below can show that
        // nothing was saved.
        HttpResponse<String> asAnother = program.send(cm1, "POST", "/api/comments", "{\"record\":\"%s\",\"creator\":%d,\"content\":\"Cm forged\"}".formatted(TIDES, cm2Id));
        assertEquals(403, asAnother.statusCode(), asAnother.body());
        assertTrue(asAnother.body().contains("Cannot add comment as another user"), asAnother.body());
        HttpResponse<String> anonymous = program.send(HttpClient.newHttpClient(), "POST", "/api/comments", "{\"record\":\"%s\",\"content\":\"Cm anonymous\"}".formatted(TIDES));
        assertEquals(401, anonymous.statusCode(), anonymous.body());

        // The listing takes several document parameters at once and must hold just the two
        // accepted comments.
        String listed = program.send(HttpClient.newHttpClient(), "GET", "/api/comments?document=" + LANTERNS + "&document=" + TIDES, null).body();
        assertTrue(listed.contains("Cm a fine read") && listed.contains("Cm too long") && !listed.contains("Cm forged") && !listed.contains("Cm anonymous"), listed);

        // Cuts the id out of the first save answer as the text between quotes after
        // "savedObject":{"id":, with (?s) letting .* run across line breaks. If the pattern does
        // not match, replaceAll returns the whole body, and the delete below then fails.
        String commentId = first.replaceAll("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        assertEquals(403, program.send(cm2, "DELETE", "/api/comments/" + commentId, null).statusCode());
        HttpResponse<String> deleted = program.send(program.signedIn("cm3", "secret-cm3"), "DELETE", "/api/comments/" + commentId, null);
        assertEquals(200, deleted.statusCode(), deleted.body());
        // After the deletion only cm2's comment is left on the lanterns.
        String left = program.send(HttpClient.newHttpClient(), "GET", "/api/comments?document=" + LANTERNS, null).body();
        assertTrue(!left.contains("Cm a fine read") && left.contains("Cm too long"), left);
    }

    /**
     * Viewing both documents in one browser session makes both recently visited. withLast=false
     * leaves out the last one viewed, the tides, and a second browser session has visited nothing.
     */
    @Test
    void theDocumentsShownInASessionAreItsRecentlyVisited() throws Exception {
        HttpClient browser = RunningProgram.browser();
        // Exactly an empty JSON array for a session that has viewed nothing yet.
        assertEquals("[]", program.send(browser, "GET", "/api/documents/visited", null).body());
        program.send(browser, "GET", "/api/records/" + LANTERNS + "/view", null);
        program.send(browser, "GET", "/api/records/" + TIDES + "/view", null);
        String visited = program.send(browser, "GET", "/api/documents/visited", null).body();
        assertTrue(visited.contains("\"name\":\"Cm Lanterns of Brevik\"") && visited.contains("\"name\":\"Cm Harbour tides\""), visited);
        String withoutLast = program.send(browser, "GET", "/api/documents/visited?withLast=false", null).body();
        assertTrue(withoutLast.contains("\"name\":\"Cm Lanterns of Brevik\"") && !withoutLast.contains("Cm Harbour tides"), withoutLast);
        // another session has visited nothing
        assertEquals("[]", program.send(RunningProgram.browser(), "GET", "/api/documents/visited", null).body());
    }

    /**
     * Two readers each mail a record with the bundled template. A malformed address is refused
     * with 400 naming recipientEmail, and an anonymous request gets 401. The two mails are then
     * awaited on the mail server and their bodies checked.
     */
    @Test
    void aSignedInReaderMailsARecordByTheBundledTemplate() throws Exception {
        // The placeholders are the record id, the recipient and the subject; the record id also
        // goes into the URL.
        String mail = "{\"record\":\"%s\",\"recipientEmail\":\"%s\",\"subject\":\"%s\",\"template\":\"html/document-mail.vtl\"}";
        HttpResponse<String> sent = program.send(program.signedIn("cm1", "secret-cm1"), "POST", "/api/records/" + LANTERNS + "/templated-mail", mail.formatted(LANTERNS, "cm-friend@portaro.test", "Cm lanterns"));
        assertEquals(200, sent.statusCode(), sent.body());
        assertEquals(200, program.send(program.signedIn("cm2", "secret-cm2"), "POST", "/api/records/" + TIDES + "/templated-mail", mail.formatted(TIDES, "cm-other@portaro.test", "Cm tides")).statusCode());

        HttpResponse<String> badAddress = program.send(program.signedIn("cm2", "secret-cm2"), "POST", "/api/records/" + TIDES + "/templated-mail", mail.formatted(TIDES, "cm-other-at-portaro", "Cm tides"));
        assertEquals(400, badAddress.statusCode(), badAddress.body());
        assertTrue(badAddress.body().contains("recipientEmail"), badAddress.body());
        assertEquals(401, program.send(HttpClient.newHttpClient(), "POST", "/api/records/" + TIDES + "/templated-mail", mail.formatted(TIDES, "cm-other@portaro.test", "Cm tides")).statusCode());

        // Polls the received messages up to 100 times, 100 ms apart, about ten seconds in all,
        // until two with a subject starting 'Cm ' are seen. The list is rebuilt on each pass
        // because getReceivedMessages returns every message received so far.
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < 100 && bodies.size() < 2; i++) {
            bodies.clear();
            for (MimeMessage message : smtp.getReceivedMessages()) {
                // The 'Cm ' prefix separates these mails from the 'Dm lanterns' and SDI mails that
                // other tests send to the same server.
                if (message.getSubject().startsWith("Cm ")) {
                    // Each entry is the first recipient, the subject and the body joined by
                    // spaces, so the filters below can match recipient and subject as a prefix.
                    bodies.add(message.getRecipients(Message.RecipientType.TO)[0] + " " + message.getSubject() + " " + GreenMailUtil.getBody(message));
                }
            }
            Thread.sleep(100);
        }
        // Exactly two: a mail sent for the refused address, with its 'Cm tides' subject, would
        // make a third.
        assertEquals(2, bodies.size(), bodies.toString());
        String lanterns = bodies.stream().filter(body -> body.startsWith("cm-friend@portaro.test Cm lanterns")).findFirst().orElseThrow();
        // The lanterns' mail must hold the author, the subtitle, copy 901's signature, the status
        // name and a path to the record's page.
        assertTrue(lanterns.contains("Oskvar, Lid") && lanterns.contains("a winter tale") && lanterns.contains("Cm-S-1") && lanterns.contains("Cm on shelf")
                && lanterns.contains("/#!/records/" + LANTERNS), lanterns);
        assertTrue(bodies.stream().anyMatch(body -> body.startsWith("cm-other@portaro.test Cm tides") && body.contains("Cm Harbour tides")), bodies.toString());
    }

    /**
     * Discards copy 901 by pointing it at a ubytky row, mails the lanterns, and restores the copy
     * before any assertion. The mail must list copy 902's signature and not 901's.
     */
    @Test
    void aRecordMailedByTheBundledTemplateListsNoDiscardedExemplar() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where id_ubytek = 901");
            // The sort key column holds what SorterStringBuilder.parseAndBuild makes of the
            // discard number, the same helper the discard search relies on.
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (901, 'CMU-0005', 'Cm worn out', current_date, '" + SorterStringBuilder.parseAndBuild("CMU-0005") + "')");
            st.executeUpdate("update kat1_5 set fk_ubytek = 901 where id_ex = 901");
        }
        String mail = "{\"record\":\"%s\",\"recipientEmail\":\"cm-discard@portaro.test\",\"subject\":\"Dm lanterns\",\"template\":\"html/document-mail.vtl\"}";
        HttpResponse<String> sent = program.send(program.signedIn("cm1", "secret-cm1"), "POST", "/api/records/" + LANTERNS + "/templated-mail", mail.formatted(LANTERNS));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Only the copy's link to the discard is undone; the ubytky row 901 stays and is
            // deleted again by the next test that inserts it.
            st.executeUpdate("update kat1_5 set fk_ubytek = null where id_ex = 901");
        }
        assertEquals(200, sent.statusCode(), sent.body());
        String body = null;
        // The same polling as the other mail test, but by the exact subject 'Dm lanterns', which
        // no other test uses. body stays null if the mail never comes, and the assertion then
        // fails with null.
        for (int i = 0; i < 100 && body == null; i++) {
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getSubject().equals("Dm lanterns")) {
                    body = GreenMailUtil.getBody(message);
                }
            }
            Thread.sleep(100);
        }
        assertTrue(body != null && body.contains("Cm-S-2") && !body.contains("Cm-S-1"), body);
    }

    /**
     * Branch 3770 holds two documents, one through a live holding and one through a holding that
     * has a deletion event. The search of the local-root data source must return the first and not
     * the second. The rows are removed before the assertion, so a failure leaves nothing behind.
     */
    @Test
    void theUnionCatalogueLeavesOutADocumentWhoseOnlyHoldingWasDeleted() throws Exception {
        String kept = "00000000-0000-4000-8000-000000003771";
        String gone = "00000000-0000-4000-8000-000000003772";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.execute("delete from record_holding where record_id in ('%1$s', '%2$s'); delete from kat1_4 where record_id in ('%1$s', '%2$s'); delete from record where id in ('%1$s', '%2$s')".formatted(kept, gone));
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 900, 4, 'Cm Quinceorchard kept', 1, %s, %s), ('%s', 900, 4, 'Cm Quinceorchard gone', 1, %s, %s)".formatted(kept, EVENT, EVENT, gone, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3771), ('%s', 3772)".formatted(kept, gone));
            // The second holding gets EVENT as its deletion event, and that is all that marks it
            // deleted.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id, deletion_event_id) values ('%s', 3770, %s, null), ('%s', 3770, %s, %s)".formatted(kept, EVENT, gone, EVENT, EVENT));
        }
        // The answer is checked for the record ids rather than their names.
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=Quinceorchard&datasource=local-root", null).body();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.execute("delete from record_holding where record_id in ('%1$s', '%2$s'); delete from kat1_4 where record_id in ('%1$s', '%2$s'); delete from record where id in ('%1$s', '%2$s')".formatted(kept, gone));
        }
        assertTrue(found.contains(kept) && !found.contains(gone), found);
    }

    /**
     * With copy 901 free and 902 lent to cm2, the lanterns must report one free copy out of two
     * loanable ones and offer pick-up. 901 alone is free and can be picked up. 902 names cm2 as
     * holder, is lent, and offers only the standard reservation. An unknown copy id gives 404.
     */
    @Test
    void availabilityShowsFreeAndLentExemplars() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String document = program.send(client, "GET", "/api/availability?document=" + LANTERNS, null).body();
        assertTrue(document.contains("\"freeExemplarsCount\":1") && document.contains("\"loanableExemplarsCount\":2") && document.contains("\"name\":\"pickupability\""), document);
        String free = program.send(client, "GET", "/api/availability?exemplar=901", null).body();
        assertTrue(free.contains("\"free\":true") && free.contains("\"lent\":false") && free.contains("\"name\":\"pickupability\""), free);
        String lent = program.send(client, "GET", "/api/availability?exemplar=902", null).body();
        // holderId is checked with a comma after it, so a longer id that starts with the same
        // digits does not pass.
        assertTrue(lent.contains("\"holderId\":" + userId("cm2") + ",") && lent.contains("\"lent\":true") && lent.contains("\"free\":false")
                && lent.contains("\"name\":\"standardReservability\"") && !lent.contains("pickupability"), lent);
        HttpResponse<String> unknown = program.send(client, "GET", "/api/availability?exemplar=949", null);
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    /**
     * The tides' own directory is 3650, the parent, and its files are one level down. The
     * availability must still link to the full text in the media viewer, with that directory as
     * the root.
     */
    @Test
    void theAvailabilityOfADocumentWithFilesLinksToItsFullTextInWords() throws Exception {
        // the tides' directory holds the thesis and its review (omFixtures)
        String tides = program.send(HttpClient.newHttpClient(), "GET", "/api/availability?document=" + TIDES, null).body();
        assertTrue(tides.contains("\"text\":\"Zobrazit plný text\"") && tides.contains("media-viewer?rootDirectory=3650"), tides);
    }

    /**
     * CitationService is unset after start, so no styles are listed and a citation is answered
     * with 404. After the setting is written and the caches dropped, the template style is listed
     * and renders the author, the italic title with subtitle, or the title alone for the tides. An
     * unknown style stays 404. The setting is left for stop or a later test to delete.
     */
    @Test
    void citationsAreOffUntilTheTemplateServiceIsSet() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        assertEquals("[]", program.send(client, "GET", "/api/citations/styles", null).body());
        // Asked for as text/html, the form in which citations are returned below.
        assertEquals(404, program.send(client, "GET", "/api/citations/" + LANTERNS + "?style=template", null, "Accept", "text/html").statusCode());

        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_RECORD', 'CitationService', 1, 'Template')");
        }
        // All caches are dropped as cm3 so the new setting takes effect; the same call is made
        // wherever a test changes settings.
        program.basic(client, "cm3", "secret-cm3", "/api/cache/invalidate-all");
        assertTrue(program.send(client, "GET", "/api/citations/styles", null).body().contains("{\"id\":\"template\""));
        String lanterns = program.send(client, "GET", "/api/citations/" + LANTERNS + "?style=template", null, "Accept", "text/html").body();
        // The author, a full stop, the title and subtitle joined by ' : ' inside <i>, then a
        // closing full stop.
        assertTrue(lanterns.contains("Oskvar, Lid. <i>Cm Lanterns of Brevik : a winter tale</i>."), lanterns);
        String tides = program.send(client, "GET", "/api/citations/" + TIDES + "?style=template", null, "Accept", "text/html").body();
        // The tides have no author, so the citation is only the italic title and a full stop,
        // after stripping white space.
        assertTrue(tides.strip().equals("<i>Cm Harbour tides</i>."), tides);
        HttpResponse<String> unknownStyle = program.send(client, "GET", "/api/citations/" + TIDES + "?style=iso690", null, "Accept", "text/html");
        assertEquals(404, unknownStyle.statusCode(), unknownStyle.body());
    }

    /**
     * Sets the template service, drops the caches and asks for the styles in English. The style
     * must have its English name, and no Czech 'Citace' may appear. The setting is deleted and the
     * caches dropped again in finally.
     */
    @Test
    void aVisitorBrowsingInEnglishSeesTheTemplateCitationStyleNamedInEnglish() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_RECORD', 'CitationService', 1, 'Template')");
        }
        try {
            program.basic(client, "cm3", "secret-cm3", "/api/cache/invalidate-all");
            // The language comes only from the Accept-Language header, since the client has no
            // session.
            String styles = program.send(client, "GET", "/api/citations/styles", null, "Accept-Language", "en").body();
            assertTrue(styles.contains("{\"id\":\"template\"") && styles.contains("Citation by template") && !styles.contains("Citace"), styles);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_RECORD' and fk_klic = 'CitationService'");
            }
            program.basic(client, "cm3", "secret-cm3", "/api/cache/invalidate-all");
        }
    }

    /**
     * Record 6300's stored title holds <, > and &. The HTML citation must escape all three, giving
     * &lt;, &gt; and &amp; inside the <i> element.
     */
    @Test
    void theCitationOfABookWhoseTitleHoldsAngleBracketsReadsTheWholeTitle() throws Exception {
        // record 6300: a book titled with a tag in angle brackets, cited by the bundled template
        String tags = "00000000-0000-4000-8000-000000006300";
        // The first delete removes the citation setting, so the same string clears leftovers
        // before the test and turns citations off again after it.
        String clean = "delete from ini_file where fk_sekce = 'OPAC_RECORD' and fk_klic = 'CitationService'; delete from record_field where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'".formatted(tags);
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_RECORD', 'CitationService', 1, 'Template')");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Lanterns in <canvas> & co', 1, %s, %s)".formatted(tags, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 6300)".formatted(tags));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Cm Lanterns in <canvas> & co', true, now())".formatted(tags));
        }
        try {
            program.basic(client, "cm3", "secret-cm3", "/api/cache/invalidate-all");
            String citation = program.send(client, "GET", "/api/citations/" + tags + "?style=template", null, "Accept", "text/html").body();
            // The whole citation is compared, so an unescaped or a cut-off title both fail.
            assertEquals("<i>Cm Lanterns in &lt;canvas&gt; &amp; co</i>.", citation.strip());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.basic(client, "cm3", "secret-cm3", "/api/cache/invalidate-all");
        }
    }

    /**
     * A 787 field with $i, $t and $g at subfield indexes 0, 1 and 2. The detail must join $i and
     * $t with a space as field787Value and give $g separately as partValue.
     */
    @Test
    void aDocumentOfOneSeriesShowsTheSeriesAndItsPartOnItsDetail() throws Exception {
        // record 3750: a book of the series 'Cm Lantern cycle' (787 $i 'Z cyklu', $t, $g its part)
        String ember = "00000000-0000-4000-8000-000000003750";
        String clean = "delete from record_field where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'".formatted(ember);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Field types of 787 and its three subfields are added only where missing. They are
            // never deleted, as the cleanup string leaves field_type alone.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d787', 'Other relationship', 'TEXT', 0, false, 1, 'physical'), "
                    + "('d787.i', 'Relationship', 'TEXT', 0, true, 1, 'physical'), ('d787.t', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d787.g', 'Part', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Ember tales', 1, %s, %s)".formatted(ember, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3750)".formatted(ember));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Cm Ember tales', true, now()), ('%1$s', 'd787', 0, 'i', 0, 'Z cyklu', true, now()), "
                    + "('%1$s', 'd787', 0, 't', 1, 'Cm Lantern cycle', true, now()), ('%1$s', 'd787', 0, 'g', 2, '2', true, now())").formatted(ember));
        }
        try {
            String view = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + ember + "/view", null).body();
            // (?s) lets .* run across line breaks; the escaped brackets require relatedRecordItems
            // to hold exactly this one object.
            assertTrue(view.matches("(?s).*\"relatedRecordItems\":\\[\\{\"field787Value\":\"Z cyklu Cm Lantern cycle\",\"partValue\":\"2\"}].*"), view);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * The public statistics must give fond Cm books a first value of 2, the two shared documents,
     * and report enters, logins and active loans. Granularity 2 must be echoed back, and the
     * landing page must count at least one document and report new documents. A granularity that
     * is not a number must give an error status whose body names the value.
     */
    @Test
    void publicAndLandingPageStatisticsCountTheCatalogue() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> stats = program.send(client, "GET", "/api/stats/public", null);
        assertEquals(200, stats.statusCode(), stats.body());
        assertTrue(stats.body().contains("{\"name\":\"Cm books\",\"value\":{\"first\":2,") && stats.body().contains("\"entersAndLoginsCounts\":{")
                && stats.body().contains("\"activeLoansCount\":{\"count\":"), stats.body());
        String monthly = program.send(client, "GET", "/api/stats/public?timeGranularity=2", null).body();
        assertTrue(monthly.contains("\"timeGranularity\":{\"id\":2") && monthly.contains("\"entersAndLoginsCounts\":{"), monthly);
        HttpResponse<String> landing = program.send(client, "GET", "/api/stats/landing-page", null);
        assertEquals(200, landing.statusCode(), landing.body());
        // [1-9] right after the count's colon rules out a count of 0 or a missing number.
        assertTrue(landing.body().matches("(?s).*\"documentsCount\":\\{\"count\":[1-9].*") && landing.body().contains("\"newDocumentsCount\":{\"count\":"), landing.body());

        HttpResponse<String> badGranularity = program.send(client, "GET", "/api/stats/public?timeGranularity=weekly", null);
        // The status is only required to be 400 or above.
        assertTrue(badGranularity.statusCode() >= 400 && badGranularity.body().contains("weekly"), badGranularity.body());
    }

    /**
     * The form must label its from, to and grouping fields in Czech and offer day, month and year
     * as ids 5, 2 and 1. Id 2 is the monthly value the statistics test sends.
     */
    @Test
    void thePublicStatisticsFormNamesItsFieldsAndGroupings() throws Exception {
        String form = program.send(HttpClient.newHttpClient(), "GET", "/api/stats/public/formSettings", null).body();
        assertTrue(form.contains("\"label\":\"Od\"") && form.contains("\"label\":\"Do\"") && form.contains("\"label\":\"Seskupit\"")
                && form.contains("{\"id\":5,\"text\":\"Den\"}") && form.contains("{\"id\":2,\"text\":\"Měsíc\"}") && form.contains("{\"id\":1,\"text\":\"Rok\"}"), form);
    }

    /**
     * Asks for the OpenSearch description as XML. Its search template must end in
     * /search?q={searchTerms} followed by the closing quote of the attribute.
     */
    @Test
    void theOpenSearchDescriptionLeadsToTheCatalogueSearch() throws Exception {
        HttpResponse<String> description = program.send(HttpClient.newHttpClient(), "GET", "/opensearch.xml", null, "Accept", "application/xml");
        assertEquals(200, description.statusCode(), description.body());
        assertTrue(description.body().contains("<OpenSearchDescription") && description.body().contains("/search?q={searchTerms}\""), description.body());
    }

    /**
     * For the lanterns, catalogue 3650 must be linked as its base address plus /documents/ plus
     * 4711, and 3651 through its permalink with 815 filled in, both with their names. The tides'
     * number 99 must be absent. For the tides only the 99 link appears. A request without a record
     * gives 400, and an unknown record 404.
     */
    @Test
    void theOccurrencesOfARecordInOtherLibrariesLinkToTheirCatalogues() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String lanterns = program.send(client, "GET", "/api/foreign-occurrences?record=" + LANTERNS, null).body();
        assertTrue(lanterns.contains("\"id\":3650") && lanterns.contains("\"databaseId\":3650") && lanterns.contains("https://katalog.liberec.test/documents/4711")
                && lanterns.contains("\"databaseId\":3651") && lanterns.contains("https://opac.jablonec.test/detail?id=815") && !lanterns.contains("/99"), lanterns);
        assertTrue(lanterns.contains("Om Liberec") && lanterns.contains("Om Jablonec"), lanterns);
        String tides = program.send(client, "GET", "/api/foreign-occurrences?record=" + TIDES, null).body();
        // The tides' links must not include the lanterns' number 4711 in the same catalogue.
        assertTrue(tides.contains("https://katalog.liberec.test/documents/99") && !tides.contains("4711"), tides);

        HttpResponse<String> missing = program.send(client, "GET", "/api/foreign-occurrences", null);
        assertEquals(400, missing.statusCode(), missing.body());
        HttpResponse<String> unknown = program.send(client, "GET", "/api/foreign-occurrences?record=00000000-0000-4000-8000-000000003699", null);
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    /**
     * Link 3653 points at the catalogue on the closed local port, so the remote call cannot
     * connect. The body must carry the Czech message that the remote service is unavailable; the
     * status is not checked.
     */
    @Test
    void theAvailabilityInAnotherLibraryThatDoesNotAnswerIsRefusedInWords() throws Exception {
        HttpResponse<String> availability = program.send(HttpClient.newHttpClient(), "GET", "/api/foreign-occurrences/3653/foreign-availability", null);
        assertTrue(availability.body().contains("Vzdálená služba není dostupná"), availability.body());
    }

    /**
     * Discards copy 901 with number CMU-0005 and puts both copies into fond 900, so cm3's copy
     * search looks at them. The range CMU-0001 to CMU-0009 finds 901 only, a range starting at
     * CMU-0006 misses it, and asking for deleted but not active copies finds only 901. The copies
     * are reset before the assertions.
     */
    @Test
    void discardedExemplarsAreFoundByTheirDiscardNumbers() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where id_ubytek = 901");
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (901, 'CMU-0005', 'Cm worn out', current_date, '" + SorterStringBuilder.parseAndBuild("CMU-0005") + "')");
            st.executeUpdate("update kat1_5 set fk_ubytek = 901 where id_ex = 901");
            // the exemplar search looks in the exemplar fonds of the user
            st.executeUpdate("update kat1_5 set fk_dokfond = 900 where id_ex in (901, 902)");
        }
        HttpClient client = HttpClient.newHttpClient();
        // includeDeleted=true is needed because a discarded copy counts as deleted in this search.
        String inRange = program.basic(client, "cm3", "secret-cm3", "/api/search?kind=exemplar&includeDeleted=true&discardNumberStart=CMU-0001&discardNumberEnd=CMU-0009").body();
        String outOfRange = program.basic(client, "cm3", "secret-cm3", "/api/search?kind=exemplar&includeDeleted=true&discardNumberStart=CMU-0006").body();
        String onlyDiscarded = program.basic(client, "cm3", "secret-cm3", "/api/search?kind=exemplar&includeDeleted=true&includeActive=false").body();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Undoes both the discard link and the fond in one update; the ubytky row itself
            // stays.
            st.executeUpdate("update kat1_5 set fk_ubytek = null, fk_dokfond = null where id_ex in (901, 902)");
        }
        // "id":901 with a comma after it, so an id such as 9010 cannot satisfy the check.
        assertTrue(inRange.contains("\"id\":901,") && !inRange.contains("\"id\":902,"), inRange);
        assertTrue(!outOfRange.contains("\"id\":901,"), outOfRange);
        assertTrue(onlyDiscarded.contains("\"id\":901,") && !onlyDiscarded.contains("\"id\":902,"), onlyDiscarded);
    }

    /**
     * Discarded copy 901 is left out of the document's copy list and shown when
     * includeDeleted=true is given; 902 appears in both. The link to the discard is undone before
     * the assertions.
     */
    @Test
    void theExemplarsTabOfADocumentLeavesOutItsDiscardedExemplarUnlessAskedFor() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where id_ubytek = 901");
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (901, 'CMU-0005', 'Cm worn out', current_date, '" + SorterStringBuilder.parseAndBuild("CMU-0005") + "')");
            st.executeUpdate("update kat1_5 set fk_ubytek = 901 where id_ex = 901");
        }
        HttpClient client = HttpClient.newHttpClient();
        String tab = program.send(client, "GET", "/api/exemplars?document=" + LANTERNS, null).body();
        String withDiscarded = program.send(client, "GET", "/api/exemplars?document=" + LANTERNS + "&includeDeleted=true", null).body();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("update kat1_5 set fk_ubytek = null where id_ex = 901");
        }
        assertTrue(!tab.contains("\"id\":901,") && tab.contains("\"id\":902,"), tab);
        assertTrue(withDiscarded.contains("\"id\":901,") && withDiscarded.contains("\"id\":902,"), withDiscarded);
    }

    /**
     * Copy 901 becomes a binding (typ_cisla 1) with a vazba row and 902 an issue (typ_cisla 2)
     * with an issues row. Their details must read the volume, year and issue range from vazba and
     * the issue name and evidence number from issues. The copy search by bundled year must find
     * only the binding. Everything is undone before the assertions.
     */
    @Test
    void aBindingShowsItsBundledVolumeAndAnIssueItsNameFromTheirOwnTables() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from vazba where fk_ex = 901");
            st.executeUpdate("delete from issues where fk_ex = 902");
            st.executeUpdate("insert into vazba (fk_ex, volume, rok_vol, rozm_cisel) values (901, '12', '2031', '1-6')");
            st.executeUpdate("insert into issues (fk_ex, nazev_cisla, evid_cislo) values (902, 'Cm spring issue', 'CM-E-7')");
            // typ_cisla tells the program which table to read; the vazba and issues rows alone
            // would not show up otherwise.
            st.executeUpdate("update kat1_5 set typ_cisla = 1 where id_ex = 901");
            st.executeUpdate("update kat1_5 set typ_cisla = 2 where id_ex = 902");
            // the exemplar search looks in the exemplar fonds of the user
            st.executeUpdate("update kat1_5 set fk_dokfond = 900 where id_ex in (901, 902)");
        }
        HttpClient client = HttpClient.newHttpClient();
        String binding = program.basic(client, "cm3", "secret-cm3", "/api/exemplars/901").body();
        String issue = program.basic(client, "cm3", "secret-cm3", "/api/exemplars/902").body();
        // This search as cm3 needs fond 900 set on the copies.
        String byBundledYear = program.basic(client, "cm3", "secret-cm3", "/api/search?kind=exemplar&bundledVolumeYear=2031").body();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("update kat1_5 set typ_cisla = null, fk_dokfond = null where id_ex in (901, 902)");
            st.executeUpdate("delete from vazba where fk_ex = 901");
            st.executeUpdate("delete from issues where fk_ex = 902");
        }
        assertTrue(binding.contains("\"bundledVolumeNumber\":\"12\"") && binding.contains("\"bundledVolumeYear\":\"2031\"")
                && binding.contains("\"bundledVolumeIssueRange\":\"1-6\""), binding);
        assertTrue(issue.contains("\"issueName\":\"Cm spring issue\"") && issue.contains("\"issueEvidenceNumber\":\"CM-E-7\""), issue);
        assertTrue(byBundledYear.contains("\"id\":901,") && !byBundledYear.contains("\"id\":902,"), byBundledYear);
    }

    /**
     * Two sequences: 901 for all fonds, with prefix CMG-, current body 4 and length 3, and 902 for
     * fond 900 only, with prefix CMF-, current body 7 and length 3. The lanterns are in fond 900,
     * so the offered number must come from 902: 7 plus 1 is 8, padded to three digits, which gives
     * CMF-008. Both sequences are deleted before the assertions.
     */
    @Test
    void aNewExemplarIsOfferedTheNextAccessNumberOfItsFondsOwnSequenceBeforeTheGeneralOne() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from def_prircis_rady where id_prircis in (901, 902)");
            st.executeUpdate("insert into def_prircis_rady (id_prircis, fk_dokfond, fk_lokace, prir_pref, prir_telo, prir_delka, prir_suff) values "
                    + "(901, null, null, 'CMG-', 4, 3, null), (902, 900, null, 'CMF-', 7, 3, null)");
        }
        // Sent with Basic authorization as cm3, for the lanterns in department 1.
        HttpResponse<String> identifiers = program.send(HttpClient.newHttpClient(), "POST", "/api/exemplars/identifiers", "{\"document\":\"" + LANTERNS + "\",\"department\":1}",
                "Authorization", RunningProgram.basicAuthorization("cm3", "secret-cm3"));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from def_prircis_rady where id_prircis in (901, 902)");
        }
        assertEquals(200, identifiers.statusCode(), identifiers.body());
        assertTrue(identifiers.body().contains("\"accessNumber\":\"CMF-008\""), identifiers.body());
    }

    /**
     * Discard 903, CMU-0009, has a sort key, and discard 904, CMU-0002, has none. The form for
     * discarding copy 901 must offer CMU-0010, the highest number plus one at the same four
     * digits. The status appears only in the failure message.
     */
    @Test
    void theDiscardFormOffersTheNumberAfterTheHighestDiscardNumber() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where id_ubytek in (903, 904)");
            // a discard with its sort key (as the discarder writes it) and an older one without
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (903, 'CMU-0009', 'Cm lost', current_date, 'CMU-0000000009'), "
                    + "(904, 'CMU-0002', 'Cm torn', current_date, null)");
        }
        // The form is asked for with only the copy's id, so the number comes from the program.
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "POST", "/api/exemplars/discard", "{\"exemplar\":901}",
                "Authorization", RunningProgram.basicAuthorization("cm3", "secret-cm3"));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ubytky where id_ubytek in (903, 904)");
        }
        assertTrue(form.body().contains("\"discardNumber\":\"CMU-0010\""), form.statusCode() + " " + form.body());
    }

    /**
     * A thesis link with only id_dipl must redirect (302) to the media viewer of directory 3650,
     * opening file 3650, the text of category 11, with an origin that includes the tides' id.
     * typ=1 opens file 3651, the review. An unknown typ gives an error status and no Location
     * header, and no id_dipl gives 400.
     */
    @Test
    void legacyThesisLinksLeadToTheThesisFilesInTheMediaViewer() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> text = program.send(client, "GET", "/diplomovaPrace.php?id_dipl=3650", null, "Accept", "text/html");
        assertEquals(302, text.statusCode(), text.body());
        // The Location is matched as a whole: directory, then file, then an origin with the tides'
        // id somewhere after it.
        assertTrue(text.headers().firstValue("Location").orElseThrow().matches(".*/media-viewer\\?rootDirectory=3650&file=3650&origin=.*" + TIDES + ".*"), text.headers().toString());
        HttpResponse<String> review = program.send(client, "GET", "/diplomovaPrace.php?id_dipl=3650&typ=1", null, "Accept", "text/html");
        assertEquals(302, review.statusCode(), review.body());
        assertTrue(review.headers().firstValue("Location").orElseThrow().contains("file=3651"), review.headers().toString());

        HttpResponse<String> unknownType = program.send(client, "GET", "/diplomovaPrace.php?id_dipl=3650&typ=7", null, "Accept", "text/html");
        assertTrue(unknownType.statusCode() >= 400 && unknownType.headers().firstValue("Location").isEmpty(), unknownType.statusCode() + " " + unknownType.body());
        assertEquals(400, program.send(client, "GET", "/diplomovaPrace.php", null, "Accept", "text/html").statusCode());
    }

    /**
     * Each row is a field name, its JSON value (strings quoted, numbers bare) and the Czech title
     * the complex search must show for it. Location 990 is inserted first and the caches dropped,
     * so the location field has a real location to name.
     */
    @Test
    void aSearchByAFieldOfTheSearchFormsIsTitledByTheField() throws Exception {
        // The lanterns' id with its JSON quotes already included, used for the three record
        // fields.
        String record = "\"00000000-0000-4000-8000-000000000901\"";
        String[][] fieldValueTitle = {
                {"signature", "\"S1\"", "Signatura"}, {"accessNumber", "\"A1\"", "Přírůstkové číslo"}, {"location", "990", "Lokace"},
                {"fond", "900", "Fond"}, {"documentFond", "900", "Fond dokumentu"}, {"authorityFond", "900", "Fond autority"},
                {"department", "1", "Oddělení"}, {"unrestrictedDepartment", "1", "Oddělení bez omezení"}, {"draftDepartment", "1", "Oddělení konceptu"},
                {"recordCreationDate", "\"2020-01-01T00:00:00Z\"", "Datum vytvoření"}, {"documentStatus", "4", "Stav dokumentu"},
                {"recordLoanSource", "\"EREADING\"", "Zdroj výpůjčky"}, {"recordFileCategory", "1", "Kategorie souboru"},
                {"recordId", record, "Záznam"}, {"recordRelatedRecord", record, "Související záznam"}, {"recordSourceRecord", record, "Zdrojový záznam"}};
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (990, 'Cm store', 'CM', 990)");
            try {
                program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/cache/invalidate-all");
                for (String[] field : fieldValueTitle) {
                    // The value goes in raw, so a string's quotes come from the table; the first
                    // row gives {"field":"signature","eq":{"value":"S1"}}.
                    String restriction = URLEncoder.encode("{\"field\":\"" + field[0] + "\",\"eq\":{\"value\":" + field[1] + "}}", StandardCharsets.UTF_8);
                    HttpResponse<String> found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + restriction, null);
                    assertEquals(200, found.statusCode(), field[0] + ": " + found.body());
                    assertTrue(found.body().contains(field[2]), field[0] + ": " + found.body());
                }
            } finally {
                // The location is deleted in the inner finally while the connection is still open.
                st.executeUpdate("delete from def_lokace where id_lokace = 990");
            }
        }
    }

    /**
     * The provenance map's form must label its name, library type and year fields in words and
     * name two library types. No raw key starting with provmap. may be left in the body.
     */
    @Test
    void theSearchFormOfTheProvenanceMapNamesItsCriteriaAndLibraryTypesInWords() throws Exception {
        HttpResponse<String> form = program.send(HttpClient.newHttpClient(), "GET", "/api/places-history/form", null);
        assertEquals(200, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"label\":\"Název\"") && form.body().contains("\"label\":\"Typ knihovny\"") && form.body().contains("\"label\":\"Rok\"")
                && form.body().contains("\"text\":\"Šlechtické knihovny\"") && form.body().contains("\"text\":\"Lékařské knihovny\""), form.body());
        assertTrue(!form.body().contains("provmap."), form.body());
    }

    /**
     * As cm3, the record search must offer sorting by name, author and year with their ids in that
     * order, the copy search sorting by discard number, and the file search form a field q with
     * its Czech label and placeholder.
     */
    @Test
    void theRecordAndExemplarSearchesOfferTheirSortingsAndTheFileSearchFormItsQueryFieldInWords() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String records = program.basic(client, "cm3", "secret-cm3", "/api/search?type=global&q=cm").body();
        String exemplars = program.basic(client, "cm3", "secret-cm3", "/api/search?kind=exemplar").body();
        String files = program.basic(client, "cm3", "secret-cm3", "/api/search?type=file-search&kind=file").body();
        // The record sortings are matched from the start of availableSortings, so sorting by name
        // has to come first.
        assertTrue(records.contains("\"availableSortings\":[{\"text\":\"Podle názvu\",\"id\":\"PNAZEV\"") && records.contains("{\"text\":\"Podle autora\",\"id\":\"REZS_AUTOR\"")
                && records.contains("{\"text\":\"Podle roku vydání\",\"id\":\"REZS_ROK\""), records);
        assertTrue(exemplars.contains("{\"text\":\"Číslo úbytku vzestupně\",\"id\":\"discardNumber\""), exemplars);
        assertTrue(files.contains("\"placeholder\":\"Hledat soubor\"") && files.contains("\"label\":\"Hledat soubor\",\"fieldName\":\"q\""), files);
    }

    /**
     * cm3 saves a sub-search links setting for department 1 whose value is a JSON array held as a
     * string. The anonymous listing must show its url, text and class. The setting is deleted in
     * finally with the same authorization.
     */
    @Test
    void theLinksSetUnderTheSearchOfTheDepartmentAreListedForThePage() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("cm3", "secret-cm3");
        // Each backslash-quote becomes a plain quote escaped inside the outer JSON string, so the
        // server receives the array as text.
        String links = "[{\\\"url\\\":\\\"https://elsewhere.cm.test/search\\\",\\\"text\\\":\\\"Cm elsewhere\\\",\\\"class\\\":\\\"cm-link\\\"}]";
        // The setting id names the key and department 1, with nothing after the last colon.
        program.send(client, "POST", "/api/settings", "{\"id\":\"gui.components.subSearchLinks:1:\",\"value\":\"" + links + "\"}", "Authorization", auth);
        try {
            HttpResponse<String> listed = program.send(client, "GET", "/api/gui-components/sub-search-links", null);
            assertEquals(200, listed.statusCode(), listed.body());
            assertTrue(listed.body().contains("\"url\":\"https://elsewhere.cm.test/search\"") && listed.body().contains("Cm elsewhere")
                    && listed.body().contains("\"class\":\"cm-link\""), listed.body());
        } finally {
            program.send(client, "DELETE", "/api/settings/gui.components.subSearchLinks:1:", null, "Authorization", auth);
        }
    }

    /**
     * Creates su, id 3697, in department 1, then creates and publishes two records through the
     * editing API, Zephyr before Amber. The anonymous document index of fond 900 must list Amber
     * before Zephyr.
     */
    @Test
    void theDocumentIndexListsTheDocumentsCataloguedInTheProgramByTheirNames() throws Exception {
        // su, the administrator with the cataloguing licence, catalogues two books, the later one first in the alphabet
        String su = "delete from vaz_uziv_pujc where fk_uziv = 3697; delete from def_uziv where fk_uziv = 3697; delete from osoby where fk_uziv = 3697; delete from uzivatele where id_uziv = 3697";
        // Every record of fond 900 except the two shared ones: the two made here, and also any
        // other record that happens to be in fond 900 when the cleanup runs.
        String catalogued = "(select id from record where fk_fond = 900 and id not in (" + RECORDS + "))";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(su);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3697, 'Cm su', 'su Cm', 'su', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3697, 'Cm', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3697, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3697, 1)");
        }
        try {
            HttpClient admin = program.signedIn("su", "secret-su");
            for (String name : new String[] {"Cm Zephyr dunes", "Cm Amber dunes"}) {
                // Each call starts a draft editation of a document in fond 900.
                String created = program.send(admin, "POST", "/api/record-editations", "{\"subkind\":\"document\",\"fond\":900}").body();
                // The editation id is taken as the first id that follows "type":"document".
                String editation = created.replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
                // %23 is an encoded #, so the path names d245#0.a#0, the $a of the first 245
                // field.
                program.send(admin, "POST", "/api/record-editations/v2/" + editation + "/fields/d245%230.a%230", "{\"value\":\"" + name + "\"}");
                // The publish answer must report draft false; the creation answer is shown if it
                // does not.
                assertTrue(program.send(admin, "POST", "/api/record-editations/" + editation + "/publish", null).body().contains("\"draft\":false"), created);
            }
            String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=document-index&fond=900", null).body();
            // indexOf above 0 makes Amber required, and the comparison checks the order. If Zephyr
            // were missing, its indexOf would be -1 and the comparison would fail.
            assertTrue(index.indexOf("\"name\":\"Cm Amber dunes\"") > 0 && index.indexOf("\"name\":\"Cm Amber dunes\"") < index.indexOf("\"name\":\"Cm Zephyr dunes\""), index);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Rows that depend on the records are deleted table by table, then the directories
                // the records were given, then the records, then su.
                for (String table : new String[] {"record_field", "record_key", "record_holding", "record_operation", "kat1_4"}) {
                    st.executeUpdate("delete from " + table + " where record_id in " + catalogued);
                }
                st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where id in " + catalogued + ")");
                st.executeUpdate("delete from record where id in " + catalogued);
                st.executeUpdate(su);
            }
        }
    }

    /**
     * cm3 creates a collection and asks to mail it. The answer must be a form to submit, with a
     * recipientEmail field and the collection mail template as its choice. The collection is
     * deleted in finally.
     */
    @Test
    void aLibrarianWithoutAnEmailMailingACollectionIsGivenTheFormToEnterTheAddress() throws Exception {
        // cm3 has no e-mail, so the recipient stays empty after the defaults
        HttpClient cm3 = program.signedIn("cm3", "secret-cm3");
        String created = program.send(cm3, "POST", "/api/record-collections", "{\"name\":\"Cm mailed shelf\"}").body();
        // The same cut as for comment ids, from the collection's save answer.
        String collection = created.replaceAll("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        try {
            String form = program.send(cm3, "POST", "/api/record-collections/mail", "{\"recordCollection\":\"%s\"}".formatted(collection)).body();
            assertTrue(form.contains("\"responseType\":\"SubmittingForm\"") && form.contains("\"fieldName\":\"recipientEmail\"")
                    && form.contains("\"id\":\"html/record-collection-mail.vtl\""), form);
        } finally {
            program.send(cm3, "DELETE", "/api/record-collections/" + collection, null);
        }
    }

    /**
     * One library with two seats, 370 fields 0 and 1, each with a year, a place and a country, and
     * both places geocoded. After a refill, the lower-case place 'om lhota' must return the seat
     * named Om Lhota with its own from-year and not the other seat's year.
     */
    @Test
    void aPlaceOfTheProvenanceMapIsNamedByItsOwnPlaceAndFoundOnlyByIt() throws Exception {
        // the library's two seats, in Om Kocourkov from 1750 and in Om Lhota from 1820 (coordinates of both kept by the geocoding table)
        String geocoded = "delete from opac_geocoding where country = 'om czechia'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(geocoded);
            // Country and city are in lower case here, while the 370 fields hold the capitalised
            // names.
            st.executeUpdate("insert into opac_geocoding (country, city, lat, lng) values ('om czechia', 'om kocourkov', 49.5, 15.5), ('om czechia', 'om lhota', 50.1, 14.9)");
            omProvenanceLibrary(st, "('%1$s', 'a370', 0, 's', 0, '1750'), ('%1$s', 'a370', 0, 'f', 1, 'Om Kocourkov'), ('%1$s', 'a370', 0, 'c', 2, 'Om Czechia'), "
                    + "('%1$s', 'a370', 1, 's', 0, '1820'), ('%1$s', 'a370', 1, 'f', 1, 'Om Lhota'), ('%1$s', 'a370', 1, 'c', 2, 'Om Czechia')");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            // The refill runs as cm3 so the map is built from the library just set up.
            program.send(client, "POST", "/api/places-history/refill", null, "Authorization", RunningProgram.basicAuthorization("cm3", "secret-cm3"));
            String lhota = program.send(client, "POST", "/api/places-history", "{\"place\":\"om lhota\"}").body();
            // The from-year is checked with a comma after it, so a longer number cannot match.
            assertTrue(lhota.contains("\"fromYear\":1820,") && lhota.contains("\"place\":\"Om Lhota\"") && !lhota.contains("\"fromYear\":1750,"), lhota);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                omProvenanceCleanup(st);
                st.executeUpdate(geocoded);
            }
        }
    }

    /** The refill of the provenance map (POST /api/places-history/refill, also the daily automatic-historical-place-refill) after the library's authority was deleted. */
    @Test
    void theRefilledProvenanceMapLeavesOutALibraryWhoseAuthorityWasDeleted() throws Exception {
        // The library has one seat, and its authority is then given status 99 and a deletion
        // event. The refilled map must not show the library at that place. The library, its type,
        // their fields and the geocoding row are removed in finally.
        String geocoded = "delete from opac_geocoding where country = 'om czechia'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(geocoded);
            st.executeUpdate("insert into opac_geocoding (country, city, lat, lng) values ('om czechia', 'om lhota', 50.1, 14.9)");
            // One 370 field: year, place and country at subfield indexes 0 to 2.
            omProvenanceLibrary(st, "('%1$s', 'a370', 0, 's', 0, '1820'), ('%1$s', 'a370', 0, 'f', 1, 'Om Lhota'), ('%1$s', 'a370', 0, 'c', 2, 'Om Czechia')");
            // deleted as the appserver deletes a record (/smaz_zazn with status 99) or merges it into another authority: status 99 and its deletion event
            st.executeUpdate("update record set record_status_id = 99, deletion_event_id = %s where id = '%s'".formatted(EVENT, OM_LIBRARY));
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            // Refilled as cm3 after the authority is marked deleted.
            program.send(client, "POST", "/api/places-history/refill", null, "Authorization", RunningProgram.basicAuthorization("cm3", "secret-cm3"));
            String lhota = program.send(client, "POST", "/api/places-history", "{\"place\":\"om lhota\"}").body();
            assertTrue(!lhota.contains("Om Library of the Mill"), lhota);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                omProvenanceCleanup(st);
                st.executeUpdate(geocoded);
            }
        }
    }

    /** The library's type linked by a simple authority link in 386 $a (auttyp 2, ^a chr(2) in kataut_1, which the refill picks too). */
    @Test
    void aLibraryWhoseTypeIsASimpleLinkIsFoundOnTheRefilledMapByThatType() throws Exception {
        // The library has one geocoded seat. The 386 $a type is turned into auttyp 2 by the update
        // below, and the map filtered by the medical type must then find the library, with the
        // type named in words.
        String geocoded = "delete from opac_geocoding where country = 'om czechia'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(geocoded);
            st.executeUpdate("insert into opac_geocoding (country, city, lat, lng) values ('om czechia', 'om lhota', 50.1, 14.9)");
            omProvenanceLibrary(st, "('%1$s', 'a370', 0, 's', 0, '1820'), ('%1$s', 'a370', 0, 'f', 1, 'Om Lhota'), ('%1$s', 'a370', 0, 'c', 2, 'Om Czechia')");
            // Only this test's copy of a386.a changes. omProvenanceCleanup deletes that field type
            // afterwards, and the change goes with it.
            st.executeUpdate("update field_type set auttyp = 2 where id = 'a386.a'");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            // Caches are dropped so the changed field type is read before the refill.
            program.basic(client, "cm3", "secret-cm3", "/api/cache/invalidate-all");
            program.send(client, "POST", "/api/places-history/refill", null, "Authorization", RunningProgram.basicAuthorization("cm3", "secret-cm3"));
            // Filters the map by the type record's id, OM_MEDICAL.
            String medical = program.send(client, "POST", "/api/places-history", "{\"professionalType\":[\"" + OM_MEDICAL + "\"]}").body();
            assertTrue(medical.contains("\"name\":\"Om Library of the Mill\"") && medical.contains("\"text\":\"Lékařské knihovny\""), medical);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                omProvenanceCleanup(st);
                st.executeUpdate(geocoded);
            }
        }
    }

    /**
     * Sets up su, id 3697, fonds 20 and 21, a location and code rows all coded CN, record 3660 in
     * fond 21 with status 4 and its copy 3660, and an edit lock threshold of 4 for department 1.
     * Saving the copy must answer 'Record is locked', and the record must still be in fond 21.
     */
    @Test
    void anOrderedRecordWhoseMoveToTheBooksFondIsRefusedAfterItsExemplarIsSavedStaysShownInItsFond() throws Exception {
        // su's copy 3660 of the ordered record 3660 (fond 21, the program moves such a record into the first document fond, 20, once a copy is saved);
        // the record is locked (the library locks records from status 4), so the move is refused
        String ordered = "00000000-0000-4000-8000-000000003660";
        // Semicolon-joined deletes run before and after: the setting and the copy first, then the
        // record's operations, events, fields, keys, holding and numeric id, then the record, the
        // fonds and code rows, and last su.
        String cleanup = "delete from ini_file where fk_sekce = 'record.status' and fk_klic = 'editLockThreshold' and fk_pujc = 1; delete from kat1_5 where id_ex = 3660; "
                + "delete from record_operation where record_id = '" + ordered + "'; delete from event where subject_id = '" + ordered + "'; delete from record_field where record_id = '" + ordered + "'; "
                + "delete from record_key where record_id = '" + ordered + "'; delete from record_holding where record_id = '" + ordered + "'; delete from kat1_4 where record_id = '" + ordered + "'; "
                + "delete from record where id = '" + ordered + "'; delete from def_fond where id_fond in (20, 21); delete from def_lokace where id_lokace = 3660; "
                + "delete from def_temskup where id_temskup = 'CN'; delete from def_zpnab where id_zpnab = 'CN'; delete from def_ucty where id_uctu = 'CN'; "
                + "delete from vaz_uziv_pujc where fk_uziv = 3697; delete from def_uziv where fk_uziv = 3697; delete from osoby where fk_uziv = 3697; delete from uzivatele where id_uziv = 3697";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(cleanup);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3697, 'Cm su', 'su Cm', 'su', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3697, 'Cm', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3697, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3697, 1)");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values "
                    + "(20, 'Cm shelf books', 20, false, true, false, true, true, true, false, false, false, 'standard'), (21, 'Cm ordered books', 21, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3660, 'Cm store', 'CN', 3660)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('CN', 'Cm themes', 3660)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('CN', 'Cm purchase', 3660)");
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('CN', 'Cm account', 3660, false)");
            // The record already has status 4, the threshold set below, so it counts as locked
            // from the start.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) "
                    + "values ('" + ordered + "', 21, 'Cm ordered lamps', 3660, 'cm ordered lamps', " + EVENT + ", " + EVENT + ", 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('" + ordered + "', 3660)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + ordered + "', 1, " + EVENT + ")");
            // The copy is in location 3660 and fond 21, with status 900 and loan category CM from
            // start, and the CN codes from above.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, fk_temskup, fk_zpnab, fk_uctu, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) "
                    + "values (3660, '" + ordered + "', 3660, 1, 3660, 21, 900, 'CM', 'CN', 'CN', 'CN', 'CN-3660', 'Cn S 3660', 'CN3660', 1, '2026-12-01', 0)");
            // The threshold comes after the record and the copy, so only this test's setting is in
            // force.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('record.status', 'editLockThreshold', 1, '4')");
        }
        try {
            // su signs in with a session, and the same session drops the caches and saves the
            // copy.
            HttpClient su = program.signedIn("su", "secret-su");
            program.send(su, "GET", "/api/cache/invalidate-all", null);
            // The body carries id 3660, the copy inserted above, with every code row and
            // identifier that copy already has.
            HttpResponse<String> saved = program.send(su, "POST", "/api/exemplars", "{\"id\":3660,\"document\":\"" + ordered + "\",\"department\":1,\"location\":3660,"
                    + "\"loanCategory\":\"CM\",\"thematicGroup\":\"CN\",\"acquisitionWay\":\"CN\",\"status\":900,\"account\":\"CN\",\"type\":0,\"quantity\":1,"
                    + "\"creationDate\":\"2026-12-01T00:00:00Z\",\"note\":\"Cm new spine\",\"identifiers\":[{\"accessNumber\":\"CN-3660\",\"signature\":\"Cn S 3660\",\"barCode\":\"CN3660\"}]}");
            assertTrue(saved.body().contains("Record is locked"), saved.statusCode() + " " + saved.body());
            String record = program.send(su, "GET", "/api/records/" + ordered, null).body();
            // The fond id is followed by a comma, so fond 210 or 2100 would not pass.
            assertTrue(record.contains("\"fond\":{\"id\":21,"), record);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(cleanup);
            }
            // Caches are dropped after the cleanup so the deleted setting and fonds are not served
            // from memory.
            program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/cache/invalidate-all");
        }
    }

    /**
     * Id of the library authority of the provenance tests; omProvenanceLibrary gives it the 370
     * seats a caller passes and a 386 link to OM_MEDICAL.
     */
    private static final String OM_LIBRARY = "00000000-0000-4000-8000-000000003670";
    /**
     * Id of the library-type record that the library's 386 $a points at, through target_record_id
     * and through the kataut_1 row. The type filter asks for the map by this id.
     */
    private static final String OM_MEDICAL = "c895f851-1a7d-41a9-9470-b2e6b01542b8";

    /**
     * The library authority 3670 (fond 3670) of the medical libraries' type record (fond 3671, 386 complex authority),
     * with the given 370 rows (record, field, index, subfield, index, text) and the refill's choice by 386 in kataut_1.
     */
    @Test
    void theRecordFilterWhoseTopRowNamesNoDecisionRefusesAVisitorTheDetailAndShowsItToAReader() throws Exception {
        // the record filter (root 3): its top row groups the rules without a decision of its own, one rule refuses whoever is not signed in
        String clean = "delete from filter_matcher where id_filter_matcher = 3680; delete from matcher where id_matcher = 3680; delete from filter_row where id_filter_row in (3, 3680)";
        // Row 3 is deleted and inserted again as a root with no decision, and child row 3680
        // denies with its message. Matcher 3680 is the LoggedUser type, negated, so it matches
        // whoever is not signed in. The matcher link, the matcher and both rows are deleted before
        // and after.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into filter_row (id_filter_row, parent_id, poradi, decision, message) values (3, null, 0, null, null), (3680, 3, 1, 'deny', 'Cm for signed-in readers only')");
            // negated true turns the signed-in check around.
            st.executeUpdate("insert into matcher (id_matcher, negated, fk_matcher_type, val) values (3680, true, 'LoggedUser', null)");
            st.executeUpdate("insert into filter_matcher (id_filter_matcher, fk_filter_row, fk_matcher) values (3680, 3680, 3680)");
        }
        HttpClient librarian = program.signedIn("cm3", "secret-cm3");
        // Caches are dropped so the new filter is read. The same librarian session does this again
        // in finally.
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            HttpResponse<String> visitor = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + LANTERNS + "/view", null);
            // A visitor gets 401 with the row's message, while cm1, who is only signed in, gets
            // 200. So the top row, having no decision of its own, must not refuse anyone.
            assertEquals(401, visitor.statusCode(), visitor.body());
            assertTrue(visitor.body().contains("Cm for signed-in readers only"), visitor.body());
            HttpResponse<String> reader = program.send(program.signedIn("cm1", "secret-cm1"), "GET", "/api/records/" + LANTERNS + "/view", null);
            assertEquals(200, reader.statusCode(), reader.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void theAuthorityEditorOffersTheCodeBOfItsLanguagePositionForACatalogueInEnglishAndFrench() throws Exception {
        // Asked for as cm3. The codes of position 08 must start with # and then b, in that order,
        // each with its Czech description.
        HttpResponse<String> definitions = program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/fields-definitions/authority-008", null);
        assertEquals(200, definitions.statusCode(), definitions.body());
        // MARC 008/08 of an authority: # not known, b English and French, e English only, f French only
        assertTrue(definitions.body().contains("\"languageOfCatalog\":{\"label\":\"08 Jazyk katalogu\",\"codes\":[{\"code\":\"#\",\"description\":\"není znám\"},"
                + "{\"code\":\"b\",\"description\":\"angličtina a francouzština\"}"), definitions.body());
    }

    /**
     * Categories are inserted with their order value opposite to the order of insertion, and so
     * are the two labels of category a. The definitions must follow the order values: map before
     * video and 00 before 01. Caches are dropped before and after.
     */
    @Test
    void theEditorOfField007ListsTheDocumentCategoriesAndTheirLabelsInTheLibrarysOrder() throws Exception {
        // two categories and two labels of a category, each kept by the database before the one the library puts first
        String clean = "delete from def_typdok007 where popis like 'Cm %'; delete from def_popis007 where popis like 'Cm %'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // v goes in first with order 2, a second with order 1.
            st.executeUpdate("insert into def_typdok007 (kod, poradi, popis) values ('v', 2, 'Cm video'), ('a', 1, 'Cm map')");
            st.executeUpdate("insert into def_popis007 (poradi, kod, popis) values (1, 'a', 'Cm 01 specific material'), (0, 'a', 'Cm 00 category of material')");
        }
        HttpClient librarian = program.signedIn("cm3", "secret-cm3");
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            String definitions = program.send(librarian, "GET", "/api/fields-definitions/007", null).body();
            // indexOf of at least 0 makes the first name required, and the comparison fixes the
            // order.
            assertTrue(definitions.indexOf("Cm map") >= 0 && definitions.indexOf("Cm map") < definitions.indexOf("Cm video"), definitions);
            assertTrue(definitions.indexOf("Cm 00 category") >= 0 && definitions.indexOf("Cm 00 category") < definitions.indexOf("Cm 01 specific"), definitions);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Builds the provenance library after a cleanup. It adds authority fonds 3670 for libraries
     * and 3671 for types, field types a370 with $s, $f and $c, and a386 whose $a links to fond
     * 3671 by $a, then a display style, both records, their kataut_4 rows and fields, and the
     * kataut_1 row of 386. fields370 is a values list with %1$s standing for the library id; each
     * row is record, field, field index, subfield, subfield index and text.
     */
    private static void omProvenanceLibrary(Statement st, String fields370) throws Exception {
        omProvenanceCleanup(st);
        st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values "
                + "(3670, 'Om libraries', 3670, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a'), (3671, 'Om library types', 3671, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
        // a100 and a100.a are kept if they already exist, and the cleanup never deletes them.
        st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
        // a386.a has auttyp 3 and fondext 3671 with podpext a, making it the link to the type
        // records. The filter test changes its auttyp to 2.
        st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('a370', 'Om place', 'TEXT', 0, false, 1, 'physical', null, null), "
                + "('a370.s', 'Om from', 'TEXT', 0, true, 1, 'physical', null, null), ('a370.f', 'Om place name', 'TEXT', 0, false, 1, 'physical', null, null), ('a370.c', 'Om country', 'TEXT', 0, true, 1, 'physical', null, null), "
                + "('a386', 'Om library type', 'TEXT', 0, false, 1, 'physical', null, null), ('a386.a', 'Om library type name', 'TEXT', 3, true, 1, 'physical', 3671, 'a')");
        // Style 3670 shows 100, then 370 with $s, $f and $c, then 386 with $a.
        st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3670, 100, '', 1, 0, 3, 0), (3670, 100, 'a', 1, 1, 3, 0), "
                + "(3670, 370, '', 2, 0, 3, 0), (3670, 370, 's', 2, 1, 3, 0), (3670, 370, 'f', 2, 2, 3, 0), (3670, 370, 'c', 2, 3, 3, 0), (3670, 386, '', 3, 0, 3, 0), (3670, 386, 'a', 3, 1, 3, 0)");
        st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                + "('%s', 3670, 4, 'Om Library of the Mill', 1, %3$s, %3$s), ('%s', 3671, 4, 'Om medical', 1, %3$s, %3$s)").formatted(OM_LIBRARY, OM_MEDICAL, EVENT));
        st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3670, 'Om Library of the Mill'), ('%s', 3671, 'Om medical')".formatted(OM_LIBRARY, OM_MEDICAL));
        // The library's name, its 386 $a with target_record_id set to the type record, and the
        // type record's own name.
        st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id) values "
                + "('%1$s', 'a100', 0, 'a', 0, 'Om Library of the Mill', null), ('%1$s', 'a386', 0, 'a', 0, 'Om medical', '%2$s'), ('%2$s', 'a100', 0, 'a', 0, 'Om medical', null)").formatted(OM_LIBRARY, OM_MEDICAL));
        // The caller's rows get the library id and carry no cache flag; the update below sets it.
        st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value) values " + fields370.formatted(OM_LIBRARY));
        // Marks every field of both records as cache-valid with the current time, the caller's 370
        // rows included.
        st.executeUpdate("update record_field set cache_valid = true, last_modification_date = now() where record_id in ('%s', '%s')".formatted(OM_LIBRARY, OM_MEDICAL));
        // The 386 row of kataut_1 holds '^a', a chr(2) character and the type record's id, the
        // form the javadoc of the simple-link test describes the refill reading.
        st.executeUpdate("insert into kataut_1 (record_id, cis_pol, obsah, poradi_pole) values ('%s', 386, '^a' || chr(2) || '%s', 1)".formatted(OM_LIBRARY, OM_MEDICAL));
        // Needs the running program, so it only works after start. The caches are dropped so the
        // new fonds and field types are read.
        program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/cache/invalidate-all");
    }

    /**
     * Deletes the map's type links and places of the library first, then its kataut_1 row, the
     * fields and kataut_4 rows of both records, the records, style 3670, the field types this
     * setup added (not a100 or a100.a) and the two fonds.
     */
    private static void omProvenanceCleanup(Statement st) throws Exception {
        String records = "('" + OM_LIBRARY + "', '" + OM_MEDICAL + "')";
        st.execute(("delete from places_history_type_record where places_id in (select id from opac_places_history where record_id = '%1$s'); "
                + "delete from opac_places_history where record_id = '%1$s'; delete from kataut_1 where record_id = '%1$s'; delete from record_field where record_id in %2$s; "
                + "delete from kataut_4 where record_id in %2$s; delete from record where id in %2$s; delete from styly where id_styl = 3670; "
                + "delete from field_type where id in ('a370', 'a370.s', 'a370.f', 'a370.c', 'a386', 'a386.a'); delete from def_fond where id_fond in (3670, 3671)").formatted(OM_LIBRARY, records));
    }

    /**
     * Reads the database id of an account by username. If no account has that name, next() returns
     * false and getInt throws an SQLException.
     */
    private static int userId(String username) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             var rs = st.executeQuery("select id_uziv from uzivatele where username = '" + username + "'")) {
            rs.next();
            return rs.getInt(1);
        }
    }


    /**
     * su bulk-edits the author of record 3801 with two bodies built from one template: one sets
     * 100 $a to an empty value, the other gives a value but no subfield type. Both must be refused
     * with 400, and the record's primary author must still read as stored.
     */
    @Test
    void aLibrarianBulkEditingAnAuthorToAnEmptyNameIsRefusedAndTheRecordKeepsItsAuthor() throws Exception {
        // su's bulk edit of the author name (100 $a) of the record 3801 to an empty value, and one naming no subfield type
        String book = "00000000-0000-4000-8000-000000003801";
        // Deletes the record with all its rows, then su, before the test and again in finally.
        String clean = "delete from record_operation where record_id = '%1$s'; delete from record_field where record_id = '%1$s'; delete from record_key where record_id = '%1$s'; "
                + "delete from record_holding where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'; "
                + "delete from vaz_uziv_pujc where fk_uziv = 3697; delete from def_uziv where fk_uziv = 3697; delete from osoby where fk_uziv = 3697; delete from uzivatele where id_uziv = 3697";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean.formatted(book));
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3697, 'Cm su', 'su Cm', 'su', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3697, 'Cm', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3697, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3697, 1)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Salt roads', 1, %s, %s)".formatted(book, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3801)".formatted(book));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(book, EVENT));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Cm Salt roads', true, now()), ('%1$s', 'd100', 0, 'a', 0, 'Vesk, Ula', true, now())").formatted(book));
        }
        try {
            HttpClient su = program.signedIn("su", "secret-su");
            // The first %s fills in the type part of the inner set, the second its value. The
            // first call passes "type":"d100.a", and an empty value; the second no type and a
            // shortened name.
            String author = "[{\"reusing\":[{\"type\":\"d100\"}],\"set\":{\"type\":\"d100\",\"value\":[{\"reusing\":[{\"type\":\"d100.a\"}],\"set\":{%s\"value\":\"%s\"}}]}}]";
            String path = "/api/records/fields/bulkedit/complexv2?record=" + book;
            HttpResponse<String> emptied = program.send(su, "POST", path, author.formatted("\"type\":\"d100.a\",", ""));
            assertEquals(400, emptied.statusCode(), emptied.body());
            HttpResponse<String> untyped = program.send(su, "POST", path, author.formatted("", "Vesk, U."));
            assertEquals(400, untyped.statusCode(), untyped.body());
            String record = program.send(su, "GET", "/api/records/" + book, null).body();
            // primaryAuthors still holds the stored name, so neither refused call changed the
            // record.
            assertTrue(record.contains("\"primaryAuthors\":[{\"name\":\"Vesk, Ula\""), record);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean.formatted(book));
            }
        }
    }

    /**
     * Five payments of cm1 with the same creation and payment time, fetched as su one per page
     * across five pages. With five pages of one, finding all five distinct ids means each appeared
     * exactly once and no page repeated another.
     */
    @Test
    void aLibrarianPagingFivePaymentsOfAReaderMadeAtOnceOneByOneSeesEachOfThemOnce() throws Exception {
        // cm1 paid five times at the desk at the same moment; su, the administrator, pages through his payments
        String clean = "delete from platby_placeni where id_platby_placeni between 5450 and 5454; "
                + "delete from vaz_uziv_pujc where fk_uziv = 3697; delete from def_uziv where fk_uziv = 3697; delete from osoby where fk_uziv = 3697; delete from uzivatele where id_uziv = 3697";
        String reader;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3697, 'Cm su', 'su Cm', 'su', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3697, 'Cm', 'su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3697, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3697, 1)");
            // generate_series gives one row per id from 5450 to 5454, crossed with cm1's account
            // row. cm1 is the payer, and fk_uziv holds su's id.
            st.executeUpdate("insert into platby_placeni (id_platby_placeni, provider, fk_pujc, fk_uziv_platce, fk_uziv, cas_vytvoreni, cas_zaplaceni) "
                    + "select n, 'cash', 1, id_uziv, 3697, '2026-12-01T10:00:00Z', '2026-12-01T10:00:00Z' from uzivatele, generate_series(5450, 5454) n where username = 'cm1'");
            var rs = st.executeQuery("select id_uziv from uzivatele where username = 'cm1'");
            rs.next();
            // Read as text, since it only goes into the URL.
            reader = rs.getString(1);
        }
        try {
            HttpClient su = program.signedIn("su", "secret-su");
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                pages.append(program.send(su, "GET", "/api/search?kind=payment&owner=" + reader + "&pageSize=1&pageNumber=" + page, null).body());
            }
            for (int payment = 5450; payment <= 5454; payment++) {
                // Each id is checked with a comma after it, so 5450 cannot be matched by a longer
                // number.
                assertTrue(pages.toString().contains("\"id\":" + payment + ","), payment + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * The reader cmsdi, with an e-mail contact, made an SDI request at branch 3770 a day ago for
     * titles matching cmsdi, and a record created today by cm3 matches it. Sending request 3770
     * with force must mail it in English: the body holds the record name and 'Hello,' and nothing
     * starting 'Dobr'.
     */
    @Test
    void theSdiMailOfABranchWhoseLanguageIsEnglishIsWrittenInEnglish() throws Exception {
        String glow = "00000000-0000-4000-8000-000000003770";
        String reader = "(select id_uziv from uzivatele where username = 'cmsdi')";
        // Sendings before the request, the record's rows before the record, and the reader's
        // contact and person before the account.
        String clean = ("delete from opac_sdi_sendings where fk_opac_sdi = 3770; delete from opac_sdi where id_opac_sdi = 3770; delete from record_operation where record_id = '%1$s'; "
                + "delete from record_holding where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'; delete from uziv_kontakty where fk_uziv in %2$s; "
                + "delete from osoby where fk_uziv in %2$s; delete from uzivatele where username = 'cmsdi'").formatted(glow, reader);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // the reader cmsdi asked yesterday at the branch 3770, whose language is English, for the news of 'cmsdi'
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values ('Cm Sdi', 'Sdi Cm', 'cmsdi', %s, %s)".formatted(EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Cm', 'Sdi' from uzivatele where username = 'cmsdi'");
            st.executeUpdate("insert into uziv_kontakty (fk_uziv, hodnota, typ, poradi) select id_uziv, 'cmsdi@reader.test', '2', 1 from uzivatele where username = 'cmsdi'");
            // Created a day ago, so today's record is newer than the request.
            st.executeUpdate("insert into opac_sdi (id_opac_sdi, nazev, fk_uziv, fk_pujc, dotaz, cas_vyt, je_aktiv, lze_smazat, je_exist) "
                    + "select 3770, 'Cm harbour news', id_uziv, 3770, 'PNAZEV:(cmsdi)', now() - interval '1 day', true, true, true from uzivatele where username = 'cmsdi'");
            // a document catalogued today that the query finds
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cmsdi glowing harbour', 1, %s, %s)".formatted(glow, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3770)".formatted(glow));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(glow, EVENT));
            // A creation operation by cm3 dated now, with type 1 in fond 900 and department 1.
            st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date) select '%s', 1, 900, id_uziv, 1, now() from uzivatele where username = 'cm3'".formatted(glow));
        }
        try {
            // force=true asks for the request to be sent now, as cm3.
            HttpResponse<String> sent = program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/sdi/send?request=3770&force=true");
            assertEquals(200, sent.statusCode(), sent.body());
            String body = null;
            for (int i = 0; i < 100 && body == null; i++) {
                for (MimeMessage message : smtp.getReceivedMessages()) {
                    if (message.getSubject().equals("SDI: Cm harbour news")) {
                        // Removes quoted-printable soft line breaks, an = at the end of a line, so
                        // words split across lines can be matched.
                        body = GreenMailUtil.getBody(message).replaceAll("=\\r?\\n", "");
                    }
                }
                Thread.sleep(100);
            }
            assertTrue(body != null && body.contains("Cmsdi glowing harbour") && body.contains("Hello,") && !body.contains("Dobr"), body);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * A person of authority fond 3685 is named in 611 $a of a novel in fond 23. su saves one
     * subfield of the novel through the program, and the person's detail must then name the novel
     * as sourceDocumentId. The test inserts no kat1_7 row; it only deletes them.
     */
    @Test
    void theDetailOfAPersonNamedInABookSavedThroughTheProgramLeadsToTheBook() throws Exception {
        // a person (authority fond 3685) named in 611 $a of a novel of a document fond below 30 (23), whose links the appserver writes on its save
        String person = "00000000-0000-4000-8000-000000003685";
        String novel = "00000000-0000-4000-8000-000000003686";
        String in = "'" + person + "', '" + novel + "'";
        // Links, fields, keys, holdings, numeric ids and both records, then the two styles, the
        // 611 field types, both fonds and su with id 3687.
        String clean = "delete from kat1_7 where source_record_id in (%1$s) or target_record_id in (%1$s); delete from record_field where record_id in (%1$s); delete from record_key where record_id in (%1$s); ".formatted(in)
                + "delete from record_holding where record_id in (%1$s); delete from kat1_4 where record_id in (%1$s); delete from kataut_4 where record_id in (%1$s); delete from record where id in (%1$s); ".formatted(in)
                + "delete from styly where id_styl in (23, 3685); delete from field_type where id in ('d611', 'd611.a'); delete from def_fond where id_fond in (23, 3685); "
                + "delete from vaz_uziv_pujc where fk_uziv = 3687; delete from def_uziv where fk_uziv = 3687; delete from osoby where fk_uziv = 3687; delete from uzivatele where id_uziv = 3687";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // su, the administrator
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (3687, 'Cm Su', 'Su Cm', 'su', '%s', %s, %s)")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.execute("insert into osoby (fk_uziv, jmeno, prijmeni) values (3687, 'Cm', 'Su'); insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3687, 99, true, true); "
                    + "insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3687, 1)");
            // Fond 23 is a document fond and 3685 an authority fond with entry field a100.a.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values "
                    + "(23, 'Cm novels', 23, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a'), (3685, 'Cm persons', 3685, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d611', 'Cm person', 'TEXT', 0, false, 1, 'physical') on conflict (id) do nothing");
            // d611.a has auttyp 2, fondext 3685 and podpext a, which makes 611 $a an authority
            // link to the persons.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d611.a', 'Cm person name', 'TEXT', 2, true, 1, 'physical', 3685, 'a')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (23, 245, '', 1, 0, 3, 0), (23, 245, 'a', 1, 1, 3, 0), (23, 245, 'b', 1, 2, 3, 0), "
                    + "(23, 611, '', 2, 0, 3, 0), (23, 611, 'a', 2, 1, 3, 0), (3685, 100, '', 1, 0, 3, 0), (3685, 100, 'a', 1, 1, 3, 0)");
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3685, 13, 'Cm Oskvar, Lid', 1, %3$s, %3$s), "
                    + "('%s', 23, 4, 'Cm Oskvar novel', 1, %3$s, %3$s)").formatted(person, novel, EVENT));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3685, 'Cm Oskvar, Lid')".formatted(person));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3686)".formatted(novel));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(person, EVENT, novel, EVENT));
            // The novel's 611 $a carries the person's id as target_record_id.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Cm Oskvar, Lid', null, true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Cm Oskvar novel', null, true, now()), "
                    + "('%2$s', 'd611', 0, 'a', 0, 'Cm Oskvar, Lid', '%1$s', true, now())").formatted(person, novel));
        }
        try {
            HttpClient administrator = program.signedIn("su", "secret-su");
            // %23 is an encoded #, so the path names d245#0.b#0 of the novel.
            HttpResponse<String> saved = program.send(administrator, "POST", "/api/records/v2/" + novel + "/fields/d245%230.b%230", "{\"value\":\"a harbour story\"}");
            assertEquals(200, saved.statusCode(), saved.body());
            // Asked for anonymously, so what the detail shows does not depend on su's session.
            String view = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + person + "/view", null).body();
            assertTrue(view.contains("\"sourceDocumentId\":\"" + novel + "\""), view);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Both books have a copy with status 5941, the only news status set, and the second copy
     * points at discard 5942. The newest search must list Kept news and not Gone news. Everything
     * is removed again in finally.
     */
    @Test
    void theNewestDocumentsLeaveOutADocumentWhoseNewCopyWasDiscarded() throws Exception {
        // two books with a copy acquired today in the news status 5941 (record.search.newest exemplarStatuses); the copy of the second
        // was discarded (discard 5942), which keeps its status as the discard of the program does
        String kept = "00000000-0000-4000-8000-000000005941";
        String gone = "00000000-0000-4000-8000-000000005942";
        // Copies before the discard and the records, then the status and the setting.
        String clean = ("delete from kat1_5 where id_ex in (5941, 5942); delete from ubytky where id_ubytek = 5942; delete from record_field where record_id in ('%1$s', '%2$s'); "
                + "delete from kat1_4 where record_id in ('%1$s', '%2$s'); delete from record where id in ('%1$s', '%2$s'); delete from def_status where id_status = 5941; "
                + "delete from ini_file where fk_sekce = 'record.search.newest' and fk_klic = 'exemplarStatuses' and fk_pujc = 1").formatted(kept, gone);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (5941, 'Cm new on shelf', true, true)");
            // The setting that makes 5941 the news status for department 1.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('record.search.newest', 'exemplarStatuses', 1, '5941')");
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%1$s', 900, 4, 'Cm Kept news', 1, %3$s, %3$s), ('%2$s', 900, 4, 'Cm Gone news', 1, %3$s, %3$s)").formatted(kept, gone, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5941), ('%s', 5942)".formatted(kept, gone));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd245', 0, 'a', 0, 'Cm Kept news', true, now()), ('%s', 'd245', 0, 'a', 0, 'Cm Gone news', true, now())").formatted(kept, gone));
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (5942, 'CMN-5942', 'Cm lost', current_date, '"
                    + SorterStringBuilder.parseAndBuild("CMN-5942") + "')");
            // Both copies are dated now; only the second has fk_ubytek set.
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod, fk_ubytek) values "
                    + "(5941, '%s', 1, 5941, 'CM', now(), 'Cm-N-1', 'CM5941', null), (5942, '%s', 1, 5941, 'CM', now(), 'Cm-N-2', 'CM5942', 5942)").formatted(kept, gone));
        }
        try {
            // Caches are dropped as cm3 so the new setting is read.
            program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/cache/invalidate-all", null);
            String newest = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=newest&kind=record", null).body();
            assertTrue(newest.contains("\"name\":\"Cm Kept news\"") && !newest.contains("Cm Gone news"), newest);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Adds field types d260 and d260.c, their rows in style 900, facet REZS_ROK of datatype YEAR
     * added to department 1's facet list, and su with id 6157. su saves 1601 into 260 $c through
     * the program, and the search for heron must list the book and offer REZS_ROK with min 1601.
     */
    @Test
    void theYearFacetOfTheSearchSpansTheYearOfABookSavedThroughTheProgram() throws Exception {
        // a book of the fond Cm books given its year (260 $c) through the program as the administrator (su, 6157); the year facet (6150, datatype YEAR) in the root's searches
        String book = "00000000-0000-4000-8000-000000006151";
        // The cleanup sets the facet list back to REZS_AUTOR, the value start writes, rather than
        // deleting it.
        String clean = ("delete from record_field where record_id = '%1$s'; delete from record_key where record_id = '%1$s'; delete from record_holding where record_id = '%1$s'; "
                + "delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'; delete from styly where id_styl = 900 and cis_pol = 260; "
                + "delete from field_type where id in ('d260', 'd260.c'); delete from def_rez where id_rez = 6150; "
                + "update ini_file set hodnota = 'REZS_AUTOR' where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1; "
                + "delete from vaz_uziv_pujc where fk_uziv = 6157; delete from def_uziv where fk_uziv = 6157; delete from osoby where fk_uziv = 6157; delete from uzivatele where id_uziv = 6157").formatted(book);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (6157, 'Cm Su', 'Su Cm', 'su', '%s', %s, %s)")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.execute("insert into osoby (fk_uziv, jmeno, prijmeni) values (6157, 'Cm', 'Su'); insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (6157, 99, true, true); "
                    + "insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (6157, 1)");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d260', 'Cm publication', 'TEXT', 0, false, 1, 'physical'), ('d260.c', 'Cm year', 'TEXT', 0, true, 1, 'physical')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (900, 260, '', 3, 0, 3, 0), (900, 260, 'c', 3, 1, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Year of the heron', 1, %s, %s)".formatted(book, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 6151)".formatted(book));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(book, EVENT));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Cm Year of the heron', true, now())".formatted(book));
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina, datatype) values (6150, 'REZS_ROK', 6150, 0, false, true, '-freq', 0, 'YEAR')");
            // The facet list now holds both facets, the author facet first.
            st.executeUpdate("update ini_file set hodnota = 'REZS_AUTOR,REZS_ROK' where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1");
        }
        try {
            HttpClient administrator = program.signedIn("su", "secret-su");
            // %23 is an encoded #, so the path names d260#0.c#0.
            HttpResponse<String> saved = program.send(administrator, "POST", "/api/records/v2/" + book + "/fields/d260%230.c%230", "{\"value\":\"1601\"}");
            assertEquals(200, saved.statusCode(), saved.body());
            program.send(administrator, "GET", "/api/cache/invalidate-all", null);
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=heron", null).body();
            // Only the text between availableFacets and usedRawQuery is checked. If either is
            // missing, or usedRawQuery comes first, substring throws instead.
            String facets = found.substring(found.indexOf("\"availableFacets\""), found.indexOf("\"usedRawQuery\""));
            // min with a comma after it, so a longer number does not match.
            assertTrue(found.contains("\"name\":\"Cm Year of the heron\"") && facets.contains("{\"id\":\"REZS_ROK\",") && facets.contains("\"min\":1601,"), facets);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/cache/invalidate-all", null);
        }
    }
    /**
     * su, id 6187, saves the author into 100 $a, the ISBN into 020 $a and the publisher into 260
     * $b of a book whose copy is lent to cm2. After the caches are dropped, cm3's search of cm2's
     * current loans must show all three in the loan's document.
     */
    @Test
    void theLoansOfAReaderShowTheAuthorIsbnAndPublisherOfABookCataloguedThroughTheProgram() throws Exception {
        // a book of the fond Cm books (6181) lent to cm2, given its author (100 $a), ISBN (020 $a) and publisher (260 $b) through the program as the administrator (su, 6187)
        String book = "00000000-0000-4000-8000-000000006181";
        // The loan and the copy first, then the record's rows and the record, then the style rows
        // for 20 and 260, the field types and su.
        String clean = ("delete from vypuc2 where fk_ex = 6181; delete from kat1_5 where id_ex = 6181; delete from record_field where record_id = '%1$s'; delete from record_key where record_id = '%1$s'; "
                + "delete from record_holding where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'; delete from styly where id_styl = 900 and cis_pol in (20, 260); "
                + "delete from field_type where id in ('d20', 'd20.a', 'd260', 'd260.b'); "
                + "delete from vaz_uziv_pujc where fk_uziv = 6187; delete from def_uziv where fk_uziv = 6187; delete from osoby where fk_uziv = 6187; delete from uzivatele where id_uziv = 6187").formatted(book);
        String reader;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (6187, 'Cm Su', 'Su Cm', 'su', '%s', %s, %s)")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.execute("insert into osoby (fk_uziv, jmeno, prijmeni) values (6187, 'Cm', 'Su'); insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (6187, 99, true, true); "
                    + "insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (6187, 1)");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d20', 'Cm ISBN', 'TEXT', 0, false, 1, 'physical'), ('d20.a', 'Cm ISBN number', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d260', 'Cm publication', 'TEXT', 0, false, 1, 'physical'), ('d260.b', 'Cm publisher', 'TEXT', 0, true, 1, 'physical')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (900, 20, '', 3, 0, 3, 0), (900, 20, 'a', 3, 1, 3, 0), (900, 260, '', 4, 0, 3, 0), (900, 260, 'b', 4, 1, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Heronsby book', 1, %s, %s)".formatted(book, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 6181)".formatted(book));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(book, EVENT));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Cm Heronsby book', true, now())".formatted(book));
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod) values (6181, '%s', 1, 900, 'CM', now(), 'Cm-H-1', 'CM6181')".formatted(book));
            st.executeUpdate(("insert into vypuc2 (record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) "
                    + "select '%s', 6181, id_uziv, 1, 0, timestamp with time zone '2031-06-30 12:00+00', 0 from uzivatele where username = 'cm2'").formatted(book));
            try (java.sql.ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'cm2'")) {
                rs.next();
                reader = rs.getString(1);
            }
        }
        try {
            HttpClient administrator = program.signedIn("su", "secret-su");
            // Each pair is an encoded field path and its value, saved one by one, and each save
            // must answer 200.
            for (String[] field : new String[][] {{"d100%230.a%230", "Cm Heronsby, Ada"}, {"d20%230.a%230", "978-0-306-40615-7"}, {"d260%230.b%230", "Cm Heron press"}}) {
                HttpResponse<String> saved = program.send(administrator, "POST", "/api/records/v2/" + book + "/fields/" + field[0], "{\"value\":\"" + field[1] + "\"}");
                assertEquals(200, saved.statusCode(), saved.body());
            }
            program.send(administrator, "GET", "/api/cache/invalidate-all", null);
            String loans = program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/search?type=loan-search&kind=loan&loanState=LENT&lender=" + reader).body();
            // The slice from this document's start to its copy's start is the document part of
            // that loan. If either is missing, substring throws.
            String document = loans.substring(loans.indexOf("\"document\":{\"id\":\"" + book), loans.indexOf("\"exemplar\":{\"id\":6181"));
            assertTrue(document.contains("Cm Heronsby, Ada") && document.contains("978-0-306-40615-7") && document.contains("Cm Heron press"), document);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * A periodical fond 6280, je_perio true, whose record gets only an ISSN in 022 $a, saved by su
     * with id 6287. cm3's search of cm2's current loans must show an issns entry with that value
     * in the loan's document.
     */
    @Test
    void theLoansOfAReaderShowTheIssnOfAPeriodicalCataloguedThroughTheProgram() throws Exception {
        // a periodical (fond 6280) with only an ISSN (022 $a, given through the program as su, 6287), its copy 6281 lent to cm2
        String periodical = "00000000-0000-4000-8000-000000006281";
        // The loan and the copy first, then the record's rows and the record, then the style, the
        // fond, the field types and su.
        String clean = ("delete from vypuc2 where fk_ex = 6281; delete from kat1_5 where id_ex = 6281; delete from record_field where record_id = '%1$s'; delete from record_key where record_id = '%1$s'; "
                + "delete from record_holding where record_id = '%1$s'; delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'; delete from styly where id_styl = 6280; "
                + "delete from def_fond where id_fond = 6280; delete from field_type where id in ('d22', 'd22.a'); "
                + "delete from vaz_uziv_pujc where fk_uziv = 6287; delete from def_uziv where fk_uziv = 6287; delete from osoby where fk_uziv = 6287; delete from uzivatele where id_uziv = 6287").formatted(periodical);
        String reader;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (6287, 'Cm Su', 'Su Cm', 'su', '%s', %s, %s)")
                    .formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.execute("insert into osoby (fk_uziv, jmeno, prijmeni) values (6287, 'Cm', 'Su'); insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (6287, 99, true, true); "
                    + "insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (6287, 1)");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (6280, 'Cm periodicals', 6280, false, true, true, true, true, true, false, false, false, 'standard', 'd245.a')");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d22', 'Cm ISSN', 'TEXT', 0, false, 1, 'physical'), ('d22.a', 'Cm ISSN number', 'TEXT', 0, true, 1, 'physical')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (6280, 245, '', 1, 0, 3, 0), (6280, 245, 'a', 1, 1, 3, 0), (6280, 22, '', 2, 0, 3, 0), (6280, 22, 'a', 2, 1, 3, 0)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 6280, 4, 'Cm Harbour gazette', 1, %s, %s)".formatted(periodical, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 6281)".formatted(periodical));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(periodical, EVENT));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Cm Harbour gazette', true, now())".formatted(periodical));
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod) values (6281, '%s', 1, 900, 'CM', now(), 'Cm-G-1', 'CM6281')".formatted(periodical));
            st.executeUpdate(("insert into vypuc2 (record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) "
                    + "select '%s', 6281, id_uziv, 1, 0, timestamp with time zone '2031-06-30 12:00+00', 0 from uzivatele where username = 'cm2'").formatted(periodical));
            try (java.sql.ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'cm2'")) {
                rs.next();
                reader = rs.getString(1);
            }
        }
        try {
            HttpClient administrator = program.signedIn("su", "secret-su");
            // Caches are dropped before the save, so the new fond and field types are known to the
            // program.
            program.send(administrator, "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> saved = program.send(administrator, "POST", "/api/records/v2/" + periodical + "/fields/d22%230.a%230", "{\"value\":\"0378-5955\"}");
            assertEquals(200, saved.statusCode(), saved.body());
            program.send(administrator, "GET", "/api/cache/invalidate-all", null);
            String loans = program.basic(HttpClient.newHttpClient(), "cm3", "secret-cm3", "/api/search?type=loan-search&kind=loan&loanState=LENT&lender=" + reader).body();
            // The document part of the loan, found the same way as in the previous test.
            String document = loans.substring(loans.indexOf("\"document\":{\"id\":\"" + periodical), loans.indexOf("\"exemplar\":{\"id\":6281"));
            assertTrue(document.contains("\"issns\"") && document.contains("0378-5955"), document);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * Two books with a copy in news status 7391: one in fond 900, which start adds to the
     * catalogue's fonds, and one in fond 7390, which is not added. Both the newest-documents
     * slider and the newest search must list only the first.
     */
    @Test
    void theNewestDocumentsSearchLeavesOutARecordOfAFondNotShownInTheCatalogue() throws Exception {
        // two books with a copy acquired today in the news status 7391 (record.search.newest exemplarStatuses): one of the shown
        // fond Cm books, one of the fond 7390, which is not among the catalogue's fonds (OPAC FondyDokumentu)
        String shown = "00000000-0000-4000-8000-000000007391";
        String hidden = "00000000-0000-4000-8000-000000007392";
        // Copies, fields, numeric ids and records, then the status, the fond and the setting.
        String clean = ("delete from kat1_5 where id_ex in (7391, 7392); delete from record_field where record_id in ('%1$s', '%2$s'); "
                + "delete from kat1_4 where record_id in ('%1$s', '%2$s'); delete from record where id in ('%1$s', '%2$s'); delete from def_status where id_status = 7391; "
                + "delete from def_fond where id_fond = 7390; delete from ini_file where fk_sekce = 'record.search.newest' and fk_klic = 'exemplarStatuses' and fk_pujc = 1").formatted(shown, hidden);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Fond 7390 is enabled like 900, but it is never added to FondyDokumentu.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (7390, 'Cm hidden books', 7390, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (7391, 'Cm new 7391', true, true)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('record.search.newest', 'exemplarStatuses', 1, '7391')");
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%1$s', 900, 4, 'Cm Shown news', 1, %3$s, %3$s), ('%2$s', 7390, 4, 'Cm Hidden news', 1, %3$s, %3$s)").formatted(shown, hidden, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 7391), ('%s', 7392)".formatted(shown, hidden));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd245', 0, 'a', 0, 'Cm Shown news', true, now()), ('%s', 'd245', 0, 'a', 0, 'Cm Hidden news', true, now())").formatted(shown, hidden));
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod) values "
                    + "(7391, '%s', 1, 7391, 'CM', now(), 'Cm-7391', 'CM7391'), (7392, '%s', 1, 7391, 'CM', now(), 'Cm-7392', 'CM7392')").formatted(shown, hidden));
        }
        try {
            // Caches are dropped as cm3 so the status setting is read.
            program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/cache/invalidate-all", null);
            // the slider and the feed list only the shown fond's book; so does the search of the newest documents
            String slider = program.send(HttpClient.newHttpClient(), "GET", "/api/newest-documents", null).body();
            assertTrue(slider.contains("\"name\":\"Cm Shown news\"") && !slider.contains("Cm Hidden news"), slider);
            // The search is checked as well as the slider, both anonymously.
            String newest = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=newest&kind=record", null).body();
            assertTrue(newest.contains("\"name\":\"Cm Shown news\"") && !newest.contains("Cm Hidden news"), newest);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * With both detail-loading settings on, the lanterns' anonymous detail must show both 245
     * subfields. The settings are deleted and the caches dropped again in finally.
     */
    @Test
    void aTitleOfTwoSubfieldsIsShownWhenTheProgramLoadsTheRecordFieldsItself() throws Exception {
        // the record detail loaded by the program from record_field (record.detail portaroLoad, portaroRecordFieldLoad):
        // the lanterns' title has two subfields (245 $a $b) in one field
        String clean = "delete from ini_file where fk_sekce = 'record.detail' and fk_klic in ('portaroLoad', 'portaroRecordFieldLoad') and fk_pujc = 1";
        // The same librarian session drops the caches before and after.
        HttpClient librarian = program.signedIn("cm3", "secret-cm3");
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('record.detail', 'portaroLoad', 1, 'true'), ('record.detail', 'portaroRecordFieldLoad', 1, 'true')");
        }
        try {
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            HttpResponse<String> view = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + LANTERNS + "/view", null);
            assertEquals(200, view.statusCode(), view.body());
            assertTrue(view.body().contains("Cm Lanterns of Brevik") && view.body().contains("a winter tale"), view.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /**
     * The English form of the copy search must label its status field Exemplar statuses under the
     * parameter name exemplarStatus.
     */
    @Test
    void theExemplarSearchFormOfAnEnglishVisitorLabelsTheStatusFieldInEnglish() throws Exception {
        // the exemplar status field's label, the search param's text (commons.ExemplaroveStatusy)
        String forms = program.send(HttpClient.newHttpClient(), "GET", "/api/forms?type=exemplar-search&kind=exemplar", null, "Accept-Language", "en").body();
        assertTrue(forms.contains("\"label\":\"Exemplar statuses\",\"fieldName\":\"exemplarStatus\""), forms);
    }

    /**
     * Binding 8680 (typ_cisla 1) is inserted before the plain copies 8681 and 8682 (typ_cisla 0).
     * The whole list must be 8681, 8682, 8680, and two pages of two joined together must give the
     * same ids in the same order, so paging keeps the order of the whole list.
     */
    @Test
    void theCopiesOfADocumentPagedComeInTheOrderOfTheirWholeList() throws Exception {
        // a document with a binding (8680) entered before its two plain copies (8681, 8682); its copies are listed plain copies first
        String pages = "00000000-0000-4000-8000-000000008680";
        // Copies, holding, numeric id and record, before the inserts and again in finally.
        String clean = ("delete from kat1_5 where id_ex between 8680 and 8682; delete from record_holding where record_id = '%1$s'; "
                + "delete from kat1_4 where record_id = '%1$s'; delete from record where id = '%1$s'").formatted(pages);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Paged copies', 1, %s, %s)".formatted(pages, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 8680)".formatted(pages));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(pages, EVENT));
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod, typ_cisla) values "
                    + "(8680, '%1$s', 1, 900, 'CM', now(), 'Cm-B-1', 'CM8680', 1), (8681, '%1$s', 1, 900, 'CM', now(), 'Cm-P-1', 'CM8681', 0), "
                    + "(8682, '%1$s', 1, 900, 'CM', now(), 'Cm-P-2', 'CM8682', 0)").formatted(pages));
        }
        try {
            HttpClient cm3 = program.signedIn("cm3", "secret-cm3");
            String whole = program.send(cm3, "GET", "/api/exemplars?document=" + pages, null).body();
            // The two pages are joined into one string, so the ids can be read off in page order.
            String paged = program.send(cm3, "GET", "/api/exemplars?document=" + pages + "&pageSize=2&pageNumber=1", null).body()
                    + program.send(cm3, "GET", "/api/exemplars?document=" + pages + "&pageSize=2&pageNumber=2", null).body();
            List<String> wholeIds = new ArrayList<>();
            // Captures ids 8680 to 8689, only where they open an object, so other numbers in the
            // answer do not count.
            java.util.regex.Matcher inWhole = java.util.regex.Pattern.compile("\\{\"id\":(868\\d),").matcher(whole);
            while (inWhole.find()) {
                wholeIds.add(inWhole.group(1));
            }
            List<String> pagedIds = new ArrayList<>();
            java.util.regex.Matcher inPages = java.util.regex.Pattern.compile("\\{\"id\":(868\\d),").matcher(paged);
            while (inPages.find()) {
                pagedIds.add(inPages.group(1));
            }
            // The full list must put the plain copies first, in id order, and the binding last.
            assertEquals(List.of("8681", "8682", "8680"), wholeIds, whole);
            assertEquals(wholeIds, pagedIds, paged);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Branches 3930 and 3931 under department 1. The document has a copy in 3930 lent to cm2 and a
     * free copy in 3931. Its availability asked for with the X-Portaro-Department header set to
     * 3930 must show no free copy and offer the standard reservation, not pick-up.
     */
    @Test
    void aVisitorOfABranchIsNotOfferedToPickUpADocumentWhoseOnlyFreeCopyIsInAnotherBranch() throws Exception {
        // branches 3930 and 3931 of the root; a document with a copy in 3930 lent to cm2 and a free copy in 3931, which the copies of 3930 do not list;
        // a visitor looks at it in the catalogue of 3930 and is offered to reserve it there
        String atlas = "00000000-0000-4000-8000-000000003930";
        // Loans before copies, copies before the record, and the branches last.
        String clean = ("delete from vypuc2 where fk_ex in (3930, 3931); delete from kat1_5 where id_ex in (3930, 3931); delete from kat1_4 where record_id = '%1$s'; "
                + "delete from record where id = '%1$s'; delete from def_pujc where id_pujc in (3930, 3931)").formatted(atlas);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk, creation_event_id, activation_event_id) values "
                    + "(3930, 'Cm north branch', 3930, 1, true, true, false, %1$s, %1$s), (3931, 'Cm south branch', 3931, 1, true, true, false, %1$s, %1$s)").formatted(EVENT));
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 900, 4, 'Cm Atlas of branches', 1, %s, %s)".formatted(atlas, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3930)".formatted(atlas));
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum, signatura, bar_cod) values "
                    + "(3930, '%1$s', 3930, 900, 'CM', now(), 'Cm-A-1', 'CM3930'), (3931, '%1$s', 3931, 900, 'CM', now(), 'Cm-A-2', 'CM3931')").formatted(atlas));
            // The loan is recorded at branch 3930, the same branch as its copy.
            st.executeUpdate(("insert into vypuc2 (record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) "
                    + "select '%s', 3930, id_uziv, 3930, 0, timestamp with time zone '2031-06-30 12:00+00', 0 from uzivatele where username = 'cm2'").formatted(atlas));
        }
        try {
            program.send(program.signedIn("cm3", "secret-cm3"), "GET", "/api/cache/invalidate-all", null);
            String north = program.send(HttpClient.newHttpClient(), "GET", "/api/availability?document=" + atlas, null, "X-Portaro-Department", "3930").body();
            // freeExemplarsCount 0 means the free copy in 3931 is not counted for branch 3930.
            assertTrue(north.contains("\"freeExemplarsCount\":0") && !north.contains("pickupability") && north.contains("\"name\":\"standardReservability\""), north);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Category 13 is the review file in directory 3651, a child of the tides' directory. The
     * search by that category must find the tides and not the lanterns, which have no directory.
     */
    @Test
    void aSearchByFileCategoryFindsTheDocumentWithAFileOfThatCategory() throws Exception {
        // the tides have a review (file 3651, category 13) in a subdirectory of their directory (omFixtures), the lanterns have no file
        String restriction = URLEncoder.encode("{\"field\":\"recordFileCategory\",\"eq\":{\"value\":13}}", StandardCharsets.UTF_8);
        String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + restriction, null).body();
        assertTrue(found.contains("\"name\":\"Cm Harbour tides\"") && !found.contains("Cm Lanterns of Brevik"), found);
    }
}
