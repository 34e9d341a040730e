package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import com.sun.net.httpserver.HttpsServer;

import obalkyknih.standin.ObalkyknihStandIn;

/**
 * Covers and metadata from obalkyknih.cz (076_obalkyknih) over HTTP from the start, with the service's
 * stand-in on the host names the code fixes (LocalHttps, 127.0.0.12): a librarian's cover search asks
 * /api/cover by the records' ISBNs and saves the found images as the records' covers, which the record
 * pages serve; the scheduled obalkyknih task takes the records of its queue (table obalkyknih), loads
 * their metadata from /api/books, links the cover and the table of contents as the records' files and
 * keeps the citation. A record whose ISBN the service doesn't know gets no cover, one without ISBN no
 * metadata. Open Library's covers, asked after obalkyknih.cz when the library names the service, are
 * served on port 80 of the same address. Fixture ids 3250-3299.
 */
class ObalkyknihJobsTest {

    /**
     * ISBN_TALES, ISBN_SONGS and ISBN_CHARTS are the only ISBNs given books in start; lookups by
     * ISBN_UNKNOWN or ISBN_PROVERBS find nothing at obalkyknih.cz.
     */
    private static final String ISBN_TALES = "9788020003256";
    private static final String ISBN_SONGS = "9788020003263";
    private static final String ISBN_UNKNOWN = "9788020003270";
    private static final String ISBN_CHARTS = "9788020003287";
    private static final String ISBN_PROVERBS = "9788020003294";
    /**
     * The last digits of each record id follow the fixture range, and they are in the same order
     * as the records array in start, so each kat1_4 id_zaz number runs alongside them: TALES gets
     * 3250 and TRACTS 3259.
     */
    private static final String TALES = "00000000-0000-4000-8000-000000003250";
    private static final String SONGS = "00000000-0000-4000-8000-000000003251";
    private static final String RIDDLES = "00000000-0000-4000-8000-000000003252";
    private static final String FABLES = "00000000-0000-4000-8000-000000003253";
    private static final String POEMS = "00000000-0000-4000-8000-000000003254";
    private static final String NOTES = "00000000-0000-4000-8000-000000003255";
    private static final String ADAGES = "00000000-0000-4000-8000-000000003256";
    private static final String CHARTS = "00000000-0000-4000-8000-000000003257";
    private static final String PROVERBS = "00000000-0000-4000-8000-000000003258";
    private static final String TRACTS = "00000000-0000-4000-8000-000000003259";
    /**
     * Each id quoted and joined for splicing into SQL "in (...)", giving "'…3250', '…3251', …,
     * '…3259'".
     */
    private static final String RECORDS = "'" + String.join("', '", TALES, SONGS, RIDDLES, FABLES, POEMS, NOTES, ADAGES, CHARTS, PROVERBS, TRACTS) + "'";
    /**
     * Already quoted, so it can be spliced into SQL as it stands. Every inserted user, record and
     * holding uses it as its creation and, where the table has one, activation event.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";

    private static HttpsServer https;
    private static com.sun.net.httpserver.HttpServer openLibrary;
    /**
     * Also records the paths and queries the program sends, which the first test inspects.
     */
    private static ObalkyknihStandIn obalkyknih;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        https = LocalHttps.serve("127.0.0.12", "cache.obalkyknih.cz", "cache2.obalkyknih.cz", "cache3.obalkyknih.cz", "covers.openlibrary.org");
        // Open Library's covers (http://covers.openlibrary.org/b/ISBN/{isbn}-M.jpg), none of this class's books:
        // for a cover it does not have it answers a blank 1 x 1 image, or 404 when asked with ?default=false
        openLibrary = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(java.net.InetAddress.getByName("127.0.0.12"), 80), 0);
        // One blank 1 x 1 image, encoded once, answers every cover request that does not carry the
        // exact query default=false.
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED), "gif", blank);
        openLibrary.createContext("/b/", exchange -> {
            // An exact match on the raw query: "default=false&x=1" or no query at all gets the
            // blank image with 200.
            boolean noDefault = "default=false".equals(exchange.getRequestURI().getRawQuery());
            byte[] body = noDefault ? "not found".getBytes(java.nio.charset.StandardCharsets.UTF_8) : blank.toByteArray();
            // The length is given up front, so the body must be written in full before the stream
            // closes.
            exchange.sendResponseHeaders(noDefault ? 404 : 200, body.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // Both services start before the program, so its very first lookups reach them.
        openLibrary.start();
        obalkyknih = ObalkyknihStandIn.start(https);
        obalkyknih.addBook(new ObalkyknihStandIn.Book(ISBN_TALES, png(300, 400), "OBTALES, Ada. Ob Tales. Brno, 2020.", "1. Ob the first tale"));
        // The songs have no table of contents, which is why the poems' toc column is expected to
        // stay null.
        obalkyknih.addBook(new ObalkyknihStandIn.Book(ISBN_SONGS, png(200, 300), "OBSONGS, Eva. Ob Songs. Praha, 2021.", null));
        // the charts' cover is a scan in 16-bit grayscale
        ByteArrayOutputStream gray = new ByteArrayOutputStream();
        // 300 x 500 reduces to the 3:5 ratio the grayscale test checks.
        ImageIO.write(new java.awt.image.BufferedImage(300, 500, java.awt.image.BufferedImage.TYPE_USHORT_GRAY), "png", gray);
        obalkyknih.addBook(new ObalkyknihStandIn.Book(ISBN_CHARTS, gray.toByteArray(), "OBCHARTS, Ema. Ob Charts. Brno, 2022.", null));
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Removes rows left by a run that ended before stop could clean up, so the inserts
            // below do not clash.
            cleanUp(st);
            // Cleared first so that the Username-Password row inserted next is the only login
            // setting; program.signedIn logs in with a password.
            st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC_USER' and fk_klic = 'Login'");
            // rescanInterval 30 sets how old a search must be before the task takes a record
            // again; the adages, searched 400 days back, are past it.
            RunningProgram.insertSettings(connection, new String[][] {{"OPAC_USER", "Login", "Username-Password"},
                    {"integ.obalkyknih", "enabled", "true"}, {"obalkyknih", "downloadTocScan", "true"}, {"obalkyknih", "rescanInterval", "30"},
                    {"file", "thumbnailAppserverOmitEnabled", "true"}}, null);
            // ob1 is a librarian of the root department
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (3250, 'Ob Librarian', 'Librarian Ob', 'ob1', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-ob1"), EVENT, EVENT));
            // The librarian's person, rights and department link all reuse user id 3250, which
            // cleanUp removes by the 3250-3299 range.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (3250, 'Ob', 'Librarian')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (3250, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (3250, 1)");
            // a document fond with title and ISBN (020 $a), six records of it held by the root department
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (3250, 'Ob books', 3250, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // "on conflict do nothing" because these field types may already exist in the shared
            // database; cleanUp never deletes them.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d20', 'ISBN', 'TEXT', 0, false, 1, 'physical'), ('d20.a', 'ISBN', 'TEXT', 0, true, 1, 'physical') on conflict (id) do nothing");
            // Style 3250 shares the fond's id and lists fields 245 and 20 with their subfield a.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(3250, 245, '', 1, 0, 3, 0), (3250, 245, 'a', 1, 1, 3, 0), (3250, 20, '', 2, 0, 3, 0), (3250, 20, 'a', 2, 1, 3, 0)");
            // Each row is {id, title, ISBN or null}. Fables and tracts share the tales' ISBN,
            // poems and adages the songs', so the task finds the same covers the search saves; the
            // notes have no ISBN.
            String[][] records = {{TALES, "Ob Tales", ISBN_TALES}, {SONGS, "Ob Songs", ISBN_SONGS}, {RIDDLES, "Ob Riddles", ISBN_UNKNOWN},
                    {FABLES, "Ob Fables", ISBN_TALES}, {POEMS, "Ob Poems", ISBN_SONGS}, {NOTES, "Ob Notes", null}, {ADAGES, "Ob Adages", ISBN_SONGS}, {CHARTS, "Ob Charts", ISBN_CHARTS},
                    {PROVERBS, "Ob Proverbs", ISBN_PROVERBS}, {TRACTS, "Ob Tracts", ISBN_TALES}};
            // Counts up with the loop: TALES gets id_zaz 3250, SONGS 3251, TRACTS 3259.
            int id = 3250;
            for (String[] record : records) {
                // Every record goes into fond 3250, version 1.
                st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values ('%s', 3250, 4, '%s', 1, %s, %s)"
                        .formatted(record[0], record[1], EVENT, EVENT));
                st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', %d)".formatted(record[0], id++));
                // Held by department 1, the librarian's department, so the librarian can search
                // its cover.
                st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s)".formatted(record[0], EVENT));
                // The title as subfield a of d245, index 0.
                st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                        + "values ('%s', 'd245', 0, 'a', 0, '%s', true, now())").formatted(record[0], record[1]));
                // Only the notes skip this branch, which makes them the record the task marks as
                // having no ISBN.
                if (record[2] != null) {
                    st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) "
                            + "values ('%s', 'd20', 0, 'a', 0, '%s', true, now())").formatted(record[0], record[2]));
                }
            }
            // the fables, poems and notes wait in the queue of the obalkyknih task, flagged for priority
            st.executeUpdate("insert into obalkyknih (record_id, vysledek) values ('%s', 2), ('%s', 2), ('%s', 2)".formatted(FABLES, POEMS, NOTES));
            // the adages got their cover from obalkyknih long ago (found, searched 400 days back): a square image, its thumbnail cached
            st.executeUpdate("insert into fulltext_skupiny (id_fulltext_skupiny, fk_nadr, poradi_skupiny, nazev, fk_pristup) values (3250, null, 0, 'Ob adages', 1)");
            // data and thumbnail both hold the same square image. After the rescan re-links this
            // file, a thumbnail left in place would still show the old square, so the rescan test
            // checks that it is cleared.
            try (PreparedStatement cover = connection.prepareStatement("insert into fulltext_soubory (id_fulltext, nazev, filename, velikost, fk_fulltext_skupiny, fk_typ_fulltext, stav_zpracovani, source, data, thumbnail) "
                    + "values (3250, 'obalka', 'cover.png', ?, 3250, 1, 0, 'https://cache.obalkyknih.cz/file/cover/bold/preview510', ?, ?)")) {
                // 240 x 240 reduces to 1:1, which cannot be mistaken for the 2:3 of the songs'
                // cover the rescan should bring.
                byte[] square = png(240, 240);
                cover.setLong(1, square.length);
                cover.setBytes(2, square);
                cover.setBytes(3, square);
                cover.executeUpdate();
            }
            // Makes file 3250 the adages' cover, so before the rescan the record page serves the
            // square.
            st.executeUpdate("update record set directory_id = 3250, primary_file_id = 3250 where id = '" + ADAGES + "'");
            // vysledek 0 with a search time 400 days back puts the adages past the 30-day rescan
            // interval, so the task takes them again on its own.
            st.executeUpdate("insert into obalkyknih (record_id, vysledek, fk_fulltext, url_cover, cas_hledani) values ('%s', 0, 3250, 'https://cache.obalkyknih.cz/file/cover/bold/preview510', now() - interval '400 days')".formatted(ADAGES));
        }
        // Started last, so it reads the settings above and finds the queue already filled on its
        // first task run.
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        // The program stops first, so the task no longer writes rows while the services shut down
        // and cleanUp deletes.
        if (program != null) {
            program.close();
        }
        if (obalkyknih != null) {
            obalkyknih.close();
        }
        if (openLibrary != null) {
            openLibrary.stop(0);
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            cleanUp(st);
        }
    }

    private static void cleanUp(Statement st) throws Exception {
        // Cleared first because the records point at the file rows that are deleted next.
        st.executeUpdate("update record set primary_file_id = null where id in (" + RECORDS + ")");
        // A subquery, not a list of ids. It must run while the records still exist, because it
        // reads their directory_id; that covers directory 3250 and any directory the search or the
        // task created.
        String directories = "select directory_id from record where id in (" + RECORDS + ")";
        // Files go before their directories, since each file row names its directory.
        st.executeUpdate("delete from fulltext_soubory where fk_fulltext_skupiny in (" + directories + ")");
        st.executeUpdate("delete from fulltext_skupiny where id_fulltext_skupiny in (" + directories + ")");
        // Every table keyed by record_id, including the one of covers not found, is emptied before
        // the records themselves.
        for (String table : new String[] {"obalkyknih", "opac_nenalezene_obalky", "record_field", "record_holding", "kat1_4"}) {
            st.executeUpdate("delete from " + table + " where record_id in (" + RECORDS + ")");
        }
        st.executeUpdate("delete from record where id in (" + RECORDS + ")");
        st.executeUpdate("delete from styly where id_styl = 3250");
        st.executeUpdate("delete from def_fond where id_fond = 3250");
        // Only the keys this class sets; the OPAC_USER Login row inserted in start is not in this
        // list.
        st.executeUpdate("delete from ini_file where (fk_sekce, fk_klic) in (('integ.obalkyknih', 'enabled'), ('obalkyknih', 'downloadTocScan'), ('obalkyknih', 'rescanInterval'), ('file', 'thumbnailAppserverOmitEnabled'))");
        // The user's dependent rows go before uzivatele.
        for (String table : new String[] {"osoby", "def_uziv", "vaz_uziv_pujc"}) {
            st.executeUpdate("delete from " + table + " where fk_uziv between 3250 and 3299");
        }
        st.executeUpdate("delete from uzivatele where id_uziv between 3250 and 3299");
    }

    @Test
    void librarianSearchFindsTheCoversOfTwoRecordsByIsbnAndNoneForAnUnknownIsbn() throws Exception {
        // Logs in with the password encoded into uzivatele in start.
        HttpClient librarian = program.signedIn("ob1", "secret-ob1");
        for (String record : new String[] {TALES, SONGS}) {
            // The search takes the record id as JSON and looks the cover up by that record's ISBN.
            HttpResponse<String> searched = program.send(librarian, "POST", "/api/records/covers/search", "{\"record\":\"" + record + "\"}");
            assertEquals(200, searched.statusCode(), searched.body());
        }
        // 300 x 400 has gcd 100, giving "3:4"; 200 x 300 also has gcd 100, giving "2:3". Each
        // ratio matches the image of the right ISBN.
        assertEquals("3:4", served(TALES));
        assertEquals("2:3", served(SONGS));
        // the program asked for the cover by the record's ISBN (a JSON query in the parameter multi)
        assertTrue(obalkyknih.requests().stream().anyMatch(request -> request.startsWith("/api/cover?{multi={") && request.contains("\"isbn\":[\"" + ISBN_TALES + "\"]")),
                obalkyknih.requests().toString());

        // the service doesn't know the riddles' ISBN: the search finds no cover and the record keeps none
        HttpResponse<String> unknown = program.send(librarian, "POST", "/api/records/covers/search", "{\"record\":\"" + RIDDLES + "\"}");
        // Only a status of 400 or more is checked, not a particular code.
        assertTrue(unknown.statusCode() >= 400, unknown.statusCode() + " " + unknown.body());
        // primaryFile turns a null primary_file_id into 0.
        assertEquals(0, primaryFile(RIDDLES));
        // withoutFallback makes a record with no cover answer 404 instead of a default image.
        assertEquals(404, cover(RIDDLES).statusCode());
    }

    @Test
    void aCoverTheServiceHasAsASixteenBitGrayscaleScanIsFoundAndShownAsTheRecordsCover() throws Exception {
        // Passing this needs the program to read and store the 16-bit grayscale PNG; served then
        // decodes it again to check 300 x 500 as 3:5.
        HttpResponse<String> searched = program.send(program.signedIn("ob1", "secret-ob1"), "POST", "/api/records/covers/search", "{\"record\":\"" + CHARTS + "\"}");
        assertEquals(200, searched.statusCode(), searched.body());
        assertEquals("3:5", served(CHARTS));
    }

    @Test
    void aRecordWhoseCoverNeitherServiceHasGetsNoBlankImageOfOpenLibraryAsItsCover() throws Exception {
        HttpClient librarian = program.signedIn("ob1", "secret-ob1");
        try (Connection connection = RunningProgram.connect()) {
            // Adds Open Library to the services asked after obalkyknih.cz, so the search reaches
            // the port-80 server.
            RunningProgram.insertSettings(connection, new String[][] {{"OPAC", "Services", "OpenLibrary"}}, null);
        }
        try {
            // Invalidates caches so the program sees the new setting.
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            // obalkyknih.cz, asked first, and Open Library know no book of the proverbs' ISBN
            HttpResponse<String> searched = program.send(librarian, "POST", "/api/records/covers/search", "{\"record\":\"" + PROVERBS + "\"}");
            // The message is matched in the program's own wording. The port-80 server answers a
            // blank image with 200 here unless asked with default=false.
            assertTrue(searched.body().contains("\"exception\":\"Obálka nebyla nalezena\""), searched.statusCode() + " " + searched.body());
            // The blank 1 x 1 image must not be saved as the proverbs' cover.
            assertEquals(0, primaryFile(PROVERBS));
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The setting is removed in finally even when an assertion fails, so later tests
                // never ask Open Library.
                st.executeUpdate("delete from ini_file where fk_sekce = 'OPAC' and fk_klic = 'Services'");
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void obalkyknihTaskLinksCoversAndTableOfContentsOfItsQueueAndMarksARecordWithoutIsbn() throws Exception {
        // the task runs every minute (db-scheduler); wait until it has taken the three queued records
        List<String> states = new ArrayList<>();
        // Polls for up to 100 seconds and stops once all three rows exist and none still has state
        // 2.
        for (int i = 0; i < 100 && (states.size() < 3 || states.contains("2")); i++) {
            Thread.sleep(1000);
            // Ordering by record_id yields fables, poems and notes, which is the order the
            // expected lists below use.
            states = rows("select vysledek from obalkyknih where record_id in ('%s', '%s', '%s') order by record_id".formatted(FABLES, POEMS, NOTES));
        }
        // fables and poems: found (0 OK) with the citation and the linked cover file; notes, without ISBN: no metadata (3)
        assertEquals(List.of("0", "0", "3"), states);
        // In this SQL, concatenating a null citace makes the whole string null, which rows returns
        // as null and the map turns into "null|null|null". toc alone is coalesced, so the poems
        // keep their citation beside a literal null.
        assertEquals(List.of("OBTALES, Ada. Ob Tales. Brno, 2020.|1. Ob the first tale|b" + ISBN_TALES, "OBSONGS, Eva. Ob Songs. Praha, 2021.|null|b" + ISBN_SONGS, "null|null|null"),
                rows("select citace || '|' || coalesce(toc, 'null') || '|' || book_id from obalkyknih where record_id in ('%s', '%s', '%s') order by record_id".formatted(FABLES, POEMS, NOTES))
                        .stream().map(row -> row == null ? "null|null|null" : row).toList());
        // The fables' primary file is the link the task made, named by the tales' ISBN.
        assertEquals(List.of("https://cache.obalkyknih.cz/file/cover/b" + ISBN_TALES + "/preview510"),
                rows("select f.source from fulltext_soubory f join obalkyknih o on o.fk_fulltext = f.id_fulltext join record r on r.primary_file_id = f.id_fulltext where r.id = '" + FABLES + "'"));
        // Fables and poems take their ISBN's covers: 300 x 400 gives 3:4, 200 x 300 gives 2:3.
        assertEquals("3:4", served(FABLES));
        assertEquals("2:3", served(POEMS));
        // the table of contents of the fables is linked as a file of the record (not downloaded)
        assertEquals(List.of("https://cache.obalkyknih.cz/file/toc/b" + ISBN_TALES + "/pdf"),
                rows("select f.source from fulltext_soubory f join record r on f.fk_fulltext_skupiny = r.directory_id where r.id = '" + FABLES + "' and f.id_fulltext <> r.primary_file_id"));
        // The notes get no cover file.
        assertEquals(0, primaryFile(NOTES));
    }

    @Test
    void obalkyknihTaskRescansAnOldCoverAndClearsTheCachedThumbnailOfTheRelinkedFile() throws Exception {
        // beyond the rescan interval (30 days), the task takes the adages again and links the cover the service has now
        String source = "https://cache.obalkyknih.cz/file/cover/b" + ISBN_SONGS + "/preview510";
        // The adages' current cover URL, polled until the rescan has re-linked it.
        String primarySource = "select f.source from fulltext_soubory f join record r on r.primary_file_id = f.id_fulltext where r.id = '" + ADAGES + "'";
        // Up to 100 seconds; if the task never re-links, the assertEquals below fails with the old
        // source.
        for (int i = 0; i < 100 && !rows(primarySource).contains(source); i++) {
            Thread.sleep(1000);
        }
        assertEquals(List.of(source), rows(primarySource));
        // The adages share the songs' ISBN, so the new cover is 200 x 300, 2:3.
        assertEquals("2:3", served(ADAGES));
        // the re-linked old cover file keeps no thumbnail cached of the old square cover
        assertNull(rows("select thumbnail from fulltext_soubory where id_fulltext = 3250").get(0));
    }

    @Test
    void obalkyknihTaskWorksItsQueueWhenTheLibraryHasNotSetARescanInterval() throws Exception {
        // a library switching the service on sets no obalkyknih/rescanInterval of its own
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Leaves the program with no rescan interval at all; setting and row are written
            // straight into the database while the program runs.
            st.executeUpdate("delete from ini_file where fk_sekce = 'obalkyknih' and fk_klic = 'rescanInterval'");
            // Queues the riddles with state 2, whose ISBN the service does not know.
            st.executeUpdate("insert into obalkyknih (record_id, vysledek) values ('%s', 2)".formatted(RIDDLES));
        }
        HttpClient librarian = program.signedIn("ob1", "secret-ob1");
        try {
            // Invalidates caches so the program notices the interval is gone.
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            // the task takes the riddles from its queue: the service knows no book of their ISBN (0, searched)
            List<String> state = List.of("2");
            // Up to 150 seconds, as long as the state is still exactly 2.
            for (int i = 0; i < 150 && state.equals(List.of("2")); i++) {
                Thread.sleep(1000);
                state = rows("select vysledek from obalkyknih where record_id = '%s'".formatted(RIDDLES));
            }
            // 0 here means searched, with no cover found.
            assertEquals(List.of("0"), state);
        } finally {
            try (Connection connection = RunningProgram.connect()) {
                // Puts the interval back for the tests that run after this one.
                RunningProgram.insertSettings(connection, new String[][] {{"obalkyknih", "rescanInterval", "30"}}, null);
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void obalkyknihTaskGivesTheLinkedCoverTheSizeOfTheCoverNotOfItsUrl() throws Exception {
        // Waits for the task to finish the fables, because test order is not fixed and this test
        // may run first.
        for (int i = 0; i < 100 && !rows("select vysledek from obalkyknih where record_id = '" + FABLES + "'").equals(List.of("0")); i++) {
            Thread.sleep(1000);
        }
        // the fables' cover, linked by the task, is the same image as the tales' cover the search saves
        HttpClient librarian = program.signedIn("ob1", "secret-ob1");
        // Searching the tales saves the same image as a stored file, which gives the size to
        // compare with.
        assertEquals(200, program.send(librarian, "POST", "/api/records/covers/search", "{\"record\":\"" + TALES + "\"}").statusCode());
        String linked = program.send(librarian, "GET", "/api/files/" + primaryFile(FABLES), null).body();
        String saved = program.send(librarian, "GET", "/api/files/" + primaryFile(TALES), null).body();
        // Takes the first "size":number in the saved file's JSON. The linked file only has to
        // contain that same text somewhere, not in the same place.
        java.util.regex.Pattern size = java.util.regex.Pattern.compile("\"size\":\\d+");
        java.util.regex.Matcher savedSize = size.matcher(saved);
        assertTrue(savedSize.find(), saved);
        assertTrue(linked.contains(savedSize.group()), savedSize.group() + " " + linked);
    }

    @Test
    void obalkyknihTaskGivesTheCoverItLinksIntoTheBlobDirectoryTheSizeOfTheCover() throws Exception {
        // The fables' file made in the database is the measure for the tracts' file made in the
        // blob directory, so the fables must be done first.
        for (int i = 0; i < 100 && !rows("select vysledek from obalkyknih where record_id = '" + FABLES + "'").equals(List.of("0")); i++) {
            Thread.sleep(1000);
        }
        // the library stores file data in a blob directory the program reaches itself; the tracts, of the fables' ISBN, wait in the queue
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Each run gets a new temporary directory, so blobs from an earlier run cannot match.
            RunningProgram.insertSettings(connection, new String[][] {{"file", "blobDirEnabled", "true"}, {"file", "blobDir", java.nio.file.Files.createTempDirectory("ob-blobs").toString()},
                    {"file", "blobDirFilesDirectLoad", "true"}}, null);
            // Queues the tracts, which share the fables' ISBN and so the fables' cover.
            st.executeUpdate("insert into obalkyknih (record_id, vysledek) values ('%s', 2)".formatted(TRACTS));
        }
        HttpClient librarian = program.signedIn("ob1", "secret-ob1");
        try {
            // Invalidates caches so the blob settings take effect before the task takes the
            // tracts.
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
            // Up to 150 seconds for the tracts to reach state 0.
            for (int i = 0; i < 150 && !rows("select vysledek from obalkyknih where record_id = '" + TRACTS + "'").equals(List.of("0")); i++) {
                Thread.sleep(1000);
            }
            // the same cover linked into the blob directory has the size it has linked into the database
            String linked = program.send(librarian, "GET", "/api/files/" + primaryFile(TRACTS), null).body();
            // The size of the fables' file, stored in the database, is the value the tracts' file
            // must show.
            java.util.regex.Matcher size = java.util.regex.Pattern.compile("\"size\":\\d+").matcher(program.send(librarian, "GET", "/api/files/" + primaryFile(FABLES), null).body());
            assertTrue(size.find());
            assertTrue(linked.contains(size.group()), size.group() + " " + linked);
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                st.executeUpdate("delete from ini_file where fk_sekce = 'file' and fk_klic in ('blobDirEnabled', 'blobDir', 'blobDirFilesDirectLoad') and fk_pujc = 1");
            }
            program.send(librarian, "GET", "/api/cache/invalidate-all", null);
        }
    }

    @Test
    void aLibrarianOpensTheTableOfContentsTheObalkyknihTaskLinkedAsThePdfOfTheService() throws Exception {
        // Waits until the task has linked the fables' table of contents.
        for (int i = 0; i < 100 && !rows("select vysledek from obalkyknih where record_id = '" + FABLES + "'").equals(List.of("0")); i++) {
            Thread.sleep(1000);
        }
        // the fables' table of contents, linked by the task (not downloaded): opening it fetches the PDF the metadata names
        String toc = rows("select f.id_fulltext from fulltext_soubory f join record r on f.fk_fulltext_skupiny = r.directory_id where r.id = '"
                + FABLES + "' and f.id_fulltext <> r.primary_file_id").get(0);
        // /files/ opens the file itself rather than its JSON; for a linked file the program
        // fetches the PDF from the URL the metadata names.
        HttpResponse<String> opened = program.send(program.signedIn("ob1", "secret-ob1"), "GET", "/files/" + toc, null);
        assertEquals(200, opened.statusCode(), opened.body());
        // "%PDF-" is the header every PDF file starts with.
        assertTrue(opened.body().startsWith("%PDF-"), opened.body());
    }

    /** Side ratio of the cover image the record's page serves to anyone (no fallback image). */
    private static String served(String record) throws Exception {
        // Any status but 200 fails here, before decoding.
        HttpResponse<byte[]> cover = cover(record);
        assertEquals(200, cover.statusCode());
        // ImageIO.read gives null for bytes it cannot decode, which would fail on the next line.
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(cover.body()));
        // The gcd reduces the sides to their ratio: 300 x 400 has gcd 100, giving "3:4". Comparing
        // ratios, not sizes, still passes if the program scales the image evenly.
        int gcd = java.math.BigInteger.valueOf(image.getWidth()).gcd(java.math.BigInteger.valueOf(image.getHeight())).intValue();
        return image.getWidth() / gcd + ":" + image.getHeight() / gcd;
    }

    private static HttpResponse<byte[]> cover(String record) throws Exception {
        // A new client with no session, so the cover is fetched as an anonymous visitor. The port
        // is read from the running Spring context.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port")
                + "/records/" + record + "/cover?withoutFallback=true")).build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    private static long primaryFile(String record) throws Exception {
        // Exactly one row is expected; get(0) fails if the record is missing.
        List<String> file = rows("select primary_file_id from record where id = '" + record + "'");
        // A null primary_file_id becomes 0, so callers can compare with 0 for "no cover".
        return file.get(0) == null ? 0 : Long.parseLong(file.get(0));
    }

    /**
     * Opens a new connection for each call and returns the first column of every row as text, SQL
     * null as Java null, an empty list when no row matches.
     */
    private static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    private static byte[] png(int width, int height) throws Exception {
        // A black RGB image of the given size; the tests only ever use its width and height.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }
}
