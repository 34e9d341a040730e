/*
 * Runs the datacopy job end to end against a second PostgreSQL database that the setup creates
 * beside the test database. Setup creates a few empty tables in the target, seeds source rows
 * marked by ids 3050–3099 or 'dc30' prefixes, and only then starts the program. Each test posts a
 * copy request naming its tables and compares rows read over plain JDBC on both sides. Tables a
 * single test needs are created in that test and dropped in its finally block. Before every test,
 * two target tables are reset to hold one leftover row.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The datacopy (POST /api/jobs/datacopy/start, no sign-in asked): the rows of two tables copied from
 * the test database into a second database on localhost that the test creates, and a copy refused
 * because the source's task queue is not empty.
 */
class DatacopyJobsTest {

    /**
     * The target URL is the source URL with "_datacopy" appended, so it is on the same server;
     * TARGET_NAME is the text after the last slash, e.g. a URL ending in /db gives db_datacopy.
     */
    private static final String TARGET_URL = RunningProgram.JDBC_URL + "_datacopy";
    private static final String TARGET_NAME = TARGET_URL.substring(TARGET_URL.lastIndexOf('/') + 1);

    /**
     * Started once after all source fixtures are in place, and shared by every test.
     */
    private static RunningProgram program;

    @BeforeAll
    static void start() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // "with (force)" ends sessions still connected to an old target, e.g. after an aborted
            // run, which a plain drop would refuse.
            st.executeUpdate("drop database if exists " + TARGET_NAME + " with (force)");
            st.executeUpdate("create database " + TARGET_NAME);
        }
        try (Connection target = target(); Statement st = target.createStatement()) {
            // The target tables are created by hand with only the columns the tests need;
            // def_lokace there uses serial ids, while the copied rows bring explicit ids.
            st.executeUpdate("create table def_temskup (id_temskup text, nazev text, poradi integer, primary key (id_temskup))");
            st.executeUpdate("create table def_lokace (id_lokace serial, nazev text, kod text, poradi integer, primary key (id_lokace))");
            st.executeUpdate("create table opac_log_akce (predmet text, fk_opac_log_sessions text, typ text, cas timestamptz, podtyp text)");
            st.executeUpdate("create table lokalizace (id_lokalizace text, fk_pujc integer, je_zmena boolean, text_cze text, text_svk text, text_eng text, text_ger text, text_fra text, text_pol text, text_bul text)");
        }
        // Removes seeded rows left in the source by an interrupted run before the fixed ids are
        // inserted again.
        cleanUp();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("insert into def_temskup (id_temskup, nazev, poradi) values ('dc3050', 'Dc theme one', 3050), ('dc3051', 'Dc theme two', 3051)");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3050, 'Dc store', 'DC1', 3050), (3051, 'Dc reading room', 'DC2', 3051)");
        }
        program = RunningProgram.start();
    }

    @AfterAll
    static void stop() throws Exception {
        if (program != null) {
            program.close();
        }
        // Runs only after the program is closed, so no running copy still reads the rows being
        // deleted.
        cleanUp();
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            st.executeUpdate("drop database if exists " + TARGET_NAME + " with (force)");
        }
    }

    private static void cleanUp() throws SQLException {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // Every marker pattern here matches only rows these tests insert, so the rest of the
            // shared test database is left as it is.
            st.executeUpdate("delete from task_queue where id_task between 3050 and 3099");
            // The two underscores match exactly two characters, so 'dc30__' covers dc3050 and
            // dc3051 but not longer ids.
            st.executeUpdate("delete from def_temskup where id_temskup like 'dc30__'");
            st.executeUpdate("delete from def_lokace where id_lokace between 3050 and 3099");
            st.executeUpdate("delete from opac_log_akce where predmet like 'dc3050-%'");
            st.executeUpdate("delete from lokalizace where id_lokalizace like 'dc3050-%'");
            // These rows are found by their popis marker, because their codes and ids are not
            // fixed in the test.
            st.executeUpdate("delete from def_typdok007 where popis = 'dc3053'");
        }
    }

    /** The target holds a row of its own before each copy. */
    @BeforeEach
    void targetHoldsAnOlderRow() throws Exception {
        try (Connection target = target(); Statement st = target.createStatement()) {
            // Every test starts with def_temskup empty and def_lokace holding only row 3099, which
            // no source row has; a copy that succeeds must remove it, and a refused copy must
            // leave it.
            st.executeUpdate("truncate def_temskup, def_lokace");
            st.executeUpdate("insert into def_lokace (id_lokace, nazev, kod, poradi) values (3099, 'Dc old', 'DC9', 3099)");
        }
    }

    private static Connection target() throws SQLException {
        // Uses the same fixed credentials as the copy request's target credentials.
        return DriverManager.getConnection(TARGET_URL, "portaro", "portaro");
    }

    private HttpResponse<String> startCopy() throws Exception {
        // The default request copies the two tables seeded in setup.
        return startCopy("\"def_temskup\",\"def_lokace\"");
    }

    /**
     * tables is inserted raw into the JSON array, so callers pass names already in double quotes
     * and separated by commas.
     */
    private HttpResponse<String> startCopy(String tables) throws Exception {
        // The source is the program's own test database, and the target is the database created in
        // setup.
        String body = """
                {"sourceDbUrl":"%s","sourceDbUsername":"portaro","sourceDbPassword":"portaro",
                 "targetDbUrl":"%s","targetDbUsername":"portaro","targetDbPassword":"portaro",
                 "allowedTableFilter":[%s]}""".formatted(RunningProgram.JDBC_URL, TARGET_URL, tables);
        return program.send(RunningProgram.browser(), "POST", "/api/jobs/datacopy/start", body);
    }

    /**
     * Only the first column is read, so queries join the columns they compare into one text value
     * with ||; rows come back in the query's order.
     */
    private static List<String> rows(Connection connection, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                rows.add(rs.getString(1));
            }
        }
        return rows;
    }

    @Test
    void twoTablesAreCopiedIntoTheTargetDatabase() throws Exception {
        HttpResponse<String> response = startCopy();
        assertEquals(200, response.statusCode(), response.body());
        // The body must hold the job's success message, not just the status 200.
        assertTrue(response.body().contains("Pumpa úspěšně dopumpovala"), response.body());
        try (Connection source = RunningProgram.connect(); Connection target = target()) {
            String lokace = "select id_lokace || ' ' || nazev || ' ' || kod || ' ' || poradi from def_lokace order by id_lokace";
            String temskup = "select id_temskup || ' ' || nazev || ' ' || poradi from def_temskup order by id_temskup";
            // the target's own row is gone (the table was emptied), the source's rows stand there as they are
            assertEquals(rows(source, lokace), rows(target, lokace));
            assertEquals(rows(source, temskup), rows(target, temskup));
            List<String> copied = rows(target, lokace);
            assertTrue(copied.contains("3050 Dc store DC1 3050") && copied.contains("3051 Dc reading room DC2 3051"), copied.toString());
            assertTrue(rows(target, temskup).containsAll(List.of("dc3050 Dc theme one 3050", "dc3051 Dc theme two 3051")));
        }
    }

    /** A table without sorting key of more rows than a page (200000): every row copied once, the last page too. */
    @Test
    void aTableWithoutKeyOfMoreRowsThanAPageIsCopiedOnce() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // 200001 rows is one more than the page size of 200000, so a second page holds exactly
            // one row.
            st.executeUpdate("insert into opac_log_akce (predmet, typ) select 'dc3050-' || i, 'dc' from generate_series(1, 200001) i");
        }
        try {
            // The request runs in another thread and is aborted after two minutes, so a copy that
            // keeps reading the same page fails instead of hanging the build.
            HttpResponse<String> response = assertTimeoutPreemptively(Duration.ofMinutes(2), () -> startCopy("\"opac_log_akce\""));
            assertEquals(200, response.statusCode(), response.body());
            try (Connection target = target()) {
                // A count of distinct predmet equal to the total count shows that no row arrived
                // twice.
                assertEquals(List.of("200001 200001"), rows(target, "select count(*) || ' ' || count(distinct predmet) from opac_log_akce where predmet like 'dc3050-%'"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from opac_log_akce where predmet like 'dc3050-%'");
            }
        }
    }

    /**
     * Texts sorted by (id_lokalizace, fk_pujc), more than a page (200000) of them, each of the whole texts (fk_pujc
     * null) beside one of a department: every row copied once, also those after the page end.
     */
    @Test
    void textsWithoutDepartmentPastAPageEndAreCopied() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The cross join pairs each of the 100001 ids with fk_pujc 1 and with null, giving
            // 200002 rows; lpad to six digits makes the text order match the numeric order.
            st.executeUpdate("insert into lokalizace (id_lokalizace, fk_pujc, je_zmena, text_cze) "
                    + "select 'dc3050-' || lpad(i::text, 6, '0'), p, false, 'Dc text' from generate_series(1, 100001) i, (values (1), (null::integer)) d (p)");
        }
        try {
            HttpResponse<String> response = startCopy("\"lokalizace\"");
            assertEquals(200, response.statusCode(), response.body());
            try (Connection target = target()) {
                // Expects all 200002 rows, and 100001 of them with a null fk_pujc, in the target.
                assertEquals(List.of("200002 100001"), rows(target, "select count(*) || ' ' || count(*) filter (where fk_pujc is null) "
                        + "from lokalizace where id_lokalizace like 'dc3050-%'"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from lokalizace where id_lokalizace like 'dc3050-%'");
            }
        }
    }

    /**
     * Document types sorted by their code, a page (200000) of them, the last of which (sorted last) has no code: every
     * row copied once, and the copy ends there.
     */
    @Test
    void aPageEndingOnARowWithoutKeyEndsTheCopy() throws Exception {
        try (Connection target = target(); Statement st = target.createStatement()) {
            // The id column is the primary key in the target, so a row copied twice makes the copy
            // fail.
            st.executeUpdate("create table def_typdok007 (kod text, poradi integer, popis text, id uuid, primary key (id))");
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The case has no else, so only i = 200000 gets a null code: 199999 coded rows plus
            // one null make exactly one page of 200000, and in PostgreSQL's ascending order nulls
            // sort last.
            st.executeUpdate("insert into def_typdok007 (kod, popis) select case when i < 200000 then 'dc3053-' || lpad(i::text, 6, '0') end, 'dc3053' "
                    + "from generate_series(1, 200000) i");
        }
        try {
            HttpResponse<String> response = assertTimeoutPreemptively(Duration.ofMinutes(2), () -> startCopy("\"def_typdok007\""));
            assertEquals(200, response.statusCode(), response.body());
            try (Connection target = target()) {
                // Expects 200000 rows, each id once, and exactly one row without a code.
                assertEquals(List.of("200000 200000 1"), rows(target, "select count(*) || ' ' || count(distinct id) || ' ' || count(*) filter (where kod is null) "
                        + "from def_typdok007 where popis = 'dc3053'"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from def_typdok007 where popis = 'dc3053'");
            }
            try (Connection target = target(); Statement st = target.createStatement()) {
                st.executeUpdate("drop table def_typdok007");
            }
        }
    }

    /**
     * A document's and an authority's fields (sorted by fk_zaz / fk_aut, field, index), an exemplar in an exchange set
     * (sorted by set, exemplar, day in) and a day's statistics (sorted by day, department, building): each copied with
     * the columns it is sorted by.
     */
    @Test
    void fieldsExchangeItemsAndDailyStatsAreCopiedWithTheirSortingKeys() throws Exception {
        // Four tables whose ordering columns are compound keys of fields, exchange items or daily
        // statistics.
        List<String> tables = List.of("kat1_1", "kataut_1", "pol_vymfond", "stat_verdenik");
        try (Connection source = RunningProgram.connect(); Statement st = source.createStatement()) {
            st.executeUpdate("insert into kat1_1 (record_id, fk_zaz, cis_pol, poradi_pole, indik, obsah) values ('00000000-0000-4000-8000-000000003055', 3055, 245, 1, '10', '^aDc3055 title')");
            st.executeUpdate("insert into kataut_1 (record_id, fk_aut, cis_pol, poradi_pole, indik, obsah) values ('00000000-0000-4000-8000-000000003056', 3056, 100, 1, '1 ', '^aDc3056 name')");
            st.executeUpdate("insert into pol_vymfond (fk_vsoub, fk_ex, datum_in, aktivni) values (3055, 3055, '2003-05-05', true)");
            st.executeUpdate("insert into stat_verdenik (fk_pujc, datum, fk_budova, vyp_dn) values (1, '2003-05-05', 1, 3055)");
            try (Connection target = target(); Statement targetSt = target.createStatement()) {
                for (String table : tables) {
                    // Each target table is built from the source's column names and data types in
                    // column order, with no keys or constraints.
                    targetSt.executeUpdate("create table " + table + " (" + String.join(", ", rows(source, "select column_name || ' ' || data_type "
                            + "from information_schema.columns where table_schema = 'public' and table_name = '" + table + "' order by ordinal_position")) + ")");
                }
            }
        }
        try {
            HttpResponse<String> response = startCopy("\"kat1_1\",\"kataut_1\",\"pol_vymfond\",\"stat_verdenik\"");
            assertEquals(200, response.statusCode(), response.body());
            try (Connection target = target()) {
                // The fk_zaz and fk_aut values read here are the columns those tables are sorted
                // by, so they must arrive along with the content.
                assertEquals(List.of("3055 ^aDc3055 title"), rows(target, "select fk_zaz || ' ' || obsah from kat1_1 where record_id = '00000000-0000-4000-8000-000000003055'"));
                assertEquals(List.of("3056 ^aDc3056 name"), rows(target, "select fk_aut || ' ' || obsah from kataut_1 where record_id = '00000000-0000-4000-8000-000000003056'"));
                assertEquals(List.of("2003-05-05 true"), rows(target, "select datum_in || ' ' || aktivni from pol_vymfond where fk_vsoub = 3055"));
                assertEquals(List.of("1 3055"), rows(target, "select fk_budova || ' ' || vyp_dn from stat_verdenik where datum = '2003-05-05'"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from kat1_1 where record_id = '00000000-0000-4000-8000-000000003055'");
                st.executeUpdate("delete from kataut_1 where record_id = '00000000-0000-4000-8000-000000003056'");
                st.executeUpdate("delete from pol_vymfond where fk_vsoub = 3055");
                st.executeUpdate("delete from stat_verdenik where datum = '2003-05-05'");
            }
            try (Connection target = target(); Statement st = target.createStatement()) {
                // "if exists" also covers a setup that failed before all four tables were created.
                st.executeUpdate("drop table if exists " + String.join(", ", tables));
            }
        }
    }

    /** The target's exemplars refer to its locations (a foreign key): the locations are copied all the same. */
    @Test
    void aTableReferredToInTheTargetIsCopied() throws Exception {
        try (Connection target = target(); Statement st = target.createStatement()) {
            // Row 3099 in the target is referenced by an exemplar through a foreign key, so
            // emptying def_lokace before the copy collides with that reference.
            st.executeUpdate("create table kat1_5 (id_ex integer, fk_lokace integer references def_lokace (id_lokace), primary key (id_ex))");
            st.executeUpdate("insert into kat1_5 (id_ex, fk_lokace) values (3099, 3099)");
        }
        try {
            HttpResponse<String> response = startCopy("\"def_lokace\"");
            assertEquals(200, response.statusCode(), response.body());
            try (Connection source = RunningProgram.connect(); Connection target = target()) {
                String lokace = "select id_lokace || ' ' || nazev from def_lokace order by id_lokace";
                // The target must equal the source, whose locations do not include 3099, so the
                // referenced old row is gone after the copy.
                assertEquals(rows(source, lokace), rows(target, lokace));
            }
        } finally {
            try (Connection target = target(); Statement st = target.createStatement()) {
                st.executeUpdate("drop table kat1_5");
            }
        }
    }

    /** A copy failing at a table the target lacks (def_ctenkat): its connections to the target are closed all the same. */
    @Test
    void aFailedCopyLeavesNoConnectionToTheTargetOpen() throws Exception {
        // def_ctenkat was never created in the target, so the copy fails there.
        HttpResponse<String> response = startCopy("\"def_ctenkat\"");
        assertTrue(response.statusCode() >= 400, response.statusCode() + " " + response.body());
        // pg_stat_activity lists sessions per database; the test's own connections go to the
        // source database, so they are not counted.
        String connections = "select count(*)::text from pg_stat_activity where datname = '" + TARGET_NAME + "'";
        List<String> open = List.of();
        try (Connection source = RunningProgram.connect()) {
            // Polls up to 50 times at 100 ms apart, about five seconds, since connections may
            // close only after the response is sent; the assignment inside the condition keeps the
            // last count for the assertion below.
            for (int i = 0; i < 50 && !(open = rows(source, connections)).equals(List.of("0")); i++) {
                Thread.sleep(100);
            }
        }
        assertEquals(List.of("0"), open);
    }

    @Test
    void aSourceWithQueuedTasksIsNotCopied() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // A queued row in the source's task_queue makes the copy refuse to start.
            st.executeUpdate("insert into task_queue (id_task, zpracovavan) values (3050, false)");
        }
        try {
            HttpResponse<String> response = startCopy();
            assertTrue(response.statusCode() >= 400, response.statusCode() + " " + response.body());
            assertTrue(response.body().contains("Table task_queue is not empty"), response.body());
            try (Connection target = target()) {
                // Row 3099 remains and def_temskup stays as empty as BeforeEach left it, so the
                // refusal happened before either target table was touched.
                assertEquals(List.of("3099 Dc old"), rows(target, "select id_lokace || ' ' || nazev from def_lokace"));
                assertEquals(List.of(), rows(target, "select id_temskup from def_temskup"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from task_queue where id_task between 3050 and 3099");
            }
        }
    }

    /** A lock held until a time the clocks of the program's zone skip (2024-03-31 02:30, Prague): the time arrives as it is. */
    @Test
    void aLockHeldUntilATimeTheClocksSkipIsCopiedWithThatTime() throws Exception {
        try (Connection target = target(); Statement st = target.createStatement()) {
            // Both times are timestamps without a zone, so any conversion through the program's
            // zone, where that local hour does not exist, would shift them.
            st.executeUpdate("create table scheduling_shedlock (name varchar(64), lock_until timestamp, locked_at timestamp, locked_by varchar(255), primary key (name))");
        }
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // The values list relies on the column order of the source table; locked_by also holds
            // a non-ASCII letter that must arrive as it is.
            st.executeUpdate("insert into scheduling_shedlock values ('dc3052-lock', '2024-03-31 02:30:00', '2024-03-31 01:30:00', 'Dc uzel č. 1')");
        }
        try {
            HttpResponse<String> response = startCopy("\"scheduling_shedlock\"");
            assertEquals(200, response.statusCode(), response.body());
            try (Connection target = target()) {
                // Expects both times exactly as inserted, with no hour added.
                assertEquals(List.of("2024-03-31 02:30:00 2024-03-31 01:30:00 Dc uzel č. 1"),
                        rows(target, "select lock_until || ' ' || locked_at || ' ' || locked_by from scheduling_shedlock where name = 'dc3052-lock'"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from scheduling_shedlock where name = 'dc3052-lock'");
            }
            try (Connection target = target(); Statement st = target.createStatement()) {
                st.executeUpdate("drop table scheduling_shedlock");
            }
        }
    }

    /**
     * A table without sorting key larger than a quarter of the source's shared buffers (300001 rows, some 70 MB): every
     * row copied once, as the pages read by offset follow each other.
     */
    @Test
    void aLargeTableWithoutKeyIsCopiedEachRowOnce() throws Exception {
        try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
            // PostgreSQL may start a sequential scan of a table larger than a quarter of
            // shared_buffers in the middle of the table (synchronized scans), so unordered pages
            // read by offset could overlap; the 200-character podtyp pushes the table past that
            // size.
            st.executeUpdate("insert into opac_log_akce (predmet, typ, podtyp) select 'dc3050-' || i, 'dc', repeat('x', 200) from generate_series(1, 300001) i");
        }
        try {
            HttpResponse<String> response = startCopy("\"opac_log_akce\"");
            assertEquals(200, response.statusCode(), response.body());
            try (Connection target = target()) {
                // Equal total and distinct counts show that every row arrived exactly once.
                assertEquals(List.of("300001 300001"), rows(target, "select count(*) || ' ' || count(distinct predmet) from opac_log_akce where predmet like 'dc3050-%'"));
            }
        } finally {
            try (Connection connection = RunningProgram.connect(); Statement st = connection.createStatement()) {
                st.executeUpdate("delete from opac_log_akce where predmet like 'dc3050-%'");
            }
        }
    }

    /** A library's locations and a logged action (no sorting key) copied from its Firebird database (the local Firebird 3 server, scripts/firebird.sh). */
    @Test
    void locationsAreCopiedFromAFirebirdSource() throws Exception {
        // The Firebird server is reached on localhost port 3050; its data directory and password
        // come from system properties with defaults, and the file is named after the target
        // database.
        String fbUrl = "jdbc:firebirdsql://localhost:3050/" + System.getProperty("test.firebirdDir", "/var/lib/firebird/3.0/data") + "/" + TARGET_NAME + ".fdb";
        String fbPassword = System.getProperty("test.firebirdPassword", "masterkey");
        // createDatabaseIfNotExist creates the file on the first run; recreate table drops and
        // re-creates each table, so reruns start from empty tables.
        try (Connection fb = DriverManager.getConnection(fbUrl + "?createDatabaseIfNotExist=true", "SYSDBA", fbPassword); Statement st = fb.createStatement()) {
            // An empty task_queue lets the Firebird source pass the queued-task check.
            st.executeUpdate("recreate table task_queue (id_task integer)");
            st.executeUpdate("recreate table def_lokace (id_lokace integer not null primary key, nazev varchar(100), kod varchar(10), poradi integer)");
            st.executeUpdate("insert into def_lokace values (3054, 'Dc fb store', 'DC4', 3054)");
            st.executeUpdate("insert into def_lokace values (3055, 'Dc fb reading room', 'DC5', 3055)");
            st.executeUpdate("recreate table opac_log_akce (predmet varchar(100), typ varchar(10))");
            st.executeUpdate("insert into opac_log_akce values ('dc3054-1', 'dc')");
        }
        // The source uses the Firebird administrator account with the password read above, while
        // the target stays the PostgreSQL database from setup.
        String body = """
                {"sourceDbUrl":"%s","sourceDbUsername":"SYSDBA","sourceDbPassword":"%s",
                 "targetDbUrl":"%s","targetDbUsername":"portaro","targetDbPassword":"portaro",
                 "allowedTableFilter":["def_lokace","opac_log_akce"]}""".formatted(fbUrl, fbPassword, TARGET_URL);
        HttpResponse<String> response = program.send(RunningProgram.browser(), "POST", "/api/jobs/datacopy/start", body);
        assertEquals(200, response.statusCode(), response.body());
        try (Connection target = target()) {
            assertEquals(List.of("3054 Dc fb store DC4", "3055 Dc fb reading room DC5"), rows(target, "select id_lokace || ' ' || nazev || ' ' || kod from def_lokace order by id_lokace"));
            // The whole target table must equal this one row, so whatever it held before is
            // replaced by the copy.
            assertEquals(List.of("dc3054-1 dc"), rows(target, "select predmet || ' ' || typ from opac_log_akce"));
        }
    }

    /** A copy failing in the middle, at a table the target lacks (def_lok_tema after def_lokace): the refusal tells the database's message in words. */
    @Test
    void aCopyFailingInTheMiddleIsRefusedWithTheDatabaseMessageInWords() throws Exception {
        // def_lokace is copied first and def_lok_tema, which the target lacks, fails after it.
        HttpResponse<String> response = startCopy("\"def_lokace\",\"def_lok_tema\"");
        assertEquals(500, response.statusCode(), response.body());
        // The body must start with the error prefix followed by PostgreSQL's own message text; the
        // backslashes in the expected text stand for the escaped quotes around the table name in
        // the JSON.
        assertTrue(response.body().startsWith("{\"exception\":\"Chyba databáze: ERROR: relation \\\"def_lok_tema\\\" does not exist"), response.body());
    }
}
