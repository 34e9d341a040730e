/*
 * Drives the updater run modes through PortaroApplication.runAndGetApplicationContext, with
 * scripted operator answers fed to System.in and everything printed caught from System.out. Each
 * test builds its arguments from the run mode and fixed Firebird options with args, runs the
 * program inside run, and then checks the printed dialogue together with the rows left in ini_file
 * and db_struct, read through FB. cleanUp runs before and after every test, so each one starts
 * with no KPWIN rows and, where the column exists, a null VERSION_MIG_2_0.
 */
package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.beust.jcommander.ParameterException;

/**
 * The updater run modes through the program's own entry, the operator's answers on stdin, against
 * the 1.3 test database on the local Firebird 3 server (scripts/firebird.sh: version 3675, root
 * department 3550, empty ini table). update-global reads the version and finds no 1.3 update;
 * update2 (1.3 to 2.0) asks for the serial number and the validation code, stores them in the ini
 * table and stops at the validation-code check, which refuses the code.
 */
class PortaroApplicationUpdateTest {

    /**
     * The database file and the password come from system properties and fall back to the given
     * defaults. The same values feed both the program's options and FB, so the tests read the same
     * database the updater writes.
     */
    private static final String FB_FILE = System.getProperty("test.firebirdFile", "/var/lib/firebird/3.0/data/portaro_update.fdb");
    private static final String FB_PASSWORD = System.getProperty("test.firebirdPassword", "masterkey");
    /**
     * The options follow the run mode in args. The port is element 1 here and lands at index 2 of
     * the array args returns, which updateGlobalAsksTheOperatorAndStopsOnQuit overwrites.
     */
    private static final String[] FB_ARGS = {"--database.host=localhost", "--database.port=3050", "--database.file=" + FB_FILE,
            "--database.firebirdDbUpdateUsername=SYSDBA", "--database.firebirdDbUpdatePassword=" + FB_PASSWORD};
    /**
     * The tests' own JDBC access, used for cleanup and for checking rows after a run, with the
     * same file and SYSDBA credentials that the program is given.
     */
    private static final JdbcTemplate FB = new JdbcTemplate(new DriverManagerDataSource("jdbc:firebirdsql://localhost:3050/" + FB_FILE, "SYSDBA", FB_PASSWORD));

    /**
     * Puts the run mode first and copies the five options after it: args("update2") gives six
     * elements, update2 followed by host, port, file, user name and password.
     */
    private static String[] args(String runMode) {
        String[] args = new String[FB_ARGS.length + 1];
        args[0] = runMode;
        System.arraycopy(FB_ARGS, 0, args, 1, FB_ARGS.length);
        return args;
    }

    /**
     * Running in both phases means a test that fails halfway still leaves no KPWIN rows or
     * migration version behind for the next one.
     */
    @BeforeEach
    @AfterEach
    void cleanUp() {
        FB.update("delete from ini_file where fk_sekce = 'KPWIN'");
        // The update of version_mig_2_0 runs only when rdb$relation_fields lists that column for
        // DB_STRUCT, so cleanup also works on a database without the column.
        if (FB.queryForObject("select count(*) from rdb$relation_fields where rdb$relation_name = 'DB_STRUCT' and rdb$field_name = 'VERSION_MIG_2_0'", Integer.class) > 0) {
            FB.update("update db_struct set version_mig_2_0 = null");
        }
    }

    // TextIO makes the updaters' terminal once per JVM, on the System.in/out of that moment: every run
    // sets these same two streams, which pass on to the run's own input and output
    private static InputStream stdin = InputStream.nullInputStream();
    /**
     * Each field is replaced by run before every run; IN and OUT below read them at each call, so
     * the streams bound once keep following the current run.
     */
    private static OutputStream stdout = OutputStream.nullOutputStream();
    /**
     * Delegates every read, and available as well, to whatever stdin holds at the moment of the
     * call, so a terminal holding IN sees the current run's bytes.
     */
    private static final InputStream IN = new InputStream() {
        @Override public int read() throws IOException { return stdin.read(); }
        @Override public int read(byte[] b, int off, int len) throws IOException { return stdin.read(b, off, len); }
        @Override public int available() throws IOException { return stdin.available(); }
    };
    /**
     * Autoflush is on and the charset is UTF-8, so each printed line reaches the run's buffer at
     * once and decodes as UTF-8 in run.
     */
    private static final PrintStream OUT = new PrintStream(new OutputStream() {
        @Override public void write(int b) throws IOException { stdout.write(b); }
        @Override public void write(byte[] b, int off, int len) throws IOException { stdout.write(b, off, len); }
    }, true, StandardCharsets.UTF_8);

    /**
     * Sets the two fields first and then switches System.in and System.out to IN and OUT for the
     * run; finally puts the old streams back even when run throws. The captured text is returned
     * only when run completes, so the tests wrap expected failures in assertThrows inside the run.
     */
    private static String run(String input, Executable run) throws Throwable {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The input is the whole script encoded as UTF-8 up front, so the updater reads the
        // answers in order as it asks for them.
        stdin = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
        stdout = printed;
        System.setIn(IN);
        System.setOut(OUT);
        try {
            run.execute();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void updateGlobalReadsTheVersionAndFindsNoUpdate() throws Throwable {
        // With empty input the run must finish without asking anything; the returned context is
        // closed at once.
        String printed = run("", () -> PortaroApplication.runAndGetApplicationContext(args("update-global")).close());
        assertTrue(printed.contains("The following 2 profiles are active: \"update\", \"update-global\""), printed);
        assertTrue(printed.contains("The 1.3 update steps are not part of this build, no 1.3 update is offered"), printed);
        assertTrue(printed.contains("Current version: 3675") && printed.contains("Update finished, current version: 3675"), printed);
        // The version in db_store stays 3675, because no update step ran.
        assertEquals(3675, FB.queryForObject("select version_opac from db_struct", Integer.class));
    }

    @Test
    void update2StoresTheSerialAndTheCodeAndStopsAtTheValidationCodeCheck() throws Throwable {
        // The answers line by line: an empty serial number, then s at the failure menu, the SQL
        // statement that stores the serial, the validation code, and q to quit. The last empty
        // string adds a final newline after q.
        String stdin = String.join("\n", "", "s", "update ini_file set hodnota = '13-3550' where fk_sekce = 'KPWIN' and fk_klic = 'SERIAL'", "NOT-A-CODE", "q", "");
        // The run must end with UnsupportedOperationException; assertThrows catches it inside the
        // run, so run still returns what was printed.
        String printed = run(stdin, () -> assertThrows(UnsupportedOperationException.class, () -> PortaroApplication.runAndGetApplicationContext(args("update2"))));
        assertTrue(printed.contains("Current version: 0") && printed.contains("Please, enter serial number: "), printed);
        // the empty serial number is stored, and the next run of the step refuses it
        assertTrue(printed.contains("Update failed: java.lang.IllegalArgumentException: Empty KPWIN.SERIAL in INI"), printed);
        // Version 110 is reached before the validation code is asked for, the same value that
        // version_mig_2_0 holds at the end.
        assertTrue(printed.contains("Current version: 110") && printed.contains("Please, enter 2.0 validation code: "), printed);
        assertTrue(printed.contains("Update failed: java.lang.UnsupportedOperationException: Validation codes cannot be deciphered in this build"), printed);
        assertTrue(printed.endsWith("q = quit: Update stopped\n"), printed);
        // trim removes padding from fk_klic and the sort puts SERIAL before VALKOD; both rows
        // belong to department 3550, the serial taking the value set by the operator's SQL.
        assertEquals(List.of("SERIAL 3550 13-3550", "VALKOD 3550 NOT-A-CODE"), FB.queryForList(
                "select trim(fk_klic) || ' ' || fk_pujc || ' ' || hodnota from ini_file where fk_sekce = 'KPWIN' order by fk_klic", String.class));
        assertEquals(110, FB.queryForObject("select version_mig_2_0 from db_struct", Integer.class));
    }

    @Test
    void updateGlobalAsksTheOperatorAndStopsOnQuit() throws Throwable {
        int port;
        // Binding port 0 gives a port that was free just now; after the socket closes nothing
        // listens there, so the updater's connection fails and brings up the retry menu, which q
        // answers.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String[] args = args("update-global");
        // Index 2 holds the port option, as args puts the run mode first.
        args[2] = "--database.port=" + port; // nothing listens there
        String printed = run("q\n", () -> assertThrows(RuntimeException.class, () -> PortaroApplication.runAndGetApplicationContext(args)));
        assertTrue(printed.contains("Update failed: org.springframework.jdbc.CannotGetJdbcConnectionException: Failed to obtain JDBC Connection"), printed);
        assertTrue(printed.contains("Unable to complete network request to host \"localhost\""), printed);
        assertTrue(printed.contains("r = retry, s = execute SQL statement and retry, q = quit: Update stopped"), printed);
    }

    @Test
    void aPortThatIsNoNumberPrintsTheUsage() throws Throwable {
        // No database options besides a port that is not a number: the command-line parser refuses
        // it and prints the usage, and the ParameterException comes out of the run.
        String printed = run("", () -> assertThrows(ParameterException.class,
                () -> PortaroApplication.runAndGetApplicationContext(new String[] {"update2", "--database.port=abc"})));
        assertTrue(printed.contains("\"--database.port\": couldn't convert \"abc\" to an integer"), printed);
        assertTrue(printed.contains("Usage: portaro-runner.jar [options] [command] [command options]") && printed.contains("update2"), printed);
    }
}
