/*
 * Test DbDumper that simulates a failing backup program: its fake process reports exit value 1
 * while its output stream is empty, so the failure shows only in the exit value, not in the data.
 */
package cz.sollania.portaro.databasebackup.testing;

import cz.sollania.portaro.databasebackup.DbDumper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.io.input.NullInputStream;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class FailDbDumper implements DbDumper {

    public static FailDbDumper start() {
        return new FailDbDumper(new FailBackupProcess());
    }

    @NonNull
    private final Process process;

    @Override
    public InputStream getBackupStream() {
        return new BufferedInputStream(process.getInputStream());
    }

    @Override
    public CompletableFuture<Process> onExit() {
        return process.onExit();
    }

    @Override
    public String getBackupFilename() {
        return "fail.dump";
    }

    @Override
    public void close() {}

    private static class FailBackupProcess extends TestProcess {

        protected FailBackupProcess() {
            // Nonzero exit value 1, reported by both waitFor and exitValue.
            super(1);
        }

        @Override
        public InputStream getInputStream() {
            // Empty, like a program that stopped before writing any dump.
            return new NullInputStream();
        }

    }

}
