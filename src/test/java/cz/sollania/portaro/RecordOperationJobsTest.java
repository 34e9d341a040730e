/*
 * Runs the program over HTTP as librarian rop1 and administrator su against a fixture written
 * straight into the database: book fond 5300, authority fonds 5301-5303 of persons, places and
 * subjects, branch department 5300, and records, holdings, exemplars and linked fields. start
 * first clears leftovers and writes the fixture. It then starts a local SMTP server and the
 * program, and makes one signed-in client per user; all tests share these clients. Tests act
 * through the API and check the response text or read rows back through text. stop closes the
 * program and the SMTP server and deletes everything, including records the tests create in the
 * four fonds.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.icegreen.greenmail.util.GreenMail;

/**
 * Record jobs whose writes go to the appserver's table writes (/dml of the stand-in), over HTTP as a
 * librarian, on documents of a fond of their own (fixture ids 5300-5349): the items of a record
 * collection reordered; the records of a collection mailed (to the local SMTP server); the favourites
 * made for the librarian named in Czech; a MARC-XML record without control fields imported into
 * the fond; the holding of a branch deleted by the administrator (su, who has the cataloguing
 * licence), also of a third document whose exemplar the library keeps, and the holding of a branch discarded listed as discarded, also of a document whose copy there was deleted (5334); a merge refused for fields the target's fond
 * lacks, in words; a field added to the fond's
 * worksheet shown after the caches are cleared; the status of
 * a document (without directory) changed by the administrator; the second repetition of a subfield
 * cleared, the first kept; a title asked for past the existing ones added after them; a record the
 * administrator edited last edited by him again; a person renamed shown by his new name in the book
 * naming him; the authority index showing only used authorities listing the person a book saved through
 * the program names, and the person kept of a person merged into him that a book names; the place of a book (a complex authority) changed in
 * the record editor, also to a place created in the editor; a subject naming a person merged into another set as a book's topic; a company
 * registered by the administrator with its address given twice (user rop9), stored once; an exemplar deleted
 * (5320) listed in its record's operations as an exemplar deletion; a book naming a document merged into another
 * (5321-5323) showing the name of the document kept; a deleted person refused as a book's subject (5340-5341); an authority
 * copied without the control number (001) of the original (5346); a visitor's lists, kept in memory, of the same order listed
 * in the Czech alphabet, and the history of his favourites shown.
 */
class RecordOperationJobsTest {

    /**
     * Fixed record ids; the last four digits of each match the kat1_4 or kataut_4 id start gives
     * that record.
     */
    private static final String LANTERN = "00000000-0000-4000-8000-000000005301";
    private static final String MEADOW = "00000000-0000-4000-8000-000000005302";
    private static final String DUSK = "00000000-0000-4000-8000-000000005304";
    private static final String EMBER = "00000000-0000-4000-8000-000000005305";
    private static final String HERON = "00000000-0000-4000-8000-000000005306";
    private static final String HERON_BOOK = "00000000-0000-4000-8000-000000005307";
    private static final String WREN = "00000000-0000-4000-8000-000000005308";
    private static final String WREN_KEPT = "00000000-0000-4000-8000-000000005309";
    private static final String WREN_BOOK = "00000000-0000-4000-8000-000000005311";
    private static final String VRBICE = "00000000-0000-4000-8000-000000005312";
    private static final String KVELL = "00000000-0000-4000-8000-000000005313";
    private static final String PLACE_BOOK = "00000000-0000-4000-8000-000000005314";
    private static final String PLACELESS_BOOK = "00000000-0000-4000-8000-000000005315";
    private static final String FINCH = "00000000-0000-4000-8000-000000005316";
    private static final String FINCH_KEPT = "00000000-0000-4000-8000-000000005317";
    private static final String FINCH_BOOK = "00000000-0000-4000-8000-000000005318";
    private static final String FINCH_SUBJECT = "00000000-0000-4000-8000-000000005319";
    /**
     * Holds only the first three ids, and is used only to remove collection items of these
     * records; everything else is removed by fond.
     */
    private static final String RECORDS = "'" + LANTERN + "', '" + MEADOW + "', '" + DUSK + "'";
    /**
     * Already wrapped in quotes, so it drops into SQL text as the event of every inserted row.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";

    /**
     * Started in start before the program and stopped in stop after it.
     */
    private static GreenMail smtp;
    private static RunningProgram program;
    /**
     * Signed-in clients made once in start. Every test shares them and the same fixture, so a
     * change one test makes, such as a status, a holding or a merge, stays for the tests that run
     * after it.
     */
    private static HttpClient librarian;
    private static HttpClient administrator;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears rows of an earlier run that never reached stop, so the fixed ids below do not
            // collide.
            deleteFixture(st);
            // All OPAC_USER Login rows are deleted first, so exactly one remains, the one inserted
            // next.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            // rop1 is a librarian of the root department
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (5300, 'Rop Lib', 'Lib Rop', 'rop1', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-rop1"), EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5300, 'Rop', 'Lib')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (5300, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5300, 1)");
            // su is the administrator, a librarian of the root department too
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (5303, 'Rop Su', 'Su Rop', 'su', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-su"), EVENT, EVENT));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (5303, 'Rop', 'Su')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (5303, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (5303, 1)");
            // Department 5300, 'Rop branch', with fk_nadr 1; LANTERN and DUSK get holdings there,
            // and two tests add MEADOW's and the sparrow book's.
            st.executeUpdate("insert into def_pujc (id_pujc, nazev, poradi, fk_nadr, je_exemp, je_online, je_uk) values (5300, 'Rop branch', 5300, 1, true, true, false)");
            // Book fond 5300; every document record of the class, and every record imported or
            // copied into it, belongs here or to 5301-5303.
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (5300, 'Rop books', 5300, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // on conflict do nothing keeps these types if they exist already; deleteFixture leaves
            // them in place.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // The styly rows of fond 5300 define 245 and its subfields a and b; the
            // field-definitions test adds 246 to them.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(5300, 245, '', 1, 0, 3, 0), (5300, 245, 'a', 1, 1, 3, 0), (5300, 245, 'b', 1, 2, 3, 0)");
            // Two books with status 4; the merge tests use LANTERN as target and MEADOW as source,
            // and the status test changes MEADOW.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 5300, 4, 'Rop Lanterns of Kvell', 1, %s, %s), ('%s', 5300, 4, 'Rop Meadow songs', 1, %s, %s)".formatted(LANTERN, EVENT, EVENT, MEADOW, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5301), ('%s', 5302)".formatted(LANTERN, MEADOW));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(LANTERN, EVENT, MEADOW, EVENT));
            // the lanterns are held by the branch too
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 5300, %s)".formatted(LANTERN, EVENT));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Rop Lanterns of Kvell', true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Rop Meadow songs', true, now())").formatted(LANTERN, MEADOW));
            // the dusk book is held by the library, which has an exemplar of it, and by the branch
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5300, 4, 'Rop Dusk tales', 1, %s, %s)".formatted(DUSK, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5304)".formatted(DUSK));
            // %1$s and %2$s place the dusk id and EVENT into both holdings, one at department 1
            // and one at branch 5300.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %2$s), ('%1$s', 5300, %2$s)".formatted(DUSK, EVENT));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd245', 0, 'a', 0, 'Rop Dusk tales', true, now())").formatted(DUSK));
            // the ember songs were last edited by the administrator himself
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5300, 4, 'Rop Ember songs', 1, %s, %s)".formatted(EMBER, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5305)".formatted(EMBER));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(EMBER, EVENT));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd245', 0, 'a', 0, 'Rop Ember songs', true, now())").formatted(EMBER));
            // A record_operation by user 5303 (su) at department 1 on EMBER, which the editing
            // test then edits on top of.
            st.executeUpdate("insert into record_operation (record_id, type_id, fond_id, fk_uziv, department_id, creation_date, event_id) values ('%s', 2, 5300, 5303, 1, now(), %s)".formatted(EMBER, EVENT));
            // Exemplar 5310 of DUSK at department 1; after the branch holding goes, its fk_status
            // must still be null.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(5310, '%s', 5304, 1, 5300, 'ROP-5310', 'Rop S 5310', 'ROP5310', 1, now(), 0)".formatted(DUSK));
            // the ember songs have an exemplar of the library too
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(5320, '%s', 5305, 1, 5300, 'ROP-5320', 'Rop S 5320', 'ROP5320', 1, now(), 0)".formatted(EMBER));
            // a person of an authority fond of its own, whom the heron book names as its subject (610 $a, linking the person)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (5301, 'Rop persons', 5301, true, true, false, true, false, true, false, false, false, 'standard', 'a100.a')");
            // d610 itself is a plain field; its link comes from d610.a below.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical'), ('d610', 'Rop subject', 'TEXT', 0, false, 1, 'physical') on conflict (id) do nothing");
            // d610.a points into persons fond 5301 through fondext and podpext 'a'; the heron,
            // wren and songbook records use it for their subject.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d610.a', 'Rop subject name', 'TEXT', 2, true, 1, 'physical', 5301, 'a') on conflict (id) do nothing");
            // Fond 5300 gets 610 and 610 $a; fond 5301 gets 100 and 100 $a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(5300, 610, '', 3, 0, 3, 0), (5300, 610, 'a', 3, 1, 3, 0), (5301, 100, '', 0, 0, 3, 0), (5301, 100, 'a', 0, 1, 3, 0)");
            // HERON is a person in fond 5301, status 13, and HERON_BOOK a book in 5300, status 4.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 5301, 13, 'Rop Heron, Ada', 1, %s, %s), ('%s', 5300, 4, 'Rop Heron book', 1, %s, %s)".formatted(HERON, EVENT, EVENT, HERON_BOOK, EVENT, EVENT));
            // HERON gets a kataut_4 row and HERON_BOOK a kat1_4 row, keyed by their ids 5306 and
            // 5307.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 5306, 'Rop Heron, Ada')".formatted(HERON));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5307)".formatted(HERON_BOOK));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(HERON, EVENT, HERON_BOOK, EVENT));
            // Only the book's d610 row carries a target_record_id, pointing at HERON; the rename
            // and used-authority tests follow that link.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Rop Heron, Ada', null, true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Rop Heron book', null, true, now()), "
                    + "('%2$s', 'd610', 0, 'a', 0, 'Rop Heron, Ada', '%1$s', true, now())").formatted(HERON, HERON_BOOK));
            // a person catalogued twice, as 'Rop Wren, Ola' and 'Rop Wren, Olga' (kept), and a book naming the first as its subject
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5301, 13, 'Rop Wren, Ola', 1, %s, %s), "
                    .formatted(WREN, EVENT, EVENT) + "('%s', 5301, 13, 'Rop Wren, Olga', 1, %s, %s), ('%s', 5300, 4, 'Rop Wren book', 1, %s, %s)".formatted(WREN_KEPT, EVENT, EVENT, WREN_BOOK, EVENT, EVENT));
            // Each wren person gets its own kataut_4 row with its own name.
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 5308, 'Rop Wren, Ola'), ('%s', 5309, 'Rop Wren, Olga')".formatted(WREN, WREN_KEPT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5311)".formatted(WREN_BOOK));
            // %4$s is EVENT in all three holdings, so one format call fills every creation event.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %4$s), ('%2$s', 1, %4$s), ('%3$s', 1, %4$s)".formatted(WREN, WREN_KEPT, WREN_BOOK, EVENT));
            // The wren book's d610 links WREN, the person later merged into WREN_KEPT.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Rop Wren, Ola', null, true, now()), ('%2$s', 'a100', 0, 'a', 0, 'Rop Wren, Olga', null, true, now()), "
                    + "('%3$s', 'd245', 0, 'a', 0, 'Rop Wren book', null, true, now()), ('%3$s', 'd610', 0, 'a', 0, 'Rop Wren, Ola', '%1$s', true, now())").formatted(WREN, WREN_KEPT, WREN_BOOK));
            // a person catalogued twice, as 'Rop Finch, Ida' and 'Rop Finch, Ilona' (kept), a subject of an authority fond of its own whose heading (150 $a) links
            // the first (their fields also in kataut_1, where the record editor reads linked authorities from), and a book without a topic yet (650 $a, a complex authority)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (5303, 'Rop subjects', 5303, true, true, false, true, false, true, false, false, false, 'standard', 'a150.a')");
            // a150 and d650 as plain fields; their subfields below carry the links.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('a150', 'Subject', 'TEXT', 0, true, 1, 'physical'), ('d650', 'Rop topic', 'TEXT', 0, false, 1, 'physical') on conflict (id) do nothing");
            // a150.a points into persons fond 5301, while d650.a, generated, points into subjects
            // fond 5303: a book's topic links a subject, whose heading links a person.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('a150.a', 'Subject person', 'TEXT', 2, true, 1, 'physical', 5301, 'a'), "
                    + "('d650.a', 'Rop topic name', 'TEXT', 3, true, 1, 'generated', 5303, 'a') on conflict (id) do nothing");
            // Fond 5300 gets 650 and 650 $a; subjects fond 5303 gets 150 and 150 $a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (5300, 650, '', 5, 0, 3, 0), (5300, 650, 'a', 5, 1, 3, 0), (5303, 150, '', 0, 0, 3, 0), (5303, 150, 'a', 0, 1, 3, 0)");
            // FINCH and FINCH_SUBJECT share the name 'Rop Finch, Ida', one in fond 5301 and one in
            // 5303; three formatted pieces are joined into one insert.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5301, 13, 'Rop Finch, Ida', 1, %s, %s), ".formatted(FINCH, EVENT, EVENT)
                    + "('%s', 5301, 13, 'Rop Finch, Ilona', 1, %s, %s), ('%s', 5303, 13, 'Rop Finch, Ida', 1, %s, %s), ".formatted(FINCH_KEPT, EVENT, EVENT, FINCH_SUBJECT, EVENT, EVENT)
                    + "('%s', 5300, 4, 'Rop Finch book', 1, %s, %s)".formatted(FINCH_BOOK, EVENT, EVENT));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 5316, 'Rop Finch, Ida'), ('%s', 5317, 'Rop Finch, Ilona'), ('%s', 5319, 'Rop Finch, Ida')".formatted(FINCH, FINCH_KEPT, FINCH_SUBJECT));
            // The subject's 150 content is '^a', then chr(2), then FINCH's id, the person its
            // heading links; the two persons' 100 contents are plain names. The topic test expects
            // the kept person's name after the merge.
            st.executeUpdate(("insert into kataut_1 (record_id, cis_pol, poradi_pole, indik, obsah, datcas, fk_uziv) values ('%s', 100, 1, '  ', '^aRop Finch, Ida', now(), 5303), "
                    + "('%s', 100, 1, '  ', '^aRop Finch, Ilona', now(), 5303), ('%s', 150, 1, '  ', '^a' || chr(2) || '%s', now(), 5303)").formatted(FINCH, FINCH_KEPT, FINCH_SUBJECT, FINCH));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5318)".formatted(FINCH_BOOK));
            // %5$s is EVENT for all four holdings at department 1.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %5$s), ('%2$s', 1, %5$s), ('%3$s', 1, %5$s), ('%4$s', 1, %5$s)".formatted(FINCH, FINCH_KEPT, FINCH_SUBJECT, FINCH_BOOK, EVENT));
            // FINCH_SUBJECT's a150 row targets FINCH; FINCH_BOOK gets only a title, and the test
            // sets its topic.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a100', 0, 'a', 0, 'Rop Finch, Ida', null, true, now()), ('%2$s', 'a100', 0, 'a', 0, 'Rop Finch, Ilona', null, true, now()), "
                    + "('%3$s', 'a150', 0, 'a', 0, 'Rop Finch, Ida', '%1$s', true, now()), ('%4$s', 'd245', 0, 'a', 0, 'Rop Finch book', null, true, now())").formatted(FINCH, FINCH_KEPT, FINCH_SUBJECT, FINCH_BOOK));
            // places of an authority fond of their own (their fields also in kataut_1, where the record editor reads linked authorities from), and a book
            // published in the first (953 $a, a complex authority: its link is held by the hidden 953 $main)
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (5302, 'Rop places', 5302, true, true, false, true, false, true, false, false, false, 'standard', 'a151.a')");
            // Place types a151 and a151.a stay after the run; d953 and d953.a are removed by
            // deleteFixture.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a151', 'Place', 'TEXT', 0, true, 1, 'physical'), ('a151.a', 'Place name', 'TEXT', 0, true, 1, 'physical'), ('d953', 'Rop place', 'TEXT', 0, false, 1, 'physical') on conflict (id) do nothing");
            // d953.a, generated, points into places fond 5302 through fondext and podpext 'a'.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation, fondext, podpext) values ('d953.a', 'Rop place name', 'TEXT', 3, true, 1, 'generated', 5302, 'a') on conflict (id) do nothing");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(5300, 953, '', 4, 0, 3, 0), (5300, 953, 'a', 4, 1, 3, 0), (5302, 151, '', 0, 0, 3, 0), (5302, 151, 'a', 0, 1, 3, 0)");
            // Two places in fond 5302 and a book in 5300; two formatted parts are joined into one
            // insert.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5302, 13, 'Rop Vrbice', 1, %s, %s), "
                    .formatted(VRBICE, EVENT, EVENT) + "('%s', 5302, 13, 'Rop Kvell', 1, %s, %s), ('%s', 5300, 4, 'Rop Place book', 1, %s, %s)".formatted(KVELL, EVENT, EVENT, PLACE_BOOK, EVENT, EVENT));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 5312, 'Rop Vrbice'), ('%s', 5313, 'Rop Kvell')".formatted(VRBICE, KVELL));
            // Each place also gets a kataut_1 151 row whose content is '^a' followed by its name.
            st.executeUpdate("insert into kataut_1 (record_id, cis_pol, poradi_pole, indik, obsah, datcas, fk_uziv) values ('%s', 151, 1, '  ', '^aRop Vrbice', now(), 5303), ('%s', 151, 1, '  ', '^aRop Kvell', now(), 5303)".formatted(VRBICE, KVELL));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5314)".formatted(PLACE_BOOK));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %4$s), ('%2$s', 1, %4$s), ('%3$s', 1, %4$s)".formatted(VRBICE, KVELL, PLACE_BOOK, EVENT));
            // The place book's d953 row targets VRBICE; the place test moves it to KVELL.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a151', 0, 'a', 0, 'Rop Vrbice', null, true, now()), ('%2$s', 'a151', 0, 'a', 0, 'Rop Kvell', null, true, now()), "
                    + "('%3$s', 'd245', 0, 'a', 0, 'Rop Place book', null, true, now()), ('%3$s', 'd953', 0, 'a', 0, 'Rop Vrbice', '%1$s', true, now())").formatted(VRBICE, KVELL, PLACE_BOOK));
            // a book without a place yet
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5300, 4, 'Rop Placeless book', 1, %s, %s)".formatted(PLACELESS_BOOK, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5315)".formatted(PLACELESS_BOOK));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(PLACELESS_BOOK, EVENT));
            // PLACELESS_BOOK has a title and no d953 row; the editor test gives it the place it
            // creates.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%s', 'd245', 0, 'a', 0, 'Rop Placeless book', true, now())").formatted(PLACELESS_BOOK));
            // the catalogue shows the fonds, and its authority index only the authorities that documents use
            for (String[] shown : new String[][] {{"FondyDokumentu", "5300"}, {"FondyAutorit", "5301"}}) {
                // Appends the fond id to an existing list only when it is missing: hodnota '12'
                // becomes ',12,', which is not like '%,5300,%', so it turns into '12,5300'; an
                // empty hodnota turns into NULL through nullif and concat_ws skips it, leaving
                // '5300'. %% in the format string yields a single %.
                st.executeUpdate(("update ini_file set hodnota = concat_ws(',', nullif(hodnota, ''), '%2$s') where fk_sekce = 'OPAC' and fk_klic = '%1$s' and fk_pujc = 1 and ',' || hodnota || ',' not like '%%,%2$s,%%'").formatted(shown[0], shown[1]));
                // Inserts the list with just this fond id when department 1 has no such row yet;
                // with the update above, exactly one of the two statements changes a row.
                st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select 'OPAC', '%1$s', 1, '%2$s' "
                        + "where not exists (select 1 from ini_file where fk_sekce = 'OPAC' and fk_klic = '%1$s' and fk_pujc = 1)").formatted(shown[0], shown[1]));
            }
            // Inserted without a delete in front of it, because deleteFixture, run above, removes
            // this setting of department 1 first.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_SEARCH', 'ShowOnlyUsedAuthorities', 1, 'true')");
        }
        // The SMTP server is up before the program starts, so the collection-mail test has
        // somewhere to send.
        smtp = LocalSmtp.start();
        program = RunningProgram.start();
        // One client per user, made after the program is up and reused by every test.
        librarian = program.signedIn("rop1", "secret-rop1");
        administrator = program.signedIn("su", "secret-su");
    }

    @AfterAll
    static void stop() throws Exception {
        // Skipped when start failed before the program came up; the SMTP server and the fixture
        // are still handled below.
        if (program != null) {
            program.close();
        }
        if (smtp != null) {
            smtp.stop();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            deleteFixture(st);
        }
    }

    private static void deleteFixture(Statement st) throws Exception {
        // Items of the first three records go first, then the items of every collection linked to
        // user 5300.
        st.executeUpdate("delete from record_collection_item where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from record_collection_item where record_collection_id in (select record_collection_id from user_record_collection where user_id = 5300)");
        // Collections of user 5300 whose names do not start with 'Rop ', such as the favourites
        // and 'Aaa Rop inside favourites', are deleted while their user_record_collection links
        // still exist, since the subquery reads those links.
        st.executeUpdate("delete from record_collection where id in (select record_collection_id from user_record_collection where user_id = 5300) and name not like 'Rop %'");
        st.executeUpdate("delete from user_record_collection where user_id = 5300");
        // Then every collection whose name starts with 'Rop ', whoever owns it.
        st.executeUpdate("delete from record_collection where name like 'Rop %'");
        // the fixture's documents and the records imported into its fond
        String records = "select id from record where fk_fond in (5300, 5301, 5302, 5303)";
        // Operations and queued tasks of the records go before their holdings and fields.
        st.executeUpdate("delete from record_operation where record_id in (" + records + ")");
        st.executeUpdate("delete from task_queue where record_id in (" + records + ")");
        st.executeUpdate("delete from record_holding where record_id in (" + records + ")");
        // Exemplars by id: 5310 and 5320 from start, and 5334 from the sparrow test.
        st.executeUpdate("delete from kat1_5 where id_ex in (5310, 5320, 5334)");
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_SEARCH' and fk_klic = 'ShowOnlyUsedAuthorities' and fk_pujc = 1");
        // Strips 5300 and 5301 from both lists: '12,5300,7' loses ',5300' and becomes '12,7';
        // '5300,12' loses '5300' to ',12', and trim then leaves '12'. The lookahead leaves the
        // following comma in place, so neighbours stay separated.
        st.executeUpdate("update ini_file set hodnota = trim(both ',' from regexp_replace(hodnota, '(^|,)530[01](?=,|$)', '')) where fk_sekce = 'OPAC' and fk_klic in ('FondyDokumentu', 'FondyAutorit') and fk_pujc = 1");
        // A list emptied by that removal is deleted rather than kept as an empty value.
        st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic in ('FondyDokumentu', 'FondyAutorit') and fk_pujc = 1 and hodnota = ''");
        // kat1_7 rows are removed when a fixture record is on either side of them.
        st.executeUpdate("delete from kat1_7 where source_record_id in (" + records + ") or target_record_id in (" + records + ")");
        st.executeUpdate("delete from record_field where record_id in (" + records + ")");
        st.executeUpdate("delete from record_key where record_id in (" + records + ")");
        st.executeUpdate("delete from kat1_4 where record_id in (" + records + ")");
        st.executeUpdate("delete from kataut_1 where record_id in (" + records + ")");
        st.executeUpdate("delete from kat1_1 where record_id in (" + records + ")");
        st.executeUpdate("delete from kataut_4 where record_id in (" + records + ")");
        st.executeUpdate("delete from record where fk_fond in (5300, 5301, 5302, 5303)");
        st.executeUpdate("delete from styly where id_styl in (5300, 5301, 5302, 5303)");
        // Field types this class brings in: d246 from the worksheet test and the 610, 650, 953 and
        // a150 types; a100, a151 and the 245 types stay.
        st.executeUpdate("delete from field_type where id in ('d246', 'd610', 'd610.a', 'd953', 'd953.a', 'a150', 'a150.a', 'd650', 'd650.a')");
        st.executeUpdate("delete from def_fond where id_fond in (5300, 5301, 5302, 5303)");
        st.executeUpdate("delete from def_pujc where id_pujc = 5300");
        // the company registered with its address given twice
        String company = "(select id_uziv from uzivatele where username = 'rop9')";
        // Addresses are found through uziv_adresy, so they go before the loop removes the
        // uziv_adresy rows themselves.
        st.executeUpdate("delete from adresy where id_adresy in (select fk_adresy from uziv_adresy where fk_uziv in " + company + ")");
        // Every row of the company in these tables goes before its uzivatele row.
        for (String table : new String[] {"uziv_adresy", "uziv_kontakty", "uziv_prefs", "instituce", "def_uziv", "vaz_uziv_pujc", "ctenari"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv in " + company);
        }
        // Registration log rows name the user id as text in predmet, hence the ::text cast.
        st.executeUpdate("delete from opac_log_akce where typ = 'registration' and predmet in (select id_uziv::text from uzivatele where username = 'rop9')");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten in " + company);
        // The company's user row goes last, after every row that names it.
        st.executeUpdate("delete from uzivatele where username = 'rop9'");
        // rop1 and su go after the records, collections and operations that name them.
        st.executeUpdate("delete from osoby where fk_uziv in (5300, 5303)");
        st.executeUpdate("delete from def_uziv where fk_uziv in (5300, 5303)");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv in (5300, 5303)");
        st.executeUpdate("delete from uzivatele where id_uziv in (5300, 5303)");
    }

    /**
     * Opens its own connection per call and returns the first column of the first row as text; the
     * tests use it to read back what a request wrote.
     */
    private static String text(String sql) throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            // Gives null both when no row matches and when the first column is SQL NULL.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void anotherLibrarianCanNeitherOpenNorMailTheRecordsOfALibrariansPrivateCollection() throws Exception {
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Rop private shelf\"}");
        // replaceFirst with a greedy leading .* takes the id of the last savedObject in the body;
        // when there is none, the whole body comes back unchanged and the requests below then
        // fail.
        String collection = created.body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        // su did not make this collection, so opening its page must be answered with 403.
        HttpResponse<String> page = program.send(administrator, "GET", "/api/record-collections/" + collection + "/page", null);
        assertEquals(403, page.statusCode(), page.body());
        // Mailing the same collection as su is refused in the same way.
        HttpResponse<String> sent = program.send(administrator, "POST", "/api/record-collections/mail", "{\"recordCollection\":\"%s\",\"recipientEmail\":\"rop-other@reader.test\"}".formatted(collection));
        assertEquals(403, sent.statusCode(), sent.body());
    }

    @Test
    void aLibrarianWhoMakesACollectionInsideHisFavouritesStillGetsHisFavourites() throws Exception {
        HttpResponse<String> favourites = program.send(librarian, "GET", "/api/record-collections/favourites", null);
        // The favourites id is the first id of a body that must open with recordCollection;
        // otherwise the whole body comes back.
        String favouritesId = favourites.body().replaceFirst("(?s)^\\{\"recordCollection\":\\{\"id\":\"([^\"]+)\".*", "$1");
        // A child of the favourites named 'Aaa Rop inside favourites'; it lacks the 'Rop ' prefix,
        // so deleteFixture removes it as a collection of user 5300.
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Aaa Rop inside favourites\",\"parentCollection\":\"%s\"}".formatted(favouritesId));
        assertEquals(200, created.statusCode(), created.body());
        HttpResponse<String> again = program.send(librarian, "GET", "/api/record-collections/favourites", null);
        // The favourites request must still open with the same id, not with the new child.
        assertTrue(again.body().startsWith("{\"recordCollection\":{\"id\":\"" + favouritesId + "\""), again.body());
    }

    @Test
    void aVisitorIsNotToldOfASubcollectionOfAPublicCollectionThatIsPrivate() throws Exception {
        // The parent gets category …0003, the one the grid test gives its public lists; the child
        // gets …0002, the one the visitor test gives its private list.
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Rop open shelf\",\"recordCollectionCategory\":\"00000000-0000-4000-8000-000000000003\"}");
        String collection = created.body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        HttpResponse<String> child = program.send(librarian, "POST", "/api/record-collections", ("{\"name\":\"Rop own corner\",\"parentCollection\":\"%s\","
                + "\"recordCollectionCategory\":\"00000000-0000-4000-8000-000000000002\"}").formatted(collection));
        assertEquals(200, child.statusCode(), child.body());
        // A browser client with no sign-in lists the public collections.
        String shown = program.send(RunningProgram.browser(), "GET", "/api/record-collections/public", null).body();
        // The reluctant .*? takes the first hasSubcollections after the name 'Rop open shelf'; it
        // must be false, as the only child is private. When the name is missing the whole body
        // comes back and the check fails.
        assertEquals("false", shown.replaceFirst("(?s).*\"name\":\"Rop open shelf\".*?\"hasSubcollections\":(true|false).*", "$1"), shown);
    }

    @Test
    void reorderingTheItemsOfACollectionSavesTheirNewOrder() throws Exception {
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Rop reading shelf\"}");
        assertEquals(200, created.statusCode(), created.body());
        String collection = created.body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        for (String record : new String[] {LANTERN, MEADOW}) {
            // LANTERN is added before MEADOW, each into this collection only.
            HttpResponse<String> inserted = program.send(librarian, "POST", "/api/record-collections/items", "{\"record\":\"%s\",\"recordCollections\":[\"%s\"]}".formatted(record, collection));
            assertEquals(200, inserted.statusCode(), inserted.body());
        }
        // The item row of MEADOW; only this test adds items for it, and deleteFixture clears items
        // of LANTERN, MEADOW and DUSK at start.
        String meadowItem = text("select id from record_collection_item where record_id = '" + MEADOW + "'");
        // The new order lists only the meadow item; the expected result puts it at 1 and the
        // lantern item after it at 2.
        HttpResponse<String> reordered = program.send(librarian, "PUT", "/api/record-collections/" + collection + "/items/order", "[\"" + meadowItem + "\"]");
        assertEquals(200, reordered.statusCode(), reordered.body());
        assertEquals("1", text("select order_number from record_collection_item where record_id = '" + MEADOW + "'"));
        assertEquals("2", text("select order_number from record_collection_item where record_id = '" + LANTERN + "'"));
    }

    @Test
    void aLibrarianMailingTheRecordsOfACollectionIsToldInWordsThatTheyWereSent() throws Exception {
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Rop mailed shelf\"}");
        String collection = created.body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        // Mails the still empty collection to an address of the reader.test domain; the answer
        // must be 200 with the text Odesláno.
        HttpResponse<String> sent = program.send(librarian, "POST", "/api/record-collections/mail", "{\"recordCollection\":\"%s\",\"recipientEmail\":\"rop-friend@reader.test\"}".formatted(collection));
        assertEquals(200, sent.statusCode(), sent.body());
        assertTrue(sent.body().contains("\"text\":\"Odesláno\""), sent.body());
    }

    @Test
    void aCompanyRegisteredWithItsAddressGivenTwiceHasItStoredOnce() throws Exception {
        // the same address as the permanent one and again as the mailing one; equal addresses of the request are merged, the later kept
        String address = "{\"permanent\":%s,\"mailing\":%s,\"source\":{\"id\":0,\"text\":\"Interní\",\"external\":false},\"street\":\"Ropna 9\",\"city\":\"Brno\","
                + "\"country\":{\"id\":\"CZE\",\"text\":\"Česko\"},\"postalCode\":\"60200\"}";
        // Two addresses from the template: first permanent true and mailing false, then the
        // reverse, with the same street, city, country and postal code.
        HttpResponse<String> registered = program.send(administrator, "POST", "/api/users", "{\"kind\":\"INSTITUTION\",\"institutionName\":\"Rop Firma\",\"username\":\"rop9\","
                + "\"newPassword\":\"secret-rop9\",\"active\":true,\"readableDepartments\":[1],\"addresses\":[" + address.formatted(true, false) + "," + address.formatted(false, true) + "]}");
        // The registration must return a savedObject; the stored rows are checked next.
        assertTrue(registered.body().contains("\"savedObject\""), registered.body());
        // string_agg over the company's address links must yield one entry, 'Ropna 9 false true'
        // (street, je_trv, je_kor); two stored rows would give two entries joined by '; '.
        assertEquals("Ropna 9 false true", text("select string_agg(a.ul || ' ' || ua.je_trv || ' ' || ua.je_kor, '; ') from uziv_adresy ua join adresy a on a.id_adresy = ua.fk_adresy "
                + "join uzivatele u on u.id_uziv = ua.fk_uziv where u.username = 'rop9'"));
    }

    @Test
    void theFavouritesMadeForALibrarianAreNamedInTheLanguageOfTheLibrary() throws Exception {
        HttpResponse<String> favourites = program.send(librarian, "GET", "/api/record-collections/favourites", null);
        assertEquals(200, favourites.statusCode(), favourites.body());
        // The favourites made for rop1 must open with the recordCollection object and carry the
        // name Oblíbené.
        assertTrue(favourites.body().startsWith("{\"recordCollection\":{\"id\":") && favourites.body().contains("\"name\":\"Oblíbené\""), favourites.body());
    }

    /** Imports into the fond 5300 a MARC-XML record of a leader and the title only (no control fields). */
    private HttpResponse<String> importMarcXml(String title) throws Exception {
        // The title goes into the XML as it is, so callers pass text without markup characters.
        String xml = "<record xmlns=\"http://www.loc.gov/MARC21/slim\"><leader>00000nam a2200000 a 4500</leader>"
                + "<datafield tag=\"245\" ind1=\"0\" ind2=\"0\"><subfield code=\"a\">" + title + "</subfield></datafield></record>";
        // The port the program listens on, read from its Spring environment.
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        // Built by hand so the body can be sent as application/xml while JSON is asked for in
        // return.
        return librarian.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/records/import/marc21?fond=5300"))
                .header("Accept", "application/json").header("Content-Type", "application/xml").POST(HttpRequest.BodyPublishers.ofString(xml)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void aMarcXmlRecordWithoutControlFieldsIsImportedIntoTheFond() throws Exception {
        // Import answered with 200, then the title must be found in a d245 $a row of a fond 5300
        // record of that name.
        HttpResponse<String> imported = importMarcXml("Rop Hollow roads");
        assertEquals(200, imported.statusCode(), imported.body());
        assertEquals("Rop Hollow roads", text("select f.text_value from record_field f join record r on r.id = f.record_id "
                + "where r.fk_fond = 5300 and f.field_code = 'd245' and f.subfield_code = 'a' and r.name = 'Rop Hollow roads'"));
    }

    @Test
    void aRecordSavedThroughTheProgramIsFoundInTheDocumentIndexByItsInitialLetters() throws Exception {
        // Each run imports this title once and deleteFixture drops imports of fond 5300, so the
        // index finds exactly one.
        HttpResponse<String> imported = importMarcXml("Rop Čtvrtá cesta");
        assertEquals(200, imported.statusCode(), imported.body());
        // The prefix is the lower-case start of the title, percent-encoded as UTF-8.
        String index = program.send(librarian, "GET", "/api/search?type=document-index&fond=5300&prefix=rop%20%C4%8Dtv", null).body();
        assertEquals(true, index.contains("\"totalElements\":1,") && index.contains("Rop Čtvrtá cesta"), index);
    }

    @Test
    void aRecordSavedThroughTheProgramIsFoundInTheDocumentIndexByItsExactInitialLetters() throws Exception {
        HttpResponse<String> imported = importMarcXml("Rop Žlutý most");
        assertEquals(200, imported.statusCode(), imported.body());
        // diacriticalPrefix carries the lower-case start of the title with its accents,
        // percent-encoded the same way.
        String index = program.send(librarian, "GET", "/api/search?type=document-index&fond=5300&diacriticalPrefix=rop%20%C5%BElut%C3%BD", null).body();
        assertEquals(true, index.contains("\"totalElements\":1,") && index.contains("Rop Žlutý most"), index);
    }

    @Test
    void deletingTheHoldingOfTheBranchLeavesTheRecordOfTheLibraryNotDeleted() throws Exception {
        // The id of the branch holding is read from the database, then deleted through the API by
        // su.
        String branchHolding = text("select id from record_holding where record_id = '" + LANTERN + "' and department_id = 5300");
        HttpResponse<String> deleted = program.send(administrator, "POST", "/api/record-holdings/delete", "{\"recordHolding\":\"" + branchHolding + "\"}");
        assertEquals(200, deleted.statusCode(), deleted.body());
        assertEquals(null, text("select id from record_holding where record_id = '" + LANTERN + "' and department_id = 5300"));
        // The record must keep status 4, the value it was inserted with.
        assertEquals("4", text("select record_status_id from record where id = '" + LANTERN + "'"));
    }

    @Test
    void deletingTheHoldingOfTheBranchLeavesTheExemplarOfTheLibrary() throws Exception {
        // DUSK's branch holding goes, while its holding at department 1 and exemplar 5310 stay.
        String branchHolding = text("select id from record_holding where record_id = '" + DUSK + "' and department_id = 5300");
        HttpResponse<String> deleted = program.send(administrator, "POST", "/api/record-holdings/delete", "{\"recordHolding\":\"" + branchHolding + "\"}");
        assertEquals(200, deleted.statusCode(), deleted.body());
        assertEquals(null, text("select id from record_holding where record_id = '" + DUSK + "' and department_id = 5300"));
        // the library's exemplar is not marked deleted (status 0)
        assertEquals(null, text("select fk_status from kat1_5 where id_ex = 5310"));
    }

    @Test
    void theDiscardedHoldingOfTheBranchIsStillListedAsDiscarded() throws Exception {
        // MEADOW has no branch holding in the fixture, so one is added first.
        assertEquals(200, program.send(administrator, "POST", "/api/record-holdings", "{\"record\":\"" + MEADOW + "\",\"department\":5300}").statusCode());
        String branchHolding = text("select id from record_holding where record_id = '" + MEADOW + "' and department_id = 5300");
        HttpResponse<String> discarded = program.send(administrator, "POST", "/api/record-holdings/discard", "{\"recordHolding\":\"" + branchHolding + "\"}");
        assertEquals(200, discarded.statusCode(), discarded.body());
        String holdings = program.send(administrator, "GET", "/api/record-holdings?record=" + MEADOW, null).body();
        // The listing must show the branch holding with department 5300 and discarded true, in
        // this exact field order.
        assertTrue(holdings.contains("{\"id\":\"" + branchHolding + "\",\"recordId\":\"" + MEADOW + "\",\"department\":{\"id\":5300,\"name\":\"Rop branch\",\"text\":\"Rop branch\"},\"discarded\":true,"), holdings);
    }

    @Test
    void theHoldingOfTheBranchWhoseCopyWasDeletedIsDiscarded() throws Exception {
        // the sparrow book is held by the library and by the branch, which has a copy of it
        String sparrow = "00000000-0000-4000-8000-000000005334";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The sparrow book is inserted here rather than in start; its fond 5300 and exemplar
            // id 5334 are covered by deleteFixture.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5300, 4, 'Rop Sparrow book', 1, %s, %s)".formatted(sparrow, EVENT, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5334)".formatted(sparrow));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %2$s), ('%1$s', 5300, %2$s)".formatted(sparrow, EVENT));
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values ('%s', 'd245', 0, 'a', 0, 'Rop Sparrow book', true, now())".formatted(sparrow));
            // Exemplar 5334 belongs to the branch (fk_pujc 5300), unlike 5310 and 5320, which
            // belong to department 1.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_dokfond, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(5334, '%s', 5334, 5300, 5300, 'ROP-5334', 'Rop S 5334', 'ROP5334', 1, now(), 0)".formatted(sparrow));
        }
        // The copy is deleted first; the discard below then has to succeed for the branch holding.
        assertEquals(200, program.send(administrator, "POST", "/api/exemplars/delete", "{\"exemplars\":[5334]}").statusCode());
        String branchHolding = text("select id from record_holding where record_id = '" + sparrow + "' and department_id = 5300");
        HttpResponse<String> discarded = program.send(administrator, "POST", "/api/record-holdings/discard", "{\"recordHolding\":\"" + branchHolding + "\"}");
        assertEquals(200, discarded.statusCode(), discarded.body());
        // A set discardion_event_id shows the holding was discarded.
        assertTrue(text("select discardion_event_id from record_holding where id = '" + branchHolding + "'") != null);
    }

    @Test
    void aFieldAddedToTheWorksheetOfTheFondIsShownAfterTheCachesAreCleared() throws Exception {
        String definitions = "/api/field-types/fond-field-definitions?fond=5300";
        // Before the new rows exist, d246 must be absent from the definitions.
        assertEquals(false, program.send(administrator, "GET", definitions, null).body().contains("\"id\":\"d246\""));
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // d246 is a new type, so a second run needs deleteFixture to have removed it.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values ('d246', 'Rop varying title', 'TEXT', 0, true, 1, 'physical')");
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (5300, 246, '', 2, 0, 3, 0)");
        }
        // The rows were written straight to the database, so the definitions are read again only
        // after the caches are cleared.
        assertEquals(200, program.send(administrator, "GET", "/api/cache/invalidate-all", null).statusCode());
        HttpResponse<String> cleared = program.send(administrator, "GET", definitions, null);
        assertEquals(200, cleared.statusCode(), cleared.body());
        assertEquals(true, cleared.body().contains("\"id\":\"d246\""), cleared.body());
    }

    @Test
    void aMergeOfFieldsTheTargetFondLacksOffersToContinueWithoutThem() throws Exception {
        // the records carry a leader that the fond's worksheet does not define
        HttpResponse<String> merged = program.send(administrator, "POST", "/api/records/merge",
                "{\"target\":\"" + LANTERN + "\",\"sources\":[\"" + MEADOW + "\"],\"mergeDetail\":true}");
        // Without the ignore flag the merge answers with a continuation naming
        // ignoreTargetFondMissingFieldDefinition as the field to enable.
        assertEquals(true, merged.body().contains("\"continuation\":{") && merged.body().contains("\"fieldToEnable\":\"ignoreTargetFondMissingFieldDefinition\""), merged.body());
        // The source MEADOW keeps status 4, so nothing was merged.
        assertEquals("4", text("select record_status_id from record where id = '" + MEADOW + "'"));
    }

    @Test
    void aMergeRefusedForFieldsTheTargetFondLacksSaysSoInWords() throws Exception {
        // With the flag sent as false, the answer must carry the error text naming both records.
        HttpResponse<String> merged = program.send(administrator, "POST", "/api/records/merge",
                "{\"target\":\"" + LANTERN + "\",\"sources\":[\"" + MEADOW + "\"],\"mergeDetail\":true,\"ignoreTargetFondMissingFieldDefinition\":false}");
        assertTrue(merged.body().contains("\"Chyba při slučování polí záznamu Rop Meadow songs do záznamu Rop Lanterns of Kvell\""), merged.body());
    }

    @Test
    void theAdministratorChangesTheStatusOfADocumentWithoutDirectory() throws Exception {
        // Sets MEADOW to status 3 through the API; the value is then read back from the record
        // row.
        HttpResponse<String> changed = program.send(administrator, "POST", "/api/records/status", "{\"record\":\"" + MEADOW + "\",\"status\":3}");
        assertEquals(200, changed.statusCode(), changed.body());
        assertEquals("3", text("select record_status_id from record where id = '" + MEADOW + "'"));
    }

    @Test
    void clearingTheSecondRepetitionOfASubfieldKeepsTheFirst() throws Exception {
        // %23 encodes '#', so appending 0 or 1 addresses d245#0.b#0 and d245#0.b#1, the first and
        // second repetition of subfield b.
        String subtitle = "/api/records/v2/" + LANTERN + "/fields/d245%230.b%23";
        assertEquals(200, program.send(administrator, "POST", subtitle + "0", "{\"value\":\"Rop first subtitle\"}").statusCode());
        assertEquals(200, program.send(administrator, "POST", subtitle + "1", "{\"value\":\"Rop second subtitle\"}").statusCode());
        // A POST with no body to the second repetition clears it.
        HttpResponse<String> cleared = program.send(administrator, "POST", subtitle + "1", null);
        assertEquals(200, cleared.statusCode(), cleared.body());
        // string_agg over every b subfield of LANTERN must give only the first value; any
        // remaining second value would appear after ', '.
        assertEquals("Rop first subtitle", text("select string_agg(text_value, ', ') from record_field where record_id = '" + LANTERN + "' and field_code = 'd245' and subfield_code = 'b'"));
    }

    @Test
    void aTitleOfARepetitionPastTheExistingOnesIsAddedAfterThem() throws Exception {
        // the lanterns have one title; the field asked for is the third one
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        // Asks for d245#2.a#0, field repetition 2, while LANTERN has only repetition 0; it uses
        // its own request for a 30-second timeout.
        HttpResponse<String> set = administrator.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/records/v2/" + LANTERN + "/fields/d245%232.a%230"))
                .header("Accept", "application/json").header("Content-Type", "application/json").timeout(Duration.ofSeconds(30))
                .POST(HttpRequest.BodyPublishers.ofString("{\"value\":\"Rop Lanterns again\"}")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, set.statusCode(), set.body());
        assertEquals(true, set.body().contains("Rop Lanterns again"), set.body());
        // The new title must be stored at field_index 1, right after the existing one, not at 2.
        assertEquals("1", text("select field_index from record_field where record_id = '" + LANTERN + "' and field_code = 'd245' and text_value = 'Rop Lanterns again'"));
    }

    @Test
    void theAdministratorEditsAgainARecordHeEditedLast() throws Exception {
        // su edits EMBER, whose fixture operation records him as the last editor.
        HttpResponse<String> edited = program.send(administrator, "POST", "/api/records/v2/" + EMBER + "/fields/d245%230.b%230", "{\"value\":\"Rop ember subtitle\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        assertEquals("Rop ember subtitle", text("select text_value from record_field where record_id = '" + EMBER + "' and field_code = 'd245' and subfield_code = 'b'"));
    }

    @Test
    void deletingAnExemplarIsListedInTheRecordsOperationsAsAnExemplarDeletion() throws Exception {
        // Deletes exemplar 5320 of EMBER.
        HttpResponse<String> deleted = program.send(administrator, "POST", "/api/exemplars/delete", "{\"exemplars\":[5320]}");
        assertEquals(200, deleted.statusCode(), deleted.body());
        // Operations of EMBER, newest first.
        String operations = program.send(administrator, "GET", "/api/search?kind=record-operation&record=" + EMBER + "&sorting=-date", null).body();
        // The reluctant .*? picks the first, newest, operation; its type id must be 53.
        assertEquals("53", operations.replaceFirst("(?s)^.*?\"recordOperationType\":\\{\"id\":(\\d+).*", "$1"), operations);
    }

    @Test
    void aBookShowsTheNewHeadingOfThePersonItNamesAfterThePersonIsRenamed() throws Exception {
        // Renames HERON through the a100 $a field.
        HttpResponse<String> renamed = program.send(administrator, "POST", "/api/records/v2/" + HERON + "/fields/a100%230.a%230", "{\"value\":\"Rop Heron, Adela\"}");
        assertEquals(200, renamed.statusCode(), renamed.body());
        // A new client with no sign-in reads the book.
        HttpResponse<String> book = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + HERON_BOOK, null);
        assertEquals(200, book.statusCode(), book.body());
        // The old name is searched with its closing quote, since 'Rop Heron, Adela' also starts
        // with 'Rop Heron, Ada'.
        assertTrue(book.body().contains("\"text\":\"Rop Heron, Adela\",\"kind\":\"record\"") && !book.body().contains("\"Rop Heron, Ada\""), book.body());
    }

    @Test
    void theAuthorityIndexShowingOnlyUsedAuthoritiesListsThePersonABookSavedThroughTheProgramNames() throws Exception {
        // Saving the book through the program precedes the index check.
        HttpResponse<String> edited = program.send(administrator, "POST", "/api/records/v2/" + HERON_BOOK + "/fields/d245%230.b%230", "{\"value\":\"Rop heron subtitle\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        // The index of persons fond 5301, read with no sign-in; start set it to show only
        // authorities in use.
        String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=authority-index&fond=5301", null).body();
        assertTrue(index.contains(HERON), index);
    }

    @Test
    void theAuthorityIndexShowingOnlyUsedAuthoritiesListsThePersonKeptOfAPersonMergedIntoHimThatABookNames() throws Exception {
        // The wren book is saved through the program before the merge.
        HttpResponse<String> edited = program.send(administrator, "POST", "/api/records/v2/" + WREN_BOOK + "/fields/d245%230.b%230", "{\"value\":\"Rop wren subtitle\"}");
        assertEquals(200, edited.statusCode(), edited.body());
        // WREN merges into WREN_KEPT; mergeDetail false.
        HttpResponse<String> merged = program.send(administrator, "POST", "/api/records/merge", "{\"target\":\"" + WREN_KEPT + "\",\"sources\":[\"" + WREN + "\"],\"mergeDetail\":false}");
        assertTrue(merged.body().contains("\"finished\":true"), merged.body());
        String index = program.send(HttpClient.newHttpClient(), "GET", "/api/search?type=authority-index&fond=5301", null).body();
        // WREN is matched with a closing quote so the check hits its id exactly.
        assertTrue(index.contains(WREN_KEPT) && !index.contains(WREN + "\""), index);
    }

    @Test
    void aCataloguerChangingThePlaceOfABookInTheRecordEditorSavesTheLinkToTheNewPlace() throws Exception {
        // The body sends only recordId; the name is expected to come from the linked place.
        HttpResponse<String> set = program.send(administrator, "POST", "/api/records/v2/" + PLACE_BOOK + "/fields/d953%230.a%230", "{\"recordId\":\"" + KVELL + "\"}");
        assertEquals(200, set.statusCode(), set.body());
        // text_value and target_record_id joined by '|' must be 'Rop Kvell' and KVELL's id.
        assertEquals("Rop Kvell|" + KVELL, text("select text_value || '|' || target_record_id from record_field where record_id = '" + PLACE_BOOK + "' and field_code = 'd953' and subfield_code = 'a'"));
    }

    @Test
    void aCataloguerSettingAsTheBookPlaceAPlaceHeCreatedInTheEditorSavesTheLinkToIt() throws Exception {
        // Opens a new authority editation in places fond 5302.
        HttpResponse<String> created = program.send(administrator, "POST", "/api/record-editations", "{\"subkind\":\"authority\",\"fond\":5302}");
        // The reluctant .*? takes the first id that follows "type":"authority", the editation id.
        String editation = created.body().replaceFirst("(?s)^.*?\"type\":\"authority\",\"id\":\"([^\"]+)\".*", "$1");
        // The first recordId in the same body is the place record being created.
        String place = created.body().replaceFirst("(?s)^.*?\"recordId\":\"([^\"]+)\".*", "$1");
        program.send(administrator, "POST", "/api/record-editations/v2/" + editation + "/fields/a151%230.a%230", "{\"value\":\"Rop Brodek\"}");
        // The place is named and then published; publishing must return draft false before the
        // link is set.
        assertTrue(program.send(administrator, "POST", "/api/record-editations/" + editation + "/publish", null).body().contains("\"draft\":false"), created.body());
        // The link is set on PLACELESS_BOOK, which had no d953 row.
        HttpResponse<String> set = program.send(administrator, "POST", "/api/records/v2/" + PLACELESS_BOOK + "/fields/d953%230.a%230", "{\"recordId\":\"" + place + "\"}");
        assertEquals(200, set.statusCode(), set.body());
        assertEquals("Rop Brodek|" + place, text("select text_value || '|' || target_record_id from record_field where record_id = '" + PLACELESS_BOOK + "' and field_code = 'd953' and subfield_code = 'a'"));
    }

    @Test
    void aCataloguerSettingAsTheBookTopicASubjectNamingAPersonMergedIntoAnotherSavesTheKeptPersonsName() throws Exception {
        // FINCH merges into FINCH_KEPT before the topic is set.
        HttpResponse<String> merged = program.send(administrator, "POST", "/api/records/merge", "{\"target\":\"" + FINCH_KEPT + "\",\"sources\":[\"" + FINCH + "\"],\"mergeDetail\":false}");
        assertTrue(merged.body().contains("\"finished\":true"), merged.body());
        // Sets the topic to FINCH_SUBJECT, whose heading links the merged FINCH.
        HttpResponse<String> set = program.send(administrator, "POST", "/api/records/v2/" + FINCH_BOOK + "/fields/d650%230.a%230", "{\"recordId\":\"" + FINCH_SUBJECT + "\"}");
        assertEquals(200, set.statusCode(), set.body());
        // The saved text must be the kept person's name, while the target stays the subject.
        assertEquals("Rop Finch, Ilona|" + FINCH_SUBJECT, text("select text_value || '|' || target_record_id from record_field where record_id = '" + FINCH_BOOK + "' and field_code = 'd650' and subfield_code = 'a'"));
    }

    @Test
    void aBookNamingADocumentMergedIntoAnotherShowsTheNameOfTheDocumentKept() throws Exception {
        // Three records of fond 5300, covered by deleteFixture through their fond.
        String kept = "00000000-0000-4000-8000-000000005321", twin = "00000000-0000-4000-8000-000000005322", songbook = "00000000-0000-4000-8000-000000005323";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Two formatted parts with the same four arguments: the first uses %1$s and %4$s, the
            // second %2$s, %3$s and %4$s.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%1$s', 5300, 4, 'Rop Kept songs', 1, %4$s, %4$s), "
                    .formatted(kept, twin, songbook, EVENT) + "('%2$s', 5300, 4, 'Rop Twin songs', 1, %4$s, %4$s), ('%3$s', 5300, 4, 'Rop Songbook', 1, %4$s, %4$s)".formatted(kept, twin, songbook, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5321), ('%s', 5322), ('%s', 5323)".formatted(kept, twin, songbook));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %4$s), ('%2$s', 1, %4$s), ('%3$s', 1, %4$s)".formatted(kept, twin, songbook, EVENT));
            // the songbook names the twin songs (610 $a, linking them)
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, target_record_id, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Rop Kept songs', null, true, now()), ('%2$s', 'd245', 0, 'a', 0, 'Rop Twin songs', null, true, now()), "
                    + "('%3$s', 'd245', 0, 'a', 0, 'Rop Songbook', null, true, now()), ('%3$s', 'd610', 0, 'a', 0, 'Rop Twin songs', '%2$s', true, now())").formatted(kept, twin, songbook));
        }
        // The twin merges into the kept songs; the songbook's d610 link points at the twin.
        HttpResponse<String> merged = program.send(administrator, "POST", "/api/records/merge", "{\"target\":\"" + kept + "\",\"sources\":[\"" + twin + "\"],\"mergeDetail\":false}");
        assertTrue(merged.body().contains("\"finished\":true"), merged.body());
        HttpResponse<String> book = program.send(HttpClient.newHttpClient(), "GET", "/api/records/" + songbook, null);
        // The songbook's recordLink must now carry the kept record's id, fond 5300 and name.
        assertTrue(book.body().contains("\"recordLink\":{\"id\":\"" + kept + "\",\"fond\":{\"id\":5300,\"text\":\"Rop books\"},\"text\":\"Rop Kept songs\""), book.body());
    }

    @Test
    void aCataloguerLinkingADeletedPersonAsTheBookSubjectIsRefused() throws Exception {
        String book = "00000000-0000-4000-8000-000000005340", gone = "00000000-0000-4000-8000-000000005341";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Only the person gets a deletion_event_id; the book's is explicitly null.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id, deletion_event_id) values "
                    + "('%1$s', 5300, 4, 'Rop Gone book', 1, %3$s, %3$s, null), ('%2$s', 5301, 13, 'Rop Gone, Eva', 1, %3$s, %3$s, %3$s)".formatted(book, gone, EVENT));
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 5340)".formatted(book));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 5341, 'Rop Gone, Eva')".formatted(gone));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%1$s', 1, %3$s), ('%2$s', 1, %3$s)".formatted(book, gone, EVENT));
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Rop Gone book', true, now()), ('%2$s', 'a100', 0, 'a', 0, 'Rop Gone, Eva', true, now())").formatted(book, gone));
        }
        // Links the deleted person as the book's subject.
        HttpResponse<String> set = program.send(administrator, "POST", "/api/records/v2/" + book + "/fields/d610%230.a%230", "{\"recordId\":\"" + gone + "\"}");
        // The body must say the constraints are not satisfied.
        assertTrue(set.body().contains("does not satisfy the necessary constraints"), set.body());
        // No d610 row may be written for the book.
        assertEquals(null, text("select text_value from record_field where record_id = '" + book + "' and field_code = 'd610'"));
    }

    @Test
    void anAuthorityCopiedDoesNotKeepTheControlNumberOfTheOriginal() throws Exception {
        // A person in fond 5301 carrying an a1 field alongside its name.
        String ibis = "00000000-0000-4000-8000-000000005346";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 5301, 13, 'Rop Ibis, Ola', 1, %s, %s)".formatted(ibis, EVENT, EVENT));
            st.executeUpdate("insert into kataut_4 (record_id, id_aut, nazev) values ('%s', 5346, 'Rop Ibis, Ola')".formatted(ibis));
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(ibis, EVENT));
            // The a1 row has no subfield code or index, only the text ROPAUT5346.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'a1', 0, null, null, 'ROPAUT5346', true, now()), ('%1$s', 'a100', 0, 'a', 0, 'Rop Ibis, Ola', true, now())").formatted(ibis));
        }
        // Copies into the same fond with metadata and without files.
        HttpResponse<String> copy = program.send(administrator, "POST", "/api/records/copy", "{\"source\":\"" + ibis + "\",\"targetFond\":5301,\"copyMetadata\":true,\"copyFiles\":false}");
        assertEquals(200, copy.statusCode(), copy.body());
        // the copy has the name, not the 001 of the original
        assertEquals("a100 Rop Ibis, Ola", text("select string_agg(f.field_code || ' ' || f.text_value, '; ' order by f.field_code) from record_field f join record r on r.id = f.record_id "
                + "where r.fk_fond = 5301 and r.name = 'Rop Ibis, Ola' and r.id <> '" + ibis + "'"));
    }

    @Test
    void aVisitorsOwnListsOfTheSameOrderFollowTheCzechAlphabet() throws Exception {
        // a visitor (not signed in) keeps his lists in memory: his favourites made a private list 'Čtení na léto', then new favourites
        HttpClient visitor = RunningProgram.browser();
        // Id of the favourites of a browser client with no sign-in, taken from the start of the
        // body.
        String favourites = program.send(visitor, "GET", "/api/record-collections/favourites", null).body().replaceFirst("(?s)^\\{\"recordCollection\":\\{\"id\":\"([^\"]+)\".*", "$1");
        // Renames the favourites to 'Čtení na léto' and puts them in category …0002.
        HttpResponse<String> renamed = program.send(visitor, "PUT", "/api/record-collections/" + favourites,
                "{\"recordCollection\":\"%s\",\"name\":\"Čtení na léto\",\"recordCollectionCategory\":\"00000000-0000-4000-8000-000000000002\"}".formatted(favourites));
        assertEquals(200, renamed.statusCode(), renamed.body());
        // Asking for the favourites again must answer 200.
        assertEquals(200, program.send(visitor, "GET", "/api/record-collections/favourites", null).statusCode());
        // The list names are collected in order of appearance by a pattern over the
        // recordCollection objects.
        String lists = program.send(visitor, "GET", "/api/record-collections", null).body();
        // both of order 1; Č comes right after C, before F, as the lists kept in the database are sorted
        assertEquals("Čtení na léto|Favourites", String.join("|", java.util.regex.Pattern.compile("\"recordCollection\":\\{\"id\":\"[^\"]+\",\"name\":\"([^\"]+)\"").matcher(lists).results().map(m -> m.group(1)).toList()), lists);
    }

    @Test
    void thePrintOfACollectionIsHeadedInTheLanguageOfTheLibrary() throws Exception {
        // the print exporter of record collections, as RecordCollectionConfig registers it under the exports licence
        cz.sollania.portaro.config.RecordCollectionConfig config = program.ctx.getBean(cz.sollania.portaro.config.RecordCollectionConfig.class);
        // Turns a template path into a print exporter for record collections, built from beans of
        // the running context.
        java.util.function.Function<String, cz.sollania.portaro.export.Exporter<?>> printExporterByPath = templatePath -> new cz.sollania.portaro.record.collection.export.RecordCollectionTemplatedExporter<>("records.html",
                cz.sollania.portaro.template.BasicTemplateDescriptor.parse(templatePath), program.ctx.getBean("templateEngine", cz.sollania.portaro.template.TemplateEngine.class),
                (cz.sollania.portaro.commons.localization.Translator<cz.sollania.portaro.department.Department>) program.ctx.getBean("translator"), config.recordsByCollectionIdLoaderDepartmentedProvider(),
                (cz.sollania.portaro.commons.contextual.ContextualProvider<cz.sollania.portaro.department.Department, org.springframework.core.convert.converter.Converter<java.util.UUID, String>>) program.ctx.getBean("recordIdToRecordDetailUrlConverterProvider"),
                (cz.sollania.portaro.view.ViewableItemsTypedConverter<cz.sollania.portaro.record.Record, Object>) program.ctx.getBean("recordsToViewableRecordParagraphItemsConverter"));
        // Registered under the same prefix that the export target below starts with.
        program.ctx.getBean(cz.sollania.portaro.export.ExporterResolver.class).addFactory("record-collection-records-print:",
                new cz.sollania.portaro.commons.convert.PrefixRemovingStringToEConverter<>("record-collection-records-print:", printExporterByPath));
        // The printed collection is new and empty, so the page shows the heading checked below.
        HttpResponse<String> created = program.send(librarian, "POST", "/api/record-collections", "{\"name\":\"Rop printed shelf\"}");
        String collection = created.body().replaceFirst("(?s).*\"savedObject\":\\{\"id\":\"([^\"]+)\".*", "$1");
        // The target is the factory's prefix followed by html/record-collection-print.vtl.
        HttpResponse<String> print = program.send(librarian, "GET", "/export?object=" + collection + "&target=record-collection-records-print:html/record-collection-print.vtl", null);
        assertEquals(200, print.statusCode(), print.body());
        // headed by what it is, then named by its name
        assertTrue(print.body().contains("<h1>Kolekce z&aacute;znamů</h1>"), print.body());
    }

    @Test
    void theHistoryOfAVisitorsFavouritesKeptInMemoryIsShown() throws Exception {
        // a visitor's favourites are kept in memory, their creation event only made, never stored
        HttpClient visitor = RunningProgram.browser();
        // Id of a fresh visitor's favourites, taken from the start of the body.
        String favourites = program.send(visitor, "GET", "/api/record-collections/favourites", null).body().replaceFirst("(?s)^\\{\"recordCollection\":\\{\"id\":\"([^\"]+)\".*", "$1");
        HttpResponse<String> events = program.send(visitor, "GET", "/api/record-collections/" + favourites + "/events", null);
        assertEquals(200, events.statusCode(), events.body());
        // The events of those favourites must be an empty JSON array.
        assertEquals("[]", events.body());
    }
}
