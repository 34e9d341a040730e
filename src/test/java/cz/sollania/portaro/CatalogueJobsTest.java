/*
 * Seeds a shared database over JDBC, starts the program once and then drives it over HTTP,
 * asserting on substrings and on the order of what it answers: mostly JSON, but also RSS, CSV and
 * RIS. start() writes the users, departments, fonds, field types, worksheets, records, holdings,
 * one exemplar and the installation settings that most tests read, and only then starts the
 * program, because the settings it reads at start-up must already be in place. Most tests first
 * delete the rows they are about to add, which removes leftovers of an aborted run. They then
 * insert those rows, send their requests inside try and delete the rows again in finally, so later
 * tests see the records as start() left them. Tests that change rows the program caches call
 * /api/cache/invalidate-all as cat2 after writing and again after restoring. stop() closes the
 * program and removes part of the seeded rows; the rest is deleted and rewritten by the next
 * start().
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Catalogue jobs of the running program over HTTP: record detail and its view (documents and
 * authorities, their fields served by the appserver stand-in from record_field), the catalogue
 * search (the stand-in's /hled over the stored records) with its history and searched-terms
 * autocomplete, the newest documents, the field definitions of fonds, and record editing, which
 * stays behind the catalogue licence.
 */
class CatalogueJobsTest {

    /**
     * The book of fond 300 (kat1_4 number 301), held by the root department and by the east
     * branch. It has a title, a subtitle and an author in record_field and the exemplar 301, whose
     * status counts as new. Most detail, availability, holding and export checks read it and
     * expect it unchanged.
     */
    private static final String BOOK = "00000000-0000-4000-8000-000000000301";
    /**
     * The songs of fond 300 (kat1_4 number 302), held by the root department and stored with a
     * title only. Tests give them an ISBN, an ISSN, a summary, an author, a creation event or a
     * copy for a while and remove it again in finally.
     */
    private static final String SONGS = "00000000-0000-4000-8000-000000000302";
    /**
     * The person authority of fond 301 (status 14, kataut_4 id_aut 311). Its a100 $a has the same
     * text as the book's author, so one search word finds both records. Authority links in
     * aut_vazby refer to it by 311.
     */
    private static final String PERSON = "00000000-0000-4000-8000-000000000311";
    /**
     * The ballads of fond 300 (kat1_4 number 303), held only by the west branch 3792 and without
     * an author. They separate the west branch's family from the east branch's in the index and
     * facet checks.
     */
    private static final String BALLADS = "00000000-0000-4000-8000-000000000303";
    /**
     * The four ids as a quoted, comma-separated SQL list, so that each of the setup's deletes
     * removes the rows of all four records in one statement.
     */
    private static final String RECORDS = "'" + BOOK + "', '" + SONGS + "', '" + PERSON + "', '" + BALLADS + "'";

    /**
     * Started once by start() after the seed rows are written, and shared by every test. It stays
     * null when start() throws before the program is up, which stop() checks.
     */
    private static RunningProgram program;

    /**
     * Writes every seed row through one connection before RunningProgram.start() is called. Some
     * settings, such as the exemplar sorting and the menu, are read when the program starts, so
     * rows written afterwards would not reach this run. Each group of rows is deleted before it is
     * inserted, so a run that follows an aborted one does not fail on duplicate keys.
     */
    @BeforeAll
    static void start() throws Exception {
        // try-with-resources closes the statement and the connection before the program starts, so
        // no seeding connection stays open during the tests.
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes any earlier Login row of OPAC_USER, whatever department it had, so the
            // insert below leaves exactly one.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            // Login is set to Username-Password for department 1, the mode the later
            // signedIn(user, password) calls with their "secret-" passwords depend on.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // A subquery of the ids of cat1 and cat2. It is reused so that their person, librarian
            // and department rows, which refer to the users by fk_uziv, are removed before the
            // users themselves.
            String users = "(select id_uziv from uzivatele where username in ('cat1', 'cat2'))";
            st.executeUpdate("delete from osoby where fk_uziv in " + users);
            st.executeUpdate("delete from def_uziv where fk_uziv in " + users);
            st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in " + users);
            // The users go last, after every row that refers to them.
            st.executeUpdate("delete from uzivatele where username in ('cat1', 'cat2')");
            // Creates both users with a BCrypt hash of "secret-" plus the name, so cat1 signs in
            // with "secret-cat1" and cat2 with "secret-cat2". A fresh salt makes the hash differ
            // on each run, yet it still matches the password. %1$s repeats the name in both
            // display names and in the username; %2$s is the hash.
            for (String name : new String[] {"cat1", "cat2"}) {
                st.executeUpdate(("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                        + "values ('Cat %1$s', '%1$s Cat', '%1$s', '%2$s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                        .formatted(name, new BCryptPasswordEncoder().encode("secret-" + name)));
                // The person row (first name Cat, last name the username) takes its fk_uziv from
                // the user just inserted through a select, so no id has to be known in advance.
                st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) select id_uziv, 'Cat', username from uzivatele where username = '%s'".formatted(name));
            }
            // cat2 is a librarian of the root department, cat1 a user without a role
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) select id_uziv, 99, true, true from uzivatele where username = 'cat2'");
            // Only cat2 is linked to department 1, next to its def_uziv row of level 99. Librarian
            // calls such as cache invalidation and field definitions are therefore sent as cat2,
            // while cat1 gets neither row.
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) select id_uziv, 1 from uzivatele where username = 'cat2'");

            // a document fond and an authority fond with the fields title (245 $a $b) and author/person (100 $a)
            st.executeUpdate("delete from record_holding where record_id in (" + RECORDS + ")");
            // The records' child rows go before the records: holdings, fields, kat1_4 and kataut_4
            // rows all carry the record id.
            st.executeUpdate("delete from record_field where record_id in (" + RECORDS + ")");
            st.executeUpdate("delete from kat1_4 where record_id in (" + RECORDS + ")");
            st.executeUpdate("delete from kataut_4 where record_id in (" + RECORDS + ")");
            // The records themselves, after every row that refers to them.
            st.executeUpdate("delete from record where id in (" + RECORDS + ")");
            // Worksheets 300 and 301 are replaced rather than merged, so their field order is
            // exactly the one inserted below.
            st.executeUpdate("delete from styly where id_styl in (300, 301)");
            // two branches of the root department, the first with a branch of its own
            st.executeUpdate("delete from def_pujc where id_pujc in (3790, 3791, 3792)");
            // The department tree: 3790 and 3792 sit under 1 (fk_nadr), and 3791 sits under 3790;
            // poradi equals the id. The east branch's family is thus 1, 3790 and 3791, which the
            // document index check relies on.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values "
                    + "(3790, 'Cat east', 3790, 1, true, true, false), (3791, 'Cat east small', 3791, 3790, true, true, false), (3792, 'Cat west', 3792, 1, true, true, false)");
            // This also removes 307, which stop() deletes after each run anyway; 300 and 301 are
            // removed only here.
            st.executeUpdate("delete from def_fond where id_fond in (300, 301, 307)");
            // Fond 300 holds documents (je_autoritni false, je_exemp true); 301 and 307 hold
            // authorities with the entry field a100.a. Fond 307 gets no worksheet and no records.
            // It only shows that the authority index menu gets one entry for each authority fond.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (300, 'Cat books', 300, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a'), "
                    + "(301, 'Cat persons', 301, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a'), "
                    + "(307, 'Cat subjects', 307, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            // Field type rows are never deleted here. The clause "on conflict (id) do nothing"
            // lets a rerun pass over rows left by earlier runs, so a changed name in this insert
            // would not reach a database that already has the id.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d100', 'Author', 'TEXT', 0, true, 1, 'physical'), ('d100.a', 'Author name', 'TEXT', 0, true, 1, 'physical'), "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Worksheet rows per fond and field: an empty podpole stands for the field itself,
            // poradi_pole orders the fields and poradi_podp the subfields. So worksheet 300 lists
            // 100 ($a) before 245 ($a, $b), and worksheet 301 lists only 100 ($a). The
            // field-definition checks read d100 and d245.b for fond 300 and a100.a for the person.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(300, 100, '', 1, 0, 3, 0), (300, 100, 'a', 1, 1, 3, 0), (300, 245, '', 2, 0, 3, 0), (300, 245, 'a', 2, 1, 3, 0), (300, 245, 'b', 2, 2, 3, 0), "
                    + "(301, 100, '', 1, 0, 3, 0), (301, 100, 'a', 1, 1, 3, 0)");
            // a fond of plans whose worksheet has the place (948) linking the authority fond of places by its record (948.main)
            // and the place's required name (948.a)
            st.executeUpdate("delete from styly where id_styl = 3486");
            // Unlike the field types above, d948 and d948.a are deleted and rewritten on each run,
            // and stop() deletes them again. Their linking columns therefore always come from the
            // insert below.
            st.executeUpdate("delete from field_type where id in ('d948', 'd948.a')");
            // The plans and places fonds are removed before the insert; stop() deletes them too,
            // together with worksheet 3486.
            st.executeUpdate("delete from def_fond where id_fond in (3486, 3487)");
            // A document fond of plans (3486) and an authority fond of places (3487), with the
            // same entry fields as 300 and 301.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values "
                    + "(3486, 'Catf plans', 3486, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a'), (3487, 'Catf places', 3487, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            // d948 is repeatable (neniopak false). d948.a has auttyp 3 with fondext 3487 and
            // podpext 'a', the columns that tie it to the places fond. The definitions of fond
            // 3486 then show it as field_d948_a_origin with the root fond 3486.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d948', 'Catf place', 'TEXT', 0, false, 1, 'physical', null, null), "
                    + "('d948.a', 'Catf place name', 'TEXT', 3, true, 1, 'physical', 3487, 'a')");
            // Worksheet 3486 has the field row, the 'main' subfield row and the 'a' row; only 'a'
            // has requirement 1, which the fond's fields answer as "required":true. 'main' has no
            // field_type row of its own.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3486, 948, '', 1, 0, 3, 0), (3486, 948, 'main', 1, 1, 3, 0), (3486, 948, 'a', 1, 2, 3, 1)");
            // the catalogue shows these fonds (added to the installation's lists)
            for (String[] shown : new String[][] {{"FondyDokumentu", "300"}, {"FondyAutorit", "301"}, {"FondyAutorit", "307"}}) {
                // Appends ",<fond>" to an existing list unless the fond is already one of its
                // items. Wrapping both sides in commas makes the match whole-item: a list '3000'
                // becomes ',3000,', which does not match '%,300,%', so 300 is appended and the
                // list reads '3000,300'. %% stands for a literal % in formatted().
                st.executeUpdate(("update ini_file set hodnota = hodnota || ',%2$s' where fk_sekce = 'OPAC' and fk_klic = '%1$s' and fk_pujc = 1 "
                        + "and ',' || hodnota || ',' not like '%%,%2$s,%%'").formatted(shown[0], shown[1]));
                // Creates the list holding the fond alone, and only when department 1 has no such
                // row. When the update above found a row, this inserts nothing, so the fond is
                // added once in either case.
                st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'OPAC', '%1$s', 1, '%2$s' "
                        + "where not exists (select 1 from ini_file where fk_sekce = 'OPAC' and fk_klic = '%1$s' and fk_pujc = 1)").formatted(shown[0], shown[1]));
            }

            // two documents held by the root department and an authority: record, kat1_4/kataut_4, record_field rows
            String event = "'00000000-0000-4000-8000-000000000001'";
            // All three records get version 1 and the shared creation and activation event. The
            // name column is what detail and search answers show as "name". Documents get status 4
            // and the person status 14, the ids the English status check reads.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 300, 4, 'Cat Tales of the Zwarbel river', 1, %s, %s), ('%s', 300, 4, 'Cat Mountain songs', 1, %s, %s), ('%s', 301, 14, 'Quorvak, Jan', 1, %s, %s)"
                    .formatted(BOOK, event, event, SONGS, event, event, PERSON, event, event));
            // Document numbers 301 and 302; the foreign-availability check links the book by 301
            // in central_propoj.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 301), ('%s', 302)".formatted(BOOK, SONGS));
            // a document held only by the west branch
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 300, 4, 'Cat West ballads', 1, %s, %s)"
                    .formatted(BALLADS, event, event));
            // Document number 303 for the ballads.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 303)".formatted(BALLADS));
            // The ballads' only holding is at the west branch, so the root department does not
            // hold them itself.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 3792, %s)".formatted(BALLADS, event));
            // the west branch is open all day (till 23:59) every day of the week
            st.executeUpdate("delete from ini_file where fk_sekce = 'KNIHOVNA' and fk_pujc = 3792");
            // One row per weekday key, made from 'Opening' plus each day name from unnest, each
            // with two intervals that cover the day until 23:59. The delete above removes every
            // KNIHOVNA row of 3792 first, not only these keys.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'KNIHOVNA', 'Opening' || d, 3792, '00:00-12:00,12:00-23:59' "
                    + "from unnest(array['Monday', 'Tuesday', 'Wednesday', 'Thursday', 'Friday', 'Saturday', 'Sunday']) d");
            // id_aut 311 is the number aut_vazby rows use for the person.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 311, 'Quorvak, Jan')".formatted(PERSON));
            // The root department's holdings of the book and the songs.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(BOOK, event, SONGS, event));
            // the book is held by the east branch too
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 3790, %s)".formatted(BOOK, event));
            // The stored fields the detail, the view and the search read: the book's title ($a at
            // index 0, $b at index 1) and author, the songs' title, the person's name and the
            // ballads' title, all with cache_valid true. The book's d100 $a and the person's a100
            // $a carry the same text, so a search for it finds two records.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Cat Tales of the Zwarbel river', true, now()), ('%1$s', 'd245', 0, 'b', 1, 'a story', true, now()), "
                    + "('%1$s', 'd100', 0, 'a', 0, 'Quorvak, Jan', true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Cat Mountain songs', true, now()), "
                    + "('%3$s', 'a100', 0, 'a', 0, 'Quorvak, Jan', true, now()), ('%4$s', 'd245', 0, 'a', 0, 'Cat West ballads', true, now())").formatted(BOOK, SONGS, PERSON, BALLADS));

            // a new exemplar of the book (an exemplar status counted as new, set as the news' statuses)
            st.executeUpdate("delete from kat1_5 where id_ex = 301");
            // Status 390 is replaced; exemplar 301 is deleted just before it because the exemplar
            // refers to the status.
            st.executeUpdate("delete from def_status where id_status = 390");
            // Status 390 has je_vypuc and je_reze true. Several later copies (the ballads' copies,
            // the editions, the inventory matches) reuse it.
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (390, 'Cat new', true, true)");
            // The book's only seeded copy, at department 1 with status 390 and dated now. The
            // songs get no copy here, so only the book is among the newest.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, datum) values (301, '%s', 1, 390, now())".formatted(BOOK));
            st.executeUpdate("delete from ini_file where fk_sekce = 'record.search.newest' and fk_klic = 'exemplarStatuses'");
            // The newest-documents search counts copies of status 390 only.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('record.search.newest', 'exemplarStatuses', 1, '390')");
            // exemplars listed by signature, highest first (read once, when the program starts)
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExemplarSorting'");
            // Descending signature order for every exemplar list, set before the program starts.
            // The sorting check expects "Cat A 10" before "Cat A 9" and copies without a signature
            // last.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExemplarSorting', 1, 'SIGNATURA DESC')");
            // the west branch shows the signature and the availability of exemplars in the detail
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExemplarColumns' and fk_pujc = 3792");
            // Only department 3792 gets these columns, so the column check sends the header
            // X-Portaro-Department 3792.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_EXEMP', 'ExemplarColumns', 3792, 'SIGNATURA,DOSTUPNOST')");
            // the east branch has an English name (the department's column text DEF_PUJC.NAZEV.<id>)
            st.executeUpdate("delete from lokalizace where id_lokalizace = 'DEF_PUJC.NAZEV.3790'");
            // The Czech text equals def_pujc.nazev. An English reader then gets 'Cat east wing' as
            // the department's text, while its name stays 'Cat east'.
            st.executeUpdate("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze, text_eng) values ('DEF_PUJC.NAZEV.3790', null, false, 'Cat east', 'Cat east wing')");
            // a stored top item of the menu generating the authority indexes (the menu is read once)
            st.executeUpdate("delete from opac_menu where id_opac_menu = 3701");
            // Top item 3701 (fk_opac_menu null) with gen FOND_AUT and no target. The menu answers
            // one child per shown authority fond, its id being the item id and the fond id joined
            // by an underscore, for example 3701_301 and 3701_307.
            st.executeUpdate("insert into opac_menu (id_opac_menu, fk_opac_menu, poradi, text, target, login_required, permission, gen, je_povol) values (3701, null, 3, 'Rejstříky', null, false, null, 'FOND_AUT', true)");
            // the library forbids the record collections, the only item of the catalogue menu besides the authority indexes (now at the top)
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ForbiddenMenuItems' and fk_pujc = 1");
            // This row is set for department 1 only and is deleted again in stop(). The menu check
            // expects neither the forbidden item nor the heading of its group.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ForbiddenMenuItems', 1, '5000')");
        }
        // The last step of start(): the program comes up only after every seed row is written, so
        // the settings it reads once find their values.
        program = RunningProgram.start();
    }

    /**
     * Closes the program first, then removes the exemplar settings, the department text, the menu
     * item, fond 307 and its list entry, the plans and places, and the forbidden menu items.
     * Users, departments, fonds 300 and 301, the seeded records and the other settings stay until
     * the next start() deletes and rewrites them.
     */
    @AfterAll
    static void stop() throws Exception {
        // start() may throw before program is assigned. Closing is skipped then, but the database
        // rows below are removed anyway.
        if (program != null) {
            program.close();
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExemplarSorting'");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_EXEMP' and fk_klic = 'ExemplarColumns' and fk_pujc = 3792");
            st.executeUpdate("delete from lokalizace where id_lokalizace = 'DEF_PUJC.NAZEV.3790'");
            st.executeUpdate("delete from opac_menu where id_opac_menu = 3701");
            // Removes ",307" only where it ends an item, since the lookahead (?=,|$) requires a
            // comma or the end after it. So '301,307' becomes '301', '301,307,310' becomes
            // '301,310', and '301,3070' stays as it is.
            st.executeUpdate("update ini_file set hodnota = regexp_replace(hodnota, ',307(?=,|$)', '') where fk_sekce = 'OPAC' and fk_klic = 'FondyAutorit' and fk_pujc = 1");
            // The fond row goes only after the list no longer names it.
            st.executeUpdate("delete from def_fond where id_fond = 307");
            // The worksheet and the field types of the plans go before their fonds.
            st.executeUpdate("delete from styly where id_styl = 3486");
            st.executeUpdate("delete from field_type where id in ('d948', 'd948.a')");
            st.executeUpdate("delete from def_fond where id_fond in (3486, 3487)");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ForbiddenMenuItems' and fk_pujc = 1");
        }
    }

    /**
     * The seeded menu item 3701 generates the index of each authority fond named in FondyAutorit,
     * so both 301 and 307 must appear, with the fond names as texts. The assertion message is the
     * whole menu, so a failure shows what came back.
     */
    @Test
    void aVisitorToALibraryWithTheAuthorityIndexesAtTheTopOfItsMenuIsOfferedTheIndexOfEachAuthorityFond() throws Exception {
        String menu = program.send(HttpClient.newHttpClient(), "GET", "/api/current-page-data/menu", null).body();
        assertTrue(menu.contains("{\"id\":\"3701_301\",\"text\":\"Cat persons\"") && menu.contains("{\"id\":\"3701_307\",\"text\":\"Cat subjects\""), menu);
    }

    /**
     * The library forbids the only other item of the catalogue group, so the group heading Katalog
     * must be gone, while the authority index entry 3701_301 stays.
     */
    @Test
    void aVisitorToALibraryThatForbidsEveryItemOfAMenuGroupIsNotOfferedTheEmptyGroup() throws Exception {
        String menu = program.send(HttpClient.newHttpClient(), "GET", "/api/current-page-data/menu", null).body();
        assertTrue(menu.contains("\"id\":\"3701_301\"") && !menu.contains("Kolekce záznamů") && !menu.contains("\"text\":\"Katalog\""), menu);
    }

    /**
     * Reads the book's JSON detail, its HTML view, the person's view and an unknown id. The detail
     * takes the primary author from d100 $a and the subtitle from 245 $b, both seeded in start().
     */
    @Test
    void recordDetailShowsTheStoredFieldsOfDocumentsAndAuthorities() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String book = program.send(client, "GET", "/api/records/" + BOOK, null).body();
        // Each contains() pins one rendered piece of the seed rows; the book must come back as a
        // document.
        assertTrue(book.contains("\"name\":\"Cat Tales of the Zwarbel river\"") && book.contains("\"primaryAuthors\":[{\"name\":\"Quorvak, Jan\"")
                && book.contains("\"subtitle\":[{\"value\":\"a story\"") && book.contains("\"type\":\"document\""), book);

        String view = program.send(client, "GET", "/api/records/" + BOOK + "/view", null).body();
        // The layout HTML sits inside a JSON string, so its quotes arrive escaped: \\\" in the
        // Java source is \" in the body and " in the HTML. The class names the field type d245-a,
        // and the title attribute carries its field_type name, Main title.
        assertTrue(view.contains("\"layout\"") && view.contains("fieldtype-d245-a\\\" title=\\\"Main title\\\">Cat Tales of the Zwarbel river"), view);
        String person = program.send(client, "GET", "/api/records/" + PERSON + "/view", null).body();
        assertTrue(person.contains("\"type\":\"authority\"") && person.contains("Quorvak, Jan"), person);

        // A UUID that no seeded record has; the detail must answer 404 for it.
        HttpResponse<String> unknown = program.send(client, "GET", "/api/records/00000000-0000-4000-8000-000000000398", null);
        assertEquals(404, unknown.statusCode(), unknown.body());
    }

    /**
     * Adds an indicator row to the book for one request. The delete is built before the insert, so
     * finally can remove the row even when the request or the assertion fails, and the book's
     * detail stays the same for the other tests.
     */
    @Test
    void aDocumentsFieldShowsTheIndicatorStoredWithIt() throws Exception {
        // indicators are record_field rows of the field under the subfield code i1/i2 (EntityFieldCodeMapper)
        String clean = "delete from record_field where record_id = '" + BOOK + "' and subfield_code = 'i1'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('" + BOOK + "', 'd245', 0, 'i1', 0, '1', true, now())");
        }
        try {
            // The stored code i1 must come back as the field's ind1, labelled Ind 1 with raw value
            // 1, and never as a subfield named i1 or as an unknown subfield.
            String book = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + BOOK, null).body();
            // the title's first indicator, not an unknown subfield i1 shown in the title
            assertTrue(book.contains("{\"code\":\"ind1\",\"fieldTypeText\":\"Ind 1\"") && book.contains("\"raw\":\"1\"")
                    && !book.contains("\"code\":\"i1\"") && !book.contains("Unknown subfield"), book);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(clean);
            }
        }
    }

    /**
     * Both tabs of the book must answer 200 with exactly the empty JSON array; a non-empty answer
     * or an error page fails assertEquals.
     */
    @Test
    void theDocumentsPartsAndArticlesTabsAnswerWithTheDefaultSettings() throws Exception {
        // DocumentPartsContainingFieldNumbers is '' by default: the empty list of field numbers, no parts
        HttpClient client = HttpClient.newHttpClient();
        for (String tab : List.of("parts", "articles")) {
            HttpResponse<String> parts = program.send(client, "GET", "/api/records/" + BOOK + "/" + tab, null);
            assertEquals(200, parts.statusCode(), parts.body());
            assertEquals("[]", parts.body());
        }
    }

    /**
     * Gives the person an upper authority for the length of the test, then checks both the
     * person's hierarchy and the book's.
     */
    @Test
    void theHierarchyOfAnAuthorityRunsFromItsUpperAuthority() throws Exception {
        String upper = "00000000-0000-4000-8000-000000003761";
        // Three deletes joined by semicolons and sent by one execute(): the links first, then the
        // kataut_4 row, then the record. They run before the inserts, to remove leftovers, and
        // again in finally.
        String clean = "delete from aut_vazby where fk_autnad = 3761; delete from kataut_4 where id_aut = 3761; delete from record where id = '" + upper + "'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 301, 14, 'Nu Seafarers', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(upper));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3761, 'Nu Seafarers')".formatted(upper));
            // fk_autpod 311 is the person (its kataut_4 id_aut) and fk_autnad 3761 is the new
            // upper authority, so the person becomes its child.
            st.executeUpdate("insert into aut_vazby (fk_autpod, fk_autnad, typ_nadr, poradi) values (311, 3761, 0, 1)");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            String person = program.send(client, "GET", "/api/records/" + PERSON + "/hierarchies", null).body();
            // The upper authority must come first, as PARENT on level 1, and the person second, as
            // CURRENT on level 2.
            assertTrue(person.contains("{\"id\":\"" + upper + "\",\"text\":\"Nu Seafarers\",\"type\":\"PARENT\",\"level\":1")
                    && person.contains("{\"id\":\"" + PERSON + "\",\"text\":\"Quorvak, Jan\",\"type\":\"CURRENT\",\"level\":2"), person);
            // The book has no authority links, so its hierarchy answer must be the empty array.
            assertEquals("[]", program.send(client, "GET", "/api/records/" + BOOK + "/hierarchies", null).body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * With poradi null, the two narrower terms are ordered by their names. In the Czech alphabet Č
     * is a letter of its own that follows C, so Černá comes before Dyje. Sorting by code points
     * would put Č (U+010C) after every ASCII letter, and so Černá after Dyje.
     */
    @Test
    void theNarrowerTermsOfAnAuthorityWithoutOrderOfTheirOwnFollowTheCzechAlphabet() throws Exception {
        // the rivers (3776) with two narrower terms, Dyje and Černá, neither given an order (aut_vazby poradi null)
        String rivers = "00000000-0000-4000-8000-000000003776";
        // The SQL list of the three records, reused by the kataut_4 insert and by the deletes.
        String records = "('" + rivers + "', '00000000-0000-4000-8000-000000003777', '00000000-0000-4000-8000-000000003778')";
        String clean = "delete from aut_vazby where fk_autnad = 3776; delete from kataut_4 where id_aut in (3776, 3777, 3778); delete from record where id in " + records;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%1$s', 301, 14, 'Catk Rivers', 1, %2$s, %2$s), ('00000000-0000-4000-8000-000000003777', 301, 14, 'Catk Dyje', 1, %2$s, %2$s), "
                    + "('00000000-0000-4000-8000-000000003778', 301, 14, 'Catk \u010cern\u00e1', 1, %2$s, %2$s)").formatted(rivers, "'00000000-0000-4000-8000-000000000001'"));
            // Derives each id_aut from the record's id: right(id::text, 4) takes the last four
            // digits, so …003777 gives 3777, matching the numbers aut_vazby uses below. The names
            // are copied from record.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) select id, right(id::text, 4)::int, name from record where id in " + records);
            // Both narrower terms hang under 3776 with typ_nadr 0 and no poradi.
            st.executeUpdate("insert into aut_vazby (fk_autpod, fk_autnad, typ_nadr) values (3777, 3776, 0), (3778, 3776, 0)");
        }
        try {
            String tree = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + rivers + "/hierarchies", null).body();
            // indexOf gives -1 when a CHILD entry is absent, so requiring cerna >= 0 and dyje >
            // cerna checks both that the entries are present and their order.
            int cerna = tree.indexOf("\"text\":\"Catk \u010cern\u00e1\",\"type\":\"CHILD\"");
            int dyje = tree.indexOf("\"text\":\"Catk Dyje\",\"type\":\"CHILD\"");
            assertTrue(cerna >= 0 && dyje > cerna, tree);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * The answer depends on the time the check runs. The west branch's two intervals end at 12:00
     * and at 23:59, so the pattern accepts either end. (?s) lets .* run across line breaks in the
     * body.
     */
    @Test
    void theOpeningCalendarOfAnOpenBranchSaysUntilWhenItIsOpen() throws Exception {
        String calendar = program.send(HttpClient.newHttpClient(), "GET", "/api/opening-calendar?department=3792", null).body();
        assertTrue(calendar.matches("(?s).*\"notice\":\"Otevřeno do (12:00|23:59)\".*"), calendar);
    }

    /**
     * The date parameter fixes the day asked to a Sunday at 10:00 UTC; department 3791 and the
     * departments above it have no Sunday hours. The trailing header pair, Accept-Language en,
     * makes both the day name and the notice English.
     */
    @Test
    void theOpeningCalendarOfAClosedDayTellsAnEnglishReaderItIsClosedInEnglish() throws Exception {
        // no department of the east branch's chain opens on Sundays (the root's hours are set for some weekdays only)
        String calendar = program.send(HttpClient.newHttpClient(), "GET", "/api/opening-calendar?department=3791&date=2026-12-20T10:00:00Z", null,
                "Accept-Language", "en").body();
        // Both checks look in the same body; the day name shows that the date was read as a
        // Sunday.
        assertTrue(calendar.contains("\"dayName\":\"Sunday\"") && calendar.contains("\"notice\":\"Closed\""), calendar);
    }

    /**
     * cat1 posts only the record id. The answer must have status 400, and its body must hold the
     * form filled with defaults, the subject being "Informace o dokumentu " followed by the
     * record's name.
     */
    @Test
    void aReaderMailingARecordWithoutRecipientGetsTheFormBackWithTheDefaultSubject() throws Exception {
        // cat1 has no e-mail of his own: the recipient stays empty, the subject and the template are defaulted
        HttpResponse<String> form = program.send(program.signedIn("cat1", "secret-cat1"), "POST", "/api/records/" + BOOK + "/templated-mail", "{\"record\":\"" + BOOK + "\"}");
        assertEquals(400, form.statusCode(), form.body());
        assertTrue(form.body().contains("\"subject\":\"Informace o dokumentu Cat Tales of the Zwarbel river\""), form.body());
    }

    /**
     * The template field must carry a Czech label, not the message key commons.Format left
     * untranslated.
     */
    @Test
    void theFormOfMailingARecordLabelsItsTemplateInWords() throws Exception {
        HttpResponse<String> form = program.send(program.signedIn("cat1", "secret-cat1"), "POST", "/api/records/" + SONGS + "/templated-mail", "{\"record\":\"" + SONGS + "\"}");
        assertTrue(form.body().contains("\"label\":\"Formát\",\"fieldName\":\"template\"") && !form.body().contains("commons.Format"), form.body());
    }

    /**
     * The same setup as the hierarchy check above, but the upper authority 3762 carries a deletion
     * event, so the answer must hold the person alone.
     */
    @Test
    void theHierarchyOfAnAuthorityLeavesOutADeletedUpperAuthority() throws Exception {
        String upper = "00000000-0000-4000-8000-000000003762";
        String clean = "delete from aut_vazby where fk_autnad = 3762; delete from kataut_4 where id_aut = 3762; delete from record where id = '" + upper + "'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Setting deletion_event_id marks the record as deleted. The shared seed event is
            // reused for creation, activation and deletion.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id, deletion_event_id) values "
                    + "('%s', 301, 14, 'Nu Old seafarers', 1, '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')".formatted(upper));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3762, 'Nu Old seafarers')".formatted(upper));
            st.executeUpdate("insert into aut_vazby (fk_autpod, fk_autnad, typ_nadr, poradi) values (311, 3762, 0, 1)");
        }
        try {
            HttpResponse<String> person = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + PERSON + "/hierarchies", null);
            assertEquals(200, person.statusCode(), person.body());
            // The whole answer is compared, so any extra node fails. The person is now on level 1
            // and flagged as current, since nothing is shown above it.
            assertEquals("[{\"nodes\":[{\"id\":\"" + PERSON + "\",\"text\":\"Quorvak, Jan\",\"type\":\"CURRENT\",\"level\":1,\"current\":true}]}]", person.body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Searches run over the words of record_field. A "+" in the query is a space, and the comma
     * after each count keeps 1 from matching 10 or 12.
     */
    @Test
    void searchFindsRecordsByTheWordsOfTheirFields() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // a word of the title (prefix of it) finds the book only; the author's name finds the book and the person
        String byTitle = program.send(client, "GET", "/api/search?q=zwarb", null).body();
        // zwarb is a prefix of the title word Zwarbel, which only the book has.
        assertTrue(byTitle.contains("\"totalElements\":1,") && byTitle.contains("Cat Tales of the Zwarbel river") && !byTitle.contains("Cat Mountain songs"), byTitle);
        String byAuthor = program.send(client, "GET", "/api/search?q=quorvak", null).body();
        // The author's text is in the book's d100 and in the person's a100, so two records are
        // found, the person matched by its name.
        assertTrue(byAuthor.contains("\"totalElements\":2,") && byAuthor.contains("Cat Tales of the Zwarbel river") && byAuthor.contains("\"name\":\"Quorvak, Jan\""), byAuthor);
        String none = program.send(client, "GET", "/api/search?q=zwarbel+mountain", null).body();
        // Both words must occur in one record. The book has Zwarbel and the songs have Mountain,
        // so no record has both and the count is 0.
        assertTrue(none.contains("\"totalElements\":0,"), none);
    }

    /**
     * Gives the songs an ISBN in d20 $a and searches for it as printed. The same delete runs
     * before the insert and in finally.
     */
    @Test
    void theOneLineSearchFindsADocumentByItsIsbnAsPrintedWithHyphens() throws Exception {
        String isbn = "delete from record_field where record_id = '%s' and field_code = 'd20'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(isbn);
            // The value is stored with its hyphens. 978807178463 has check digit 0 (the weights 1
            // and 3 give a sum of 140, and 140 mod 10 is 0), so the typed ISBN is valid.
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd20', 0, 'a', 0, '978-80-7178-463-0', true, now())".formatted(SONGS));
        }
        try {
            // the program searches a valid ISBN typed into the one-line search by its value without hyphens in all fields (PALL)
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=978-80-7178-463-0", null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cat Mountain songs\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(isbn);
            }
        }
    }

    /**
     * The ISBN is stored in its thirteen-digit form and searched in its ten-digit form. Dropping
     * 978 and the check digit leaves 807178463, whose weights 10 down to 2 give 265; 265 mod 11 is
     * 1, so the ten-digit check digit is 11 − 1 = 10, written X.
     */
    @Test
    void aReaderFindsADocumentCataloguedWithItsThirteenDigitIsbnByItsTenDigitIsbn() throws Exception {
        String isbn = "delete from record_field where record_id = '%s' and field_code = 'd20'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(isbn);
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd20', 0, 'a', 0, '978-80-7178-463-0', true, now())".formatted(SONGS));
        }
        try {
            // the same book's ISBN in its older, ten-digit form, typed into the ISBN/ISSN field of the search forms, among the documents
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?isbnOrIssn=80-7178-463-X&subkind=document", null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cat Mountain songs\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(isbn);
            }
        }
    }

    /**
     * Gives the songs the ISSN 0317-8471 in d22 $a and searches for it by the bar code of an
     * issue.
     */
    @Test
    void aLibrarianFindsAPeriodicalByTheScannedBarCodeOfItsIssn() throws Exception {
        String issn = "delete from record_field where record_id = '%s' and field_code = 'd22'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(issn);
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd22', 0, 'a', 0, '0317-8471', true, now())".formatted(SONGS));
        }
        try {
            // the thirteen-digit bar code of an issue (977, the ISSN without its check digit, 00, the check digit) scanned into the ISBN/ISSN field
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?isbnOrIssn=9770317847001&subkind=document", null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cat Mountain songs\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(issn);
            }
        }
    }

    /**
     * Searches the same ISSN twice: once in the ISBN/ISSN field among documents, once in the
     * one-line search. Each search gets a new client.
     */
    @Test
    void aReaderFindsADocumentByItsIssnAsPrintedWithTheHyphen() throws Exception {
        String issn = "delete from record_field where record_id = '%s' and field_code = 'd22'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(issn);
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd22', 0, 'a', 0, '0317-8471', true, now())".formatted(SONGS));
        }
        try {
            // the ISSN typed as printed into the ISBN/ISSN field of the search forms, among the documents, and into the one-line search
            for (String search : new String[] {"isbnOrIssn=0317-8471&subkind=document", "q=0317-8471"}) {
                String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?" + search, null).body();
                // The message starts with the search string, so a failure names which of the two
                // searches missed.
                assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cat Mountain songs\""), search + ": " + found);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(issn);
            }
        }
    }

    /**
     * Puts a long summary on the songs, split the way an import stores it, and searches for a word
     * that only the full copy holds.
     */
    @Test
    void aReaderFindsAnImportedDocumentByAWordAtTheEndOfItsLongSummary() throws Exception {
        // the songs' summary (520 $a) of 600 characters as the batch import writes it: its first 512 in text_value, the whole in large_text_value
        String summary = "delete from record_field where record_id = '%s' and field_code = 'd520'".formatted(SONGS);
        // 23 + 570 + 24 = 617 characters. The cut at 512 falls inside the run of "la ", so
        // Plimvora is only in large_text_value, and a search over text_value alone would miss it.
        // The text holds no quote, so it can sit in an SQL literal as it is.
        String text = "Cat songs of the hills " + "la ".repeat(190) + "ending with the Plimvora";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(summary);
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, large_text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd520', 0, 'a', 0, '%s', '%s', true, now())".formatted(SONGS, text.substring(0, 512), text));
        }
        try {
            // plimvora occurs in no other record, so a single hit means the long value was
            // searched.
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=plimvora", null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cat Mountain songs\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(summary);
            }
        }
    }

    /**
     * Configures two facets for department 1, gives the songs the book's author, and checks the
     * facet values and their counts among the fond 300 documents.
     */
    @Test
    void aReaderNarrowingTheSearchIsOfferedTheAuthorsAndFondsOfTheFoundDocumentsWithTheirCounts() throws Exception {
        // the author facet (facet value) and the fond facet (datatype FOND) in the searches of the root department; the songs get the book's author
        String clean = "delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1; delete from def_rez where id_rez in (3764, 3769); "
                + "delete from record_field where record_id = '" + SONGS + "' and field_code = 'd100'";
        // One client serves the cache calls and the search.
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The deletes run first, so a leftover facet row or author row from an aborted run
            // cannot break the inserts.
            st.execute(clean);
            // REZS_AUTOR has no datatype, while REZS_FOND has datatype FOND and is answered with
            // fond ids and fond names.
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina, datatype) values "
                    + "(3764, 'REZS_AUTOR', 3764, 0, false, true, '-freq', 0, null), (3769, 'REZS_FOND', 3769, 0, false, true, '-freq', 0, 'FOND')");
            // Rezy for department 1 names both facet types by their nazev.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'Rezy', 1, 'REZS_AUTOR,REZS_FOND')");
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd100', 0, 'a', 0, 'Quorvak, Jan', true, now())".formatted(SONGS));
        }
        try {
            // The caches are dropped after the facet rows are written, so the search reads them.
            // This call, like every cache invalidation in these tests, is made as cat2.
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            // q=cat matches the word Cat in all three seeded documents; fond=300 keeps the person
            // out.
            String found = program.send(client, "GET", "/api/search?q=cat&fond=300", null).body();
            // the book and the songs by Quorvak, all three documents of the fond Cat books
            String facets = found.substring(found.indexOf("\"availableFacets\""), found.indexOf("\"usedRawQuery\""));
            // The author value counts 2, the book and the songs. The fond value 300 counts all 3
            // documents and is named by the fond's nazev.
            assertTrue(found.contains("\"totalElements\":3,") && facets.contains("{\"id\":\"REZS_AUTOR\",") && facets.contains("{\"id\":\"Quorvak, Jan\",\"text\":\"Quorvak, Jan\",\"count\":2}")
                    && facets.contains("{\"id\":\"REZS_FOND\",") && facets.contains("{\"id\":\"300\",\"text\":\"Cat books\",\"count\":3}"), facets);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            // The second invalidation runs after the rows are gone, keeping the facets out of
            // later searches.
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
        }
    }

    /**
     * The same pattern with an author facet and a department facet. Only the ballads are found,
     * and they have no author, so the author facet must be left out rather than offered without
     * values.
     */
    @Test
    void aReaderWhoseFoundDocumentsHaveNoAuthorIsNotOfferedAnEmptyAuthorFacet() throws Exception {
        // the author facet and the department facet (8040-8041) in the searches of the root department; the ballads found have no author
        String clean = "delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1; delete from def_rez where id_rez in (8040, 8041)";
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // REZS_PUJC has datatype DEPARTMENT, so its values are departments, answered by id and
            // name.
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina, datatype) values "
                    + "(8040, 'REZS_AUTOR', 8040, 0, false, true, '-freq', 0, null), (8041, 'REZS_PUJC', 8041, 0, false, true, '-freq', 0, 'DEPARTMENT')");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'Rezy', 1, 'REZS_AUTOR,REZS_PUJC')");
        }
        try {
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            // ballads is a word that only the ballads' title contains.
            String found = program.send(client, "GET", "/api/search?q=ballads&fond=300", null).body();
            String facets = found.substring(found.indexOf("\"availableFacets\""), found.indexOf("\"usedRawQuery\""));
            // The department value is 3792, counted once: the ballads' only holding.
            assertTrue(found.contains("\"totalElements\":1,") && facets.contains("{\"id\":\"3792\",\"text\":\"Cat west\",\"count\":1}")
                    && !facets.contains("{\"id\":\"REZS_AUTOR\","), facets);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
        }
    }

    /**
     * Both the book and the person contain the author's text. Narrowing by the authority subkind,
     * or by the person's fond, must leave one hit, the person.
     */
    @Test
    void searchOfAuthoritiesOrOfOneFondFindsNoDocuments() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        // the author's name is in the book and in the person: the authority tab and the person fond find the person only
        for (String narrowing : new String[] {"subkind=authority", "fond=301"}) {
            String found = program.send(client, "GET", "/api/search?q=quorvak&" + narrowing, null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Quorvak, Jan\"") && !found.contains("Cat Tales of the Zwarbel river"), found);
        }
    }

    /**
     * fond=300 names a document fond, which an authority index does not cover, so the result must
     * be empty: no hits and no document names.
     */
    @Test
    void theAuthorityIndexAskedForADocumentFondListsNoDocuments() throws Exception {
        // the fond narrows the index's fonds (the authority fonds), as in the catalogue search
        String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=authority-index&fond=300", null).body();
        assertTrue(index.contains("\"totalElements\":0,") && !index.contains("Cat Tales of the Zwarbel river"), index);
    }

    /**
     * The header X-Portaro-Department 3790 makes the east branch the current department. The book
     * (held at 1 and 3790) and the songs (held at 1) count, 2 in all; the ballads, held only at
     * 3792, do not.
     */
    @Test
    void theDocumentIndexOfABranchHasTheDocumentsOfItsFamilyOnly() throws Exception {
        // the east branch's family is the root, the east branch and its own branch; the west branch's document is not in it
        String east = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=document-index&fond=300", null, "X-Portaro-Department", "3790").body();
        assertTrue(east.contains("\"totalElements\":2,") && east.contains("Cat Mountain songs") && !east.contains("Cat West ballads"), east);
    }

    /**
     * Without the header the root department is current, and the book, the songs and the ballads
     * all count. The book has two holdings, at 1 and at 3790, yet must count once: 3, not 4.
     */
    @Test
    void theDocumentIndexCountsADocumentHeldByTwoDepartmentsOnce() throws Exception {
        String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=document-index&fond=300", null).body();
        assertTrue(index.contains("\"totalElements\":3,"), index);
    }

    /**
     * Converts one restriction to the lucene dialect and another to the z dialect, and checks the
     * answers of the conversion endpoint.
     */
    @Test
    void aSearchFormsRestrictionIsConvertedToTheQueryOfEachDialect() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String restriction = "{\"and\":[{\"field\":\"author\",\"eq\":{\"value\":\"quorvak\"}},{\"field\":\"documentName\",\"startsWithWords\":{\"value\":\"zwarb\"}}]}";
        String lucene = program.send(client, "POST", "/api/query-conversion?dialect=lucene", restriction).body();
        // The answer is a JSON string, hence the escaped quotes. The author field expands to P100,
        // P110 and P111 joined by OR with the quoted value; startsWithWords on documentName
        // becomes a P245 prefix ending in *. The two parts are joined by AND inside parentheses.
        assertEquals("\"((P100:\\\"quorvak\\\" OR P110:\\\"quorvak\\\" OR P111:\\\"quorvak\\\") AND P245:zwarb*)\"", lucene);
        String z = program.send(client, "POST", "/api/query-conversion?dialect=z", "{\"field\":\"author\",\"eq\":{\"value\":\"quorvak\"}}").body();
        // The z dialect answers in XML; the check needs only the semantic element for the author
        // field and the model element holding the typed word.
        assertTrue(z.contains("<semantic>1003</semantic>") && z.contains("<model>quorvak</model>"), z);
    }

    /**
     * Searches with a browser client and then reads that client's history and searched terms. The
     * same client is used throughout, so the history belongs to the session that made the search.
     */
    @Test
    void globalSearchesGoToTheSessionHistoryAndTheSearchedTerms() throws Exception {
        HttpClient browser = RunningProgram.browser();
        // The history starts without zwarbel, so the later hit cannot come from an earlier test.
        assertFalse(program.send(browser, "GET", "/api/search-history", null).body().contains("zwarbel"));
        program.send(browser, "GET", "/api/search?q=zwarbel&type=global", null);
        String history = program.send(browser, "GET", "/api/search-history", null).body();
        assertTrue(history.contains("\"title\":\"zwarbel\""), history);
        // the searched terms are saved in the background, about 10 s after the search
        String terms = "";
        // Polls every 100 ms, at most 200 times (up to 20 s), and stops at the first answer that
        // holds the term; the assertion after the loop reports the last answer.
        for (int i = 0; i < 200 && !terms.contains("{\"value\":\"zwarbel\""); i++) {
            Thread.sleep(100);
            terms = program.send(browser, "GET", "/api/autocomplete/searched-terms?infix=zwarb", null).body();
        }
        assertTrue(terms.contains("{\"value\":\"zwarbel\""), terms);
    }

    /**
     * The book has copy 301 of status 390, the status listed in exemplarStatuses, and the songs
     * have no copy. So only the book is among the newest, both in the JSON and in the RSS feed.
     */
    @Test
    void newestDocumentsAreTheRecordsOfNewExemplars() throws Exception {
        String newest = program.send(HttpClient.newHttpClient(), "GET", "/api/newest-documents", null).body();
        assertTrue(newest.contains("\"name\":\"Cat Tales of the Zwarbel river\"") && !newest.contains("Cat Mountain songs"), newest);
        HttpResponse<String> rss = program.send(HttpClient.newHttpClient(), "GET", "/rss", null, "Accept", "application/rss+xml");
        // startsWith allows a charset parameter after the media type; orElse("") turns an absent
        // header into a failed assertion rather than an exception.
        assertTrue(rss.headers().firstValue("Content-Type").orElse("").startsWith("application/rss+xml"), rss.headers().toString());
        assertTrue(rss.body().contains("<title>Cat Tales of the Zwarbel river</title>") && !rss.body().contains("Cat Mountain songs"), rss.body());
    }

    /**
     * For a librarian, the field definitions of fond 300 come from worksheet 300 with the
     * field_type names. The field types of the person's record must include a100.a and none of the
     * book's 245 types.
     */
    @Test
    void fieldDefinitionsOfAFondListItsFieldTypes() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String definitions = program.basic(client, "cat2", "secret-cat2", "/api/field-types/fond-field-definitions?fond=300").body();
        assertTrue(definitions.contains("{\"id\":\"d100\",\"text\":\"Author\"") && definitions.contains("\"id\":\"d245.b\",\"text\":\"Subtitle\""), definitions);
        String ofRecord = program.send(client, "GET", "/api/field-types?record=" + PERSON, null).body();
        assertTrue(ofRecord.contains("\"id\":\"a100.a\",\"text\":\"Person name\"") && !ofRecord.contains("d245"), ofRecord);
    }

    /**
     * Reads the fields of fond 3486 as cat2. d948.main must be listed from its worksheet row
     * alone, and d948.a must keep the worksheet's requirement.
     */
    @Test
    void theFieldsOfAFondKeepTheWorksheetSettingsOfASubfieldLinkingThroughTheRecordRowOfItsField() throws Exception {
        String fields = program.basic(HttpClient.newHttpClient(), "cat2", "secret-cat2", "/api/fonds/3486/fields").body();
        // Takes the text from the d948.a object to the first closing brace. The check relies on
        // required being that object's last property and on no nested object coming before it.
        String name = fields.substring(fields.indexOf("{\"id\":\"d948.a\""));
        assertTrue(fields.contains("{\"id\":\"d948.main\"") && name.substring(0, name.indexOf('}')).endsWith("\"required\":true"), fields);
    }

    /**
     * The origin fond of d948.a must be named from def_fond after the caches are cleared: first
     * the seeded name, then, after a rename, the new one.
     */
    @Test
    void aFondRenamedBeforeTheCachesAreClearedIsNamedAnewAsTheOriginOfItsLinkingField() throws Exception {
        HttpClient client = HttpClient.newHttpClient();
        String path = "/api/field-types/fond-field-definitions?fond=3486";
        assertTrue(program.basic(client, "cat2", "secret-cat2", path).body().contains("\"field_d948_a_origin\",\"datatype\":{\"rootFond\":[{\"id\":3486,\"text\":\"Catf plans\"}]"));
        try {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // The rename is written straight to the database, so only the cache invalidation
                // below can bring it into the program.
                st.executeUpdate("update def_fond set nazev = 'Catf blueprints' where id_fond = 3486");
            }
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            String definitions = program.basic(client, "cat2", "secret-cat2", path).body();
            // The same definition must now name fond 3486 Catf blueprints.
            assertTrue(definitions.contains("\"field_d948_a_origin\",\"datatype\":{\"rootFond\":[{\"id\":3486,\"text\":\"Catf blueprints\"}]"), definitions);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // finally puts the seeded name back and clears the caches again, so later reads of
                // fond 3486 see Catf plans.
                st.executeUpdate("update def_fond set nazev = 'Catf plans' where id_fond = 3486");
            }
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
        }
    }

    /**
     * Neither the reader cat1 nor the librarian cat2 may start a record editation. Each must get
     * 403 with a message about the licence for cataloguing, the librarian included.
     */
    @Test
    void recordEditingStaysBehindTheCatalogueLicence() throws Exception {
        for (String user : new String[] {"cat1", "cat2"}) {
            HttpClient browser = program.signedIn(user, "secret-" + user);
            HttpResponse<String> refused = program.send(browser, "POST", "/api/record-editations", "{\"subkind\":\"document\",\"fond\":300}");
            assertEquals(403, refused.statusCode(), refused.body());
            assertTrue(refused.body().contains("has not licence for cataloging"), refused.body());
        }
    }

    /**
     * Views the songs once and waits for the view to be counted in opac_rating. The delete before
     * the view makes the expected count exactly 1.
     */
    @Test
    void aShownDocumentCountsItsShow() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("delete from opac_rating where record_id = '" + SONGS + "'");
        }
        assertEquals(200, program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + SONGS + "/view", null).statusCode());
        // the show is counted in the background, about 10 s after the view
        int counter = 0;
        // Up to 200 polls 100 ms apart, about 20 s, each on a fresh connection; the loop stops as
        // soon as the counter is no longer 0.
        for (int i = 0; i < 200 && counter == 0; i++) {
            Thread.sleep(100);
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement();
                 ResultSet rs = st.executeQuery("select counter from opac_rating where record_id = '" + SONGS + "'")) {
                // No row yet reads as 0, so the loop keeps waiting.
                counter = rs.next() ? rs.getInt(1) : 0;
            }
        }
        // Exactly one show is expected; a second count of the same view would fail the check.
        assertEquals(1, counter);
    }

    /**
     * Registers this running program as another library in the central database and asks over HTTP
     * for the book's availability there.
     */
    @Test
    void theAvailabilityOfADocumentInAnotherLibraryOfTheProgramSaysItIsFree() throws Exception {
        // the other library is this program: its document availability (/api/availability?document=dkid:301) is read
        String clean = "update kat1_5 set fk_vypkat = null where id_ex = 301; delete from def_vypkat where id_vypkat = 'C37'; "
                + "delete from central_propoj where id_central_propoj = 3765; delete from central_databaze where id_databaze = 3765";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Category C37 has je_pujc, je_prol and je_reze true and je_prez false, unlike the C38
            // of the present-only check. Copy 301 is put into it below.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze) values ('C37', 'Cat home', 3765, true, false, true, true)");
            // The delete statements set fk_vypkat back to null before deleting C37, so no copy
            // still refers to the category when it goes.
            st.executeUpdate("update kat1_5 set fk_vypkat = 'C37' where id_ex = 301");
            // The other library's portaro address is this program's own, using the port the
            // running server got (local.server.port in the Spring environment).
            st.executeUpdate("insert into central_databaze (id_databaze, nazev, portaro, permalink) values (3765, 'Cat self', 'http://localhost:"
                    + program.ctx.getEnvironment().getProperty("local.server.port") + "', null)");
            // central_propoj ties the local document number 301 to the book's id.
            st.executeUpdate("insert into central_propoj (id_central_propoj, fk_databaze, cis_zaz_local, central_record_id) values (3765, 3765, 301, '" + BOOK + "')");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            // 3765 is the central_propoj row above; the availability is read from the address
            // given in central_databaze.
            String availability = program.send(client, "GET", "/api/foreign-occurrences/3765/foreign-availability", null).body();
            // All four flags must be true for the book's copy in category C37.
            assertTrue(availability.contains("\"reasonable\":true") && availability.contains("\"free\":true") && availability.contains("\"pickupable\":true")
                    && availability.contains("\"orderable\":true"), availability);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * datetimeRange is a half-open range, percent-encoded in the query: %5B is [, %3A is :, %2C is
     * the comma and %29 is ). The range therefore includes its first instant and ends just before
     * its second.
     */
    @Test
    void theAvailabilityOfADocumentIsGivenForTheDayAsked() throws Exception {
        // datetimeRange [2031-06-02T00:00:00Z,2031-06-03T00:00:00Z) in the program's range format
        HttpResponse<String> availability = program.send(HttpClient.newHttpClient(), "GET", "/api/availability?document=" + BOOK
                + "&datetimeRange=%5B2031-06-02T00%3A00%3A00Z%2C2031-06-03T00%3A00%3A00Z%29", null);
        assertEquals(200, availability.statusCode(), availability.body());
        // The answer's id joins the record id, 0 and the range's two ends with hyphens, so the id
        // shows that both instants were parsed.
        assertTrue(availability.body().contains("\"id\":\"" + BOOK + "-0-2031-06-02T00:00:00Z-2031-06-03T00:00:00Z\""), availability.body());
    }

    /**
     * Puts a copy of the songs into a present-only loan category. Both the copy's availability and
     * the document's must then offer only pickup for use in the library.
     */
    @Test
    void anExemplarOfAPresentOnlyLoanCategoryIsAvailableOnlyForUseInTheLibrary() throws Exception {
        // a loan category lent (je_pujc) only for use in the library (je_prez): no loan home is offered
        String clean = "delete from kat1_5 where id_ex = 302; delete from def_vypkat where id_vypkat = 'C38'; delete from def_status where id_status = 391";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (391, 'Cat on shelf', true, true)");
            // C38 differs from C37 in having je_prez true and je_prol false.
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze) values ('C38', 'Cat reading room', 3766, true, true, false, true)");
            // Copy 302 in kat1_5, not the songs' kat1_4 number 302; the delete statements remove
            // it before its category and its status.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, fk_vypkat, datum) values (302, '" + SONGS + "', 1, 391, 'C38', now())");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            String exemplar = program.send(client, "GET", "/api/availability?exemplar=302", null).body();
            // visitPickupability must be present, while pickupability and standardOrderability
            // must be absent.
            assertTrue(exemplar.contains("\"name\":\"visitPickupability\"") && !exemplar.contains("\"name\":\"pickupability\"")
                    && !exemplar.contains("\"name\":\"standardOrderability\""), exemplar);
            // The songs' only copy is 302, so the document's availability must offer the same
            // pickup for use in the library.
            String document = program.send(client, "GET", "/api/availability?document=" + SONGS, null).body();
            assertTrue(document.contains("\"name\":\"visitPickupability\"") && !document.contains("\"name\":\"pickupability\""), document);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * The other library knows the record by a UUID stored in cis_zaz_local. The occurrence link
     * must be that library's address followed by /records/ and the UUID.
     */
    @Test
    void aRecordHeldByAnotherLibraryOfTheProgramLinksToItsRecordThere() throws Exception {
        // the other library knows the songs by the id of its record (a UUID), not by a document number
        String foreign = "00000000-0000-4000-8000-000000003766";
        String clean = "delete from central_propoj where id_central_propoj = 3766; delete from central_databaze where id_databaze = 3766";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // portaro holds the other library's base address; permalink is null.
            st.executeUpdate("insert into central_databaze (id_databaze, nazev, portaro, permalink) values (3766, 'Cat Turnov', 'https://katalog.turnov.test', null)");
            st.executeUpdate("insert into central_propoj (id_central_propoj, fk_databaze, cis_zaz_local, central_record_id) values (3766, 3766, '" + foreign + "', '" + SONGS + "')");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            String songs = program.send(client, "GET", "/api/foreign-occurrences?record=" + SONGS, null).body();
            // itemUrl is the base address, then /records/, then the foreign UUID.
            assertTrue(songs.contains("\"itemUrl\":\"https://katalog.turnov.test/records/" + foreign + "\""), songs);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * The copy's type must show the Czech text of type 0, not its message key.
     */
    @Test
    void theExemplarsOfADocumentShowTheirTypeByName() throws Exception {
        // ExemplarType's text (exemplar.type.Exemplar), written by LocalizingTextJsonSerializer
        String exemplars = program.send(HttpClient.newHttpClient(), "GET", "/api/exemplars?document=" + BOOK + "&viewable=true", null).body();
        // type is an object of id and text; no key with the exemplar.type. prefix may appear in
        // the body.
        assertTrue(exemplars.contains("\"type\":{\"id\":0,\"text\":\"Exemplář\"}") && !exemplars.contains("exemplar.type."), exemplars);
    }

    /**
     * A librarian's view of the book adds the holder column to the exemplar columns, labelled in
     * Czech.
     */
    @Test
    void theExemplarColumnsOfADocumentsDetailNameTheHolderInWords() throws Exception {
        // a librarian sees all exemplar fields: the holder's column is added to the columns of the detail (exemplar.holder)
        String view = program.basic(HttpClient.newHttpClient(), "cat2", "secret-cat2", "/api/records/" + BOOK + "/view").body();
        // The column has id holder and text Držitel.
        assertTrue(view.contains("{\"id\":\"holder\",\"text\":\"Držitel\"}"), view);
    }

    /**
     * Runs a complex search by an author restriction in a browser client, then checks the labels
     * that the history entry gives the restriction's field.
     */
    @Test
    void theFieldsOfASearchInTheHistoryLabelTheirOperatorAndInputInWords() throws Exception {
        HttpClient browser = RunningProgram.browser();
        // The restriction is URL-encoded so its braces, quotes and colons survive in the qt
        // parameter.
        String restriction = URLEncoder.encode("{\"field\":\"author\",\"eq\":{\"value\":\"quorvak\"}}", StandardCharsets.UTF_8);
        assertEquals(200, program.send(browser, "GET", "/api/search?type=complex&qt=" + restriction, null).statusCode());
        // the author's text field (SearchTextValueEditor) in the entry's qt
        String history = program.send(browser, "GET", "/api/search-history", null).body();
        // The labels must be Czech texts; a search.accessibility. key left untranslated fails the
        // check.
        assertTrue(history.contains("\"metadataSelectLabel\":\"Vyberte způsob hledání\"") && history.contains("\"mainInputLabel\":\"Hledaný výraz pro pole\"")
                && !history.contains("search.accessibility."), history);
    }

    /**
     * Takes the url of a global search's history entry and repeats the search by it, expecting the
     * same single hit.
     */
    @Test
    void aSearchOfTheHistoryRepeatedByItsLinkFindsTheSameRecord() throws Exception {
        HttpClient browser = RunningProgram.browser();
        program.send(browser, "GET", "/api/search?q=zwarbel&type=global", null);
        // the entry's url (/search?title=...&finalRawQuery=...) is what the page repeats the search by
        String history = program.send(browser, "GET", "/api/search-history", null).body();
        // The lazy .*? under (?s) finds the first url that starts with the search path and
        // title=zwarbel. Without a match, the whole history is returned unchanged and the
        // startsWith check below fails, showing it.
        String url = history.replaceFirst("(?s).*?\"url\":\"(/search\\?title=zwarbel&[^\"]*)\".*", "$1");
        assertTrue(url.startsWith("/search?title=zwarbel&finalRawQuery="), history);
        // The url is sent with /api in front, like the other search requests.
        String repeated = program.send(browser, "GET", "/api" + url, null).body();
        assertTrue(repeated.contains("\"totalElements\":1,") && repeated.contains("Cat Tales of the Zwarbel river"), repeated);
    }

    /**
     * The document-selection form of fond 300 must carry the ISBN/ISSN hint and the Czech label of
     * the database field, with neither message key left untranslated.
     */
    @Test
    void theFormForPickingADocumentHintsItsFieldsAndNamesTheDatabaseInWords() throws Exception {
        // the search-selection form of a document fond (RecordSearchViewConfig's document-selection-search)
        String forms = program.send(HttpClient.newHttpClient(), "GET", "/api/forms?type=search-selection&kind=record&fond=300", null).body();
        assertTrue(forms.contains("\"id\":\"document-selection-search\"") && forms.contains("\"label\":\"Databáze\"")
                && forms.contains("\"hint\":\"Zadejte ISBN nebo ISSN dokumentu\"") && !forms.contains("search.recordSearchSelectionForm.")
                && !forms.contains("commons.Database"), forms);
    }

    /**
     * The fields form of the document search must label the author and the publication year in
     * Czech; any hledani. key left untranslated fails the check.
     */
    @Test
    void theFieldsFormOfADocumentSearchLabelsTheAuthorAndTheYearInWords() throws Exception {
        // the fields search form (RecordSearchViewConfig's fields-record-search) labels its fields by the search params' texts
        String forms = program.send(HttpClient.newHttpClient(), "GET", "/api/forms?type=fields&kind=record&subkind=document", null).body();
        assertTrue(forms.contains("\"label\":\"Autor dokumentu\",\"fieldName\":\"author\"")
                && forms.contains("\"label\":\"Rok vydání\",\"fieldName\":\"publicationYear\"") && !forms.contains("hledani."), forms);
    }

    /**
     * The user-type choices of the librarian's user search form must be named in Czech, not by
     * user.UserType. keys.
     */
    @Test
    void theUserSearchFormOffersTheUserTypesInWords() throws Exception {
        // the user type field of the librarian's user search form (UserViewConfig's user-search, UserType's texts)
        String forms = program.basic(HttpClient.newHttpClient(), "cat2", "secret-cat2", "/api/forms?type=user-search&kind=user").body();
        assertTrue(forms.contains("{\"id\":\"PERSON\",\"text\":\"Osoba\"}") && forms.contains("{\"id\":\"INSTITUTION\",\"text\":\"Instituce\"}")
                && !forms.contains("user.UserType."), forms);
    }

    /**
     * An English reader must get the east branch's holding of the book with the name 'Cat east'
     * from def_pujc and the text 'Cat east wing' from the lokalizace row written in start().
     */
    @Test
    void anEnglishReaderSeesTheDepartmentsHoldingADocumentUnderTheirEnglishNames() throws Exception {
        // each holding's department with its text, the name in the reader's language (Department.getText)
        String holdings = program.send(HttpClient.newHttpClient(), "GET", "/api/record-holdings?record=" + BOOK, null, "Accept-Language", "en").body();
        assertTrue(holdings.contains("\"department\":{\"id\":3790,\"name\":\"Cat east\",\"text\":\"Cat east wing\"}"), holdings);
    }

    /**
     * Two clients with Accept-Language en read the status texts of the book (status 4) and of the
     * person (status 14). Although the two status ids differ by kind, each must come back in
     * English.
     */
    @Test
    void anEnglishReaderSeesTheStatusOfADocumentAndOfAnAuthorityInEnglish() throws Exception {
        // RecordStatus texts document.status.4 and authority.status.4 (else its Czech fallback)
        String book = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + BOOK, null, "Accept-Language", "en").body();
        String person = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + PERSON, null, "Accept-Language", "en").body();
        assertTrue(book.contains("\"status\":{\"id\":4,\"text\":\"Cataloguing finished\""), book);
        assertTrue(person.contains("\"status\":{\"id\":14,\"text\":\"National authority\""), person);
    }

    /**
     * A librarian, authorised by the header from basicAuthorization, asks for the user search form
     * in English; four fields must carry their English labels.
     */
    @Test
    void theReaderSearchFormOfALibrarianBrowsingInEnglishIsLabelledInEnglish() throws Exception {
        // the user search fields of UserConstants, labelled by the user form's texts (user.edit.*)
        String forms = program.send(HttpClient.newHttpClient(), "GET", "/api/forms?type=user-search&kind=user", null,
                "Authorization", RunningProgram.basicAuthorization("cat2", "secret-cat2"), "Accept-Language", "en").body();
        assertTrue(forms.contains("\"label\":\"Last name\",\"fieldName\":\"lastName\"") && forms.contains("\"label\":\"Bar code\",\"fieldName\":\"barCode\"")
                && forms.contains("\"label\":\"User name\",\"fieldName\":\"usernameIgnoreCase\"") && forms.contains("\"label\":\"Card number\",\"fieldName\":\"cardNumber\""), forms);
    }

    /**
     * Adds the reader cat3, who has no password and whose flatjmeno holds the flattened name in
     * capitals, then searches for the start of the surname typed in two ways.
     */
    @Test
    void aLibrarianFindsAReaderByTheInitialLettersOfHisNameTypedWithoutDiacritics() throws Exception {
        // a reader named with Czech letters, stored as the program saves a user (flatjmeno: the name flattened, in capitals)
        String clean = "delete from vaz_cten_pujc where fk_uziv_cten in (select id_uziv from uzivatele where username = 'cat3'); delete from uzivatele where username = 'cat3'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(clean);
            // flatjmeno 'CATOVA CAT' is zobr_jmeno without diacritics and in capitals, the form
            // the program writes when it saves a user.
            st.executeUpdate("insert into uzivatele (zobr_jmeno_jp, zobr_jmeno, flatjmeno, username, creation_event_id, activation_event_id) values "
                    + "('Cat Čatová', 'Čatová Cat', 'CATOVA CAT', 'cat3', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')");
            // The reader is linked to department 1 through vaz_cten_pujc; the delete statements
            // remove that link before the user.
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) select id_uziv, 1 from uzivatele where username = 'cat3'");
        }
        try {
            // The first typed form is percent-encoded UTF-8 keeping the diacritic, the second is
            // plain ASCII; both must find cat3.
            for (String typed : new String[] {"%C4%8Datov", "catov"}) {
                // Each typed form gets a new client, sending cat2's credentials.
                String found = program.basic(HttpClient.newHttpClient(), "cat2", "secret-cat2", "/api/search?type=user-search&kind=user&q=" + typed).body();
                assertTrue(found.contains("\"username\":\"cat3\""), typed + ": " + found);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(clean);
            }
        }
    }

    /**
     * The reader cat6 renames himself through the program, so the program itself writes the
     * flattened name; cat2 then searches for him by le.
     */
    @Test
    void aLibrarianFindsAReaderNamedLeByTheLettersLeTypedWithoutTheCircumflex() throws Exception {
        // the reader renames himself Lê (POST /api/users), so the program writes his name flattened, in capitals (flatjmeno)
        String clean = "delete from vaz_cten_pujc where fk_uziv_cten = 3796; delete from osoby where fk_uziv = 3796; delete from uzivatele where id_uziv = 3796";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // The fixed id 3796 lets the deletes reach the user's rows without a lookup.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (3796, 'Cat Six', 'Six Cat', 'cat6', '%s', "
                    + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-cat6")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3796, 'Cat', 'Six')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (3796, 1)");
        }
        try {
            // The body sends only the kind, the id and the new lastName; savedObject in the answer
            // shows the save went through.
            HttpResponse<String> renamed = program.send(program.signedIn("cat6", "secret-cat6"), "POST", "/api/users", "{\"kind\":\"PERSON\",\"id\":3796,\"lastName\":\"L\u00ea\"}");
            assertTrue(renamed.body().contains("\"savedObject\""), renamed.body());
            // Flattened, Lê gives LE, which the typed le must match.
            String found = program.basic(HttpClient.newHttpClient(), "cat2", "secret-cat2", "/api/search?type=user-search&kind=user&q=le").body();
            assertTrue(found.contains("\"username\":\"cat6\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Three copies of the ballads at the west branch, two with signatures and one without, listed
     * under the descending signature sorting set in start().
     */
    @Test
    void exemplarsSortedByADescendingSignatureListThoseWithoutSignatureLast() throws Exception {
        String clean = "delete from kat1_5 where id_ex in (303, 304, 308)";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // 303, 304 and 308 are copy numbers in kat1_5, unrelated to the ballads' kat1_4 number
            // 303.
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, signatura, datum) values (308, '%1$s', 3792, 390, null, now()), "
                    + "(303, '%1$s', 3792, 390, 'Cat A 9', now()), (304, '%1$s', 3792, 390, 'Cat A 10', now())").formatted(BALLADS));
        }
        try {
            String exemplars = program.send(HttpClient.newHttpClient(), "GET", "/api/exemplars?document=" + BALLADS, null).body();
            int a10 = exemplars.indexOf("\"id\":304,");
            int a9 = exemplars.indexOf("\"id\":303,");
            int none = exemplars.indexOf("\"id\":308,");
            // In descending order 'Cat A 10' must come before 'Cat A 9', so the numbers are
            // compared as numbers (10 > 9). A plain string comparison would see '9' > '1' and put
            // 'Cat A 9' first. The copy without a signature must come last.
            assertTrue(a10 >= 0 && a10 < a9 && a9 < none, exemplars);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Gives the songs an imported author in subfield main and sorts fond 300 by the author facet.
     * The book's author starts with Q and the imported one with Z, so the book must come first.
     */
    @Test
    void aReaderSortingBooksByAuthorFindsAnImportedAuthorInHisPlace() throws Exception {
        String author = "delete from record_field where record_id = '%s' and field_code = 'd100'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(author);
            // an imported author, written into the author field's subfield main as the import writes it
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd100', 0, 'main', 0, 'Zeman, Ota', true, now())".formatted(SONGS));
        }
        try {
            // sorting=REZS_AUTOR sorts by the author facet, which must read the main subfield just
            // as it reads $a.
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=cat&fond=300&sorting=REZS_AUTOR", null).body();
            int quorvak = found.indexOf("\"name\":\"Cat Tales of the Zwarbel river\"");
            int zeman = found.indexOf("\"name\":\"Cat Mountain songs\"");
            // Both names must be present, the songs after the book; the ballads have no author and
            // are not checked.
            assertTrue(quorvak >= 0 && zeman > quorvak, found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(author);
            }
        }
    }

    /**
     * With X-Portaro-Department 3792, the west branch's own exemplar columns apply, and the
     * availability column must be labelled Dostupnost.
     */
    @Test
    void theExemplarColumnsABranchChoseForItsDocumentsDetailNameTheAvailabilityInWords() throws Exception {
        // the west branch's columns (OPAC_EXEMP ExemplarColumns SIGNATURA,DOSTUPNOST), labelled exemplar.{column}
        String view = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + BALLADS + "/view", null, "X-Portaro-Department", "3792").body();
        assertTrue(view.contains("{\"id\":\"availability\",\"text\":\"Dostupnost\"}"), view);
    }

    /**
     * Ten persons whose names start with quo fill exactly one index page. The person matches by
     * two keys and must still count once, giving 10 elements on one last page rather than 11 on
     * two.
     */
    @Test
    void theAuthorityIndexCountsAPersonFoundByHisNameAndHisOtherNameOnce() throws Exception {
        // a full page of persons whose names begin with the typed letters (the index's page size is 10); the person's other name
        // (4xx, keyed by the appserver as flat_alternative_name) begins with them too
        String others = "(select ('00000000-0000-4000-8000-00000000032' || i)::uuid from generate_series(0, 8) i)";
        // Deletes the record keys of all ten persons and the nine extra persons with their
        // kataut_4 rows, and sets the person's sorting_key back to null, as start() leaves it.
        String clean = "delete from record_key where record_id = '%1$s' or record_id in %2$s; delete from kataut_4 where record_id in %2$s; "
                .formatted(PERSON, others) + "delete from record where id in " + others + "; update record set sorting_key = null where id = '" + PERSON + "'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            String event = "'00000000-0000-4000-8000-000000000001'::uuid";
            // Nine extra persons numbered 0 to 8. Each id is a fixed prefix ending in 32 with the
            // loop digit appended, giving …000000000320 to …000000000328; the sorting keys are in
            // capitals.
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, sorting_key, version, creation_event_id, activation_event_id) "
                    + "select ('00000000-0000-4000-8000-00000000032' || i)::uuid, 301, 14, 'Quorvak, Ota ' || i, 'QUORVAK OTA ' || i, 1, %1$s, %1$s from generate_series(0, 8) i").formatted(event));
            // id_aut 320 + i gives 320 to 328.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) select ('00000000-0000-4000-8000-00000000032' || i)::uuid, 320 + i, 'Quorvak, Ota ' || i from generate_series(0, 8) i");
            // Each extra person has a single flat_primary_name key.
            st.executeUpdate("insert into record_key (record_id, name, val) select ('00000000-0000-4000-8000-00000000032' || i)::uuid, 'flat_primary_name', 'QUORVAK, OTA ' || i from generate_series(0, 8) i");
            st.executeUpdate("update record set sorting_key = 'QUORVAK JAN' where id = '%s'".formatted(PERSON));
            // The person's primary name and alternative name both start with QUO, so an index that
            // matches either key finds him twice unless the duplicates are merged.
            st.executeUpdate("insert into record_key (record_id, name, val) values ('%1$s', 'flat_primary_name', 'QUORVAK, JAN'), ('%1$s', 'flat_alternative_name', 'QUORVAK, J.')".formatted(PERSON));
        }
        try {
            String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=authority-index&fond=301&prefix=quo", null).body();
            // The person and the last extra person must both be on the page, ten elements in all.
            assertTrue(index.contains("\"name\":\"Quorvak, Jan\"") && index.contains("\"name\":\"Quorvak, Ota 8\"") && index.contains("\"numberOfElements\":10,"), index);
            // totalElements must be 10, with one page and last true; counting the person twice
            // would give 11 and a second page.
            assertTrue(index.contains("\"totalElements\":10,\"totalPages\":1,") && index.contains("\"last\":true"), index);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * As the administrator su, discards the west branch's holding of the ballads, whose only copy
     * is tied to a discard.
     */
    @Test
    void anAdministratorDiscardsTheHoldingOfABranchWhoseOnlyCopyIsDiscarded() throws Exception {
        // the west branch's only copy of the ballads was discarded (discard 390); the branch now discards its holding too
        String clean = "delete from kat1_5 where id_ex = 309; delete from ubytky where id_ubytek = 390; "
                + "update record_holding set discardion_event_id = null where record_id = '" + BALLADS + "'; update record set record_status_id = 4 where id = '" + BALLADS + "'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // su is inserted for this test and removed by DELETE_SU in finally.
            insertSu(st);
            // Discard 390, with its number and its reason.
            st.executeUpdate("insert into ubytky (id_ubytek, ubyt_cislo, duvod_uby, datum_ubyt, triduby) values (390, 'CATU-1', 'Cat worn out', current_date, 'CATU-1')");
            // Copy 309 of the ballads at 3792, in fond 300 and tied to discard 390 by fk_ubytek.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_dokfond, fk_status, signatura, datum, typ_cisla, fk_ubytek) values (309, '%s', 3792, 300, 390, 'Cat A 309', now(), 0, 390)".formatted(BALLADS));
        }
        try {
            HttpClient admin = program.signedIn("su", "secret-su");
            // The ballads have a single holding, so the first "id" in the answer is its id;
            // replaceFirst with $1 keeps only that value.
            String holding = program.send(admin, "GET", "/api/record-holdings?record=" + BALLADS, null).body().replaceFirst("(?s).*?\"id\":\"([^\"]+)\".*", "$1");
            // Posts the holding id to the discard call, which must answer 200.
            HttpResponse<String> discarded = program.send(admin, "POST", "/api/record-holdings/discard", "{\"recordHolding\":\"" + holding + "\"}");
            assertEquals(200, discarded.statusCode(), discarded.body());
            String holdings = program.send(admin, "GET", "/api/record-holdings?record=" + BALLADS, null).body();
            // The holding must now be marked discarded. Afterwards the delete statements reset
            // discardion_event_id and put the record's status back to 4, the seeded state.
            assertTrue(holdings.contains("\"discarded\":true"), holdings);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
                st.execute(DELETE_SU);
            }
        }
    }

    /**
     * cat1 has three waiting orders: one for the book and two for the songs. Once the songs are
     * forbidden, only the book's order counts, and a first page of size 1 must hold it.
     */
    @Test
    void aLibrarianPagingTheOrdersOfAReaderOneByOneFindsTheOrderHeIsToldOfOnTheFirstPage() throws Exception {
        // cat1 ordered the book, and the songs twice: the songs become a forbidden record, whose orders no one is shown
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("cat2", "secret-cat2");
        String user;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'cat1'");
            rs.next();
            user = rs.getString(1);
            // 3780 + n for n in 0, 1, 2 gives orders 3780, 3781 and 3782; case n when 1 assigns
            // the book to 3781 and the songs to the other two.
            st.executeUpdate(("insert into vypuc2 (id_vypuc, record_id, fk_uziv_cten, fk_pujc, cis_reze, pocet_prol) select 3780 + n, "
                    + "case n when 1 then '%s'::uuid else '%s'::uuid end, id_uziv, 1, 51, 0 from uzivatele, unnest(array[0, 1, 2]) n where username = 'cat1'").formatted(BOOK, SONGS));
        }
        try {
            // Each string closes the id early: the first yields
            // {"id":"OPAC_LOAN.LoansEnabled:1:","value":"true"}, which enables loans for
            // department 1, and the second sets the forbidden records to the songs' id.
            for (String setting : List.of("OPAC_LOAN.LoansEnabled:1:\",\"value\":\"true", "OPAC_RECORD.ForbiddenRecords:1:\",\"value\":\"" + SONGS)) {
                assertEquals(200, program.send(client, "POST", "/api/settings", "{\"id\":\"" + setting + "\"}", "Authorization", auth).statusCode());
            }
            // The count of waiting orders must be 1, the book's order.
            assertEquals("{\"value\":1}", program.send(client, "GET", "/api/loan-items/size?types=waiting-loan&user=" + user, null, "Authorization", auth).body());
            String first = program.send(client, "GET", "/api/loan-items?types=waiting-loan&pageSize=1&user=" + user, null, "Authorization", auth).body();
            // Page one, of size 1, must hold 3781. If forbidden orders were dropped only after
            // paging, that page could hold a songs order, or nothing at all.
            assertTrue(first.contains("\"id\":\"3781\"") && !first.contains("\"id\":\"3780\"") && !first.contains("\"id\":\"3782\""), first);
        } finally {
            // finally deletes both settings by their ids before the order rows go.
            program.send(client, "DELETE", "/api/settings/OPAC_RECORD.ForbiddenRecords:1:", null, "Authorization", auth);
            program.send(client, "DELETE", "/api/settings/OPAC_LOAN.LoansEnabled:1:", null, "Authorization", auth);
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from vypuc2 where id_vypuc between 3780 and 3782");
            }
        }
    }

    /**
     * Two books whose titles start with C and with Č, sorted by title within fond 300; the title
     * starting with Cy must come before the one starting with Čt.
     */
    @Test
    void aReaderSortingBooksByTitleFindsThoseWithACaronAfterThePlainLetterAsTheCzechAlphabetHasIt() throws Exception {
        String winds = "00000000-0000-4000-8000-000000003781";
        String mill = "00000000-0000-4000-8000-000000003782";
        String clean = "delete from record_holding where record_id in ('%1$s', '%2$s'); delete from kat1_4 where record_id in ('%1$s', '%2$s'); delete from record where id in ('%1$s', '%2$s')".formatted(winds, mill);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Neither record gets record_field rows; both are found by q=cat and are held by the
            // root department.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%1$s', 300, 4, 'Cat \u010ctyři větry', 1, %3$s, %3$s), ('%2$s', 300, 4, 'Cat Cyrilův mlýn', 1, %3$s, %3$s)"
                    .formatted(winds, mill, "'00000000-0000-4000-8000-000000000001'"));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3781), ('%s', 3782)".formatted(winds, mill));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, '00000000-0000-4000-8000-000000000001'), ('%s', 1, '00000000-0000-4000-8000-000000000001')".formatted(winds, mill));
        }
        try {
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?q=cat&fond=300&sorting=PNAZEV", null).body();
            int cyril = found.indexOf("\"name\":\"Cat Cyrilův mlýn\"");
            int ctyri = found.indexOf("\"name\":\"Cat \u010ctyři větry\"");
            // In the Czech alphabet Č follows C as a letter of its own, so Cyrilův comes first. A
            // comparison that dropped the caron would compare ctyri with cyril, find t before y
            // and list Čtyři first.
            assertTrue(cyril >= 0 && ctyri > cyril, found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Five loans of the book for cat1, each with a fifth reminder generated at the same moment,
     * are paged one per page; every loan must appear on some page.
     */
    @Test
    void aLibrarianPagingFiveRemindersSentAtOnceOneByOneSeesEachOfThemOnce() throws Exception {
        // cat1 has five loans of the book with a fifth reminder each, all generated at the same moment
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // generate_series gives the loan ids 3783 to 3787, all tied to copy 301; dat_prol lies
            // 60 days in the past.
            st.executeUpdate(("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) select n, '%s', 301, id_uziv, 1, 0, now() - interval '60 days', 0 "
                    + "from uzivatele, generate_series(3783, 3787) n where username = 'cat1'").formatted(BOOK));
            // All five reminders share cis_upom 5 and one dat_gen, so sorting by date alone cannot
            // fix their order.
            st.executeUpdate("insert into upominky (fk_vypuc, cis_upom, dat_gen) select n, 5, '2026-12-01T10:00:00Z' from generate_series(3783, 3787) n");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                // loanReminderType=5 picks the fifth reminders; the five single-item pages are
                // appended and searched together.
                pages.append(program.basic(client, "cat2", "secret-cat2", "/api/search?type=loan-reminder-search&kind=loan-reminder&loanReminderType=5&pageSize=1&pageNumber=" + page).body());
            }
            for (int loan = 3783; loan <= 3787; loan++) {
                // Each loan id is followed by a comma, so 3783 cannot match inside a longer
                // number. A loan shown twice would push another one off the five pages.
                assertTrue(pages.toString().contains("\"id\":" + loan + ","), loan + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from upominky where fk_vypuc between 3783 and 3787");
                st.executeUpdate("delete from vypuc2 where id_vypuc between 3783 and 3787");
            }
        }
    }

    /**
     * Five inventory matches share one signature and are paged one by one in signature order;
     * every match must appear over the five pages.
     */
    @Test
    void aLibrarianPagingTheMatchesOfAnInventoryBySignatureOneByOneSeesEachCopyOfOneSignatureOnce() throws Exception {
        // an inventory found five copies of one signature
        String clean = "delete from pol_revi where fk_revi = 3788; delete from hl_revi where id_revi = 3788; delete from def_lokace where id_lokace = 3788";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Location 3788 for the inventory; the delete statements remove it last, after the
            // matches and the inventory.
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3788, 'Cat store', 'CAT', 3788)");
            // Inventory 3788 of department 1, created a day ago by cat2 and limited to location
            // 3788.
            st.executeUpdate("insert into hl_revi (id_revi, popis, revi_lokace, fk_pujc, datum_zal, fk_uziv_zal, fk_uziv_posl, vcetne_issue) select 3788, 'Cat inventory', '3788', 1, now() - interval '1 day', id_uziv, id_uziv, false from uzivatele where username = 'cat2'");
            // Match ids end in 3781 to 3785 (the prefix plus n = 1..5). All five are of copy 301
            // and document 301 and carry the signature 'Cat S 1', so the sort key ties for every
            // one.
            st.executeUpdate("insert into pol_revi (id, fk_revi, cis_zaz, cis_ex, stav_revi, signatura, prir_cislo, bar_cod, cis_lokace, cis_vypkat, cis_temskup, cis_status, rozdil) "
                    + "select ('00000000-0000-4000-8000-00000000378' || n)::uuid, 3788, 301, 301, 1, 'Cat S 1', 'CAT-' || n, 'CATM' || n, 3788, 'CAT', 'CAT', 390, 0 "
                    + "from generate_series(1, 5) n");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                // kind=match for inventory 3788, sorted by signature, one match per page.
                pages.append(program.basic(client, "cat2", "secret-cat2", "/api/search?kind=match&inventory=3788&sorting=signature&pageSize=1&pageNumber=" + page).body());
            }
            for (int match = 1; match <= 5; match++) {
                assertTrue(pages.toString().contains("00000000-0000-4000-8000-00000000378" + match), match + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Five operations on the book made at the same moment are paged one by one; every operation id
     * must appear on the five pages.
     */
    @Test
    void aLibrarianPagingFiveOperationsOnABookMadeAtOnceOneByOneSeesEachOfThemOnce() throws Exception {
        // cat2 edited the book five times at the same moment
        String clean = "delete from record_operation where id::text like '00000000-0000-4000-8000-00000000377_'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // The ids end in 3770 to 3774 and share one creation_date. The like pattern in the
            // delete ends in _, which matches exactly one more character, so it removes these five
            // and no other operation.
            st.executeUpdate(("insert into record_operation (id, record_id, type_id, fond_id, fk_uziv, department_id, creation_date) "
                    + "select ('00000000-0000-4000-8000-00000000377' || n)::uuid, '%s', 2, 300, id_uziv, 1, '2026-12-01T10:00:00Z' from uzivatele, generate_series(0, 4) n where username = 'cat2'").formatted(BOOK));
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                pages.append(program.basic(client, "cat2", "secret-cat2", "/api/search?kind=record-operation&record=" + BOOK + "&pageSize=1&pageNumber=" + page).body());
            }
            for (int operation = 0; operation <= 4; operation++) {
                assertTrue(pages.toString().contains("00000000-0000-4000-8000-00000000377" + operation), operation + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Five inventories of location 3789 with one creation time are paged one by one; every
     * description must appear.
     */
    @Test
    void aLibrarianPagingFiveInventoriesCreatedAtOnceOneByOneSeesEachOfThemOnce() throws Exception {
        // five inventories of one store, all created at the same moment
        String clean = "delete from hl_revi where id_revi between 3775 and 3779; delete from def_lokace where id_lokace = 3789";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3789, 'Cat attic', 'CATA', 3789)");
            // The ids 3775 to 3779 also end each description, for example 'Cat attic inventory
            // 3775'.
            st.executeUpdate("insert into hl_revi (id_revi, popis, revi_lokace, fk_pujc, datum_zal, fk_uziv_zal, fk_uziv_posl, vcetne_issue) "
                    + "select n, 'Cat attic inventory ' || n, '3789', 1, '2026-12-01T10:00:00Z', id_uziv, id_uziv, false from uzivatele, generate_series(3775, 3779) n where username = 'cat2'");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                pages.append(program.basic(client, "cat2", "secret-cat2", "/api/search?kind=inventory&location=3789&pageSize=1&pageNumber=" + page).body());
            }
            for (int inventory = 3775; inventory <= 3779; inventory++) {
                assertTrue(pages.toString().contains("Cat attic inventory " + inventory), inventory + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Five purchase demands for the book made by cat1 at the same moment are paged one by one,
     * filtered by creator.
     */
    @Test
    void aLibrarianPagingFiveDemandsForABookMadeAtOnceOneByOneSeesEachOfThemOnce() throws Exception {
        // cat1 asked five times at the same moment for the book to be bought
        String clean = "delete from record_demand where id::text like '00000000-0000-4000-8000-0000000037b_'";
        int reader;
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // The ids end in 37b1 to 37b5. b is a hexadecimal digit, so the ids are valid UUIDs,
            // and the like pattern ending in 37b_ matches exactly these.
            st.executeUpdate(("insert into record_demand (id, record_id, department_id, creator_uziv_id, creation_date, creation_event_id) "
                    + "select ('00000000-0000-4000-8000-0000000037b' || n)::uuid, '%s', 1, id_uziv, '2026-12-01T10:00:00Z', '00000000-0000-4000-8000-000000000001' from uzivatele, generate_series(1, 5) n where username = 'cat1'").formatted(BOOK));
            // cat1's id is read after the insert, for the creator parameter.
            ResultSet rs = st.executeQuery("select id_uziv from uzivatele where username = 'cat1'");
            rs.next();
            reader = rs.getInt(1);
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                pages.append(program.basic(client, "cat2", "secret-cat2", "/api/search?kind=record-request&creator=" + reader + "&pageSize=1&pageNumber=" + page).body());
            }
            for (int demand = 1; demand <= 5; demand++) {
                assertTrue(pages.toString().contains("00000000-0000-4000-8000-0000000037b" + demand), demand + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Places a library authority of the law type on the map through its seat, found in the
     * geocoding table. The first answer gives the library the type named Jiné knihovny, and asking
     * for that type must find the library.
     */
    @Test
    void aLibraryOfOnlyAProfessionalTypeShownAmongTheOtherLibrariesIsFoundByTheOtherLibrariesType() throws Exception {
        // the law library seated in Catp Lhota from 1820 (coordinates kept by the geocoding table) names no library type of the map's first choice
        String geocoded = "delete from opac_geocoding where country = 'catp czechia'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(geocoded);
            // This table holds country and city in lower case, while the library's seat is stored
            // with capitals.
            st.executeUpdate("insert into opac_geocoding (country, city, lat, lng) values ('catp czechia', 'catp lhota', 50.1, 14.9)");
            // The seat in field 370: $s the year it starts (1820), $f the place name and $c the
            // country, as the field types in provenanceLibrary name them.
            provenanceLibrary(st, "('%1$s', 'a370', 0, 's', 0, '1820'), ('%1$s', 'a370', 0, 'f', 1, 'Catp Lhota'), ('%1$s', 'a370', 0, 'c', 2, 'Catp Czechia')");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            // The places history is rebuilt by the refill, called as cat2, before any query; its
            // answer is not checked.
            program.send(client, "POST", "/api/places-history/refill", null, "Authorization", RunningProgram.basicAuthorization("cat2", "secret-cat2"));
            String shown = program.send(client, "POST", "/api/places-history", "{\"name\":\"catp\"}").body();
            // The library's shown type must have the Czech name Jiné knihovny; its id is the one
            // the second query asks for.
            assertTrue(shown.contains("\"type\":{\"id\":\"db34514b-998c-4dab-9787-b585fb55ac4e\",\"text\":\"Jiné knihovny\"}"), shown);
            String other = program.send(client, "POST", "/api/places-history", "{\"name\":\"catp\",\"type\":[\"db34514b-998c-4dab-9787-b585fb55ac4e\"]}").body();
            // Filtering by that type must find the library, and its own law type must still be
            // named in the answer.
            assertTrue(other.contains("\"name\":\"Catp Library of the Tower\"") && other.contains("\"text\":\"Právnické knihovny\""), other);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                provenanceCleanup(st);
                st.executeUpdate(geocoded);
            }
        }
    }

    /**
     * A seat given as coordinates rather than as a place name is placed without the geocoding
     * table.
     */
    @Test
    void aLibrarySeatedWestOfGreenwichIsPlacedOnTheMapAtItsWesternLongitude() throws Exception {
        // the library's seat from 1820 given by its coordinates in degrees (Lisbon, 38°42'N 9°8'W)
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // '' is an escaped quote in SQL, so the stored text reads 38°42'0"N 9°8'0"W; \" in
            // Java is the seconds mark.
            provenanceLibrary(st, "('%1$s', 'a370', 0, 's', 0, '1820'), ('%1$s', 'a370', 0, 'f', 1, '38°42''0\"N 9°8''0\"W'), ('%1$s', 'a370', 0, 'c', 2, 'Catp Portugal')");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            program.send(client, "POST", "/api/places-history/refill", null, "Authorization", RunningProgram.basicAuthorization("cat2", "secret-cat2"));
            String placed = program.send(client, "POST", "/api/places-history", "{\"name\":\"catp\"}").body();
            // 38 + 42/60 = 38.7 north. 9 + 8/60 = 9.1333… west, which becomes negative as a
            // western longitude and is rounded to six places: -9.133333.
            assertTrue(placed.contains("\"coordinates\":{\"lat\":38.7,\"lng\":-9.133333}"), placed);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                provenanceCleanup(st);
            }
        }
    }

    /**
     * The library's end is given as a range of years. A query range inside that range must find
     * the library, which is answered with its first and its last possible year.
     */
    @Test
    void aLibraryThatCeasedWithinARangeOfYearsIsFoundByAYearOfThatRange() throws Exception {
        // the library was seated in Catp Lhota from 1650 and ceased some time in 1700-1749
        String geocoded = "delete from opac_geocoding where country = 'catp czechia'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(geocoded);
            st.executeUpdate("insert into opac_geocoding (country, city, lat, lng) values ('catp czechia', 'catp lhota', 50.1, 14.9)");
            // $s 1650 is the start; $t '1700-1749' is the end, given as a range.
            provenanceLibrary(st, "('%1$s', 'a370', 0, 's', 0, '1650'), ('%1$s', 'a370', 0, 't', 1, '1700-1749'), ('%1$s', 'a370', 0, 'f', 2, 'Catp Lhota'), ('%1$s', 'a370', 0, 'c', 3, 'Catp Czechia')");
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            program.send(client, "POST", "/api/places-history/refill", null, "Authorization", RunningProgram.basicAuthorization("cat2", "secret-cat2"));
            String found = program.send(client, "POST", "/api/places-history", "{\"name\":\"catp\",\"yearRange\":{\"from\":1720,\"to\":1730}}").body();
            // The queried years 1720 to 1730 lie inside 1700 to 1749. fromYear is the start, 1650,
            // and toYear is the last year of the end range, 1749.
            assertTrue(found.contains("\"fromYear\":1650,\"toYear\":1749"), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                provenanceCleanup(st);
                st.executeUpdate(geocoded);
            }
        }
    }

    /**
     * The creation and activation event of the provenance records, the same event the seed records
     * use.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";
    /**
     * The library authority, in fond 3767.
     */
    private static final String LIBRARY = "00000000-0000-4000-8000-000000003767";
    /** The record of the law libraries' type (its id is the type's). */
    private static final String LAW = "248b85d6-fbb5-4d40-b7c0-ab1851bb05e3";

    /**
     * The library authority 3767 (fond 3767) of the law libraries' type record (fond 3768, 386 linking authority), with
     * the given further rows of record_field (record, field, index, subfield, index, text) and the refill's choice by 386 in kataut_1.
     */
    private static void provenanceLibrary(Statement st, String fields) throws Exception {
        // Removes any rows of an earlier call or an aborted run first, so the fixed ids can be
        // inserted again.
        provenanceCleanup(st);
        // Two authority fonds: 3767 for libraries and 3768 for library types.
        st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) values "
                + "(3767, 'Catp libraries', 3767, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a'), (3768, 'Catp library types', 3768, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
        // Field types of the seat (370 with s, t, f and c) and of the library type (386 $a). The
        // latter has auttyp 3, fondext 3768 and podpext 'a', like d948.a of the plans. The
        // conflict clause keeps a leftover id from failing the insert.
        st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('a370', 'Catp place', 'TEXT', 0, false, 1, 'physical', null, null), ('a370.s', 'Catp from', 'TEXT', 0, true, 1, 'physical', null, null), ('a370.t', 'Catp to', 'TEXT', 0, true, 1, 'physical', null, null), "
                + "('a370.f', 'Catp place name', 'TEXT', 0, false, 1, 'physical', null, null), ('a370.c', 'Catp country', 'TEXT', 0, true, 1, 'physical', null, null), "
                + "('a386', 'Catp library type', 'TEXT', 0, false, 1, 'physical', null, null), ('a386.a', 'Catp library type name', 'TEXT', 3, true, 1, 'physical', 3768, 'a') on conflict (id) do nothing");
        // Worksheet 3767 orders 100, 370 and 386, each followed by its subfields.
        st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (3767, 100, '', 1, 0, 3, 0), (3767, 100, 'a', 1, 1, 3, 0), "
                + "(3767, 370, '', 2, 0, 3, 0), (3767, 370, 's', 2, 1, 3, 0), (3767, 370, 't', 2, 2, 3, 0), (3767, 370, 'f', 2, 3, 3, 0), (3767, 370, 'c', 2, 4, 3, 0), "
                + "(3767, 386, '', 3, 0, 3, 0), (3767, 386, 'a', 3, 1, 3, 0)");
        // Plain %s takes the arguments in turn (LIBRARY, then LAW), while %3$s always takes EVENT.
        st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                + "('%s', 3767, 4, 'Catp Library of the Tower', 1, %3$s, %3$s), ('%s', 3768, 4, 'Catp law', 1, %3$s, %3$s)").formatted(LIBRARY, LAW, EVENT));
        // Both records get kataut_4 rows, as the other authorities do.
        st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 3767, 'Catp Library of the Tower'), ('%s', 3768, 'Catp law')".formatted(LIBRARY, LAW));
        // The library's 386 $a points at the type record through target_record_id, and each of the
        // two records has its own 100 $a name.
        st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id) values "
                + "('%1$s', 'a100', 0, 'a', 0, 'Catp Library of the Tower', null), ('%1$s', 'a386', 0, 'a', 0, 'Catp law', '%2$s'), ('%2$s', 'a100', 0, 'a', 0, 'Catp law', null)").formatted(LIBRARY, LAW));
        // The caller's rows use %1$s for the library's id, so each test passes only the field, the
        // indexes and the text.
        st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value) values " + fields.formatted(LIBRARY));
        // The rows above are written without cache_valid and last_modification_date; this one
        // update sets both for every row of the two records.
        st.executeUpdate("update record_field set cache_valid = true, last_modification_date = now() where record_id in ('%s', '%s')".formatted(LIBRARY, LAW));
        // The obsah is built from '^a', chr(2) and the type record's id, stored as field 386 at
        // poradi_pole 1.
        st.executeUpdate("insert into kataut_1 (record_id, cis_pol, obsah, poradi_pole) values ('%s', 386, '^a' || chr(2) || '%s', 1)".formatted(LIBRARY, LAW));
        // Drops the caches so the new fonds, field types and worksheet are read; the call is sent
        // as cat2 on a fresh client.
        program.basic(HttpClient.newHttpClient(), "cat2", "secret-cat2", "/api/cache/invalidate-all");
    }

    /**
     * Deletes every row provenanceLibrary writes, plus the refill's places rows, children first:
     * the places' type links, the places, kataut_1, the fields, kataut_4, the records, the
     * worksheet, the field types and, last, the fonds.
     */
    private static void provenanceCleanup(Statement st) throws Exception {
        String records = "('" + LIBRARY + "', '" + LAW + "')";
        st.execute(("delete from places_history_type_record where places_id in (select id from opac_places_history where record_id = '%1$s'); "
                + "delete from opac_places_history where record_id = '%1$s'; delete from kataut_1 where record_id = '%1$s'; delete from record_field where record_id in %2$s; "
                + "delete from kataut_4 where record_id in %2$s; delete from record where id in %2$s; delete from styly where id_styl = 3767; "
                + "delete from field_type where id in ('a370', 'a370.s', 'a370.t', 'a370.f', 'a370.c', 'a386', 'a386.a'); delete from def_fond where id_fond in (3767, 3768)").formatted(LIBRARY, records));
    }


    /**
     * A periodical and two of its articles. The first article links the person through two fields,
     * and each page of size 1 must hold a different article.
     */
    @Test
    void aReaderPagingTheArticlesOfAPeriodicalOneByOneSeesEachArticleOnce() throws Exception {
        // the periodical and its two articles link the person (kat1_7: the periodical's link in a fond below 30, the
        // articles' above it, as the articles loader asks); the first article links him by two of its fields
        String weekly = "00000000-0000-4000-8000-000000003820";
        String tides = "00000000-0000-4000-8000-000000003821";
        String shores = "00000000-0000-4000-8000-000000003822";
        // The SQL list of the three records.
        String in = "'" + weekly + "', '" + tides + "', '" + shores + "'";
        String clean = "delete from kat1_7 where source_record_id in (" + in + "); delete from kat1_4 where record_id in (" + in + "); delete from record where id in (" + in + ")";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 300, 4, 'Cat Lantern weekly', 1, %4$s, %4$s), ('%s', 300, 4, 'Cat Lantern tides', 1, %4$s, %4$s), ('%s', 300, 4, 'Cat Lantern shores', 1, %4$s, %4$s)")
                    .formatted(weekly, tides, shores, "'00000000-0000-4000-8000-000000000001'"));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3820), ('%s', 3821), ('%s', 3822)".formatted(weekly, tides, shores));
            // Plain %s takes weekly, tides and shores in turn, while %2$s and %4$s name tides and
            // the person directly. The periodical links the person by 100 in fond 5, tides by 100
            // and by 700 in fond 301, and shores by 100 in fond 301. Tides has two rows, so a join
            // that did not merge them would list tides twice and push shores to page three.
            st.executeUpdate(("insert into kat1_7 (source_record_id, target_record_id, cis_pol, cis_fond, pocet_vyskytu) values "
                    + "('%s', '%4$s', 100, 5, 1), ('%s', '%4$s', 100, 301, 1), ('%2$s', '%4$s', 700, 301, 1), ('%s', '%4$s', 100, 301, 1)").formatted(weekly, tides, shores, PERSON));
        }
        try {
            // The articles are read by the signed-in reader cat1.
            HttpClient reader = program.signedIn("cat1", "secret-cat1");
            String first = program.send(reader, "GET", "/api/records/" + weekly + "/articles?pageNumber=1&pageSize=1", null).body();
            String second = program.send(reader, "GET", "/api/records/" + weekly + "/articles?pageNumber=2&pageSize=1", null).body();
            // Page one must hold tides only, and page two shores only.
            assertTrue(first.contains("\"name\":\"Cat Lantern tides\"") && !first.contains("Cat Lantern shores"), first);
            assertTrue(second.contains("\"name\":\"Cat Lantern shores\"") && !second.contains("Cat Lantern tides"), second);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Among records similar to a book, one sharing both its authorities must rank above one
     * sharing a single authority, even when the latter has more holdings.
     */
    @Test
    void aVisitorSeesTheDocumentSharingBothAuthoritiesOfABookBeforeOneSharingOneThatMoreBranchesHold() throws Exception {
        // the book links the person and the sea (kat1_7); the atlas links both, the journal only the person but is
        // held by the root department and both its branches
        String book = "00000000-0000-4000-8000-000000003830";
        String atlas = "00000000-0000-4000-8000-000000003831";
        String journal = "00000000-0000-4000-8000-000000003832";
        String sea = "00000000-0000-4000-8000-000000003833";
        String in = "'" + book + "', '" + atlas + "', '" + journal + "', '" + sea + "'";
        // Deletes the links, holdings, kat1_4 rows and records of the four new records.
        String clean = "delete from kat1_7 where source_record_id in (" + in + "); delete from record_holding where record_id in (" + in + "); delete from kat1_4 where record_id in (" + in + "); delete from record where id in (" + in + ")";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate(("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 300, 4, 'Cat Lantern seas', 1, %5$s, %5$s), "
                    + "('%s', 300, 4, 'Cat Lantern atlas', 1, %5$s, %5$s), ('%s', 300, 4, 'Cat Lantern journal', 1, %5$s, %5$s), ('%s', 301, 14, 'Cat North sea', 1, %5$s, %5$s)").formatted(book, atlas, journal, sea, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3830), ('%s', 3831), ('%s', 3832)".formatted(book, atlas, journal));
            // The two plain %s take the book and then the atlas; %3$s gives the journal three
            // holdings: the root department, the east branch and the west branch.
            st.executeUpdate(("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %4$s), ('%s', 1, %4$s), ('%3$s', 1, %4$s), ('%3$s', 3790, %4$s), ('%3$s', 3792, %4$s)")
                    .formatted(book, atlas, journal, event));
            // Plain %s takes the book, the atlas and the journal in turn. The book links the
            // person by 700 and the sea by 651, the atlas links both as well, and the journal
            // links only the person.
            st.executeUpdate(("insert into kat1_7 (source_record_id, target_record_id, cis_pol, cis_fond, pocet_vyskytu) values ('%s', '%4$s', 700, 301, 1), ('%1$s', '%5$s', 651, 301, 1), "
                    + "('%s', '%4$s', 700, 301, 1), ('%2$s', '%5$s', 651, 301, 1), ('%s', '%4$s', 700, 301, 1)").formatted(book, atlas, journal, PERSON, sea));
        }
        try {
            String similar = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + book + "/similar", null).body();
            int atlasAt = similar.indexOf("\"name\":\"Cat Lantern atlas\"");
            int journalAt = similar.indexOf("\"name\":\"Cat Lantern journal\"");
            // The atlas must come before the journal.
            assertTrue(atlasAt >= 0 && journalAt > atlasAt, similar);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Five editions of one title share one sorting key and have copies dated the same instant;
     * they are read as the newest, one per page.
     */
    @Test
    void aReaderPagingTheNewestDocumentsOneByOneSeesEachOfFiveEditionsCataloguedAtOnce() throws Exception {
        // five editions of one title (one sorting key), each with a new copy at the west branch, all dated the same moment
        String clean = "delete from kat1_5 where id_ex between 3840 and 3844; delete from kat1_4 where id_zaz between 3840 and 3844; "
                + "delete from record where id::text between '00000000-0000-4000-8000-000000003840' and '00000000-0000-4000-8000-000000003844'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Each id is the prefix with n appended, for example …000000003840; the sub-select
            // supplies the seed event to both event columns.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, sorting_key, version, creation_event_id, activation_event_id) "
                    + "select ('00000000-0000-4000-8000-00000000' || n)::uuid, 300, 4, 'Cat Twin tides', 'CAT TWIN TIDES', 1, e, e from generate_series(3840, 3844) n, (select '00000000-0000-4000-8000-000000000001'::uuid e) ev");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) select ('00000000-0000-4000-8000-00000000' || n)::uuid, n from generate_series(3840, 3844) n");
            // Copies 3840 to 3844 at the west branch, with status 390, the newest status, all
            // dated the one instant that fromDate and toDate below both name.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, datum) select n, ('00000000-0000-4000-8000-00000000' || n)::uuid, 3792, 390, '2026-12-15T10:00:00Z' from generate_series(3840, 3844) n");
        }
        try {
            StringBuilder pages = new StringBuilder();
            for (int page = 1; page <= 5; page++) {
                pages.append(program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=newest&fromDate=2026-12-15T10:00:00Z&toDate=2026-12-15T10:00:00Z&pageSize=1&pageNumber=" + page, null).body());
            }
            for (int edition = 3840; edition <= 3844; edition++) {
                // Every edition id must appear on some page. With the sorting key and the date
                // equal, an edition repeated on two pages would push another off.
                assertTrue(pages.toString().contains("\"id\":\"00000000-0000-4000-8000-00000000" + edition + "\""), edition + " " + pages);
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * Sets the library's carousel template for department 1 and checks that the export renders it
     * for an authority just as for a document.
     */
    @Test
    void aRecordCarouselShowsAnAuthorityByTheCarouselTemplateAsItShowsADocument() throws Exception {
        // the library's record carousel template (OPAC_RECORD TemplateRecordCarousel), the export portaroRecordNewsParagraph of found records
        HttpClient client = HttpClient.newHttpClient();
        String auth = RunningProgram.basicAuthorization("cat2", "secret-cat2");
        // The posted value is a template in which the program fills $record.name with each
        // record's name.
        assertEquals(200, program.send(client, "POST", "/api/settings", "{\"id\":\"OPAC_RECORD.TemplateRecordCarousel:1:\",\"value\":\"Cat carousel $record.name\"}", "Authorization", auth).statusCode());
        try {
            String found = program.send(client, "GET", "/api/search?q=quorvak&exports=portaroRecordNewsParagraph", null).body();
            // Both the book (a document) and the person (an authority) match the searched author
            // text, and both must render as 'Cat carousel ' followed by their name.
            assertTrue(found.contains("{\"portaroRecordNewsParagraph\":\"Cat carousel Cat Tales of the Zwarbel river\"}")
                    && found.contains("{\"portaroRecordNewsParagraph\":\"Cat carousel Quorvak, Jan\"}"), found);
        } finally {
            program.send(client, "DELETE", "/api/settings/OPAC_RECORD.TemplateRecordCarousel:1:", null, "Authorization", auth);
        }
    }

    /**
     * Gives the songs an ISBN followed by its price, then builds the detail's properties directly
     * through the program's Spring beans; the ISBN must come out without the price.
     */
    @Test
    void aBookWhoseIsbnIsFollowedByItsPriceAfterAColonGetsItsIsbnAmongItsProperties() throws Exception {
        String isbn = "delete from record_field where record_id = '%s' and field_code = 'd20'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(isbn);
            // 020 $a as catalogued, with the price after ' : '.
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd20', 0, 'a', 0, '978-80-7178-463-0 : Kč 150', true, now())".formatted(SONGS));
        }
        try {
            // 020 $a with its price after a colon: the properties the program makes of the book's detail cut the price off and keep the ISBN
            cz.sollania.portaro.record.Record book = program.ctx.getBean("richRecordLoader", cz.sollania.portaro.record.RichRecordLoader.class).getById(java.util.UUID.fromString(SONGS));
            // The properties are generated from the record's fond and detail, as the
            // richRecordLoader bean loads them by id.
            var props = program.ctx.getBean(cz.sollania.portaro.record.prop.DetailRecordPropertiesGenerator.class).generate(book.getFond(), book.getDetail());
            // find() returns an optional. An absent ISBNS property becomes an empty list, so the
            // assertion fails showing [] rather than throwing.
            String isbns = String.valueOf(props.find(cz.sollania.portaro.record.prop.RecordPropertyKeys.ISBNS).orElse(List.of()));
            // Only the digits, 9788071784630, with the hyphens and the price gone.
            assertTrue(isbns.contains("9788071784630"), isbns);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(isbn);
            }
        }
    }

    /**
     * Registers the program's CSV and RIS exporters under their targets, then exports the songs,
     * given an ISBN for the test, as cat2. The exporters stay registered for the rest of the run.
     */
    @Test
    void aLibrarianExportingABookToCsvOrRisGetsItsIsbn() throws Exception {
        String isbn = "delete from record_field where record_id = '%s' and field_code = 'd20'".formatted(SONGS);
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(isbn);
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd20', 0, 'a', 0, '978-80-7178-463-0', true, now())".formatted(SONGS));
        }
        try {
            // the program's CSV exporter of records, as RecordViewConfig registers it as records-csv: under the exports licence
            program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("records-csv:", (cz.sollania.portaro.export.Exporter<?>) program.ctx.getBean("recordsCsvExporter"));
            // The export is asked for by object id and target; cat2 signs in afresh for it.
            HttpResponse<String> csv = program.send(program.signedIn("cat2", "secret-cat2"), "GET", "/export?object=" + SONGS + "&target=records-csv:", null);
            // The export must answer 200, and its body, with trailing whitespace stripped, must
            // end in the quoted ISBN.
            assertEquals(200, csv.statusCode(), csv.body());
            // the book's row ends with its ISBN (020 $a) in the column ISBN/ISSN
            assertTrue(csv.body().contains("\"Cat Mountain songs\";") && csv.body().strip().endsWith("978-80-7178-463-0\""), csv.body());
            // and so does its RIS export (record-ris:) in the line SN
            program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addStatic("record-ris:", (cz.sollania.portaro.export.Exporter<?>) program.ctx.getBean("documentRisExporter"));
            String ris = program.send(program.signedIn("cat2", "secret-cat2"), "GET", "/export?object=" + SONGS + "&target=record-ris:", null).body();
            // The RIS line is the tag SN, two spaces, a hyphen and a space, then the ISBN as
            // stored, between two line breaks.
            assertTrue(ris.contains("\nSN  - 978-80-7178-463-0\n"), ris);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate(isbn);
            }
        }
    }

    /**
     * su, a librarian of level 99, creates and publishes a new book; the record's edit level must
     * then be 99.
     */
    @Test
    void aRecordPublishedByALibrarianOfEditLevel99HasHisEditLevel() throws Exception {
        // su (def_uziv.uroven 99) publishes a new book; its edit level is the level of the librarian who last edited it
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            insertSu(st);
        }
        HttpClient admin = program.signedIn("su", "secret-su");
        // The answer to the new editation carries both the editation id and the record id.
        String created = program.send(admin, "POST", "/api/record-editations", "{\"subkind\":\"document\",\"fond\":300}").body();
        // The first id after "type":"document" is the editation's. Without a match, replaceFirst
        // would keep the whole body.
        String editation = created.replaceFirst("(?s)^.*?\"type\":\"document\",\"id\":\"([^\"]+)\".*", "$1");
        String record = created.replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        try {
            // The field path is d245#0.a#0, with # percent-encoded as %23; the book gets a title
            // before it is published.
            program.send(admin, "POST", "/api/record-editations/v2/" + editation + "/fields/d245%230.a%230", "{\"value\":\"Cat Leveled verses\"}");
            assertEquals(200, program.send(admin, "POST", "/api/record-editations/" + editation + "/publish", null).statusCode());
            // The edit level is answered as a JSON object holding the value 99.
            assertEquals("{\"value\":99}", program.send(admin, "GET", "/api/records/" + record + "/edit-level", null).body());
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                // Deletes the new record's rows from each table that refers to it by record_id,
                // before the record itself.
                for (String table : new String[] {"record_field", "record_key", "record_holding", "record_operation", "kat1_4"}) {
                    st.executeUpdate("delete from " + table + " where record_id = '" + record + "'");
                }
                // The record's directory_id names a fulltext_skupiny row, deleted while the record
                // still exists, so the subquery can read it.
                st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where id = '" + record + "')");
                st.executeUpdate("delete from record where id = '" + record + "'");
                st.execute(DELETE_SU);
            }
        }
    }

    /**
     * The rows that depend on user 3795 go first and the user last. insertSu runs this before its
     * inserts, and the tests that use su run it in finally.
     */
    private static final String DELETE_SU = "delete from def_uziv where fk_uziv = 3795; delete from vaz_uziv_pujc where fk_uziv = 3795; delete from osoby where fk_uziv = 3795; delete from uzivatele where id_uziv = 3795";

    /** su (3795, password secret-su): an administrator, librarian of edit level 99 at the root department. */
    private static void insertSu(Statement st) throws SQLException {
        // Any leftover su rows go first, so the fixed id 3795 and the username can be inserted
        // again.
        st.execute(DELETE_SU);
        // The password hash of 'secret-su', which signedIn("su", "secret-su") uses.
        st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) values (3795, 'Cat su', 'su Cat', 'su', '%s', "
                + "'00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')").formatted(new BCryptPasswordEncoder().encode("secret-su")));
        st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3795, 'Cat', 'su')");
        // A def_uziv row of level 99 like cat2's, then a link to department 1.
        st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3795, 99, true, true)");
        st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3795, 1)");
    }

    /**
     * Adds the author facet type as a field of the search form and searches by it; the book and
     * the songs share the author.
     */
    @Test
    void aReaderSearchingByTheAuthorFacetFieldTheSearchFormOffersFindsTheDocumentsOfTheAuthor() throws Exception {
        // the author facet type 7351 is a field of the search form of the root department; the songs get the book's author
        String clean = "delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'FormSearchFields' and fk_pujc = 1; delete from def_rez where id_rez = 7351; "
                + "delete from record_field where record_id = '" + SONGS + "' and field_code = 'd100'";
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina, datatype) values (7351, 'REZS_AUTOR', 7351, 0, false, true, '-freq', 0, null)");
            // FormSearchFields names documentName and the facet type, the latter by its nazev.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'FormSearchFields', 1, 'documentName,REZS_AUTOR')");
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd100', 0, 'a', 0, 'Quorvak, Jan', true, now())".formatted(SONGS));
        }
        try {
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            String form = program.send(client, "GET", "/api/search-form", null).body();
            // The form must offer REZS_AUTOR with its name as text and the datatype FACET_VALUE.
            assertTrue(form.contains("{\"id\":\"REZS_AUTOR\",\"text\":\"REZS_AUTOR\",\"datatype\":{\"name\":\"FACET_VALUE\""), form);
            // The restriction's field is the facet type's nazev, and its value is the author's
            // text.
            String author = URLEncoder.encode("{\"field\":\"REZS_AUTOR\",\"eq\":{\"value\":\"Quorvak, Jan\"}}", StandardCharsets.UTF_8);
            String found = program.send(client, "GET", "/api/search?type=complex&qt=" + author, null).body();
            // Both documents with that author, and only those: 2.
            assertTrue(found.contains("\"totalElements\":2,") && found.contains("\"name\":\"Cat Mountain songs\"") && found.contains("\"name\":\"Cat Tales of the Zwarbel river\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
        }
    }

    /**
     * An author facet sorted by the alphabet. The ballads' author begins with A and has one
     * document; the other author begins with Q and has two. An order by count would list Q first,
     * whereas the alphabet lists A first.
     */
    @Test
    void aReaderIsOfferedTheAuthorsOfAnAlphabeticallySortedFacetInTheAlphabet() throws Exception {
        // the author facet type 8170 of the root department's searches is sorted alphabetically; the songs get the book's author, the ballads another one
        String clean = "delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'Rezy' and fk_pujc = 1; delete from def_rez where id_rez = 8170; "
                + "delete from record_field where record_id in ('" + SONGS + "', '" + BALLADS + "') and field_code = 'd100'";
        HttpClient client = HttpClient.newHttpClient();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // razeni is 'alphabet' here, instead of the '-freq' of the other facet checks.
            st.executeUpdate("insert into def_rez (id_rez, nazev, poradi, typ, exemp, indexovat, razeni, mnozina, datatype) values (8170, 'REZS_AUTOR', 8170, 0, false, true, 'alphabet', 0, null)");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'Rezy', 1, 'REZS_AUTOR')");
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd100', 0, 'a', 0, 'Quorvak, Jan', true, now()), ('%s', 'd100', 0, 'a', 0, 'Adámek, Petr', true, now())".formatted(SONGS, BALLADS));
        }
        try {
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
            String found = program.send(client, "GET", "/api/search?q=cat&fond=300", null).body();
            String facets = found.substring(found.indexOf("\"availableFacets\""), found.indexOf("\"usedRawQuery\""));
            // The whole acceptableValues array is matched, so both the order and the counts are
            // checked.
            assertTrue(facets.contains("\"acceptableValues\":[{\"id\":\"Adámek, Petr\",\"text\":\"Adámek, Petr\",\"count\":1},{\"id\":\"Quorvak, Jan\",\"text\":\"Quorvak, Jan\",\"count\":2}]"), facets);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.basic(client, "cat2", "secret-cat2", "/api/cache/invalidate-all");
        }
    }

    /**
     * Moves the songs' creation to an event of its own and searches creation dates within that
     * month; only the songs may be found.
     */
    @Test
    void aVisitorSearchingByTheCreationDateOfRecordsFindsTheDocumentCreatedThen() throws Exception {
        // the songs were created (their creation event 8290) on 15 June 2019 at 10:00 Czech time, the other records today
        String event = "00000000-0000-4000-8000-000000008290";
        // Puts the songs back on the seed event before the event is deleted, since the record
        // refers to it; it runs first and in finally.
        String clean = "update record set creation_event_id = '00000000-0000-4000-8000-000000000001' where id = '" + SONGS + "'; delete from event where id = '" + event + "'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // The timestamp carries a +02 offset, two hours ahead of UTC; initiator_user_id 0 and
            // department 1 fill the event's other columns.
            st.executeUpdate("insert into event (id, code, create_date, initiator_user_id, department_id) values ('" + event + "', 'record-creation', '2019-06-15 10:00:00+02', 0, 1)");
            st.executeUpdate("update record set creation_event_id = '" + event + "' where id = '" + SONGS + "'");
        }
        try {
            // The range is given in UTC and the event's instant lies inside it, while the seed
            // event the other records share is expected to lie outside it.
            String june = URLEncoder.encode("{\"field\":\"recordCreationDate\",\"between\":{\"from\":\"2019-06-01T00:00:00Z\",\"to\":\"2019-06-30T00:00:00Z\"}}", StandardCharsets.UTF_8);
            String found = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=complex&qt=" + june, null).body();
            assertTrue(found.contains("\"totalElements\":1,") && found.contains("\"name\":\"Cat Mountain songs\""), found);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * One signature on two copies of two documents, a binding and a plain copy. Plain copies come
     * first, and pages of size 1 must keep the order of the whole list.
     */
    @Test
    void copiesOfTwoDocumentsFoundByTheirSignatureAndPagedComeInTheOrderOfTheirWholeList() throws Exception {
        // one signature on a binding (8790) of one document and on a plain copy (8791) of another; copies are listed plain ones first
        String first = "00000000-0000-4000-8000-000000008790";
        String second = "00000000-0000-4000-8000-000000008791";
        String records = "('" + first + "', '" + second + "')";
        String clean = "delete from kat1_5 where id_ex in (8790, 8791); delete from record_holding where record_id in " + records
                + "; delete from kat1_4 where record_id in " + records + "; delete from record where id in " + records;
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 300, 4, 'Cat Bound annals', 1, %s, %s), ('%s', 300, 4, 'Cat Loose annals', 1, %s, %s)".formatted(first, event, event, second, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 8790), ('%s', 8791)".formatted(first, second));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(first, event, second, event));
            // typ_cisla is 1 for 8790 and 0 for 8791, so the plain copy 8791 must come before
            // 8790.
            st.executeUpdate(("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_status, datum, signatura, typ_cisla) values "
                    + "(8790, '%s', 1, 390, now(), 'Cat-Q-8790', 1), (8791, '%s', 1, 390, now(), 'Cat-Q-8790', 0)").formatted(first, second));
        }
        try {
            HttpClient client = HttpClient.newHttpClient();
            String whole = program.send(client, "GET", "/api/exemplars?q=Cat-Q-8790", null).body();
            // Pages 1 and 2, each of size 1, are joined, so their order can be compared in the
            // same way as the whole list.
            String paged = program.send(client, "GET", "/api/exemplars?q=Cat-Q-8790&pageSize=1&pageNumber=1", null).body()
                    + program.send(client, "GET", "/api/exemplars?q=Cat-Q-8790&pageSize=1&pageNumber=2", null).body();
            // indexOf of the second id is -1 when that id is absent, which fails the < check; both
            // lists must show 8791 first.
            assertTrue(whole.indexOf("\"id\":8791,") >= 0 && whole.indexOf("\"id\":8791,") < whole.indexOf("\"id\":8790,"), whole);
            assertTrue(paged.indexOf("\"id\":8791,") >= 0 && paged.indexOf("\"id\":8791,") < paged.indexOf("\"id\":8790,"), paged);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
        }
    }

    /**
     * su, working in the east branch, deletes the root department's holding of a new document
     * together with its copy there; the east branch's own holding must remain.
     */
    @Test
    void aLibrarianInTheEastBranchDeletesTheLibrarysHoldingWithItsCopy() throws Exception {
        // a document held by the library, with a copy there, and by the east branch; the library's holding is visible from the east branch
        String lamps = "00000000-0000-4000-8000-000000003797";
        // Deletes the copy, the holdings, the field, the kat1_4 row and the record of the lamps,
        // in that order; it runs first and in finally.
        String clean = "delete from kat1_5 where id_ex = 3797; delete from record_holding where record_id = '" + lamps + "'; delete from record_field where record_id = '" + lamps + "'; "
                + "delete from kat1_4 where record_id = '" + lamps + "'; delete from record where id = '" + lamps + "'";
        String event = "'00000000-0000-4000-8000-000000000001'";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            insertSu(st);
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 300, 4, 'Cat Lamps', 1, %s, %s)".formatted(lamps, event, event));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 3797)".formatted(lamps));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Cat Lamps', true, now())".formatted(lamps));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %2$s), ('%1$s', 3790, %2$s)".formatted(lamps, event));
            // Copy 3797 belongs to the root department and has no status.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_pujc, fk_dokfond, signatura, datum, typ_cisla) values (3797, '%s', 1, 300, 'Cat L 3797', now(), 0)".formatted(lamps));
        }
        try {
            HttpClient admin = program.signedIn("su", "secret-su");
            // The holdings visible from the east branch include the root department's.
            String visible = program.send(admin, "GET", "/api/record-holdings/visible?record=" + lamps, null, "X-Portaro-Department", "3790").body();
            // Picks the id of the holding whose department is 1; [^{}]* keeps the match inside one
            // holding object, between its id and its department.
            String holding = visible.replaceFirst("(?s).*?\"id\":\"([^\"]+)\"[^{}]*\"department\":\\{\"id\":1,.*", "$1");
            // acceptingExemplarsDeletion true lets the holding go together with its copy; the
            // header keeps the east branch as the current department.
            HttpResponse<String> deleted = program.send(admin, "POST", "/api/record-holdings/delete", "{\"recordHolding\":\"" + holding + "\",\"acceptingExemplarsDeletion\":true}",
                    "X-Portaro-Department", "3790");
            assertEquals(200, deleted.statusCode(), deleted.body());
            String holdings = program.send(admin, "GET", "/api/record-holdings?record=" + lamps, null).body();
            // The root department's holding must be gone, and the east branch's must remain.
            assertTrue(!holdings.contains("\"department\":{\"id\":1,") && holdings.contains("\"department\":{\"id\":3790,"), holdings);
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
                st.execute(DELETE_SU);
            }
        }
    }
}
