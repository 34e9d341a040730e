/*
 * Test DbDumper that simulates a backup which succeeds but produces no data: its fake process
 * reports exit value 0 and its output stream is empty. No external program is started.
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
public class EmptyDataDbDumper implements DbDumper {

    public static EmptyDataDbDumper start() {
        return new EmptyDataDbDumper(new EmptyDataProcess());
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
        return "empty.dump";
    }

    @Override
    public void close() {}

    private static class EmptyDataProcess extends TestProcess {

        protected EmptyDataProcess() {
            // Exit value 0, reported by both waitFor and exitValue.
            super(0);
        }

        @Override
        public InputStream getInputStream() {
            // NullInputStream with its default length of zero, so the first read reaches end of
            // stream.
            return new NullInputStream();
        }

    }

}
