/*
 * Integration tests drive the running program over HTTP and check both its answers and the
 * database rows it leaves behind. start seeds rows with fixed ids through JDBC: users, a branch,
 * fonds with field types and worksheets, person and day authorities, two documents with revisions
 * and copies, and copy codebooks. Only after that does it start the program and sign the librarian
 * in. stop closes the program, and cleanUp runs both before seeding and after stopping, deleting
 * those rows so that an aborted run can't block the next one with duplicate keys. All tests share
 * the static program, the librarian client and the seeded records; many add rows of their own,
 * remove them before asserting, and invalidate caches around setting changes.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Cataloguing jobs of the running program over HTTP on two documents of a fond of their own:
 * record status, merge, subtree deletion, bulk edit and the deletion/discarding of holdings and
 * the update of a record by MARC import stay behind the catalogue licence; the refresh of records
 * (administrator), record copy, holdings of a department, revision history, MARC-XML import of a
 * new record and records from uploaded files run without it; a cover made primary is answered in words;
 * a name typed into a subfield linking an authority fond (su, with the licence) links the authority of that name;
 * a draft moved to a fond without worksheet is refused in words; the confirmations of deleting and discarding a holding
 * are titled and labelled in words; a draft refused for its empty entry field is published once it is filled;
 * a yes/no field ticked in the editor reads yes; a digit indicator is offered and set up to 9 in the editor; a field deleted in the editor is gone from the saved record;
 * a record moved in the editor to a fond without the subtitle no longer shows its empty subtitle;
 * an institution named by an authority created in the editor is shown under the authority's name;
 * the exemplar form of a library whose price is editable comes back with the price and its currencies; a discarded copy
 * whose note is edited stays discarded; a library whose internal note is editable saves a copy's internal note; the copies of a document are listed while an account has no default flag;
 * a copy without the metadata but with the files of a record gets its files; a document imported again with its author is found;
 * a person merged into the same person catalogued again leaves his document linking the one kept, and showing the
 * name kept when he was catalogued again under another name; a narrower term of a merged term stands under the term kept;
 * the hierarchy of a term shows its published narrower terms but not a draft; a reference to a merged person leads to the one kept;
 * the form of a new holding opened before its record is chosen offers the departments the librarian may assign;
 * a document is assigned again to the branch whose earlier holding of it was deleted; fonds that include each other
 * are each offered once for the records of either; an exemplar found by the librarian shows the ISBN and author of
 * its document; a new record whose field defaults to the current day links today's record of the day fond; a volume
 * form given back with its periodicity as the form wrote it creates the volume; a volume edit form given back with its
 * volume as the form wrote it saves the volume; a record moved to the default fond by its first copy lists the fond change
 * among its operations.
 */
class CataloguingJobsTest {

    /**
     * Ids of the two documents that start seeds in fond 3600. Many tests read or change these
     * records, so their rows are state shared by the whole class.
     */
    private static final String ZWARBEL = "00000000-0000-4000-8000-000000003601";
    private static final String QUORVAK = "00000000-0000-4000-8000-000000003602";
    /**
     * Id of the second seeded person authority of fond 3601. Its a100 $a holds its record name,
     * which tests type into 700 $a or store as the target of a 700 link.
     */
    private static final String PIM = "00000000-0000-4000-8000-000000003606";
    /**
     * Fragment of the 403 body expected of each job kept behind the cataloguing licence;
     * assertAnswer only checks that the body contains it.
     */
    private static final String LICENCE = "has not licence for cataloging";

    /**
     * Started once by start after the seed rows exist, and closed by stop. It stays null when
     * start fails before reaching it, which stop checks.
     */
    private static RunningProgram program;
    /**
     * Client signed in as catj2 with the password start encodes for that user. The tests reuse
     * this one session, while su gets a fresh client per test through signedIn.
     */
    private static HttpClient librarian;

    /**
     * Order matters here. cleanUp first removes what an aborted run left, so the inserts with
     * fixed ids below don't fail on duplicate keys, and the program starts only once every row is
     * in place.
     */
    @BeforeAll
    static void start() throws Exception {
        cleanUp();
        // One connection and statement serve every seed insert, and both are closed before the
        // program starts.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Deleting first leaves exactly one Login row of section OPAC_USER for department 1,
            // whatever was there before, and the insert then sets its value.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // catj2 is a librarian of the root department, su the administrator (a librarian there too, with the cataloguing licence)
            String[][] users = {{"3602", "catj2"}, {"3603", "su"}};
            // Each pair is an id and a user name. In the format string, %1$s is the id, %2$s is
            // the name (used for both display names and the user name), and %3$s is the BCrypt
            // hash of "secret-" plus the name. So catj2 signs in with secret-catj2 and su with
            // secret-su, as the tests do.
            for (String[] user : users) {
                st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                        + "values (%1$s, 'Catj %2$s', '%2$s Catj', '%2$s', '%3$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                        .formatted(user[0], user[1], new BCryptPasswordEncoder().encode("secret-" + user[1])));
                // One person row per user, with the user name as surname.
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (%s, 'Catj', '%s')".formatted(user[0], user[1]));
            }
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3602, 99, true, true), (3603, 99, true, true)");
            // Both users are tied to department 1, the root department that holds the seeded
            // documents, their holdings and their copies.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3602, 1), (3603, 1)");
            // Branch 3600 sits under department 1 through fk_nadr. The holding tests assign
            // documents to it, and cleanUp deletes its holdings by department before deleting the
            // branch itself.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (3600, 'Catj branch', 3600, 1, true, true, false)");

            // a document fond with the fields control number (001) and title (245 $a $b)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3600, 'Catj books', 3600, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // The on conflict clause keeps any of these four field types that already exist.
            // cleanUp deletes only the field type ids it lists, so these four remain in the
            // database after a run.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d1', 'Control number', 'TEXT', 0, true, 1, 'physical'), ('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Worksheet rows are keyed by the fond id in id_styl, and poradi_pole with poradi_podp
            // orders them: 001 first, then 245 with $a before $b. The $b row is why the editor
            // offers an empty d245.b on a record of this fond.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(3600, 1, '', 0, 0, 3, 0), (3600, 245, '', 1, 0, 3, 0), (3600, 245, 'a', 1, 1, 3, 0), (3600, 245, 'b', 1, 2, 3, 0)");

            // a yes/no field of the books (936 $a)
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d936', 'Catj flags', 'TEXT', 0, true, 1, 'physical'), ('d936.a', 'Catj reviewed', 'BOOLEAN', 0, true, 1, 'physical')");
            // Places 936 and its BOOLEAN subfield a fifth in the worksheet of fond 3600, so a new
            // record of that fond can tick it in the editor.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3600, 936, '', 5, 0, 3, 0), (3600, 936, 'a', 5, 1, 3, 0)");

            // a document fond whose worksheet has no fields yet
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3602, 'Catj leaflets', 3602, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // a document fond whose worksheet has the title (245) with its main title ($a) only
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3605, 'Catj maps', 3605, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // Fond 3605 gets field 245 with only $a. A record moved here from fond 3600 loses the
            // offered empty $b, and a later test adds field 937 to this worksheet.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3605, 245, '', 1, 0, 3, 0), (3605, 245, 'a', 1, 1, 3, 0)");
            // an authority fond of persons with two of them, whom the documents' field 700 $a links by their name
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3601, 'Catj persons', 3601, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            // a100 is the person heading of fond 3601 and d700 the added-author field of the
            // documents. Like the types above, they are kept if they already exist.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical'), ('d700', 'Added author', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // auttyp 2 with fondext 3601 and podpext 'a' points d700.a at subfield a of the person
            // fond, the same pairing that d396.a gets for the day fond. This row has no conflict
            // clause, and cleanUp removes it by id.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d700.a', 'Added author name', 'TEXT', 2, true, 1, 'physical', 3601, 'a')");
            // Worksheets: in fond 3600, 700 $a comes after the title; in the person fond, 100 $a
            // is the only field.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(3600, 700, '', 2, 0, 3, 0), (3600, 700, 'a', 2, 1, 3, 0), (3601, 100, '', 0, 0, 3, 0), (3601, 100, 'a', 0, 1, 3, 0)");
            // The two persons get the published status 4 that the seeded documents also get. The
            // first id is written out and the second is PIM; each event argument is already a
            // quoted SQL literal, so the placeholders carry no quotes.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('00000000-0000-4000-8000-000000003605', 3601, 4, 'Catj Elsa Brunn', 1, %s, %s), ('%s', 3601, 4, 'Catj Orvald Pim', 1, %s, %s)"
                    .formatted("'00000000-0000-4000-8000-000000000001'", "'00000000-0000-4000-8000-000000000001'", PIM, "'00000000-0000-4000-8000-000000000001'", "'00000000-0000-4000-8000-000000000001'"));
            // kataut_4 gives the persons the numeric ids 3605 and 3606 beside their record ids. In
            // later tests, kataut_4.fk_aut and aut_vazby refer to authority records by such
            // numbers.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('00000000-0000-4000-8000-000000003605', 3605, 'Catj Elsa Brunn'), ('%s', 3606, 'Catj Orvald Pim')".formatted(PIM));
            // Selecting from record gives every record of fond 3601 a holding of department 1
            // without repeating their ids.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) select id, 1, '00000000-0000-4000-8000-000000000001' from record where fk_fond = 3601");
            // Each a100 $a value is copied from its record's name, so the field text and the name
            // agree when a typed name is matched or a merged person is shown.
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "select id, 'a100', 0, 'a', 0, name, true, now() from record where fk_fond = 3601");

            // two documents held by the root department, with their revisions as the appserver stores them
            String event = "'00000000-0000-4000-8000-000000000001'";
            // event is a quoted literal, so the plain %s placeholders take it as it stands. Both
            // documents start in fond 3600 with status 4 and version 1, the status that the
            // licence test expects to stay unchanged.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 3600, 4, 'Catj Zwarbel ferries', 1, %s, %s), ('%s', 3600, 4, 'Catj Quorvak hills', 1, %s, %s)"
                    .formatted(ZWARBEL, event, event, QUORVAK, event, event));
            // The numeric id_zaz values 3601 and 3602 reappear as fk_zaz of the copies and inside
            // the revision keys: D3601 and MD3601 belong to ZWARBEL, D3602 to QUORVAK. The
            // revision test expects them listed under those records.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3601), ('%s', 3602)".formatted(ZWARBEL, QUORVAK));
            // Holdings of the root department. The holding confirmation test later finds ZWARBEL's
            // holding of department 1 in the list.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(ZWARBEL, event, QUORVAK, event));
            // Only 245 $a is filled, so neither document has a 245 $b, which the bulk-edit tests
            // count to prove nothing was written.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd245', 0, 'a', 0, 'Catj Zwarbel ferries', true, now()), ('%s', 'd245', 0, 'a', 0, 'Catj Quorvak hills', true, now())").formatted(ZWARBEL, QUORVAK));
            // a country of the acceptable values that field 008 offers
            st.executeUpdate("insert into def_val (kod_val, obsah, popis) values ('VALZEME', 'zz3600', 'Catj Zwarbelland')");
            // convert_to stores each revision's XML as UTF-8 bytes. The stored times are at +01,
            // and the revision test expects the first one back in UTC, an hour earlier, without
            // its collection wrapper, so only the inner record element is reported.
            st.executeUpdate("insert into zaznam_historie (cis_zaz, datcas, obsah) values "
                    + "('D3601', '2026-01-02 10:00+01', convert_to('<collection><record><datafield tag=\"245\"><subfield code=\"a\">Zwarbel first</subfield></datafield></record></collection>', 'UTF8')), "
                    + "('MD3601', '2026-01-03 10:00+01', convert_to('<record>Zwarbel second</record>', 'UTF8')), "
                    + "('D3602', '2026-01-04 10:00+01', convert_to('<record>Quorvak first</record>', 'UTF8'))");
            // an exemplar of each document
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(3610, '%s', 3601, 1, 3600, 'CJ-3610', 'Cj S 3610', 'CJ3610', 1, now(), 0), (3611, '%s', 3602, 1, 3600, 'CJ-3611', 'Cj S 3611', 'CJ3611', 1, now(), 0), "
                    + "(3612, '%s', 3602, 1, 3600, 'CJ-900', 'Cj S 900', 'CJ3612', 1, now(), 0)").formatted(ZWARBEL, QUORVAK, QUORVAK));
            // the codebooks of a new copy: a location of the root department, a loan category, thematic group, acquisition way and account
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3620, 'Catj store', 'CJS', 3620)");
            // Location 3620 belongs to department 1 through def_pujc_lok. Together with the CJ
            // codebook rows and account CJ1, it supplies every codebook field of the copies that
            // later tests create or save.
            st.executeUpdate("insert into def_pujc_lok (fk_pujc, fk_lokace) values (1, 3620)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl, je_prodl) values ('CJ', 'Catj loan', 3620, true, false, true, true, false, true)");
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('CJ', 'Catj general', 3620)");
            st.executeUpdate("insert into def_zpnab (id_zpnab, nazev, poradi) values ('CJ', 'Catj purchase', 3620)");
            // je_default false keeps CJ1 from being a default account. The CSV import test adds
            // its own default account CJ9, and the account-listing test adds CJ0 with no flag at
            // all.
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('CJ1', 'Catj account', 3620, false)");

            // the day fond with the records of yesterday, today and tomorrow (entry field 396 $a, the day's date), and a document fond
            // whose field 396 $a links a day
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3606, 'Catj days', 3606, true, true, false, true, false, true, false, false, false, 'day', 'a396.a'), "
                    + "(3607, 'Catj shifts', 3607, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // a396.a, of picture DATE, is the entry field of the day fond 3606. d396 is the field
            // of the shift fond 3607 that holds a link to a day.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a396', 'Catj day', 'TEXT', 0, true, 1, 'physical'), "
                    + "('a396.a', 'Catj date', 'DATE', 0, true, 1, 'physical'), ('d396', 'Catj shift day', 'TEXT', 0, true, 1, 'physical')");
            // d396.a points at subfield a of fond 3606, so its value links a day record of that
            // fond.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d396.a', 'Catj shift date', 'TEXT', 2, true, 1, 'physical', 3606, 'a')");
            // Fond 3606 shows 396 $a; fond 3607 shows the title first and then 396 $a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(3606, 396, '', 0, 0, 3, 0), (3606, 396, 'a', 0, 1, 3, 0), (3607, 245, '', 0, 0, 3, 0), (3607, 245, 'a', 0, 1, 3, 0), (3607, 396, '', 1, 0, 3, 0), (3607, 396, 'a', 1, 1, 3, 0)");
            // Makes the day records of yesterday, today and tomorrow. For day = -1, 0 and 1, the
            // id ends in 3681, 3682 and 3683 ("368" plus day + 2), and id_aut runs 3681 to 3683.
            // So today's record always ends in 3682, the id the default-value test expects to be
            // linked.
            for (int day = -1; day <= 1; day++) {
                // LocalDate.toString gives the ISO year-month-day form, used as the name, the
                // sorting key and the field value of each day record.
                String date = java.time.LocalDate.now().plusDays(day).toString();
                String id = "00000000-0000-4000-8000-00000000368" + (day + 2);
                // In this format, plain %s takes the arguments in turn, regardless of the indexed
                // ones. %2$s repeats the date as the sorting key, and %3$s repeats the event as
                // the activation event.
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, sorting_key, version, creation_event_id, activation_event_id) values ('%s', 3606, 4, '%s', '%2$s', 1, %s, %3$s)".formatted(id, date, event));
                st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', %s, '%s')".formatted(id, 3682 + day, date));
                st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(id, event));
                // The date is stored both as text_value and date_value of a396 $a.
                st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, date_value, cache_valid, last_modification_date) "
                        + "values ('%s', 'a396', 0, 'a', 0, '%s', '%2$s', true, now())".formatted(id, date));
            }
        }
        // Starts the program only now, so it sees the seeded rows from its first request on.
        program = RunningProgram.start();
        librarian = program.signedIn("catj2", "secret-catj2");
    }

    /**
     * Closes the program, then removes the same rows that start and the tests added.
     */
    @AfterAll
    static void stop() throws Exception {
        // program stays null if start failed before starting it; cleanUp still runs in that case.
        if (program != null) {
            program.close();
        }
        // Runs after close, so the rows of this class are gone when the program is down.
        cleanUp();
    }

    /**
     * Deletes every row that start and the tests add, by fixed ids, names or id ranges, so it
     * works whether those rows exist or not. Rows that point to others go first: files before
     * directories, fields, holdings and copies before records, inclusions before fonds, user rows
     * before users.
     */
    private static void cleanUp() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // the records of the fixture's fonds, and the imported document in whichever fond the import took
            String records = "(select id from record where fk_fond in (3600, 3601, 3602, 3605, 3606, 3607) or name = 'Catj Harbour songs')";
            // the directories of the new records (copied, imported, made from files) and their files
            List<String> directories = new ArrayList<>(List.of("0"));
            // Read before the records are deleted, since the directory ids are reachable only
            // through them. Only records of fond 3600 made by copying, importing or uploading, or
            // seeded with a directory, carry one.
            try (ResultSet rs = st.executeQuery("select directory_id from record where fk_fond = 3600 and directory_id is not null")) {
                while (rs.next()) {
                    directories.add(rs.getString(1));
                }
            }
            // The list starts with "0", so the IN list is never empty: with no directory found,
            // the statement reads in (0), whereas in () would not parse. Files go here; their
            // directories go further down, once the records no longer refer to them.
            st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (" + String.join(", ", directories) + ")");
            // Removes the binding row of copy 3642 that the restore test inserts.
            st.executeUpdate("delete from vazba where fk_ex = 3642");
            // records is a subquery text, re-run by each delete, so it keeps matching until the
            // record rows themselves go. It takes every record of the fixture's fonds plus the
            // CSV-imported document by name, because the import picks its own fond.
            for (String table : new String[] {"record_operation", "task_queue", "record_field", "record_holding", "kat1_5", "kat1_4", "volume"}) {
                st.executeUpdate("delete from " + table + " where record_id in " + records);
            }
            // The authority rows, then the records themselves, once nothing else of theirs
            // remains.
            st.executeUpdate("delete from kataut_4 where record_id in " + records);
            st.executeUpdate("delete from record where id in " + records);
            st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (" + String.join(", ", directories) + ")");
            // The revisions, by the keys start gave them.
            st.executeUpdate("delete from zaznam_historie where cis_zaz in ('D3601', 'MD3601', 'D3602')");
            st.executeUpdate("delete from def_val where obsah = 'zz3600'");
            // Settings rows that tests insert and normally remove themselves. Deleting them again
            // here covers a test that stopped before its own removal.
            st.executeUpdate("delete from ini_file where fk_sekce = 'EVERBIS' and fk_klic = 'EditovatelneVlastnostiExemplare'");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'IssueColumns' and fk_pujc = 1");
            // Default values that the default-value tests store for fonds 3600 and 3607.
            st.executeUpdate("delete from ini_file where fk_sekce = 'DEFVAL' and cis_fond in (3600, 3607)");
            st.executeUpdate("delete from def_pujc_lok where fk_lokace = 3620");
            st.executeUpdate("delete from def_lokace where id_lokace = 3620");
            st.executeUpdate("delete from def_vypkat where id_vypkat = 'CJ'");
            st.executeUpdate("delete from def_temskup where id_temskup = 'CJ'");
            st.executeUpdate("delete from def_zpnab where id_zpnab = 'CJ'");
            // Both accounts CJ0 and CJ1 are removed here; CJ0 is made by the account-listing test.
            st.executeUpdate("delete from def_ucty where id_uctu in ('CJ0', 'CJ1')");
            // Discards by the ids the tests give them, and by the number CJ-U47, in case the
            // second discard of an already discarded copy created a row.
            st.executeUpdate("delete from ubytky where id_ubytek in (3600, 3601, 3640, 3641, 3642, 3646) or ubyt_cislo = 'CJ-U47'");
            st.executeUpdate("delete from def_zpnahr where kod = 'CJ'");
            // The shelf map that the placement test creates under id '3600'.
            st.executeUpdate("delete from opac_mapa_regalu where id_opac_mapa_regalu = '3600'");
            // Holdings of the branch, including any on records outside the fixture's fonds, so the
            // branch itself can go next.
            st.executeUpdate("delete from record_holding where department_id = 3600");
            st.executeUpdate("delete from def_pujc where id_pujc = 3600");
            st.executeUpdate("delete from styly where id_styl in (3600, 3601, 3605, 3606, 3607)");
            // Only field types created here without a conflict clause, or created by tests, are
            // deleted. The shared ones added with on conflict do nothing stay.
            st.executeUpdate("delete from field_type where id in ('d700.a', 'd936', 'd936.a', 'd937', 'd937.ind2', 'a396', 'a396.a', 'd396', 'd396.a')");
            st.executeUpdate("delete from def_dokindik where cis_pol = 937");
            // Fonds 3603 and 3604 come from the inclusion test, and their inclusions must go
            // before the fonds.
            st.executeUpdate("delete from fond_inclusion where fond_id in (3603, 3604)");
            st.executeUpdate("delete from def_fond where id_fond in (3600, 3601, 3602, 3603, 3604, 3605, 3606, 3607)");
            // The range 3600 to 3649 covers catj2 (3602), su (3603), the institution user 3604 and
            // the reader 3630. record_operation rows made by these users go by fk_uziv as well.
            for (String table : new String[] {"record_operation", "osoby", "def_uziv", "vaz_uziv_pujc"}) {
                st.executeUpdate("delete from " + table + " where fk_uziv between 3600 and 3649");
            }
            // The users themselves come last, after every row that names them.
            st.executeUpdate("delete from uzivatele where id_uziv between 3600 and 3649");
        }
    }

    /**
     * Each refused job must answer 403 with the licence text. The later lines check that a request
     * missing a field fails with 400 before the licence is checked, that an anonymous request gets
     * 401, and that the status is unchanged.
     */
    @Test
    void statusMergeAndSubtreeDeletionStayBehindTheCatalogueLicence() throws Exception {
        for (String record : new String[] {ZWARBEL, QUORVAK}) {
            assertAnswer(403, LICENCE, post(librarian, "/api/records/status", "{\"record\":\"" + record + "\",\"status\":3}"));
            assertAnswer(403, LICENCE, post(librarian, "/api/records/delete-subtree-holdings", "{\"record\":\"" + record + "\"}"));
        }
        // Left open so each use adds its own tail. With ",\"mergeDetail\":false}" the request is
        // complete; with just "}" it lacks the merge detail that the form asks for.
        String merge = "{\"target\":\"" + ZWARBEL + "\",\"sources\":[\"" + QUORVAK + "\"]";
        assertAnswer(403, LICENCE, post(librarian, "/api/records/merge", merge + ",\"mergeDetail\":false}"));

        // mistakes checked before the licence: no status, no merge detail (the form asks for it), nobody signed in
        assertAnswer(400, "status: ", post(librarian, "/api/records/status", "{\"record\":\"" + ZWARBEL + "\"}"));
        assertAnswer(400, "\"fieldName\":\"mergeDetail\"", post(librarian, "/api/records/merge", merge + "}"));
        // A new HttpClient carries no session, so the request is anonymous.
        assertAnswer(401, "You must be logged in", post(HttpClient.newHttpClient(), "/api/records/status", "{\"record\":\"" + ZWARBEL + "\",\"status\":3}"));
        // count returns the first column, here the status itself. It is still 4 as seeded, so no
        // refused or faulty request changed it.
        assertEquals(4, count("select record_status_id from record where id = '" + ZWARBEL + "'"));
    }

    /**
     * The definitions of field 008 must list the country that start seeded into def_val as an
     * acceptable value of VALZEME, shown by its description.
     */
    @Test
    void theDefinitionsOfField008OfferTheCountriesOfTheAcceptableValues() throws Exception {
        HttpResponse<String> definitions = program.send(librarian, "GET", "/api/fields-definitions/008", null);
        assertAnswer(200, "Catj Zwarbelland", definitions);
    }

    /**
     * Every worksheet row that start inserts has zpus_zobr 3. The field types of ZWARBEL's fond
     * must report that display type for subfield a, with its Czech text in place of the bare
     * number.
     */
    @Test
    void theFieldTypesOfARecordSayTheirDisplayTypeInWords() throws Exception {
        HttpResponse<String> fieldTypes = program.send(librarian, "GET", "/api/field-types?record=" + ZWARBEL, null);
        assertAnswer(200, "\"code\":\"a\",\"displayType\":{\"id\":3,\"text\":\"Vždy\"}", fieldTypes);
    }

    /**
     * su signs in afresh. Refreshing both documents must queue one task of type 4 per record,
     * while the librarian, who lacks the administrator role, gets 403.
     */
    @Test
    void refreshQueuesTheRecordsWhenTheAdministratorAsks() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        for (String record : new String[] {ZWARBEL, QUORVAK}) {
            assertAnswer(200, "Record refresh completed", post(admin, "/api/records/refresh", "{\"record\":\"" + record + "\"}"));
        }
        // The count is limited to the two records, so task rows of other records don't change it;
        // two means one per refresh.
        assertEquals(2, count("select count(*) from task_queue where typ = 4 and record_id in ('" + ZWARBEL + "', '" + QUORVAK + "')"));
        assertAnswer(403, "You must have administrator role", post(librarian, "/api/records/refresh", "{\"record\":\"" + ZWARBEL + "\"}"));
    }

    /**
     * Copies both documents, with their metadata, into fond 3600. The count then finds records
     * with the original names but other ids: exactly two, one per source.
     */
    @Test
    void copyMakesNewRecordsOfTheChosenFond() throws Exception {
        for (String record : new String[] {ZWARBEL, QUORVAK}) {
            HttpResponse<String> copy = post(librarian, "/api/records/copy",
                    "{\"source\":\"" + record + "\",\"targetFond\":3600,\"copyMetadata\":true,\"copyFiles\":false}");
            assertAnswer(200, "\"responseType\":\"FinishedSaveResponse\"", copy);
        }
        // Excluding the two seeded ids leaves only the copies. Records copied without metadata
        // carry no name, so copies made by the other copy tests don't add to this count.
        assertEquals(2, count("select count(*) from record where fk_fond = 3600 and name in ('Catj Zwarbel ferries', 'Catj Quorvak hills') "
                + "and id not in ('" + ZWARBEL + "', '" + QUORVAK + "')"));
        // without a target fond the form comes back offering the fonds the librarian may edit
        HttpResponse<String> noFond = post(librarian, "/api/records/copy", "{\"source\":\"" + ZWARBEL + "\"}");
        // Without targetFond the answer is the 400 form rather than a copy, and its target fond
        // editor must offer fond 3600 by id and name among the fonds the librarian may edit.
        assertAnswer(400, "\"editorName\":\"targetFond\",\"options\":{\"acceptableValues\":[", noFond);
        assertTrue(noFond.body().contains("{\"id\":3600,\"name\":\"Catj books\""), noFond.body());
    }

    /**
     * QUORVAK has no directory, so asking for its files leaves nothing to copy. The copy must
     * still be made, giving exactly one record more in fond 3600 than before.
     */
    @Test
    void copyWithTheFilesOfARecordWithoutDirectoryMakesTheCopy() throws Exception {
        // Counted first, because other tests add records to fond 3600; only the difference is
        // checked.
        int records = count("select count(*) from record where fk_fond = 3600");
        HttpResponse<String> copy = post(librarian, "/api/records/copy",
                "{\"source\":\"" + QUORVAK + "\",\"targetFond\":3600,\"copyMetadata\":false,\"copyFiles\":true,\"publishCopiedRecord\":false}");
        assertAnswer(200, "\"responseType\":\"FinishedSaveResponse\"", copy);
        assertEquals(records + 1, count("select count(*) from record where fk_fond = 3600"));
    }

    @Test
    void aCopyWithoutTheMetadataButWithTheFilesOfARecordGetsItsFiles() throws Exception {
        // a document with a directory holding one text file; its copy without metadata has no name, nor has the copy's directory
        String record = "00000000-0000-4000-8000-000000003608";
        // Directory 3608 holds one file whose data is the 10 bytes of 'fern notes', matching
        // velikost 10. The record points at the directory both through record.directory_id and
        // through kat1_4.fk_fulltext_skupiny.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (3608, null, 0, 'Catj Ferns', 1)");
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (3608, 'Catj fern notes', 'catj-ferns.txt', 10, 3608, 0, 'fern notes'::bytea)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id, directory_id) values ('%s', 3600, 4, 'Catj Ferns', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 3608)".formatted(record));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, fk_fulltext_skupiny) values ('%s', 3608, 3608)".formatted(record));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, '00000000-0000-4000-8000-000000000001')".formatted(record));
        }
        // copyMetadata false with copyFiles true. publishCopiedRecord false leaves the copy
        // unpublished.
        HttpResponse<String> copy = post(librarian, "/api/records/copy",
                "{\"source\":\"" + record + "\",\"targetFond\":3600,\"copyMetadata\":false,\"copyFiles\":true,\"publishCopiedRecord\":false}");
        assertAnswer(200, "\"responseType\":\"FinishedSaveResponse\"", copy);
        // The join finds records of fond 3600, other than the source, whose directory holds a file
        // of that file name: exactly one, the copy's directory. cleanUp later finds both
        // directories through directory_id and removes their files.
        assertEquals(1, count("select count(*) from fulltext_soubory f join record r on r.directory_id = f.fk_fulltext_skupiny where r.fk_fond = 3600 and r.id <> '" + record + "' and f.filename = 'catj-ferns.txt'"));
    }

    /**
     * A request naming only the source yields the 400 copy form. Its form setting and both
     * checkbox labels must carry the Czech texts given.
     */
    @Test
    void theCopyFormIsTitledAndLabelledInWords() throws Exception {
        HttpResponse<String> form = post(librarian, "/api/records/copy", "{\"source\":\"" + QUORVAK + "\"}");
        assertAnswer(400, "\"formSetting\":{\"id\":\"recordCopy\",\"text\":\"Vyberte...\"", form);
        assertTrue(form.body().contains("\"label\":\"Kopírovat metadata\"") && form.body().contains("\"label\":\"Kopírovat soubory\""), form.body());
    }

    /**
     * A merge without sources or merge detail, and a holding without a department, each return
     * their form, and the expected fragments pair a label with its field name.
     */
    @Test
    void theMergeAndHoldingFormsAreLabelledInWords() throws Exception {
        assertAnswer(400, "\"label\":\"Sloučit i pole záznamů\",\"fieldName\":\"mergeDetail\"", post(librarian, "/api/records/merge", "{\"target\":\"" + ZWARBEL + "\"}"));
        assertAnswer(400, "\"label\":\"Záznam\",\"fieldName\":\"record\"", post(librarian, "/api/record-holdings", "{\"record\":\"" + QUORVAK + "\"}"));
    }

    /**
     * The editation id is the first "id" after "type":"document" in the body. (?s) lets .*? cross
     * line breaks, the lazy .*? stops at the first match, and replaceFirst swaps the whole body
     * for group 1. Without a match, the body comes back unchanged and the requests below fail.
     */
    @Test
    void aDraftDiscardedTwiceIsRefusedTheSecondTimeInWords() throws Exception {
        HttpResponse<String> created = post(librarian, "/api/record-editations", "{\"subkind\":\"document\"}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        // The first deletion answers 200 with the editation. The second finds the record already
        // deleted and gets 500 with that message.
        assertAnswer(200, "\"id\":\"" + editation + "\"", program.send(librarian, "DELETE", "/api/record-editations/" + editation + "/delete", null));
        assertAnswer(500, "Záznam nelze smazat, je již smazán.", program.send(librarian, "DELETE", "/api/record-editations/" + editation + "/delete", null));
    }

    /**
     * The record id is read the same way as the editation id, from the first "recordId". After the
     * draft is deleted, the record itself must read deleted true.
     */
    @Test
    void aDiscardedDraftIsShownAsDeleted() throws Exception {
        HttpResponse<String> created = post(librarian, "/api/record-editations", "{\"subkind\":\"document\"}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        String record = created.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        assertAnswer(200, "\"id\":\"" + editation + "\"", program.send(librarian, "DELETE", "/api/record-editations/" + editation + "/delete", null));
        assertAnswer(200, "\"deleted\":true", program.send(librarian, "GET", "/api/records/" + record, null));
    }

    /**
     * A new record of the editor has status 80, which must be shown with its Czech text. The
     * publishing test later checks that a published record has left this status.
     */
    @Test
    void aNewRecordOfTheEditorIsShownAsADraftInWords() throws Exception {
        HttpResponse<String> created = post(librarian, "/api/record-editations", "{\"subkind\":\"document\"}");
        String record = created.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        assertAnswer(200, "\"status\":{\"id\":80,\"text\":\"Koncept\"", program.send(librarian, "GET", "/api/records/" + record, null));
    }

    /**
     * su, who holds the licence, opens an editation of QUORVAK. In the path the '#' signs are
     * encoded as %23, so d700#0.a#0 stays in the path instead of starting a URL fragment. Typing
     * the exact name of the person PIM must return a link to that record.
     */
    @Test
    void aNameTypedIntoALinkingSubfieldLinksTheAuthorityOfThatName() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"record\":\"" + QUORVAK + "\"}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        HttpResponse<String> linked = post(admin, "/api/record-editations/v2/" + editation + "/fields/d700%230.a%230", "{\"value\":\"Catj Orvald Pim\"}");
        assertAnswer(200, "\"recordLink\":{\"id\":\"" + PIM + "\"", linked);
    }

    /**
     * Fond 3602 has no worksheet rows, so moving the draft there must fail with 500 and a message
     * naming the fond.
     */
    @Test
    void aDraftMovedToAFondWithoutWorksheetIsRefusedInWords() throws Exception {
        HttpResponse<String> created = post(librarian, "/api/record-editations", "{\"subkind\":\"document\"}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        assertAnswer(500, "{\"exception\":\"Pracovní list pro fond Catj leaflets je prázdný\"}", post(librarian, "/api/record-editations/" + editation + "/fond/3602", null));
    }

    /**
     * The record parameter repeats to send both documents. Without the licence, the librarian's
     * edit is refused with 403; an empty body fails as a plain bad request; and neither record
     * gains a 245 $b.
     */
    @Test
    void bulkEditOfFieldsStaysBehindTheCatalogueLicence() throws Exception {
        String path = "/api/records/fields/bulkedit/simplev1?record=" + ZWARBEL + "&record=" + QUORVAK;
        assertAnswer(403, LICENCE, post(librarian, path, "{\"fieldEditRequests\":[{\"id\":\"d245#0.b#0\",\"setFieldValueRequest\":{\"value\":\"bulk\"}}]}"));
        assertAnswer(400, "Bad Request", post(librarian, path, "{}"));
        assertEquals(0, count("select count(*) from record_field where field_code = 'd245' and subfield_code = 'b' and record_id in ('" + ZWARBEL + "', '" + QUORVAK + "')"));
    }

    /**
     * The librarian has no licence yet gets 400, not 403, so the missing setFieldValueRequest is
     * validated before the licence is checked. The message names the field whose rejected value is
     * null.
     */
    @Test
    void aBulkEditOfAFieldWithoutItsValueIsRefusedAsABadRequest() throws Exception {
        String path = "/api/records/fields/bulkedit/simplev1?record=" + ZWARBEL;
        assertAnswer(400, "'fieldEditRequests[0].setFieldValueRequest': rejected value [null]", post(librarian, path, "{\"fieldEditRequests\":[{\"id\":\"d245#0.b#0\"}]}"));
        assertEquals(0, count("select count(*) from record_field where field_code = 'd245' and subfield_code = 'b' and record_id = '" + ZWARBEL + "'"));
    }

    /**
     * An empty default value is refused with 400. su can still open a new record of fond 3600 as a
     * draft, so no empty default was stored that would break new records.
     */
    @Test
    void anEmptyDefaultValueOfAFieldIsRefusedAndNewRecordsStillOpenInTheEditor() throws Exception {
        assertAnswer(400, "value", post(librarian, "/api/record-fields/default-values", "{\"fieldTypeId\":\"d245.b\",\"department\":1,\"fond\":3600,\"value\":\"\"}"));
        assertAnswer(200, "\"draft\":true", post(program.signedIn("su", "secret-su"), "/api/record-editations", "{\"subkind\":\"document\",\"fond\":3600}"));
    }

    /**
     * $(current_fonded_day) as the default of d396.a in fond 3607, for department 1, must make a
     * new record link today's day record, the one start gave the id ending in 3682. cleanUp
     * removes the DEFVAL rows of fonds 3600 and 3607.
     */
    @Test
    void aNewRecordWhoseFieldDefaultsToTheCurrentDayLinksTodaysDayRecord() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        assertEquals(200, post(admin, "/api/record-fields/default-values", "{\"fieldTypeId\":\"d396.a\",\"department\":1,\"fond\":3607,\"value\":\"$(current_fonded_day)\"}").statusCode());
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"fond\":3607}");
        assertAnswer(200, "\"recordLink\":{\"id\":\"00000000-0000-4000-8000-000000003682\"", created);
    }

    /**
     * The librarian may create holdings of the branch without the licence, but deleting or
     * discarding them stays behind it.
     */
    @Test
    void holdingsOfADepartmentAreCreatedButDeletingAndDiscardingStayBehindTheLicence() throws Exception {
        List<String> holdings = new ArrayList<>();
        for (String record : new String[] {ZWARBEL, QUORVAK}) {
            HttpResponse<String> created = post(librarian, "/api/record-holdings", "{\"record\":\"" + record + "\",\"department\":3600}");
            assertAnswer(200, "\"recordId\":\"" + record + "\",\"department\":{\"id\":3600,\"name\":\"Catj branch\",\"text\":\"Catj branch\"}", created);
            // The greedy (?s).* backtracks to the last "savedObject":{"id": in the body, and its
            // id, the created holding's, replaces the whole body.
            holdings.add(created.body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1"));
        }
        // Exactly two active holdings of the branch (deletion_event_id null) are expected after
        // the two creations.
        assertEquals(2, count("select count(*) from record_holding where department_id = 3600 and deletion_event_id is null"));
        for (String holding : holdings) {
            // Delete and discard of those holdings both answer 403, so the holdings stay active.
            assertAnswer(403, LICENCE, post(librarian, "/api/record-holdings/delete", "{\"recordHolding\":\"" + holding + "\"}"));
            assertAnswer(403, LICENCE, post(librarian, "/api/record-holdings/discard", "{\"recordHolding\":\"" + holding + "\"}"));
        }
        // without a department the form comes back offering the departments
        assertAnswer(400, "\"editorName\":\"department\"", post(librarian, "/api/record-holdings", "{\"record\":\"" + ZWARBEL + "\"}"));
    }

    /**
     * The request to delete a holding without accepting the exemplars' deletion gets a
     * confirmation form rather than a deletion.
     */
    @Test
    void theConfirmationsOfDeletingAndDiscardingAHoldingAreTitledAndLabelledInWords() throws Exception {
        // the holding of the root department, which holds an exemplar of the document
        String holdings = program.send(librarian, "GET", "/api/record-holdings?record=" + ZWARBEL, null).body();
        // The greedy ^.* backtracks to the last holding in the list whose recordId is ZWARBEL and
        // whose department id is 1; its id then replaces the body.
        String holding = holdings.replaceFirst("(?s)^.*\"id\":\"([^\"]+)\",\"recordId\":\"" + ZWARBEL + "\",\"department\":\\{\"id\":1,.*$", "$1");
        HttpResponse<String> deletion = post(librarian, "/api/record-holdings/delete", "{\"recordHolding\":\"" + holding + "\"}");
        assertAnswer(400, "\"formSetting\":{\"id\":\"recordHoldingDeletion\",\"text\":\"Opravdu smazat?\"", deletion);
        // Department 1 holds copy 3610 of ZWARBEL, so the form must ask, under the Czech label,
        // whether the exemplars should be deleted too.
        assertTrue(deletion.body().contains("\"label\":\"Smazat i exempláře\",\"fieldName\":\"acceptingExemplarsDeletion\""), deletion.body());
        // A discard with an empty body gets its own titled confirmation form.
        assertAnswer(400, "\"formSetting\":{\"id\":\"recordHoldingDiscardation\",\"text\":\"Opravdu vyřadit?\"", post(librarian, "/api/record-holdings/discard", "{}"));
    }

    /**
     * Revisions are read without signing in. The body must start with D3601's entry, carrying the
     * record's name, the time in UTC and the content without the collection wrapper. MD3601's
     * content must follow, and nothing of QUORVAK may appear.
     */
    @Test
    void revisionHistoryListsTheStoredRevisionsOfARecord() throws Exception {
        HttpClient anybody = HttpClient.newHttpClient();
        String zwarbel = program.send(anybody, "GET", "/api/record-revisions?record=" + ZWARBEL, null).body();
        assertTrue(zwarbel.startsWith("[{\"record\":{\"id\":\"" + ZWARBEL + "\",\"text\":\"Catj Zwarbel ferries\"},\"date\":\"2026-01-02T09:00:00Z\","
                + "\"content\":\"<record><datafield tag=\\\"245\\\"><subfield code=\\\"a\\\">Zwarbel first</subfield></datafield></record>\"}")
                && zwarbel.contains("\"content\":\"<record>Zwarbel second</record>\"") && !zwarbel.contains("Quorvak"), zwarbel);
        // QUORVAK's list holds D3602 and nothing of ZWARBEL; an id that belongs to no record gets
        // 404.
        String quorvak = program.send(anybody, "GET", "/api/record-revisions?record=" + QUORVAK, null).body();
        assertTrue(quorvak.contains("\"content\":\"<record>Quorvak first</record>\"") && !quorvak.contains("Zwarbel"), quorvak);
        assertAnswer(404, "No object by id 00000000-0000-4000-8000-000000003649 found", program.send(anybody, "GET", "/api/record-revisions?record=00000000-0000-4000-8000-000000003649", null));
    }

    /**
     * MARC-XML import of new records into fond 3600 runs without the licence, but an update of an
     * existing record does not.
     */
    @Test
    void marcImportCreatesNewRecordsButUpdatingARecordStaysBehindTheLicence() throws Exception {
        // The control number is the title's length: 19 for the atlas and 21 for the almanac, so
        // the two imports differ in 001 as well as in the title.
        for (String title : new String[] {"Catj imported atlas", "Catj imported almanac"}) {
            String xml = "<record xmlns=\"http://www.loc.gov/MARC21/slim\"><leader>00000nam a2200000 a 4500</leader><controlfield tag=\"001\">" + title.length()
                    + "</controlfield><datafield tag=\"245\" ind1=\"0\" ind2=\"0\"><subfield code=\"a\">" + title + "</subfield></datafield></record>";
            // Each import must be acknowledged and must leave exactly one 245 value with its title
            // in fond 3600.
            assertAnswer(200, "Record was successfully imported.", send(librarian, "/api/records/import/marc21?fond=3600", "application/xml", xml.getBytes(StandardCharsets.UTF_8)));
            assertEquals(1, count("select count(*) from record_field f join record r on r.id = f.record_id where r.fk_fond = 3600 and f.field_code = 'd245' and f.text_value = '" + title + "'"));
        }
        // %s takes the format name. The update with marc21.lenient must stay behind the licence
        // with 403, while plain marc21 gets 500 with the message that only marc21 is supported.
        String update = "{\"record\":\"" + ZWARBEL + "\",\"format\":\"%s\",\"content\":\"<record><leader>00000nam a2200000 a 4500</leader><datafield tag='245' ind1=' ' ind2=' '><subfield code='a'>Other</subfield></datafield></record>\"}";
        assertAnswer(403, LICENCE, post(librarian, "/api/records/import", update.formatted("marc21.lenient")));
        assertAnswer(500, "Only marc21 format is supported", post(librarian, "/api/records/import", update.formatted("marc21")));
    }

    /**
     * Each uploaded file name becomes a record of fond 3600: underscores turn into spaces and the
     * extension is dropped, so Catj_harbour_map.png is named Catj harbour map. Each text in the
     * body follows its record id.
     */
    @Test
    void uploadedFilesBecomeRecordsNamedByTheFiles() throws Exception {
        HttpResponse<String> created = upload(librarian, "Catj_harbour_map.png", "Catj_river_chart.png");
        assertAnswer(200, "\"text\":\"Catj harbour map\"},{\"id\":", created);
        assertTrue(created.body().contains("\"text\":\"Catj river chart\"}"), created.body());
        assertEquals(2, count("select count(*) from record where fk_fond = 3600 and name in ('Catj harbour map', 'Catj river chart')"));
        // "_.png" leaves no name once the underscore and the extension are dropped, so it is
        // refused with 500.
        assertAnswer(500, "File '_.png' must have meaningful name!", upload(librarian, "_.png"));
        // a file that can't be the record's cover: the record just published is deleted again
        HttpResponse<String> notACover = upload(librarian, "Catj_notes.txt");
        assertEquals(500, notACover.statusCode(), notACover.body());
        // No record of that name may remain with another status, and exactly one must carry status
        // 99, the status that the deleted-draft tests also expect.
        assertEquals(0, count("select count(*) from record where fk_fond = 3600 and name = 'Catj notes' and record_status_id <> 99"));
        assertEquals(1, count("select count(*) from record where fk_fond = 3600 and name = 'Catj notes' and record_status_id = 99"));
    }

    /**
     * The same copy is searched by bar code, by access number and by signature (spaces sent as
     * %20). The comma after the id keeps 3611 from matching a longer id.
     */
    @Test
    void aLibrarianFindsAnExemplarByItsBarCodeAccessNumberOrSignature() throws Exception {
        for (String q : new String[] {"CJ3611", "CJ-3611", "Cj%20S%203611"}) {
            String found = program.send(librarian, "GET", "/api/search?kind=exemplar&q=" + q, null).body();
            assertTrue(found.contains("\"id\":3611,") && !found.contains("\"id\":3610,"), found);
        }
    }

    /**
     * An empty q must not filter anything: both copies of QUORVAK, 3611 and 3612, are listed.
     */
    @Test
    void theCopiesOfADocumentListedWithAnEmptyQueryAreAllListed() throws Exception {
        String found = program.send(librarian, "GET", "/api/exemplars?document=" + QUORVAK + "&q=", null).body();
        assertTrue(found.contains("\"id\":3611,") && found.contains("\"id\":3612,"), found);
    }

    /**
     * The exemplar found by its access number must carry the ISBN and the main author that its
     * document's kat1_4 row holds.
     */
    @Test
    void aLibrarianFindingAnExemplarSeesTheIsbnAndAuthorOfItsDocument() throws Exception {
        // a document whose catalogue row (kat1_4) names its author and ISBN, with its copy 3638
        String document = "00000000-0000-4000-8000-000000003638";
        // The new document lies in fond 3600, so cleanUp removes its record, holding and copy with
        // the other records of that fond.
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3600, 4, 'Catj Salt roads', 1, %s, %s)".formatted(document, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz, autor, isbn) values ('%s', 3638, 'Catj Brunn, Elsa', '978-0-306-40615-7')".formatted(document));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(document, event));
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, prir_cislo, bar_cod, pocet_ks, datum, typ_cisla) values (3638, '%s', 3638, 1, 3600, 'CJ-3638', 'CJ3638', 1, now(), 0)".formatted(document));
        }
        String found = program.send(librarian, "GET", "/api/search?kind=exemplar&q=CJ-3638", null).body();
        // The exemplar found by access number must carry the ISBN and main author read from those
        // kat1_4 columns, in this order in the body.
        assertTrue(found.contains("\"documentIsbns\":\"978-0-306-40615-7\",\"documentMainAuthors\":\"Catj Brunn, Elsa\""), found);
    }

    /**
     * Each search is limited to one field, so exactly one document, QUORVAK through its copy 3611,
     * may be found.
     */
    @Test
    void aLibrarianFindsADocumentByTheSignatureOrAccessNumberOfItsCopy() throws Exception {
        // the search of documents in one field (field=signature, field=accessNumber) asks the appserver for PSIGNATURA, PPRIRCISLO
        for (String search : new String[] {"q=Cj%20S%203611&field=signature", "q=CJ-3611&field=accessNumber"}) {
            String found = program.send(librarian, "GET", "/api/search?subkind=document&" + search, null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Catj Quorvak hills\""), search + ": " + found);
        }
    }

    /**
     * The document's d700 row stores PIM in target_record_id. The search passes that id in the
     * link parameter of 700 $a and must find only this document.
     */
    @Test
    void aLibrarianFindsTheDocumentsWhoseAddedAuthorLinksAPerson() throws Exception {
        // a document whose added author (700 $a) links the person Catj Orvald Pim
        String document = "00000000-0000-4000-8000-000000003618";
        // Plain %s placeholders take the document id and the quoted event twice; indexed ones in
        // the field insert reuse the document id and PIM.
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3600, 4, 'Catj Pim verses', 1, %s, %s)"
                    .formatted(document, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3618)".formatted(document));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(document, event));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Catj Pim verses', null, true, now()), ('%1$s', 'd700', 0, 'a', 0, 'Catj Orvald Pim', '%2$s', true, now())").formatted(document, PIM));
        }
        // the search by the person the subfield links (the link search field of 700 $a, Pd700_a_link)
        String found = program.send(librarian, "GET", "/api/search?subkind=document&field_d700_a_link=" + PIM, null).body();
        assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Catj Pim verses\""), found);
    }

    /**
     * The reader's card is stored without its check digit, and the scanned code with the digit
     * must still find the reader.
     */
    @Test
    void aLibrarianFindsAReaderByTheScannedBarCodeOfHisCardWithItsCheckDigit() throws Exception {
        // the library's reader cards carry EAN-13 bar codes, stored without their check digit; catj30's card 360500000001 scans as 3605000000011
        HttpClient admin = program.signedIn("su", "secret-su");
        // Assigned inside try, so the setting can be put back in finally before the assertion
        // runs.
        String found;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The stored 360500000001 has EAN-13 check digit 1. Digits in odd positions weigh 1
            // and in even positions 3: 3 + 6·3 + 5·3 + 1·3 = 39, and 10 − 39 mod 10 = 1, which
            // gives the scanned 3605000000011. This line switches department 1 to EAN-13 cards.
            st.executeUpdate("update ini_file set hodnota = 'EAN_13' where fk_sekce = 'user' and fk_klic = 'barcodeTypes' and fk_pujc = 1");
            // A reader category, and the reader 3630 registered from ten days ago to 300 days
            // ahead, allowed and not blocked, with the card number stored without its check digit.
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, je_pujc, je_upom, je_skupina) values ('CJ', 'Catj readers', true, true, false)");
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (3630, 'Catj Reader', 'Reader Catj', 'catj30', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3630, 'Catj', 'Reader')");
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values (3630, 'CJ', 1, '360500000001', current_date - 10, current_date + 300, true, false, '0', '0')");
        }
        try {
            // Invalidating the caches makes the program read the changed setting before the search
            // runs.
            program.send(admin, "GET", "/api/cache/invalidate-all", null);
            found = program.send(librarian, "GET", "/api/search?type=user-search&kind=user&barCode=3605000000011", null).body();
        } finally {
            // The setting goes back to CODE_39, and the reader row and category are removed even
            // if the search failed. The caches are invalidated again so later tests see the
            // restored setting; the user 3630 itself falls in cleanUp's range.
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("update ini_file set hodnota = 'CODE_39' where fk_sekce = 'user' and fk_klic = 'barcodeTypes' and fk_pujc = 1");
                st.executeUpdate("delete from ctenari where fk_uziv = 3630");
                st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'CJ'");
            }
            program.send(admin, "GET", "/api/cache/invalidate-all", null);
        }
        assertTrue(found.contains("\"id\":3630,"), found);
    }

    /**
     * A leading minus sorts descending. indexOf >= 0 makes sure 3611 is present at all before
     * positions are compared, since a missing 3610 reads −1.
     */
    @Test
    void theExemplarSearchSortedByAccessNumberDescendingListsTheHighestNumberFirst() throws Exception {
        String found = program.send(librarian, "GET", "/api/search?kind=exemplar&rootFond=3600&sorting=-accessNumber", null).body();
        assertTrue(found.indexOf("\"id\":3611,") >= 0 && found.indexOf("\"id\":3611,") < found.indexOf("\"id\":3610,"), found);
    }

    /**
     * With bounds Cj S 3611 and Cj S 10000, a plain string comparison would give an empty range,
     * because "1" sorts before "3". The test expects number order: 3611, at the start bound,
     * inside the range, and 3610, below it, outside.
     */
    @Test
    void aLibrarianFindsTheExemplarsOfASignatureRangeInTheirNumberOrder() throws Exception {
        String found = program.send(librarian, "GET", "/api/search?kind=exemplar&rootFond=3600&signatureStart=Cj%20S%203611&signatureEnd=Cj%20S%2010000", null).body();
        assertTrue(found.contains("\"id\":3611,") && !found.contains("\"id\":3610,"), found);
    }

    /**
     * Ascending by access number, 3612 (CJ-900) must come before 3610 (CJ-3610). A plain string
     * order would put CJ-3610 first, because '3' sorts before '9'.
     */
    @Test
    void theExemplarSearchSortedByAccessNumberListsThemInTheirNumberOrder() throws Exception {
        String found = program.send(librarian, "GET", "/api/search?kind=exemplar&rootFond=3600&sorting=accessNumber", null).body();
        assertTrue(found.indexOf("\"id\":3612,") >= 0 && found.indexOf("\"id\":3612,") < found.indexOf("\"id\":3610,"), found);
    }

    /**
     * The exemplar search page must carry its title, its filter labels and the texts of its sort
     * and range options in Czech; every fragment is checked, and the missing one is named.
     */
    @Test
    void theExemplarSearchIsTitledAndItsFormLabelledInWords() throws Exception {
        String found = program.send(librarian, "GET", "/api/search?type=exemplar-search&kind=exemplar", null).body();
        for (String text : new String[] {"\"title\":\"Exempláře\"", "\"label\":\"Čárový kód, přírůstkové číslo nebo signatura\"", "\"label\":\"Na lokacích\"",
                "\"label\":\"Včetně nevyřazených\"", "\"label\":\"Včetně vyřazených\"", "\"label\":\"Rok přírůstku\"", "\"label\":\"Rok svázaného ročníku\"",
                "\"text\":\"Přírůstkové číslo\"", "\"text\":\"Signatura\"", "\"text\":\"Úbytkové číslo\"", "\"label\":\"Od\"", "\"label\":\"Do\""}) {
            assertTrue(found.contains(text), text + ": " + found);
        }
    }

    /**
     * Volume 3640 of QUORVAK holds two issues (typ_cisla 2): 3640, with status 0 and no discard,
     * and 3641, with status 11 and discard 3640.
     */
    @Test
    void aReaderListingTheIssuesOfAVolumeDoesNotGetAnIssueDiscardedFromIt() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into volume (id_vol, record_id, cislo_vol, rok, pocet_cisel, periodicita, nasobek_periodicity, datum, vyrazen) values (3640, '" + QUORVAK + "', '3', '2024', 12, 3, 1, now(), false)");
            // two issues received into the volume, the second one discarded since
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (3640, 'CJ-U40', 'worn', current_date, 'CJ-U40')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_status, prir_cislo, bar_cod, pocet_ks, datum, typ_cisla, fk_volume, fk_ubytek) values "
                    + "(3640, '" + QUORVAK + "', 3602, 1, 3600, 0, 'CJX-3640', 'CJ3640', 1, now(), 2, 3640, null), (3641, '" + QUORVAK + "', 3602, 1, 3600, 11, 'CJX-3641', 'CJ3641', 1, now(), 2, 3640, 3640)");
        }
        // An anonymous listing of the volume's viewable copies must show 3640 and leave out the
        // discarded 3641.
        String issues = program.send(HttpClient.newHttpClient(), "GET", "/api/exemplars?volume=3640&viewable=true", null).body();
        assertTrue(issues.contains("\"id\":3640,") && !issues.contains("\"id\":3641,"), issues);
    }

    /**
     * Binding 3642 (typ_cisla 1, discard 3641) comes with its vazba row. Issue 3643 has no discard
     * of its own and was discarded with the binding, while 3644 keeps its own discard 3642.
     */
    @Test
    void restoringADiscardedBindingLeavesAnIssueDiscardedOnItsOwnBeforeDiscarded() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into volume (id_vol, record_id, cislo_vol, rok, pocet_cisel, periodicita, nasobek_periodicity, datum, vyrazen) values (3641, '" + QUORVAK + "', '4', '2025', 12, 3, 1, now(), false)");
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (3641, 'CJ-U41', 'worn', current_date, 'CJ-U41'), (3642, 'CJ-U42', 'lost', current_date, 'CJ-U42')");
            // the binding of the volume 4/2025, discarded with its issue 3643; the issue 3644 was lost and discarded on its own before
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_status, prir_cislo, pocet_ks, datum, typ_cisla, fk_volume, fk_ubytek) values "
                    + "(3642, '" + QUORVAK + "', 3602, 1, 3600, 11, 'CJX-3642', 1, now(), 1, null, 3641), (3643, '" + QUORVAK + "', 3602, 1, 3600, 11, 'CJX-3643', 1, now(), 2, 3641, null), "
                    + "(3644, '" + QUORVAK + "', 3602, 1, 3600, 11, 'CJX-3644', 1, now(), 2, 3641, 3642)");
            st.executeUpdate("insert into vazba (fk_ex, volume, rok_vol, rozm_cisel) values (3642, '4', '2025', '1-12')");
        }
        // Restoring the binding must set 3643 to status 7 and leave 3644 with status 11 and
        // discard 3642.
        assertAnswer(200, "\"finished\":true", post(program.signedIn("su", "secret-su"), "/api/exemplars/restore", "{\"exemplar\":3642}"));
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 3643 and fk_status = 7"));
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 3644 and fk_status = 11 and fk_ubytek = 3642"));
    }

    /**
     * Copy 3645 has status 0 and no discard, so restore must leave status 0 and answer that the
     * copy isn't discarded.
     */
    @Test
    void aDeletedCopyThatWasNeverDiscardedIsNotRestored() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // a copy of the Quorvak hills deleted (status 0), never discarded
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_status, prir_cislo, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(3645, '" + QUORVAK + "', 3602, 1, 3600, 0, 'CJ-3645', 'CJ3645', 1, now(), 0)");
        }
        HttpResponse<String> restored = post(program.signedIn("su", "secret-su"), "/api/exemplars/restore", "{\"exemplar\":3645}");
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 3645 and fk_status = 0"), restored.body());
        assertTrue(restored.body().contains("Exemplář není vyřazený"), restored.body());
    }

    /**
     * Copy 3646 already carries discard 3646. A new discard with number CJ-U47 must create no
     * ubytky row, leave fk_ubytek as it was, and answer that the copy is already discarded.
     */
    @Test
    void aCopyDiscardedAlreadyIsNotDiscardedASecondTime() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_zpnahr (kod, popis) values ('CJ', 'Catj new copy')");
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (3646, 'CJ-U46', 'worn', current_date, 'CJ-U46')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_status, prir_cislo, bar_cod, pocet_ks, datum, typ_cisla, fk_ubytek) values "
                    + "(3646, '" + QUORVAK + "', 3602, 1, 3600, 11, 'CJ-3646', 'CJ3646', 1, now(), 0, 3646)");
        }
        HttpResponse<String> discarded = post(program.signedIn("su", "secret-su"), "/api/exemplars/discard",
                "{\"exemplar\":3646,\"discardNumber\":\"CJ-U47\",\"replacementWay\":\"CJ\",\"cost\":0,\"reason\":\"worn\"}");
        assertEquals(0, count("select count(*) from ubytky where ubyt_cislo = 'CJ-U47'"), discarded.body());
        assertEquals(1, count("select count(*) from kat1_5 where id_ex = 3646 and fk_ubytek = 3646"));
        assertTrue(discarded.body().contains("Exemplář je již vyřazený"), discarded.body());
    }

    /**
     * The draft gets a title, so publishing would otherwise pass, and is then deleted. The publish
     * request from the page still open must leave the record at status 99 with no activation
     * event.
     */
    @Test
    void aDraftDiscardedInTheEditorIsNotPublishedFromItAfterwards() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"fond\":3600}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        String record = created.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        // The d245 $a path is encoded as in the linking test, and the answer must still be a
        // draft.
        assertAnswer(200, "\"draft\":true", post(admin, "/api/record-editations/v2/" + editation + "/fields/d245%230.a%230", "{\"value\":\"Catj Yelmo wreck\"}"));
        assertAnswer(200, "\"id\":\"" + editation + "\"", program.send(admin, "DELETE", "/api/record-editations/" + editation + "/delete", null));
        // the editor's page still open, its publish button pressed
        HttpResponse<String> published = post(admin, "/api/record-editations/" + editation + "/publish", null);
        assertEquals(1, count("select count(*) from record where id = '" + record + "' and record_status_id = 99 and activation_event_id is null"), published.body());
        assertTrue(published.body().contains("je smazán, nelze jej uložit"), published.body());
    }

    /**
     * Document 3619 of department 1 has copy 3649 there. Its deletion in the editor must be
     * refused: the record stays at status 4 with no deletion event, its holding stays, and the
     * answer names the existing exemplars.
     */
    @Test
    void aDocumentWhoseCopyTheLibraryStillHasIsNotDeletedInTheEditor() throws Exception {
        String document = "00000000-0000-4000-8000-000000003619";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // a document of the root department with its copy 3649 on the shelf there
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3600, 4, 'Catj Lone lighthouse', 1, %s, %s)".formatted(document, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3619)".formatted(document));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(document, event));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Catj Lone lighthouse', true, now())".formatted(document));
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, prir_cislo, bar_cod, pocet_ks, datum, typ_cisla) values (3649, '%s', 3619, 1, 3600, 'CJ-3649', 'CJ3649', 1, now(), 0)".formatted(document));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> opened = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"record\":\"" + document + "\"}");
        String editation = opened.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        HttpResponse<String> deleted = program.send(admin, "DELETE", "/api/record-editations/" + editation + "/delete", null);
        assertEquals(1, count("select count(*) from record where id = '" + document + "' and record_status_id = 4 and deletion_event_id is null"), deleted.body());
        assertEquals(1, count("select count(*) from record_holding where record_id = '" + document + "' and department_id = 1"));
        assertTrue(deleted.body().contains("Záznam nelze smazat, existují jeho exempláře."), deleted.body());
    }

    /**
     * Volume 3600 of QUORVAK. Moving copy 3612 into it makes the volume hold an issue, so deletion
     * must get 400 with the message, and datum_smazani must stay null.
     */
    @Test
    void aVolumeStillHoldingAnIssueIsNotDeletedAndTheLibrarianIsToldWhy() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into volume (id_vol, record_id, cislo_vol, rok, pocet_cisel, periodicita, nasobek_periodicity, datum, vyrazen) values (3600, '" + QUORVAK + "', '1', '2026', 12, 3, 1, now(), false)");
            st.executeUpdate("update kat1_5 set fk_volume = 3600 where id_ex = 3612");
        }
        assertAnswer(400, "Nelze odstranit ročník, protože v něm existují exemlář(e).", post(librarian, "/api/volumes/delete", "{\"id\":3600}"));
        assertEquals(0, count("select count(*) from volume where id_vol = 3600 and datum_smazani is not null"));
    }

    /**
     * Volume 3601 of ZWARBEL, whose only issue 3613 is discarded by 3600; deletion must finish and
     * set datum_smazani.
     */
    @Test
    void aVolumeWhoseIssueIsDiscardedIsDeleted() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into volume (id_vol, record_id, cislo_vol, rok, pocet_cisel, periodicita, nasobek_periodicity, datum, vyrazen) values (3601, '" + ZWARBEL + "', '1', '2025', 12, 3, 1, now(), false)");
            // its only issue, discarded as the answer to a volume still holding an issue asks
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (3600, 'CJ-U1', 'worn', current_date, 'CJ-U1')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_status, prir_cislo, pocet_ks, datum, typ_cisla, fk_volume, fk_ubytek) "
                    + "values (3613, '" + ZWARBEL + "', 3601, 1, 3600, 11, 'CJX-3613', 1, now(), 2, 3601, 3600)");
        }
        assertAnswer(200, "\"finished\":true", post(librarian, "/api/volumes/delete", "{\"id\":3601}"));
        assertEquals(1, count("select count(*) from volume where id_vol = 3601 and datum_smazani is not null"));
    }

    /**
     * The three issue columns of department 1 are separated by semicolons in one settings value.
     */
    @Test
    void theIssueColumnsALibraryChoseShowTheNameAndEvidenceNumberOfAnIssue() throws Exception {
        // the library lists the issues of a periodical's volumes by access number, issue name and evidence number
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'IssueColumns', 1, 'PRIR_CISLO;NAZEV_CISLA;EVID_CISLO')");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        // Caches are invalidated after the insert so the view uses the setting, and again after
        // its removal. The view is asserted only afterwards, so the setting is gone even when the
        // assertion fails.
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        HttpResponse<String> view = program.send(librarian, "GET", "/api/records/" + QUORVAK + "/view", null);
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'IssueColumns' and fk_pujc = 1");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "{\"id\":\"issueName\",\"text\":\"Název čísla\"},{\"id\":\"issueEvidenceNumber\",\"text\":\"Evidenční číslo\"}", view);
    }

    @Test
    void theVolumeFormOfAPeriodicalSaysItsFieldsAndPeriodicitiesInWords() throws Exception {
        // without a volume number the form comes back, filled in by its defaulter
        HttpResponse<String> form = post(librarian, "/api/volumes/create", "{\"document\":\"" + ZWARBEL + "\",\"issueQuantity\":12,\"periodicity\":3}");
        // Without volumeNumber, the 400 form must carry its title, the labels of its fields and
        // periodicity 3 with its Czech text.
        assertAnswer(400, "\"formSetting\":{\"id\":\"volume\",\"text\":\"Úprava\"", form);
        assertTrue(form.body().contains("\"label\":\"Číslo ročníku\"") && form.body().contains("\"label\":\"Násobek periodicity\"")
                && form.body().contains("{\"id\":3,\"text\":\"Měsíčně\"}"), form.body());
    }

    @Test
    void theVolumeFormGivenBackKeepsTheVolumeNumberAndYearTheLibrarianEntered() throws Exception {
        // without the number of issues the form comes back, with the number and year as entered
        HttpResponse<String> form = post(librarian, "/api/volumes/create", "{\"document\":\"" + ZWARBEL + "\",\"volumeNumber\":\"9\",\"year\":\"2019\",\"periodicity\":3}");
        // With issueQuantity missing, the form must return volumeNumber and year exactly as they
        // were sent.
        assertAnswer(400, "\"volumeNumber\":\"9\",\"year\":\"2019\"", form);
    }

    @Test
    void aVolumeFormGivenBackWithItsMonthlyPeriodicityAsItCameCreatesAMonthlyVolume() throws Exception {
        // without the number of issues the form comes back with the periodicity as its object; the librarian fills the number in and sends it back
        String form = post(librarian, "/api/volumes/create", "{\"document\":\"" + QUORVAK + "\",\"volumeNumber\":\"14\",\"year\":\"2024\",\"periodicity\":3}").body();
        // formObject is cut from just after "formObject": (13 characters: the name, its two quotes
        // and the colon) to just before ,"submitPath".
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        // The periodicity comes back as an object with id and text, not the bare number sent. The
        // form object is posted back as it came, with only issueQuantity filled in.
        assertTrue(formObject.contains("\"periodicity\":{\"id\":3,\"text\":\"Měsíčně\"}"), form);
        HttpResponse<String> created = post(librarian, "/api/volumes/create", formObject.replace("\"issueQuantity\":null", "\"issueQuantity\":12"));
        // Counted before the volume is deleted and asserted only afterwards, so a failing check
        // leaves no volume behind. The volume must keep periodicity 3.
        int monthly = count("select count(*) from volume where record_id = '" + QUORVAK + "' and cislo_vol = '14' and rok = '2024' and periodicita = 3");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from volume where record_id = '" + QUORVAK + "' and cislo_vol = '14'");
        }
        assertAnswer(200, "\"finished\":true", created);
        assertEquals(1, monthly);
    }

    @Test
    void aVolumeEditFormGivenBackWithItsVolumeAsItCameSavesTheVolume() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Volume 3647 of QUORVAK has 12 issues. The edit request below sends 24 issues but no
            // year, so the form comes back.
            st.executeUpdate("insert into volume (id_vol, record_id, cislo_vol, rok, pocet_cisel, periodicita, nasobek_periodicity, datum, vyrazen) values (3647, '" + QUORVAK + "', '5', '2023', 12, 3, 1, now(), false)");
        }
        // without the year the form comes back with the volume as its object; the librarian fills the year in and sends it back
        String form = post(librarian, "/api/volumes/edit", "{\"volume\":3647,\"document\":\"" + QUORVAK + "\",\"volumeNumber\":\"5\",\"issueQuantity\":24,\"periodicity\":3,\"periodicityMultiplier\":1}").body();
        // The same cut as in the volume-creation test. The returned object must carry the volume
        // as an object with its id, not as a bare number.
        String formObject = form.substring(form.indexOf("\"formObject\":") + 13, form.indexOf(",\"submitPath\""));
        assertTrue(formObject.contains("\"volume\":{\"id\":3647"), form);
        // Only the year is filled in the returned object; saving must store it together with the
        // 24 issues sent before.
        assertAnswer(200, "\"finished\":true", post(librarian, "/api/volumes/edit", formObject.replace("\"year\":null", "\"year\":\"2023/2024\"")));
        assertEquals(1, count("select count(*) from volume where id_vol = 3647 and rok = '2023/2024' and pocet_cisel = 24"));
    }

    @Test
    void aLibrarianAddsTheShelfMapOfALocationAndIsToldItIsCreated() throws Exception {
        // The multipart body is built by hand. Each part opens with -- and the boundary, then its
        // headers, a blank line and the content, and the body ends with the boundary followed by
        // --. The header names the boundary without the leading dashes.
        String boundary = "catjobs-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"mapId\"\r\n\r\n3600\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"information\"\r\n\r\nCatj shelf by the stairs\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"mapImage\"; filename=\"shelf.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // The image bytes go between the file part's headers and the closing boundary.
        body.write(png());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> created = send(librarian, "/api/exemplar-placements", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        // The answer must be a creation message with map id 3600 and its information text, and the
        // row must hold the image.
        assertAnswer(200, "{\"text\":\"Vytvoření\",\"savedObject\":{\"id\":\"3600\",\"text\":\"Catj shelf by the stairs\"", created);
        assertEquals(1, count("select count(*) from opac_mapa_regalu where id_opac_mapa_regalu = '3600' and mapa is not null"));
    }

    @Test
    void aLibrarianMakingACoverPrimaryIsToldSoInWords() throws Exception {
        String boundary = "catjobs-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A cover for ZWARBEL is uploaded in the same kind of hand-built multipart form.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"record\"\r\n\r\n" + ZWARBEL + "\r\n--" + boundary
                + "\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"cover.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png());
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        assertAnswer(200, "\"responseType\":\"FinishedSaveResponse\"", send(librarian, "/api/records/covers/add", "multipart/form-data; boundary=" + boundary, body.toByteArray()));
        // count reads the first column, here the id of the primary file the upload set. A SQL null
        // would read as 0.
        int cover = count("select primary_file_id from record where id = '" + ZWARBEL + "'");
        // Making that file primary must answer with the Czech text saying the cover was set.
        assertAnswer(200, "\"text\":\"Obálka byla nastavena\"", post(librarian, "/api/records/covers/primary/set", "{\"record\":\"" + ZWARBEL + "\",\"file\":" + cover + "}"));
    }

    /**
     * Fond 3600 has d245.a as its entry field. Publishing the new record empty is refused with 400
     * and a message naming that field; once the title is set, publishing answers draft false, and
     * the record no longer has status 80.
     */
    @Test
    void aDraftRefusedForItsEmptyEntryFieldIsPublishedOnceTheFieldIsFilled() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"fond\":3600}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        String record = created.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        assertAnswer(400, "Vstupní prvek d245.a musí být vyplněný", post(admin, "/api/record-editations/" + editation + "/publish", null));
        assertAnswer(200, "\"draft\":true", post(admin, "/api/record-editations/v2/" + editation + "/fields/d245%230.a%230", "{\"value\":\"Catj Yelmo tides\"}"));
        assertAnswer(200, "\"draft\":false", post(admin, "/api/record-editations/" + editation + "/publish", null));
        assertEquals(0, count("select count(*) from record where record_status_id = 80 and id = '" + record + "'"));
    }

    @Test
    void aRecordMovedInTheEditorToAFondWithoutTheSubtitleNoLongerShowsItsEmptySubtitle() throws Exception {
        String record = "00000000-0000-4000-8000-000000003637";
        // Record 3637 of fond 3600 has only a title. The editor offers d245.b because the fond's
        // worksheet has it; moving the record to fond 3605 must keep the title and drop the empty
        // subtitle.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3600, 4, 'Catj Subject atlas', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(record));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3637)".formatted(record));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Catj Subject atlas', true, now())".formatted(record));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"record\":\"" + record + "\"}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        assertAnswer(200, "\"typeId\":\"d245.b\"", created);
        HttpResponse<String> moved = post(admin, "/api/record-editations/" + editation + "/fond/3605", null);
        assertAnswer(200, "\"text\":\"Catj Subject atlas\"", moved);
        assertTrue(!moved.body().contains("\"typeId\":\"d245.b\""), moved.body());
    }

    /**
     * Setting d936.a to true must answer with the Czech yes text, no record link and value true.
     */
    @Test
    void aYesNoFieldTickedInTheEditorIsShownAsYes() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"fond\":3600}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        assertAnswer(200, "\"text\":\"Ano\",\"recordLink\":null,\"value\":true", post(admin, "/api/record-editations/v2/" + editation + "/fields/d936%230.a%230", "{\"value\":true}"));
    }

    @Test
    void aNumericIndicatorSetToNineInTheEditorReadsNine() throws Exception {
        // the maps (fond 3605) get a field 937 whose second indicator is a digit (type N of def_dokindik)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // i2 'N' marks the second indicator of field 937 as a digit, and the field type's
            // picture Indicator_d937.ind2 ties the subfield to it. Only the field row, not a
            // subfield row, joins the worksheet of fond 3605.
            st.executeUpdate("insert into def_dokindik (cis_pol, i1, i2, nazev, je_default) values (937, null, 'N', 'Catj nonfiling', true)");
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d937', 'Catj sorting', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d937.ind2', 'Catj nonfiling', 'Indicator_d937.ind2', 0, true, 1, 'physical')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3605, 937, '', 2, 0, 3, 0)");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        // The caches are invalidated so the program reads the new field types and indicator before
        // the editor opens.
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"fond\":3605}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        // The field types of the new editation must offer 9 as a non-default option, labelled with
        // the indicator name and the digit. Setting ind2 to 9 must then read the same text.
        assertAnswer(200, "\"id\":\"9\",\"default\":false,\"text\":\"Catj nonfiling - 9\"", program.send(admin, "GET", "/api/field-types?recordEditation=" + editation, null));
        assertAnswer(200, "\"text\":\"Catj nonfiling - 9\"", post(admin, "/api/record-editations/v2/" + editation + "/fields/d937%230.ind2%230", "{\"value\":\"9\"}"));
    }

    @Test
    void aFieldDeletedInTheEditorIsGoneFromTheSavedRecord() throws Exception {
        // a document whose added author (700 $a) links the person Pim
        String record = "00000000-0000-4000-8000-000000003607";
        // Document 3607 has a title and a d700 that links PIM through target_record_id.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3600, 4, 'Catj Pim letters', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(record));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3607)".formatted(record));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, '00000000-0000-4000-8000-000000000001')".formatted(record));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Catj Pim letters', null, true, now()), ('%1$s', 'd700', 0, 'a', 0, 'Catj Orvald Pim', '%2$s', true, now())").formatted(record, PIM));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"document\",\"record\":\"" + record + "\"}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        // The path names field 700, occurrence 0, with '#' encoded, so the whole field goes, not
        // one subfield. Only the save writes the change, after which the record has no d700 row
        // left.
        assertAnswer(200, "\"id\":\"" + editation + "\"", program.send(admin, "DELETE", "/api/record-editations/v2/" + editation + "/fields/d700%230", null));
        assertAnswer(200, "\"id\":\"" + editation + "\"", post(admin, "/api/record-editations/" + editation + "/save", null));
        assertEquals(0, count("select count(*) from record_field where field_code = 'd700' and record_id = '" + record + "'"));
    }

    /**
     * A person authority of fond 3601 is created and published in the editor; the publish answer
     * must be draft false.
     */
    @Test
    void anInstitutionOfAnAuthorityCreatedInTheEditorIsShownUnderTheAuthoritysName() throws Exception {
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> created = post(admin, "/api/record-editations", "{\"subkind\":\"authority\",\"fond\":3601}");
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"authority\",\"id\":\"([^\"]+)\".*", "$1");
        String record = created.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        post(admin, "/api/record-editations/v2/" + editation + "/fields/a100%230.a%230", "{\"value\":\"Catj Ulmo guild\"}");
        assertAnswer(200, "\"draft\":false", post(admin, "/api/record-editations/" + editation + "/publish", null));
        // the institution catj4 that the authority names (as a user saved with the authority links it)
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // User 3604 is inserted straight into the database and linked to the new record
            // through kataut_4.fk_uziv_korp. The user's page must then show the authority's name
            // as its printable name.
            st.executeUpdate("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, creation_event_id, activation_event_id) values (3604, 'Catj Ulmo guild', 'Catj Ulmo guild', 'catj4', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            st.executeUpdate("update kataut_4 set fk_uziv_korp = 3604 where record_id = '" + record + "'");
        }
        assertAnswer(200, "\"printableName\":\"Catj Ulmo guild\"", program.send(admin, "GET", "/api/users/3604", null));
    }


    @Test
    void theExemplarFormOfALibraryWhosePriceIsEditableComesBackWithThePriceAndItsCurrencies() throws Exception {
        // the library lets the price be edited (CENA): the librarian leaves out the date of the new copy and is given the form to fill it in
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // CENA is among the editable properties of department 1. The request below lacks
            // creationDate, so it is answered with the 400 form.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EVERBIS', 'EditovatelneVlastnostiExemplare', 1, 'PRIR_CISLO;SIGNATURA;BAR_COD;FK_LOKACE;FK_VYPKAT;FK_TEMSKUP;FK_ZPNAB;FK_STATUS;FK_UCTU;CENA;DATUM')");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        // Caches are invalidated before the request so the setting applies, and again after it is
        // removed, before the assertions, so a failed assertion still leaves the setting gone.
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        HttpResponse<String> form = post(admin, "/api/exemplars", "{\"document\":\"" + ZWARBEL + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":7,\"account\":\"CJ1\",\"identifiers\":[{\"accessNumber\":\"CJ-3620\",\"signature\":\"Cj S 3620\"}]}");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'EVERBIS' and fk_klic = 'EditovatelneVlastnostiExemplare'");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        // The price editor must offer currencies, the first of them CZK, and label the field in
        // Czech.
        assertAnswer(400, "\"editor\":{\"type\":\"price\",\"editorName\":\"price\",\"options\":{\"acceptableValues\":[{\"id\":\"CZK\"", form);
        assertTrue(form.body().contains("\"label\":\"Cena\",\"fieldName\":\"price\""), form.body());
    }

    @Test
    void aDiscardedCopyWhoseNoteIsEditedStaysDiscarded() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // POZNAMKA is editable here. Copy 3614 has status 11 and discard 3601, and the save
            // below sends status 11, the same date and a note.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EVERBIS', 'EditovatelneVlastnostiExemplare', 1, 'PRIR_CISLO;SIGNATURA;BAR_COD;FK_LOKACE;FK_VYPKAT;FK_TEMSKUP;FK_ZPNAB;FK_STATUS;FK_UCTU;DATUM;POZNAMKA')");
            // a copy of the Zwarbel ferries discarded by discard 3601
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (3601, 'CJ-U2', 'worn', current_date, 'CJ-U2')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_lokace, fk_status, fk_vypkat, fk_temskup, fk_zpnab, fk_uctu, prir_cislo, signatura, pocet_ks, datum, typ_cisla, fk_ubytek) "
                    + "values (3614, '" + ZWARBEL + "', 3601, 1, 3600, 3620, 11, 'CJ', 'CJ', 'CJ', 'CJ1', 'CJ-3614', 'Cj S 3614', 1, '2026-12-01', 0, 3601)");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        HttpResponse<String> saved = post(admin, "/api/exemplars", "{\"id\":3614,\"document\":\"" + ZWARBEL + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":11,\"account\":\"CJ1\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"note\":\"Catj torn cover\",\"identifiers\":[{\"accessNumber\":\"CJ-3614\",\"signature\":\"Cj S 3614\"}]}");
        // Counted before clean-up: the note must be saved while the copy keeps discard 3601.
        int discarded = count("select count(*) from kat1_5 where id_ex = 3614 and fk_ubytek = 3601 and poznamka = 'Catj torn cover'");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'EVERBIS' and fk_klic = 'EditovatelneVlastnostiExemplare'");
            // The record operations of ZWARBEL that the save created go along with the copy and
            // its discard.
            st.executeUpdate("delete from record_operation where record_id = '" + ZWARBEL + "'");
            st.executeUpdate("delete from kat1_5 where id_ex = 3614");
            st.executeUpdate("delete from ubytky where id_ubytek = 3601");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "\"savedObject\":[{\"id\":3614}]", saved);
        assertEquals(1, discarded);
    }

    @Test
    void aLibraryWhoseInternalNoteIsEditableSavesTheInternalNoteOfACopy() throws Exception {
        // the library lets the internal note (kat1_5.interni_poznamka) be edited, and a copy of the Zwarbel ferries is given one
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // INTERNI_POZNAMKA is editable here; copy 3615 has status 7 and no discard.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('EVERBIS', 'EditovatelneVlastnostiExemplare', 1, 'PRIR_CISLO;SIGNATURA;BAR_COD;FK_LOKACE;FK_VYPKAT;FK_TEMSKUP;FK_ZPNAB;FK_STATUS;FK_UCTU;DATUM;INTERNI_POZNAMKA')");
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, fk_lokace, fk_status, fk_vypkat, fk_temskup, fk_zpnab, fk_uctu, prir_cislo, signatura, pocet_ks, datum, typ_cisla) "
                    + "values (3615, '" + ZWARBEL + "', 3601, 1, 3600, 3620, 7, 'CJ', 'CJ', 'CJ', 'CJ1', 'CJ-3615', 'Cj S 3615', 1, '2026-12-01', 0)");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        HttpResponse<String> saved = post(admin, "/api/exemplars", "{\"id\":3615,\"document\":\"" + ZWARBEL + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":7,\"account\":\"CJ1\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"internalNote\":\"Catj rebind soon\",\"identifiers\":[{\"accessNumber\":\"CJ-3615\",\"signature\":\"Cj S 3615\"}]}");
        // The note must land in kat1_5.interni_poznamka. It is read before the copy is deleted and
        // asserted afterwards.
        int noted = count("select count(*) from kat1_5 where id_ex = 3615 and interni_poznamka = 'Catj rebind soon'");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'EVERBIS' and fk_klic = 'EditovatelneVlastnostiExemplare'");
            st.executeUpdate("delete from record_operation where record_id = '" + ZWARBEL + "'");
            st.executeUpdate("delete from kat1_5 where id_ex = 3615");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "\"savedObject\":[{\"id\":3615}]", saved);
        assertEquals(1, noted);
    }

    @Test
    void theCopiesOfADocumentAreListedWhileAnAccountOfTheLibraryHasNoDefaultFlag() throws Exception {
        // an account whose default flag was never set (je_default null), and a copy of the Quorvak hills on the account CJ1
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Account CJ0 has a null default flag. Copy 3612 is put on CJ1, so its listing must
            // name that account.
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('CJ0', 'Catj old account', 3619, null)");
            st.executeUpdate("update kat1_5 set fk_uctu = 'CJ1' where id_ex = 3612");
        }
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        HttpResponse<String> copies = program.send(librarian, "GET", "/api/exemplars?document=" + QUORVAK, null);
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // 3612's account is cleared and CJ0 removed before the assertion, so the shared copy
            // returns to having no account.
            st.executeUpdate("update kat1_5 set fk_uctu = null where id_ex = 3612");
            st.executeUpdate("delete from def_ucty where id_uctu = 'CJ0'");
        }
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "\"account\":{\"id\":\"CJ1\",\"name\":\"Catj account\"", copies);
    }

    @Test
    void aDocumentWithItsAuthorImportedAgainIsFoundAndNotCataloguedTwice() throws Exception {
        // the library's default account CJ9 for the imported copy; the same row of a CSV file imported twice
        HttpClient admin = program.signedIn("su", "secret-su");
        // The same CSV line, its fields separated by semicolons, is imported twice into department
        // 1 at location 3620.
        String row = "{\"fileContent\":\"CJ-3660;Cj S 3660;Catj Harbour songs;Quorvak, Jan;;2019;Catj Press;;Brno;CJ3660;1\",\"importer\":\"csv\",\"department\":1,\"location\":3620}";
        HttpResponse<String> again;
        int records;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // CJ9 is a default account (je_default true) for the imported copy. It and the copy
            // are removed in finally; the record itself goes by name in cleanUp.
            st.executeUpdate("insert into def_ucty (id_uctu, nazev, poradi, je_default) values ('CJ9', 'Catj default account', 3629, true)");
            try {
                program.send(admin, "GET", "/api/cache/invalidate-all", null);
                // The first import must add the document. The second answer and the count are kept
                // for assertions after the finally block.
                assertAnswer(200, "ADD Document Catj Harbour songs", post(admin, "/api/import", row));
                again = post(admin, "/api/import", row);
                // Exactly one record of that name with a holding of department 1 means the second
                // import catalogued nothing new.
                records = count("select count(*) from record r join record_holding h on h.record_id = r.id where r.name = 'Catj Harbour songs' and h.department_id = 1");
            } finally {
                st.executeUpdate("delete from kat1_5 where bar_cod = 'CJ3660'");
                st.executeUpdate("delete from record_holding where record_id in (select id from record where name = 'Catj Harbour songs')");
                st.executeUpdate("delete from def_ucty where id_uctu = 'CJ9'");
                program.send(admin, "GET", "/api/cache/invalidate-all", null);
            }
        }
        assertAnswer(200, "Document EXISTS in DB Catj Harbour songs | Exemplar EXISTS in DB", again);
        assertEquals(1, records);
    }

    @Test
    void anAdministratorMergingAPersonIntoTheSamePersonFindsHisDocumentLinkingTheOneKept() throws Exception {
        // the person Ilse Marn catalogued twice (3615, 3616) and a document whose added author (700 $a) links the first
        String source = "00000000-0000-4000-8000-000000003615";
        // Two person records share one name, and a document's d700 targets the source. After the
        // merge into the target, that d700 must target the target, and the source must have status
        // 99 with master_record_id pointing to the target.
        String target = "00000000-0000-4000-8000-000000003616";
        String document = "00000000-0000-4000-8000-000000003617";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 3601, 4, 'Catj Ilse Marn', 1, %s, %s), ('%s', 3601, 4, 'Catj Ilse Marn', 1, %s, %s), ('%s', 3600, 4, 'Catj Marn poems', 1, %s, %s)"
                    .formatted(source, event, event, target, event, event, document, event, event));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3615, 'Catj Ilse Marn'), ('%s', 3616, 'Catj Ilse Marn')".formatted(source, target));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3617)".formatted(document));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s), ('%s', 1, %s)"
                    .formatted(source, event, target, event, document, event));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Catj Ilse Marn', null, true, now()), ('%2$s', 'a100', 0, 'a', 0, 'Catj Ilse Marn', null, true, now()), "
                    + "('%3$s', 'd245', 0, 'a', 0, 'Catj Marn poems', null, true, now()), ('%3$s', 'd700', 0, 'a', 0, 'Catj Ilse Marn', '%1$s', true, now())").formatted(source, target, document));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        HttpResponse<String> merged = post(admin, "/api/records/merge", "{\"target\":\"" + target + "\",\"sources\":[\"" + source + "\"],\"mergeDetail\":false}");
        assertAnswer(200, "\"finished\":true", merged);
        assertEquals(1, count("select count(*) from record_field where record_id = '" + document + "' and field_code = 'd700' and target_record_id = '" + target + "'"));
        assertEquals(1, count("select count(*) from record where id = '" + source + "' and record_status_id = 99 and master_record_id = '" + target + "'"));
    }

    @Test
    void aDocumentOfAPersonMergedIntoThePersonCataloguedUnderAnotherNameShowsTheNameKept() throws Exception {
        // the person catalogued twice, as 'Catj Marnova, Ilse' (3621) and 'Catj Marn, Ilse' (3622), and a document whose added author links the first
        String source = "00000000-0000-4000-8000-000000003621";
        // Here the two persons differ in name. After the merge, the document read anonymously must
        // show the target's name in its 700 link and nothing of the source's name.
        String target = "00000000-0000-4000-8000-000000003622";
        String document = "00000000-0000-4000-8000-000000003623";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 3601, 4, 'Catj Marnova, Ilse', 1, %s, %s), ('%s', 3601, 4, 'Catj Marn, Ilse', 1, %s, %s), ('%s', 3600, 4, 'Catj Marn letters', 1, %s, %s)"
                    .formatted(source, event, event, target, event, event, document, event, event));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3621, 'Catj Marnova, Ilse'), ('%s', 3622, 'Catj Marn, Ilse')".formatted(source, target));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3623)".formatted(document));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s), ('%s', 1, %s)"
                    .formatted(source, event, target, event, document, event));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Catj Marnova, Ilse', null, true, now()), ('%2$s', 'a100', 0, 'a', 0, 'Catj Marn, Ilse', null, true, now()), "
                    + "('%3$s', 'd245', 0, 'a', 0, 'Catj Marn letters', null, true, now()), ('%3$s', 'd700', 0, 'a', 0, 'Catj Marnova, Ilse', '%1$s', true, now())").formatted(source, target, document));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        assertAnswer(200, "\"finished\":true", post(admin, "/api/records/merge", "{\"target\":\"" + target + "\",\"sources\":[\"" + source + "\"],\"mergeDetail\":false}"));
        HttpResponse<String> shown = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + document, null);
        assertAnswer(200, "\"text\":\"Catj Marn, Ilse\",\"kind\":\"record\"", shown);
        assertTrue(!shown.body().contains("Catj Marnova"), shown.body());
    }

    @Test
    void aNarrowerTermOfATermMergedIntoAnotherStandsUnderTheTermKept() throws Exception {
        // the term catalogued twice, 'Catj Seafaring' (3624) and 'Catj Navigation' (3625), and the narrower term 'Catj Coastal seafaring' (3626) under the first
        String source = "00000000-0000-4000-8000-000000003624";
        // Three terms in fond 3601 with the numeric ids 3624 to 3626. aut_vazby links them by
        // those numbers: fk_autpod holds the narrower term and fk_autnad the broader one.
        String target = "00000000-0000-4000-8000-000000003625";
        String narrower = "00000000-0000-4000-8000-000000003626";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes links that a run stopped early left behind, since cleanUp doesn't touch
            // aut_vazby.
            st.executeUpdate("delete from aut_vazby where fk_autpod in (3624, 3625, 3626) or fk_autnad in (3624, 3625, 3626)");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 3601, 4, 'Catj Seafaring', 1, %s, %s), ('%s', 3601, 4, 'Catj Navigation', 1, %s, %s), ('%s', 3601, 4, 'Catj Coastal seafaring', 1, %s, %s)"
                    .formatted(source, event, event, target, event, event, narrower, event, event));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3624, 'Catj Seafaring'), ('%s', 3625, 'Catj Navigation'), ('%s', 3626, 'Catj Coastal seafaring')"
                    .formatted(source, target, narrower));
            st.executeUpdate("insert into aut_vazby (fk_autpod, fk_autnad, typ_nadr, poradi) values (3626, 3624, 0, 1)");
        }
        // The links are removed in finally, whether the merge or the check fails.
        try {
            HttpClient admin = program.signedIn("su", "secret-su");
            assertAnswer(200, "\"finished\":true", post(admin, "/api/records/merge", "{\"target\":\"" + target + "\",\"sources\":[\"" + source + "\"],\"mergeDetail\":false}"));
            HttpResponse<String> hierarchy = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + narrower + "/hierarchies", null);
            // After 3624 is merged into 3625, the narrower term's hierarchy must list the target
            // as PARENT at level 1.
            assertAnswer(200, "{\"id\":\"" + target + "\",\"text\":\"Catj Navigation\",\"type\":\"PARENT\",\"level\":1", hierarchy);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from aut_vazby where fk_autpod in (3624, 3625, 3626) or fk_autnad in (3624, 3625, 3626)");
            }
        }
    }

    @Test
    void aReaderSeesInTheHierarchyOfATermItsPublishedNarrowerTermsButNotADraft() throws Exception {
        // the term 'Catj Rivers' (3627) with the narrower terms 'Catj Brooks' (3631, published) and 'Catj Draft streams' (3628, a draft of the editor)
        String upper = "00000000-0000-4000-8000-000000003627";
        // The draft has no activation event. Both 3631 and 3628 hang under 3627, at positions 1
        // and 2.
        String draft = "00000000-0000-4000-8000-000000003628";
        String brooks = "00000000-0000-4000-8000-000000003631";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from aut_vazby where fk_autnad = 3627");
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 3601, 4, 'Catj Rivers', 1, %s, %s), ('%s', 3601, 4, 'Catj Draft streams', 1, %s, null), ('%s', 3601, 4, 'Catj Brooks', 1, %s, %s)"
                    .formatted(upper, event, event, draft, event, brooks, event, event));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3627, 'Catj Rivers'), ('%s', 3628, 'Catj Draft streams'), ('%s', 3631, 'Catj Brooks')"
                    .formatted(upper, draft, brooks));
            st.executeUpdate("insert into aut_vazby (fk_autpod, fk_autnad, typ_nadr, poradi) values (3631, 3627, 0, 1), (3628, 3627, 0, 2)");
        }
        try {
            String hierarchy = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + upper + "/hierarchies", null).body();
            // The published narrower term must appear as CHILD at level 2, and the draft must not
            // appear at all.
            assertTrue(hierarchy.contains("{\"id\":\"" + brooks + "\",\"text\":\"Catj Brooks\",\"type\":\"CHILD\",\"level\":2") && !hierarchy.contains("Catj Draft streams"), hierarchy);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from aut_vazby where fk_autnad = 3627");
            }
        }
    }

    @Test
    void aReferenceToAPersonMergedIntoAnotherLeadsToThePersonKept() throws Exception {
        // the person catalogued twice, 'Catj Tern, Olga' (3633) and 'Catj Tern, Ola' (3632), and the name 'Catj Ternova, Olga' (3634) referring to the first (see, kataut_4.fk_aut)
        String target = "00000000-0000-4000-8000-000000003632";
        // The reference's kataut_4.fk_aut holds 3633, the source's numeric id. After the merge,
        // the records listed as seeing the target must include the reference.
        String source = "00000000-0000-4000-8000-000000003633";
        String reference = "00000000-0000-4000-8000-000000003634";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 3601, 4, 'Catj Tern, Ola', 1, %s, %s), ('%s', 3601, 4, 'Catj Tern, Olga', 1, %s, %s), ('%s', 3601, 4, 'Catj Ternova, Olga', 1, %s, %s)"
                    .formatted(target, event, event, source, event, event, reference, event, event));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev, fk_aut) values ('%s', 3632, 'Catj Tern, Ola', null), ('%s', 3633, 'Catj Tern, Olga', null), ('%s', 3634, 'Catj Ternova, Olga', 3633)"
                    .formatted(target, source, reference));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        assertAnswer(200, "\"finished\":true", post(admin, "/api/records/merge", "{\"target\":\"" + target + "\",\"sources\":[\"" + source + "\"],\"mergeDetail\":false}"));
        assertAnswer(200, "\"id\":\"" + reference + "\"", program.send(HttpClient.newHttpClient(), "GET", "/api/records?seenRecord=" + target, null));
    }

    @Test
    void aLibrarianOpeningTheFormOfANewHoldingBeforeChoosingItsRecordIsOfferedTheDepartmentsHeMayAssign() throws Exception {
        // the form of a new holding of the branch, its record still to be searched for
        HttpResponse<String> form = post(librarian, "/api/record-holdings", "{\"department\":3600}");
        // Without a record, the createRecordHolding form comes back with 400.
        assertAnswer(400, "\"formSetting\":{\"id\":\"createRecordHolding\"", form);
        // The lazy .*? cuts from the first acceptableValues to the next "validations", so only
        // that first list is checked. It must hold department 1 and the branch 3600.
        String offered = form.body().replaceFirst("(?s)^.*?\"acceptableValues\":(.*?)\"validations\".*$", "$1");
        assertTrue(offered.contains("\"id\":1,\"name\":\"Knihovna\"") && offered.contains("\"id\":3600,\"name\":\"Catj branch\""), form.body());
    }

    @Test
    void aLibrarianAssignsADocumentAgainToTheBranchWhoseEarlierHoldingOfItWasDeleted() throws Exception {
        // Document 3609 has an active holding of department 1 and a deleted one of the branch,
        // with the same event used for creation and deletion.
        String document = "00000000-0000-4000-8000-000000003609";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // a document of the library that the branch held once, its holding deleted (the row kept with its deletion event)
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3600, 4, 'Catj Tern harbour', 1, %s, %s)".formatted(document, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3609)".formatted(document));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Catj Tern harbour', true, now())".formatted(document));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id, deletion_event_id) values ('%1$s', 1, %2$s, null), ('%1$s', 3600, %2$s, %2$s)".formatted(document, event));
        }
        // Assigning the branch again must answer with an active holding, neither discarded nor
        // deleted, and leave exactly one active row of the branch.
        HttpResponse<String> assigned = post(librarian, "/api/record-holdings", "{\"record\":\"" + document + "\",\"department\":3600}");
        assertAnswer(200, "\"department\":{\"id\":3600,\"name\":\"Catj branch\",\"text\":\"Catj branch\"},\"discarded\":false,\"deleted\":false}", assigned);
        assertEquals(1, count("select count(*) from record_holding where record_id = '" + document + "' and department_id = 3600 and deletion_event_id is null"));
    }

    @Test
    void fondsThatIncludeEachOtherAreEachOfferedOnceForTheRecordsOfEither() throws Exception {
        // the maps and the charts, two fonds of documents, each of which includes the other
        String fond = "insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                + "values (%1$s, '%2$s', %1$s, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')";
        // Fonds 3603 and 3604 each include the other. Caches are invalidated by su so the program
        // reads the new rows.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate(fond.formatted(3603, "Catj maps"));
            st.executeUpdate(fond.formatted(3604, "Catj charts"));
            st.executeUpdate("insert into fond_inclusion (fond_id, included_fond_id) values (3603, 3604), (3604, 3603)");
        }
        program.send(program.signedIn("su", "secret-su"), "GET", "/api/cache/invalidate-all", null);
        // The replaceAll collapses each object without nested braces to its id, turning
        // [{"id":3603,...},{"id":3604,...}] into [3603,3604], and the comma replacement gives
        // [3603, 3604]. A fond offered twice would show its id twice, and the equality would fail.
        for (String list : new String[] {"includable", "insertable"}) {
            HttpResponse<String> fonds = program.send(librarian, "GET", "/api/fonds/3603/" + list, null);
            assertEquals(200, fonds.statusCode(), fonds.body());
            assertEquals("[3603, 3604]", fonds.body().replaceAll("\\{\"id\":(\\d+),[^{}]*\\}", "$1").replace(",", ", "), fonds.body());
        }
    }

    @Test
    void aNewCopyNumberedFromTheSequenceOfItsLocationLeavesTheSequenceOfAnotherLocationWhereItWas() throws Exception {
        // two ranges of access numbers of the books with the same prefix: the store's from 1000, the annex's from 50000
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Annex location 3621 has its own sequence. Both sequences belong to fond 3600 and
            // share the prefix CJN with six digits.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3621, 'Catj annex', 'CJA', 3621)");
            st.executeUpdate("insert into def_prircis_rady (id_prircis, fk_dokfond, fk_lokace, prir_pref, prir_telo, prir_delka, prir_suff) "
                    + "values (3620, 3600, 3620, 'CJN', 1000, 6, null), (3621, 3600, 3621, 'CJN', 50000, 6, null)");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        String copy = "{\"document\":\"" + ZWARBEL + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":7,\"account\":\"CJ1\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"identifiers\":[{\"accessNumber\":%s}]}";
        // With no number given, the next access number offered for location 3620 must be
        // CJN001001: the prefix plus 1000 + 1, padded to six digits. Saving the copy with it must
        // move the store's sequence to 1001 and leave the annex's at 50000.
        HttpResponse<String> offered = post(admin, "/api/exemplars/sequences/accessNumber", "{\"exemplarRequest\":" + copy.formatted("null") + "}");
        HttpResponse<String> saved = post(admin, "/api/exemplars", copy.formatted("\"CJN001001\""));
        // count reads prir_telo itself. Both values are read before the rows go and asserted after
        // clean-up.
        int store = count("select prir_telo from def_prircis_rady where id_prircis = 3620");
        int annex = count("select prir_telo from def_prircis_rady where id_prircis = 3621");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_operation where record_id = '" + ZWARBEL + "'");
            st.executeUpdate("delete from kat1_5 where prir_cislo = 'CJN001001'");
            st.executeUpdate("delete from def_prircis_rady where id_prircis in (3620, 3621)");
            st.executeUpdate("delete from def_lokace where id_lokace = 3621");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "[\"CJN001001\"]", offered);
        assertAnswer(200, "\"savedObject\":[{\"id\":", saved);
        assertEquals(1001, store);
        assertEquals(50000, annex, "the annex's sequence moved by the store's copy");
    }

    @Test
    void aRecordMovedToTheDefaultFondByItsFirstCopyHasTheFondChangeInItsOperations() throws Exception {
        // a document of fond 23, one of the fonds whose records move with their first copy to the default document fond (the first one: 20, or one another class keeps)
        String record = "00000000-0000-4000-8000-000000003650";
        // In this format, the first %s and %1$s both give the id (as id and as poradi), and the
        // second %s gives the name.
        String fond = "insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                + "values (%s, '%s', %1$s, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')";
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Fonds 20 and 23 are created for this test only and deleted at its end.
            st.executeUpdate(fond.formatted(20, "Catj default books"));
            st.executeUpdate(fond.formatted(23, "Catj acquisitions"));
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 23, 4, 'Catj Gull atlas', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(record));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3650)".formatted(record));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Catj Gull atlas', true, now())".formatted(record));
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        // Saving the first copy must move the record out of fond 23 and add an operation of type
        // 16 to its operations.
        HttpResponse<String> saved = post(admin, "/api/exemplars", "{\"document\":\"" + record + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":7,\"account\":\"CJ1\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"identifiers\":[{\"accessNumber\":\"CJF-3650\"}]}");
        int moved = count("select count(*) from record where fk_fond <> 23 and id = '" + record + "'");
        String operations = program.send(admin, "GET", "/api/search?kind=record-operation&record=" + record, null).body();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Every row of the record goes, the record last. The record table is keyed by id, the
            // others by record_id.
            for (String table : new String[] {"record_operation", "kat1_5", "record_field", "record_holding", "kat1_4", "kat1_1", "kat1_7", "record"}) {
                st.executeUpdate("delete from " + table + " where " + (table.equals("record") ? "id" : "record_id") + " = '" + record + "'");
            }
            st.executeUpdate("delete from def_fond where id_fond in (20, 23)");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "\"savedObject\":[{\"id\":", saved);
        assertEquals(1, moved);
        assertTrue(operations.contains("\"recordOperationType\":{\"id\":16,"), operations);
    }

    @Test
    void aCopyNumberedFromTheSignatureSequenceOfItsFondMovesItWhileTheSequenceOfAllFondsOfTheSamePrefixStandsHigher() throws Exception {
        // two signature sequences of the same prefix: the books' own, given up to 10, and the one of all fonds, given up to 500
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Sequence 3630 of fond 3600 stands at 10, and sequence 3631 of all fonds (fk_dokfond
            // null) at 500; both have prefix CJT and three digits.
            st.executeUpdate("insert into def_sign_rady (id_sign, fk_dokfond, sign_pref, sign_telo, sign_delka, sign_suff) values (3630, 3600, 'CJT', 10, 3, null), (3631, null, 'CJT', 500, 3, null)");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        String copy = "{\"document\":\"" + ZWARBEL + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":7,\"account\":\"CJ1\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"identifiers\":[%s]}";
        // The offered signatures must be CJT011 (10 + 1) and CJT501 (500 + 1), the fond's own
        // first.
        HttpResponse<String> offered = post(admin, "/api/exemplars/sequences/signature", "{\"exemplarRequest\":" + copy.formatted("") + "}");
        // Saving with CJT011 must move the books' sequence to 11 and leave the all-fonds one at
        // 500.
        HttpResponse<String> saved = post(admin, "/api/exemplars", copy.formatted("{\"accessNumber\":\"CJ-3630\",\"signature\":\"CJT011\"}"));
        int books = count("select sign_telo from def_sign_rady where id_sign = 3630");
        int all = count("select sign_telo from def_sign_rady where id_sign = 3631");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_operation where record_id = '" + ZWARBEL + "'");
            st.executeUpdate("delete from kat1_5 where prir_cislo = 'CJ-3630'");
            st.executeUpdate("delete from def_sign_rady where id_sign in (3630, 3631)");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "[\"CJT011\",\"CJT501\"]", offered);
        assertAnswer(200, "\"savedObject\":[{\"id\":", saved);
        assertEquals(11, books, "the books' sequence not moved by the copy numbered from it");
        assertEquals(500, all);
    }

    @Test
    void aNewCopyNumberedFromTheSequenceOfItsFondAndLocationLeavesTheHigherSequenceOfAllFondsOfTheSamePrefix() throws Exception {
        // two ranges of access numbers of the same prefix: the books' in the store, given up to 100, and the one of all fonds and locations, given up to 5000
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Sequence 3622 of fond 3600 at location 3620 stands at 100, and sequence 3623 of all
            // fonds and locations at 5000; both have prefix CJQ and four digits.
            st.executeUpdate("insert into def_prircis_rady (id_prircis, fk_dokfond, fk_lokace, prir_pref, prir_telo, prir_delka, prir_suff) "
                    + "values (3622, 3600, 3620, 'CJQ', 100, 4, null), (3623, null, null, 'CJQ', 5000, 4, null)");
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        String copy = "{\"document\":\"" + ZWARBEL + "\",\"department\":1,\"location\":3620,\"loanCategory\":\"CJ\",\"thematicGroup\":\"CJ\","
                + "\"acquisitionWay\":\"CJ\",\"status\":7,\"account\":\"CJ1\",\"creationDate\":\"2026-12-01T00:00:00Z\",\"identifiers\":[{\"accessNumber\":%s}]}";
        // Here the copy is saved first with CJQ0101, moving the books' sequence to 101. Only then
        // is the next number asked for, so the offers are CJQ0102 and CJQ5001, with the all-fonds
        // sequence still at 5000.
        HttpResponse<String> saved = post(admin, "/api/exemplars", copy.formatted("\"CJQ0101\""));
        HttpResponse<String> offered = post(admin, "/api/exemplars/sequences/accessNumber", "{\"exemplarRequest\":" + copy.formatted("null") + "}");
        int books = count("select prir_telo from def_prircis_rady where id_prircis = 3622");
        int all = count("select prir_telo from def_prircis_rady where id_prircis = 3623");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            st.executeUpdate("delete from record_operation where record_id = '" + ZWARBEL + "'");
            st.executeUpdate("delete from kat1_5 where prir_cislo = 'CJQ0101'");
            st.executeUpdate("delete from def_prircis_rady where id_prircis in (3622, 3623)");
        }
        program.send(admin, "GET", "/api/cache/invalidate-all", null);
        assertAnswer(200, "\"savedObject\":[{\"id\":", saved);
        assertEquals(101, books);
        assertEquals(5000, all, "the sequence of all fonds moved back by the books' copy");
        assertAnswer(200, "[\"CJQ0102\",\"CJQ5001\"]", offered);
    }

    /**
     * Checks the status first, then that the body contains part. The body is the failure message
     * of both checks, so a wrong answer shows in full.
     */
    private static void assertAnswer(int status, String part, HttpResponse<String> response) {
        assertEquals(status, response.statusCode(), response.body());
        assertTrue(response.body().contains(part), response.body());
    }

    /**
     * JSON posts go through program.send; raw and multipart bodies use send below.
     */
    private static HttpResponse<String> post(HttpClient client, String path, String json) throws Exception {
        return program.send(client, "POST", path, json);
    }

    /**
     * Posts raw bytes with the given content type straight through the client, asking for JSON
     * back.
     */
    private static HttpResponse<String> send(HttpClient client, String path, String contentType, byte[] body) throws Exception {
        // local.server.port is the property Spring Boot sets to the started server's port, read
        // here from the program's context.
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).header("Accept", "application/json")
                .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Uploads a small PNG image under each of the file names into the fond 3600. */
    private static HttpResponse<String> upload(HttpClient client, String... filenames) throws Exception {
        // One boundary string serves the header and every part. The fond part comes first, then
        // one part per file.
        String boundary = "catjobs-boundary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fond\"\r\n\r\n3600\r\n").getBytes(StandardCharsets.UTF_8));
        // Every file part is named files and carries the same PNG under its own file name. The
        // CRLF after the data ends the part before the next boundary.
        for (String filename : filenames) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"" + filename + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(png());
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary is followed by --, which ends the body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return send(client, "/api/records/create-from-files", "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    /** A red 2x2 PNG image. */
    private static byte[] png() {
        // Raw scanlines of the image, compressed below with the zlib deflate that the PNG image
        // data chunk uses.
        byte[] pixels = {0, -1, 0, 0, -1, 0, 0, 0, -1, 0, 0, -1, 0, 0};
        Deflater deflater = new Deflater();
        deflater.setInput(pixels);
        deflater.finish();
        // 64 bytes are reserved for the output. deflate returns how many bytes it wrote, and
        // copyOf trims the array to that length.
        byte[] compressed = new byte[64];
        int length = deflater.deflate(compressed);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The eight-byte signature that every PNG file starts with.
        png.writeBytes(new byte[] {-119, 'P', 'N', 'G', '\r', '\n', 26, '\n'});
        // Chunks follow in the order PNG requires: the header, the image data and the empty end
        // chunk.
        chunk(png, "IHDR", new byte[] {0, 0, 0, 2, 0, 0, 0, 2, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(compressed, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * Writes one PNG chunk: the data length as four big-endian bytes (ByteBuffer's default order),
     * the type, the data, and a CRC-32 over the type and data but not the length.
     */
    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        png.writeBytes(typeBytes);
        png.writeBytes(data);
        // The cast keeps the low 32 bits of the CRC value, which fills the four-byte field.
        png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /**
     * Returns the first column of the first row, used both for counts and for single values such
     * as a status, a file id or a sequence position.
     */
    private static int count(String sql) throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            // A SQL null reads as 0 through getInt, and a query with no row leaves the cursor past
            // the end, so getInt throws.
            rs.next();
            return rs.getInt(1);
        }
    }
}
