/*
 * Starts ClickhouseStandIn on a free port, seeds the database with an administrator, a fond with
 * its field types and style, and two held records, stores the integ.clickhouse settings aimed at
 * that port, then starts the program and maps fond 2800 to ChBook. Each test calls the sync or
 * rebuild endpoint as ch1 with basic authorization and checks the tables, rows and statements that
 * ClickhouseStandIn recorded. A test that maps another type restores ChBook in a finally block,
 * because the registrar's mapping is shared program state that the other tests rely on, whatever
 * order they run in. deleteFixture runs before seeding as well as after shutdown, so rows left by
 * an aborted run cannot collide with the inserts.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

import clickhouse.standin.ClickhouseStandIn;
import cz.sollania.portaro.record.export.exportable.DispatchingRecordToExportableRegistrar;
import cz.sollania.portaro.record.export.exportable.ExportColumn;
import cz.sollania.portaro.record.export.exportable.Exportable;
import cz.sollania.portaro.record.export.exportable.ExportableRecord;

/**
 * The ClickHouse export (065 ClickhouseConfig, POST /api/clickhouse/sync/{table} and /rebuild/{table}) against the
 * ClickHouse stand-in, set through the integ.clickhouse settings: a full sync empties the table and
 * writes one row per record of the fonds mapped to it. Only Sutor installations (by serial code) map
 * fonds to their tables (106 RecordExportSpecConfig), so here the test maps its fond to its own type
 * with the program's registrar, as that config does; the Sutor table "cost" stays unknown and its
 * sync is refused before anything reaches ClickHouse.
 */
public class ClickhouseJobsTest {

    /**
     * The mapping the other tests expect: in the full sync test each component becomes a column
     * named in snake case (recordId gives record_id), and the "fond" field yields the fond's name,
     * "Ch books".
     */
    @Exportable
    public record ChBook(@ExportColumn(field = "rid") String recordId,
                         @ExportColumn(field = "fond") String type,
                         @ExportColumn(field = "d245.a") String title,
                         @ExportColumn(field = "d245.b") String subtitle) implements ExportableRecord {
    }

    /** For the rebuild: the generated table definition needs recordId and lastModificationDate (here no subfield holds one). */
    @Exportable
    public record ChShelf(@ExportColumn(field = "rid") String recordId,
                          @ExportColumn(field = "d245.c") Instant lastModificationDate,
                          @ExportColumn(field = "d245.a") String title) implements ExportableRecord {
    }

    /** As the program's own Sutor types (Cost, Revenue) take it: the record's last modification date by the custom field. */
    @Exportable
    public record ChLedger(@ExportColumn(field = "rid") String recordId,
                           @ExportColumn(field = "custom_last_modification_date") Instant lastModificationDate,
                           @ExportColumn(field = "d245.a") String title) implements ExportableRecord {
    }

    /** With a date subfield, as the Sutor types take their payment date (d2030.d). */
    @Exportable
    public record ChPayment(@ExportColumn(field = "rid") String recordId,
                            @ExportColumn(field = "d2030.d") LocalDate paidOn,
                            @ExportColumn(field = "d245.a") String title) implements ExportableRecord {
    }

    /**
     * Fixed record ids, so that the seeding, the assertions and deleteFixture all address exactly
     * these two records; RECORDS is both ids as an SQL list for "in (...)".
     */
    private static final String OWLS = "00000000-0000-4000-8000-000000002801";
    private static final String SALT = "00000000-0000-4000-8000-000000002802";
    private static final String RECORDS = "'" + OWLS + "', '" + SALT + "'";
    /**
     * Already quoted for SQL; used as the creation and activation event of the user, the records
     * and the holdings.
     */
    private static final String EVENT = "'00000000-0000-4000-8000-000000000001'";
    /**
     * Section, key and value triples, inserted at start and deleted by section and key afterwards;
     * the null port is filled in by insertSettings with the port ClickhouseStandIn got, which is
     * known only once it runs. The file name, username and password must match the arguments of
     * ClickhouseStandIn.start and the credentials clickhouseStatement sends.
     */
    private static final String[][] SETTINGS = {
            {"OPAC_USER", "Login", "Username-Password"},
            {"integ.clickhouse", "enabled", "true"},
            {"integ.clickhouse", "host", "localhost"},
            {"integ.clickhouse", "port", null},
            {"integ.clickhouse", "filename", "portaro_export"},
            {"integ.clickhouse", "username", "ch-export"},
            {"integ.clickhouse", "password", "ch-secret"},
    };

    private static ClickhouseStandIn clickhouse;
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 lets the server take any free port, which clickhouse.port() reports; it starts
        // before the settings are written because they need that port.
        clickhouse = ClickhouseStandIn.start(0, "portaro_export", "ch-export", "ch-secret");
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Clears whatever a failed earlier run left behind, since every insert below uses
            // fixed keys.
            deleteFixture(st);
            // ch1 is an administrator of the root department
            st.executeUpdate(("insert into uzivatele (id_uziv, zobr_jmeno_jp, zobr_jmeno, username, pwd, creation_event_id, activation_event_id) "
                    + "values (2800, 'Ch Admin', 'Admin Ch', 'ch1', '%s', %s, %s)").formatted(new BCryptPasswordEncoder().encode("secret-ch1"), EVENT, EVENT));
            // The person, the user definition and the link to department 1 all hang on user id
            // 2800, and deleteFixture removes each of them.
            st.executeUpdate("insert into osoby (fk_uziv, jmeno, prijmeni) values (2800, 'Ch', 'Admin')");
            st.executeUpdate("insert into def_uziv (fk_uziv, uroven, je_servis_www, je_povol) values (2800, 99, true, true)");
            st.executeUpdate("insert into vaz_uziv_pujc (fk_uziv, fk_pujc) values (2800, 1)");
            // a document fond with the title field (245 $a $b) and two records of it held by the root department
            st.executeUpdate("insert into def_fond (id_fond, nazev, poradi, je_autoritni, je_povol, je_perio, recordable, je_exemp, je_newedit, je_zdroj, adopting_linked, adopting_edited, fond_type_id, entry_field_type_id) "
                    + "values (2800, 'Ch books', 2800, false, true, false, true, true, true, false, false, false, 'standard', 'd245.a')");
            // Field types are shared by the whole database and deleteFixture never deletes them,
            // so a type that already exists is left as it is rather than failing the insert.
            st.executeUpdate("insert into field_type (id, nazev, pic, auttyp, neniopak, prenaset, generation) values "
                    + "('d245', 'Title', 'TEXT', 0, true, 1, 'physical'), ('d245.a', 'Main title', 'TEXT', 0, true, 1, 'physical'), ('d245.b', 'Subtitle', 'TEXT', 0, true, 1, 'physical'), "
                    + "('d2030', 'Ch payment', 'TEXT', 0, true, 1, 'physical'), ('d2030.d', 'Ch paid on', 'DATE', 0, true, 1, 'physical') on conflict (id) do nothing");
            // The style of fond 2800: field 245 with subfields a and b, and field 2030 with
            // subfield d.
            st.executeUpdate("insert into styly (id_styl, cis_pol, podpole, poradi_pole, poradi_podp, zpus_zobr, requirement) values "
                    + "(2800, 245, '', 1, 0, 3, 0), (2800, 245, 'a', 1, 1, 3, 0), (2800, 245, 'b', 1, 2, 3, 0), (2800, 2030, '', 2, 0, 3, 0), (2800, 2030, 'd', 2, 1, 3, 0)");
            // The records' names repeat their titles, which the assertions compare against the
            // exported title column.
            st.executeUpdate("insert into record (id, fk_fond, record_status_id, name, version, creation_event_id, activation_event_id) values "
                    + "('%s', 2800, 4, 'Ch Owls of the Vrbice', 1, %s, %s), ('%s', 2800, 4, 'Ch Salt roads', 1, %s, %s)".formatted(OWLS, EVENT, EVENT, SALT, EVENT, EVENT));
            // Each record gets its own id_zaz, 2801 and 2802.
            st.executeUpdate("insert into kat1_4 (record_id, id_zaz) values ('%s', 2801), ('%s', 2802)".formatted(OWLS, SALT));
            // Both records are held by department 1, the department ch1 is linked to.
            st.executeUpdate("insert into record_holding (record_id, department_id, creation_event_id) values ('%s', 1, %s), ('%s', 1, %s)".formatted(OWLS, EVENT, SALT, EVENT));
            // The salt record has no subfield b, so its subtitle is exported as null; now() stamps
            // the fields' last modification date, which the ledger test reads back.
            st.executeUpdate(("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, cache_valid, last_modification_date) values "
                    + "('%1$s', 'd245', 0, 'a', 0, 'Ch Owls of the Vrbice', true, now()), ('%1$s', 'd245', 0, 'b', 1, 'night birds', true, now()), "
                    + "('%2$s', 'd245', 0, 'a', 0, 'Ch Salt roads', true, now())").formatted(OWLS, SALT));
            // the owls were paid on 5 December 2026 (a date subfield)
            st.executeUpdate("insert into record_field (record_id, field_code, field_index, subfield_code, subfield_index, text_value, date_value, cache_valid, last_modification_date) "
                    + "values ('%s', 'd2030', 0, 'd', 0, '20261205', '2026-12-05', true, now())".formatted(OWLS));
            // Passes the port as text so it takes the place of the null value in SETTINGS.
            RunningProgram.insertSettings(connection, SETTINGS, String.valueOf(clickhouse.port()));
        }
        // The program reads the settings stored above when it starts.
        program = RunningProgram.start();
        // The registrar is a bean of the running program, so the mapping can only be made after
        // start.
        program.ctx.getBean(DispatchingRecordToExportableRegistrar.class).registerThisAndChildren(2800, ChBook.class);
    }

    @AfterAll
    static void stop() throws Exception {
        // Either may still be null if start failed part way, and the cleanup below must still run.
        if (program != null) {
            program.close();
        }
        if (clickhouse != null) {
            clickhouse.close();
        }
        try (Connection connection = RunningProgram.connect();
             Statement st = connection.createStatement()) {
            // Runs only after the program is closed, so nothing writes to these rows while they
            // are deleted.
            deleteFixture(st);
        }
    }

    /**
     * Order matters: holdings, fields and kat1_4 rows go before their records, and the user's
     * person, definition and department link go before the user.
     */
    private static void deleteFixture(Statement st) throws Exception {
        st.executeUpdate("delete from record_holding where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from record_field where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from kat1_4 where record_id in (" + RECORDS + ")");
        st.executeUpdate("delete from record where id in (" + RECORDS + ")");
        st.executeUpdate("delete from styly where id_styl = 2800");
        st.executeUpdate("delete from def_fond where id_fond = 2800");
        st.executeUpdate("delete from osoby where fk_uziv = 2800");
        st.executeUpdate("delete from def_uziv where fk_uziv = 2800");
        st.executeUpdate("delete from vaz_uziv_pujc where fk_uziv = 2800");
        st.executeUpdate("delete from uzivatele where id_uziv = 2800");
        // Removes the settings by section and key only, whatever value they hold by then.
        for (String[] setting : SETTINGS) {
            st.executeUpdate("delete from ini_file where fk_sekce = '%s' and fk_klic = '%s'".formatted(setting[0], setting[1]));
        }
    }

    /**
     * POST with no body, authenticated as the seeded administrator; rebuild below differs only in
     * the path.
     */
    private HttpResponse<String> sync(String table) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", "/api/clickhouse/sync/" + table, null, "Authorization", RunningProgram.basicAuthorization("ch1", "secret-ch1"));
    }

    private HttpResponse<String> rebuild(String table) throws Exception {
        return program.send(HttpClient.newHttpClient(), "POST", "/api/clickhouse/rebuild/" + table, null, "Authorization", RunningProgram.basicAuthorization("ch1", "secret-ch1"));
    }

    /** Sends a statement to the ClickHouse stand-in as a ClickHouse client does (SQL as the POST body). */
    private static void clickhouseStatement(String sql) throws Exception {
        // Authenticates with the same credentials the program is configured with, and reports the
        // response body if the status is not 200.
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + clickhouse.port() + "/"))
                .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("ch-export:ch-secret".getBytes()))
                .POST(HttpRequest.BodyPublishers.ofString(sql)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode(), response.body());
    }

    @Test
    void fullSyncWritesOneRowPerRecordOfTheMappedFondAndEmptiesTheTableFirst() throws Exception {
        // The test creates the table itself; the stale row proves that the sync empties the table
        // before writing.
        clickhouseStatement("CREATE TABLE ch_book (record_id String, type String, title String, subtitle String) ENGINE = ReplacingMergeTree ORDER BY record_id");
        clickhouseStatement("INSERT INTO ch_book (record_id, type, title, subtitle) VALUES ('stale', 'Ch books', 'Gone', NULL)");

        HttpResponse<String> first = sync("ch_book");
        assertEquals(200, first.statusCode(), first.body());
        // Map.of refuses null values, so the salt row is a HashMap and gets its null subtitle by
        // put.
        List<Map<String, String>> expected = List.of(
                Map.of("record_id", OWLS, "type", "Ch books", "title", "Ch Owls of the Vrbice", "subtitle", "night birds"),
                new java.util.HashMap<>(Map.of("record_id", SALT, "type", "Ch books", "title", "Ch Salt roads")));
        expected.get(1).put("subtitle", null);
        // Rows come back in no fixed order; sorting by record_id puts OWLS first, since its id
        // ends in 2801 and SALT's in 2802, matching the expected list.
        List<Map<String, String>> rows = clickhouse.rows("ch_book").stream().sorted((a, b) -> a.get("record_id").compareTo(b.get("record_id"))).toList();
        assertEquals(expected, rows);

        // a second sync leaves the same two rows, not four
        assertEquals(200, sync("ch_book").statusCode());
        // Two rows rather than four shows that the table is emptied on every sync and does not
        // rely on the engine merging duplicates.
        assertEquals(2, clickhouse.rows("ch_book").size());
    }

    @Test
    void aRecordImportedIntoTheMappedFondIsWrittenToItsTableByTheRecordQueue() throws Exception {
        // ch_book may already exist from the full sync test, so it is created only when missing,
        // and dropped at the end only if this test created it.
        boolean created = !clickhouse.tables().contains("ch_book");
        if (created) {
            clickhouseStatement("CREATE TABLE ch_book (record_id String, type String, title String, subtitle String) ENGINE = ReplacingMergeTree ORDER BY record_id");
        }
        // A MARC21 record with only 245 $a, whose title is looked for among the exported rows.
        String xml = "<record xmlns=\"http://www.loc.gov/MARC21/slim\"><leader>00000nam a2200000 a 4500</leader>"
                + "<datafield tag=\"245\" ind1=\"0\" ind2=\"0\"><subfield code=\"a\">Ch Herons of the Lomnice</subfield></datafield></record>";
        // The program's HTTP port is read from the local.server.port property; fond=2800 puts the
        // record into the mapped fond.
        HttpResponse<String> imported = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + program.ctx.getEnvironment().getProperty("local.server.port") + "/api/records/import/marc21?fond=2800"))
                .header("Accept", "application/json").header("Content-Type", "application/xml").header("Authorization", RunningProgram.basicAuthorization("ch1", "secret-ch1"))
                .POST(HttpRequest.BodyPublishers.ofString(xml)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, imported.statusCode(), imported.body());

        try {
            // the record queue (db-scheduler, polled every 10 s) hands the saved record to the ClickHouse processor
            List<String> titles = List.of();
            // Polls once a second for up to 40 seconds, enough for several 10 second queue rounds,
            // and stops as soon as the title appears.
            for (int i = 0; i < 40 && !titles.contains("Ch Herons of the Lomnice"); i++) {
                Thread.sleep(1000);
                titles = clickhouse.rows("ch_book").stream().map(row -> row.get("title")).toList();
            }
            assertTrue(titles.contains("Ch Herons of the Lomnice"), titles.toString());
        } finally {
            try (Connection connection = RunningProgram.connect();
                 Statement st = connection.createStatement()) {
                // The imported record's id is not known, so every record of fond 2800 other than
                // the two fixture records is treated as imported and deleted with its rows.
                String importedIds = "select id from record where fk_fond = 2800 and id not in (" + RECORDS + ")";
                st.executeUpdate("delete from record_holding where record_id in (" + importedIds + ")");
                st.executeUpdate("delete from record_field where record_id in (" + importedIds + ")");
                st.executeUpdate("delete from kat1_4 where record_id in (" + importedIds + ")");
                st.executeUpdate("delete from record where id in (" + importedIds + ")");
            }
            if (created) {
                clickhouseStatement("DROP TABLE ch_book");
            }
        }
    }

    @Test
    void theSutorTableIsUnknownHereAndItsSyncIsRefusedBeforeClickhouseIsTouched() throws Exception {
        // cost is not mapped here, so the program answers with an error naming the missing table.
        HttpResponse<String> refused = sync("cost");
        assertTrue(refused.statusCode() >= 400, refused.statusCode() + " " + refused.body());
        assertTrue(refused.body().contains("Table 'cost' does not exist"), refused.body());
        // Checks that no table was created, as the refusal comes before any statement is sent.
        assertTrue(!clickhouse.tables().contains("cost"));
    }

    @Test
    void rebuildDropsTheTableCreatesItFromItsDefinitionAndRefillsItAndRefusesAnUnknownTable() throws Exception {
        DispatchingRecordToExportableRegistrar registrar = program.ctx.getBean(DispatchingRecordToExportableRegistrar.class);
        // Replaces the ChBook mapping for fond 2800 until the finally block restores it.
        registrar.registerThisAndChildren(2800, ChShelf.class);
        try {
            // Created with fewer columns than ChShelf, so the later column check can only pass if
            // rebuild dropped this table and created it again from the type.
            clickhouseStatement("CREATE TABLE ch_shelf (record_id String, title String) ENGINE = MergeTree ORDER BY record_id");
            HttpResponse<String> rebuilt = rebuild("ch_shelf");
            assertEquals(200, rebuilt.statusCode(), rebuilt.body());
            // Keeps the statements that name ch_shelf after TABLE or INTO and takes the first word
            // of each: the test's own CREATE, then rebuild's DROP, CREATE, TRUNCATE and INSERT.
            List<String> statements = clickhouse.statements().stream()
                    .filter(sql -> sql.matches("(?is)\\w+ (TABLE|INTO) ch_shelf\\b.*")).map(sql -> sql.split("\\s+")[0].toUpperCase()).toList();
            assertEquals(List.of("CREATE", "DROP", "CREATE", "TRUNCATE", "INSERT"), statements);
            List<Map<String, String>> rows = clickhouse.rows("ch_shelf");
            // Column order follows ChShelf's components, which the old two-column table did not
            // have.
            assertEquals(List.of("record_id", "last_modification_date", "title"), List.copyOf(rows.getFirst().keySet()));
            assertEquals(Map.of(OWLS, "Ch Owls of the Vrbice", SALT, "Ch Salt roads"), rows.stream().collect(Collectors.toMap(row -> row.get("record_id"), row -> row.get("title"))));

            // Counts the statements received so far, so the refused rebuild can be shown to send
            // none.
            int sent = clickhouse.statements().size();
            HttpResponse<String> refused = rebuild("cost");
            assertTrue(refused.statusCode() >= 400 && refused.body().contains("Table 'cost' does not exist"), refused.statusCode() + " " + refused.body());
            assertEquals(sent, clickhouse.statements().size(), "nothing dropped");
        } finally {
            registrar.registerThisAndChildren(2800, ChBook.class);
        }
    }

    @Test
    void aTableOfATypeTakingTheRecordsLastModificationDateAsTheSutorTypesDoIsSynced() throws Exception {
        DispatchingRecordToExportableRegistrar registrar = program.ctx.getBean(DispatchingRecordToExportableRegistrar.class);
        registrar.registerThisAndChildren(2800, ChLedger.class);
        try {
            // The last modification date is the engine's version column, as in the sync this test
            // covers.
            clickhouseStatement("CREATE TABLE ch_ledger (record_id String, last_modification_date DateTime, title String) ENGINE = ReplacingMergeTree(last_modification_date) ORDER BY record_id");
            HttpResponse<String> synced = sync("ch_ledger");
            assertEquals(200, synced.statusCode(), synced.body());
            // each row carries the time its record was last modified (its fields' latest change)
            List<Map<String, String>> rows = clickhouse.rows("ch_ledger");
            assertEquals(2, rows.size(), rows.toString());
            // Every field was stamped with now() during seeding, so each row's date has to begin
            // with the current year.
            assertTrue(rows.stream().allMatch(row -> row.get("last_modification_date") != null && row.get("last_modification_date").startsWith(java.time.Year.now().toString())), rows.toString());
        } finally {
            registrar.registerThisAndChildren(2800, ChBook.class);
        }
    }

    @Test
    void aTableOfATypeWithADateSubfieldIsSyncedWithTheDate() throws Exception {
        DispatchingRecordToExportableRegistrar registrar = program.ctx.getBean(DispatchingRecordToExportableRegistrar.class);
        registrar.registerThisAndChildren(2800, ChPayment.class);
        try {
            clickhouseStatement("CREATE TABLE ch_payment (record_id String, paid_on Date, title String) ENGINE = MergeTree ORDER BY record_id");
            HttpResponse<String> synced = sync("ch_payment");
            assertEquals(200, synced.statusCode(), synced.body());
            // A HashMap, because the salt row's paid_on is null and Collectors.toMap would reject
            // it.
            Map<String, String> paidOn = new java.util.HashMap<>();
            clickhouse.rows("ch_payment").forEach(row -> paidOn.put(row.get("record_id"), row.get("paid_on")));
            assertEquals("2026-12-05", paidOn.get(OWLS), paidOn.toString());
            // Only the owls record has a d2030.d subfield, so the salt row's date is null.
            assertEquals(null, paidOn.get(SALT), paidOn.toString());
        } finally {
            registrar.registerThisAndChildren(2800, ChBook.class);
        }
    }
}
