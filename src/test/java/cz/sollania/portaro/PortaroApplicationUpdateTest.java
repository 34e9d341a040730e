package cz.sollania.portaro;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import com.beust.jcommander.ParameterException;

/**
 * The run mode update-global through the program's own entry, the operator's answers on stdin. The
 * updaters connect to a Firebird database (the type is fixed in PortaroUpdaterApplication) and the
 * build holds no Firebird driver, so given the test database's place the update fails on the
 * connection; the terminal offers retry, SQL or quit, and quit stops it.
 */
class PortaroApplicationUpdateTest {

    private static String run(String stdin, Executable run) throws Throwable {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            run.execute();
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void updateGlobalAsksTheOperatorAndStopsOnQuit() throws Throwable {
        URI db = URI.create(RunningProgram.JDBC_URL.substring("jdbc:".length()));
        String[] args = {"update-global", "--database.host=" + db.getHost(), "--database.port=" + db.getPort(), "--database.file=" + db.getPath().substring(1)};
        String printed = run("q\n", () -> assertThrows(RuntimeException.class, () -> PortaroApplication.runAndGetApplicationContext(args)));
        assertTrue(printed.contains("The following 2 profiles are active: \"update\", \"update-global\""), printed);
        assertTrue(printed.contains("Update failed: ") && printed.contains("jdbc:firebirdsql://%s:%d%s".formatted(db.getHost(), db.getPort(), db.getPath())), printed);
        assertTrue(printed.contains("r = retry, s = execute SQL statement and retry, q = quit: Update stopped"), printed);
    }

    @Test
    void aPortThatIsNoNumberPrintsTheUsage() throws Throwable {
        String printed = run("", () -> assertThrows(ParameterException.class,
                () -> PortaroApplication.runAndGetApplicationContext(new String[] {"update2", "--database.port=abc"})));
        assertTrue(printed.contains("\"--database.port\": couldn't convert \"abc\" to an integer"), printed);
        assertTrue(printed.contains("Usage: portaro-runner.jar [options] [command] [command options]") && printed.contains("update2"), printed);
    }
}
