/*
 * Test DbDumper that launches the command runSomeNonexistingProcess through a real ProcessBuilder.
 * If no such program is found, ProcessBuilder.start throws IOException, and no dumper is created.
 */
package cz.sollania.portaro.databasebackup.testing;

import cz.sollania.portaro.databasebackup.DbDumper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class NonExistingDbDumper implements DbDumper {

    public static NonExistingDbDumper start() throws IOException {
        ProcessBuilder backupProcessBuilder = new ProcessBuilder("runSomeNonexistingProcess");
        // When the executable cannot be found, the IOException passes out of start unchanged.
        Process process = backupProcessBuilder.start();
        return new NonExistingDbDumper(process);
    }

    @NonNull
    private final Process process;

    @Override
    public InputStream getBackupStream() throws IOException {
        return new BufferedInputStream(process.getInputStream());
    }

    @Override
    public CompletableFuture<Process> onExit() {
        return process.onExit();
    }

    @Override
    public String getBackupFilename() {
        return "nonexisting.dump";
    }

    @Override
    public void close() {}

}
