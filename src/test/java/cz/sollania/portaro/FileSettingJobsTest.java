/*
 * Seeds a database with users, departments' settings, fonds, records, loans, directories and files
 * under fixed ids, starts the program once and drives it over HTTP, checking file uploads,
 * downloads and zips, access refusals, file search filters, custom stylesheets, settings,
 * thumbnails, blob directories, file ordering and IP filter rows. Every test reaches the program
 * through the static program field, which start sets after the seed rows are written and stop
 * closes. deleteFixture runs both before seeding and after stopping, so rows left by a run that
 * never reached stop do not collide with the fixed ids. Tests that change settings or add rows
 * restore them in a finally block or leave them to deleteFixture.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import cz.sollania.portaro.file.FileAccessType;

/**
 * Jobs of files and settings of the running program over HTTP (fixture id 585: the reader fsj1, his person record of
 * fond 585; 586 the librarian fsj2; 587 the librarian fsj3 of no department; directories 5860-5861 the root department's
 * custom files; 5870 a directory of plans, 5857 a PDF in it with the appserver's thumbnail and text; 5880 a directory of files 5881-5882 in order; document 5856 of fond 586 without a file directory; 5890-5891 a row of the
 * file show filter and its IP matchers).
 */
class FileSettingJobsTest {

    /**
     * Record ids used in SQL text and in request paths. BOOK_ONE and BOOK_TWO are seeded in start;
     * BOOK_THREE is inserted only by the cover transfer test, yet deleteFixture always removes it
     * together with its directory and files.
     */
    private static final String BOOK_ONE = "00000000-0000-4000-8000-000000005851";
    private static final String BOOK_TWO = "00000000-0000-4000-8000-000000005852";
    private static final String BOOK_THREE = "00000000-0000-4000-8000-000000005856";

    /**
     * Stays null when start throws before RunningProgram.start returns, which is why stop checks
     * it before closing.
     */
    private static RunningProgram program;

    /**
     * Runs once for the class. Every seed row is written and the connection closed before
     * RunningProgram.start at the end of this method.
     */
    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clearing first lets a rerun insert the same fixed ids after an earlier run that died
            // before stop.
            deleteFixture(st);
            // Each setting is deleted under all departments before one row for department 1 is
            // inserted, so the value is the same on every run whatever an earlier run or
            // installation left.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_USER', 'Login', 1, 'Username-Password')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'ServerUrl'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC', 'ServerUrl', 1, 'http://localhost')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'user' and fk_klic = 'discountRequestEnabled'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('user', 'discountRequestEnabled', 1, 'true')");
            // the identification documents of a reader are filed under his person record of fond 585
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (585, 'Fsj persons', 585, true, true, false, true, false, true, false, false, false, 'user_person', 'a100.a')");
            // on conflict do nothing, because deleteFixture never removes these field types and a
            // second run would otherwise fail on a duplicate id.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('a100', 'Person', 'TEXT', 0, true, 1, 'physical'), ('a100.a', 'Person name', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Style 585 shows field 100 and its subfield a, the field that entry_field_type_id
            // 'a100.a' of fond 585 names.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values (585, 100, '', 1, 0, 3, 0), (585, 100, 'a', 1, 1, 3, 0)");
            // The password is hashed with BCrypt on every run; the random salt changes the hash,
            // but it still matches "secret-fsj1", which the tests send through basicAuthorization.
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (585, 'Fsj Reader', 'Reader Fsj', 'fsj1', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-fsj1")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (585, 'Reader', 'Fsj')");
            st.executeUpdate("insert into vaz_cten_pujc (fk_uziv_cten, fk_pujc) values (585, 1)");
            // the root department's custom files: Fsj custom (its root custom directory) / Fsj design / fsj-old.css
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (5860, null, 0, 'Fsj custom', 1), (5861, 5860, 1, 'Fsj design', 1)");
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (5862, 'Fsj old style', 'fsj-old.css', 5, 5861, 0, 'p {} '::bytea)");
            st.executeUpdate("insert into opac_custom_dirs (fk_pujc, fk_fulltext_skupina) values (1, 5860)");
            // fsj2 is a librarian of the root department, who keeps folders and files
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (586, 'Fsj Librarian', 'Librarian Fsj', 'fsj2', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-fsj2")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (586, 'Librarian', 'Fsj')");
            // fsj2 gets level 99 and je_servis_www true; fsj3, added by its own test, gets 50 and
            // false and no vaz_uziv_pujc row, and the tests rely on that difference.
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (586, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (586, 1)");
            // fsj1 has lent two books of fond 586, each with a cover image file named cover.png
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_LOAN' and fk_klic = 'LoansEnabled'");
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('OPAC_LOAN', 'LoansEnabled', 1, 'true')");
            st.executeUpdate("delete from ini_file where fk_sekce = 'file' and fk_klic = 'thumbnailAppserverOmitEnabled'");
            // Starts as true; the appserver thumbnail test switches it to false and writes true
            // back in its finally block.
            st.executeUpdate("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('file', 'thumbnailAppserverOmitEnabled', 1, 'true')");
            // the newest documents are the shown fond 586's records of new exemplars of status 585 (the two lent books
            // with covers; added to the installation's lists)
            for (String[] shown : new String[][] {{"OPAC", "FondyDokumentu", "586"}, {"record.search.newest", "exemplarStatuses", "585"}}) {
                // Appends the item only when it is not already a whole item: wrapping the value in
                // commas makes like match items only, so '5,58' becomes ',5,58,', does not match
                // '%,586,%', and turns into '5,58,586'. %% gives a literal % after formatting, and
                // %1$s to %3$s pick the triple's parts.
                st.executeUpdate(("update ini_file set hodnota = hodnota || ',%3$s' where fk_sekce = '%1$s' and fk_klic = '%2$s' and fk_pujc = 1 "
                        + "and ',' || hodnota || ',' not like '%%,%3$s,%%'").formatted(shown[0], shown[1], shown[2]));
                // Inserts the list with just this item when department 1 has no row, so of the two
                // statements only one changes anything. deleteFixture later removes the item and
                // deletes a row it leaves empty.
                st.executeUpdate(("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) select '%1$s', '%2$s', 1, '%3$s' "
                        + "where not exists (select 1 from ini_file where fk_sekce = '%1$s' and fk_klic = '%2$s' and fk_pujc = 1)").formatted(shown[0], shown[1], shown[2]));
            }
            st.executeUpdate("insert into def_ctenkat (id_ctenkat, nazev, poradi, je_pujc, je_upom, je_skupina) values ('FS5', 'Fsj reader', 585, true, true, false)");
            // Registration runs from 10 days ago to 300 days ahead, so the reader is registered on
            // the day the tests run.
            st.executeUpdate("insert into ctenari (fk_uziv, fk_ctenkat, fk_pujc, bar_cod, dat_reg, kon_reg, je_povol, je_blokovan, typ_tisk_upom, typ_tisk_reze) values (585, 'FS5', 1, 'FSJR585', current_date - 10, current_date + 300, true, false, '1', '1')");
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id) values (586, 'Fsj books', 586, false, true, false, true, true, true, false, false, false, 'standard')");
            st.executeUpdate("insert into def_status (id_status, nazev, je_vypuc, je_reze) values (585, 'Fsj lendable', true, true)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (585, 'Fsj store', 'FSJ', 585)");
            st.executeUpdate("insert into def_vypkat (id_vypkat, nazev, poradi, je_pujc, je_prez, je_prol, je_reze, je_disl) values ('FS5', 'Fsj loan', 585, true, false, true, true, false)");
            // Directory 5851 has fk_pristup 1 and holds both covers, the staff note, the staff
            // photo and the plan; each book points at it as directory_id.
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (5851, null, 0, 'Fsj covers', 1)");
            // A PreparedStatement, because the image bytes must be bound; ids and data differ per
            // row while nazev and filename are the same.
            try (PreparedStatement cover = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, fk_typ_fulltext, stav_zpracovani, data) values (?, 'Fsj cover', 'cover.png', ?, 5851, 1, 0, ?)")) {
                for (int i = 1; i <= 2; i++) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // i = 1 gives 40 x 60 for file 5851 and i = 2 gives 80 x 60 for 5852, so the
                    // two cover.png files hold different data.
                    ImageIO.write(new BufferedImage(40 * i, 60, BufferedImage.TYPE_INT_RGB), "png", png);
                    cover.setInt(1, 5850 + i);
                    // velikost is the length of the encoded PNG, so it matches the bytes stored.
                    cover.setLong(2, png.size());
                    cover.setBytes(3, png.toByteArray());
                    cover.executeUpdate();
                }
            }
            // a file for editors only (its own access type) in that directory open to all
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, fk_pristup, data) values (5853, 'Fsj staff note', 'staff.txt', 9, 5851, 0, 4, 'fsj staff'::bytea)");
            // a photo for editors only (its own access type) in that directory open to all
            try (PreparedStatement photo = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, fk_pristup, data) values (5855, 'Fsj staff photo', 'staff.png', ?, 5851, 0, 4, ?)")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
                photo.setLong(1, png.size());
                photo.setBytes(2, png.toByteArray());
                // File 5855 is the image the print test asks for as the reader.
                photo.executeUpdate();
            }
            // a directory of plans a librarian writes
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (5870, null, 0, 'Fsj plans', 1)");
            // a plan without category, a PDF, in that directory
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data) values (5854, 'Fsj reading plan', 'Plan.PDF', 8, 5851, 0, 'fsj plan'::bytea)");
            // Both books share directory 5851 but each names its own cover as primary_file_id
            // (5851 and 5852), and both are of fond 586, the fond added to the shown list above.
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id, directory_id, primary_file_id) values "
                    + "('" + BOOK_ONE + "', 586, 'Fsj book one', 5851, 'fsj book one', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4, 5851, 5851), "
                    + "('" + BOOK_TWO + "', 586, 'Fsj book two', 5852, 'fsj book two', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4, 5851, 5852)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('" + BOOK_ONE + "', 5851), ('" + BOOK_TWO + "', 5852)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK_ONE + "', 1, '00000000-0000-4000-8000-000000000001'), ('" + BOOK_TWO + "', 1, '00000000-0000-4000-8000-000000000001')");
            // The exemplars are of fond 586 and status 585, the two items start added to the
            // lists, which is what places these books among the newest documents.
            st.executeUpdate("insert into kat1_5 (id_ex, record_id, fk_zaz, fk_pujc, fk_lokace, fk_dokfond, fk_status, fk_vypkat, prir_cislo, signatura, bar_cod, pocet_ks, datum, typ_cisla) values "
                    + "(5851, '" + BOOK_ONE + "', 5851, 1, 585, 586, 585, 'FS5', 'FSJ-5851', 'Fsj 5851', 'FSJ5851', 1, now(), 0), "
                    + "(5852, '" + BOOK_TWO + "', 5852, 1, 585, 586, 585, 'FS5', 'FSJ-5852', 'Fsj 5852', 'FSJ5852', 1, now(), 0)");
            // Active loans of both exemplars to reader 585, with dat_prol ten days ahead; the
            // covers zip export counts exactly these two.
            st.executeUpdate("insert into vypuc2 (id_vypuc, record_id, fk_ex, fk_uziv_cten, fk_pujc, cis_reze, dat_prol, pocet_prol) values "
                    + "(5851, '" + BOOK_ONE + "', 5851, 585, 1, 0, now() + interval '10 days', 0), (5852, '" + BOOK_TWO + "', 5852, 585, 1, 0, now() + interval '10 days', 0)");
        }
        // Started only after all rows are written and the seeding connection is closed.
        program = RunningProgram.start();
    }

    /**
     * Closes the program before removing its rows, then runs the same cleanup start ran first.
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
     * Deletes children before the rows they point to: loans before exemplars, files before their
     * directories, record dependents before records, records before fonds and users last. Every
     * statement is a no-op when its rows are absent, so it is safe to run on an empty or partly
     * seeded database.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from vypuc2 where id_vypuc in (5851, 5852)");
        // BOOK_THREE's directory exists only after the cover transfer, and its id is found through
        // record.directory_id, so files and directory must go before the record row.
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where id = '" + BOOK_THREE + "')");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where id = '" + BOOK_THREE + "')");
        for (String table : new String[] {"record_operation", "record_holding", "kat1_4"}) {
            st.executeUpdate("delete from " + table + " where record_id = '" + BOOK_THREE + "'");
        }
        st.executeUpdate("delete from record where id = '" + BOOK_THREE + "'");
        st.executeUpdate("delete from kat1_5 where id_ex in (5851, 5852)");
        st.executeUpdate("delete from record_holding where record_id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "')");
        st.executeUpdate("delete from kat1_4 where record_id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "')");
        st.executeUpdate("delete from record where id in ('" + BOOK_ONE + "', '" + BOOK_TWO + "')");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny = 5851");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny = 5851");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (5870, 5880)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (5870, 5880)");
        st.executeUpdate("delete from def_vypkat where id_vypkat = 'FS5'");
        st.executeUpdate("delete from def_lokace where id_lokace = 585");
        st.executeUpdate("delete from def_status where id_status = 585");
        st.executeUpdate("delete from def_fond where id_fond = 586");
        // the shown fond and the newest documents' status leave the installation's lists
        st.executeUpdate("update ini_file set hodnota = trim(both ',' from regexp_replace(hodnota, '(^|,)586(?=,|$)', '')) where fk_sekce = 'OPAC' and fk_klic = 'FondyDokumentu' and fk_pujc = 1");
        st.executeUpdate("update ini_file set hodnota = trim(both ',' from regexp_replace(hodnota, '(^|,)585(?=,|$)', '')) where fk_sekce = 'record.search.newest' and fk_klic = 'exemplarStatuses' and fk_pujc = 1");
        // Deletes the rows left empty, which are the ones start inserted when department 1 had no
        // list.
        st.executeUpdate("delete from ini_file where (fk_sekce, fk_klic) in (('OPAC', 'FondyDokumentu'), ('record.search.newest', 'exemplarStatuses')) and fk_pujc = 1 and hodnota = ''");
        st.executeUpdate("delete from ctenari where fk_uziv = 585");
        st.executeUpdate("delete from def_ctenkat where id_ctenkat = 'FS5'");
        // Subquery text for the person records of fond 585, such as the one the upload test makes
        // for fsj1.
        String records = "(select id from record where fk_fond = 585)";
        // These files and directories are found through the records' directory_id, so they must be
        // deleted before the records below.
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where fk_fond = 585)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (select directory_id from record where fk_fond = 585)");
        for (String table : new String[] {"record_field", "record_holding", "kataut_4"}) {
            st.executeUpdate("delete from " + table + " where record_id in " + records);
        }
        st.executeUpdate("delete from record where fk_fond = 585");
        st.executeUpdate("delete from styly where id_styl = 585");
        st.executeUpdate("delete from def_fond where id_fond = 585");
        st.executeUpdate("delete from uziv_service_prop where user_id = 585");
        st.executeUpdate("delete from osoby where fk_uziv = 585");
        st.executeUpdate("delete from vaz_cten_pujc where fk_uziv_cten = 585");
        st.executeUpdate("delete from uzivatele where id_uziv = 585");
        st.executeUpdate("delete from opac_custom_dirs where fk_fulltext_skupina = 5860");
        // The folder 'Fsj fonts' is made by a test under 5860 with an id the program assigns, so
        // it is found by parent and name, and its files go first.
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (select id_fulltext_skupiny from fulltext_skupiny where fk_nadr = 5860 and nazev = 'Fsj fonts')");
        st.executeUpdate("delete from fulltext_skupiny where fk_nadr = 5860 and nazev = 'Fsj fonts'");
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (5860, 5861)");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (5860, 5861)");
        // uzivatele is keyed by id_uziv and the others by fk_uziv; uzivatele comes last. User 587
        // exists only if the edit-rights test ran.
        for (String table : new String[] {"osoby", "def_uziv", "vaz_uziv_pujc", "uzivatele"}) {
            st.executeUpdate("delete from " + table + " where " + (table.equals("uzivatele") ? "id_uziv" : "fk_uziv") + " in (586, 587)");
        }
    }

    /**
     * Posts fsj1's own identification file for user 585 and then reads the stored access type
     * directly from the database.
     */
    @Test
    void theIdentificationDocumentsOfAReaderAreStoredForEditorsOnly() throws Exception {
        // A fresh boundary per request, built so it does not occur in the form's content.
        String boundary = "fsj-" + System.nanoTime();
        // Multipart parts are separated by CRLF and a boundary line; the last boundary carries a
        // trailing --.
        String body = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\n585\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"files\"; filename=\"fsj-card.txt\"\r\nContent-Type: text/plain\r\n\r\nfsj card\r\n"
                + "--" + boundary + "--\r\n";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/users/upload-user-files"))
                .header("Accept", "application/json").header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1"))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofString(body)).build();
        HttpResponse<String> uploaded = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertTrue(uploaded.body().contains("[\"fsj-card.txt\"]"), uploaded.body());
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery("select fk_pristup from fulltext_soubory where fk_fulltext_skupiny in (select directory_id from record where fk_fond = 585)")) {
            assertTrue(rs.next());
            assertEquals(FileAccessType.EDITOR_ONLY, rs.getInt(1));
        }
    }

    /**
     * object=585 is the reader's user id; each zip entry must decode as an image and the count
     * must equal the two active loans.
     */
    @Test
    void aReaderDownloadsTheCoversOfHisLoansAsOneZipEvenWhereTwoCoversShareAFileName() throws Exception {
        HttpResponse<byte[]> zip = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                        + "/export?object=585&target=user-active-loans-covers-zip:"))
                .header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, zip.statusCode(), new String(zip.body()));
        int entries = 0;
        try (ZipInputStream read = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            while (read.getNextEntry() != null) {
                assertTrue(ImageIO.read(read) != null);
                entries++;
            }
        }
        assertEquals(2, entries);
    }

    @Test
    void twoFilesSharingAFileNameAreDownloadedTogetherAsOneZip() throws Exception {
        HttpResponse<byte[]> zip = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                        + "/files/download?file=5851&file=5852"))
                .header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, zip.statusCode(), new String(zip.body()));
        List<String> names = new ArrayList<>();
        try (ZipInputStream read = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            for (ZipEntry entry = read.getNextEntry(); entry != null; entry = read.getNextEntry()) {
                assertTrue(ImageIO.read(read) != null);
                names.add(entry.getName());
            }
        }
        assertEquals(List.of("cover.png", "2_cover.png"), names);
    }

    /**
     * The directory 5851 is open to all, but the file's own access type refuses the reader with
     * 403.
     */
    @Test
    void aFileForEditorsOnlyIsNotDownloadedByAReaderInADirectoryOpenToAll() throws Exception {
        HttpResponse<String> download = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/files/5853")).header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(403, download.statusCode(), download.body());
    }

    /**
     * Besides the 403, the body must not carry the file's content 'fsj staff'.
     */
    @Test
    void theTextOfAFileForEditorsOnlyIsNotGivenToAReaderAsTheFileItselfIsNot() throws Exception {
        HttpResponse<String> text = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/files/5853/text")).header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(403, text.statusCode(), text.body());
        assertTrue(!text.body().contains("fsj staff"), text.body());
    }

    /**
     * q=fsj matches the fixture files; the result must keep Plan.PDF (no category) and drop
     * cover.png (category 1).
     */
    @Test
    void theFileSearchLeavesOutTheFilesOfTheForbiddenCategories() throws Exception {
        String found = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/api/search?type=file-search&kind=file&q=fsj&forbiddenFileCategory=1")).header("Accept", "application/json")
                .header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(found.contains("\"filename\":\"Plan.PDF\"") && !found.contains("\"filename\":\"cover.png\""), found);
    }

    /**
     * The asked extension is lower case while the file is Plan.PDF, so the match must ignore case.
     */
    @Test
    void theFileSearchFindsTheFilesOfTheAskedFilenameExtension() throws Exception {
        String found = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/api/search?type=file-search&kind=file&q=fsj&filenameExtension=pdf")).header("Accept", "application/json")
                .header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(found.contains("\"filename\":\"Plan.PDF\"") && !found.contains("\"filename\":\"cover.png\""), found);
    }

    /**
     * No Authorization header: /img fetches the public cover 5851 from the program's own URL and
     * resizes it to width 20.
     */
    @Test
    void anImageResizedForTheWebIsAnsweredAsTheImageTypeOfItsData() throws Exception {
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        HttpResponse<byte[]> resized = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/img?width=20&url=http://localhost:" + port + "/files/5851")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, resized.statusCode());
        assertTrue(ImageIO.read(new ByteArrayInputStream(resized.body())) != null);
        // A PNG starts with byte 0x89 followed by 'P'; any other data is expected to be JPEG, and
        // the Content-Type must name the same type.
        boolean png = resized.body()[0] == (byte) 0x89 && resized.body()[1] == 'P';
        // split(";")[0] drops parameters such as a charset, and orElse("") turns a missing header
        // into a failed comparison instead of an exception.
        assertEquals(png ? "image/png" : "image/jpeg", resized.headers().firstValue("Content-Type").orElse("").split(";")[0]);
    }
    /**
     * Printing the editors-only photo 5855 through the files-print template must end in 403 as a
     * download does, with no inline base64 PNG of it in the body.
     */
    @Test
    void aReaderWhoPrintsAPhotoForEditorsOnlyIsRefusedAsWhenHeDownloadsIt() throws Exception {
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        HttpResponse<String> print = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port
                + "/export?object=5855&target=files-print:html/files-print.vtl")).header("Authorization", RunningProgram.basicAuthorization("fsj1", "secret-fsj1")).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(403, print.statusCode(), print.body());
        assertTrue(!print.body().contains("data:image/png;base64,"), print.body());
    }

    /**
     * The existing stylesheet 5862 in 'Fsj design' is served under /custom/ plus directory name
     * plus filename, with %20 for the space; its body is the inserted 'p {} '.
     */
    @Test
    void aStylesheetALibrarianCreatesAmongTheCustomFilesIsServedWithWhatHeWroteInIt() throws Exception {
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        assertEquals("p {} ", program.send(librarian, "GET", "/custom/Fsj%20design/fsj-old.css", null).body());
        HttpResponse<String> created = program.send(librarian, "POST", "/api/files/create", "{\"directory\":5861,\"name\":\"fsj-new.css\"}");
        assertEquals(200, created.statusCode(), created.body());
        // The id is read after "savedObject" so the first "id" found is the created file's and not
        // an earlier one in the response.
        long file = id(created.body().substring(created.body().indexOf("savedObject")));
        // The modify body is a JSON string, so the new content is quoted; the served body must
        // equal it unquoted.
        assertEquals(200, program.send(librarian, "POST", "/api/files/" + file + "/modify", "\"h1 {}\"").statusCode());
        HttpResponse<String> served = program.send(librarian, "GET", "/custom/Fsj%20design/fsj-new.css", null);
        assertEquals(200, served.statusCode(), served.body());
        assertEquals("h1 {}", served.body());
    }

    /**
     * A file created in the root custom directory 5860 answers 404 under 'Fsj design' until it is
     * moved to 5861, after which it is served there with its content.
     */
    @Test
    void aStylesheetALibrarianMovesAmongTheCustomFilesIsServedFromThere() throws Exception {
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        HttpResponse<String> created = program.send(librarian, "POST", "/api/files/create", "{\"directory\":5860,\"name\":\"fsj-moved.css\"}");
        long file = id(created.body().substring(created.body().indexOf("savedObject")));
        assertEquals(200, program.send(librarian, "POST", "/api/files/" + file + "/modify", "\"em {}\"").statusCode());
        assertEquals(404, program.send(librarian, "GET", "/custom/Fsj%20design/fsj-moved.css", null).statusCode());
        HttpResponse<String> moved = program.send(librarian, "POST", "/api/files/move", "{\"id\":%d,\"targetDirectory\":5861}".formatted(file));
        assertEquals(200, moved.statusCode(), moved.body());
        HttpResponse<String> served = program.send(librarian, "GET", "/custom/Fsj%20design/fsj-moved.css", null);
        assertEquals(200, served.statusCode(), served.body());
        assertEquals("em {}", served.body());
    }

    /**
     * With preferWithCover switched on for department 1, an anonymous client must still see Fsj
     * book one among the newest documents; the finally block deletes the setting again.
     */
    @Test
    void aLibrarianPuttingTheNewestDocumentsWithCoversFirstLeavesThemShownToReaders() throws Exception {
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"record.search.newest.slider.preferWithCover:1:\",\"value\":\"true\"}").statusCode());
        try {
            HttpResponse<String> newest = program.send(HttpClient.newHttpClient(), "GET", "/api/newest-documents", null);
            assertEquals(200, newest.statusCode(), newest.body());
            assertTrue(newest.body().contains("\"name\":\"Fsj book one\""), newest.body());
        } finally {
            program.send(librarian, "DELETE", "/api/settings/record.search.newest.slider.preferWithCover:1:", null);
        }
    }

    /**
     * The new folder under 5860 is served by its own name, /custom/Fsj fonts/, not under the path
     * of its parent; deleteFixture finds it by that parent and name.
     */
    @Test
    void aStylesheetALibrarianPutsInANewFolderOfTheCustomFilesIsServedFromThere() throws Exception {
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        assertEquals(200, program.send(librarian, "GET", "/custom/Fsj%20design/fsj-old.css", null).statusCode());
        HttpResponse<String> folder = program.send(librarian, "POST", "/api/directories/new", "{\"parentDirectory\":5860,\"name\":\"Fsj fonts\"}");
        assertEquals(200, folder.statusCode(), folder.body());
        HttpResponse<String> created = program.send(librarian, "POST", "/api/files/create", "{\"directory\":%d,\"name\":\"fsj-font.css\"}".formatted(id(folder.body())));
        long file = id(created.body().substring(created.body().indexOf("savedObject")));
        assertEquals(200, program.send(librarian, "POST", "/api/files/" + file + "/modify", "\"b {}\"").statusCode());
        HttpResponse<String> served = program.send(librarian, "GET", "/custom/Fsj%20fonts/fsj-font.css", null);
        assertEquals(200, served.statusCode(), served.body());
        assertEquals("b {}", served.body());
    }


    /**
     * Uploads a 100 pt wide page, fetches its thumbnail, rewrites the file as a 400 pt wide page
     * and fetches the thumbnail again; width 0 marks the first pass, which modifies nothing.
     */
    @Test
    void theThumbnailOfAPdfALibrarianRewroteIsOfItsNewFirstPage() throws Exception {
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        String port = program.ctx.getEnvironment().getProperty("local.server.port");
        HttpResponse<String> uploaded = uploadTo5870(librarian, "fsj-plan.pdf", "application/pdf", onePagePdf(100));
        assertEquals(200, uploaded.statusCode(), uploaded.body());
        long file = id(uploaded.body());
        List<Integer> widths = new ArrayList<>();
        for (int width : new int[] {0, 400}) {
            if (width > 0) {
                // Newlines are escaped as \n so the PDF fits in a JSON string; the PDF text holds
                // no quotes or backslashes, and decoding restores the original bytes, so the xref
                // offsets stay valid.
                assertEquals(200, program.send(librarian, "POST", "/api/files/" + file + "/modify", "\"" + onePagePdf(width).replace("\n", "\\n") + "\"").statusCode());
            }
            HttpResponse<byte[]> thumbnail = librarian.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/files/" + file + "/thumbnail")).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, thumbnail.statusCode(), new String(thumbnail.body()));
            widths.add(ImageIO.read(new ByteArrayInputStream(thumbnail.body())).getWidth());
        }
        // thumbnails are 240 px high: the page of 100 x 200 pt, then the one of 400 x 200 pt
        assertEquals(List.of(120, 480), widths);
    }

    /**
     * The transfer of covers from a folder of images named by the documents' ids (GET /api/cover-transfer) gives a cover
     * to a document that has no file directory yet: the directory is made for it, as for a cover a librarian uploads.
     */
    @Test
    void aCoverTransferGivesItsCoverToADocumentThatHasNoFileDirectoryYet() throws Exception {
        // BOOK_THREE gets no directory_id and no primary_file_id, which is the case the transfer
        // must handle.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into record (id, fk_fond, name, id_zaz, sorting_key, creation_event_id, activation_event_id, version, record_status_id) values ('"
                    + BOOK_THREE + "', 586, 'Fsj book three', 5856, 'fsj book three', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001', 1, 4)");
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('" + BOOK_THREE + "', 5856)");
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('" + BOOK_THREE + "', 1, '00000000-0000-4000-8000-000000000001')");
        }
        java.nio.file.Path folder = java.nio.file.Files.createTempDirectory("fsj-covers");
        // The image is named after the record's id_zaz 5856 and is 40 x 60.
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", folder.resolve("5856.png").toFile());
        HttpResponse<String> transferred = program.send(program.signedIn("fsj2", "secret-fsj2"), "GET", "/api/cover-transfer?folder=" + folder, null);
        assertEquals(200, transferred.statusCode(), transferred.body());
        HttpResponse<byte[]> cover = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/records/" + BOOK_THREE + "/cover?withoutFallback=true")).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, cover.statusCode(), new String(cover.body()));
        BufferedImage served = ImageIO.read(new ByteArrayInputStream(cover.body()));
        // Checks the aspect ratio rather than a size: a cover of 40 x 60 gives 60 * 40 = 2400 on
        // both sides, and any proportional resize keeps the two products equal.
        assertEquals(60 * served.getWidth(), 40 * served.getHeight());
    }

    /** A librarian who may edit in no department (fsj3, 587) uploads no file: the file jobs ask for edit rights. */
    @Test
    void aLibrarianWhoMayEditInNoDepartmentUploadsNoFile() throws Exception {
        // fsj3 gets level 50, je_servis_www false and no vaz_uziv_pujc row; deleteFixture's user
        // loop removes these rows for 587.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (587, 'Fsj Guest librarian', 'Guest librarian Fsj', 'fsj3', '%s', '00000000-0000-4000-8000-000000000001', '00000000-0000-4000-8000-000000000001')")
                    .formatted(new BCryptPasswordEncoder().encode("secret-fsj3")));
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (587, 'Guest librarian', 'Fsj')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (587, 50, false, true)");
        }
        // The upload into 5870 by this user must end in 403.
        HttpResponse<String> uploaded = uploadTo5870(program.signedIn("fsj3", "secret-fsj3"), "fsj-guest.txt", "text/plain", "fsj guest");
        assertEquals(403, uploaded.statusCode(), uploaded.body());
    }

    /**
     * With thumbnails and texts from the appserver (file/thumbnailAppserverOmitEnabled false, the installation's default), the
     * stored thumbnail of a PDF (5857) is served as the JPEG image it is, and its stored text as plain text, as the program's
     * own thumbnails and texts are.
     */
    @Test
    void theThumbnailAndTextOfAPdfFromTheAppserverAreServedAsAnImageAndAsText() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(120, 240, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // File 5857 in 5870 carries a 120 x 240 JPEG thumbnail and a stored text; deleteFixture
        // removes it with the other files of 5870.
        try (Connection connection = RunningProgram.connect();
             PreparedStatement leaflet = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, data, thumbnail, text) "
                     + "values (5857, 'Fsj leaflet', 'leaflet.pdf', 8, 5870, 0, 'fsj plan'::bytea, ?, 'Fsj leaflet text')")) {
            leaflet.setBytes(1, jpeg.toByteArray());
            leaflet.executeUpdate();
        }
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        // Switches the department-1 setting to false for this test; the finally block writes back
        // true, the value start inserted, rather than deleting it.
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.thumbnailAppserverOmitEnabled:1:\",\"value\":\"false\"}").statusCode());
        try {
            HttpResponse<byte[]> thumbnail = librarian.send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                    + "/files/5857/thumbnail")).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, thumbnail.statusCode(), new String(thumbnail.body()));
            // Width 120 shows the stored thumbnail itself is served, and the Content-Type must
            // name JPEG; the headers map is the failure message.
            assertEquals(120, ImageIO.read(new ByteArrayInputStream(thumbnail.body())).getWidth());
            assertEquals("image/jpeg", thumbnail.headers().firstValue("Content-Type").orElse("").split(";")[0], thumbnail.headers().map().toString());
            HttpResponse<String> text = program.send(librarian, "GET", "/files/5857/text", null);
            assertEquals("Fsj leaflet text", text.body());
            assertEquals("text/plain", text.headers().firstValue("Content-Type").orElse("").split(";")[0], text.headers().map().toString());
        } finally {
            program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.thumbnailAppserverOmitEnabled:1:\",\"value\":\"true\"}");
        }
    }

    /** A PDF of one empty page, width x 200 pt. */
    private static String onePagePdf(int width) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (String object : new String[] {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " 200] >>"}) {
            offsets.add(pdf.length());
            // offsets.size() right after the add is the number of the object being written: 1, 2
            // and 3.
            pdf.append(offsets.size()).append(" 0 obj\n").append(object).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 4\n0000000000 65535 f \n");
        offsets.forEach(offset -> pdf.append("%010d 00000 n \n".formatted(offset)));
        return pdf.append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%EOF\n").toString();
    }

    /**
     * Returns the first "id": followed by digits in the text; fails the test when there is none,
     * so callers cut the text first when an earlier id could come first.
     */
    private static long id(String json) {
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(json);
        assertTrue(id.find(), json);
        return Long.parseLong(id.group(1));
    }

    /**
     * Sends fsj2's credentials with Accept-Language en and expects the labels of the filename and
     * minimum size fields in English next to their field names.
     */
    @Test
    void theFileSearchFormOfALibrarianBrowsingInEnglishLabelsItsFieldsInEnglish() throws Exception {
        String forms = program.send(HttpClient.newHttpClient(), "GET", "/api/forms?type=file-search&kind=file", null,
                "Authorization", RunningProgram.basicAuthorization("fsj2", "secret-fsj2"), "Accept-Language", "en").body();
        assertTrue(forms.contains("\"label\":\"File name\",\"fieldName\":\"filename\"")
                && forms.contains("\"label\":\"Minimum size (kB)\",\"fieldName\":\"minimalFileSizeKb\""), forms);
    }

    /**
     * A librarian who switches on the blob directory (file/blobDirEnabled, file/blobDir) through the settings, the program
     * reading its files through the appserver (file/blobDirFilesDirectLoad false, the default), uploads a file to 5870 and gets
     * it back: the appserver stores it in its blob directory.
     */
    @Test
    void aFileUploadedAfterALibrarianSwitchedOnTheBlobDirectoryIsStoredThereAndServed() throws Exception {
        // Sets blobDir to a fresh temp directory before enabling it, then uploads and reads the
        // file back; the finally block deletes both settings in reverse order.
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        String blobs = java.nio.file.Files.createTempDirectory("fsj-blobs").toString();
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.blobDir:1:\",\"value\":\"" + blobs + "\"}").statusCode());
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.blobDirEnabled:1:\",\"value\":\"true\"}").statusCode());
        try {
            HttpResponse<String> uploaded = uploadTo5870(librarian, "fsj-blob.txt", "text/plain", "fsj blob");
            assertEquals(200, uploaded.statusCode(), uploaded.body());
            assertEquals("fsj blob", program.send(librarian, "GET", "/files/" + id(uploaded.body()), null).body());
        } finally {
            program.send(librarian, "DELETE", "/api/settings/file.blobDirEnabled:1:", null);
            program.send(librarian, "DELETE", "/api/settings/file.blobDir:1:", null);
        }
    }

    /**
     * With a blob directory for all departments (file/blobDir without department) besides the one a librarian sets on the
     * root department, a file the program stores itself in the root department's directory (file/blobDirFilesDirectLoad)
     * is served by the appserver from that same directory.
     */
    @Test
    void aFileStoredInTheRootDepartmentsBlobDirectoryIsServedFromItDespiteAGlobalOne() throws Exception {
        // The global blobDir row, with no department, is written by SQL, and department 1's three
        // settings through the API; the finally block deletes the API settings and then the global
        // row.
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        String global = java.nio.file.Files.createTempDirectory("fsj-global-blobs").toString();
        String blobs = java.nio.file.Files.createTempDirectory("fsj-blobs").toString();
        try (Connection connection = RunningProgram.connect();
             PreparedStatement st = connection.prepareStatement("insert into ini_file (fk_sekce, fk_klic, fk_pujc, hodnota) values ('file', 'blobDir', null, ?)")) {
            st.setString(1, global);
            st.executeUpdate();
        }
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.blobDir:1:\",\"value\":\"" + blobs + "\"}").statusCode());
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.blobDirEnabled:1:\",\"value\":\"true\"}").statusCode());
        assertEquals(200, program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.blobDirFilesDirectLoad:1:\",\"value\":\"true\"}").statusCode());
        try {
            HttpResponse<String> uploaded = uploadTo5870(librarian, "fsj-root-blob.txt", "text/plain", "fsj root blob");
            assertEquals(200, uploaded.statusCode(), uploaded.body());
            HttpResponse<String> served = program.send(librarian, "GET", "/files/" + id(uploaded.body()), null);
            assertEquals("fsj root blob", served.body(), served.statusCode() + " " + served.body());
        } finally {
            program.send(librarian, "DELETE", "/api/settings/file.blobDirFilesDirectLoad:1:", null);
            program.send(librarian, "DELETE", "/api/settings/file.blobDirEnabled:1:", null);
            program.send(librarian, "DELETE", "/api/settings/file.blobDir:1:", null);
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'file' and fk_klic = 'blobDir' and fk_pujc is null");
            }
        }
    }

    /**
     * A librarian who switches on a yes/no setting (file/blobDirFilesDirectLoad) on the settings page gets it back as a
     * yes/no value with a yes/no editor, not as a text in a rich text area.
     */
    @Test
    void aYesNoSettingALibrarianSavesIsShownOnTheSettingsPageAsYesOrNo() throws Exception {
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        try {
            HttpResponse<String> saved = program.send(librarian, "POST", "/api/settings", "{\"id\":\"file.blobDirFilesDirectLoad:1:\",\"value\":\"true\"}");
            assertEquals(200, saved.statusCode(), saved.body());
            assertTrue(saved.body().contains("\"effectiveSettingValue\":true,\"editor\":{\"type\":\"boolean\""), saved.body());
        } finally {
            program.send(librarian, "DELETE", "/api/settings/file.blobDirFilesDirectLoad:1:", null);
        }
    }

    /**
     * The files of a directory (5880) a librarian put in order (the second, 5881, of order 2; the first, 5882, of order 1)
     * are listed in that order, as the directories are.
     */
    @Test
    void theFilesOfADirectoryAreListedInTheOrderALibrarianGaveThem() throws Exception {
        // 5881 'second.txt' has poradi 2 and 5882 'first.txt' poradi 1, so listing by id would put
        // second first while listing by order puts first first.
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (5880, null, 0, 'Fsj gallery', 1)");
            st.executeUpdate("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, stav_zpracovani, poradi, data) values "
                    + "(5881, 'Fsj second', 'second.txt', 1, 5880, 0, 2, 'b'::bytea), (5882, 'Fsj first', 'first.txt', 1, 5880, 0, 1, 'a'::bytea)");
        }
        String files = program.send(program.signedIn("fsj2", "secret-fsj2"), "GET", "/api/files?directory=5880", null).body();
        // indexOf >= 0 makes sure first.txt is present; a missing second.txt gives -1 and fails
        // the comparison too.
        assertTrue(files.indexOf("\"filename\":\"first.txt\"") >= 0 && files.indexOf("\"filename\":\"first.txt\"") < files.indexOf("\"filename\":\"second.txt\""), files);
    }

    /**
     * A row of the file show filter (1) that a library's administrator writes with its IP values separated by semicolons,
     * as the program's IP settings take them (addresses 127.0.1.90;127.0.1.88 and range 127.0.1.80;127.0.1.88; filter row,
     * matchers and links 5890-5891), refuses the cover 5851 to a visitor at 127.0.1.88 and serves it to one at 127.0.1.89.
     */
    @Test
    void aFileFilterOfIpAddressesSeparatedBySemicolonsRefusesTheListedAddressAndServesAnother() throws Exception {
        // Child rows go before parents: links, then matchers, then filter rows; the same three
        // deletes run before inserting and in finally.
        String clean = "delete from filter_matcher where id_filter_matcher in (5890, 5891); delete from matcher where id_matcher in (5890, 5891); delete from filter_row where id_filter_row in (1, 5890)";
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.execute(clean);
            // Row 1 is the root with no decision; 5890 under it denies with its message when its
            // matchers apply.
            st.executeUpdate("insert into filter_row (id_filter_row, parent_id, poradi, decision, message) values (1, null, 0, null, null), (5890, 1, 1, 'deny', 'Fsj not in the reading room')");
            st.executeUpdate("insert into matcher (id_matcher, negated, fk_matcher_type, val) values (5890, false, 'IpAddress', '127.0.1.90;127.0.1.88'), (5891, false, 'IpAddressRange', '127.0.1.80;127.0.1.88')");
            st.executeUpdate("insert into filter_matcher (id_filter_matcher, fk_filter_row, fk_matcher) values (5890, 5890, 5890), (5891, 5890, 5891)");
        }
        HttpClient librarian = program.signedIn("fsj2", "secret-fsj2");
        // The rows are written directly in the database, so the cache endpoint is called before
        // the requests and again in finally after the rows are removed.
        program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        try {
            for (String address : new String[] {"127.0.1.88", "127.0.1.89"}) {
                HttpResponse<String> cover = HttpClient.newBuilder().localAddress(InetAddress.getByName(address)).build().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
                        + program.ctx.getEnvironment().getProperty("local.server.port") + "/files/5851")).build(), HttpResponse.BodyHandlers.ofString());
                // The refused visitor is anonymous and gets 401; the other gets the cover with
                // 200.
                assertEquals(address.equals("127.0.1.88") ? 401 : 200, cover.statusCode(), address + " " + cover.body());
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.execute(clean);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    /** The client uploads one file (as a multipart form's fileData) to the directory 5870. */
    private static HttpResponse<String> uploadTo5870(HttpClient client, String filename, String contentType, String content) throws Exception {
        String boundary = "fsj-" + System.nanoTime();
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/files/upload?directory=5870"))
                .header("Accept", "application/json").header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .POST(HttpRequest.BodyPublishers.ofString("--" + boundary + "\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"" + filename + "\"\r\n"
                        + "Content-Type: " + contentType + "\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n")).build(), HttpResponse.BodyHandlers.ofString());
    }
}
